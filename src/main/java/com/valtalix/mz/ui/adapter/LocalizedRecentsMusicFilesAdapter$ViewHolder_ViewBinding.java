/*
 * Connects a music row holder to its row view. The constructor finds the fallback icon, thumbnail,
 * file name, source badge and info text by id, casts each one and stores it in the holder. It then
 * attaches a debouncing listener on the more-actions view that calls moreActionClick. unbind nulls
 * the five fields and removes that listener, and it throws IllegalStateException on a second call.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class LocalizedRecentsMusicFilesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LocalizedRecentsMusicFilesAdapter.ViewHolder target;

  /**
   * The more-actions view has no holder field, so the binding keeps its own reference in order to
   * detach the listener in unbind.
   */
  private View imgActionMoreView;

  public LocalizedRecentsMusicFilesAdapter$ViewHolder_ViewBinding(
      final LocalizedRecentsMusicFilesAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.sourceImage = Utils.findRequiredViewAsType(source, R.id.sourceImage, "field 'sourceImage'", ImageView.class);
    target.tvFileInfoText = Utils.findRequiredViewAsType(source, R.id.tvFileInfoText, "field 'tvFileInfoText'", TextViewCustomFont.class);
    // Looked up as a plain View because only its click is used, so the description names just the
    // method.
    view = Utils.findRequiredView(source, R.id.imgActionMore, "method 'moreActionClick'");
    imgActionMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.moreActionClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LocalizedRecentsMusicFilesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.sourceImage = null;
    target.tvFileInfoText = null;

    imgActionMoreView.setOnClickListener(null);
    imgActionMoreView = null;
  }
}
