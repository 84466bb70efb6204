package com.valtalix.mz.ui.fragment.backup;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Binds each annotated view and click handler of BackupRestoreFragment by resource id.
 * findRequiredView fails if the layout lacks any of these ids.
 */
public class BackupRestoreFragment$$ViewBinder<T extends BackupRestoreFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_automatic_backup_on_off, "field 'tvAutoBackUpStatus'");
    target.tvAutoBackUpStatus = finder.castView(view, R.id.tv_automatic_backup_on_off, "field 'tvAutoBackUpStatus'");
    view = finder.findRequiredView(source, R.id.rv_backup_list, "field 'rvBackupList'");
    target.rvBackupList = finder.castView(view, R.id.rv_backup_list, "field 'rvBackupList'");
    view = finder.findRequiredView(source, R.id.tv_restore, "field 'tvRestore'");
    target.tvRestore = finder.castView(view, R.id.tv_restore, "field 'tvRestore'");
    view = finder.findRequiredView(source, R.id.tv_restore_desc, "field 'tvRestoreDesc'");
    target.tvRestoreDesc = finder.castView(view, R.id.tv_restore_desc, "field 'tvRestoreDesc'");
    view = finder.findRequiredView(source, R.id.ll_backup_restore_content, "field 'llBackupRestoreContent'");
    target.llBackupRestoreContent = finder.castView(view, R.id.ll_backup_restore_content, "field 'llBackupRestoreContent'");
    view = finder.findRequiredView(source, R.id.ll_loading_backup, "field 'llLoadingBackup'");
    target.llLoadingBackup = finder.castView(view, R.id.ll_loading_backup, "field 'llLoadingBackup'");
    view = finder.findRequiredView(source, R.id.img_deleting_loading, "field 'imgViewDeletingLoading'");
    target.imgViewDeletingLoading = finder.castView(view, R.id.img_deleting_loading, "field 'imgViewDeletingLoading'");
    view = finder.findRequiredView(source, R.id.rl_manual_backup, "method 'manualBackupClick'");
    // Debounced listeners drop rapid repeat taps, so one tap opens one BackUpTypeActivity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manualBackupClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_automatic_backup, "method 'automaticBackupClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.automaticBackupClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_social_media_backup, "method 'socialMediaBackupClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.socialMediaBackupClick(p0);
      }
    });
  }

  /**
   * Clears only the view fields. Click listeners stay on the views, which are released together
   * with the fragment's view.
   */
  @Override
  public void unbind(T target) {
    target.tvAutoBackUpStatus = null;
    target.rvBackupList = null;
    target.tvRestore = null;
    target.tvRestoreDesc = null;
    target.llBackupRestoreContent = null;
    target.llLoadingBackup = null;
    target.imgViewDeletingLoading = null;
  }
}
