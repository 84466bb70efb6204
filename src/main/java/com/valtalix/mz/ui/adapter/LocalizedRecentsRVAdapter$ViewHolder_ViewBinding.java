/*
 * Wires one recents-list row's views into its view holder by looking each one up by id in the
 * row's root view, and sends clicks on the more-actions icon to the holder's moreActionClick. The
 * constructor fills the holder's fields and installs that listener. unbind reverses both and may
 * run only once: it clears the stored target and throws if called again.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class LocalizedRecentsRVAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being wired. unbind sets it to null, which is how a second unbind is detected.
   */
  private LocalizedRecentsRVAdapter.ViewHolder target;

  /**
   * Kept so unbind can detach the click listener from the same view it was attached to.
   */
  private View viewActionMore;

  public LocalizedRecentsRVAdapter$ViewHolder_ViewBinding(final LocalizedRecentsRVAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field if the id is absent from the row
    // layout or the view has another type.
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.sourceImage = Utils.findRequiredViewAsType(source, R.id.sourceImage, "field 'sourceImage'", ImageView.class);
    target.backedUpImage = Utils.findRequiredViewAsType(source, R.id.backedUpImage, "field 'backedUpImage'", ImageView.class);
    target.tvFileInfoText = Utils.findRequiredViewAsType(source, R.id.tvFileInfoText, "field 'tvFileInfoText'", TextViewCustomFont.class);
    target.imgThumb = Utils.findRequiredViewAsType(source, R.id.imgThumb, "field 'imgThumb'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.imgActionMore, "method 'moreActionClick'");
    viewActionMore = view;
    // The debouncing listener ignores further clicks until the main thread has finished handling
    // the current one, so a rapid double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreActionClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LocalizedRecentsRVAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields means a repeated unbind hits the exception above
    // instead of running again.
    this.target = null;

    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.sourceImage = null;
    target.backedUpImage = null;
    target.tvFileInfoText = null;
    target.imgThumb = null;

    // Removing the listener drops the anonymous class's reference to the holder, so the icon no
    // longer calls into it.
    viewActionMore.setOnClickListener(null);
    viewActionMore = null;
  }
}
