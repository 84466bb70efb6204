/*
 * Connects a MessageDialog to its inflated layout: it stores the title, message, error image and
 * two button views in the dialog's fields and routes the OK and cancel clicks to onOkClick and
 * onCancelClick. The button views are also kept here so unbind can remove their click listeners as
 * well as clearing the fields. Any required id that is missing or of the wrong type makes the
 * constructor throw.
 */
package com.valtalix.mz.ui.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class MessageDialog_ViewBinding implements Unbinder {
  private MessageDialog target;

  private View okView;

  private View cancelView;

  @UiThread
  public MessageDialog_ViewBinding(final MessageDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextViewCustomFont.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnConfirm' and method 'onOkClick'");
    target.btnConfirm = Utils.castView(view, R.id.btnOk, "field 'btnConfirm'", ButtonCustomFont.class);
    okView = view;
    // ButterKnife's debouncing listener ignores clicks that arrive while an earlier one is still
    // being handled, so a quick double tap calls onOkClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", ButtonCustomFont.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick(v);
      }
    });
    // The error image is found under the imgFileErrorDef id, the same id the media cell layout
    // uses.
    target.imgError = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgError'", ImageView.class);
  }

  @Override
  public void unbind() {
    MessageDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means a repeated unbind throws above rather than touching views already
    // cleared.
    this.target = null;

    target.tvTitle = null;
    target.tvMessage = null;
    target.btnConfirm = null;
    target.btnCancel = null;
    target.imgError = null;

    // Removing the listeners stops a click after unbind from calling into the dialog through the
    // old target.
    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
