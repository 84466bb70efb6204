package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds the holder's fields by view id. findRequiredView fails when an id is absent, so
 * storage_location_cloud_item must contain all five ids.
 */
public class StorageLocationCloudAdapter$StorageLocationCloudItemViewHolder_ViewBinding implements Unbinder {
  private StorageLocationCloudAdapter.StorageLocationCloudItemViewHolder target;

  public StorageLocationCloudAdapter$StorageLocationCloudItemViewHolder_ViewBinding(final StorageLocationCloudAdapter.StorageLocationCloudItemViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_cloud_item, "field 'imgCloudStorageItem'");
    target.imgCloudStorageItem = Utils.castView(view, R.id.img_cloud_item, "field 'imgCloudStorageItem'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_cloud_item, "field 'tvCloudStorageItem'");
    target.tvCloudStorageItem = Utils.castView(view, R.id.tv_cloud_item, "field 'tvCloudStorageItem'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.view_separator, "field 'viewSeparator'");
    target.viewSeparator = view;
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onLoginClick'");
    target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextViewCustomFont.class);
    // A debouncing listener ignores repeated clicks that arrive in quick succession, so a fast
    // double tap on login calls onLoginClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_number_of_files, "field 'tvTotalCount'");
    target.tvTotalCount = Utils.castView(view, R.id.tv_number_of_files, "field 'tvTotalCount'", TextViewCustomFont.class);
  }

  /**
   * Nulls every bound field so the holder no longer references the row's views.
   */
  @Override
  public void unbind() {
    StorageLocationCloudAdapter.StorageLocationCloudItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.imgCloudStorageItem = null;
    target.tvCloudStorageItem = null;
    target.viewSeparator = null;
    target.tvLogin = null;
    target.tvTotalCount = null;
  }
}
