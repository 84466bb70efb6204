package com.valtalix.mz.ui.fragment.shareit;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

/**
 * Generated binder for SenderFragment's layout; each view is required and a missing id throws
 * during bind.
 */
public class SenderFragment$$ViewBinder<T extends SenderFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_to_refresh_files, "field 'swipeToRefreshFiles'");
    target.swipeToRefreshFiles = finder.castView(view, R.id.swipe_to_refresh_files, "field 'swipeToRefreshFiles'");
    view = finder.findRequiredView(source, R.id.rl_files_container, "field 'rlFilesContainer'");
    target.rlFilesContainer = finder.castView(view, R.id.rl_files_container, "field 'rlFilesContainer'");
    view = finder.findRequiredView(source, R.id.ll_empty, "field 'llEmpty'");
    target.llEmpty = finder.castView(view, R.id.ll_empty, "field 'llEmpty'");
    view = finder.findRequiredView(source, R.id.img_loading_files, "field 'imgLoadingFiles'");
    target.imgLoadingFiles = finder.castView(view, R.id.img_loading_files, "field 'imgLoadingFiles'");
    view = finder.findRequiredView(source, R.id.rv_file, "field 'rvFile'");
    target.rvFile = finder.castView(view, R.id.rv_file, "field 'rvFile'");
  }

  /**
   * Nulls the bound fields so the fragment does not hold its destroyed view tree; any later use of
   * them must expect null.
   */
  @Override public void unbind(T target) {
    target.swipeToRefreshFiles = null;
    target.rlFilesContainer = null;
    target.llEmpty = null;
    target.imgLoadingFiles = null;
    target.rvFile = null;
  }
}
