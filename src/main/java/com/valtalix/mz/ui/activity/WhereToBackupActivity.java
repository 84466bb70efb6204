/*
 * Screen for choosing where automatic backups are stored. It shows a toolbar with an up arrow and
 * hosts a location-picking fragment, which reports the chosen memory source back through the
 * listener interface. The choice is saved in app preferences as the automatic backup location, and
 * the screen then closes.
 */
package com.valtalix.mz.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.fragments.WhereToBackupFragment;

public class WhereToBackupActivity extends BaseActivity implements WhereToBackupFragment.BackupLocationListener
{
    @Override
    public boolean isDrawerEnabled()
    {
        return false;
    }

    @BindView(R.id.toolbar) Toolbar toolbar;

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_preference;
    }

    @Override
    public void onViewReady()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Binding runs after super.onCreate, so the toolbar field is filled before the action bar
        // setup below reads it.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select backup location");


        WhereToBackupFragment preferenceFragment = new WhereToBackupFragment();
        // replace swaps out any fragment already in the container, so a recreated activity shows
        // one picker instead of adding a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_preference,preferenceFragment).commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like back; the super result is still returned for every
        // item.
        if (id == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackupLocationSelected(MemorySource memorySource) {
        // Only the automatic backup type is updated; the screen then closes through the normal
        // back path.
        AppPreferences.getInstance().setBackupLocation(BackupType.AUTOMATIC, memorySource);
        onBackPressed();
    }
}
