/*
 * Binding for the recently played holder: the constructor requires an imageViewAlbum view of type
 * ImageView in source. When the view is missing or of another type, Utils fails with the given
 * description.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class RecentlyPlayedMusicAdapter$RecentlyPlayedViewHolder_ViewBinding implements Unbinder {
  public RecentlyPlayedMusicAdapter$RecentlyPlayedViewHolder_ViewBinding(RecentlyPlayedMusicAdapter$RecentlyPlayedViewHolder target,
      View source) {
    ImageView albumImage = Utils.findRequiredViewAsType(source, R.id.imageViewAlbum, "field 'imageViewAlbum'", ImageView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
