/*
 * Connects a mounted-root row holder to its layout. The constructor finds the source icon, the
 * name label and the space label by id and stores them in the holder's fields. unbind clears those
 * fields to null. Because the target reference is cleared first, a binding can be undone only
 * once.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class MountedRootsAdapter$MountedRootsAdapterItemViewHolder_ViewBinding implements Unbinder {
  private MountedRootsAdapter.MountedRootsAdapterItemViewHolder target;

  public MountedRootsAdapter$MountedRootsAdapterItemViewHolder_ViewBinding(
      MountedRootsAdapter.MountedRootsAdapterItemViewHolder target, View source) {
    this.target = target;

    target.imgMountedSource = Utils.findRequiredViewAsType(source, R.id.imgMountedSource, "field 'imgMountedSource'", ImageView.class);
    target.tvMountedRootName = Utils.findRequiredViewAsType(source, R.id.tvMountedRootName, "field 'tvMountedRootName'", TextViewCustomFont.class);
    target.tvMountedRootFiles = Utils.findRequiredViewAsType(source, R.id.tvMountedRootFiles, "field 'tvMountedRootFiles'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    MountedRootsAdapter.MountedRootsAdapterItemViewHolder target = this.target;
    // Calling unbind twice fails here, because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMountedSource = null;
    target.tvMountedRootName = null;
    target.tvMountedRootFiles = null;
  }
}
