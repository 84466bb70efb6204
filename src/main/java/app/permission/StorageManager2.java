package app.permission;

import app.files.metadata.FileMetadataStore;
import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.service.FileTransferService;
import com.valtalix.mz.appui.worker.AutoBackupWorker;

import results.AuthResult;
import results.DownloadResult;
import data.FolderSetupResult;
import d3.FileInfo;
import app.callback.FileListResult;
import d3.FolderStats;
import d3.CreatedFolder;
import result.LoginResult2;
import result.LogoutResult;
import result.MediaListResult;
import data.BackupResult;
import results.LoadResult;
import app.result.QueryResult;
import app.result.ImportResult;
import app.result.CreateFolderResult;
import results.ShareLinkResult;
import transfer.TransferResult;

import app.tasks.CloudProvider;
import files.DownloadOptions;
import album.FileItem;
import files.ResultCallback;

import quota.StorageQuota;

import album.AutoBackupWorkerModel;
import album.BatchResult;
import album.CategorizedResult;
import album.MediaFile;
import album.SelectionException;
import album.SizeCounter;
import album.SpanResult;
import album.StorageRootItem;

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

import e3.DeleteResult;
import operations.RenameResult;

import app.media.query.CacheAdapter;

import app.backup2.AppPreferences;
import app.backup2.DeviceInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Process-wide facade that forwards storage requests to a lazily created TaskManager. Methods
 * returning a String return the request id that TaskManager gives back.
 */
public class StorageManager2 {

  private TaskManager delegate;
  private StorageAdapterFactory factory;
  private CacheAdapter sourceSet;
  private List<FileItem> storageList;
  private List<FileItem> socialList;

  private static StorageManager2 instance;

  /**
   * These lazy getters and getInstance are not synchronized, so a first call from two threads at
   * once can build two instances.
   */
  private StorageAdapterFactory getStorageFactory() {
    if (factory == null) {
      factory = new StorageAdapterFactory();
    }
    return factory;
  }

  private CacheAdapter getSourceSet() {
    if (sourceSet == null) {
      this.sourceSet = getStorageFactory().getSources();
    }
    return sourceSet;
  }

  public FileMetadataStore getSearchHelper() {
    return getDelegate().getDatabase();
  }

  private TaskManager getDelegate() {
    if (delegate == null) {
      this.delegate = new TaskManager(getSourceSet());
    }
    return delegate;
  }

  public static StorageManager2 getInstance() {
    if (instance == null) {
      instance = new StorageManager2();
    }
    return instance;
  }

  public void refreshAdapters() {
    getDelegate().handleResult(getStorageFactory());
  }

  public String requestOAuthFor(
      final ResultCallback<SpanResult> callback, final StorageLocation type) {
    return getDelegate().startLoadList(callback, findRootOfType(type));
  }

  public String requestTransfer(
      final List<FileItem> fromFiles,
      final OperationType operation,
      final ResultCallback<DeleteResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity,
      final FileTransferService copyService) {
    return getDelegate().startSync(fromFiles, operation, callback, activity, copyService);
  }

  public String requestCopy(
      final AutoBackupWorkerModel autoBackupModel,
      final FileItem folder,
      final ResultCallback<FileItem> callback) {
    return getDelegate().startAutoBackupFor(autoBackupModel, folder, callback);
  }

  public String backupFiles(
      final List<MediaFile> localFiles,
      final FileItem toFile,
      final SocialMediaSource type,
      final ResultCallback<BackupResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity,
      final Service service) {
    return getDelegate().startPrepare(localFiles, toFile, type, callback, activity, service);
  }

  public void startLogin(
      final String devicePath,
      final Activity activity,
      final StorageLocation type,
      final ResultCallback<LoginResult2> callback) {
    getDelegate().startCopy(getStorageFactory(), devicePath, activity, type, callback);
  }

  public void startLogout(
      final String devicePath,
      final Activity activity,
      final StorageLocation type,
      final ResultCallback<LoginResult2> callback) {
    getDelegate().startMove(getStorageFactory(), devicePath, activity, type, callback);
  }

