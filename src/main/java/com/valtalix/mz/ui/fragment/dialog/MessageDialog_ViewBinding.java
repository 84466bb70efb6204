/*
 * Wires MessageDialog's title, message, error image and OK and cancel buttons to its fields from
 * an inflated view, and routes both button clicks to the dialog's handlers with the clicked view.
 * When an id is absent, findRequiredView fails at once with an error naming the field. unbind
 * clears every field and may run once.
 */
package com.valtalix.mz.ui.fragment.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

public class MessageDialog_ViewBinding implements Unbinder {
  private MessageDialog target;

  public MessageDialog_ViewBinding(final MessageDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_message, "field 'tvMessage'");
    target.tvMessage = Utils.castView(view, R.id.tv_message, "field 'tvMessage'", TextViewCustomFont.class);
    // The layout id is btn_ok but the view lands in btnConfirm, so renaming either side means
    // updating this lookup and the description text used in its error message.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnConfirm' and method 'onOkClick'");
    target.btnConfirm = Utils.castView(view, R.id.btn_ok, "field 'btnConfirm'", Button.class);
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onOkClick(p0);
          }
        });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onCancelClick(p0);
          }
        });
    // castView throws, naming imgError, if this id does not resolve to an ImageView.
    view = Utils.findRequiredView(source, R.id.img_file_error_def, "field 'imgError'");
    target.imgError = Utils.castView(view, R.id.img_file_error_def, "field 'imgError'", ImageView.class);
  }

  @Override
  public void unbind() {
    MessageDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvTitle = null;
    target.tvMessage = null;
    target.btnConfirm = null;
    target.btnCancel = null;
    target.imgError = null;
  }
}
