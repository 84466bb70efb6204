package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

public class MoveCopyFileOptionsAdapter$MoveFileOptionsItemViewHolder_ViewBinding implements Unbinder {
  private MoveCopyFileOptionsAdapter.MoveFileOptionsItemViewHolder target;

  public MoveCopyFileOptionsAdapter$MoveFileOptionsItemViewHolder_ViewBinding(final MoveCopyFileOptionsAdapter.MoveFileOptionsItemViewHolder target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, and it throws if the id is absent.
    view = Utils.findRequiredView(source, R.id.tv_move_to_option, "field 'tvMoveToOption' and method 'moveToItemClick'");
    target.tvMoveToOption = Utils.castView(view, R.id.tv_move_to_option, "field 'tvMoveToOption'", TextView.class);
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap
    // reports one selection.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moveToItemClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MoveCopyFileOptionsAdapter.MoveFileOptionsItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Only the field is cleared; the click listener stays on the view.
    target.tvMoveToOption = null;
  }
}