  /**
   * Builds one root item per storage adapter, with URI scheme:/ and in adapter order, on first
   * call, then returns the same list each time. Adapters added later do not appear.
   */
  public synchronized List<FileItem> getStorageList() {
    if (storageList == null) {
      storageList = Collections.synchronizedList(new ArrayList<FileItem>());
      for (DownloadOptions adapter : getSourceSet().getAdapters()) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(adapter.getScheme());
        builder.path("/");
        FileItem root = new StorageRootItem(builder.build());
        storageList.add(root);
      }
    }
    return storageList;
  }

  public List<StorageLocation> getAvailableStorageTypes() {
    final List<StorageLocation> locs = new ArrayList<>();
    for (FileItem f : listAvailableSources()) {
      StorageLocation p = resolveStorageType(f);
      // Internal storage, OneDrive and app sources are never offered here; unknown schemes, which
      // resolve to null, are dropped.
      if (p == StorageLocation.INTERNAL
          || p == StorageLocation.ONEDRIVE || p == StorageLocation.APPS) continue;
      // skip the SD card on legacy devices without write permission
      if (p == StorageLocation.SDCARD) {
        // On legacy devices the SD card is listed only after write permission has been granted.
        if (DeviceInfo.getInstance().isLegacyDevice()
            && !AppPreferences.getInstance().hasWritePermissionKitkat()) {
          continue;
        }
      }

      if (p != null) locs.add(p);
    }

    return locs;
  }

  /**
   * Unlike getStorageList, this lazy list is neither synchronized nor built under a lock.
   */
  public List<FileItem> getSocialSourceList() {
    if (socialList == null) {
      socialList = new ArrayList<>();
      for (CloudProvider adapter : getSourceSet().getProviders()) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(adapter.getScheme());
        builder.path("/");
        FileItem root = new StorageRootItem(builder.build());
        socialList.add(root);
      }
    }
    return socialList;
  }

  public Collection<String> getSchemes() {
    final List<String> schemes = new ArrayList<>();
    for (final FileItem item : StorageManager2.getInstance().getStorageList()) {
      // Schemes are lowercased, so callers can compare them with lowercase strings; a root without
      // a scheme would throw here.
      final String scheme = item.getUri().getScheme().toLowerCase();
      schemes.add(scheme);
    }
    return schemes;
  }

  public String requestTokenRefresh(
      final String mediaFolder,
      final ResultCallback<SelectionException> callback,
      final StorageLocation type) {
    return getDelegate().startSearch(mediaFolder, callback, findRootOfType(type));
  }

  public boolean isSyncEnabled(final FileItem file) {
    return getDelegate().isHidden(file);
  }

  public boolean isTrashed(final FileItem file) {
    return getDelegate().isSecure(file);
  }

  public boolean isWritable(final FileItem file) {
    return getDelegate().isReadable(file);
  }

  public boolean isReadOnly(final FileItem file) {
    return getDelegate().isFavorite(file);
  }

  public boolean isSupportedUri(final Uri uri) {
    return getDelegate().isUriAccessible(uri);
  }

  public boolean isAvailable(final FileItem file) {
    return getDelegate().canEdit(file);
  }

  public boolean isConnected(final FileItem file) {
    return getDelegate().canDelete(file);
  }

  /**
   * Matches the scheme case-insensitively against each StorageLocation in enum order and returns
   * the first match. A null file, URI or scheme ends up in the catch and returns null.
   */
  public StorageLocation resolveStorageType(final FileItem file) {
    try {
      final String scheme = file.getUri().getScheme();
      final StorageLocation[] types = StorageLocation.values();
      for (StorageLocation type : types) {
        if (scheme.equalsIgnoreCase(type.getScheme())) {
          return type;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  public String requestAuthForType(final StorageLocation type, final ResultCallback<StorageQuota> callback) {
    return getDelegate().startLoadHistory(findRootOfType(type), callback);
  }

  public Cursor queryFileRecords(
      final FileItem file, final Long albumId, final SortField sortField, final SortOrder sortOrder) {
    return getDelegate().queryCursor(file, albumId, sortField, sortOrder);
  }

  public String requestFolderFor(
      final ResultCallback<CategorizedResult> callback,
      final StorageLocation type,
      final boolean excludeHidden) {
    return getDelegate().startLoadWithFlag(callback, findRootOfType(type), excludeHidden);
  }

  public Cursor queryFilesPage(
      final FileItem file, final Long artistId, final SortField sortField, final SortOrder sortOrder) {
    return getDelegate().queryCursorByParent(file, artistId, sortField, sortOrder);
  }

  public String requestFileSize(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final ResultCallback<LoadResult> callback) {
    return getDelegate().startQueryMedia(file, sortField, sortOrder, callback);
  }

  public List<SizeCounter> listChildren(final FileItem file) {
    return getDelegate().listAccounts(file);
  }

  public String requestOpenFile(
      final FileItem file,
      final String newName,
      final ResultCallback<RenameResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity) {
    return getDelegate().startRenameItem(file, newName, callback, activity);
  }

  public void startOAuthFor(final ResultCallback<SpanResult> callback, final StorageLocation type) {
    getDelegate().scanAll(callback, findRootOfType(type));
  }

  public List<FileItem> searchFiles(
      final List<FileItem> files,
      final SortField sortField,
      final SortOrder sortOrder,
      final String query) {
    // The query is lowercased before filtering, and a null query throws here.
    return getDelegate().searchFiles(files, sortField, sortOrder, query.toLowerCase());
  }

  public List<FileItem> listParents(final FileItem file) {
    return getDelegate().listFiles(file);
  }

  public String requestFolderInfo(
      final FileItem file,
      final ResultCallback<ShareLinkResult> callback) {
    return getDelegate().startScan(file, callback);
  }

  public String requestShare(final JunkType junkType, final ResultCallback<BatchResult> callback) {
    return getDelegate().startLoad(junkType, callback);
  }

  public String requestFileThumb(
      final FileItem file,
      final ResultCallback<DownloadResult> callback) {
    return getDelegate().startLoadRecent(file, callback);
  }

  public List<FileItem> listFilesSorted(final FileItem file, final FileCategory category) {
    return getDelegate().listFilesFiltered(file, category);
  }

  public void clearEntry(final String requestId) {
    getDelegate().resumeTask(requestId);
  }

  public int countFiles(final FileItem file, final FileCategory category) {
    return getDelegate().countFiltered(file, category);
  }

  public String requestRename(
      final FileItem file,
      final ResultCallback<CreatedFolder> callback,
      final androidx.appcompat.app.AppCompatActivity activity) {
    return getDelegate().startLoadInfo(file, callback, activity);
  }

  /**
   * Returns the first item whose scheme matches, or null. Items with a null scheme throw, which is
   * printed and ends the search with whatever was found so far.
   */
  public FileItem findFirstOfType(final List<FileItem> items, final StorageLocation type) {
    FileItem result = null;
    try {
      for (FileItem item : items) {
        Uri uri = item.getUri();
        if (uri != null && type != null && uri.getScheme().equalsIgnoreCase(type.getScheme())) {
          result = item;
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public String requestDelete(final FileItem file, final ResultCallback<Void> callback) {
    return getDelegate().startLoadSpace(file, callback);
  }

  /**
   * Unlike findFirstOfType, exceptions are not caught here, so an item with a null scheme throws to
   * the caller.
   */
  public FileItem findItemOfSocialType(final List<FileItem> items, final SocialMediaSource type) {
    for (FileItem item : items) {
      Uri uri = item.getUri();
      if (uri != null && type != null && uri.getScheme().equalsIgnoreCase(type.getScheme())) {
        return item;
      }
    }
    return null;
  }

  public String requestPermission(
      final Activity activity,
      final FileItem file,
      final ResultCallback<LogoutResult> callback) {
    return getDelegate().startLoadPermissions(activity, file, callback);
  }

  /**
   * Returns null when no storage root has this type's scheme, and that null is passed on to the
   * delegate by callers such as requestQuota.
   */
  public FileItem findRootOfType(final StorageLocation type) {
    return findFirstOfType(getStorageList(), type);
  }

  public FileItem findRootOfSocialType(final SocialMediaSource type) {
    return findItemOfSocialType(getSocialSourceList(), type);
  }

  public String requestStreamUrl(final FileItem file, final ResultCallback<DownloadResult> callback) {
    return getDelegate().startRefresh(file, callback);
  }

  public void writeToStream(final Uri uri, final OutputStream stream) {
    getDelegate().writeTo(uri, stream);
  }

  public Uri resolveUri(final Uri uri) {
    return getDelegate().resolveUri(uri);
  }

  public Uri getDownloadUri(final FileItem file) {
    return getDelegate().getUri(file);
  }

  public InputStream openInputStream(final Uri uri) {
    return getDelegate().openStream(uri);
  }

  public String requestQuota(final FileItem file, final ResultCallback<MediaListResult> callback) {
    return getDelegate().startLoadDetails(file, callback);
  }

  public String requestUploadFile(
      final File file,
      final ContentResolver resolver,
      final ResultCallback<ImportResult> callback,
      final Service service) {
    return getDelegate().startImport(file, resolver, callback, service);
  }

  public String tagLocation(
      final FileItem file, final String label, final double latitude, final double longitude) {
    return getDelegate().startGeoTag(file, label, latitude, longitude);
  }

  public void signOutAccount(final String taskId) {
    getDelegate().cancelTask(taskId);
  }

  public String requestBackup(
      final int contactCount,
      final FileItem file,
      final OperationType operation,
      final ResultCallback<TransferResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity,
      final Service service,
      final AutoBackupWorker worker) {
    return getDelegate().startAutoBackup(contactCount, file, operation, callback, activity, service, worker);
  }

  public String requestBatchBackup(
      final LinkedHashMap<FileItem, FileItem> files,
      final OperationType operation,
      final ResultCallback<TransferResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity,
      final Service service,
      final AutoBackupWorker worker) {
    return getDelegate().startBackup(files, operation, callback, activity, service, worker);
  }

  public String createFile(
      final FileItem file,
      final String name,
      final ResultCallback<CreateFolderResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity,
      final FileAction fileAction) {
    return getDelegate().startCreateFolder(file, name, callback, activity, fileAction);
  }

  public String getPathFor(final FileItem root) {
    return getDelegate().getPath(root);
  }

  public List<FileItem> listSubFolders(final FileItem file) {
    return getDelegate().listChildren(file);
  }

  /**
   * A subset of listAvailableSources, so a source must pass both isWritable and isSyncEnabled.
   */
  public List<FileItem> listConnectedStorage() {
    final List<FileItem> sources = new ArrayList<>();
    for (FileItem item : listAvailableSources()) {
      if (isSyncEnabled(item)) {
        sources.add(item);
      }
    }
    return sources;
  }

  /**
   * Storage roots for which isWritable is true, kept in getStorageList order.
   */
  public List<FileItem> listAvailableSources() {
    final List<FileItem> sources = new ArrayList<>();
    for (FileItem item : getStorageList()) {
      if (isWritable(item)) {
        sources.add(item);
      }
    }
    return sources;
  }

  public String requestQueryContent(
      final ContentResolver resolver,
      final FileCategory category,
      final ResultCallback<LoadResult> callback) {
    return getDelegate().startScanMedia(resolver, category, callback);
  }

  public AutoBackupWorkerModel getAutoBackupModel(final StorageLocation type) {
    return getDelegate().fetchExistingAutoBackup(type);
  }

  public String requestFileInfo(final FileItem file, final ResultCallback<FolderStats> callback) {
    return getDelegate().startLoadFolder(file, callback);
  }

  public String listFolder(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final FileCategory category,
      final boolean grouped,
      final CachePolicy policy,
      final ResultCallback<LoadResult> callback) {
    // Defaults to high priority.
    return requestFileListWithPriority(
        file, sortField, sortOrder, category, grouped, policy, Priority.HIGH, callback);
  }

  public String requestFileListWithPriority(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final FileCategory category,
      final boolean grouped,
      final CachePolicy policy,
      final Priority priority,
      final ResultCallback<LoadResult> callback) {
    return getDelegate()
        .startTransfer(file, sortField, sortOrder, category, grouped, policy, priority, callback);
  }

  public DownloadOptions getSourceAdapter(final FileItem file) {
    return getDelegate().getMetadata(file);
  }

  public String requestFileListNoFilter(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final boolean grouped,
      final CachePolicy policy,
      final ResultCallback<LoadResult> callback) {
    // A null category is passed for every category.
    return requestFileListWithPriority(
        file, sortField, sortOrder, null, grouped, policy, Priority.HIGH, callback);
  }

  public String requestFilesBatch(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final FileCategory category,
      final List<String> extensions,
      final boolean filterByType,
      final boolean grouped,
      final boolean excludeAppFolders,
      final long minRowId,
      final ResultCallback<LoadResult> callback) {
    // Wraps the single folder in a one-element list so both search entry points share the
    // delegate's search.
    return requestFilesWithFilter(
        Collections.singletonList(file),
        sortField,
        sortOrder,
        category,
        extensions,
        filterByType,
        grouped,
        excludeAppFolders,
        minRowId,
        callback);
  }

  public String requestFileSearch(final ResultCallback<QueryResult> callback) {
    return getDelegate().startLoadRoot(callback);
  }

  public String requestFilesWithFilter(
      final List<FileItem> files,
      final SortField sortField,
      final SortOrder sortOrder,
      final FileCategory category,
      final List<String> extensions,
      final boolean filterByType,
      final boolean grouped,
      final boolean excludeAppFolders,
      final long minRowId,
      final ResultCallback<LoadResult> callback) {
    return getDelegate()
        .startBatchTransfer(
            files,
            sortField,
            sortOrder,
            category,
            extensions,
            filterByType,
            grouped,
            excludeAppFolders,
            minRowId,
            callback);
  }

  public String requestMapperFileSearch(final ResultCallback<QueryResult> callback) {
    return getDelegate().startLoadStorage(callback);
  }

  public String authorize(
      final Activity activity,
      final FileItem file,
      final StorageLocation type,
      final ResultCallback<LoginResult2> callback) {
    return getDelegate().startExport(activity, file, type, callback);
  }

  public String requestRootListing(final StorageLocation type) {
    return getDelegate().startRemove(findRootOfType(type));
  }

  public String requestDownload(
      final FileItem file,
      final ResultCallback<FolderSetupResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity,
      final BackupMode mode) {
    return getDelegate().startLoadPreview(file, callback, activity, mode);
  }

  public String requestBatchTransfer(
      final LinkedHashMap<FileItem, FileItem> files,
      final OperationType operation,
      final ResultCallback<FileListResult> callback,
      final FileTransferActivity activity,
      final List<FileItem> selection,
      final FileTransferService service) {
    return getDelegate().startFileTransfer(files, operation, callback, activity, selection, service);
  }

  public void onActivityResult(
      final FileItem file, final int requestCode, final int resultCode, final Intent data) {
    getDelegate().handleActivityResult(file, requestCode, resultCode, data);
  }

  public TaskManager getTaskRegistry() {
    return getDelegate();
  }

  public void onAuthActivityResult(
      final FileItem file, final int requestCode, final int resultCode, final Intent data) {
    getDelegate().handleActivityResultFallback(file, requestCode, resultCode, data);
  }

  public FileItem findSourceFor(final Uri uri) {
    return getDelegate().resolveItem(uri);
  }

  public FileItem resolveSource(final Uri uri) {
    return getDelegate().getItemFromUri(uri);
  }

  public String requestFileContent(final FileItem file, final ResultCallback<FileInfo> callback) {
    return getDelegate().startLoadSize(file, callback);
  }

  public Cursor getFileCursor(
      final FileItem file, final Long artistId, final SortField sortField, final SortOrder sortOrder) {
    return getDelegate().queryCursorByType(file, artistId, sortField, sortOrder);
  }

  public List<FileItem> filterFiles(
      final List<FileItem> files, final boolean exact, final String name) {
    return getDelegate().filterFiles(files, exact, name);
  }

  public String requestFileSearch(
      final FileItem file,
      final Long albumId,
      final SortField sortField,
      final SortOrder sortOrder,
      final ResultCallback<LoadResult> callback) {
    return getDelegate().startQueryCount(file, albumId, sortField, sortOrder, callback);
  }

  public String requestThumbnail(
      final FileItem file,
      final ResultCallback<FolderSetupResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity) {
    return getDelegate().startLoadTags(file, callback, activity);
  }

  public String requestUploadResult(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final ResultCallback<LoadResult> callback) {
    return getDelegate().startQueryFiles(file, sortField, sortOrder, callback);
  }

  public Cursor queryFileRange(
      final FileItem file,
      final Long artistId,
      final Long albumId,
      final SortField sortField,
      final SortOrder sortOrder) {
    return getDelegate().queryCursorRange(file, artistId, albumId, sortField, sortOrder);
  }

  public String requestItemInfo(
      final Activity activity, final FileItem file, final ResultCallback<AuthResult> callback) {
    return getDelegate().startOpen(activity, file, callback);
  }

  public String requestFileRangeSearch(
      final FileItem file,
      final Long artistId,
      final Long albumId,
      final SortField sortField,
      final SortOrder sortOrder,
      final ResultCallback<LoadResult> callback) {
    return getDelegate().startQueryRange(file, artistId, albumId, sortField, sortOrder, callback);
  }
}
