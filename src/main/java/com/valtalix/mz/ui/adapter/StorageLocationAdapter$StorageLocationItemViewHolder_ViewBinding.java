package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binder for the storage row holder: every field must exist in the layout or binding fails.
 */
public class StorageLocationAdapter$StorageLocationItemViewHolder_ViewBinding implements Unbinder {
  private StorageLocationAdapter.StorageLocationItemViewHolder target;

  public StorageLocationAdapter$StorageLocationItemViewHolder_ViewBinding(final StorageLocationAdapter.StorageLocationItemViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_storage_item, "field 'imgStorageItem'");
    target.imgStorageItem = Utils.castView(view, R.id.img_storage_item, "field 'imgStorageItem'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_storage_item, "field 'tvStorageItem'");
    target.tvStorageItem = Utils.castView(view, R.id.tv_storage_item, "field 'tvStorageItem'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_storage_item_count, "field 'tvStorageItemCount'");
    target.tvStorageItemCount = Utils.castView(view, R.id.tv_storage_item_count, "field 'tvStorageItemCount'", TextViewCustomFont.class);
  }

  /**
   * Drops the view references so the unbound holder does not keep them.
   */
  @Override
  public void unbind() {
    StorageLocationAdapter.StorageLocationItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.imgStorageItem = null;
    target.tvStorageItem = null;
    target.tvStorageItemCount = null;
  }
}
