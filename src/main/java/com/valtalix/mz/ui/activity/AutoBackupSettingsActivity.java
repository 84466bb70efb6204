/*
 * Hosts the automatic-backup preference fragment under a toolbar and opens each nested preference
 * screen as a new instance of itself. The screen's key is passed as the "key" extra and becomes
 * the fragment's root. It also handles the result of the contacts permission request. It stores
 * whether automatic contacts backup is on, and pushes the same value into the fragment if that
 * fragment is still attached.
 */
package com.valtalix.mz.ui.activity;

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
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.prefs.AppPreferences;
import com.valtalix.mz.ui.fragments.AutoBackupSettingsFragment;
import com.valtalix.mz.ui.utils.ConstantUtils;

public class AutoBackupSettingsActivity extends BaseActivity
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private AutoBackupSettingsFragment preferenceFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_preference;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields annotated with BindView stay null until this call, so the toolbar can only be
        // used after it.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the previous line, so it is not null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AnalyticsTracker.getInstance().tagScreen("Automatic Backup");
        preferenceFragment = new AutoBackupSettingsFragment();
        // The key is null on a plain launch, so the fragment shows the whole tree; a nested-screen
        // launch carries that screen's key.
        String rootKey = getIntent().getStringExtra("key");
        if (rootKey != null) {
            Bundle bundle = new Bundle();
            // PreferenceFragmentCompat reads this argument to pick the screen with this key as its
            // root.
            bundle.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootKey);
            preferenceFragment.setArguments(bundle);
        }
        // replace swaps out any fragment already in the container, such as one restored after
        // recreation, so the visible fragment is the one held in preferenceFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_preference, preferenceFragment).commit();
    }

    @Override
    public void onPostCreate() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow behaves like back; the event is still passed to super, and super's result
        // is returned.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
        Intent intent = new Intent(this, AutoBackupSettingsActivity.class);
        intent.putExtra("key", preferenceScreen.getKey());
        startActivity(intent);
        return true;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 2222: contacts permission request
        if (requestCode == ConstantUtils.REQUEST_CONTACT) {
            // An empty result array, which Android returns when the request is interrupted, is
            // treated as a denial and turns the setting off.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // The preference is saved before the fragment is touched, so the choice persists even
            // when the fragment is detached and cannot be updated.
            AppPreferences.getInstance().setBackupEnabled(BackupType.AUTOMATIC, FileType.CONTACTS, true);
            if (preferenceFragment != null && !preferenceFragment.isDetached()) {
                preferenceFragment.setContactsBackupEnabled(true);
            }
        } else {
            AppPreferences.getInstance().setBackupEnabled(BackupType.AUTOMATIC, FileType.CONTACTS, false);
            if (preferenceFragment != null && !preferenceFragment.isDetached()) {
                preferenceFragment.setContactsBackupEnabled(false);
            }
        }
    }
}
}
