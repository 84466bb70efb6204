package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

/**
 * Binds the header's only view, its title text.
 */
public class SettingsAdapter$SettingsHeaderViewHolder$$ViewBinder<T extends SettingsAdapter.SettingsHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_setting_header, "field 'tvHeaderItem'");
    target.tvHeaderItem = finder.castView(view, R.id.tv_setting_header, "field 'tvHeaderItem'");
  }

  @Override public void unbind(T target) {
    target.tvHeaderItem = null;
  }
}
