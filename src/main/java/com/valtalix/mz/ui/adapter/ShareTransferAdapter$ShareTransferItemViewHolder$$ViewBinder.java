package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binder for the transfer row holder: every field is required, so a layout lacking any of these
 * ids fails when the holder is built.
 */
public class ShareTransferAdapter$ShareTransferItemViewHolder$$ViewBinder<T extends ShareTransferAdapter.ShareTransferItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is followed by a cast to the field's type, so an id pointing at a view of
    // another type also fails here.
    view = finder.findRequiredView(source, R.id.img_file_error_def, "field 'imgDefault'");
    target.imgDefault = finder.castView(view, R.id.img_file_error_def, "field 'imgDefault'");
    view = finder.findRequiredView(source, R.id.img_file, "field 'imgFile'");
    target.imgFile = finder.castView(view, R.id.img_file, "field 'imgFile'");
    view = finder.findRequiredView(source, R.id.tv_file_transfer_name, "field 'tvFileTransferName'");
    target.tvFileTransferName = finder.castView(view, R.id.tv_file_transfer_name, "field 'tvFileTransferName'");
    view = finder.findRequiredView(source, R.id.tv_file_transfer_progress, "field 'tvFileTransferProgress'");
    target.tvFileTransferProgress = finder.castView(view, R.id.tv_file_transfer_progress, "field 'tvFileTransferProgress'");
    view = finder.findRequiredView(source, R.id.pb_file_transfer, "field 'pbFileTransfer'");
    target.pbFileTransfer = finder.castView(view, R.id.pb_file_transfer, "field 'pbFileTransfer'");
    view = finder.findRequiredView(source, R.id.tv_file_transfer_status, "field 'tvFileTransferStatus'");
    target.tvFileTransferStatus = finder.castView(view, R.id.tv_file_transfer_status, "field 'tvFileTransferStatus'");
    view = finder.findRequiredView(source, R.id.rl_inactive_dismiss_overlay, "field 'rlsOverlay'");
    target.rlsOverlay = finder.castView(view, R.id.rl_inactive_dismiss_overlay, "field 'rlsOverlay'");
  }

  /**
   * Clears all view references so the holder no longer keeps the row's views after unbinding.
   */
  @Override public void unbind(T target) {
    target.imgDefault = null;
    target.imgFile = null;
    target.tvFileTransferName = null;
    target.tvFileTransferProgress = null;
    target.pbFileTransfer = null;
    target.tvFileTransferStatus = null;
    target.rlsOverlay = null;
  }
}
