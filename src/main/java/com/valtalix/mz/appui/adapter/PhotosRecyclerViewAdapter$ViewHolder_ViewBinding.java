/*
 * Fills the six view fields of PhotosRecyclerViewAdapter.ViewHolder from a folder row's view and
 * later nulls them. Lookups run in the constructor, each resolving one id in source and checking
 * its type, so a layout missing any of these ids fails when the holder is created rather than at
 * bind time. unbind drops the holder reference first, then the fields, and a repeat call throws.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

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
    // A null target means unbind already ran; the exception marks the repeated release.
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
