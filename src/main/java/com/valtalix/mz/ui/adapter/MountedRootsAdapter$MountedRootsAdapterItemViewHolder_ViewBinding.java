/*
 * Looks up the three views of a mounted-root row in its item view and stores them in the holder's
 * fields, then clears those fields on unbind. The constructor fills the fields first. unbind may
 * run only once, because a second call finds the target cleared and throws IllegalStateException.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class MountedRootsAdapter$MountedRootsAdapterItemViewHolder_ViewBinding implements Unbinder {
  private MountedRootsAdapter.MountedRootsAdapterItemViewHolder target;

  @UiThread
  public MountedRootsAdapter$MountedRootsAdapterItemViewHolder_ViewBinding(
      MountedRootsAdapter.MountedRootsAdapterItemViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the row or the view is not of the given class,
    // and the quoted field name goes into that error message.
    target.imgMountedSource = Utils.findRequiredViewAsType(source, R.id.imgMountedSource, "field 'imgMountedSource'", ImageView.class);
    target.tvMountedRootName = Utils.findRequiredViewAsType(source, R.id.tvMountedRootName, "field 'tvMountedRootName'", TextViewCustomFont.class);
    target.tvMountedRootFiles = Utils.findRequiredViewAsType(source, R.id.tvMountedRootFiles, "field 'tvMountedRootFiles'", TextViewCustomFont.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MountedRootsAdapter.MountedRootsAdapterItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled before the fields are, so any later unbind stops at the check above.
    this.target = null;

    target.imgMountedSource = null;
    target.tvMountedRootName = null;
    target.tvMountedRootFiles = null;
  }
}
