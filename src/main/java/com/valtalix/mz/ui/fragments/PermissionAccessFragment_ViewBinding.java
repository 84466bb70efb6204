/*
 * Connects PermissionAccessFragment to its layout: the constructor finds the required allow-access
 * button and sends its clicks, through a debouncing listener, to handleAllowAccess. unbind removes
 * the listener and drops both references, and it may run only once.
 */
package com.valtalix.mz.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PermissionAccessFragment_ViewBinding implements Unbinder {
  private PermissionAccessFragment target;

  private View viewAllowAccess;

  public PermissionAccessFragment_ViewBinding(final PermissionAccessFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnAllowAccess, "method 'handleAllowAccess'");
    viewAllowAccess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.handleAllowAccess();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewAllowAccess.setOnClickListener(null);
    viewAllowAccess = null;
  }
}
