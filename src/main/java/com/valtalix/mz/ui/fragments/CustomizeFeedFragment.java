package com.valtalix.mz.ui.fragments;

import android.os.Bundle;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.widget.CustomSwitchPreference;

/**
 * Preference screen for the feed: turning on the "show all" switch checks every feed item, and
 * unchecking any item turns the switch off.
 */
public class CustomizeFeedFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    /**
     * Keys of the individual feed checkboxes that the "show all" switch drives; a key missing from
     * the XML is skipped.
     */
    private int[] feedList = new int[] {
            R.string.k_storage_status,
            R.string.k_recent_files,
            R.string.k_recent_videos,
            R.string.k_recent_photos,
            R.string.k_recent_songs,
            R.string.k_storage_full_reminder,
            R.string.k_backup_reminder,
            R.string.k_cleanup_reminder,
            R.string.k_old_files,
            R.string.k_how_to_cards,
            R.string.k_setup_backup,
            R.string.k_cleanup_setup,
            R.string.k_connect_cloud_storages,
            R.string.k_create_new_memory,
            R.string.k_day_last_year,
            R.string.k_this_location,
            R.string.k_unopened_memories
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.feed_preferences);

        Preference pref = findPreference(getResources().getString(R.string.k_show_all_feed));
        if (pref != null)
            pref.setOnPreferenceChangeListener(this);

        // Every feed item reports to this fragment so that unchecking one can clear the "show all"
        // switch.
        for (int key: feedList) {
            pref = findPreference(getResources().getString(key));
            if (pref != null)
                pref.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only turning "show all" on cascades; turning it off leaves the items as they are.
        if (preference.getKey().equals(getResources().getString(R.string.k_show_all_feed)) && (Boolean)newValue) {
            for (int key: feedList) {
                Preference pref = findPreference(getResources().getString(key));
                // Already-checked items are skipped, so their state is not rewritten.
                if (pref != null && pref instanceof CheckBoxPreference && !((CheckBoxPreference) pref).isChecked())
                    ((CheckBoxPreference)pref).setChecked(true);
            }
        } else {
            // Any checkbox being unchecked clears "show all"; the switch is cast to
            // CustomSwitchPreference and must exist under that key or this throws.
            if (preference instanceof CheckBoxPreference && !(Boolean)newValue)
                ((CustomSwitchPreference)findPreference(getResources().getString(R.string.k_show_all_feed))).setChecked(false);
        }

        // Returning true always accepts the change the user made.
        return true;
    }
}
