/*
 * Binds CustomLayoutPopUpWindow's sort-field, view, sort-order and select labels from its content
 * view, and clears them on unbind, which throws if called twice.
 */
package com.valtalix.mz.ui.fragment.dialog.popup;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class CustomLayoutPopUpWindow_ViewBinding implements Unbinder {
  private CustomLayoutPopUpWindow target;

  public CustomLayoutPopUpWindow_ViewBinding(final CustomLayoutPopUpWindow target, View source) {
    this.target = target;

    View view;
    // These three labels use plain findViewById instead of findRequiredView. A layout lacking them
    // raises no missing-view error at lookup, and the field may be left null.
    view = source.findViewById(R.id.tv_sort);
    target.tvSortField = Utils.castView(view, R.id.tv_sort, "field 'tvSortField'", TextView.class);
    view = source.findViewById(R.id.tv_view);
    target.tvView = Utils.castView(view, R.id.tv_view, "field 'tvView'", TextView.class);
    view = source.findViewById(R.id.tv_sort_order);
    target.tvSortOrder = Utils.castView(view, R.id.tv_sort_order, "field 'tvSortOrder'", TextView.class);
    // Only the select label is required, and its absence throws an error naming tvSelect.
    view = Utils.findRequiredView(source, R.id.tv_select_items, "field 'tvSelect'");
    target.tvSelect = Utils.castView(view, R.id.tv_select_items, "field 'tvSelect'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomLayoutPopUpWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvSortField = null;
    target.tvView = null;
    target.tvSortOrder = null;
    target.tvSelect = null;
  }
}
