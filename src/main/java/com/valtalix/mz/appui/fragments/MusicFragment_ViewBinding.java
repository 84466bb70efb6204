/*
 * Connects the views of a music screen layout to a MusicFragment's fields and adds debounced click
 * handlers to the artists, albums and songs rows. The constructor looks up each required view in
 * the source view and assigns it to the target. It keeps the three clickable views in fields so
 * that unbind can detach their listeners later. Unbind works only once: it clears the target
 * reference first, so a second call throws IllegalStateException.
 */
package com.valtalix.mz.appui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class MusicFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled. Unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private MusicFragment target;

  /**
   * Kept only so unbind can remove the click listener on the albums row.
   */
  private View albumsView;

  /**
   * Kept only so unbind can remove the click listener on the artists row.
   */
  private View artistsView;

  /**
   * Kept only so unbind can remove the click listener on the songs row.
   */
  private View songsView;

  public MusicFragment_ViewBinding(final MusicFragment target, View source) {
    this.target = target;

    View view;
    target.rvRecentFiles = Utils.findRequiredViewAsType(source, R.id.rvRecentFiles, "field 'rvRecentFiles'", RecyclerView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
    target.tvRecents = Utils.findRequiredViewAsType(source, R.id.tvRecents, "field 'tvRecents'", TextViewCustomFont.class);
    target.tvSongCount = Utils.findRequiredViewAsType(source, R.id.tvSongCount, "field 'tvSongCount'", TextViewCustomFont.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.rvSourceFilters = Utils.findRequiredViewAsType(source, R.id.rvSourceFilters, "field 'rvSourceFilters'", RecyclerView.class);
    // Uses findRequiredView plus castView instead of findRequiredViewAsType because this view also
    // gets a listener. The description names both the field and the method, so a missing view
    // reports both.
    view = Utils.findRequiredView(source, R.id.llArtists, "field 'llArtists' and method 'onArtistsClick'");
    target.llArtists = Utils.castView(view, R.id.llArtists, "field 'llArtists'", LinearLayout.class);
    artistsView = view;
    // DebouncingOnClickListener passes only the first of several rapid clicks to doClick, so a
    // double tap calls onArtistsClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onArtistsClick(p0);
      }
    });
    target.dividerArtists = Utils.findRequiredViewAsType(source, R.id.dividerArtists, "field 'dividerArtists'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.llAlbums, "field 'llAlbums' and method 'onAlbumsClick'");
    target.llAlbums = Utils.castView(view, R.id.llAlbums, "field 'llAlbums'", LinearLayout.class);
    albumsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlbumsClick(p0);
      }
    });
    target.dividerAlbums = Utils.findRequiredViewAsType(source, R.id.dividerAlbums, "field 'dividerAlbums'", ImageView.class);
    target.tvAlbumsCount = Utils.findRequiredViewAsType(source, R.id.tvAlbumsCount, "field 'tvAlbumsCount'", TextViewCustomFont.class);
    target.progressBarAlbums = Utils.findRequiredViewAsType(source, R.id.progressBarAlbums, "field 'progressBarAlbums'", ProgressBar.class);
    target.tvArtistCount = Utils.findRequiredViewAsType(source, R.id.tvArtistCount, "field 'tvArtistCount'", TextViewCustomFont.class);
    target.progressBarArtist = Utils.findRequiredViewAsType(source, R.id.progressBarArtist, "field 'progressBarArtist'", ProgressBar.class);
    // The fragment has no field for the songs row, so only the listener is attached, and the view
    // is kept for unbind.
    view = Utils.findRequiredView(source, R.id.llSongs, "method 'onSongsClick'");
    songsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSongsClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MusicFragment target = this.target;
    // Reading and then nulling target makes unbind single-use. A second call throws before any
    // view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvRecentFiles = null;
    target.nestedScrollView = null;
    target.tvRecents = null;
    target.tvSongCount = null;
    target.progressBar = null;
    target.rvSourceFilters = null;
    target.llArtists = null;
    target.dividerArtists = null;
    target.llAlbums = null;
    target.dividerAlbums = null;
    target.tvAlbumsCount = null;
    target.progressBarAlbums = null;
    target.tvArtistCount = null;
    target.progressBarArtist = null;

    // Removing the listeners means the views stop holding the anonymous listeners, which reference
    // the fragment.
    artistsView.setOnClickListener(null);
    artistsView = null;
    albumsView.setOnClickListener(null);
    albumsView = null;
    songsView.setOnClickListener(null);
    songsView = null;
  }
}
