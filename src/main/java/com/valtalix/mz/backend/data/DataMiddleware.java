/*
 * Sits between callers and a CacheAdapter. Simple checks and lookups run on the calling thread and
 * return the adapter's answer directly, while longer operations are wrapped in small
 * AdvancedAsyncTask subclasses that call the matching adapter method on the library's thread pool.
 * Asynchronous calls make a fresh UUID string id, and most hand it to the adapter and return it at
 * once, so the result arrives later through the caller's ISDCallback or through bus events tagged
 * with that id. Tasks that must be cancellable or started later are kept in mOperationTasks under
 * their id, where cancelOperation and startOperation look them up. The same task scheme carries a
 * phone-to-phone share over plain sockets: the sender writes a header, its name, a time, the
 * serialized file list and then the file bytes, and the receiver answers with one byte.
 */
package com.valtalix.mz.backend.data;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.events.CompletedSocialMediaTransferEvent;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.FetchedBackupMapperFilesEvent;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.events.FinishedContactRestoreEvent;
import com.valtalix.mz.backend.events.FolderSizeInfoEvent;
import com.valtalix.mz.backend.events.ImageSizeInfoEvent;
import com.valtalix.mz.backend.events.MountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.SetupBackupFoldersEvent;
import com.valtalix.mz.backend.events.ShareableFilePathEvent;
import com.valtalix.mz.backend.events.SocialMediaFileFetchEvent;
import com.valtalix.mz.backend.events.SocialMediaSetupBackupFoldersEvent;
import com.valtalix.mz.backend.events.TestWritePermissionsEvent;
import com.valtalix.mz.backend.events.UnmountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.events.fileupdate.CompressFileEvent;
import com.valtalix.mz.backend.events.fileupdate.CopiedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.DecompressFileEvent;
import com.valtalix.mz.backend.events.fileupdate.FavoritedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.UnfavoritedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.CreatedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.DeletedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.RenamedFileEvent;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.model.FileTransfer;
import com.valtalix.mz.backend.model.MemoryDetailInformation;
import com.valtalix.mz.backend.model.MemoryDetailInformationEvent;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.model.PhoneJunkInformationEvent;
import com.valtalix.mz.backend.model.SocialMediaItem;
import com.valtalix.mz.backend.model.WhatsAppMediaInformationEvent;
import com.valtalix.mz.cache.CacheAdapter;
import com.valtalix.mz.cache.callbacks.fileupdate.MovedFileEvent;
import com.valtalix.mz.cache.database.DatabaseHelper;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileTransferStatus;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.PhoneJunkFileType;
import com.valtalix.mz.enums.Priority;
import com.valtalix.mz.enums.SocialMediaMemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.service.FileTransferService;
import com.valtalix.mz.ui.activity.ShareTranferActivity;
import com.valtalix.mz.ui.events.ShareTransferManagerEvent;
import com.valtalix.mz.ui.events.ShareTransferManagerUpdatedEvent;
import com.valtalix.mz.ui.events.ShareitSuccessEvent;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.WifiDirectUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

