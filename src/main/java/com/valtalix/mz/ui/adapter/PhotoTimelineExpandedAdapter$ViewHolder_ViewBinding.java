/*
 * Wires a PhotoTimelineExpandedAdapter.ViewHolder to its item view. It finds each view by id,
 * casts it and stores it in the matching field, then nulls them all on unbind(). Because every
 * lookup is optional, the one holder class can serve the adapter's different row layouts, and any
 * view a layout lacks stays null instead of failing the bind.
 */
package com.valtalix.mz.ui.adapter;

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
   * Holder being bound; a null value means this binding has already been released.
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
    target.imgFile = Utils.findOptionalViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.imgFileErrorDef = Utils.findOptionalViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
  }

  @Override
  public void unbind() {
    PhotoTimelineExpandedAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call already set target to null.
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
