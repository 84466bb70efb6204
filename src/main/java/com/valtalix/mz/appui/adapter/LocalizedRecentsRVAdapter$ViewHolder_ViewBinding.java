/*
 * Connects a LocalizedRecentsRVAdapter.ViewHolder to the views of its row layout, then releases
 * them again. The constructor looks up each view by id and casts it to the holder's field type. A
 * missing required view makes the lookup throw. The constructor also wires the more-actions view
 * to the holder's moreActionClick and keeps that view so unbind can detach it. unbind works once;
 * a second call throws.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class LocalizedRecentsRVAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LocalizedRecentsRVAdapter.ViewHolder target;

  /**
   * The holder has no field for the more-actions view, so it is kept here only so that unbind can
   * remove its click listener.
   */
  private View viewImgActionMore;

  public LocalizedRecentsRVAdapter$ViewHolder_ViewBinding(final LocalizedRecentsRVAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.sourceImage = Utils.findRequiredViewAsType(source, R.id.sourceImage, "field 'sourceImage'", ImageView.class);
    target.backedUpImage = Utils.findRequiredViewAsType(source, R.id.backedUpImage, "field 'backedUpImage'", ImageView.class);
    target.tvFileInfoText = Utils.findRequiredViewAsType(source, R.id.tvFileInfoText, "field 'tvFileInfoText'", TextViewCustomFont.class);
    target.imgThumb = Utils.findRequiredViewAsType(source, R.id.imgThumb, "field 'imgThumb'", ImageView.class);
    // The description names the method rather than a field, so an error for a missing view points
    // at the click handler that needed it.
    view = Utils.findRequiredView(source, R.id.imgActionMore, "method 'moreActionClick'");
    viewImgActionMore = view;
    // The debouncing listener drops a second click that arrives before the first one has been
    // handled, so a fast double tap opens a single menu.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.moreActionClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LocalizedRecentsRVAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call to unbind reaches the throw
    // above.
    this.target = null;

    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.sourceImage = null;
    target.backedUpImage = null;
    target.tvFileInfoText = null;
    target.imgThumb = null;

    // Removing the listener drops the anonymous class's reference to the holder.
    viewImgActionMore.setOnClickListener(null);
    viewImgActionMore = null;
  }
}
