/*
 * Shows the social media backup screen: a destination picked in preferences, one switch per
 * account source, and a Backup Now button. The fragment reads mount state from the DataManager
 * singleton to set up the switches, and turning a switch on or off starts an asynchronous mount or
 * (after a logout dialog) an unmount. Each operation id is kept in mOperationIdList, and the
 * EventBus handlers, which run on the main thread, only act on events whose id is in that list.
 * Backup Now checks destination, mounted sources, network and the running backup service before
 * starting SocialMediaBackupService, whose outcome returns as kick-start and finished events. The
 * hosting context must implement SocialMediaBackupFragmentInteractionListener.
 */
package com.valtalix.mz.ui.fragment.backup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.snackbar.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.localytics.android.Localytics;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.SocialMediaBackupService;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.BackupRestoreKickStartResultEvent;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.FinishedBackupEvent;
import com.valtalix.mz.backend.events.OnActivityResultEvent;
import com.valtalix.mz.backend.events.UnmountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.events.UpdatedBackupDestinationLocationEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.error.NeedsExternalAuthorizationError;
import com.valtalix.mz.enums.BackupRestoreResult;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.events.MountedSocialMediaSourceEvent;
import com.valtalix.mz.enums.SocialMediaMemorySource;
import com.valtalix.mz.ui.fragment.BaseFragment;
import com.valtalix.mz.ui.fragment.dialog.MessageDialog;
import com.valtalix.mz.ui.uiutils.BackUpUtilities;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that the GET_ACCOUNTS request raised by the Picasa
 * switch (request code 1003) is answered in onPermissionsGranted or onPermissionsDenied.
 */
