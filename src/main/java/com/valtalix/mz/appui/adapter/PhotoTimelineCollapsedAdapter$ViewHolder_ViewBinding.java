/*
 * Connects each view field of a collapsed timeline ViewHolder to the view with the matching id
 * inside the inflated item, and sets those fields back to null on unbind. The constructor fills
 * the holder, and unbind may then run once; a second unbind throws.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoTimelineCollapsedAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled here; unbind sets it to null, which also marks the binding as
   * already cleared.
   */
  private PhotoTimelineCollapsedAdapter.ViewHolder target;

  public PhotoTimelineCollapsedAdapter$ViewHolder_ViewBinding(
      PhotoTimelineCollapsedAdapter.ViewHolder target, View source) {
    this.target = target;

    // These lookups are optional: an id missing from the inflated layout leaves the field null
    // instead of failing, so code using the holder must cope with absent views.
    target.cbSelect = Utils.findOptionalViewAsType(source, R.id.cbSelect, "field 'cbSelect'", CheckBox.class);
    target.tvSelect = Utils.findOptionalViewAsType(source, R.id.tvSelect, "field 'tvSelect'", TextView.class);
    target.tvDate = Utils.findOptionalViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvNoOfItems = Utils.findOptionalViewAsType(source, R.id.tvNoOfItems, "field 'tvNoOfItems'", TextView.class);
    target.tvPlace = Utils.findOptionalViewAsType(source, R.id.tvPlace, "field 'tvPlace'", TextView.class);
    target.rvPhotosCollapsed = Utils.findOptionalViewAsType(source, R.id.rvPhotosCollapsed, "field 'rvPhotosCollapsed'", RecyclerView.class);
    target.clHeader = Utils.findOptionalViewAsType(source, R.id.clHeader, "field 'clHeader'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    PhotoTimelineCollapsedAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbSelect = null;
    target.tvSelect = null;
    target.tvDate = null;
    target.tvNoOfItems = null;
    target.tvPlace = null;
    target.rvPhotosCollapsed = null;
    target.clHeader = null;
  }
}
