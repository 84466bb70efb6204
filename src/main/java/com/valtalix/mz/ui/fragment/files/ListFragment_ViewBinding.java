package com.valtalix.mz.ui.fragment.files;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Binds the list fragment's views and multi-select click handlers by resource id. Every lookup is
 * required, so a layout missing any of these ids fails at bind time rather than leaving a null
 * field.
 */
public class ListFragment_ViewBinding implements Unbinder {
  private com.valtalix.mz.ui.fragment.files.ListFragment target;

  public ListFragment_ViewBinding(final com.valtalix.mz.ui.fragment.files.ListFragment target, View source) {
    this.target = target;

    View view;
    // Each view is found and then cast to the field's declared type. The quoted string names the
    // field so that a missing view or a wrong type can be traced to it.
    view = Utils.findRequiredView(source, R.id.tv_all_file_count, "field 'tvTotalFileCount'");
    target.tvTotalFileCount = Utils.castView(view, R.id.tv_all_file_count, "field 'tvTotalFileCount'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.rv_file, "field 'rvFile'");
    target.rvFile = Utils.castView(view, R.id.rv_file, "field 'rvFile'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_loading_files, "field 'imgLoadingFiles'");
    target.imgLoadingFiles = Utils.castView(view, R.id.img_loading_files, "field 'imgLoadingFiles'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_unmounted, "field 'rlUnmounted'");
    target.rlUnmounted = Utils.castView(view, R.id.rl_unmounted, "field 'rlUnmounted'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_files_container, "field 'rlFilesContainer'");
    target.rlFilesContainer = Utils.castView(view, R.id.rl_files_container, "field 'rlFilesContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_empty, "field 'llEmpty'");
    target.llEmpty = Utils.castView(view, R.id.ll_empty, "field 'llEmpty'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.rl_list_files, "field 'rlListFiles'");
    target.rlListFiles = Utils.castView(view, R.id.rl_list_files, "field 'rlListFiles'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_cloud_file_count, "field 'tvCloudFilesCount'");
    target.tvCloudFilesCount = Utils.castView(view, R.id.tv_cloud_file_count, "field 'tvCloudFilesCount'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_dd_file_count, "field 'tvDdFileCount'");
    target.tvDdFileCount = Utils.castView(view, R.id.tv_dd_file_count, "field 'tvDdFileCount'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_sd_file_count, "field 'tvSdFileCount'");
    target.tvSdFileCount = Utils.castView(view, R.id.tv_sd_file_count, "field 'tvSdFileCount'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_internal_phone_file_count, "field 'tvInternalFileCount'");
    target.tvInternalFileCount = Utils.castView(view, R.id.tv_internal_phone_file_count, "field 'tvInternalFileCount'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.ll_file_count_info, "field 'llFileCountInfo'");
    target.llFileCountInfo = Utils.castView(view, R.id.ll_file_count_info, "field 'llFileCountInfo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_bottom_menu, "field 'llBottomMenu'");
    target.llBottomMenu = Utils.castView(view, R.id.ll_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
    // This view serves as both a field and a click target. The description names both so that a
    // failure points at either use.
    view = Utils.findRequiredView(source, R.id.tv_fav_unfav, "field 'tvFavUnfav' and method 'onMultiSelectFavUnFavClick'");
    target.tvFavUnfav = Utils.castView(view, R.id.tv_fav_unfav, "field 'tvFavUnfav'", TextViewCustomFont.class);
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a fast double tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMultiSelectFavUnFavClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.swipe_to_refresh_files, "field 'swipeToRefreshFiles'");
    target.swipeToRefreshFiles = Utils.castView(view, R.id.swipe_to_refresh_files, "field 'swipeToRefreshFiles'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onMultiSelectShareClick'");
    target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", TextViewCustomFont.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMultiSelectShareClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onMultiSelectDeleteClick'");
    target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextViewCustomFont.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMultiSelectDeleteClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_move_to, "field 'tvMoveTo' and method 'onMultiSelectMoveToClick'");
    target.tvMoveTo = Utils.castView(view, R.id.tv_move_to, "field 'tvMoveTo'", TextViewCustomFont.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMultiSelectMoveToClick(p0);
      }
    });
    // This view is bound only for its click handler and has no field, which is why unbind has
    // nothing to clear for it.
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onMultiSelectMoreClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMultiSelectMoreClick(p0);
      }
    });
  }

  /**
   * Clears every bound field so the fragment holds no views after its view hierarchy is gone. The
   * click listeners stay on the views themselves.
   */
  @Override
  public void unbind() {
    com.valtalix.mz.ui.fragment.files.ListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvTotalFileCount = null;
    target.rvFile = null;
    target.imgLoadingFiles = null;
    target.rlUnmounted = null;
    target.rlFilesContainer = null;
    target.llEmpty = null;
    target.rlListFiles = null;
    target.tvCloudFilesCount = null;
    target.tvDdFileCount = null;
    target.tvSdFileCount = null;
    target.tvInternalFileCount = null;
    target.llFileCountInfo = null;
    target.llBottomMenu = null;
    target.tvFavUnfav = null;
    target.swipeToRefreshFiles = null;
    target.tvShare = null;
    target.tvDelete = null;
    target.tvMoveTo = null;
  }
}
