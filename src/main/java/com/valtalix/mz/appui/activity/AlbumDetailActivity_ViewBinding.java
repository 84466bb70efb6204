/*
 * Connects the views of AlbumDetailActivity's layout to its annotated fields, and later releases
 * them. The constructor looks up each required view by id and assigns it; a missing view or wrong
 * type makes the lookup throw. unbind clears the target first, so a second call throws instead of
 * touching a released activity.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class AlbumDetailActivity_ViewBinding implements Unbinder {
  private AlbumDetailActivity target;

  public AlbumDetailActivity_ViewBinding(AlbumDetailActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imgAlbum = Utils.findRequiredViewAsType(source, R.id.imgAlbum, "field 'imgAlbum'", ImageView.class);
    target.tvArtistName = Utils.findRequiredViewAsType(source, R.id.tvArtistName, "field 'tvArtistName'", TextViewCustomFont.class);
    target.rvAlbumSongs = Utils.findRequiredViewAsType(source, R.id.rvAlbumSongs, "field 'rvAlbumSongs'", RecyclerView.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
  }

  @Override
  public void unbind() {
    AlbumDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.imgAlbum = null;
    target.tvArtistName = null;
    target.rvAlbumSongs = null;
    target.imgLoadingFiles = null;
  }
}
