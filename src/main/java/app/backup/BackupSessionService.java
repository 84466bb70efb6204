/*
 * Runs one backup of media from signed-in social sources into a chosen storage location, as an
 * Android started service. onStartCommand picks each source whose root reports signed in, and
 * startBackup asks for every source's file list. Once all lists arrive they are put in enum
 * declaration order and the destination folders are prepared. Sources are then downloaded one at a
 * time until the map is empty and the run ends as COMPLETE. Every request id sits in
 * pendingTaskIds; callbacks whose id is absent do nothing beyond logging, and finishBackup cancels
 * whatever is still listed before stopping the service.
 */
package app.backup;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.enums.FileTransferStatus;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import androidx.appcompat.app.AppCompatActivity;

import app.permission.StorageManager2;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.BackupProcessActivity;
import com.valtalix.mz.appui.activity.BackupTypeActivity;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;

import data.BackupResult;
import data.FolderSetupResult;
import result.MediaListResult;
import data.SocialMediaFileMetaData;

import album.FileItem;
import files.ResultCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.BackupRestoreNotifier;

import album.MediaFile;

import app.browse.TreeNode;

import app.backup2.AppPreferences;
import app.backup2.DeviceInfo;

import model.BackupMode;
import model.BackupState;
import model.FileCategory;
import model.SocialMediaSource;
import model.StorageLocation;
import model.TaskState;
import model.TransferStatus;

import timber.log.Timber;

/**
 * One instance drives a run at a time: the static backupRunning flag and currentInstance let
 * launchBackup, activities and onStartCommand see whether a run is in progress without binding,
 * since onBind returns null.
 */
public class BackupSessionService extends Service {

    private static final String logTag = "p2.a";

    /**
     * Published at the end of onStartCommand unless the start failed, and cleared by finishBackup;
     * getInstance returns it so activities can attach themselves and poll progress.
     */
    private static BackupSessionService currentInstance = null;
    /**
     * Static, so it is shared with launchBackup and with any later onStartCommand; it is set in
     * startBackup and cleared in finishBackup.
     */
    private static boolean backupRunning = false;
    private StorageManager2 backupManager;
    private StorageLocation memorySource;
    /**
     * Sources chosen in onStartCommand; its size is the number of list callbacks that must succeed
     * before folder setup begins.
     */
    List<SocialMediaSource> pendingTypes = new ArrayList<>();
    private BackupMode backupType;
    /**
     * Ids of requests still in flight; a callback acts only if its id is listed here, and each
     * handler removes its own id once it has handled the result.
     */
    private List<String> pendingTaskIds = new ArrayList<>();
    /**
     * Filled by the list callbacks, then rebuilt in enum order; processNextEntry removes one entry
     * per download, so its size is the number of sources still to back up.
     */
    private LinkedHashMap<SocialMediaSource, List<MediaFile>> resultsByType = new LinkedHashMap<>();
    /**
     * Counts successful list callbacks; when it equals pendingTypes.size() the list phase is over
     * and it is reset to zero.
     */
    private int completedTypes = 0;
    /**
     * Destination folders returned by folder setup; selectSource reads it, so downloads must not
     * start before it is set.
     */
    private SocialMediaFileMetaData backupSources;
    /**
     * Set true only when a run really starts in onStartCommand; every other start path sets it
     * false, and so does the first processed file.
     */
    private boolean active = true;

    public static boolean isBackupRunning() {
        return backupRunning;
    }

