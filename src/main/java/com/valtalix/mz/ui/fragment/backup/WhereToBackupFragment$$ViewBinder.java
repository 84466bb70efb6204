package com.valtalix.mz.ui.fragment.backup;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

public class WhereToBackupFragment$$ViewBinder<T extends com.valtalix.mz.ui.fragment.backup.WhereToBackupFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_backup_loc, "field 'rvBackUpLocations'");
    target.rvBackUpLocations = finder.castView(view, R.id.rv_backup_loc, "field 'rvBackUpLocations'");
    view = finder.findRequiredView(source, R.id.ll_where_to_back_up_empty_state, "field 'llWhereToBackupEmptyState'");
    target.llWhereToBackupEmptyState = finder.castView(view, R.id.ll_where_to_back_up_empty_state, "field 'llWhereToBackupEmptyState'");
    view = finder.findRequiredView(source, R.id.ll_where_to_back_up_list, "field 'llWhereToBackUpList'");
    target.llWhereToBackUpList = finder.castView(view, R.id.ll_where_to_back_up_list, "field 'llWhereToBackUpList'");
    view = finder.findRequiredView(source, R.id.tv_add_cloud, "field 'tvAddCloud' and method 'addCloudAccount'");
    target.tvAddCloud = finder.castView(view, R.id.tv_add_cloud, "field 'tvAddCloud'");
    // DebouncingOnClickListener ignores a second click that comes straight after the first, so
    // only one add-cloud dialog opens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addCloudAccount(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_no_locations_desc, "field 'tvNoLocationsDesc'");
    target.tvNoLocationsDesc = finder.castView(view, R.id.tv_no_locations_desc, "field 'tvNoLocationsDesc'");
    // This view is only given a click handler and is not stored in a field, so unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.tv_cloud_login, "method 'onBuyNowFenneDexClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBuyNowFenneDexClicked(p0);
      }
    });
  }

  /**
   * Clears the view references so the fragment does not hold onto a destroyed view hierarchy.
   */
  @Override public void unbind(T target) {
    target.rvBackUpLocations = null;
    target.llWhereToBackupEmptyState = null;
    target.llWhereToBackUpList = null;
    target.tvAddCloud = null;
    target.tvNoLocationsDesc = null;
  }
}
