/*
 * The constructor assigns five view fields by id and type and attaches debounced listeners for two
 * click-only views that forward to the activity; unbind nulls those five fields once and throws if
 * called again.
 */
package com.valtalix.mz.ui.activity;

import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

/**
 * Wires OptimizationActivity's switches, toolbar and title, plus the optimize-now and back clicks.
 * Every id is required, so a layout missing any of them fails while binding.
 */
public class OptimizationActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the guard in unbind reads it to detect a repeat call.
   */
  private OptimizationActivity target;

  /**
   * Listeners capture this final parameter, so they keep calling the activity after unbind clears
   * the field.
   */
  public OptimizationActivity_ViewBinding(final OptimizationActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.switch_optimize_sd_card, "field 'switchOptimizeSdCard'");
    // castView throws if the view under this id is not a Switch; the quoted text names the field
    // in that error.
    target.switchOptimizeSdCard = Utils.castView(view, R.id.switch_optimize_sd_card, "field 'switchOptimizeSdCard'", Switch.class);
    view = Utils.findRequiredView(source, R.id.switch_optimize_dd, "field 'switchOptimizeDd'");
    target.switchOptimizeDd = Utils.castView(view, R.id.switch_optimize_dd, "field 'switchOptimizeDd'", Switch.class);
    view = Utils.findRequiredView(source, R.id.switch_magic_move, "field 'switchMagicMove'");
    target.switchMagicMove = Utils.castView(view, R.id.switch_magic_move, "field 'switchMagicMove'", Switch.class);
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    target.tvToolbarTitle = Utils.castView(view, R.id.tv_toolbar_title, "field 'tvToolbarTitle'", TextViewCustomFont.class);
    // Click-only bindings with no field, so unbind does not clear them.
    view = Utils.findRequiredView(source, R.id.tv_optimize_now, "method 'onOptimizeNowClicked'");
    // The shared debounce means tapping optimize-now and back in one frame runs only the first
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptimizeNowClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OptimizationActivity target = this.target;
    // A second unbind throws here instead of nulling again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field before the views makes the guard above trip on any later call.
    this.target = null;
    target.switchOptimizeSdCard = null;
    target.switchOptimizeDd = null;
    target.switchMagicMove = null;
    target.toolbar = null;
    target.tvToolbarTitle = null;
  }
}
