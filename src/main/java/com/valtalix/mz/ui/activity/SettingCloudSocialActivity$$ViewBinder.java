package com.valtalix.mz.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class SettingCloudSocialActivity$$ViewBinder<T extends SettingCloudSocialActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout. The quoted text names the field
    // or method in that failure message.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    target.tvToolbarTitle = finder.castView(view, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    view = finder.findRequiredView(source, R.id.tv_cloud_not_authenticated, "field 'tvCloudNotAuthenticated'");
    target.tvCloudNotAuthenticated = finder.castView(view, R.id.tv_cloud_not_authenticated, "field 'tvCloudNotAuthenticated'");
    view = finder.findRequiredView(source, R.id.img_cloud_not_authenticated, "field 'imgCloudNotAuthenticated'");
    target.imgCloudNotAuthenticated = finder.castView(view, R.id.img_cloud_not_authenticated, "field 'imgCloudNotAuthenticated'");
    view = finder.findRequiredView(source, R.id.tv_cloud_empty_desc, "field 'tvCloudNotAuthenticatedDesc'");
    target.tvCloudNotAuthenticatedDesc = finder.castView(view, R.id.tv_cloud_empty_desc, "field 'tvCloudNotAuthenticatedDesc'");
    // One view serves both as the tvLogin field and as the login click target.
    view = finder.findRequiredView(source, R.id.tv_cloud_login, "field 'tvLogin' and method 'onLoginClicked'");
    target.tvLogin = finder.castView(view, R.id.tv_cloud_login, "field 'tvLogin'");
    // The debouncing listener ignores repeated taps that arrive within the same frame, which
    // prevents double mount requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sv_not_authenticated, "field 'svNotAuthenticated'");
    target.svNotAuthenticated = finder.castView(view, R.id.sv_not_authenticated, "field 'svNotAuthenticated'");
    view = finder.findRequiredView(source, R.id.ll_authenticated_cloud, "field 'llAuthenticatedCloud'");
    target.llAuthenticatedCloud = finder.castView(view, R.id.ll_authenticated_cloud, "field 'llAuthenticatedCloud'");
    view = finder.findRequiredView(source, R.id.tv_cloud_account_email, "field 'tvCloudAccountEmail'");
    target.tvCloudAccountEmail = finder.castView(view, R.id.tv_cloud_account_email, "field 'tvCloudAccountEmail'");
    view = finder.findRequiredView(source, R.id.ll_cloud_main_content, "field 'llMainContent'");
    target.llMainContent = finder.castView(view, R.id.ll_cloud_main_content, "field 'llMainContent'");
    view = finder.findRequiredView(source, R.id.tv_cloud_account_desc, "field 'tvCloudAccountDesc'");
    target.tvCloudAccountDesc = finder.castView(view, R.id.tv_cloud_account_desc, "field 'tvCloudAccountDesc'");
    // Views bound only for clicks are not stored in fields, so unbind does not clear them.
    view = finder.findRequiredView(source, R.id.img_back, "method 'onBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_sign_out, "method 'onSignOutClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignOutClicked(p0);
      }
    });
  }

  /**
   * Clears the field references so the activity no longer holds its views. Click listeners stay
   * attached.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.tvToolbarTitle = null;
    target.tvCloudNotAuthenticated = null;
    target.imgCloudNotAuthenticated = null;
    target.tvCloudNotAuthenticatedDesc = null;
    target.tvLogin = null;
    target.svNotAuthenticated = null;
    target.llAuthenticatedCloud = null;
    target.tvCloudAccountEmail = null;
    target.llMainContent = null;
    target.tvCloudAccountDesc = null;
  }
}
