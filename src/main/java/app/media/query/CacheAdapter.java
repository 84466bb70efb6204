/*
 * Routes each file request to the storage source whose URI scheme matches the file's, and turns
 * that source's callbacks into the result objects the screens wait for. Storage sources are kept
 * in adapters and social media sources in providers, both matched by scheme with case ignored. A
 * source that is a FileRepository is queried directly; items of other sources are looked up in the
 * lazily built FileMetadataStore, which renames, deletes, transfers, cloud listings and folder
 * setup keep in step. Batch work (deletes, transfers, downloads, folder setup) starts one
 * asynchronous call per item and waits on a CountDownLatch before the next, so those methods hold
 * their calling thread until every item has answered.
 */
package app.media.query;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.activity.PhoneJunkCleanProcessActivity;
import com.valtalix.mz.appui.activity.WhatsAppCleanProcessActivity;
import com.valtalix.mz.appui.service.FileTransferService;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;
import com.valtalix.mz.enums.SortField;

import java.io.File;

import app.backup2.BackupFileManager;
import app.tasks.StorageBackend;
import com.valtalix.mz.BaseApp;
import g3.ProgressListener2;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import album.AutoBackupWorkerModel;
import album.BatchResult;
import album.CategorizedResult;
import album.FileItem;
import album.MediaFile;
import album.SelectionException;
import album.SizeCounter;
import album.SpanResult;
import album.TransferPair;
import app.browse.TreeNode;
import app.callback.FileListResult;
import app.database.cursor.FileCursor;
import app.files.ErrorFactory;
import app.files.metadata.FileMetadataStore;
import app.permission.StorageAdapterFactory;
import app.result.CreateFolderResult;
import app.result.ImportResult;
import app.result.QueryResult;
import app.tasks.CloudProvider;
import app.tasks.FileRepository;
import d3.CreatedFolder;
import d3.FileInfo;
import d3.FolderStats;
import data.BackupResult;
import data.FolderSetupResult;
import e3.DeleteResult;
import fennedex.FenneDexAdapter2;
import files.DownloadOptions;
import files.ResultCallback;
import model.BackupMode;
import model.CachePolicy;
import model.FileAction;
import model.FileCategory;
import model.JunkType;
import model.OperationType;
import model.SocialMediaSource;
import model.SortOrder;
import model.StorageLocation;
import model.TaskState;
import net.sjava.advancedasynctask.AdvancedAsyncTask;
import operations.RenameResult;
import quota.StorageQuota;
import result.LoginResult2;
import result.LogoutResult;
import result.MediaListResult;
import results.AuthResult;
import results.DownloadResult;
import results.LoadResult;
import results.ShareLinkResult;
import saf.LocalFileSource;
import saf.SafExternalStorage;
import timber.log.Timber;
import transfer.TransferResult;

/**
 * The one place that knows every source: each request names a file, the file's URI scheme picks
 * the source (phone, SD card, USB drive, cloud) and the request goes to it. What the sources report
 * is turned into the results the screens wait for, and the metadata store (recents, favorites,
 * places) is kept in step with renames and deletes.
 */
public class CacheAdapter {

    /**
     * The list is synchronized because replaceFenneDexAdapter swaps entries while lookups iterate;
     * getAdapterForScheme holds the list's lock while iterating, as synchronized lists require.
     */
    private final List<DownloadOptions> adapters;
    /**
     * This is a private copy that no method of this class changes after construction, so it is
     * read without locking.
     */
    private final List<CloudProvider> providers;
    /**
     * The store is created on first use; read it only through getMetadataStore so it is never
     * null.
     */
    private FileMetadataStore metadataStore;
    /**
     * A lazily filled snapshot of the store's URIs for isFavorite; null means it must be read
     * again, which renameFile forces.
     */
    private Set<Uri> favorites;

    public CacheAdapter(List<? extends DownloadOptions> adapters, List<? extends CloudProvider> providers) {
        // Both lists given are copied, so later changes by the caller do not reach this object.
        this.adapters = Collections.synchronizedList(new ArrayList<DownloadOptions>(adapters));
        this.providers = new ArrayList<CloudProvider>(providers);
    }

    /**
     * This returns the live synchronized list, not a copy; code that iterates it must lock it,
     * which mapperFiles avoids by copying it first.
     */
    public List<DownloadOptions> getAdapters() {
        return adapters;
    }

    public List<CloudProvider> getProviders() {
        return providers;
    }

    /**
     * The method is synchronized on this object so two threads cannot each create a store;
     * isFavorite and renameFile use the same lock.
     */
    public synchronized FileMetadataStore getMetadataStore() {
        if (metadataStore == null) {
            metadataStore = new FileMetadataStore();
        }
        return metadataStore;
    }

    // ---- finding the source of a file ----

    private DownloadOptions getAdapterForScheme(String scheme) {
        // The first source whose scheme matches, ignoring case, wins. If two sources share a
        // scheme, the later one is never returned.
        if (scheme == null) return null;
        synchronized (adapters) {
            for (DownloadOptions adapter : adapters) {
                if (scheme.equalsIgnoreCase(adapter.getScheme())) return adapter;
            }
        }
        return null;
    }

    public DownloadOptions getAdapterForUri(Uri uri) {
        return uri == null ? null : getAdapterForScheme(uri.getScheme());
    }

    /**
     * Null when the file, its URI or a source for its scheme is missing.
     */
    public DownloadOptions getAdapterForFile(FileItem f) {
        // The catch also covers a null file, whose getUri call throws. Callers therefore only need
        // to test the result for null.
        try {
            return getAdapterForUri(f.getUri());
        } catch (Exception e) {
            Timber.d("getAdapterForFile %s", e.toString());
            return null;
        }
    }

    private CloudProvider getProviderForFile(FileItem f) {
        // A null file or a URI without a scheme throws inside the try and ends as null, the same
        // as an unknown scheme.
        try {
            String scheme = f.getUri().getScheme();
            for (CloudProvider provider : providers) {
                if (scheme.equalsIgnoreCase(provider.getScheme())) return provider;
            }
        } catch (Exception e) {
            Timber.d("getProviderForFile %s", e.toString());
        }
        return null;
    }

    private DownloadOptions getAdapterForLocation(StorageLocation location) {
        return location == null ? null : getAdapterForScheme(location.getScheme());
    }

    /**
     * This builds the root URI of a source from its scheme and the path /, for example internal:/
     * for the scheme internal. fetchFileList compares folder URIs with it.
     */
    private FileItem rootOf(DownloadOptions adapter) {
        return new album.StorageRootItem(new Uri.Builder().scheme(adapter.getScheme()).path("/").build());
    }

    /** The file's source when it is read from the device itself (phone, SD card), else null. */
    private FileRepository getLocalSource(FileItem f) {
        // Only sources that implement FileRepository count as local; any other source, clouds
        // included, gives null.
        DownloadOptions adapter = getAdapterForFile(f);
        return adapter instanceof FileRepository ? (FileRepository) adapter : null;
    }

    private FileRepository getLocalSource(Uri uri) {
        DownloadOptions adapter = getAdapterForUri(uri);
        return adapter instanceof FileRepository ? (FileRepository) adapter : null;
    }

    private static void notAvailable(ResultCallback<?> callback) {
        // A null callback is allowed and simply gets nothing.
        if (callback != null) callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
    }

