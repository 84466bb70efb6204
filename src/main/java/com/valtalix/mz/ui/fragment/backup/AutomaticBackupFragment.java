/*
 * Shows and edits the automatic backup settings: the master on/off switch, one switch per file
 * type, the destination row and the day-and-time summary. Every setting is read from and written
 * to PreferencesManager under BackupType.AUTOMATIC. The host activity, held as mListener between
 * onAttach and onDetach, opens the destination and time pickers and sets the screen title. Turning
 * the master switch on needs a stored destination and at least one file type; otherwise it is
 * switched back off. A successful toggle stores the choice, posts UpdateAutoBackupStatus and sets
 * or cancels the alarm.
 */
package com.valtalix.mz.ui.fragment.backup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.localytics.android.Localytics;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.events.UpdatedBackupDestinationLocationEvent;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.events.UpdateAutoBackupStatus;
import com.valtalix.mz.ui.fragment.BaseFragment;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.ui.uiutils.AlarmUtilities;
import com.valtalix.mz.ui.uiutils.BackUpUtilities;
import com.valtalix.mz.ui.uiutils.DateFormatter;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutomaticBackupFragment extends BaseFragment
        implements CompoundButton.OnCheckedChangeListener {

  @BindView(R.id.switch_auto_backup_on_off)
  Switch switchAutoBackupOnOff;
  @BindView(R.id.rl_where_to_backup)
  RelativeLayout rlWhereToBackup;
  @BindView(R.id.tv_select_auto_backup_location)
  TextViewCustomFont tvSelectAutoBackupLocation;
  @BindView(R.id.img_backup_where)
  ImageView imgBackupWhere;
  @BindView(R.id.tv_backup_where)
  TextViewCustomFont tvBackupWhere;
  @BindView(R.id.tv_backup_where_path)
  TextViewCustomFont tvWherePath;
  @BindView(R.id.tv_backup)
  TextViewCustomFont tvBackUpStatus;
  @BindView(R.id.switch_backup_item_photos)
  Switch switchPhotos;
  @BindView(R.id.switch_backup_item_videos)
  Switch switchVideos;
  @BindView(R.id.switch_backup_item_files)
  Switch switchFiles;
  @BindView(R.id.switch_backup_item_music)
  Switch switchMusic;
  @BindView(R.id.switch_backup_item_contacts)
  Switch switchContacts;
  @BindView(R.id.tv_backup_when)
  TextViewCustomFont tvBackupWhen;
  @BindView(R.id.ll_auto_backup)
  LinearLayout llAutoBackup;
  @BindView(R.id.tv_new_badge)
  TextViewCustomFont tvNewBadge;
  /**
   * Written to preferences by setWhenToBackupUi when no time is stored, so the default time is
   * hour 2, minute 0.
   */
  private static final int AUTO_BACKUP_DEFAULT_TIME_HOUR = 2;
  private static final int AUTO_BACKUP_DEFAULT_TIME_MIN = 0;
  /**
   * The five types that isFileTypesSelectedForBackupEmpty checks; a file type missing from this
   * list does not count as selected, so the master switch could not be turned on for it alone.
   */
  private List<FileType> mFileTypesAvailableForBackup =
          Arrays.asList(FileType.IMAGE, FileType.AUDIO, FileType.VIDEO, FileType.DOCUMENTS,FileType.CONTACTS);
  private AutomaticBackupFragmentInteractionListener mListener;
  private MemorySource mSelectedMemorySourceForAutoBackup;
  /**
   * True only while setAutoBackupStatus pushes the stored value into the master switch, so
   * onChecked ignores that callback.
   */
  private boolean mSyncingAutoBackupSwitch;

  @OnCheckedChanged(R.id.switch_backup_item_photos)
  public void onPhotosSelected(boolean isChecked) {
    setBackupFileTypeOn(FileType.IMAGE, isChecked);
  }

  @OnCheckedChanged(R.id.switch_backup_item_music)
  public void onMusicSelected(boolean isChecked) {
    setBackupFileTypeOn(FileType.AUDIO, isChecked);
  }
  @OnCheckedChanged(R.id.switch_backup_item_contacts)
    public void onContactsSelected(boolean isChecked){
        if (isChecked){

            // Before Android M, permissions are granted at install time, so the choice is stored
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Without permission the choice is not stored here; the request code is what the
                // host activity matches when it handles the result.
                if(ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED){
                    // The result is handled by the host activity, which calls setContactTypeOnOrOff
                    ActivityCompat.requestPermissions(getActivity(), new String[] {android.Manifest.permission.READ_CONTACTS,
                            android.Manifest.permission.WRITE_CONTACTS}, 2222);

                }else{
                    setBackupFileTypeOn(FileType.CONTACTS, isChecked);
                }
            }else{
                setBackupFileTypeOn(FileType.CONTACTS, isChecked);
            }

        }else{
            setBackupFileTypeOn(FileType.CONTACTS, isChecked);
        }
    }
