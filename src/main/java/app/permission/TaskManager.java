/*
 * Wraps a CacheAdapter so that callers either query it directly on their own thread or start one
 * of its operations on AdvancedAsyncTask's shared thread pool. Most start methods make a fresh
 * UUID id, build a small inner task that holds the arguments, execute it and return the id. Each
 * task's doInBackground makes one adapter call, and most tasks pass the caller's ResultCallback
 * along. A few tasks are kept in a shared id map so they can be cancelled, and two are only
 * registered so that resumeTask can start them later. getAutoBackupModel is the one method that
 * waits for its task and returns that task's value.
 */
package app.permission;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.service.FileTransferService;
import com.valtalix.mz.appui.worker.AutoBackupWorker;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

import timber.log.Timber;

import files.DownloadOptions;
import album.FileItem;
import files.ResultCallback;
import app.callback.FileListResult;
import app.files.metadata.FileMetadataStore;
import app.media.query.CacheAdapter;
import results.AuthResult;
import app.result.CreateFolderResult;
import d3.CreatedFolder;
import e3.DeleteResult;
import results.DownloadResult;
import d3.FileInfo;
import d3.FolderStats;
import app.result.ImportResult;
import results.LoadResult;
import result.LoginResult2;
import result.LogoutResult;
import result.MediaListResult;
import data.BackupResult;
import data.FolderSetupResult;
import app.result.QueryResult;
import operations.RenameResult;
import results.ShareLinkResult;
import transfer.TransferResult;
import quota.StorageQuota;
import album.AutoBackupWorkerModel;
import album.BatchResult;
import album.CategorizedResult;
import album.MediaFile;
import album.SelectionException;
import album.SizeCounter;
import album.SpanResult;
import model.BackupMode;
import model.CachePolicy;
import model.FileAction;
import model.FileCategory;
import model.JunkType;
import model.OperationType;
import model.Priority;
import model.SocialMediaSource;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

/**
 * The task map is a plain HashMap with no locking. Every access to it, including the removal in
 * BaseTask.onPostExecute, has to happen on one thread or be coordinated by the callers. The
 * adapter field is the only other state, and every inner task reaches it through the enclosing
 * instance.
 */
public class TaskManager {

    /**
     * Holds only the tasks that were put here on purpose: the auto-backup, backup-for, load,
     * refresh, backup, file transfer, sync and prepare tasks. Every other start method runs its
     * task without recording it, so cancelTask and resumeTask find nothing for those ids. An entry
     * is removed when its task finishes or is cancelled through cancelTask. All reads and writes of
     * this map happen in the calling methods or in onPostExecute, never inside doInBackground.
     */
    private HashMap<String, BaseTask> tasks = new HashMap<>();

    /**
     * Every query and every background operation goes through this adapter. The constructor is the
     * only place that assigns it, so all tasks started by one TaskManager share the same adapter
     * object.
     */
    private CacheAdapter repository;

    /**
     * The map starts empty. A null repository is not checked here and would only fail, with a
     * NullPointerException, at the first delegated call.
     */
    public TaskManager(CacheAdapter repository) {
        this.repository = repository;
    }

    /**
     * Maps the LOW, NORMAL and HIGH levels onto AdvancedAsyncTask's queue ordering, with NORMAL
     * becoming MEDIUM. A Priority constant not listed falls out of the switch and yields null. A
     * null argument throws NullPointerException at the switch itself. Example: startLoadFileList
     * with Priority.NORMAL gets QueuePriority.MEDIUM here and ThreadPriority.MEDIUM from
     * toThreadPriority.
     */
    private QueuePriority toQueuePriority(Priority priority) {
        switch (priority) {
            case LOW:
                return QueuePriority.LOW;
            case NORMAL:
                return QueuePriority.MEDIUM;
            case HIGH:
                return QueuePriority.HIGH;
        }
        return null;
    }


    /**
     * Uses the same case-by-case mapping as toQueuePriority, but for the thread priority the task
     * runs with. startLoadFileList calls both with one Priority, so its TransferTask gets matching
     * queue and thread levels.
     */
    private ThreadPriority toThreadPriority(Priority priority) {
        switch (priority) {
            case LOW:
                return ThreadPriority.LOW;
            case NORMAL:
                return ThreadPriority.MEDIUM;
            case HIGH:
                return ThreadPriority.HIGH;
        }
        return null;
    }

    /**
     * A random UUID in its usual string form of 36 characters with four hyphens. The same string
     * is the key in tasks and the id handed to the adapter. Because it is random, two calls are
     * not expected to collide, so a put does not overwrite a live entry in practice.
     */
    private String newTaskId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Like every method from here through getFileUri, this runs the adapter call on the caller's
     * thread and returns its result unchanged. No task, id or map entry is involved, so a slow
     * adapter call holds the calling thread for its whole length.
     */
    public List<FileItem> listAllFilesUnder(FileItem f) {
        return repository.listAllFilesUnder(f);
    }

    public List<FileItem> listFilesByCategory(FileItem folder, FileCategory category) {
        return repository.listFilesByCategory(folder, category);
    }

    public int countFilesByCategory(FileItem folder, FileCategory category) {
        return repository.countFilesByCategory(folder, category);
    }

    /**
     * The adapter takes the album id before the folder, the reverse of this method's order, so the
     * arguments are reordered here. The three artist and album query methods below reorder theirs
     * the same way. The Cursor comes straight from the adapter and is never closed in this class,
     * so closing it is left to the caller.
     */
    public Cursor queryAlbumSongs(FileItem folder, Long albumId, SortField sortBy, SortOrder sortOrder) {
        return repository.queryAlbumSongs(albumId, folder, sortBy, sortOrder);
    }

    public Cursor queryArtistSongs(FileItem folder, Long artistId, SortField sortBy, SortOrder sortOrder) {
        return repository.queryArtistSongs(artistId, folder, sortBy, sortOrder);
    }

    public Cursor queryMusicArtistAlbums(FileItem folder, Long artistId, SortField sortBy, SortOrder sortOrder) {
        return repository.queryMusicArtistAlbums(artistId, folder, sortBy, sortOrder);
    }

    /**
     * Both ids move ahead of the folder when calling the adapter, artist first and then album.
     * Swapping the two Long arguments would still compile, because they share a type.
     */
    public Cursor queryMusicArtistAlbumSongs(FileItem folder, Long artistId, Long albumId, SortField sortBy, SortOrder sortOrder) {
        return repository.queryMusicArtistAlbumSongs(artistId, albumId, folder, sortBy, sortOrder);
    }

    public List<FileItem> listAllFiles(FileItem f) {
        return repository.listAllFiles(f);
    }

    /**
     * The stream belongs to the caller. This method neither flushes nor closes it; it only passes
     * it to the adapter along with the uri.
     */
    public void writeThumbnail(Uri uri, OutputStream os) {
        repository.writeThumbnail(uri, os);
    }

    /**
     * Delegates to the adapter's openInputStreamForUri. The stream is returned exactly as the
     * adapter produced it, and nothing in this class closes it.
     */
    public InputStream openInputStream(Uri uri) {
        return repository.openInputStreamForUri(uri);
    }

