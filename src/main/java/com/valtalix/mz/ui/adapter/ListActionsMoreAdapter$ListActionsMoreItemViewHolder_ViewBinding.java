/*
 * Finds the row's text, icon and divider views by id and stores them on the holder's fields, and
 * unbind clears them again.
 */
package com.valtalix.mz.ui.adapter;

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

    // Each lookup throws if the id is missing or the view has the wrong class, and the quoted
    // field name appears in that error.
    target.tvFileActionText = Utils.findRequiredViewAsType(source, R.id.tvFileActionText, "field 'tvFileActionText'", TextView.class);
    target.imgFileAction = Utils.findRequiredViewAsType(source, R.id.imgFileAction, "field 'imgFileAction'", ImageView.class);
    target.divider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'divider'", ImageView.class);
  }

  @Override
  public void unbind() {
    ListActionsMoreAdapter.ListActionsMoreItemViewHolder target = this.target;
    // target is set to null on the first unbind, so any further unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFileActionText = null;
    target.imgFileAction = null;
    target.divider = null;
  }
}
