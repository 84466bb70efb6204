/*
 * Binds the holder's icon, custom-font text and divider fields to the row's views by id, and nulls
 * them on unbind.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class MyFilesStorageViewAdapter$MyFilesStorageViewHolder_ViewBinding implements Unbinder {
  private MyFilesStorageViewAdapter.MyFilesStorageViewHolder target;

  public MyFilesStorageViewAdapter$MyFilesStorageViewHolder_ViewBinding(
      MyFilesStorageViewAdapter.MyFilesStorageViewHolder target, View source) {
    this.target = target;

    // imgStorageItem is bound to the imgStorageType id and tvStorageItem to tvStorageType. The
    // lookup throws if a view is absent or is not of the stated class.
    target.imgStorageItem = Utils.findRequiredViewAsType(source, R.id.imgStorageType, "field 'imgStorageItem'", ImageView.class);
    target.tvStorageItem = Utils.findRequiredViewAsType(source, R.id.tvStorageType, "field 'tvStorageItem'", TextViewCustomFont.class);
    target.divider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'divider'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyFilesStorageViewAdapter.MyFilesStorageViewHolder target = this.target;
    // target is cleared on the first unbind, so any second unbind fails with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgStorageItem = null;
    target.tvStorageItem = null;
    target.divider = null;
  }
}
