/*
 * Binds the title, the input field and the OK and Cancel buttons of a FileActionDialog layout, and
 * wires both buttons to the dialog's click methods. Only the two buttons get debouncing listeners.
 * okButtonClick is called without an argument, while cancelButtonClick receives the clicked view.
 * unbind clears all four target fields and detaches both listeners, and it throws if it is called
 * again.
 */
package com.valtalix.mz.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.EditTextCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class FileActionDialog_ViewBinding implements Unbinder {
  private FileActionDialog target;

  /**
   * The clickable views are kept separately so unbind can detach their listeners after the target
   * fields are nulled.
   */
  private View viewOk;

  private View viewCancel;

  public FileActionDialog_ViewBinding(final FileActionDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not a TextViewCustomFont.
    target.tvDialogTitle = Utils.findRequiredViewAsType(source, R.id.tvDialogTitle, "field 'tvDialogTitle'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'okButtonClick'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", ButtonCustomFont.class);
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'cancelButtonClick'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", ButtonCustomFont.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButtonClick(p0);
      }
    });
    // The input field is bound without a listener; the text watcher is added later by
    // FileActionDialog.onCreateDialog.
    target.etDialogInput = Utils.findRequiredViewAsType(source, R.id.etDialogInput, "field 'etDialogInput'", EditTextCustomFont.class);
  }

  @Override
  public void unbind() {
    FileActionDialog target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDialogTitle = null;
    target.btnOk = null;
    target.btnCancel = null;
    target.etDialogInput = null;

    viewOk.setOnClickListener(null);
    viewOk = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
