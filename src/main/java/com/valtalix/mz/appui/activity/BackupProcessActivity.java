/*
 * Shows the progress and then the final outcome of a backup or restore, and lets the user cancel
 * it, minimize the screen or open the folder that was backed up. readIntentExtras picks a progress
 * source from the intent: the social-media session service, the backup service singleton or, if
 * that is null, a running auto-backup worker. onCreate registers the activity with that source and
 * pulls its current progress. The source then pushes updates through updateProgress and a final
 * status through showSocialResult or showLocalResult, and a finished result can also arrive
 * directly in the launching intent. onDoneClick opens the result folder only for a COMPLETE status
 * and clears the transfer notification once no transfer is running.
 */
package com.valtalix.mz.appui.activity;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.CustomProgressBar;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;

import app.backup.BackupSessionService;
import app.browse.TreeNode;
import app.permission.StorageManager2;
import app.storage.UriPathHelper;
import app.util.BackupRestoreNotifier;
import app.util.FileIconProvider;
import app.util.LoadingAnimator;

import album.MediaCategories;
import album.QueryCache;

import data.SocialMediaFileMetaData;

import album.FileItem;

import model.BackupMode;
import model.StorageLocation;
import model.TransferStatus;

import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;

public class BackupProcessActivity extends BaseActivity {

    /**
     * The view fields below are filled by BackupProcessActivity_ViewBinding when ButterKnife.bind
     * runs in onCreate, so they are null before that call and after unbind.
     */
    @BindView(R.id.btnCancel)
    TextViewCustomFont btnCancel;
    @BindView(R.id.progressBar)
    CustomProgressBar customProgressBar;
    @BindView(R.id.tvBackupDescription)
    TextViewCustomFont tvBackupDescription;
    @BindView(R.id.tvBackup)
    TextViewCustomFont tvBackup;
    @BindView(R.id.btnDone)
    TextViewCustomFont btnDone;
    @BindView(R.id.tvBackupDescriptionProgress)
    TextViewCustomFont tvBackupDescriptionProgress;
    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;
    /**
     * Bound to the btnMinimize id; a click goes to onCloseClicked.
     */
    @BindView(R.id.btnMinimize)
    TextViewCustomFont tvMinimize;
    /**
     * Hidden once a final result is shown, so that only the Done button remains.
     */
    @BindView(R.id.minimizeLayoutParent)
    RelativeLayout minimizeLayoutParent;

    /**
     * Set from the intent extras or by showLocalResult; onDoneClick takes its photos folder as the
     * folder to open.
     */
    private MediaCategories localFileMetaData = null;
    /**
     * Set from the intent extras or by showSocialResult; onDoneClick takes its file item as the
     * folder to open.
     */
    private SocialMediaFileMetaData socialFileMetaData = null;
    /**
     * The last reported status; onDoneClick navigates only when it is COMPLETE.
     */
    private TransferStatus backupResult = null;
    /**
     * Used only when no BackupService instance exists and the worker reports that it is running.
     */
    private AutoBackupWorker autoBackupWorker;
    /**
     * Storage location used for the title text and for finding the storage root in onDoneClick.
     */
    private StorageLocation memorySource;
    private BackupMode backupType;
    private boolean isBackup = false;

    /**
     * Holds either a BackupService or a BackupSessionService, or null; because it is typed as
     * Service, every use checks it with instanceof before calling into it.
     */
    private Service service;

    /**
     * True only when the "backupRestoreComplete" extra is explicitly false; onCreate closes the
     * screen in every other case.
     */
    private boolean isRestoreIncomplete;

    /**
     * A non-empty value means a finished result came in the intent, and onCreate then shows that
     * result in place of live progress.
     */
    private String backupResultText;

    private String backupTotalSize;

    private String backupSmallDesc;
    /**
     * Set false in onCreate after the early-finish check and true in onDestroy.
     */
    public boolean isDestroyed;

    /**
     * Replaces the description with the progress text and starts the spinner; onCreate calls this
     * when the source's state check passes.
     */
    private void showLoadingState() {
        tvBackupDescription.setVisibility(View.INVISIBLE);
        tvBackupDescriptionProgress.setVisibility(View.VISIBLE);
        LoadingAnimator.getInstance().start(imgLoadingFiles, this);
        tvBackup.setVisibility(View.INVISIBLE);
    }

