package com.valtalix.mz.ui.fragment.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

/**
 * Binds the text input view after the base dialog's bindings.
 */
public class TextInputFileActionDialog$$ViewBinder<T extends TextInputFileActionDialog> extends FileActionDialog$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.et_dialog_input, "field 'etDialogInput'");
    target.etDialogInput = finder.castView(view, R.id.et_dialog_input, "field 'etDialogInput'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Clears the reference to the destroyed view.
    target.etDialogInput = null;
  }
}
