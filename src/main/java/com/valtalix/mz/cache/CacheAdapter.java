/*
 * Routes file operations to the storage adapter whose URI scheme matches each file, and keeps a
 * database of cached metadata, favorites, share records and locations beside those adapters.
 * Queryable adapters answer listings and lookups themselves, while listable adapters only list
 * folders, so their results are stored and later reads come from the database. Batch copy, move,
 * delete and download start one job per item, all reporting to one callback sized to the batch,
 * and cross-adapter transfers stage each file locally. Backup setup walks queued path segments,
 * reusing or creating each folder, then waits on a latch for the per-type subfolders.
 */
package com.valtalix.mz.cache;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.valtalix.mz.backend.filetransfer.FileTransferManager;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.backup.vcard.VCardConfig;
import com.valtalix.mz.backend.backup.vcard.VCardEntryCommitter;
import com.valtalix.mz.backend.backup.vcard.VCardEntryConstructor;
import com.valtalix.mz.backend.backup.vcard.VCardInterpreter;
import com.valtalix.mz.backend.backup.vcard.VCardParser_V21;
import com.valtalix.mz.backend.backup.vcard.VCardParser_V30;
import com.valtalix.mz.backend.backup.vcard.VCardSourceDetector;
import com.valtalix.mz.backend.cache.HandledErrorEventCallback;
import com.valtalix.mz.backend.cache.jobs.QueryAdapterJob;
import com.valtalix.mz.backend.cache.jobs.QueryDatabaseJob;
import com.valtalix.mz.backend.core.cloud.onedrive.OneDriveAdapter;
import com.valtalix.mz.backend.core.phone.AppsAdapter;
import com.valtalix.mz.backend.core.phone.ExternalPhoneStorageAdapter;
import com.valtalix.mz.backend.core.phone.InternalPhoneStorageAdapter;
import com.valtalix.mz.backend.core.phone.PhoneStorageAdapter;
import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.CompletedSocialMediaTransferEvent;
import com.valtalix.mz.backend.events.FetchedBackupMapperFilesEvent;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.events.FinishedContactRestoreEvent;
import com.valtalix.mz.backend.events.FolderSizeInfoEvent;
import com.valtalix.mz.backend.events.ImageSizeInfoEvent;
import com.valtalix.mz.backend.events.MountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.SetupBackupFoldersEvent;
import com.valtalix.mz.backend.events.ShareableFilePathEvent;
import com.valtalix.mz.backend.events.SocialMediaBackupFileMetadata;
import com.valtalix.mz.backend.events.SocialMediaFileFetchEvent;
import com.valtalix.mz.backend.events.SocialMediaSetupBackupFoldersEvent;
import com.valtalix.mz.backend.events.TestWritePermissionsEvent;
import com.valtalix.mz.backend.events.UnmountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.events.fileupdate.CompressFileEvent;
import com.valtalix.mz.backend.events.fileupdate.DecompressFileEvent;
import com.valtalix.mz.backend.events.fileupdate.FavoritedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.UnfavoritedFileEvent;
import com.valtalix.mz.backend.interfaces.adapter.ICompressibleAdapter;
import com.valtalix.mz.backend.localytics.LocalyticsConstants;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.backend.utils.MimeTypeUtils;
import com.valtalix.mz.cache.callbacks.fileupdate.UpdatedFileModelCallback;
import org.greenrobot.eventbus.EventBus;
import com.valtalix.mz.ui.events.RefreshNavBarItem;
import com.valtalix.mz.backend.events.fileupdate.CopiedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.CopyFileModelCallback;
import com.valtalix.mz.backend.events.fileupdate.CreatedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.DeletedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.DeleteteFileModelCallback;
import com.valtalix.mz.backend.events.fileupdate.RenamedFileEvent;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IJob;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.ISocialMediaAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IFileDownloaderAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IFileProviderAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IQueryableAdapter;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.model.BackupFileMetadata;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.FileRootMetadata;
import com.valtalix.mz.backend.model.FileTransfer;
import com.valtalix.mz.backend.model.MemoryDetailInformation;
import com.valtalix.mz.backend.model.MemoryDetailInformationEvent;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.model.PhoneJunkInformationEvent;
import com.valtalix.mz.backend.model.ShareCacheItem;
import com.valtalix.mz.backend.model.SocialMediaItem;
import com.valtalix.mz.backend.model.WhatsAppMediaInformationEvent;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.cache.callbacks.CacheCallback;
import com.valtalix.mz.cache.callbacks.ContactModelCallback;
import com.valtalix.mz.cache.callbacks.DownloadFileCallback;
import com.valtalix.mz.cache.callbacks.DownloadFileModelCallback;
import com.valtalix.mz.cache.callbacks.MultipleQueriesCallback;
import com.valtalix.mz.cache.callbacks.QueryCallback;
import com.valtalix.mz.cache.callbacks.fileupdate.CopyFileCallback;
import com.valtalix.mz.cache.callbacks.fileupdate.CreateFileCallback;
import com.valtalix.mz.cache.callbacks.fileupdate.DeleteFileCallback;
import com.valtalix.mz.cache.callbacks.fileupdate.MoveFileCallback;
import com.valtalix.mz.cache.callbacks.fileupdate.MovedFileEvent;
import com.valtalix.mz.cache.callbacks.fileupdate.RenameFileCallback;
import com.valtalix.mz.cache.database.DatabaseHelper;
import com.valtalix.mz.enums.BackupType;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileTransferStatus;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.PhoneJunkFileType;
import com.valtalix.mz.enums.SocialMediaMemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.service.FileTransferService;
import com.valtalix.mz.ui.events.ShareTransferManagerUpdatedEvent;
import com.valtalix.mz.ui.utils.UriUtils;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.WifiDirectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Holds two separate adapter lists: file adapters, used by almost every method, and social media
 * adapters, used only for mounting, fetching and downloading from social sources. The two lookups
 * are independent, so a scheme registered in only one list is invisible to the other lookup.
 */
public class CacheAdapter {
    /**
     * In-memory copy of the favorite URIs, loaded from the database in the constructor.
     * favoriteFile and unfavoriteFile change it together with the database, so isFavorite can
     * answer without a query. Membership uses Uri equality, so a URI that differs in any part from
     * the stored one is not found.
     */
    private Set<Uri> mFavoriteFilesSet;
    /**
     * Searched in list order by getAdapterForFileMetadataUri, and the first adapter whose scheme
     * matches wins. If two adapters share a scheme, the later one is never returned.
     */
    private List<? extends IAdapter> mAdapters;
    private List<? extends ISocialMediaAdapter> mSocialMediaAdapters;
    /**
     * Created on the first getDatabase() call. The constructor makes that call, so the field is
     * already set for the methods below that read mDatabaseHelper directly instead of going
     * through getDatabase().
     */
    private DatabaseHelper mDatabaseHelper;

    /**
     * mAdapters is assigned before the favorites load, and the load goes through getDatabase(),
     * which also creates the helper. Both lists are kept by reference, not copied, so later
     * changes the caller makes to them are seen here.
     */
    public CacheAdapter(ArrayList<? extends IAdapter> adapters, ArrayList<? extends ISocialMediaAdapter> mSocialMediaAdapters) {
        mAdapters = adapters;
        mFavoriteFilesSet = getDatabase().getFavoriteFilesSet();
        this.mSocialMediaAdapters = mSocialMediaAdapters;
    }

    public List<? extends IAdapter> getAdapters() {
        return mAdapters;
    }

    public List<? extends ISocialMediaAdapter> getSocialMediaAdapters() {
        return mSocialMediaAdapters;
    }

    /**
     * A file is cacheable only when an adapter matches its scheme and that adapter's stale time is
     * above zero. Zero and negative values give false, including Long.MIN_VALUE, which
     * hasCacheItemExpired treats as always stale.
     */
    public boolean isCacheable(IFileMetadata fileMetadata) {
        IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        return abstractAdapter != null && abstractAdapter.getStaleTime() > 0;
    }

    /**
     * Any exception during the lookup, such as a NullPointerException from null metadata or a null
     * URI, is logged and turned into null. Callers therefore see only "no adapter" and never an
     * exception from this method.
     */
    public IAdapter getAdapterForFile(IFileMetadata fileMetadata) {
        IAdapter adapterForFile;
        try {
            adapterForFile = getAdapterForFileMetadataUri(fileMetadata.getUri());
        } catch (Exception e) {
            Timber.d("CacheAdapter getAdapterForFile Exception = " + e.toString());
            adapterForFile = null;
        }
        return adapterForFile;
    }

    /**
     * Works like getAdapterForFile, but over the social media list, and exceptions are swallowed
     * without a log line.
     */
    private ISocialMediaAdapter getAdapterForSocialMediaFile(IFileMetadata fileMetadata) {
        ISocialMediaAdapter adapterForSocialMediaFile;
        try {
            adapterForSocialMediaFile = getAdapterForSocialMediaFileMetadataUri(fileMetadata.getUri());
        } catch (Exception e) {
            adapterForSocialMediaFile = null;
        }
        return adapterForSocialMediaFile;
    }

    /**
     * Schemes are compared without regard to case, so a URI in another case still matches. For a
     * URI with no scheme, equalsIgnoreCase receives null and returns false for every adapter, so
     * the result is null.
     */
    private IAdapter getAdapterForFileMetadataUri(Uri fileMetadataUri) {
        for (IAdapter adapter : mAdapters) {
            if (adapter.getScheme().equalsIgnoreCase(fileMetadataUri.getScheme())) {
                return adapter;
            }
        }

        return null;
    }

    private ISocialMediaAdapter getAdapterForSocialMediaFileMetadataUri(Uri fileMetadataUri) {
        for (ISocialMediaAdapter adapter : mSocialMediaAdapters) {
            if (adapter.getScheme().equalsIgnoreCase(fileMetadataUri.getScheme())) {
                return adapter;
            }
        }

        return null;
    }

    /**
     * Reads only the in-memory set and makes no database query.
     */
    public boolean isFavorite(Uri fileMetadataUri) {
        return mFavoriteFilesSet.contains(fileMetadataUri);
    }

    /**
     * An unknown scheme reports unmounted, the same answer as a known adapter that is not mounted.
     */
    public boolean isMounted(IFileMetadata fileMetadata) {
        IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        return abstractAdapter != null && abstractAdapter.isMounted();
    }

    public boolean isSocialMediaMounted(IFileMetadata fileMetadata) {
        ISocialMediaAdapter abstractAdapter = getAdapterForSocialMediaFile(fileMetadata);
        return abstractAdapter != null && abstractAdapter.isMounted();
    }

    /**
     * Only listable adapters receive the result. For queryable-only adapters and unknown schemes
     * the result is dropped without any report.
     */
    public void onActivityResult(IFileMetadata fileMetadata, int requestCode, int resultCode, Intent data) {
        IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null && abstractAdapter instanceof IListableAdapter) {
            ((IListableAdapter) abstractAdapter).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Any matched social adapter gets the result with no interface check, because
     * ISocialMediaAdapter itself exposes onActivityResult.
     */
    public void onActivityResultSocialMedia(IFileMetadata fileMetadata, int requestCode, int resultCode, Intent data) {
        ISocialMediaAdapter abstractAdapter = getAdapterForSocialMediaFile(fileMetadata);
        if (abstractAdapter != null) {
            abstractAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean requiresInternetConnection(IFileMetadata fileMetadata) {
        IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        return abstractAdapter != null && abstractAdapter.requiresInternetConnection();
    }

    /**
     * Lists one folder by one of three routes. Queryable adapters are asked directly, and
     * fetchPolicy is ignored. Listable adapters follow fetchPolicy: cache only reads the database,
     * ignore cache lists from the adapter, and update-if-expired lists from the adapter when the
     * folder has no cache row or its row is stale. An adapter of neither kind receives no call,
     * and the callback is never invoked.
     */
    public void listFiles(String id, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, FileType fileType, boolean isTimeline, CacheFetchPolicy fetchPolicy, final ISDCallback<FetchedFilesEvent> isdCallback) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        // An unknown or unmounted source returns here without touching the callback, so a caller
        // waiting on isdCallback gets no reply.
        if (abstractAdapter == null || !abstractAdapter.isMounted()) return;
        // A root folder gets a cache row before any listing. Later parent or root lookups in the
        // database, such as those in transferFile and favoriteFile, then have a row to find.
        if (fileMetadata instanceof FileRootMetadata) {
            tryStoreRoot((FileRootMetadata) fileMetadata);
        }
        // One QueryCallback carries the id, sort and timeline settings to whichever route answers
        // below, so the caller gets the same event type from every route.
        final QueryCallback queryCallback = new QueryCallback(id, sortField, sortOrder, isTimeline, isdCallback);
        if (abstractAdapter instanceof IQueryableAdapter) {
            final IQueryableAdapter adapter = (IQueryableAdapter) abstractAdapter;
            adapter.queryFiles(fileMetadata, sortField, sortOrder, false, fileType, isTimeline, queryCallback, false, false);
        } else if (abstractAdapter instanceof IListableAdapter) {
            final IListableAdapter adapter = (IListableAdapter) abstractAdapter;
            // fetchPolicy must not be null, because a switch on a null enum throws
            // NullPointerException.
            switch (fetchPolicy) {
                case USE_CACHE_ONLY:

                    listFilesFromCache(fileMetadata, sortField, sortOrder, fileType, isTimeline, queryCallback);
                    break;
                case IGNORE_CACHE:
                    listFilesFromAdapter(fileMetadata, sortField, sortOrder, fileType, isTimeline, adapter, queryCallback);
                    break;
                case UPDATE_IF_EXPIRED:
                    CacheItem cacheItem;
                    // Example: with a stale time of 60000 ms and a row cached at t=1000, reads
                    // come from the cache until now passes 61000, and after that the folder is
                    // listed from the adapter again. A root row stored by tryStoreRoot with
                    // Long.MIN_VALUE gives Long.MIN_VALUE + 60000, which is far below any clock
                    // value, so the first visit always lists from the adapter.
                    cacheItem = getDatabase().fetchCacheItem(fileMetadata.getUri());
                    if (cacheItem == null || hasCacheItemExpired(abstractAdapter, cacheItem)) {
                        listFilesFromAdapter(fileMetadata, sortField, sortOrder, fileType, isTimeline, adapter, queryCallback);
                    } else {
                        listFilesFromCache(fileMetadata, sortField, sortOrder, fileType, isTimeline, queryCallback);
                    }
                    break;
            }
        }

    }

    /**
     * Inserts a root row only when none exists, so an existing row keeps its real timestamp. The
     * new row's Long.MIN_VALUE timestamp makes it read as expired under any finite stale time.
     */
    private void tryStoreRoot(FileRootMetadata fileRootMetadata) {
        if (getDatabase().fetchCacheItem(fileRootMetadata.getUri()) == null) {
            // Long.MIN_VALUE is the timestamp the listing path treats as "never fetched".
            getDatabase().insertCacheItem(new CacheItem(fileRootMetadata, Long.MIN_VALUE));
        }
    }

    public boolean isDestinationAble(IFileMetadata fileMetadata) {
        IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        return abstractAdapter != null && abstractAdapter.isDestinationAble();
    }

    /**
     * Sends the files over one shared object stream. For each file it writes a name object and
     * then the bytes through WifiDirectUtils, and posts sticky transfer events for progress,
     * completion and failure. The catch sits inside the loop, so a failure on one file is reported
     * and the next file is still attempted. After a successful copy, a share record is stored
     * under the root of the source folder. The root is found through the parent folder's cache
     * row, or through fetchRootCacheItem when the parent has no row.
     */
    public void transferFile(final List<IFileMetadata> fileMetadataList, ObjectOutputStream objos, String sendingDeviceName, String receivingDeviceName, long timeOfTransfer)
    {
        for (final IFileMetadata fileMetadata : fileMetadataList)
        {
            InputStream inputStream = null;
            try
            {
                // For an unknown scheme adapter is null. The getInputStream call below then
                // throws, and the catch posts FAILED for this file.
                IAdapter adapter = getAdapterForFile(fileMetadata);

                // App entries are named getName() plus ".apk". Every other type is named by the
                // last segment of its URI path.
                if (fileMetadata.getType() == FileType.APPS)
                {
                    objos.writeObject(fileMetadata.getName() + ".apk");
                    objos.flush();
                }
                else
                {
                    // Splits the path on File.separator, which is / on Android. Example:
                    // /a/b/photo.jpg gives ["", "a", "b", "photo.jpg"], and photo.jpg is sent.
                    // Java's split drops trailing empty strings, so /a/b/ sends b.
                    String[] uriArray = fileMetadata.getUri().getPath().split(File.separator);
                    objos.writeObject(uriArray[uriArray.length - 1]);
                    objos.flush();
                }

                inputStream = adapter.getInputStream(fileMetadata);
                WifiDirectUtils wifiDirectUtils = new WifiDirectUtils();
                // copyFile returns whether the copy finished. Each progress update is posted as a
                // sticky event, so EventBus keeps the latest state for subscribers that register
                // later.
                boolean copied = wifiDirectUtils.copyFile(inputStream, objos, fileMetadata.getSize(), new IProgressListener()
                {
                    @Override
                    public void onProgressChange(long transferredBytes, long totalBytes)
                    {
                        EventBus.getDefault().postSticky(new ShareTransferManagerUpdatedEvent(fileMetadata, new FileTransfer(fileMetadata, FileTransferStatus.IN_PROGRESS, transferredBytes, totalBytes)));
                    }
                });
                if (copied)
                {
                    EventBus.getDefault().postSticky(new ShareTransferManagerUpdatedEvent(fileMetadata, new FileTransfer(fileMetadata, FileTransferStatus.COMPLETE)));
                    // The parent folder's row is looked up first, because that row stores the root
                    // URI for the files listed under it.
                    Uri uri = com.valtalix.mz.utils.UriUtils.removeLastPathSegment(fileMetadata.getUri());
                    CacheItem cacheItem = getDatabase().fetchCacheItem(uri);
                    if (cacheItem != null)
                    {
                        Uri rootUri = cacheItem.getRootUri();
                        // If the row has no root URI, the row's own URI is used as the root.
                        if (rootUri == null)
                        {
                            rootUri = cacheItem.getFileMetadata().getUri();
                        }
                        ShareCacheItem shareCacheItem = new ShareCacheItem(fileMetadata, PreferencesManager.getInstance().getMemoryZoneShareUserName(), receivingDeviceName, timeOfTransfer, rootUri);
                        getDatabase().insertShareCacheItem(shareCacheItem);

                    }
                    else
                    {
                        // Used only when the parent has no cache row. If this lookup also returns
                        // null, no share record is written for the file, although it was still
                        // sent.
                        cacheItem = getDatabase().fetchRootCacheItem(fileMetadata.getUri());
                        if (cacheItem != null)
                        {
                            Uri rootUri = cacheItem.getRootUri();
                            if (rootUri == null)
                            {
                                rootUri = cacheItem.getFileMetadata().getUri();
                            }
                            ShareCacheItem shareCacheItem = new ShareCacheItem(fileMetadata, PreferencesManager.getInstance().getMemoryZoneShareUserName(), receivingDeviceName, timeOfTransfer, rootUri);
                            getDatabase().insertShareCacheItem(shareCacheItem);
                        }
                    }
                }
                else
                {
                    // copyFile returned false without throwing. The stream is still closed below.
                    EventBus.getDefault().postSticky(new ShareTransferManagerUpdatedEvent(fileMetadata, new FileTransfer(fileMetadata, FileTransferStatus.FAILED)));
                }
                // Reached only when no exception was thrown. On failure the stream is closed in
                // the catch block.
                if (inputStream != null)
                    inputStream.close();
            }
            catch (Exception e)
            {
                IOUtils.closeQuietly(inputStream);
                EventBus.getDefault().postSticky(new ShareTransferManagerUpdatedEvent(fileMetadata, new FileTransfer(fileMetadata, FileTransferStatus.FAILED)));
            }
        }
    }

    /**
     * Lazy creation. Every later call returns the same helper, so the database state is shared by
     * all methods of one CacheAdapter.
     */
    public DatabaseHelper getDatabase() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper();
        }
        return mDatabaseHelper;
    }

