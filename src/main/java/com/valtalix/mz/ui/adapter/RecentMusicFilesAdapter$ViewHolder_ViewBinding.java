/*
 * Finds the views the recent-music-files ViewHolder uses and stores them in its fields, and
 * connects the imgActionMore button to the holder's moreActionClick. The button view is kept in a
 * field here because the holder has no field for it, yet unbind must still remove its listener.
 * unbind clears every holder field and that listener, and throws if it is called a second time.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class RecentMusicFilesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RecentMusicFilesAdapter.ViewHolder target;

  private View viewImgActionMore;

  public RecentMusicFilesAdapter$ViewHolder_ViewBinding(final RecentMusicFilesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.sourceImage = Utils.findRequiredViewAsType(source, R.id.sourceImage, "field 'sourceImage'", ImageView.class);
    target.tvFileInfoText = Utils.findRequiredViewAsType(source, R.id.tvFileInfoText, "field 'tvFileInfoText'", TextViewCustomFont.class);
    // This view is looked up only to receive the click listener. The quoted method name appears in
    // the error if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.imgActionMore, "method 'moreActionClick'");
    viewImgActionMore = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the first has been
    // handled, so a quick double tap opens the more-actions dialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreActionClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RecentMusicFilesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.sourceImage = null;
    target.tvFileInfoText = null;

    // Removing the listener also drops the anonymous class, which still holds the old holder
    // through target.
    viewImgActionMore.setOnClickListener(null);
    viewImgActionMore = null;
  }
}
