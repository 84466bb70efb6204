/*
 * Runs one backup as a started Android service, from the start request to a JSON report copied
 * next to the backed-up files. onStartCommand reads the destination and mode, opens the progress
 * screen and asks StorageManager2 to set up the backup folders. fetchAllTypes then requests one
 * listing per enabled category. Each listing result becomes source-to-destination pairs, or a
 * contacts count, and once no listing is pending dispatchPending starts copying: file batches one
 * category at a time through startBatch and createBatchCallback, then contacts, then
 * createMapperFile. Every request id is kept in taskIds, and a callback acts only for an id still
 * listed; finishBackup reports the outcome, cancels what is left, clears the run state and stops
 * the service.
 */
package com.valtalix.mz.backend.backup;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.enums.FileTransferStatus;
import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.BackupProcessActivity;
import com.valtalix.mz.appui.activity.BackupTypeActivity;
import com.valtalix.mz.backend.events.BackupRestoreFileTransferManagerUpdatedEvent;
import com.valtalix.mz.backend.events.BackupRestoreKickStartResultEvent;
import com.valtalix.mz.backend.events.FinishedBackupEvent;
import com.valtalix.mz.backend.events.PrepareBackupTransferDialog;
import com.valtalix.mz.backend.events.UpdatedBackupModelEvent;
import com.valtalix.mz.enums.BackupRestoreKickStartResult;
import com.valtalix.mz.enums.BackupRestoreResult;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.worker.AutoBackupWorker;

import data.FolderSetupResult;
import results.LoadResult;

import album.FileItem;
import files.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.BackupRestoreNotifier;

import album.BackupReport;
import album.FileRecord;
import album.LocalFileItem;
import album.MediaCategories;
import album.TransferPair;
import album.UriStorageItem;

import app.browse.TreeNode;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

import model.BackupMode;
import model.BackupState;
import model.FileCategory;
import model.OperationType;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;
import model.TaskState;
import model.TransferStatus;

import transfer.TransferResult;
import android.database.Cursor;

import app.permission.StorageManager2;
import app.backup2.AppPreferences;
import helpers.BackupProgressNotifier;
import app.backup.BackupSessionService;
import app.media.query.MediaQueryBuilder;
import indexing.Indexer;

/**
 * One instance holds the whole state of a single run. The static flag and instance let other
 * components ask whether a backup is running and reach its progress getters; both are set in
 * startBackupProcess and reset in finishBackup.
 */
public class BackupService extends Service {

    /**
     * True from startBackupProcess until finishBackup. start and onStartCommand refuse a new run
     * while it is set, and onDestroy uses it to decide whether the run must be ended as canceled.
     */
    private static boolean backupRunning;
    /**
     * Null until a run reaches startBackupProcess and again after finishBackup, so getInstance
     * returns null between runs.
     */
    private static BackupService instance;
    /**
     * Destination location taken from the start intent. It goes into notifications and progress
     * calls, keys the saved report in recordReport, and decides the indexing step at the end of
     * finishBackup.
     */
    private StorageLocation memorySource;
    /**
     * Folder set returned by the folder setup. getFileMetadata2 picks per-category destinations
     * from it, and createMapperFile copies the report into its getPhotos() folder; it is set to
     * null when the run ends.
     */
    private MediaCategories fileIndex;
    /**
     * Ids of outstanding StorageManager2 requests. A callback acts only while its id is still in
     * this list and removes it first, so a second result for the same id, or a result arriving
     * after finishBackup cleared the list, changes nothing. finishIfDone needs it empty.
     */
    private List<String> taskIds = new ArrayList<>();
    /**
     * Listing request id mapped to the FileCategory it lists. dispatchPending returns at once
     * while any entry remains, so copying starts only after the last listing has answered.
     */
    private HashMap<String, Object> pendingFetches = new LinkedHashMap<>();
    /**
     * Per category, an insertion-ordered map from source item to destination folder item.
     * startBatch always takes the first entry, so categories are copied in the order their
     * listings arrived, one copy request at a time.
     */
    private LinkedHashMap<FileCategory, LinkedHashMap<FileItem, FileItem>> pendingBatches = new LinkedHashMap<>();
    /**
     * Contacts destination folder mapped to the number of contacts found. Created in onCreate and
     * emptied once the contacts export has been requested.
     */
    private HashMap<FileItem, Integer> pendingCounts;
    private String logTag = BackupService.class.getCanonicalName();
    /**
     * Backup mode from the start intent. AppPreferences uses it to decide which categories are
     * enabled, and it is cleared in finishBackup.
     */
    private BackupMode backupType;
    /**
     * Items already reported to onFileResult. A repeated report of the same item returns early, so
     * processedCount and completedBytes count each item once.
     */
    private List<FileItem> completedFiles = new ArrayList<>();
    /**
     * Denominator of the progress percent: the pair count of every file listing, folder entries
     * included, plus each non-zero contacts count.
     */
    private int totalFiles = 0;
    /**
     * Screen set through setActivity. It is handed to every StorageManager2 request and receives
     * direct progress calls in notifyUi.
     */
    private AppCompatActivity uiActivity;
    /**
     * Records of copied items per category, read by createMapperFile. fetchAllTypes gives every
     * FileCategory value an empty list before any request goes out, so addItem always finds a list
     * to add to during the run.
     */
    private HashMap<FileCategory, List<FileRecord>> itemsByType;
    /**
     * Id of the report copy request. While it is set, finishIfDone does not start a second report;
     * both report callbacks reset it.
     */
    private String mapperTaskId;
    /**
     * Whole percent from 0 to 100, recomputed from processedCount and totalFiles on each item
     * report.
     */
    int progressPercent = 0;
    private String progressText = "";
    private long completedBytes = 0;
    /**
     * Last non-zero contacts count, stored on the contacts record once the export file is copied.
     */
    private int lastBatchCount = 0;
    private int processedCount = 0;
    private int errorCount = 0;
    /**
     * Set true when a run starts. The first item report, or a refused start, sets it false.
     */
    private boolean idle = true;
    /**
     * Stamped each time a listing result is handled.
     */
    private long lastUpdateMillis = System.currentTimeMillis();
    /**
     * Failure nodes gathered from batch errors that let the run go on. At the end they turn
     * COMPLETE into COMPLETE_ERRORS, and their number becomes the reported error count.
     */
    private List<TreeNode> errors = new ArrayList<>();

