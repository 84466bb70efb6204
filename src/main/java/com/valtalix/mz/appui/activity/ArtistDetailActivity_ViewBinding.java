/*
 * Connects ArtistDetailActivity's annotated view fields and click handlers to the views under a
 * given root. The constructor looks up each required view by id, assigns the seven fields and
 * attaches click listeners that forward to the four bottom-menu handlers. unbind undoes this by
 * clearing the fields and detaching the listeners, and it can run only once.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;

public class ArtistDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind then throws IllegalStateException.
   */
  private ArtistDetailActivity target;

  /**
   * The button views are kept so unbind can detach their listeners later.
   */
  private View tvMoreView;

  private View tvCopyView;

  private View tvMoveView;

  private View tvDeleteView;

  public ArtistDetailActivity_ViewBinding(final ArtistDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing or the view has a different type; the
    // description string names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.llEmptyLayout = Utils.findRequiredViewAsType(source, R.id.llEmpty, "field 'llEmptyLayout'", LinearLayout.class);
    target.rvFile = Utils.findRequiredViewAsType(source, R.id.rvFile, "field 'rvFile'", RecyclerView.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
    target.selectionLayout = Utils.findRequiredViewAsType(source, R.id.selectionLayout, "field 'selectionLayout'", LinearLayout.class);
    target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeToRefreshFiles, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onMultiSelectMoreClick'");
    tvMoreView = view;
    // The debouncing listener filters rapid repeated taps before forwarding to the activity
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMultiSelectMoreClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onCopyClick'");
    tvCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_move, "method 'onMoveClick'");
    tvMoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoveClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onDeleteClick'");
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ArtistDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.llEmptyLayout = null;
    target.rvFile = null;
    target.imgLoadingFiles = null;
    target.selectionLayout = null;
    target.llBottomMenu = null;
    target.swipeRefreshLayout = null;

    // Detaching each listener drops its reference to the activity along with the view.
    tvMoreView.setOnClickListener(null);
    tvMoreView = null;
    tvCopyView.setOnClickListener(null);
    tvCopyView = null;
    tvMoveView.setOnClickListener(null);
    tvMoveView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
  }
}
