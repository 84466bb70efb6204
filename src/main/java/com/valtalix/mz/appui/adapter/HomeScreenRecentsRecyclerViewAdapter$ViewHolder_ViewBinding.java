/*
 * Connects a recents view holder to its inflated row. The constructor finds four required views by
 * id: the video badge, the fallback icon, the thumbnail and the source icon. It stores each one,
 * cast to its declared type, in the holder. unbind nulls those fields and works only once, because
 * it clears target first and throws if target is already null.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.SquareRoundedImageView;

public class HomeScreenRecentsRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeScreenRecentsRecyclerViewAdapter.ViewHolder target;

  public HomeScreenRecentsRecyclerViewAdapter$ViewHolder_ViewBinding(
      HomeScreenRecentsRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if the row layout lacks any of these ids.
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
