package com.valtalix.mz.ui.fragment.dialog.popup;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

/**
 * Optional fields are left null when their id is missing from the layout; only tv_select_items
 * must exist.
 */
public class CustomLayoutPopUpWindow$$ViewBinder<T extends CustomLayoutPopUpWindow> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.tv_sort, null);
    target.tvSortField = finder.castView(view, R.id.tv_sort, "field 'tvSortField'");
    view = finder.findOptionalView(source, R.id.tv_view, null);
    target.tvView = finder.castView(view, R.id.tv_view, "field 'tvView'");
    view = finder.findOptionalView(source, R.id.tv_sort_order, null);
    target.tvSortOrder = finder.castView(view, R.id.tv_sort_order, "field 'tvSortOrder'");
    // findRequiredView throws if tv_select_items is absent, so every layout used with this popup
    // needs it.
    view = finder.findRequiredView(source, R.id.tv_select_items, "field 'tvSelect'");
    target.tvSelect = finder.castView(view, R.id.tv_select_items, "field 'tvSelect'");
  }

  @Override
  public void unbind(T target) {
    target.tvSortField = null;
    target.tvView = null;
    target.tvSortOrder = null;
    target.tvSelect = null;
  }
}
