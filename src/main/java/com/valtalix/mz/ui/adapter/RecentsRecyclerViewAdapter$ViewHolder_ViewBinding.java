/*
 * Connects a recent-file row's views to the fields of a RecentsRecyclerViewAdapter.ViewHolder and
 * sends taps on the more-actions icon to its moreActionClick method. The constructor looks up each
 * view by id in the inflated row and fails at once if one is missing or has the wrong type. unbind
 * reverses this only once, clearing the fields and removing the click listener.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class RecentsRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RecentsRecyclerViewAdapter.ViewHolder target;

  /**
   * Kept only so unbind can remove the click listener that the constructor set on the more-actions
   * icon.
   */
  private View imgActionMoreView;

  public RecentsRecyclerViewAdapter$ViewHolder_ViewBinding(RecentsRecyclerViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the row has no view with this id or the view is not of the
    // given class, so every layout used for this holder must contain all of these ids.
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.sourceImage = Utils.findRequiredViewAsType(source, R.id.sourceImage, "field 'sourceImage'", ImageView.class);
    target.backedUpImage = Utils.findRequiredViewAsType(source, R.id.backedUpImage, "field 'backedUpImage'", ImageView.class);
    target.tvFileInfoText = Utils.findRequiredViewAsType(source, R.id.tvFileInfoText, "field 'tvFileInfoText'", TextViewCustomFont.class);
    target.imgThumb = Utils.findRequiredViewAsType(source, R.id.imgThumb, "field 'imgThumb'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.imgActionMore, "method 'moreActionClick'");
    imgActionMoreView = view;
    // The debouncing listener lets one tap through and ignores further taps until the main thread
    // has handled it, so a quick double tap calls moreActionClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.moreActionClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    RecentsRecyclerViewAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.sourceImage = null;
    target.backedUpImage = null;
    target.tvFileInfoText = null;
    target.imgThumb = null;

    imgActionMoreView.setOnClickListener(null);
    imgActionMoreView = null;
  }
}
