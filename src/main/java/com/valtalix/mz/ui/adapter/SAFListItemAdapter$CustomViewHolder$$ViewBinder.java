package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

public class SAFListItemAdapter$CustomViewHolder$$ViewBinder<T extends SAFListItemAdapter.CustomViewHolder>
    implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup throws if its id is missing from the bound view, naming the field in the
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.saf_icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.saf_icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.saf_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.saf_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.saf_img_arrow, "field 'mArrow'");
    target.mArrow = finder.castView(view, R.id.saf_img_arrow, "field 'mArrow'");
    view = finder.findRequiredView(source, R.id.saf_switch, "field 'mSwitch'");
    target.mSwitch = finder.castView(view, R.id.saf_switch, "field 'mSwitch'");
  }

  /**
   * Clears all four view references so the holder no longer keeps the row's views.
   */
  @Override public void unbind(T target) {
    target.mIcon = null;
    target.mTitle = null;
    target.mArrow = null;
    target.mSwitch = null;
  }
}
