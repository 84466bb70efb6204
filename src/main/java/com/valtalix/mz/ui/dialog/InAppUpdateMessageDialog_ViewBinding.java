/*
 * Binds the heading, body and two buttons of an in-app update message layout to
 * InAppUpdateMessageDialog. Both buttons send their clicks to the same onClick method, so the
 * dialog has to tell them apart by the view it receives. Only btnNoThanks is stored in a field;
 * btnUpdate just gets a listener. unbind clears the three fields and both listeners, and a second
 * call throws.
 */
package com.valtalix.mz.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class InAppUpdateMessageDialog_ViewBinding implements Unbinder {
  private InAppUpdateMessageDialog target;

  /**
   * These views are kept only so their listeners can be removed in unbind.
   */
  private View viewNoThanks;

  private View viewUpdate;

  public InAppUpdateMessageDialog_ViewBinding(final InAppUpdateMessageDialog target, View source) {
    this.target = target;

    View view;
    target.txtNotificationHeading = Utils.findRequiredViewAsType(source, R.id.txtNotificationHeading, "field 'txtNotificationHeading'", TextViewCustomFont.class);
    target.txtNotificationBody = Utils.findRequiredViewAsType(source, R.id.txtNotificationBody, "field 'txtNotificationBody'", TextViewCustomFont.class);
    // The description names both the field and the method, because this view fills btnNoThanks and
    // also triggers onClick.
    view = Utils.findRequiredView(source, R.id.btnNoThanks, "field 'btnNoThanks' and method 'onClick'");
    target.btnNoThanks = Utils.castView(view, R.id.btnNoThanks, "field 'btnNoThanks'", ButtonCustomFont.class);
    viewNoThanks = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // No field is set for btnUpdate, only its listener, which is why unbind has no btnUpdate field
    // to clear.
    view = Utils.findRequiredView(source, R.id.btnUpdate, "method 'onClick'");
    viewUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    InAppUpdateMessageDialog target = this.target;
    // A null target means bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtNotificationHeading = null;
    target.txtNotificationBody = null;
    target.btnNoThanks = null;

    // Detaching listeners drops the references from the views back to the target dialog.
    viewNoThanks.setOnClickListener(null);
    viewNoThanks = null;
    viewUpdate.setOnClickListener(null);
    viewUpdate = null;
  }
}
