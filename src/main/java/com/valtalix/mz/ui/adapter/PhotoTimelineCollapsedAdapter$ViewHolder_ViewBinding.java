/*
 * Wires a PhotoTimelineCollapsedAdapter.ViewHolder to its item view. The constructor finds each
 * view by resource id, casts it to the field's type and assigns it, and unbind() later drops those
 * references. Every lookup is optional, so a view missing from the layout leaves its field null
 * instead of throwing.
 */
package com.valtalix.mz.ui.adapter;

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
   * Holder being bound; unbind() sets it to null, which is how a second unbind is detected.
   */
  private PhotoTimelineCollapsedAdapter.ViewHolder target;

  public PhotoTimelineCollapsedAdapter$ViewHolder_ViewBinding(
      PhotoTimelineCollapsedAdapter.ViewHolder target, View source) {
    this.target = target;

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
    // Unbinding works only once: after the first call target is null, so any later call throws
    // instead of doing nothing.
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
