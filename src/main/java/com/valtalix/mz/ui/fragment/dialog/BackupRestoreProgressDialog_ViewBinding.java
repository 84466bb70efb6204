/*
 * Binds BackupRestoreProgressDialog to its layout: for each of five content categories, photos,
 * music, videos, files and contacts, it stores a row, an icon, a label, a value text and a
 * separator, plus the overall progress bar and its value text, a header, a setting-up container
 * with its text, a loading image and the cancel button. The lookups run in a fixed order and throw
 * at the first missing or mistyped view, leaving later fields null. Cancel and OK clicks go to the
 * dialog; unbind() nulls all thirty-two stored fields and may run only once.
 */
package com.valtalix.mz.ui.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class BackupRestoreProgressDialog_ViewBinding implements Unbinder {
  private BackupRestoreProgressDialog target;

  public BackupRestoreProgressDialog_ViewBinding(final BackupRestoreProgressDialog target, View source) {
    this.target = target;

    View view;
    // The five per-category value texts come first; each belongs with the row, icon and label
    // further down whose ids carry the same category word.
    view = Utils.findRequiredView(source, R.id.tv_backup_item_photos_val, "field 'tvBackupRestorePhotosProgressVal'");
    target.tvBackupRestorePhotosProgressVal = Utils.castView(view, R.id.tv_backup_item_photos_val, "field 'tvBackupRestorePhotosProgressVal'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_item_music_val, "field 'tvBackupRestoreMusicProgressVal'");
    target.tvBackupRestoreMusicProgressVal = Utils.castView(view, R.id.tv_backup_item_music_val, "field 'tvBackupRestoreMusicProgressVal'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_item_videos_val, "field 'tvBackupRestoreVideoProgressVal'");
    target.tvBackupRestoreVideoProgressVal = Utils.castView(view, R.id.tv_backup_item_videos_val, "field 'tvBackupRestoreVideoProgressVal'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_item_files_val, "field 'tvBackupRestoreFilesProgressVal'");
    target.tvBackupRestoreFilesProgressVal = Utils.castView(view, R.id.tv_backup_item_files_val, "field 'tvBackupRestoreFilesProgressVal'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_item_contacts_val, "field 'tvBackupRestoreContactsProgressVal'");
    target.tvBackupRestoreContactsProgressVal = Utils.castView(view, R.id.tv_backup_item_contacts_val, "field 'tvBackupRestoreContactsProgressVal'", TextViewCustomFont.class);
    // This text and pbOverallBackupRestore below cover the whole job, while the five value texts
    // above cover one category each.
    view = Utils.findRequiredView(source, R.id.tv_backup_restore_overall_progress_value, "field 'tvBackupRestoreOverallProgress'");
    target.tvBackupRestoreOverallProgress = Utils.castView(view, R.id.tv_backup_restore_overall_progress_value, "field 'tvBackupRestoreOverallProgress'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.pb_backup_restore_overall, "field 'pbOverallBackupRestore'");
    target.pbOverallBackupRestore = Utils.castView(view, R.id.pb_backup_restore_overall, "field 'pbOverallBackupRestore'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_restore_progress_header, "field 'tvHeader'");
    target.tvHeader = Utils.castView(view, R.id.tv_backup_restore_progress_header, "field 'tvHeader'", TextViewCustomFont.class);
    // The five row containers give one field per category for that category's whole line in the
    // layout.
    view = Utils.findRequiredView(source, R.id.rl_backup_progress_photos, "field 'rlPhotos'");
    target.rlPhotos = Utils.castView(view, R.id.rl_backup_progress_photos, "field 'rlPhotos'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_backup_progress_music, "field 'rlMusic'");
    target.rlMusic = Utils.castView(view, R.id.rl_backup_progress_music, "field 'rlMusic'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_backup_progress_videos, "field 'rlVideos'");
    target.rlVideos = Utils.castView(view, R.id.rl_backup_progress_videos, "field 'rlVideos'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_backup_progress_files, "field 'rlFiles'");
    target.rlFiles = Utils.castView(view, R.id.rl_backup_progress_files, "field 'rlFiles'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_backup_progress_contacts, "field 'rlContacts'");
    target.rlContacts = Utils.castView(view, R.id.rl_backup_progress_contacts, "field 'rlContacts'", RelativeLayout.class);
    // Separators go into their fields without castView, since those fields take a plain View; only
    // a missing id can fail here.
    view = Utils.findRequiredView(source, R.id.photos_view_separator, "field 'viewSeparatorPhotos'");
    target.viewSeparatorPhotos = view;
    view = Utils.findRequiredView(source, R.id.videos_view_separator, "field 'viewSeparatorVideos'");
    target.viewSeparatorVideos = view;
    view = Utils.findRequiredView(source, R.id.music_view_separator, "field 'viewSeparatorMusic'");
    target.viewSeparatorMusic = view;
    view = Utils.findRequiredView(source, R.id.file_view_separator, "field 'viewSeparatorFiles'");
    target.viewSeparatorFiles = view;
    view = Utils.findRequiredView(source, R.id.contacts_view_separator, "field 'viewSeparatorContacts'");
    target.viewSeparatorContacts = view;
    // Only the container is stored here; its text view tvSettingBackupOrRestore is found later,
    // after the cancel button, so a layout missing the cancel button leaves that text field null
    // as well.
    view = Utils.findRequiredView(source, R.id.ll_setting_backup, "field 'llSettingUpBackup'");
    target.llSettingUpBackup = Utils.castView(view, R.id.ll_setting_backup, "field 'llSettingUpBackup'", LinearLayout.class);
    // Cancel is both stored in btnCancel and wired to onCancelClick, unlike OK further down, which
    // is only wired.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    // Clicks arriving before the listener re-enables itself on the main thread are dropped, so a
    // quick double tap on Cancel calls onCancelClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setting_backup_restore, "field 'tvSettingBackupOrRestore'");
    target.tvSettingBackupOrRestore = Utils.castView(view, R.id.tv_setting_backup_restore, "field 'tvSettingBackupOrRestore'", TextViewCustomFont.class);
    // The field name and the id differ here, img_loading_storage_details against imgViewLoading,
    // so search by both when changing the layout or the dialog.
    view = Utils.findRequiredView(source, R.id.img_loading_storage_details, "field 'imgViewLoading'");
    target.imgViewLoading = Utils.castView(view, R.id.img_loading_storage_details, "field 'imgViewLoading'", ImageView.class);
    // The icon and label pairs follow per category in the order photos, music, videos, files,
    // contacts, each stored in its own field.
    view = Utils.findRequiredView(source, R.id.img_backup_item_photos, "field 'imgBackupItemPhotos'");
    target.imgBackupItemPhotos = Utils.castView(view, R.id.img_backup_item_photos, "field 'imgBackupItemPhotos'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_item_photos, "field 'tvBackupItemPhotos'");
    target.tvBackupItemPhotos = Utils.castView(view, R.id.tv_backup_item_photos, "field 'tvBackupItemPhotos'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.img_backup_item_music, "field 'imgBackupItemMusic'");
    target.imgBackupItemMusic = Utils.castView(view, R.id.img_backup_item_music, "field 'imgBackupItemMusic'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_item_music, "field 'tvBackupItemMusic'");
    target.tvBackupItemMusic = Utils.castView(view, R.id.tv_backup_item_music, "field 'tvBackupItemMusic'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.img_backup_item_videos, "field 'imgBackupItemVideo'");
    target.imgBackupItemVideo = Utils.castView(view, R.id.img_backup_item_videos, "field 'imgBackupItemVideo'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_item_videos, "field 'tvBackupItemVideo'");
    target.tvBackupItemVideo = Utils.castView(view, R.id.tv_backup_item_videos, "field 'tvBackupItemVideo'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.img_backup_item_files, "field 'imgBackupItemFiles'");
    target.imgBackupItemFiles = Utils.castView(view, R.id.img_backup_item_files, "field 'imgBackupItemFiles'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_item_files, "field 'tvBackupItemFiles'");
    target.tvBackupItemFiles = Utils.castView(view, R.id.tv_backup_item_files, "field 'tvBackupItemFiles'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.img_backup_item_contacts, "field 'imgBackupItemContacts'");
    target.imgBackupItemContacts = Utils.castView(view, R.id.img_backup_item_contacts, "field 'imgBackupItemContacts'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_item_contacts, "field 'tvBackupItemContacts'");
    target.tvBackupItemContacts = Utils.castView(view, R.id.tv_backup_item_contacts, "field 'tvBackupItemContacts'", TextViewCustomFont.class);
    // OK is kept in no field; its clicks reach onOkClick, and unbind() therefore has nothing of it
    // to clear.
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onOkClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BackupRestoreProgressDialog target = this.target;
    // unbind() reads the target once into a local so it can clear this binding's reference before
    // nulling the dialog's fields; a second call finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Every stored view field is nulled in binding order, so the dialog holds none of the layout's
    // views after unbind(); the click listeners set above stay on the views.
    target.tvBackupRestorePhotosProgressVal = null;
    target.tvBackupRestoreMusicProgressVal = null;
    target.tvBackupRestoreVideoProgressVal = null;
    target.tvBackupRestoreFilesProgressVal = null;
    target.tvBackupRestoreContactsProgressVal = null;
    target.tvBackupRestoreOverallProgress = null;
    target.pbOverallBackupRestore = null;
    target.tvHeader = null;
    target.rlPhotos = null;
    target.rlMusic = null;
    target.rlVideos = null;
    target.rlFiles = null;
    target.rlContacts = null;
    // The separators are cleared like the typed fields, although they were stored as plain View
    // without a type check.
    target.viewSeparatorPhotos = null;
    target.viewSeparatorVideos = null;
    target.viewSeparatorMusic = null;
    target.viewSeparatorFiles = null;
    target.viewSeparatorContacts = null;
    target.llSettingUpBackup = null;
    target.btnCancel = null;
    target.tvSettingBackupOrRestore = null;
    target.imgViewLoading = null;
    target.imgBackupItemPhotos = null;
    target.tvBackupItemPhotos = null;
    target.imgBackupItemMusic = null;
    target.tvBackupItemMusic = null;
    target.imgBackupItemVideo = null;
    target.tvBackupItemVideo = null;
    target.imgBackupItemFiles = null;
    target.tvBackupItemFiles = null;
    target.imgBackupItemContacts = null;
    target.tvBackupItemContacts = null;
  }
}