public class SocialMediaBackupFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.img_backup_location)
    ImageView imgBackupLocation;

    @BindView(R.id.tv_backup_location)
    TextViewCustomFont tvBackupLocation;

    @BindView(R.id.tv_backup_location_path)
    TextViewCustomFont tvBackupLocationPath;

    @BindView(R.id.rl_selected_socila_media_backup_location)
    RelativeLayout rlSelectedSocialMediaBackupLocation;

    @BindView(R.id.tv_select_socila_media_backup_location)
    TextViewCustomFont tvSelectSocialMediaBackupLocation;

    /**
     * Switch check states follow mount state: they are set from DataManager in onCreateView, set
     * again by mount and unmount events, and turned back when network, permission or the logout
     * dialog stops the change.
     */
    @BindView(R.id.switch_social_media_backup_item_facebook)
    Switch switchFacebook;

    @BindView(R.id.switch_social_media_backup_item_picasa)
    Switch switchPicasa;

    @BindView(R.id.switch_social_media_backup_item_google_photos)
    Switch switchGooglePhotos;

    @BindView(R.id.switch_social_media_backup_item_instagram)
    Switch switchInstagram;

    /**
     * Enabled at full opacity only while at least one source is mounted (see
     * enableOrDisableBackupButton); also passed as the view when the error dialog's retry reruns
     * onBackupNowSelected.
     */
    @BindView(R.id.tv_socila_media_backup_now)
    TextViewCustomFont mBackUpNow;

    @BindView(R.id.sv_root)
    ScrollView scrollView;

    /**
     * Per-source "last backed up" labels; each is visible only when its switch is on, a
     * destination root is known and the stored date is above zero.
     */
    @BindView(R.id.tv_social_media_backup_item_facebook_time)
    TextViewCustomFont mFBBackedUpTime;

    @BindView(R.id.tv_social_media_backup_item_instagram_time)
    TextViewCustomFont mInstagramBackedUpTime;

    @BindView(R.id.tv_social_media_backup_item_picasa_time)
    TextViewCustomFont mPicasaBackedUpTime;

    private String TAG = SocialMediaBackupFragment.class.getCanonicalName();
    /**
     * Host callbacks, assigned in onAttach and set to null in onDetach.
     */
    private SocialMediaBackupFragmentInteractionListener mListener;
    /**
     * Backup destination read from preferences by setBackupLocationUi; null means the user has not
     * picked one yet, which blocks Backup Now.
     */
    private MemorySource mSelectedMemoryLocationForSocialMediaBackUp;
    private DataManager dataManager;
    /**
     * Result of an earlier backup passed in the arguments; when set, onCreateView shows the
     * matching error dialog.
     */
    private BackupRestoreResult mBackupRestoreResult;

    /**
     * Root metadata of the chosen destination, used to look up last-backup dates; null whenever no
     * destination is set, which keeps all date labels hidden.
     */
    private IFileMetadata mSelectedFileMetadata;

    /**
     * Sources checked by isFileTypesSelectedForBackupEmpty; any one of them being mounted counts
     * as a selection that enables backup.
     */
    private List<SocialMediaMemorySource> mFileTypesAvailableForBackup = Arrays.asList(
            SocialMediaMemorySource.FACEBOOK,
            SocialMediaMemorySource.INSTAGRAM,
            SocialMediaMemorySource.GOOGLE_PHOTOS,
            SocialMediaMemorySource.PICASA
    );

    /**
     * Ids returned by mountSocialMedia and unmountSocialMedia. Events carrying other ids are
     * ignored, and an id leaves the list when its mount, unmount or non-authorization error event
     * arrives.
     */
    protected List<String> mOperationIdList = new ArrayList<>();
    /**
     * Rebuilt from the switch states on each Backup Now and handed to the backup service as the
     * sources to back up.
     */
    List<SocialMediaMemorySource> mountedSources = new ArrayList<>();

    /**
     * Checks run in a fixed order: destination chosen, at least one source mounted, network up,
     * backup service idle. For example, with a destination set, Facebook mounted, network up, the
     * service idle and the Facebook and Picasa switches on, the service starts with [FACEBOOK,
     * PICASA].
     */
    @OnClick(R.id.tv_socila_media_backup_now)
    public void onBackupNowSelected(View view) {

        if (mSelectedMemoryLocationForSocialMediaBackUp == null) {
            // With no destination, a dialog asks the user to choose one; confirming opens the
            // destination picker through the host.
            final MessageDialog messageDialog = MessageDialog.newInstance(
                    getResources().getString(R.string.set_backup_destination),
                    getResources().getString(R.string.set_backup_destination_msg),
                    getResources().getString(R.string.str_ok),
                    getResources().getString(R.string.str_cancel));

            messageDialog.setMessageDialogListener(
                    new MessageDialog.MessageDialogListener() {
                        @Override
                        public void onConfirmClicked() {
                            mListener.onWhereToBackUpClicked(mSelectedMemoryLocationForSocialMediaBackUp);
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    });
            messageDialog.show(getActivity().getSupportFragmentManager(), "");

        } else if (isFileTypesSelectedForBackupEmpty()) {

            // This test reads mount state from DataManager, not the switches, so a switch turned
            // on whose mount is still pending does not count yet.
            Snackbar.make(scrollView, getString(R.string.error_no_accounts_selected_for_backup), Snackbar.LENGTH_SHORT).show();
        } else if (SystemUtils.isNetworkAvailable()) {
            if (BackupService.isRunning()) {
                Snackbar.make(scrollView, getResources().getString(R.string.backup_in_progress),
                        Snackbar.LENGTH_SHORT).show();
            } else {
                // Cleared so sources from an earlier run do not carry over into this request.
                if (mountedSources != null && mountedSources.size() > 0) {
                    mountedSources.clear();
                }

                if (switchFacebook.isChecked())
                    mountedSources.add(SocialMediaMemorySource.FACEBOOK);

                if (switchInstagram.isChecked())
                    mountedSources.add(SocialMediaMemorySource.INSTAGRAM);

                if (switchPicasa.isChecked())
                    mountedSources.add(SocialMediaMemorySource.PICASA);

                // The start call runs only while the service still reports not running; whether
                // the backup really began comes back later as a BackupRestoreKickStartResultEvent.
                if (!BackupService.isRunning()) {
                    SocialMediaBackupService.startService(getActivity(), BackupType.SOCIAL_MEDIA, mountedSources);
                } else {
                    Snackbar.make(scrollView, getResources().getString(R.string.backup_in_progress),
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        } else {
            showNetworkErrorDialog();
        }
    }

    /**
     * Creates the fragment with no arguments, so loadIntentExtras leaves mBackupRestoreResult null
     * and no error dialog appears on creation.
     */
    public static SocialMediaBackupFragment newInstance() {
        return new SocialMediaBackupFragment();
    }

    public SocialMediaBackupFragment() {

    }

    /**
     * Returns 0; onCreateView inflates fragment_social_media_backup itself.
     */
    @Override
    public int getLayoutResId() {
        return 0;
    }

    /**
     * Reads the serializable "backupResult" argument; with no arguments the field keeps its
     * earlier value.
     */
    @Override
    public void loadIntentExtras() {
        if (getArguments() != null) {
            mBackupRestoreResult = (BackupRestoreResult) getArguments().getSerializable("backupResult");
        }
    }


    /**
     * Only NETWORK_ERROR and UNKNOWN_ERROR produce a dialog; every other finished result is
     * ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishedBackupEvent event) {

        switch (event.getResult()) {
            case NETWORK_ERROR:
                showNetworkErrorDialog();
                break;
            case UNKNOWN_ERROR:
                showBackupErrorDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the destination from preferences on each call and switches between the "select a
     * location" prompt and the chosen-location row. Called from onCreateView and whenever an
     * UpdatedBackupDestinationLocationEvent arrives.
     */
    public void setBackupLocationUi() {
        mSelectedMemoryLocationForSocialMediaBackUp = PreferencesManager.getInstance().getBackupDestination(BackupType.SOCIAL_MEDIA);

        if (mSelectedMemoryLocationForSocialMediaBackUp == null) {

            tvSelectSocialMediaBackupLocation.setVisibility(View.VISIBLE);
            rlSelectedSocialMediaBackupLocation.setVisibility(View.GONE);
            mFBBackedUpTime.setVisibility(View.GONE);
            mInstagramBackedUpTime.setVisibility(View.GONE);
            mPicasaBackedUpTime.setVisibility(View.GONE);

        } else {

            // Must be assigned before the label helpers below, which return early to hidden when
            // it is null.
            mSelectedFileMetadata = DataManager.getInstance().getRootForMemorySource(mSelectedMemoryLocationForSocialMediaBackUp);

            tvSelectSocialMediaBackupLocation.setVisibility(View.GONE);
            rlSelectedSocialMediaBackupLocation.setVisibility(View.VISIBLE);

            // Location name and icon come from BackUpUtilities lookups keyed by the destination.
            tvBackupLocation.setText(getResources().getString(
                    BackUpUtilities.getLocationNameStringResId(mSelectedMemoryLocationForSocialMediaBackUp)));

            imgBackupLocation.setImageResource(
                    BackUpUtilities.getLocationImageResId(mSelectedMemoryLocationForSocialMediaBackUp));

            // The path label is a fixed literal, not derived from the destination.
            tvBackupLocationPath.setText("MemoryZone");

            // Date labels here follow each source's mount state, not its switch, since this runs
            // before the switches are restored and again after a destination change.
            IFileMetadata facebook = dataManager.getRootForMemorySource(SocialMediaMemorySource.FACEBOOK);
            showOrHideFBBackedUpTime(dataManager.isSocialMediaMounted(facebook));

            IFileMetadata instagram = dataManager.getRootForMemorySource(SocialMediaMemorySource.INSTAGRAM);
            showOrHideInstagramBackedUpTime(dataManager.isSocialMediaMounted(instagram));

            IFileMetadata picasa = dataManager.getRootForMemorySource(SocialMediaMemorySource.PICASA);
            showOrHidePicasaBackedUpTime(dataManager.isSocialMediaMounted(picasa));
        }
    }


    @OnClick(R.id.rl_selected_socila_media_backup_location)
    public void onSelectedManualLocationClick(View view) {

        mListener.onWhereToBackUpClicked(mSelectedMemoryLocationForSocialMediaBackUp);
    }

    @OnClick(R.id.tv_select_socila_media_backup_location)
    public void onSelectLocationClick(View view) {

        mListener.onWhereToBackUpClicked(mSelectedMemoryLocationForSocialMediaBackUp);
    }

    /**
     * Order matters: dataManager is needed by setBackupLocationUi, views must be bound before any
     * are touched, and mListener is already set because onAttach runs before this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        dataManager = DataManager.getInstance();
        View rootView = inflater.inflate(R.layout.fragment_social_media_backup, container, false);

        ButterKnife.bind(this, rootView);

        mListener.changeTitle(getResources().getString(R.string.social_media_backup));

        setBackupLocationUi();

        // Checking a switch fires its @OnCheckedChanged handler; since the source is already
        // mounted, the handler only refreshes the button and date label and starts no new mount.
        IFileMetadata facebook = dataManager.getRootForMemorySource(SocialMediaMemorySource.FACEBOOK);
        if (facebook != null) {
            if (dataManager.isSocialMediaMounted(facebook)) {
                switchFacebook.setChecked(true);
            }
        }

        IFileMetadata instagram = dataManager.getRootForMemorySource(SocialMediaMemorySource.INSTAGRAM);
        if (instagram != null) {
            if (dataManager.isSocialMediaMounted(instagram)) {
                switchInstagram.setChecked(true);
            }
        }

        IFileMetadata picasa = dataManager.getRootForMemorySource(SocialMediaMemorySource.PICASA);
        if (picasa != null) {
            if (dataManager.isSocialMediaMounted(picasa)) {
                switchPicasa.setChecked(true);
            }
        }

        // The result from the arguments is shown again each time the view is created, since the
        // field keeps its value.
        if (mBackupRestoreResult != null) {
            switch (mBackupRestoreResult) {
                case NETWORK_ERROR:
                    showNetworkErrorDialog();
                    break;
                case UNKNOWN_ERROR:
                    showBackupErrorDialog();
                    break;
                default:
                    break;
            }
        }

        // Sets the button state once more after all switches are restored.
        enableOrDisableBackupButton();
        // Reports this screen view to Localytics.
        Localytics.tagScreen("Social Media Backup");

        return rootView;
    }

    /**
     * Binds the host as listener; a context that does not implement the interface fails at once
     * with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SocialMediaBackupFragmentInteractionListener) {
            mListener = (SocialMediaBackupFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBackUpLocationUpdatedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs both for user taps and for setChecked calls in code. Turning on starts a mount when the
     * source exists and is unmounted; turning off asks for logout only when the source is mounted
     * and network is up.
     */
    @OnCheckedChanged(R.id.switch_social_media_backup_item_facebook)
    public void onFacebookSelected(boolean isSelected) {

        // The button follows mount state, so turning a source on does not enable it until the
        // mount event arrives.
        enableOrDisableBackupButton();
        showOrHideFBBackedUpTime(isSelected);

        if (isSelected) {
            //call mount
            IFileMetadata facebook = dataManager.getRootForMemorySource(SocialMediaMemorySource.FACEBOOK);
            // A null root means the source is not known to DataManager, and the switch then
            // changes without any mount.
            if (facebook != null) {
                if (!dataManager.isSocialMediaMounted(facebook)) {

                    if (SystemUtils.isNetworkAvailable()) {
                        // The returned id is recorded so the later mounted or error event is
                        // matched to this fragment.
                        mOperationIdList.add(
                                dataManager.mountSocialMedia(getActivity(), dataManager.getRootForMemorySource(SocialMediaMemorySource.FACEBOOK)));
                    } else {
                        // Unchecking re-enters this handler with false; the source is not mounted,
                        // so only the button and label update.
                        switchFacebook.setChecked(false);
                        showNetworkErrorDialog();
                    }
                }
            }

        } else {

            IFileMetadata facebook = dataManager.getRootForMemorySource(SocialMediaMemorySource.FACEBOOK);
            if (facebook != null) {
                if (dataManager.isSocialMediaMounted(facebook)) {

                    if (SystemUtils.isNetworkAvailable()) {
                        // The unmount happens only if the user confirms the dialog; cancelling
                        // checks the switch again.
                        showLogOutDialog(SocialMediaMemorySource.FACEBOOK);
                    } else {
                        showNetworkErrorDialog();
                    }
                }
            }
        }
    }

    /**
     * Same flow as the Facebook switch, but turning it off asks for logout whether or not network
     * is up.
     */
    @OnCheckedChanged(R.id.switch_social_media_backup_item_instagram)
    public void onInstagramSelected(boolean isSelected) {
        enableOrDisableBackupButton();
        showOrHideInstagramBackedUpTime(isSelected);
        if (isSelected) {
            IFileMetadata instagram = dataManager.getRootForMemorySource(SocialMediaMemorySource.INSTAGRAM);
            if (instagram != null) {
                if (!dataManager.isSocialMediaMounted(instagram)) {

                    if (SystemUtils.isNetworkAvailable()) {
                        //mount instagram
                        mOperationIdList.add(
                                dataManager.mountSocialMedia(getActivity(), dataManager.getRootForMemorySource(SocialMediaMemorySource.INSTAGRAM)));
                    } else {
                        switchInstagram.setChecked(false);
                        showNetworkErrorDialog();
                    }
                }
            }

        } else {
            //unmount
            IFileMetadata instagram = dataManager.getRootForMemorySource(SocialMediaMemorySource.INSTAGRAM);
            // Logout is offered only when there is a mounted Instagram root to unmount.
            if (instagram != null && dataManager.isSocialMediaMounted(instagram)) {
                showLogOutDialog(SocialMediaMemorySource.INSTAGRAM);
            }
        }
    }

    /**
     * Handles the Picasa switch. Mounting needs GET_ACCOUNTS; without it the permission is
     * requested and the mount is started from onPermissionsGranted, while the switch stays on
     * until the answer arrives.
     */
    @OnCheckedChanged(R.id.switch_social_media_backup_item_picasa)
    public void onGooglePhotosSelected(boolean isSelected) {
        enableOrDisableBackupButton();

        showOrHidePicasaBackedUpTime(isSelected);
        if (isSelected) {
            //call mount
            IFileMetadata picasa = dataManager.getRootForMemorySource(SocialMediaMemorySource.PICASA);
            if (picasa != null) {
                if (!dataManager.isSocialMediaMounted(picasa)) {

                    if (SystemUtils.isNetworkAvailable()) {

                        if (!EasyPermissions.hasPermissions(
                                getContext(), Manifest.permission.GET_ACCOUNTS)) {
                            // Request code 1003 links this request to the checks in
                            // onPermissionsGranted and onPermissionsDenied.
                            EasyPermissions.requestPermissions(this, getResources().
                                            getString(R.string.str_google_drive_permission),
                                    1003,
                                    Manifest.permission.GET_ACCOUNTS);
                        } else {
                            mOperationIdList.add(
                                    dataManager.mountSocialMedia(getActivity(), dataManager.getRootForMemorySource(SocialMediaMemorySource.PICASA)));
                        }
                    } else {
                        switchPicasa.setChecked(false);
                        showNetworkErrorDialog();
                    }
                }
            }

        } else {
            IFileMetadata picasa = dataManager.getRootForMemorySource(SocialMediaMemorySource.PICASA);
            // Logout is offered only when there is a mounted Picasa root.
            if (picasa != null && dataManager.isSocialMediaMounted(picasa)) {
                showLogOutDialog(SocialMediaMemorySource.PICASA);
            }
        }
    }

    /**
     * Reposts each activity result as an OnActivityResultEvent on EventBus; the sign-in started
     * from the ErrorEvent handler returns through here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        EventBus.getDefault().post(new OnActivityResultEvent(requestCode, resultCode, data));
    }

    /**
     * Acts only on mounts this fragment started. Checking the switch re-enters its handler, which
     * finds the source mounted and starts nothing; sources missing from the switch cases, such as
     * Google Photos, change no switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MountedSocialMediaSourceEvent event) {
        if (mOperationIdList.contains(event.getId())) {
            // Dropping the id means a repeated event with the same id is ignored.
            mOperationIdList.remove(event.getId());
            enableOrDisableBackupButton();

            switch (event.getMemorySource()) {
                case FACEBOOK:
                    switchFacebook.setChecked(true);
                    break;
                case INSTAGRAM:
                    switchInstagram.setChecked(true);
                    break;
                case PICASA:
                    switchPicasa.setChecked(true);
                    break;
            }
        }
    }

    /**
     * Acts only on unmounts this fragment started. Unchecking re-enters the switch handler, which
     * finds the source not mounted and shows no further dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UnmountedSocialMediaSourceEvent event) {
        if (mOperationIdList.contains(event.getId())) {
            mOperationIdList.remove(event.getId());
            enableOrDisableBackupButton();

            switch (event.getMemorySource()) {
                case FACEBOOK:
                    switchFacebook.setChecked(false);
                    break;
                case INSTAGRAM:
                    switchInstagram.setChecked(false);
                    break;
                case PICASA:
                    switchPicasa.setChecked(false);
                    break;
            }
        }
    }


    /**
     * On any tracked failure, every switch whose source is not mounted is turned off, not only the
     * one tied to the failed operation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ErrorEvent event) {
        if (mOperationIdList.contains(event.getId())) {
            IFileMetadata facebook = dataManager.getRootForMemorySource(SocialMediaMemorySource.FACEBOOK);
            if (facebook != null) {
                if (!dataManager.isSocialMediaMounted(facebook)) {
                    switchFacebook.setChecked(false);
                }
            }

            IFileMetadata instagram = dataManager.getRootForMemorySource(SocialMediaMemorySource.INSTAGRAM);
            if (instagram != null) {
                if (!dataManager.isSocialMediaMounted(instagram)) {
                    switchInstagram.setChecked(false);
                }
            }

            IFileMetadata picasa = dataManager.getRootForMemorySource(SocialMediaMemorySource.PICASA);
            if (picasa != null) {
                if (!dataManager.isSocialMediaMounted(picasa)) {
                    switchPicasa.setChecked(false);
                }
            }

            // Fully qualified because the simple name Error would resolve to java.lang.Error.
            com.valtalix.mz.backend.model.error.Error error = event.getError();
            // Sign-in is required. The request is started here and the operation id stays in the
            // list so the later mount event is still handled.
            if (error != null && error instanceof NeedsExternalAuthorizationError) {
                NeedsExternalAuthorizationError needsExternalAuthorizationError = (NeedsExternalAuthorizationError) error;
                // The intent and request code both come from the error; the result returns through
                // onActivityResult.
                startActivityForResult(needsExternalAuthorizationError.getIntent(), needsExternalAuthorizationError.getRequestCode());
            } else {
                // Errors are told apart by comparing their message text with localized strings, so
                // the error producers must use these same resources. A missing message is shown as
                // a backup error.
                String message = error != null ? error.getMessage() : null;
                if (message == null || message.equalsIgnoreCase(getResources().getString(R.string.error_social_media))) {
                    showBackupErrorDialog();
                } else if (message.equalsIgnoreCase(getResources().getString(R.string.error_network))) {
                    showNetworkErrorDialog();
                } else {
                    // Any other message is shown as is in a short snackbar.
                    Snackbar.make(scrollView, message, Snackbar.LENGTH_SHORT).show();
                }

                // Removed only on this branch; the authorization branch above keeps the id for the
                // mount that follows sign-in.
                mOperationIdList.remove(event.getId());
            }
        }
    }

    /**
     * Returns true unless some source in mFileTypesAvailableForBackup has a root that DataManager
     * reports mounted, and stops at the first one. For example, with only Instagram mounted,
     * Facebook fails the test, Instagram passes, and the result is false.
     */
    private boolean isFileTypesSelectedForBackupEmpty() {
        boolean empty = true;

        for (SocialMediaMemorySource memorySource : mFileTypesAvailableForBackup) {

            IFileMetadata file = dataManager.getRootForMemorySource(memorySource);
            if (file != null) {
                if (dataManager.isSocialMediaMounted(file)) {
                    empty = false;
                    break;
                }
            }
        }

        return empty;
    }

    /**
     * Events for restores (isBackup false) are ignored. STARTED and both "already working" results
     * tell the host a backup is under way; the working results also show a snackbar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackupRestoreKickStartResultEvent event) {

        if (event.isBackup()) {
            switch (event.getBackupRestoreKickStartResult()) {
                case STARTED:
                    mListener.onBackupStarted(BackupType.SOCIAL_MEDIA);
                    break;
                case BACKUP_WORKING:
                    mListener.onBackupStarted(BackupType.SOCIAL_MEDIA);
                    Snackbar.make(scrollView, getString(R.string.backup_in_progress),
                            Snackbar.LENGTH_SHORT).show();
                    break;
                case RESTORE_WORKING:
                    mListener.onBackupStarted(BackupType.SOCIAL_MEDIA);
                    Snackbar.make(scrollView, getString(R.string.restore_in_progress),
                            Snackbar.LENGTH_SHORT).show();
                    break;
                case EMPTY:
                    Snackbar.make(scrollView, getString(R.string.backup_empty),
                            Snackbar.LENGTH_SHORT).show();
                    break;
                case FAILED:
                    // A failure shows the network dialog when network is down at the time the
                    // event arrives, and the general backup error dialog otherwise.
                    if (SystemUtils.isNetworkAvailable())
                        showBackupErrorDialog();
                    else
                        showNetworkErrorDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Refreshes destination row and date labels after the destination changes elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatedBackupDestinationLocationEvent event) {
        setBackupLocationUi();
    }

    /**
     * One OK button with an empty second label; both callbacks just dismiss. The meaning of the
     * trailing true is not shown here.
     */
    private void showNetworkErrorDialog() {

        final MessageDialog messageDialog = MessageDialog.newInstance(
                getResources().getString(R.string.str_backup_failed),
                getResources().getString(R.string.error_network),
                getResources().getString(R.string.str_ok),
                "",
                true);

        messageDialog.setMessageDialogListener(
                new MessageDialog.MessageDialogListener() {
                    @Override
                    public void onConfirmClicked() {
                        messageDialog.dismiss();
                    }

                    @Override
                    public void onCancelClicked() {
                        messageDialog.dismiss();
                    }
                });
        messageDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /* Backup error */
    private void showBackupErrorDialog() {

        final MessageDialog messageDialog = MessageDialog.newInstance(
                getResources().getString(R.string.str_backup_failed),
                getResources().getString(R.string.error_social_media),
                getResources().getString(R.string.str_dismiss),
                getResources().getString(R.string.str_retry),
                true);

        messageDialog.setMessageDialogListener(
                new MessageDialog.MessageDialogListener() {
                    @Override
                    public void onConfirmClicked() {
                        messageDialog.dismiss();
                    }

                    @Override
                    public void onCancelClicked() {
                        // Guards the retry against an unbound button view.
                        if (mBackUpNow != null)
                            onBackupNowSelected(mBackUpNow);
                        messageDialog.dismiss();
                    }
                });
        messageDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Disabled state is shown by 0.1 alpha, enabled by full alpha.
     */
    private void enableOrDisableBackupButton() {

        if (isFileTypesSelectedForBackupEmpty()) {
            mBackUpNow.setEnabled(false);
            mBackUpNow.setAlpha(0.1f);
        } else {
            mBackUpNow.setEnabled(true);
            mBackUpNow.setAlpha(1f);
        }
    }

    /**
     * Returns null for zero or negative dates, which hides the label. A positive value is
     * formatted as epoch milliseconds in the default time zone; for example, 1000 gives 01/01/1970
     * in UTC.
     */
    private String getDateFormat(long date) {
        String d = null;

        if (date > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            d = sdf.format(date);
        }

        return d;
    }

    /**
     * Hidden when the switch is off or no destination root is set; otherwise the stored Facebook
     * backup date for the destination goes into the str_last_backed_up text, or the label is
     * hidden when there is no date.
     */
    private void showOrHideFBBackedUpTime(boolean isSelected) {

        if (!isSelected || mSelectedFileMetadata == null) {
            mFBBackedUpTime.setVisibility(View.GONE);
        } else {
            String backupDateText = getDateFormat(dataManager.getBackedUpDate(SocialMediaMemorySource.FACEBOOK, mSelectedFileMetadata));

            if (!TextUtils.isEmpty(backupDateText)) {
                mFBBackedUpTime.setVisibility(View.VISIBLE);
                mFBBackedUpTime.setText(getResources().getString(R.string.str_last_backed_up, backupDateText));
            } else {
                mFBBackedUpTime.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Same rules as the Facebook label, for the Instagram date.
     */
    private void showOrHideInstagramBackedUpTime(boolean isSelected) {
        if (!isSelected || mSelectedFileMetadata == null) {
            mInstagramBackedUpTime.setVisibility(View.GONE);
        } else {
            String backupDateText = getDateFormat(dataManager.getBackedUpDate(SocialMediaMemorySource.INSTAGRAM, mSelectedFileMetadata));
            if (!TextUtils.isEmpty(backupDateText)) {
                mInstagramBackedUpTime.setVisibility(View.VISIBLE);
                mInstagramBackedUpTime.setText(getResources().getString(R.string.str_last_backed_up, backupDateText));
            } else {
                mInstagramBackedUpTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rules as the Facebook label, for the Picasa date.
     */
    private void showOrHidePicasaBackedUpTime(boolean isSelected) {
        if (!isSelected || mSelectedFileMetadata == null) {
            mPicasaBackedUpTime.setVisibility(View.GONE);
        } else {
            String backupDateText = getDateFormat(dataManager.getBackedUpDate(SocialMediaMemorySource.PICASA, mSelectedFileMetadata));
            if (!TextUtils.isEmpty(backupDateText)) {
                mPicasaBackedUpTime.setVisibility(View.VISIBLE);
                mPicasaBackedUpTime.setText(getResources().getString(R.string.str_last_backed_up, backupDateText));
            } else {
                mPicasaBackedUpTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Completes the Picasa mount deferred by the permission request; with no network at this point
     * no mount starts.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 1003) {
            if (SystemUtils.isNetworkAvailable()) {
                //mount picasa
                mOperationIdList.add(
                        dataManager.mountSocialMedia(getActivity(), dataManager.getRootForMemorySource(SocialMediaMemorySource.PICASA)));
            }
        }

    }

    /**
     * On refusal, a toast is shown and the Picasa switch is turned off, which re-enters its
     * handler with false.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 1003) {
            Toast.makeText(getActivity(), getResources().getString(R.string.str_no_permission),
                    Toast.LENGTH_SHORT).show();
            switchPicasa.setChecked(false);
        }
    }

    /**
     * Forwards the platform result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this);
    }

    /**
     * Builds a logout dialog titled with the source's display name. Confirming unmounts and
     * records the operation id; cancelling checks the switch again, whose handler then sees a
     * mounted source and does nothing more.
     */
    private void showLogOutDialog(final SocialMediaMemorySource mSocialMedia) {
        String mSocialMediaText = "";
        switch (mSocialMedia) {
            case FACEBOOK:
                mSocialMediaText = getResources().getString(R.string.facebook);
                break;
            case INSTAGRAM:
                mSocialMediaText = getResources().getString(R.string.instagram);
                break;
            case PICASA:
                mSocialMediaText = getResources().getString(R.string.picasa);
                break;
        }

        // The display name is inserted into the str_social_media_logout format string; a source
        // not in the switch keeps an empty name.
        String logoutText = getResources().getString(R.string.str_social_media_logout,
                mSocialMediaText);

        final MessageDialog messageDialog = MessageDialog.newInstance(
                logoutText,
                getResources().getString(R.string.delete_backup_message),
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel));

        messageDialog.setMessageDialogListener(
                new MessageDialog.MessageDialogListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Any exception while starting the unmount is printed, and the dialog is
                        // still dismissed below.
                        try {
                            switch (mSocialMedia) {
                                case FACEBOOK:
                                    mOperationIdList.add(dataManager.unmountSocialMedia(getActivity(),
                                            dataManager.getRootForMemorySource(SocialMediaMemorySource.FACEBOOK)));
                                    break;

                                case INSTAGRAM:
                                    IFileMetadata instagram = dataManager.getRootForMemorySource(SocialMediaMemorySource.INSTAGRAM);
                                    if (instagram != null) {
                                        if (dataManager.isSocialMediaMounted(instagram)) {
                                            mOperationIdList.add(
                                                    dataManager.unmountSocialMedia(getActivity(), instagram));
                                        }
                                    }
                                    break;

                                case PICASA:
                                    IFileMetadata picasa = dataManager.getRootForMemorySource(SocialMediaMemorySource.PICASA);
                                    if (picasa != null) {
                                        if (dataManager.isSocialMediaMounted(picasa)) {
                                            mOperationIdList.add(
                                                    dataManager.unmountSocialMedia(getActivity(), picasa));
                                        }
                                    }
                                    break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The switch stays off until the unmount event or an error event sets it
                        // from the real mount state.
                        messageDialog.dismiss();
                    }

                    @Override
                    public void onCancelClicked() {
                        // Checking the switch again restores the state the user backed out of.
                        try {
                            switch (mSocialMedia) {
                                case FACEBOOK:
                                    switchFacebook.setChecked(true);
                                    break;

                                case INSTAGRAM:
                                    switchInstagram.setChecked(true);
                                    break;

                                case PICASA:
                                    switchPicasa.setChecked(true);
                                    break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
        messageDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Callbacks to the host: changeTitle when the view is created, onWhereToBackUpClicked with the
     * current destination (possibly null) to open the picker, and onBackupStarted when a
     * kick-start result shows a backup or restore running.
     */
    public interface SocialMediaBackupFragmentInteractionListener {
        void changeTitle(String title);

        void onWhereToBackUpClicked(MemorySource memorySource);

        void onBackupStarted(BackupType backupType);
    }
}
