/*
 * Extends the base file-action binding by also binding the text input field of
 * TextInputFileActionDialog.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.EditTextCustomFont;

public class TextInputFileActionDialog_ViewBinding extends FileActionDialog_ViewBinding {
  private TextInputFileActionDialog target;

  @UiThread
  public TextInputFileActionDialog_ViewBinding(TextInputFileActionDialog target, View source) {
    // The super constructor binds the base dialog's views first, and then the input field is
    // added.
    super(target, source);
    this.target = target;

    target.etDialogInput = Utils.findRequiredViewAsType(source, R.id.etDialogInput, "field 'etDialogInput'", EditTextCustomFont.class);
  }

  @Override
  public void unbind() {
    TextInputFileActionDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The subclass field is cleared before the base unbind clears the rest.
    target.etDialogInput = null;

    super.unbind();
  }
}
