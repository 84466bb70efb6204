package com.valtalix.mz.ui.fragment.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Binder for SelectBackupDayDialog: the buttons are found only to attach click handlers, with no
 * fields, so unbind clears just the recycler view.
 */
public class SelectBackupDayDialog$$ViewBinder<T extends SelectBackupDayDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_selected_days, "field 'rvSelectedDays'");
    target.rvSelectedDays = finder.<RecyclerView>castView(view, R.id.rv_selected_days, "field 'rvSelectedDays'");
    view = finder.findRequiredView(source, R.id.btn_ok, "method 'onOkClick'");
    // Debounced so a double tap on OK does not save and notify twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOkClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.rvSelectedDays = null;
  }
}