    public boolean isFavorite(Uri uri) {
        return repository.isFavorite(uri);
    }

    public FileItem getFileForUri(Uri uri) {
        return repository.getFileForUri(uri);
    }

    public String getRootPath(FileItem f) {
        return repository.getRootPath(f);
    }

    public boolean canWriteTo(FileItem f) {
        return repository.canWriteTo(f);
    }

    public boolean hasLocalFileAccess(FileItem f) {
        return repository.hasLocalFileAccess(f);
    }

    public boolean isSocialMediaSignedIn(FileItem f) {
        return repository.isSocialMediaSignedIn(f);
    }

    public boolean isShareable(FileItem f) {
        return repository.isShareable(f);
    }

    public boolean isMounted(FileItem f) {
        return repository.isMounted(f);
    }

    public boolean isRemote(FileItem f) {
        return repository.isRemote(f);
    }

    public FileMetadataStore getMetadataStore() {
        return repository.getMetadataStore();
    }

    public List<SizeCounter> listCategorySizes(FileItem root) {
        return repository.listCategorySizes(root);
    }

    /**
     * Despite the method name, the adapter call made is getAdapterForFile, and the value comes
     * back typed as DownloadOptions.
     */
    public DownloadOptions getSourceAdapter(FileItem f) {
        return repository.getAdapterForFile(f);
    }

    public void recreateFenneDexAdapter(StorageAdapterFactory factory) {
        repository.recreateFenneDexAdapter(factory);
    }

    public Uri getThumbnailUri(Uri uri) {
        return repository.getThumbnailUri(uri);
    }

    public Uri getFileUri(FileItem f) {
        return repository.getFileUri(f);
    }

    /**
     * Calls fetchStorageSpace on the caller's thread, with an empty string in the id position
     * instead of a generated id. There is no task and no map entry, and since the method returns
     * void, the result can only arrive through callback.
     */
    public void loadStorageSpace(ResultCallback<SpanResult> callback, FileItem f) {
        repository.fetchStorageSpace("", callback, f);
    }

    /**
     * Hands the factory, device path, activity and location straight to the adapter on the
     * caller's thread. The outcome is reported only through callback. startFenneDexFallbackToSDA
     * below has the same shape and calls the other fallback method.
     */
    public void startFenneDexFallbackToLibaums(StorageAdapterFactory factory, String devicePath,
                          Activity activity, StorageLocation location, ResultCallback<LoginResult2> callback) {
        repository.handleFenneDexFallbackToLibaums(factory, devicePath, activity, location, callback);
    }

    public void startFenneDexFallbackToSDA(StorageAdapterFactory factory, String devicePath,
                          Activity activity, StorageLocation location, ResultCallback<LoginResult2> callback) {
        repository.handleFenneDexFallbackToSDA(factory, devicePath, activity, location, callback);
    }

    public FileItem getCachedFileForUri(Uri uri) {
        // Goes through the metadata store, not the adapter's own uri lookup used by getFileForUri.
        return getMetadataStore().getFileItem(uri);
    }

