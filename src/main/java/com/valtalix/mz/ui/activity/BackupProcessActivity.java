/*
 * Runs the screen that follows a backup, either live or as a summary of a finished run.
 * readIntentExtras picks the running service by backup type and loads any result extras. onCreate
 * then attaches this activity to that service and replays its progress, or fills in the result
 * text at once. The service side reports through updateProgress, showBackupResult and
 * showSocialMediaResult, which post view changes to the UI thread and swap the Minimize row for
 * Done. Done opens the backup folder after a complete run, clears notification 3 when nothing is
 * in progress, and closes the screen.
 */
package com.valtalix.mz.ui.activity;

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
import com.valtalix.mz.enums.BackupResult;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;
import com.valtalix.mz.backend.backup.SocialMediaBackupService;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.backend.model.BackupFileList;
import com.valtalix.mz.backend.data.FileMetaData;
import com.valtalix.mz.backend.helper.BackupMetaData;
import com.valtalix.mz.backend.helper.FileSelectionHelper;
import com.valtalix.mz.backend.helper.error.OperationError;
import com.valtalix.mz.ui.helper.MemorySourceHelper;
import com.valtalix.mz.ui.helper.NotificationHelper;
import com.valtalix.mz.ui.widget.CustomProgressBar;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.List;

/**
 * The result fields (fileMetaData or socialMediaMetaData, plus backupResult) are filled either
 * from the launch intent or by the result callbacks, and onDoneClick reads them to decide whether
 * to open the backup folder.
 */
