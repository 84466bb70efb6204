/*
 * Connects FileTransferActivity's annotated fields to views looked up in a given root view and
 * routes clicks on the done and cancel views to onDone and onCancel. The constructor does all the
 * binding, and unbind clears every field and both listeners and may be called only once.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class FileTransferActivity_ViewBinding implements Unbinder {
  private FileTransferActivity target;

  private View btnFileOperationView;

  private View tvCancelView;

  /**
   * Each lookup throws, naming the field, when the view is missing or has another type. The two
   * clickable views are kept so unbind can detach their listeners.
   */
  public FileTransferActivity_ViewBinding(final FileTransferActivity target, View source) {
    this.target = target;

    View view;
    target.totalProgressPercentage = Utils.findRequiredViewAsType(source, R.id.totalProgressPercentage, "field 'totalProgressPercentage'", TextViewCustomFont.class);
    target.pbFileTransferOverall = Utils.findRequiredViewAsType(source, R.id.pbFileTransferOverall, "field 'pbFileTransferOverall'", ProgressBar.class);
    target.tvOperationTitle = Utils.findRequiredViewAsType(source, R.id.tvOperationTitle, "field 'tvOperationTitle'", TextViewCustomFont.class);
    target.rvFileTransfer = Utils.findRequiredViewAsType(source, R.id.rvFileTransfer, "field 'rvFileTransfer'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnFileOperation, "field 'btnFileOperation' and method 'onDone'");
    target.btnFileOperation = Utils.castView(view, R.id.btnFileOperation, "field 'btnFileOperation'", TextViewCustomFont.class);
    btnFileOperationView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls onDone
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDone(v);
      }
    });
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
    target.tvTotalProgress = Utils.findRequiredViewAsType(source, R.id.tvTotalProgress, "field 'tvTotalProgress'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onCancel'");
    target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextViewCustomFont.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancel(v);
      }
    });
  }

  @Override
  public void unbind() {
    FileTransferActivity target = this.target;
    // target doubles as the bound flag: a second unbind throws instead of clearing views that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.totalProgressPercentage = null;
    target.pbFileTransferOverall = null;
    target.tvOperationTitle = null;
    target.rvFileTransfer = null;
    target.btnFileOperation = null;
    target.imgLoadingFiles = null;
    target.tvTotalProgress = null;
    target.tvCancel = null;

    // Removing the listeners stops the views from holding the activity through their click
    // handlers.
    btnFileOperationView.setOnClickListener(null);
    btnFileOperationView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
