/*
 * Connects a SettingCloudSocialActivity to the views in its inflated layout. The constructor looks
 * up each id under source, casts the view to the field's type and assigns it on the activity. It
 * also attaches debounced click listeners that forward taps to the activity's login, back and
 * sign-out handlers. The fields cover a not-authenticated block, an authenticated block and shared
 * toolbar and content views. unbind is the only other entry point, may run once, and leaves the
 * activity's view fields null.
 */
package com.valtalix.mz.ui.activity;

import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class SettingCloudSocialActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set to null by unbind; a null value marks the binding as already
   * cleared, and that is how a second unbind is detected.
   */
  private SettingCloudSocialActivity target;

  public SettingCloudSocialActivity_ViewBinding(final SettingCloudSocialActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing from the layout. The quoted text names the field
    // or method in that failure message.
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // castView fails with a message naming the field if the view under this id is not a Toolbar,
    // so a type change in the layout shows up here at bind time rather than later at first use.
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.tv_toolbar_title, "field 'tvToolbarTitle'");
    target.tvToolbarTitle = Utils.castView(view, R.id.tv_toolbar_title, "field 'tvToolbarTitle'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_cloud_not_authenticated, "field 'tvCloudNotAuthenticated'");
    target.tvCloudNotAuthenticated = Utils.castView(view, R.id.tv_cloud_not_authenticated, "field 'tvCloudNotAuthenticated'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.img_cloud_not_authenticated, "field 'imgCloudNotAuthenticated'");
    target.imgCloudNotAuthenticated = Utils.castView(view, R.id.img_cloud_not_authenticated, "field 'imgCloudNotAuthenticated'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_cloud_empty_desc, "field 'tvCloudNotAuthenticatedDesc'");
    target.tvCloudNotAuthenticatedDesc = Utils.castView(view, R.id.tv_cloud_empty_desc, "field 'tvCloudNotAuthenticatedDesc'", TextViewCustomFont.class);
    // One view serves both as the tvLogin field and as the login click target.
    view = Utils.findRequiredView(source, R.id.tv_cloud_login, "field 'tvLogin' and method 'onLoginClicked'");
    target.tvLogin = Utils.castView(view, R.id.tv_cloud_login, "field 'tvLogin'", TextViewCustomFont.class);
    // The debouncing listener ignores repeated taps that arrive within the same frame, which
    // prevents double mount requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed through. The library's debounce flag is static and shared by
        // every DebouncingOnClickListener, so one tap briefly blocks the back and sign-out
        // listeners as well until the main thread re-enables it.
        target.onLoginClicked(p0);
      }
    });
    // Lookups run in order, so if this id is missing the exception leaves the fields above already
    // assigned and those below still null.
    view = Utils.findRequiredView(source, R.id.sv_not_authenticated, "field 'svNotAuthenticated'");
    target.svNotAuthenticated = Utils.castView(view, R.id.sv_not_authenticated, "field 'svNotAuthenticated'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.ll_authenticated_cloud, "field 'llAuthenticatedCloud'");
    target.llAuthenticatedCloud = Utils.castView(view, R.id.ll_authenticated_cloud, "field 'llAuthenticatedCloud'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_cloud_account_email, "field 'tvCloudAccountEmail'");
    target.tvCloudAccountEmail = Utils.castView(view, R.id.tv_cloud_account_email, "field 'tvCloudAccountEmail'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.ll_cloud_main_content, "field 'llMainContent'");
    target.llMainContent = Utils.castView(view, R.id.ll_cloud_main_content, "field 'llMainContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_cloud_account_desc, "field 'tvCloudAccountDesc'");
    target.tvCloudAccountDesc = Utils.castView(view, R.id.tv_cloud_account_desc, "field 'tvCloudAccountDesc'", TextViewCustomFont.class);
    // Views bound only for clicks are not stored in fields, so unbind does not clear them.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked(p0);
      }
    });
    // Sign out is click-only like back; each anonymous listener captures the activity through
    // target, not through any field that unbind clears.
    view = Utils.findRequiredView(source, R.id.tv_sign_out, "method 'onSignOutClicked'");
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
  public void unbind() {
    // The local copy lets the method null this.target first and still reach the activity's fields
    // afterwards.
    SettingCloudSocialActivity target = this.target;
    // A second call finds null here and throws, so unbind can succeed only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Every field the constructor assigns is nulled here; a field added to the constructor without
    // a matching line here would keep its view referenced.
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
