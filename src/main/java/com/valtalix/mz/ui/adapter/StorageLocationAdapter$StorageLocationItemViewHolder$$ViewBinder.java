package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binder for the storage row holder: every field must exist in the layout or binding fails.
 */
public class StorageLocationAdapter$StorageLocationItemViewHolder$$ViewBinder<T extends StorageLocationAdapter.StorageLocationItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_storage_item, "field 'imgStorageItem'");
    target.imgStorageItem = finder.castView(view, R.id.img_storage_item, "field 'imgStorageItem'");
    view = finder.findRequiredView(source, R.id.tv_storage_item, "field 'tvStorageItem'");
    target.tvStorageItem = finder.castView(view, R.id.tv_storage_item, "field 'tvStorageItem'");
    view = finder.findRequiredView(source, R.id.tv_storage_item_count, "field 'tvStorageItemCount'");
    target.tvStorageItemCount = finder.castView(view, R.id.tv_storage_item_count, "field 'tvStorageItemCount'");
  }

  /**
   * Drops the view references so the unbound holder does not keep them.
   */
  @Override public void unbind(T target) {
    target.imgStorageItem = null;
    target.tvStorageItem = null;
    target.tvStorageItemCount = null;
  }
}
