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

import results.AuthResult;
import results.DetailsResult;
import results.DownloadRequestResult;
import results.ExportResult;
import results.FileInfoResult;
import app.callback.FileListResult;
import results.FolderResult;
import results.ItemResult;
import results.LoginResult2;
import results.MoveResult;
import results.OpenResult;
import results.PermissionResult;
import results.ShareLinkResult;
import results.StatusResult;
import results.UploadResult;

import core.CloudProvider;
import core.DownloadOptions;
import core.FileItem;
import core.ResultCallback;

import quota.StorageQuota;

import album.AutoBackupWorkerModel;
import album.BatchResult;
import album.CategorizedResult;
import album.MediaFile;
import album.SelectionException;
import album.SizeCounter;
import album.SpanResult;
import album.StorageRootItem;

import model.ActionOption;
import model.EditOption;
import model.FileCategory;
import model.JunkType;
import model.OperationType;
import model.Priority;
import model.QueryOption;
import model.SocialMediaSource;
import model.SortField;
import model.SortOrder;
import model.StorageLocation;

import operations.CopyResult;
import operations.CreateResult;
import operations.DeleteResult;
import operations.RenameResult;

import app.media.query.CacheAdapter;

import tasks.TaskRegistry;

import transfer.TransferProgress;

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
      final androidx.appcompat.app.d_2 dialog,
      final FileTransferService copyService) {
    return getDelegate().startSync(fromFiles, operation, callback, dialog, copyService);
  }

  public String requestCopy(
      final AutoBackupWorkerModel autoBackupModel,
      final FileItem fromFile,
      final ResultCallback<FileItem> callback) {
    return getDelegate().startAutoBackupFor(autoBackupModel, fromFile, callback);
  }

  public String requestMoveFiles(
      final List<MediaFile> localFiles,
      final FileItem toFile,
      final SocialMediaSource type,
      final ResultCallback<MoveResult> callback,
      final androidx.appcompat.app.d_2 activity,
      final Service service) {
    return getDelegate().startPrepare(localFiles, toFile, type, callback, activity, service);
  }

  public void startLogin(
      final String redirectUri,
      final Activity activity,
      final StorageLocation type,
      final ResultCallback<LoginResult2> callback) {
    getDelegate().startCopy(getStorageFactory(), redirectUri, activity, type, callback);
  }

  public void startLogout(
      final String token,
      final Activity activity,
      final StorageLocation type,
      final ResultCallback<LoginResult2> callback) {
    getDelegate().startMove(getStorageFactory(), token, activity, type, callback);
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
      final String refreshToken,
      final ResultCallback<SelectionException> callback,
      final StorageLocation type) {
    return getDelegate().startSearch(refreshToken, callback, findRootOfType(type));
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

  public String requestQuota(final StorageLocation type, final ResultCallback<StorageQuota> callback) {
    return getDelegate().fetchQuota(findRootOfType(type), callback);
  }

  public Cursor getGroupCursor(
      final FileItem file, final Long id, final SortField sortField, final SortOrder sortOrder) {
    return getDelegate().getGroupCursor(file, id, sortField, sortOrder);
  }

  public String requestBatch(
      final ResultCallback<BatchResult> callback,
      final StorageLocation type,
      final boolean forceRefresh) {
    return getDelegate().fetchBatch(callback, findRootOfType(type), forceRefresh);
  }

  public Cursor getItemCursor(
      final FileItem file, final Long id, final SortField sortField, final SortOrder sortOrder) {
    return getDelegate().getItemCursor(file, id, sortField, sortOrder);
  }

  public String loadAllFiles(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final ResultCallback<FileListResult> callback) {
    return getDelegate().loadAllFiles(file, sortField, sortOrder, callback);
  }

  public List<CategorizedResult> getCategorizedResults(final FileItem file) {
    return getDelegate().getCategorizedResults(file);
  }

  public String renameFile(
      final FileItem file,
      final String newName,
      final ResultCallback<RenameResult> callback,
      final androidx.appcompat.app.d_2 activity) {
    return getDelegate().rename(file, newName, callback, activity);
  }

  public void startOAuthFor(final ResultCallback<SpanResult> callback, final StorageLocation type) {
    getDelegate().startOAuth(callback, findRootOfType(type));
  }

  public List<FileItem> filterFiles(
      final List<FileItem> files,
      final SortField sortField,
      final SortOrder sortOrder,
      final String query) {
    // The query is lowercased before filtering, and a null query throws here.
    return getDelegate().filterFiles(files, sortField, sortOrder, query.toLowerCase());
  }

  public List<FileItem> listFiles(final FileItem file) {
    return getDelegate().listFiles(file);
  }

  public String createShareLink(
      final FileItem file,
      final ResultCallback<ShareLinkResult> callback,
      final androidx.appcompat.app.d_2 activity,
      final ActionOption option) {
    return getDelegate().createShareLink(file, callback, activity, option);
  }

  public String scanJunk(final JunkType junkType, final ResultCallback<SizeCounter> callback) {
    return getDelegate().scanJunk(junkType, callback);
  }

  public String openFile(
      final FileItem file,
      final ResultCallback<OpenResult> callback,
      final androidx.appcompat.app.d_2 activity) {
    return getDelegate().openFile(file, callback, activity);
  }

  public List<FileItem> listFilesByCategory(final FileItem file, final FileCategory category) {
    return getDelegate().listFilesByCategory(file, category);
  }

  public void cancelRequest(final String requestId) {
    getDelegate().cancelRequest(requestId);
  }

  public int countFilesByCategory(final FileItem file, final FileCategory category) {
    return getDelegate().countFilesByCategory(file, category);
  }

  public String exportFile(
      final FileItem file,
      final ResultCallback<ExportResult> callback,
      final androidx.appcompat.app.d_2 activity) {
    return getDelegate().exportFile(file, callback, activity);
  }

  /**
   * Returns the first item whose scheme matches, or null. Items with a null scheme throw, which is
   * printed and ends the search with whatever was found so far.
   */
  public FileItem findItemOfType(final List<FileItem> items, final StorageLocation type) {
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

  public String refreshFile(final FileItem file, final ResultCallback<Void> callback) {
    return getDelegate().refreshFile(file, callback);
  }

  /**
   * Unlike findItemOfType, exceptions are not caught here, so an item with a null scheme throws to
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
      final ResultCallback<PermissionResult> callback) {
    return getDelegate().requestPermission(activity, file, callback);
  }

  /**
   * Returns null when no storage root has this type's scheme, and that null is passed on to the
   * delegate by callers such as requestQuota.
   */
  public FileItem findRootOfType(final StorageLocation type) {
    return findItemOfType(getStorageList(), type);
  }

  public FileItem findSocialRoot(final SocialMediaSource type) {
    return findItemOfSocialType(getSocialSourceList(), type);
  }

  public String uploadFile(final FileItem file, final ResultCallback<UploadResult> callback) {
    return getDelegate().uploadFile(file, callback);
  }

  public void copyToStream(final Uri uri, final OutputStream stream) {
    getDelegate().copyToStream(uri, stream);
  }

  public Uri resolveUri(final Uri uri) {
    return getDelegate().resolveUri(uri);
  }

  public Uri getFileUri(final FileItem file) {
    return getDelegate().getFileUri(file);
  }

  public InputStream openInputStream(final Uri uri) {
    return getDelegate().openInputStream(uri);
  }

  public String requestItem(final FileItem file, final ResultCallback<ItemResult> callback) {
    return getDelegate().requestItem(file, callback);
  }

  public String importFile(
      final File file,
      final ContentResolver resolver,
      final ResultCallback<AuthResult> callback,
      final Service service) {
    return getDelegate().importFile(file, resolver, callback, service);
  }

  public String tagLocation(
      final FileItem file, final String label, final double latitude, final double longitude) {
    return getDelegate().tagLocation(file, label, latitude, longitude);
  }

  public void cancelTask(final String taskId) {
    getDelegate().cancelTask(taskId);
  }

  public String transferFile(
      final int index,
      final FileItem file,
      final OperationType operation,
      final ResultCallback<CopyResult> callback,
      final androidx.appcompat.app.d_2 activity,
      final Service service,
      final AutoBackupWorker worker) {
    return getDelegate().transferFile(index, file, operation, callback, activity, service, worker);
  }

  public String transferFiles(
      final LinkedHashMap<FileItem, FileItem> files,
      final OperationType operation,
      final ResultCallback<CopyResult> callback,
      final androidx.appcompat.app.d_2 activity,
      final Service service,
      final AutoBackupWorker worker) {
    return getDelegate().transferFiles(files, operation, callback, activity, service, worker);
  }

  public String createFile(
      final FileItem file,
      final String name,
      final ResultCallback<CreateResult> callback,
      final androidx.appcompat.app.d_2 activity,
      final EditOption option) {
    return getDelegate().createFile(file, name, callback, activity, option);
  }

  public String getStorageName(final StorageLocation type) {
    FileItem root = findRootOfType(type);
    return getDelegate().getName(root);
  }

  public List<FileItem> listSubFolders(final FileItem file) {
    return getDelegate().listSubFolders(file);
  }

  /**
   * A subset of listAvailableSources, so a source must pass both isWritable and isSyncEnabled.
   */
  public List<FileItem> listSyncEnabledSources() {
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

  public String queryMediaStore(
      final ContentResolver resolver,
      final FileCategory category,
      final ResultCallback<FileListResult> callback) {
    return getDelegate().queryMediaStore(resolver, category, callback);
  }

  public AutoBackupWorkerModel getAutoBackupModel(final StorageLocation type) {
    return getDelegate().getAutoBackupModel(type);
  }

  public String loadFolder(final FileItem file, final ResultCallback<FolderResult> callback) {
    return getDelegate().loadFolder(file, callback);
  }

  public String listFolder(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final FileCategory category,
      final boolean refresh,
      final QueryOption option,
      final ResultCallback<FileListResult> callback) {
    // Defaults to high priority.
    return listFolderWithPriority(
        file, sortField, sortOrder, category, refresh, option, Priority.HIGH, callback);
  }

  public String listFolderWithPriority(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final FileCategory category,
      final boolean refresh,
      final QueryOption option,
      final Priority priority,
      final ResultCallback<FileListResult> callback) {
    return getDelegate()
        .listFolder(file, sortField, sortOrder, category, refresh, option, priority, callback);
  }

  public DownloadOptions getAdapter(final FileItem file) {
    return getDelegate().getAdapter(file);
  }

  public String listFolderAllCategories(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final boolean refresh,
      final QueryOption option,
      final ResultCallback<FileListResult> callback) {
    // A null category is passed for every category.
    return listFolderWithPriority(
        file, sortField, sortOrder, null, refresh, option, Priority.HIGH, callback);
  }

  public String searchIn(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final FileCategory category,
      final List<String> filters,
      final boolean recursive,
      final boolean includeHidden,
      final boolean matchCase,
      final long limit,
      final ResultCallback<FileListResult> callback) {
    // Wraps the single folder in a one-element list so both search entry points share the
    // delegate's search.
    return searchInAll(
        Collections.singletonList(file),
        sortField,
        sortOrder,
        category,
        filters,
        recursive,
        includeHidden,
        matchCase,
        limit,
        callback);
  }

  public String refreshStatus(final ResultCallback<StatusResult> callback) {
    return getDelegate().refreshStatus(callback);
  }

  public String searchInAll(
      final List<FileItem> files,
      final SortField sortField,
      final SortOrder sortOrder,
      final FileCategory category,
      final List<String> filters,
      final boolean recursive,
      final boolean includeHidden,
      final boolean matchCase,
      final long limit,
      final ResultCallback<FileListResult> callback) {
    return getDelegate()
        .search(
            files,
            sortField,
            sortOrder,
            category,
            filters,
            recursive,
            includeHidden,
            matchCase,
            limit,
            callback);
  }

  public String checkStatus(final ResultCallback<StatusResult> callback) {
    return getDelegate().checkStatus(callback);
  }

  public String authorize(
      final Activity activity,
      final FileItem file,
      final StorageLocation type,
      final ResultCallback<LoginResult2> callback) {
    return getDelegate().authorize(activity, file, type, callback);
  }

  public String getFilePath(final FileItem file) {
    return getDelegate().getFilePath(file);
  }

  public String requestDownload(
      final Activity activity,
      final FileItem file,
      final ResultCallback<DownloadRequestResult> callback) {
    return getDelegate().requestDownload(activity, file, callback);
  }

  public String startTransfer(
      final LinkedHashMap<FileItem, FileItem> files,
      final OperationType operation,
      final ResultCallback<TransferProgress> callback,
      final FileTransferActivity activity,
      final List<FileItem> selection,
      final FileTransferService service) {
    return getDelegate().startTransfer(files, operation, callback, activity, selection, service);
  }

  public void onActivityResult(
      final FileItem file, final int requestCode, final int resultCode, final Intent data) {
    getDelegate().onActivityResult(file, requestCode, resultCode, data);
  }

  public TaskRegistry getTaskRegistry() {
    return getDelegate().getTaskRegistry();
  }

  public void onAuthActivityResult(
      final FileItem file, final int requestCode, final int resultCode, final Intent data) {
    getDelegate().onAuthActivityResult(file, requestCode, resultCode, data);
  }

  public FileItem getFileItem(final Uri uri) {
    return getDelegate().getFileItem(uri);
  }

  public FileItem findFileItem(final Uri uri) {
    return getDelegate().findFileItem(uri);
  }

  public String requestFileInfo(final FileItem file, final ResultCallback<FileInfoResult> callback) {
    return getDelegate().requestFileInfo(file, callback);
  }

  public Cursor getFileCursor(
      final FileItem file, final Long id, final SortField sortField, final SortOrder sortOrder) {
    return getDelegate().getFileCursor(file, id, sortField, sortOrder);
  }

  public List<FileItem> findByName(
      final List<FileItem> files, final boolean exact, final String name) {
    return getDelegate().findByName(files, exact, name);
  }

  public String loadFileCursor(
      final FileItem file,
      final Long id,
      final SortField sortField,
      final SortOrder sortOrder,
      final ResultCallback<FileListResult> callback) {
    return getDelegate().loadFileCursor(file, id, sortField, sortOrder, callback);
  }

  public String requestDetails(final FileItem file, final ResultCallback<DetailsResult> callback) {
    return getDelegate().requestDetails(file, callback);
  }

  public String loadFiles(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final ResultCallback<FileListResult> callback) {
    return getDelegate().loadFiles(file, sortField, sortOrder, callback);
  }

  public Cursor getRangeCursor(
      final FileItem file,
      final Long start,
      final Long end,
      final SortField sortField,
      final SortOrder sortOrder) {
    return getDelegate().getRangeCursor(file, start, end, sortField, sortOrder);
  }

  public String requestItemInfo(final FileItem file, final ResultCallback<ItemResult> callback) {
    return getDelegate().requestItemInfo(file, callback);
  }

  public String loadRangeCursor(
      final FileItem file,
      final Long start,
      final Long end,
      final SortField sortField,
      final SortOrder sortOrder,
      final ResultCallback<FileListResult> callback) {
    return getDelegate().loadRangeCursor(file, start, end, sortField, sortOrder, callback);
  }
}
