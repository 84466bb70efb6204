/*
 * Connects HomeFragment's view fields and three click handlers to the views under a source view,
 * and undoes both on unbind. The constructor first looks up each field by id. Then, for each
 * options icon present in the layout, it keeps a reference and attaches a debounced listener that
 * calls the matching show method on the fragment. unbind clears the target, nulls every field and
 * detaches each listener it attached.
 */
package com.valtalix.mz.appui.fragments;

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
import com.valtalix.mz.appui.widget.ButtonCustomFont;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class HomeFragment_ViewBinding implements Unbinder {

  private HomeFragment target;

  /**
   * Views that received click listeners, kept so unbind can remove them. Each stays null when its
   * id is not in the layout.
   */
  private View freeSpaceOptionsView;
  private View backupNowOptionsView;
  private View whatsAppCleanOptionsView;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // Only homeLayout and nestedScrollView are required and throw when missing. Every other lookup
    // is optional and leaves its field null, so those fields may be null in layouts that lack
    // them.
    target.homeLayout = Utils.findRequiredViewAsType(source, R.id.homeLayout, "field 'homeLayout'", LinearLayout.class);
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
    target.rvStorageList = Utils.findOptionalViewAsType(source, R.id.rv_storage_usage, "field 'rvStorageList'", RecyclerView.class);
    target.tvTipsNumber = Utils.findOptionalViewAsType(source, R.id.tvTipsNumber, "field 'tvTipsNumber'", TextView.class);
    target.imgFile3 = Utils.findOptionalViewAsType(source, R.id.imgFile3, "field 'imgFile3'", ImageView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
    target.btnSignUp = Utils.findOptionalViewAsType(source, R.id.btnSignUp, "field 'btnSignUp'", ButtonCustomFont.class);
    target.btnAllow = Utils.findOptionalViewAsType(source, R.id.btnAllow, "field 'btnAllow'", ButtonCustomFont.class);
    target.btnEolLearnMore = Utils.findOptionalViewAsType(source, R.id.btnEolLearnMore, "field 'btnEolLearnMore'", ButtonCustomFont.class);

    View view;
    // Plain findViewById returns null for a missing id, so a layout without this icon just gets no
    // listener instead of an error.
    view = source.findViewById(R.id.ivFreeSpaceOptions);
    if( view != null ){
      freeSpaceOptionsView = view;
      // The debouncing listener ignores clicks that arrive right after a handled one, so a quick
      // double tap calls the show method once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          // This uses the constructor's target parameter, not the field. Clearing the field in
          // unbind therefore does not stop the click from reaching the fragment; only removing the
          // listener does.
          target.showFreeSpaceOptions();
        }
      });
    }

    view = source.findViewById(R.id.ivBackupNowOptions);
    if( view != null ){
      backupNowOptionsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.showBackupNowOptions();
        }
      });
    }

    view = source.findViewById(R.id.ivWCleanOptions);
    if( view != null ){
      whatsAppCleanOptionsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.showWhatsAppCleanOptions();
        }
      });
    }
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind finds the target already null and throws rather than clearing a detached
    // fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
    target.btnSignUp = null;
    target.btnAllow = null;
    target.btnEolLearnMore = null;

    // Each listener holds the fragment directly. If it were left in place, a click after unbind
    // would still call the fragment's show methods. The null checks skip icons that were absent at
    // bind time.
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
