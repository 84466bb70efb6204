/*
 * Fills seven view fields of StorageUsageFragment from the layout passed as source, and nulls the
 * same seven in unbind: three value text views, an overall progress bar, a list, a loading image
 * and a detail container. The constructor does every lookup at once, so the fields are ready as
 * soon as it returns. A missing or mistyped view stops binding with an IllegalStateException
 * before the later fields are set.
 */
package com.valtalix.mz.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Links each annotated field of the fragment to its view in the inflated layout.
 */
public class StorageUsageFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind. Once it is null, a repeated unbind throws instead of clearing twice.
   */
  private com.valtalix.mz.ui.fragment.StorageUsageFragment target;

  public StorageUsageFragment_ViewBinding(final com.valtalix.mz.ui.fragment.StorageUsageFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and castView checks the view
    // against the field's type.
    view = Utils.findRequiredView(source, R.id.tv_total_storage_val, "field 'tvTotalSpace'");
    target.tvTotalSpace = Utils.castView(view, R.id.tv_total_storage_val, "field 'tvTotalSpace'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_used_val, "field 'tvUsedSpace'");
    target.tvUsedSpace = Utils.castView(view, R.id.tv_used_val, "field 'tvUsedSpace'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_available_val, "field 'tvAvailableSpace'");
    target.tvAvailableSpace = Utils.castView(view, R.id.tv_available_val, "field 'tvAvailableSpace'", TextView.class);
    view = Utils.findRequiredView(source, R.id.progressbar_overall_storage, "field 'pbOverallStorage'");
    target.pbOverallStorage = Utils.castView(view, R.id.progressbar_overall_storage, "field 'pbOverallStorage'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.rv_storage_usage, "field 'rvStorageList'");
    target.rvStorageList = Utils.castView(view, R.id.rv_storage_usage, "field 'rvStorageList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_loading_storage_details, "field 'imgLoadingStorageDetails'");
    target.imgLoadingStorageDetails = Utils.castView(view, R.id.img_loading_storage_details, "field 'imgLoadingStorageDetails'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_storage_detail, "field 'rlStorageInfo'");
    // rlStorageInfo is bound last. If any earlier id is missing or mistyped, the exception
    // propagates and this field and the others after the failure stay unset.
    target.rlStorageInfo = Utils.castView(view, R.id.rl_storage_detail, "field 'rlStorageInfo'", RelativeLayout.class);
  }

  /**
   * Nulls every bound view so the fragment holds no references to views it no longer shows.
   */
  @Override
  public void unbind() {
    com.valtalix.mz.ui.fragment.StorageUsageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy lets this field be nulled first, while the seven view fields are still
    // reachable through it.
    this.target = null;
    target.tvTotalSpace = null;
    target.tvUsedSpace = null;
    target.tvAvailableSpace = null;
    target.pbOverallStorage = null;
    target.rvStorageList = null;
    target.imgLoadingStorageDetails = null;
    target.rlStorageInfo = null;
  }
}
