/*
 * Butter Knife view binding for StorageUsageDetailActivity. The constructor looks up each view by
 * its id in the given source view and assigns it, cast to the expected type, to the activity's
 * field of the same name. Utils.findRequiredViewAsType throws if an id is missing or its view has
 * a different type, so the layout must contain every listed id. unbind() reverses this by nulling
 * the same fields, and it can run only once per instance.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class StorageUsageDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; it is nulled in unbind() so that a second unbind call can
   * be detected.
   */
  private StorageUsageDetailActivity target;

  /**
   * Expects source to be the inflated layout of the activity. The quoted strings only appear in
   * the exception message when a lookup fails.
   */
  public StorageUsageDetailActivity_ViewBinding(StorageUsageDetailActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvStorageUsageItemName = Utils.findRequiredViewAsType(source, R.id.tv_su_item_name, "field 'tvStorageUsageItemName'", TextViewCustomFont.class);
    target.tvStorageUsageItemTotalSpace = Utils.findRequiredViewAsType(source, R.id.tv_su_item_total_space, "field 'tvStorageUsageItemTotalSpace'", TextViewCustomFont.class);
    target.pbStorageUsageItemStorage = Utils.findRequiredViewAsType(source, R.id.progressbar_su_item_storage, "field 'pbStorageUsageItemStorage'", RelativeLayout.class);
    target.tvAvailableSpace = Utils.findRequiredViewAsType(source, R.id.tv_available_val, "field 'tvAvailableSpace'", TextViewCustomFont.class);
    target.rvStorageUsageItemFileCountAndSize = Utils.findRequiredViewAsType(source, R.id.rv_su_item_file_type_detail, "field 'rvStorageUsageItemFileCountAndSize'", RecyclerView.class);
    target.imgLoadingStorageDetails = Utils.findRequiredViewAsType(source, R.id.img_loading_storage_details, "field 'imgLoadingStorageDetails'", ImageView.class);
    target.imgSuItem = Utils.findRequiredViewAsType(source, R.id.img_su_item, "field 'imgSuItem'", ImageView.class);
    target.btnCleanup = Utils.findRequiredViewAsType(source, R.id.btnCleanup, "field 'btnCleanup'", TextViewCustomFont.class);
    target.tvDetailsHeader = Utils.findRequiredViewAsType(source, R.id.tv_su_files, "field 'tvDetailsHeader'", TextView.class);
    target.rl_main_content = Utils.findRequiredViewAsType(source, R.id.rl_main_content, "field 'rl_main_content'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    StorageUsageDetailActivity target = this.target;
    // A repeated unbind fails fast instead of silently nulling fields on an already released
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the activity is not held by this
    // binding after unbind returns.
    this.target = null;

    target.toolbar = null;
    target.tvStorageUsageItemName = null;
    target.tvStorageUsageItemTotalSpace = null;
    target.pbStorageUsageItemStorage = null;
    target.tvAvailableSpace = null;
    target.rvStorageUsageItemFileCountAndSize = null;
    target.imgLoadingStorageDetails = null;
    target.imgSuItem = null;
    target.btnCleanup = null;
    target.tvDetailsHeader = null;
    target.rl_main_content = null;
  }
}
