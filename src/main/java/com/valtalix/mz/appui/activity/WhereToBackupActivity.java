/*
 * Hosts WhereToBackupFragment as a screen for picking where backups go, with an up arrow in the
 * toolbar. When the fragment reports a chosen location through its listener, the location is saved
 * as the automatic backup setting and the screen closes as on a back press.
 */
package com.valtalix.mz.appui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.fragments.WhereToBackupFragment;

import app.backup2.AppPreferences;

import model.BackupMode;
import model.StorageLocation;

import base.BaseActivity;

public class WhereToBackupActivity extends BaseActivity
        implements WhereToBackupFragment.OnBackUpLocationUpdatedListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_preference;
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void readIntentExtras() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select backup location");
        WhereToBackupFragment whereToBackupFragment = new WhereToBackupFragment();

        // replace puts a fresh fragment into the container on every onCreate, removing any
        // fragment already there, including one restored with the activity.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_preference, whereToBackupFragment)
                .commit();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; the base result is still returned afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackUpLocationUpdated(StorageLocation memorySource) {
        // The location is stored together with AUTOMATIC mode before the screen closes.
        AppPreferences.getInstance().setBackupValue(BackupMode.AUTOMATIC, memorySource);
        onBackPressed();
    }

}
