/*
 * Binds a ShareTransferAdapter transfer row. The constructor resolves seven views under source
 * (default and file images, name, progress and status texts, the progress bar and the dismiss
 * overlay), casts each to its field type and stores it on the holder. No listeners are attached
 * here. unbind nulls all seven fields and throws if they were already cleared.
 */
package com.valtalix.mz.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class ShareTransferAdapter$ShareTransferItemViewHolder_ViewBinding implements Unbinder {
  private ShareTransferAdapter.ShareTransferItemViewHolder target;

  public ShareTransferAdapter$ShareTransferItemViewHolder_ViewBinding(final ShareTransferAdapter.ShareTransferItemViewHolder target, View source) {
    this.target = target;

    View view;
    // imgDefault comes from img_file_error_def, the same id the sender cell binds as imgErrorDef.
    // Ids resolve only inside source, so each row finds its own view.
    view = Utils.findRequiredView(source, R.id.img_file_error_def, "field 'imgDefault'");
    target.imgDefault = Utils.castView(view, R.id.img_file_error_def, "field 'imgDefault'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_file, "field 'imgFile'");
    target.imgFile = Utils.castView(view, R.id.img_file, "field 'imgFile'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_file_transfer_name, "field 'tvFileTransferName'");
    target.tvFileTransferName = Utils.castView(view, R.id.tv_file_transfer_name, "field 'tvFileTransferName'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_file_transfer_progress, "field 'tvFileTransferProgress'");
    target.tvFileTransferProgress = Utils.castView(view, R.id.tv_file_transfer_progress, "field 'tvFileTransferProgress'", TextViewCustomFont.class);
    // pbFileTransfer is the row's ProgressBar, while tvFileTransferProgress above is a text view,
    // and each is looked up on its own.
    view = Utils.findRequiredView(source, R.id.pb_file_transfer, "field 'pbFileTransfer'");
    target.pbFileTransfer = Utils.castView(view, R.id.pb_file_transfer, "field 'pbFileTransfer'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_file_transfer_status, "field 'tvFileTransferStatus'");
    target.tvFileTransferStatus = Utils.castView(view, R.id.tv_file_transfer_status, "field 'tvFileTransferStatus'", TextViewCustomFont.class);
    // The overlay is cast to RelativeLayout, so the layout must declare
    // rl_inactive_dismiss_overlay as that class or a subclass.
    view = Utils.findRequiredView(source, R.id.rl_inactive_dismiss_overlay, "field 'rlsOverlay'");
    target.rlsOverlay = Utils.castView(view, R.id.rl_inactive_dismiss_overlay, "field 'rlsOverlay'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ShareTransferAdapter.ShareTransferItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.imgDefault = null;
    target.imgFile = null;
    target.tvFileTransferName = null;
    target.tvFileTransferProgress = null;
    target.pbFileTransfer = null;
    target.tvFileTransferStatus = null;
    target.rlsOverlay = null;
  }
}
