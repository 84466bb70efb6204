/*
 * Binds a SenderRecyclerViewAdapter file cell. The constructor resolves six views under source
 * (file name text, file image, error image, gradient container, grid title text and selection
 * overlay), casts each and stores it on the holder. The binding attaches no click listeners, and
 * unbind clears the six fields once, throwing on a second call.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SenderRecyclerViewAdapter$SenderViewHolder_ViewBinding implements Unbinder {
  private SenderRecyclerViewAdapter.SenderViewHolder target;

  public SenderRecyclerViewAdapter$SenderViewHolder_ViewBinding(final SenderRecyclerViewAdapter.SenderViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_file_name, "field 'tvFileName'");
    target.tvFileName = Utils.castView(view, R.id.tv_file_name, "field 'tvFileName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_file, "field 'imgFile'");
    target.imgFile = Utils.castView(view, R.id.img_file, "field 'imgFile'", ImageView.class);
    // img_file and img_file_error_def are distinct ids, so the holder keeps two independent
    // ImageView references from one cell.
    view = Utils.findRequiredView(source, R.id.img_file_error_def, "field 'imgErrorDef'");
    target.imgErrorDef = Utils.castView(view, R.id.img_file_error_def, "field 'imgErrorDef'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_container_gradient, "field 'rlContainerGradient'");
    target.rlContainerGradient = Utils.castView(view, R.id.rl_container_gradient, "field 'rlContainerGradient'", RelativeLayout.class);
    // tvTitleFourGrid reads from tv_file_name_text, a different id from tv_file_name above, so the
    // two text fields point at separate views.
    view = Utils.findRequiredView(source, R.id.tv_file_name_text, "field 'tvTitleFourGrid'");
    target.tvTitleFourGrid = Utils.castView(view, R.id.tv_file_name_text, "field 'tvTitleFourGrid'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_item_selected, "field 'rlItemSelected'");
    target.rlItemSelected = Utils.castView(view, R.id.rl_item_selected, "field 'rlItemSelected'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SenderRecyclerViewAdapter.SenderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvFileName = null;
    target.imgFile = null;
    target.imgErrorDef = null;
    target.rlContainerGradient = null;
    target.tvTitleFourGrid = null;
    target.rlItemSelected = null;
  }
}
