/*
 * Binds BackupRestoreFragment in its constructor: seven view fields and three debounced click rows
 * for manual, automatic and social media backup. The fields cover the auto-backup status, the
 * backup list, the restore texts, the content and loading containers, and a deleting indicator.
 * Unbind nulls the seven fields and the binder's target. The rows' listeners keep their captured
 * reference to the fragment.
 */
package com.valtalix.mz.ui.fragment.backup;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

/**
 * Binds each annotated view and click handler of BackupRestoreFragment by resource id.
 * findRequiredView fails if the layout lacks any of these ids.
 */
public class BackupRestoreFragment_ViewBinding implements Unbinder {
  /**
   * Set once in the constructor and nulled by unbind. That null state is what makes a repeated
   * unbind throw.
   */
  private BackupRestoreFragment target;

  public BackupRestoreFragment_ViewBinding(final BackupRestoreFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_automatic_backup_on_off, "field 'tvAutoBackUpStatus'");
    // tvAutoBackUpStatus, tvRestore and tvRestoreDesc must each be a TextViewCustomFont, and
    // castView rejects any view that is not one.
    target.tvAutoBackUpStatus = Utils.castView(view, R.id.tv_automatic_backup_on_off, "field 'tvAutoBackUpStatus'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.rv_backup_list, "field 'rvBackupList'");
    target.rvBackupList = Utils.castView(view, R.id.rv_backup_list, "field 'rvBackupList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_restore, "field 'tvRestore'");
    target.tvRestore = Utils.castView(view, R.id.tv_restore, "field 'tvRestore'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_restore_desc, "field 'tvRestoreDesc'");
    target.tvRestoreDesc = Utils.castView(view, R.id.tv_restore_desc, "field 'tvRestoreDesc'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.ll_backup_restore_content, "field 'llBackupRestoreContent'");
    target.llBackupRestoreContent = Utils.castView(view, R.id.ll_backup_restore_content, "field 'llBackupRestoreContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_loading_backup, "field 'llLoadingBackup'");
    target.llLoadingBackup = Utils.castView(view, R.id.ll_loading_backup, "field 'llLoadingBackup'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_deleting_loading, "field 'imgViewDeletingLoading'");
    target.imgViewDeletingLoading = Utils.castView(view, R.id.img_deleting_loading, "field 'imgViewDeletingLoading'", ImageView.class);
    // The three rows below are looked up only to get click listeners. The fragment holds no field
    // for them, so unbind has nothing to clear for them.
    view = Utils.findRequiredView(source, R.id.rl_manual_backup, "method 'manualBackupClick'");
    // Debounced listeners drop rapid repeat taps, so one tap opens one BackUpTypeActivity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.manualBackupClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_automatic_backup, "method 'automaticBackupClick'");
    // This listener shares the debounce flag with the other two rows. Tapping two rows before the
    // flag is re-enabled on the main thread runs only the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.automaticBackupClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_social_media_backup, "method 'socialMediaBackupClick'");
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
  public void unbind() {
    // The local copy keeps the fragment reachable after the binder's own field is cleared, so the
    // seven fields below can still be nulled.
    BackupRestoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.tvAutoBackUpStatus = null;
    target.rvBackupList = null;
    target.tvRestore = null;
    target.tvRestoreDesc = null;
    target.llBackupRestoreContent = null;
    target.llLoadingBackup = null;
    target.imgViewDeletingLoading = null;
  }
}
