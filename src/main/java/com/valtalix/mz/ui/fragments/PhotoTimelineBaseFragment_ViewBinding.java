/*
 * Connects PhotoTimelineBaseFragment's view fields to a given layout and routes taps on share,
 * select all, copy, move, delete and more to the fragment's handlers through debounced listeners.
 * A missing required view makes the lookup throw, while the select-all checkbox and its container
 * are optional and may stay null. unbind() nulls the fragment's view fields and detaches every
 * listener, and a second call throws IllegalStateException.
 */
package com.valtalix.mz.ui.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

public class PhotoTimelineBaseFragment_ViewBinding implements Unbinder {
  private PhotoTimelineBaseFragment target;

  /**
   * Each click-bound view is kept so unbind() can remove its listener.
   */
  private View viewShare;

  private View viewCopy;

  private View viewMove;

  private View viewDelete;

  private View viewMore;

  private View viewSelectAll;

  public PhotoTimelineBaseFragment_ViewBinding(final PhotoTimelineBaseFragment target, View source) {
    this.target = target;

    View view;
    target.llBottomMenu = Utils.findRequiredViewAsType(source, R.id.ll_bottom_menu, "field 'llBottomMenu'", LinearLayout.class);
    target.cLParent = Utils.findRequiredViewAsType(source, R.id.cLParent, "field 'cLParent'", ConstraintLayout.class);
    // tv_share is both a field and a click target, so one lookup serves the cast and the listener.
    view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onMultiSelectShareClick'");
    target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", TextViewCustomFont.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMultiSelectShareClick(v);
      }
    });
    // Optional lookups leave the field null when the layout lacks the id, which is why the
    // fragment null-checks cbSelectSelectAll.
    target.cbSelectSelectAll = Utils.findOptionalViewAsType(source, R.id.cbSelectSelectAll, "field 'cbSelectSelectAll'", CheckBox.class);
    target.llSelectSelectAll = Utils.findOptionalViewAsType(source, R.id.llSelectSelectAll, "field 'llSelectSelectAll'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvSelectAll, "method 'onSelectAllItemsClick'");
    target.tvSelectAll = Utils.castView(view, R.id.tvSelectAll, "field 'tvSelectAll'", TextView.class);
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectAllItemsClick(v);
      }
    });
    // Copy, move, delete and more have no field on the fragment; only a listener is registered and
    // the view is kept for unbinding.
    view = Utils.findRequiredView(source, R.id.tv_copy, "method 'onCopyClick'");
    viewCopy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCopyClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_move, "method 'onMoveClick'");
    viewMove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoveClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onDeleteClick'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onMultiSelectMoreClick'");
    viewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMultiSelectMoreClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PhotoTimelineBaseFragment target = this.target;
    // The target is cleared right after this check, so any later unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBottomMenu = null;
    target.cLParent = null;
    target.tvShare = null;
    target.cbSelectSelectAll = null;
    target.llSelectSelectAll = null;
    target.tvSelectAll = null;

    viewShare.setOnClickListener(null);
    viewShare = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewCopy.setOnClickListener(null);
    viewCopy = null;
    viewMove.setOnClickListener(null);
    viewMove = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
  }
}