public class BackupProcessActivity extends BaseActivity {
    @BindView(R.id.btnCancel)
    TextViewCustomFont btnCancel;
    @BindView(R.id.btnMinimize)
    TextViewCustomFont tvMinimize;
    @BindView(R.id.minimizeLayoutParent)
    RelativeLayout minimizeLayoutParent;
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
     * readIntentExtras fills only one of fileMetaData and socialMediaMetaData, chosen by
     * backupType, and onDoneClick checks fileMetaData first.
     */
    private BackupMetaData fileMetaData = null;
    private BackupResult backupResult = null;
    private BackupFileList socialMediaMetaData = null;
    private boolean isBackup;
    /**
     * True only when the intent carries backupRestoreComplete set to false; with the extra absent
     * it is false and onCreate closes the screen at once.
     */
    private boolean backupIncomplete;
    private MemorySource memorySource;
    private String resultMessage;
    private String smallDescription;
    private String totalSize;
    /**
     * Set false in onCreate and true in onDestroy; it is not read within this class, so only code
     * holding a reference to the activity can check it.
     */
    public boolean destroyed;
    /**
     * Stays null unless isBackup is true; onCreate and onCancelClick branch on its concrete type,
     * and null means there is no service to attach to or stop.
     */
    private Service backupService;
    private BackupType backupType;

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public void readIntentExtras() {
        // onCreate reads these fields right after super.onCreate, so they must already be filled
        // by then.
        memorySource =
                (MemorySource) getIntent().getSerializableExtra("memorySourceString");
        backupType = (BackupType) getIntent().getSerializableExtra("backupType");
        isBackup = getIntent().getBooleanExtra("isBackup", false);

        // Only backups get a service; for a restore (isBackup false) backupService stays null, so
        // Cancel just closes the screen.
        if (isBackup) {
            if (backupType == BackupType.SOCIAL_MEDIA) {
                backupService = SocialMediaBackupService.getInstance();
            } else {
                backupService = BackupService.getInstance();
            }
        }

        // EXTRA_BACKUP_RESULT marks a launch for a finished run: the message, size and short text
        // come from the intent, and onCreate shows them instead of live progress.
        if (getIntent().hasExtra("EXTRA_BACKUP_RESULT")) {
            resultMessage = getIntent().getStringExtra("EXTRA_BACKUP_RESULT");
            totalSize = getIntent().getStringExtra("EXTRA_BACKUP_TOTAL_SIZE");
            smallDescription = getIntent().getStringExtra("EXTRA_BACKUP_SMALL_DESC");
            // The fileMetaData extra is cast to BackupFileList for social media backups and to
            // BackupMetaData otherwise, so the sender must put the matching type or the cast
            // fails.
            if (backupType == BackupType.SOCIAL_MEDIA)
                socialMediaMetaData = (BackupFileList) getIntent().getSerializableExtra("fileMetaData");
            else
                fileMetaData = (BackupMetaData) getIntent().getSerializableExtra("fileMetaData");
            backupResult = (BackupResult) getIntent().getSerializableExtra("EXTRA_BACKUP_RESTORE_RESULT");
        }

        // The default of true makes a missing extra mean complete; for example, no extra gives
        // backupIncomplete false, and the activity finishes in onCreate.
        backupIncomplete = !getIntent().getBooleanExtra("backupRestoreComplete", true);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_backup_process;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Nothing is shown for a run marked complete; finish plus return skips all view setup.
        if (!backupIncomplete) {
            finish();
            return;
        }
        destroyed = false;
        tvBackupDescription.setText(getString(
                R.string.str_backing_up_location,
                getString(MemorySourceHelper.getInstance().getTitleResId(memorySource))));
        if (isBackup)
            tvBackupDescriptionProgress.setText(getString(R.string.setting_up_backup));
        // Progress values are percentages: the maximum is 100, and result mode sets 100 directly.
        customProgressBar.setMax(100);
        // setActivity lets the service call back into this instance, and the current progress and
        // size text are replayed so that a reopened screen shows where the run stands.
        if (backupService != null) {
            if (backupService instanceof BackupService) {
                ((BackupService) backupService).setActivity(this);
                // runOnUiThread runs the Runnable at once when called on the UI thread, so
                // updateProgress hides the spinner before showLoading starts it; swapping the two
                // calls would hide the spinner of a running backup right away.
                updateProgress(((BackupService) backupService).getProgress(), ((BackupService) backupService).getSizeText());
                if (((BackupService) backupService).isRunning()) showLoading();
            } else if (backupService instanceof SocialMediaBackupService) {
                ((SocialMediaBackupService) backupService).setActivity(this);
                updateProgress(((SocialMediaBackupService) backupService).getProgress(), ((SocialMediaBackupService) backupService).getSizeText());
                if (((SocialMediaBackupService) backupService).isRunning()) showLoading();
            }
        }

        // A non-empty result message switches to the finished layout: a full bar with the passed
        // size, the result texts, and Done in place of the Minimize row.
        if (resultMessage != null && !resultMessage.equalsIgnoreCase("")) {
            updateProgress(100, totalSize);
            tvBackupDescription.setText(resultMessage);
            tvBackup.setText(smallDescription);
            minimizeLayoutParent.setVisibility(View.GONE);
            btnDone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * Public callback for the service; runOnUiThread makes it callable from any thread. Each call
     * hides the loading spinner, so the first progress report replaces the setup text. For
     * example, progress 40 moves the bar to 40 of 100 and shows s beside it.
     */
    public void updateProgress(int progress, String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                customProgressBar.updateProgress(progress, s);
            }
        });
    }

    /**
     * Minimize only closes the screen; the service is not stopped here.
     */
    @OnClick(R.id.btnMinimize)
    public void onCloseClicked() {
        finish();
    }

    @OnClick(R.id.btnDone)
    public void onDoneClick() {

        // The folder is opened only for a non-social run whose result is COMPLETE; every other
        // case falls through to the social media branch below.
        if (fileMetaData != null && backupResult != null &&
                backupResult == BackupResult.COMPLETE) {
            FileMetaData backupFolder = fileMetaData.getBackupFolder();

            List<FileMetaData> allFiles;
            // Looks up the root folder for memorySource among the storage roots; null means that
            // source is not available, and the screen just closes.
            List<FileMetaData> allSourceFiles = StorageManager.getInstance().getRootFolders();
            FileMetaData sourceFolder = StorageManager.getInstance().findRootFolder(allSourceFiles, memorySource);

            if (sourceFolder == null) {
                // Notification 3 is cleared only when no backup, social media backup or restore
                // reports itself in progress, so a running operation keeps its notification.
                if (!BackupService.isBackupInProgress() && !SocialMediaBackupService.isBackupInProgress() &&
                        !RestoreService.isRestoreInProgress()) {
                    if (NotificationHelper.notificationManager != null) {
                        NotificationHelper.notificationManager.cancel(3);
                    }
                }
                finish();
            } else {
                // fileMetaDataList holds three entries in order: the source root, the backup
                // folder's parent (resolved from its URI), and the backup folder itself;
                // fileMetaData names the folder to show.
                allFiles = new ArrayList<>();
                allFiles.add(sourceFolder);

                Uri parentUri =
                        com.valtalix.mz.ui.util.UriHelper.getInstance().getParentUri(backupFolder.getUri());
                FileMetaData parentFolder = StorageManager.getInstance().getFileMetaData(parentUri);
                allFiles.add(parentFolder);


                allFiles.add(backupFolder);

                Intent intent =
                        new Intent(BackupProcessActivity.this, FolderContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("memorySourceString", memorySource);
                bundle.putBoolean("isFileOperation", false);
                bundle.putBoolean("isFileSelection", false);
                // Marks this as plain browsing, with no selection or pending file action
                // (fileAction null, fileSelectionAction -1), after a finished operation.
                bundle.putSerializable("fileAction", null);
                bundle.putInt("fileSelectionAction", -1);
                bundle.putString("appBarTitle",
                        this.getResources().getString(MemorySourceHelper.getInstance().getTitleResId(memorySource)));
                bundle.putBoolean("isFileOperationComplete", true);
                intent.putExtra(("fileMetaDataList"),
                        FileSelectionHelper.getInstance().toSerializableList(allFiles));
                bundle.putSerializable("fileMetaData", backupFolder);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else {
            // Same navigation for a social media run, using the BackupFileList's backup folder; it
            // runs only when socialMediaMetaData is set and the result is COMPLETE.
            if (socialMediaMetaData != null) {
                if (backupResult != null &&
                        backupResult == BackupResult.COMPLETE) {
                    FileMetaData backupFolder = socialMediaMetaData.getBackupFolder();

                    List<FileMetaData> allFiles;
                    List<FileMetaData> allSourceFiles = StorageManager.getInstance().getRootFolders();
                    FileMetaData sourceFolder = StorageManager.getInstance().findRootFolder(allSourceFiles, memorySource);

                    if (sourceFolder == null) {
                        if (!BackupService.isBackupInProgress() && !SocialMediaBackupService.isBackupInProgress() &&
                                !RestoreService.isRestoreInProgress()) {
                            if (NotificationHelper.notificationManager != null) {
                                NotificationHelper.notificationManager.cancel(3);
                            }
                        }
                        finish();
                    } else {
                        allFiles = new ArrayList<>();
                        allFiles.add(sourceFolder);

                        Uri parentUri =
                                com.valtalix.mz.ui.util.UriHelper.getInstance().getParentUri(backupFolder.getUri());
                        FileMetaData parentFolder = StorageManager.getInstance().getFileMetaData(parentUri);
                        allFiles.add(parentFolder);


                        allFiles.add(backupFolder);

                        Intent intent =
                                new Intent(BackupProcessActivity.this, FolderContentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("memorySourceString", memorySource);
                        bundle.putBoolean("isFileOperation", false);
                        bundle.putBoolean("isFileSelection", false);
                        bundle.putSerializable("fileAction", null);
                        bundle.putInt("fileSelectionAction", -1);
                        bundle.putString("appBarTitle",
                                this.getResources().getString(MemorySourceHelper.getInstance().getTitleResId(memorySource)));
                        bundle.putBoolean("isFileOperationComplete", true);
                        intent.putExtra(("fileMetaDataList"),
                                FileSelectionHelper.getInstance().toSerializableList(allFiles));
                        bundle.putSerializable("fileMetaData", backupFolder);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        }

        // Reached on every path, including after FolderContentActivity has been started, so Done
        // always closes this screen.
        if (!BackupService.isBackupInProgress() && !SocialMediaBackupService.isBackupInProgress() &&
                !RestoreService.isRestoreInProgress()) {
            if (NotificationHelper.notificationManager != null) {
                NotificationHelper.notificationManager.cancel(3);
            }
        }
        finish();
    }

    /**
     * Receives the final outcome of a non-social backup; the fields are stored before the UI work
     * is posted. For example, FAILED with numberOfErrors 2, totalTasks 10 and taskCompleted 7
     * formats the description with 3 and 10.
     */
    public void showBackupResult(BackupResult result, BackupMetaData data, int numberOfErrors, int totalTasks, int taskCompleted) {
        this.fileMetaData = data;
        this.backupResult = result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // A result with no matching case leaves both texts unchanged but still switches to
                // Done below.
                switch (result) {
                    case EMPTY:
                        tvBackupDescription.setText(getString(R.string.backup_empty));
                        tvBackup.setText(getString(R.string.backup_empty));
                        break;
                    case DEVICE_NOT_CONNECTED:
                        tvBackupDescription.setText(getString(R.string.error_device_not_detected));
                        tvBackup.setText(getString(R.string.error_device_not_detected));
                        break;
                    case FAILED:
                        // numberOfErrors only decides which text is used; the count shown is
                        // always totalTasks minus taskCompleted.
                        if (numberOfErrors > 0) {
                            tvBackupDescription.setText(getString(R.string.transfer_files_sub_title_failed_and_completed, totalTasks - taskCompleted, totalTasks));
                        } else {
                            tvBackupDescription.setText(getString(R.string.backup_failed));
                        }
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                    case COMPLETE:
                        // setProgress is used here rather than updateProgress, so the size text on
                        // the bar stays as it was.
                        customProgressBar.setProgress(100);
                        tvBackupDescription.setText(getString(R.string.str_item_sucessful_backup));
                        tvBackup.setText(getString(R.string.str_backed_up));
                        break;
                    case CANCELED:
                        tvBackupDescription.setText(getString(R.string.backup_canceled));
                        tvBackup.setText(getString(R.string.backup_canceled));
                        break;
                    case SPACE_ERROR:
                        if (numberOfErrors > 0) {
                            tvBackupDescription.setText(getString(R.string.transfer_files_sub_title_failed_and_completed, totalTasks - taskCompleted, totalTasks));
                        } else {
                            tvBackupDescription.setText(getString(R.string.no_space));
                        }
                        tvBackup.setText(getString(R.string.no_space));
                        break;
                    case NETWORK_ERROR:
                        tvBackupDescription.setText(getString(R.string.error_network));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                    case FILE_SIZE_LIMIT_EXCEEDED:
                        tvBackupDescription.setText(getString(R.string.error_file_size_limit_exceeded));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                    case COMPLETE_ERRORS:
                        if (numberOfErrors > 0) {
                            tvBackupDescription.setText(getString(R.string.transfer_files_sub_title_failed_and_completed, totalTasks - taskCompleted, totalTasks));
                        } else {
                            tvBackupDescription.setText(getString(R.string.backup_finished_errors));
                        }
                        tvBackup.setText(getString(R.string.str_backed_up));
                        break;
                    case UNKNOWN_ERROR:
                        tvBackupDescription.setText(getString(R.string.error_social_media));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;

                }

                // Every result ends the live state: the Minimize row is removed and Done, which
                // leads to onDoneClick, is shown.
                minimizeLayoutParent.setVisibility(View.GONE);
                btnDone.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The social media counterpart: it stores the BackupFileList for onDoneClick and picks the
     * texts by result. The failed count depends on the error's failed items, not on a count
     * argument, and COMPLETE_ERRORS always uses the generic finished-with-errors text.
     */
    public void showSocialMediaResult(BackupResult result, BackupFileList data, OperationError error, int totalTasks, int taskCompleted) {
        this.socialMediaMetaData = data;
        this.backupResult = result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                switch (result) {
                    case FAILED:
                        // For example, two failed items with totalTasks 5 and taskCompleted 3 give
                        // format arguments 2 and 5; a null error or an empty list falls back to
                        // the plain failure text.
                        if (error != null && error.getFailedItems() != null && error.getFailedItems().size() > 0) {
                            tvBackupDescription.setText(getString(R.string.transfer_files_sub_title_failed_and_completed, totalTasks - taskCompleted, totalTasks));
                        } else {
                            tvBackupDescription.setText(getString(R.string.backup_failed));
                        }
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                    case COMPLETE:
                        customProgressBar.setProgress(100);
                        tvBackupDescription.setText(getString(R.string.str_item_sucessful_backup));
                        tvBackup.setText(getString(R.string.str_backed_up));
                        break;
                    case COMPLETE_ERRORS:
                        tvBackupDescription.setText(getString(R.string.backup_finished_errors));
                        tvBackup.setText(getString(R.string.str_backed_up));
                        break;
                    case UNKNOWN_ERROR:
                        tvBackupDescription.setText(getString(R.string.error_social_media));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                    case EMPTY:
                        tvBackupDescription.setText(getString(R.string.backup_empty));
                        tvBackup.setText(getString(R.string.backup_empty));
                        break;
                    case CANCELED:
                        tvBackupDescription.setText(getString(R.string.backup_canceled));
                        tvBackup.setText(getString(R.string.backup_canceled));
                        break;
                    case SPACE_ERROR:
                        if (error != null && error.getFailedItems() != null && error.getFailedItems().size() > 0) {
                            tvBackupDescription.setText(getString(R.string.transfer_files_sub_title_failed_and_completed, totalTasks - taskCompleted, totalTasks));
                        } else {
                            tvBackupDescription.setText(getString(R.string.no_space));
                        }
                        tvBackup.setText(getString(R.string.no_space));
                        break;
                    case NETWORK_ERROR:
                        tvBackupDescription.setText(getString(R.string.error_network));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;
                    case FILE_SIZE_LIMIT_EXCEEDED:
                        tvBackupDescription.setText(getString(R.string.error_file_size_limit_exceeded));
                        tvBackup.setText(getString(R.string.backup_failed));
                        break;

                }

                minimizeLayoutParent.setVisibility(View.GONE);
                btnDone.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.btnCancel)
    public void onCancelClick() {
        // With a service, stopBackup gets this activity and the screen stays open; Cancel closes
        // the screen directly only when there is no service.
        if (backupService instanceof BackupService) {
            ((BackupService) backupService).stopBackup(this);
        } else if (backupService instanceof SocialMediaBackupService) {
            ((SocialMediaBackupService) backupService).stopBackup(this);
        } else
            finish();
    }

    /**
     * Swaps the main description and short text for the setup text and starts the spinner on
     * imgLoadingFiles; hideLoading reverses each step.
     */
    private void showLoading() {
        tvBackupDescription.setVisibility(View.INVISIBLE);
        tvBackupDescriptionProgress.setVisibility(View.VISIBLE);
        com.valtalix.mz.ui.helper.LoadingIndicator.getInstance().start(imgLoadingFiles, this);
        tvBackup.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs at the start of every progress and result update, whether or not showLoading ran
     * before.
     */
    private void hideLoading() {
        tvBackup.setVisibility(View.VISIBLE);
        tvBackupDescription.setVisibility(View.VISIBLE);
        tvBackupDescriptionProgress.setVisibility(View.GONE);
        com.valtalix.mz.ui.helper.LoadingIndicator.getInstance().stop(imgLoadingFiles, this);
    }
}
