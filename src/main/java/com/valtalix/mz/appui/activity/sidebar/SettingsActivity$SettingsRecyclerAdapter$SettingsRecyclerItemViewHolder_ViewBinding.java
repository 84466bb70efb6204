/*
 * Connects the settings row's title, switch, separator and description views to the item view
 * holder, and sends every checked-state change of the switch to the holder's onSwitchClicked. The
 * switch view is kept in its own field, so unbind can remove the listener after it clears the
 * holder's fields. unbind may run only once for each binding.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class SettingsActivity$SettingsRecyclerAdapter$SettingsRecyclerItemViewHolder_ViewBinding implements Unbinder {
  private SettingsActivity.SettingsRecyclerAdapter.SettingsRecyclerItemViewHolder target;

  /**
   * Kept apart from target so that unbind can still reach the switch after it sets the target's
   * fields to null.
   */
  private View switchView;

  public SettingsActivity$SettingsRecyclerAdapter$SettingsRecyclerItemViewHolder_ViewBinding(
      final SettingsActivity.SettingsRecyclerAdapter.SettingsRecyclerItemViewHolder target,
      View source) {
    this.target = target;

    target.settingTitle = Utils.findRequiredViewAsType(source, R.id.setting_title, "field 'settingTitle'", TextViewCustomFont.class);
    View view;
    // The view is looked up once and then cast to SwitchCompat, and the same View object gets the
    // listener below.
    target.settingSwitch = Utils.castView(view = Utils.findRequiredView(source, R.id.setting_switch, "field 'settingSwitch' and method 'onSwitchClicked'"), R.id.setting_switch, "field 'settingSwitch'", SwitchCompat.class);
    switchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onSwitchClicked(isChecked);
      }
    });
    target.viewSeparatorSetting = Utils.findRequiredView(source, R.id.view_separator_setting, "field 'viewSeparatorSetting'");
    target.settingDescription = Utils.findRequiredViewAsType(source, R.id.setting_description, "field 'settingDescription'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    SettingsActivity.SettingsRecyclerAdapter.SettingsRecyclerItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingTitle = null;
    target.settingSwitch = null;
    target.viewSeparatorSetting = null;
    target.settingDescription = null;

    ((CompoundButton) switchView).setOnCheckedChangeListener(null);
    switchView = null;
  }
}