    /**
     * Registers the AutoBackupFolderTask under a new id before executing it, so the id is already
     * in the map when returned and cancelTask can reach it at once. If execution came first and
     * the task finished before the put, the entry would be left behind with no onPostExecute to
     * remove it. The arguments are held unchanged until backupContacts receives them.
     */
    public String startBackupContacts(int contactCount, FileItem folder, OperationType options, ResultCallback<TransferResult> callback, androidx.appcompat.app.AppCompatActivity activity, Service service, AutoBackupWorker worker) {

        String taskId = newTaskId();

        AutoBackupFolderTask task = new AutoBackupFolderTask(taskId, contactCount, folder, options, callback, activity, service, worker);
        tasks.put(taskId, task);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * Blocks the calling thread in get() until FetchAutoBackupTask returns. Called on the main
     * thread, it holds that thread for the whole fetch. The task is never put in tasks, so
     * cancelTask cannot stop it, and the id made here goes to a constructor that discards it.
     */
    public AutoBackupWorkerModel getAutoBackupModel(StorageLocation location) {
        String taskId = newTaskId();


        try {
            // HIGHEST queue and thread priority put this fetch ahead of other pool work, which
            // shortens the time the caller spends blocked.
            AutoBackupWorkerModel result =  new FetchAutoBackupTask(taskId, location)
                    .executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor()).get();

            return result;

        } catch (InterruptedException exception) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here so code further up can still see the interrupt. The method then falls through
            // to return null.
            Thread.currentThread().interrupt();
            Timber.e("fetchExistingAutoBackupMapper InterruptedException %s", exception);
        } catch (ExecutionException exception) {
            // ExecutionException wraps whatever doInBackground threw. It is only logged, and the
            // caller gets null exactly as in the interrupted case.
            Timber.e("fetchExistingAutoBackupMapper ExecutionException %s", exception);
        }
        // A null result means no model was obtained. Callers cannot tell a failed wait apart from
        // an adapter that itself returned null.
        return null;

    }



    /**
     * Registered and started at once. AutoBackupForTask runs at HIGHEST on both queue and thread,
     * the same level as the blocking fetch in getAutoBackupModel.
     */
    public String startUploadAutoBackupModel(AutoBackupWorkerModel model, FileItem folder, ResultCallback<FileItem> callback) {

        String taskId = newTaskId();

        AutoBackupForTask task = new AutoBackupForTask(taskId, model, folder, callback);
        tasks.put(taskId, task);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * Nothing runs until resumeTask is called with the returned id. cancelTask before then drops
     * the QueryTask without it ever running. Once it has run, onPostExecute removes the id, so a
     * second resumeTask with it finds nothing and does nothing.
     */
    public String startJunkScan(JunkType type, ResultCallback<BatchResult> callback) {
        String taskId = newTaskId();

        // Registered only; started later through resumeTask
        QueryTask task = new QueryTask(taskId, type, callback);
        tasks.put(taskId, task);

        return taskId;

    }

    /**
     * The LinkedHashMap is passed through as is, so the adapter iterates its pairs in insertion
     * order. The task is registered before it runs, so the returned id can be given to cancelTask
     * at any point until the task finishes.
     */
    public String startCopyFiles(LinkedHashMap<FileItem, FileItem> files, OperationType options, ResultCallback<TransferResult> callback, androidx.appcompat.app.AppCompatActivity activity, Service service, AutoBackupWorker worker) {
        String taskId = newTaskId();

        AutoBackupTask task = new AutoBackupTask(taskId, files, options, callback, activity, service, worker);
        tasks.put(taskId, task);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * Not registered, so the returned id works with neither cancelTask nor resumeTask. It still
     * reaches the adapter as the id of this fetch. The same holds for every start method below
     * that makes no tasks.put call.
     */
    public String startLoadShareLink(FileItem source, ResultCallback<ShareLinkResult> callback) {
        String taskId = newTaskId();

        ScanTask task = new ScanTask(taskId, source, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * LoadFolderTask uses the two-argument BaseTask constructor, so it runs at AdvancedAsyncTask's
     * default priority rather than HIGH.
     */
    public String startLoadFolderStats(FileItem folder, ResultCallback<FolderStats> callback) {
        String taskId = newTaskId();

        LoadFolderTask task = new LoadFolderTask(taskId, folder, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * The arguments are reordered for the task: the constructor takes the folder before the
     * callback. SearchTask hands itself to the adapter like the registered tasks do, but it is not
     * put in the map, so cancelTask cannot reach it.
     */
    public String startLoadWhatsAppFiles(String mediaFolder, ResultCallback<SelectionException> callback, FileItem folder) {
        String taskId = newTaskId();

        SearchTask task = new SearchTask(taskId, mediaFolder, folder, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * Registered before it runs. The pair map and uriList both reach moveFiles untouched, together
     * with the task object itself.
     */
    public String startMoveFiles(LinkedHashMap<FileItem, FileItem> map, OperationType options, ResultCallback<FileListResult> callback, FileTransferActivity activity, List<FileItem> uriList, FileTransferService service) {
        String taskId = newTaskId();

        FileTransferTask task = new FileTransferTask(taskId, map, options, callback, activity, uriList, service);
        tasks.put(taskId, task);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * Registered before it runs. The SyncTask keeps the caller's list reference itself, not a
     * copy, until deleteFiles receives it. Changes the caller makes to that list before then are
     * therefore visible to the task.
     */
    public String startDeleteFiles(List<FileItem> items, OperationType options, ResultCallback<DeleteResult> callback, androidx.appcompat.app.AppCompatActivity activity, FileTransferService service) {
        String taskId = newTaskId();

        SyncTask task = new SyncTask(taskId, items, options, callback, activity, service);
        tasks.put(taskId, task);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * Like startJunkScan, this only registers the task; nothing runs until resumeTask is called with
     * the returned id.
     */
    public String startLoadMediaFileUri(FileItem virtualFile, ResultCallback<DownloadResult> callback) {
        // The LoadRefreshTask built below runs at HIGH once resumeTask starts it. Until then it
        // only holds the file and callback.
        String taskId = newTaskId();

        // Registered only; started later through resumeTask
        LoadRefreshTask task = new LoadRefreshTask(taskId, virtualFile, callback);
        tasks.put(taskId, task);

        return taskId;

    }

    /**
     * RefreshTask calls deleteCachedSource with no callback, so the caller gets no notice when it
     * finishes. The returned id is not registered and can only be matched against the adapter's
     * own use of it.
     */
    public String startDeleteCachedSource(FileItem virtualFile) {
        String taskId = newTaskId();

        RefreshTask task = new RefreshTask(taskId, virtualFile);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * Runs on the caller's thread. fullItems and query go to the adapter unchanged, unlike
     * searchFiles, which lowercases its query first.
     */
    public List<FileItem> listGeotaggedPhotos(List<FileItem> files, boolean fullItems, String query) {
        return repository.listGeotaggedPhotos(files, fullItems, query);
    }

    public List<FileItem> searchFiles(List<FileItem> files, SortField sortField, SortOrder sortOrder, String query) {
        // Lowercases with the default locale before the adapter sees the query, so "Photo" arrives
        // as "photo". A null query throws NullPointerException here before any adapter work. Under
        // a Turkish default locale, "I" lowercases to a dotless i, so the same input can reach the
        // adapter differently on different devices.
        return repository.searchFileList(files, sortField, sortOrder, query.toLowerCase());
    }

    /**
     * RenameItemTask runs at HIGH. The new name goes to the adapter exactly as given, with no
     * check here for empty or illegal names.
     */
    public String startRenameFile(FileItem f, String newName, ResultCallback<RenameResult> callback, androidx.appcompat.app.AppCompatActivity activity) {

        String taskId = newTaskId();

        RenameItemTask task = new RenameItemTask(taskId, f, newName, callback, activity);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * The only start method whose caller picks the priority. The one Priority is mapped twice,
     * once for queue order and once for the thread. Example: Priority.HIGH gives
     * QueuePriority.HIGH and ThreadPriority.HIGH. A Priority outside LOW, NORMAL and HIGH would
     * pass null for both.
     */
    public String startLoadFileList(FileItem source, SortField sortField, SortOrder sortOrder,
                                FileCategory category, boolean grouped, CachePolicy policy, Priority priority, ResultCallback<LoadResult> callback) {
        String taskId = newTaskId();

        // The two mapped priorities go first in the argument list, ahead of the id, matching
        // TransferTask's constructor order.
        TransferTask task = new TransferTask(toQueuePriority(priority), toThreadPriority(priority),
                taskId, source, sortField, sortOrder, category, grouped, policy, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;

    }

    /**
     * BatchTransferTask uses TransferBaseTask's fixed HIGH priority, not a caller-chosen one.
     * minRowId, the extension list and the three flags are handed through untouched to
     * listFilesRecursively.
     */
    public String startListFilesRecursively(List<FileItem> items,
                                     SortField sortField, SortOrder sortOrder, FileCategory category,
                                     List<String> extensions, boolean filterByType, boolean grouped, boolean excludeAppFolders,
                                     long minRowId, ResultCallback<LoadResult> callback) {
        String taskId = newTaskId();

        BatchTransferTask task = new BatchTransferTask(taskId, items, sortField, sortOrder, category, extensions,
                filterByType, grouped, excludeAppFolders, minRowId, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * The arguments are reordered for the constructor, which takes artistId and albumId before the
     * source. The two boxed Long ids keep their relative order, artist then album.
     */
    public String startLoadMusicArtistAlbumSongs(FileItem source, Long artistId, Long albumId,
                                  SortField sortField, SortOrder sortOrder, ResultCallback<LoadResult> callback) {
        String taskId = newTaskId();

        // QueryRangeTask runs at HIGH, so this load queues ahead of default-priority tasks.
        QueryRangeTask task = new QueryRangeTask(taskId, artistId, albumId, source, sortField, sortOrder, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * LoadWithFlagTask takes the callback before the folder, the same order as this method's own
     * parameters. It runs at HIGH.
     */
    public String startLoadCategorySizes(ResultCallback<CategorizedResult> callback, FileItem folder, boolean excludeHidden) {
        String taskId = newTaskId();

        LoadWithFlagTask task = new LoadWithFlagTask(taskId, callback, folder, excludeHidden);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * LoadDetailsTask runs at default priority and reports through the MediaListResult callback.
     */
    public String startLoadSocialMediaList(FileItem source, ResultCallback<MediaListResult> callback) {
        String taskId = newTaskId();

        LoadDetailsTask task = new LoadDetailsTask(taskId, source, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * The constructor takes albumId before the folder. QueryCountTask runs at HIGH and calls
     * fetchMusicAlbumSongs.
     */
    public String startLoadMusicAlbumSongs(FileItem f, Long albumId, SortField sortField, SortOrder sortOrder, ResultCallback<LoadResult> callback) {
        String taskId = newTaskId();

        QueryCountTask task = new QueryCountTask(taskId, albumId, f, sortField, sortOrder, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * The coordinates pass through as doubles with no range check, so values such as 200.0 reach
     * the adapter unchanged. There is no callback, so completion is not reported to the caller.
     */
    public String startUpdateLocation(FileItem source, String text, double lat, double lng) {
        String taskId = newTaskId();

        GeoTagTask task = new GeoTagTask(taskId, source, text, lat, lng);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * Runs ExportTask at HIGH, which calls the adapter's mount. The activity reference is held by
     * the task until that call.
     */
    public String startMount(Activity activity, FileItem source, StorageLocation storageLocation, ResultCallback<LoginResult2> callback) {
        String taskId = newTaskId();

        ExportTask task = new ExportTask(taskId, activity, source, storageLocation, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * QueryMediaTask runs at HIGH and calls fetchAlbums with the folder and sort settings.
     */
    public String startLoadAlbums(FileItem f, SortField sortField, SortOrder sortOrder, ResultCallback<LoadResult> callback) {
        String taskId = newTaskId();

        QueryMediaTask task = new QueryMediaTask(taskId, f, sortField, sortOrder, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * QueryFilesTask runs at HIGH and calls fetchMusicArtists.
     */
    public String startLoadMusicArtists(FileItem folder, SortField sortField, SortOrder sortOrder, ResultCallback<LoadResult> callback) {
        String taskId = newTaskId();

        QueryFilesTask task = new QueryFilesTask(taskId, folder, sortField, sortOrder, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * Registered before it runs. PrepareTask is built with the one-argument BaseTask constructor,
     * so it runs at default priority.
     */
    public String startDownloadSocialMedia(List<MediaFile> items, FileItem destination, SocialMediaSource mediaSource, ResultCallback<BackupResult> callback, androidx.appcompat.app.AppCompatActivity activity, Service service) {
        String taskId = newTaskId();

        PrepareTask task = new PrepareTask(taskId, items, destination, mediaSource, callback, activity, service);
        tasks.put(taskId, task);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    // Starts a task that was registered earlier without being run
    public void resumeTask(String taskId) {
        // An id that was never registered, was cancelled, or whose task already finished is
        // silently ignored, because cancelTask and onPostExecute both remove entries. The lookup
        // and execute use the same shared pool as every start method.
        if (tasks.containsKey(taskId)) {
            tasks.get(taskId).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        }
    }

    /**
     * ImportTask holds the File and ContentResolver until importContacts runs. It is not
     * registered, and it runs at default priority.
     */
    public String startImportContacts(File file, ContentResolver resolver, ResultCallback<ImportResult> callback, Service service) {
        String taskId = newTaskId();

        ImportTask task = new ImportTask(taskId, file, resolver, callback, service);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * ScanMediaTask has no source item. Its work is defined by the resolver and category alone,
     * and it runs at default priority.
     */
    public String startLoadPhoneContent(ContentResolver resolver, FileCategory category, ResultCallback<LoadResult> callback) {
        String taskId = newTaskId();

        ScanMediaTask task = new ScanMediaTask(taskId, resolver, category, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * LoadRecentTask runs at default priority and calls fetchUsableFileUri.
     */
    public String startLoadUsableFileUri(FileItem folder, ResultCallback<DownloadResult> callback) {
        String taskId = newTaskId();

        LoadRecentTask task = new LoadRecentTask(taskId, folder, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;

    }

    /**
     * LoadSizeTask runs at default priority and calls fetchImageInfo.
     */
    public String startLoadImageInfo(FileItem source, ResultCallback<FileInfo> callback) {
        String taskId = newTaskId();

        LoadSizeTask task = new LoadSizeTask(taskId, source, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;

    }

    /**
     * LoadTagsTask runs setupSocialMediaBackupFolders at HIGH.
     */
    public String startSetupSocialMediaBackupFolders(FileItem folder, ResultCallback<FolderSetupResult> callback, androidx.appcompat.app.AppCompatActivity activity) {
        String taskId = newTaskId();

        LoadTagsTask task = new LoadTagsTask(taskId, folder, callback, activity);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;

    }

    /**
     * LoadHistoryTask calls fetchStorageQuota without the generated id, so the id returned here
     * never reaches the adapter. It exists only as the onPostExecute removal key.
     */
    public String startLoadStorageQuota(FileItem folder, ResultCallback<StorageQuota> callback) {
        String taskId = newTaskId();

        LoadHistoryTask task = new LoadHistoryTask(taskId, folder, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;

    }

    public String startLoadStorageSpace(ResultCallback<SpanResult> callback, FileItem folder) {
        String taskId = newTaskId();

        LoadListTask task = new LoadListTask(taskId, callback, folder);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * LoadSpaceTask runs at HIGH and calls signOut. The callback's type parameter is Void.
     */
    public String startSignOut(FileItem folder, ResultCallback<Void> callback) {
        String taskId = newTaskId();

        LoadSpaceTask task = new LoadSpaceTask(taskId, folder, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;

    }

    /**
     * LoadInfoTask runs testWritePermissions at default priority and reports a CreatedFolder.
     */
    public String startWritePermissionTest(FileItem folder, ResultCallback<CreatedFolder> callback, androidx.appcompat.app.AppCompatActivity activity) {
        String taskId = newTaskId();

        LoadInfoTask task = new LoadInfoTask(taskId, folder, callback, activity);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;

    }

    /**
     * Passes the same values as startSetupSocialMediaBackupFolders plus a BackupMode, and its task
     * calls setupBackupFolders instead. Both run at HIGH.
     */
    public String startSetupBackupFolders(FileItem folder, ResultCallback<FolderSetupResult> callback, androidx.appcompat.app.AppCompatActivity activity, BackupMode mode) {
        String taskId = newTaskId();

        LoadPreviewTask task = new LoadPreviewTask(taskId, folder, callback, activity, mode);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * LoadPermissionsTask runs signOutSocial at default priority.
     */
    public String startSignOutSocial(Activity activity, FileItem folder, ResultCallback<LogoutResult> callback) {
        String taskId = newTaskId();

        LoadPermissionsTask task = new LoadPermissionsTask(taskId, activity, folder, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;

    }

    /**
     * OpenTask runs mountSocialMedia at HIGH.
     */
    public String startMountSocialMedia(Activity activity, FileItem folder, ResultCallback<AuthResult> callback) {
        String taskId = newTaskId();

        OpenTask task = new OpenTask(taskId, activity, folder, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;

    }

    /**
     * Removes the entry first, then calls cancel(true), the may-interrupt form, so a
     * doInBackground already running is asked to stop. A registered but never-started task is
     * simply dropped, and an unknown id is ignored. Since the entry is gone, a later resumeTask
     * with the same id does nothing.
     */
    public void cancelTask(String taskId) {
        if (tasks.containsKey(taskId)) {
            // remove returns the task it took out of the map. The containsKey check above
            // guarantees that result is not null here.
            tasks.remove(taskId).cancel(true);

        }
    }

    /**
     * No id is returned and the task is not registered, so this work cannot be cancelled. The
     * request code, result code and Intent are forwarded as received on a pool thread at HIGH.
     * forwardActivityResult does not take the generated id.
     */
    public void handleActivityResult(FileItem root, int requestCode,
                                     int resultCode, Intent resultData) {
        String taskId = newTaskId();

        ActivityResultTask task = new ActivityResultTask(taskId, root, requestCode, resultCode, resultData);
        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
    }

    /**
     * Same shape as handleActivityResult, but ActivityResultFallbackTask runs at default priority
     * and calls forwardSocialMediaActivityResult.
     */
    public void handleSocialMediaActivityResult(FileItem root, int requestCode, int resultCode, Intent resultData) {
        String taskId = newTaskId();

        ActivityResultFallbackTask task = new ActivityResultFallbackTask(taskId, root, requestCode, resultCode, resultData);
        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

    }

    /**
     * CreateFolderTask runs at HIGH. The name and FileAction go to createFolder unchanged.
     */
    public String startCreateFolder(FileItem folder, String name, ResultCallback<CreateFolderResult> callback, androidx.appcompat.app.AppCompatActivity activity, FileAction fileAction) {
        String taskId = newTaskId();

        CreateFolderTask task = new CreateFolderTask(taskId, folder, name, callback, activity, fileAction);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    /**
     * LoadRootTask has no source and runs findBackupMapperFiles at HIGH.
     * startFindLegacyBackupMapperFiles below differs only in calling findLegacyBackupMapperFiles.
     */
    public String startFindBackupMapperFiles(ResultCallback<QueryResult> callback) {
        String taskId = newTaskId();

        LoadRootTask task = new LoadRootTask(taskId, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }

    public String startFindLegacyBackupMapperFiles(ResultCallback<QueryResult> callback) {
        String taskId = newTaskId();

        LoadStorageTask task = new LoadStorageTask(taskId, callback);

        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());

        return taskId;
    }


    /**
     * Every task that returns Void extends this class; only FetchAutoBackupTask does not. The
     * first two constructors use AdvancedAsyncTask's default priority, and the third sets both
     * levels. items is null under all three constructors, and subclasses that need a list declare
     * their own field of that name, which hides this one.
     */
    private abstract class BaseTask extends AdvancedAsyncTask<Void, Void, Void> {

        protected final String id;
        protected final FileItem source;
        protected final List<FileItem> items;

        /**
         * Used by tasks with no single file item. Both source and items stay null, so subclasses
         * must keep their inputs in their own fields.
         */
        public BaseTask(String id) {
            this.id = id;
            this.source = null;
            this.items = null;

        }

        public BaseTask(String id, FileItem source) {
            this.id = id;
            this.source = source;
            this.items = null;
        }

        /**
         * The only constructor that passes priorities to AdvancedAsyncTask. Every HIGH or HIGHEST
         * task goes through here.
         */
        public BaseTask(QueuePriority queuePriority, ThreadPriority threadPriority, String id, FileItem source) {
            super(queuePriority, threadPriority);

            this.id = id;
            this.source = source;
            this.items = null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // None of the subclasses overrides this, so every BaseTask removes its id when
            // doInBackground returns. Removing an id that was never registered is a no-op. The
            // removal happens when the adapter call returns, which can be before the callback has
            // fired if that call works asynchronously.
            tasks.remove(id);
        }
    }

    /**
     * Fetches a share link for source at default priority. The result reaches the caller only
     * through callback.
     */
    private class ScanTask extends BaseTask {
        final ResultCallback<ShareLinkResult> callback;

        public ScanTask(String id, FileItem source, ResultCallback<ShareLinkResult> callback) {
            super(id, source);

            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            repository.fetchShareLink(id, source, callback);
            return null;
        }
    }

    /**
     * Created by startJunkScan and started only through resumeTask.
     */
    private class QueryTask extends BaseTask {

        private final JunkType type;
        private final ResultCallback<BatchResult> callback;

        public QueryTask(String id, JunkType type, ResultCallback<BatchResult> callback) {
            super(id);
            this.type = type;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The task object itself is passed to scanJunk, so the adapter works with the same
            // object that cancelTask would cancel.
            repository.scanJunk(this, id, type, callback);
            return null;
        }
    }

    /**
     * Fetches image details for source at default priority and reports a FileInfo.
     */
    private class LoadSizeTask extends BaseTask {

        private final ResultCallback<FileInfo> callback;

        public LoadSizeTask(String id, FileItem source, ResultCallback<FileInfo> callback) {
            super(id, source);

            this.callback = callback;

        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.fetchImageInfo(id, source, callback);

            return null;
        }

    }

    /**
     * Not a BaseTask, because it returns a value for get() in getAutoBackupModel. It runs at
     * HIGHEST, because a caller is blocked waiting on it. The id argument is not stored.
     */
    private class FetchAutoBackupTask extends AdvancedAsyncTask<Void, Void, AutoBackupWorkerModel> {

        private final StorageLocation location;

        /**
         * HIGHEST on both queue and thread, because getAutoBackupModel waits on this task with
         * get().
         */
        public FetchAutoBackupTask(String id, StorageLocation location) {
            super(QueuePriority.HIGHEST, ThreadPriority.HIGHEST);

            this.location = location;
        }

        @Override
        protected AutoBackupWorkerModel doInBackground(Void... voids) {

            return repository.getAutoBackupModel(location);
        }

    }

    /**
     * Holds the sort, category, grouping and cache settings shared by the two list-loading tasks.
     * The shorter constructor fixes both priorities at HIGH, and the longer one lets the subclass
     * pass its own. TransferTask uses the longer one, BatchTransferTask the shorter.
     */
    private abstract class TransferBaseTask extends BaseTask {

        protected final SortField sortField;
        protected final SortOrder sortOrder;
        protected final FileCategory category;
        protected final boolean grouped;
        protected final CachePolicy policy;

        /**
         * Delegates to the longer constructor with HIGH and HIGH, so a subclass using it cannot
         * lower its priority.
         */
        public TransferBaseTask(String id, FileItem source, SortField sortField,
                                SortOrder sortOrder, FileCategory category,
                                boolean grouped, CachePolicy policy) {
            this(QueuePriority.HIGH, ThreadPriority.HIGH, id, source, sortField, sortOrder, category, grouped, policy);
        }

        public TransferBaseTask(QueuePriority queuePriority, ThreadPriority threadPriority, String id,
                                FileItem source, SortField sortField, SortOrder sortOrder,
                                FileCategory category, boolean grouped, CachePolicy policy) {
            super(queuePriority, threadPriority, id, source);

            this.sortField = sortField;
            this.sortOrder = sortOrder;
            this.category = category;
            this.grouped = grouped;
            this.policy = policy;
        }

    }

    /**
     * The one task whose queue and thread priority come from the caller, through the two mapping
     * methods in startLoadFileList. A null from those methods is passed on to AdvancedAsyncTask
     * unchanged.
     */
    private class TransferTask extends TransferBaseTask {

        private final ResultCallback<LoadResult> callback;

        public TransferTask(QueuePriority queuePriority, ThreadPriority threadPriority, String id,
                            FileItem source, SortField sortField,
                            SortOrder sortOrder, FileCategory category,
                            boolean grouped, CachePolicy policy,
                            ResultCallback<LoadResult> callback) {
            super(queuePriority, threadPriority, id, source, sortField, sortOrder, category, grouped, policy);

            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            repository.fetchFileList(id, source, sortField, sortOrder, category,
                    grouped, policy, callback);
            return null;
        }

    }

    /**
     * No callback. deleteCachedSource reports nothing back through this task, which runs at
     * default priority.
     */
    private class RefreshTask extends BaseTask {

        public RefreshTask(String id, FileItem source) {
            super(id, source);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            repository.deleteCachedSource(id, source);
            return null;
        }
    }

    /**
     * Declares its own items field, which hides BaseTask.items; the inherited field stays null.
     * The list, extensions and flags all go to listFilesRecursively in the constructor's order.
     */
    private class BatchTransferTask extends TransferBaseTask {

        private final List<FileItem> items;
        private final List<String> extensions;
        private final boolean filterByType;
        private final ResultCallback<LoadResult> callback;
        private final boolean excludeAppFolders;
        private final long minRowId;

        public BatchTransferTask(String id, List<FileItem> items,
                                 SortField sortField, SortOrder sortOrder,
                                 FileCategory category, List<String> extensions,
                                 boolean filterByType, boolean grouped, boolean excludeAppFolders,
                                 long minRowId, ResultCallback<LoadResult> callback) {
            // There is no single source and no cache policy, so the inherited source and policy
            // fields are null for a batch.
            super(id, null, sortField, sortOrder, category, grouped, null);

            this.items = items;
            this.extensions = extensions;
            this.filterByType = filterByType;
            this.callback = callback;
            this.excludeAppFolders = excludeAppFolders;
            this.minRowId = minRowId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            repository.listFilesRecursively(id, items, sortField, sortOrder, category, extensions,
                    filterByType, grouped, excludeAppFolders, minRowId, callback);

            return null;
        }
    }

    /**
     * Loads the social media list for source at default priority.
     */
    private class LoadDetailsTask extends BaseTask {

        private ResultCallback<MediaListResult> callback;

        public LoadDetailsTask(String id, FileItem source, ResultCallback<MediaListResult> callback) {
            super(id, source);

            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            repository.fetchSocialMediaList(id, source, callback);
            return null;
        }
    }

    /**
     * Carries a free text value and a coordinate pair, with no callback. The adapter gets them in
     * the order text, latitude, longitude.
     */
    private class GeoTagTask extends BaseTask {

        final String text;
        final double latitude;
        final double longitude;

        public GeoTagTask(String id, FileItem source, String text, double latitude, double longitude) {
            super(id, source);

            this.text = text;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.updateLocation(id, source, text, latitude, longitude);

            return null;
        }
    }

    /**
     * excludeHidden is the only option passed besides the folder. Runs at HIGH.
     */
    private class LoadWithFlagTask extends BaseTask {

        private final ResultCallback<CategorizedResult> callback;
        private final boolean excludeHidden;

        public LoadWithFlagTask(String id, ResultCallback<CategorizedResult> callback,
                                FileItem source, boolean excludeHidden) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.callback = callback;
            this.excludeHidden = excludeHidden;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.fetchCategorySizes(id, callback, source, excludeHidden);

            return null;
        }

    }

    /**
     * doInBackground calls the adapter's mount with the activity and storage location at HIGH. No
     * export call is made here.
     */
    private class ExportTask extends BaseTask {

        private final Activity activity;
        private final StorageLocation location;
        private final ResultCallback<LoginResult2> callback;

        public ExportTask(String id, Activity activity, FileItem source,
                          StorageLocation location, ResultCallback<LoginResult2> callback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.activity = activity;
            this.location = location;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.mount(id, activity, source, location, callback);

            return null;
        }
    }

    /**
     * Keeps both ids as boxed Long values, so a null id reaches the adapter as null without being
     * unboxed here.
     */
    private class QueryRangeTask extends BaseTask {

        private final ResultCallback<LoadResult> callback;
        private final SortField sortField;
        private final SortOrder sortOrder;
        private final Long artistId;
        private final Long albumId;

        public QueryRangeTask(String id, Long artistId, Long albumId, FileItem source, SortField sortField, SortOrder sortOrder,
                              ResultCallback<LoadResult> callback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.callback = callback;
            this.sortField = sortField;
            this.sortOrder = sortOrder;
            this.artistId = artistId;
            this.albumId = albumId;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.fetchMusicArtistAlbumSongs(id, artistId, albumId, source, sortField, sortOrder, callback);

            return null;
        }

    }

    /**
     * Loads one album's songs through fetchMusicAlbumSongs at HIGH. No counting happens in this
     * class.
     */
    private class QueryCountTask extends BaseTask {

        private final ResultCallback<LoadResult> callback;
        private final SortField sortField;
        private final SortOrder sortOrder;
        private final Long albumId;

        public QueryCountTask(String id, Long albumId, FileItem source, SortField sortField, SortOrder sortOrder,
                              ResultCallback<LoadResult> callback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.callback = callback;
            this.sortField = sortField;
            this.sortOrder = sortOrder;
            this.albumId = albumId;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.fetchMusicAlbumSongs(id, albumId, source, sortField, sortOrder, callback);

            return null;
        }

    }

    /**
     * Its items field holds MediaFile values and hides BaseTask.items, which stays null. Built
     * with super(id), so it runs at default priority.
     */
    private class PrepareTask extends BaseTask {

        private final List<MediaFile> items;
        private final FileItem destination;
        private final SocialMediaSource mediaSource;
        private final ResultCallback<BackupResult> callback;
        private final androidx.appcompat.app.AppCompatActivity activity;
        private final Service service;

        public PrepareTask(String id, List<MediaFile> items,
                           FileItem destination, SocialMediaSource mediaSource,
                           ResultCallback<BackupResult> callback,
                           androidx.appcompat.app.AppCompatActivity activity, Service service) {
            super(id);

            this.items = items;
            this.destination = destination;
            this.mediaSource = mediaSource;
            this.callback = callback;
            this.activity = activity;
            this.service = service;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The adapter gets the task itself along with the items and the destination field.
            repository.downloadSocialMedia(this, id, items, destination, mediaSource, callback, activity, service);

            return null;
        }
    }

    /**
     * Runs at HIGHEST. The model, held here as item, goes to uploadAutoBackupModel after the
     * folder.
     */
    private class AutoBackupForTask extends BaseTask {

        private final AutoBackupWorkerModel item;
        private final ResultCallback<FileItem> callback;

        public AutoBackupForTask(String id, AutoBackupWorkerModel item, FileItem source,
                                 ResultCallback<FileItem> callback) {
            super(QueuePriority.HIGHEST, ThreadPriority.HIGHEST, id, source);

            this.item = item;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.uploadAutoBackupModel(id, source, item, callback);

            return null;
        }

    }

    /**
     * This class's source field hides BaseTask.source. Both are set to the same folder, and
     * doInBackground reads this one.
     */
    private class QueryFilesTask extends BaseTask {

        private final ResultCallback<LoadResult> callback;
        private final FileItem source;
        private final SortField sortField;
        private final SortOrder sortOrder;

        public QueryFilesTask(String id, FileItem source, SortField sortField, SortOrder sortOrder, ResultCallback<LoadResult> callback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.callback = callback;
            this.source = source;
            this.sortField = sortField;
            this.sortOrder = sortOrder;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.fetchMusicArtists(id, source, sortField, sortOrder, callback);

            return null;
        }

    }

    /**
     * Like QueryFilesTask, it declares its own source field set to the same folder as the
     * inherited one. It calls fetchAlbums.
     */
    private class QueryMediaTask extends BaseTask {

        private final ResultCallback<LoadResult> callback;
        private final FileItem source;
        private final SortField sortField;
        private final SortOrder sortOrder;

        public QueryMediaTask(String id, FileItem source, SortField sortField, SortOrder sortOrder, ResultCallback<LoadResult> callback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.callback = callback;
            this.source = source;
            this.sortField = sortField;
            this.sortOrder = sortOrder;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.fetchAlbums(id, source, sortField, sortOrder, callback);

            return null;
        }

    }

    /**
     * Built with super(id), so BaseTask.source is null. The resolver and category alone decide
     * what is loaded.
     */
    private class ScanMediaTask extends BaseTask {

        private final ContentResolver resolver;
        private final FileCategory category;
        private final ResultCallback<LoadResult> callback;

        public ScanMediaTask(String id, ContentResolver resolver, FileCategory category, ResultCallback<LoadResult> callback) {
            super(id);

            this.resolver = resolver;
            this.category = category;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.fetchPhoneContent(id, resolver, category, callback);

            return null;
        }
    }

    /**
     * Runs at HIGH.
     */
    private class LoadHistoryTask extends BaseTask {

        private final ResultCallback<StorageQuota> callback;

        public LoadHistoryTask(String id, FileItem source, ResultCallback<StorageQuota> callback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The id is not passed here, so the adapter cannot tie this quota fetch to the id
            // startLoadStorageQuota returned.
            repository.fetchStorageQuota(source, callback);

            return null;
        }

    }

    /**
     * Calls fetchUsableFileUri at default priority.
     */
    private class LoadRecentTask extends BaseTask {

        private final ResultCallback<DownloadResult> callback;

        public LoadRecentTask(String id, FileItem source, ResultCallback<DownloadResult> callback) {
            super(id, source);

            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.fetchUsableFileUri(id, source, callback);

            return null;
        }
    }

    /**
     * Holds the activity until renameFile runs. The new name is not checked here.
     */
    private class RenameItemTask extends BaseTask {

        private final String newName;
        private final ResultCallback<RenameResult> callback;
        private final androidx.appcompat.app.AppCompatActivity activity;

        public RenameItemTask(String id, FileItem source, String newName,
                              ResultCallback<RenameResult> callback,
                              androidx.appcompat.app.AppCompatActivity activity) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);
            this.newName = newName;
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            repository.renameFile(id, source, newName, callback, activity);
            return null;
        }
    }

    /**
     * Calls setupSocialMediaBackupFolders at HIGH with the activity.
     */
    private class LoadTagsTask extends BaseTask {

        private final androidx.appcompat.app.AppCompatActivity activity;
        private final ResultCallback<FolderSetupResult> callback;

        public LoadTagsTask(String id, FileItem source, ResultCallback<FolderSetupResult> callback,
                            androidx.appcompat.app.AppCompatActivity activity) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.setupSocialMediaBackupFolders(id, source, callback, activity);

            return null;
        }
    }

    /**
     * Calls mountSocialMedia at HIGH with the activity.
     */
    private class OpenTask extends BaseTask {

        private final Activity activity;
        private final ResultCallback<AuthResult> callback;

        public OpenTask(String id, Activity activity, FileItem source, ResultCallback<AuthResult> callback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.mountSocialMedia(id, activity, source, callback);

            return null;
        }

    }

    /**
     * doInBackground calls signOut at HIGH. Nothing is loaded here.
     */
    private class LoadSpaceTask extends BaseTask {

        private final ResultCallback<Void> callback;

        public LoadSpaceTask(String id, FileItem source, ResultCallback<Void> callback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.signOut(id, source, callback);

            return null;
        }

    }

    /**
     * Calls testWritePermissions at default priority with the activity.
     */
    private class LoadInfoTask extends BaseTask {

        private final androidx.appcompat.app.AppCompatActivity activity;
        private final ResultCallback<CreatedFolder> callback;

        public LoadInfoTask(String id, FileItem source, ResultCallback<CreatedFolder> callback,
                            androidx.appcompat.app.AppCompatActivity activity) {
            super(id, source);
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            repository.testWritePermissions(id, source, callback, activity);
            return null;
        }
    }

    /**
     * Calls signOutSocial at default priority with the activity.
     */
    private class LoadPermissionsTask extends BaseTask {

        private final Activity activity;
        private final ResultCallback<LogoutResult> callback;

        public LoadPermissionsTask(String id, Activity activity, FileItem source,
                                   ResultCallback<LogoutResult> callback) {
            super(id, source);

            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.signOutSocial(id, activity, source, callback);

            return null;
        }
    }

    /**
     * Calls setupBackupFolders at HIGH, with the BackupMode as the last argument.
     */
    private class LoadPreviewTask extends BaseTask {

        private final ResultCallback<FolderSetupResult> callback;
        private final androidx.appcompat.app.AppCompatActivity activity;
        private final BackupMode mode;

        public LoadPreviewTask(String id, FileItem source,
                               ResultCallback<FolderSetupResult> callback,
                               androidx.appcompat.app.AppCompatActivity activity, BackupMode mode) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.callback = callback;
            this.activity = activity;
            this.mode = mode;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.setupBackupFolders(id, source, callback, activity, mode);

            return null;
        }
    }

    /**
     * Runs at HIGH, unlike the direct call in loadStorageSpace, which runs on the caller's thread.
     */
    private class LoadListTask extends BaseTask {

        private final ResultCallback<SpanResult> callback;

        public LoadListTask(String id,
                            ResultCallback<SpanResult> callback, FileItem source) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Passes the generated task id, whereas loadStorageSpace calls the same adapter method directly
            // without one.
            repository.fetchStorageSpace(id, callback, source);
            return null;
        }
    }

    /**
     * Built by startLoadMediaFileUri and run only through resumeTask. Calls fetchMediaFileUri at
     * HIGH.
     */
    private class LoadRefreshTask extends BaseTask {

        private final ResultCallback<DownloadResult> callback;

        public LoadRefreshTask(String id, FileItem source, ResultCallback<DownloadResult> callback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.fetchMediaFileUri(id, source, callback);

            return null;
        }

    }

    /**
     * Calls fetchFolderStats at default priority.
     */
    private class LoadFolderTask extends BaseTask {

        private final ResultCallback<FolderStats> callback;

        public LoadFolderTask(String id, FileItem source, ResultCallback<FolderStats> callback) {
            super(id, source);

            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.fetchFolderStats(id, source, callback);

            return null;
        }
    }

    /**
     * Passes null as source to the priority constructor. Runs findBackupMapperFiles at HIGH.
     */
    private class LoadRootTask extends BaseTask {

        private final ResultCallback<QueryResult> callback;

        public LoadRootTask(String id, ResultCallback<QueryResult> callback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, null);

            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.findBackupMapperFiles(id, callback);

            return null;
        }
    }

    /**
     * Same as LoadRootTask, but calls findLegacyBackupMapperFiles.
     */
    private class LoadStorageTask extends BaseTask {

        private final ResultCallback<QueryResult> callback;

        public LoadStorageTask(String id, ResultCallback<QueryResult> callback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, null);

            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.findLegacyBackupMapperFiles(id, callback);

            return null;
        }
    }

    /**
     * doInBackground calls deleteFiles, not a sync operation. Its own items field hides
     * BaseTask.items, and it runs at HIGH with a null base source.
     */
    private class SyncTask extends BaseTask {

        private final List<FileItem> items;
        private final OperationType options;
        private final ResultCallback<DeleteResult> callback;
        private final androidx.appcompat.app.AppCompatActivity activity;
        private final FileTransferService service;

        public SyncTask(String id, List<FileItem> items, OperationType options,
                        ResultCallback<DeleteResult> callback, androidx.appcompat.app.AppCompatActivity activity, FileTransferService service) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, null);

            this.options = options;
            this.callback = callback;
            this.activity = activity;
            this.service = service;
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The adapter gets the task itself, which is then registered in the tasks map by
            // startDeleteFiles.
            repository.deleteFiles(this, id, items, options, callback, activity, service);

            return null;
        }
    }

    /**
     * Built with super(id), so BaseTask.source is null and this class's own source field holds the
     * folder. options is the only non-final field, and only the constructor assigns it.
     */
    private class AutoBackupFolderTask extends BaseTask {

        private final FileItem source;
        private final int contactCount;
        private final ResultCallback<TransferResult> callback;
        private final androidx.appcompat.app.AppCompatActivity activity;
        private final Service service;
        private final AutoBackupWorker worker;
        private OperationType options;

        public AutoBackupFolderTask(String id, int contactCount, FileItem source, OperationType options,
                                    ResultCallback<TransferResult> callback,
                                    androidx.appcompat.app.AppCompatActivity activity, Service service,
                                    AutoBackupWorker worker) {
            super(id);

            this.source = source;
            this.options = options;
            this.contactCount = contactCount;
            this.callback = callback;
            this.activity = activity;
            this.service = service;
            this.worker = worker;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.backupContacts(this, id, contactCount, source, options, callback, activity, service, worker);

            return null;
        }
    }

    /**
     * Declares its own source and sets it to the same value passed to the base constructor.
     * forwardActivityResult receives no task id.
     */
    private class ActivityResultTask extends BaseTask {
        private final FileItem source;
        private final int requestCode;
        private final int resultCode;
        private final Intent data;

        public ActivityResultTask(String id, FileItem source, int requestCode,
                                  int resultCode, Intent data) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.source = source;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            repository.forwardActivityResult(source, requestCode, resultCode, data);
            return null;
        }
    }

    /**
     * Built with super(id), so the inherited source is null and only this class's field carries
     * the root. Runs at default priority.
     */
    private class ActivityResultFallbackTask extends BaseTask {
        private final FileItem source;
        private final int requestCode;
        private final int resultCode;
        private final Intent data;

        public ActivityResultFallbackTask(String id, FileItem source, int requestCode,
                                          int resultCode, Intent data) {
            super(id);

            this.source = source;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.forwardSocialMediaActivityResult(source, requestCode, resultCode, data);

            return null;
        }
    }


    /**
     * Calls createFolder at HIGH with the name, activity and FileAction.
     */
    private class CreateFolderTask extends BaseTask {

        private final String name;
        private final ResultCallback<CreateFolderResult> callback;
        private final androidx.appcompat.app.AppCompatActivity activity;
        private final FileAction fileAction;

        public CreateFolderTask(String id, FileItem source, String name,
                                ResultCallback<CreateFolderResult> callback,
                                androidx.appcompat.app.AppCompatActivity activity, FileAction fileAction) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, source);

            this.name = name;
            this.callback = callback;
            this.activity = activity;
            this.fileAction = fileAction;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            repository.createFolder(id, source, name, callback, activity, fileAction);
            return null;
        }
    }



    /**
     * Hands moveFiles the task itself, the pair map and the separate item list. Runs at HIGH with
     * a null base source.
     */
    private class FileTransferTask extends BaseTask {

        private final LinkedHashMap<FileItem, FileItem> fileMap;
        private final OperationType options;
        private final ResultCallback<FileListResult> callback;
        private final FileTransferActivity activity;
        private final List<FileItem> items;
        private final FileTransferService service;

        public FileTransferTask(String id, LinkedHashMap<FileItem, FileItem> fileMap, OperationType options,
                                ResultCallback<FileListResult> callback, FileTransferActivity activity,
                                List<FileItem> items, FileTransferService service) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, null);

            this.fileMap = fileMap;
            this.options = options;
            this.callback = callback;
            this.activity = activity;
            this.items = items;
            this.service = service;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.moveFiles(this, id, fileMap, options, callback, activity, items, service);

            return null;

        }

    }

    /**
     * doInBackground calls copyFiles. This is the task startCopyFiles registers, and it passes
     * itself to the adapter.
     */
    private class AutoBackupTask extends BaseTask {

        private final LinkedHashMap<FileItem, FileItem> files;
        private final OperationType options;
        private final ResultCallback<TransferResult> callback;
        private final androidx.appcompat.app.AppCompatActivity activity;
        private final Service service;
        private final AutoBackupWorker worker;

        public AutoBackupTask(String id, LinkedHashMap<FileItem, FileItem> files,
                              OperationType options, ResultCallback<TransferResult> callback,
                              androidx.appcompat.app.AppCompatActivity activity, Service service,
                              AutoBackupWorker worker) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, null);

            this.options = options;
            this.callback = callback;
            this.activity = activity;
            this.files = files;
            this.service = service;
            this.worker = worker;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.copyFiles(this, id, files, options, callback, activity, service, worker);

            return null;
        }
    }

    /**
     * Built with super(id), so it runs at default priority. importContacts receives the id, file,
     * resolver, callback and service.
     */
    private class ImportTask extends BaseTask {

        private final File file;
        private final ContentResolver resolver;
        private final ResultCallback<ImportResult> callback;
        private final Service service;

        public ImportTask(String id, File file, ContentResolver resolver,
                          ResultCallback<ImportResult> callback, Service service) {
            super(id);

            this.file = file;
            this.resolver = resolver;
            this.callback = callback;
            this.service = service;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.importContacts(id, file, resolver, callback, service);

            return null;
        }
    }

    /**
     * Passes itself to fetchWhatsAppFiles like the registered tasks do. startLoadWhatsAppFiles
     * never registers it, so no id lookup can cancel it.
     */
    private class SearchTask extends BaseTask {

        private final String mediaFolder;
        private final ResultCallback<SelectionException> callback;

        public SearchTask(String id, String mediaFolder, FileItem source, ResultCallback<SelectionException> callback) {
            super(id, source);

            this.mediaFolder = mediaFolder;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            repository.fetchWhatsAppFiles(this, id, mediaFolder, source, callback);

            return null;
        }

    }

}
