/*
 * Connects a storage row holder to its layout. The constructor looks up the storage icon, the
 * title label and the divider by id and stores them in the holder's fields. unbind sets those
 * fields to null, and it may succeed only once per binding.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class MyFilesStorageViewAdapter$MyFilesStorageViewHolder_ViewBinding implements Unbinder {
  private MyFilesStorageViewAdapter.MyFilesStorageViewHolder target;

  public MyFilesStorageViewAdapter$MyFilesStorageViewHolder_ViewBinding(
      MyFilesStorageViewAdapter.MyFilesStorageViewHolder target, View source) {
    this.target = target;

    target.imgStorageItem = Utils.findRequiredViewAsType(source, R.id.imgStorageType, "field 'imgStorageItem'", ImageView.class);
    target.tvStorageItem = Utils.findRequiredViewAsType(source, R.id.tvStorageType, "field 'tvStorageItem'", TextViewCustomFont.class);
    target.divider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'divider'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyFilesStorageViewAdapter.MyFilesStorageViewHolder target = this.target;
    // A second unbind finds no target and throws IllegalStateException instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgStorageItem = null;
    target.tvStorageItem = null;
    target.divider = null;
  }
}
