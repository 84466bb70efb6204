/*
 * Puts the settings RecyclerView from the inflated layout into SettingsFragment.rvSettings and
 * clears it again on unbind.
 */
package com.valtalix.mz.ui.fragment;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

/**
 * Binds the required settings RecyclerView. Binding fails if the layout lacks rv_settings.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Unbind throws IllegalStateException when it finds
   * this already null, so calling it twice fails.
   */
  private SettingsFragment target;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rv_settings, "field 'rvSettings'");
    // The view must also be a RecyclerView, or castView throws.
    target.rvSettings = Utils.castView(view, R.id.rv_settings, "field 'rvSettings'", RecyclerView.class);
  }

  /**
   * Releases the view reference on unbind.
   */
  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.rvSettings = null;
  }
}
