package com.valtalix.mz.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Wires OptimizationActivity's switches, toolbar and title, plus the optimize-now and back clicks.
 * Every id is required, so a layout missing any of them fails while binding.
 */
public class OptimizationActivity$$ViewBinder<T extends OptimizationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switch_optimize_sd_card, "field 'switchOptimizeSdCard'");
    target.switchOptimizeSdCard = finder.castView(view, R.id.switch_optimize_sd_card, "field 'switchOptimizeSdCard'");
    view = finder.findRequiredView(source, R.id.switch_optimize_dd, "field 'switchOptimizeDd'");
    target.switchOptimizeDd = finder.castView(view, R.id.switch_optimize_dd, "field 'switchOptimizeDd'");
    view = finder.findRequiredView(source, R.id.switch_magic_move, "field 'switchMagicMove'");
    target.switchMagicMove = finder.castView(view, R.id.switch_magic_move, "field 'switchMagicMove'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    target.tvToolbarTitle = finder.castView(view, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    // Click-only bindings with no field, so unbind does not clear them.
    view = finder.findRequiredView(source, R.id.tv_optimize_now, "method 'onOptimizeNowClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptimizeNowClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.switchOptimizeSdCard = null;
    target.switchOptimizeDd = null;
    target.switchMagicMove = null;
    target.toolbar = null;
    target.tvToolbarTitle = null;
  }
}
