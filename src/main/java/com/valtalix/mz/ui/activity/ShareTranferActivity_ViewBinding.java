/*
 * Binds ShareTranferActivity to its transfer screen. The constructor resolves seven views under
 * source, each into its own local variable, casts them to their field types and stores them on the
 * activity. It then attaches a debounced click listener that forwards dismiss taps to
 * onDissMissClick. The overall-progress field holds a ProgressBar, while the neighbouring value
 * field holds the percentage text view. unbind releases all seven fields in one pass and throws if
 * called again.
 */
package com.valtalix.mz.ui.activity;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class ShareTranferActivity_ViewBinding implements Unbinder {
  private com.valtalix.mz.ui.activity.ShareTranferActivity target;

  public ShareTranferActivity_ViewBinding(final com.valtalix.mz.ui.activity.ShareTranferActivity target, View source) {
    this.target = target;

    View titleView = Utils.findRequiredView(source, R.id.tv_transfer_file_title, "field 'tvTransferFileTitle'");
    target.tvTransferFileTitle = Utils.castView(titleView, R.id.tv_transfer_file_title, "field 'tvTransferFileTitle'", TextViewCustomFont.class);
    View subTitleView = Utils.findRequiredView(source, R.id.tv_transfer_file_sub_title, "field 'tvTransferFileSubTitle'");
    target.tvTransferFileSubTitle = Utils.castView(subTitleView, R.id.tv_transfer_file_sub_title, "field 'tvTransferFileSubTitle'", TextViewCustomFont.class);
    View recyclerView = Utils.findRequiredView(source, R.id.rv_file_transfer, "field 'rvFileTransfer'");
    target.rvFileTransfer = Utils.castView(recyclerView, R.id.rv_file_transfer, "field 'rvFileTransfer'", RecyclerView.class);
    View pendingFilesView = Utils.findRequiredView(source, R.id.tv_transfer_pending_files, "field 'tvTransferPendingFilesCount'");
    target.tvTransferPendingFilesCount = Utils.castView(pendingFilesView, R.id.tv_transfer_pending_files, "field 'tvTransferPendingFilesCount'", TextViewCustomFont.class);
    // tvTransferOverallProgressValue comes from the percentage text id, while
    // tvTransferOverallProgress, on the next lookup, is cast to ProgressBar, so the two fields
    // differ in type despite their similar names.
    View progressValueView = Utils.findRequiredView(source, R.id.tv_transfer_pending_files_progress_percentage, "field 'tvTransferOverallProgressValue'");
    target.tvTransferOverallProgressValue = Utils.castView(progressValueView, R.id.tv_transfer_pending_files_progress_percentage, "field 'tvTransferOverallProgressValue'", TextViewCustomFont.class);
    View progressView = Utils.findRequiredView(source, R.id.pb_file_transfer_overall, "field 'tvTransferOverallProgress'");
    target.tvTransferOverallProgress = Utils.castView(progressView, R.id.pb_file_transfer_overall, "field 'tvTransferOverallProgress'", ProgressBar.class);
    // The dismiss view is both stored and clickable. The listener is attached to dismissView
    // itself, so assigning another view to the field later would not move the handler.
    View dismissView = Utils.findRequiredView(source, R.id.tv_dismiss, "field 'tvTransferDismissButton' and method 'onDissMissClick'");
    target.tvTransferDismissButton = Utils.castView(dismissView, R.id.tv_dismiss, "field 'tvTransferDismissButton'", TextViewCustomFont.class);
    dismissView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDissMissClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    com.valtalix.mz.ui.activity.ShareTranferActivity target = this.target;
    // Reading the field into a local first lets the method null this.target and still clear the
    // activity's fields through the local.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvTransferFileTitle = null;
    target.tvTransferFileSubTitle = null;
    target.rvFileTransfer = null;
    target.tvTransferPendingFilesCount = null;
    target.tvTransferOverallProgressValue = null;
    target.tvTransferOverallProgress = null;
    target.tvTransferDismissButton = null;
  }
}
