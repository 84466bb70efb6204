package com.valtalix.mz.ui.fragment.backup;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Binds the day and time views and their click rows. Each id must be present in the inflated
 * layout.
 */
public class WhenToBackupFragment$$ViewBinder<T extends WhenToBackupFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_backup_day, "field 'tvBackupDay'");
    target.tvBackupDay = finder.castView(view, R.id.tv_backup_day, "field 'tvBackupDay'");
    view = finder.findRequiredView(source, R.id.tv_backup_time, "field 'tvBackupTime'");
    target.tvBackupTime = finder.castView(view, R.id.tv_backup_time, "field 'tvBackupTime'");
    // The row is bound only for clicks; no field keeps it.
    view = finder.findRequiredView(source, R.id.rl_back_up_day, "method 'onBackupDayClicked'");
    // Debounced so that a quick double tap does not open the day selection twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onBackupDayClicked(view);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_backup_time, "method 'onBackupTimeClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onBackupTimeClicked(view);
      }
    });
  }

  /**
   * Only field references are cleared. The click listeners remain attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.tvBackupDay = null;
    target.tvBackupTime = null;
  }
}
