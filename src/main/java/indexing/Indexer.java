/*
 * Walks storage roots folder by folder by sending asynchronous folder-listing requests and then
 * requesting each listed child. Roots wait on a stack. tryIndexNextRoot2 pops one only when the
 * operations list of outstanding request ids is empty. indexFile sends a request and records its
 * id, and its callbacks remove the id and pass the returned cursor to indexCursor, which requests
 * every child in turn. When no requests remain and no roots are pending, stopIndexing resets the
 * shared state and notifies the listener. Deleting a source also drops its cached data and its
 * backup settings in the app preferences.
 */
package indexing;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import app.backup2.AppPreferences;
import app.browse.TreeNode;
import app.media.query.MediaQueryBuilder;
import app.permission.StorageManager2;

import album.BackupReport;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.valtalix.mz.backend.backup.BackupService;

import results.LoadResult;

import album.FileItem;
import files.ResultCallback;

import quota.StorageQuota;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import model.BackupMode;
import model.CachePolicy;
import model.FileCategory;
import model.Priority;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

import timber.log.Timber;

/**
 * Single shared indexer, obtained through {@link #getInstance()}.
 */
public class Indexer {

    /**
     * Callback given to startIndexing; stopIndexing calls onSuccess(null) on it when an active run
     * ends. It is never cleared, so the next startIndexing replaces it.
     */
    private ResultCallback<Void> listener;


    /**
     * True from startIndexing until stopIndexing. While it is set, startIndexing refuses to start
     * and addSourceToBeIndexed only queues its root.
     */
    private boolean indexing = false;
    private static Indexer instance = null;

    /**
     * Ids of listing requests still waiting for a callback. An empty list means the current root
     * is done, or nothing was requested, and is the signal to move on to the next root.
     */
    private CopyOnWriteArrayList<String> operations = new CopyOnWriteArrayList<>();
    //roots waiting to be indexed
    private final Stack<FileItem> pendingRoots = new Stack<>();

    /**
     * Root of the last source given to addSourceToBeIndexed; cancelPendingOperations uses it in
     * single-source mode.
     */
    private FileItem currentSource = null;
    /**
     * Root most recently popped from the stack; deleteSource compares against it to drop that
     * root's outstanding ids.
     */
    private FileItem currentRoot = null;

    /**
     * Only roots added through addSourceToBeIndexed go here; roots queued by the storage scan in
     * startIndexing do not. isMemorySourceGettingIndexed reads this list.
     */
    private ArrayList<FileItem> indexedSources = new ArrayList<>();
    /**
     * True when the run was started for added sources rather than for all connected storage.
     */
    private boolean singleSource = false;
    /**
     * Changed only for FENNEDEX roots during the storage scan in startIndexing.
     */
    private boolean blockedForBackup = false;

    private static final String TAG = "a";

    private Indexer() {}

