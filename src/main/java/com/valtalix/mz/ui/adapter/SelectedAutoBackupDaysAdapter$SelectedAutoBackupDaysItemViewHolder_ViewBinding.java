/*
 * Binds a SelectedAutoBackupDaysAdapter weekday row. The constructor stores the day label, its
 * CheckBox and the separator view on the holder, then routes taps on the rl_weekday container to
 * backUpDaySelected through a debounced listener. unbind nulls the three stored fields, and the
 * container has no field to clear.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import android.widget.CheckBox;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class SelectedAutoBackupDaysAdapter$SelectedAutoBackupDaysItemViewHolder_ViewBinding implements Unbinder {
  private SelectedAutoBackupDaysAdapter.SelectedAutoBackupDaysItemViewHolder target;

  public SelectedAutoBackupDaysAdapter$SelectedAutoBackupDaysItemViewHolder_ViewBinding(final SelectedAutoBackupDaysAdapter.SelectedAutoBackupDaysItemViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_backup_day, "field 'tvBackupDay'");
    target.tvBackupDay = Utils.castView(view, R.id.tv_backup_day, "field 'tvBackupDay'", TextViewCustomFont.class);
    // The CheckBox is bound as a field only, and this binding adds no listener to it, so row taps
    // arrive through rl_weekday instead.
    view = Utils.findRequiredView(source, R.id.cb_backup_day, "field 'cbBackupDay'");
    target.cbBackupDay = Utils.castView(view, R.id.cb_backup_day, "field 'cbBackupDay'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.view_backup_day_separator, "field 'viewSeparator'");
    target.viewSeparator = view;
    // Reusing view after the separator lookup is fine, because the separator was already stored in
    // the holder on the line before.
    view = Utils.findRequiredView(source, R.id.rl_weekday, "method 'backUpDaySelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backUpDaySelected(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SelectedAutoBackupDaysAdapter.SelectedAutoBackupDaysItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvBackupDay = null;
    target.cbBackupDay = null;
    target.viewSeparator = null;
  }
}
