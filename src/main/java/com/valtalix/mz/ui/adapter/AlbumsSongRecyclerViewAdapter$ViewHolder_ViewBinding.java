/*
 * Connects an album-song row ViewHolder to its views through ButterKnife and wires the overflow
 * button's click to the holder's moreActionClick. The constructor fills the holder's text and icon
 * fields from the item layout. unbind clears those fields and removes the click listener, which is
 * why the button's view is kept in a field.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class AlbumsSongRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlbumsSongRecyclerViewAdapter.ViewHolder target;

  private View moreActionView;

  public AlbumsSongRecyclerViewAdapter$ViewHolder_ViewBinding(final AlbumsSongRecyclerViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tvPosition, "field 'tvPosition'", TextViewCustomFont.class);
    target.tvSongName = Utils.findRequiredViewAsType(source, R.id.tvSongName, "field 'tvSongName'", TextViewCustomFont.class);
    target.imgStorageType = Utils.findRequiredViewAsType(source, R.id.imgStorageType, "field 'imgStorageType'", ImageView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextViewCustomFont.class);
    target.tvDateModified = Utils.findRequiredViewAsType(source, R.id.tvDateModified, "field 'tvDateModified'", TextViewCustomFont.class);
    // This view is required too, so a layout without the overflow parent id throws when the holder
    // is built.
    view = Utils.findRequiredView(source, R.id.imgActionMoreParent, "method 'moreActionClick'");
    moreActionView = view;
    // ButterKnife's DebouncingOnClickListener ignores clicks that arrive before the main thread
    // re-enables it after the first one, so a fast double tap opens the menu only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.moreActionClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AlbumsSongRecyclerViewAdapter.ViewHolder target = this.target;
    // Unbinding works once: target is nulled below, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPosition = null;
    target.tvSongName = null;
    target.imgStorageType = null;
    target.tvSize = null;
    target.tvDateModified = null;

    moreActionView.setOnClickListener(null);
    moreActionView = null;
  }
}
