package com.valtalix.mz.ui.fragment.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Binds title and both buttons, and routes button clicks to okButtonClick and cancelButtonClick.
 */
public class FileActionDialog$$ViewBinder<T extends FileActionDialog>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_dialog_title, "field 'tvDialogTitle'");
    target.tvDialogTitle = finder.castView(view, R.id.tv_dialog_title, "field 'tvDialogTitle'");
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'okButtonClick'");
    target.btnOk = finder.castView(view, R.id.btn_ok, "field 'btnOk'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not run the action twice.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.okButtonClick();
          }
        });
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'cancelButtonClick'");
    target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            // The clicked view is passed on because cancelButtonClick takes a View argument, while
            // okButtonClick takes none.
            target.cancelButtonClick(p0);
          }
        });
  }

  @Override
  public void unbind(T target) {
    target.tvDialogTitle = null;
    target.btnOk = null;
    target.btnCancel = null;
  }
}
