/*
 * Attaches a place row's fallback icon, thumbnail and location label to its view holder, and nulls
 * them in `unbind`. A missing id or a wrong view type makes the lookup fail, and a second `unbind`
 * call throws.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotoPlacesAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Null once `unbind` has cleared the holder.
   */
  private PhotoPlacesAdapter.ViewHolder target;

  public PhotoPlacesAdapter$ViewHolder_ViewBinding(PhotoPlacesAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
  }

  @Override
  public void unbind() {
    PhotoPlacesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call to `unbind` throws.
    this.target = null;

    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvLocation = null;
  }
}
