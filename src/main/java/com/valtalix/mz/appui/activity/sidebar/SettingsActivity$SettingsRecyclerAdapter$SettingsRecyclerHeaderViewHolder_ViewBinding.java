/*
 * Connects the header row's title view to its view holder through ButterKnife's Unbinder contract,
 * and clears that reference again on unbind.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class SettingsActivity$SettingsRecyclerAdapter$SettingsRecyclerHeaderViewHolder_ViewBinding implements Unbinder {
  private SettingsActivity.SettingsRecyclerAdapter.SettingsRecyclerHeaderViewHolder target;

  public SettingsActivity$SettingsRecyclerAdapter$SettingsRecyclerHeaderViewHolder_ViewBinding(
      SettingsActivity.SettingsRecyclerAdapter.SettingsRecyclerHeaderViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the layout lacks
    // setting_header_text or holds another view type, so a layout mismatch shows up here and not
    // as a later null.
    target.settingHeaderText = Utils.findRequiredViewAsType(source, R.id.setting_header_text, "field 'settingHeaderText'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    SettingsActivity.SettingsRecyclerAdapter.SettingsRecyclerHeaderViewHolder target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingHeaderText = null;
  }
}
