package com.valtalix.mz.ui.fragment.files.cloud;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

/**
 * Binds the four empty-state views. All are required, so an empty_state_cloud layout missing any
 * id fails at bind time.
 */
public class CloudFragment$CloudEmptyView_ViewBinding implements Unbinder {
  private com.valtalix.mz.ui.fragment.files.cloud.CloudFragment.CloudEmptyView target;

  public CloudFragment$CloudEmptyView_ViewBinding(final com.valtalix.mz.ui.fragment.files.cloud.CloudFragment.CloudEmptyView target, View source) {
    this.target = target;

    View view;
    // Finds each view and casts it to the holder's field type. A missing view or a wrong type is
    // reported with the field name in the description.
    view = Utils.findRequiredView(source, R.id.tv_cloud_not_authenticated, "field 'tvCloudNotAuthenticated'");
    target.tvCloudNotAuthenticated = Utils.castView(view, R.id.tv_cloud_not_authenticated, "field 'tvCloudNotAuthenticated'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_cloud_empty_desc, "field 'tvCloudEmptyDesc'");
    target.tvCloudEmptyDesc = Utils.castView(view, R.id.tv_cloud_empty_desc, "field 'tvCloudEmptyDesc'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_cloud_login, "field 'tvCloudLogin'");
    target.tvCloudLogin = Utils.castView(view, R.id.tv_cloud_login, "field 'tvCloudLogin'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.img_cloud_not_authenticated, "field 'imgCloudNotAuthenticated'");
    target.imgCloudNotAuthenticated = Utils.castView(view, R.id.img_cloud_not_authenticated, "field 'imgCloudNotAuthenticated'", ImageView.class);
  }

  /**
   * Clears the holder fields. Nothing is unbound for the holder in CloudFragment as shown.
   */
  @Override
  public void unbind() {
    com.valtalix.mz.ui.fragment.files.cloud.CloudFragment.CloudEmptyView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvCloudNotAuthenticated = null;
    target.tvCloudEmptyDesc = null;
    target.tvCloudLogin = null;
    target.imgCloudNotAuthenticated = null;
  }
}
