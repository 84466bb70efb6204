/*
 * Connects a non-mounted root row holder to its layout. The constructor looks up the source icon
 * and the name label by id and stores them in the holder's fields. unbind clears both fields, and
 * it can run only once per binding.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class NonMountedRootsAdapter$NonMountedRootsAdapterItemViewHolder_ViewBinding implements Unbinder {
  private NonMountedRootsAdapter.NonMountedRootsAdapterItemViewHolder target;

  public NonMountedRootsAdapter$NonMountedRootsAdapterItemViewHolder_ViewBinding(
      NonMountedRootsAdapter.NonMountedRootsAdapterItemViewHolder target, View source) {
    this.target = target;

    target.imgMountedSource = Utils.findRequiredViewAsType(source, R.id.imgMountedSource, "field 'imgMountedSource'", ImageView.class);
    target.tvMountedRootName = Utils.findRequiredViewAsType(source, R.id.tvMountedRootName, "field 'tvMountedRootName'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    NonMountedRootsAdapter.NonMountedRootsAdapterItemViewHolder target = this.target;
    // The target reference marks a live binding; once it is null, any further unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMountedSource = null;
    target.tvMountedRootName = null;
  }
}
