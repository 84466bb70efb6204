/*
 * Connects BackupTypeActivity to its inflated layout. The constructor looks up ten views by id and
 * stores them in the activity's fields, then attaches click listeners to four views that forward
 * to the activity's handlers. Each lookup is required, so a layout missing one of these ids, or
 * holding a view of the wrong type, fails when binding rather than later. unbind() reverses this
 * by nulling the activity's fields and detaching the four listeners, and it may succeed only once.
 */
package com.valtalix.mz.appui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class BackupTypeActivity_ViewBinding implements Unbinder {
  /**
   * unbind() sets this to null, and a null value marks the binding as already cleared.
   */
  private BackupTypeActivity target;

  /**
   * The four clickable views are kept only so unbind() can remove their listeners; llAutoBackup,
   * llManualBackup and llSocialMediaBackup have no matching field on the activity.
   */
  private View viewProgressStatus;

  private View viewAutoBackup;

  private View viewManualBackup;

  private View viewSocialMediaBackup;

  public BackupTypeActivity_ViewBinding(final BackupTypeActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
    target.tvAutoBackupSummary = Utils.findRequiredViewAsType(source, R.id.tvAutoBackupSummary, "field 'tvAutoBackupSummary'", TextViewCustomFont.class);
    target.tvRestore = Utils.findRequiredViewAsType(source, R.id.tvRestore, "field 'tvRestore'", TextViewCustomFont.class);
    target.rvBackupList = Utils.findRequiredViewAsType(source, R.id.rvBackupList, "field 'rvBackupList'", RecyclerView.class);
    target.imgLoadingFiles = Utils.findRequiredViewAsType(source, R.id.imgLoadingFiles, "field 'imgLoadingFiles'", ImageView.class);
    target.pbFileTransferOverall = Utils.findRequiredViewAsType(source, R.id.pbFileTransferOverall, "field 'pbFileTransferOverall'", ProgressBar.class);
    target.totalProgressPercentage = Utils.findRequiredViewAsType(source, R.id.totalProgressPercentage, "field 'totalProgressPercentage'", TextViewCustomFont.class);
    target.tvTotalProgress = Utils.findRequiredViewAsType(source, R.id.tvTotalProgress, "field 'tvTotalProgress'", TextViewCustomFont.class);
    // rl_copy_move_progress is both a field and a click target, so it is found as a plain View
    // first and then cast to RelativeLayout; the description names both uses so a failed lookup
    // reports each of them.
    view = Utils.findRequiredView(source, R.id.rl_copy_move_progress, "field 'rlProgressStatusLayout' and method 'onProgressStatusClick'");
    target.rlProgressStatusLayout = Utils.castView(view, R.id.rl_copy_move_progress, "field 'rlProgressStatusLayout'", RelativeLayout.class);
    viewProgressStatus = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a rapid double tap reaches onProgressStatusClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProgressStatusClick();
      }
    });
    // The three backup-type rows are click targets only, so just the listener and the local
    // reference are kept.
    view = Utils.findRequiredView(source, R.id.llAutoBackup, "method 'showAutoBackupSettings'");
    viewAutoBackup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAutoBackupSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.llManualBackup, "method 'showManualBackupSettings'");
    viewManualBackup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showManualBackupSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.llSocialMediaBackup, "method 'showSocialMediaBackupSettings'");
    viewSocialMediaBackup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSocialMediaBackupSettings();
      }
    });
  }

  @Override
  public void unbind() {
    BackupTypeActivity target = this.target;
    // A second unbind() throws here instead of passing silently, because the first call already
    // nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target before anything else makes any later unbind() fail the check above.
    this.target = null;

    target.toolbar = null;
    target.nestedScrollView = null;
    target.tvAutoBackupSummary = null;
    target.tvRestore = null;
    target.rvBackupList = null;
    target.imgLoadingFiles = null;
    target.pbFileTransferOverall = null;
    target.totalProgressPercentage = null;
    target.tvTotalProgress = null;
    target.rlProgressStatusLayout = null;

    // The anonymous listeners capture the activity through target, so removing them stops the
    // views from keeping it reachable.
    viewProgressStatus.setOnClickListener(null);
    viewProgressStatus = null;
    viewAutoBackup.setOnClickListener(null);
    viewAutoBackup = null;
    viewManualBackup.setOnClickListener(null);
    viewManualBackup = null;
    viewSocialMediaBackup.setOnClickListener(null);
    viewSocialMediaBackup = null;
  }
}
