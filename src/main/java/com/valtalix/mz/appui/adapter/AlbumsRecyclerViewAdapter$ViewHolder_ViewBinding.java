/*
 * Wires the views of one album grid cell into the fields of an
 * AlbumsRecyclerViewAdapter.ViewHolder, and later releases them. The constructor looks up each
 * view by id in the source view and stores it on the target. unbind clears those fields and
 * forgets the target, so each binding can be released once.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class AlbumsRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value marks these bindings as already cleared.
   */
  private AlbumsRecyclerViewAdapter.ViewHolder target;

  public AlbumsRecyclerViewAdapter$ViewHolder_ViewBinding(AlbumsRecyclerViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Required lookups throw if the id is missing from the layout or the view has another type;
    // the two text views use optional lookups and may be left null.
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    target.tvFileName = Utils.findOptionalViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.tvFileInfo = Utils.findOptionalViewAsType(source, R.id.tvFileInfo, "field 'tvFileInfo'", TextViewCustomFont.class);
    target.rlItemSelected = Utils.findRequiredViewAsType(source, R.id.rlItemSelected, "field 'rlItemSelected'", RelativeLayout.class);
    // The check mark is found under the img_checkMark id and is bound as a RelativeLayout, not an
    // ImageView.
    target.checkMark = Utils.findRequiredViewAsType(source, R.id.img_checkMark, "field 'checkMark'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AlbumsRecyclerViewAdapter.ViewHolder target = this.target;
    // A second call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFileErrorDef = null;
    target.imgFile = null;
    target.tvFileName = null;
    target.tvFileInfo = null;
    target.rlItemSelected = null;
    target.checkMark = null;
  }
}
