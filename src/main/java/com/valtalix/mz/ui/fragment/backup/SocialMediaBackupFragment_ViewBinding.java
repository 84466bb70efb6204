/*
 * Binds SocialMediaBackupFragment: location display views, two location click targets, four
 * service switches, a backup-now button, the scroll container and three last-backup time labels.
 * Three of the switches forward their checked state to fragment methods, and the Google Photos
 * switch only gets a field. Unbind nulls all fourteen fields and the binder's target. The
 * listeners capture the constructor's target parameter, so they stay attached and still call the
 * fragment.
 */
package com.valtalix.mz.ui.fragment.backup;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

/**
 * Wires the fields and handlers marked with the annotations to the views in the inflated layout.
 * Every id is required, so a missing view fails at bind time.
 */
public class SocialMediaBackupFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and a repeated unbind finds it null and throws.
   */
  private SocialMediaBackupFragment target;

  public SocialMediaBackupFragment_ViewBinding(final SocialMediaBackupFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_backup_location, "field 'imgBackupLocation'");
    target.imgBackupLocation = Utils.castView(view, R.id.img_backup_location, "field 'imgBackupLocation'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_location, "field 'tvBackupLocation'");
    target.tvBackupLocation = Utils.castView(view, R.id.tv_backup_location, "field 'tvBackupLocation'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_backup_location_path, "field 'tvBackupLocationPath'");
    target.tvBackupLocationPath = Utils.castView(view, R.id.tv_backup_location_path, "field 'tvBackupLocationPath'", TextViewCustomFont.class);
    // This RelativeLayout is both a field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.rl_selected_socila_media_backup_location, "field 'rlSelectedSocialMediaBackupLocation' and method 'onSelectedManualLocationClick'");
    target.rlSelectedSocialMediaBackupLocation = Utils.castView(view, R.id.rl_selected_socila_media_backup_location, "field 'rlSelectedSocialMediaBackupLocation'", RelativeLayout.class);
    // Debounced, so rapid repeated clicks are collapsed into a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectedManualLocationClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_socila_media_backup_location, "field 'tvSelectSocialMediaBackupLocation' and method 'onSelectLocationClick'");
    target.tvSelectSocialMediaBackupLocation = Utils.castView(view, R.id.tv_select_socila_media_backup_location, "field 'tvSelectSocialMediaBackupLocation'", TextViewCustomFont.class);
    // The select-location text and the selected-location row call two different handlers,
    // onSelectLocationClick and onSelectedManualLocationClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectLocationClick(p0);
      }
    });
    // switchFacebook is cast to Switch for the field, and then the same view is cast to
    // CompoundButton to attach the listener. Both casts hold because Switch extends
    // CompoundButton.
    view = Utils.findRequiredView(source, R.id.switch_social_media_backup_item_facebook, "field 'switchFacebook' and method 'onFacebookSelected'");
    target.switchFacebook = Utils.castView(view, R.id.switch_social_media_backup_item_facebook, "field 'switchFacebook'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is passed. A setChecked call from code that changes the state
        // also ends up here, not only user taps.
        target.onFacebookSelected( p1);
      }
    });
    // The Picasa switch drives onGooglePhotosSelected.
    view = Utils.findRequiredView(source, R.id.switch_social_media_backup_item_picasa, "field 'switchPicasa' and method 'onGooglePhotosSelected'");
    target.switchPicasa = Utils.castView(view, R.id.switch_social_media_backup_item_picasa, "field 'switchPicasa'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Fires for the Picasa switch only. Toggling switchGooglePhotos calls no fragment method
        // from this binder.
        target.onGooglePhotosSelected( p1);
      }
    });
    // The Google Photos switch is bound to a field only, with no listener.
    view = Utils.findRequiredView(source, R.id.switch_social_media_backup_item_google_photos, "field 'switchGooglePhotos'");
    target.switchGooglePhotos = Utils.castView(view, R.id.switch_social_media_backup_item_google_photos, "field 'switchGooglePhotos'", Switch.class);
    view = Utils.findRequiredView(source, R.id.switch_social_media_backup_item_instagram, "field 'switchInstagram' and method 'onInstagramSelected'");
    target.switchInstagram = Utils.castView(view, R.id.switch_social_media_backup_item_instagram, "field 'switchInstagram'", Switch.class);
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // onInstagramSelected, like the Facebook and Picasa handlers, receives only a boolean.
        target.onInstagramSelected( p1);
      }
    });
    // The backup-now text is both a field, mBackUpNow, and a debounced click target.
    view = Utils.findRequiredView(source, R.id.tv_socila_media_backup_now, "field 'mBackUpNow' and method 'onBackupNowSelected'");
    target.mBackUpNow = Utils.castView(view, R.id.tv_socila_media_backup_now, "field 'mBackUpNow'", TextViewCustomFont.class);
    // Debounce state is shared across all DebouncingOnClickListener instances. A tap here right
    // after a tap on either location view is ignored until the flag is re-enabled on the main
    // thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackupNowSelected(p0);
      }
    });
    // The remaining four views are field-only: the scroll container and three per-service time
    // labels.
    view = Utils.findRequiredView(source, R.id.sv_root, "field 'scrollView'");
    target.scrollView = Utils.castView(view, R.id.sv_root, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.tv_social_media_backup_item_facebook_time, "field 'mFBBackedUpTime'");
    // Time labels exist for Facebook, Instagram and Picasa, and the Google Photos switch has none.
    target.mFBBackedUpTime = Utils.castView(view, R.id.tv_social_media_backup_item_facebook_time, "field 'mFBBackedUpTime'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_social_media_backup_item_instagram_time, "field 'mInstagramBackedUpTime'");
    target.mInstagramBackedUpTime = Utils.castView(view, R.id.tv_social_media_backup_item_instagram_time, "field 'mInstagramBackedUpTime'", TextViewCustomFont.class);
    view = Utils.findRequiredView(source, R.id.tv_social_media_backup_item_picasa_time, "field 'mPicasaBackedUpTime'");
    target.mPicasaBackedUpTime = Utils.castView(view, R.id.tv_social_media_backup_item_picasa_time, "field 'mPicasaBackedUpTime'", TextViewCustomFont.class);
  }

  /**
   * Clears every bound view reference. Handlers that run after unbind will find these fields null.
   */
  @Override
  public void unbind() {
    // The local copy allows target to be nulled first while the fourteen fields are still reached
    // through it.
    SocialMediaBackupFragment target = this.target;
    // Reached on a second unbind, since the first left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.imgBackupLocation = null;
    target.tvBackupLocation = null;
    target.tvBackupLocationPath = null;
    target.rlSelectedSocialMediaBackupLocation = null;
    target.tvSelectSocialMediaBackupLocation = null;
    target.switchFacebook = null;
    target.switchPicasa = null;
    target.switchGooglePhotos = null;
    target.switchInstagram = null;
    target.mBackUpNow = null;
    target.scrollView = null;
    target.mFBBackedUpTime = null;
    target.mInstagramBackedUpTime = null;
    target.mPicasaBackedUpTime = null;
  }
}
