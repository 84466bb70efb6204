package com.valtalix.mz.ui.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binder for OverFlowOptionsDialog: every view is required, so a layout missing any of these ids
 * fails at bind time with the quoted field name.
 */
public class OverFlowOptionsDialog$$ViewBinder<T extends OverFlowOptionsDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.<TextViewCustomFont>castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btnConfirm' and method 'onOkClick'");
    target.btnConfirm = finder.<Button>castView(view, R.id.btn_ok, "field 'btnConfirm'");
    // Debouncing listeners ignore rapid repeat taps, so onOkClick cannot deliver the choice twice
    // before dismiss takes effect.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOkClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = finder.<Button>castView(view, R.id.btn_cancel, "field 'btnCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
    // The radio groups are bound after the buttons; order does not matter, since all lookups
    // finish before onCreateDialog uses the fields.
    view = finder.findRequiredView(source, R.id.rg_sort, "field 'rgSortField'");
    target.rgSortField = finder.<RadioGroup>castView(view, R.id.rg_sort, "field 'rgSortField'");
    view = finder.findRequiredView(source, R.id.rg_view, "field 'rgView'");
    target.rgView = finder.<RadioGroup>castView(view, R.id.rg_view, "field 'rgView'");
    view = finder.findRequiredView(source, R.id.rg_sort_order, "field 'rgSortOrder'");
    target.rgSortOrder = finder.<RadioGroup>castView(view, R.id.rg_sort_order, "field 'rgSortOrder'");
  }

  /**
   * Only fields are cleared; click listeners stay on the views, which are released with the dialog
   * view.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.btnConfirm = null;
    target.btnCancel = null;
    target.rgSortField = null;
    target.rgView = null;
    target.rgSortOrder = null;
  }
}
