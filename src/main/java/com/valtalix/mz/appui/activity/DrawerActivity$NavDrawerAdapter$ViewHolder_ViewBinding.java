/*
 * Fills a navigation drawer row holder's image and text fields from the row view at construction,
 * and sets them to null on unbind. Each binding serves one holder. unbind may run once; after that
 * target is null and another call throws IllegalStateException.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class DrawerActivity$NavDrawerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DrawerActivity.NavDrawerAdapter.ViewHolder target;

  public DrawerActivity$NavDrawerAdapter$ViewHolder_ViewBinding(
      DrawerActivity.NavDrawerAdapter.ViewHolder target, View source) {
    this.target = target;

    // The holder's fields are assigned directly from this class, so they must stay visible to this
    // package. A missing id or a wrong view type throws here.
    target.navigation_bar_item_image = Utils.findRequiredViewAsType(source, R.id.navigation_bar_item_image, "field 'navigation_bar_item_image'", ImageView.class);
    target.navigation_bar_item_text = Utils.findRequiredViewAsType(source, R.id.navigation_bar_item_text, "field 'navigation_bar_item_text'", TextView.class);
  }

  @Override
  public void unbind() {
    DrawerActivity.NavDrawerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigation_bar_item_image = null;
    target.navigation_bar_item_text = null;
  }
}
