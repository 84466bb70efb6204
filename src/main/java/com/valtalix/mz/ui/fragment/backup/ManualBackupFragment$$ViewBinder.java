package com.valtalix.mz.ui.fragment.backup;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Wires each bound field and handler by view id. Each id must exist in the layout passed as
 * source.
 */
public class ManualBackupFragment$$ViewBinder<T extends ManualBackupFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so every view
    // listed here is mandatory.
    view = finder.findRequiredView(source, R.id.ll_manual_backup_container, "field 'llManualBackupContainer'");
    target.llManualBackupContainer = finder.castView(view, R.id.ll_manual_backup_container, "field 'llManualBackupContainer'");
    view = finder.findRequiredView(source, R.id.img_backup_location, "field 'imgBackupLocation'");
    target.imgBackupLocation = finder.castView(view, R.id.img_backup_location, "field 'imgBackupLocation'");
    view = finder.findRequiredView(source, R.id.tv_backup_location, "field 'tvBackupLocation'");
    target.tvBackupLocation = finder.castView(view, R.id.tv_backup_location, "field 'tvBackupLocation'");
    view = finder.findRequiredView(source, R.id.tv_backup_location_path, "field 'tvBackupLocationPath'");
    target.tvBackupLocationPath = finder.castView(view, R.id.tv_backup_location_path, "field 'tvBackupLocationPath'");
    // This view serves both as a field and as a click target, so the description names both.
    view = finder.findRequiredView(source, R.id.rl_selected_manual_backup_location, "field 'rlSelectedManualBackupLocation' and method 'onSelectedManualLocationClick'");
    target.rlSelectedManualBackupLocation = finder.castView(view, R.id.rl_selected_manual_backup_location, "field 'rlSelectedManualBackupLocation'");
    // The debouncing listener drops rapid repeat taps, so the click is not handled twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSelectedManualLocationClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_select_manual_backup_location, "field 'tvSelectManualBackupLocation' and method 'onSelectLocationClick'");
    target.tvSelectManualBackupLocation = finder.castView(view, R.id.tv_select_manual_backup_location, "field 'tvSelectManualBackupLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSelectLocationClick(view);
      }
    });
    // Checked-change listeners fire on programmatic setChecked as well as on user taps, so the
    // preference code in the fragment runs in both cases.
    view = finder.findRequiredView(source, R.id.switch_backup_item_photos, "field 'switchPhotos' and method 'onPhotosSelected'");
    target.switchPhotos = finder.castView(view, R.id.switch_backup_item_photos, "field 'switchPhotos'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean checked) {
        target.onPhotosSelected(checked);
      }
    });
    view = finder.findRequiredView(source, R.id.switch_backup_item_videos, "field 'switchVideos' and method 'onVideoSelected'");
    target.switchVideos = finder.castView(view, R.id.switch_backup_item_videos, "field 'switchVideos'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean checked) {
        target.onVideoSelected(checked);
      }
    });
    view = finder.findRequiredView(source, R.id.switch_backup_item_files, "field 'switchFiles' and method 'onFilesSelected'");
    target.switchFiles = finder.castView(view, R.id.switch_backup_item_files, "field 'switchFiles'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean checked) {
        target.onFilesSelected(checked);
      }
    });
    view = finder.findRequiredView(source, R.id.switch_backup_item_music, "field 'switchMusic' and method 'onMusicSelected'");
    target.switchMusic = finder.castView(view, R.id.switch_backup_item_music, "field 'switchMusic'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean checked) {
        target.onMusicSelected(checked);
      }
    });
    // Contacts toggles go through onContactsSelected, which may request permissions instead of
    // storing the value.
    view = finder.findRequiredView(source, R.id.switch_backup_item_contacts, "field 'switchContacts' and method 'onContactsSelected'");
    target.switchContacts = finder.castView(view, R.id.switch_backup_item_contacts, "field 'switchContacts'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean checked) {
        target.onContactsSelected(checked);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_new_badge, "field 'tvNewBadge'");
    target.tvNewBadge = finder.castView(view, R.id.tv_new_badge, "field 'tvNewBadge'");
    // Bound only for the click; the fragment holds no field for this view.
    view = finder.findRequiredView(source, R.id.tv_manual_backup_now, "method 'onBackupNowSelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onBackupNowSelected(view);
      }
    });
  }

  /**
   * Clears every bound view reference so the fragment does not keep views alive after unbinding.
   * Listeners stay on the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.llManualBackupContainer = null;
    target.imgBackupLocation = null;
    target.tvBackupLocation = null;
    target.tvBackupLocationPath = null;
    target.rlSelectedManualBackupLocation = null;
    target.tvSelectManualBackupLocation = null;
    target.switchPhotos = null;
    target.switchVideos = null;
    target.switchFiles = null;
    target.switchMusic = null;
    target.switchContacts = null;
    target.tvNewBadge = null;
  }
}
