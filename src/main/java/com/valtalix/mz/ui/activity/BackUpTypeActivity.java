/*
 * Hosts one backup type's screens in the single fl_backup_type container and acts as the listener
 * for every fragment it shows there. The type comes from the intent extra: automatic opens
 * AutomaticBackupFragment, social media hands off to its own activity, and any other type opens
 * ManualBackupFragment. From those settings the user is taken to where-to or when-to screens
 * pushed on the back stack. A picked location is saved per type in PreferencesManager and
 * announced on EventBus. A new day or time is refreshed on the visible when-to screen and re-arms
 * the auto-backup alarm when auto backup is on.
 */
package com.valtalix.mz.ui.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import base.BaseActivity;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.SocialMediaBackupActivity;
import com.valtalix.mz.appui.fragments.WhereToBackupFragment;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.backend.events.UpdatedBackupDestinationLocationEvent;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.fragment.backup.AutomaticBackupFragment;
import com.valtalix.mz.ui.fragment.backup.ManualBackupFragment;
import com.valtalix.mz.ui.fragment.backup.WhenToBackupFragment;
import com.valtalix.mz.ui.fragment.dialog.BackupRestoreProgressDialog;
import com.valtalix.mz.ui.fragment.dialog.SelectBackupDayDialog;
import com.valtalix.mz.ui.uiutils.AlarmUtilities;
import com.valtalix.mz.utils.PreferencesManager;

import model.StorageLocation;

import org.greenrobot.eventbus.EventBus;

/**
 * The backup screen of one backup type (the "backupType" extra, as the backup and restore screen
 * opens it): its automatic or manual settings, and from them where and when to back up. A backup started here shows its progress in BackupRestoreProgressDialog.
 */
public class BackUpTypeActivity extends BaseActivity implements
        AutomaticBackupFragment.AutomaticBackupFragmentInteractionListener,
        ManualBackupFragment.ManualBackupFragmentInteractionListener,
        WhenToBackupFragment.WhenToBackupFragmentListener,
        WhereToBackupFragment.OnBackUpLocationUpdatedListener {

    private TextViewCustomFont tvToolbarTitle;

    /**
     * Set by readIntentExtras and used by onCreate to pick the first screen and by
     * onBackUpLocationUpdated as the preference key; if it is still null when onCreate switches on
     * it, the switch throws a NullPointerException.
     */
    private BackupType mBackupType;

    @Override
    public void readIntentExtras() {
        mBackupType = (BackupType) getIntent().getSerializableExtra("backupType");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_back_up_type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // After a recreation the fragment manager restores the shown fragment and its back stack
        // itself, so adding the first screen again would throw away whatever screen the user had
        // reached.
        if (savedInstanceState == null) {
            Fragment fragment;
            switch (mBackupType) {
                case AUTOMATIC:
                    fragment = AutomaticBackupFragment.newInstance();
                    break;
                case SOCIAL_MEDIA:
                    // The social media backup is the program's own screen.
                    startActivity(new Intent(this, SocialMediaBackupActivity.class));
                    // Finishing here keeps this activity, with its empty container, from staying
                    // under the social media screen when the user goes back.
                    finish();
                    return;
                default:
                    fragment = ManualBackupFragment.newInstance();
                    break;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_backup_type, fragment).commit();
        }
    }

    @Override
    public void changeTitle(String title) {
        tvToolbarTitle.setText(title);
    }

    @Override
    public void onWhereToBackUpClicked(MemorySource selectedMemorySource) {
        WhereToBackupFragment fragment = new WhereToBackupFragment();
        Bundle args = new Bundle();
        // A null source stays null instead of calling getValue on it; otherwise the MemorySource
        // is mapped to a StorageLocation by its int value, so the two enums are expected to number
        // their constants alike.
        args.putSerializable("selectedBackupLocation",
                selectedMemorySource == null ? null : StorageLocation.fromInt(selectedMemorySource.getValue()));
        fragment.setArguments(args);
        // Added to the back stack so Back, or the pop in onBackUpLocationUpdated, returns to the
        // settings fragment underneath.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_backup_type, fragment)
                .addToBackStack(null)
                .commit();
        changeTitle(getString(R.string.where_to_backup));
    }

    /**
     * The picked location becomes this backup type's destination, which its settings then show.
     */
    @Override
    public void onBackUpLocationUpdated(StorageLocation location) {
        // Saved before the pop and the event so whatever handles
        // UpdatedBackupDestinationLocationEvent reads the new destination; the location is turned
        // back into a MemorySource through the same int value used when opening the screen.
        PreferencesManager.getInstance().setBackupDestination(mBackupType, MemorySource.fromInt(location.getValue()));
        getSupportFragmentManager().popBackStack();
        EventBus.getDefault().post(new UpdatedBackupDestinationLocationEvent());
    }

    @Override
    public void onWhenToBackupClicked() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_backup_type, WhenToBackupFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackupStarted() {
        // Shown as a dialog fragment over whichever screen is current, with an empty tag.
        BackupRestoreProgressDialog.newInstance(true).show(getSupportFragmentManager(), "");
    }

    @Override
    public void onAutoBackupDaySelectionClick() {
        SelectBackupDayDialog dialog = SelectBackupDayDialog.newInstance();
        dialog.setSelectBackupDayDialogListener(new SelectBackupDayDialog.SelectBackupDayDialogListener() {
            @Override
            public void backUpDaysSelected() {
                onScheduleChanged();
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public void onAutoBackupTimeSelectionClick() {
        PreferencesManager preferences = PreferencesManager.getInstance();
        // Opens on the stored hour and minute; the false argument makes it a 12-hour picker with
        // AM/PM.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // hourOfDay is 0–23 even in the 12-hour picker, so 7:30 PM is stored as 19 and 30.
                PreferencesManager.getInstance().setAutoBackupSelectedTime(hourOfDay, minute);
                onScheduleChanged();
            }
        }, preferences.getAutoBackupHour(), preferences.getAutoBackupMin(), false).show();
    }

    /**
     * The new days or time show on the when-to screen, and an automatic backup that is on is
     * scheduled again with them.
     */
    private void onScheduleChanged() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fl_backup_type);
        // Only a visible when-to screen shows the days and time; on any other screen, or with an
        // empty container where instanceof is false, nothing is refreshed.
        if (shown instanceof WhenToBackupFragment) {
            ((WhenToBackupFragment) shown).updateSelectedDaysForAutoBackupUi();
            ((WhenToBackupFragment) shown).updateSelectedTimeForAutoBackupUi();
        }
        // With auto backup off the new days or time are only stored and no alarm is set.
        if (PreferencesManager.getInstance().isAutoBackupOn()) {
            AlarmUtilities.setAlarmForAutoBackup(this);
        }
    }
}
