/*
 * Shows the automatic-backup preference screen from AutoBackupFragment under a toolbar with an up
 * button. When a nested preference screen is opened, a new instance of this activity starts with
 * that screen's key in the "key" extra, and onCreate passes the key to its fragment as the root.
 * Each instance therefore shows one level of the preference tree. The activity also handles the
 * permission result for request 2222: it saves the contacts automatic-backup flag and mirrors it
 * in the fragment's checkbox.
 */
package com.valtalix.mz.appui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;

import app.preferences.AutoBackupFragment;

import app.backup2.AppPreferences;

import model.BackupMode;
import model.FileCategory;

import base.BaseActivity;

public class AutoBackupSettingsActivity extends BaseActivity
    implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

  private AutoBackupFragment settingsFragment;

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @Override
  public void readIntentExtras() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    // setSupportActionBar has just set the action bar, so getSupportActionBar is not null here.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    settingsFragment = new AutoBackupFragment();

    String rootKey = getIntent().getStringExtra("key");

    // With no key, as on the first launch, the fragment gets no arguments and shows the top-level
    // preference screen.
    if (rootKey != null) {

      Bundle bundle = new Bundle();
      // This is the argument key that PreferenceFragmentCompat reads for the root preference key.
      bundle.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootKey);
      settingsFragment.setArguments(bundle);
    }

    getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_preference, settingsFragment).commit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // The item is not consumed here; the call still goes on to super below.
      onBackPressed();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_preference;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      // contacts permission requested for automatic backup
      case 2222:
        // An empty result array, as when the request is cancelled, counts as denied and stores
        // false.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          AppPreferences.getInstance().setBackupValueFor(BackupMode.AUTOMATIC, FileCategory.CONTACTS, true);
          // The fragment may already be detached when the result arrives, so the checkbox is
          // updated only while it is attached.
          if (settingsFragment != null && !settingsFragment.isDetached()) {
            settingsFragment.setContactsChecked(true);
          }
        } else {
          AppPreferences.getInstance()
              .setBackupValueFor(BackupMode.AUTOMATIC, FileCategory.CONTACTS, false);
          if (settingsFragment != null && !settingsFragment.isDetached()) {
            settingsFragment.setContactsChecked(false);
          }
        }
        break;
    }
  }

  @Override
  public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
    Intent intent = new Intent(this, AutoBackupSettingsActivity.class);
    intent.putExtra("key", pref.getKey());
    startActivity(intent);

    // Returning true tells the fragment the screen change was handled, so it does not navigate
    // itself.
    return true;
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }
}
