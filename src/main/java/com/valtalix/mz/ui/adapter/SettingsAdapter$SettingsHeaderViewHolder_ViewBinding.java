/*
 * Connects a settings header holder to its inflated row. The constructor finds tv_setting_header
 * in the source view, casts it and stores it on the holder; unbind later sets that reference back
 * to null. A binder can be unbound only once, and a second unbind throws.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

/**
 * Binds the header's only view, its title text.
 */
public class SettingsAdapter$SettingsHeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to tell that the binding is
   * already cleared.
   */
  private SettingsAdapter.SettingsHeaderViewHolder target;

  public SettingsAdapter$SettingsHeaderViewHolder_ViewBinding(final SettingsAdapter.SettingsHeaderViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_setting_header, "field 'tvHeaderItem'");
    // castView throws if the view found under this id is not a TextViewCustomFont.
    target.tvHeaderItem = Utils.castView(view, R.id.tv_setting_header, "field 'tvHeaderItem'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    SettingsAdapter.SettingsHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvHeaderItem = null;
  }
}
