/*
 * Connects each view field of an expanded timeline ViewHolder to the view with the matching id
 * inside the inflated item, for header rows and photo rows alike, and nulls them again on unbind.
 * Every lookup is optional, so a field whose view is absent from the inflated layout stays null
 * instead of failing. Each binding supports one unbind call; a second one throws.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoTimelineExpandedAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder filled by the constructor; setting it to null in unbind marks the binding as cleared.
   */
  private PhotoTimelineExpandedAdapter.ViewHolder target;

  public PhotoTimelineExpandedAdapter$ViewHolder_ViewBinding(
      PhotoTimelineExpandedAdapter.ViewHolder target, View source) {
    this.target = target;

    target.cbSelect = Utils.findOptionalViewAsType(source, R.id.cbSelect, "field 'cbSelect'", CheckBox.class);
    target.tvSelect = Utils.findOptionalViewAsType(source, R.id.tvSelect, "field 'tvSelect'", TextView.class);
    target.tvDate = Utils.findOptionalViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvNoOfItems = Utils.findOptionalViewAsType(source, R.id.tvNoOfItems, "field 'tvNoOfItems'", TextView.class);
    target.tvPlace = Utils.findOptionalViewAsType(source, R.id.tvPlace, "field 'tvPlace'", TextView.class);
    target.rvPhotosCollapsed = Utils.findOptionalViewAsType(source, R.id.rvPhotosCollapsed, "field 'rvPhotosCollapsed'", RecyclerView.class);
    target.clHeader = Utils.findOptionalViewAsType(source, R.id.clHeader, "field 'clHeader'", ConstraintLayout.class);
    // The thumbnail and the fallback icon view; the adapter only touches them when binding photo
    // rows.
    target.imgFile = Utils.findOptionalViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.imgFileErrorDef = Utils.findOptionalViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
  }

  @Override
  public void unbind() {
    PhotoTimelineExpandedAdapter.ViewHolder target = this.target;
    // The first unbind already cleared target, so calling unbind again throws instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbSelect = null;
    target.tvSelect = null;
    target.tvDate = null;
    target.tvNoOfItems = null;
    target.tvPlace = null;
    target.rvPhotosCollapsed = null;
    target.clHeader = null;
    target.imgFile = null;
    target.imgFileErrorDef = null;
  }
}