    public static BackupService getInstance() {
        return instance;
    }

    /**
     * fetchAllTypes consults this before listing contacts; without READ_CONTACTS the contacts
     * category is skipped and the rest of the run goes ahead.
     */
    private boolean hasContactPermission() {
        int perm = checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the callback for one listing request. The files argument is the folder set from the
     * folder setup, which gives the destination root of each category.
     */
    private ResultCallback<LoadResult> createFetchCallback(MediaCategories files) {
        return new ResultCallback<LoadResult>() {
            @Override
            public void onError(TreeNode error) {
                synchronized (BackupService.this) {} // a result waits until its request is recorded
                // Any listing error ends the whole run. The leaf key is compared, ignoring case,
                // with localized string resources to choose the status; an unmatched key gives
                // FAILED, and a missing error or leaf gives UNKNOWN_ERROR. This callback does not
                // consult taskIds.
                if (error != null) {
                    TreeNode leaf = error.getLeaf();
                    if (leaf != null) {

                        if (!TextUtils.isEmpty(leaf.getKey())
                                && leaf.getKey().equalsIgnoreCase(getString(R.string.no_space))) {

                            finishBackup(TransferStatus.SPACE_ERROR, null);

                        } else if (!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey()
                                .equalsIgnoreCase(getString(R.string.error_file_size_limit_exceeded))) {

                            finishBackup(TransferStatus.FILE_SIZE_LIMIT_EXCEEDED, null);

                        } else if (!TextUtils.isEmpty(leaf.getKey())
                                && leaf.getKey().equalsIgnoreCase(getString(R.string.error_network))) {

                            finishBackup(TransferStatus.NETWORK_ERROR, null);

                        } else if (!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey()
                                .equalsIgnoreCase(getString(R.string.error_device_not_detected))) {

                            finishBackup(TransferStatus.DEVICE_NOT_CONNECTED, null);

                        } else {

                            finishBackup(TransferStatus.FAILED, null);

                        }
                    } else {
                        finishBackup(TransferStatus.UNKNOWN_ERROR, null);
                    }
                } else {
                    finishBackup(TransferStatus.UNKNOWN_ERROR, null);
                }
                // Logged after finishBackup, so the run has already been torn down at this point.
                Timber.d("Backup already failed %s", error != null ? error.getKey() : null);
            }

            @Override
            public void onSuccess(LoadResult result) {
                synchronized (BackupService.this) {} // a result waits until its request is recorded
                // Results whose key is not in pendingFetches, for example a second answer for the
                // same listing, fall through without effect.
                String key = result.getKey();
                if (pendingFetches.containsKey(key)) {
                    FileCategory type = (FileCategory) pendingFetches.get(key);
                    Timber.d("Received %d files of type %s", pendingFetches.size(), type);
                    // Destination folder for this category, chosen by the position mapping in
                    // getFileMetadata2.
                    FileItem fileMetaData = getFileMetadata2(files, type);
                    // Contacts are not listed item by item. Only their count is stored, and it is
                    // later sent through requestBackupContacts as a single export.
                    if(type == FileCategory.CONTACTS) {
                        // A count of zero queues nothing; the listing is only removed from
                        // pendingFetches.
                        int count = result.getCount();
                        if(count > 0) {
                            totalFiles += count;
                            lastBatchCount = count;
                            // Keyed by the contacts folder, so a later contacts result for the
                            // same folder would replace this count.
                            pendingCounts.put(fileMetaData, count);
                            Timber.d("Enqueued %d files of type %s", count, type);
                            pendingFetches.remove(key);
                        } else {
                            pendingFetches.remove(key);
                        }
                    } else {
                        // Filled per item with the item's parent folders first and the file last,
                        // so each folder appears in the copy batch before anything that goes
                        // inside it.
                        LinkedHashMap<FileItem, FileItem> pairs = new LinkedHashMap<>();
                        Cursor cursor = result.getCursor();
                        List<FileItem> items = MediaQueryBuilder.getInstance().readItems(cursor, true);
                        if (!items.isEmpty()) {
                            for (FileItem item : items) {

                                // With a root of "/r" and a file "/r/DCIM/Cam/a.jpg", the cut
                                // after the root gives "/DCIM/Cam/a.jpg" for both toBeReplaced and
                                // trimmedPath.
                                String basePath = item.getUri().getPath();
                                String rootPath = BaseApp.getInstance().getComponent().getInternalStoragePath();
                                String toBeReplaced = basePath.substring(basePath.indexOf(rootPath)+rootPath.length());
                                String trimmedPath = basePath.substring(basePath.indexOf(rootPath) + rootPath.length());
                                // The appended "1" keeps the last element non-empty, because split
                                // drops trailing empty strings. "/DCIM/Cam/a.jpg1" splits into "",
                                // "DCIM", "Cam", "a.jpg1", and the loop stops one short of the
                                // last element, which is the file name.
                                String[] pathSegments = (trimmedPath+"1").split(File.separator);
                                // every parent folder of the file gets its own entry so it is created at the destination
                                for(int i = 0; i < pathSegments.length-1; i++) {
                                    // Rebuilds the path from the first i+1 segments. For the
                                    // example above, i=0 gives "", which is skipped, i=1 gives
                                    // "/DCIM" and i=2 gives "/DCIM/Cam".
                                    trimmedPath = pathSegments[0];
                                    for(int j = 1; j <= i; j++) {
                                        trimmedPath += File.separator + pathSegments[j];
                                    }
                                    if(!TextUtils.isEmpty(trimmedPath)) {
                                        // The source folder key uses the internal scheme and the
                                        // full path, for example "/r/DCIM/Cam". A folder already
                                        // added for an earlier file in this listing is not added
                                        // again.
                                        UriStorageItem folderUri = buildInternalUri(rootPath + trimmedPath, FileCategory.FOLDER);
                                        if(!pairs.containsKey(folderUri)) {
                                            String subStr = trimmedPath.substring(trimmedPath.lastIndexOf(File.separator));
                                            // A folder's destination is its parent under the
                                            // category folder. With a category folder path of
                                            // "/B/Photos", "/DCIM/Cam" maps to "/B/Photos/DCIM",
                                            // and "/DCIM" maps to "/B/Photos" itself because the
                                            // last "/" is at index 0.
                                            String destPath = trimmedPath.substring(0, trimmedPath.lastIndexOf("/"));
                                            StringUtils.replace(trimmedPath, subStr, "", 1);
                                            destPath = fileMetaData.getUri().getPath() + destPath;
                                            UriStorageItem dest = buildBackupUri(fileMetaData, destPath, FileCategory.FOLDER);
                                            pairs.put(folderUri, dest);
                                        }
                                    }
                                }
                                String subStr = toBeReplaced.substring(toBeReplaced.lastIndexOf(File.separator));
                                // The file goes into its parent folder at the destination:
                                // "/DCIM/Cam/a.jpg" gives "/DCIM/Cam", then "/B/Photos/DCIM/Cam".
                                // The category stays null for files and is FOLDER for folder
                                // entries.
                                String destPath = toBeReplaced.substring(0, toBeReplaced.lastIndexOf("/"));
                                StringUtils.replace(toBeReplaced, subStr, "", 1);
                                destPath = fileMetaData.getUri().getPath() + destPath;
                                UriStorageItem dest = buildBackupUri(fileMetaData, destPath, null);
                                pairs.put(item, dest);
                            }
                            Timber.d("Enqueued %d files of type %s", items.size(), type);
                            // Folder entries count as well. A single file at "/DCIM/Cam/a.jpg"
                            // adds three pairs ("/DCIM", "/DCIM/Cam" and the file), so totalFiles
                            // grows by 3 while items.size() is 1.
                            totalFiles += pairs.size();
                            // A second batch for the same category would replace the first one.
                            pendingBatches.put(type, pairs);
                            pendingFetches.remove(key);
                        } else {
                            pendingFetches.remove(key);
                        }
                    }
                    lastUpdateMillis = System.currentTimeMillis();
                    // Every handled result calls dispatchPending, empty or not, and it does
                    // nothing until the last listing has been removed.
                    dispatchPending();
                }
            }
        };
    }

    /**
     * The destination keeps the scheme of the category folder's URI and takes the computed path;
     * no authority is set.
     */
    private UriStorageItem buildBackupUri(FileItem source, String pathAtDest, FileCategory type) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(source.getUri().getScheme());
        builder.path(pathAtDest);
        return new UriStorageItem(builder.build(), type);
    }

