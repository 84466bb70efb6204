package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds the holder's fields by view id. findRequiredView fails when an id is absent, so
 * storage_location_cloud_item must contain all five ids.
 */
public class StorageLocationCloudAdapter$StorageLocationCloudItemViewHolder$$ViewBinder<T extends StorageLocationCloudAdapter.StorageLocationCloudItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_cloud_item, "field 'imgCloudStorageItem'");
    target.imgCloudStorageItem = finder.castView(view, R.id.img_cloud_item, "field 'imgCloudStorageItem'");
    view = finder.findRequiredView(source, R.id.tv_cloud_item, "field 'tvCloudStorageItem'");
    target.tvCloudStorageItem = finder.castView(view, R.id.tv_cloud_item, "field 'tvCloudStorageItem'");
    view = finder.findRequiredView(source, R.id.view_separator, "field 'viewSeparator'");
    target.viewSeparator = view;
    view = finder.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onLoginClick'");
    target.tvLogin = finder.castView(view, R.id.tv_login, "field 'tvLogin'");
    // A debouncing listener ignores repeated clicks that arrive in quick succession, so a fast
    // double tap on login calls onLoginClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_number_of_files, "field 'tvTotalCount'");
    target.tvTotalCount = finder.castView(view, R.id.tv_number_of_files, "field 'tvTotalCount'");
  }

  /**
   * Nulls every bound field so the holder no longer references the row's views.
   */
  @Override public void unbind(T target) {
    target.imgCloudStorageItem = null;
    target.tvCloudStorageItem = null;
    target.viewSeparator = null;
    target.tvLogin = null;
    target.tvTotalCount = null;
  }
}
