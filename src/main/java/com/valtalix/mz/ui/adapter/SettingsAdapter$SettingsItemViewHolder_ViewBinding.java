/*
 * Ties a settings item holder to its row views and passes two kinds of user input to it. The
 * constructor looks up four views and stores each on the holder. It then attaches a checked-change
 * listener to the switch and a debounced click listener to the row container, so the holder's
 * handlers run whenever the user acts. unbind clears the four fields and the stored target, and
 * may be called only once.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import android.widget.ImageView;
import android.widget.Switch;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

/**
 * Binds an item row: the switch's checked changes go to onAppLaunchWithFenneDexSelected and taps
 * on the row container go to onSettingItemClicked.
 */
public class SettingsAdapter$SettingsItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value is what makes a second unbind throw.
   */
  private SettingsAdapter.SettingsItemViewHolder target;

  public SettingsAdapter$SettingsItemViewHolder_ViewBinding(final SettingsAdapter.SettingsItemViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_setting_item, "field 'tvSettingItem'");
    target.tvSettingItem = Utils.castView(view, R.id.tv_setting_item, "field 'tvSettingItem'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.img_setting_item, "field 'imgSettingItem'");
    target.imgSettingItem = Utils.castView(view, R.id.img_setting_item, "field 'imgSettingItem'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.view_separator_setting, "field 'viewSeparatorSetting'");
    // The separator is kept as a plain View, so no cast is needed.
    target.viewSeparatorSetting = view;
    // One lookup serves both the field and the listener, so the stored switch and the wired switch
    // are the same view.
    view = Utils.findRequiredView(source, R.id.switch_app_launch_with_dd, "field 'switchAppAutoLaunchWithFenneDex' and method 'onAppLaunchWithFenneDexSelected'");
    target.switchAppAutoLaunchWithFenneDex = Utils.castView(view, R.id.switch_app_launch_with_dd, "field 'switchAppAutoLaunchWithFenneDex'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // Android also calls this when code calls setChecked with a different value, so the holder
        // sees those changes too.
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          // Only the new checked state is passed on; the CompoundButton argument is dropped.
          target.onAppLaunchWithFenneDexSelected(p1);
        }
      });
    // rl_setting_item has no field on the holder; it is looked up only to receive the click
    // listener.
    view = Utils.findRequiredView(source, R.id.rl_setting_item, "method 'onSettingItemClicked'");
    // Debouncing drops a quick second tap so a setting is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSettingItemClicked(p0);
      }
    });
  }

  /**
   * Listeners on the switch and row are left in place; only the field references are cleared.
   */
  @Override
  public void unbind() {
    SettingsAdapter.SettingsItemViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvSettingItem = null;
    target.imgSettingItem = null;
    target.viewSeparatorSetting = null;
    target.switchAppAutoLaunchWithFenneDex = null;
  }
}
