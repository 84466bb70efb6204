package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class SAFListItemAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private SAFListItemAdapter.CustomViewHolder target;

  /**
   * Each required lookup throws if its id is missing from the bound view, naming the field in the
   * message.
   */
  public SAFListItemAdapter$CustomViewHolder_ViewBinding(final SAFListItemAdapter.CustomViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.saf_icon, "field 'mIcon'");
    target.mIcon = Utils.castView(view, R.id.saf_icon, "field 'mIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.saf_title, "field 'mTitle'");
    target.mTitle = Utils.castView(view, R.id.saf_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.saf_img_arrow, "field 'mArrow'");
    target.mArrow = Utils.castView(view, R.id.saf_img_arrow, "field 'mArrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.saf_switch, "field 'mSwitch'");
    target.mSwitch = Utils.castView(view, R.id.saf_switch, "field 'mSwitch'", Switch.class);
  }

  /**
   * Clears all four view references so the holder no longer keeps the row's views.
   */
  @Override
  public void unbind() {
    SAFListItemAdapter.CustomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mIcon = null;
    target.mTitle = null;
    target.mArrow = null;
    target.mSwitch = null;
  }
}