    /**
     * Source folders are keyed with the fixed internal scheme, the same scheme createMapperFile
     * uses for the report file.
     */
    private UriStorageItem buildInternalUri(String pathAtDest, FileCategory type) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("internal");
        builder.path(pathAtDest);
        return new UriStorageItem(builder.build(), type);
    }

    private FileItem getFileMetadata2(MediaCategories files, FileCategory type) {
        FileItem fileMetaData;

        // The categories are built by position (CacheAdapter.setupBackupFolders): getPhotos() is
        // the backup root, getVideos() the Photos folder, getDocuments() Videos, getApps() Documents.
        switch (type) {
            case IMAGE:
                fileMetaData = files.getVideos();
                Timber.d("getFileMetadata() : %s type and uri %s", type, files.getVideos().getUri());
                break;
            case AUDIO:
                fileMetaData = files.getAudio();
                Timber.d("getFileMetadata() : %s type and uri %s", type, files.getAudio().getUri());
                break;
            case VIDEO:
                fileMetaData = files.getDocuments();
                Timber.d("getFileMetadata() : %s type and uri %s", type, files.getDocuments().getUri());
                break;
            case DOCUMENTS:
                fileMetaData = files.getApps();
                Timber.d("getFileMetadata() : %s type and uri %s", type, files.getApps().getUri());
                break;
            case CONTACTS:
                fileMetaData = files.getContacts();
                Timber.d("getFileMetadata() : %s type and uri %s", type, files.getContacts().getUri());
                break;
            default:
                // FOLDER, ALL and any other category fall back to the same folder as IMAGE.
                fileMetaData = files.getVideos();
                Timber.d("getFileMetadata() : %s type and uri %s", type, files.getVideos().getUri());
                break;
        }
        return fileMetaData;
    }

    public static boolean isBackupRunning() {
        return backupRunning;
    }

    /**
     * The bundle reads the fields backupType and memorySource, which onStartCommand sets to the
     * same values just before calling this method. The order is: open the progress screen, mark
     * the run as running, request the folder setup, then go foreground.
     */
    private void startBackupProcess(BackupMode type, StorageLocation storage, BackupState backup) {
        Intent intent = new Intent(this, BackupProcessActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a Service context
        // rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putSerializable("backupType", backupType);
        bundle.putSerializable("memorySourceString", memorySource);
        bundle.putBoolean("isBackup", true);
        bundle.putBoolean("backupRestoreComplete", false);
        bundle.putSerializable("kickStartResult", backup);
        intent.putExtras(bundle);
        startActivity(intent);

        // Set before any request goes out, so that callbacks and other starters already see a
        // running backup.
        instance = this;
        backupRunning = true;

        ResultCallback<FolderSetupResult> finishCallback = new ResultCallback<FolderSetupResult>() {
            @Override
            public void onError(TreeNode error) {
                synchronized (BackupService.this) {} // a result waits until its request is recorded
                // The folder setup reports its request id as the error's name. Unlike a listing
                // error, a missing leaf gives FAILED here.
                String key = error.getName();

                if(!TextUtils.isEmpty(key) && taskIds.contains(key)) {
                    taskIds.remove(key);
                    TreeNode leaf = error.getLeaf();
                    if(leaf != null) {
                        if(!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey().equalsIgnoreCase(getString(R.string.no_space))) {

                            finishBackup(TransferStatus.SPACE_ERROR, null);

                        } else if(!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey().equalsIgnoreCase(getString(R.string.error_file_size_limit_exceeded))) {

                            finishBackup(TransferStatus.FILE_SIZE_LIMIT_EXCEEDED, null);

                        } else if(!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey().equalsIgnoreCase(getString(R.string.error_network))) {

                            finishBackup(TransferStatus.NETWORK_ERROR, null);

                        } else if(!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey().equalsIgnoreCase(getString(R.string.error_device_not_detected))) {

                            finishBackup(TransferStatus.DEVICE_NOT_CONNECTED, null);

                        } else {

                            finishBackup(TransferStatus.FAILED, null);

                        }

                    } else {
                        finishBackup(TransferStatus.FAILED, null);
                    }

                }
                Timber.d("Backup already failed %s", error.getKey());
            }

            @Override
            public void onSuccess(FolderSetupResult result) {
                synchronized (BackupService.this) {} // a result waits until its request is recorded
                String taskId = result.getTaskId();
                if(taskIds.contains(taskId)) {
                    Timber.d("Finished setting up backup folders");
                    // fetchAllTypes is synchronized as well, so every listing is requested and
                    // recorded before any listing callback can get past its own synchronized
                    // block.
                    fetchAllTypes(result.getCategories());
                    taskIds.remove(taskId);
                }

            }
        };
        // Root of the destination location; fetchAllTypes later lists the internal storage root as
        // the source.
        FileItem root = StorageManager2.getInstance().findRootOfType(storage);
        // Holding the service monitor across the request and taskIds.add is what the empty
        // synchronized blocks in the callbacks wait on; if the id were added without it, a fast
        // callback could find its id missing and drop the result.
        synchronized (this) {
            String id = StorageManager2.getInstance().requestSetupBackupFolders(root, finishCallback, uiActivity, backupType);
            taskIds.add(id);
        }
        // The service goes foreground only when a notification could be built; notification id 3
        // is used.
        BackupRestoreNotifier.buildBackupNotification(getApplicationContext(), type, null, true, storage, true);
        if (BackupRestoreNotifier.notification != null) {
            startForeground(3, BackupRestoreNotifier.notification);
        }
    }

    /**
     * Static entry point. It starts the service only when no other backup or restore is running,
     * and reports STARTED at once, before onStartCommand has run its own checks. When it refuses,
     * RESTORE_WORKING is posted for a running restore and BACKUP_WORKING for any of the three
     * backup runners.
     */
    public static void start(Context context, BackupMode backupType, StorageLocation storageLocation) {
        if(!isBackupRunning() && !AutoBackupWorker.Companion.isRunning() && !RestoreService.isRestoreRunning() && !BackupSessionService.isBackupRunning()) {
            Intent intent = new Intent(context, BackupService.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("backupType", backupType);
            bundle.putSerializable("memorySourceString", storageLocation);
            intent.putExtras(bundle);
            context.startService(intent);
            EventBus.getDefault().post(new BackupRestoreKickStartResultEvent(true, BackupRestoreKickStartResult.STARTED));
        } else {
            // The middle generation's backup screens tell what keeps the new run from starting.
            EventBus.getDefault().post(new BackupRestoreKickStartResultEvent(true, RestoreService.isRestoreRunning()
                    ? BackupRestoreKickStartResult.RESTORE_WORKING : BackupRestoreKickStartResult.BACKUP_WORKING));
        }
    }

    /**
     * Runs under the service monitor after each listing result. It waits for all listings, ends
     * the run as EMPTY when nothing was found, starts file batches when there are any, and
     * requests contacts here only when no file batch exists; otherwise startBatch requests them
     * after the last batch.
     */
    private synchronized void dispatchPending() {

        if(!pendingFetches.isEmpty())
            return;

        if(pendingBatches.isEmpty() && pendingCounts.isEmpty()) {
            finishBackup(TransferStatus.EMPTY, null);

        } else if( !pendingBatches.isEmpty() && pendingBatches.size() > 0 ) {
            Timber.d("backup starrted");
            startBatch();

        } else if (pendingCounts != null && !pendingCounts.isEmpty()){
            // One export request per contacts folder, using the stored count. pendingCounts is
            // cleared afterwards, so startBatch will not request the contacts a second time.
            for (Map.Entry<FileItem, Integer> entry : pendingCounts.entrySet()) {
                ResultCallback<TransferResult> batchCallback = new ResultCallback<TransferResult>() {
                    @Override
                    public void onError(TreeNode error) {
                        // Same status choice as the other error callbacks, but the error node is
                        // passed on, so its path size becomes the reported error count.
                        synchronized (BackupService.this) {} // a result waits until its request is recorded
                        String key = error.getName();

                        if(!TextUtils.isEmpty(key) && taskIds.contains(key)) {

                            taskIds.remove(key);
                            TreeNode leaf = error.getLeaf();
                            if(leaf != null) {
                                if(!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey().equalsIgnoreCase(getString(R.string.no_space))) {

                                    finishBackup(TransferStatus.SPACE_ERROR, error);

                                } else if(!TextUtils.isEmpty(leaf.getKey())
                                        && leaf.getKey().equalsIgnoreCase(getString(R.string.error_file_size_limit_exceeded))) {

                                    finishBackup(TransferStatus.FILE_SIZE_LIMIT_EXCEEDED, error);

                                } else if(!TextUtils.isEmpty(leaf.getKey())
                                        && leaf.getKey().equalsIgnoreCase(getString(R.string.error_network))) {

                                    finishBackup(TransferStatus.NETWORK_ERROR, error);

                                } else if(!TextUtils.isEmpty(leaf.getKey())
                                        && leaf.getKey().equalsIgnoreCase(getString(R.string.error_device_not_detected))) {

                                    finishBackup(TransferStatus.DEVICE_NOT_CONNECTED, error);

                                } else {

                                    finishBackup(TransferStatus.FAILED, error);

                                }
                            } else {
                                finishBackup(TransferStatus.FAILED, error);
                            }

                        }
                        Timber.d("Backup already failed %s", error.getKey());
                    }

                    @Override
                    public void onSuccess(TransferResult result) {
                        synchronized (BackupService.this) {} // a result waits until its request is recorded
                        String taskId = result.getTaskId();
                        if(taskIds.contains(taskId)) {
                            taskIds.remove(taskId);
                            List<TransferPair> transfers = result.getPairs();
                            for (TransferPair transfer : transfers) {
                                FileItem source = transfer.getSource();
                                FileItem dest = transfer.getTarget();
                                // Only the transfer whose destination ends in "ContactsBackup.vcf"
                                // is recorded, with the destination size and the stored contacts
                                // count; other pairs of the result are skipped.
                                if(dest.getUri().getLastPathSegment().equalsIgnoreCase("ContactsBackup.vcf")) {
                                    FileRecord record = new FileRecord(dest.getName(), source.getUri().getPath(), dest.getUri().getPath(), dest.getSize());
                                    record.setCount(lastBatchCount);
                                    addItem(FileCategory.CONTACTS, record);
                                }
                            }
                            // With no other request pending, this starts the report stage.
                            finishIfDone();
                        }
                    }
                };

                String batchTaskId = StorageManager2.getInstance().requestBackupContacts(entry.getValue(), entry.getKey(), OperationType.BACKUP, batchCallback, uiActivity, this, null);
                taskIds.add(batchTaskId);
            }
            pendingCounts.clear();
        }

    }

    /**
     * The report is written only when no request is outstanding, no listing is pending and no
     * report copy is already under way, which limits the report copy to one request at a time.
     */
    private void finishIfDone() {
        if (taskIds.isEmpty() && pendingFetches.isEmpty() && mapperTaskId == null) {
            createMapperFile();
        }
    }

    /**
     * Relies on fetchAllTypes having put a list for every category into itemsByType.
     */
    private void addItem(FileCategory type, FileRecord record) {
        List<FileRecord> items = itemsByType.get(type);
        items.add(record);
        itemsByType.put(type, items);
    }

    /**
     * Every category gets the same overall percent. FileType.valueOf needs a FileType constant
     * named like each FileCategory, or it throws IllegalArgumentException. Direct calls reach the
     * screen only when it is not destroyed, stopped or paused, depending on its class.
     */
    private void notifyUi() {
        // The middle generation's progress dialog follows the run on the bus.
        HashMap<FileType, Integer> typeProgress = new HashMap<>();
        for (FileCategory category : itemsByType.keySet()) {
            typeProgress.put(FileType.valueOf(category.name()), progressPercent);
        }
        EventBus.getDefault().post(new BackupRestoreFileTransferManagerUpdatedEvent(progressPercent, typeProgress));
        if (uiActivity != null) {
            if (uiActivity instanceof BackupProcessActivity) {
                if(!((BackupProcessActivity)uiActivity).isDestroyed)
                    ((BackupProcessActivity) uiActivity).updateProgress(progressPercent, progressText);
            } else if (uiActivity instanceof DrawerActivity) {
                if(!((DrawerActivity)uiActivity).stopped)
                    ((DrawerActivity) uiActivity).onBackupProgress(
                            progressPercent,
                            progressText,
                            memorySource,
                            backupType
                    );
            } else if (uiActivity instanceof BackupTypeActivity) {
                if(!((BackupTypeActivity)uiActivity).isPaused)
                    ((BackupTypeActivity) uiActivity).updateProgress(
                            progressPercent,
                            progressText,
                            memorySource,
                            backupType
                    );
            }
        }
    }

    private void createMapperFile() {
        Timber.d("Creating mapper file");
        // The report holds the records of five categories; FOLDER and ALL records are not part of
        // it.
        BackupReport report = new BackupReport(itemsByType.get(FileCategory.IMAGE),
                itemsByType.get(FileCategory.AUDIO),
                itemsByType.get(FileCategory.VIDEO),
                itemsByType.get(FileCategory.DOCUMENTS),
                itemsByType.get(FileCategory.CONTACTS));
        File reportFile;
        Context context = BaseApp.getAppContext();
        File cacheDir = context.getCacheDir();
        // Written into the app cache directory under a fixed name, so each run overwrites the
        // previous report file.
        reportFile = new File(cacheDir, ".acme_backup_mapper.txt");
        try {
            try (FileOutputStream out = new FileOutputStream(reportFile)) {
                // Only fields carrying Gson's @Expose annotation are written.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                String content = gson.toJson(report);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                out.write(content.getBytes());
            }
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("internal");
            builder.path(reportFile.getPath());
            LocalFileItem mapperReport = new LocalFileItem(builder.build(), reportFile);

            ResultCallback<TransferResult> mapperCallback = new ResultCallback<TransferResult>() {
                @Override
                public void onError(TreeNode error) {
                    // Any failure of the report copy ends the run as COMPLETE_ERRORS without
                    // recording the report.
                    synchronized (BackupService.this) {} // a result waits until its request is recorded
                    String key = error.getName();
                    if(!TextUtils.isEmpty(key) && taskIds.contains(key)) {
                        taskIds.remove(key);
                    }
                    mapperTaskId = null;
                    finishBackup(TransferStatus.COMPLETE_ERRORS, null);
                }

                @Override
                public void onSuccess(TransferResult result) {
                    synchronized (BackupService.this) {} // a result waits until its request is recorded
                    String id = result.getTaskId();
                    if(taskIds.contains(id)) {
                        taskIds.remove(id);
                        // Only the report's own id finishes the run. recordReport runs before
                        // finishBackup, because finishBackup clears the run's state.
                        if(mapperTaskId != null && mapperTaskId.equalsIgnoreCase(id)) {
                            mapperTaskId = null;
                            recordReport(report, result);
                            finishBackup(TransferStatus.COMPLETE, null);
                        }
                    }
                }
            };
            LinkedHashMap<FileItem, FileItem> batch = new LinkedHashMap<>();
            // A one-entry batch copies the report into the backup root folder.
            batch.put(mapperReport, fileIndex.getPhotos());
            synchronized (this) {
                mapperTaskId = StorageManager2.getInstance().requestCopyFiles(batch, OperationType.NONE, mapperCallback, uiActivity, this, null);
                taskIds.add(mapperTaskId);
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            // A failure while writing the file or requesting the copy also ends the run as
            // COMPLETE_ERRORS.
            finishBackup(TransferStatus.COMPLETE_ERRORS, null);
        }
    }

    /**
     * The finished backup joins the list of backups to restore from, as its mapper on the
     * destination names it; the middle generation's backup screen shows it at once.
     */
    private void recordReport(BackupReport report, TransferResult result) {
        // With no transfer pairs nothing is recorded, although finishBackup(COMPLETE) still
        // follows in the caller.
        if (result.getTransferPairs() == null || result.getTransferPairs().isEmpty()) {
            return;
        }
        // The report remembers the folder the report was copied to, taken from the first pair.
        report.setFolder(result.getTransferPairs().get(0).getTarget());
        report.setBackupTime(System.currentTimeMillis());
        HashMap<StorageLocation, BackupReport> reports = AppPreferences.getInstance().getBackupModelMap();
        // Keyed by destination, so a new backup to the same location replaces the earlier entry in
        // the saved map.
        reports.put(memorySource, report);
        AppPreferences.getInstance().setBackupModelMap(reports);
        EventBus.getDefault().post(new UpdatedBackupModelEvent());
    }

    /**
     * Sends one request per call. The next call comes from the batch callback, so categories are
     * copied one after another. Example: with IMAGE and VIDEO batches and a contacts count, the
     * calls copy IMAGE, then VIDEO, then request contacts; the contacts callback then calls
     * finishIfDone.
     */
    private synchronized void startBatch() {
        if(pendingBatches != null && !pendingBatches.isEmpty()) {
            LinkedHashMap<FileItem, FileItem> batch;
            Iterator<Map.Entry<FileCategory, LinkedHashMap<FileItem, FileItem>>> iterator = pendingBatches.entrySet().iterator();
            if(iterator.hasNext()) {
                Map.Entry<FileCategory, LinkedHashMap<FileItem, FileItem>> batchEntry = iterator.next();
                batch = batchEntry.getValue();
                String batchTaskId = StorageManager2.getInstance().requestCopyFiles(batch, OperationType.BACKUP, createBatchCallback(), uiActivity, this, null);
                taskIds.add(batchTaskId);
                // Removed right after the request, so the next call picks the following category.
                pendingBatches.remove(batchEntry.getKey());
            }
        } else if (!pendingCounts.isEmpty()) {
            for (Map.Entry<FileItem, Integer> entry : pendingCounts.entrySet()) {
                ResultCallback<TransferResult> batchCallback = new ResultCallback<TransferResult>() {
                    @Override
                    public void onError(TreeNode error) {
                        synchronized (BackupService.this) {} // a result waits until its request is recorded
                        String key = error.getName();
                        if(!TextUtils.isEmpty(key) && taskIds.contains(key)) {
                            taskIds.remove(key);
                            TreeNode leaf = error.getLeaf();
                            if(leaf != null) {
                                if(!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey().equalsIgnoreCase(getString(R.string.no_space))) {

                                    finishBackup(TransferStatus.SPACE_ERROR, error);

                                } else if(!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey().equalsIgnoreCase(getString(R.string.error_file_size_limit_exceeded))) {

                                    finishBackup(TransferStatus.FILE_SIZE_LIMIT_EXCEEDED, error);

                                } else if(!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey().equalsIgnoreCase(getString(R.string.error_network))) {

                                    finishBackup(TransferStatus.NETWORK_ERROR, error);

                                } else if(!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey().equalsIgnoreCase(getString(R.string.error_device_not_detected))) {

                                    finishBackup(TransferStatus.DEVICE_NOT_CONNECTED, error);

                                } else {

                                    finishBackup(TransferStatus.FAILED, error);

                                }
                            } else {
                                finishBackup(TransferStatus.FAILED, error);
                            }
                            Timber.d("Backup already failed %s", error.getKey());
                        }
                    }

                    @Override
                    public void onSuccess(TransferResult result) {
                        synchronized (BackupService.this) {} // a result waits until its request is recorded
                        String taskId = result.getTaskId();
                        if(taskIds.contains(taskId)) {
                            taskIds.remove(taskId);
                            List<TransferPair> transfers = result.getPairs();
                            for (TransferPair transfer : transfers) {
                                FileItem source = transfer.getSource();
                                FileItem dest = transfer.getTarget();
                                if(dest.getUri().getLastPathSegment().equalsIgnoreCase("ContactsBackup.vcf")) {
                                    FileRecord record = new FileRecord(dest.getName(), source.getUri().getPath(), dest.getUri().getPath(), dest.getSize());
                                    record.setCount(lastBatchCount);
                                    addItem(FileCategory.CONTACTS, record);
                                }
                            }
                            finishIfDone();
                        }
                    }
                };

                String batchTaskId = StorageManager2.getInstance().requestBackupContacts(entry.getValue(), entry.getKey(), OperationType.BACKUP, batchCallback, uiActivity, this, null);
                taskIds.add(batchTaskId);
            }
            pendingCounts.clear();
        } else {
            // When contacts were already requested by dispatchPending, finishIfDone does nothing
            // here because their id is still in taskIds; the contacts callback calls it again when
            // it finishes.
            finishIfDone();
        }
    }

    /**
     * Callback shared by all file batches. A successful batch records each copied pair and starts
     * the next batch.
     */
    private ResultCallback<TransferResult> createBatchCallback() {
        return new ResultCallback<TransferResult>() {
            @Override
            public void onError(TreeNode error) {
                synchronized (BackupService.this) {} // a result waits until its request is recorded
                String key = error.getName();
                if(!TextUtils.isEmpty(key) && taskIds.contains(key)) {
                    taskIds.remove(key);
                    TreeNode leaf = error.getLeaf();
                    if(leaf != null) {
                        if(!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey().equalsIgnoreCase(getString(R.string.no_space))) {

                            finishBackup(TransferStatus.SPACE_ERROR, error);

                        } else if(!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey().equalsIgnoreCase(getString(R.string.error_file_size_limit_exceeded))) {

                            finishBackup(TransferStatus.FILE_SIZE_LIMIT_EXCEEDED, error);

                        } else if(!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey().equalsIgnoreCase(getString(R.string.error_network))) {

                            finishBackup(TransferStatus.NETWORK_ERROR, error);

                        } else if(!TextUtils.isEmpty(leaf.getKey()) && leaf.getKey().equalsIgnoreCase(getString(R.string.error_device_not_detected))) {

                            finishBackup(TransferStatus.DEVICE_NOT_CONNECTED, error);

                        } else {
                            // An error that matches none of the localized keys but carries failed
                            // items does not stop the run. The items are still recorded, the
                            // failure nodes are kept in errors, and the next batch starts; the
                            // final COMPLETE is then reported as COMPLETE_ERRORS.
                            List<TransferPair> items = error.getItems();
                            if(items != null && !items.isEmpty()) {
                                for (TransferPair item : items) {
                                    FileItem source = item.getSource();
                                    FileItem dest = item.getTarget();
                                    FileRecord record = new FileRecord(dest.getName(), source.getUri().getPath(), dest.getUri().getPath(), source.getSize());
                                    addItem(item.getTarget().getType(), record);
                                }
                                errors.addAll(error.getPath());
                                startBatch();
                            } else {
                                finishBackup(TransferStatus.FAILED, error);
                            }
                        }
                    } else {
                        finishBackup(TransferStatus.FAILED, error);
                    }
                }
            }

            @Override
            public void onSuccess(TransferResult result) {
                synchronized (BackupService.this) {} // a result waits until its request is recorded
                String taskId = result.getTaskId();
                if(taskIds.contains(taskId)) {
                    taskIds.remove(taskId);
                    List<TransferPair> transfers = result.getPairs();
                    for (TransferPair transfer : transfers) {
                        FileItem source = transfer.getSource();
                        FileItem dest = transfer.getTarget();
                        // File records use the source size, while the contacts record uses the
                        // size of the exported file at the destination.
                        FileRecord record = new FileRecord(dest.getName(), source.getUri().getPath(), dest.getUri().getPath(), source.getSize());
                        addItem(transfer.getTarget().getType(), record);
                    }
                    startBatch();
                }
            }
        };
    }

    /**
     * Runs under the service monitor for the whole loop, so a listing callback cannot get past its
     * synchronized block and call dispatchPending until every enabled category is in
     * pendingFetches. Otherwise the first result could find the map empty and start copying early.
     */
    private synchronized void fetchAllTypes(MediaCategories files) {
        List<FileType> backedUpTypes = new ArrayList<>();
        fileIndex = files;
        FileItem root = StorageManager2.getInstance().findRootOfType(StorageLocation.INTERNAL);
        for (FileCategory type : FileCategory.values()) {
            // Every category gets an empty record list, enabled or not, so createMapperFile and
            // addItem find a list for each.
            itemsByType.put(type, new ArrayList<FileRecord>());
            if (AppPreferences.getInstance().isBackupValueFor(backupType, type)) {
                // ALL is never listed on its own, even when it is enabled.
                if (type != FileCategory.ALL) {
                    if(type == FileCategory.CONTACTS && !hasContactPermission()) {
                        Timber.d("Skipping Permission, Contact permission not granted");
                    } else {
                        Timber.d("Fetching %s files for backup", type);
                        String id;
                        if(type == FileCategory.CONTACTS) {
                            // Contacts are read through the content resolver, and their result
                            // carries a count rather than a cursor.
                            id = StorageManager2.getInstance().requestPhoneContent(getContentResolver(), type, createFetchCallback(files));

                        } else {
                            // Other categories are listed recursively from the internal storage
                            // root, sorted by name in ascending order.
                            id = StorageManager2.getInstance().requestFilesRecursively(root,
                                    SortField.NAME,
                                    SortOrder.ASCENDING,
                                    type,
                                    null,
                                    false,
                                    false,
                                    true,
                                    -1L, createFetchCallback(files));
                        }
                        pendingFetches.put(id, type);
                        // Needs a FileType constant named like the category.
                        backedUpTypes.add(FileType.valueOf(type.name()));
                    }
                }
            }
        }
        // Posted as sticky, so a transfer dialog that subscribes later still receives the list of
        // categories.
        EventBus.getDefault().postSticky(new PrepareBackupTransferDialog(backedUpTypes, BackupType.valueOf(backupType.name())));
    }

    /**
     * Ends a run with the given status. The error count comes from the error node's path, or from
     * the errors list when a COMPLETE run had recovered failures. Outstanding requests are
     * canceled and the run state is cleared; stopSelf then leads to onDestroy, which does not
     * finish again because backupRunning is already false.
     */
    private void finishBackup(TransferStatus transferStatus, TreeNode error) {

        int errorCount = 0;
        if(error != null && error.getPath() != null) {
            errorCount = error.getPath().size();
        }
        if(transferStatus != null && transferStatus == TransferStatus.COMPLETE) {
            if(!errors.isEmpty()) {
                transferStatus = TransferStatus.COMPLETE_ERRORS;
                errorCount = errors.size();
            }
        }
        BackupProgressNotifier.notifyStatus(transferStatus, errorCount, uiActivity, fileIndex, totalFiles, processedCount);
        if (transferStatus != null) {
            // No finish event is posted for a null status. BackupRestoreResult must have a
            // constant of the same name as the status.
            EventBus.getDefault().post(new FinishedBackupEvent(BackupRestoreResult.valueOf(transferStatus.name())));
        }
        if(transferStatus != null && transferStatus == TransferStatus.COMPLETE) {
            // Only a COMPLETE run updates the last backup time; a run turned into COMPLETE_ERRORS
            // above does not.
            AppPreferences.getInstance().setLastBackedUpTime(System.currentTimeMillis());
        }
        Timber.d("Finished backup with result: %s", transferStatus);
        // A paused run keeps its foreground notification; every other status removes it and shows
        // a final notification.
        if(transferStatus != TransferStatus.PAUSE) {
            stopForeground(true);
            BackupRestoreNotifier.showBackupNotification(getApplicationContext(),
                    backupType, transferStatus,
                    true, memorySource, false);
        }
        backupRunning = false;
        if (taskIds != null && !taskIds.isEmpty()) {
            // Cancels everything still outstanding before the list is cleared, so a late result
            // cannot match an id afterwards.
            for (String taskId : taskIds) {
                StorageManager2.getInstance().cancelTask(taskId);
            }
        }

        taskIds.clear();
        itemsByType.clear();
        backupType = null;
        BackupRestoreNotifier.overallProgress = 0;
        BackupRestoreNotifier.notification = null;
        BackupRestoreNotifier.expandedView = null;
        if(transferStatus == TransferStatus.COMPLETE || transferStatus == TransferStatus.COMPLETE_ERRORS) {
            // The index is reset only after a run that finished copying, with or without errors.
            Indexer.getInstance().reset();
        }

        // For a FENNEDEX destination, indexing that was blocked during backup is released and
        // restarted if sync is enabled.
        if(memorySource == StorageLocation.FENNEDEX && Indexer.getInstance().isBlockedForBackup()) {
            Indexer.getInstance().setBlockedForBackup(false);
            if(StorageManager2.getInstance().isMounted(StorageManager2.getInstance().findRootOfType(memorySource))) {
                Timber.d("Start Indexing for " + memorySource);
                Indexer.getInstance().addSourceToBeIndexed(memorySource);
            }
        }
        fileIndex = null;
        instance = null;
        stopSelf();
    }

    /**
     * Read by screens that attach to a running backup to show its current state.
     */
    public int getProgress() {
        return progressPercent;
    }

    public String getProgressText() {
        return progressText;
    }

    public BackupMode getBackupType() {
        return backupType;
    }

    public StorageLocation getMemorySource() {
        return memorySource;
    }

    /**
     * Compares the destination with the FENNEDEX location.
     */
    public boolean isFenneDex() {
        return memorySource == StorageLocation.FENNEDEX;
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * The service keeps this reference until the next call; notifyUi and later requests use it.
     */
    public void setActivity(AppCompatActivity activity) {
        this.uiActivity = activity;
    }

    /**
     * Only COMPLETE counts toward progress; other states just mark the item as seen and refresh
     * the screens. Example: with 8 total, the third complete item gives (3 * 1.0 / 8) * 100 =
     * 37.5, cast to 37, and the byte total is formatted for display.
     */
    public void onFileResult(FileItem backupItem ,TaskState taskState) {
        idle = false;
        if (completedFiles.contains(backupItem)) {
            return;
        }

        completedFiles.add(backupItem);
        if (taskState == TaskState.COMPLETE) {
            processedCount++;
            progressPercent = (int) (((processedCount * 1.0) / totalFiles) * 100.0);
            completedBytes += backupItem.getSize();
            progressText = Formatter.formatFileSize(getBaseContext(),completedBytes);
        }
        notifyUi();
        BackupProgressNotifier.setProgress(progressPercent);
    }

    /**
     * A failed item still counts as processed, so the percent keeps advancing. Once no file batch
     * is left, the progress text switches from the byte total to the error count.
     */
    public void onItemError() {
        idle = false;
        processedCount++;
        this.errorCount++;
        progressPercent = (int) (((processedCount * 1.0) / totalFiles) * 100.0);
        if(pendingBatches.isEmpty()) {
            progressText = String.valueOf(errorCount);
        }
        notifyUi();
        BackupProgressNotifier.setProgress(progressPercent);
    }

    /**
     * stopService leads to onDestroy, which ends a running backup as CANCELED.
     */
    public void stop(Context context) {
        Intent intent = new Intent(context, BackupService.class);
        context.stopService(intent);
    }

    /**
     * These two maps are created here rather than where they are declared; both exist before the
     * first onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        this.pendingCounts = new HashMap<>();
        this.itemsByType = new HashMap<>();

    }

    /**
     * The current backup type is cleared first. A still-running backup is ended as CANCELED, and
     * stopForeground(false) leaves any posted notification in place.
     */
    @Override
    public void onDestroy() {
        Timber.d("Backup service being destroyed");

        AppPreferences.getInstance().setCurrentBackupType(null);
        if (backupRunning) {
            finishBackup(TransferStatus.CANCELED, null);
        }

        stopForeground(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A refused start leaves a running service untouched and does not stop itself.
     * START_REDELIVER_INTENT makes the system deliver the last intent again if the process is
     * killed while the service is started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BackupState state;
        if (backupRunning || AutoBackupWorker.Companion.isRunning()) {
            Timber.d("Backup already in process");
            state = BackupState.NOT_STARTED;
            idle = false;
        } else if(RestoreService.isRestoreRunning()) {
            Timber.d("Restore already in process");
            state = BackupState.NOT_STARTED;
        } else {
            memorySource = (StorageLocation) intent.getSerializableExtra("memorySourceString");
            backupType = (BackupMode) intent.getSerializableExtra("backupType");
            // A start intent without a destination does not begin a run.
            if(memorySource == null) {
                Timber.d("The selected backup type has no destination");
                state = BackupState.NOT_STARTED;
                idle = false;
            } else {
                idle = true;
                Timber.d("Started %s backup", backupType);
                state = BackupState.STARTED;
                // The current backup type is saved only after the folder setup has been requested.
                startBackupProcess(backupType, memorySource, state);
                AppPreferences.getInstance().setCurrentBackupType(backupType);
            }
        }

        return Service.START_REDELIVER_INTENT;
    }

    /** A file of the middle data layer's operation, reported as onFileResult reports it. */
    public void setFileTransfer(IFileMetadata fileMetadata, FileTransferStatus status) {
        // TaskState.valueOf needs a TaskState constant named like the status.
        onFileResult(FileMetadataUtils.toFileItem(fileMetadata), TaskState.valueOf(status.name()));
    }

    /** One contact of the middle data layer's contacts backup is written. */
    public void setFileTransferContacts() {
        // Only the processed count changes; the percent is not recomputed, so notifyUi sends the
        // previous value.
        processedCount++;
        notifyUi();
    }
}
