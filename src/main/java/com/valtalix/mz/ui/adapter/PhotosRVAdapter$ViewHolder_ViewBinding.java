/*
 * Assigns the photo cell's image, fallback icon and checkbox views to the holder's fields by id,
 * and clears them on unbind.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class PhotosRVAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PhotosRVAdapter.ViewHolder target;

  public PhotosRVAdapter$ViewHolder_ViewBinding(PhotosRVAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is not in the cell or the view's class differs, and the quoted
    // field name is used in that error.
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cbSelect, "field 'cbSelect'", CheckBox.class);
  }

  @Override
  public void unbind() {
    PhotosRVAdapter.ViewHolder target = this.target;
    // A repeated unbind throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFile = null;
    target.imgFileErrorDef = null;
    target.cbSelect = null;
  }
}
