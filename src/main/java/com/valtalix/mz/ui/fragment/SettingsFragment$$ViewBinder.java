package com.valtalix.mz.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

/**
 * Binds the required settings RecyclerView. Binding fails if the layout lacks rv_settings.
 */
public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_settings, "field 'rvSettings'");
    target.rvSettings = finder.castView(view, R.id.rv_settings, "field 'rvSettings'");
  }

  /**
   * Releases the view reference on unbind.
   */
  @Override public void unbind(T target) {
    target.rvSettings = null;
  }
}
