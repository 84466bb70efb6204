package com.valtalix.mz.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds the seven views by id and routes dismiss clicks to onDissMissClick; findRequiredView fails
 * if an id is missing from the layout.
 */
public class ShareTranferActivity$$ViewBinder<T extends com.valtalix.mz.ui.activity.ShareTranferActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View titleView = (View) finder.findRequiredView(source, R.id.tv_transfer_file_title, "field 'tvTransferFileTitle'");
    target.tvTransferFileTitle = (TextViewCustomFont) finder.castView(titleView, R.id.tv_transfer_file_title, "field 'tvTransferFileTitle'");
    View subTitleView = (View) finder.findRequiredView(source, R.id.tv_transfer_file_sub_title, "field 'tvTransferFileSubTitle'");
    target.tvTransferFileSubTitle = (TextViewCustomFont) finder.castView(subTitleView, R.id.tv_transfer_file_sub_title, "field 'tvTransferFileSubTitle'");
    View recyclerView = (View) finder.findRequiredView(source, R.id.rv_file_transfer, "field 'rvFileTransfer'");
    target.rvFileTransfer = (RecyclerView) finder.castView(recyclerView, R.id.rv_file_transfer, "field 'rvFileTransfer'");
    View pendingFilesView = (View) finder.findRequiredView(source, R.id.tv_transfer_pending_files, "field 'tvTransferPendingFilesCount'");
    target.tvTransferPendingFilesCount = (TextViewCustomFont) finder.castView(pendingFilesView, R.id.tv_transfer_pending_files, "field 'tvTransferPendingFilesCount'");
    View progressValueView = (View) finder.findRequiredView(source, R.id.tv_transfer_pending_files_progress_percentage, "field 'tvTransferOverallProgressValue'");
    target.tvTransferOverallProgressValue = (TextViewCustomFont) finder.castView(progressValueView, R.id.tv_transfer_pending_files_progress_percentage, "field 'tvTransferOverallProgressValue'");
    View progressView = (View) finder.findRequiredView(source, R.id.pb_file_transfer_overall, "field 'tvTransferOverallProgress'");
    target.tvTransferOverallProgress = (ProgressBar) finder.castView(progressView, R.id.pb_file_transfer_overall, "field 'tvTransferOverallProgress'");
    // One view serves both as a field and a click target, so its error description names both.
    View dismissView = (View) finder.findRequiredView(source, R.id.tv_dismiss, "field 'tvTransferDismissButton' and method 'onDissMissClick'");
    target.tvTransferDismissButton = (TextViewCustomFont) finder.castView(dismissView, R.id.tv_dismiss, "field 'tvTransferDismissButton'");
    // DebouncingOnClickListener ignores a second click in the same frame, so a double tap cannot
    // call onBackPressed twice.
    dismissView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDissMissClick(v);
      }
    });
  }

  /**
   * Nulls every bound field so the views are not held after unbind; the click listener stays on
   * the view.
   */
  @Override
  public void unbind(T target) {
    target.tvTransferFileTitle = null;
    target.tvTransferFileSubTitle = null;
    target.rvFileTransfer = null;
    target.tvTransferPendingFilesCount = null;
    target.tvTransferOverallProgressValue = null;
    target.tvTransferOverallProgress = null;
    target.tvTransferDismissButton = null;
  }
}
