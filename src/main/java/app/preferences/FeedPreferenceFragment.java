/*
 * Keeps a show-all switch and the feed-card checkboxes in step: turning the switch on ticks every
 * listed box, and unticking any box turns the switch off. onCreatePreferences loads the XML and
 * registers this fragment as the change listener on the switch and on each listed box that exists.
 */
package app.preferences;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.CustomSwitchPreference;

public class FeedPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    /**
     * String resource ids of the feed box keys; any entry missing from the XML is skipped.
     */
    private int[] feedKeys = {R.string.k_storage_status,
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
            R.string.k_unopened_memories};

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Turning show-all off matches neither tick path, so the boxes keep their current states.
        if (preference.getKey().equals(getResources().getString(R.string.k_show_all_feed)) && (Boolean) newValue) {
            for (int key : feedKeys) {
                Preference pref = findPreference(getResources().getString(key));
                if (pref != null && pref instanceof CheckBoxPreference) {
                    CheckBoxPreference chk = (CheckBoxPreference) pref;
                    if (!chk.isChecked()) {
                        // setChecked does not call the change listener again, so ticking boxes
                        // here does not loop back to the switch.
                        chk.setChecked(true);
                    }
                }
            }
        } else if (preference instanceof CheckBoxPreference) {
            boolean checked = (Boolean) newValue;
            if (!checked) {
                // The cast expects the show-all preference to be a CustomSwitchPreference present
                // in the XML.
                CustomSwitchPreference autoBackupPref =
                        (CustomSwitchPreference) findPreference(getResources().getString(R.string.k_show_all_feed));
                autoBackupPref.setChecked(false);
            }
        }
        // Every change is accepted.
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.feed_preferences);
        Preference pref = findPreference(getResources().getString(R.string.k_show_all_feed));
        if (pref != null) {
            pref.setOnPreferenceChangeListener(this);
        }
        for (int key : feedKeys) {
            pref = findPreference(getResources().getString(key));
            if (pref != null) {
                pref.setOnPreferenceChangeListener(this);
            }
        }
    }
}
