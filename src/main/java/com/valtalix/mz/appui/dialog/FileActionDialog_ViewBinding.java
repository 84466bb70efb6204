/*
 * Connects a FileActionDialog to its inflated layout when ButterKnife.bind is called. The
 * constructor looks up the title, OK, Cancel and input views by id, casts them and stores them in
 * the dialog's fields, and it routes button clicks to okButtonClick and cancelButtonClick. unbind
 * clears those fields and click listeners, and it may run only once.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.EditTextCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class FileActionDialog_ViewBinding implements Unbinder {
  private FileActionDialog target;

  /**
   * The button views are kept here so unbind can detach their listeners after the target's fields
   * are nulled.
   */
  private View viewBtnCancel;

  private View viewBtnOk;

  public FileActionDialog_ViewBinding(FileActionDialog target, View source) {
    this.target = target;

    View view;
    target.tvDialogTitle = Utils.findRequiredViewAsType(source, R.id.tvDialogTitle, "field 'tvDialogTitle'", TextViewCustomFont.class);
    // Throws if the layout has no view with this id, so any layout passed as layoutId must contain
    // all four ids.
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'okButtonClick'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", ButtonCustomFont.class);
    viewBtnOk = view;
    // DebouncingOnClickListener ignores a click that arrives while another bound click is still
    // being handled, so a rapid second tap is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.okButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'cancelButtonClick'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", ButtonCustomFont.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelButtonClick(v);
      }
    });
    target.etDialogInput = Utils.findRequiredViewAsType(source, R.id.etDialogInput, "field 'etDialogInput'", EditTextCustomFont.class);
  }

  @Override
  public void unbind() {
    FileActionDialog target = this.target;
    // A second call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDialogTitle = null;
    target.btnOk = null;
    target.btnCancel = null;
    target.etDialogInput = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