    // ---- state of a source ----

    /** The source of the file is mounted. */
    public boolean isMounted(FileItem f) {
        DownloadOptions adapter = getAdapterForFile(f);
        // An unknown scheme counts as not mounted instead of failing.
        return adapter != null && adapter.isConnected();
    }

    /** The social media source of the item is signed in. */
    public boolean isSocialMediaSignedIn(FileItem f) {
        CloudProvider provider = getProviderForFile(f);
        return provider != null && provider.isLoggedIn();
    }

    /** The source needs the network (clouds). */
    public boolean isRemote(FileItem f) {
        DownloadOptions adapter = getAdapterForFile(f);
        return adapter != null && adapter.isRemote();
    }

    /** Items of the source can be shared and acted on: it is mounted. */
    public boolean isShareable(FileItem f) {
        // Shareability is exactly the mounted state: the same source lookup and isConnected check.
        return isMounted(f);
    }

    /** Files can be copied to the source. */
    public boolean canWriteTo(FileItem f) {
        DownloadOptions adapter = getAdapterForFile(f);
        // All three must hold: the source is known, connected and writable.
        return adapter != null && adapter.isConnected() && adapter.isWritable();
    }

    /** The source is read through the file API, so its files can be indexed locally. */
    public boolean hasLocalFileAccess(FileItem f) {
        DownloadOptions adapter = getAdapterForFile(f);
        // instanceof is already false for null, so no separate null test is needed.
        return adapter instanceof LocalFileSource && adapter.isConnected();
    }

    /** The file is marked favorite in the metadata store. */
    public boolean isFavorite(Uri uri) {
        Set<Uri> set;
        // The set is built and read under this object's lock. The contains check then runs on the
        // local reference outside the lock, so a rename clearing the field does not disturb a
        // lookup already in progress.
        synchronized (this) {
            if (favorites == null) {
                favorites = new HashSet<>();
                // If the store read fails, the set stays empty but still cached, so isFavorite
                // answers false until renameFile clears it.
                try {
                    favorites.addAll(getMetadataStore().getAllUris());
                } catch (Exception e) {
                    Timber.e(e, "favorites");
                }
            }
            set = favorites;
        }
        // A null URI is never a favorite.
        return uri != null && set.contains(uri);
    }

    public String getRootPath(FileItem root) {
        DownloadOptions adapter = getAdapterForFile(root);
        // Only sources read through the file API have a root path; every other source gives null.
        if (adapter instanceof LocalFileSource) {
            return ((LocalFileSource) adapter).getRootPath();
        }
        return null;
    }

    public AutoBackupWorkerModel getAutoBackupModel(StorageLocation location) {
        DownloadOptions adapter = getAdapterForLocation(location);
        // This returns null when no source matches the location's scheme.
        return adapter == null ? null : adapter.fetchAutoBackupDetails();
    }

    // ---- files and URIs ----

    public FileItem getFileForUri(Uri uri) {
        FileRepository adapter = getLocalSource(uri);
        // a cloud's item is the row its listing or upload left in the metadata store
        return adapter == null ? getMetadataStore().getFileItem(uri) : adapter.getFileFromUri(uri);
    }

    public Uri getFileUri(FileItem f) {
        DownloadOptions adapter = getAdapterForFile(f);
        return adapter == null ? null : adapter.getFileUri(f);
    }

    public Uri getThumbnailUri(Uri uri) {
        DownloadOptions adapter = getAdapterForUri(uri);
        if (adapter == null) return null;
        // This is the same item lookup as getFileForUri, but the source is resolved once and
        // reused to make the thumbnail URI. An item that cannot be found gives null.
        FileItem item = adapter instanceof FileRepository ? ((FileRepository) adapter).getFileFromUri(uri) : getMetadataStore().getFileItem(uri);
        return item == null ? null : adapter.getThumbnailUri(item);
    }

    public void writeThumbnail(Uri uri, OutputStream os) {
        DownloadOptions adapter = getAdapterForUri(uri);
        // For an unknown scheme nothing is written to the stream.
        if (adapter != null) adapter.writeToStream(uri, os);
    }

    public InputStream openInputStreamForUri(Uri uri) {
        DownloadOptions adapter = getAdapterForUri(uri);
        if (adapter == null) return null;
        // A FileRepository builds the item from the URI; any other source's item must already be
        // stored, or the result is null.
        FileItem item = adapter instanceof FileRepository ? ((FileRepository) adapter).getFileFromUri(uri) : getMetadataStore().getFileItem(uri);
        if (item == null) return null;
        return adapter.openInputStream(item);
    }

    public List<FileItem> listAllFiles(FileItem folder) {
        DownloadOptions adapter = getAdapterForFile(folder);
        // This returns null, not an empty list, when no source matches, so callers must check.
        return adapter == null ? null : adapter.listAllFiles(folder);
    }

    /** Every entry under the folder, as its source lists them, for a transfer of the whole folder. */
    public List<FileItem> listAllFilesUnder(FileItem f) {
        // This is the same call as listAllFiles: what comes back, and whether it goes below the
        // folder, depends on the source.
        return listAllFiles(f);
    }

    public List<FileItem> listFilesByCategory(FileItem folder, FileCategory category) {
        Cursor cursor = queryByCategory(folder, category);
        // A null cursor becomes an empty list, unlike listAllFiles, which returns null.
        if (cursor == null) return new ArrayList<>();
        return MediaQueryBuilder.getInstance().readItems(cursor, true);
    }

    public int countFilesByCategory(FileItem folder, FileCategory category) {
        Cursor cursor = queryByCategory(folder, category);
        if (cursor == null) return 0;
        // The cursor is closed straight after counting; listFilesByCategory instead hands it to
        // readItems.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private Cursor queryByCategory(FileItem folder, FileCategory category) {
        // A folder without a local source is answered from the metadata store's type query.
        FileRepository adapter = getLocalSource(folder);
        if (adapter != null) {
            return adapter.queryMediaByType(folder, category);
        }
        return getMetadataStore().queryByType(folder, category);
    }

    /**
     * The stored photos under the given folders that have a place, or only those whose place
     * contains the keyword, each as its stored row, which holds the place.
     */
    public List<FileItem> listGeotaggedPhotos(List<FileItem> files, boolean fullItems, String keyword) {
        List<FileItem> result = new ArrayList<>();
        // A null or empty folder list returns at once without touching the store.
        if (files == null || files.isEmpty()) return result;
        // A null keyword is searched as the empty string.
        return MediaQueryBuilder.getInstance().readItems(
                getMetadataStore().searchByName(files, keyword == null ? "" : keyword), true);
    }

    public List<FileItem> searchFileList(List<FileItem> files, SortField sortField, SortOrder sortOrder, String query) {
        Cursor cursor = getMetadataStore().searchFiles(files, sortField, sortOrder, query);
        // A null cursor from the store becomes an empty list.
        if (cursor == null) return new ArrayList<>();
        return MediaQueryBuilder.getInstance().readItems(cursor, true);
    }

    public void updateLocation(String id, FileItem f, String text, double latitude, double longitude) {
        // The place text and coordinates are saved on the file's stored row.
        getMetadataStore().saveLocation(f, text, latitude, longitude);
    }

