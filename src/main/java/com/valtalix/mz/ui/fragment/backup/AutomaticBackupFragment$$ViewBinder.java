package com.valtalix.mz.ui.fragment.backup;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Wires the layout views to the fragment's fields and connects each listener to its annotated
 * method. Each field name and method name here must match the fragment.
 */
public class AutomaticBackupFragment$$ViewBinder<T extends com.valtalix.mz.ui.fragment.backup.AutomaticBackupFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.switch_auto_backup_on_off, "field 'switchAutoBackupOnOff' and method 'onChecked'");
    target.switchAutoBackupOnOff = finder.castView(view, R.id.switch_auto_backup_on_off, "field 'switchAutoBackupOnOff'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onChecked(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_where_to_backup, "field 'rlWhereToBackup' and method 'onSelectedManualLocationClick'");
    target.rlWhereToBackup = finder.castView(view, R.id.rl_where_to_backup, "field 'rlWhereToBackup'");
    // DebouncingOnClickListener drops repeated clicks arriving before the next frame. This keeps a
    // double tap from opening the picker twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSelectedManualLocationClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_select_auto_backup_location, "field 'tvSelectAutoBackupLocation' and method 'onSelectLocationClick'");
    target.tvSelectAutoBackupLocation = finder.castView(view, R.id.tv_select_auto_backup_location, "field 'tvSelectAutoBackupLocation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSelectLocationClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.img_backup_where, "field 'imgBackupWhere'");
    target.imgBackupWhere = finder.castView(view, R.id.img_backup_where, "field 'imgBackupWhere'");
    view = finder.findRequiredView(source, R.id.tv_backup_where, "field 'tvBackupWhere'");
    target.tvBackupWhere = finder.castView(view, R.id.tv_backup_where, "field 'tvBackupWhere'");
    view = finder.findRequiredView(source, R.id.tv_backup_where_path, "field 'tvWherePath'");
    target.tvWherePath = finder.castView(view, R.id.tv_backup_where_path, "field 'tvWherePath'");
    view = finder.findRequiredView(source, R.id.tv_backup, "field 'tvBackUpStatus'");
    target.tvBackUpStatus = finder.castView(view, R.id.tv_backup, "field 'tvBackUpStatus'");
    view = finder.findRequiredView(source, R.id.switch_backup_item_photos, "field 'switchPhotos' and method 'onPhotosSelected'");
    target.switchPhotos = finder.castView(view, R.id.switch_backup_item_photos, "field 'switchPhotos'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onPhotosSelected(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.switch_backup_item_videos, "field 'switchVideos' and method 'onVideoSelected'");
    target.switchVideos = finder.castView(view, R.id.switch_backup_item_videos, "field 'switchVideos'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onVideoSelected(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.switch_backup_item_files, "field 'switchFiles' and method 'onFilesSelected'");
    target.switchFiles = finder.castView(view, R.id.switch_backup_item_files, "field 'switchFiles'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onFilesSelected(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.switch_backup_item_music, "field 'switchMusic' and method 'onMusicSelected'");
    target.switchMusic = finder.castView(view, R.id.switch_backup_item_music, "field 'switchMusic'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onMusicSelected(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.switch_backup_item_contacts, "field 'switchContacts' and method 'onContactsSelected'");
    target.switchContacts = finder.castView(view, R.id.switch_backup_item_contacts, "field 'switchContacts'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onContactsSelected(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_backup_when, "field 'tvBackupWhen'");
    target.tvBackupWhen = finder.castView(view, R.id.tv_backup_when, "field 'tvBackupWhen'");
    view = finder.findRequiredView(source, R.id.ll_auto_backup, "field 'llAutoBackup'");
    target.llAutoBackup = finder.castView(view, R.id.ll_auto_backup, "field 'llAutoBackup'");
    view = finder.findRequiredView(source, R.id.tv_new_badge, "field 'tvNewBadge'");
    target.tvNewBadge = finder.castView(view, R.id.tv_new_badge, "field 'tvNewBadge'");
    // This view only needs a click handler, so no field is assigned and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.rl_when_to_backup, "method 'onWhenToBackupClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onWhenToBackupClicked(p0);
        }
      });
  }

  /**
   * Clears only the field references. The listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.switchAutoBackupOnOff = null;
    target.rlWhereToBackup = null;
    target.tvSelectAutoBackupLocation = null;
    target.imgBackupWhere = null;
    target.tvBackupWhere = null;
    target.tvWherePath = null;
    target.tvBackUpStatus = null;
    target.switchPhotos = null;
    target.switchVideos = null;
    target.switchFiles = null;
    target.switchMusic = null;
    target.switchContacts = null;
    target.tvBackupWhen = null;
    target.llAutoBackup = null;
    target.tvNewBadge = null;
  }
}
