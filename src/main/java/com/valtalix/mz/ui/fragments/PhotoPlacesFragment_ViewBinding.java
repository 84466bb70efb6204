/*
 * Fills PhotoPlacesFragment's grid field from the source view, failing if the required
 * RecyclerView is missing. unbind clears that field and the stored target, and a second call
 * throws IllegalStateException.
 */
package com.valtalix.mz.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoPlacesFragment_ViewBinding implements Unbinder {
  private PhotoPlacesFragment target;

  public PhotoPlacesFragment_ViewBinding(PhotoPlacesFragment target, View source) {
    this.target = target;

    target.rvPhotoPlaces = Utils.findRequiredViewAsType(source, R.id.rvPhotoPlaces, "field 'rvPhotoPlaces'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local variable so its field can still be cleared after this.target
    // is set to null.
    PhotoPlacesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPhotoPlaces = null;
  }
}
