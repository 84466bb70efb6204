/*
 * Wires the views of one storage-detail row into its view holder and releases them again. The
 * constructor finds each of the seven views by id in the inflated row and stores it in the
 * matching holder field. unbind clears those fields and the saved target, so the holder no longer
 * refers to the row. The constructor runs first, then unbind once; a second unbind throws.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class StorageUsageDetailAdapter$StorageUsageDetailItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets this to null, which is how a repeated unbind is detected.
   */
  private StorageUsageDetailAdapter.StorageUsageDetailItemViewHolder target;

  public StorageUsageDetailAdapter$StorageUsageDetailItemViewHolder_ViewBinding(
      StorageUsageDetailAdapter.StorageUsageDetailItemViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws, quoting the field text, if the id is absent or the view has
    // another type, so the row layout must contain all seven ids.
    target.fileTypeImage = Utils.findRequiredViewAsType(source, R.id.img_file_type, "field 'fileTypeImage'", ImageView.class);
    target.tvFileTypeName = Utils.findRequiredViewAsType(source, R.id.tv_file_type_name, "field 'tvFileTypeName'", TextViewCustomFont.class);
    target.tvTotalSpace = Utils.findRequiredViewAsType(source, R.id.tv_file_type_used_space, "field 'tvTotalSpace'", TextViewCustomFont.class);
    target.viewSeparator = Utils.findRequiredView(source, R.id.view_separator, "field 'viewSeparator'");
    target.imgLoadingStorageDetails = Utils.findRequiredViewAsType(source, R.id.img_loading_storage_details, "field 'imgLoadingStorageDetails'", ImageView.class);
    target.parentLayoutId = Utils.findRequiredViewAsType(source, R.id.rl_storage_usage_detail, "field 'parentLayoutId'", RelativeLayout.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'ivArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    StorageUsageDetailAdapter.StorageUsageDetailItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileTypeImage = null;
    target.tvFileTypeName = null;
    target.tvTotalSpace = null;
    target.viewSeparator = null;
    target.imgLoadingStorageDetails = null;
    target.parentLayoutId = null;
    target.ivArrow = null;
  }
}
