/*
 * Finds the four views of a recently played music row (album image, title, album name and the
 * more-options image) and stores them in the RecentlyPlayedViewHolder fields. Field names differ
 * from the view ids; titleName reads R.id.textViewTitle, and the quoted field name is what an
 * error for a missing view reports. unbind clears all four fields and may run only once.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class RecentlyPlayedMusicAdapter$RecentlyPlayedViewHolder_ViewBinding implements Unbinder {
  private RecentlyPlayedMusicAdapter.RecentlyPlayedViewHolder target;

  public RecentlyPlayedMusicAdapter$RecentlyPlayedViewHolder_ViewBinding(
      RecentlyPlayedMusicAdapter.RecentlyPlayedViewHolder target, View source) {
    this.target = target;

    target.imageViewAlbum = Utils.findRequiredViewAsType(source, R.id.imageViewAlbum, "field 'imageViewAlbum'", ImageView.class);
    target.titleName = Utils.findRequiredViewAsType(source, R.id.textViewTitle, "field 'titleName'", TextViewCustomFont.class);
    target.albumName = Utils.findRequiredViewAsType(source, R.id.textViewAlbum, "field 'albumName'", TextViewCustomFont.class);
    target.optionsMore = Utils.findRequiredViewAsType(source, R.id.viewOptionsMore, "field 'optionsMore'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecentlyPlayedMusicAdapter.RecentlyPlayedViewHolder target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewAlbum = null;
    target.titleName = null;
    target.albumName = null;
    target.optionsMore = null;
  }
}
