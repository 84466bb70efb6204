/*
 * Shows a non-cancelable progress dialog for a manual backup or restore. The backend reports
 * progress through EventBus: a sticky PrepareBackupTransferDialog names the categories to show,
 * update events set the percentages, and a finished event decides whether the dialog stays open as
 * complete or is dismissed. The same five rows show either device file types (photos, music,
 * videos, files, contacts) or social media sources, relabelled for the sources. The last update
 * events are kept in static fields shared by every instance, so a newly created dialog can start
 * from the progress already reached instead of zero.
 */
package com.valtalix.mz.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.events.BackupRestoreFileTransferManagerUpdatedEvent;
import com.valtalix.mz.backend.events.FinishedBackupEvent;
import com.valtalix.mz.backend.events.FinishedRestoreEvent;
import com.valtalix.mz.backend.events.PrepareBackupTransferDialog;
import com.valtalix.mz.backend.events.SocialMediaBackupRestoreFileTransferManagerUpdatedEvent;
import com.valtalix.mz.enums.BackupRestoreResult;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.SocialMediaMemorySource;
import com.valtalix.mz.ui.uiutils.BackUpUtilities;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

import app.util.DisplayUtils;
import app.util.LoadingAnimator;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackupRestoreProgressDialog extends DialogFragment {

    /**
     * Views filled by ButterKnife in onCreateDialog; each is null until that bind runs, so the
     * public progress setters must not be called before the dialog has been created.
     */
    @BindView(R.id.tv_backup_restore_progress_header)
    TextViewCustomFont tvHeader;
    @BindView(R.id.pb_backup_restore_overall)
    ProgressBar pbOverallBackupRestore;
    @BindView(R.id.tv_backup_restore_overall_progress_value)
    TextViewCustomFont tvBackupRestoreOverallProgress;
    @BindView(R.id.tv_backup_item_photos_val)
    TextViewCustomFont tvBackupRestorePhotosProgressVal;
    @BindView(R.id.tv_backup_item_music_val)
    TextViewCustomFont tvBackupRestoreMusicProgressVal;
    @BindView(R.id.tv_backup_item_videos_val)
    TextViewCustomFont tvBackupRestoreVideoProgressVal;
    @BindView(R.id.tv_backup_item_files_val)
    TextViewCustomFont tvBackupRestoreFilesProgressVal;
    @BindView(R.id.tv_backup_item_contacts_val)
    TextViewCustomFont tvBackupRestoreContactsProgressVal;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.ll_setting_backup)
    LinearLayout llSettingUpBackup;
    @BindView(R.id.tv_setting_backup_restore)
    TextViewCustomFont tvSettingBackupOrRestore;
    /**
     * Each category has a row, a value text, a label, an icon and a separator; the rows are
     * revealed only for the categories named in the prepare event.
     */
    @BindView(R.id.rl_backup_progress_photos)
    RelativeLayout rlPhotos;
    @BindView(R.id.rl_backup_progress_music)
    RelativeLayout rlMusic;
    @BindView(R.id.rl_backup_progress_videos)
    RelativeLayout rlVideos;
    @BindView(R.id.rl_backup_progress_files)
    RelativeLayout rlFiles;
    @BindView(R.id.rl_backup_progress_contacts)
    RelativeLayout rlContacts;
    @BindView(R.id.img_loading_storage_details)
    ImageView imgViewLoading;
    /**
     * Line dividers under each row; hideSeparatorForLastItem and
     * hideSeparatorForLastSocialMediaItem hide the one under the lowest visible row.
     */
    @BindView(R.id.contacts_view_separator)
    View viewSeparatorContacts;
    @BindView(R.id.videos_view_separator)
    View viewSeparatorVideos;
    @BindView(R.id.music_view_separator)
    View viewSeparatorMusic;
    @BindView(R.id.photos_view_separator)
    View viewSeparatorPhotos;

    /**
     * Row labels and icons are only rewritten for social media sources; for file types they keep
     * what the layout defines.
     */
    @BindView(R.id.tv_backup_item_music)
    TextViewCustomFont tvBackupItemMusic;
    @BindView(R.id.tv_backup_item_videos)
    TextViewCustomFont tvBackupItemVideo;
    @BindView(R.id.tv_backup_item_photos)
    TextViewCustomFont tvBackupItemPhotos;
    @BindView(R.id.tv_backup_item_files)
    TextViewCustomFont tvBackupItemFiles;
    @BindView(R.id.tv_backup_item_contacts)
    TextViewCustomFont tvBackupItemContacts;
    @BindView(R.id.img_backup_item_music)
    ImageView imgBackupItemMusic;
    @BindView(R.id.img_backup_item_videos)
    ImageView imgBackupItemVideo;
    @BindView(R.id.img_backup_item_photos)
    ImageView imgBackupItemPhotos;
    @BindView(R.id.img_backup_item_files)
    ImageView imgBackupItemFiles;
    @BindView(R.id.img_backup_item_contacts)
    ImageView imgBackupItemContacts;

    /**
     * Width in dp, turned into pixels by DisplayUtils.dpToPx in onStart.
     */
    private static final int DIALOG_WIDTH = 330;
    /**
     * Optional callback for the two buttons; a null listener just means clicks have no outside
     * effect besides the cancel dismissal.
     */
    private BackupRestoreProgressListener mBackupRestoreProgressListener;

    /**
     * Bundle keys under which newInstance stores the texts that onCreateDialog reads back, so they
     * survive the fragment being recreated.
     */
    private static final String ARG_DIALOG_IS_BACKUP = "isBackup";
    private static final String ARG_DIALOG_TITLE = "dialogTitle";
    private static final String ARG_DIALOG_TITLE_AFTER_OPERATION = "titleAfterOperation";
    private static final String ARG_DIALOG_ERROR_MESSAGE = "errorMessage";
    private static final String ARG_DIALOG_SET_UP_MESSAGE = "setupMessage";
    private static final String ARG_DIALOG_BUTTON_TEXT = "buttonText";
    /**
     * Static, so the latest file-transfer update outlives any one dialog; it is written by the
     * update subscriber, read in setInitialUi and showUiForFileType, and cleared in
     * handleUiAfterCompletion.
     */
    public static BackupRestoreFileTransferManagerUpdatedEvent event;
    /**
     * Same role as event but for social media transfers; the two are checked in order, so a
     * non-null file-transfer event takes precedence in setInitialUi.
     */
    public static SocialMediaBackupRestoreFileTransferManagerUpdatedEvent socialMediaEvent;
    /**
     * Chooses between backup and restore notifications when the operation finishes.
     */
    private boolean mIsBackup;
    private String mBackupRestoreProgressHeader;
    private String mBackupRestoreProgressHeaderAfterOperation;
    private String mErrorMessage;
    private String mSetupMessage;
    private String mButtonText;

    /**
     * Forwards the OK button to the listener only; unlike cancel it does not dismiss the dialog
     * itself.
     */
    @OnClick({R.id.btn_ok})
    public void onOkClick(View view) {
        if (mBackupRestoreProgressListener != null) {
            mBackupRestoreProgressListener.onConfirmClick();
        }
    }

    /**
     * Notifies the listener first and then dismisses, so the listener runs while the dialog is
     * still attached.
     */
    @OnClick({R.id.btn_cancel})
    public void onCancelClick(View view) {
        if (mBackupRestoreProgressListener != null) {
            mBackupRestoreProgressListener.onCancelClick();
        }
        dismiss();
    }

    /**
     * Picks the header, completion header, error toast, setup message and stop-button text from
     * string resources for either backup or restore, then passes them to the private factory that
     * packs them into the arguments bundle.
     */
    public static BackupRestoreProgressDialog newInstance(boolean isBackup) {
        String title;
        String titleAfterCompletion;
        String errorMessage;
        String setUpMessage;
        String buttonText;
        if (isBackup) {
            title = BaseApp.getContext().getResources().getString(R.string.backup_progress_header);
            titleAfterCompletion = BaseApp.getContext().getResources().getString(R.string.str_back_up_complete);
            errorMessage = BaseApp.getContext().getResources().getString(R.string.backup_failed);
            setUpMessage = BaseApp.getContext().getResources().getString(R.string.setting_up_backup);
            buttonText = BaseApp.getContext().getResources().getString(R.string.str_stop_backup);
        } else {
            title = BaseApp.getContext().getResources().getString(R.string.restore_progress_header);
            titleAfterCompletion = BaseApp.getContext().getResources().getString(R.string.str_restore_complete);
            errorMessage = BaseApp.getContext().getResources().getString(R.string.restore_failed);
            setUpMessage = BaseApp.getContext().getResources().getString(R.string.setting_up_restore);
            buttonText = BaseApp.getContext().getResources().getString(R.string.str_stop_restore);
        }
        return newInstance(isBackup, title, titleAfterCompletion, errorMessage, setUpMessage, buttonText);
    }

    /**
     * Stores every text in the arguments bundle rather than in fields, because a DialogFragment
     * recreated by the system is rebuilt with the no-argument constructor and only its arguments.
     */
    private static BackupRestoreProgressDialog newInstance(boolean isBackup, String title, String titleAfterCompletion, String errorMessage, String setupMessage, String buttonText) {

        BackupRestoreProgressDialog backupRestoreProgressDialog = new BackupRestoreProgressDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_DIALOG_IS_BACKUP, isBackup);
        args.putString(ARG_DIALOG_TITLE, title);
        args.putString(ARG_DIALOG_TITLE_AFTER_OPERATION, titleAfterCompletion);
        args.putString(ARG_DIALOG_ERROR_MESSAGE, titleAfterCompletion);
        args.putString(ARG_DIALOG_ERROR_MESSAGE, errorMessage);
        args.putString(ARG_DIALOG_SET_UP_MESSAGE, setupMessage);
        args.putString(ARG_DIALOG_BUTTON_TEXT, buttonText);
        backupRestoreProgressDialog.setArguments(args);
        return backupRestoreProgressDialog;
    }

    /**
     * Restores the texts from the arguments, inflates and binds the layout, and fills the initial
     * values before the dialog is built. With no arguments the fields stay null and mIsBackup
     * stays false.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle savedArgs = getArguments();
        if (savedArgs != null) {
            mIsBackup = savedArgs.getBoolean(ARG_DIALOG_IS_BACKUP);
            mBackupRestoreProgressHeader = savedArgs.getString(ARG_DIALOG_TITLE);
            mBackupRestoreProgressHeaderAfterOperation = savedArgs.getString(ARG_DIALOG_TITLE_AFTER_OPERATION);
            mErrorMessage = savedArgs.getString(ARG_DIALOG_ERROR_MESSAGE);
            mSetupMessage = savedArgs.getString(ARG_DIALOG_SET_UP_MESSAGE);
            mButtonText = savedArgs.getString(ARG_DIALOG_BUTTON_TEXT);

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_backup_restore_progress, null);
        // Binding has to come before setInitialUi and before registering on the bus, since both
        // write to the bound views.
        ButterKnife.bind(this, v);
        setInitialUi();
        dialog = builder.create();
        // Back press and outside touches cannot close the dialog; it is closed only by the cancel
        // button or by a finished or empty event.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setView(v, 0, 0, 0, 0);
        // Registering here delivers any posted sticky PrepareBackupTransferDialog at once, so the
        // views must already be bound. Unregistering in onDestroy is the matching step.
        EventBus.getDefault().register(this);
        return dialog;
    }


    /**
     * The window size is set in onStart because the dialog window is available by then. For
     * example, 330 dp becomes 990 px on a screen with density 3, while the height still wraps the
     * content.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            window.setLayout(DisplayUtils.dpToPx(DIALOG_WIDTH), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Unregisters before the fragment is torn down, so no later bus event writes to views of a
     * destroyed dialog.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Must be set by the caller after newInstance; the listener is not kept in the arguments, so a
     * recreated dialog starts without one.
     */
    public void setBackupRestoreProgressListener(BackupRestoreProgressListener backupDayDialogListener) {
        this.mBackupRestoreProgressListener = backupDayDialogListener;
    }

    /**
     * Writes the overall bar and all five row values, contacts included; used for file-type
     * transfers and for the all-100 completion state.
     */
    public void setUpdatedProgressVal(int overallProgressVal, int imagesProgressVal, int audioProgressVal, int videosProgressVal, int documentsProgressVal, int contactsProgressVal) {
        tvBackupRestoreOverallProgress.setText(getProgressString(overallProgressVal));
        pbOverallBackupRestore.setProgress(overallProgressVal);
        tvBackupRestorePhotosProgressVal.setText(getProgressString(imagesProgressVal));
        tvBackupRestoreMusicProgressVal.setText(getProgressString(audioProgressVal));
        tvBackupRestoreVideoProgressVal.setText(getProgressString(videosProgressVal));
        tvBackupRestoreFilesProgressVal.setText(getProgressString(documentsProgressVal));
        tvBackupRestoreContactsProgressVal.setText(getProgressString(contactsProgressVal));
    }

    /**
     * Same as the six-value form but leaves the contacts row untouched; social media updates use
     * it, mapping their four sources onto the photos, music, videos and files rows.
     */
    public void setUpdatedProgressVal(int overallProgressVal, int imagesProgressVal, int audioProgressVal, int videosProgressVal, int documentsProgressVal) {
        tvBackupRestoreOverallProgress.setText(getProgressString(overallProgressVal));
        pbOverallBackupRestore.setProgress(overallProgressVal);
        tvBackupRestorePhotosProgressVal.setText(getProgressString(imagesProgressVal));
        tvBackupRestoreMusicProgressVal.setText(getProgressString(audioProgressVal));
        tvBackupRestoreVideoProgressVal.setText(getProgressString(videosProgressVal));
        tvBackupRestoreFilesProgressVal.setText(getProgressString(documentsProgressVal));
    }

    /**
     * Checks categories from the bottom of the list upward and hides the separator of the first
     * one present. For example, [IMAGE, VIDEO] has neither CONTACTS nor DOCUMENTS but does have
     * VIDEO, so only the videos separator disappears. If none of the checked types is present, the
     * photos separator is hidden.
     */
    private void hideSeparatorForLastItem(List<FileType> fileTypeList) {

        if (fileTypeList.contains(FileType.CONTACTS)) {
            viewSeparatorContacts.setVisibility(View.GONE);
        } else if (fileTypeList.contains(FileType.DOCUMENTS)) {
            viewSeparatorFiles.setVisibility(View.GONE);
        } else if (fileTypeList.contains(FileType.VIDEO)) {
            viewSeparatorVideos.setVisibility(View.GONE);
        } else if (fileTypeList.contains(FileType.AUDIO)) {
            viewSeparatorMusic.setVisibility(View.GONE);
        } else {
            viewSeparatorPhotos.setVisibility(View.GONE);
        }

    }

    /**
     * Resets the shared progress state, shows the matching system notification, then either keeps
     * the dialog open showing completion or dismisses it. Results not named in the branches leave
     * the dialog as it is.
     */
    private void handleUiAfterCompletion(BackupRestoreResult backupRestoreResult) {

        // Clearing the static events means the next dialog starts from zero instead of the
        // finished run's values.
        if (event != null) {
            event = null;
        }
        // Also resets the progress counter kept in BackUpUtilities.
        BackUpUtilities.mProgress = 0;

        if (socialMediaEvent != null) {
            socialMediaEvent = null;
        }

        // A backup uses the manual backup type and the destination saved in preferences; a restore
        // needs neither.
        if (mIsBackup) {
            BackUpUtilities.showBackupNotification(getActivity(), BackupType.MANUAL, backupRestoreResult, true,
                    PreferencesManager.getInstance().getBackupDestination(BackupType.MANUAL), false);
        } else {
            BackUpUtilities.showRestoreNotification(getActivity(), backupRestoreResult, false);
        }

        // Only full success keeps the dialog open: every value is forced to 100 and the stop
        // button is hidden. From then on the OK button is the way forward.
        if (backupRestoreResult == BackupRestoreResult.COMPLETE) {
            setUpdatedProgressVal(100, 100, 100, 100, 100, 100);
            btnCancel.setVisibility(View.GONE);
            tvHeader.setText(mBackupRestoreProgressHeaderAfterOperation);
        } else if (backupRestoreResult == BackupRestoreResult.COMPLETE_ERRORS ||
                backupRestoreResult == BackupRestoreResult.FAILED || backupRestoreResult == BackupRestoreResult.SPACE_ERROR) {
            // State-loss tolerant dismissal, because a finished event can arrive after the host
            // has saved its state. The toast uses getActivity(), so it is shown after the
            // dismissal call.
            dismissAllowingStateLoss();
            Toast.makeText(getActivity(), mErrorMessage, Toast.LENGTH_SHORT).show();

        } else if (backupRestoreResult == BackupRestoreResult.EMPTY) {
            dismissAllowingStateLoss();
        } else if (backupRestoreResult == BackupRestoreResult.PAUSE) {
            dismissAllowingStateLoss();
        } else if (backupRestoreResult == BackupRestoreResult.NETWORK_ERROR) {
            dismissAllowingStateLoss();
        } else if (backupRestoreResult == BackupRestoreResult.UNKNOWN_ERROR) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Formats a number through a resource format string, so the percentage layout lives in
     * resources rather than in code.
     */
    private String getProgressString(int progressVal) {
        return getResources().getString(R.string.backup_restore_progress_val, progressVal);
    }

    /**
     * Puts the dialog in its pre-prepare state: backup or restore texts, zero overall progress and
     * a running loading animation. If a previous dialog already received progress, that progress
     * is shown at once.
     */
    private void setInitialUi() {
        tvHeader.setText(mBackupRestoreProgressHeader);
        btnCancel.setText(mButtonText);
        tvBackupRestoreOverallProgress.setText(getProgressString(0));
        pbOverallBackupRestore.setProgress(0);
        tvSettingBackupOrRestore.setText(mSetupMessage);
        // The loading image animates while the setup area is visible; the area is hidden once the
        // prepare event names the categories.
        LoadingAnimator.getInstance().start(imgViewLoading, getActivity());
        // The file-transfer event is checked first; the social media event is used only when no
        // file-transfer event is held.
        if (this.event != null) {
            setUpdatedProgressVal(this.event.getOverallProgress(), this.event.getProgress(FileType.IMAGE),
                    this.event.getProgress(FileType.AUDIO), this.event.getProgress(FileType.VIDEO),
                    this.event.getProgress(FileType.DOCUMENTS), this.event.getProgress(FileType.CONTACTS));
        } else if (socialMediaEvent != null) {
            setUpdatedProgressVal(socialMediaEvent.getOverallProgress(), socialMediaEvent.getProgress(SocialMediaMemorySource.FACEBOOK),
                    socialMediaEvent.getProgress(SocialMediaMemorySource.INSTAGRAM), socialMediaEvent.getProgress(SocialMediaMemorySource.PICASA),
                    socialMediaEvent.getProgress(SocialMediaMemorySource.GOOGLE_PHOTOS));
        }
    }

    /**
     * A null or empty selection means there is nothing to transfer, so the dialog dismisses
     * itself. Otherwise the setup area is swapped for one row per selected type, and then the last
     * separator is hidden.
     */
    private void tryShowSelectedTypes(List<FileType> fileTypeList) {
        if (fileTypeList == null || fileTypeList.isEmpty()) {
            dismissAllowingStateLoss();
        } else {
            llSettingUpBackup.setVisibility(View.GONE);
            for (FileType fileType : fileTypeList) {
                showUiForFileType(fileType);
            }
            hideSeparatorForLastItem(fileTypeList);
        }
    }

    /**
     * Reveals the row for one file type and fills it from the stored event if one exists, else
     * with zero. This covers a prepare event that arrives after some progress has already been
     * posted. Types without a row fall to the default and are ignored.
     */
    private void showUiForFileType(FileType fileType) {
        switch (fileType) {
            case IMAGE:
                rlPhotos.setVisibility(View.VISIBLE);
                if (event == null) {
                    tvBackupRestorePhotosProgressVal.setText(getProgressString(0));
                } else {
                    tvBackupRestorePhotosProgressVal.setText(getProgressString(event.getProgress(FileType.IMAGE)));
                }
                break;
            case AUDIO:
                rlMusic.setVisibility(View.VISIBLE);
                if (event == null){
                    tvBackupRestoreMusicProgressVal.setText(getProgressString(0));
                }
               else{
                    tvBackupRestoreMusicProgressVal.setText(getProgressString(event.getProgress(FileType.AUDIO)));
                }
                break;
            case VIDEO:
                rlVideos.setVisibility(View.VISIBLE);
                if (event == null){
                    tvBackupRestoreVideoProgressVal.setText(getProgressString(0));
                }
                else{
                    tvBackupRestoreVideoProgressVal.setText(getProgressString(event.getProgress(FileType.VIDEO)));
                }
                break;
            case DOCUMENTS:
                rlFiles.setVisibility(View.VISIBLE);
                if (event == null){
                    tvBackupRestoreFilesProgressVal.setText(getProgressString(0));
                }
                else{
                    tvBackupRestoreFilesProgressVal.setText(getProgressString(event.getProgress(FileType.DOCUMENTS)));
                }
                break;

            case CONTACTS:
                rlContacts.setVisibility(View.VISIBLE);
                if (event == null){
                    tvBackupRestoreContactsProgressVal.setText(getProgressString(0));
                }
                else{
                    tvBackupRestoreContactsProgressVal.setText(getProgressString(event.getProgress(FileType.CONTACTS)));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Implemented by the host to react to the stop button (onCancelClick) and the OK button
     * (onConfirmClick).
     */
    public interface BackupRestoreProgressListener {
        void onCancelClick();

        void onConfirmClick();
    }

    /**
     * Runs on the main thread because it writes to views. Storing the event in the static field
     * first lets a dialog created later, or a row revealed later, show the same values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BackupRestoreFileTransferManagerUpdatedEvent event) {
        this.event = event;
        this.setUpdatedProgressVal(event.getOverallProgress(), event.getProgress(FileType.IMAGE),
                event.getProgress(FileType.AUDIO), event.getProgress(FileType.VIDEO),
                event.getProgress(FileType.DOCUMENTS), event.getProgress(FileType.CONTACTS));
    }

    /**
     * Updates for social media transfers, mapped onto the first four rows in the same order
     * showUiForSocialMediaType uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocialMediaBackupRestoreFileTransferManagerUpdatedEvent event) {
        socialMediaEvent = event;
        this.setUpdatedProgressVal(event.getOverallProgress(), event.getProgress(SocialMediaMemorySource.FACEBOOK),
                event.getProgress(SocialMediaMemorySource.INSTAGRAM), event.getProgress(SocialMediaMemorySource.PICASA),
                event.getProgress(SocialMediaMemorySource.GOOGLE_PHOTOS));
    }

    /**
     * Separator under the files row, used by both separator-hiding methods.
     */
    @BindView(R.id.file_view_separator)
    View viewSeparatorFiles;

    /**
     * Sticky, so the category list reaches the dialog even if it was posted before registration. A
     * SOCIAL_MEDIA backup type selects the source list; every other type selects the file-type
     * list.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PrepareBackupTransferDialog event) {
        if (event.getBackupType() == BackupType.SOCIAL_MEDIA) {
            tryShowSelectedSocialMediaTypes(event.getSocialMediaTypeList());
        } else {
            tryShowSelectedTypes(event.getFileTypeList());
        }

    }

    /**
     * Restore and backup results share the same completion handling; mIsBackup alone decides which
     * notification is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final FinishedRestoreEvent event) {
        handleUiAfterCompletion(event.getResult());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final FinishedBackupEvent event) {
        handleUiAfterCompletion(event.getResult());
    }

    /**
     * Mirrors tryShowSelectedTypes for social media sources, with the same dismissal on a null or
     * empty list.
     */
    private void tryShowSelectedSocialMediaTypes(List<SocialMediaMemorySource> fileTypeList) {
        if (fileTypeList == null || fileTypeList.isEmpty()) {
            dismissAllowingStateLoss();
        } else {
            llSettingUpBackup.setVisibility(View.GONE);
            for (SocialMediaMemorySource fileType : fileTypeList) {
                showUiForSocialMediaType(fileType);
            }
            hideSeparatorForLastSocialMediaItem(fileTypeList);
        }
    }

    /**
     * Reuses the device-category rows, replacing their label and icon: Facebook takes the photos
     * row, Instagram the music row, Picasa the videos row and Google Photos the files row. The
     * contacts row is never used here.
     */
    private void showUiForSocialMediaType(SocialMediaMemorySource fileType) {
        switch (fileType) {
            case FACEBOOK:
                rlPhotos.setVisibility(View.VISIBLE);
                tvBackupItemPhotos.setText(getResources().getText(R.string.facebook));
                imgBackupItemPhotos.setImageResource(R.drawable.facebook);
                if (socialMediaEvent == null) {
                    tvBackupRestorePhotosProgressVal.setText(getProgressString(0));
                }else{
                    tvBackupRestorePhotosProgressVal.setText(getProgressString(socialMediaEvent.getProgress(SocialMediaMemorySource.FACEBOOK)));
                }
                break;

            case INSTAGRAM:
                rlMusic.setVisibility(View.VISIBLE);
                tvBackupItemMusic.setText(getResources().getText(R.string.instagram));
                imgBackupItemMusic.setImageResource(R.drawable.instagram);
                if (socialMediaEvent == null){
                    tvBackupRestoreMusicProgressVal.setText(getProgressString(0));
                }
                else{
                    tvBackupRestoreMusicProgressVal.setText(getProgressString(socialMediaEvent.getProgress(SocialMediaMemorySource.INSTAGRAM)));
                }
                break;

            case PICASA:
                rlVideos.setVisibility(View.VISIBLE);
                tvBackupItemVideo.setText(getResources().getText(R.string.picasa));
                imgBackupItemVideo.setImageResource(R.drawable.picasa);
                if (socialMediaEvent == null) {
                    tvBackupRestoreVideoProgressVal.setText(getProgressString(0));
                }
                else{
                    tvBackupRestoreVideoProgressVal.setText(getProgressString(socialMediaEvent.getProgress(SocialMediaMemorySource.PICASA)));
                }
                break;

            case GOOGLE_PHOTOS:
                rlFiles.setVisibility(View.VISIBLE);
                tvBackupItemFiles.setText(getResources().getText(R.string.google_photos));
                imgBackupItemFiles.setImageResource(R.drawable.storageusage_googledrive);
                if (socialMediaEvent == null){
                    tvBackupRestoreFilesProgressVal.setText(getProgressString(0));
                }
                else{
                    tvBackupRestoreFilesProgressVal.setText(getProgressString(socialMediaEvent.getProgress(SocialMediaMemorySource.GOOGLE_PHOTOS)));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Follows the row order set by showUiForSocialMediaType, checking from the files row upward.
     * For example, [FACEBOOK, INSTAGRAM] hides the music separator, and a list with only FACEBOOK
     * hides the photos separator.
     */
    private void hideSeparatorForLastSocialMediaItem(List<SocialMediaMemorySource> fileTypeList) {

        if (fileTypeList.contains(SocialMediaMemorySource.GOOGLE_PHOTOS)) {
            viewSeparatorFiles.setVisibility(View.GONE);
        } else if (fileTypeList.contains(SocialMediaMemorySource.PICASA)) {
            viewSeparatorVideos.setVisibility(View.GONE);
        } else if (fileTypeList.contains(SocialMediaMemorySource.INSTAGRAM)) {
            viewSeparatorMusic.setVisibility(View.GONE);
        } else {
            viewSeparatorPhotos.setVisibility(View.GONE);
        }
    }
}
