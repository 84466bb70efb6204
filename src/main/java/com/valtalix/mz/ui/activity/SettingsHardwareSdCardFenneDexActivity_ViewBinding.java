/*
 * Fills six view fields of SettingsHardwareSdCardFenneDexActivity from its layout by id and sends
 * taps on the back image to onBackClick through a debounced listener. The constructor runs once
 * with the inflated root, and unbind later nulls the same six fields. unbind can be called only
 * once.
 */
package com.valtalix.mz.ui.activity;

import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

/**
 * Binds the views and the back click for SettingsHardwareSdCardFenneDexActivity.
 */
public class SettingsHardwareSdCardFenneDexActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind checks it to reject a second call.
   */
  private SettingsHardwareSdCardFenneDexActivity target;

  public SettingsHardwareSdCardFenneDexActivity_ViewBinding(final SettingsHardwareSdCardFenneDexActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    target.tvToolbarTitle = Utils.castView(view, R.id.tv_toolbar_title, "field 'tvToolbarTitle'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_hardware_dd_desc, "field 'tvHardwareDdDesc'");
    target.tvHardwareDdDesc = Utils.castView(view, R.id.tv_hardware_dd_desc, "field 'tvHardwareDdDesc'", TextViewCustomFont.class);
    // Casting to RelativeLayout fails at bind time, naming the field in the message, if the layout
    // declares another view type for this id.
    view = Utils.findRequiredView(source, R.id.rl_magic_move, "field 'rlMagicMove'");
    target.rlMagicMove = Utils.castView(view, R.id.rl_magic_move, "field 'rlMagicMove'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.view_separator, "field 'viewSeparatorOptimization'");
    // No cast is needed because the field is typed as a plain View.
    target.viewSeparatorOptimization = view;
    view = Utils.findRequiredView(source, R.id.tv_optimization_desc, "field 'tvOptimizationDesc'");
    target.tvOptimizationDesc = Utils.castView(view, R.id.tv_optimization_desc, "field 'tvOptimizationDesc'", TextViewCustomFont.class);
    // The back button is bound for its click only, and is never stored in a field.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The debounce flag is static across all such listeners, so a tap on another debounced
        // view just before this one can cause this tap to be ignored.
        target.onBackClick(p0);
      }
    });
  }

  /**
   * Nulls only the stored fields. The back button's listener stays attached.
   */
  @Override
  public void unbind() {
    SettingsHardwareSdCardFenneDexActivity target = this.target;
    // Throws on a repeated call, because the first call already set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.toolbar = null;
    target.tvToolbarTitle = null;
    target.tvHardwareDdDesc = null;
    target.rlMagicMove = null;
    // The separator is nulled like the typed fields, even though it was assigned without a cast.
    target.viewSeparatorOptimization = null;
    target.tvOptimizationDesc = null;
  }
}
