package com.valtalix.mz.ui.fragment.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Binds title, message, buttons and error image, and wires the buttons to onOkClick and
 * onCancelClick.
 */
public class MessageDialog$$ViewBinder<T extends MessageDialog>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_message, "field 'tvMessage'");
    target.tvMessage = finder.castView(view, R.id.tv_message, "field 'tvMessage'");
    // btn_ok and btn_cancel each bind a field and a click handler from one view lookup, so both
    // rely on the same id.
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btnConfirm' and method 'onOkClick'");
    target.btnConfirm = finder.castView(view, R.id.btn_ok, "field 'btnConfirm'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onOkClick(p0);
          }
        });
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onCancelClick(p0);
          }
        });
    // img_file_error_def is required even when the error image is hidden, so every layout used
    // here must include it.
    view = finder.findRequiredView(source, R.id.img_file_error_def, "field 'imgError'");
    target.imgError = finder.castView(view, R.id.img_file_error_def, "field 'imgError'");
  }

  @Override
  public void unbind(T target) {
    // unbind clears every bound view so the dialog holds no views after its layout is released.
    target.tvTitle = null;
    target.tvMessage = null;
    target.btnConfirm = null;
    target.btnCancel = null;
    target.imgError = null;
  }
}
