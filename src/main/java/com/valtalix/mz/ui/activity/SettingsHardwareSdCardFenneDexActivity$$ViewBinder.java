package com.valtalix.mz.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds the views and the back click for SettingsHardwareSdCardFenneDexActivity.
 */
public class SettingsHardwareSdCardFenneDexActivity$$ViewBinder<T extends SettingsHardwareSdCardFenneDexActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    target.tvToolbarTitle = finder.castView(view, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    view = finder.findRequiredView(source, R.id.tv_hardware_dd_desc, "field 'tvHardwareDdDesc'");
    target.tvHardwareDdDesc = finder.castView(view, R.id.tv_hardware_dd_desc, "field 'tvHardwareDdDesc'");
    view = finder.findRequiredView(source, R.id.rl_magic_move, "field 'rlMagicMove'");
    target.rlMagicMove = finder.castView(view, R.id.rl_magic_move, "field 'rlMagicMove'");
    view = finder.findRequiredView(source, R.id.view_separator, "field 'viewSeparatorOptimization'");
    // No cast is needed because the field is typed as a plain View.
    target.viewSeparatorOptimization = view;
    view = finder.findRequiredView(source, R.id.tv_optimization_desc, "field 'tvOptimizationDesc'");
    target.tvOptimizationDesc = finder.castView(view, R.id.tv_optimization_desc, "field 'tvOptimizationDesc'");
    // The back button is bound for its click only, and is never stored in a field.
    view = finder.findRequiredView(source, R.id.img_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  /**
   * Nulls only the stored fields. The back button's listener stays attached.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.tvToolbarTitle = null;
    target.tvHardwareDdDesc = null;
    target.rlMagicMove = null;
    target.viewSeparatorOptimization = null;
    target.tvOptimizationDesc = null;
  }
}
