/*
 * Connects an SSDDeviceMessageDialog to its inflated layout. The constructor looks up the title,
 * the message, both buttons and the error image, assigns them to the dialog's fields, and forwards
 * debounced clicks on btnOk to onOkClick. Only btnOk gets a listener, so btnCancel has no click
 * handler. unbind clears the fields and detaches that listener, and it can run only once.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class SSDDeviceMessageDialog_ViewBinding implements Unbinder {
  private SSDDeviceMessageDialog target;

  /**
   * Held so unbind can remove the click listener from the confirm button.
   */
  private View okView;

  public SSDDeviceMessageDialog_ViewBinding(final SSDDeviceMessageDialog target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextViewCustomFont.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextViewCustomFont.class);
    View view;
    // The view id btnOk binds to the field btnConfirm; a missing id or a wrong view type throws
    // here.
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnConfirm' and method 'onOkClick'");
    target.btnConfirm = Utils.castView(view, R.id.btnOk, "field 'btnConfirm'", ButtonCustomFont.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick(p0);
      }
    });
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", ButtonCustomFont.class);
    target.imgError = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgError'", ImageView.class);
  }

  @Override
  public void unbind() {
    SSDDeviceMessageDialog target = this.target;
    // Clearing target before the fields makes a repeated unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvMessage = null;
    target.btnConfirm = null;
    target.btnCancel = null;
    target.imgError = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