    public void deleteCachedSource(String id, FileItem root) {
        // This removes the stored rows under the root.
        getMetadataStore().deleteUnder(root);
    }

    public List<SizeCounter> listCategorySizes(FileItem root) {
        FileRepository adapter = getLocalSource(root);
        // The stats are keyed by the root's URI string. The last argument is false here, while
        // fetchCategorySizes takes it from its caller.
        return adapter == null ? null : adapter.getStorageStats(root.getUri().toString(), root, false);
    }

    // ---- music cursors ----

    public Cursor queryAlbumSongs(Long albumId, FileItem root, SortField sortField, SortOrder sortOrder) {
        // Each music query returns null when the root's source is not a FileRepository; otherwise
        // the source's cursor is returned as is.
        FileRepository adapter = getLocalSource(root);
        return adapter == null ? null : adapter.queryAlbumSongs(albumId, root, sortField, sortOrder);
    }

    public Cursor queryArtistSongs(Long artistId, FileItem root, SortField sortField, SortOrder sortOrder) {
        FileRepository adapter = getLocalSource(root);
        return adapter == null ? null : adapter.queryArtistSongs(artistId, root, sortField, sortOrder);
    }

    public Cursor queryMusicArtistAlbums(Long artistId, FileItem root, SortField sortField, SortOrder sortOrder) {
        FileRepository adapter = getLocalSource(root);
        return adapter == null ? null : adapter.queryArtistAlbumsCursor(artistId, root, sortField, sortOrder);
    }

    public Cursor queryMusicArtistAlbumSongs(Long artistId, Long albumId, FileItem root, SortField sortField, SortOrder sortOrder) {
        FileRepository adapter = getLocalSource(root);
        return adapter == null ? null : adapter.queryArtistAlbumSongs(artistId, albumId, root, sortField, sortOrder);
    }

    /**
     * This adapts a source's FileCursor callback to a LoadResult callback tagged with the request
     * id, so the screen can tell which request answered.
     */
    private ResultCallback<FileCursor> toLoadResult(final String id, final ResultCallback<LoadResult> callback) {
        return new ResultCallback<FileCursor>() {
            @Override
            public void onSuccess(FileCursor cursor) {
                callback.onSuccess(new LoadResult(id, cursor));
            }

            @Override
            public void onError(TreeNode error) {
                // named by the request's id, as the result of a success is
                callback.onError(error.getName() == null ? new TreeNode(error.getKey(), id) : error);
            }
        };
    }

    public void fetchMusicAlbumSongs(String id, Long albumId, FileItem root, SortField sortField, SortOrder sortOrder, ResultCallback<LoadResult> callback) {
        FileRepository adapter = getLocalSource(root);
        // Unlike the query methods above, these report a missing local source through the callback
        // instead of returning null.
        if (adapter == null) { notAvailable(callback); return; }
        adapter.listAlbumSongs(albumId, root, sortField, sortOrder, toLoadResult(id, callback));
    }

    public void fetchMusicArtistAlbumSongs(String id, Long artistId, Long albumId, FileItem root, SortField sortField, SortOrder sortOrder, ResultCallback<LoadResult> callback) {
        FileRepository adapter = getLocalSource(root);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.queryAlbumTracks(artistId, albumId, root, sortField, sortOrder, toLoadResult(id, callback));
    }

    /** Albums of the source. */
    public void fetchAlbums(String id, FileItem root, SortField sortField, SortOrder sortOrder, ResultCallback<LoadResult> callback) {
        FileRepository adapter = getLocalSource(root);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.queryAlbums(root, sortField, sortOrder, toLoadResult(id, callback));
    }

    /** Artists of the source. */
    public void fetchMusicArtists(String id, FileItem root, SortField sortField, SortOrder sortOrder, ResultCallback<LoadResult> callback) {
        FileRepository adapter = getLocalSource(root);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.queryArtists(root, sortField, sortOrder, toLoadResult(id, callback));
    }

    // ---- listing ----

    /**
     * One folder (or, with a category, the files of that category under it). A source that is
     * not mounted gets no request, as before, and the caller hears the error.
     */
    public void fetchFileList(String id, FileItem folder, SortField sortField, SortOrder sortOrder,
                                     FileCategory category, boolean grouped, CachePolicy policy,
                                     ResultCallback<LoadResult> callback) {
        FileRepository adapter = getLocalSource(folder);
        // A cloud folder has no FileRepository, so it goes to fetchCloudFiles before the
        // connection check below.
        if (adapter == null && getAdapterForFile(folder) instanceof CloudProvider) {
            fetchCloudFiles(id, folder, sortField, sortOrder, category, callback);
            return;
        }
        // The error goes through toLoadResult, so an error without a name carries the request id
        // like any other failure.
        if (adapter == null || !adapter.isConnected()) { notAvailable(toLoadResult(id, callback)); return; }
        // The store is seeded only for a FOLDER listing of the source's own root under
        // UPDATE_IF_EXPIRED. For example, folder internal:/ equals rootOf(adapter) and is walked,
        // while internal:/DCIM is not.
        if (policy == CachePolicy.UPDATE_IF_EXPIRED && category == FileCategory.FOLDER && folder.getUri().equals(rootOf(adapter).getUri())) {
            // the indexer's walk from a root keeps the source's files in the store that search reads
            for (FileItem item : adapter.listAllFiles(folder)) {
                // Items already stored under their URI are left alone, so repeated root listings
                // do not add them twice.
                if (getMetadataStore().getByUri(item.getUri()) == null) getMetadataStore().addEntry(item);
            }
        }
        // Hidden files are not shown in this listing.
        boolean showHidden = false;
        // Here the fourth argument is false and no extensions or row limit (-1L) are given;
        // listFilesRecursively passes true and its own values.
        adapter.listFiles(folder, sortField, sortOrder, false, category, null, false, grouped,
                toLoadResult(id, callback), false, showHidden, -1L);
    }

    /**
     * A cloud folder is listed by its source; the items are kept in the metadata store, whose
     * rows under the folder are replaced, and read back from it sorted.
     */
    private void fetchCloudFiles(String id, FileItem folder, SortField sortField, SortOrder sortOrder,
                                 FileCategory category, ResultCallback<LoadResult> callback) {
        ((CloudProvider) getAdapterForFile(folder)).listFiles(folder, new ResultCallback<List<FileItem>>() {
            @Override
            public void onSuccess(List<FileItem> items) {
                // The folder's old rows are cleared before the fresh ones are added, so entries
                // the cloud no longer lists disappear.
                FileMetadataStore store = getMetadataStore();
                store.invalidate(folder);
                for (FileItem item : items) store.addEntry(item);
                // The reply is a sorted page read back from the store, not the raw list the cloud
                // returned.
                callback.onSuccess(new LoadResult(id, store.queryPage(folder, sortField, sortOrder, false,
                        category, null, false, false, false)));
            }

            @Override
            public void onError(TreeNode error) {
                // Cloud errors are passed on as they are, without the request id that toLoadResult
                // would add.
                callback.onError(error);
            }
        });
    }

