/*
 * Backs up media from every connected social media source to one chosen storage destination,
 * running as an Android started service. onStartCommand picks the connected SocialMediaType
 * values, and beginBackup fires one fetch per type. When every fetch has answered, the lists are
 * put in enum order and setUpFolders creates the destination folders. uploadNext then uploads one
 * type's list at a time, each upload success starting the next, until the map is empty and
 * finishBackup reports COMPLETE. pendingRequests holds the ids of outstanding StorageManager
 * requests: callbacks whose id is absent are ignored, and finishBackup cancels whatever remains.
 */
package com.valtalix.mz.backend.backup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import androidx.appcompat.app.AppCompatActivity;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.types.BackupResult;
import com.valtalix.mz.types.BackupState;
import com.valtalix.mz.types.BackupType;
import com.valtalix.mz.types.TransferStatus;
import com.valtalix.mz.types.FileType;
import com.valtalix.mz.types.MemorySource;
import com.valtalix.mz.types.SocialMediaType;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.backend.results.BackupFileList;
import com.valtalix.mz.backend.results.ItemUploadResult;
import com.valtalix.mz.backend.results.TypeFetchResult;
import com.valtalix.mz.backend.results.FolderSetupResult;
import com.valtalix.mz.backend.core.FileMetaData;
import com.valtalix.mz.backend.core.ResultCallback;
import com.valtalix.mz.backend.media.errors.OperationError;
import com.valtalix.mz.backend.media.MediaItem;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.backend.localytics.events.AnalyticsEvent2;
import com.valtalix.mz.ui.activity.BackupProcessActivity;
import com.valtalix.mz.ui.activity.BackupTypeActivity;
import com.valtalix.mz.ui.activity.DrawerActivity;
import com.valtalix.mz.ui.notification.NotificationHelper;
import com.valtalix.mz.utils.AppPreferences;
import com.valtalix.mz.utils.ConnectivityMonitor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SocialMediaBackupService extends Service {
    /**
     * Assigned at the end of every onStartCommand and cleared in finishBackup; getInstance hands
     * it to outside code that wants progress or wants to attach an activity.
     */
    private static SocialMediaBackupService instance;
    private static final String logTag = SocialMediaBackupService.class.getCanonicalName();
    private StorageManager backendManager;
    /**
     * Static so that start, and the restore side, can check it without an instance. beginBackup
     * sets it and finishBackup clears it; onDestroy reads it to decide whether the run ended by
     * cancellation.
     */
    private static boolean backupInProgress = false;
    private BackupType backupType;
    private MemorySource memorySource;
    /**
     * Connected types chosen in onStartCommand. Its size is the number of fetch successes
     * createItemListener waits for, and reportAnalytics reads it to label the sources.
     */
    List<SocialMediaType> selectedTypes = new ArrayList<>();
    /**
     * Ids returned by StorageManager for fetch, folder and upload requests. A callback acts only
     * while its id is listed, so once finishBackup clears the list, late callbacks are dropped.
     */
    private List<String> pendingRequests = new ArrayList<>();
    /**
     * Fetched lists waiting to be uploaded, keyed by type. uploadNext removes each entry as its
     * upload starts, so an empty map on a later call means every list was uploaded.
     */
    private LinkedHashMap<SocialMediaType, List<MediaItem>> pendingItems = new LinkedHashMap<>();
    private BackupFileList backupFolders;
    /**
     * Counts fetch successes and is reset to 0 once it equals selectedTypes.size().
     */
    private int completedTypes = 0;
    private AppCompatActivity activity;
    /**
     * Returned by isRunning. It is true after a start that has a destination, false after a
     * refused start or one with no destination, and set false again by the first onItemProcessed
     * call.
     */
    private boolean running = true;
    /**
     * Items already counted; onItemProcessed skips any item this list contains, judged by equals.
     */
    private List<FileMetaData> processedItems = new ArrayList<>();
    int progress = 0;
    private String sizeText = "";
    private int completedFiles = 0;
    /**
     * Sum of getSize over items reported as COMPLETE; it feeds sizeText and the analytics size
     * label.
     */
    private long totalBytes = 0L;
    /**
     * Sum of the sizes of all fetched lists, used as the denominator of progress.
     */
    private int totalFiles = 0;
    private int otherCount = 0;
    private int imageCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        backendManager = StorageManager.getInstance();
    }

    public static void start(Context context, BackupType type,
                             MemorySource memorySourceString) {

        // Refuses silently while this service, BackupService or RestoreService is busy, so only
        // one transfer runs at a time.
        if (BackupService.isBackupInProgress()
                || SocialMediaBackupService.isBackupInProgress()
                || RestoreService.isRestoreInProgress()) {
            return;
        }
        Intent intent = new Intent(context, SocialMediaBackupService.class);
        // The extras are read back in onStartCommand under the same keys.
        intent.putExtra("backupType", type);
        intent.putExtra("memorySourceString", memorySourceString);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fetched again here because onStartCommand can run for a redelivered intent as well as a
        // fresh one.
        backendManager = StorageManager.getInstance();
        BackupState kickStartResult;
        if (backupInProgress) {
            Timber.d("Backup already in process");
            kickStartResult = BackupState.BACKUP_WORKING;
            running = false;
        } else if (RestoreService.isRestoreInProgress()) {
            Timber.d("Restore already in process");
            kickStartResult = BackupState.RESTORE_WORKING;
            running = false;
        } else {
            backupType = (BackupType) intent.getSerializableExtra("backupType");
            memorySource = (MemorySource) intent.getSerializableExtra("memorySourceString");
            selectedTypes = new ArrayList<>();
            for (SocialMediaType type : SocialMediaType.values()) {
                // Only types for which StorageManager reports a source are backed up.
                if (backendManager.hasSource(backendManager.getSource(type))) {
                    selectedTypes.add(type);
                }
            }
            // When nothing is connected, finishBackup runs here and calls stopSelf. Execution
            // still falls through to the memorySource check, but beginBackup is skipped so the
            // backup does not finish a second time.
            if (selectedTypes.isEmpty()) {
                running = false;
                finishBackup(BackupResult.EMPTY, null);
            }
            // A missing destination reports FAILED and starts nothing, even when sources are
            // connected.
            if (memorySource == null) {
                running = false;
                Timber.d("The selected backup type has no destination");
                kickStartResult = BackupState.FAILED;
            } else {
                running = true;
                Timber.d("Started %s backup", backupType);
                if (!selectedTypes.isEmpty()) {
                    beginBackup(backupType);
                }
                kickStartResult = BackupState.STARTED;
                // Recorded in preferences for the length of the run; onDestroy clears it.
                AppPreferences.getInstance().setBackupType(backupType);
            }
        }

        // The progress screen is always opened, whatever kickStartResult is, so a refused or
        // failed start is shown to the user as well.
        Intent progressIntent = new Intent(this, BackupProcessActivity.class);
        progressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("backupType", backupType);
        bundle.putSerializable("memorySourceString", memorySource);
        bundle.putBoolean("isBackup", true);
        bundle.putBoolean("backupRestoreComplete", false);
        bundle.putSerializable("kickStartResult", kickStartResult);
        progressIntent.putExtras(bundle);
        startActivity(progressIntent);

        instance = this;
        // If the process is killed, the system restarts the service with the same intent, so the
        // backup runs again from the beginning.
        return START_REDELIVER_INTENT;
    }

    public static boolean isBackupInProgress() {
        return backupInProgress;
    }

    /**
     * The single exit path for every outcome. Analytics and the activity result run first because
     * they read backupFolders, backupType and the counters, which are cleared afterwards.
     * backupInProgress is cleared before stopSelf, so the onDestroy that follows does not finish
     * the backup a second time as CANCELED.
     */
    private void finishBackup(BackupResult result, OperationError error) {

        reportAnalytics(result);
        notifyActivityResult(result, error);

        if (result != null
                && result == BackupResult.COMPLETE
                && AppPreferences.getInstance().isAnalyticsEnabled()) {
            Apptentive.engage(BaseApp.getAppContext(), "event_back_up_complete");
        }

        instance = null;
        Timber.d("Finished backup with result: %s", result);
        // PAUSE leaves the notification as it is; every other result updates it with the final
        // result.
        if (result != BackupResult.PAUSE) {
            NotificationHelper.updateNotification(getApplicationContext(), backupType, result, true, memorySource, false);
        }
        backupInProgress = false;

        if (pendingRequests != null && !pendingRequests.isEmpty()) {
            // Cancels requests still outstanding, such as the other types' fetches after one fetch
            // fails.
            for (String requestId : pendingRequests) {
                StorageManager.getInstance().cancelRequest(requestId);
            }
        }
        pendingRequests.clear();
        backupType = null;
        NotificationHelper.lastProgress = 0;
        NotificationHelper.notification = null;
        backupFolders = null;
        stopSelf();
    }

    /**
     * Sends the result to the attached activity if it is one of the three known screens and its
     * own flag shows it still active; any other activity type gets nothing.
     */
    private void notifyActivityResult(BackupResult result, OperationError error) {
        if (activity != null) {
            if (activity instanceof BackupProcessActivity) {
                if (!((BackupProcessActivity) activity).destroyed) {
                    ((BackupProcessActivity) activity).showSocialMediaResult(result, backupFolders, error, totalFiles, completedFiles);
                }
            } else if (activity instanceof DrawerActivity) {
                if (!((DrawerActivity) activity).stopped) {
                    ((DrawerActivity) activity).showSocialMediaResult(result, backupFolders, error, totalFiles, completedFiles);
                }
            } else if (activity instanceof BackupTypeActivity) {
                if (!((BackupTypeActivity) activity).paused) {
                    ((BackupTypeActivity) activity).onSocialMediaBackupStatus(result, backupFolders, error, totalFiles, completedFiles);
                }
            }
        }
    }

    /**
     * All fetches are issued at once, and their ids are recorded so the shared listener can match
     * the answers.
     */
    private void beginBackup(BackupType type) {
        backupInProgress = true;
        backupType = type;
        NotificationHelper.updateNotification(getApplicationContext(), type, null, true, memorySource, false);
        completedTypes = 0;
        if (selectedTypes != null && !selectedTypes.isEmpty()) {
            for (SocialMediaType mediaType : selectedTypes) {
                pendingRequests.add(backendManager.fetchTypeFiles(backendManager.getSource(mediaType), createItemListener()));
            }
        } else {
            finishBackup(BackupResult.EMPTY, null);
        }
    }


    /**
     * A new callback is built for each fetch, but all of them write to the same service fields.
     * For example, with two selected types the first success makes completedTypes 1, and the
     * second makes it 2, equal to the size, which resets it and moves on to folder setup.
     */
    private ResultCallback<TypeFetchResult> createItemListener() {
        return new ResultCallback<TypeFetchResult>() {
            @Override
            public void onSuccess(TypeFetchResult result) {
                if (!pendingRequests.contains(result.getRequestId())) {
                    return;
                }
                List<MediaItem> mediaItems = result.getItems();
                // A null list is stored as well, but it adds nothing to totalFiles.
                pendingItems.put(result.getMediaType(), mediaItems);
                if (mediaItems != null) {
                    totalFiles += mediaItems.size();
                }

                if (result.getItems() != null) {
                    Timber.d(logTag + "%s : %s", result.getMediaType().name(), result.getItems().size());
                }
                completedTypes++;
                if (completedTypes == selectedTypes.size()) {
                    completedTypes = 0;
                    pendingItems = sortByType(pendingItems);
                    if (pendingItems != null) {
                        setUpFolders(backupType);
                    } else {
                        finishBackup(BackupResult.EMPTY, null);
                    }
                }
                // The fetch id is removed only after setUpFolders has added the folder request id.
                pendingRequests.remove(result.getRequestId());
            }

            @Override
            public void onError(OperationError error) {
                String requestId = error.getRequestId();
                // Errors with no id, or with an id no longer pending, are ignored, so only the
                // first failing fetch ends the backup and finishBackup cancels the rest.
                if (TextUtils.isEmpty(requestId)) return;
                if (!pendingRequests.contains(requestId)) {
                    return;
                }
                pendingRequests.remove(requestId);

                // Whether a network is available when the error arrives decides between
                // NETWORK_ERROR and UNKNOWN_ERROR.
                if (ConnectivityMonitor.getInstance().isNetworkAvailable())
                    finishBackup(BackupResult.UNKNOWN_ERROR, error);
                else {
                    finishBackup(BackupResult.NETWORK_ERROR, error);
                }
            }
        };
    }

    // Orders the fetched lists by the declaration order of SocialMediaType.
    private LinkedHashMap<SocialMediaType, List<MediaItem>> sortByType(
            Map<SocialMediaType, List<MediaItem>> unsortMap) {
        // The outer loop follows enum order and the inner loop finds the matching key, so types
        // missing from the map are skipped. For example, fetches finishing INSTAGRAM then FACEBOOK
        // come out FACEBOOK first if FACEBOOK is declared first, and this insertion order is the
        // order in which uploadNext uploads.
        LinkedHashMap<SocialMediaType, List<MediaItem>> sortedList = new LinkedHashMap<>();
        for (SocialMediaType type : SocialMediaType.values()) {
            for (Map.Entry<SocialMediaType, List<MediaItem>> entry : unsortMap.entrySet()) {
                SocialMediaType key = entry.getKey();
                List<MediaItem> mediaItems = entry.getValue();
                if (type.equals(key)) {
                    sortedList.put(key, mediaItems);
                    break;
                }
            }
        }
        return sortedList;
    }

    private void setUpFolders(BackupType backupType) {
        // One request creates the folders at the destination for memorySource; the folder list it
        // returns is what sourceFor reads during uploads.
        Timber.d("Settings up backup folders");
        ResultCallback<FolderSetupResult> callback = new ResultCallback<FolderSetupResult>() {
            @Override
            public void onSuccess(FolderSetupResult result) {
                String requestId = result.getRequestId();
                if (!pendingRequests.contains(requestId)) {
                    return;
                }
                Timber.d("Finished setting up backup folders");

                // Must be set before uploadNext, because sourceFor reads folders from this list.
                backupFolders = result.getFolders();
                if (pendingItems != null && !pendingItems.isEmpty()) {
                    uploadNext();
                } else {
                    finishBackup(BackupResult.EMPTY, null);
                }
                pendingRequests.remove(requestId);
            }

            @Override
            public void onError(OperationError error) {
                String requestId = error.getRequestId();

                // The cause's message is compared, ignoring case, with localized string resources
                // to pick the result. A cause with any other message gives FAILED, and no cause at
                // all gives UNKNOWN_ERROR.
                if (!TextUtils.isEmpty(requestId) && pendingRequests.contains(requestId)) {
                    pendingRequests.remove(requestId);
                    if (error != null) {
                        OperationError operationError = error.getCause();
                        if (operationError != null) {
                            if (!TextUtils.isEmpty(operationError.getMessage())
                                    && operationError.getMessage().equalsIgnoreCase(getString(R.string.no_space))) {
                                finishBackup(BackupResult.SPACE_ERROR, error);
                            } else if (!TextUtils.isEmpty(operationError.getMessage())
                                    && operationError.getMessage().equalsIgnoreCase(getString(R.string.error_file_size_limit_exceeded))) {
                                finishBackup(BackupResult.FILE_SIZE_LIMIT_EXCEEDED, error);
                            } else if (!TextUtils.isEmpty(operationError.getMessage())
                                    && operationError.getMessage().equalsIgnoreCase(getString(R.string.error_network))) {
                                finishBackup(BackupResult.NETWORK_ERROR, error);
                            } else {
                                finishBackup(BackupResult.FAILED, error);
                            }
                        } else {
                            finishBackup(BackupResult.UNKNOWN_ERROR, error);
                        }
                    } else {
                        finishBackup(BackupResult.UNKNOWN_ERROR, error);
                    }
                }
                Timber.d("Backup already failed %s", error.getMessage());
            }
        };
        // The attached activity, which may be null, is passed along with the request.
        pendingRequests.add(StorageManager.getInstance().createFolders(StorageManager.getInstance().getBackupDestination(memorySource), callback, activity));
    }

    /**
     * Replaces the single receiver of progress and result updates; passing null stops them.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }


    /**
     * Takes the first entry in insertion order, uploads that whole list into the matching folder
     * and removes the entry. For FACEBOOK and GOOGLE_PHOTOS: the first call uploads FACEBOOK, its
     * success calls back here to upload GOOGLE_PHOTOS, and the third call finds the map empty and
     * reports COMPLETE.
     */
    private void uploadNext() {
        if (pendingItems != null && pendingItems.size() > 0) {
            Iterator<Map.Entry<SocialMediaType, List<MediaItem>>> iterator = pendingItems.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<SocialMediaType, List<MediaItem>> next = iterator.next();
                List<MediaItem> nextItems = next.getValue();
                SocialMediaType sourceType = next.getKey();
                FileMetaData targetFolder = sourceFor(backupFolders, sourceType);
                // The service itself is passed along with the listener.
                String requestId = StorageManager.getInstance().uploadFiles(nextItems,
                        targetFolder, sourceType, createUploadListener(), activity, this);
                pendingRequests.add(requestId);
                // Removed through the map rather than the iterator; the iterator is not used
                // again.
                pendingItems.remove(next.getKey());
            }
        } else {
            finishBackup(BackupResult.COMPLETE, null);
        }
    }

    /**
     * Types other than the three named ones go to the list's other folder.
     */
    private FileMetaData sourceFor(BackupFileList list, SocialMediaType source) {
        switch (source) {
            case FACEBOOK:
                return list.getFacebook();
            case INSTAGRAM:
                return list.getInstagram();
            case GOOGLE_PHOTOS:
                return list.getGooglePhotos();
            default:
                return list.getOther();
        }
    }

    /**
     * A success for a tracked id continues the chain with uploadNext. Errors are sorted into
     * results as in setUpFolders, except that when the first cause has a null message, the next
     * cause down is used for the sorting.
     */
    private ResultCallback<ItemUploadResult> createUploadListener() {
        return new ResultCallback<ItemUploadResult>() {

            @Override
            public void onSuccess(ItemUploadResult result) {
                String requestId = result.getRequestId();
                if (pendingRequests.contains(requestId)) {
                    pendingRequests.remove(requestId);
                    uploadNext();
                }
            }

            @Override
            public void onError(OperationError error) {
                OperationError operationError = null;
                String requestId = error.getRequestId();
                if (!TextUtils.isEmpty(requestId) && pendingRequests.contains(requestId)) {
                    pendingRequests.remove(requestId);
                    if (error != null) {
                        operationError = error.getCause();
                        // Fall back to the nested cause when this one carries no message.
                        if (operationError != null && operationError.getMessage() == null) {
                            operationError = operationError.getCause();
                        }

                        if (operationError != null) {
                            if (!TextUtils.isEmpty(operationError.getMessage())
                                    && operationError.getMessage().equalsIgnoreCase(getString(R.string.no_space))) {
                                // The outer error, not the nested cause used for sorting, is what
                                // finishBackup passes on to the activity.
                                finishBackup(BackupResult.SPACE_ERROR, error);
                            } else if (!TextUtils.isEmpty(operationError.getMessage())
                                    && operationError.getMessage().equalsIgnoreCase(getString(R.string.error_file_size_limit_exceeded))) {
                                finishBackup(BackupResult.FILE_SIZE_LIMIT_EXCEEDED, error);
                            } else if (!TextUtils.isEmpty(operationError.getMessage())
                                    && operationError.getMessage().equalsIgnoreCase(getString(R.string.error_network))) {
                                finishBackup(BackupResult.NETWORK_ERROR, error);
                            } else {
                                finishBackup(BackupResult.FAILED, error);
                            }
                        } else {
                            finishBackup(BackupResult.UNKNOWN_ERROR, error);
                        }
                    } else {
                        finishBackup(BackupResult.UNKNOWN_ERROR, error);
                    }
                }

                Timber.d("Backup already failed %s", error.getMessage());
                Timber.d("Backup already failed %s", operationError != null ? operationError.getMessage() : null);

            }
        };
    }

    /**
     * Called once for each transferred item. Items seen before are ignored, so repeated reports do
     * not double-count. Image and other counts grow for any status, but only COMPLETE items raise
     * completedFiles, progress and the byte total.
     */
    public void onItemProcessed(FileMetaData item, TransferStatus status) {
        running = false;
        if (!processedItems.contains(item)) {
            if (item.getFileType() == FileType.IMAGE) {
                imageCount++;
            } else {
                otherCount++;
            }
            processedItems.add(item);
            if (status == TransferStatus.COMPLETE) {
                completedFiles++;
                // Multiplying by 1.0 forces division in double; 3 of 8 files gives 0.375, and
                // after times 100 and the cast, 37.
                progress = (int) ((completedFiles * 1.0 / totalFiles) * 100);

                totalBytes += item.getSize();
                sizeText = Formatter.formatFileSize(getBaseContext(), totalBytes);
            }
            notifyActivityProgress();
            if (NotificationHelper.notification != null && NotificationHelper.notificationManager != null) {
                // The notification is rebuilt only when the whole percentage changes, and it is
                // posted under the same id each time, so the existing notification is replaced.
                if (progress != NotificationHelper.lastProgress) {
                    NotificationHelper.lastProgress = progress;
                    NotificationHelper.notification.contentView.setProgressBar(R.id.pb_backup_restore_overall, 100, progress, false);
                    NotificationHelper.notification.contentView.setTextViewText(R.id.backup_restore_time,
                            DateFormat.getTimeFormat(BaseApp.getAppContext()).format(Calendar.getInstance().getTime()));
                    NotificationHelper.notification.contentView.setTextViewText(R.id.backup_restore_percentage, BaseApp.getAppContext().getResources().getString(R.string.file_transfer_progress_val, progress));
                    NotificationHelper.notificationManager.notify(3, NotificationHelper.notification);
                }
            }

        }
    }

    /**
     * Sends progress to the attached activity, using the same type and active-state checks as
     * notifyActivityResult.
     */
    private void notifyActivityProgress() {
        if (activity != null) {
            if (activity instanceof BackupProcessActivity) {
                if (!((BackupProcessActivity) activity).destroyed) {
                    ((BackupProcessActivity) activity).updateProgress(progress, sizeText);
                }
            } else if (activity instanceof DrawerActivity) {
                if (!((DrawerActivity) activity).stopped) {
                    ((DrawerActivity) activity).onBackupProgress(progress, sizeText, memorySource, backupType);
                }
            } else if (activity instanceof BackupTypeActivity) {
                if (!((BackupTypeActivity) activity).paused) {
                    ((BackupTypeActivity) activity).onBackupProgress(progress, sizeText, memorySource, backupType);
                }
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Stopping the service triggers onDestroy, which reports CANCELED while a backup is in
     * progress.
     */
    public void stopBackup(Context context) {
        Intent intent = new Intent(context, SocialMediaBackupService.class);
        context.stopService(intent);
    }

    /**
     * Returns null after finishBackup, until onStartCommand runs again.
     */
    public static SocialMediaBackupService getInstance() {
        return instance;
    }

    public int getProgress() {
        return progress;
    }

    public String getSizeText() {
        return sizeText;
    }

    public MemorySource getMemorySource() {
        return memorySource;
    }

    public BackupType getBackupType() {
        return backupType;
    }

    @Override
    public void onDestroy() {
        Timber.d("Backup service being destroyed");
        // Reached only when the service is stopped from outside mid-run, because finishBackup
        // clears the flag itself.
        if (backupInProgress) {
            finishBackup(BackupResult.CANCELED, null);
        }

        AppPreferences.getInstance().setBackupType((BackupType) null);

        super.onDestroy();
    }

    private void reportAnalytics(BackupResult result) {
        AnalyticsEvent2 event = new AnalyticsEvent2();
        String sourcesSelected = "";
        if (selectedTypes != null && !selectedTypes.isEmpty()) {
            // Exactly three selected types are labelled All; any other count joins their names
            // with ampersands.
            if (selectedTypes.size() == 3) {
                event.setSources("All");
            } else {
                for (SocialMediaType selectedType : selectedTypes) {
                    switch (selectedType) {
                        case FACEBOOK:
                            sourcesSelected += "Facebook & ";
                            break;
                        case INSTAGRAM:
                            sourcesSelected += "Instagram & ";
                            break;
                        case GOOGLE_PHOTOS:
                            sourcesSelected += "Google Photos & ";
                            break;
                    }
                }
                if (!TextUtils.isEmpty(sourcesSelected)) {
                    try {
                        // Cuts at the last ampersand. Facebook and Google Photos build "Facebook &
                        // Google Photos & ", which becomes "Facebook & Google Photos " with its
                        // trailing space kept.
                        sourcesSelected = sourcesSelected.substring(0, sourcesSelected.lastIndexOf("&"));
                    } catch (Exception ignored) {
                    }
                }
                event.setSources(sourcesSelected);
            }
        } else {
            event.setSources("NA");
        }

        if (memorySource != null) {
            event.setDestination(AnalyticsTracker.getInstance().getMemorySourceName(memorySource));
        } else {
            event.setDestination("NA");
        }
        event.setTotalSize(String.valueOf(AnalyticsTracker.getInstance().getSizeLabel(totalBytes)));
        event.setImageCount(String.valueOf(imageCount));
        event.setOtherCount(String.valueOf(otherCount));
        // Both COMPLETE and COMPLETE_ERRORS count as Success; every other result is recorded as a
        // failure with its enum name.
        if (result == BackupResult.COMPLETE || result == BackupResult.COMPLETE_ERRORS) {
            event.setStatus("Success");
        } else {
            event.setStatus("Failure - " + result.name());
        }
        AnalyticsTracker.getInstance().track(event);
    }
}
