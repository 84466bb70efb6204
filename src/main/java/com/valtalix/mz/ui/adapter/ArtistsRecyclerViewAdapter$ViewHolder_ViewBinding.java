/*
 * Connects an artist-list ViewHolder to its two images, name text and selected overlay through
 * ButterKnife. unbind drops those references again.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class ArtistsRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ArtistsRecyclerViewAdapter.ViewHolder target;

  public ArtistsRecyclerViewAdapter$ViewHolder_ViewBinding(ArtistsRecyclerViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Every lookup here is required, so a layout that lacks one of these ids, or gives one of them
    // another view type, throws when the holder is created.
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findRequiredViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.rlItemSelected = Utils.findRequiredViewAsType(source, R.id.rlItemSelected, "field 'rlItemSelected'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ArtistsRecyclerViewAdapter.ViewHolder target = this.target;
    // Unbinding works once: target is nulled below, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.rlItemSelected = null;
  }
}