    /**
     * Every file of the category under each folder, as one cursor in folder order.
     */
    public void listFilesRecursively(String id, List<FileItem> folders, SortField sortField, SortOrder sortOrder,
                                FileCategory category, List<String> extensions, boolean includeTypes,
                                boolean grouped, boolean excludeAppFolders, long minRowId,
                                ResultCallback<LoadResult> callback) {
        // Cursors are collected in the order of the folders; a folder whose source is missing or
        // disconnected is skipped without an error.
        final List<Cursor> cursors = new ArrayList<>();
        // This holds the last error seen, which is only reported when no folder produced a cursor.
        final TreeNode[] error = new TreeNode[1];
        boolean showHidden = false;
        for (FileItem folder : folders) {
            FileRepository adapter = getLocalSource(folder);
            if (adapter == null || !adapter.isConnected()) continue;
            // Each listing gets its own latch, so the folders are listed one after another and
            // this method waits for each.
            final CountDownLatch latch = new CountDownLatch(1);
            adapter.listFiles(folder, sortField, sortOrder, true, category, extensions, includeTypes, grouped,
                    new ResultCallback<FileCursor>() {
                        @Override
                        public void onSuccess(FileCursor cursor) {
                            cursors.add(cursor);
                            latch.countDown();
                        }

                        @Override
                        public void onError(TreeNode e) {
                            error[0] = e;
                            latch.countDown();
                        }
                    }, excludeAppFolders, showHidden, minRowId);
            try {
                latch.await();
            } catch (InterruptedException e) {
                // On interruption the cursors gathered so far are closed, since they are never
                // handed to the caller.
                for (Cursor c : cursors) c.close();
                callback.onError(ErrorFactory.getInstance().canceledError());
                return;
            }
        }
        // For example, with three folders of which one fails, the other two are merged and the
        // error is dropped. If all three fail, the last error is reported. If no folder had a
        // usable source, the result is not available.
        if (cursors.isEmpty()) {
            callback.onError(error[0] != null ? error[0] : ErrorFactory.getInstance().operationNotAvailableError());
        } else if (cursors.size() == 1) {
            callback.onSuccess(new LoadResult(id, cursors.get(0)));
        } else {
            callback.onSuccess(new LoadResult(id, new MergeCursor(cursors.toArray(new Cursor[0]))));
        }
    }

    public void fetchCategorySizes(String id, ResultCallback<CategorizedResult> callback, FileItem root, boolean excludeHidden) {
        FileRepository adapter = getLocalSource(root);
        if (adapter == null) { notAvailable(callback); return; }
        List<SizeCounter> stats = adapter.getStorageStats(root.getUri().toString(), root, excludeHidden);
        // A null stats list is reported as not available, not as an empty success.
        if (stats == null) { notAvailable(callback); return; }
        callback.onSuccess(new CategorizedResult(id, stats));
    }

    public void fetchStorageSpace(String id, ResultCallback<SpanResult> callback, FileItem root) {
        DownloadOptions adapter = getAdapterForFile(root);
        if (adapter == null) { notAvailable(callback); return; }
        // The source answers the callback itself, using the request id it is given.
        adapter.getMemoryInformation(id, callback);
    }

    public void fetchStorageQuota(FileItem root, ResultCallback<StorageQuota> callback) {
        DownloadOptions adapter = getAdapterForFile(root);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.getStorageQuota(callback);
    }

    public void scanJunk(AdvancedAsyncTask task, String id, JunkType type, ResultCallback<BatchResult> callback) {
        // Junk is always scanned on internal storage, whatever folder the screen shows.
        DownloadOptions internal = getAdapterForLocation(StorageLocation.INTERNAL);
        FileRepository adapter = internal instanceof FileRepository ? (FileRepository) internal : null;
        if (adapter == null) { notAvailable(callback); return; }
        adapter.scanJunk(task, id, type, callback);
    }

    public void fetchWhatsAppFiles(AdvancedAsyncTask task, String id, String mediaFolder, FileItem root, ResultCallback<SelectionException> callback) {
        FileRepository adapter = getLocalSource(root);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.getWhatsAppFiles(task, id, mediaFolder, root, callback);
    }

    // ---- single file requests ----

    public void fetchShareLink(String id, FileItem f, ResultCallback<ShareLinkResult> callback) {
        DownloadOptions adapter = getAdapterForFile(f);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.getShareLink(id, f, callback);
    }

    public void fetchUsableFileUri(String id, FileItem f, ResultCallback<DownloadResult> callback) {
        DownloadOptions adapter = getAdapterForFile(f);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.getUsableFileUri(id, f, callback);
    }

    public void fetchMediaFileUri(String id, FileItem f, ResultCallback<DownloadResult> callback) {
        DownloadOptions adapter = getAdapterForFile(f);
        // A local source gives its own internal URI. Anything else takes the fetchUsableFileUri
        // path, including an unknown scheme, which there is reported as not available.
        if (adapter instanceof FileRepository) {
            ((FileRepository) adapter).getInternalUri(id, f, callback);
        } else {
            fetchUsableFileUri(id, f, callback);
        }
    }

    public void fetchImageInfo(String id, FileItem f, ResultCallback<FileInfo> callback) {
        DownloadOptions adapter = getAdapterForFile(f);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.getImageDimensions(id, f, callback);
    }

    public void fetchFolderStats(String id, FileItem f, ResultCallback<FolderStats> callback) {
        DownloadOptions adapter = getAdapterForFile(f);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.getSizeInfo(id, f, callback);
    }

    public void testWritePermissions(String id, FileItem folder, ResultCallback<CreatedFolder> callback, androidx.appcompat.app.AppCompatActivity activity) {
        DownloadOptions adapter = getAdapterForFile(folder);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.testWritePermissions(id, folder, callback, activity);
    }

    public void signOut(String id, FileItem root, ResultCallback<Void> callback) {
        DownloadOptions adapter = getAdapterForFile(root);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.logout(callback);
    }

    // ---- changing files ----

    public void renameFile(final String id, final FileItem f, final String newName, final ResultCallback<RenameResult> callback,
                           androidx.appcompat.app.AppCompatActivity activity) {
        DownloadOptions adapter = getAdapterForFile(f);
        if (adapter == null) { notAvailable(callback); return; }
        // The activity is handed to the source along with the callback.
        adapter.renameFile(f, newName, new ResultCallback<FileItem>() {
            @Override
            public void onSuccess(FileItem renamed) {
                // The store's rows move to the renamed item before the screen hears of success, so
                // a list read back from the store already shows the new name.
                getMetadataStore().renameFile(f, renamed);
                synchronized (CacheAdapter.this) { favorites = null; } // read again with the renamed rows
                callback.onSuccess(new RenameResult(id, f, renamed));
            }

            @Override
            public void onError(TreeNode error) {
                // Each rename error is rebuilt from its key and the request id alone.
                callback.onError(new TreeNode(error.getKey(), id));
            }
        }, activity);
    }

    public void createFolder(final String id, FileItem parent, String name, final ResultCallback<CreateFolderResult> callback,
                             androidx.appcompat.app.AppCompatActivity activity, FileAction action) {
        DownloadOptions adapter = getAdapterForFile(parent);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.createFolder(parent, name, new ResultCallback<FileItem>() {
            @Override
            public void onSuccess(FileItem created) {
                // Only the id comes back; the created folder is not passed on.
                callback.onSuccess(new CreateFolderResult(id));
            }

            @Override
            public void onError(TreeNode error) {
                callback.onError(error);
            }
        }, activity, action);
    }

