/*
 * Binds ArtistsActivity's view fields to views found under a given root view, and wires four
 * buttons to the activity's click handlers. The constructor looks up each view by id and fails at
 * once if one is missing or has the wrong type. The four button views are also kept in this
 * object, so that unbind can remove their listeners. unbind nulls the activity's fields and the
 * stored views; it may run only once for each binding.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class ArtistsActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, this field is also the guard that makes a second
   * unbind call throw.
   */
  private ArtistsActivity target;

  /**
   * Kept only so unbind can detach this button's click listener; the activity has no field for it.
   */
  private View viewTvMore;

  private View viewTvCopy;

  private View viewTvMove;

  private View viewTvDelete;

  public ArtistsActivity_ViewBinding(final ArtistsActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error thrown when R.id.toolbar is missing or is not a
    // Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvSourceFilters = Utils.findRequiredViewAsType(source, R.id.rvSourceFilters, "field 'rvSourceFilters'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeToRefreshFiles, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.llEmptyLayout = Utils.findRequiredViewAsType(source, R.id.llEmpty, "field 'llEmptyLayout'", LinearLayout.class);
    target.tVEmptyDesc = Utils.findRequiredViewAsType(source, R.id.tVEmptyDesc, "field 'tVEmptyDesc'", TextViewCustomFont.class);
    target.rvFile = Utils.findRequiredViewAsType(source, R.id.rvFile, "field 'rvFile'", RecyclerView.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
    target.selectionLayout = Utils.findRequiredViewAsType(source, R.id.selectionLayout, "field 'selectionLayout'", LinearLayout.class);
    target.selectioAllLayout = Utils.findRequiredViewAsType(source, R.id.selectioAllLayout, "field 'selectioAllLayout'", CheckBox.class);
    target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
    // Only a click listener is attached, so the view is looked up without a type check; the quoted
    // text names the handler in the error if the id is missing.
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onMultiSelectMoreClick'");
    viewTvMore = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not run the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMultiSelectMoreClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onCopyClick'");
    viewTvCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_move, "method 'onMoveClick'");
    viewTvMove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoveClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onDeleteClick'");
    viewTvDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ArtistsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views, so a later call fails at the guard above instead of
    // touching views that are already released.
    this.target = null;

    target.toolbar = null;
    target.rvSourceFilters = null;
    target.swipeRefreshLayout = null;
    target.llEmptyLayout = null;
    target.tVEmptyDesc = null;
    target.rvFile = null;
    target.imgLoadingFiles = null;
    target.selectionLayout = null;
    target.selectioAllLayout = null;
    target.llBottomMenu = null;

    // Removing the listener drops the anonymous class, which holds a reference to the activity
    // through the captured target.
    viewTvMore.setOnClickListener(null);
    viewTvMore = null;
    viewTvCopy.setOnClickListener(null);
    viewTvCopy = null;
    viewTvMove.setOnClickListener(null);
    viewTvMove = null;
    viewTvDelete.setOnClickListener(null);
    viewTvDelete = null;
  }
}
