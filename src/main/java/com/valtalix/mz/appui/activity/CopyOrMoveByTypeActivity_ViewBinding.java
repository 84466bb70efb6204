/*
 * Wires a CopyOrMoveByTypeActivity to its layout. The constructor finds the toolbar, four progress
 * bars and four total-count text views inside the given root view and stores them in the
 * activity's fields. It then attaches click listeners to the photos, videos, music and documents
 * rows, and each listener forwards the click to the matching handler on the activity. The four row
 * views are kept here so that unbind can detach their listeners. unbind clears every field it set
 * and may run only once; a second call throws IllegalStateException.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class CopyOrMoveByTypeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how unbind detects and rejects a second call.
   */
  private CopyOrMoveByTypeActivity target;

  /**
   * Kept only so that unbind can remove the click listener from the photos row.
   */
  private View photosView;

  private View videosView;

  private View musicView;

  private View documentsView;

  public CopyOrMoveByTypeActivity_ViewBinding(final CopyOrMoveByTypeActivity target, View source) {
    this.target = target;

    // This variable is reused for each clickable row in turn, so every row is copied into its own
    // field before the variable moves on to the next one.
    View view;
    // Each required lookup throws if the id is absent or the view has another type, and the
    // message names the quoted field. A layout that lacks any of these views therefore fails here,
    // during construction.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBarPhotos = Utils.findRequiredViewAsType(source, R.id.progressBarPhotos, "field 'progressBarPhotos'", ProgressBar.class);
    target.progressBarVideos = Utils.findRequiredViewAsType(source, R.id.progressBarVideos, "field 'progressBarVideos'", ProgressBar.class);
    target.progressBarMusic = Utils.findRequiredViewAsType(source, R.id.progressBarMusic, "field 'progressBarMusic'", ProgressBar.class);
    target.progressBarDocuments = Utils.findRequiredViewAsType(source, R.id.progressBarDocuments, "field 'progressBarDocuments'", ProgressBar.class);
    target.tvTotalPhotos = Utils.findRequiredViewAsType(source, R.id.tvTotalPhotos, "field 'tvTotalPhotos'", TextViewCustomFont.class);
    target.tvTotalVideos = Utils.findRequiredViewAsType(source, R.id.tvTotalVideos, "field 'tvTotalVideos'", TextViewCustomFont.class);
    target.tvTotalMusic = Utils.findRequiredViewAsType(source, R.id.tvTotalMusic, "field 'tvTotalMusic'", TextViewCustomFont.class);
    target.tvTotalDocuments = Utils.findRequiredViewAsType(source, R.id.tvTotalDocuments, "field 'tvTotalDocuments'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.llPhotos, "method 'onPhotosClick'");
    photosView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous click has
    // been handled. A rapid double tap therefore reaches onPhotosClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPhotosClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llVideos, "method 'onVideosClick'");
    videosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVideosClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llMusic, "method 'onMusicClick'");
    musicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMusicClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llDocuments, "method 'onDocumentsClick'");
    documentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDocumentsClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is set to null before anything is cleared. A
    // repeated call then finds null and throws instead of touching the views again.
    CopyOrMoveByTypeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.progressBarPhotos = null;
    target.progressBarVideos = null;
    target.progressBarMusic = null;
    target.progressBarDocuments = null;
    target.tvTotalPhotos = null;
    target.tvTotalVideos = null;
    target.tvTotalMusic = null;
    target.tvTotalDocuments = null;

    // Each row still holds its anonymous listener, and that listener references the activity, so
    // the listener is removed as well as the field being set to null.
    photosView.setOnClickListener(null);
    photosView = null;
    videosView.setOnClickListener(null);
    videosView = null;
    musicView.setOnClickListener(null);
    musicView = null;
    documentsView.setOnClickListener(null);
    documentsView = null;
  }
}
