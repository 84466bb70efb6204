/*
 * Connects an album-grid ViewHolder to the views of its item layout through ButterKnife. The
 * constructor looks each view up by id under the given root and stores it in the holder's fields.
 * unbind later drops those references so the holder no longer keeps the view tree.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class AlbumsRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlbumsRecyclerViewAdapter.ViewHolder target;

  public AlbumsRecyclerViewAdapter$ViewHolder_ViewBinding(AlbumsRecyclerViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A required lookup throws if the layout has no view with this id or the view has another
    // type, so a layout edit fails here when the holder is built.
    target.imgFileErrorDef = Utils.findRequiredViewAsType(source, R.id.imgFileErrorDef, "field 'imgFileErrorDef'", ImageView.class);
    target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
    // An optional lookup leaves the field null instead of throwing when the layout lacks the view.
    target.tvFileName = Utils.findOptionalViewAsType(source, R.id.tvFileName, "field 'tvFileName'", TextViewCustomFont.class);
    target.tvFileInfo = Utils.findOptionalViewAsType(source, R.id.tvFileInfo, "field 'tvFileInfo'", TextViewCustomFont.class);
    target.rlItemSelected = Utils.findRequiredViewAsType(source, R.id.rlItemSelected, "field 'rlItemSelected'", RelativeLayout.class);
    target.checkMark = Utils.findRequiredViewAsType(source, R.id.img_checkMark, "field 'checkMark'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AlbumsRecyclerViewAdapter.ViewHolder target = this.target;
    // Unbinding works once: target is nulled below, so a second call throws.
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