    /**
     * Static entry point so the anonymous Runnables can clear the loading state on the activity
     * instance.
     */
    static void resetLoadingState(BackupProcessActivity activity) {
        activity.hideLoadingState();
    }

    /**
     * Undoes showLoadingState and stops the animator that it started on the same image view.
     */
    private void hideLoadingState() {
        tvBackup.setVisibility(View.VISIBLE);
        tvBackupDescription.setVisibility(View.VISIBLE);
        tvBackupDescriptionProgress.setVisibility(View.GONE);
        LoadingAnimator.getInstance().stop(imgLoadingFiles, this);
    }

    /**
     * Can be called from any thread; runOnUiThread runs the body at once on the UI thread or posts
     * it there. Each update first clears the loading state, so the first progress report ends the
     * spinner.
     */
    public void updateProgress(int progress, String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BackupProcessActivity.resetLoadingState(BackupProcessActivity.this);
                customProgressBar.updateProgress(progress, text);
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_backup_process;
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    /**
     * onCreate reads the fields set here after super.onCreate returns, so they must be filled by
     * then.
     */
    @Override
    public void readIntentExtras() {
        memorySource =
                (StorageLocation) getIntent().getSerializableExtra("memorySourceString");
        backupType = (BackupMode) getIntent().getSerializableExtra("backupType");
        isBackup = getIntent().getBooleanExtra("isBackup", false);
        // Only a backup picks a live source; for any other use, service and autoBackupWorker stay
        // null.
        if (isBackup) {
            if (backupType == BackupMode.SOCIAL_MEDIA) {
                service = BackupSessionService.getInstance();
            } else {
                service = BackupService.getInstance();
                // If the service singleton is missing and the worker is not running, both stay
                // null, and Cancel then only closes the screen.
                if (service == null) {
                    if (AutoBackupWorker.Companion.isRunning()) {
                        autoBackupWorker = AutoBackupWorker.Companion.getInstance();
                    }
                }
            }
        }
        // A finished result is read from the intent, together with its size text, the short
        // description and the metadata for the Done action.
        if (getIntent().hasExtra("EXTRA_BACKUP_RESULT")) {
            backupResultText = getIntent().getStringExtra("EXTRA_BACKUP_RESULT");
            backupTotalSize = getIntent().getStringExtra("EXTRA_BACKUP_TOTAL_SIZE");
            backupSmallDesc = getIntent().getStringExtra("EXTRA_BACKUP_SMALL_DESC");

            // The "fileMetaData" extra is cast by backupType, so a sender must put a
            // SocialMediaFileMetaData for SOCIAL_MEDIA and a MediaCategories for any other type,
            // or the cast throws ClassCastException.
            if (backupType == BackupMode.SOCIAL_MEDIA) {
                socialFileMetaData =
                        (SocialMediaFileMetaData)
                                getIntent().getSerializableExtra("fileMetaData");
            } else {
                localFileMetaData =
                        (MediaCategories)
                                getIntent().getSerializableExtra("fileMetaData");
            }
            backupResult =
                    (TransferStatus)
                            getIntent().getSerializableExtra("EXTRA_BACKUP_RESTORE_RESULT");
        }
        // The default is true, so a missing extra counts as complete.
        isRestoreIncomplete =
                !getIntent().getBooleanExtra("backupRestoreComplete", true);

    }

    /**
     * Stops the active source without closing the screen itself; the screen is closed here only
     * when there is no source at all.
     */
    @OnClick(R.id.btnCancel)
    public void onCancelClick() {
        if (service instanceof BackupService) {
            ((BackupService) service).stop(this);
        } else if (service instanceof BackupSessionService) {
            ((BackupSessionService) service).stopBackupService(this);
        } else {
            if (autoBackupWorker != null) {
                autoBackupWorker.cancel();
            } else {
                finish();
            }
        }
    }

    /**
     * Closes only the screen and leaves the transfer alone, since nothing is stopped here.
     */
    @OnClick(R.id.btnMinimize)
    public void onCloseClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // Returns before any view is touched, so a completed or unspecified run never shows this
        // screen.
        if (!isRestoreIncomplete) {
            finish();
            return;
        }

        isDestroyed = false;

        // The description names the storage location through its title resource, for example
        // "Backing up" plus that location's title.
        tvBackupDescription.setText(
                getString(
                        R.string.str_backing_up_location,
                        getString(FileIconProvider.getInstance().getTitleResId(memorySource))));

        if (isBackup) {
            tvBackupDescriptionProgress.setText(getString(R.string.setting_up_backup));

        }

        // With a maximum of 100, the progress values are percentages, and the result path sets 100
        // for a full bar.
        customProgressBar.setMax(100);
        if (service != null) {
            // Attaches to the service so that it can call back with updates, then shows its
            // current progress at once.
            if (service instanceof BackupService) {
                ((BackupService) service).setActivity(this);

                updateProgress(
                        ((BackupService) service).getProgress(),
                        ((BackupService) service).getProgressText());

                // For BackupService the spinner is shown when isIdle returns true; for the session
                // service it is shown when isActive returns true.
                if (((BackupService) service).isIdle()) {
                    showLoadingState();
                }
            } else if (service instanceof BackupSessionService) {
                ((BackupSessionService) service).setActivity(this);

                updateProgress(
                        ((BackupSessionService) service).getProgressPercent(),
                        ((BackupSessionService) service).getFormattedSize());

                if (((BackupSessionService) service).isActive()) {
                    showLoadingState();
                }
            }
        } else {

            // The worker is attached the same way, with its progress read from the static
            // companion.
            if (autoBackupWorker != null) {
                autoBackupWorker.setActivity(this);
                updateProgress(
                        AutoBackupWorker.Companion.getProgress(),
                        AutoBackupWorker.Companion.getSizeText());
                if (autoBackupWorker.isFirstRun()) {
                    showLoadingState();
                }
            }
        }


        // Runs last, so a result passed in the intent overrides any progress set above; an empty
        // string counts as no result.
        if (backupResultText != null && !backupResultText.equalsIgnoreCase("")) {
            updateProgress(100, backupTotalSize);
            tvBackupDescription.setText(backupResultText);
            tvBackup.setText(backupSmallDesc);
            minimizeLayoutParent.setVisibility(View.GONE);
            btnDone.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * For a COMPLETE result, builds a path from the storage root to the parent folder to the
     * backup folder and opens it in FolderContentActivity. In every case the screen then closes.
     */
    @OnClick(R.id.btnDone)
    public void onDoneClick() {

        if (localFileMetaData != null
                && backupResult != null
                && backupResult == TransferStatus.COMPLETE) {
            // For a local backup, the folder to open is the photos entry of the categories.
            FileItem backupRoot = localFileMetaData.getPhotos();

            List<FileItem> selection = new ArrayList<>();

            List<FileItem> roots = StorageManager2.getInstance().listAvailableSources();

            // If no available source matches memorySource, nothing can be opened, so the
            // notification is handled and the screen closes without navigating.
            FileItem root = StorageManager2.getInstance().findFirstOfType(roots, memorySource);
            if (root == null) {
                // Notification 3 is cancelled only when none of the four transfer kinds is
                // running, so the notification of an active transfer stays.
                if (!BackupService.isBackupRunning()
                        && !AutoBackupWorker.Companion.isRunning()
                        && !BackupSessionService.isBackupRunning()
                        && !RestoreService.isRestoreRunning()) {
                    if (BackupRestoreNotifier.notificationManager != null) {
                        BackupRestoreNotifier.notificationManager.cancel(3);
                    }
                }
                finish();
                return;
            }
            selection.add(root);

            // The middle entry of the path is resolved from the parent Uri of the backup folder.
            Uri parentFolderUri =
                    UriPathHelper.getInstance().getParentUri(backupRoot.getUri());
            FileItem parentFolder = StorageManager2.getInstance().getFileForUri(parentFolderUri);
            selection.add(parentFolder);

            selection.add(backupRoot);

            Intent intent = new Intent(this, FolderContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("memorySourceString", memorySource);
            bundle.putBoolean("isFileOperation", false);
            bundle.putBoolean("isFileSelection", false);
            bundle.putSerializable("fileAction", null);
            bundle.putInt("fileSelectionAction", -1);
            bundle.putString(
                    "appBarTitle", getResources().getString(FileIconProvider.getInstance().getTitleResId(memorySource)));
            bundle.putBoolean("isFileOperationComplete", true);
            // The selection list is stored in QueryCache, and only the value it returns travels in
            // the intent.
            intent.putExtra("fileMetaDataList", QueryCache.getInstance().setSelectionList(selection));
            bundle.putSerializable("fileMetaData", backupRoot);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (socialFileMetaData != null
                && backupResult != null
                && backupResult == TransferStatus.COMPLETE) {

            // Same navigation as the local branch, with the backup folder taken from the
            // social-media metadata.
            FileItem backupRoot = socialFileMetaData.getFileItem();

            List<FileItem> selection = new ArrayList<>();

            List<FileItem> roots = StorageManager2.getInstance().listAvailableSources();

            FileItem root = StorageManager2.getInstance().findFirstOfType(roots, memorySource);
            if (root == null) {
                if (!BackupService.isBackupRunning()
                        && !AutoBackupWorker.Companion.isRunning()
                        && !BackupSessionService.isBackupRunning()
                        && !RestoreService.isRestoreRunning()) {
                    if (BackupRestoreNotifier.notificationManager != null) {
                        BackupRestoreNotifier.notificationManager.cancel(3);
                    }
                }
                finish();
                return;
            }
            selection.add(root);

            Uri parentFolderUri =
                    UriPathHelper.getInstance().getParentUri(backupRoot.getUri());

            FileItem parentFolder = StorageManager2.getInstance().getFileForUri(parentFolderUri);
            selection.add(parentFolder);

            selection.add(backupRoot);

            Intent intent = new Intent(this, FolderContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("memorySourceString", memorySource);
            bundle.putBoolean("isFileOperation", false);
            bundle.putBoolean("isFileSelection", false);
            bundle.putSerializable("fileAction", null);
            bundle.putInt("fileSelectionAction", -1);
            bundle.putString(
                    "appBarTitle", getResources().getString(FileIconProvider.getInstance().getTitleResId(memorySource)));
            bundle.putBoolean("isFileOperationComplete", true);
            intent.putExtra("fileMetaDataList", QueryCache.getInstance().setSelectionList(selection));
            bundle.putSerializable("fileMetaData", backupRoot);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Runs after any navigation and also when the status was not COMPLETE.
        if (!BackupService.isBackupRunning()
                && !AutoBackupWorker.Companion.isRunning()
                && !BackupSessionService.isBackupRunning()
                && !RestoreService.isRestoreRunning()) {
            if (BackupRestoreNotifier.notificationManager != null) {
                BackupRestoreNotifier.notificationManager.cancel(3);
            }
        }
        finish();
    }

    /**
     * Called by BackupSessionService with the final status; it stores the status and metadata for
     * onDoneClick and then shows a status-specific text on the UI thread.
     */
    public void showSocialResult(TransferStatus status, SocialMediaFileMetaData socialMeta, TreeNode treeNode, int totalCopyNodes,
                                 int totalSuccessNodes) {

        // These fields are assigned on the calling thread before the UI work is posted, so a Done
        // click handled after the posted block sees them.
        socialFileMetaData = socialMeta;
        backupResult = status;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BackupProcessActivity.resetLoadingState(BackupProcessActivity.this);
                // A status with no case here leaves the texts unchanged, but the Done button is
                // still shown.
                switch (status) {
                    case UNKNOWN_ERROR:
                        tvBackupDescription.setText(getString(R.string.error_social_media));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                    case EMPTY:
                        tvBackupDescription.setText(getString(R.string.backup_empty));
                        tvBackup.setText(getString(R.string.backup_empty));
                        break;
                    case COMPLETE:
                        // Only COMPLETE forces the bar to full; the other outcomes keep the last
                        // progress value.
                        customProgressBar.setProgress(100);
                        tvBackupDescription.setText(getString(R.string.str_item_sucessful_backup));
                        tvBackup.setText(getString(R.string.str_backed_up));
                        break;
                    case CANCELED:
                        tvBackupDescription.setText(getString(R.string.backup_canceled));
                        tvBackup.setText(getString(R.string.backup_canceled));
                        break;
                    case FILE_SIZE_LIMIT_EXCEEDED:
                        tvBackupDescription.setText(getString(R.string.error_file_size_limit_exceeded));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                    case NETWORK_ERROR:
                        tvBackupDescription.setText(getString(R.string.error_network));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                    case COMPLETE_ERRORS:
                        tvBackupDescription.setText(getString(R.string.backup_finished_errors));
                        tvBackup.setText(getString(R.string.str_backed_up));
                        break;
                    case SPACE_ERROR:
                        // With a non-empty tree path the failure count is shown; for example, 10
                        // copy nodes and 7 successes format the string with 3 and 10.
                        if (treeNode != null && treeNode.getPath() != null && treeNode.getPath().size() > 0) {
                            int failedFiles = totalCopyNodes - totalSuccessNodes;
                            tvBackupDescription.setText(getString(R.string.transfer_files_sub_title_failed_and_completed,
                                    failedFiles, totalCopyNodes));
                        } else tvBackupDescription.setText(getString(R.string.no_space));
                        tvBackup.setText(getString(R.string.no_space));
                        break;
                    case FAILED:
                        if (treeNode != null && treeNode.getPath() != null && treeNode.getPath().size() > 0) {
                            int failedFiles = totalCopyNodes - totalSuccessNodes;
                            tvBackupDescription.setText(getString(R.string.transfer_files_sub_title_failed_and_completed,
                                    failedFiles, totalCopyNodes));
                        } else tvBackupDescription.setText(getString(R.string.backup_failed));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                }
                // Every outcome ends by hiding the minimize area and showing Done.
                minimizeLayoutParent.setVisibility(View.GONE);
                btnDone.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The local counterpart of showSocialResult; failure counts are computed from source nodes,
     * are shown only when totalCopyNodes is above zero, and also apply to COMPLETE_ERRORS.
     */
    public void showLocalResult(TransferStatus status, MediaCategories localMeta, int totalCopyNodes, int totalSourceNodes, int totalSuccessNodes) {
        localFileMetaData = localMeta;
        backupResult = status;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BackupProcessActivity.resetLoadingState(BackupProcessActivity.this);
                switch (status) {
                    case UNKNOWN_ERROR:
                        tvBackupDescription.setText(getString(R.string.error_social_media));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                    case EMPTY:
                        tvBackupDescription.setText(getString(R.string.backup_empty));
                        tvBackup.setText(getString(R.string.backup_empty));
                        break;
                    case COMPLETE:
                        customProgressBar.setProgress(100);
                        tvBackupDescription.setText(getString(R.string.str_item_sucessful_backup));
                        tvBackup.setText(getString(R.string.str_backed_up));
                        break;
                    case CANCELED:
                        tvBackupDescription.setText(getString(R.string.backup_canceled));
                        tvBackup.setText(getString(R.string.backup_canceled));
                        break;
                    case FILE_SIZE_LIMIT_EXCEEDED:
                        tvBackupDescription.setText(getString(R.string.error_file_size_limit_exceeded));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                    case NETWORK_ERROR:
                        tvBackupDescription.setText(getString(R.string.error_network));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                    case COMPLETE_ERRORS:
                        // For example, 20 source nodes, 15 successes and 18 copy nodes format the
                        // string with 5 and 20; with 0 copy nodes the generic text is shown.
                        if (totalCopyNodes > 0) {
                            int failedFiles = totalSourceNodes - totalSuccessNodes;
                            tvBackupDescription.setText(getString(R.string.transfer_files_sub_title_failed_and_completed,
                                    failedFiles, totalSourceNodes));
                        } else tvBackupDescription.setText(getString(R.string.backup_finished_errors));
                        tvBackup.setText(getString(R.string.str_backed_up));
                        break;
                    case SPACE_ERROR:
                        if (totalCopyNodes > 0) {
                            int failedFiles = totalSourceNodes - totalSuccessNodes;
                            tvBackupDescription.setText(getString(R.string.transfer_files_sub_title_failed_and_completed,
                                    failedFiles, totalSourceNodes));
                        } else tvBackupDescription.setText(getString(R.string.no_space));
                        tvBackup.setText(getString(R.string.no_space));
                        break;
                    // This status appears only in the local variant.
                    case DEVICE_NOT_CONNECTED:
                        tvBackupDescription.setText(getString(R.string.error_device_not_detected));
                        tvBackup.setText(getString(R.string.error_device_not_detected));
                        break;
                    case FAILED:
                        if (totalCopyNodes > 0) {
                            int failedFiles = totalSourceNodes - totalSuccessNodes;
                            tvBackupDescription.setText(getString(R.string.transfer_files_sub_title_failed_and_completed,
                                    failedFiles, totalSourceNodes));
                        } else tvBackupDescription.setText(getString(R.string.backup_failed));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                }
                // Same final step as the social variant: the minimize area is hidden and Done is
                // shown.
                minimizeLayoutParent.setVisibility(View.GONE);
                btnDone.setVisibility(View.VISIBLE);
            }
        });
    }
}
