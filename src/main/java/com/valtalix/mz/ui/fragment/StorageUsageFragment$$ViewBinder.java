package com.valtalix.mz.ui.fragment;

import android.view.View;

import com.valtalix.mz.R;

/**
 * Links each annotated field of the fragment to its view in the inflated layout.
 */
public class StorageUsageFragment$$ViewBinder<T extends com.valtalix.mz.ui.fragment.StorageUsageFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, and castView checks the view
    // against the field's type.
    view = finder.findRequiredView(source, R.id.tv_total_storage_val, "field 'tvTotalSpace'");
    target.tvTotalSpace = finder.castView(view, R.id.tv_total_storage_val, "field 'tvTotalSpace'");
    view = finder.findRequiredView(source, R.id.tv_used_val, "field 'tvUsedSpace'");
    target.tvUsedSpace = finder.castView(view, R.id.tv_used_val, "field 'tvUsedSpace'");
    view = finder.findRequiredView(source, R.id.tv_available_val, "field 'tvAvailableSpace'");
    target.tvAvailableSpace = finder.castView(view, R.id.tv_available_val, "field 'tvAvailableSpace'");
    view = finder.findRequiredView(source, R.id.progressbar_overall_storage, "field 'pbOverallStorage'");
    target.pbOverallStorage = finder.castView(view, R.id.progressbar_overall_storage, "field 'pbOverallStorage'");
    view = finder.findRequiredView(source, R.id.rv_storage_usage, "field 'rvStorageList'");
    target.rvStorageList = finder.castView(view, R.id.rv_storage_usage, "field 'rvStorageList'");
    view = finder.findRequiredView(source, R.id.img_loading_storage_details, "field 'imgLoadingStorageDetails'");
    target.imgLoadingStorageDetails = finder.castView(view, R.id.img_loading_storage_details, "field 'imgLoadingStorageDetails'");
    view = finder.findRequiredView(source, R.id.rl_storage_detail, "field 'rlStorageInfo'");
    target.rlStorageInfo = finder.castView(view, R.id.rl_storage_detail, "field 'rlStorageInfo'");
  }

  /**
   * Nulls every bound view so the fragment holds no references to views it no longer shows.
   */
  @Override public void unbind(T target) {
    target.tvTotalSpace = null;
    target.tvUsedSpace = null;
    target.tvAvailableSpace = null;
    target.pbOverallStorage = null;
    target.rvStorageList = null;
    target.imgLoadingStorageDetails = null;
    target.rlStorageInfo = null;
  }
}