    /**
     * Called once all file lists are in; the request is made on the root found for memorySource
     * and passes the attached activity along. The backupType parameter is not read here.
     */
    private void setupBackupFolders(BackupMode backupType) {
        Timber.d("Settings up backup folders");
        ResultCallback<FolderSetupResult> resultCallback = new ResultCallback<FolderSetupResult>() {
            @Override
            public void onError(TreeNode exception) {
                // The failed request's id is read from getName, while the reason is taken from the
                // key of its leaf node.
                String taskId = exception.getName();
                if (!TextUtils.isEmpty(taskId) && pendingTaskIds.contains(taskId)) {
                    pendingTaskIds.remove(taskId);
                    TreeNode child = exception.getLeaf();
                    if (child != null) {
                        // The leaf key is matched case-insensitively against three localized error
                        // strings; for example, a key equal to the no_space string ends the run as
                        // SPACE_ERROR, and an unmatched key ends it as FAILED.
                        if (!TextUtils.isEmpty(child.getKey()) && child.getKey().equalsIgnoreCase(getString(R.string.no_space))) {
                            finishBackup(TransferStatus.SPACE_ERROR, exception);
                        } else if (!TextUtils.isEmpty(child.getKey()) && child.getKey().equalsIgnoreCase(getString(R.string.error_file_size_limit_exceeded))) {
                            finishBackup(TransferStatus.FILE_SIZE_LIMIT_EXCEEDED, exception);
                        } else if (!TextUtils.isEmpty(child.getKey()) && child.getKey().equalsIgnoreCase(getString(R.string.error_network))) {
                            finishBackup(TransferStatus.NETWORK_ERROR, exception);
                        } else {
                            finishBackup(TransferStatus.FAILED, exception);
                        }
                    } else {
                        finishBackup(TransferStatus.UNKNOWN_ERROR, exception);
                    }
                }
                // Logged for every error callback, including ones whose id was no longer pending
                // and so changed nothing.
                Timber.d("Backup already failed %s", exception.getKey());
            }

            @Override
            public void onSuccess(FolderSetupResult result) {
                String taskId = result.getKey();
                if (pendingTaskIds.contains(taskId)) {
                    Timber.d("Finished setting up backup folders");
                    backupSources = result.getSources();
                    // An empty map here ends the run as EMPTY; otherwise the first source's
                    // download starts and the chain continues through createResultCallback.
                    if (resultsByType != null && !resultsByType.isEmpty()) {
                        processNextEntry();
                    } else {
                        finishBackup(TransferStatus.EMPTY, null);
                    }
                    // Removed only after processNextEntry or finishBackup has run; if finishBackup
                    // ran, it has already cleared the list and this removal finds nothing.
                    pendingTaskIds.remove(taskId);
                }
            }
        };

        String taskId = StorageManager2.getInstance().requestSetupSocialMediaBackupFolders(
                StorageManager2.getInstance().findRootOfType(memorySource),
                resultCallback,
                activity);

        // The id is added after the request call returns, so the onSuccess check above expects the
        // callback to arrive later than this line.
        pendingTaskIds.add(taskId);
    }

    /**
     * The backupType parameter is stored in the field so that the notification and the progress
     * callbacks can read it later.
     */
    private void startBackup(BackupMode backupType) {
        backupRunning = true;
        this.backupType = backupType;
        BackupRestoreNotifier.showBackupNotification(getApplicationContext(), backupType,null, true, memorySource, false);

        completedTypes = 0;
        // One list request per chosen source is sent at once; their callbacks can arrive in any
        // order, which is why orderResults runs later.
        if (pendingTypes != null && !pendingTypes.isEmpty()) {
            for (SocialMediaSource mediaSource : pendingTypes) {
                pendingTaskIds.add(backupManager.requestSocialMediaList(backupManager.findRootOfSocialType(mediaSource), createFileListCallback()));
            }
        } else {
            finishBackup(TransferStatus.EMPTY,null);
        }
    }

    /**
     * The extra keys used here are the same keys onStartCommand reads. The service is started only
     * when neither backup service nor the restore service is running and the worker's
     * canStartBackup allows it; otherwise the call does nothing.
     */
    public static void launchBackup(Context context, BackupMode backupType, StorageLocation memorySource) {
        if (!BackupService.isBackupRunning() && AutoBackupWorker.Companion.canStartBackup() && !isBackupRunning() && !RestoreService.isRestoreRunning()) {
            Intent intent = new Intent(context, BackupSessionService.class);
            intent.putExtra("backupType", backupType);
            intent.putExtra("memorySourceString", memorySource);
            context.startService(intent);
        }
    }

