/*
 * Binds PermissionAccessFragment to its layout by assigning the description text and the allow
 * button to the fragment's fields. Taps on the button reach handleAllowAccess through a debouncing
 * listener that drops rapid repeats. unbind, allowed once per instance, clears both fields and
 * detaches the listener.
 */
package com.valtalix.mz.appui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class PermissionAccessFragment_ViewBinding implements Unbinder {
  private PermissionAccessFragment target;

  private View allowAccessView;

  public PermissionAccessFragment_ViewBinding(final PermissionAccessFragment target, View source) {
    this.target = target;

    View view;
    target.tvAllowAccessDescription = Utils.findRequiredViewAsType(source, R.id.tvAllowAccessDescription, "field 'tvAllowAccessDescription'", TextViewCustomFont.class);
    // The button is looked up once as a View, kept in allowAccessView for unbinding, and cast for
    // the field. handleAllowAccess takes no argument, so the clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.btnAllowAccess, "field 'btnAllowAccess' and method 'handleAllowAccess'");
    target.btnAllowAccess = Utils.castView(view, R.id.btnAllowAccess, "field 'btnAllowAccess'", TextViewCustomFont.class);
    allowAccessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleAllowAccess();
      }
    });
  }

  @Override
  public void unbind() {
    PermissionAccessFragment target = this.target;
    // Calling unbind twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAllowAccessDescription = null;
    target.btnAllowAccess = null;

    allowAccessView.setOnClickListener(null);
    allowAccessView = null;
  }
}
