/*
 * Stores the day and time text views of WhenToBackupFragment and sends clicks on two rows,
 * rl_back_up_day and rl_backup_time, to onBackupDayClicked and onBackupTimeClicked. The rows are
 * not stored, so unbind() clears only the two text fields and throws if called a second time.
 */
package com.valtalix.mz.ui.fragment.backup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class WhenToBackupFragment_ViewBinding implements Unbinder {
  private WhenToBackupFragment target;

  public WhenToBackupFragment_ViewBinding(final WhenToBackupFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_backup_day, "field 'tvBackupDay'");
    target.tvBackupDay = Utils.castView(view, R.id.tv_backup_day, "field 'tvBackupDay'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_time, "field 'tvBackupTime'");
    target.tvBackupTime = Utils.castView(view, R.id.tv_backup_time, "field 'tvBackupTime'", TextViewCustomFont.class);
    // The clickable rows are separate views from the text views above; a tap anywhere on a row
    // reaches its handler, and the debouncing listener passes a fast double tap only once.
    view = Utils.findRequiredView(source, R.id.rl_back_up_day, "method 'onBackupDayClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onBackupDayClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_backup_time, "method 'onBackupTimeClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onBackupTimeClicked(view);
      }
    });
  }

  @Override
  public void unbind() {
    WhenToBackupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvBackupDay = null;
    target.tvBackupTime = null;
  }
}
