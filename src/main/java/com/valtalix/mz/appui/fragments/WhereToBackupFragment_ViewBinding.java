/*
 * Connects WhereToBackupFragment's annotated fields and click handlers to the views of its
 * inflated layout. ButterKnife.bind creates it for that fragment. The constructor looks up each
 * required view, stores it in the fragment, and attaches debounced click listeners that call the
 * fragment's handler methods. unbind reverses this, and it may only be called once.
 */
package com.valtalix.mz.appui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class WhereToBackupFragment_ViewBinding implements Unbinder {
  private WhereToBackupFragment target;

  /**
   * The two clickable views are kept so unbind can remove their listeners.
   */
  private View viewAddCloud;

  private View viewCloudLogin;

  @UiThread
  public WhereToBackupFragment_ViewBinding(final WhereToBackupFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted field name if the layout has no view with that id or the
    // view has the wrong type.
    target.rvBackUpLocations = Utils.findRequiredViewAsType(source, R.id.rv_backup_loc, "field 'rvBackUpLocations'", RecyclerView.class);
    target.llWhereToBackupEmptyState = Utils.findRequiredViewAsType(source, R.id.ll_where_to_back_up_empty_state, "field 'llWhereToBackupEmptyState'", LinearLayout.class);
    target.llWhereToBackUpList = Utils.findRequiredViewAsType(source, R.id.ll_where_to_back_up_list, "field 'llWhereToBackUpList'", LinearLayout.class);
    // This view serves as both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.tv_add_cloud, "field 'tvAddCloud' and method 'addCloudAccount'");
    target.tvAddCloud = Utils.castView(view, R.id.tv_add_cloud, "field 'tvAddCloud'", TextViewCustomFont.class);
    viewAddCloud = view;
    // DebouncingOnClickListener drops extra clicks that arrive right after one has been handled,
    // then forwards the click to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addCloudAccount(clicked);
      }
    });
    target.tvNoLocationsDesc = Utils.findRequiredViewAsType(source, R.id.tv_no_locations_desc, "field 'tvNoLocationsDesc'", TextView.class);
    // This view has only a click handler, so no fragment field is set.
    view = Utils.findRequiredView(source, R.id.tv_cloud_login, "method 'onBuyNowFenneDexClicked'");
    viewCloudLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBuyNowFenneDexClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WhereToBackupFragment target = this.target;
    // Clearing target first makes a second call fail here instead of writing null into the
    // fragment twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvBackUpLocations = null;
    target.llWhereToBackupEmptyState = null;
    target.llWhereToBackUpList = null;
    target.tvAddCloud = null;
    target.tvNoLocationsDesc = null;

    viewAddCloud.setOnClickListener(null);
    viewAddCloud = null;
    viewCloudLogin.setOnClickListener(null);
    viewCloudLogin = null;
  }
}
