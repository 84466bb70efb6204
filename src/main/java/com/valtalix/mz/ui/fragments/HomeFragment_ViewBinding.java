/*
 * Connects a HomeFragment to its inflated layout. The constructor assigns the view fields and
 * attaches click handlers to three option icons, and unbind reverses each of those steps. Only
 * homeLayout and nestedScrollView must exist; every other view, including the three icons, may be
 * absent, so layouts containing different subsets of the home sections can all bind. The binding
 * keeps its own references to the icons it wired so that unbind can detach their listeners.
 */
package com.valtalix.mz.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class HomeFragment_ViewBinding implements Unbinder {

    private HomeFragment target;
    /**
     * Each field holds the option icon whose listener was set, or stays null when that icon isn't
     * in the layout; unbind skips a null field.
     */
    private View freeSpaceOptionsView;
    private View backupNowOptionsView;
    private View whatsAppCleanOptionsView;

    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        // This is a required lookup: a missing homeLayout, or a view of another type, makes the
        // constructor throw and aborts the whole bind.
        target.homeLayout = Utils.findRequiredViewAsType(source, R.id.homeLayout, "field 'homeLayout'", LinearLayout.class);
        // From here on the optional lookups return null for ids not in this layout, so
        // HomeFragment must null-check each of these fields.
        target.btnMoreSongs = Utils.findOptionalViewAsType(source, R.id.btnMoreSongs, "field 'btnMoreSongs'", TextViewCustomFont.class);
        target.rvRecentSongs = Utils.findOptionalViewAsType(source, R.id.rvRecentSongs, "field 'rvRecentSongs'", RecyclerView.class);
        target.btnMoreVideos = Utils.findOptionalViewAsType(source, R.id.btnMoreVideos, "field 'btnMoreVideos'", TextViewCustomFont.class);
        target.rvRecentVideos = Utils.findOptionalViewAsType(source, R.id.rvRecentVideos, "field 'rvRecentVideos'", RecyclerView.class);
        target.btnMorePhotos = Utils.findOptionalViewAsType(source, R.id.btnMorePhotos, "field 'btnMorePhotos'", TextViewCustomFont.class);
        target.rvRecentPhotos = Utils.findOptionalViewAsType(source, R.id.rvRecentPhotos, "field 'rvRecentPhotos'", RecyclerView.class);
        target.btnMoreFiles = Utils.findOptionalViewAsType(source, R.id.btnMoreFiles, "field 'btnMoreFiles'", TextViewCustomFont.class);
        target.btnWClean = Utils.findOptionalViewAsType(source, R.id.btnWClean, "field 'btnWClean'", ButtonCustomFont.class);
        target.btnMoveFiles = Utils.findOptionalViewAsType(source, R.id.btnMoveFiles, "field 'btnMoveFiles'", ButtonCustomFont.class);
        target.btnBackupNow = Utils.findOptionalViewAsType(source, R.id.btnBackupNow, "field 'btnBackupNow'", ButtonCustomFont.class);
        target.rvRecentFiles = Utils.findOptionalViewAsType(source, R.id.rvRecentFiles, "field 'rvRecentFiles'", RecyclerView.class);
        target.viewPagerTips = Utils.findOptionalViewAsType(source, R.id.viewPagerTips, "field 'viewPagerTips'", ViewPager.class);
        // The field name and the layout id differ here: rvStorageList is bound to
        // rv_storage_usage.
        target.rvStorageList = Utils.findOptionalViewAsType(source, R.id.rv_storage_usage, "field 'rvStorageList'", RecyclerView.class);
        target.tvTipsNumber = Utils.findOptionalViewAsType(source, R.id.tvTipsNumber, "field 'tvTipsNumber'", TextView.class);
        target.imgFile3 = Utils.findOptionalViewAsType(source, R.id.imgFile3, "field 'imgFile3'", ImageView.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
        // The variable view is reused for each icon lookup. Plain findViewById returns null
        // instead of throwing, which is what makes these click targets optional.
        View view;
        view = source.findViewById(R.id.ivFreeSpaceOptions);
        if (view != null) {
            freeSpaceOptionsView = view;
            // Butter Knife's debouncing listener ignores further clicks until its re-enable
            // runnable has run on the main thread, so a fast double tap calls showFreeSpaceOptions
            // once.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.showFreeSpaceOptions();
                }
            });
        }
        view = source.findViewById(R.id.ivBackupNowOptions);
        if (view != null) {
            backupNowOptionsView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.showBackupNowOptions();
                }
            });
        }
        view = source.findViewById(R.id.ivWCleanOptions);
        if (view != null) {
            whatsAppCleanOptionsView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.showWhatsAppCleanOptions();
                }
            });
        }
    }

    @Override
    public void unbind() {
        HomeFragment target = this.target;
        // Reading target and then nulling it first makes a second unbind throw instead of running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field lets the fragment drop its references to the views, so the views can
        // be collected once nothing else holds them.
        target.homeLayout = null;
        target.btnMoreSongs = null;
        target.rvRecentSongs = null;
        target.btnMoreVideos = null;
        target.rvRecentVideos = null;
        target.btnMorePhotos = null;
        target.rvRecentPhotos = null;
        target.btnMoreFiles = null;
        target.btnWClean = null;
        target.btnMoveFiles = null;
        target.btnBackupNow = null;
        target.rvRecentFiles = null;
        target.viewPagerTips = null;
        target.rvStorageList = null;
        target.tvTipsNumber = null;
        target.imgFile3 = null;
        target.nestedScrollView = null;

        // Listeners are removed only for icons that were found at bind time. The anonymous
        // listeners capture target, so clearing them stops the views from keeping the fragment
        // reachable.
        if (freeSpaceOptionsView != null) {
            freeSpaceOptionsView.setOnClickListener(null);
            freeSpaceOptionsView = null;
        }
        if (backupNowOptionsView != null) {
            backupNowOptionsView.setOnClickListener(null);
            backupNowOptionsView = null;
        }
        if (whatsAppCleanOptionsView != null) {
            whatsAppCleanOptionsView.setOnClickListener(null);
            whatsAppCleanOptionsView = null;
        }
    }
}
