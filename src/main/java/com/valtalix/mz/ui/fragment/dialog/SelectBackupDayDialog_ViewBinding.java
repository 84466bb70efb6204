/*
 * Binds SelectBackupDayDialog's day list and wires its OK and cancel buttons to onOkClick and
 * onCancelClick. unbind clears the list field once.
 */
package com.valtalix.mz.ui.fragment.dialog;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

public class SelectBackupDayDialog_ViewBinding implements Unbinder {
  private SelectBackupDayDialog target;

  public SelectBackupDayDialog_ViewBinding(final SelectBackupDayDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rv_selected_days, "field 'rvSelectedDays'");
    target.rvSelectedDays = Utils.castView(view, R.id.rv_selected_days, "field 'rvSelectedDays'", RecyclerView.class);
    // The OK and cancel buttons are looked up only to attach listeners and are kept in no field,
    // which is why unbind has nothing to clear for them.
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOkClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOkClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SelectBackupDayDialog target = this.target;
    // A second call throws because the first already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.rvSelectedDays = null;
  }
}
