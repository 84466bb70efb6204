/*
 * Binds AutomaticBackupFragment to its layout: fifteen view fields, six checked-change listeners
 * on its Switches and three debounced click listeners, all resolved in the constructor. Each
 * Switch listener passes only the new checked state to a fragment method and drops the button
 * argument. Each click listener passes the clicked view. Unbind clears the fifteen fields and the
 * binder's own target, and the listeners stay attached.
 */
package com.valtalix.mz.ui.fragment.backup;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

/**
 * Wires the layout views to the fragment's fields and connects each listener to its annotated
 * method. Each field name and method name here must match the fragment.
 */
public class AutomaticBackupFragment_ViewBinding implements Unbinder {
  /**
   * The anonymous listeners capture the constructor's final target parameter, not this field.
   * Clearing it in unbind therefore does not stop them from calling the fragment.
   */
  private com.valtalix.mz.ui.fragment.backup.AutomaticBackupFragment target;

  public AutomaticBackupFragment_ViewBinding(final com.valtalix.mz.ui.fragment.backup.AutomaticBackupFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.switch_auto_backup_on_off, "field 'switchAutoBackupOnOff' and method 'onChecked'");
    // The same view is cast to Switch for the field and then to CompoundButton for the listener.
    // The second cast holds because Switch extends CompoundButton.
    target.switchAutoBackupOnOff = Utils.castView(view, R.id.switch_auto_backup_on_off, "field 'switchAutoBackupOnOff'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          // Only the new checked state reaches onChecked. The listener also fires when code calls
          // setChecked with a different value, so setting this switch from code runs onChecked as
          // well.
          target.onChecked(p1);
        }
      });
    // rlWhereToBackup is both a field and a click target, which is why its lookup description
    // names the field and the method.
    view = Utils.findRequiredView(source, R.id.rl_where_to_backup, "field 'rlWhereToBackup' and method 'onSelectedManualLocationClick'");
    target.rlWhereToBackup = Utils.castView(view, R.id.rl_where_to_backup, "field 'rlWhereToBackup'", RelativeLayout.class);
    // DebouncingOnClickListener drops repeated clicks arriving before the next frame. This keeps a
    // double tap from opening the picker twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSelectedManualLocationClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.tv_select_auto_backup_location, "field 'tvSelectAutoBackupLocation' and method 'onSelectLocationClick'");
    target.tvSelectAutoBackupLocation = Utils.castView(view, R.id.tv_select_auto_backup_location, "field 'tvSelectAutoBackupLocation'", TextViewCustomFont.class);
    // The debounce flag in DebouncingOnClickListener is shared by every instance. A tap on one
    // debounced view therefore also ignores taps on the other debounced views until the flag is
    // re-enabled on the main thread.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSelectLocationClick(p0);
        }
      });
    // The next four views are display-only: they get fields but no listener, so their ids need
    // only exist and match their types.
    view = Utils.findRequiredView(source, R.id.img_backup_where, "field 'imgBackupWhere'");
    target.imgBackupWhere = Utils.castView(view, R.id.img_backup_where, "field 'imgBackupWhere'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_where, "field 'tvBackupWhere'");
    target.tvBackupWhere = Utils.castView(view, R.id.tv_backup_where, "field 'tvBackupWhere'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_where_path, "field 'tvWherePath'");
    target.tvWherePath = Utils.castView(view, R.id.tv_backup_where_path, "field 'tvWherePath'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_backup, "field 'tvBackUpStatus'");
    target.tvBackUpStatus = Utils.castView(view, R.id.tv_backup, "field 'tvBackUpStatus'", TextViewCustomFont.class);
    // Each of the five item switches calls its own fragment method with the checked state. The
    // switch itself is not passed, so a handler that needs it reads it from its field.
    view = Utils.findRequiredView(source, R.id.switch_backup_item_photos, "field 'switchPhotos' and method 'onPhotosSelected'");
    target.switchPhotos = Utils.castView(view, R.id.switch_backup_item_photos, "field 'switchPhotos'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onPhotosSelected(p1);
        }
      });
    view = Utils.findRequiredView(source, R.id.switch_backup_item_videos, "field 'switchVideos' and method 'onVideoSelected'");
    target.switchVideos = Utils.castView(view, R.id.switch_backup_item_videos, "field 'switchVideos'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onVideoSelected(p1);
        }
      });
    view = Utils.findRequiredView(source, R.id.switch_backup_item_files, "field 'switchFiles' and method 'onFilesSelected'");
    target.switchFiles = Utils.castView(view, R.id.switch_backup_item_files, "field 'switchFiles'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onFilesSelected(p1);
        }
      });
    view = Utils.findRequiredView(source, R.id.switch_backup_item_music, "field 'switchMusic' and method 'onMusicSelected'");
    target.switchMusic = Utils.castView(view, R.id.switch_backup_item_music, "field 'switchMusic'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onMusicSelected(p1);
        }
      });
    view = Utils.findRequiredView(source, R.id.switch_backup_item_contacts, "field 'switchContacts' and method 'onContactsSelected'");
    target.switchContacts = Utils.castView(view, R.id.switch_backup_item_contacts, "field 'switchContacts'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onContactsSelected(p1);
        }
      });
    view = Utils.findRequiredView(source, R.id.tv_backup_when, "field 'tvBackupWhen'");
    target.tvBackupWhen = Utils.castView(view, R.id.tv_backup_when, "field 'tvBackupWhen'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.ll_auto_backup, "field 'llAutoBackup'");
    target.llAutoBackup = Utils.castView(view, R.id.ll_auto_backup, "field 'llAutoBackup'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_new_badge, "field 'tvNewBadge'");
    target.tvNewBadge = Utils.castView(view, R.id.tv_new_badge, "field 'tvNewBadge'", TextViewCustomFont.class);
    // This view only needs a click handler, so no field is assigned and unbind has nothing to
    // clear for it.
    view = Utils.findRequiredView(source, R.id.rl_when_to_backup, "method 'onWhenToBackupClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Hands the row view to the fragment, which has no field for this row.
          target.onWhenToBackupClicked(p0);
        }
      });
  }

  /**
   * Clears only the field references. The listeners set in bind stay on the views.
   */
  @Override
  public void unbind() {
    // The target is read into a local first, so the binder's field can be cleared before the
    // fifteen view fields are nulled through the local copy.
    com.valtalix.mz.ui.fragment.backup.AutomaticBackupFragment target = this.target;
    // A second unbind ends here, since the first one left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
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
