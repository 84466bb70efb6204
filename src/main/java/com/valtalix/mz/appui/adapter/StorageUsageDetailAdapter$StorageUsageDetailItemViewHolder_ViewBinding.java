/*
 * Finds each view that the storage detail row holder uses in the row's inflated layout, stores it
 * in the holder's field, and later clears those fields. The constructor must run before the
 * holder's fields are read. unbind may run only once: it nulls the stored holder first, so a
 * second call finds it null and throws.
 */
package com.valtalix.mz.appui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class StorageUsageDetailAdapter$StorageUsageDetailItemViewHolder_ViewBinding implements Unbinder {
  private StorageUsageDetailAdapter.StorageUsageDetailItemViewHolder target;

  public StorageUsageDetailAdapter$StorageUsageDetailItemViewHolder_ViewBinding(
      StorageUsageDetailAdapter.StorageUsageDetailItemViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the source view or the view is not of the given
    // class; the quoted text names the field in that error.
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
    // Dropping the stored reference before clearing the fields marks the binding as used, so any
    // later unbind call throws at the check above.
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
