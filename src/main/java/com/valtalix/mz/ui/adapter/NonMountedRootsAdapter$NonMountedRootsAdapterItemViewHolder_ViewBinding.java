/*
 * Finds the icon and name views of a non-mounted root row and stores them in the holder. unbind
 * clears both fields and works only once, throwing IllegalStateException on a second call.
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

public class NonMountedRootsAdapter$NonMountedRootsAdapterItemViewHolder_ViewBinding implements Unbinder {
  private NonMountedRootsAdapter.NonMountedRootsAdapterItemViewHolder target;

  @UiThread
  public NonMountedRootsAdapter$NonMountedRootsAdapterItemViewHolder_ViewBinding(
      NonMountedRootsAdapter.NonMountedRootsAdapterItemViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent from the row or the view has another class, and the
    // quoted field name is reported in that error.
    target.imgMountedSource = Utils.findRequiredViewAsType(source, R.id.imgMountedSource, "field 'imgMountedSource'", ImageView.class);
    target.tvMountedRootName = Utils.findRequiredViewAsType(source, R.id.tvMountedRootName, "field 'tvMountedRootName'", TextViewCustomFont.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NonMountedRootsAdapter.NonMountedRootsAdapterItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgMountedSource = null;
    target.tvMountedRootName = null;
  }
}
