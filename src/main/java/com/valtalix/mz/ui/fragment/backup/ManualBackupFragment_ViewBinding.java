/*
 * Binds ManualBackupFragment to its layout: twelve views are found and stored in the fragment's
 * fields, two of them and one unstored button forward clicks, and five switches forward their on
 * or off state to one handler per content category. The constructor runs the lookups in a fixed
 * order and throws at the first missing or mistyped view, so fields after it stay null. unbind()
 * nulls all twelve fields and may be called only once.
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

public class ManualBackupFragment_ViewBinding implements Unbinder {
  private ManualBackupFragment target;

  public ManualBackupFragment_ViewBinding(final ManualBackupFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_manual_backup_container, "field 'llManualBackupContainer'");
    target.llManualBackupContainer = Utils.castView(view, R.id.ll_manual_backup_container, "field 'llManualBackupContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_backup_location, "field 'imgBackupLocation'");
    target.imgBackupLocation = Utils.castView(view, R.id.img_backup_location, "field 'imgBackupLocation'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_location, "field 'tvBackupLocation'");
    target.tvBackupLocation = Utils.castView(view, R.id.tv_backup_location, "field 'tvBackupLocation'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_location_path, "field 'tvBackupLocationPath'");
    target.tvBackupLocationPath = Utils.castView(view, R.id.tv_backup_location_path, "field 'tvBackupLocationPath'", TextViewCustomFont.class);
    // The description names both the field and the handler, so a missing view's error message
    // shows which binding needed it.
    view = Utils.findRequiredView(source, R.id.rl_selected_manual_backup_location, "field 'rlSelectedManualBackupLocation' and method 'onSelectedManualLocationClick'");
    target.rlSelectedManualBackupLocation = Utils.castView(view, R.id.rl_selected_manual_backup_location, "field 'rlSelectedManualBackupLocation'", RelativeLayout.class);
    // The listener captures the fragment passed to the constructor, not this binding's field, so
    // it still calls onSelectedManualLocationClick after unbind() has cleared that field.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSelectedManualLocationClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_manual_backup_location, "field 'tvSelectManualBackupLocation' and method 'onSelectLocationClick'");
    target.tvSelectManualBackupLocation = Utils.castView(view, R.id.tv_select_manual_backup_location, "field 'tvSelectManualBackupLocation'", TextViewCustomFont.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSelectLocationClick(view);
      }
    });
    // Switches get a plain checked-change listener instead of a debouncing one, and it passes only
    // the new state: turning photos on calls onPhotosSelected(true), turning it off calls
    // onPhotosSelected(false).
    view = Utils.findRequiredView(source, R.id.switch_backup_item_photos, "field 'switchPhotos' and method 'onPhotosSelected'");
    target.switchPhotos = Utils.castView(view, R.id.switch_backup_item_photos, "field 'switchPhotos'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean checked) {
        // CompoundButton fires this on every change of the checked state, including one made from
        // code by setChecked with a different value, so filling the switch from stored choices
        // also reaches onPhotosSelected.
        target.onPhotosSelected(checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_backup_item_videos, "field 'switchVideos' and method 'onVideoSelected'");
    target.switchVideos = Utils.castView(view, R.id.switch_backup_item_videos, "field 'switchVideos'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean checked) {
        target.onVideoSelected(checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_backup_item_files, "field 'switchFiles' and method 'onFilesSelected'");
    target.switchFiles = Utils.castView(view, R.id.switch_backup_item_files, "field 'switchFiles'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean checked) {
        target.onFilesSelected(checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_backup_item_music, "field 'switchMusic' and method 'onMusicSelected'");
    target.switchMusic = Utils.castView(view, R.id.switch_backup_item_music, "field 'switchMusic'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean checked) {
        target.onMusicSelected(checked);
      }
    });
    // Contacts follows the same pattern as the four switches above; each category has its own
    // handler, so the fragment receives the five choices separately.
    view = Utils.findRequiredView(source, R.id.switch_backup_item_contacts, "field 'switchContacts' and method 'onContactsSelected'");
    target.switchContacts = Utils.castView(view, R.id.switch_backup_item_contacts, "field 'switchContacts'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton view, boolean checked) {
        target.onContactsSelected(checked);
      }
    });
    // tvNewBadge is stored but gets no listener.
    view = Utils.findRequiredView(source, R.id.tv_new_badge, "field 'tvNewBadge'");
    target.tvNewBadge = Utils.castView(view, R.id.tv_new_badge, "field 'tvNewBadge'", TextViewCustomFont.class);
    // The backup-now button is kept in no field; only its click reaches the fragment, through
    // onBackupNowSelected.
    view = Utils.findRequiredView(source, R.id.tv_manual_backup_now, "method 'onBackupNowSelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onBackupNowSelected(view);
      }
    });
  }

  @Override
  public void unbind() {
    ManualBackupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Nulls the views in the order they were bound so the fragment keeps none of the layout's
    // views; a second unbind() call throws above and never gets here.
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