    /**
     * An unknown source gets a not-connected error tagged with the caller's id, so the reply can
     * be matched to its request. A known source answers through its adapter's own callback
     * handling.
     */
    public void getMemorySourceInformation(String s, ISDCallback<MemoryInformationEvent> memoryInformationCallback, IFileMetadata fileMetadata) {
        IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter == null)
            memoryInformationCallback.onError(new Error(BaseApp.getContext().getString(R.string.error_source_not_connected), s));
        else
            abstractAdapter.getMemoryInformation(s, memoryInformationCallback);
    }

    /**
     * Queryable adapters compute the breakdown themselves. For all other adapters it is built from
     * cached rows through the mDatabaseHelper field, which the constructor has set. In both
     * branches onSuccess is called before this method returns, because the list is produced
     * synchronously.
     */
    public void getMemorySourceDetailInformation(String id, ISDCallback<MemoryDetailInformationEvent> memoryDetailInformationEventISDCallback, IFileMetadata fileMetadata, boolean isBackup) {
        IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter == null)
            memoryDetailInformationEventISDCallback.onError(new Error(BaseApp.getContext().getString(R.string.error_source_not_connected), id));
        else {
            List<MemoryDetailInformation> memoryDetailInformationList;
            if (abstractAdapter instanceof IQueryableAdapter) {
                memoryDetailInformationList = ((IQueryableAdapter) abstractAdapter).queryMemorySourceInformation(id, fileMetadata, isBackup);
            } else {
                Cursor cursor = mDatabaseHelper.queryMemorySourceInformation(fileMetadata);
                memoryDetailInformationList = DatabaseUtils.getInstance().memoryDetailInformationCursorToList(cursor, true);
            }
            Log.d("CacheAdapter", "getMemorySourceDetailInformation: " + memoryDetailInformationList.size());
            memoryDetailInformationEventISDCallback.onSuccess(new MemoryDetailInformationEvent(id, memoryDetailInformationList));
        }
    }

    /**
     * Only queryable adapters can answer. For any other adapter the callback is never invoked.
     */
    public void getWhatsAppMediaInformation(AdvancedAsyncTask asyncTask, String id, String basePath, IFileMetadata fileMetadata, ISDCallback<WhatsAppMediaInformationEvent> whatsAppMediaInformationEventISDCallback) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null && abstractAdapter instanceof IQueryableAdapter) {
            IQueryableAdapter queryableAdapter = (IQueryableAdapter) abstractAdapter;
            queryableAdapter.queryWhatsAppMediaInformation(asyncTask, id, basePath, fileMetadata, whatsAppMediaInformationEventISDCallback);
        }
    }

    /**
     * Always uses the internal storage root from DataManager, whatever source the caller is
     * browsing.
     */
    public void getPhoneJunkFileInformation(AdvancedAsyncTask asyncTask, String id, PhoneJunkFileType phoneJunkFileType,
                                            ISDCallback<PhoneJunkInformationEvent> phoneJunkInformationEventISDCallback) {
        IFileMetadata fileMetadata = DataManager.getInstance().getRootForMemorySource(MemorySource.INTERNAL);
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null && abstractAdapter instanceof IQueryableAdapter) {
            IQueryableAdapter queryableAdapter = (IQueryableAdapter) abstractAdapter;
            queryableAdapter.getPhoneJunkFileInformation(asyncTask, id, phoneJunkFileType, phoneJunkInformationEventISDCallback);
        }
    }

    /**
     * Unknown schemes return with no callback. The adapter fills the size event itself.
     */
    public void getSizeInfo(String id, IFileMetadata fileMetadata, ISDCallback<FolderSizeInfoEvent> folderSizeInfoEventISDCallback) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null) {
            abstractAdapter.getSizeInfo(id, fileMetadata, folderSizeInfoEventISDCallback);
        }
    }

    public void getImageResolution(String id, IFileMetadata fileMetadata, ISDCallback<ImageSizeInfoEvent> imageSizeInfoEventISDCallback) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null) {
            abstractAdapter.getImageResolution(id, fileMetadata, imageSizeInfoEventISDCallback);
        }
    }

    /**
     * Serves a listing from database rows only, without contacting the adapter. The rows are as
     * current as the last listing stored for this folder.
     */
    private void listFilesFromCache(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, FileType fileType, boolean isTimeline, QueryCallback queryCallback) {
        SourceCountCursor cursor = getDatabase().queryFiles(fileMetadata, sortField, sortOrder, false, fileType, isTimeline, false);
        queryCallback.onSuccess(cursor);
    }

    /**
     * No callback is made for unknown schemes. Compare getMediaFilePath, which prefers the media
     * URI for queryable adapters.
     */
    public void getUsableFilePath(String id, IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> usableFilePathEventISDCallback) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null) {
            abstractAdapter.getUsableFileUri(id, fileMetadata, usableFilePathEventISDCallback);
        }
    }

    /**
     * The adapter sends its listing to a CacheCallback. That callback is built with the database,
     * the folder, the same query settings listFilesFromCache uses, and queryCallback for the final
     * result.
     */
    private void listFilesFromAdapter(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, FileType fileType, boolean isTimeline, IListableAdapter adapter, QueryCallback queryCallback) {
        CacheCallback cacheCallback = new CacheCallback(getDatabase(), fileMetadata, sortField, sortOrder, false, fileType, isTimeline, queryCallback);
        adapter.listFiles(fileMetadata, cacheCallback);
    }

    public boolean hasCacheItemExpired(IAdapter adapter, CacheItem cacheItem) {
        long staleTime = adapter.getStaleTime();
        // Long.MAX_VALUE: never goes stale
        if (staleTime == Long.MAX_VALUE) {
            return false;
        }
        // Long.MIN_VALUE: always stale
        if (staleTime == Long.MIN_VALUE) {
            return true;
        }
        // Example: with a stale time of 300000 ms and a row cached at 1000000, the row expires
        // once now exceeds 1300000. A stale time of 0 makes a row expire as soon as the clock
        // moves past its timestamp. A very large stale time short of Long.MAX_VALUE can make the
        // long sum wrap to a negative number.
        long cachedAt = cacheItem.getTimestamp();
        long now = System.currentTimeMillis();
        return now > cachedAt + staleTime;
    }

    /**
     * Calls the database's recursive delete for this file's rows. Nothing on the storage source is
     * touched.
     */
    public void deleteCachedFile(String id, IFileMetadata fileMetadata) {
        getDatabase().deleteFileMetadataRecursively(fileMetadata);
    }

    /**
     * Unknown schemes are never shareable, and otherwise the adapter decides per file.
     */
    public boolean isShareable(IFileMetadata fileMetadata) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        return abstractAdapter != null && abstractAdapter.isShareable(fileMetadata);
    }

    /**
     * Returns null for an unknown scheme. Otherwise the type comes from MimeTypeUtils, not from
     * the adapter.
     */
    public String getShareableFileMimeType(IFileMetadata fileMetadata) {
        return getAdapterForFile(fileMetadata) == null ? null : MimeTypeUtils.getInstance().getMimeType(fileMetadata);
    }

    /**
     * For both adapter kinds the count is taken from the database, not from the adapter. Other
     * adapter kinds and unknown schemes give 0.
     */
    public long getMemorySourceFileCount(IFileMetadata fileMetadata) {
        IAdapter adapter = getAdapterForFile(fileMetadata);
        if (adapter != null && (adapter instanceof IQueryableAdapter || adapter instanceof IListableAdapter)) {
            return getDatabase().queryFiles(fileMetadata);
        }
        return 0L;
    }

    /**
     * An adapter counts as compressible only if it implements ICompressibleAdapter. No per-file
     * check is made.
     */
    public boolean isCompressible(IFileMetadata fileMetadata) {
        IAdapter adapter = getAdapterForFile(fileMetadata);
        return adapter != null && adapter instanceof ICompressibleAdapter;
    }

    /**
     * Favorites are read from the database, not the in-memory set. The reply comes on the calling
     * thread.
     */
    public void listFavoriteFiles(String id, SortField sortField, SortOrder sortOrder, ISDCallback<FetchedFilesEvent> callback) {
        callback.onSuccess(new FetchedFilesEvent(id, getDatabase().queryFavoriteFiles(sortField, sortOrder)));
    }

    /**
     * For each file this makes sure a cache row exists, marks the row favorite in the database,
     * adds the URI to the in-memory set, posts a nav bar refresh and records the file in the
     * static favorite-details list. Any exception stops the loop and reports one generic error,
     * and onSuccess is not called. Files handled before the exception stay favorited in both the
     * database and the set.
     */
    public void favoriteFile(String id, List<IFileMetadata> fileMetadataList, ISDCallback<FavoritedFileEvent> callback) {
        List<UpdatedFileModel> favorited = new ArrayList<>();
        try {
            for (IFileMetadata fileMetadata : fileMetadataList) {
                Uri fileMetadataUri = fileMetadata.getUri();
                CacheItem cacheItem = getDatabase().fetchCacheItem(fileMetadataUri);
                // A file with no row of its own gets a new row pointing at its root row's URI. If
                // no root row exists either, rootCacheItem is null, the getFileMetadata call
                // throws, and the catch reports the error.
                if (cacheItem == null) {
                    CacheItem rootCacheItem = getDatabase().fetchRootCacheItem(fileMetadataUri);
                    cacheItem = new CacheItem(fileMetadata, rootCacheItem.getFileMetadata().getUri());
                    getDatabase().insertCacheItem(cacheItem);
                }
                // favoriteItem returns the updated row. Its metadata becomes the new state in the
                // UpdatedFileModel, and the caller's metadata is the old state.
                cacheItem = getDatabase().favoriteItem(fileMetadataUri);

                mFavoriteFilesSet.add(fileMetadataUri);

                favorited.add(new UpdatedFileModel(fileMetadata, cacheItem.getFileMetadata(), null, null));
                // Posted once per file, not once per batch, so a three-file batch sends three
                // refresh events.
                EventBus.getDefault().post(new RefreshNavBarItem());
                // The contains check keeps the static list free of duplicates, and it depends on
                // the metadata's equals method.
                if (LocalyticsConstants.localytics_favoriteDetails != null && !LocalyticsConstants.localytics_favoriteDetails.contains(fileMetadata))
                    LocalyticsConstants.localytics_favoriteDetails.add(fileMetadata);
            }
        } catch (Exception e) {
            callback.onError(ErrorFactory.getInstance().getFileUriGenericError(id));
            return;
        }
        callback.onSuccess(new FavoritedFileEvent(id, favorited));
    }

    /**
     * Mirrors favoriteFile but creates no cache rows. If unfavoriteItem returns null for a URI,
     * the getFileMetadata call below throws and the whole call ends with the generic error. Files
     * before that one stay unfavorited.
     */
    public void unfavoriteFile(String id, List<IFileMetadata> fileMetadataList, ISDCallback<UnfavoritedFileEvent> callback) {
        List<UpdatedFileModel> unfavorited = new ArrayList<>();
        try {
            for (IFileMetadata fileMetadata : fileMetadataList) {
                Uri fileMetadataUri = fileMetadata.getUri();
                CacheItem cacheItem = getDatabase().unfavoriteItem(fileMetadataUri);

                mFavoriteFilesSet.remove(fileMetadataUri);

                unfavorited.add(new UpdatedFileModel(fileMetadata, cacheItem.getFileMetadata(), null, null));
                EventBus.getDefault().post(new RefreshNavBarItem());
                if (LocalyticsConstants.localytics_favoriteDetails != null && LocalyticsConstants.localytics_favoriteDetails.contains(fileMetadata))
                    LocalyticsConstants.localytics_favoriteDetails.remove(fileMetadata);
            }
        } catch (Exception e) {
            callback.onError(ErrorFactory.getInstance().getFileUriGenericError(id));
            return;
        }
        callback.onSuccess(new UnfavoritedFileEvent(id, unfavorited));
    }

    /**
     * Compression happens inside a single adapter. Every source must resolve to the same adapter
     * instance as the destination, and that adapter must implement ICompressibleAdapter. An empty
     * list, an unknown destination or a source on another adapter fails with one compression error
     * before any work starts.
     */
    public void compressFile(AdvancedAsyncTask asyncTask, final String id, List<IFileMetadata> fileMetadataList, final IFileMetadata destinationFileMetadata, final ISDCallback<CompressFileEvent> callback) {
        final IAdapter destinationAdapter = getAdapterForFile(destinationFileMetadata);
        if (fileMetadataList.isEmpty() || destinationAdapter == null || !(destinationAdapter instanceof ICompressibleAdapter)) {
            callback.onError(ErrorFactory.getInstance().getFileCompressionGenericError());
            return;
        }
        for (IFileMetadata fileMetadata : fileMetadataList) {
            // The identity check works because adapters come from the shared list, so two files
            // with the same scheme get the same instance.
            if (getAdapterForFile(fileMetadata) != destinationAdapter) {
                callback.onError(ErrorFactory.getInstance().getFileCompressionGenericError());
                return;
            }
        }
        ((ICompressibleAdapter) destinationAdapter).compressFile(asyncTask, fileMetadataList, destinationFileMetadata, new ISDCallback<IFileMetadata>() {
            @Override
            public void onSuccess(IFileMetadata fileMetadata) {
                // On success, the new archive gets a cache row only if the destination is listable
                // and its folder already has a row. The row carries the Long.MIN_VALUE timestamp
                // and sits under the folder's root, or under the folder itself when the folder row
                // has no root URI.
                CacheItem parentCacheItem = getDatabase().fetchCacheItem(destinationFileMetadata.getUri());
                if (destinationAdapter instanceof IListableAdapter && parentCacheItem != null) {
                    Uri rootUri = parentCacheItem.getRootUri();
                    getDatabase().insertCacheItem(new CacheItem(fileMetadata, Long.MIN_VALUE,
                            rootUri == null ? parentCacheItem.getFileMetadata().getUri() : rootUri));
                }
                callback.onSuccess(new CompressFileEvent(id, fileMetadata));
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        });
    }

    public void decompressFile(AdvancedAsyncTask asyncTask, final String id, List<IFileMetadata> fileMetadataList, final ISDCallback<DecompressFileEvent> callback) {
        // Results are collected in an UpdatedFileModelCallback built with the list length and the
        // id. Its postResponse, below, decides the single final reply.
        final UpdatedFileModelCallback decompressFileCallback = new UpdatedFileModelCallback(fileMetadataList.size(), id) {
            @Override
            protected void postResponse() {
                // Any single success reports the event; errors are reported only when nothing
                // succeeded.
                if (!mUpdatedFileList.isEmpty()) {
                    callback.onSuccess(new DecompressFileEvent(mId, mUpdatedFileList));
                } else {
                    callback.onError(mErrors.get(mErrors.size() - 1));
                }
            }
        };
        for (final IFileMetadata unzipFileMetadata : fileMetadataList) {
            // A non-ZIP entry counts as one error and the loop goes on. Example: for [a.zip,
            // b.txt], b.txt is reported as an error at once, and if a.zip extracts, the aggregate
            // ends with one success and one error.
            if (unzipFileMetadata.getType() != FileType.ZIP) {
                decompressFileCallback.onError(ErrorFactory.getInstance().getFileDecompressionGenericError());
                continue;
            }
            final IAdapter adapter = getAdapterForFile(unzipFileMetadata);
            // An adapter without compression support stops the whole batch.
            if (adapter == null || !(adapter instanceof ICompressibleAdapter)) {
                callback.onError(ErrorFactory.getInstance().getFileCompressionGenericError());
                return;
            }
            // Checked after the adapter check, so a cancel stops new extractions but does not undo
            // earlier ones.
            if (asyncTask.isCancelled()) {
                break;
            }
            ((ICompressibleAdapter) adapter).decompressFile(asyncTask, unzipFileMetadata, new IProgressListener() {
                @Override
                public void onProgressChange(long transferredBytes, long totalBytes) {
                    // Progress is set on the FileTransferManager singleton as an IN_PROGRESS
                    // transfer for the archive, not for the extracted output.
                    FileTransferManager.getInstance().setFileTransfer(new FileTransfer(unzipFileMetadata, FileTransferStatus.IN_PROGRESS, transferredBytes, totalBytes));
                }
            }, new ISDCallback<IFileMetadata>() {
                @Override
                public void onSuccess(IFileMetadata fileMetadata) {
                    // The parent is found by dropping the last URI segment, for example
                    // .../docs/out becomes .../docs. Only a cached parent on a listable adapter
                    // gets a row for the extracted item.
                    CacheItem parentCacheItem = getDatabase().fetchCacheItem(UriUtils.getInstance().removeLastPathSegment(fileMetadata.getUri()));
                    if (adapter instanceof IListableAdapter && parentCacheItem != null) {
                        Uri rootUri = parentCacheItem.getRootUri();
                        getDatabase().insertCacheItem(new CacheItem(fileMetadata, Long.MIN_VALUE,
                                rootUri == null ? parentCacheItem.getFileMetadata().getUri() : rootUri));
                    }
                    // Both adapter slots get the same adapter, because extraction stays inside one
                    // source.
                    decompressFileCallback.onSuccess(new UpdatedFileModel(unzipFileMetadata, fileMetadata, adapter, adapter));
                }

                @Override
                public void onError(Error error) {
                    decompressFileCallback.onError(error);
                }
            });
        }
    }

    /**
     * Returns null for an unknown scheme, otherwise whatever the adapter gives.
     */
    public Uri getThumbnailFileUri(IFileMetadata fileMetadata) {
        final IAdapter adapter = getAdapterForFile(fileMetadata);
        return adapter == null ? null : adapter.getThumbnailFileUri(fileMetadata);
    }

    /**
     * Unknown schemes return with no callback.
     */
    public void unmount(String id, IFileMetadata fileMetadata, ISDCallback<Void> voidISDCallback) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null) {
            abstractAdapter.unmount(voidISDCallback);
        }
    }

    public void getShareableFileUri(String id, IFileMetadata fileMetadata, ISDCallback<ShareableFilePathEvent> pathEventISDCallback) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null) {
            abstractAdapter.getShareableFileUri(id, fileMetadata, pathEventISDCallback);
        }
    }

    /**
     * An unknown scheme gets a device-not-connected error. memorySource and the activity go to the
     * adapter unchanged.
     */
    public void mount(final String id, Activity activity, IFileMetadata fileMetadata, MemorySource memorySource, final ISDCallback<MountedSourceEvent> mountedSourceInformationISDCallback) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter == null) {
            mountedSourceInformationISDCallback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
        } else {
            abstractAdapter.mount(id, activity, memorySource, mountedSourceInformationISDCallback);
        }
    }

    /**
     * Takes a raw URI. For an unknown scheme nothing is written to outputStream and nothing is
     * reported.
     */
    public void getThumbnail(Uri fileMetadataUri, OutputStream outputStream) {
        final IAdapter abstractAdapter = getAdapterForFileMetadataUri(fileMetadataUri);
        if (abstractAdapter != null) {
            abstractAdapter.getThumbnail(fileMetadataUri, outputStream);
        }
    }

    /**
     * Returns null when no adapter matches the scheme.
     */
    public IFileMetadata getFileMetadata(Uri fileMetadataUri) {
        final IAdapter adapter = getAdapterForFileMetadataUri(fileMetadataUri);
        return adapter == null ? null : getFileMetadata(adapter, fileMetadataUri);
    }

    private IFileMetadata getFileMetadata(IAdapter adapter, Uri fileMetadataUri) {
        final IFileMetadata fileMetadata;
        // Queryable adapters resolve the URI themselves. Every other adapter answers only from the
        // cache, so a file that was never listed resolves to null.
        if (adapter instanceof IQueryableAdapter) {
            IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;
            fileMetadata = queryableAdapter.getFileMetadata(fileMetadataUri);
        } else {
            final CacheItem cacheItem = getDatabase().fetchCacheItem(fileMetadataUri);
            fileMetadata = cacheItem == null ? null : cacheItem.getFileMetadata();
        }
        return fileMetadata;
    }

    /**
     * Uses DataManager's metadata lookup, not getFileMetadata here. The result is null when the
     * adapter or the metadata lookup fails.
     */
    public InputStream getThumbnailStream(Uri fileMetadataUri) {
        InputStream thumbnailStream = null;

        IAdapter adapter = getAdapterForFileMetadataUri(fileMetadataUri);
        if (adapter != null) {
            IFileMetadata fileMetadata = DataManager.getInstance().getFileMetadata(fileMetadataUri);
            if (fileMetadata != null) {
                thumbnailStream = adapter.getThumbnailStream(fileMetadata);
            }
        }

        return thumbnailStream;
    }

    /**
     * Same two lookups as getThumbnailStream, and null if either fails.
     */
    public Uri getThumbnailExternalFileUri(Uri fileMetadataUri) {
        Uri uri = null;

        IAdapter adapter = getAdapterForFileMetadataUri(fileMetadataUri);
        if (adapter != null) {
            IFileMetadata fileMetadata = DataManager.getInstance().getFileMetadata(fileMetadataUri);
            if (fileMetadata != null) {
                uri = adapter.getThumbnailExternalFileUri(fileMetadata);
            }
        }

        return uri;
    }

    /**
     * Returns null for an unknown scheme.
     */
    public List<IFileMetadata> listAllChildren(IFileMetadata fileMetadata) {
        List<IFileMetadata> fileMetadataList = null;
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null) {
            // For the OneDrive adapter, the value the adapter returns is discarded. The children
            // are read back from the database right after the call returns, sorted by ID
            // ascending. All other adapters return their own list.
            if (abstractAdapter instanceof OneDriveAdapter) {
                abstractAdapter.listAllChildren(fileMetadata);
                SourceCountCursor cursor = getDatabase().queryFiles(fileMetadata, SortField.ID, SortOrder.ASCENDING, true, null, false, false);
                fileMetadataList = DatabaseUtils.getInstance().fileMetadataCursorToList(cursor, true);
            } else {
                fileMetadataList = abstractAdapter.listAllChildren(fileMetadata);
            }
        }
        return fileMetadataList;

    }

    /**
     * Copies each source and destination pair in map insertion order, either inside one adapter or
     * across two. A pair whose source is a root, whose adapter is unknown or whose adapter is
     * unmounted is reported to its own CopyFileModelCallback as an error, and the loop continues.
     * The CopyFileCallback sized to the map therefore hears from every pair reached before any
     * cancel.
     */
    public void copyFile(AdvancedAsyncTask asyncTask, String id, LinkedHashMap<IFileMetadata, IFileMetadata> fileMetadataList, CopyOperationTransferStatusType copyOperationTransferStatusType, final ISDCallback<CopiedFileEvent> callback, AppCompatActivity fileTransferActivity, Service service) {

        // If the task is already cancelled, the method returns before any callback is built, so
        // nothing is reported.
        if (asyncTask.isCancelled()) return;
        final CopyFileCallback copyFileCallback = new CopyFileCallback(fileMetadataList.size(), id, getDatabase(), copyOperationTransferStatusType, callback);
        final List<IJob> copyFileModelCallbackList = new ArrayList<>();
        boolean isPermissionRefreshed = false;
        for (Map.Entry<IFileMetadata, IFileMetadata> entry : fileMetadataList.entrySet()) {
            if (asyncTask.isCancelled()) break;
            IFileMetadata originalFileMetadata = entry.getKey();
            IFileMetadata destinationFileMetadata = entry.getValue();
            final IAdapter adapter = getAdapterForFile(originalFileMetadata);
            final IAdapter destinationAdapter = getAdapterForFile(destinationFileMetadata);
            // Built before the checks below, so a rejected pair reports through the same per-pair
            // callback that a started job would use.
            CopyFileModelCallback copyFileModelCallback = new CopyFileModelCallback(id, adapter, destinationAdapter, originalFileMetadata, copyOperationTransferStatusType, copyFileCallback, fileTransferActivity, service);
            if (originalFileMetadata instanceof FileRootMetadata) {
                copyFileModelCallback.onError(ErrorFactory.getInstance().getCantPickRootError(id));
                continue;
            }
            if (adapter == null || destinationAdapter == null) {
                copyFileModelCallback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
                continue;
            }
            if (!adapter.isMounted() || !destinationAdapter.isMounted()) {
                copyFileModelCallback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
                continue;
            }
            // The destination's permission flag is refreshed only on the first pair that passes
            // the checks. Later pairs in the batch, even ones aimed at other destination adapters,
            // skip the refresh.
            if (!isPermissionRefreshed) {
                destinationAdapter.refreshPermissionFlag();
                isPermissionRefreshed = true;
            }
            // When both sides use the same adapter, that adapter copies natively, and progress is
            // counted once over the file size.
            if (adapter == destinationAdapter) {
                new CopyFileSameAdapterJob(
                        asyncTask,
                        originalFileMetadata,
                        destinationFileMetadata,
                        adapter,
                        copyFileModelCallback,
                        copyOperationTransferStatusType,
                        fileTransferActivity,
                        service
                ).execute();
                continue;
            }
            // Different adapters need the file staged locally and then uploaded. This job's
            // execute() waits on a latch until its pair finishes, so cross-adapter pairs run one
            // after another on this thread.
            new CopyFileDifferentAdapterJob(
                    asyncTask,
                    originalFileMetadata,
                    destinationFileMetadata,
                    adapter,
                    destinationAdapter,
                    copyOperationTransferStatusType,
                    copyFileModelCallback,
                    fileTransferActivity,
                    service
            ).execute();
        }
    }

    /**
     * Downloads social media items into destinationFileMetadata. Each item gets its own
     * DownloadFileAdapterJob, and all jobs report to one DownloadFileCallback sized to the item
     * list. The social adapter is found from the memory source's root, not from the items.
     */
    public void downloadFile(final AdvancedAsyncTask asyncTask, String id, final List<SocialMediaItem> backUpItems, final IFileMetadata destinationFileMetadata, SocialMediaMemorySource socialMediaSource, final ISDCallback<CompletedSocialMediaTransferEvent> callback, AppCompatActivity fileTransferActivity, Service service) {
        if (asyncTask.isCancelled()) return;
        final DownloadFileCallback downloadFileCallback = new DownloadFileCallback(backUpItems.size(), id, getDatabase(), callback, socialMediaSource);
        IFileMetadata socialMediaRootFile = DataManager.getInstance().getRootForMemorySource(socialMediaSource);
        final ISocialMediaAdapter socialMediaAdapter = getAdapterForSocialMediaFile(socialMediaRootFile);
        final IAdapter destinationAdapter = getAdapterForFile(destinationFileMetadata);
        // Only the social adapter is checked here. If there is none, the reply uses the backup
        // error's message with the caller's id.
        if (socialMediaAdapter == null) {
            callback.onError(new Error(ErrorFactory.getInstance().getBackupError().getMessage(), id));
            return;
        }
        if (asyncTask.isCancelled()) return;
        for (SocialMediaItem socialMediaItem : backUpItems) {
            if (asyncTask.isCancelled()) break;
            // Each per-item callback receives this CacheAdapter, the destination adapter and the
            // activity and service handles, so it can act on the result after the adapter's
            // download.
            DownloadFileModelCallback downloadFileModelCallback = new DownloadFileModelCallback(asyncTask, id, socialMediaAdapter, destinationAdapter, socialMediaItem, destinationFileMetadata, downloadFileCallback, fileTransferActivity, service,this);
            new DownloadFileAdapterJob(
                    id,
                    asyncTask,
                    socialMediaItem,
                    destinationFileMetadata,
                    socialMediaAdapter,
                    downloadFileModelCallback,
                    fileTransferActivity,
                    service
            ).execute();
        }
    }

    /**
     * Uses the same per-pair checks and dispatch as copyFile. Results go to a MoveFileCallback
     * that also receives the directory list and the activity. Unlike copyFile, there is no cancel
     * check before the aggregate callback is built.
     */
    public void moveFile(AdvancedAsyncTask asyncTask, String id, LinkedHashMap<IFileMetadata, IFileMetadata> fileMetadataList, CopyOperationTransferStatusType copyOperationTransferStatusType, ISDCallback<MovedFileEvent> callback, FileTransferActivity fileTransferActivity, List<IFileMetadata> fileMetadataDirectoryList, FileTransferService fileTransferService) {
        final MoveFileCallback moveFileCallback = new MoveFileCallback(fileMetadataList.size(), id, getDatabase(), callback, fileMetadataDirectoryList, fileTransferActivity);
        final List<IJob> copyFileModelCallbackList = new ArrayList<>();
        boolean isPermissionRefreshed = false;
        for (Map.Entry<IFileMetadata, IFileMetadata> entry : fileMetadataList.entrySet()) {
            if (asyncTask.isCancelled())
                break;
            IFileMetadata originalFileMetadata = entry.getKey();
            IFileMetadata destinationFileMetadata = entry.getValue();
            final IAdapter adapter = getAdapterForFile(originalFileMetadata);
            final IAdapter destinationAdapter = getAdapterForFile(destinationFileMetadata);
            CopyFileModelCallback copyFileModelCallback = new CopyFileModelCallback(id, adapter, destinationAdapter, originalFileMetadata, copyOperationTransferStatusType, moveFileCallback, fileTransferActivity, fileTransferService);
            if (originalFileMetadata instanceof FileRootMetadata) {
                copyFileModelCallback.onError(ErrorFactory.getInstance().getCantPickRootError(id));
                continue;
            }
            if (adapter == null || destinationAdapter == null) {
                copyFileModelCallback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
                continue;
            }

            if (!adapter.isMounted() || !destinationAdapter.isMounted()) {
                copyFileModelCallback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
                continue;
            }

            // Both the source and the destination adapter of the first accepted pair get their
            // permission flags refreshed.
            if (!isPermissionRefreshed) {
                adapter.refreshPermissionFlag();
                destinationAdapter.refreshPermissionFlag();
                isPermissionRefreshed = true;
            }

            // A same-adapter move is left to the adapter's own moveFile, with progress counted
            // once over the file size.
            if (adapter == destinationAdapter) {
                new MoveFileSameAdapterJob(
                        asyncTask,
                        originalFileMetadata,
                        destinationFileMetadata,
                        adapter,
                        copyFileModelCallback,
                        copyOperationTransferStatusType,
                        fileTransferActivity,
                        fileTransferService
                ).execute();
                continue;
            }
            // A cross-adapter move copies, then deletes the source. Only the downloader path of
            // this job waits inside the call, so other pairs can start before earlier ones finish.
            new MoveFileDifferentAdapterJob(
                    asyncTask,
                    id,
                    originalFileMetadata,
                    destinationFileMetadata,
                    adapter,
                    destinationAdapter,
                    copyFileModelCallback,
                    fileTransferActivity,
                    copyOperationTransferStatusType,
                    fileTransferService
            ).execute();
        }

    }

    /**
     * Queryable adapters get a media-specific URI lookup. Other adapters fall back to the general
     * usable-file URI.
     */
    public void getMediaFilePath(String id, IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> uriISDCallback) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null) {
            if (abstractAdapter instanceof IQueryableAdapter) {
                ((IQueryableAdapter) abstractAdapter).getMediaFileUri(id, fileMetadata, uriISDCallback);
            } else {
                abstractAdapter.getUsableFileUri(id, fileMetadata, uriISDCallback);
            }
        }
    }

    /**
     * Unknown or unmounted parents return with no callback. CreateFileCallback is built with the
     * adapter, database, id and parent, and it receives the adapter's result.
     */
    public void createFile(String id, IFileMetadata parentFileMetadata, String newName, ISDCallback<CreatedFileEvent> metadataISDCallback, AppCompatActivity fileTransferActivity, FileAction fileAction) {
        final IAdapter abstractAdapter = getAdapterForFile(parentFileMetadata);
        if (abstractAdapter != null && abstractAdapter.isMounted()) {
            CreateFileCallback createFileCallback = new CreateFileCallback(abstractAdapter, getDatabase(), id, parentFileMetadata, metadataISDCallback);
            abstractAdapter.createFile(parentFileMetadata, newName, createFileCallback, fileTransferActivity, fileAction);
        }
    }

    public void renameFile(String id, IFileMetadata fileMetadata, String newName, final ISDCallback<RenamedFileEvent> renamedFileEventISDCallback, AppCompatActivity fileTransferActivity) {
        String pattern = "-/@#$%^&_+=()";
        // The match succeeds only when every character of newName is in the class, so "@#" and
        // "___" are rejected and "a@b" passes. Inside the brackets the leading - and the ^ that is
        // not first are both literal characters.
        boolean specialCharacterFound = newName.matches("[" + pattern + "]+");
        RenameFileCallback renameFileCallback = new RenameFileCallback(getDatabase(), id, fileMetadata, renamedFileEventISDCallback);
        if (specialCharacterFound) {

            renameFileCallback.onError(ErrorFactory.getInstance().getFileRenameGenericError(id));
        } else {

            // Roots are rejected before the adapter lookup. An unknown or unmounted adapter after
            // that check returns with no callback.
            if (fileMetadata instanceof FileRootMetadata) {
                renameFileCallback.onError(ErrorFactory.getInstance().getCantPickRootError(id));
                return;
            }
            final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
            if (abstractAdapter != null && abstractAdapter.isMounted()) {

                abstractAdapter.renameFile(fileMetadata, newName, renameFileCallback, fileTransferActivity);
            }
        }
    }

    /**
     * Deletes each file with one DeleteFileJob per item, all reporting to a DeleteFileCallback
     * sized to the list. A root is reported as an error and skipped. No adapter, or an unmounted
     * adapter, reports one error and breaks the loop, so later files get neither a job nor a
     * report.
     */
    public void deleteFile(AdvancedAsyncTask asyncTask, String id, List<IFileMetadata> fileMetadataList, CopyOperationTransferStatusType copyOperationTransferStatusType, ISDCallback<DeletedFileEvent> deletedFileEventISDCallback, AppCompatActivity fileTransferActivity, FileTransferService fileTransferService) {
        final DeleteFileCallback deleteFileCallback = new DeleteFileCallback(fileMetadataList.size(), getDatabase(), id, deletedFileEventISDCallback);
        boolean isPermissionRefreshed = false;
        for (IFileMetadata originalFileMetadata : fileMetadataList) {
            if (originalFileMetadata instanceof FileRootMetadata) {
                deleteFileCallback.onError(ErrorFactory.getInstance().getCantPickRootError(id));
                continue;
            }
            final IAdapter adapter = getAdapterForFile(originalFileMetadata);
            if (adapter == null) {
                deleteFileCallback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(id));
                break;
            }
            if (!adapter.isMounted()) {
                deleteFileCallback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(id));
                break;
            }
            // Only the first adapter that passes the checks has its permission flag refreshed.
            if (!isPermissionRefreshed) {
                adapter.refreshPermissionFlag();
                isPermissionRefreshed = true;
            }
            DeleteteFileModelCallback deleteteFileModelCallback = new DeleteteFileModelCallback(id, adapter, originalFileMetadata, copyOperationTransferStatusType, deleteFileCallback, fileTransferActivity, fileTransferService);
            new DeleteFileJob(

                    asyncTask,
                    adapter,
                    originalFileMetadata,
                    deleteteFileModelCallback,
                    fileTransferActivity,
                    copyOperationTransferStatusType
            ).execute();
        }

    }

    /**
     * Unknown schemes return with no callback. The adapter decides and replies itself.
     */
    public void testWritePermissions(String id, IFileMetadata fileMetadata, ISDCallback<TestWritePermissionsEvent> metadataISDCallback, AppCompatActivity appCompatActivity) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null) {
            abstractAdapter.testWritePermissions(id, fileMetadata, metadataISDCallback, appCompatActivity);
        }
    }

    /**
     * Makes sure a two-level backup path and its per-type subfolders exist under fileMetadata,
     * then replies with a SetupBackupFoldersEvent. Unknown schemes get no reply.
     */
    public void setupBackupFolders(final String id, IFileMetadata fileMetadata, final ISDCallback<SetupBackupFoldersEvent> setupBackupFoldersEventISDCallback, AppCompatActivity appCompatActivity, BackupType mBackupType) {
        IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null) {
            // Uri.parse on this relative string keeps it as a path. File.separator is / on
            // Android, so getPathSegments yields the two folder names in order.
            Uri filePath = Uri.parse("MemoryZone" + File.separator + "Backup");
            Queue<String> segments = new ArrayDeque<>();
            for (String segment : filePath.getPathSegments()) {
                segments.add(segment);
            }
            // The queue is consumed one segment per listing reply by createBackupPath. The error
            // branch wraps the adapter's error in a one-element list under the id.
            createBackupPath(abstractAdapter, fileMetadata, segments, new HandledErrorEventCallback<BackupFileMetadata>(id) {
                @Override
                public void onSuccess(BackupFileMetadata response) {
                    setupBackupFoldersEventISDCallback.onSuccess(new SetupBackupFoldersEvent(id, response));
                }

                @Override
                public void onError(Error error) {
                    List<Error> mErrors = new ArrayList<>();
                    mErrors.add(error);
                    setupBackupFoldersEventISDCallback.onError(new Error(id, mErrors));
                }
            }, appCompatActivity, mBackupType);
        }
    }

    /**
     * Binds one file's delete to its adapter. Both outcomes are passed unchanged to the per-file
     * DeleteteFileModelCallback, and execute returns when the adapter's deleteFile returns.
     */
    private class DeleteFileJob implements IJob {
        private final IAdapter mAdapter;
        private final IFileMetadata mFileMetadata;
        private final DeleteteFileModelCallback mDeleteFileCallback;
        private final AdvancedAsyncTask advancedAsyncTask;
        private final AppCompatActivity appCompatActivity;
        private final CopyOperationTransferStatusType copyOperationTransferStatusType;

        public DeleteFileJob(AdvancedAsyncTask advancedAsyncTask, IAdapter adapter, IFileMetadata fileMetadata, DeleteteFileModelCallback deleteFileCallback, AppCompatActivity appCompatActivity, CopyOperationTransferStatusType copyOperationTransferStatusType) {
            mAdapter = adapter;
            mFileMetadata = fileMetadata;
            mDeleteFileCallback = deleteFileCallback;
            this.advancedAsyncTask = advancedAsyncTask;
            this.appCompatActivity = appCompatActivity;
            this.copyOperationTransferStatusType = copyOperationTransferStatusType;
        }

        @Override
        public void execute() {
            mAdapter.deleteFile(advancedAsyncTask, mFileMetadata, new ISDCallback<IFileMetadata>() {
                @Override
                public void onSuccess(IFileMetadata response) {
                    mDeleteFileCallback.onSuccess(response);
                }

                @Override
                public void onError(Error error) {
                    mDeleteFileCallback.onError(error);
                }
            }, appCompatActivity);
        }
    }

    /**
     * Hands one pair to the shared adapter's own copyFile, together with the per-pair callback and
     * a progress listener. execute returns when the adapter's call returns, without waiting on a
     * latch.
     */
    private class CopyFileSameAdapterJob implements IJob {
        private final IFileMetadata mOriginalFileMetadata;
        private final IFileMetadata mDestinationFileMetadata;
        private final IAdapter mAdapter;
        private final ISDCallback<IFileMetadata> mCallback;
        private final AdvancedAsyncTask mAsyncTask;
        private final CopyOperationTransferStatusType copyOperationTransferStatusType;
        private final AppCompatActivity fileTransferActivity;
        private final Service service;
        /**
         * Progress is reported only for user-started operations, through the transfer service that
         * runs them, if any.
         */
        private final IProgressListener progressListener = new IProgressListener() {
            @Override
            public void onProgressChange(long bytesDownloaded, long totalBytes) {
                if (copyOperationTransferStatusType == CopyOperationTransferStatusType.USER) {
                    // Example: 30 of 120 bytes is reported as 30 of 120, which is 25%.
                    FileTransferManager.setFileTransfer(service, new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, bytesDownloaded, totalBytes * 1));
                }
            }
        };

        public CopyFileSameAdapterJob(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, IAdapter adapter, ISDCallback<IFileMetadata> callback, CopyOperationTransferStatusType copyOperationTransferStatusType, AppCompatActivity fileTransferActivity, Service service) {
            mOriginalFileMetadata = fileMetadata;
            mDestinationFileMetadata = destinationFileMetadata;
            mAdapter = adapter;
            mCallback = callback;
            mAsyncTask = asyncTask;
            this.copyOperationTransferStatusType = copyOperationTransferStatusType;
            this.fileTransferActivity = fileTransferActivity;
            this.service = service;
        }

        @Override
        public void execute() {
            mAdapter.copyFile(mAsyncTask, mOriginalFileMetadata, mDestinationFileMetadata, mCallback, progressListener, fileTransferActivity);
        }
    }

    /**
     * Copies one item between two adapters. Folders are only created by name on the destination.
     * Files from a provider adapter are fetched as a local File and uploaded. Files from a
     * downloader adapter are first checked against an already complete copy at the destination,
     * then downloaded to a cache-directory temp file and uploaded. execute() blocks on the latch
     * until one of these paths counts it down.
     */
    private class CopyFileDifferentAdapterJob implements IJob {
        private final IFileMetadata mOriginalFileMetadata;
        private final IFileMetadata mDestinationFileMetadata;
        private final IAdapter mAdapter;
        private final IAdapter mDestinationAdapter;
        private final CopyOperationTransferStatusType mCopyOperationTransferStatusType;
        private final ISDCallback<IFileMetadata> mCallback;
        private final AdvancedAsyncTask mAsyncTask;
        /**
         * A count of one means the first countDown releases execute(). Each path must count down
         * once, after its final report to mCallback.
         */
        private CountDownLatch countDownLatch = new CountDownLatch(1);
        private final AppCompatActivity fileTransferActivity;
        private final Service service;
        private final IProgressListener mDownloadToPhoneProgressListener = new IProgressListener() {
            @Override
            public void onProgressChange(long bytesDownloaded, long totalBytes) {
                if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER) {
                    if (mAdapter instanceof PhoneStorageAdapter) {
                        FileTransferManager.setFileTransfer(service, new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, bytesDownloaded, totalBytes * 1));
                    } else {
                        if (mDestinationAdapter instanceof IQueryableAdapter && mAdapter instanceof IListableAdapter) {
                            FileTransferManager.setFileTransfer(service, new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, bytesDownloaded, totalBytes));
                        } else {
                            FileTransferManager.setFileTransfer(service, new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, bytesDownloaded, totalBytes * 2));
                        }
                    }
                }
            }
        };
        /**
         * For a non-phone source, the download fills the first half of a doubled total. Example: a
         * 100-byte file at 40 bytes shows 40 of 200, which is 20%, and a finished download shows
         * 100 of 200, which is 50%. Phone storage sources report against the plain total.
         */
        private final IProgressListener mDownloadProgressListener = new IProgressListener() {
            @Override
            public void onProgressChange(long bytesDownloaded, long totalBytes) {
                if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER) {
                    if (mAdapter instanceof PhoneStorageAdapter) {
                        FileTransferManager.setFileTransfer(service, new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, bytesDownloaded, totalBytes * 1));
                    } else {
                        FileTransferManager.setFileTransfer(service, new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, bytesDownloaded, totalBytes * 2));
                    }
                }
            }
        };
        /**
         * For a non-phone source, the upload continues from the halfway mark. Example: for a
         * 100-byte file, 40 uploaded bytes show 140 of 200, which is 70%, and a finished upload
         * shows 200 of 200. Phone storage sources report against the plain total.
         */
        private final IProgressListener mUploadProgressListener = new IProgressListener() {
            @Override
            public void onProgressChange(long bytesDownloaded, long totalBytes) {
                if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER) {
                    if (mAdapter instanceof PhoneStorageAdapter) {
                        FileTransferManager.setFileTransfer(service, new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, bytesDownloaded, totalBytes * 1));
                    } else {
                        FileTransferManager.setFileTransfer(service, new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, bytesDownloaded + totalBytes, 2 * totalBytes));
                    }
                }
            }
        };


        public CopyFileDifferentAdapterJob(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, IAdapter adapter, IAdapter destinationAdapter, CopyOperationTransferStatusType copyOperationTransferStatusType, ISDCallback<IFileMetadata> callback, AppCompatActivity fileTransferActivity, Service service) {
            mOriginalFileMetadata = fileMetadata;
            mDestinationFileMetadata = destinationFileMetadata;
            mAdapter = adapter;
            mDestinationAdapter = destinationAdapter;
            mCopyOperationTransferStatusType = copyOperationTransferStatusType;
            mCallback = callback;
            mAsyncTask = asyncTask;
            this.fileTransferActivity = fileTransferActivity;
            this.service = service;
        }

        @Override
        public void execute() {
            // A task cancelled before start returns before await(), so execute neither reports nor
            // blocks.
            if (mAsyncTask.isCancelled()) return;
            // For a folder, only the folder itself is created on the destination, named after the
            // source's last URI segment. Its contents are not copied here.
            if (mOriginalFileMetadata.getType() == FileType.FOLDER) {
                if (!mAsyncTask.isCancelled()) {
                    mDestinationAdapter.createFile(mDestinationFileMetadata, mOriginalFileMetadata.getUri().getLastPathSegment(), new ISDCallback<IFileMetadata>() {
                        @Override
                        public void onSuccess(IFileMetadata response) {
                            mCallback.onSuccess(response);
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onError(Error error) {
                            mCallback.onError(error);
                            countDownLatch.countDown();
                        }
                    }, fileTransferActivity, FileAction.COPY_TO);
                }
            } else if (mAdapter instanceof IFileProviderAdapter) {
                if (!mAsyncTask.isCancelled()) {
                    fetchFile((IFileProviderAdapter) mAdapter);
                }
            } else if (mAdapter instanceof IFileDownloaderAdapter) {
                // A destination that can hand out local Files is checked for a finished copy
                // first.
                if (mDestinationAdapter instanceof IFileProviderAdapter) {
                    if (!mAsyncTask.isCancelled()) {
                        ((IFileProviderAdapter) mDestinationAdapter).getFile(mDestinationFileMetadata, new ISDCallback<File>() {
                            @Override
                            public void onSuccess(File file) {
                                // Example: for a source size of 2048, an existing regular
                                // 2048-byte file counts as copied and is reported as success
                                // without any transfer. A 1000-byte partial file, a directory, or
                                // no file at all leads to a download.
                                if (file.exists() && !file.isDirectory() && file.length() == mOriginalFileMetadata.getSize()) {
                                    mCallback.onSuccess(new FileMetadata(mDestinationFileMetadata.getUri(), file));
                                    countDownLatch.countDown();
                                } else {
                                    if (!mAsyncTask.isCancelled()) {
                                        downloadFile((IFileDownloaderAdapter) mAdapter, fileTransferActivity);
                                    } else {
                                        countDownLatch.countDown();
                                    }
                                }
                            }

                            @Override
                            public void onError(Error error) {
                                // A failed lookup of the destination file is not a copy error. The
                                // job goes on to a normal download unless the task was cancelled.
                                if (mAsyncTask.isCancelled()) {
                                    countDownLatch.countDown();
                                    return;
                                }
                                downloadFile((IFileDownloaderAdapter) mAdapter, fileTransferActivity);
                            }
                        });
                    }

                } else {
                    // A destination that cannot hand out Files is never checked for an existing
                    // copy, so the file is always downloaded.
                    if (!mAsyncTask.isCancelled()) {
                        downloadFile((IFileDownloaderAdapter) mAdapter, fileTransferActivity);
                    }
                }
            } else {
                // There is no way to read the source, so the operation fails at once. The latch is
                // counted down here so that await() below returns.
                mCallback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
                countDownLatch.countDown();
            }
            // This waits for the async callbacks. A cancel during the fetch, download or upload
            // counts the latch down before returning.
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                Timber.e(e,e.getMessage());
            }

        }

        /**
         * Provider adapters deliver the source as a File. The upload then runs inside that
         * callback. The latch is released by uploadFile on success, or here on error.
         */
        private void fetchFile(final IFileProviderAdapter adapter) {
            adapter.getFile(mOriginalFileMetadata, new ISDCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    // On cancel the latch is released here, because uploadFile will not run.
                    if (mAsyncTask.isCancelled()) {
                        countDownLatch.countDown();
                        return;
                    }
                    uploadFile(file, fileTransferActivity);
                }

                @Override
                public void onError(Error error) {
                    mCallback.onError(error);
                    countDownLatch.countDown();
                }
            });
        }

        /**
         * Streams a local File to the destination adapter. Each early exit, whether a cancel, a
         * file that does not exist or an exception, counts the latch down itself. The normal path
         * counts it down in the upload callbacks.
         */
        private void uploadFile(File file, AppCompatActivity fileTransferActivity) {
            FileInputStream inputStream = null;
            try {
                if (mAsyncTask.isCancelled()) {
                    countDownLatch.countDown();
                    return;
                }
                // If the File came straight from a provider adapter, the error says the source
                // file is gone. For a downloaded temp file it is a generic upload error.
                if (!file.exists()) {
                    if (mAdapter instanceof IFileProviderAdapter) {
                        mCallback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
                    } else {
                        mCallback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                    }

                    Timber.d("Copy uploadFile: file does not exist %s : %s", mOriginalFileMetadata.getUri(), file.getAbsolutePath());
                    countDownLatch.countDown();
                    return;
                }
                inputStream = new FileInputStream(file);

                final boolean shouldDeleteSource;
                String backupFileStringName = null;
                // For the backup mapper file, the local file's own name is passed to uploadFile as
                // backupFileStringName. For every other file it stays null.
                if (mOriginalFileMetadata.getUri().getLastPathSegment().equalsIgnoreCase(".sandisk_backup_mapper.txt")) {
                    backupFileStringName = file.getName();
                }
                // The local file is deleted after the upload only when its direct parent is the
                // app cache directory, compared by path without regard to case, and it is not the
                // mapper file. Example: a temp file named in the cache directory is removed after
                // success. A file in a subfolder of the cache directory, or anywhere else, is left
                // in place.
                if (file.getParentFile().getPath().equalsIgnoreCase(BaseApp.getContext().getCacheDir().getPath()) && backupFileStringName == null) {
                    shouldDeleteSource = true;
                } else {
                    shouldDeleteSource = false;
                }
                if (mAsyncTask.isCancelled()) {
                    countDownLatch.countDown();
                    return;
                }

                // file.length() is passed as the size, so the upload total is the local file's
                // length, not the size in the metadata.
                mDestinationAdapter.uploadFile(mAsyncTask, file, mOriginalFileMetadata, mDestinationFileMetadata, backupFileStringName, FileAction.COPY_TO, inputStream, file.length(), mUploadProgressListener, new ISDCallback<IFileMetadata>() {
                    @Override
                    public void onSuccess(IFileMetadata response) {
                        mCallback.onSuccess(response);
                        // The staged file is removed only after a successful upload. A failed
                        // upload leaves it in the cache directory, where downloadFile can reuse it
                        // if its size matches.
                        if (shouldDeleteSource) {
                            file.delete();
                        }
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(Error error) {
                        mCallback.onError(error);
                        countDownLatch.countDown();
                    }
                }, fileTransferActivity);

            } catch (FileNotFoundException excep) {
                if (mAdapter instanceof IFileProviderAdapter) {
                    mCallback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
                } else {
                    mCallback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                }

                Timber.e(excep,excep.getMessage());
                excep.printStackTrace();
                countDownLatch.countDown();
            } catch (Exception e) {
                mCallback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                Timber.e(e,e.getMessage());
                e.printStackTrace();
                countDownLatch.countDown();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    IOUtils.closeQuietly(inputStream);
                }

            }
        }

        /**
         * Gets the source into a cache-directory temp file, then uploads it. A temp file already
         * exactly the size of the source is reused without downloading. Otherwise the file is
         * created if needed, free internal space is checked against the source size, and the
         * adapter downloads into the file.
         */
        private void downloadFile(IFileDownloaderAdapter adapter, AppCompatActivity fileTransferActivity) {
            final File tempFile = getTempFile();
            // Example: for a 5000-byte source, a 5000-byte temp file left by an earlier run is
            // uploaded directly. A 0-byte or 3000-byte temp file is downloaded again into the same
            // file.
            if (tempFile.exists() && tempFile.length() > 0 && tempFile.length() == mOriginalFileMetadata.getSize()) {
                uploadFile(tempFile, fileTransferActivity);
            } else {
                if (!tempFile.exists()) {
                    try {
                        tempFile.createNewFile();
                    } catch (IOException e) {
                        String errorMsg = e.getMessage();
                        // An IOException whose message contains the localized no-space text
                        // becomes the space error. Any other becomes an error carrying the
                        // exception's message.
                        if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains(BaseApp.getContext().getString(R.string.error_io_exception_no_space))) {
                            mCallback.onError(ErrorFactory.getInstance().getSpaceError());
                        } else {
                            mCallback.onError(new Error(e.getMessage()));
                        }
                        countDownLatch.countDown();
                        Timber.e(e,e.getMessage());
                        e.printStackTrace();
                        return;
                    }
                }
                // Space is checked on internal storage because getCacheDir() lies there. The cast
                // requires DataManager to map the internal root to an InternalPhoneStorageAdapter.
                InternalPhoneStorageAdapter internalPhoneStorageAdapter = (InternalPhoneStorageAdapter) DataManager.getInstance().getAdapterForFile(DataManager.getInstance().getRootForMemorySource(MemorySource.INTERNAL));
                if (internalPhoneStorageAdapter.getAvailableSpace() < mOriginalFileMetadata.getSize()) {
                    Timber.d("downloadFile: Not enough Space");
                    // The temp file is removed before the space error is reported.
                    tempFile.delete();
                    mCallback.onError(ErrorFactory.getInstance().getSpaceError());
                    countDownLatch.countDown();
                } else {
                    if (mAsyncTask.isCancelled()) {
                        countDownLatch.countDown();
                        return;
                    }
                    // The adapter writes into tempFile and reports through
                    // mDownloadProgressListener, so the bar moves through the first half of the
                    // doubled total.
                    adapter.downloadFile(mAsyncTask, mOriginalFileMetadata, tempFile, mDownloadProgressListener, new ISDCallback<IFileMetadata>() {
                        @Override
                        public void onSuccess(IFileMetadata response) {
                            // A finished download goes straight to upload. The latch is then
                            // released by uploadFile's own paths.
                            uploadFile(tempFile, fileTransferActivity);
                        }

                        @Override
                        public void onError(Error error) {
                            // The partial temp file is deleted before the error is reported and
                            // the latch released.
                            tempFile.delete();
                            mCallback.onError(error);
                            countDownLatch.countDown();
                        }
                    });
                }

            }
        }

        private File getTempFile() {
            // Example: scheme cloud, adapter id 42 and a URI ending photo.jpg give
            // cloud_file_42.jpg in the cache directory. The same source always maps to the same
            // name, which lets downloadFile reuse a complete earlier download. A URI without an
            // extension gives a name ending in a dot.
            final String fileIdentifier = mAdapter.getScheme() + "_" + "file" + "_" + mAdapter.getId(mOriginalFileMetadata);
            final String ext = FilenameUtils.getExtension(mOriginalFileMetadata.getUri().toString());
            final String tempFileName = fileIdentifier + "." + ext;
            final File tempFileDirectory = BaseApp.getContext().getCacheDir();
            return new File(tempFileDirectory, tempFileName);
        }
    }

    /**
     * Leaves the move to the shared adapter's own moveFile. execute returns when that call
     * returns, with no latch.
     */
    private class MoveFileSameAdapterJob implements IJob {
        private final IFileMetadata mOriginalFileMetadata;
        private final IFileMetadata mDestinationFileMetadata;
        private final IAdapter mAdapter;
        private final ISDCallback<IFileMetadata> mCallback;
        private final AdvancedAsyncTask mAsyncTask;
        private final CopyOperationTransferStatusType copyOperationTransferStatusType;
        private final FileTransferActivity fileTransferActivity;
        private final FileTransferService fileTransferService;
        private final IProgressListener progressListener = new IProgressListener() {
            @Override
            public void onProgressChange(long bytesDownloaded, long totalBytes) {
                if (copyOperationTransferStatusType == CopyOperationTransferStatusType.USER) {
                    FileTransferManager.setFileTransfer(fileTransferService, new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, bytesDownloaded, totalBytes * 1));
                }
            }
        };

        public MoveFileSameAdapterJob(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, IAdapter adapter, ISDCallback<IFileMetadata> callback, CopyOperationTransferStatusType copyOperationTransferStatusType, FileTransferActivity fileTransferActivity, FileTransferService fileTransferService) {
            mOriginalFileMetadata = fileMetadata;
            mDestinationFileMetadata = destinationFileMetadata;
            mAdapter = adapter;
            mCallback = callback;
            mAsyncTask = asyncTask;
            this.copyOperationTransferStatusType = copyOperationTransferStatusType;
            this.fileTransferActivity = fileTransferActivity;
            this.fileTransferService = fileTransferService;
        }

        @Override
        public void execute() {
            mAdapter.moveFile(mAsyncTask, mOriginalFileMetadata, mDestinationFileMetadata, mCallback, progressListener, fileTransferActivity);
        }
    }

    /**
     * Moves one item across adapters by copying it and then deleting the source. The file is first
     * placed on the destination. The source is then deleted and its cache rows removed, and only
     * after that is success reported with the destination's metadata. A folder is only created on
     * the destination, and its creation is reported as the result.
     */
    private class MoveFileDifferentAdapterJob implements IJob {
        private final IFileMetadata mOriginalFileMetadata;
        private final IFileMetadata mDestinationFileMetadata;
        private final IAdapter mAdapter;
        private final IAdapter mDestinationAdapter;
        private final CopyOperationTransferStatusType mCopyOperationTransferStatusType;
        private final AdvancedAsyncTask mAsyncTask;
        private final ISDCallback<IFileMetadata> mCallback;
        private final FileTransferActivity fileTransferActivity;
        private final FileTransferService fileTransferService;
        /**
         * Uses the same split as the copy job. The download fills the first half of a doubled
         * total and the upload the second half, except for phone storage sources, which report
         * against the plain total.
         */
        private final IProgressListener mDownloadProgressListener = new IProgressListener() {
            @Override
            public void onProgressChange(long bytesDownloaded, long totalBytes) {
                if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER) {
                    if (mAdapter instanceof PhoneStorageAdapter) {
                        FileTransferManager.setFileTransfer(fileTransferService, new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, bytesDownloaded, totalBytes * 1));
                    } else {
                        FileTransferManager.setFileTransfer(fileTransferService, new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, bytesDownloaded, totalBytes * 2));
                    }
                }
            }
        };
        private final IProgressListener mUploadProgressListener = new IProgressListener() {
            @Override
            public void onProgressChange(long bytesDownloaded, long totalBytes) {
                if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER) {
                    if (mAdapter instanceof PhoneStorageAdapter) {
                        FileTransferManager.setFileTransfer(fileTransferService, new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, bytesDownloaded, totalBytes * 1));
                    } else {
                        FileTransferManager.setFileTransfer(fileTransferService, new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, bytesDownloaded + totalBytes, 2 * totalBytes));
                    }
                }
            }
        };

        public MoveFileDifferentAdapterJob(AdvancedAsyncTask asyncTask, String id, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, IAdapter adapter, IAdapter destinationAdapter, ISDCallback<IFileMetadata> callback, FileTransferActivity fileTransferActivity, CopyOperationTransferStatusType copyOperationTransferStatusType, FileTransferService fileTransferService) {
            mOriginalFileMetadata = fileMetadata;
            mDestinationFileMetadata = destinationFileMetadata;
            mAdapter = adapter;
            mDestinationAdapter = destinationAdapter;
            mCopyOperationTransferStatusType = copyOperationTransferStatusType;
            mAsyncTask = asyncTask;
            mCallback = callback;
            this.fileTransferActivity = fileTransferActivity;
            this.fileTransferService = fileTransferService;
        }

        @Override
        public void execute() {
            // A cancel before start returns without reporting, and there is no latch to release in
            // this job.
            if (mAsyncTask.isCancelled()) return;
            if (mOriginalFileMetadata.getType() == FileType.FOLDER) {

                mDestinationAdapter.createFile(mDestinationFileMetadata, mOriginalFileMetadata.getUri().getLastPathSegment(), new ISDCallback<IFileMetadata>() {
                    @Override
                    public void onSuccess(IFileMetadata response) {
                        mCallback.onSuccess(response);
                    }

                    @Override
                    public void onError(Error error) {

                        mCallback.onError(error);
                    }
                }, fileTransferActivity, FileAction.MOVE_TO);
            } else if (mAdapter instanceof IFileProviderAdapter) {
                fetchFile((IFileProviderAdapter) mAdapter);
            } else if (mAdapter instanceof IFileDownloaderAdapter) {
                // A destination that can hand out Files is checked for a complete copy before any
                // download.
                if (mDestinationAdapter instanceof IFileProviderAdapter) {
                    ((IFileProviderAdapter) mDestinationAdapter).getFile(mDestinationFileMetadata, new ISDCallback<File>() {
                        @Override
                        public void onSuccess(File file) {
                            // A complete copy already at the destination skips the transfer. The
                            // job goes straight to deleting the source, using metadata built from
                            // the destination URI and the local File.
                            if (file.exists() && !file.isDirectory() && file.length() == mOriginalFileMetadata.getSize()) {
                                IFileMetadata uploadResponse = new FileMetadata(mDestinationFileMetadata.getUri(), file);
                                deleteFile(uploadResponse);
                            } else {
                                downloadUploadDeleteFile((IFileDownloaderAdapter) mAdapter, fileTransferActivity);
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            // A failed lookup is not a move error. The job falls back to the full
                            // download, upload and delete.
                            downloadUploadDeleteFile((IFileDownloaderAdapter) mAdapter, fileTransferActivity);
                        }
                    });
                } else {
                    downloadUploadDeleteFile((IFileDownloaderAdapter) mAdapter, fileTransferActivity);
                }
            } else {
                // A source that can neither provide nor download files fails at once with the
                // generic download error.
                mCallback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
            }
        }

        private void fetchFile(final IFileProviderAdapter adapter) {
            // Unlike the copy job, there is no cancel check in this callback. A cancel is seen
            // only by the checks inside uploadFile.
            adapter.getFile(mOriginalFileMetadata, new ISDCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    uploadFile(file, fileTransferActivity);
                }

                @Override
                public void onError(Error error) {
                    mCallback.onError(error);
                }
            });
        }

        /**
         * Deletes the source after a successful upload, clears its rows from the cache, and then
         * reports uploadResponse, the destination's metadata, not the deleted source. A cancel at
         * this step returns with no report, leaving both the uploaded copy and the source in
         * place.
         */
        private void deleteFile(final IFileMetadata uploadResponse) {
            if (mAsyncTask.isCancelled()) return;
            // Queryable sources delete through their own deleteFile overload, which takes no task.
            // Other adapters receive the task.
            if (mAdapter instanceof IQueryableAdapter) {
                IQueryableAdapter adapter = (IQueryableAdapter) mAdapter;
                adapter.deleteFile(mOriginalFileMetadata, new ISDCallback<IFileMetadata>() {
                    @Override
                    public void onSuccess(IFileMetadata response) {
                        getDatabase().deleteFileMetadataRecursively(response);
                        mCallback.onSuccess(uploadResponse);
                    }

                    @Override
                    public void onError(Error error) {
                        mCallback.onError(error);
                    }
                }, fileTransferActivity);
            } else {
                mAdapter.deleteFile(mAsyncTask, mOriginalFileMetadata, new ISDCallback<IFileMetadata>() {
                    @Override
                    public void onSuccess(IFileMetadata metadata) {
                        getDatabase().deleteFileMetadataRecursively(metadata);
                        mCallback.onSuccess(uploadResponse);
                    }

                    @Override
                    public void onError(Error error) {
                        mCallback.onError(error);
                    }
                }, fileTransferActivity);
            }

        }

        /**
         * Follows the same staging rules as the copy job's uploadFile, but early exits such as
         * cancels just return, because there is no latch. After the upload, a listable destination
         * leads to deleting the source before success is reported. Any other destination reports
         * success straight away, and no source delete happens in this method.
         */
        private void uploadFile(File file, AppCompatActivity fileTransferActivity) {
            FileInputStream inputStream = null;
            try {

                if (mAsyncTask.isCancelled()) return;
                if (!file.exists()) {
                    if (mAdapter instanceof IFileProviderAdapter) {
                        mCallback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
                    } else {
                        mCallback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                    }

                    Timber.d("Move uploadFile: file does not exist %s : %s", mOriginalFileMetadata.getUri(), file.getAbsolutePath());
                    return;
                }
                inputStream = new FileInputStream(file);

                final boolean shouldDeleteSource;
                String backupFileStringName = null;
                if (mOriginalFileMetadata.getUri().getLastPathSegment().equalsIgnoreCase(".sandisk_backup_mapper.txt")) {
                    backupFileStringName = file.getName();
                }
                if (file.getParentFile().getPath().equalsIgnoreCase(BaseApp.getContext().getCacheDir().getPath()) && backupFileStringName == null) {
                    shouldDeleteSource = true;
                } else {
                    shouldDeleteSource = false;
                }

                if (mAsyncTask.isCancelled()) return;
                mDestinationAdapter.uploadFile(mAsyncTask, file, mOriginalFileMetadata, mDestinationFileMetadata, backupFileStringName, FileAction.MOVE_TO, inputStream, file.length(), mUploadProgressListener, new ISDCallback<IFileMetadata>() {
                    @Override
                    public void onSuccess(IFileMetadata response) {
                        if (mDestinationAdapter instanceof IListableAdapter) {
                            deleteFile(response);
                        } else {
                            mCallback.onSuccess(response);
                        }
                        // As in the copy job, only a staged file directly in the cache directory
                        // is removed, and only after a successful upload.
                        if (shouldDeleteSource) {
                            file.delete();
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        mCallback.onError(error);
                    }
                }, fileTransferActivity);

            } catch (FileNotFoundException excep) {
                if (mAdapter instanceof IFileProviderAdapter) {
                    mCallback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
                } else {
                    mCallback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                }

                Timber.e(excep,excep.getMessage());
                excep.printStackTrace();
            } catch (Exception e) {
                mCallback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                Timber.e(e,e.getMessage());
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    IOUtils.closeQuietly(inputStream);
                }

            }
        }

        /**
         * The downloader adapter carries out the full download, upload and delete sequence itself.
         * This method blocks on a local latch until that sequence ends. If the temp file cannot be
         * created, it reports an error and returns.
         */
        private void downloadUploadDeleteFile(IFileDownloaderAdapter adapter, AppCompatActivity fileTransferActivity) {
            final File tempFile = getTempFile();
            // A temp file already at the exact source size is sent through uploadFile instead of
            // the adapter's combined sequence. In that case the source is deleted only for
            // listable destinations, and no latch is involved.
            if (tempFile.exists() && tempFile.length() > 0 && tempFile.length() == mOriginalFileMetadata.getSize()) {
                uploadFile(tempFile, fileTransferActivity);
            } else {
                if (!tempFile.exists()) {
                    try {
                        tempFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // There is no latch on this path, so returning after the error is enough.
                        mCallback.onError(new Error(e.getMessage()));
                        return;
                    }
                }
                // Same internal-space check as the copy job, because the temp file lives in the
                // app cache directory. The cast requires DataManager to return the internal
                // adapter.
                InternalPhoneStorageAdapter internalPhoneStorageAdapter = (InternalPhoneStorageAdapter) DataManager.getInstance().getAdapterForFile(DataManager.getInstance().getRootForMemorySource(MemorySource.INTERNAL));
                if (internalPhoneStorageAdapter.getAvailableSpace() < mOriginalFileMetadata.getSize()) {
                    Timber.d("downloadUploadDeleteFile: Not enough Space");
                    tempFile.delete();
                    mCallback.onError(ErrorFactory.getInstance().getSpaceError());

                } else {
                    if (mAsyncTask.isCancelled()) return;
                    // The latch is local to this call, so each call waits only for its own adapter
                    // sequence, on the thread that runs it.
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    adapter.downloadUploadDeleteFile(mAsyncTask, fileTransferActivity, mOriginalFileMetadata, mDestinationFileMetadata, mDestinationAdapter, tempFile, mDownloadProgressListener, mUploadProgressListener, new ISDCallback<IFileMetadata>() {
                        @Override
                        public void onSuccess(IFileMetadata response) {
                            // On success, the metadata the adapter returns has its cache rows
                            // removed before it is reported.
                            getDatabase().deleteFileMetadataRecursively(response);
                            mCallback.onSuccess(response);
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onError(Error error) {
                            tempFile.delete();
                            mCallback.onError(error);
                            countDownLatch.countDown();
                        }
                    });
                    try {
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        Timber.e(e,e.getMessage());
                    }
                }

            }
        }

        private File getTempFile() {
            // Same naming as the copy job's getTempFile. A complete temp file left by a copy of
            // the same source can be reused by a move, and the other way round.
            final String fileIdentifier = mAdapter.getScheme() + "_" + "file" + "_" + mAdapter.getId(mOriginalFileMetadata);
            final String ext = FilenameUtils.getExtension(mOriginalFileMetadata.getUri().toString());
            final String tempFileName = fileIdentifier + "." + ext;
            final File tempFileDirectory = BaseApp.getContext().getCacheDir();

            return new File(tempFileDirectory, tempFileName);
        }


    }

    /**
     * Holds the arguments for one social media item. execute hands them to the social adapter's
     * downloadFile and returns when that call returns.
     */
    private class DownloadFileAdapterJob implements IJob {
        private final SocialMediaItem mOriginalFileMetadata;
        private final IFileMetadata mDestinationFileMetadata;
        private final ISocialMediaAdapter mAdapter;
        private final ISDCallback<IFileMetadata> mCallback;
        private final AdvancedAsyncTask mAsyncTask;
        private final String mId;
        private final AppCompatActivity transferActivity;
        private final Service service;

        public DownloadFileAdapterJob(String id, AdvancedAsyncTask asyncTask, SocialMediaItem fileMetadata, IFileMetadata destinationFileMetadata, ISocialMediaAdapter adapter, ISDCallback<IFileMetadata> callback, AppCompatActivity transferActivity, Service service) {
            mOriginalFileMetadata = fileMetadata;
            mDestinationFileMetadata = destinationFileMetadata;
            mAdapter = adapter;
            mCallback = callback;
            mAsyncTask = asyncTask;
            mId = id;
            this.transferActivity = transferActivity;
            this.service = service;
        }

        @Override
        public void execute() {
            mAdapter.downloadFile(mId, mAsyncTask, mOriginalFileMetadata, mDestinationFileMetadata, mCallback, transferActivity, service);
        }
    }

    /**
     * Exceptions from the lookup or the adapter call are printed and swallowed. In that case the
     * callback may get no reply at all.
     */
    public void getMemorySourceAndDetailInformation(IFileMetadata fileMetadata, ISDCallback<MemoryInfoModel> memoryInfoModelISDCallback) {
        try {
            IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
            if (abstractAdapter == null)
                memoryInfoModelISDCallback.onError(ErrorFactory.getInstance().getOperationNotAvailable());
            else
                abstractAdapter.getMemoryInformationAndDetail(memoryInfoModelISDCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous form of getMemorySourceDetailInformation, passing a null id and isBackup false.
     * It returns null for unknown schemes and for adapters of neither kind, so callers must check
     * the result.
     */
    public List<MemoryDetailInformation> getMemorySourceInformationDetatils(IFileMetadata fileMetadata) {
        List<MemoryDetailInformation> memoryDetailInformationList = null;
        IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null && (abstractAdapter instanceof IQueryableAdapter || abstractAdapter instanceof IListableAdapter)) {
            if (abstractAdapter instanceof IQueryableAdapter) {
                memoryDetailInformationList = ((IQueryableAdapter) abstractAdapter).queryMemorySourceInformation(null, fileMetadata, false);
            } else {
                Cursor cursor = mDatabaseHelper.queryMemorySourceInformation(fileMetadata);
                memoryDetailInformationList = DatabaseUtils.getInstance().memoryDetailInformationCursorToList(cursor, true);
            }
        }
        return memoryDetailInformationList;
    }

    /**
     * fileMetadata only selects the social adapter. fetchFiles receives just the id and the
     * callback.
     */
    public void fetchFile(String mId, IFileMetadata fileMetadata, ISDCallback<SocialMediaFileFetchEvent> socialMediaFileFetchEventISDCallback) {
        ISocialMediaAdapter abstractAdapter = getAdapterForSocialMediaFile(fileMetadata);
        if (abstractAdapter != null) {
            abstractAdapter.fetchFiles(mId, socialMediaFileFetchEventISDCallback);
        }
    }

    /**
     * Counts rows in the system contacts table and reports the count. The count is 0 when the
     * query returns null or no rows. The cursor is closed before the callback runs.
     */
    public void fetchAllContacts(String id, ContentResolver mContentResolver, FileType fileType, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
        Cursor mCursor = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        int totalCount = 0;
        if (mCursor != null && mCursor.getCount() > 0) {
            totalCount = mCursor.getCount();
        }
        if (mCursor != null) {
            mCursor.close();
        }
        fetchedFilesEventISDCallback.onSuccess(new FetchedFilesEvent(id, totalCount));
    }

    /**
     * Builds one job per folder first and runs them only after the loop, so every unknown or
     * unmounted folder has sent its error before any query starts. The MultipleQueriesCallback is
     * built with the full list size. An adapter of neither kind gets neither a job nor an error.
     */
    public void listFilesRecursively(String id, List<IFileMetadata> fileMetadataList, SortField sortField, SortOrder sortOrder, FileType fileType, boolean isTimeline, final ISDCallback<FetchedFilesEvent> isdCallback) {
        final MultipleQueriesCallback callback = new MultipleQueriesCallback(fileMetadataList.size(), id, sortField, sortOrder, isTimeline, isdCallback);
        final List<IJob> jobs = new ArrayList<>();
        for (IFileMetadata fileMetadata : fileMetadataList) {
            IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
            if (abstractAdapter == null || !isMounted(fileMetadata)) {
                callback.onError(ErrorFactory.getInstance().getListFilesGenericError());
                continue;
            }
            // Roots get their cache row here, as in listFiles, before their job runs.
            if (fileMetadata instanceof FileRootMetadata) {
                tryStoreRoot((FileRootMetadata) fileMetadata);
            }
            if (abstractAdapter instanceof IQueryableAdapter) {
                IQueryableAdapter adapter = (IQueryableAdapter) abstractAdapter;
                // Queryable folders are queried through their adapter, and listable folders
                // through the database, both with the fourth flag true. listFiles passes false in
                // that position.
                QueryAdapterJob job = new QueryAdapterJob(adapter, fileMetadata, sortField, sortOrder, true, fileType, isTimeline, callback);
                jobs.add(job);
            } else if (abstractAdapter instanceof IListableAdapter) {
                QueryDatabaseJob job = new QueryDatabaseJob(getDatabase(), fileMetadata, sortField, sortOrder, true, fileType, isTimeline, callback);
                jobs.add(job);
            }
        }

        // Jobs run in list order on the calling thread. Each job's own call decides whether it
        // finishes before the next starts.
        for (IJob job : jobs) {
            job.execute();
        }
    }

    /**
     * Backs up the given number of contacts by handing the request to the destination adapter's
     * copyContact through a job. Unknown or unmounted destinations return with no callback.
     */
    public void copyContact(AdvancedAsyncTask asyncTask, String id, int numberOfContacts, IFileMetadata destinationFileMetadata, CopyOperationTransferStatusType copyOperationTransferStatusType, final ISDCallback<CopiedFileEvent> callback,
                            AppCompatActivity fileTransferActivity, Service service) {
        final IAdapter adapter = getAdapterForFile(destinationFileMetadata);
        if (adapter == null || !adapter.isMounted()) return;
        // ContactModelCallback receives the adapter, destination, database and caller's callback,
        // and it receives the backup result.
        final ContactModelCallback contactModelCallback = new ContactModelCallback(id, adapter, destinationFileMetadata, getDatabase(), callback);

        new ContactsBackUpAdapterJob(
                adapter,
                asyncTask,
                id,
                numberOfContacts,
                destinationFileMetadata,
                contactModelCallback,
                fileTransferActivity,
                service
        ).execute();
    }

    /**
     * Only queryable adapters answer music queries. An unknown, unmounted or listable source gets
     * the list-files error with the id. The single adapter reply goes through a
     * MultipleQueriesCallback sized for one query, the same aggregator listFilesRecursively uses.
     */
    public void queryMusicArtists(String id, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, final ISDCallback<FetchedFilesEvent> isdCallback) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter == null || !isMounted(fileMetadata) || abstractAdapter instanceof IListableAdapter) {
            isdCallback.onError(new Error(BaseApp.getContext().getString(R.string.error_list_files), id));
            return;
        }
        if (abstractAdapter instanceof IQueryableAdapter) {
            final MultipleQueriesCallback callback = new MultipleQueriesCallback(1, id, sortField, sortOrder, true, isdCallback);
            final IQueryableAdapter adapter = (IQueryableAdapter) abstractAdapter;
            adapter.queryMusicArtists(fileMetadata, sortField, sortOrder, callback);
        }
    }

    /**
     * Same guards and one-query callback as queryMusicArtists.
     */
    public void queryMusicAlbums(String id, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, final ISDCallback<FetchedFilesEvent> isdCallback) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter == null || !isMounted(fileMetadata) || abstractAdapter instanceof IListableAdapter) {
            isdCallback.onError(new Error(BaseApp.getContext().getString(R.string.error_list_files), id));
            return;
        }
        if (abstractAdapter instanceof IQueryableAdapter) {
            final MultipleQueriesCallback callback = new MultipleQueriesCallback(1, id, sortField, sortOrder, true, isdCallback);
            final IQueryableAdapter adapter = (IQueryableAdapter) abstractAdapter;
            adapter.queryMusicAlbums(fileMetadata, sortField, sortOrder, callback);
        }
    }

    /**
     * Same guards and one-query callback as queryMusicArtists, with albumId passed through
     * unchanged.
     */
    public void queryMusicAlbumSongs(String id, Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, final ISDCallback<FetchedFilesEvent> isdCallback) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter == null || !isMounted(fileMetadata) || abstractAdapter instanceof IListableAdapter) {
            isdCallback.onError(new Error(BaseApp.getContext().getString(R.string.error_list_files), id));
            return;
        }
        if (abstractAdapter instanceof IQueryableAdapter) {
            final MultipleQueriesCallback callback = new MultipleQueriesCallback(1, id, sortField, sortOrder, true, isdCallback);
            final IQueryableAdapter adapter = (IQueryableAdapter) abstractAdapter;
            adapter.queryMusicAlbumSongs(albumId, fileMetadata, sortField, sortOrder, callback);
        }
    }

    /**
     * Cursor-returning form. A failed guard returns null instead of reporting, and the caller must
     * close the returned cursor.
     */
    public Cursor queryMusicAlbumSongs(Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder) {
        Cursor cursor = null;
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter == null || !isMounted(fileMetadata) || abstractAdapter instanceof IListableAdapter) return cursor;
        if (abstractAdapter instanceof IQueryableAdapter) {
            final IQueryableAdapter adapter = (IQueryableAdapter) abstractAdapter;
            cursor = adapter.queryMusicAlbumSongs(albumId, fileMetadata, sortField, sortOrder);
        }
        return cursor;
    }

    /**
     * Same null-on-guard rule as the album form. The caller closes the cursor.
     */
    public Cursor queryMusicArtistSongs(Long artistId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder) {
        Cursor cursor = null;
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter == null || !isMounted(fileMetadata) || abstractAdapter instanceof IListableAdapter) return cursor;
        if (abstractAdapter instanceof IQueryableAdapter) {
            final IQueryableAdapter adapter = (IQueryableAdapter) abstractAdapter;
            cursor = adapter.queryMusicArtistSongs(artistId, fileMetadata, sortField, sortOrder);
        }
        return cursor;
    }

    /**
     * Same null-on-guard rule. The caller closes the cursor.
     */
    public Cursor queryMusicArtistAlbums(Long artistId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder) {
        Cursor cursor = null;
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter == null || !isMounted(fileMetadata) || abstractAdapter instanceof IListableAdapter) return cursor;
        if (abstractAdapter instanceof IQueryableAdapter) {
            final IQueryableAdapter adapter = (IQueryableAdapter) abstractAdapter;
            cursor = adapter.queryMusicArtistAlbums(artistId, fileMetadata, sortField, sortOrder);
        }
        return cursor;
    }

    /**
     * Same guards and one-query callback as queryMusicArtists, with both ids passed through.
     */
    public void queryMusicArtistAlbumSongs(String id, Long artistId, Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, final ISDCallback<FetchedFilesEvent> isdCallback) {
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter == null || !isMounted(fileMetadata) || abstractAdapter instanceof IListableAdapter) {
            isdCallback.onError(new Error(BaseApp.getContext().getString(R.string.error_list_files), id));
            return;
        }
        if (abstractAdapter instanceof IQueryableAdapter) {
            final MultipleQueriesCallback callback = new MultipleQueriesCallback(1, id, sortField, sortOrder, true, isdCallback);
            final IQueryableAdapter adapter = (IQueryableAdapter) abstractAdapter;
            adapter.queryMusicArtistAlbumSongs(artistId, albumId, fileMetadata, sortField, sortOrder, callback);
        }
    }

    /**
     * Cursor form of the method above. It returns null on a failed guard, and the caller closes
     * the cursor.
     */
    public Cursor queryMusicArtistAlbumSongs(Long artistId, Long albumId, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder) {
        Cursor cursor = null;
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter == null || !isMounted(fileMetadata) || abstractAdapter instanceof IListableAdapter) return cursor;
        if (abstractAdapter instanceof IQueryableAdapter) {
            final IQueryableAdapter adapter = (IQueryableAdapter) abstractAdapter;
            cursor = adapter.queryMusicArtistAlbumSongs(artistId, albumId, fileMetadata, sortField, sortOrder);
        }
        return cursor;
    }

    /**
     * Collects backup mapper files from two places: the mounted queryable adapter for the scheme
     * external, and the database's rows. The adapter's file, if any, comes first. The reply is
     * sent on the calling thread.
     */
    public void getBackupMapperFilesFromOldSMZ(String id, final ISDCallback<FetchedBackupMapperFilesEvent> eventISDCallback) {
        List<IFileMetadata> fileMetadataList = new ArrayList<>();
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("external");
        uriBuilder.build();
        IAdapter abstractAdapter = getAdapterForFileMetadataUri(uriBuilder.build());
        // A URI holding only a scheme is enough to find the adapter, because the lookup compares
        // schemes only.
        if (abstractAdapter != null && abstractAdapter.isMounted() && abstractAdapter instanceof IQueryableAdapter) {
            IQueryableAdapter adapter = (IQueryableAdapter) abstractAdapter;
            IFileMetadata fileMetadata = adapter.queryBackupMapperFileFromOldSMZ();
            if (fileMetadata != null) {
                fileMetadataList.add(fileMetadata);
            }
        }
        // Database rows are appended whether or not the adapter was found or mounted.
        Cursor cursor = getDatabase().queryBackupMapperFilesFromOldSMZ();
        fileMetadataList.addAll(DatabaseUtils.getInstance().fileMetadataCursorToList(cursor, true));
        eventISDCallback.onSuccess(new FetchedBackupMapperFilesEvent(id, fileMetadataList));

    }

    /**
     * Same as getBackupMapperFilesFromOldSMZ, but using the adapter's and the database's current
     * mapper queries.
     */
    public void getBackupMapperFiles(String id, final ISDCallback<FetchedBackupMapperFilesEvent> eventISDCallback) {
        List<IFileMetadata> fileMetadataList = new ArrayList<>();
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("external");
        uriBuilder.build();
        IAdapter abstractAdapter = getAdapterForFileMetadataUri(uriBuilder.build());
        if (abstractAdapter != null && abstractAdapter.isMounted() && abstractAdapter instanceof IQueryableAdapter) {
            IQueryableAdapter adapter = (IQueryableAdapter) abstractAdapter;
            IFileMetadata fileMetadata = adapter.queryBackupMapperFile();
            if (fileMetadata != null) {
                fileMetadataList.add(fileMetadata);
            }
        }
        Cursor cursor = getDatabase().queryBackupMapperFiles();
        fileMetadataList.addAll(DatabaseUtils.getInstance().fileMetadataCursorToList(cursor, true));
        eventISDCallback.onSuccess(new FetchedBackupMapperFilesEvent(id, fileMetadataList));

    }

    /**
     * Imports contacts from a vCard file in two passes over the same file. Success is reported
     * when the first pass parsed or the second produced a URI. A file that does not exist, or an
     * exception, leads to the backup error with the id.
     */
    public void importContacts(String id, File contactFile, ContentResolver contentResolver, final ISDCallback<FinishedContactRestoreEvent> eventISDCallback, Service service) {
        Timber.d("importContacts: contactFile - " + contactFile.getPath());
        Uri targetUri = null;
        boolean bRet = false;
        try {
            if (contactFile.exists()) {
                targetUri = Uri.fromFile(contactFile);
                final VCardSourceDetector detector = new VCardSourceDetector();
                // First pass: the VCardSourceDetector is the interpreter and no detector goes to
                // the parser. ISO-8859-1 is the starting charset, and isActualRead is false.
                bRet = readOneVCard(targetUri, "iso-8859-1", detector, null, true, contentResolver, false, service);
                final String charset = detector.getEstimatedCharset();
                // Second pass: uses the estimated charset, which may be null.
                // doActuallyReadOneVCard then falls back to ISO-8859-1 for the parser.
                Uri uri = doActuallyReadOneVCard(targetUri, charset, detector, contentResolver, true, service);
                if (uri != null) bRet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.d(e.getMessage());
        }
        if (bRet)
            eventISDCallback.onSuccess(new FinishedContactRestoreEvent(id));
        else
            eventISDCallback.onError(new Error(ErrorFactory.getInstance().getBackupError().getMessage(), id));
    }

    /**
     * Parses with the given charset and commits the entries through contentResolver. A URI is
     * returned only when exactly one entry was created.
     */
    private Uri doActuallyReadOneVCard(Uri uri, String charset, final VCardSourceDetector detector, ContentResolver contentResolver, boolean isActualRead, Service service) {
        final int vcardType = VCardConfig.getVCardTypeFromString("default");
        VCardEntryConstructor constructor;
        // With no estimate, the constructor gets null charsets, while the parser below still gets
        // ISO-8859-1.
        if (charset != null) {
            constructor = new VCardEntryConstructor(charset, charset, false, vcardType);
        } else {
            charset = "iso-8859-1";
            constructor = new VCardEntryConstructor(null, null, false, vcardType);
        }
        // The committer is attached as an entry handler. Entries the constructor builds reach it,
        // and it records the URIs it creates.
        final VCardEntryCommitter committer = new VCardEntryCommitter(contentResolver);
        constructor.addEntryHandler(committer);
        try {
            if (!readOneVCard(uri, charset, constructor, detector, false, contentResolver, isActualRead, service)) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.d(e.getMessage());
        }
        ArrayList<Uri> createdUris = committer.getCreatedUris();
        // Zero or several created entries both give null. Example: a file of three contacts gives
        // three URIs here, so null is returned, and importContacts then relies on the first pass
        // for success.
        if (createdUris == null || createdUris.size() != 1) {
            return null;
        } else {
            return createdUris.get(0);
        }
    }

    /**
     * Opens the URI through contentResolver and parses it as vCard 2.1, falling back to 3.0 on any
     * exception. Returns true only when one of the two parses finishes. An open failure and a
     * failed 3.0 parse both reach the outer catch and return false. The stream is closed in
     * finally in every case.
     */
    private boolean readOneVCard(Uri uri, final String charset, final VCardInterpreter builder, VCardSourceDetector detector, boolean throwNestedException, ContentResolver contentResolver, boolean isActualRead, Service service) throws Exception {
        InputStream is = null;
        try {
            is = contentResolver.openInputStream(uri);
            try {
                VCardParser_V21 vCardParser_v21 = new VCardParser_V21(detector);
                vCardParser_v21.parse(is, charset, builder, isActualRead, service);
            } catch (Exception e1) {
                // Not readable as vCard 2.1: start over from a fresh stream as vCard 3.0
                try {
                    is.close();
                } catch (IOException e) {
                    // Do nothing
                }
                // Entries built during the failed 2.1 attempt are cleared, so the 3.0 pass does
                // not add to them.
                if (builder instanceof VCardEntryConstructor) {
                    ((VCardEntryConstructor)builder).clear();
                }
                is = contentResolver.openInputStream(uri);
                try {
                    VCardParser_V21 vCardParser_v30 = new VCardParser_V30();
                    vCardParser_v30.parse(is, charset, builder, isActualRead, service);
                } catch (Exception e) {
                    e.printStackTrace();
                    Timber.d(e.getMessage());
                    // Caught by the outer catch just below, which turns it into a false return.
                    throw  new Exception("vCard with unspported version.");
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }

        return true;
    }

    /**
     * Unknown social schemes get the mount error message with the id. Others mount through the
     * adapter with the activity.
     */
    public void mountSocialMedia(final String id, Activity activity, IFileMetadata fileMetadata, final ISDCallback<MountedSocialMediaSourceEvent> socialMediaSourceEventISDCallback) {
        final ISocialMediaAdapter abstractAdapter = getAdapterForSocialMediaFile(fileMetadata);
        if (abstractAdapter == null) {
            socialMediaSourceEventISDCallback.onError(new Error(ErrorFactory.getInstance().getMountGenericError().getMessage(), id));
        } else {
            abstractAdapter.mount(id, activity, socialMediaSourceEventISDCallback);
        }
    }

    /**
     * Unknown social schemes get the unmount error message with the id and return. Others unmount
     * through the adapter.
     */
    public void unmountSocialMedia(final String id, Activity activity, IFileMetadata fileMetadata, final ISDCallback<UnmountedSocialMediaSourceEvent> eventISDCallback) {
        final ISocialMediaAdapter abstractAdapter = getAdapterForSocialMediaFile(fileMetadata);
        if (abstractAdapter == null) {
            eventISDCallback.onError(new Error(ErrorFactory.getInstance().getUnmountGenericError().getMessage(), id));
            return;
        }
        abstractAdapter.unmount(id, eventISDCallback);
    }

    /**
     * Walks a different top-level path the same way setupBackupFolders does, and ends with one
     * subfolder per mounted social media source. Unknown schemes get no reply.
     */
    public void setupSocialMediaBackupFolders(final String id, IFileMetadata fileMetadata, final ISDCallback<SocialMediaSetupBackupFoldersEvent> isdCallback, AppCompatActivity appCompatActivity) {
        IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter != null) {
            Uri filePath = Uri.parse("MemoryZone" + File.separator + "SocialMedia");
            Queue<String> segments = new ArrayDeque<>();
            for (String segment : filePath.getPathSegments()) {
                segments.add(segment);
            }
            createSocialMediaBackupPath(abstractAdapter, fileMetadata, segments, new HandledErrorEventCallback<SocialMediaBackupFileMetadata>(id) {
                @Override
                public void onSuccess(SocialMediaBackupFileMetadata response) {
                    isdCallback.onSuccess(new SocialMediaSetupBackupFoldersEvent(id, response));
                }

                @Override
                public void onError(Error error) {
                    List<Error> mErrors = new ArrayList<>();
                    mErrors.add(error);
                    isdCallback.onError(new Error(id, mErrors));
                }
            }, appCompatActivity);
        }
    }

    /**
     * Takes the next segment and lists fileMetadata to look for it, and the listing reply
     * continues the walk in the overload below. An empty queue means every segment exists, so the
     * subfolder step runs on the last folder reached. Listable adapters list the folder, and
     * queryable ones query its folders sorted by name. An adapter of neither kind stops the walk
     * with no reply.
     */
    private void createSocialMediaBackupPath(final IAdapter adapter, final IFileMetadata fileMetadata, final Queue<String> segments, final ISDCallback<SocialMediaBackupFileMetadata> callback, AppCompatActivity appCompatActivity) {
        if (segments.isEmpty()) {
            createSocialMediaSubfolders(adapter, fileMetadata, callback, appCompatActivity);
            return;
        }
        // poll() removes the segment before the asynchronous listing. Each step consumes one
        // segment, and the shared queue shrinks as the walk goes deeper.
        final String segment = segments.poll();

        final ISDCallback<List<IFileMetadata>> listCallback = new ISDCallback<List<IFileMetadata>>() {
            @Override
            public void onSuccess(List<IFileMetadata> response) {
                createSocialMediaBackupPath(adapter, fileMetadata, segments, segment, response, callback, appCompatActivity);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        };
        final ISDCallback<SourceCountCursor> queryCallback = new ISDCallback<SourceCountCursor>() {
            @Override
            public void onSuccess(SourceCountCursor response) {
                List<IFileMetadata> fileMetadataList = DatabaseUtils.getInstance().fileMetadataCursorToList(response, true);
                createSocialMediaBackupPath(adapter, fileMetadata, segments, segment, fileMetadataList, callback, appCompatActivity);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        };
        if (adapter instanceof IListableAdapter) {
            IListableAdapter listableAdapter = (IListableAdapter) adapter;
            listableAdapter.listFiles(fileMetadata, listCallback);
        } else if (adapter instanceof IQueryableAdapter) {
            IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;
            queryableAdapter.queryFiles(fileMetadata, SortField.NAME, SortOrder.ASCENDING, false, FileType.FOLDER, false, queryCallback, false, false);
        }
    }

    /**
     * Lists the final folder the same two ways and passes its children to the overload below,
     * which creates the per-source subfolders.
     */
    private void createSocialMediaSubfolders(final IAdapter adapter, final IFileMetadata fileMetadata, final ISDCallback<SocialMediaBackupFileMetadata> callback, AppCompatActivity appCompatActivity) {
        final ISDCallback<List<IFileMetadata>> listCallback = new ISDCallback<List<IFileMetadata>>() {
            @Override
            public void onSuccess(List<IFileMetadata> response) {
                createSocialMediaSubfolders(adapter, fileMetadata, response, callback, appCompatActivity);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        };
        final ISDCallback<SourceCountCursor> queryCallback = new ISDCallback<SourceCountCursor>() {
            @Override
            public void onSuccess(SourceCountCursor response) {
                List<IFileMetadata> fileMetadataList = DatabaseUtils.getInstance().fileMetadataCursorToList(response, true);
                createSocialMediaSubfolders(adapter, fileMetadata, fileMetadataList, callback, appCompatActivity);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        };
        if (adapter instanceof IListableAdapter) {
            IListableAdapter listableAdapter = (IListableAdapter) adapter;
            listableAdapter.listFiles(fileMetadata, listCallback);
        } else if (adapter instanceof IQueryableAdapter) {
            IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;
            queryableAdapter.queryFiles(fileMetadata, SortField.NAME, SortOrder.ASCENDING, false, FileType.FOLDER, false, queryCallback, false, false);
        }
    }

    /**
     * Looks for a child whose last segment equals the segment, ignoring case, and descends into
     * it. Otherwise it creates the folder and descends into the created one. In both cases the
     * child is written to the cache when the adapter is listable.
     */
    private void createSocialMediaBackupPath(final IAdapter adapter, final IFileMetadata fileMetadata, final Queue<String> segments, final String segment, final List<IFileMetadata> fileMetadataList, final ISDCallback<SocialMediaBackupFileMetadata> callback, AppCompatActivity appCompatActivity) {
        if (fileMetadataList != null) {
            for (IFileMetadata childFileMetadata : fileMetadataList) {
                if (childFileMetadata.getUri().getLastPathSegment().equalsIgnoreCase(segment)) {
                    syncFileMetadata(adapter, fileMetadata, childFileMetadata, false);
                    createSocialMediaBackupPath(adapter, childFileMetadata, segments, callback, appCompatActivity);
                    return;
                }
            }
        }
        adapter.createFile(fileMetadata, segment, new ISDCallback<IFileMetadata>() {
            @Override
            public void onSuccess(IFileMetadata response) {
                syncFileMetadata(adapter, fileMetadata, response, false);
                createSocialMediaBackupPath(adapter, response, segments, callback, appCompatActivity);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        }, appCompatActivity, FileAction.COPY_TO);
    }

    /**
     * Creates one subfolder per mounted social media source, reusing children with a matching
     * name. It then blocks on a latch until each create reports. A failed create counts down
     * without storing an entry, so that slot is null in the result.
     */
    private void createSocialMediaSubfolders(final IAdapter adapter, final IFileMetadata fileMetadata, final List<IFileMetadata> fileMetadataList, final ISDCallback<SocialMediaBackupFileMetadata> callback, AppCompatActivity appCompatActivity) {
        HashMap<String, IFileMetadata> fileMetadataMap = new HashMap<>();
        int totalCreatesRequired = 0;
        final HashMap<String, IFileMetadata> types = fileMetadataMap;
        DataManager dataManager = DataManager.getInstance();
        List<String> paths = new ArrayList<>();
        // Mount state comes from DataManager for every SocialMediaMemorySource value. A value
        // without a case in the switch adds no folder.
        for (SocialMediaMemorySource type : SocialMediaMemorySource.values()) {
            if (dataManager.isSocialMediaMounted(dataManager.getRootForMemorySource(type))) {
                switch (type) {
                    case FACEBOOK:
                        paths.add("Facebook");
                        break;
                    case INSTAGRAM:
                        paths.add("Instagram");
                        break;
                    case GOOGLE_PHOTOS:
                        paths.add("GooglePhotos");
                        break;
                }
            }
        }
        // Example: paths [A, B] and one child named a. The child matches A ignoring case, is
        // stored and synced, and the count drops from 2 to 1, so one create remains.
        // checkForFileMetadata fills a slot only while it is empty, so a second child with the
        // same name does not lower the count twice.
        totalCreatesRequired = paths.size();
        for (IFileMetadata childFileMetadata : fileMetadataList) {
            for (final String path : paths) {
                if (checkForFileMetadata(types, childFileMetadata, path)) {
                    syncFileMetadata(adapter, fileMetadata, childFileMetadata, false);
                    totalCreatesRequired--;
                }
            }
        }
        // await() returns at once when the count is 0. Otherwise it blocks the thread that
        // delivered the folder listing until each create has reported.
        final CountDownLatch createFileTypeFoldersLatch = new CountDownLatch(totalCreatesRequired);
        for (final String path : paths) {
            if (!types.containsKey(path)) {
                adapter.createFile(fileMetadata, path, new ISDCallback<IFileMetadata>() {
                    @Override
                    public void onSuccess(IFileMetadata response) {
                        syncFileMetadata(adapter, fileMetadata, response, false);
                        types.put(path, response);
                        createFileTypeFoldersLatch.countDown();
                    }

                    @Override
                    public void onError(Error error) {
                        createFileTypeFoldersLatch.countDown();
                    }
                }, appCompatActivity, FileAction.COPY_TO);
            }
        }
        try {
            createFileTypeFoldersLatch.await();
            SocialMediaBackupFileMetadata backupFileMetadata = new SocialMediaBackupFileMetadata(
                    fileMetadata,
                    types.get("Facebook"),
                    types.get("Instagram"),
                    types.get("GooglePhotos")
            );
            callback.onSuccess(backupFileMetadata);
        } catch (InterruptedException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Claims a slot only when it is still empty and the child's last URI segment equals the path,
     * ignoring case. It returns whether it claimed the slot, so each slot is counted once.
     */
    private boolean checkForFileMetadata(HashMap<String, IFileMetadata> types, IFileMetadata fileMetadata, String topath) {
        if (types.get(topath) == null) {
            if (fileMetadata.getUri().getLastPathSegment().equalsIgnoreCase(topath)) {
                types.put(topath, fileMetadata);
                return true;
            }
        }
        return false;
    }

    /**
     * Same segment walk as the social media version, carrying mBackupType so the final step
     * creates the subfolders chosen for that backup type.
     */
    private void createBackupPath(final IAdapter adapter, final IFileMetadata fileMetadata, final Queue<String> segments, final ISDCallback<BackupFileMetadata> callback, AppCompatActivity appCompatActivity, BackupType mBackupType) {
        if (segments.isEmpty()) {
            createSubfolders(adapter, fileMetadata, callback, appCompatActivity, mBackupType);
            return;
        }
        final String segment = segments.poll();

        final ISDCallback<List<IFileMetadata>> listCallback = new ISDCallback<List<IFileMetadata>>() {
            @Override
            public void onSuccess(List<IFileMetadata> response) {
                createBackupPath(adapter, fileMetadata, segments, segment, response, callback, appCompatActivity, mBackupType);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        };
        final ISDCallback<SourceCountCursor> queryCallback = new ISDCallback<SourceCountCursor>() {
            @Override
            public void onSuccess(SourceCountCursor response) {
                List<IFileMetadata> fileMetadataList = DatabaseUtils.getInstance().fileMetadataCursorToList(response, true);
                createBackupPath(adapter, fileMetadata, segments, segment, fileMetadataList, callback, appCompatActivity, mBackupType);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        };
        if (adapter instanceof IListableAdapter) {
            IAdapter abstractAdapter = adapter;
            IListableAdapter listableAdapter = (IListableAdapter) abstractAdapter;
            listableAdapter.listFiles(fileMetadata, listCallback);
        } else if (adapter instanceof IQueryableAdapter) {
            IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;
            queryableAdapter.queryFiles(fileMetadata, SortField.NAME, SortOrder.ASCENDING, false, FileType.FOLDER, false, queryCallback, false, false);
        }
    }

    /**
     * Lists the final folder the same two ways and passes its children to createSubFolders. An
     * adapter of neither kind gives no reply.
     */
    private void createSubfolders(final IAdapter adapter, final IFileMetadata fileMetadata, final ISDCallback<BackupFileMetadata> callback, AppCompatActivity appCompatActivity, BackupType mBackupType) {
        final ISDCallback<List<IFileMetadata>> listCallback = new ISDCallback<List<IFileMetadata>>() {
            @Override
            public void onSuccess(List<IFileMetadata> response) {
                createSubFolders(adapter, fileMetadata, response, callback, appCompatActivity, mBackupType);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        };
        final ISDCallback<SourceCountCursor> queryCallback = new ISDCallback<SourceCountCursor>() {
            @Override
            public void onSuccess(SourceCountCursor response) {
                List<IFileMetadata> fileMetadataList = DatabaseUtils.getInstance().fileMetadataCursorToList(response, true);
                createSubFolders(adapter, fileMetadata, fileMetadataList, callback, appCompatActivity, mBackupType);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        };
        if (adapter instanceof IListableAdapter) {
            IAdapter abstractAdapter = adapter;
            IListableAdapter listableAdapter = (IListableAdapter) abstractAdapter;
            listableAdapter.listFiles(fileMetadata, listCallback);
        } else if (adapter instanceof IQueryableAdapter) {
            IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;
            queryableAdapter.queryFiles(fileMetadata, SortField.NAME, SortOrder.ASCENDING, false, FileType.FOLDER, false, queryCallback, false, false);
        }
    }

    /**
     * Reuses a matching child or creates the segment, then recurses with the remaining queue.
     */
    private void createBackupPath(final IAdapter adapter, final IFileMetadata fileMetadata, final Queue<String> segments, final String segment, final List<IFileMetadata> fileMetadataList, final ISDCallback<BackupFileMetadata> callback, AppCompatActivity appCompatActivity, BackupType mBackupType) {
        if (fileMetadataList != null) {
            for (IFileMetadata childFileMetadata : fileMetadataList) {
                String name = childFileMetadata.getUri().getLastPathSegment();
                // Children with a null or empty last segment are skipped before the comparison, so
                // an unnamed entry never matches. The match ignores case, so a folder named in any
                // case is reused.
                if (TextUtils.isEmpty(name)) continue;
                if (name.equalsIgnoreCase(segment)) {
                    syncFileMetadata(adapter, fileMetadata, childFileMetadata, false);
                    createBackupPath(adapter, childFileMetadata, segments, callback, appCompatActivity, mBackupType);
                    return;
                }
            }
        }
        adapter.createFile(fileMetadata, segment, new ISDCallback<IFileMetadata>() {
            @Override
            public void onSuccess(IFileMetadata response) {
                syncFileMetadata(adapter, fileMetadata, response, false);
                createBackupPath(adapter, response, segments, callback, appCompatActivity, mBackupType);
            }

            @Override
            public void onError(Error error) {
                // An already-exists error that carries the folder's metadata continues the walk as
                // if the create had succeeded. The same error without metadata is passed on. An
                // error with a null or empty message is not passed to callback.
                if (!(error == null || TextUtils.isEmpty(error.getMessage())) && error.getMessage().equalsIgnoreCase(ErrorFactory.getInstance().getFileAlreadyExistsError().getMessage())) {
                    IFileMetadata iFileMetadata = error.getFileMetadata();
                    if (iFileMetadata != null)
                        onSuccess(iFileMetadata);
                    else
                        callback.onError(error);
                } else if (!(error == null || TextUtils.isEmpty(error.getMessage()))) {
                    callback.onError(error);
                }
            }
        }, appCompatActivity, FileAction.COPY_TO);
    }

    /**
     * Records a child under its parent in the cache, for listable adapters only. The parent row is
     * fetched, or built when there is none, and written again. Every caller in this class passes
     * false, so these rows start with the Long.MIN_VALUE timestamp and read as expired.
     */
    private void syncFileMetadata(IAdapter adapter, IFileMetadata parentFileMetadata, IFileMetadata fileMetadata, boolean shouldUpdateTimeStamp) {
        if (adapter instanceof IListableAdapter) {
            CacheItem parentCacheItem;
            Uri rootUri;
            parentCacheItem = mDatabaseHelper.fetchCacheItem(parentFileMetadata.getUri());
            // A newly built parent row becomes its own root. Example: a parent /a with no row
            // gives the child root /a. A parent row whose root is /r gives the child root /r.
            if (parentCacheItem == null) {
                parentCacheItem = new CacheItem(parentFileMetadata);
                rootUri = parentCacheItem.getFileMetadata().getUri();
            } else {
                rootUri = parentCacheItem.getRootUri();
                if (rootUri == null) {
                    rootUri = parentCacheItem.getFileMetadata().getUri();
                }
            }
            mDatabaseHelper.insertCacheItem(parentCacheItem);
            long timestamp = shouldUpdateTimeStamp ? System.currentTimeMillis() : Long.MIN_VALUE;
            CacheItem cacheItem = new CacheItem(fileMetadata, timestamp, rootUri);
            mDatabaseHelper.insertCacheItem(cacheItem);
        }
    }

    /**
     * Creates one subfolder per backup file type that preferences enable for mBackupType, skipping
     * ALL and types without a case, and reuses children whose names already match. Example: images
     * and contacts are enabled and a child named photos exists. One create remains, the latch
     * starts at 1, and the reply holds both folders with the other three slots null.
     */
    private void createSubFolders(final IAdapter adapter, final IFileMetadata fileMetadata, final List<IFileMetadata> fileMetadataList, final ISDCallback<BackupFileMetadata> callback, AppCompatActivity appCompatActivity, BackupType mBackupType) {
        HashMap<String, IFileMetadata> fileMetadataMap = new HashMap<>();
        int totalCreatesRequired = 0;
        final HashMap<String, IFileMetadata> types = fileMetadataMap;

        List<String> paths = new ArrayList<>();
        // The order of FileType.values() sets the order of the creates. The reply's slots are
        // filled by folder name, not by order.
        for (FileType fileType : FileType.values()) {
            if (PreferencesManager.getInstance().isBackupFileTypeOn(mBackupType, fileType)) {
                if (fileType != FileType.ALL) {
                    switch (fileType) {
                        case IMAGE:
                            paths.add("Photos");
                            break;
                        case AUDIO:
                            paths.add("Music");
                            break;
                        case VIDEO:
                            paths.add("Videos");
                            break;
                        case DOCUMENTS:
                            paths.add("Documents");
                            break;
                        case CONTACTS:
                            paths.add("Contacts");
                            break;
                    }
                }
            }
        }

        totalCreatesRequired = paths.size();
        for (IFileMetadata childFileMetadata : fileMetadataList) {
            for (final String path : paths) {
                if (checkForFileMetadata(types, childFileMetadata, path)) {
                    syncFileMetadata(adapter, fileMetadata, childFileMetadata, false);
                    totalCreatesRequired--;
                }
            }
        }
        // Blocks the thread that delivered the folder listing until every create has counted down.
        // The latch count already excludes reused folders.
        final CountDownLatch createFileTypeFoldersLatch = new CountDownLatch(totalCreatesRequired);
        for (final String path : paths) {
            if (!types.containsKey(path)) {
                adapter.createFile(fileMetadata, path, new ISDCallback<IFileMetadata>() {
                    @Override
                    public void onSuccess(IFileMetadata response) {
                        syncFileMetadata(adapter, fileMetadata, response, false);
                        types.put(path, response);
                        createFileTypeFoldersLatch.countDown();
                    }

                    @Override
                    public void onError(Error error) {
                        // An "already exists" error that carries metadata is handled as success.
                        // Any other error counts down the latch so that await() below returns.
                        if (!(error == null || TextUtils.isEmpty(error.getMessage())) && error.getMessage().equalsIgnoreCase(ErrorFactory.getInstance().getFileAlreadyExistsError().getMessage())) {
                            IFileMetadata iFileMetadata = error.getFileMetadata();
                            if (iFileMetadata != null)
                                onSuccess(iFileMetadata);
                            else
                                createFileTypeFoldersLatch.countDown();
                        } else {
                            createFileTypeFoldersLatch.countDown();
                        }
                    }
                }, appCompatActivity, FileAction.COPY_TO);
            }
        }
        try {
            createFileTypeFoldersLatch.await();
            // Folders that were not enabled, or whose create failed, are null in the reply, so
            // callers must handle any slot being null.
            BackupFileMetadata backupFileMetadata = new BackupFileMetadata(
                    fileMetadata,
                    types.get("Photos"),
                    types.get("Music"),
                    types.get("Videos"),
                    types.get("Documents"),
                    types.get("Contacts")
            );
            callback.onSuccess(backupFileMetadata);
        } catch (InterruptedException e) {
            Timber.e(e,e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Makes sure the file has a cache row, built from the metadata alone, then stores the address
     * and coordinates on that row. Failures are only logged, and the method has no callback.
     */
    public void addLocationInfo(String id, IFileMetadata fileMetadata, String address, double lat, double lng) {
        try {
            Uri uri = fileMetadata.getUri();
            CacheItem cacheItem = getDatabase().fetchCacheItem(uri);
            if (cacheItem == null) {
                cacheItem = new CacheItem(fileMetadata);
                getDatabase().insertCacheItem(cacheItem);
            }
            getDatabase().addLocationInfo(uri, address, lat, lng);
        } catch (Exception e) {
            Timber.e(e,e.getMessage());
        }
    }

    /**
     * Gets a media cursor from a queryable adapter or, for listable adapters, from the cache, and
     * converts each row. For an unknown scheme the list is empty. Any exception ends the loop
     * early and returns what was collected so far. The cursor is closed in finally.
     */
    public List<IFileMetadata> getPhotosAndVideos(IFileMetadata fileMetadata, FileType mediaType) {
        List<IFileMetadata> fileMetadataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            IAdapter adapter = getAdapterForFile(fileMetadata);
            if (adapter instanceof IQueryableAdapter) {
                cursor = ((IQueryableAdapter) adapter).getPhotosAndVideos(fileMetadata, mediaType);
            } else if (adapter instanceof IListableAdapter) {
                cursor = mDatabaseHelper.getPhotosAndVideos(fileMetadata, mediaType);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        IFileMetadata cursorFileMetaData;
                        // A root uses the short row form, and any other folder the full form. Rows
                        // that convert to null are skipped.
                        if (fileMetadata instanceof FileRootMetadata) {
                            cursorFileMetaData = DatabaseUtils.getInstance().getShortFileMetadataAtCurrentCursorPosition(cursor);
                        } else {
                            cursorFileMetaData = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(cursor);
                        }
                        if (cursorFileMetaData != null) {
                            fileMetadataList.add(cursorFileMetaData);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileMetadataList;
    }

    /**
     * Counts rows only. An unknown scheme, another adapter kind or any exception gives 0.
     */
    public int getPhotosAndVideosCount(IFileMetadata fileMetadata, FileType mediaType) {
        Cursor cursor = null;
        int mediaCount = 0;
        try {
            IAdapter adapter = getAdapterForFile(fileMetadata);
            if (adapter instanceof IQueryableAdapter) {
                cursor = ((IQueryableAdapter) adapter).getPhotosAndVideos(fileMetadata, mediaType);
            } else if (adapter instanceof IListableAdapter) {
                cursor = mDatabaseHelper.getPhotosAndVideos(fileMetadata, mediaType);

            }
            if (cursor != null) {
                mediaCount = cursor.getCount();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mediaCount;
    }

    /**
     * Asks the database helper for geo rows under the given folders and keyword, then converts
     * each row. The full or short form is chosen by shouldFetchFullFileMetadata. Any exception
     * returns what was collected so far.
     */
    public List<IFileMetadata> getGeoPhotos(List<IFileMetadata> fileMetadataList, boolean shouldFetchFullFileMetadata, String keyword) {
        final List<IFileMetadata> geoFileMetadataList = new ArrayList<>();
        try {
            Cursor cursor = mDatabaseHelper.getGeoPhotos(fileMetadataList, keyword);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        IFileMetadata cursorFileMetaData;
                        if (shouldFetchFullFileMetadata) {
                            cursorFileMetaData = DatabaseUtils.getInstance().getFileMetadataAtCurrentCursorPosition(cursor);
                        } else {
                            cursorFileMetaData = DatabaseUtils.getInstance().getShortFileMetadataAtCurrentCursorPosition(cursor);
                        }
                        if (cursorFileMetaData != null) {
                            geoFileMetadataList.add(cursorFileMetaData);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return geoFileMetadataList;
    }

    /**
     * Splits the folders by adapter kind, skipping unknown, unmounted and apps sources. Queryable
     * folders are searched in one call and filtered by name, then the geo matches for those
     * folders are added. Listable folders are searched in the cache. Results are appended in that
     * order, so a file found by both name and geo search can appear twice. An exception returns
     * what was found so far.
     */
    public List<IFileMetadata> searchFiles(List<IFileMetadata> fileMetadataList, SortField sortField, SortOrder sortOrder, String keyword) {
        final List<IFileMetadata> searchedFileMetadataList = new ArrayList<>();
        try {
            final List<IFileMetadata> queryableFileMetadataList = new ArrayList<>();
            final List<IFileMetadata> listableFileMetadataList = new ArrayList<>();
            IQueryableAdapter queryableAdapter = null;
            for (IFileMetadata fileMetadata : fileMetadataList) {
                IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
                if (abstractAdapter == null || abstractAdapter instanceof AppsAdapter || !abstractAdapter.isMounted()) {
                    continue;
                }
                if (abstractAdapter instanceof IQueryableAdapter) {
                    // The queryable search runs on the last queryable adapter seen, with the
                    // queryable folders from every source in one list.
                    queryableAdapter = (IQueryableAdapter) abstractAdapter;
                    queryableFileMetadataList.add(fileMetadata);
                } else {
                    listableFileMetadataList.add(fileMetadata);
                }
            }
            if (queryableAdapter != null && !queryableFileMetadataList.isEmpty()) {
                Cursor cursor = queryableAdapter.searchFiles(queryableFileMetadataList, sortField, sortOrder, keyword);
                final List<IFileMetadata> mainList = DatabaseUtils.getInstance().fileMetadataCursorToList(cursor, true);
                final String keyWordLowerCase = keyword.toLowerCase();
                for (IFileMetadata fileMetadata : mainList) {
                    // Example: the keyword Pic keeps holiday_pic.jpg and PICNIC.png, because both
                    // sides are lower-cased before contains.
                    final String fileNameLowerCase = fileMetadata.getUri().getLastPathSegment().toLowerCase();
                    if (fileNameLowerCase.contains(keyWordLowerCase)) {
                        searchedFileMetadataList.add(fileMetadata);
                    }
                }
                searchedFileMetadataList.addAll(getGeoPhotos(queryableFileMetadataList, true, keyword));
            }
            if (!listableFileMetadataList.isEmpty()) {
                Cursor cursor = mDatabaseHelper.searchFiles(listableFileMetadataList, sortField, sortOrder, keyword);
                searchedFileMetadataList.addAll(DatabaseUtils.getInstance().fileMetadataCursorToList(cursor, true));
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return searchedFileMetadataList;
    }

    /**
     * Unknown schemes give null, not an empty list.
     */
    public List<IFileMetadata> getParentFileMetadataList(IFileMetadata fileMetadata) {
        List<IFileMetadata> fileMetadataList;
        final IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
        if (abstractAdapter == null) {
            fileMetadataList = null;
        } else {
            fileMetadataList = new ArrayList<>();
            // Each URI from buildSegmentedUriList is resolved through getFileMetadata, so
            // queryable adapters answer directly and others answer from the cache. URIs that do
            // not resolve are left out.
            List<Uri> uriList = UriUtils.buildSegmentedUriList(fileMetadata.getUri());
            for (Uri uri : uriList) {
                final IFileMetadata parentFileMetadata = getFileMetadata(abstractAdapter, uri);
                if (parentFileMetadata != null) {
                    fileMetadataList.add(parentFileMetadata);
                }
            }
        }
        return fileMetadataList;
    }

    /**
     * Only the two phone storage adapters have a base path. Other adapters, unknown schemes and
     * exceptions give null.
     */
    public String getBasePathForRoot(IFileMetadata fileMetadata) {
        try {
            IAdapter abstractAdapter = getAdapterForFile(fileMetadata);
            if (abstractAdapter instanceof InternalPhoneStorageAdapter) {
                return ((InternalPhoneStorageAdapter) abstractAdapter).getBasePath();
            } else if (abstractAdapter instanceof ExternalPhoneStorageAdapter) {
                return ((ExternalPhoneStorageAdapter) abstractAdapter).getBasePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the arguments for one contact backup. execute hands them to the destination adapter's
     * copyContact and does not wait for the result.
     */
    private class ContactsBackUpAdapterJob implements IJob {
        private final String mId;
        private final IFileMetadata mDestinationFileMetadata;
        private final IAdapter mAdapter;
        private final ISDCallback<IFileMetadata> mCallback;
        private final AdvancedAsyncTask mAsyncTask;
        private final int numberOfContacts;
        private final AppCompatActivity appCompatActivity;
        private final Service service;

        public ContactsBackUpAdapterJob(IAdapter destinationAdapter, AdvancedAsyncTask asyncTask, String id, int numberOfContacts, IFileMetadata destinationFileMetadata, ISDCallback<IFileMetadata> callback, AppCompatActivity appCompatActivity, Service service) {
            mId = id;
            mDestinationFileMetadata = destinationFileMetadata;
            mAdapter = destinationAdapter;
            mCallback = callback;
            mAsyncTask = asyncTask;
            this.numberOfContacts = numberOfContacts;
            this.appCompatActivity = appCompatActivity;
            this.service = service;
        }

        @Override
        public void execute() {
            mAdapter.copyContact(mAsyncTask, mId, numberOfContacts, mDestinationFileMetadata, mCallback, appCompatActivity, service);
        }
    }
}
