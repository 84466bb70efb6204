/*
 * Finds each view the photos ViewHolder needs in its inflated row and stores it in the matching
 * holder field, then clears those fields again on unbind. Utils.findRequiredViewAsType fails at
 * once for a view that is missing or of the wrong type, naming the quoted field in its message. A
 * layout change that drops an id therefore shows up when the row is created, not on first use.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class PhotosRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PhotosRecyclerViewAdapter.ViewHolder target;

  public PhotosRecyclerViewAdapter$ViewHolder_ViewBinding(PhotosRecyclerViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imgBlur1 = Utils.findRequiredViewAsType(source, R.id.imgBlur1, "field 'imgBlur1'", ImageView.class);
    target.imgBlur2 = Utils.findRequiredViewAsType(source, R.id.imgBlur2, "field 'imgBlur2'", ImageView.class);
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.tvItemCount = Utils.findRequiredViewAsType(source, R.id.tvItemCount, "field 'tvItemCount'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    PhotosRecyclerViewAdapter.ViewHolder target = this.target;
    // unbind may run only once. A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBlur1 = null;
    target.imgBlur2 = null;
    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.tvItemCount = null;
  }
}
