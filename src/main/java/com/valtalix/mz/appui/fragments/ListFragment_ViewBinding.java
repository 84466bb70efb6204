/*
 * Binds ListFragment's list, refresh, empty-state, loading and bottom-menu views by id, and
 * attaches click handlers that call the matching fragment methods. The constructor sets fields and
 * listeners, and unbind clears the same fields and removes every listener. Each handler is a
 * DebouncingOnClickListener, which filters out rapid repeat clicks before calling doClick.
 */
package com.valtalix.mz.appui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class ListFragment_ViewBinding implements Unbinder {
  private ListFragment target;

  /**
   * The clickable views are kept here, so unbind can remove their listeners even for views that
   * have no field on the fragment.
   */
  private View btnFileOperationView;

  private View tvShareView;

  private View tvCancelView;

  private View tvCopyView;

  private View tvMoreView;

  private View tvMoveView;

  private View tvDeleteView;

  public ListFragment_ViewBinding(final ListFragment target, View source) {
    this.target = target;

    View view;
    target.rvFile = Utils.findRequiredViewAsType(source, R.id.rvFile, "field 'rvFile'", RecyclerView.class
    );
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeToRefreshFiles, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class
    );
    target.llEmptyLayout = Utils.findRequiredViewAsType(source, R.id.llEmpty, "field 'llEmptyLayout'", LinearLayout.class
    );
    target.tVEmptyDesc = Utils.findRequiredViewAsType(source, R.id.tVEmptyDesc, "field 'tVEmptyDesc'", TextViewCustomFont.class
    );
    target.rlListFiles = Utils.findRequiredViewAsType(source, R.id.rlListFiles, "field 'rlListFiles'", RelativeLayout.class
    );
    target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_bottom_menu, "field 'llBottomMenu'", LinearLayout.class
    );
    target.llBottomMenuFileOperation = Utils.findRequiredViewAsType(source, R.id.llBottomMenuFileOperation, "field 'llBottomMenuFileOperation'", RelativeLayout.class
    );
    // The description names both the field and the method; it is used in the error if the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.btnFileOperation, "field 'btnFileOperation' and method 'onFileOperationClick'");
    // castView checks that the view already found is a TextViewCustomFont before assigning it to
    // the field.
    target.btnFileOperation = Utils.castView(view, R.id.btnFileOperation, "field 'btnFileOperation'", TextViewCustomFont.class
    );
    btnFileOperationView = view;
    // The anonymous listener captures the final target, so each click calls that fragment's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFileOperationClick(v);
      }
    });
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class
    );
    view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onMultiSelectShareClick'");
    target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", TextViewCustomFont.class
    );
    tvShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMultiSelectShareClick(v);
      }
    });
    // tv_copy only needs a click handler, so no fragment field is assigned; the same holds for
    // more, move, delete and cancel below.
    view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onCopyClick'");
    tvCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onMultiSelectMoreClick'");
    tvMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMultiSelectMoreClick(v);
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
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onCancelClick'");
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick(v);
      }
    });
  }

  /**
   * Nulls the fragment's view fields, then removes and forgets each listener view; a second call
   * throws, because target has already been cleared.
   */
  @Override
  public void unbind() {
    ListFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rvFile = null;
    target.swipeRefreshLayout = null;
    target.llEmptyLayout = null;
    target.tVEmptyDesc = null;
    target.rlListFiles = null;
    target.llBottomMenu = null;
    target.llBottomMenuFileOperation = null;
    target.btnFileOperation = null;
    target.imgLoadingFiles = null;
    target.tvShare = null;

    // Removing the listeners drops the references the anonymous handlers hold to the fragment, so
    // the views no longer keep it reachable after unbind.
    btnFileOperationView.setOnClickListener(null);
    btnFileOperationView = null;
    tvShareView.setOnClickListener(null);
    tvShareView = null;
    tvCopyView.setOnClickListener(null);
    tvCopyView = null;
    tvMoreView.setOnClickListener(null);
    tvMoreView = null;
    tvMoveView.setOnClickListener(null);
    tvMoveView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
