package com.valtalix.mz.ui.fragment.backup;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;

/**
 * Wires the fields and handlers marked with the annotations to the views in the inflated layout.
 * Every id is required, so a missing view fails at bind time.
 */
public class SocialMediaBackupFragment$$ViewBinder<T extends SocialMediaBackupFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_backup_location, "field 'imgBackupLocation'");
    target.imgBackupLocation = finder.castView(view, R.id.img_backup_location, "field 'imgBackupLocation'");
    view = finder.findRequiredView(source, R.id.tv_backup_location, "field 'tvBackupLocation'");
    target.tvBackupLocation = finder.castView(view, R.id.tv_backup_location, "field 'tvBackupLocation'");
    view = finder.findRequiredView(source, R.id.tv_backup_location_path, "field 'tvBackupLocationPath'");
    target.tvBackupLocationPath = finder.castView(view, R.id.tv_backup_location_path, "field 'tvBackupLocationPath'");
    view = finder.findRequiredView(source, R.id.rl_selected_socila_media_backup_location, "field 'rlSelectedSocialMediaBackupLocation' and method 'onSelectedManualLocationClick'");
    target.rlSelectedSocialMediaBackupLocation = finder.castView(view, R.id.rl_selected_socila_media_backup_location, "field 'rlSelectedSocialMediaBackupLocation'");
    // Debounced, so rapid repeated clicks are collapsed into a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectedManualLocationClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_select_socila_media_backup_location, "field 'tvSelectSocialMediaBackupLocation' and method 'onSelectLocationClick'");
    target.tvSelectSocialMediaBackupLocation = finder.castView(view, R.id.tv_select_socila_media_backup_location, "field 'tvSelectSocialMediaBackupLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectLocationClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.switch_social_media_backup_item_facebook, "field 'switchFacebook' and method 'onFacebookSelected'");
    target.switchFacebook = finder.castView(view, R.id.switch_social_media_backup_item_facebook, "field 'switchFacebook'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onFacebookSelected( p1);
      }
    });
    // The Picasa switch drives onGooglePhotosSelected.
    view = finder.findRequiredView(source, R.id.switch_social_media_backup_item_picasa, "field 'switchPicasa' and method 'onGooglePhotosSelected'");
    target.switchPicasa = finder.castView(view, R.id.switch_social_media_backup_item_picasa, "field 'switchPicasa'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onGooglePhotosSelected( p1);
      }
    });
    // The Google Photos switch is bound to a field only, with no listener.
    view = finder.findRequiredView(source, R.id.switch_social_media_backup_item_google_photos, "field 'switchGooglePhotos'");
    target.switchGooglePhotos = finder.castView(view, R.id.switch_social_media_backup_item_google_photos, "field 'switchGooglePhotos'");
    view = finder.findRequiredView(source, R.id.switch_social_media_backup_item_instagram, "field 'switchInstagram' and method 'onInstagramSelected'");
    target.switchInstagram = finder.castView(view, R.id.switch_social_media_backup_item_instagram, "field 'switchInstagram'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onInstagramSelected( p1);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_socila_media_backup_now, "field 'mBackUpNow' and method 'onBackupNowSelected'");
    target.mBackUpNow = finder.castView(view, R.id.tv_socila_media_backup_now, "field 'mBackUpNow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackupNowSelected(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sv_root, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.sv_root, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.tv_social_media_backup_item_facebook_time, "field 'mFBBackedUpTime'");
    target.mFBBackedUpTime = finder.castView(view, R.id.tv_social_media_backup_item_facebook_time, "field 'mFBBackedUpTime'");
    view = finder.findRequiredView(source, R.id.tv_social_media_backup_item_instagram_time, "field 'mInstagramBackedUpTime'");
    target.mInstagramBackedUpTime = finder.castView(view, R.id.tv_social_media_backup_item_instagram_time, "field 'mInstagramBackedUpTime'");
    view = finder.findRequiredView(source, R.id.tv_social_media_backup_item_picasa_time, "field 'mPicasaBackedUpTime'");
    target.mPicasaBackedUpTime = finder.castView(view, R.id.tv_social_media_backup_item_picasa_time, "field 'mPicasaBackedUpTime'");
  }

  /**
   * Clears every bound view reference. Handlers that run after unbind will find these fields null.
   */
  @Override public void unbind(T target) {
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
