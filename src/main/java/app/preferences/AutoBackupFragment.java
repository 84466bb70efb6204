/*
 * Drives the automatic-backup settings screens: the main screen (on/off switch, per-category
 * boxes, destination and schedule rows) and the weekday sub-screen, chosen by the root key passed
 * to onCreatePreferences. Every change is mirrored into the AppPreferences singleton, and onResume
 * reads it back into the row titles. Checkbox and switch changes pass through onPreferenceChange,
 * which asks canEnableAutoBackup whether automatic backup may turn on or stay on. It then
 * reschedules or resets the backup job through BackupNotificationHelper. Time picks return through
 * onTimeSet, and the destination's free space arrives later through BackupSizeCallback.
 */
package app.preferences;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import album.SpanResult;
import app.backup2.AppPreferences;
import app.dialog.TimePickerDialog;
import app.permission.StorageManager2;
import album.FileItem;
import files.ResultCallback;
import app.util.BackupRestoreNotifier;
import app.util.BackupNotificationHelper;
import app.util.DateFormatter;
import app.util.FontManager;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.widget.CustomSwitchPreference;
import com.valtalix.mz.appui.widget.TimePreference;
import model.BackupMode;
import model.FileAction;
import model.FileCategory;
import model.StorageLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AutoBackupFragment extends PreferenceFragmentCompat implements TimePickerDialog.TimeSetListener, Preference.OnPreferenceChangeListener {
    /**
     * Keys of the per-category boxes, rebuilt in onCreatePreferences. The automatic switch is not
     * among them, so when canEnableAutoBackup is asked about the switch, every checked box counts.
     */
    private List<String> autoBackupKeys;
    /**
     * Root key of the shown screen: null for the main screen, the weekday key for the day picker.
     * onCreatePreferences, onPreferenceChange and onActivityCreated branch on it.
     */
    private String currentKey;

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Runs before the new value is stored, so an unchecked contacts box here means the user is
        // ticking it. Without READ_CONTACTS, both contact permissions are requested and contacts
        // is stored as off for automatic backup. Returning true still lets the box show as
        // checked.
        if (preference.getKey().equals(getResources().getString(R.string.k_contacts_autobackup)) &&
                preference instanceof CheckBoxPreference && !((CheckBoxPreference) preference).isChecked()
                && ContextCompat.checkSelfPermission(BaseApp.getAppContext(),
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS
                    , Manifest.permission.WRITE_CONTACTS}, 2222);
            AppPreferences.getInstance().setBackupValueFor(BackupMode.AUTOMATIC, FileCategory.CONTACTS, false);
        } else {
            // On the weekday sub-screen the weekday names double as the box keys, and the day
            // titles, not the keys, are what gets stored.
            if (currentKey != null && currentKey.equals(getResources().getString(R.string.k_when_to_backup_day))) {
                List<String> daysNames = DateFormatter.getInstance().getWeekdayNames(getContext());
                if (daysNames.contains(preference.getKey())) {
                    // The list is rebuilt from the boxes' pre-change states, then the changed day
                    // is applied from newValue. Example: Mon and Wed are ticked and the user ticks
                    // Fri; the loop yields [Mon, Wed], then Fri is appended, storing [Mon, Wed,
                    // Fri]. Unticking Wed instead removes it from the loop's result.
                    List<String> days = new ArrayList<>();
                    for (String day : daysNames) {
                        CheckBoxPreference pref = (CheckBoxPreference) findPreference(day);
                        if (pref.isChecked()) {
                            days.add(findPreference(day).getTitle().toString());
                        }
                    }
                    if ((Boolean) newValue) {
                        days.add(preference.getTitle().toString());
                    } else days.remove(preference.getTitle().toString());

                    AppPreferences.getInstance().setSelectedDays(days);
                    // The job is rebuilt only while automatic backup is on, so it picks up the new
                    // days.
                    if (shouldBackupOnlyOnWifi()) {
                        BackupNotificationHelper.scheduleAutoBackup(getContext(), true);
                    }
                }
            } else if (autoBackupKeys.contains(preference.getKey())) {
                boolean checked = (Boolean) newValue;
                // Only unticking a category can leave nothing to back up, and the changed box is
                // excluded from the count because its new value is not stored yet. If no other box
                // counts, automatic backup is stored off, its job reset, and the switch shown off.
                if (!checked && !canEnableAutoBackup(preference)) {
                    AppPreferences.getInstance().setAutomaticBackup(false);
                    BackupNotificationHelper.resetAutoBackup(getContext());
                    Preference automaticPreference = findPreference(getResources().getString(R.string.k_automatic_backup));
                    if (automaticPreference != null) {
                        ((CustomSwitchPreference) automaticPreference).setChecked(false);
                        automaticPreference.setTitle(getResources().getString(R.string.automatic_backup_val,
                                getResources().getString(R.string.off)));
                    }
                }
            } else if (preference.getKey().equals(getResources().getString(R.string.k_automatic_backup))) {
                boolean checked = (Boolean) newValue;
                // Refusal order: a missing destination shows a dialog, then missing days show a
                // toast, and otherwise the cause is that no category counts. Returning false keeps
                // the switch off.
                if (checked && !canEnableAutoBackup(preference)) {
                    if (AppPreferences.getInstance().getBackupValue(BackupMode.AUTOMATIC) == null) {
                        int stringId = R.string.set_backup_destination;
                        MessageDialog dialog;
                        // Both listener callbacks are empty; the dialog only informs the user.
                        dialog = MessageDialog.newInstanceWithListener(getResources().getString(stringId),
                                getResources().getString(R.string.set_backup_destination_msg), getResources().getString(R.string.str_got_it), "", new MessageDialog.ResultListener() {
                                    @Override
                                    public void onConfirm() {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                        dialog.show(getActivity().getSupportFragmentManager(), "");
                        return false;
                    }
                    List<String> selectedDays = AppPreferences.getInstance().getSelectedDays();
                    if (selectedDays == null || selectedDays.isEmpty()) {
                        Toast.makeText(getContext(), R.string.select_backup_days, Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        // Days and destination are both set here, so canEnableAutoBackup failed
                        // for lack of a counting box, for example when only contacts is ticked
                        // without permission.
                        Toast.makeText(getContext(), R.string.select_item, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Stored first because every later step and the other callbacks branch on it.
        currentKey = rootKey;
        setPreferencesFromResource(R.xml.autobackup_preferences, rootKey);
        autoBackupKeys = new ArrayList<>();
        autoBackupKeys.add(getResources().getString(R.string.k_photos_autobackup));
        autoBackupKeys.add(getResources().getString(R.string.k_music_autobackup));
        autoBackupKeys.add(getResources().getString(R.string.k_videos_autobackup));
        autoBackupKeys.add(getResources().getString(R.string.k_documents_autobackup));
        autoBackupKeys.add(getResources().getString(R.string.k_contacts_autobackup));

        // Day sub-screen: wires each weekday box to this listener, then ticks the saved days.
        if (currentKey != null && currentKey.equals(getResources().getString(R.string.k_when_to_backup_day))) {
            for (String day : DateFormatter.getInstance().getWeekdayNames(getContext())) {
                Preference pref = findPreference(day);
                if (pref != null) {
                    pref.setOnPreferenceChangeListener(this);
                }
            }
            checkSavedDays();
        } else {
            // Main screen: pushes each box's shown state into AppPreferences so the stored
            // categories match the UI. A ticked contacts box without READ_CONTACTS is unticked and
            // stored as off.
            for (String key : autoBackupKeys) {
                Preference autoBackupPref = findPreference(key);
                if (autoBackupPref instanceof CheckBoxPreference) {
                    boolean checked = ((CheckBoxPreference) autoBackupPref).isChecked();
                    if (checked) {
                        AppPreferences.getInstance().setBackupValueFor(BackupMode.AUTOMATIC, toBackupType(key), true);
                        if (autoBackupPref.getKey().equals(getResources().getString(R.string.k_contacts_autobackup))) {
                            boolean permissionContact = ContextCompat.checkSelfPermission(BaseApp.getAppContext(),
                                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                            if (!permissionContact) {
                                ((CheckBoxPreference) autoBackupPref).setChecked(false);
                                AppPreferences.getInstance().setBackupValueFor(BackupMode.AUTOMATIC, toBackupType(key), false);
                            }
                        }
                    } else {
                        AppPreferences.getInstance().setBackupValueFor(BackupMode.AUTOMATIC, toBackupType(key), false);
                    }
                }

                // The listener is attached to any preference found, checkbox or not.
                if (autoBackupPref != null) {
                    autoBackupPref.setOnPreferenceChangeListener(this);
                }
            }
            // The switch is passed itself, and since it is not in autoBackupKeys, all boxes count.
            // If there are no days, no destination or no counting box, automatic backup is stored
            // and shown as off.
            Preference autoBackupPref = findPreference(getResources().getString(R.string.k_automatic_backup));
            if (autoBackupPref != null) {
                if (autoBackupPref instanceof SwitchPreferenceCompat && !canEnableAutoBackup(autoBackupPref)) {
                    AppPreferences.getInstance().setAutomaticBackup(false);
                    ((SwitchPreferenceCompat) autoBackupPref).setChecked(false);
                }

                autoBackupPref.setOnPreferenceChangeListener(this);
            }
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        TimePickerDialog fragment = null;

        // Only TimePreference gets the custom picker, with this fragment as its TimeSetListener so
        // the choice lands in onTimeSet. Every other dialog preference falls back to the default
        // handling.
        if (preference instanceof TimePreference) {
            fragment = TimePickerDialog.newInstance(preference.getKey(), getResources().getString(R.string.select_backup_time), this);
        }

        if (fragment != null) {
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(),
                    "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionbar != null) {
            // The title follows the shown screen. For any other sub-screen it is the title of the
            // parent group of the preference keyed by currentKey, which must exist in the loaded
            // hierarchy.
            if (currentKey == null) {
                actionbar.setTitle(FontManager.getInstance().applyFont(getActivity(), getResources().getString(R.string.automatic_backup), "common_sans_regular.otf"));
            } else if (currentKey.equals(getResources().getString(R.string.k_when_to_backup_day))) {
                actionbar.setTitle(FontManager.getInstance().applyFont(getActivity(), getResources().getString(R.string.select_backup_days), "common_sans_regular.otf"));
            } else {
                actionbar.setTitle(FontManager.getInstance().applyFont(getActivity(), findPreference(currentKey).getParent().getTitle().toString(),
                        "common_sans_regular.otf"));
            }
        }
        super.onActivityCreated(arg0);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The switch has already applied or refused its toggle when this runs, so the title and
        // the schedule follow its resulting state.
        if (preference.getKey().equals(getResources().getString(R.string.k_automatic_backup))) {
            SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat) preference;
            boolean scheduleAutomatic = switchPreference.isChecked();
            preference.setTitle(getResources().getString(R.string.automatic_backup_val,
                    getResources().getString(scheduleAutomatic ? R.string.on : R.string.off)));
            if (scheduleAutomatic) {
                BackupNotificationHelper.scheduleAutoBackup(getContext(), true);
            } else {
                BackupNotificationHelper.resetAutoBackup(getContext());
            }
        } else if (preference.getKey().equals(getResources().getString(R.string.k_where_to_backup))) {
            // Opens the file-operation screen in backup-destination mode for AUTOMATIC backups.
            // The chosen destination is read back from AppPreferences by onResume when this screen
            // returns.
            Intent intent = new Intent(getActivity(), FileOperationActivity.class);
            Bundle args = new Bundle();
            args.putSerializable("fileAction", FileAction.BACKUP);
            args.putSerializable("fileSelectionAction", -1);
            args.putBoolean("isFileSelection", false);
            args.putBoolean("isFileSelectionBackup", true);
            args.putString("FileBackupDescription", getString(R.string.str_backup_items_to));
            args.putSerializable("backupType", BackupMode.AUTOMATIC);
            intent.putExtras(args);
            startActivity(intent);
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A value of -1 means no time has been chosen yet.
        int hour = AppPreferences.getInstance().getSelectedHour();
        int minute = AppPreferences.getInstance().getSelectedMin();

        Preference backupPreference = findPreference(getResources().getString(R.string.k_when_to_backup));
        List<String> days = AppPreferences.getInstance().getSelectedDays();
        // With a valid time and at least one day, the title takes the days_at_time form built by
        // formatBackupTime.
        if (backupPreference != null && hour >= 0 && minute >= 0 && days != null
                && !days.isEmpty()) {
            backupPreference.setTitle(FontManager.getInstance().applyFont(getContext(), formatBackupTime(hour, minute), "common_sans_regular.otf"));
        } else if (backupPreference != null) {
            backupPreference.setTitle(FontManager.getInstance().applyFont(getContext(), getString(R.string.when_to_backup), "common_sans_regular.otf"));
            // A null or empty day list gets the default day.
            if (hour == -1 || minute == -1) {
                AppPreferences.getInstance().setSelectedTime(2, 0);
            }
            // Re-read so that the rest of this method sees the stored default time rather than -1.
            hour = AppPreferences.getInstance().getSelectedHour();
            minute = AppPreferences.getInstance().getSelectedMin();
            if (days == null || days.isEmpty()) {
                List<String> defaultDays = new ArrayList<>();
                defaultDays.add(getResources().getString(DateFormatter.getInstance().getDayNameResource(
                        BackupRestoreNotifier.getNotificationId())));
                AppPreferences.getInstance().setSelectedDays(defaultDays);
            }
            // Replaces the placeholder title once a time and a day are stored; formatBackupDays
            // now sees the default day.
            backupPreference.setTitle(formatBackupTime(hour, minute));
        }

        Preference daysPreference = findPreference(getResources().getString(R.string.k_when_to_backup_day));
        if (daysPreference != null) {
            // formatBackupDays returns null when no day is saved.
            daysPreference.setTitle(FontManager.getInstance().applyFont(getContext(), formatBackupDays(), "common_sans_regular.otf"));
        }
        Preference timePreference = findPreference(getResources().getString(R.string.k_when_to_backup_time));
        if (timePreference != null && timePreference instanceof TimePreference) {
            // The time row keeps its old title while no valid time exists.
            if (hour >= 0 && minute >= 0) {
                timePreference.setTitle(FontManager.getInstance().applyFont(getContext(), getResources().getString(R.string.when_to_backup_time,
                        DateFormatter.getInstance().formatHourMinute(hour, minute)), "common_sans_regular.otf"));
            }
        }

        Preference autoBackupPreference = findPreference(getResources().getString(R.string.k_automatic_backup));
        if (autoBackupPreference != null) {
            // Cast expects the automatic preference to be a SwitchPreferenceCompat; the title
            // shows on or off to match it.
            autoBackupPreference.setTitle(getResources().getString(R.string.automatic_backup_val,
                    getResources().getString(((SwitchPreferenceCompat) autoBackupPreference).isChecked() ? R.string.on : R.string.off)));
        }
        Preference backupDestinationPreference = findPreference(getResources().getString(R.string.k_where_to_backup));
        if (backupDestinationPreference != null) {
            // Refreshed on every resume so that a destination picked in the file-operation screen
            // shows up.
            updateBackupLocationSummary(backupDestinationPreference);
        }
    }

    @Override
    public void onTimeSet(int hour, int minute) {
        // Stores the picked time, reschedules only while automatic backup is on, then updates the
        // time row's title.
        AppPreferences.getInstance().setSelectedTime(hour, minute);

        if (shouldBackupOnlyOnWifi()) {
            BackupNotificationHelper.scheduleAutoBackup(getContext(), true);
        }
        Preference pref = findPreference(getResources().getString(R.string.k_when_to_backup_time));
        if (pref != null && pref instanceof TimePreference) {
            pref.setTitle(getResources().getString(R.string.when_to_backup_time,
                    DateFormatter.getInstance().formatHourMinute(hour, minute)));
        }
    }

    /**
     * Maps a category box key to its FileCategory; any key not listed falls back to IMAGE.
     */
    private FileCategory toBackupType(String key) {
        switch (key) {
            case "BACKUP_VALUE_0_1":
                return FileCategory.IMAGE;
            case "BACKUP_VALUE_0_2":
                return FileCategory.AUDIO;
            case "BACKUP_VALUE_0_3":
                return FileCategory.VIDEO;
            case "BACKUP_VALUE_0_4":
                return FileCategory.DOCUMENTS;
            case "BACKUP_VALUE_0_8":
                return FileCategory.CONTACTS;
            default:
                return FileCategory.IMAGE;
        }
    }

    /**
     * Sets the contacts box from code. setChecked does not invoke onPreferenceChange, so no
     * permission request or stored value change follows.
     */
    public void setContactsChecked(boolean checked) {
        Preference autoBackupPref = findPreference(getResources().getString(R.string.k_contacts_autobackup));
        if (autoBackupPref instanceof CheckBoxPreference) {
            ((CheckBoxPreference) autoBackupPref).setChecked(checked);
        }
    }

    /**
     * Checks whether automatic backup may be on, ignoring the given preference's own box. When
     * another checked box is contacts and READ_CONTACTS is missing, permission is requested, contacts
     * is disabled and that box doesn't count.
     */
    private boolean canEnableAutoBackup(Preference preference) {
        List<String> selectedDays = AppPreferences.getInstance().getSelectedDays();
        // Both of these early returns happen before any box is inspected, so no permission is
        // requested in those cases.
        if (selectedDays == null || selectedDays.isEmpty()) {
            return false;
        }
        if (AppPreferences.getInstance().getBackupValue(BackupMode.AUTOMATIC) == null) {
            return false;
        }

        // Example: photos and contacts are ticked, READ_CONTACTS is denied, and the method is
        // asked about photos. Photos is skipped; contacts requests permission and does not count,
        // so the result is false.
        boolean found = false;
        for (String key : autoBackupKeys) {
            Preference checkPref = findPreference(key);
            if (checkPref != null && checkPref != preference) {
                if (checkPref instanceof CheckBoxPreference) {
                    boolean checkPrefEnabled = ((CheckBoxPreference) checkPref).isChecked();
                    if (checkPrefEnabled) {
                        if (checkPref.getKey().equals(getResources().getString(R.string.k_contacts_autobackup))) {
                            boolean permissionContact = ContextCompat.checkSelfPermission(BaseApp.getAppContext(),
                                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                            if (!permissionContact) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS
                                        , Manifest.permission.WRITE_CONTACTS}, 2222);
                                AppPreferences.getInstance().setBackupValueFor(BackupMode.AUTOMATIC, FileCategory.CONTACTS, false);
                            } else found = true;
                        } else found = true;
                    }
                }
            }
        }
        return found;
    }

    private boolean shouldBackupOnlyOnWifi() {
        // Returns the stored automatic-backup flag; callers reschedule only when it is true.
        return AppPreferences.getInstance().isAutomaticBackup();
    }

    private void updateBackupLocationSummary(Preference preference) {

        // With no destination, the row gets a placeholder title, a blank summary and a question
        // icon. Otherwise it gets the storage's icon, and gets a title and a calculating summary
        // only when the storage root is mounted.
        StorageLocation backupValue = AppPreferences.getInstance().getBackupValue(BackupMode.AUTOMATIC);
        if (backupValue != null) {

            FileItem fileItem = StorageManager2.getInstance().findRootOfType(backupValue);
            boolean isSyncEnabled = StorageManager2.getInstance().isMounted(fileItem);
            if (isSyncEnabled) {

                preference.setTitle(FontManager.getInstance()
                        .applyFont(getContext(), getResources().getString(BackupRestoreNotifier.getStorageName(backupValue))
                                , "common_sans_regular.otf"));

                preference.setSummary(FontManager.getInstance()
                        .applyFont(getContext(), getResources().getString(R.string.str_calculating)
                                , "common_sans_regular.otf"));

                // Free space arrives asynchronously, and BackupSizeCallback replaces the
                // calculating summary.
                ResultCallback<SpanResult> callback = new BackupSizeCallback(AutoBackupFragment.this, preference);
                StorageManager2.getInstance().requestStorageSpace(callback, backupValue);
            }
            preference.setIcon(BackupRestoreNotifier.getStorageIcon(backupValue));
        } else {
            preference.setTitle(FontManager.getInstance()
                    .applyFont(getContext(), getResources().getString(R.string.select_backup_location)
                            , "common_sans_regular.otf"));
            preference.setSummary("");
            preference.setIcon(R.drawable.question_copy);
        }
    }

    /**
     * Fills days_at_time; for example, saved days [Mon, Fri] give "Mon, Fri" paired with the
     * formatted hour and minute.
     */
    private String formatBackupTime(int hour, int minute) {
        String days = formatBackupDays();
        String time = DateFormatter.getInstance().formatHourMinute(hour, minute);
        return getResources().getString(R.string.days_at_time, days, time);
    }

    private String formatBackupDays() {
        List<String> days = AppPreferences.getInstance().getSelectedDays();
        // Joins the saved day titles with a comma and space; returns null when none are saved.
        if (days != null && !days.isEmpty()) {
            return TextUtils.join(", ", days);
        }
        return null;
    }

    /**
     * Ticks the box for each saved day name, as parsed to a Calendar weekday, and never unticks
     * any box. A name that does not parse and a null list both tick Sunday, while an empty list
     * ticks nothing.
     */
    private void checkSavedDays() {
        List<String> days = AppPreferences.getInstance().getSelectedDays();
        if (days != null) {
            for (String day : days) {
                switch (DateFormatter.getInstance().parseWeekday(day, getContext())) {
                    case Calendar.SUNDAY:
                        CheckBoxPreference sunday = (CheckBoxPreference) findPreference(getResources().getString(R.string.k_sunday));
                        sunday.setChecked(true);
                        break;
                    case Calendar.MONDAY:
                        CheckBoxPreference monday = (CheckBoxPreference) findPreference(getResources().getString(R.string.k_monday));
                        monday.setChecked(true);
                        break;
                    case Calendar.TUESDAY:
                        CheckBoxPreference tuesday = (CheckBoxPreference) findPreference(getResources().getString(R.string.k_tuesday));
                        tuesday.setChecked(true);
                        break;
                    case Calendar.WEDNESDAY:
                        CheckBoxPreference wednesday = (CheckBoxPreference) findPreference(getResources().getString(R.string.k_wednesday));
                        wednesday.setChecked(true);
                        break;
                    case Calendar.THURSDAY:
                        CheckBoxPreference thursday = (CheckBoxPreference) findPreference(getResources().getString(R.string.k_thursday));
                        thursday.setChecked(true);
                        break;
                    case Calendar.FRIDAY:
                        CheckBoxPreference friday = (CheckBoxPreference) findPreference(getResources().getString(R.string.k_friday));
                        friday.setChecked(true);
                        break;
                    case Calendar.SATURDAY:
                        CheckBoxPreference saturday = (CheckBoxPreference) findPreference(getResources().getString(R.string.k_saturday));
                        saturday.setChecked(true);
                        break;
                    default:
                        CheckBoxPreference sunda = (CheckBoxPreference) findPreference(getResources().getString(R.string.k_sunday));
                        sunda.setChecked(true);
                        break;
                }
            }
        } else {
            CheckBoxPreference sunday = (CheckBoxPreference) findPreference(getResources().getString(R.string.k_sunday));
            sunday.setChecked(true);
        }
    }

}