import org.apache.commons.io.input.BoundedInputStream;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class DataMiddleware {

    /**
     * The single collaborator: every query and every background task below ends in a call on this
     * adapter. It is set once in the constructor and never replaced.
     */
    private CacheAdapter mCacheAdapter;
    /**
     * Registry of the tasks that can be reached again by id. Only the methods that put into it can
     * have their work cancelled through cancelOperation or started through startOperation. Tasks
     * that are merely executed (rename, list, mount and the like) are not here, so their ids
     * cannot be used with those two methods.
     */
    private HashMap<String, BaseAdvancedAsyncTask> mOperationTasks = new HashMap<>();

    public DataMiddleware(CacheAdapter cacheAdapter) {
        mCacheAdapter = cacheAdapter;
    }

    /**
     * Runs on the caller's thread and returns the adapter's answer unchanged. The other boolean
     * checks and lookups in this class that return a value instead of an id work the same way.
     */
    public boolean isCacheable(IFileMetadata fileMetadata) {
        return mCacheAdapter.isCacheable(fileMetadata);
    }

    public boolean isMounted(IFileMetadata fileMetadata) {
        return mCacheAdapter.isMounted(fileMetadata);
    }

    public boolean isSocialMediaMounted(IFileMetadata fileMetadata) {
        return mCacheAdapter.isSocialMediaMounted(fileMetadata);
    }

    public boolean requiresInternetConnection(IFileMetadata fileMetadata) {
        return mCacheAdapter.requiresInternetConnection(fileMetadata);
    }

    /**
     * Goes to the adapter's DatabaseHelper rather than to the adapter itself, still on the calling
     * thread.
     */
    public IFileMetadata queryExistingFile(Uri path) {
        return getDatabase().queryExistingFile(path);
    }

    public IAdapter getAdapterForFile(IFileMetadata fileMetadata) {
        return mCacheAdapter.getAdapterForFile(fileMetadata);
    }

    /**
     * The map pairs each source with its destination, and LinkedHashMap keeps the caller's
     * insertion order for the adapter. The id is returned before any copying has happened;
     * progress and the end are reported through the callback.
     */
    public String copyFile(LinkedHashMap<IFileMetadata, IFileMetadata> fileMetadataList, CopyOperationTransferStatusType copyOperationTransferStatusType, ISDCallback<CopiedFileEvent> copyFileCallbackISDCallback, AppCompatActivity transferActivity, Service service) {
        String id = getRandomId();
        CopyFileAdvancedAsyncTask copyFileAdvancedAsyncTask = new CopyFileAdvancedAsyncTask(id, fileMetadataList, copyOperationTransferStatusType, copyFileCallbackISDCallback, transferActivity, service);
        // Registered before it is executed, so the id the caller gets back can already be passed
        // to cancelOperation.
        mOperationTasks.put(id, copyFileAdvancedAsyncTask);
        // The task object itself is handed to the adapter together with the id, so the adapter
        // works with the very task that cancelOperation would cancel.
        copyFileAdvancedAsyncTask.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Same scheme as copyFile, with the directory list and the transfer service passed through
     * untouched to CacheAdapter.moveFile.
     */
    public String moveFile(LinkedHashMap<IFileMetadata, IFileMetadata> fileMetadataList, CopyOperationTransferStatusType copyOperationTransferStatusType, ISDCallback<MovedFileEvent> movedFileEventISDCallback, FileTransferActivity transferActivity, List<IFileMetadata> fileMetadataDirectoryList, FileTransferService fileTransferService) {
        String id = getRandomId();
        MoveFileAdvancedAsyncTask moveFileAdvancedAsyncTask = new MoveFileAdvancedAsyncTask(id, fileMetadataList, copyOperationTransferStatusType, movedFileEventISDCallback, transferActivity, fileMetadataDirectoryList, fileTransferService);
        mOperationTasks.put(id, moveFileAdvancedAsyncTask);
        moveFileAdvancedAsyncTask.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Registered like copy and move so that a delete in progress can be cancelled by id.
     */
    public String deleteFile(List<IFileMetadata> fileMetadataList, CopyOperationTransferStatusType copyOperationTransferStatusType, ISDCallback<DeletedFileEvent> deletedFileEventISDCallback, AppCompatActivity transferActivity, FileTransferService fileTransferService) {
        String id = getRandomId();
        DeleteFileAdvancedAsyncTask deleteFileAdvancedAsyncTask = new DeleteFileAdvancedAsyncTask(id, fileMetadataList, copyOperationTransferStatusType, deletedFileEventISDCallback, transferActivity, fileTransferService);
        mOperationTasks.put(id, deleteFileAdvancedAsyncTask);
        deleteFileAdvancedAsyncTask.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Not put in mOperationTasks, so this id identifies the callback's result only and cannot be
     * cancelled here.
     */
    public String testWritePermissions(IFileMetadata fileMetadata, ISDCallback<TestWritePermissionsEvent> metadataISDCallback, AppCompatActivity appCompatActivity) {
        String id = getRandomId();
        new TestWritePermissionsAdvancedAsyncTask(id, fileMetadata, metadataISDCallback, appCompatActivity).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Registered so the download can be cancelled; the social media items are fetched into
     * destinationFileMetadata by the adapter.
     */
    public String downloadFile(List<SocialMediaItem> backUpItems, IFileMetadata destinationFileMetadata, SocialMediaMemorySource socialMediaMemorySource, ISDCallback<CompletedSocialMediaTransferEvent> eventISDCallback, AppCompatActivity transferActivity, Service service) {
        String id = getRandomId();
        DownloadFileAdvancedAsyncTask downloadFileAdvancedAsyncTask = new DownloadFileAdvancedAsyncTask(id, backUpItems, destinationFileMetadata, socialMediaMemorySource, eventISDCallback, transferActivity, service);
        mOperationTasks.put(id, downloadFileAdvancedAsyncTask);
        downloadFileAdvancedAsyncTask.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String fetchFile(IFileMetadata fileMetadata, ISDCallback<SocialMediaFileFetchEvent> socialMediaFileFetchEventISDCallback) {
        String id = getRandomId();
        new GetSocialMediaFiles(id, fileMetadata, socialMediaFileFetchEventISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String importContacts(File contactFile, ContentResolver contentResolver, ISDCallback<FinishedContactRestoreEvent> eventISDCallback, Service service) {
        String id = getRandomId();
        new importContactsAdvancedAsyncTask(id, contactFile, contentResolver, eventISDCallback, service).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Lists every directory in fileMetadataList in one task. The callback receives the adapter's
     * result for the combined list.
     */
    public String listFilesRecursively(List<IFileMetadata> fileMetadataList, SortField sortField, SortOrder sortOrder, FileType fileType, boolean isTimeline, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
        String id = getRandomId();
        new ListFilesRecursivelyAdvancedAsyncTask(id, fileMetadataList, sortField, sortOrder, fileType, isTimeline, fetchedFilesEventISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * The listing tasks built here use HIGH queue and thread priority, unlike listFiles, whose
     * priority is chosen by the caller.
     */
    public String queryMusicAlbums(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
        String id = getRandomId();
        new ListAlbumsAdvancedAsyncTask(id, fileMetadata, sortField, sortOrder, fetchedFilesEventISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String getMemorySourceAndDetailInformation(IFileMetadata fileMetadata, ISDCallback<MemoryInfoModel> infoModelISDCallback) {
        String id = getRandomId();
        new GetMemorySourceAndDetailInformationAsyncTask(id, fileMetadata, infoModelISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String queryMusicArtists(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
        String id = getRandomId();
        new ListArtistsAdvancedAsyncTask(id, fileMetadata, sortField, sortOrder, fetchedFilesEventISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Asynchronous form: the result comes through the callback. The overload below with the same
     * arguments minus the callback returns a Cursor synchronously instead.
     */
    public String queryMusicAlbumSongs(IFileMetadata fileMetadata, Long albumId, SortField sortField, SortOrder sortOrder, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
        String id = getRandomId();
        new ListAlbumSongsAdvancedAsyncTask(id, albumId, fileMetadata, sortField, sortOrder, fetchedFilesEventISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Synchronous: queries on the calling thread. The Cursor is returned as is and is not closed
     * here, so closing it is left to the caller.
     */
    public Cursor queryMusicAlbumSongs(IFileMetadata fileMetadata, Long albumId, SortField sortField, SortOrder sortOrder) {
        return mCacheAdapter.queryMusicAlbumSongs(albumId, fileMetadata, sortField, sortOrder);
    }

    public Cursor queryMusicArtistSongs(IFileMetadata fileMetadata, Long artistId, SortField sortField, SortOrder sortOrder) {
        return mCacheAdapter.queryMusicArtistSongs(artistId, fileMetadata, sortField, sortOrder);
    }

    public Cursor queryMusicArtistAlbums(IFileMetadata fileMetadata, Long artistId, SortField sortField, SortOrder sortOrder) {
        return mCacheAdapter.queryMusicArtistAlbums(artistId, fileMetadata, sortField, sortOrder);
    }

    /**
     * Asynchronous artist-and-album song listing; the Cursor overload below does the same query on
     * the caller's thread.
     */
    public String queryMusicArtistAlbumSongs(IFileMetadata fileMetadata, Long artistId, Long albumId, SortField sortField, SortOrder sortOrder, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
        String id = getRandomId();
        new ListArtistAlbumSongsAdvancedAsyncTask(id, artistId, albumId, fileMetadata, sortField, sortOrder, fetchedFilesEventISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public Cursor queryMusicArtistAlbumSongs(IFileMetadata fileMetadata, Long artistId, Long albumId, SortField sortField, SortOrder sortOrder) {
        return mCacheAdapter.queryMusicArtistAlbumSongs(artistId, albumId, fileMetadata, sortField, sortOrder);
    }

    public String unmountSocialMedia(Activity activity, IFileMetadata fileMetadata, ISDCallback<UnmountedSocialMediaSourceEvent> eventISDCallback) {
        String id = getRandomId();
        new UnmountSocialMediaAdvancedAsyncTask(id, activity, fileMetadata, eventISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String mountSocialMedia(Activity activity, IFileMetadata fileMetadata, ISDCallback<MountedSocialMediaSourceEvent> socialMediaSourceEventISDCallback) {
        String id = getRandomId();
        new MountSocialMediaAdvancedAsyncTask(id, activity, fileMetadata, socialMediaSourceEventISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * True where the adapter accepts the file as a destination for copy or move; answered on the
     * caller's thread.
     */
    public boolean isDestinationAble(IFileMetadata fileMetadata) {
        return mCacheAdapter.isDestinationAble(fileMetadata);
    }

    /**
     * The rename runs with HIGH priority. Its result, including failure, is reported through
     * renamedFileEventISDCallback by the adapter.
     */
    public String renameFile(IFileMetadata fileMetadata, String newName, ISDCallback<RenamedFileEvent> renamedFileEventISDCallback, AppCompatActivity appCompatActivity) {
        String id = getRandomId();
        new RenameFileAdvancedAsyncTask(id, fileMetadata, newName, renamedFileEventISDCallback, appCompatActivity).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Passes an activity result on to the adapter in the background. The generated id is neither
     * registered nor returned, so nothing can follow or cancel this task.
     */
    public void onActivityResult(IFileMetadata fileMetadata, int requestCode, int resultCode, Intent data) {
        String id = getRandomId();
        // The qualified name selects the inner task class that shares this method's name.
        new DataMiddleware.onActivityResult(id, fileMetadata, requestCode, resultCode, data).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
    }

    public void onActivityResultSocialMedia(IFileMetadata fileMetadata, int requestCode, int resultCode, Intent data) {
        String id = getRandomId();
        // Unqualified here, which still compiles because class names and method names live in
        // separate namespaces in Java.
        new onActivityResultSocialMedia(id, fileMetadata, requestCode, resultCode, data).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
    }

    /**
     * Sends the files to the receiving phone over a socket: to the group owner's address when it
     * is given, else to the phone whose ping arrives on the port. Progress and the end are posted
     * on the bus under the returned id.
     */
    public String sendFiles(Context context, List<IFileMetadata> files, String groupOwnerAddress, int port, int timeout,
                            String header, String receiverName) {
        String id = getRandomId();
        SendFilesAsyncTask task = new SendFilesAsyncTask(id, context, files, groupOwnerAddress, port, timeout, header, receiverName);
        // Registered so that cancelOperation reaches it. A cancel is noticed while waiting for a
        // ping or between connect retries, within about ACCEPT_WAIT_MILLIS.
        mOperationTasks.put(id, task);
        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Tells the group owner, which sends, this phone's address: a connection to its port.
     */
    public String pingServer(String groupOwnerAddress, int port, int timeout) {
        // The receiver calls this first. The sender's acceptPeer takes the caller's address from
        // this short connection, then connects back to the same port, where receiveFiles must be
        // listening.
        String id = getRandomId();
        PingServerAsyncTask task = new PingServerAsyncTask(id, groupOwnerAddress, port, timeout);
        // Registered so that a cancel stops the connect retries.
        mOperationTasks.put(id, task);
        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Waits on the port for a sending phone and keeps the files it sends in the share folder.
     */
    public String receiveFiles(Context context, int port, String header) {
        // The port must match the one the sender connects back to. The header must equal the
        // sender's, or the share is refused after the connection is made.
        String id = getRandomId();
        ReceiveFilesAsyncTask task = new ReceiveFilesAsyncTask(id, context, port, header);
        // Registered so that a cancel ends the accept wait; acceptPeer then throws, and a share
        // error is posted under this id.
        mOperationTasks.put(id, task);
        task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String getBackupMapperFiles(ISDCallback<FetchedBackupMapperFilesEvent> eventISDCallback) {
        String id = getRandomId();
        new GetBackupMapperFiles(id, eventISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Asynchronous lookup like getBackupMapperFiles, calling the adapter's method of the same odd
     * name.
     */
    public String getBackupMapperFilesFromOldSMZ(ISDCallback<FetchedBackupMapperFilesEvent> eventISDCallback) {
        String id = getRandomId();
        new getBackupMapperFilesFromOldSMZ(id, eventISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Runs with the library's default priorities because its task uses the id-only base
     * constructor.
     */
    public String fetchAllContacts(ContentResolver contentResolver, FileType fileType, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
        String id = getRandomId();
        new ListContactsRecursivelyAdvancedAsyncTask(id, contentResolver, fileType, fetchedFilesEventISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Translates the caller's Priority into both the queue order and the thread priority of the
     * task. For example, NORMAL gives QueuePriority.MEDIUM and ThreadPriority.MEDIUM. fetchPolicy
     * goes through to the adapter unchanged.
     */
    public String listFiles(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, FileType fileType, boolean isTimeline, CacheFetchPolicy fetchPolicy, Priority priority, ISDCallback<FetchedFilesEvent> callback) {
        String id = getRandomId();
        ThreadPriority threadPriority = getThreadPriority(priority);
        QueuePriority queuePriority = getQueuePriority(priority);
        new ListFilesAdvancedAsyncTask(queuePriority, threadPriority, id, fileMetadata, sortField, sortOrder, fileType, isTimeline, fetchPolicy, callback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Only a count of contacts is passed; which contacts are copied is left to the adapter. The
     * task is registered so it can be cancelled.
     */
    public String copyContact(int numberOfContacts, IFileMetadata destinationFileMetadata, CopyOperationTransferStatusType copyOperationTransferStatusType, ISDCallback<CopiedFileEvent> copiedFileEventISDCallback, AppCompatActivity appCompatActivity, Service service) {
        String id = getRandomId();
        CopyContactAdvancedAsyncTask copyContactAdvancedAsyncTask = new CopyContactAdvancedAsyncTask(id, numberOfContacts, destinationFileMetadata, copyOperationTransferStatusType, copiedFileEventISDCallback, appCompatActivity, service);
        mOperationTasks.put(id, copyContactAdvancedAsyncTask);
        copyContactAdvancedAsyncTask.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public DatabaseHelper getDatabase() {
        return mCacheAdapter.getDatabase();
    }

    public boolean isFavorite(Uri fileMetadataUri) {
        return mCacheAdapter.isFavorite(fileMetadataUri);
    }

    /**
     * Fire and forget: no callback is taken, so the returned id is the only trace of the request.
     */
    public String deleteCachedFile(IFileMetadata fileMetadata) {
        String id = getRandomId();
        new DeleteCachedFileAdvancedAsyncTask(id, fileMetadata).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String mount(Activity activity, IFileMetadata fileMetadata, MemorySource memorySource, ISDCallback<MountedSourceEvent> eventISDCallback) {
        String id = getRandomId();
        new MountAdvancedAsyncTask(id, activity, fileMetadata, memorySource, eventISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String setupBackupFolders(IFileMetadata fileMetadata, ISDCallback<SetupBackupFoldersEvent> setupBackupFoldersEventISDCallback, AppCompatActivity appCompatActivity, BackupType mBackupType) {
        String id = getRandomId();
        new SetupBackupFoldersAdvancedAsyncTask(id, fileMetadata, setupBackupFoldersEventISDCallback, appCompatActivity, mBackupType).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Synchronous, on the caller's thread; it returns whatever list the adapter builds.
     */
    public List<IFileMetadata> listAllChildren(IFileMetadata fileMetadata) {
        return mCacheAdapter.listAllChildren(fileMetadata);
    }

    /**
     * An unknown id, or one whose task was never registered, is silently ignored. The true flag
     * asks that a running worker thread be interrupted as well as flagged; work inside the adapter
     * stops only where it checks for that.
     */
    public void cancelOperation(String operationId) {
        if (mOperationTasks.containsKey(operationId)) {
            mOperationTasks.get(operationId).cancel(true);
        }
    }

    /**
     * Executes a task that was registered but not yet run. getPhoneJunkFileInformation and
     * getUsableFileUri depend on this, since they register without executing. An id that is not in
     * the map does nothing.
     */
    public void startOperation(String operationId) {
        if (mOperationTasks.containsKey(operationId)) {
            BaseAdvancedAsyncTask asyncTask = mOperationTasks.get(operationId);
            asyncTask.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        }
    }

    public boolean isShareable(IFileMetadata fileMetadata) {
        return mCacheAdapter.isShareable(fileMetadata);
    }

    public String getShareableFileMimeType(IFileMetadata fileMetadata) {
        return mCacheAdapter.getShareableFileMimeType(fileMetadata);
    }

    public long getMemorySourceFileCount(IFileMetadata fileMetadata) {
        return mCacheAdapter.getMemorySourceFileCount(fileMetadata);
    }

    public boolean isCompressible(IFileMetadata fileMetadata) {
        return mCacheAdapter.isCompressible(fileMetadata);
    }

    /**
     * The generic task runs the lambda on the worker thread; the lambda captures the same id that
     * is returned, so the adapter's callback carries it.
     */
    public String listFavoriteFiles(SortField sortField, SortOrder sortOrder, ISDCallback<FetchedFilesEvent> callback) {
        String id = getRandomId();
        new CacheAdapterAdvancedAsyncTask(id, task -> mCacheAdapter.listFavoriteFiles(id, sortField, sortOrder, callback)).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * The lambda ignores the task argument; only the id, list and callback reach the adapter.
     */
    public String favoriteFile(List<IFileMetadata> fileMetadataList, ISDCallback<FavoritedFileEvent> callback) {
        String id = getRandomId();
        new CacheAdapterAdvancedAsyncTask(id, task -> mCacheAdapter.favoriteFile(id, fileMetadataList, callback)).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String unfavoriteFile(List<IFileMetadata> fileMetadataList, ISDCallback<UnfavoritedFileEvent> callback) {
        String id = getRandomId();
        new CacheAdapterAdvancedAsyncTask(id, task -> mCacheAdapter.unfavoriteFile(id, fileMetadataList, callback)).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * Compress and decompress also pass the running task to the adapter, unlike the favorite calls
     * above.
     */
    public String compressFile(List<IFileMetadata> fileMetadataList, IFileMetadata destinationFileMetadata, ISDCallback<CompressFileEvent> callback) {
        String id = getRandomId();
        new CacheAdapterAdvancedAsyncTask(id, task -> mCacheAdapter.compressFile(task, id, fileMetadataList, destinationFileMetadata, callback)).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String decompressFile(List<IFileMetadata> fileMetadataList, ISDCallback<DecompressFileEvent> callback) {
        String id = getRandomId();
        new CacheAdapterAdvancedAsyncTask(id, task -> mCacheAdapter.decompressFile(task, id, fileMetadataList, callback)).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String getShareableFileUri(IFileMetadata fileMetadata, ISDCallback<ShareableFilePathEvent> pathEventISDCallback) {
        String id = getRandomId();
        new GetShareableFileUriAsyncTask(id, fileMetadata, pathEventISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String getMediaFileUri(IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> uriISDCallback) {
        String id = getRandomId();
        new GetMediaFilePathAdvancedAsyncTask(id, fileMetadata, uriISDCallback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String getMemorySourceInformation(ISDCallback<MemoryInformationEvent> callback, IFileMetadata fileMetadata) {
        String id = getRandomId();
        new GetMemorySourceInformationAsyncTask(id, callback, fileMetadata).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String getMemorySourceDetailInformation(ISDCallback<MemoryDetailInformationEvent> callback, IFileMetadata fileMetadata, boolean isBackup) {
        String id = getRandomId();
        new GetMemorySourceDetailInformationAsyncTask(id, callback, fileMetadata, isBackup).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * mediaTypePath is passed through to the adapter along with the task itself.
     */
    public String getWhatsAppMediaInformation(String mediaTypePath, ISDCallback<WhatsAppMediaInformationEvent> callback, IFileMetadata fileMetadata) {
        String id = getRandomId();
        new GetWhatsAppMediaInformationAsyncTask(id, mediaTypePath, fileMetadata, callback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    // Only registered here; the task is run later through startOperation.
    public String getPhoneJunkFileInformation(PhoneJunkFileType phoneJunkFileType, ISDCallback<PhoneJunkInformationEvent> callback) {
        String id = getRandomId();
        // Built with the id-only constructor, so it runs at the library's default priorities once
        // started.
        GetPhoneJunkFileInformationAsyncTask getPhoneJunkFileInformationAsyncTask = new GetPhoneJunkFileInformationAsyncTask(id, phoneJunkFileType, callback);
        mOperationTasks.put(id, getPhoneJunkFileInformationAsyncTask);
        return id;
    }

    public String getSizeInfo(IFileMetadata fileMetadata, ISDCallback<FolderSizeInfoEvent> callback) {
        String id = getRandomId();
        new GetSizeInfoAsyncTask(id, fileMetadata, callback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String getImageResolution(IFileMetadata fileMetadata, ISDCallback<ImageSizeInfoEvent> callback) {
        String id = getRandomId();
        new GetImageResolution(id, fileMetadata, callback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String setupSocialMediaBackupFolders(IFileMetadata fileMetadata, ISDCallback<SocialMediaSetupBackupFoldersEvent> isdCallback, AppCompatActivity appCompatActivity) {
        String id = getRandomId();
        new SetupSocialMediaBackupFoldersAdvancedAsyncTask(id, fileMetadata, isdCallback, appCompatActivity).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    public String createFile(IFileMetadata fileMetadata, String name, ISDCallback<CreatedFileEvent> metadataISDCallback, AppCompatActivity appCompatActivity, FileAction fileAction) {
        String id = getRandomId();
        new CreateFileAdvancedAsyncTask(id, fileMetadata, name, metadataISDCallback, appCompatActivity, fileAction).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * The callback is typed Void, so it can signal only that the unmount finished, not what it
     * produced.
     */
    public String unmount(IFileMetadata fileMetadata, ISDCallback<Void> callback) {
        String id = getRandomId();
        new UnmountAdvancedAsyncTask(id, fileMetadata, callback).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    /**
     * A random version-4 UUID in its 36-character text form, such as 8-4-4-4-12 hex digits with
     * dashes. Every operation gets its own, so ids never repeat in practice and can key
     * mOperationTasks and events.
     */
    private String getRandomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * LOW and HIGH map to the same names, and NORMAL maps to MEDIUM. A constant not listed leaves
     * null. A null priority makes the switch throw NullPointerException, as any Java switch on a
     * null enum does.
     */
    private ThreadPriority getThreadPriority(Priority priority) {
        ThreadPriority threadPriority = null;
        switch (priority) {
            case LOW: {
                threadPriority = ThreadPriority.LOW;
                break;
            }
            case NORMAL: {
                threadPriority = ThreadPriority.MEDIUM;
                break;
            }
            case HIGH: {
                threadPriority = ThreadPriority.HIGH;
                break;
            }
        }
        return threadPriority;
    }

    /**
     * Mirrors getThreadPriority for the queue side, with the same mapping and the same null
     * behaviour.
     */
    private QueuePriority getQueuePriority(Priority priority) {
        QueuePriority queuePriority = null;
        switch (priority) {
            case LOW: {
                queuePriority = QueuePriority.LOW;
                break;
            }
            case NORMAL: {
                queuePriority = QueuePriority.MEDIUM;
                break;
            }
            case HIGH: {
                queuePriority = QueuePriority.HIGH;
                break;
            }
        }
        return queuePriority;
    }

    /**
     * Common base of every task here. It holds the id and at most one of a single file or a file
     * list, with the other left null by each constructor. Results come back through the adapter's
     * callbacks or bus events, so the task's own result type is Void.
     */
    private abstract class BaseAdvancedAsyncTask extends AdvancedAsyncTask<Void, Void, Void> {
        protected final String mId;
        protected final IFileMetadata mFileMetadata;
        protected final List<IFileMetadata> mFileMetadataList;

        /**
         * No priorities are given to super, so tasks built this way use the library's defaults.
         */
        public BaseAdvancedAsyncTask(String id) {
            mId = id;
            mFileMetadata = null;
            mFileMetadataList = null;
        }

        public BaseAdvancedAsyncTask(String id, IFileMetadata fileMetadata) {
            mId = id;
            mFileMetadata = fileMetadata;
            mFileMetadataList = null;
        }

        public BaseAdvancedAsyncTask(String id, List<IFileMetadata> fileMetadataList) {
            mId = id;
            mFileMetadata = null;
            mFileMetadataList = fileMetadataList;
        }

        /**
         * The only constructor that sets priorities; subclasses that want HIGH pass it here.
         */
        public BaseAdvancedAsyncTask(QueuePriority queuePriority, ThreadPriority threadPriority, String id, IFileMetadata fileMetadata) {
            super(queuePriority, threadPriority);
            mId = id;
            mFileMetadata = fileMetadata;
            mFileMetadataList = null;
        }
    }

    /**
     * Adds the sort, filter and cache-policy values that the listing tasks pass to the adapter.
     */
    private abstract class BaseListFilesAdvancedAsyncTask extends BaseAdvancedAsyncTask {

        protected final SortField mSortField;
        protected final SortOrder mSortOrder;
        protected final FileType mFileType;
        protected final boolean mIsTimeline;
        protected final CacheFetchPolicy mCacheFetchPolicy;

        /**
         * Leaves file, file type and fetch policy null and, through the next constructor, uses
         * HIGH priorities.
         */
        public BaseListFilesAdvancedAsyncTask(String id, SortField sortField, SortOrder sortOrder, boolean isTimeline) {
            this(id, null, sortField, sortOrder, null, isTimeline, null);
        }

        public BaseListFilesAdvancedAsyncTask(String id, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, FileType fileType, boolean isTimeline, CacheFetchPolicy fetchPolicy) {
            // Supplies HIGH queue and thread priority when the caller gives none.
            this(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata, sortField, sortOrder, fileType, isTimeline, fetchPolicy);
        }

        public BaseListFilesAdvancedAsyncTask(QueuePriority queuePriority, ThreadPriority threadPriority, String id, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, FileType fileType, boolean isTimeline, CacheFetchPolicy fetchPolicy) {
            super(queuePriority, threadPriority, id, fileMetadata);
            mSortField = sortField;
            mSortOrder = sortOrder;
            mFileType = fileType;
            mIsTimeline = isTimeline;
            mCacheFetchPolicy = fetchPolicy;
        }
    }

    private class ListFilesRecursivelyAdvancedAsyncTask extends BaseListFilesAdvancedAsyncTask {
        /**
         * This field hides the base class's mFileMetadataList, which stays null for this task; the
         * adapter is given this one.
         */
        private final List<IFileMetadata> mFileMetadataList;
        private final ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback;

        public ListFilesRecursivelyAdvancedAsyncTask(String id, List<IFileMetadata> fileMetadataList, SortField sortField, SortOrder sortOrder, FileType fileType, boolean isTimeline, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
            // No single file and no fetch policy apply to a recursive listing, so both are null.
            super(id, null, sortField, sortOrder, fileType, isTimeline, null);
            mFileMetadataList = fileMetadataList;
            this.fetchedFilesEventISDCallback = fetchedFilesEventISDCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mCacheAdapter.listFilesRecursively(mId, mFileMetadataList, mSortField, mSortOrder, mFileType, mIsTimeline, fetchedFilesEventISDCallback);
            return null;
        }
    }

    private class ListAlbumsAdvancedAsyncTask extends BaseAdvancedAsyncTask {

        /**
         * Holds the same object as the base class's mFileMetadata; the adapter call uses this
         * copy.
         */
        private final IFileMetadata fileMetadata;
        private final SortField sortField;
        private final SortOrder sortOrder;
        private final ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback;

        public ListAlbumsAdvancedAsyncTask(String id, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            this.fileMetadata = fileMetadata;
            this.fetchedFilesEventISDCallback = fetchedFilesEventISDCallback;
            this.sortField = sortField;
            this.sortOrder = sortOrder;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.queryMusicAlbums(mId, fileMetadata, sortField, sortOrder, fetchedFilesEventISDCallback);
            return null;
        }
    }

    private class ListArtistsAdvancedAsyncTask extends BaseAdvancedAsyncTask {

        private final IFileMetadata fileMetadata;
        private final SortField sortField;
        private final SortOrder sortOrder;
        private final ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback;

        public ListArtistsAdvancedAsyncTask(String id, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            this.fileMetadata = fileMetadata;
            this.fetchedFilesEventISDCallback = fetchedFilesEventISDCallback;
            this.sortField = sortField;
            this.sortOrder = sortOrder;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.queryMusicArtists(mId, fileMetadata, sortField, sortOrder, fetchedFilesEventISDCallback);
            return null;
        }
    }

    private class ListAlbumSongsAdvancedAsyncTask extends BaseAdvancedAsyncTask {

        private final ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback;
        private final SortField sortField;
        private final SortOrder sortOrder;
        private final Long albumId;

        public ListAlbumSongsAdvancedAsyncTask(String id, Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            this.fetchedFilesEventISDCallback = fetchedFilesEventISDCallback;
            this.sortField = sortField;
            this.sortOrder = sortOrder;
            this.albumId = albumId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Uses the base class's mFileMetadata, set through super, rather than a field of its
            // own.
            mCacheAdapter.queryMusicAlbumSongs(mId, albumId, mFileMetadata, sortField, sortOrder, fetchedFilesEventISDCallback);
            return null;
        }
    }

    private class ListArtistAlbumSongsAdvancedAsyncTask extends BaseAdvancedAsyncTask {

        private final ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback;
        private final SortField sortField;
        private final SortOrder sortOrder;
        private final Long artistId;
        private final Long albumId;

        public ListArtistAlbumSongsAdvancedAsyncTask(String id, Long artistId, Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            this.fetchedFilesEventISDCallback = fetchedFilesEventISDCallback;
            this.sortField = sortField;
            this.sortOrder = sortOrder;
            this.artistId = artistId;
            this.albumId = albumId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.queryMusicArtistAlbumSongs(mId, artistId, albumId, mFileMetadata, sortField, sortOrder, fetchedFilesEventISDCallback);
            return null;
        }
    }

    private class ListContactsRecursivelyAdvancedAsyncTask extends BaseAdvancedAsyncTask {

        private final ContentResolver contentResolver;
        private final FileType fileType;
        private final ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback;

        public ListContactsRecursivelyAdvancedAsyncTask(String id, ContentResolver contentResolver, FileType fileType, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
            // Id-only base constructor: default priorities and no file; the contacts come from the
            // given ContentResolver.
            super(id);
            this.contentResolver = contentResolver;
            this.fileType = fileType;
            this.fetchedFilesEventISDCallback = fetchedFilesEventISDCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mCacheAdapter.fetchAllContacts(mId, contentResolver, fileType, fetchedFilesEventISDCallback);
            return null;
        }
    }

    private class ListFilesAdvancedAsyncTask extends BaseListFilesAdvancedAsyncTask {
        private final ISDCallback<FetchedFilesEvent> callback;

        /**
         * The one listing task whose priorities come from the caller, via listFiles.
         */
        public ListFilesAdvancedAsyncTask(QueuePriority queuePriority, ThreadPriority threadPriority, String id, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, FileType fileType, boolean isTimeline, CacheFetchPolicy fetchPolicy, ISDCallback<FetchedFilesEvent> callback) {
            super(queuePriority, threadPriority, id, fileMetadata, sortField, sortOrder, fileType, isTimeline, fetchPolicy);
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mCacheAdapter.listFiles(mId, mFileMetadata, mSortField, mSortOrder, mFileType, mIsTimeline, mCacheFetchPolicy, callback);
            return null;
        }
    }

    private class DeleteFileAdvancedAsyncTask extends BaseAdvancedAsyncTask {

        private final CopyOperationTransferStatusType copyOperationTransferStatusType;
        private final ISDCallback<DeletedFileEvent> deletedFileEventISDCallback;
        private final AppCompatActivity transferActivity;
        private final FileTransferService fileTransferService;
        private final List<IFileMetadata> fileMetadataList;

        public DeleteFileAdvancedAsyncTask(String id, List<IFileMetadata> fileMetadataList, CopyOperationTransferStatusType copyOperationTransferStatusType, ISDCallback<DeletedFileEvent> deletedFileEventISDCallback, AppCompatActivity transferActivity, FileTransferService fileTransferService) {
            // The base file is null; the files to delete are kept in this class's own field.
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, null);
            this.copyOperationTransferStatusType = copyOperationTransferStatusType;
            this.deletedFileEventISDCallback = deletedFileEventISDCallback;
            this.transferActivity = transferActivity;
            this.fileTransferService = fileTransferService;
            this.fileMetadataList = fileMetadataList;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Passes itself so the adapter has the registered task that cancelOperation would
            // cancel.
            mCacheAdapter.deleteFile(this, mId, fileMetadataList, copyOperationTransferStatusType, deletedFileEventISDCallback, transferActivity, fileTransferService);
            return null;
        }
    }

    private class MoveFileAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        private final LinkedHashMap<IFileMetadata, IFileMetadata> mFileMetadataList;
        private final CopyOperationTransferStatusType copyOperationTransferStatusType;
        private final ISDCallback<MovedFileEvent> movedFileEventISDCallback;
        private final FileTransferActivity transferActivity;
        private final List<IFileMetadata> fileMetadataDirectoryList;
        private final FileTransferService fileTransferService;

        public MoveFileAdvancedAsyncTask(String id, LinkedHashMap<IFileMetadata, IFileMetadata> fileMetadataList, CopyOperationTransferStatusType copyOperationTransferStatusType, ISDCallback<MovedFileEvent> movedFileEventISDCallback, FileTransferActivity transferActivity, List<IFileMetadata> fileMetadataDirectoryList, FileTransferService fileTransferService) {
            // Sources and destinations stay in their LinkedHashMap order.
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, null);
            mFileMetadataList = fileMetadataList;
            this.copyOperationTransferStatusType = copyOperationTransferStatusType;
            this.movedFileEventISDCallback = movedFileEventISDCallback;
            this.transferActivity = transferActivity;
            this.fileMetadataDirectoryList = fileMetadataDirectoryList;
            this.fileTransferService = fileTransferService;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.moveFile(this, mId, mFileMetadataList, copyOperationTransferStatusType, movedFileEventISDCallback, transferActivity, fileMetadataDirectoryList, fileTransferService);
            return null;
        }
    }

    private class CopyFileAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        private final CopyOperationTransferStatusType mCopyOperationTransferStatusType;
        private final ISDCallback<CopiedFileEvent> copyFileCallbackISDCallback;
        private final AppCompatActivity transferActivity;
        private final LinkedHashMap<IFileMetadata, IFileMetadata> fileMetadataList;
        private final Service service;

        public CopyFileAdvancedAsyncTask(String id, LinkedHashMap<IFileMetadata, IFileMetadata> fileMetadataList, CopyOperationTransferStatusType copyOperationTransferStatusType, ISDCallback<CopiedFileEvent> copyFileCallbackISDCallback, AppCompatActivity transferActivity, Service service) {
            // Like move and delete, the copy runs at HIGH priority.
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, null);
            mCopyOperationTransferStatusType = copyOperationTransferStatusType;
            this.copyFileCallbackISDCallback = copyFileCallbackISDCallback;
            this.transferActivity = transferActivity;
            this.fileMetadataList = fileMetadataList;
            this.service = service;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.copyFile(this, mId, fileMetadataList, mCopyOperationTransferStatusType, copyFileCallbackISDCallback, transferActivity, service);
            return null;
        }
    }

    private class DownloadFileAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        private final IFileMetadata destinationFileMetadata;
        private final SocialMediaMemorySource socialMediaMemorySource;
        private final ISDCallback<CompletedSocialMediaTransferEvent> eventISDCallback;
        private final AppCompatActivity transferActivity;
        private final Service service;
        private final List<SocialMediaItem> backUpItems;

        public DownloadFileAdvancedAsyncTask(String id, List<SocialMediaItem> backUpItems, IFileMetadata destinationFileMetadata, SocialMediaMemorySource socialMediaMemorySource, ISDCallback<CompletedSocialMediaTransferEvent> eventISDCallback, AppCompatActivity transferActivity, Service service) {
            // Unlike copy, move and delete, the download uses the default priorities.
            super(id);
            this.backUpItems = backUpItems;
            this.destinationFileMetadata = destinationFileMetadata;
            this.socialMediaMemorySource = socialMediaMemorySource;
            this.eventISDCallback = eventISDCallback;
            this.transferActivity = transferActivity;
            this.service = service;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.downloadFile(this, mId, backUpItems, destinationFileMetadata, socialMediaMemorySource, eventISDCallback, transferActivity, service);
            return null;
        }
    }

    private class CopyContactAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        private final int numberOfContacts;
        private final IFileMetadata mDestinationFileMetadata;
        private final ISDCallback<CopiedFileEvent> copiedFileEventISDCallback;
        private final AppCompatActivity appCompatActivity;
        private CopyOperationTransferStatusType mCopyOperationTransferStatusType;
        private final Service service;

        public CopyContactAdvancedAsyncTask(String id, int numberOfContacts,
                                            IFileMetadata destinationFileMetadata,
                                            CopyOperationTransferStatusType copyOperationTransferStatusType,
                                            ISDCallback<CopiedFileEvent> copiedFileEventISDCallback,
                                            AppCompatActivity appCompatActivity,
                                            Service service) {
            // Default priorities; the only file kept is the destination, in this class's own
            // field.
            super(id);
            mDestinationFileMetadata = destinationFileMetadata;
            mCopyOperationTransferStatusType = copyOperationTransferStatusType;
            this.numberOfContacts = numberOfContacts;
            this.copiedFileEventISDCallback = copiedFileEventISDCallback;
            this.appCompatActivity = appCompatActivity;
            this.service = service;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The running task is passed in, as with the other registered transfers.
            mCacheAdapter.copyContact(this, mId,
                    numberOfContacts,
                    mDestinationFileMetadata,
                    mCopyOperationTransferStatusType, copiedFileEventISDCallback, appCompatActivity, service);
            return null;
        }
    }

    /**
     * Lower-case class name kept as it stands; it matches the public method that builds it.
     */
    private class getBackupMapperFilesFromOldSMZ extends BaseAdvancedAsyncTask {
        private final ISDCallback<FetchedBackupMapperFilesEvent> eventISDCallback;

        public getBackupMapperFilesFromOldSMZ(String id, ISDCallback<FetchedBackupMapperFilesEvent> eventISDCallback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, null);
            this.eventISDCallback = eventISDCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.getBackupMapperFilesFromOldSMZ(mId, eventISDCallback);
            return null;
        }
    }

    private class GetBackupMapperFiles extends BaseAdvancedAsyncTask {
        private final ISDCallback<FetchedBackupMapperFilesEvent> eventISDCallback;

        public GetBackupMapperFiles(String id, ISDCallback<FetchedBackupMapperFilesEvent> eventISDCallback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, null);
            this.eventISDCallback = eventISDCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mCacheAdapter.getBackupMapperFiles(mId, eventISDCallback);
            return null;
        }
    }

    private class RenameFileAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        private final String mNewName;
        private final ISDCallback<RenamedFileEvent> renamedFileEventISDCallback;
        private final AppCompatActivity appCompatActivity;

        public RenameFileAdvancedAsyncTask(String id, IFileMetadata fileMetadata, String newName, ISDCallback<RenamedFileEvent> renamedFileEventISDCallback, AppCompatActivity appCompatActivity) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            mNewName = newName;
            this.renamedFileEventISDCallback = renamedFileEventISDCallback;
            this.appCompatActivity = appCompatActivity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mCacheAdapter.renameFile(mId, mFileMetadata, mNewName, renamedFileEventISDCallback, appCompatActivity);
            return null;
        }
    }

    /**
     * Runs at default priorities, unlike rename and create, which use HIGH.
     */
    private class TestWritePermissionsAdvancedAsyncTask extends BaseAdvancedAsyncTask {

        private final ISDCallback<TestWritePermissionsEvent> metadataISDCallback;
        private final AppCompatActivity appCompatActivity;

        public TestWritePermissionsAdvancedAsyncTask(String id, IFileMetadata fileMetadata, ISDCallback<TestWritePermissionsEvent> metadataISDCallback, AppCompatActivity appCompatActivity) {
            super(id, fileMetadata);
            this.metadataISDCallback = metadataISDCallback;
            this.appCompatActivity = appCompatActivity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mCacheAdapter.testWritePermissions(mId, mFileMetadata, metadataISDCallback, appCompatActivity);
            return null;
        }
    }

    private class SetupBackupFoldersAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        private final ISDCallback<SetupBackupFoldersEvent> setupBackupFoldersEventISDCallback;
        private final AppCompatActivity appCompatActivity;
        private final BackupType mBackupType;

        public SetupBackupFoldersAdvancedAsyncTask(String id, IFileMetadata fileMetadata, ISDCallback<SetupBackupFoldersEvent> setupBackupFoldersEventISDCallback, AppCompatActivity appCompatActivity, BackupType mBackupType) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            this.setupBackupFoldersEventISDCallback = setupBackupFoldersEventISDCallback;
            this.appCompatActivity = appCompatActivity;
            this.mBackupType = mBackupType;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mCacheAdapter.setupBackupFolders(mId, mFileMetadata, setupBackupFoldersEventISDCallback, appCompatActivity, mBackupType);
            return null;
        }
    }

    private class UnmountAdvancedAsyncTask extends BaseAdvancedAsyncTask {

        private final ISDCallback<Void> callback;

        public UnmountAdvancedAsyncTask(String id, IFileMetadata fileMetadata, ISDCallback<Void> callback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.unmount(mId, mFileMetadata, callback);
            return null;
        }
    }

    private class CreateFileAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        private final String mNewName;
        private final ISDCallback<CreatedFileEvent> metadataISDCallback;
        private final AppCompatActivity appCompatActivity;
        private final FileAction fileAction;

        /**
         * fileAction tells the adapter which kind of creation is wanted; the name is passed
         * unchanged.
         */
        public CreateFileAdvancedAsyncTask(String id, IFileMetadata fileMetadata, String newName, ISDCallback<CreatedFileEvent> metadataISDCallback, AppCompatActivity appCompatActivity, FileAction fileAction) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            mNewName = newName;
            this.metadataISDCallback = metadataISDCallback;
            this.appCompatActivity = appCompatActivity;
            this.fileAction = fileAction;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mCacheAdapter.createFile(mId, mFileMetadata, mNewName, metadataISDCallback, appCompatActivity, fileAction);
            return null;
        }
    }

    /**
     * Built by getMediaFileUri; it calls the adapter's getMediaFilePath, not getUsableFilePath.
     */
    private class GetMediaFilePathAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        private final ISDCallback<UsableFilePathEvent> uriISDCallback;

        public GetMediaFilePathAdvancedAsyncTask(String id, IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> uriISDCallback) {
            super(id, fileMetadata);
            this.uriISDCallback = uriISDCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.getMediaFilePath(mId, mFileMetadata, uriISDCallback);
            return null;
        }
    }

    private class GetShareableFileUriAsyncTask extends BaseAdvancedAsyncTask {
        final ISDCallback<ShareableFilePathEvent> pathEventISDCallback;

        public GetShareableFileUriAsyncTask(String id, IFileMetadata fileMetadata, ISDCallback<ShareableFilePathEvent> pathEventISDCallback) {
            super(id, fileMetadata);
            this.pathEventISDCallback = pathEventISDCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.getShareableFileUri(mId, mFileMetadata, pathEventISDCallback);
            return null;
        }
    }

    /**
     * Runs one cache adapter call, which is handed this task, in the background.
     */
    private class CacheAdapterAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        /**
         * Receives the running task, so a lambda can pass it on to the adapter, as compress and
         * decompress do. Fully qualified because Consumer is not imported.
         */
        private final java.util.function.Consumer<AdvancedAsyncTask> mCall;

        public CacheAdapterAdvancedAsyncTask(String id, java.util.function.Consumer<AdvancedAsyncTask> call) {
            super(id);
            mCall = call;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The lambda runs on the worker thread; nothing here catches what it throws.
            mCall.accept(this);
            return null;
        }
    }

    private class DeleteCachedFileAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        public DeleteCachedFileAdvancedAsyncTask(String id, IFileMetadata fileMetadata) {
            super(id, fileMetadata);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // No callback: the adapter is given only the id and the file.
            mCacheAdapter.deleteCachedFile(mId, mFileMetadata);
            return null;
        }
    }

    private class UnmountSocialMediaAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        private final Activity mActivity;
        private final ISDCallback<UnmountedSocialMediaSourceEvent> eventISDCallback;

        public UnmountSocialMediaAdvancedAsyncTask(String id, Activity activity, IFileMetadata fileMetadata, ISDCallback<UnmountedSocialMediaSourceEvent> eventISDCallback) {
            // Default priorities, while the matching mount task uses HIGH.
            super(id, fileMetadata);
            mActivity = activity;
            this.eventISDCallback = eventISDCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.unmountSocialMedia(mId, mActivity, mFileMetadata, eventISDCallback);
            return null;
        }
    }

    private class MountAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        private final Activity mActivity;
        private final MemorySource memorySource;
        private final ISDCallback<MountedSourceEvent> eventISDCallback;

        public MountAdvancedAsyncTask(String id, Activity activity, IFileMetadata fileMetadata, MemorySource memorySource, ISDCallback<MountedSourceEvent> eventISDCallback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            mActivity = activity;
            this.memorySource = memorySource;
            this.eventISDCallback = eventISDCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.mount(mId, mActivity, mFileMetadata, memorySource, eventISDCallback);
            return null;
        }
    }

    private class MountSocialMediaAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        private final Activity mActivity;
        private final ISDCallback<MountedSocialMediaSourceEvent> socialMediaSourceEventISDCallback;

        public MountSocialMediaAdvancedAsyncTask(String id, Activity activity, IFileMetadata fileMetadata, ISDCallback<MountedSocialMediaSourceEvent> socialMediaSourceEventISDCallback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            mActivity = activity;
            this.socialMediaSourceEventISDCallback = socialMediaSourceEventISDCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.mountSocialMedia(mId, mActivity, mFileMetadata, socialMediaSourceEventISDCallback);
            return null;
        }
    }

    private class GetSocialMediaFiles extends BaseAdvancedAsyncTask {

        private ISDCallback<SocialMediaFileFetchEvent> socialMediaFileFetchEventISDCallback;

        public GetSocialMediaFiles(String id, IFileMetadata fileMetadata, ISDCallback<SocialMediaFileFetchEvent> socialMediaFileFetchEventISDCallback) {
            super(id, fileMetadata);
            this.socialMediaFileFetchEventISDCallback = socialMediaFileFetchEventISDCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fetches the social media file through the adapter; the result goes to the callback
            // with this id.
            mCacheAdapter.fetchFile(mId, mFileMetadata, socialMediaFileFetchEventISDCallback);
            return null;
        }
    }

    private class SetupSocialMediaBackupFoldersAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        private final ISDCallback<SocialMediaSetupBackupFoldersEvent> isdCallback;
        private final AppCompatActivity appCompatActivity;

        public SetupSocialMediaBackupFoldersAdvancedAsyncTask(String id, IFileMetadata fileMetadata, ISDCallback<SocialMediaSetupBackupFoldersEvent> isdCallback, AppCompatActivity appCompatActivity) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            this.appCompatActivity = appCompatActivity;
            this.isdCallback = isdCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.setupSocialMediaBackupFolders(mId, mFileMetadata, isdCallback, appCompatActivity);
            return null;
        }
    }

    private class importContactsAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        private final File contactFile;
        private final ContentResolver contentResolver;
        private final ISDCallback<FinishedContactRestoreEvent> eventISDCallback;
        private final Service service;

        public importContactsAdvancedAsyncTask(String id, File contactFile, ContentResolver contentResolver, ISDCallback<FinishedContactRestoreEvent> eventISDCallback, Service service) {
            // Default priorities; the contact file and the resolver go to the adapter unchanged.
            super(id);
            this.contactFile = contactFile;
            this.contentResolver = contentResolver;
            this.eventISDCallback = eventISDCallback;
            this.service = service;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mCacheAdapter.importContacts(mId, contactFile, contentResolver, eventISDCallback, service);
            return null;
        }
    }

    private class GetMemorySourceInformationAsyncTask extends BaseAdvancedAsyncTask {
        private final ISDCallback<MemoryInformationEvent> callback;

        public GetMemorySourceInformationAsyncTask(String id, ISDCallback<MemoryInformationEvent> callback, IFileMetadata fileMetadata) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Callback comes before the file here, matching the adapter's argument order.
            mCacheAdapter.getMemorySourceInformation(mId, callback, mFileMetadata);
            return null;
        }
    }

    private class GetMemorySourceDetailInformationAsyncTask extends BaseAdvancedAsyncTask {
        private final ISDCallback<MemoryDetailInformationEvent> callback;
        private final boolean isBackup;

        public GetMemorySourceDetailInformationAsyncTask(String id, ISDCallback<MemoryDetailInformationEvent> callback, IFileMetadata fileMetadata, boolean isBackup) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            this.callback = callback;
            this.isBackup = isBackup;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // isBackup is passed through unchanged to the adapter's detail query.
            mCacheAdapter.getMemorySourceDetailInformation(mId, callback, mFileMetadata, isBackup);
            return null;
        }
    }

    private class GetMemorySourceAndDetailInformationAsyncTask extends BaseAdvancedAsyncTask {
        private final ISDCallback<MemoryInfoModel> infoModelISDCallback;

        public GetMemorySourceAndDetailInformationAsyncTask(String id, IFileMetadata fileMetadata, ISDCallback<MemoryInfoModel> infoModelISDCallback) {
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            this.infoModelISDCallback = infoModelISDCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Like the two activity-result tasks, this one does not pass mId to the adapter, so
            // the callback's result carries no operation id from here.
            mCacheAdapter.getMemorySourceAndDetailInformation(mFileMetadata, infoModelISDCallback);
            return null;
        }
    }

    private class GetWhatsAppMediaInformationAsyncTask extends BaseAdvancedAsyncTask {
        private final String mediaTypePath;
        private final ISDCallback<WhatsAppMediaInformationEvent> callback;

        public GetWhatsAppMediaInformationAsyncTask(String id, String mediaTypePath, IFileMetadata fileMetadata, ISDCallback<WhatsAppMediaInformationEvent> callback) {
            super(id, fileMetadata);
            this.mediaTypePath = mediaTypePath;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Passes itself, so the adapter works with this task object along with the id.
            mCacheAdapter.getWhatsAppMediaInformation(this, mId, mediaTypePath, mFileMetadata, callback);
            return null;
        }
    }

    private class GetPhoneJunkFileInformationAsyncTask extends BaseAdvancedAsyncTask {

        private final PhoneJunkFileType mPhoneJunkFileType;
        private final ISDCallback<PhoneJunkInformationEvent> callback;

        public GetPhoneJunkFileInformationAsyncTask(String id, PhoneJunkFileType phoneJunkFileType, ISDCallback<PhoneJunkInformationEvent> callback) {
            super(id);
            mPhoneJunkFileType = phoneJunkFileType;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Passes itself to the adapter; this task runs only once startOperation is called with
            // its id.
            mCacheAdapter.getPhoneJunkFileInformation(this, mId, mPhoneJunkFileType, callback);
            return null;
        }
    }

    private class GetSizeInfoAsyncTask extends BaseAdvancedAsyncTask {
        private final ISDCallback<FolderSizeInfoEvent> callback;

        public GetSizeInfoAsyncTask(String id, IFileMetadata fileMetadata, ISDCallback<FolderSizeInfoEvent> callback) {
            super(id, fileMetadata);
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.getSizeInfo(mId, mFileMetadata, callback);
            return null;
        }
    }

    private class GetImageResolution extends BaseAdvancedAsyncTask {
        private final ISDCallback<ImageSizeInfoEvent> callback;

        public GetImageResolution(String id, IFileMetadata fileMetadata, ISDCallback<ImageSizeInfoEvent> callback) {
            super(id, fileMetadata);
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.getImageResolution(mId, mFileMetadata, callback);
            return null;
        }
    }

    private class GetUsableFilePathAdvancedAsyncTask extends BaseAdvancedAsyncTask {

        private final ISDCallback<UsableFilePathEvent> callback;

        public GetUsableFilePathAdvancedAsyncTask(String id, IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> callback) {
            // HIGH priority, although it starts only through startOperation.
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mCacheAdapter.getUsableFilePath(mId, mFileMetadata, callback);
            return null;
        }
    }

    // Only registered here; the task is run later through startOperation.
    public String getUsableFileUri(IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> callback) {
        String id = getRandomId();
        GetUsableFilePathAdvancedAsyncTask usableFilePathAdvancedAsyncTask = new GetUsableFilePathAdvancedAsyncTask(id, fileMetadata, callback);
        mOperationTasks.put(id, usableFilePathAdvancedAsyncTask);
        return id;
    }

    public Uri getThumbnailFileUri(IFileMetadata fileMetadata) {
        return mCacheAdapter.getThumbnailFileUri(fileMetadata);
    }

    /**
     * Writes the thumbnail into the caller's stream; the stream is not closed here.
     */
    public void getThumbnail(Uri fileMetadataUri, OutputStream outputStream) {
        mCacheAdapter.getThumbnail(fileMetadataUri, outputStream);
    }

    public IFileMetadata getCachedFileMetadata(Uri fileMetadataUri) {
        return mCacheAdapter.getFileMetadata(fileMetadataUri);
    }

    /**
     * The returned stream is left to the caller to close; nothing here closes it.
     */
    public InputStream getThumbnailStream(Uri fileMetadataUri) {
        return mCacheAdapter.getThumbnailStream(fileMetadataUri);
    }

    public Uri getThumbnailExternalFileUri(Uri fileMetadataUri) {
        return mCacheAdapter.getThumbnailExternalFileUri(fileMetadataUri);
    }

    public String addLocationInfo(IFileMetadata fileMetadata, String address, double latitude, double longitude) {
        String id = getRandomId();
        // Fire and forget: no callback; the address and coordinates go to the adapter with the id.
        new AddLocationInfoAdvancedAsyncTask(id, fileMetadata, address, latitude, longitude).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
        return id;
    }

    private class onActivityResult extends BaseAdvancedAsyncTask {

        private final IFileMetadata fileMetadata;
        private final int requestCode;
        private final int resultCode;
        private final Intent data;

        public onActivityResult(String id, IFileMetadata fileMetadata, int requestCode, int resultCode, Intent data) {
            // Holds the file both in the base field and in its own field; the adapter call uses
            // its own.
            super(QueuePriority.HIGH, ThreadPriority.HIGH, id, fileMetadata);
            this.fileMetadata = fileMetadata;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.onActivityResult(fileMetadata, requestCode, resultCode, data);
            return null;
        }
    }

    private class onActivityResultSocialMedia extends BaseAdvancedAsyncTask {

        private final IFileMetadata fileMetadata;
        private final int requestCode;
        private final int resultCode;
        private final Intent data;

        public onActivityResultSocialMedia(String id, IFileMetadata fileMetadata, int requestCode, int resultCode, Intent data) {
            // The id-only constructor leaves the base file null; the file is kept only in this
            // class's field.
            super(id);
            this.fileMetadata = fileMetadata;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mCacheAdapter.onActivityResultSocialMedia(fileMetadata, requestCode, resultCode, data);
            return null;
        }
    }

    private class AddLocationInfoAdvancedAsyncTask extends BaseAdvancedAsyncTask {
        final String address;
        final double latitude;
        final double longitude;

        public AddLocationInfoAdvancedAsyncTask(String id, IFileMetadata fileMetadata, String address, double latitude, double longitude) {
            super(id, fileMetadata);
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Latitude and longitude pass through as doubles, unchanged.
            mCacheAdapter.addLocationInfo(mId, mFileMetadata, address, latitude, longitude);
            return null;
        }
    }

    public List<IFileMetadata> getPhotosAndVideos(IFileMetadata fileMetadata, FileType mediaType) {
        return mCacheAdapter.getPhotosAndVideos(fileMetadata, mediaType);
    }

    public int getPhotosAndVideosCount(IFileMetadata fileMetadata, FileType mediaType) {
        return mCacheAdapter.getPhotosAndVideosCount(fileMetadata, mediaType);
    }

    /**
     * Synchronous; fetchFullFileMetaData and keyword go to the adapter as given.
     */
    public List<IFileMetadata> getGeoPhotos(List<IFileMetadata> fileMetadataList, boolean fetchFullFileMetaData, String keyword) {
        return mCacheAdapter.getGeoPhotos(fileMetadataList, fetchFullFileMetaData, keyword);
    }

    public List<MemoryDetailInformation> getMemorySourceInformationDetatils(IFileMetadata fileMetadata) {
        return mCacheAdapter.getMemorySourceInformationDetatils(fileMetadata);
    }

    public List<IFileMetadata> searchFiles(List<IFileMetadata> fileMetadataList, SortField sortField, SortOrder sortOrder, String keyword) {
        // The keyword is lower-cased in the default locale before the search, so "IMG" is searched
        // as "img". A null keyword throws NullPointerException here, before the adapter is called.
        return mCacheAdapter.searchFiles(fileMetadataList, sortField, sortOrder, keyword.toLowerCase());
    }

    public List<IFileMetadata> getParentFileMetadataList(IFileMetadata fileMetadata) {
        return mCacheAdapter.getParentFileMetadataList(fileMetadata);
    }

    public String getBasePathForRoot(IFileMetadata fileMetadata) {
        return mCacheAdapter.getBasePathForRoot(fileMetadata);
    }
    /** Wait time of one accept, between checks for a cancel. */
    private static final int ACCEPT_WAIT_MILLIS = 250;

    /**
     * The socket to the other phone: to the address when it is known, else to the phone that
     * pings this one's port. The other side may start later, so connecting is tried until the
     * timeout.
     */
    private static Socket connectToPeer(AdvancedAsyncTask task, String address, int port, int timeout) throws IOException {
        // Without an address, this side waits for the other phone's ping on the same port and
        // takes that phone's address. The ping socket is closed right away by try-with-resources,
        // and this side then connects back to the other phone on the same port.
        if (address == null) {
            try (Socket ping = acceptPeer(task, port)) {
                address = ping.getInetAddress().getHostAddress();
            }
        }
        // The deadline starts after any ping, so the time spent waiting for a ping is not counted.
        // For example, a timeout of 5000 keeps retrying for about five seconds, each attempt
        // itself allowed up to 5000 ms. A timeout of 0 means one attempt with no connect limit,
        // since Socket.connect treats 0 as waiting without limit.
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(address, port), timeout);
                return socket;
            } catch (IOException e) {
                // A refused or failed attempt is retried after a pause until a cancel or the
                // deadline. The last failure is then rethrown, so the caller's catch posts the
                // error.
                if (task.isCancelled() || System.currentTimeMillis() > end) throw e;
                pause(ACCEPT_WAIT_MILLIS);
            }
        }
    }

    /**
     * If the sleep is interrupted, as cancel(true) may do, the interrupt flag is set again instead
     * of being dropped. Later sleeps then return at once, and the retry loop ends on its next
     * cancel check.
     */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The first phone that connects to the port, until the task is cancelled. */
    private static Socket acceptPeer(AdvancedAsyncTask task, int port) throws IOException {
        // Closing the ServerSocket when this method leaves does not close the accepted socket,
        // which the caller owns and closes.
        try (ServerSocket server = new ServerSocket()) {
            // Set before bind, where it takes effect, so the port can be bound again soon after an
            // earlier listener on it was closed.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(port));
            // accept then returns every 250 ms with SocketTimeoutException, which lets the loop
            // look at isCancelled.
            server.setSoTimeout(ACCEPT_WAIT_MILLIS);
            while (!task.isCancelled()) {
                try {
                    return server.accept();
                } catch (SocketTimeoutException e) {
                    // checks for a cancel, then waits on
                }
            }
            // A SocketTimeoutException is an IOException, so callers handle a cancel through the
            // same catch as a network failure.
            throw new SocketTimeoutException("cancelled");
        }
    }

    /**
     * Shows the transfer screen on the files, sent or received, with the other phone's name and
     * the transfer's time; one screen opens at a time.
     */
    private static synchronized void showShareTransfer(Context context, FileAction action, List<IFileMetadata> files, String otherName, long time) {
        // Posted sticky so the screen started below can pick up the file list whenever it
        // subscribes.
        ShareTransferManagerEvent shown = new ShareTransferManagerEvent(files);
        EventBus.getDefault().postSticky(shown);
        Intent intent = new Intent(context, ShareTranferActivity.class);
        // Needed because the context may be something other than an Activity, and Android requires
        // a new task for starts from such contexts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fileAction", action);
        intent.putExtra("fileCount", files.size());
        intent.putExtra("fileTransferDestination", otherName);
        intent.putExtra("deviceTime", time);
        context.startActivity(intent);
        // the files go once the transfer screen has taken them, to follow their progress
        for (int wait = 0; wait < 50 && EventBus.getDefault().getStickyEvent(ShareTransferManagerEvent.class) == shown; wait++) {
            pause(100);
        }
    }

    private static void postShareError(String id, Exception e) {
        // Logged with the id, so a failed share can be matched to the returned id.
        Timber.e(e, "share %s failed", id);
        // Posted non-sticky, carrying a localized message and the id, so only current subscribers
        // see it.
        EventBus.getDefault().post(new ErrorEvent(id,
                new com.valtalix.mz.backend.model.error.Error(BaseApp.getContext().getString(R.string.str_share_failed), id)));
    }

    /**
     * Sending phone: the header, this phone's name, the time and the file list, then each file
     * as CacheAdapter.transferFile writes it; done once the receiver answers.
     */
    private class SendFilesAsyncTask extends BaseAdvancedAsyncTask {
        private final Context context;
        private final String address;
        private final int port;
        private final int timeout;
        private final String header;
        private final String receiverName;

        SendFilesAsyncTask(String id, Context context, List<IFileMetadata> files, String address, int port, int timeout,
                           String header, String receiverName) {
            // The list constructor puts the files in the base mFileMetadataList.
            super(id, files);
            this.context = context;
            this.address = address;
            this.port = port;
            this.timeout = timeout;
            this.header = header;
            this.receiverName = receiverName;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The socket and stream close in reverse order when the block ends, on success or
            // failure. The ObjectOutputStream writes its stream header as soon as it is built,
            // which the receiver's ObjectInputStream constructor waits for.
            try (Socket socket = connectToPeer(this, address, port, timeout);
                 ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream())) {
                String senderName = PreferencesManager.getInstance().getMemoryZoneShareUserName();
                long time = System.currentTimeMillis();
                // The order of these four writes must match the receiver's reads: header, sender
                // name, time as a long, then the list.
                out.writeObject(header);
                out.writeObject(senderName);
                out.writeLong(time);
                // Copied into an ArrayList because the receiver's class filter accepts ArrayList
                // and not other list types. Each element's class, and any serialized class it
                // holds, must also pass that filter.
                out.writeObject(new ArrayList<>(mFileMetadataList));
                // Flushed so the receiver can read the list and open its screen before any file
                // bytes arrive.
                out.flush();
                // Shown before the bytes flow so the screen can follow progress; this may block up
                // to the five-second wait.
                showShareTransfer(context, FileAction.SEND, mFileMetadataList, receiverName, time);
                // The receiver reads, for each file in list order, a String whose last path part
                // names the file, then exactly getSize() bytes. Those bytes must come through this
                // same ObjectOutputStream as block data so they line up with the object reads.
                mCacheAdapter.transferFile(mFileMetadataList, out, senderName, receiverName, time);
                // the receiver answers once it holds every file
                if (socket.getInputStream().read() < 0) throw new IOException("receiver closed");
                // Success is posted only after the receiver's byte; a failure at any step goes to
                // the catch instead.
                EventBus.getDefault().post(new ShareitSuccessEvent(mId));
            } catch (IOException e) {
                postShareError(mId, e);
            }
            return null;
        }
    }

    /**
     * The receiver's half of the handshake: a connection that carries no data and is closed at
     * once. The sender learns the receiver's address from it.
     */
    private class PingServerAsyncTask extends BaseAdvancedAsyncTask {
        private final String address;
        private final int port;
        private final int timeout;

        PingServerAsyncTask(String id, String address, int port, int timeout) {
            super(id);
            this.address = address;
            this.port = port;
            this.timeout = timeout;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Connect is retried until the timeout because the sender may not be listening
                // yet. A null address would make this task wait for a ping itself before
                // connecting.
                connectToPeer(this, address, port, timeout).close();
                EventBus.getDefault().post(new ShareitSuccessEvent(mId));
            } catch (IOException e) {
                postShareError(mId, e);
            }
            return null;
        }
    }

    /**
     * Receiving phone: reads what SendFilesAsyncTask writes into the share folder of the sender
     * and time, each file as long as the list gives its size.
     */
    private class ReceiveFilesAsyncTask extends BaseAdvancedAsyncTask {
        private final Context context;
        private final int port;
        private final String header;

        ReceiveFilesAsyncTask(String id, Context context, int port, String header) {
            super(id);
            this.context = context;
            this.port = port;
            this.header = header;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The ObjectInputStream constructor blocks until the sender's stream header arrives
            // over the accepted socket.
            try (Socket socket = acceptPeer(this, port);
                 ObjectInputStream in = new ObjectInputStream(socket.getInputStream()) {
                     // only what SendFilesAsyncTask writes: a list of file details and their kinds
                     @Override
                     protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                         // Called for every class description in the stream, superclasses
                         // included, which is why Enum is listed next to the enum types
                         // themselves. Strings are read without passing through this check.
                         Class<?> type = super.resolveClass(desc);
                         if (type == ArrayList.class || IFileMetadata.class.isAssignableFrom(type)
                                 || type == Enum.class || type == FileType.class || type == PhoneJunkFileType.class) {
                             return type;
                         }
                         // A class outside the list stops the read with InvalidClassException, an
                         // IOException, so the share fails with an error event. A file class
                         // holding a field of some other serializable type is refused the same
                         // way.
                         throw new InvalidClassException(desc.getName(), "not a share");
                     }
                 }) {
                // The header is checked before anything else is trusted; a different or missing
                // header ends the share.
                if (!header.equals(in.readObject())) throw new IOException("not a share");
                String senderName = (String) in.readObject();
                long time = in.readLong();
                @SuppressWarnings("unchecked")
                List<IFileMetadata> files = (List<IFileMetadata>) in.readObject();
                // Shown before any file is written, so the screen is ready for the progress events
                // below.
                showShareTransfer(context, FileAction.RECEIVE, files, senderName, time);
                WifiDirectUtils wifiDirectUtils = new WifiDirectUtils();
                for (final IFileMetadata file : files) {
                    // Files of the same type in one transfer share a folder chosen from the
                    // sender's name, the type and the sender's time.
                    File folder = wifiDirectUtils.getMemoryZoneShareFolder(senderName, file.getType(), time);
                    // Only the last part of the sent path is used, so a sent "/sdcard/DCIM/a.jpg"
                    // becomes a.jpg inside the share folder. An existing file of that name is
                    // overwritten, since FileOutputStream truncates.
                    File received = new File(folder, new File((String) in.readObject()).getName());
                    boolean copied;
                    try (OutputStream fileOut = new FileOutputStream(received)) {
                        // The bounded wrapper stops after getSize() bytes, so the next file's name
                        // object is not consumed. It is never closed; only fileOut is, which keeps
                        // the socket stream open for the next file.
                        copied = wifiDirectUtils.copyFile(new BoundedInputStream(in, file.getSize()), fileOut, file.getSize(),
                                new IProgressListener() {
                                    @Override
                                    public void onProgressChange(long transferredBytes, long totalBytes) {
                                        // Sticky, so the transfer screen sees the latest progress
                                        // of each file even if it subscribes late.
                                        EventBus.getDefault().postSticky(new ShareTransferManagerUpdatedEvent(file,
                                                new FileTransfer(file, FileTransferStatus.IN_PROGRESS, transferredBytes, totalBytes)));
                                    }
                                });
                    }
                    // Each file ends as COMPLETE or FAILED depending on copyFile's result, and the
                    // loop goes on to the next file either way.
                    EventBus.getDefault().postSticky(new ShareTransferManagerUpdatedEvent(file,
                            new FileTransfer(file, copied ? FileTransferStatus.COMPLETE : FileTransferStatus.FAILED)));
                }
                // Any byte ends the sender's read; the sender treats end of stream instead of a
                // byte as failure.
                socket.getOutputStream().write(1);
                socket.getOutputStream().flush();
                // Posted after the answer byte, so both sides report success for a completed
                // transfer.
                EventBus.getDefault().post(new ShareitSuccessEvent(mId));
            } catch (IOException | ClassNotFoundException e) {
                // Both a bad class or header and a network failure end here, posting one share
                // error under this task's id.
                postShareError(mId, e);
            }
            return null;
        }
    }
}
