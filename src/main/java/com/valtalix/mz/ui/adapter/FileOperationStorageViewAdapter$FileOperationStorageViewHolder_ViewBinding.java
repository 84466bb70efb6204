/*
 * Binds a storage-choice row's three views to its holder and clears them on unbind, which may run
 * only once.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class FileOperationStorageViewAdapter$FileOperationStorageViewHolder_ViewBinding implements Unbinder {
  private FileOperationStorageViewAdapter.FileOperationStorageViewHolder target;

  public FileOperationStorageViewAdapter$FileOperationStorageViewHolder_ViewBinding(
      FileOperationStorageViewAdapter.FileOperationStorageViewHolder target, View source) {
    this.target = target;

    // The field names differ from the ids: imgStorageItem reads imgStorageType and tvStorageItem
    // reads tvStorageType. Renaming either side must keep this pairing.
    target.imgStorageItem = Utils.findRequiredViewAsType(source,
        R.id.imgStorageType, "field 'imgStorageItem'", ImageView.class);
    target.tvStorageItem = Utils.findRequiredViewAsType(source,
        R.id.tvStorageType, "field 'tvStorageItem'", TextViewCustomFont.class);
    target.tvRemainingSpace = Utils.findRequiredViewAsType(source,
        R.id.tvRemainingSpace, "field 'tvRemainingSpace'", TextViewCustomFont.class);
  }

  @Override
  public void unbind() {
    FileOperationStorageViewAdapter.FileOperationStorageViewHolder target = this.target;
    // Throws on a second call because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgStorageItem = null;
    target.tvStorageItem = null;
    target.tvRemainingSpace = null;
  }
}
