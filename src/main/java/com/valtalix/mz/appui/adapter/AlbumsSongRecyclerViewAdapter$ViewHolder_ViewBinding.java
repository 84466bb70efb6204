/*
 * Binds the views of one album-song row into an AlbumsSongRecyclerViewAdapter.ViewHolder, and
 * sends clicks on the more-action button to the holder's moreActionClick method. The constructor
 * looks up each view by id. unbind clears the fields and detaches the click listener, and it fails
 * if it is called twice.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class AlbumsSongRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlbumsSongRecyclerViewAdapter.ViewHolder target;

  /**
   * Kept so that unbind can remove the click listener from the button.
   */
  private View moreActionView;

  public AlbumsSongRecyclerViewAdapter$ViewHolder_ViewBinding(
      final AlbumsSongRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tvPosition, "field 'tvPosition'", TextViewCustomFont.class);
    target.tvSongName = Utils.findRequiredViewAsType(source, R.id.tvSongName, "field 'tvSongName'", TextViewCustomFont.class);
    target.imgStorageType = Utils.findRequiredViewAsType(source, R.id.imgStorageType, "field 'imgStorageType'", ImageView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextViewCustomFont.class);
    target.tvDateModified = Utils.findRequiredViewAsType(source, R.id.tvDateModified, "field 'tvDateModified'", TextViewCustomFont.class);
    // The click handler is attached to imgActionMoreParent, a view that is not stored on the
    // holder.
    view = Utils.findRequiredView(source, R.id.imgActionMoreParent, "method 'moreActionClick'");
    moreActionView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the main thread runs
    // again, so a quick double tap calls moreActionClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreActionClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AlbumsSongRecyclerViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPosition = null;
    target.tvSongName = null;
    target.imgStorageType = null;
    target.tvSize = null;
    target.tvDateModified = null;

    // Detaching the listener stops later clicks from calling into a holder whose fields are now
    // null.
    moreActionView.setOnClickListener(null);
    moreActionView = null;
  }
}
