/*
 * Adds one required binding, the dialog's input field, on top of the base dialog binder; unbind
 * clears that field and then calls the base unbind, so both layers are released in one call.
 */
package com.valtalix.mz.ui.fragment.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

/**
 * Binds the text input view after the base dialog's bindings.
 */
public class TextInputFileActionDialog_ViewBinding extends FileActionDialog_ViewBinding {
  private TextInputFileActionDialog target;

  public TextInputFileActionDialog_ViewBinding(final TextInputFileActionDialog target, View source) {
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.et_dialog_input, "field 'etDialogInput'");
    target.etDialogInput = Utils.castView(view, R.id.et_dialog_input, "field 'etDialogInput'", EditTextCustomFont.class);
  }

  @Override
  public void unbind() {
    TextInputFileActionDialog target = this.target;
    // A second unbind throws here, before any field is touched or the base binder is asked again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the reference to the destroyed view.
    target.etDialogInput = null;
    super.unbind();
  }
}