    /**
     * Only the three activity types checked here receive progress; each is skipped while its own
     * lifecycle flag says it is destroyed, stopped or paused.
     */
    private void notifyActivity() {
        if (activity != null) {
            if (activity instanceof BackupProcessActivity) {
                if (!((BackupProcessActivity) activity).isDestroyed) {
                    ((BackupProcessActivity) activity).updateProgress(progressPercent, formattedSize);
                }
            } else if (activity instanceof DrawerActivity) {
                if (!((DrawerActivity) activity).stopped) {
                    ((DrawerActivity) activity).onBackupProgress(progressPercent, formattedSize, memorySource, backupType);
                }
            } else if (activity instanceof BackupTypeActivity) {
                if (!((BackupTypeActivity) activity).isPaused) {
                    ((BackupTypeActivity) activity).updateProgress(progressPercent, formattedSize, memorySource, backupType);
                }
            }
        }
    }

    // Backs up one source at a time; the result callback starts the next one.
    private void processNextEntry() {
        // The map is always in enum order, so the first entry from a fresh iterator is the next
        // source to back up. A single download is in flight at a time.
        if (resultsByType != null && resultsByType.size() > 0) {
            Iterator<Map.Entry<SocialMediaSource, List<MediaFile>>> iterator = resultsByType.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<SocialMediaSource, List<MediaFile>> entry = iterator.next();
                List<MediaFile> files = entry.getValue();
                SocialMediaSource source = entry.getKey();
                FileItem destination = selectSource(backupSources, source);
                String taskId = StorageManager2.getInstance().requestDownloadSocialMedia(files, destination, source, createResultCallback(), activity, this);
                pendingTaskIds.add(taskId);
                // The entry is removed before the download finishes, so when the success callback
                // calls back in, the next source comes first.
                resultsByType.remove(entry.getKey());
            }
        } else {
            // An empty map means every source has been handed to requestDownloadSocialMedia and confirmed, so the
            // whole run is complete.
            finishBackup(TransferStatus.COMPLETE, null);
        }
    }

    /**
     * Same routing as notifyActivity, but it passes the final status along with the destinations
     * and the totalCount and processedCount reached.
     */
    private void notifyActivityResult(TransferStatus transferStatus, TreeNode exception) {
        if (activity != null) {
            if (activity instanceof BackupProcessActivity) {
                if (!((BackupProcessActivity) activity).isDestroyed) {
                    ((BackupProcessActivity) activity).showSocialResult(transferStatus, backupSources, exception, totalCount, processedCount);
                }
            } else if (activity instanceof DrawerActivity) {
                if (!((DrawerActivity) activity).stopped) {
                    ((DrawerActivity) activity).onBackupStatusChanged(transferStatus, backupSources, exception, totalCount, processedCount);
                }
            } else if (activity instanceof BackupTypeActivity) {
                if (!((BackupTypeActivity) activity).isPaused) {
                    ((BackupTypeActivity) activity).onBackupStatusChanged(transferStatus, backupSources, exception, totalCount, processedCount);
                }
            }
        }
    }

    /**
     * Every path that ends a run comes through here: the errors, EMPTY, COMPLETE, and CANCELED
     * from onDestroy.
     */
    private void finishBackup(TransferStatus transferStatus, TreeNode exception) {
        // Runs first, while backupSources and backupType still hold this run's values; they are
        // nulled further down.
        notifyActivityResult(transferStatus, exception);
        currentInstance = null;
        Timber.d("Finished backup with result: %s", transferStatus);
        // A PAUSE result leaves the existing notification untouched; every other result replaces
        // it with the final one.
        if (transferStatus != TransferStatus.PAUSE)
            BackupRestoreNotifier.showBackupNotification(getApplicationContext(), backupType, transferStatus,
                    true, memorySource, false);
        backupRunning = false;
        // Any requests still pending, for example the other sources' list queries after one fails,
        // are passed to cancelTask by id before the list is cleared.
        if (pendingTaskIds != null && !pendingTaskIds.isEmpty()) {
            for (String taskId : pendingTaskIds) {
                StorageManager2.getInstance().cancelTask(taskId);
            }
        }
        pendingTaskIds.clear();
        backupType = null;
        // Resetting the notifier's shared progress state lets the next run start from zero.
        // totalCount, processedCount and the other counters of this instance are not reset here.
        BackupRestoreNotifier.overallProgress = 0;
        BackupRestoreNotifier.notification = null;
        BackupRestoreNotifier.expandedView = null;
        backupSources = null;

        // stopSelf leads to onDestroy; by then backupRunning is false, so onDestroy does not call
        // finishBackup a second time.
        stopSelf();
    }

    /**
     * A new callback is built for each source's download; all of them share pendingTaskIds, so a
     * late error from an old task is ignored once finishBackup has cleared the list.
     */
    private ResultCallback<BackupResult> createResultCallback() {
        return new ResultCallback<BackupResult>() {
            @Override
            public void onError(TreeNode exception) {
                // Mapping is the same as in folder setup, except that a leaf whose key is null is
                // replaced by its own leaf before the checks.
                String taskId = exception.getName();
                TreeNode child = null;
                if (!TextUtils.isEmpty(taskId) && pendingTaskIds.contains(taskId)) {
                    pendingTaskIds.remove(taskId);
                    child = exception.getLeaf();
                    // Fall back to the nested cause when this one carries no message
                    if (child != null && child.getKey() == null) {
                        child = child.getLeaf();
                    }
                    // When no leaf is found, even after the fallback, the run ends as
                    // UNKNOWN_ERROR.
                    if (child != null) {
                        if (!TextUtils.isEmpty(child.getKey()) && child.getKey().equalsIgnoreCase(getString(R.string.no_space))) {
                            finishBackup(TransferStatus.SPACE_ERROR, exception);
                        } else if (!TextUtils.isEmpty(child.getKey()) && child.getKey().equalsIgnoreCase(getString(R.string.error_file_size_limit_exceeded))) {
                            finishBackup(TransferStatus.FILE_SIZE_LIMIT_EXCEEDED, exception);
                        } else if (!TextUtils.isEmpty(child.getKey()) && child.getKey().equalsIgnoreCase(getString(R.string.error_network))) {
                            finishBackup(TransferStatus.NETWORK_ERROR, exception);
                        } else {
                            finishBackup(TransferStatus.FAILED, exception);
                        }
                    } else {
                        finishBackup(TransferStatus.UNKNOWN_ERROR, exception);
                    }
                }
                Timber.d("Backup already failed %s", exception.getKey());
                if (child != null) {
                    Timber.d("Backup already failed %s", child.getKey());
                }

            }

            @Override
            public void onSuccess(BackupResult result) {
                String taskId = result.getKey();
                if (pendingTaskIds.contains(taskId)) {
                    pendingTaskIds.remove(taskId);
                    // A success for a listed id starts the next source, or finishes as COMPLETE
                    // when none are left.
                    processNextEntry();
                }
            }
        };
    }

    // Destination folder prepared for the given source
    private FileItem selectSource(SocialMediaFileMetaData backupSources, SocialMediaSource source) {
        // Facebook, Instagram and Google Photos each have their own folder; any other source goes
        // to the default folder.
        switch (source) {
            case FACEBOOK:
                return backupSources.getFacebook();
            case INSTAGRAM:
                return backupSources.getInstagram();
            case GOOGLE_PHOTOS:
                return backupSources.getGooglePhotos();
            default:
                return backupSources.getDefault();
        }
    }

    public static BackupSessionService getInstance() {
        return currentInstance;
    }

    /**
     * Copies entries in SocialMediaSource declaration order. For example, if lists for
     * GOOGLE_PHOTOS and then FACEBOOK arrived, the result has FACEBOOK first only if FACEBOOK is
     * declared first. The returned map is never null.
     */
    private LinkedHashMap<SocialMediaSource, List<MediaFile>> orderResults(Map<SocialMediaSource, List<MediaFile>> resultsByType) {
        LinkedHashMap<SocialMediaSource, List<MediaFile>> orderedResults = new LinkedHashMap<>();
        for (SocialMediaSource source : SocialMediaSource.values()) {
            for (Map.Entry<SocialMediaSource, List<MediaFile>> item : resultsByType.entrySet()) {
                SocialMediaSource itemSource = item.getKey();
                List<MediaFile> list = item.getValue();
                if (source.equals(itemSource)) {
                    orderedResults.put(itemSource, list);
                    break;
                }
            }
        }
        return orderedResults;
    }

    /**
     * A list error ends the whole run: UNKNOWN_ERROR while DeviceInfo reports a network
     * connection, NETWORK_ERROR otherwise.
     */
    private ResultCallback<MediaListResult> createFileListCallback() {
        return new ResultCallback<MediaListResult>() {
            @Override
            public void onError(TreeNode exception) {
                String taskId = exception.getName();
                if (!TextUtils.isEmpty(taskId) && pendingTaskIds.contains(taskId)) {
                    pendingTaskIds.remove(taskId);
                    if (DeviceInfo.getInstance().isNetworkConnected()) {
                        finishBackup(TransferStatus.UNKNOWN_ERROR, exception);
                    } else {
                        finishBackup(TransferStatus.NETWORK_ERROR, exception);
                    }
                }
            }

            @Override
            public void onSuccess(MediaListResult result) {
                if (pendingTaskIds.contains(result.getKey())) {
                    // Lists are not checked for emptiness, so a source with zero files still gets
                    // an entry and a requestDownloadSocialMedia call.
                    List<MediaFile> files = result.getFiles();
                    resultsByType.put(result.getSource(), files);
                    // A null list is still stored, but it adds nothing to totalCount, the
                    // denominator of progressPercent.
                    if (files != null)
                        totalCount += files.size();
                    if (result.getFiles() != null) {
                        Timber.d(logTag + "%s : %s", result.getSource().name(), result.getFiles().size());
                    }

                    // Completion is counted in the order callbacks arrive. For example, with three
                    // sources, the third success triggers the reorder and folder setup, whichever
                    // source it is.
                    completedTypes++;
                    if (completedTypes == pendingTypes.size()) {
                        completedTypes = 0;
                        resultsByType = orderResults(resultsByType);
                        if (resultsByType != null)
                            setupBackupFolders(backupType);
                        else
                            finishBackup(TransferStatus.EMPTY,null);
                    }
                    // This removal comes after setupBackupFolders, so the finished list request
                    // stays listed while the folder request is being made.
                    pendingTaskIds.remove(result.getKey());
                }
            }
        };
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Activities register themselves here; only the three types checked in notifyActivity are ever
     * called back.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    private AppCompatActivity activity;

    /**
     * Keeps files already counted, so a second report of the same file, as equals sees it, is
     * ignored.
     */
    private List<FileItem> processedFiles = new ArrayList<>();
    private int imageCount, otherCount;
    int progressPercent = 0;
    private String formattedSize = "";
    /**
     * Counts only files reported COMPLETE, while imageCount and otherCount count every file
     * reported, whatever its state.
     */
    private int processedCount = 0;
    private long processedBytes = 0;
    private int totalCount = 0;

    /**
     * Receives one report per file from the download layer; the percentage, size text, activity
     * and notification are all refreshed from here.
     */
    public void onFileProcessed(FileItem fileItem, TaskState resultType) {


        active = false;
        if (!processedFiles.contains(fileItem)) {
            if (fileItem.getType() == FileCategory.IMAGE) imageCount++;
            else otherCount++;
            processedFiles.add(fileItem);
            if (resultType == TaskState.COMPLETE) {
                processedCount++;
                // Multiplying by 1.0 makes the division floating point before truncation; for
                // example, 3 of 8 files gives 0.375 * 100 = 37.5, stored as 37.
                progressPercent = (int) (processedCount * 1.0 / totalCount * 100);
                // Bytes are added only for completed files; Formatter turns the total into a
                // localized size string such as one in megabytes.
                processedBytes += fileItem.getSize();
                formattedSize = Formatter.formatFileSize(getBaseContext(), processedBytes);
            }
            notifyActivity();
            // The notification is redrawn only when the whole percentage changes, which keeps
            // updates to at most one per percent step.
            if (BackupRestoreNotifier.notification != null && BackupRestoreNotifier.notificationManager != null && progressPercent != BackupRestoreNotifier.overallProgress) {
                BackupRestoreNotifier.overallProgress = progressPercent;
                BackupRestoreNotifier.notification.contentView.setProgressBar(R.id.pb_backup_restore_overall, 100, progressPercent, false);
                BackupRestoreNotifier.notification.contentView.setTextViewText(R.id.backup_restore_time, DateFormat.getTimeFormat(BaseApp.getAppContext()).format(Calendar.getInstance().getTime()));
                BackupRestoreNotifier.notification.contentView.setTextViewText(R.id.backup_restore_percentage, BaseApp.getAppContext().getResources().getString(R.string.file_transfer_progress_val, progressPercent));
                // Reposts under id 3 so that it replaces the same notification instead of adding a
                // new one.
                BackupRestoreNotifier.notificationManager.notify(3, BackupRestoreNotifier.notification);
            }
        }
    }

    /**
     * Stopping through the context leads to onDestroy, which ends a running backup as CANCELED.
     */
    public void stopBackupService(Context context) {
        Intent intent = new Intent(context, BackupSessionService.class);
        context.stopService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        backupManager = StorageManager2.getInstance();
    }

    @Override
    public void onDestroy() {
        Timber.d("Backup service being destroyed");
        // Covers the service being stopped from outside during a run; finishBackup then cancels
        // every pending request.
        if (backupRunning) {
            finishBackup(TransferStatus.CANCELED, null);
        }
        AppPreferences.getInstance().setCurrentBackupType(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        backupManager = StorageManager2.getInstance();
        BackupState result;
        // A second start while a run is in progress, or during a restore, does not touch the
        // current state; the progress activity is still opened below with the matching result.
        if (backupRunning) {
            Timber.d("Backup already in process");
            result = BackupState.BACKUP_WORKING;
            active = false;
        } else if (RestoreService.isRestoreRunning()) {
            Timber.d("Restore already in process");
            result = BackupState.RESTORE_WORKING;
            active = false;
        } else {
            backupType = (BackupMode) intent.getSerializableExtra("backupType");
            memorySource = (StorageLocation) intent.getSerializableExtra("memorySourceString");
            pendingTypes = new ArrayList<>();
            for (SocialMediaSource mediaSource : SocialMediaSource.values()) {
                // Each source is checked through its own root, and only signed-in sources join the
                // run.
                if (backupManager.isSocialMediaSignedIn(backupManager.findRootOfSocialType(mediaSource))) {
                    pendingTypes.add(mediaSource);
                }
            }
            // With a destination but no eligible sources, finishBackup runs and calls stopSelf,
            // and startBackup is not reached.
            if (pendingTypes.isEmpty() && memorySource != null) {
                active = false;
                finishBackup(TransferStatus.EMPTY,null);
                result = BackupState.STARTED;
            } else if (memorySource == null) {
                active = false;
                Timber.d("The selected backup type has no destination");
                result = BackupState.FAILED;
                stopSelf();
            } else {
                active = true;
                Timber.d("Started %s backup", backupType);
                startBackup(backupType);
                result = BackupState.STARTED;
                AppPreferences.getInstance().setCurrentBackupType(backupType);
            }
        }
        // Opened on every start path, including the failed ones, so the user always sees the
        // outcome; kickStartResult tells the activity which case occurred.
        Intent backupProcessIntent = new Intent(BackupSessionService.this, BackupProcessActivity.class);
        backupProcessIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("backupType", backupType);
        bundle.putSerializable("memorySourceString", memorySource);
        bundle.putBoolean("isBackup", true);
        bundle.putBoolean("backupRestoreComplete", false);
        bundle.putSerializable("kickStartResult", result);
        backupProcessIntent.putExtras(bundle);
        startActivity(backupProcessIntent);
        // The EMPTY path also reports STARTED, so currentInstance is set here even though
        // finishBackup has already cleared it.
        if (result != BackupState.FAILED)
            currentInstance = BackupSessionService.this;
        // If the process is killed, the system restarts the service and redelivers this intent,
        // which starts the run again from its extras.
        return START_REDELIVER_INTENT;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public String getFormattedSize() {
        return formattedSize;
    }

    public BackupMode getBackupType() {
        return backupType;
    }

    public StorageLocation getMemorySource() {
        return memorySource;
    }

    /** A file of the middle data layer's operation, reported as onFileProcessed reports it. */
    public void setFileTransfer(IFileMetadata fileMetadata, FileTransferStatus status) {
        // FileTransferStatus is mapped by constant name, so each of its names must exist in
        // TaskState, or valueOf throws IllegalArgumentException.
        onFileProcessed(FileMetadataUtils.toFileItem(fileMetadata), TaskState.valueOf(status.name()));
    }
}
