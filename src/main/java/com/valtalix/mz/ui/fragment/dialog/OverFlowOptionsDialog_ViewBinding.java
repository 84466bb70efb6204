package com.valtalix.mz.ui.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binder for OverFlowOptionsDialog: every view is required, so a layout missing any of these ids
 * fails at bind time with the quoted field name.
 */
public class OverFlowOptionsDialog_ViewBinding implements Unbinder {
  private OverFlowOptionsDialog target;

  public OverFlowOptionsDialog_ViewBinding(final OverFlowOptionsDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnConfirm' and method 'onOkClick'");
    target.btnConfirm = Utils.castView(view, R.id.btn_ok, "field 'btnConfirm'", Button.class);
    // Debouncing listeners ignore rapid repeat taps, so onOkClick cannot deliver the choice twice
    // before dismiss takes effect.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOkClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
    // The radio groups are bound after the buttons; order does not matter, since all lookups
    // finish before onCreateDialog uses the fields.
    view = Utils.findRequiredView(source, R.id.rg_sort, "field 'rgSortField'");
    target.rgSortField = Utils.castView(view, R.id.rg_sort, "field 'rgSortField'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.rg_view, "field 'rgView'");
    target.rgView = Utils.castView(view, R.id.rg_view, "field 'rgView'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.rg_sort_order, "field 'rgSortOrder'");
    target.rgSortOrder = Utils.castView(view, R.id.rg_sort_order, "field 'rgSortOrder'", RadioGroup.class);
  }

  /**
   * Only fields are cleared; click listeners stay on the views, which are released with the dialog
   * view.
   */
  @Override
  public void unbind() {
    OverFlowOptionsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvTitle = null;
    target.btnConfirm = null;
    target.btnCancel = null;
    target.rgSortField = null;
    target.rgView = null;
    target.rgSortOrder = null;
  }
}
