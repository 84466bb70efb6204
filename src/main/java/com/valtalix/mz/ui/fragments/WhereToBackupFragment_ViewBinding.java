/*
 * Binds WhereToBackupFragment's five view fields and wires taps on tv_add_cloud and tv_cloud_login
 * to its addCloudAccount and onBuyNowFenneDexClicked methods. Both listeners are
 * DebouncingOnClickListener instances, which drop rapid repeated clicks. The two clickable views
 * are kept in fields so unbind can detach their listeners.
 */
package com.valtalix.mz.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class WhereToBackupFragment_ViewBinding implements Unbinder {
    private WhereToBackupFragment target;

    private View addCloudView;
    private View cloudLoginView;

    public WhereToBackupFragment_ViewBinding(final WhereToBackupFragment target, View source) {
        this.target = target;

        target.rvBackUpLocations = Utils.findRequiredViewAsType(source, R.id.rv_backup_loc, "field 'rvBackUpLocations'", RecyclerView.class);
        target.llWhereToBackupEmptyState = Utils.findRequiredViewAsType(source, R.id.ll_where_to_back_up_empty_state, "field 'llWhereToBackupEmptyState'", LinearLayout.class);
        target.llWhereToBackUpList = Utils.findRequiredViewAsType(source, R.id.ll_where_to_back_up_list, "field 'llWhereToBackUpList'", LinearLayout.class);
        // tv_add_cloud is both a field and a click target, so it is found once as a plain View and
        // then cast.
        addCloudView = Utils.findRequiredView(source, R.id.tv_add_cloud, "field 'tvAddCloud' and method 'addCloudAccount'");
        target.tvAddCloud = Utils.castView(addCloudView, R.id.tv_add_cloud, "field 'tvAddCloud'", TextViewCustomFont.class);
        addCloudView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.addCloudAccount(clickedView);
            }
        });
        target.tvNoLocationsDesc = Utils.findRequiredViewAsType(source, R.id.tv_no_locations_desc, "field 'tvNoLocationsDesc'", TextView.class);
        // tv_cloud_login has no field; only its view is kept, so its listener can be removed
        // later.
        cloudLoginView = Utils.findRequiredView(source, R.id.tv_cloud_login, "method 'onBuyNowFenneDexClicked'");
        cloudLoginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBuyNowFenneDexClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        WhereToBackupFragment target = this.target;
        // A second unbind throws, since target was set to null the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvBackUpLocations = null;
        target.llWhereToBackupEmptyState = null;
        target.llWhereToBackUpList = null;
        target.tvAddCloud = null;
        target.tvNoLocationsDesc = null;

        // Removing the listeners drops the anonymous classes' references to the fragment.
        addCloudView.setOnClickListener(null);
        addCloudView = null;
        cloudLoginView.setOnClickListener(null);
        cloudLoginView = null;
    }
}
