/*
 * Connects the fragment's view fields to views found under the given root and forwards clicks on
 * six views to the fragment's handlers, and unbind undoes every step. Required lookups fail with
 * an exception when the view is absent. cbSelectSelectAll and llSelectSelectAll are looked up
 * optionally and may be left null, which is why the fragment null-checks the checkbox. Each
 * clicked view is kept in a field only so unbind can detach its listener.
 */
package com.valtalix.mz.appui.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class PhotoTimelineBaseFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value means the bindings were already
   * cleared.
   */
  private PhotoTimelineBaseFragment target;

  private View shareView;
  private View selectAllView;
  private View copyView;
  private View moveView;
  private View deleteView;
  private View moreView;

  public PhotoTimelineBaseFragment_ViewBinding(
      final PhotoTimelineBaseFragment target, View source) {
    this.target = target;

    target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
    target.cLParent = Utils.findRequiredViewAsType(source, R.id.cLParent, "field 'cLParent'", ConstraintLayout.class);
    // One lookup serves both the tvShare field and its click handler, and the string names both
    // for the error message if the view is missing.
    View view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onMultiSelectShareClick'");
    target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", TextViewCustomFont.class);
    shareView = view;
    // ButterKnife's debouncing listener ignores further clicks that arrive before the current one
    // has been handled, so a rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMultiSelectShareClick(clicked);
      }
    });
    // Optional lookups return null instead of throwing when the layout lacks the view.
    target.cbSelectSelectAll = Utils.findOptionalViewAsType(source, R.id.cbSelectSelectAll, "field 'cbSelectSelectAll'", CheckBox.class);
    target.llSelectSelectAll = Utils.findOptionalViewAsType(source, R.id.llSelectSelectAll, "field 'llSelectSelectAll'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvSelectAll, "method 'onSelectAllItemsClick'");
    target.tvSelectAll = Utils.castView(view, R.id.tvSelectAll, "field 'tvSelectAll'", TextView.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSelectAllItemsClick(clicked);
      }
    });
    // Copy, move, delete and more are wired to handlers only; no fragment field holds these views.
    view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onCopyClick'");
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCopyClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_move, "method 'onMoveClick'");
    moveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMoveClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onDeleteClick'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDeleteClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onMultiSelectMoreClick'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMultiSelectMoreClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    PhotoTimelineBaseFragment target = this.target;
    // A second unbind throws instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are nulled so it no longer holds the views after unbinding.
    target.llBottomMenu = null;
    target.cLParent = null;
    target.tvShare = null;
    target.cbSelectSelectAll = null;
    target.llSelectSelectAll = null;
    target.tvSelectAll = null;

    // Removing each listener drops the view's reference back to the fragment, which every listener
    // captures.
    shareView.setOnClickListener(null);
    shareView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    copyView.setOnClickListener(null);
    copyView = null;
    moveView.setOnClickListener(null);
    moveView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
