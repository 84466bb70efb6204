package com.valtalix.mz.ui.fragment.files.cloud;

import android.view.View;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

/**
 * Binds the four empty-state views. All are required, so an empty_state_cloud layout missing any
 * id fails at bind time.
 */
public class CloudFragment$CloudEmptyView$$ViewBinder<T extends com.valtalix.mz.ui.fragment.files.cloud.CloudFragment.CloudEmptyView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Finds each view and casts it to the holder's field type. A missing view or a wrong type is
    // reported with the field name in the description.
    view = finder.findRequiredView(source, R.id.tv_cloud_not_authenticated, "field 'tvCloudNotAuthenticated'");
    target.tvCloudNotAuthenticated = finder.castView(view, R.id.tv_cloud_not_authenticated, "field 'tvCloudNotAuthenticated'");
    view = finder.findRequiredView(source, R.id.tv_cloud_empty_desc, "field 'tvCloudEmptyDesc'");
    target.tvCloudEmptyDesc = finder.castView(view, R.id.tv_cloud_empty_desc, "field 'tvCloudEmptyDesc'");
    view = finder.findRequiredView(source, R.id.tv_cloud_login, "field 'tvCloudLogin'");
    target.tvCloudLogin = finder.castView(view, R.id.tv_cloud_login, "field 'tvCloudLogin'");
    view = finder.findRequiredView(source, R.id.img_cloud_not_authenticated, "field 'imgCloudNotAuthenticated'");
    target.imgCloudNotAuthenticated = finder.castView(view, R.id.img_cloud_not_authenticated, "field 'imgCloudNotAuthenticated'");
  }

  /**
   * Clears the holder fields. Nothing is unbound for the holder in CloudFragment as shown.
   */
  @Override
  public void unbind(T target) {
    target.tvCloudNotAuthenticated = null;
    target.tvCloudEmptyDesc = null;
    target.tvCloudLogin = null;
    target.imgCloudNotAuthenticated = null;
  }
}
