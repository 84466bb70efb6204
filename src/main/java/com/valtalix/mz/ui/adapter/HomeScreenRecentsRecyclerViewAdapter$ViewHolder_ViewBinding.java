/*
 * Connects a recents row holder to its row view. The constructor finds four views by id (the video
 * badge, the fallback icon, the thumbnail and the source badge), casts each to its declared type
 * and writes it into the holder. unbind nulls the same four fields and throws
 * IllegalStateException on a second call. No click listeners are set here, because the holder
 * registers its own on the whole row.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.SquareRoundedImageView;

public class HomeScreenRecentsRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeScreenRecentsRecyclerViewAdapter.ViewHolder target;

  public HomeScreenRecentsRecyclerViewAdapter$ViewHolder_ViewBinding(
      HomeScreenRecentsRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    target.video_icon = Utils.findRequiredViewAsType(source, R.id.video_icon, "field 'video_icon'", ImageView.class);
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", SquareRoundedImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", SquareRoundedImageView.class);
    target.sourceImage = Utils.findRequiredViewAsType(source, R.id.sourceImage, "field 'sourceImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeScreenRecentsRecyclerViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.video_icon = null;
    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.sourceImage = null;
  }
}