    /**
     * Deletes the files one after the other. The first error stops the run and is reported;
     * the files deleted so far leave the metadata store either way.
     */
    public void deleteFiles(AdvancedAsyncTask task, String id, List<FileItem> files, OperationType type,
                                  ResultCallback<DeleteResult> callback, androidx.appcompat.app.AppCompatActivity activity,
                                  FileTransferService service) {
        // These are the files deleted so far, in order; they leave the store in one call after the
        // loop.
        final List<FileItem> deleted = new ArrayList<>();
        final TreeNode[] error = new TreeNode[1];
        for (final FileItem file : files) {
            // Cancellation is checked before each file, so a file already started is still
            // finished.
            if (task.isCancelled()) break;
            DownloadOptions adapter = getAdapterForFile(file);
            // A file with no matching source ends the run with not available, before later files
            // are tried.
            if (adapter == null) {
                error[0] = ErrorFactory.getInstance().operationNotAvailableError();
                break;
            }
            // Each delete waits on its own latch, so files go one at a time and this method waits
            // for each.
            final CountDownLatch latch = new CountDownLatch(1);
            adapter.deleteFile(task, file, new ResultCallback<FileItem>() {
                @Override
                public void onSuccess(FileItem result) {
                    deleted.add(file);
                    latch.countDown();
                }

                @Override
                public void onError(TreeNode e) {
                    error[0] = e;
                    latch.countDown();
                }
            }, activity);
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interruption is recorded as a cancel error; the screen still hears of this
                // file as FAILED, then the loop ends below.
                error[0] = ErrorFactory.getInstance().canceledError();
            }
            // a clean's screen hears of each item, as a backup's service of each file
            TaskState state = error[0] == null ? TaskState.COMPLETE : TaskState.FAILED;
            // Only the JUNKCLEAN and WHATSAPPCLEAN types, with their matching screens, get a
            // per-file report; other callers get none here.
            if (type == OperationType.JUNKCLEAN && activity instanceof PhoneJunkCleanProcessActivity) {
                ((PhoneJunkCleanProcessActivity) activity).onItemResult(file, state);
            } else if (type == OperationType.WHATSAPPCLEAN && activity instanceof WhatsAppCleanProcessActivity) {
                ((WhatsAppCleanProcessActivity) activity).onFileResult(file, state);
            }
            if (error[0] != null) break;
        }
        // Rows of files already deleted are removed even when a later file failed or the run was
        // cancelled.
        if (!deleted.isEmpty()) getMetadataStore().deleteFiles(deleted);
        // Cancellation is reported ahead of a recorded error, and the broadcast is sent only when
        // every file was deleted.
        if (task.isCancelled()) {
            callback.onError(ErrorFactory.getInstance().canceledError());
        } else if (error[0] != null) {
            callback.onError(error[0]);
        } else {
            callback.onSuccess(new DeleteResult(id, deleted));
            // players and lists that show a deleted file hear of it, as DeleteFilesCallback tells them
            Intent deletedIntent = new Intent("com.valtalix.mz.action.FILE_DELETED");
            // setPackage limits the broadcast to this app's own package.
            deletedIntent.setPackage(com.valtalix.mz.BaseApp.getAppContext().getPackageName());
            // A copy of the deleted list goes to ListVersionCache.updateItems, and what that
            // returns becomes the extra.
            deletedIntent.putExtra("mDeletionList", album.ListVersionCache.getInstance().updateItems(new ArrayList<>(deleted)));
            com.valtalix.mz.BaseApp.getAppContext().sendBroadcast(deletedIntent);
        }
    }

    /**
     * Between a cloud and another storage the file passes through this device: a cloud source
     * downloads it into the cache (its transferFile also deletes it after a move), a phone file is
     * read where it is; the target then takes it as an upload, and a moved phone file is deleted.
     */
    private void transferBetween(final AdvancedAsyncTask task, final DownloadOptions from, final DownloadOptions target,
                                 final FileItem source, final FileItem destination, final ResultCallback<FileItem> cb,
                                 final OperationType type, final androidx.appcompat.app.AppCompatActivity activity, boolean copy) {
        // The cache file is named after the source URI's last path segment; for example, a source
        // ending in /DCIM/a.jpg lands at cacheDir/a.jpg, and two sources with the same last
        // segment use the same path.
        final File cache = new File(BaseApp.getAppContext().getCacheDir(), source.getUri().getLastPathSegment());
        // Byte progress is dropped here; transfer reports per file instead.
        final ProgressListener2 quiet = (current, total) -> { };
        // There are three cases: a cloud source moving a file hands the whole job to its
        // transferFile; a cloud source copying downloads first and then uploads; any other source
        // uploads the file from its own path.
        if (from instanceof StorageBackend && !copy) {
            ((StorageBackend) from).transferFile(task, activity, source, destination, target, cache, quiet, quiet, cb, type);
        } else if (from instanceof StorageBackend) {
            ((StorageBackend) from).downloadFile(task, source, cache, quiet, new ResultCallback<FileItem>() {
                @Override
                public void onSuccess(FileItem downloaded) {
                    // The downloaded cache file is uploaded to the target through
                    // BackupFileManager.restoreFromCache.
                    BackupFileManager.getInstance().restoreFromCache(task, target, source, destination, cache, activity, quiet, cb, type);
                }

                @Override
                public void onError(TreeNode e) {
                    cb.onError(e);
                }
            });
        } else {
            // The device file is read at its URI path, so no cache copy is made.
            BackupFileManager.getInstance().restoreFromCache(task, target, source, destination,
                    new File(source.getUri().getPath()), activity, quiet, copy ? cb : new ResultCallback<FileItem>() {
                @Override
                public void onSuccess(final FileItem uploaded) {
                    from.deleteFile(task, source, new ResultCallback<FileItem>() {
                        @Override
                        public void onSuccess(FileItem deleted) {
                            cb.onSuccess(uploaded);
                        }

                        @Override
                        public void onError(TreeNode e) {
                            cb.onError(e);
                        }
                    }, activity);
                }

                @Override
                public void onError(TreeNode e) {
                    cb.onError(e);
                }
            }, type);
        }
    }

    /**
     * Copies (copy = true) or moves each source file into its destination folder through the
     * destination's source; progress is not reported per byte here, but the service or worker
     * that runs it hears of each file.
     */
    private List<TransferPair> transfer(AdvancedAsyncTask task, LinkedHashMap<FileItem, FileItem> files, OperationType type,
                                        androidx.appcompat.app.AppCompatActivity activity, boolean copy, TreeNode[] error, Service service,
                                        AutoBackupWorker worker) {
        // These are the pairs that arrived, in map order; the list is returned even when the loop
        // stopped early.
        List<TransferPair> done = new ArrayList<>();
        for (Map.Entry<FileItem, FileItem> entry : files.entrySet()) {
            // Cancellation is checked before each entry.
            if (task.isCancelled()) break;
            final FileItem source = entry.getKey();
            final FileItem destination = entry.getValue();
            final DownloadOptions target = getAdapterForFile(destination);
            // An entry whose destination has no source ends the whole run with not available.
            if (target == null) {
                error[0] = ErrorFactory.getInstance().operationNotAvailableError();
                break;
            }
            // Each entry gets a fresh latch and result holders, so one entry's callback cannot
            // touch another's.
            final CountDownLatch latch = new CountDownLatch(1);
            final FileItem[] created = new FileItem[1];
            final TreeNode[] failure = new TreeNode[1];
            ResultCallback<FileItem> cb = new ResultCallback<FileItem>() {
                @Override
                public void onSuccess(FileItem result) {
                    created[0] = result;
                    latch.countDown();
                }

                @Override
                public void onError(TreeNode e) {
                    failure[0] = e;
                    latch.countDown();
                }
            };
            DownloadOptions from = getAdapterForFile(source);
            // a folder going to another source is made there; the entries under it follow in the map
            boolean newFolder = from != target && source.getType() == FileCategory.FOLDER
                    && (from instanceof StorageBackend || target instanceof StorageBackend);
            if (newFolder) {
                // When the source item has no name, the URI's last segment is used.
                target.createFolder(destination, source.getName() != null ? source.getName() : source.getUri().getLastPathSegment(), cb, activity, FileAction.COPY_TO);
            } else if (from != target && (from instanceof StorageBackend || target instanceof StorageBackend)) {
                // Other items crossing between different sources where either side is a
                // StorageBackend pass through this device.
                transferBetween(task, from, target, source, destination, cb, type, activity, copy);
            } else if (copy) {
                // Transfers within one source, or between sources where neither is a
                // StorageBackend, use the target's own copyFile or moveFile.
                target.copyFile(task, source, destination, cb, type, null, activity);
            } else {
                target.moveFile(task, source, destination, cb, type, null, activity);
            }
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interruption stops the loop before this entry is reported or recorded.
                error[0] = ErrorFactory.getInstance().canceledError();
                break;
            }
            // Each file's outcome goes to whichever service runs the job; a BackupService hears
            // only for the BACKUP type.
            if (type == OperationType.BACKUP && service instanceof BackupService) {
                ((BackupService) service).onFileResult(source, failure[0] == null ? TaskState.COMPLETE : TaskState.FAILED);
            } else if (service instanceof RestoreService) {
                ((RestoreService) service).updateProgress(source, failure[0] == null ? TaskState.COMPLETE : TaskState.FAILED);
            } else if (service instanceof FileTransferService) {
                ((FileTransferService) service).onProgressUpdate(new album.TransferProgress(source, failure[0] == null ? TaskState.COMPLETE : TaskState.FAILED));
            }
            // A failed entry is recorded and the loop goes on with the next, so only the last
            // failure is kept in error[0].
            if (failure[0] != null) {
                error[0] = failure[0];
                continue;
            }
            if (newFolder || target instanceof CloudProvider) {
                getMetadataStore().addEntry(created[0]); // where a cloud looks it (and its entries' destinations) up
            }
            // A move drops the source's row from the store once the file has arrived.
            if (!copy) {
                getMetadataStore().deleteFiles(Collections.singletonList(source));
            }
            // When the source returned no item, the destination is recorded in the pair.
            done.add(new TransferPair(source, created[0] != null ? created[0] : destination, getAdapterForFile(source), target));
            // The worker is told only of files that arrived.
            if (worker != null) worker.setFileTransfer(source, model.TransferStatus.COMPLETE);
        }
        return done;
    }

    public void copyFiles(AdvancedAsyncTask task, String id, LinkedHashMap<FileItem, FileItem> files, OperationType type,
                          ResultCallback<TransferResult> callback, androidx.appcompat.app.AppCompatActivity activity,
                          Service service, AutoBackupWorker worker) {
        TreeNode[] error = new TreeNode[1];
        List<TransferPair> done = transfer(task, files, type, activity, true, error, service, worker);
        // A copy reports an error only when nothing arrived. For example, 5 files with 1 failing
        // give a success carrying 4 pairs.
        if (task.isCancelled()) {
            callback.onError(ErrorFactory.getInstance().canceledError());
        } else if (error[0] != null && done.isEmpty()) {
            callback.onError(new TreeNode(id, Collections.singletonList(error[0]))); // the services match the error to their task by its id
        } else {
            callback.onSuccess(new TransferResult(id, done));
        }
    }

    public void moveFiles(AdvancedAsyncTask task, String id, LinkedHashMap<FileItem, FileItem> files, OperationType type,
                                   ResultCallback<FileListResult> callback, FileTransferActivity activity,
                                   List<FileItem> selection, FileTransferService service) {
        TreeNode[] error = new TreeNode[1];
        List<TransferPair> done = transfer(task, files, type, activity, false, error, service, null);
        // The selection is deleted only when every transfer succeeded, so originals are never
        // removed after a failed move.
        if (error[0] == null && !selection.isEmpty()) {
            // the moved folders go once all under them has arrived, their entries moved one by one
            deleteFiles(task, id, selection, type, new ResultCallback<DeleteResult>() {
                @Override
                public void onSuccess(DeleteResult result) {
                }

                @Override
                public void onError(TreeNode e) {
                    error[0] = e;
                }
            }, activity, service);
        }
        if (task.isCancelled()) {
            callback.onError(ErrorFactory.getInstance().canceledError());
        } else if (error[0] != null && done.isEmpty()) {
            callback.onError(error[0]);
        } else {
            callback.onSuccess(new FileListResult(id, done));
        }
    }

    public void backupContacts(AdvancedAsyncTask task, final String id, int contactCount, final FileItem folder, OperationType type,
                                  final ResultCallback<TransferResult> callback, androidx.appcompat.app.AppCompatActivity activity,
                                  Service service, AutoBackupWorker worker) {
        final DownloadOptions adapter = getAdapterForFile(folder);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.backupContacts(task, id, contactCount, folder, new ResultCallback<FileItem>() {
            @Override
            public void onSuccess(FileItem result) {
                List<TransferPair> pairs = new ArrayList<>();
                // recorded as coming from the phone's cache file, where a restore brings the cards back to import them
                File phoneCopy = new File(com.valtalix.mz.BaseApp.getAppContext().getCacheDir(), "ContactsBackup.vcf");
                pairs.add(new TransferPair(new album.UriStorageItem(Uri.fromFile(phoneCopy).buildUpon().scheme("internal").build()), result, adapter));
                callback.onSuccess(new TransferResult(id, pairs));
            }

            @Override
            public void onError(TreeNode error) {
                callback.onError(error);
            }
        }, activity, service, worker);
    }

    public void uploadAutoBackupModel(String id, FileItem folder, AutoBackupWorkerModel model, ResultCallback<FileItem> callback) {
        DownloadOptions adapter = getAdapterForFile(folder);
        if (adapter == null) { notAvailable(callback); return; }
        // The model is written under a fixed dot-prefixed file name in the folder.
        adapter.uploadAutoBackupWorkerModel(model, ".sandisk_auto_backup_worker.txt", folder, callback);
    }

    /**
     * Reads the vCards of the file (as ContactsExporter writes them: name, phone numbers, email
     * addresses) and adds each as a new contact of the phone.
     */
    public void importContacts(String id, File file, ContentResolver resolver, ResultCallback<ImportResult> callback, Service service) {
        // All cards become one batch applied after the whole file has been read; any failure in
        // reading or applying is logged and reported as a generic error with the request id.
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(file))) {
            ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<>();
            // This is the index in ops of the current card's raw-contact insert; the card's later
            // rows refer back to it.
            int first = 0;
            for (String line; (line = reader.readLine()) != null; ) {
                // value is the text after the first colon, or the whole line when there is none.
                // field is the upper-cased part before it. For example, TEL;TYPE=CELL:555 gives
                // field TEL;TYPE=CELL, which startsWith matches, and value 555.
                String value = line.substring(line.indexOf(':') + 1).trim();
                String field = line.indexOf(':') < 0 ? line : line.substring(0, line.indexOf(':')).toUpperCase();
                // BEGIN:VCARD is matched on the whole line, ignoring case.
                if (line.equalsIgnoreCase("BEGIN:VCARD")) {
                    first = ops.size();
                    // The raw contact is inserted with a null account type and name, and yield is
                    // allowed at each card's start.
                    ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).withYieldAllowed(true).build());
                } else if (field.equals("FN")) {
                    ops.add(contactData(first, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, value));
                } else if (field.startsWith("TEL")) {
                    ops.add(contactData(first, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, value));
                } else if (field.startsWith("EMAIL")) {
                    ops.add(contactData(first, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, value));
                }
            }
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            callback.onSuccess(new ImportResult(id));
        } catch (Exception e) {
            Timber.e(e, "importContacts");
            callback.onError(new TreeNode(id, Collections.singletonList(ErrorFactory.getInstance().genericError())));
        }
    }

    private static android.content.ContentProviderOperation contactData(int rawContact, String mimeType, String value) {
        // withValueBackReference fills RAW_CONTACT_ID with the id produced by the insert at index
        // rawContact in the same batch.
        return android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContact)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValue(ContactsContract.Data.DATA1, value).build();
    }

    /**
     * The phone's contacts (for CONTACTS) or the phone's media of the category, as a cursor.
     */
    public void fetchPhoneContent(String id, ContentResolver resolver, FileCategory category, ResultCallback<LoadResult> callback) {
        Cursor cursor;
        // Contacts come straight from the contacts provider; every other category comes from the
        // internal source's root.
        if (category == FileCategory.CONTACTS) {
            cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        } else {
            DownloadOptions adapter = getAdapterForLocation(StorageLocation.INTERNAL);
            cursor = adapter instanceof FileRepository ? ((FileRepository) adapter).queryMediaByType(rootOf(adapter), category) : null;
        }
        // A missing internal source, or a null query result, is reported as not available.
        if (cursor == null) { notAvailable(callback); return; }
        callback.onSuccess(new LoadResult(id, cursor));
    }

    /** Mapper files of earlier backups on every mounted source. */
    public void findBackupMapperFiles(String id, ResultCallback<QueryResult> callback) {
        callback.onSuccess(new QueryResult(id, mapperFiles(false)));
    }

    /** Mapper files in the older layout on every mounted source. */
    public void findLegacyBackupMapperFiles(String id, ResultCallback<QueryResult> callback) {
        callback.onSuccess(new QueryResult(id, mapperFiles(true)));
    }

    private List<FileItem> mapperFiles(boolean legacy) {
        List<FileItem> found = new ArrayList<>();
        // The loop iterates a copy, so the synchronized list need not stay locked while each
        // source searches.
        for (DownloadOptions adapter : new ArrayList<>(adapters)) {
            // Sources that are not FileRepository, or not connected, are skipped here.
            if (!(adapter instanceof FileRepository) || !adapter.isConnected()) continue;
            FileRepository repository = (FileRepository) adapter;
            FileItem mapper = legacy ? repository.findLegacyBackupMapperFile() : repository.findBackupMapperFile();
            if (mapper != null) found.add(mapper);
        }
        // a cloud's mapper is known from the metadata store, where its listing or upload put it
        for (FileItem mapper : MediaQueryBuilder.getInstance().readItems(legacy ? getMetadataStore().getMapperCursor() : getMetadataStore().getBackupMapperCursor(), true)) {
            // Only stored rows whose scheme belongs to a CloudProvider are added; rows of other
            // sources are skipped.
            if (getAdapterForFile(mapper) instanceof CloudProvider) found.add(mapper);
        }
        return found;
    }

    // ---- signing in and out, USB drive ----

    public void mount(String id, Activity activity, FileItem root, StorageLocation location, ResultCallback<LoginResult2> callback) {
        DownloadOptions adapter = getAdapterForFile(root);
        // When the root's scheme has no source, the storage location's scheme is tried.
        if (adapter == null) adapter = getAdapterForLocation(location);
        if (adapter == null) { notAvailable(callback); return; }
        adapter.login(id, activity, location, callback);
    }

    public void forwardActivityResult(FileItem root, int requestCode, int resultCode, Intent data) {
        DownloadOptions adapter = getAdapterForFile(root);
        // Only clouds and SafExternalStorage receive activity results; other sources get nothing.
        if (adapter instanceof CloudProvider) {
            ((CloudProvider) adapter).onActivityResult(requestCode, resultCode, data);
        } else if (adapter instanceof SafExternalStorage) {
            ((SafExternalStorage) adapter).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void forwardSocialMediaActivityResult(FileItem root, int requestCode, int resultCode, Intent data) {
        CloudProvider provider = getProviderForFile(root);
        if (provider != null) provider.onActivityResult(requestCode, resultCode, data);
    }

    private void replaceFenneDexAdapter(DownloadOptions replacement) {
        synchronized (adapters) {
            // The first source with the FENNEDEX scheme is replaced in place, keeping its
            // position; when there is none, the replacement is appended.
            for (int i = 0; i < adapters.size(); i++) {
                if (StorageLocation.FENNEDEX.getScheme().equalsIgnoreCase(adapters.get(i).getScheme())) {
                    adapters.set(i, replacement);
                    return;
                }
            }
            adapters.add(replacement);
        }
    }

    /**
     * After a USB drive change the drive's source is built again: the newer one when it reports a
     * size, otherwise the fallback.
     */
    public void recreateFenneDexAdapter(StorageAdapterFactory factory) {
        // totalSpace is a static field of FenneDexAdapter2; a value of zero picks the fallback
        // adapter.
        replaceFenneDexAdapter(FenneDexAdapter2.totalSpace != 0
                ? factory.createFenneDexNewAdapter() : factory.createFallbackAdapter());
    }

    public void handleFenneDexFallbackToLibaums(StorageAdapterFactory factory, String devicePath, Activity activity,
                                                StorageLocation location, ResultCallback<LoginResult2> callback) {
        DownloadOptions adapter = factory.createFenneDexNewAdapter();
        // The replacement is installed in the list before login is called on it.
        replaceFenneDexAdapter(adapter);
        adapter.login(devicePath, activity, location, callback);
    }

    public void handleFenneDexFallbackToSDA(StorageAdapterFactory factory, String devicePath, Activity activity,
                                            StorageLocation location, ResultCallback<LoginResult2> callback) {
        DownloadOptions adapter = factory.createFallbackAdapter();
        replaceFenneDexAdapter(adapter);
        adapter.login(devicePath, activity, location, callback);
    }

    // ---- social media ----

    public void fetchSocialMediaList(String id, FileItem root, ResultCallback<MediaListResult> callback) {
        CloudProvider provider = getProviderForFile(root);
        if (provider == null) { notAvailable(callback); return; }
        provider.fetchMediaList(id, callback);
    }

    /**
     * Downloads the media files one after the other into the destination folder; the first error
     * ends the run.
     */
    public void downloadSocialMedia(AdvancedAsyncTask task, String id, List<MediaFile> items, FileItem destination,
                                SocialMediaSource source, ResultCallback<BackupResult> callback,
                                androidx.appcompat.app.AppCompatActivity activity, Service service) {
        CloudProvider provider = getProviderForLocation(source);
        // A null or unknown social media source is reported as not available.
        if (provider == null) { notAvailable(callback); return; }
        final TreeNode[] error = new TreeNode[1];
        for (MediaFile item : items) {
            // Cancellation is checked before each media file.
            if (task.isCancelled()) break;
            final CountDownLatch latch = new CountDownLatch(1);
            provider.downloadFile(id, task, item, destination, new ResultCallback<FileItem>() {
                @Override
                public void onSuccess(FileItem result) {
                    latch.countDown();
                }

                @Override
                public void onError(TreeNode e) {
                    error[0] = e;
                    latch.countDown();
                }
            }, activity, service);
            try {
                latch.await();
            } catch (InterruptedException e) {
                error[0] = ErrorFactory.getInstance().canceledError();
            }
            // An error or an interruption ends the loop; files already downloaded are kept.
            if (error[0] != null) break;
        }
        if (task.isCancelled()) {
            callback.onError(ErrorFactory.getInstance().canceledError());
        } else if (error[0] != null) {
            callback.onError(error[0]);
        } else {
            callback.onSuccess(new BackupResult(id));
        }
    }

    /**
     * The provider is matched by scheme, ignoring case, like the other lookups; a null source
     * gives null.
     */
    private CloudProvider getProviderForLocation(SocialMediaSource source) {
        if (source == null) return null;
        for (CloudProvider provider : providers) {
            if (source.getScheme().equalsIgnoreCase(provider.getScheme())) return provider;
        }
        return null;
    }

    /**
     * Builds MemoryZone/SocialMedia on the storage of root, then one folder for each signed-in
     * social media source.
     */
    public void setupSocialMediaBackupFolders(String id, FileItem root, ResultCallback<FolderSetupResult> callback,
                                     androidx.appcompat.app.AppCompatActivity activity) {
        DownloadOptions adapter = getAdapterForFile(root);
        if (adapter == null) { notAvailable(callback); return; }
        TreeNode[] error = new TreeNode[1];
        // The inner call makes the first folder under root and the outer call makes the second
        // inside it. If the first fails, the outer call gets a null parent and also returns null.
        FileItem backupRoot = createFolderAndWait(adapter, createFolderAndWait(adapter, root, "MemoryZone", activity, error), "SocialMedia", activity, error);
        // The folder names are indexed by SocialMediaSource ordinal; a source whose ordinal is
        // past the array gets no folder.
        String[] names = {"Facebook", "Instagram", "GooglePhotos"};
        FileItem[] folders = new FileItem[names.length];
        for (SocialMediaSource source : SocialMediaSource.values()) {
            // Only sources whose root is signed in get a folder; the others stay null in the
            // result.
            if (source.ordinal() < names.length && isSocialMediaSignedIn(app.permission.StorageManager2.getInstance().findRootOfSocialType(source))) {
                folders[source.ordinal()] = createFolderAndWait(adapter, backupRoot, names[source.ordinal()], activity, error);
            }
        }
        // Only the first error is kept, because createFolderAndWait returns at once when error[0]
        // is already set.
        if (error[0] != null) {
            callback.onError(new TreeNode(id, Collections.singletonList(error[0])));
        } else {
            callback.onSuccess(new FolderSetupResult(id, new data.SocialMediaFileMetaData(backupRoot, folders[0], folders[1], folders[2])));
        }
    }

    /**
     * Builds MemoryZone/Backup on the storage of root, then one folder for each category chosen
     * for this backup mode. The categories come back by position: the backup root, then Photos,
     * Music, Videos, Documents and Contacts (null for a category not chosen).
     */
    public void setupBackupFolders(String id, FileItem root, ResultCallback<FolderSetupResult> callback,
                                   androidx.appcompat.app.AppCompatActivity activity, BackupMode mode) {
        DownloadOptions adapter = getAdapterForFile(root);
        if (adapter == null) { notAvailable(callback); return; }
        TreeNode[] error = new TreeNode[1];
        FileItem backupRoot = createFolderAndWait(adapter, createFolderAndWait(adapter, root, "MemoryZone", activity, error), "Backup", activity, error);
        // Names and categories are parallel arrays; for example, index 2 is Videos for VIDEO.
        String[] names = {"Photos", "Music", "Videos", "Documents", "Contacts"};
        FileCategory[] categories = {FileCategory.IMAGE, FileCategory.AUDIO, FileCategory.VIDEO, FileCategory.DOCUMENTS, FileCategory.CONTACTS};
        FileItem[] folders = new FileItem[names.length];
        for (int i = 0; i < names.length; i++) {
            // Whether a category gets a folder depends on the preference for this backup mode.
            if (app.backup2.AppPreferences.getInstance().isBackupValueFor(mode, categories[i])) {
                folders[i] = createFolderAndWait(adapter, backupRoot, names[i], activity, error);
            }
        }
        if (error[0] != null) {
            callback.onError(new TreeNode(id, Collections.singletonList(error[0])));
        } else {
            callback.onSuccess(new FolderSetupResult(id, new album.MediaCategories(backupRoot, folders[0], folders[1], folders[2], folders[3], folders[4])));
        }
    }

    /** Creates the folder, or finds it when it is there; null (and the error kept) when that fails. */
    private FileItem createFolderAndWait(DownloadOptions adapter, FileItem parent, String name,
                                         androidx.appcompat.app.AppCompatActivity activity, final TreeNode[] error) {
        // A null parent or an earlier error makes this call do nothing, so a chain of calls stops
        // at the first failure.
        if (parent == null || error[0] != null) return null;
        final FileItem[] created = new FileItem[1];
        final CountDownLatch latch = new CountDownLatch(1);
        adapter.createFolder(parent, name, new ResultCallback<FileItem>() {
            @Override
            public void onSuccess(FileItem result) {
                created[0] = result;
                // The store is updated before the latch is released, so the row exists by the time
                // this method returns.
                getMetadataStore().addEntry(result); // where the backup's folders are looked up
                latch.countDown();
            }

            @Override
            public void onError(TreeNode e) {
                error[0] = e;
                latch.countDown();
            }
        }, activity, FileAction.COPY_TO);
        try {
            latch.await();
        } catch (InterruptedException e) {
            error[0] = ErrorFactory.getInstance().canceledError();
        }
        // The result is null when the callback reported an error or the wait was interrupted.
        return created[0];
    }

    public void mountSocialMedia(String id, Activity activity, FileItem root, ResultCallback<AuthResult> callback) {
        CloudProvider provider = getProviderForFile(root);
        if (provider == null) { notAvailable(callback); return; }
        // A root with no matching social media provider gets not available instead of a login.
        provider.login(id, activity, callback);
    }

    public void signOutSocial(String id, Activity activity, FileItem root, ResultCallback<LogoutResult> callback) {
        CloudProvider provider = getProviderForFile(root);
        if (provider == null) { notAvailable(callback); return; }
        provider.logout(id, callback);
    }
}