/**
 * Storing first and then setting the switch means that if the switch state changes,
 * onContactsSelected runs and writes the same value again.
 */
public void setContactTypeOnOrOff(boolean check){
    setBackupFileTypeOn(FileType.CONTACTS, check);
    this.switchContacts.setChecked(check);
}
  @OnCheckedChanged(R.id.switch_backup_item_videos)
  public void onVideoSelected(boolean isChecked) {
    setBackupFileTypeOn(FileType.VIDEO, isChecked);
  }

  @OnCheckedChanged(R.id.switch_backup_item_files)
  public void onFilesSelected(boolean isChecked) {
    setBackupFileTypeOn(FileType.DOCUMENTS, isChecked);
  }

  /**
   * Runs for user taps and also for every programmatic setChecked that changes the state,
   * including the ones made below, except the sync made in setAutoBackupStatus.
   */
  @OnCheckedChanged(R.id.switch_auto_backup_on_off)
  void onChecked(boolean checked) {
    // Skips the sync done in setAutoBackupStatus, which would otherwise store the value, post the
    // event and reset the alarm a second time.
    if (mSyncingAutoBackupSwitch) {
      return;
    }
    // No destination is stored yet, so the dialog offers to open the destination picker through
    // the host.
    if (mSelectedMemorySourceForAutoBackup == null && checked) {
      MessageDialog messageDialog =
              MessageDialog.newInstance(
                      getResources().getString(R.string.set_backup_destination),
                      getResources().getString(R.string.set_backup_destination_msg),
                      getResources().getString(R.string.str_ok),
                      getResources().getString(R.string.str_cancel));
      messageDialog.setListener(
              new MessageDialog.ResultListener() {

                @Override
                public void onConfirm() {
                  mListener.onWhereToBackUpClicked(mSelectedMemorySourceForAutoBackup);
                }

                @Override
                public void onCancel() {
                }
              });
      messageDialog.show(getActivity().getSupportFragmentManager(), "");
      // Turning the switch back off calls onChecked again with false, which takes the last branch
      // and so stores auto backup as off and cancels the alarm.
      switchAutoBackupOnOff.setChecked(false);
    } else if (isFileTypesSelectedForBackupEmpty() && checked) {
      switchAutoBackupOnOff.setChecked(false);
      Snackbar.make(llAutoBackup, getResources().getString(R.string.error_no_items_selected_for_backup),
              Snackbar.LENGTH_SHORT)
              .show();
    } else {
      // The value is stored before setAutoBackupStatus runs so that the re-sync reads the new
      // state for the switch and the status text.
      LocalyticsManager.getInstance().tagAutoBackUpToggleEvent(checked);
      PreferencesManager.getInstance().setAutoBackup(checked);
      EventBus.getDefault().post(new UpdateAutoBackupStatus(checked));
      setAutoBackupStatus();
      if (checked) {
        AlarmUtilities.setAlarmForAutoBackup(getActivity());
      } else {
        AlarmUtilities.cancelAutoBackupAlarm(getActivity());
      }
    }
  }

  @OnClick(R.id.rl_where_to_backup)
  public void onSelectedManualLocationClick(View view) {
    // Passes the current destination, which may be null, so the picker can show what is selected.
    mListener.onWhereToBackUpClicked(mSelectedMemorySourceForAutoBackup);
  }

  @OnClick(R.id.tv_select_auto_backup_location)
  public void onSelectLocationClick(View view) {
    mListener.onWhereToBackUpClicked(mSelectedMemorySourceForAutoBackup);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

  }

  /**
   * The arguments bundle is empty; all state comes from PreferencesManager.
   */
  public static AutomaticBackupFragment newInstance() {
    AutomaticBackupFragment fragment = new AutomaticBackupFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.fragment_automatic_backup, container, false);
    ButterKnife.bind(this, fragmentView);
    // mListener is set in onAttach, which runs before onCreateView, so it is available here.
    mListener.changeTitle(getResources().getString(R.string.automatic_backup));
    setBackupLocationUi();
    // Syncs the master switch before the file type switches are restored, and the sync does not
    // run onChecked.
    setAutoBackupStatus();
    if (PreferencesManager.getInstance().isAutoBackupOn()) {
      tvBackUpStatus.setText(
              getResources()
                      .getString(
                              R.string.auto_backup_status, getResources().getString(R.string.str_on)));
    } else {
      tvBackUpStatus.setText(
              getResources()
                      .getString(
                              R.string.auto_backup_status, getResources().getString(R.string.str_off)));
    }

    setWhenToBackupUi();
    // Restoring a switch to on calls its handler, which stores the same value again; for contacts
    // it also re-runs the permission check.
    if (PreferencesManager.getInstance().isBackupFileTypeOn(BackupType.AUTOMATIC, FileType.IMAGE)) {
      switchPhotos.setChecked(true);
    }
    if (PreferencesManager.getInstance().isBackupFileTypeOn(BackupType.AUTOMATIC, FileType.AUDIO)) {
      switchMusic.setChecked(true);
    }
    if (PreferencesManager.getInstance().isBackupFileTypeOn(BackupType.AUTOMATIC, FileType.DOCUMENTS)) {
      switchFiles.setChecked(true);
    }
    if (PreferencesManager.getInstance().isBackupFileTypeOn(BackupType.AUTOMATIC, FileType.VIDEO)) {
      switchVideos.setChecked(true);
    }
    if (PreferencesManager.getInstance().isBackupFileTypeOn(BackupType.AUTOMATIC, FileType.CONTACTS)) {
      switchContacts.setChecked(true);
    }
    Localytics.tagScreen("Automatic Backup");
    // The badge is visible only the first time this view is created; the flag is set right after,
    // so later creations hide it.
    if (PreferencesManager.getInstance().isSocialMediaNewBadgeShown()) {
      tvNewBadge.setVisibility(View.INVISIBLE);
    } else {
      tvNewBadge.setVisibility(View.VISIBLE);
    }
    PreferencesManager.getInstance().setSocialMediaNewBadgeShown(true);
    return fragmentView;
  }

  @OnClick(R.id.rl_when_to_backup)
  public void onWhenToBackupClicked(View view) {
    mListener.onWhenToBackupClicked();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Fails fast if the host cannot receive the picker and title callbacks.
    if (context instanceof AutomaticBackupFragmentInteractionListener) {
      mListener = (AutomaticBackupFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnBackUpLocationUpdatedListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the host reference so the fragment does not hold the activity after detaching.
    mListener = null;
  }

  @Override
  public int getLayoutResId() {
    return 0;
  }

  @Override
  public void loadIntentExtras() {
  }

  public interface AutomaticBackupFragmentInteractionListener {
    void onWhereToBackUpClicked(MemorySource selectedMemorySource);

    void onWhenToBackupClicked();

    void changeTitle(String title);
  }

  public void setBackupLocationUi() {

    // Also refreshes the field that onChecked checks for null, so a newly chosen destination lets
    // the master switch turn on.
    mSelectedMemorySourceForAutoBackup = PreferencesManager.getInstance().getBackupDestination(BackupType.AUTOMATIC);
    if (mSelectedMemorySourceForAutoBackup == null) {
      tvSelectAutoBackupLocation.setVisibility(View.VISIBLE);
      rlWhereToBackup.setVisibility(View.GONE);
    } else {
      tvSelectAutoBackupLocation.setVisibility(View.GONE);
      rlWhereToBackup.setVisibility(View.VISIBLE);
      tvBackupWhere.setText(
              getResources()
                      .getString(BackUpUtilities.getLocationNameStringResId(mSelectedMemorySourceForAutoBackup)));
      imgBackupWhere.setImageResource(
              BackUpUtilities.getLocationImageResId(mSelectedMemorySourceForAutoBackup));
      // The path line is the same fixed text for every destination.
      tvWherePath.setText("MemoryZone");
    }
  }

  public void setWhenToBackupUi() {
    String time;
    int hourOfDay = PreferencesManager.getInstance().getAutoBackupHour();
    int min = PreferencesManager.getInstance().getAutoBackupMin();
    // A stored value of -1 in either field means no time was chosen, so the defaults are written
    // back and the default label is shown.
    if (hourOfDay != -1 && min != -1) {
      time = DateFormatter.getInstance().getTimeforAutobackup(hourOfDay, min);
    } else {
      PreferencesManager.getInstance().setAutoBackupSelectedTime(
              AUTO_BACKUP_DEFAULT_TIME_HOUR, AUTO_BACKUP_DEFAULT_TIME_MIN);
      time = getResources().getString(R.string.default_auto_backup_time);
    }
    List<String> selectedDaysForBackup = PreferencesManager.getInstance().getSelectedDaysForAutoBackup();
    // With no saved days, one default day name is built from its string resource and persisted, so
    // the next call reads it from preferences.
    if (selectedDaysForBackup == null) {
      selectedDaysForBackup = new ArrayList<>();
      selectedDaysForBackup.add(
              getResources()
                      .getString(
                              DateFormatter.getInstance().getStringResourceIdForCalendarDay(
                                      BackUpUtilities.getDefaultAutoBackupDay())));
      PreferencesManager.getInstance().setSelectedDaysForAutoBackup(selectedDaysForBackup);
    }

    // Days are joined with ", ", so two saved names A and B show as "A, B" before the time.
    tvBackupWhen.setText(
            getResources()
                    .getString(
                            R.string.automatic_backup_when,
                            TextUtils.join(", ", selectedDaysForBackup),
                            time));
  }

  private void checkIfNoFileTypesSelectedAndTurnOffAutoBackup(boolean isFileTypeSelectedForBackup) {
    // Only an unchecked type can empty the selection; then the master switch is set off, and if it
    // was on, onChecked(false) stores off and cancels the alarm.
    if (!isFileTypeSelectedForBackup && isFileTypesSelectedForBackupEmpty()) {
      switchAutoBackupOnOff.setChecked(false);
    }
  }

  private boolean isFileTypesSelectedForBackupEmpty() {
    // Stops at the first type that is on; if only VIDEO is on, the loop ends at the third entry
    // and returns false.
    boolean isEmpty = true;
    for (FileType fileType : mFileTypesAvailableForBackup) {
      if (PreferencesManager.getInstance().isBackupFileTypeOn(BackupType.AUTOMATIC, fileType)) {
        isEmpty = false;
        break;
      }
    }
    return isEmpty;
  }

  private void setAutoBackupStatus() {
    // The flag must be reset after setChecked, or every later master switch change would be
    // ignored.
    mSyncingAutoBackupSwitch = true;
    switchAutoBackupOnOff.setChecked(PreferencesManager.getInstance().isAutoBackupOn());
    mSyncingAutoBackupSwitch = false;
    if (PreferencesManager.getInstance().isAutoBackupOn()) {
      tvBackUpStatus.setText(
              getResources()
                      .getString(
                              R.string.auto_backup_status, getResources().getString(R.string.str_on)));
    } else {
      tvBackUpStatus.setText(
              getResources()
                      .getString(
                              R.string.auto_backup_status, getResources().getString(R.string.str_off)));
    }
  }

  private void setBackupFileTypeOn(FileType fileType, boolean isOn) {
    // Writing the preference first lets the empty check below see the new value.
    PreferencesManager.getInstance().setBackupFileTypeOn(BackupType.AUTOMATIC, fileType, isOn);
    checkIfNoFileTypesSelectedAndTurnOffAutoBackup(isOn);
  }

  /**
   * Delivered on the main thread because the handler updates views; it reloads the destination
   * after the picker changes it.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(UpdatedBackupDestinationLocationEvent updatedBackupDestinationLocationEvent) {
    setBackupLocationUi();
  }
}
