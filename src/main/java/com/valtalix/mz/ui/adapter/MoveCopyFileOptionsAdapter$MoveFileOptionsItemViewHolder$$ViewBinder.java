package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

public class MoveCopyFileOptionsAdapter$MoveFileOptionsItemViewHolder$$ViewBinder<T extends MoveCopyFileOptionsAdapter.MoveFileOptionsItemViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and the click handler, and it throws if the id is absent.
    view = finder.findRequiredView(source, R.id.tv_move_to_option, "field 'tvMoveToOption' and method 'moveToItemClick'");
    target.tvMoveToOption = finder.castView(view, R.id.tv_move_to_option, "field 'tvMoveToOption'");
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap
    // reports one selection.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moveToItemClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the field is cleared; the click listener stays on the view.
    target.tvMoveToOption = null;
  }
}
