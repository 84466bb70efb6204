/*
 * Wires the ArtistsActivity layout's views into the activity's fields and routes four bottom-menu
 * clicks to its handler methods, then undoes all of it on unbind. The constructor looks up each
 * required view by id in the source view, casting where a type is given, and Butterknife throws if
 * an id is missing. The four click views are kept in fields only so unbind can detach their
 * listeners. unbind may run once after construction, and a second call throws.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class ArtistsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null means the bindings were already released.
   */
  private ArtistsActivity target;

  /**
   * Click-target views are kept only so unbind can remove their listeners and drop the references.
   */
  private View tvCopyView;

  private View tvDeleteView;

  private View tvMoveView;

  private View tvMoreView;

  public ArtistsActivity_ViewBinding(final ArtistsActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the error raised when the id is missing or has the
    // wrong type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", androidx.appcompat.widget.Toolbar.class);
    target.rvSourceFilters = Utils.findRequiredViewAsType(source, R.id.rvSourceFilters, "field 'rvSourceFilters'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeToRefreshFiles, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.llEmptyLayout = Utils.findRequiredViewAsType(source, R.id.llEmpty, "field 'llEmptyLayout'", LinearLayout.class);
    target.tVEmptyDesc = Utils.findRequiredViewAsType(source, R.id.tVEmptyDesc, "field 'tVEmptyDesc'", TextViewCustomFont.class);
    target.rvFile = Utils.findRequiredViewAsType(source, R.id.rvFile, "field 'rvFile'", RecyclerView.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
    target.selectionLayout = Utils.findRequiredViewAsType(source, R.id.selectionLayout, "field 'selectionLayout'", LinearLayout.class);
    target.selectioAllLayout = Utils.findRequiredViewAsType(source, R.id.selectioAllLayout, "field 'selectioAllLayout'", CheckBox.class);
    target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
    // One local variable is reused for each click target, so each view is copied into its own
    // field before the next lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onMultiSelectMoreClick'");
    tvMoreView = view;
    // The debouncing listener ignores a click that arrives before the main thread re-enables
    // clicks after an earlier one, so a rapid double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMultiSelectMoreClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onCopyClick'");
    tvCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_move, "method 'onMoveClick'");
    tvMoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoveClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onDeleteClick'");
    tvDeleteView = view;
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
    // Clearing target right after this check is what makes a repeated unbind fail here instead of
    // touching nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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

    // The anonymous listeners capture target, so removing them stops these views from keeping the
    // activity reachable.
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
