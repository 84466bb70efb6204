/*
 * Assigns the photo places RecyclerView from the inflated layout to PhotoPlacesFragment and clears
 * it again on unbind, which may run only once per instance.
 */
package com.valtalix.mz.appui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoPlacesFragment_ViewBinding implements Unbinder {
  private PhotoPlacesFragment target;

  public PhotoPlacesFragment_ViewBinding(PhotoPlacesFragment target, View source) {
    this.target = target;

    // The lookup fails at once if the layout has no view with this id, or if that view is not a
    // RecyclerView.
    target.rvPhotoPlaces = Utils.findRequiredViewAsType(source, R.id.rvPhotoPlaces, "field 'rvPhotoPlaces'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PhotoPlacesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPhotoPlaces = null;
  }
}
