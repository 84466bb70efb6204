/*
 * Walks the folder trees of storage roots one root at a time by asking DataManager to list only
 * folders, then listing each returned subfolder in turn until no listing is left. Roots wait on a
 * stack that startIndexing or addSourceToBeIndexed fills. tryIndexNextRoot pops the next root only
 * when no listing id is outstanding, and it ends the run once both the stack and the id list are
 * empty. Progress comes from asynchronous listing callbacks that re-enter through index(Cursor),
 * not from a loop. deleteSource can drop a queued root or abandon the current one, and it also
 * clears backup settings that point at that source.
 */
package com.valtalix.mz.backend.indexing;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.model.BackupModel;
import com.valtalix.mz.cache.DatabaseUtils;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.Priority;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class Indexer {

    private static String TAG = Indexer.class.getSimpleName();
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static Indexer mInstance;
    /**
     * Told once when a run ends; it is null for runs started from addSourceToBeIndexed.
     */
    private ISDCallback<Void> mCallback;
    /**
     * True from startIndexing until stopIndexing, so a second startIndexing call during a run does
     * nothing.
     */
    private boolean mIndexing = false;
    /**
     * Ids returned by DataManager.listFiles for listings that have not answered yet; while it is
     * non-empty the current root is still being walked.
     */
    private CopyOnWriteArrayList mOperationIdList = new CopyOnWriteArrayList();
    /**
     * Last pushed is indexed first.
     */
    private final Stack<IFileMetadata> mRoots = new Stack<>();
    /**
     * Root last passed to addSourceToBeIndexed; in single-root mode tagMemoryInfo reports only
     * this root's source.
     */
    private IFileMetadata mMostrecentlyAddedRoot =null;
    /**
     * Compared in deleteSource to decide whether the outstanding listings belong to the deleted
     * root.
     */
    private IFileMetadata mCurrentlyIndexedRoot = null;
    /**
     * Only roots added through addSourceToBeIndexed; isMemorySourceGettingIndexed searches this
     * list, and stopIndexing clears it.
     */
    private ArrayList<IFileMetadata> mIndexedRoots = new ArrayList<>();
    private boolean isSingleRootIndexing = false;
    /**
     * Set while startIndexing scans the roots, when a FenneDex root is skipped because a backup to
     * FenneDex is running.
     */
    private boolean isFenneDexIndexingBlocked = false;

    private Indexer() {
    }

    public static Indexer getInstance() {
        if (mInstance == null) {
            mInstance = new Indexer();
        }
        return mInstance;
    }

    /**
     * Starts indexing if it is not already running.
     *
     * @param callback
     * @param isSourceBeingAddedFromFileSystemScreen true to index only the roots already queued,
     *                                               false to queue all mounted cacheable roots.
     */
    public boolean startIndexing(ISDCallback<Void> callback, boolean isSourceBeingAddedFromFileSystemScreen)
    {
        Timber.d(" Inside startIndexing");
        // Stays false when a run is already active; in that case nothing is queued and the given
        // callback is not stored.
        boolean result = false;

        if(!mIndexing) {
            mIndexing = true;
            mCallback = callback;
            isSingleRootIndexing = isSourceBeingAddedFromFileSystemScreen;
            // Only cacheable roots are indexed.
            if(!isSourceBeingAddedFromFileSystemScreen) {
                List<IFileMetadata> roots = DataManager.getInstance().listAllMountedCacheableRoots();
                for (IFileMetadata root : roots) {
                    MemorySource source = DataManager.getInstance().getMemorySourceForFile(root);
                    if (source == MemorySource.FENNEDEX) {
                        // A FenneDex root is left out of this run while a backup to FenneDex is
                        // running. The flag is rewritten for each FenneDex root, so the last one
                        // checked decides its value.
                        if (BackupService.isBackupRunning() && BackupService.getInstance() != null && BackupService.getInstance().isFenneDex()) {
                            Timber.d("Block Indexing for FenneDex as Backup in progress");
                            setFenneDexIndexingBlocked(true);
                            continue;
                        } else {
                            setFenneDexIndexingBlocked(false);
                        }
                    }
                    // Stops a root that is already waiting from being queued twice.
                    if (!mRoots.contains(root)) {
                        mRoots.push(root);
                    }
                }

            }

            // With an empty stack and no pending ids, this call stops the run at once, so the
            // callback fires before startIndexing returns.
            tryIndexNextRoot();
            result = true;
        }

        return result;
    }

    /**
     * Locks the same monitor as the block in index(IFileMetadata), so a pop cannot interleave with
     * an id being recorded.
     */
    private synchronized void tryIndexNextRoot()
    {

        Timber.d(" Indexer inside tryIndexNextRoot" +
                " + mOperationIdList.isEmpty() : + !mRoots.isEmpty(): " +
                mOperationIdList.isEmpty() + " : " + !mRoots.isEmpty());

        // Only one root at a time: the next one is popped only after every listing of the previous
        // root has answered.
        if(mOperationIdList.isEmpty() && !mRoots.isEmpty()) {
            IFileMetadata root = mRoots.pop();
            mCurrentlyIndexedRoot = root;
            Timber.d("Indexing %s", root.getUri().toString());
            Timber.d("Calling index(root) Indexing %s: ", root.getUri().toString());
            index(root);
            Timber.d("After Calling index(root) Indexing %s: ", root.getUri().toString());
            // index(root) records no id when the root needs a network and none is available, so
            // the code moves straight on to the next root. Each skipped root adds one level of
            // recursion.
            if(mOperationIdList.isEmpty()) {
                tryIndexNextRoot();
            }

        } else if(mOperationIdList.isEmpty()) {

            Timber.d(" Indexer else mOperationIdList.isEmpty() stopIndexing");
            stopIndexing();
        }

    }

    public void stopIndexing()
    {
        // Must run before the fields below are reset, because it reads isSingleRootIndexing and
        // mMostrecentlyAddedRoot.
        tagMemoryInfo();
        mMostrecentlyAddedRoot = null;
        mCurrentlyIndexedRoot = null;
        mIndexedRoots.clear();
        isSingleRootIndexing = false;
        // The state above is reset even when no run is active, but the callback fires only when an
        // active run ends.
        if (!mIndexing) {
            Timber.d("Not Indexing");
        } else {
            mIndexing = false;
            Timber.d(" Indexer stopIndexing mIndexing: "+mIndexing);
            Timber.d("Stopped Indexing");
            if (mCallback != null)
                mCallback.onSuccess(null);
        }
    }

    public boolean isIndexing()
    {
        return mIndexing;
    }

    /**
     * If no run is active, this pushes the root and starts a single-root run. During a run, the
     * root joins the stack and is popped after the current root finishes.
     */
    public void addSourceToBeIndexed(MemorySource memorySource)
    {
        Timber.d("Inside Indexer addSourceToBeIndexed");

        IFileMetadata root = DataManager.getInstance().getRootForMemorySource(memorySource);
        mMostrecentlyAddedRoot = root;
        if(!mRoots.contains(root)) {
            Timber.d("Added source %s to be indexed", root.getUri().toString());
            Log.d(TAG, "Indexer addSourceToBeIndexed" + root.getUri().toString());
            mRoots.push(root);
            mIndexedRoots.add(root);
        }

        if(!mIndexing){
            Timber.d("Going to call Indexer startIndexing mIndexing:" + mIndexing + root.getUri().toString());
            // Passing true keeps startIndexing from queuing every mounted root; only the stack as
            // it stands is indexed.
            startIndexing(null, true);
        }
    }

    /**
     * Called for a root and for every subfolder found under it. When the file needs the internet
     * and no network is connected, no listing is issued and no id is recorded.
     */
    private void index(IFileMetadata fileMetadata)
    {
        Timber.d(" index(IFileMetadata fileMetadata) uri: "+fileMetadata.getUri());
        boolean requiresInternetConnection = DataManager.getInstance().requiresInternetConnection(fileMetadata);
        if((requiresInternetConnection && isNetworkAvailable()) || (!requiresInternetConnection)) {
            ISDCallback<FetchedFilesEvent> fetchFilesCallback = new ISDCallback<FetchedFilesEvent>() {
                @Override
                public void onSuccess(FetchedFilesEvent response) {
                    synchronized (Indexer.this) { } // the id is recorded once index() lets go

                    String id = response.getId();
                    // A missing id means deleteSource cleared the list for this root, so the
                    // result is dropped and the next root is tried.
                    if(mOperationIdList.contains(id) ) {
                        mOperationIdList.remove(id);
                        Timber.d(" onSuccess index(IFileMetadata fileMetadata), starting the next indexing with cursor)");
                        // index(Cursor) closes the cursor itself and then calls tryIndexNextRoot.
                        index(response.getCursor());
                    }
                    else {
                        Timber.d(" onSuccess tryIndexNextRoot since list is deleted");
                        response.getCursor().close();
                        tryIndexNextRoot();
                    }

                }

                @Override
                public void onError(com.valtalix.mz.backend.model.error.Error error) {
                    synchronized (Indexer.this) { } // the id is recorded once index() lets go

                    String id = error.getId();

                    // An error without an id changes nothing here and does not call
                    // tryIndexNextRoot.
                    if(!TextUtils.isEmpty(id)) {

                        if(mOperationIdList.contains(id)) {
                            mOperationIdList.remove(id);

                            // Both branches below go on to the next root whether or not the id was
                            // still pending.
                            if(error != null) {

                                Timber.d("Error: %s", error.getMessage());
                            }

                            Timber.d("onError index(IFileMetadata fileMetadata) trying tro call tryIndexNextRoot()");
                            tryIndexNextRoot();

                        } else {
                            Timber.d(" onError tryIndexNextRoot since list is deleted");
                            tryIndexNextRoot();
                        }
                    }
                }};

            Timber.d(" calling DataManager.getInstance().listFiles uri: "+fileMetadata.getUri());
            // Only folders are listed, so each listing yields the subfolders that are indexed
            // next. The id is recorded so tryIndexNextRoot waits until this listing has answered,
            // under the lock that its callback (on a pool thread) waits for, so that it finds it.
            synchronized (this) {
                mOperationIdList.add(DataManager.getInstance()
                        .listFiles( fileMetadata, SortField.NAME, SortOrder.ASCENDING, FileType.FOLDER,
                                false, CacheFetchPolicy.UPDATE_IF_EXPIRED, Priority.LOW, fetchFilesCallback));
            }

        }
    }

    private boolean isNetworkAvailable() {

        // True only when the active network reports itself connected; with no active network the
        // answer is false.
        ConnectivityManager conMgr =  (ConnectivityManager) BaseApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void tryFetchBackupMapperFiles() {

    }

    /**
     * Issues one folder listing for each row, which adds one id per row before tryIndexNextRoot
     * runs. For example, a folder with three subfolders leaves three ids pending, so
     * tryIndexNextRoot returns without popping. The root counts as done only when the last leaf
     * listing answers with no rows and the list empties.
     */
    private void index(Cursor cursor)
    {
        try
        {
            while (cursor.moveToNext()) {

                // Puts the run back into the active state if stopIndexing ran while listings were
                // still arriving.
                if(!mIndexing) {
                    mIndexing = true;
                }

                IFileMetadata fileMetadata = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(cursor);
                Timber.d(" index(Cursor cursor) fileMetadata uri : "+fileMetadata.getUri());
                index(fileMetadata);
            }
        } finally {

            cursor.close();
        }

        Timber.d("calling tryIndexNextRoot from index(Cursor cursor)");
        tryIndexNextRoot();
    }


    /**
     * Removes a source from the queue and the running walk, deletes its cached data, then clears
     * any backup destinations and the backup model that refer to it.
     */
    public void deleteSource(MemorySource memorySource) {
        Timber.d("deleteSource deleteSource");

        IFileMetadata root = DataManager.getInstance().getRootForMemorySource(memorySource);
        if(root.equals(mMostrecentlyAddedRoot)){
            mMostrecentlyAddedRoot = null;
        }

        if(mRoots.contains(root)) {
            mRoots.remove(root);
        }
        mIndexedRoots.remove(root);

        // Clearing the ids makes the pending callbacks of this root take their else branch and
        // discard their results, so the walk of this root ends.
        if(mOperationIdList!=null
                && !mOperationIdList.isEmpty()
                && mCurrentlyIndexedRoot!=null
                && mCurrentlyIndexedRoot.equals(root)){

            Timber.d("deleteSource clearing mOperationIdList when the same root is being indexed");
            mOperationIdList.clear();
        }

        DataManager.getInstance().deleteCachedMemorySource(memorySource);
        delete(BackupType.MANUAL, memorySource);
        // The automatic backup destination is cleared only when auto backup is off; when it is on,
        // it is kept.
        if (!PreferencesManager.getInstance().isAutoBackupOn()) {
            delete(BackupType.AUTOMATIC, memorySource);
        }
        delete(BackupType.SOCIAL_MEDIA, memorySource);

        removeSourceFromBackupModelMapAndPropagate(memorySource);
    }

    /**
     * Resets the destination for this backup type only when it is the given source.
     */
    private void delete(BackupType backupType, MemorySource memorySource) {

        MemorySource mSource = PreferencesManager.getInstance().getBackupDestination(backupType);
        if (mSource != null && mSource == memorySource) {
            PreferencesManager.getInstance().setBackupDestination(backupType, null);
        }
    }

    public void removeSourceFromBackupModelMapAndPropagate(final MemorySource memorySource){
        if (memorySource != null) {
            // The map is read, changed and written back, so the removal is kept only through
            // setBackupModelMap.
            HashMap<MemorySource, BackupModel> backupModelMap = PreferencesManager.getInstance().getBackupModelMap();
            backupModelMap.remove(memorySource);
            PreferencesManager.getInstance().setBackupModelMap(backupModelMap);
        }
    }

    public boolean isMemorySourceGettingIndexed(MemorySource mSource) {
        Timber.d("calling isMemorySourceGettingIndexed start");
        // Matches by URI scheme against roots added through addSourceToBeIndexed only. Roots
        // queued by startIndexing with false therefore give false here, and so does every source
        // when no run is active.
        if(mIndexing && mIndexedRoots != null) {
            Iterator<IFileMetadata> iterator = mIndexedRoots.iterator();
            while (iterator.hasNext()) {
                IFileMetadata mdata = iterator.next();
                if(mdata.getUri().getScheme().equals(mSource.getScheme())){
                    Timber.d("calling isMemorySourceGettingIndexed return true");
                    return true;
                }
            }
        }
        Timber.d("calling isMemorySourceGettingIndexed return false");
        return false;
    }

    public void setFenneDexIndexingBlocked(boolean isFenneDexIndexingBlocked) {
        this.isFenneDexIndexingBlocked = isFenneDexIndexingBlocked;
    }

    public boolean isFenneDexIndexingBlocked() {
        return isFenneDexIndexingBlocked;
    }

    /**
     * Requests memory details and tags them through LocalyticsManager: only the most recently
     * added source after a single-root run, otherwise every mounted source except APPS.
     */
    public void tagMemoryInfo() {
        DataManager dataManager=DataManager.getInstance();
        if(isSingleRootIndexing && mMostrecentlyAddedRoot!=null){
            IFileMetadata rootToBeIndexed=mMostrecentlyAddedRoot;
            MemorySource memorySource=dataManager.getMemorySourceForFile(rootToBeIndexed);
            // The source is reported only if its root is still mounted.
            if (dataManager.isMounted(dataManager.getRootForMemorySource(memorySource))){
                dataManager.getMemorySourceAndDetailInformation(memorySource, new ISDCallback<MemoryInfoModel>() {
                    @Override
                    public void onSuccess(MemoryInfoModel response) {
                        // Null responses are not tagged, and errors are ignored.
                        if (response != null)
                        LocalyticsManager.getInstance().tagMemoryInfo(memorySource, response);
                    }

                    @Override
                    public void onError(com.valtalix.mz.backend.model.error.Error error) {

                    }
                });
                Timber.d(TAG, memorySource.name());
            }
        }
        else {
            // An exception is printed and ends the loop, so the sources after it are not tagged.
            try {
                for(MemorySource memorySource:MemorySource.values()){
                    if(memorySource!=MemorySource.APPS
                            && dataManager.isMounted(dataManager.getRootForMemorySource(memorySource))){
                        dataManager.getMemorySourceAndDetailInformation(memorySource, new ISDCallback<MemoryInfoModel>() {
                            @Override
                            public void onSuccess(MemoryInfoModel response) {
                                if (response != null)
                                LocalyticsManager.getInstance().tagMemoryInfo(memorySource, response);
                            }

                            @Override
                            public void onError(com.valtalix.mz.backend.model.error.Error error) {

                            }
                        });
                        Timber.d(TAG, memorySource.name());
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
