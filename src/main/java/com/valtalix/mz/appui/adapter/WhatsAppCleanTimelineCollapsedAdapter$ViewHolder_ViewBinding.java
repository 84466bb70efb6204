/*
 * Connects the views of a collapsed timeline group row to a
 * WhatsAppCleanTimelineCollapsedAdapter.ViewHolder and clears them on unbind. The constructor
 * finds each view by id in the row and stores it on the holder. unbind nulls those fields and
 * detaches the binding.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class WhatsAppCleanTimelineCollapsedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WhatsAppCleanTimelineCollapsedAdapter.ViewHolder target;

  @UiThread
  public WhatsAppCleanTimelineCollapsedAdapter$ViewHolder_ViewBinding(WhatsAppCleanTimelineCollapsedAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // cbSelect is the only required lookup and throws if it is absent. The remaining views use
    // optional lookups, which leave the field null when the layout lacks that id.
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cbSelect, "field 'cbSelect'", CheckBox.class);
    target.tvDate = Utils.findOptionalViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvNoOfItems = Utils.findOptionalViewAsType(source, R.id.tvNoOfItems, "field 'tvNoOfItems'", TextView.class);
    target.rvWMediaCollapsed = Utils.findOptionalViewAsType(source, R.id.rvWMediaCollapsed, "field 'rvWMediaCollapsed'", RecyclerView.class);
    target.clHeader = Utils.findOptionalViewAsType(source, R.id.clHeader, "field 'clHeader'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WhatsAppCleanTimelineCollapsedAdapter.ViewHolder target = this.target;
    // Calling unbind twice fails, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbSelect = null;
    target.tvDate = null;
    target.tvNoOfItems = null;
    target.rvWMediaCollapsed = null;
    target.clHeader = null;
  }
}
