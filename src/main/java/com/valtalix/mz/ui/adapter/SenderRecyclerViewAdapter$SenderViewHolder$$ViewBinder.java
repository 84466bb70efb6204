package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.valtalix.mz.R;

/**
 * Binds the six views of a grid cell; the row click is handled by the adapter, so no listener is
 * set here.
 */
public class SenderRecyclerViewAdapter$SenderViewHolder$$ViewBinder<T extends SenderRecyclerViewAdapter.SenderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout lacks any of these ids, so the layout and
    // the holder fields must match.
    view = finder.findRequiredView(source, R.id.tv_file_name, "field 'tvFileName'");
    target.tvFileName = finder.castView(view, R.id.tv_file_name, "field 'tvFileName'");
    view = finder.findRequiredView(source, R.id.img_file, "field 'imgFile'");
    target.imgFile = finder.castView(view, R.id.img_file, "field 'imgFile'");
    view = finder.findRequiredView(source, R.id.img_file_error_def, "field 'imgErrorDef'");
    target.imgErrorDef = finder.castView(view, R.id.img_file_error_def, "field 'imgErrorDef'");
    view = finder.findRequiredView(source, R.id.rl_container_gradient, "field 'rlContainerGradient'");
    target.rlContainerGradient = finder.castView(view, R.id.rl_container_gradient, "field 'rlContainerGradient'");
    view = finder.findRequiredView(source, R.id.tv_file_name_text, "field 'tvTitleFourGrid'");
    target.tvTitleFourGrid = finder.castView(view, R.id.tv_file_name_text, "field 'tvTitleFourGrid'");
    view = finder.findRequiredView(source, R.id.rl_item_selected, "field 'rlItemSelected'");
    target.rlItemSelected = finder.castView(view, R.id.rl_item_selected, "field 'rlItemSelected'");
  }

  /**
   * Clears the view references so the holder does not keep the views alive after unbinding.
   */
  @Override public void unbind(T target) {
    target.tvFileName = null;
    target.imgFile = null;
    target.imgErrorDef = null;
    target.rlContainerGradient = null;
    target.tvTitleFourGrid = null;
    target.rlItemSelected = null;
  }
}
