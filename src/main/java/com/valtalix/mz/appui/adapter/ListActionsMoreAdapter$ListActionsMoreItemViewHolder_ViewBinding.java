/*
 * Connects an action-menu view holder to its inflated row. The constructor finds the action label,
 * the action icon and the divider by id and stores them in the holder. unbind nulls those fields.
 * It works only once: target is cleared first, and a repeated call throws.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class ListActionsMoreAdapter$ListActionsMoreItemViewHolder_ViewBinding implements Unbinder {
  private ListActionsMoreAdapter.ListActionsMoreItemViewHolder target;

  public ListActionsMoreAdapter$ListActionsMoreItemViewHolder_ViewBinding(
      ListActionsMoreAdapter.ListActionsMoreItemViewHolder target, View source) {
    this.target = target;

    // Every one of these ids must exist in the row layout, or binding fails at this point.
    target.tvFileActionText = Utils.findRequiredViewAsType(source, R.id.tvFileActionText, "field 'tvFileActionText'", TextView.class);
    target.imgFileAction = Utils.findRequiredViewAsType(source, R.id.imgFileAction, "field 'imgFileAction'", ImageView.class);
    target.divider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'divider'", ImageView.class);
  }

  @Override
  public void unbind() {
    ListActionsMoreAdapter.ListActionsMoreItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFileActionText = null;
    target.imgFileAction = null;
    target.divider = null;
  }
}
