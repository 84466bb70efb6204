/*
 * Extends FileActionDialog_ViewBinding to also bind the etDialogInput field of
 * TextInputFileActionDialog. The parent binds its own fields first. On unbind this class clears
 * its field before delegating to the parent.
 */
package com.valtalix.mz.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.EditTextCustomFont;

public class TextInputFileActionDialog_ViewBinding extends FileActionDialog_ViewBinding {
  private TextInputFileActionDialog target;

  @UiThread
  public TextInputFileActionDialog_ViewBinding(
      TextInputFileActionDialog target, View source) {
    // The parent constructor runs first and binds the fields declared in FileActionDialog.
    super(target, source);

    this.target = target;

    // The lookup throws if the layout lacks etDialogInput or the view is not an
    // EditTextCustomFont.
    target.etDialogInput = Utils.findRequiredViewAsType(source, R.id.etDialogInput, "field 'etDialogInput'", EditTextCustomFont.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextInputFileActionDialog target = this.target;
    // A second unbind throws here, before the parent's unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etDialogInput = null;

    // The parent's unbind is called last, as the CallSuper annotation requires.
    super.unbind();
  }
}
