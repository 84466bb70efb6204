/*
 * Connects the settings screen's RecyclerView to the activity's field when constructed, and sets
 * that field back to null on unbind, which may run only once.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // Throws, naming the field, when the layout lacks settings_items_recyclerview or that view is
    // not a RecyclerView.
    target.settingsItemsRecyclerview = Utils.findRequiredViewAsType(source, R.id.settings_items_recyclerview, "field 'settingsItemsRecyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingsItemsRecyclerview = null;
  }
}
