/*
 * Looks up the holder's text, icon and divider views in the row view by id and assigns them to its
 * fields, then clears those fields again on unbind.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class FileActionsMoreAdapter$FileActionsMoreItemViewHolder_ViewBinding implements Unbinder {
  private FileActionsMoreAdapter.FileActionsMoreItemViewHolder target;

  public FileActionsMoreAdapter$FileActionsMoreItemViewHolder_ViewBinding(
      FileActionsMoreAdapter.FileActionsMoreItemViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or the view is not of the given class.
    // The quoted field name goes into that error message.
    target.tvFileActionText = Utils.findRequiredViewAsType(source, R.id.tvFileActionText, "field 'tvFileActionText'", TextView.class);
    target.imgFileAction = Utils.findRequiredViewAsType(source, R.id.imgFileAction, "field 'imgFileAction'", ImageView.class);
    target.divider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'divider'", ImageView.class);
  }

  @Override
  public void unbind() {
    FileActionsMoreAdapter.FileActionsMoreItemViewHolder target = this.target;
    // Calling unbind a second time throws, because the first call sets target to null before it
    // clears the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFileActionText = null;
    target.imgFileAction = null;
    target.divider = null;
  }
}
