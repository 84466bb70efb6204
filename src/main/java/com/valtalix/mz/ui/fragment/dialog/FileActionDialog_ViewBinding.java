/*
 * Binds FileActionDialog's title label and two buttons from an inflated view, and clears them
 * again. The constructor looks up each view by id, casts it into the dialog's field and hooks both
 * buttons' clicks to the dialog's handlers. unbind undoes the field assignments and may run only
 * once.
 */
package com.valtalix.mz.ui.fragment.dialog;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class FileActionDialog_ViewBinding implements Unbinder {
  private FileActionDialog target;

  public FileActionDialog_ViewBinding(final FileActionDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_dialog_title, "field 'tvDialogTitle'");
    target.tvDialogTitle = Utils.castView(view, R.id.tv_dialog_title, "field 'tvDialogTitle'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'okButtonClick'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    // The OK handler takes no argument, while the cancel handler below receives the clicked view.
    // A debounced listener drops a repeat click that arrives before the first one is handled.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.okButtonClick();
          }
        });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'cancelButtonClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.cancelButtonClick(p0);
          }
        });
  }

  @Override
  public void unbind() {
    FileActionDialog target = this.target;
    // A second unbind fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvDialogTitle = null;
    target.btnOk = null;
    target.btnCancel = null;
  }
}
