/*
 * Shows and edits the settings for a one-off manual backup: a destination plus five content
 * switches, each stored under BackupType.MANUAL in PreferencesManager. onCreateView reads the
 * stored destination and switch states into the views, and each switch listener writes its change
 * straight back. The "back up now" action does one of three things: it asks for a destination,
 * warns that nothing is selected, or starts BackupService. The result of starting a backup arrives
 * later as an event on the main thread and is shown with snackbars and the host activity's
 * listener. The host must implement the listener interface; onAttach checks this and onDetach
 * clears the reference.
 */
package com.valtalix.mz.ui.fragment.backup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.events.BackupRestoreKickStartResultEvent;
import com.valtalix.mz.backend.events.UpdatedBackupDestinationLocationEvent;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.fragment.BaseFragment;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.ui.uiutils.BackUpUtilities;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

import model.BackupMode;
import model.StorageLocation;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Use the {@link ManualBackupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ManualBackupFragment extends BaseFragment {

    @BindView(R.id.ll_manual_backup_container)
    LinearLayout llManualBackupContainer;
    @BindView(R.id.img_backup_location)
    ImageView imgBackupLocation;
    @BindView(R.id.tv_backup_location)
    TextViewCustomFont tvBackupLocation;
    @BindView(R.id.tv_backup_location_path)
    TextViewCustomFont tvBackupLocationPath;
    @BindView(R.id.rl_selected_manual_backup_location)
    RelativeLayout rlSelectedManualBackupLocation;
    @BindView(R.id.tv_select_manual_backup_location)
    TextViewCustomFont tvSelectManualBackupLocation;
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
    @BindView(R.id.tv_new_badge)
    TextViewCustomFont tvNewBadge;
    private ManualBackupFragmentInteractionListener mListener;
    /**
     * Cached copy of the stored manual destination, refreshed by setBackupLocationUi. A null value
     * means no destination is set, and that decides both which location views are shown and which
     * branch "back up now" takes.
     */
    private MemorySource mSelectedMemoryLocationForManualBackUp;

    /**
     * The list of {@link FileType}s available for backup.
     */
    private List<FileType> mFileTypesAvailableForBackup =
            Arrays.asList(
                    FileType.IMAGE,
                    FileType.AUDIO,
                    FileType.VIDEO,
                    FileType.DOCUMENTS,
                    FileType.CONTACTS);

    public ManualBackupFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ManualBackupFragment.
     */
    public static ManualBackupFragment newInstance() {
        ManualBackupFragment fragment = new ManualBackupFragment();
        return fragment;
    }

    @OnClick(R.id.rl_selected_manual_backup_location)
    public void onSelectedManualLocationClick(View view) {

        // Passes the cached destination, which is null when none has been stored, so the host
        // receives the current choice or nothing.
        mListener.onWhereToBackUpClicked(mSelectedMemoryLocationForManualBackUp);
    }

    @OnCheckedChanged(R.id.switch_backup_item_photos)
    public void onPhotosSelected(boolean checked) {
        PreferencesManager.getInstance().setBackupFileTypeOn(BackupType.MANUAL, FileType.IMAGE, checked);
    }

    @OnCheckedChanged(R.id.switch_backup_item_music)
    public void onMusicSelected(boolean checked) {
        PreferencesManager.getInstance().setBackupFileTypeOn(BackupType.MANUAL, FileType.AUDIO, checked);
    }

    @OnCheckedChanged(R.id.switch_backup_item_videos)
    public void onVideoSelected(boolean checked) {
        PreferencesManager.getInstance().setBackupFileTypeOn(BackupType.MANUAL, FileType.VIDEO, checked);
    }

    @OnCheckedChanged(R.id.switch_backup_item_contacts)
    public void onContactsSelected(boolean checked) {
        // On Android 6.0 and later, READ_CONTACTS is a runtime permission. If turning contacts on
        // while it is not granted, read and write access are requested with request code 2222 and
        // the method returns without writing the preference. The activity receives the permission
        // result.
        if (checked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[] {
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS
                    },
                    2222);
            return;
        }
        PreferencesManager.getInstance().setBackupFileTypeOn(BackupType.MANUAL, FileType.CONTACTS, checked);
    }

    /**
     * Sets the switch and the preference together. setChecked fires onContactsSelected if the
     * state changes, and that call may return early to request the permission, but the explicit
     * write below stores the value anyway.
     */
    public void setContactTypeOnOrOff(boolean checked) {
        switchContacts.setChecked(checked);
        PreferencesManager.getInstance().setBackupFileTypeOn(BackupType.MANUAL, FileType.CONTACTS, checked);
    }

    @OnCheckedChanged(R.id.switch_backup_item_files)
    public void onFilesSelected(boolean checked) {
        PreferencesManager.getInstance().setBackupFileTypeOn(BackupType.MANUAL, FileType.DOCUMENTS, checked);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_manual_backup, container, false);

        // Binding must come before any view is touched; until then every @BindView field is null.
        ButterKnife.bind(this, rootView);

        // mListener is already set here because onAttach runs before onCreateView.
        mListener.changeTitle(getResources().getString(R.string.manual_backup));
        setBackupLocationUi();
        // Only enabled types are applied. Turning a switch on with setChecked also fires its bound
        // listener, which writes the same value back. For contacts, it may instead request the
        // permission.
        if (PreferencesManager.getInstance().isBackupFileTypeOn(BackupType.MANUAL, FileType.IMAGE)) {
            switchPhotos.setChecked(true);
        }
        if (PreferencesManager.getInstance().isBackupFileTypeOn(BackupType.MANUAL, FileType.AUDIO)) {
            switchMusic.setChecked(true);
        }
        if (PreferencesManager.getInstance().isBackupFileTypeOn(BackupType.MANUAL, FileType.DOCUMENTS)) {
            switchFiles.setChecked(true);
        }
        if (PreferencesManager.getInstance().isBackupFileTypeOn(BackupType.MANUAL, FileType.VIDEO)) {
            switchVideos.setChecked(true);
        }
        if (PreferencesManager.getInstance().isBackupFileTypeOn(BackupType.MANUAL, FileType.CONTACTS)) {
            switchContacts.setChecked(true);
        }
        Localytics.tagScreen("Manual Backup");
        // The flag is set to true right after this check, so the badge is visible only the first
        // time this view is built and hidden after that. INVISIBLE keeps its space in the layout.
        if (PreferencesManager.getInstance().isSocialMediaNewBadgeShown()) {
            tvNewBadge.setVisibility(View.INVISIBLE);
        } else {
            tvNewBadge.setVisibility(View.VISIBLE);
        }
        PreferencesManager.getInstance().setSocialMediaNewBadgeShown(true);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ManualBackupFragmentInteractionListener) {
            mListener = (ManualBackupFragmentInteractionListener) context;
        } else {
            // Failing here makes a host without the listener crash at attach time, not at the
            // first callback.
            throw new RuntimeException(
                    context.toString()
                            + " must implement OnBackUpLocationUpdatedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public int getLayoutResId() {
        // Returns 0 because onCreateView inflates fragment_manual_backup itself.
        return 0;
    }

    @Override
    public void loadIntentExtras() {}

    @OnClick(R.id.tv_select_manual_backup_location)
    public void onSelectLocationClick(View view) {
        mListener.onWhereToBackUpClicked(mSelectedMemoryLocationForManualBackUp);
    }

    /**
     * Re-reads the destination from preferences and switches between the "select location" prompt
     * (none stored) and the row showing the location's name, icon and path. The path text is the
     * fixed string "MemoryZone". Runs from onCreateView and whenever a destination update event
     * arrives.
     */
    public void setBackupLocationUi() {
        mSelectedMemoryLocationForManualBackUp =
                PreferencesManager.getInstance().getBackupDestination(BackupType.MANUAL);
        if (mSelectedMemoryLocationForManualBackUp == null) {
            tvSelectManualBackupLocation.setVisibility(View.VISIBLE);
            rlSelectedManualBackupLocation.setVisibility(View.GONE);
        } else {
            tvSelectManualBackupLocation.setVisibility(View.GONE);
            rlSelectedManualBackupLocation.setVisibility(View.VISIBLE);
            tvBackupLocation.setText(
                    getResources()
                            .getString(
                                    BackUpUtilities.getLocationNameStringResId(
                                            mSelectedMemoryLocationForManualBackUp)));
            imgBackupLocation.setImageResource(
                    BackUpUtilities.getLocationImageResId(mSelectedMemoryLocationForManualBackUp));
            tvBackupLocationPath.setText("MemoryZone");
        }
    }

    @OnClick(R.id.tv_manual_backup_now)
    public void onBackupNowSelected(View view) {
        // No destination chosen yet: ask the user to pick one first
        if (mSelectedMemoryLocationForManualBackUp == null) {
            // On OK, the dialog sends the host to destination selection with the still-null
            // destination. On cancel, nothing happens.
            final MessageDialog messageDialog =
                    MessageDialog.newInstance(
                            getResources().getString(R.string.set_backup_destination),
                            getResources().getString(R.string.set_backup_destination_msg),
                            getResources().getString(R.string.str_ok),
                            getResources().getString(R.string.str_cancel));
            messageDialog.setListener(
                    new MessageDialog.ResultListener() {
                        @Override
                        public void onConfirm() {
                            mListener.onWhereToBackUpClicked(mSelectedMemoryLocationForManualBackUp);
                        }

                        @Override
                        public void onCancel() {}
                    });
            messageDialog.show(getActivity().getSupportFragmentManager(), "");
        } else if (isFileTypesSelectedForBackupEmpty()) {
            // A destination exists but every content type is off, so the backup is not started.
            Snackbar.make(
                            llManualBackupContainer,
                            getString(R.string.error_no_items_selected_for_backup),
                            Snackbar.LENGTH_SHORT)
                    .show();
        } else {
            // MemorySource is converted to StorageLocation through its int value, so the two enums
            // must share their numeric codes. The result of this start arrives later as a
            // BackupRestoreKickStartResultEvent.
            BackupService.start(getActivity(), BackupMode.MANUAL,
                    StorageLocation.fromInt(mSelectedMemoryLocationForManualBackUp.getValue()));
        }
    }

    /**
     * Reads the stored flags, not the switches, and returns false at the first enabled type. For
     * example, with only CONTACTS on, the loop checks IMAGE, AUDIO, VIDEO and DOCUMENTS, then
     * returns false at CONTACTS. It returns true only when all five are off.
     */
    private boolean isFileTypesSelectedForBackupEmpty() {
        for (FileType fileType : mFileTypesAvailableForBackup) {
            if (PreferencesManager.getInstance().isBackupFileTypeOn(BackupType.MANUAL, fileType)) {
                return false;
            }
        }

        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatedBackupDestinationLocationEvent event) {
        setBackupLocationUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackupRestoreKickStartResultEvent event) {
        // Results for a restore kick-off are ignored; only backup attempts are reported here.
        if (!event.isBackup()) {
            return;
        }
        switch (event.getBackupRestoreKickStartResult()) {
            case STARTED:
                // A fresh start only tells the host; no snackbar is shown.
                mListener.onBackupStarted();
                break;

            // A backup that is already running counts as started for the host, with a snackbar
            // explaining why.
            case BACKUP_WORKING:
                mListener.onBackupStarted();
                Snackbar.make(
                                llManualBackupContainer,
                                getString(R.string.backup_in_progress),
                                Snackbar.LENGTH_SHORT)
                        .show();

                break;
            case RESTORE_WORKING:
                // A running restore also calls onBackupStarted, followed by a restore-in-progress
                // snackbar.
                mListener.onBackupStarted();
                Snackbar.make(
                                llManualBackupContainer,
                                getString(R.string.restore_in_progress),
                                Snackbar.LENGTH_SHORT)
                        .show();
                break;

            // EMPTY and FAILED only show a snackbar and do not notify the host. Any other result
            // value falls through with no action.
            case EMPTY:
                Snackbar.make(
                                llManualBackupContainer,
                                getString(R.string.backup_empty),
                                Snackbar.LENGTH_SHORT)
                        .show();
                break;
            case FAILED:
                Snackbar.make(
                                llManualBackupContainer,
                                getString(R.string.backup_failed),
                                Snackbar.LENGTH_SHORT)
                        .show();
                break;
        }
    }

    /**
     * Implemented by the host activity. It receives title changes, backup-started notices, and
     * requests to choose a destination along with the current one, which may be null.
     */
    public interface ManualBackupFragmentInteractionListener {
        void changeTitle(String title);

        void onBackupStarted();

        void onWhereToBackUpClicked(MemorySource selectedAutoBackupDestination);
    }
}
