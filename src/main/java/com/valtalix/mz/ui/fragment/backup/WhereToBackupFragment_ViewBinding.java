/*
 * Finds the backup-location list, its empty-state and list containers, the add-cloud text and the
 * no-locations description in the fragment's inflated view, and stores each on the fragment. It
 * also routes clicks on the add-cloud text and the cloud-login view to the fragment's handlers.
 * Every lookup is required, so the source view must contain all six ids. unbind clears the stored
 * fields once; the listeners keep the fragment through the final parameter.
 */
package com.valtalix.mz.ui.fragment.backup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class WhereToBackupFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, and also serves as the marker that rejects
   * a second unbind.
   */
  private com.valtalix.mz.ui.fragment.backup.WhereToBackupFragment target;

  public WhereToBackupFragment_ViewBinding(final com.valtalix.mz.ui.fragment.backup.WhereToBackupFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rv_backup_loc, "field 'rvBackUpLocations'");
    target.rvBackUpLocations = Utils.castView(view, R.id.rv_backup_loc, "field 'rvBackUpLocations'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ll_where_to_back_up_empty_state, "field 'llWhereToBackupEmptyState'");
    target.llWhereToBackupEmptyState = Utils.castView(view, R.id.ll_where_to_back_up_empty_state, "field 'llWhereToBackupEmptyState'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_where_to_back_up_list, "field 'llWhereToBackUpList'");
    target.llWhereToBackUpList = Utils.castView(view, R.id.ll_where_to_back_up_list, "field 'llWhereToBackUpList'", LinearLayout.class);
    // One lookup serves both the field and the listener, so the description names both; a missing
    // id reports the field and the method together.
    view = Utils.findRequiredView(source, R.id.tv_add_cloud, "field 'tvAddCloud' and method 'addCloudAccount'");
    // castView checks the type, so the layout element must be a TextViewCustomFont or a subclass
    // of it.
    target.tvAddCloud = Utils.castView(view, R.id.tv_add_cloud, "field 'tvAddCloud'", TextViewCustomFont.class);
    // DebouncingOnClickListener ignores a second click that comes straight after the first, so
    // only one add-cloud dialog opens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addCloudAccount(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_no_locations_desc, "field 'tvNoLocationsDesc'");
    target.tvNoLocationsDesc = Utils.castView(view, R.id.tv_no_locations_desc, "field 'tvNoLocationsDesc'", TextView.class);
    // This view is only given a click handler and is not stored in a field, so unbind has nothing
    // to clear for it.
    view = Utils.findRequiredView(source, R.id.tv_cloud_login, "method 'onBuyNowFenneDexClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBuyNowFenneDexClicked(p0);
      }
    });
  }

  /**
   * Clears the view references so the fragment does not hold onto a destroyed view hierarchy.
   */
  @Override
  public void unbind() {
    com.valtalix.mz.ui.fragment.backup.WhereToBackupFragment target = this.target;
    // A second unbind throws instead of doing nothing, so the fragment must call it exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.rvBackUpLocations = null;
    target.llWhereToBackupEmptyState = null;
    target.llWhereToBackUpList = null;
    target.tvAddCloud = null;
    target.tvNoLocationsDesc = null;
  }
}