    /**
     * Clears the stored destination for this backup mode only if it is currently the given
     * location; other destinations are left as they are.
     */
    private void clearSourceSetting(BackupMode backupMode, StorageLocation root) {
        StorageLocation backupDestination =
                AppPreferences.getInstance().getBackupValue(backupMode);
        if (backupDestination != null && backupDestination == root) {
            AppPreferences.getInstance().setBackupValue(backupMode, null);
        }
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static Indexer getInstance() {
        if (instance == null) {
            instance = new Indexer();
        }
        return instance;
    }

    /**
     * Each row becomes a FileItem, and indexFile sends a listing request for it, so the walk goes
     * one level deeper per callback. The cursor is closed even if reading a row throws. The
     * closing tryIndexNextRoot2 only moves on if no child request was recorded, for example when
     * the folder was empty.
     */
    private void indexCursor(Cursor cursor) {
        try {
            while (cursor.moveToNext()) {
                if (!indexing)
                    indexing = true;
                FileItem fileMetadata = MediaQueryBuilder.getInstance().readItem(cursor);
                Timber.d(" index(Cursor cursor) fileMetadata uri : " + fileMetadata.getUri());
                indexFile(fileMetadata);
            }
        } finally {
            cursor.close();
        }
        Timber.d("calling tryIndexNextRoot from index(Cursor cursor)");
        tryIndexNextRoot2();
    }

    /**
     * Remote items are requested only while a network is connected; otherwise nothing is recorded,
     * and callers see the operations list unchanged. The listing asks for folders only, sorted by
     * name ascending, at low priority, and refreshes the cache if it has expired.
     */
    private synchronized void indexFile(FileItem fileMetadata) {
        Timber.d(" index(IFileMetadata fileMetadata) uri: " + fileMetadata.getUri());
        boolean isDownload = StorageManager2.getInstance().isRemote(fileMetadata);
        if ((isDownload && isNetworkConnected()) || !isDownload) {
            final String[] operationId = new String[1];
            final ResultCallback<LoadResult> listener = new ResultCallback<LoadResult>() {
                @Override
                public void onError(TreeNode tree) {
                    // The error is matched by this request's operation id. An empty id is
                    // ignored entirely and does not advance the queue.
                    String path;
                    synchronized (Indexer.this) {
                        path = operationId[0];
                    }
                    // Both branches advance the queue. The id is removed only if it is still
                    // listed, because deleteSource or stopIndexing may already have cleared the
                    // list.
                    if (!TextUtils.isEmpty(path)) synchronized (Indexer.this) {
                        if (operations.contains(path)) {
                            operations.remove(path);
                            Timber.d("Error: %s", tree.getKey());
                            Timber.d("onError index(IFileMetadata fileMetadata) trying tro call tryIndexNextRoot()");
                            tryIndexNextRoot2();
                        } else {
                            Timber.d(" onError tryIndexNextRoot since list is deleted");
                            tryIndexNextRoot2();
                        }

                    }
                }

                @Override
                public void onSuccess(LoadResult result) {
                    // Success is matched on the result's root id rather than on operationId.
                    String rootId = result.getRootId();
                    synchronized (Indexer.this) {
                    if (operations.contains(rootId)) {
                        operations.remove(rootId);
                        Timber.d(" onSuccess index(IFileMetadata fileMetadata), starting the next indexing with cursor)");
                        // indexCursor runs while this monitor is held, so child requests are
                        // recorded before another callback can check the list.
                        indexCursor(result.getCursor());
                    } else {
                        Timber.d(" onSuccess tryIndexNextRoot since list is deleted");
                        // A result whose id is no longer listed is not used, so its cursor is
                        // closed here.
                        result.getCursor().close();
                        tryIndexNextRoot2();
                    }
                    }
                }


            };

            Timber.d(" calling DataManager.getInstance().listFiles uri: " + fileMetadata.getUri());
            String listFilesOperationId = StorageManager2.getInstance()
                    .requestFileListWithPriority(fileMetadata, SortField.NAME, SortOrder.ASCENDING, FileCategory.FOLDER,
                            false, CachePolicy.UPDATE_IF_EXPIRED, Priority.LOW, listener);
            // Added after the request call returns; a callback waits for this method's lock, so it
            // finds its id.
            operationId[0] = listFilesOperationId;
            operations.add(listFilesOperationId);
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Moves on only when no listing is outstanding. Example: root A lists children B and C, giving
     * two ids. B's callback removes its id, sees C's still listed and returns. C's callback
     * empties the list, so the next root is popped, or stopIndexing runs if no roots remain.
     */
    private void tryIndexNextRoot2() {
        Timber.d( " Indexer inside tryIndexNextRoot + mOperationIdList.isEmpty() : + !mRoots.isEmpty(): "
                + operations.isEmpty() + " : " + !pendingRoots.isEmpty());
        if (operations.isEmpty() && !pendingRoots.isEmpty()) {
            FileItem root = null;
            try {
                root = pendingRoots.pop();
            } catch (EmptyStackException ex) {
                Timber.e(ex.getMessage());
                Timber.d(" Indexer mRoots.isEmpty() stopIndexing");
                stopIndexing();
            }
            if (root != null) {
                currentRoot = root;
                Timber.d("Indexing %s", root.getUri().toString());
                Timber.d("Calling index(root) Indexing %s: ", root.getUri().toString());
                indexFile(root);
                Timber.d("After Calling index(root) Indexing %s: ", root.getUri().toString());
                // If indexFile recorded nothing, such as a remote root while offline, no callback
                // will arrive, so this recurses straight to the next root.
                if (operations.isEmpty()) {
                    tryIndexNextRoot2();
                }
            }
        } else if (operations.isEmpty()) {
            Timber.d(" Indexer else mOperationIdList.isEmpty() stopIndexing");
            stopIndexing();
        }
    }


    /**
     * Queues one source's root and, if the indexer is idle, starts a single-source run that does
     * not scan connected storage. During an active run, the root is popped once outstanding
     * requests drain. A root already pending is not pushed again or added to indexedSources, but
     * currentSource still changes.
     */
    public void addSourceToBeIndexed(StorageLocation source) {
        Timber.d ("Inside Indexer addSourceToBeIndexed");
        FileItem root = StorageManager2.getInstance().findRootOfType(source);
        currentSource = root;
        if (!pendingRoots.contains(root)) {
            Timber.d("Added source %s to be indexed", root.getUri().toString());
            Log.d(TAG, "Indexer addSourceToBeIndexed" + root.getUri().toString());
            pendingRoots.push(root);
            indexedSources.add(root);
        }   
        if (!indexing) {
            Timber.d("Going to call Indexer startIndexing mIndexing:" + indexing + root.getUri().toString()) ;
            startIndexing(null, true);
        }
    }

    public void deleteSource(StorageLocation source) {
        Timber.d("deleteSource - " + source);
        FileItem root = StorageManager2.getInstance().findRootOfType(source);
        if (root.equals(currentSource)) {
            currentSource = null;
        }
        if (pendingRoots.contains(root)) {
            pendingRoots.remove(root);
        }
        indexedSources.remove(root);
        // Clearing the ids makes later callbacks for this root take the branch that discards their
        // results and moves on to the next root.
        if (operations != null && !operations.isEmpty() && currentRoot != null) {
            if (currentRoot.equals(root)) {
                Timber.d("deleteSource clearing mOperationIdList when the same root is being indexed");
                operations.clear();
            }
        }

        StorageManager2.getInstance().requestDeleteCachedSource(source);

        clearSourceSetting(BackupMode.MANUAL, source);
        // The automatic-backup destination is kept while automatic backup is switched on.
        if (!AppPreferences.getInstance().isAutomaticBackup()) {
            clearSourceSetting(BackupMode.AUTOMATIC, source);
        }
        clearSourceSetting(BackupMode.SOCIAL_MEDIA, source);
        removeSourceSettings(source);
    }

    public boolean isBlockedForBackup() {
        return blockedForBackup;
    }

    /**
     * Matches by URI scheme only, and only against added sources while a run is active.
     */
    public boolean isMemorySourceGettingIndexed(StorageLocation source) {
        Timber.d("calling isMemorySourceGettingIndexed start");
        if (indexing && indexedSources != null) {
            for (FileItem indexedSource : indexedSources) {
                if (indexedSource.getUri().getScheme().equals(source.getScheme())) {
                    Timber.d("calling isMemorySourceGettingIndexed return true");
                    return true;
                }
            }
        }
        Timber.d("calling isMemorySourceGettingIndexed return false");
        return false;
    }

    /**
     * A null source is ignored; a failure while reading or writing the map is logged and
     * swallowed.
     */
    public void removeSourceSettings(StorageLocation source) {
        try {
            if(source != null){
                HashMap<StorageLocation, BackupReport> backupMap = AppPreferences.getInstance().getBackupModelMap();
                backupMap.remove(source);
                AppPreferences.getInstance().setBackupModelMap(backupMap);
            }

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public void reset(){}

    public void setBlockedForBackup(boolean blocked) {
        blockedForBackup = blocked;
    }

    /**
     * Sets the flag without touching the queue, the outstanding ids or the listener.
     */
    public void setIndexing(boolean indexing) {
        this.indexing = indexing;
    }

    /**
     * Returns false and changes nothing while a run is active. With memoryCategory true, only
     * roots already pushed are indexed; with false, every connected root not yet pending is
     * pushed. The stack is last-in first-out, so the root pushed last is indexed first.
     */
    public boolean startIndexing(ResultCallback<Void> callback,boolean memoryCategory) {
        Timber.d( " Inside startIndexing");
        if (indexing) {
            return false;
        }
        indexing = true;
        listener = callback;
        singleSource = memoryCategory;
        if(!memoryCategory) {

            Iterable<FileItem> roots = StorageManager2.getInstance().listConnectedStorage();

            for (FileItem root : roots) {
                StorageLocation storageLocation = StorageManager2.getInstance().resolveStorageType(root);
                // a FenneDex root is skipped while a backup to it is running
                if (storageLocation == StorageLocation.FENNEDEX) {
                    if (BackupService.isBackupRunning() && BackupService.getInstance() != null && BackupService.getInstance().isFenneDex()) {
                        Timber.d("Block Indexing for FenneDex as Backup in progress");
                        // After the scan, blockedForBackup reflects the last FENNEDEX root
                        // examined: true if it was skipped, false if it was queued.
                        setBlockedForBackup(true);
                        continue;
                    } else if (AutoBackupWorker.Companion.isRunning() && AutoBackupWorker.Companion.getInstance3() != null && AutoBackupWorker.Companion.getInstance3().getMemorySource() == storageLocation) {
                        Timber.d("Block Indexing for FenneDex as Backup in progress");
                        setBlockedForBackup(true);
                        continue;
                    } else {
                        setBlockedForBackup(false);
                    }
                }
                if (!pendingRoots.contains(root)) {
                    pendingRoots.push(root);
                }
            }
        }
        tryIndexNextRoot2();
        return true;
    }

    /**
     * cancelPendingOperations runs first because it reads singleSource and currentSource, which
     * are reset just after. The listener is notified only when a run was active, so a repeat call
     * only resets state.
     */
    public void stopIndexing() {
        cancelPendingOperations();
        currentSource = null;
        currentRoot = null;
        indexedSources.clear();
        operations.clear();
        singleSource = false;
        if (!indexing) {
            Timber.d("Not Indexing");
            return;
        }
        indexing = false;
        Timber.d(" Indexer stopIndexing mIndexing: " + indexing);
        Timber.d("Stopped Indexing");
        if (listener != null)
            listener.onSuccess(null);
    }


    /**
     * Requests a storage quota for mounted storage and ignores the result. In single-source mode
     * this covers only the current source's location; otherwise it covers every location except
     * APPS. An exception inside the loop is printed and ends the loop.
     */
    public void cancelPendingOperations() {
        StorageManager2 storageManager = StorageManager2.getInstance();
        if(singleSource && currentSource!=null){
            StorageLocation storageLocation = storageManager.resolveStorageType(currentSource);
            FileItem root = storageManager.findRootOfType(storageLocation);
            if(storageManager.isMounted(root)) {
                storageManager.requestStorageQuota(storageLocation, new ResultCallback<StorageQuota>() {
                    @Override
                    public void onSuccess(StorageQuota data) {

                    }

                    @Override
                    public void onError(TreeNode errorData) {

                    }
                });
                Timber.d(TAG,storageLocation.name());
            }
        }else {
            try {
                for (StorageLocation storageLocation : StorageLocation.values()) {
                    if (storageLocation == StorageLocation.APPS) continue;
                    FileItem root = storageManager.findRootOfType(storageLocation);
                    if (storageManager.isMounted(root)) {
                        storageManager.requestStorageQuota(storageLocation, new ResultCallback<StorageQuota>() {
                            @Override
                            public void onSuccess(StorageQuota data) {

                            }

                            @Override
                            public void onError(TreeNode errorData) {

                            }
                        });
                        Timber.d(TAG, storageLocation.name());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
