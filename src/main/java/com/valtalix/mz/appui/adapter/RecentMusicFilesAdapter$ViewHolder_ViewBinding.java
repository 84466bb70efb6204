/*
 * Connects a RecentMusicFilesAdapter row holder to its inflated views. The constructor looks up
 * five required views by id and stores them in the holder's fields. It also sends clicks on
 * imgActionMore through a debouncing listener to moreActionClick. unbind undoes this once,
 * clearing those fields and the click listener; a second call throws.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class RecentMusicFilesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RecentMusicFilesAdapter.ViewHolder target;

  private View actionMoreView;

  public RecentMusicFilesAdapter$ViewHolder_ViewBinding(RecentMusicFilesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.sourceImage = Utils.findRequiredViewAsType(source, R.id.sourceImage, "field 'sourceImage'", ImageView.class);
    target.tvFileInfoText = Utils.findRequiredViewAsType(source, R.id.tvFileInfoText, "field 'tvFileInfoText'", TextViewCustomFont.class);
    // The more-action view is kept in a field only so that unbind can detach its listener; the
    // holder has no field for it.
    View view = Utils.findRequiredView(source, R.id.imgActionMore, "method 'moreActionClick'");
    actionMoreView = view;
    // DebouncingOnClickListener drops further clicks until its posted re-enable runs on the main
    // thread, so a quick double tap opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.moreActionClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    RecentMusicFilesAdapter.ViewHolder target = this.target;
    // A null target means unbind has already run, so a holder can be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.sourceImage = null;
    target.tvFileInfoText = null;

    actionMoreView.setOnClickListener(null);
    actionMoreView = null;
  }
}
