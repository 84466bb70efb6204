/*
 * Serves as one app-wide entry point for file, media and account operations across local,
 * removable, cloud and social-media sources. Most public methods forward to a TaskManager, which
 * getDelegate creates on first use from the CacheAdapter that StorageAdapterFactory builds. As a
 * result, the factory, the source set and the task manager are each created once per instance and
 * then shared. The request methods return the String that the matching TaskManager start call
 * gives back. The class itself keeps root items (one StorageRootItem per adapter scheme, with path
 * "/") and maps a StorageLocation or SocialMediaSource to its root by comparing URI schemes
 * without regard to case.
 */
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

public class StorageManager2 {

  /**
   * Created by getDelegate on first use; almost every operation below goes through it.
   */
  private TaskManager delegate;
  /**
   * Kept after creation so recreateFenneDexAdapter and the FenneDex fallback calls hand the
   * TaskManager the same factory that built the source set.
   */
  private StorageAdapterFactory factory;
  /**
   * The same CacheAdapter object the factory caches, so the factory and the TaskManager work from
   * one set of adapters.
   */
  private CacheAdapter sourceSet;
  /**
   * Synchronized list of storage roots, built once by getStorageList and assigned nowhere else in
   * this class.
   */
  private List<FileItem> storageList;
  /**
   * Social roots, built once by getSocialSourceList as a plain ArrayList, without the
   * synchronization used for storageList.
   */
  private List<FileItem> socialList;

  /**
   * Set only by getInstance.
   */
  private static StorageManager2 instance;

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

  /**
   * Calling this creates the TaskManager, source set and factory if they do not exist yet.
   */
  public FileMetadataStore getMetadataStore() {
    return getDelegate().getMetadataStore();
  }

  /**
   * The first call builds the whole chain: factory, then source set, then TaskManager.
   */
  private TaskManager getDelegate() {
    if (delegate == null) {
      this.delegate = new TaskManager(getSourceSet());
    }
    return delegate;
  }

  /**
   * Created on the first call and reused by later calls; getSchemes also reads roots through this
   * shared instance.
   */
  public static StorageManager2 getInstance() {
    if (instance == null) {
      instance = new StorageManager2();
    }
    return instance;
  }

  /**
   * Hands the factory to the TaskManager so it can make a fresh FenneDex adapter. The roots in
   * storageList are not rebuilt by this call.
   */
  public void recreateFenneDexAdapter() {
    getDelegate().recreateFenneDexAdapter(getStorageFactory());
  }

  /**
   * The type is turned into its root item here; the delegate receives that item and never the
   * StorageLocation itself.
   */
  public String requestStorageSpace(
      final ResultCallback<SpanResult> callback, final StorageLocation type) {
    return getDelegate().startLoadStorageSpace(callback, findRootOfType(type));
  }

  /**
   * The copyService argument is passed along so the delegate can run the delete through the
   * transfer service.
   */
  public String requestDeleteFiles(
      final List<FileItem> fromFiles,
      final OperationType operation,
      final ResultCallback<DeleteResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity,
      final FileTransferService copyService) {
    return getDelegate().startDeleteFiles(fromFiles, operation, callback, activity, copyService);
  }

  public String requestUploadAutoBackupModel(
      final AutoBackupWorkerModel autoBackupModel,
      final FileItem folder,
      final ResultCallback<FileItem> callback) {
    return getDelegate().startUploadAutoBackupModel(autoBackupModel, folder, callback);
  }

  public String requestDownloadSocialMedia(
      final List<MediaFile> localFiles,
      final FileItem toFile,
      final SocialMediaSource type,
      final ResultCallback<BackupResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity,
      final Service service) {
    return getDelegate().startDownloadSocialMedia(localFiles, toFile, type, callback, activity, service);
  }

  /**
   * Both FenneDex fallback calls pass the factory, whose public createFallbackAdapter and
   * createFenneDexNewAdapter produce the two FenneDex adapter kinds.
   */
  public void startFenneDexFallbackToLibaums(
      final String devicePath,
      final Activity activity,
      final StorageLocation type,
      final ResultCallback<LoginResult2> callback) {
    getDelegate().startFenneDexFallbackToLibaums(getStorageFactory(), devicePath, activity, type, callback);
  }

  public void startFenneDexFallbackToSDA(
      final String devicePath,
      final Activity activity,
      final StorageLocation type,
      final ResultCallback<LoginResult2> callback) {
    getDelegate().startFenneDexFallbackToSDA(getStorageFactory(), devicePath, activity, type, callback);
  }

  /**
   * Synchronized on this instance, so concurrent first calls build the list once. Each root URI is
   * the adapter's scheme with path "/" and no authority. Later calls return the same list object,
   * so every caller shares it.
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

  /**
   * Starts from listAvailableSources and keeps getStorageList order. Roots of type INTERNAL,
   * ONEDRIVE or APPS are dropped, as are roots whose scheme matches no StorageLocation, for which
   * resolveStorageType gives null.
   */
  public List<StorageLocation> getAvailableStorageTypes() {
    final List<StorageLocation> locs = new ArrayList<>();
    for (FileItem f : listAvailableSources()) {
      StorageLocation p = resolveStorageType(f);
      if (p == StorageLocation.INTERNAL
          || p == StorageLocation.ONEDRIVE || p == StorageLocation.APPS) continue;
      // skip the SD card on legacy devices without write permission
      if (p == StorageLocation.SDCARD) {
        // On a device DeviceInfo reports as legacy, the SD card appears only when AppPreferences
        // records write permission.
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
   * Built the same way as the storage roots, but from the providers of the source set.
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

  /**
   * Reads the roots through getInstance() rather than this object's own list. Schemes are
   * lowercased and duplicates are kept.
   */
  public Collection<String> getSchemes() {
    final List<String> schemes = new ArrayList<>();
    for (final FileItem item : StorageManager2.getInstance().getStorageList()) {
      final String scheme = item.getUri().getScheme().toLowerCase();
      schemes.add(scheme);
    }
    return schemes;
  }

  public String requestWhatsAppFiles(
      final String mediaFolder,
      final ResultCallback<SelectionException> callback,
      final StorageLocation type) {
    return getDelegate().startLoadWhatsAppFiles(mediaFolder, callback, findRootOfType(type));
  }

  /**
   * These checks are answered by the delegate for the item as given; listAvailableSources builds
   * on isShareable, and listConnectedStorage adds isMounted.
   */
  public boolean isMounted(final FileItem file) {
    return getDelegate().isMounted(file);
  }

  public boolean isSocialMediaSignedIn(final FileItem file) {
    return getDelegate().isSocialMediaSignedIn(file);
  }

  public boolean isShareable(final FileItem file) {
    return getDelegate().isShareable(file);
  }

  public boolean isRemote(final FileItem file) {
    return getDelegate().isRemote(file);
  }

  public boolean isFavorite(final Uri uri) {
    return getDelegate().isFavorite(uri);
  }

  public boolean hasLocalFileAccess(final FileItem file) {
    return getDelegate().hasLocalFileAccess(file);
  }

  public boolean canWriteTo(final FileItem file) {
    return getDelegate().canWriteTo(file);
  }

  /**
   * Returns the first StorageLocation, in declaration order, whose scheme equals the file's URI
   * scheme ignoring case. A null file, URI or scheme throws inside the try, is printed, and also
   * ends in null.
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

  /**
   * The root is looked up from the type before the call, and the delegate takes it ahead of the
   * callback.
   */
  public String requestStorageQuota(final StorageLocation type, final ResultCallback<StorageQuota> callback) {
    return getDelegate().startLoadStorageQuota(findRootOfType(type), callback);
  }

  /**
   * Synchronous: the delegate's Cursor comes back directly, with no request id or callback, as in
   * the other query methods.
   */
  public Cursor queryAlbumSongs(
      final FileItem file, final Long albumId, final SortField sortField, final SortOrder sortOrder) {
    return getDelegate().queryAlbumSongs(file, albumId, sortField, sortOrder);
  }

  /**
   * excludeHidden is passed unchanged, along with the root resolved from the type.
   */
  public String requestCategorySizes(
      final ResultCallback<CategorizedResult> callback,
      final StorageLocation type,
      final boolean excludeHidden) {
    return getDelegate().startLoadCategorySizes(callback, findRootOfType(type), excludeHidden);
  }

  public Cursor queryArtistSongs(
      final FileItem file, final Long artistId, final SortField sortField, final SortOrder sortOrder) {
    return getDelegate().queryArtistSongs(file, artistId, sortField, sortOrder);
  }

  public String requestAlbums(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final ResultCallback<LoadResult> callback) {
    return getDelegate().startLoadAlbums(file, sortField, sortOrder, callback);
  }

  public List<SizeCounter> listCategorySizes(final FileItem file) {
    return getDelegate().listCategorySizes(file);
  }

  public String requestRenameFile(
      final FileItem file,
      final String newName,
      final ResultCallback<RenameResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity) {
    return getDelegate().startRenameFile(file, newName, callback, activity);
  }

  /**
   * Unlike requestStorageSpace, this returns nothing and calls the delegate's loadStorageSpace
   * rather than its start method.
   */
  public void loadStorageSpace(final ResultCallback<SpanResult> callback, final StorageLocation type) {
    getDelegate().loadStorageSpace(callback, findRootOfType(type));
  }

  public List<FileItem> searchFiles(
      final List<FileItem> files,
      final SortField sortField,
      final SortOrder sortOrder,
      final String query) {
    // The query is lowercased before it reaches the delegate; a null query throws
    // NullPointerException here.
    return getDelegate().searchFiles(files, sortField, sortOrder, query.toLowerCase());
  }

  public List<FileItem> listAllFilesUnder(final FileItem file) {
    return getDelegate().listAllFilesUnder(file);
  }

  public String requestShareLink(
      final FileItem file,
      final ResultCallback<ShareLinkResult> callback) {
    return getDelegate().startLoadShareLink(file, callback);
  }

  /**
   * Takes no root or file; the junk type and the callback are all the delegate gets.
   */
  public String requestJunkScan(final JunkType junkType, final ResultCallback<BatchResult> callback) {
    return getDelegate().startJunkScan(junkType, callback);
  }

  public String requestUsableFileUri(
      final FileItem file,
      final ResultCallback<DownloadResult> callback) {
    return getDelegate().startLoadUsableFileUri(file, callback);
  }

  public List<FileItem> listFilesByCategory(final FileItem file, final FileCategory category) {
    return getDelegate().listFilesByCategory(file, category);
  }

  public void resumeTask(final String requestId) {
    getDelegate().resumeTask(requestId);
  }

  public int countFilesByCategory(final FileItem file, final FileCategory category) {
    return getDelegate().countFilesByCategory(file, category);
  }

  public String requestWritePermissionTest(
      final FileItem file,
      final ResultCallback<CreatedFolder> callback,
      final androidx.appcompat.app.AppCompatActivity activity) {
    return getDelegate().startWritePermissionTest(file, callback, activity);
  }

  /**
   * Returns the first item whose URI scheme matches, or null; a null type matches nothing. Any
   * exception, such as a null list or an item with a null scheme, is printed and ends in null,
   * because the loop breaks as soon as a match is found.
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

  public String requestSignOut(final FileItem file, final ResultCallback<Void> callback) {
    return getDelegate().startSignOut(file, callback);
  }

  /**
   * Unlike findFirstOfType, exceptions are not caught here, so an item with a null scheme throws to
   * the caller.
   */
  public FileItem findItemOfSocialType(final List<FileItem> items, final SocialMediaSource type) {
    // Scans in list order and returns the first match; a null type returns null after checking
    // every item.
    for (FileItem item : items) {
      Uri uri = item.getUri();
      if (uri != null && type != null && uri.getScheme().equalsIgnoreCase(type.getScheme())) {
        return item;
      }
    }
    return null;
  }

  public String requestSignOutSocial(
      final Activity activity,
      final FileItem file,
      final ResultCallback<LogoutResult> callback) {
    return getDelegate().startSignOutSocial(activity, file, callback);
  }

  /**
   * Returns null when no storage root has this type's scheme, and that null is passed on to the
   * delegate by callers such as requestSocialMediaList.
   */
  public FileItem findRootOfType(final StorageLocation type) {
    // Building the storage list here on first use means a root exists for each adapter scheme
    // before the match is tried.
    return findFirstOfType(getStorageList(), type);
  }

  public FileItem findRootOfSocialType(final SocialMediaSource type) {
    // Uses getSocialSourceList, which builds the social roots on its first call.
    return findItemOfSocialType(getSocialSourceList(), type);
  }

  public String requestMediaFileUri(final FileItem file, final ResultCallback<DownloadResult> callback) {
    return getDelegate().startLoadMediaFileUri(file, callback);
  }

  public void writeThumbnail(final Uri uri, final OutputStream stream) {
    getDelegate().writeThumbnail(uri, stream);
  }

  public Uri getThumbnailUri(final Uri uri) {
    return getDelegate().getThumbnailUri(uri);
  }

  public Uri getFileUri(final FileItem file) {
    return getDelegate().getFileUri(file);
  }

  public InputStream openInputStream(final Uri uri) {
    return getDelegate().openInputStream(uri);
  }

  public String requestSocialMediaList(final FileItem file, final ResultCallback<MediaListResult> callback) {
    return getDelegate().startLoadSocialMediaList(file, callback);
  }

  public String requestImportContacts(
      final File file,
      final ContentResolver resolver,
      final ResultCallback<ImportResult> callback,
      final Service service) {
    return getDelegate().startImportContacts(file, resolver, callback, service);
  }

  public String requestUpdateLocation(
      final FileItem file, final String label, final double latitude, final double longitude) {
    return getDelegate().startUpdateLocation(file, label, latitude, longitude);
  }

  public void cancelTask(final String taskId) {
    getDelegate().cancelTask(taskId);
  }

  public String requestBackupContacts(
      final int contactCount,
      final FileItem file,
      final OperationType operation,
      final ResultCallback<TransferResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity,
      final Service service,
      final AutoBackupWorker worker) {
    return getDelegate().startBackupContacts(contactCount, file, operation, callback, activity, service, worker);
  }

  public String requestCopyFiles(
      final LinkedHashMap<FileItem, FileItem> files,
      final OperationType operation,
      final ResultCallback<TransferResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity,
      final Service service,
      final AutoBackupWorker worker) {
    return getDelegate().startCopyFiles(files, operation, callback, activity, service, worker);
  }

  public String requestCreateFolder(
      final FileItem file,
      final String name,
      final ResultCallback<CreateFolderResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity,
      final FileAction fileAction) {
    return getDelegate().startCreateFolder(file, name, callback, activity, fileAction);
  }

  public String getRootPath(final FileItem root) {
    return getDelegate().getRootPath(root);
  }

  public List<FileItem> listAllFiles(final FileItem file) {
    return getDelegate().listAllFiles(file);
  }

  /**
   * A subset of listAvailableSources, so a source must pass both isShareable and isMounted.
   */
  public List<FileItem> listConnectedStorage() {
    // Each shareable root is checked with isMounted, so a root must pass two delegate checks to be
    // returned.
    final List<FileItem> sources = new ArrayList<>();
    for (FileItem item : listAvailableSources()) {
      if (isMounted(item)) {
        sources.add(item);
      }
    }
    return sources;
  }

  /**
   * Storage roots for which isShareable is true, kept in getStorageList order.
   */
  public List<FileItem> listAvailableSources() {
    // Every storage root is passed to isShareable on each call; the result is a new list, not the
    // cached storageList.
    final List<FileItem> sources = new ArrayList<>();
    for (FileItem item : getStorageList()) {
      if (isShareable(item)) {
        sources.add(item);
      }
    }
    return sources;
  }

  public String requestPhoneContent(
      final ContentResolver resolver,
      final FileCategory category,
      final ResultCallback<LoadResult> callback) {
    return getDelegate().startLoadPhoneContent(resolver, category, callback);
  }

  public AutoBackupWorkerModel getAutoBackupModel(final StorageLocation type) {
    return getDelegate().getAutoBackupModel(type);
  }

  public String requestFolderStats(final FileItem file, final ResultCallback<FolderStats> callback) {
    return getDelegate().startLoadFolderStats(file, callback);
  }

  /**
   * Always uses Priority.HIGH; requestFileListWithPriority lets the caller choose.
   */
  public String requestFileList(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final FileCategory category,
      final boolean grouped,
      final CachePolicy policy,
      final ResultCallback<LoadResult> callback) {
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
        .startLoadFileList(file, sortField, sortOrder, category, grouped, policy, priority, callback);
  }

  public DownloadOptions getSourceAdapter(final FileItem file) {
    return getDelegate().getSourceAdapter(file);
  }

  public String requestFileListNoFilter(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final boolean grouped,
      final CachePolicy policy,
      final ResultCallback<LoadResult> callback) {
    // The same as requestFileList with a null category, which the delegate receives as is.
    return requestFileListWithPriority(
        file, sortField, sortOrder, null, grouped, policy, Priority.HIGH, callback);
  }

  public String requestFilesRecursively(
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
    // The single folder is wrapped in an immutable singleton list, so the delegate cannot add to
    // or remove from the list it receives.
    return requestFilesRecursivelyInFolders(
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

  public String requestBackupMapperFiles(final ResultCallback<QueryResult> callback) {
    return getDelegate().startFindBackupMapperFiles(callback);
  }

  /**
   * Every filter argument goes to the delegate unchanged; minRowId and the extensions list are not
   * checked here.
   */
  public String requestFilesRecursivelyInFolders(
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
        .startListFilesRecursively(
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

  public String requestLegacyBackupMapperFiles(final ResultCallback<QueryResult> callback) {
    return getDelegate().startFindLegacyBackupMapperFiles(callback);
  }

  public String requestMount(
      final Activity activity,
      final FileItem file,
      final StorageLocation type,
      final ResultCallback<LoginResult2> callback) {
    return getDelegate().startMount(activity, file, type, callback);
  }

  /**
   * Resolves the type to its root; when no root has that scheme, the delegate is given null.
   */
  public String requestDeleteCachedSource(final StorageLocation type) {
    return getDelegate().startDeleteCachedSource(findRootOfType(type));
  }

  public String requestSetupBackupFolders(
      final FileItem file,
      final ResultCallback<FolderSetupResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity,
      final BackupMode mode) {
    return getDelegate().startSetupBackupFolders(file, callback, activity, mode);
  }

  public String requestMoveFiles(
      final LinkedHashMap<FileItem, FileItem> files,
      final OperationType operation,
      final ResultCallback<FileListResult> callback,
      final FileTransferActivity activity,
      final List<FileItem> selection,
      final FileTransferService service) {
    return getDelegate().startMoveFiles(files, operation, callback, activity, selection, service);
  }

  public void onActivityResult(
      final FileItem file, final int requestCode, final int resultCode, final Intent data) {
    getDelegate().handleActivityResult(file, requestCode, resultCode, data);
  }

  /**
   * Returns the shared TaskManager itself, creating it first if needed, so callers act on the same
   * object this class uses.
   */
  public TaskManager getTaskRegistry() {
    return getDelegate();
  }

  public void onSocialMediaActivityResult(
      final FileItem file, final int requestCode, final int resultCode, final Intent data) {
    getDelegate().handleSocialMediaActivityResult(file, requestCode, resultCode, data);
  }

  /**
   * Two lookups are offered: getFileForUri and getCachedFileForUri, which the delegate answers
   * through separate methods.
   */
  public FileItem getFileForUri(final Uri uri) {
    return getDelegate().getFileForUri(uri);
  }

  public FileItem getCachedFileForUri(final Uri uri) {
    return getDelegate().getCachedFileForUri(uri);
  }

  public String requestImageInfo(final FileItem file, final ResultCallback<FileInfo> callback) {
    return getDelegate().startLoadImageInfo(file, callback);
  }

  public Cursor queryMusicArtistAlbums(
      final FileItem file, final Long artistId, final SortField sortField, final SortOrder sortOrder) {
    return getDelegate().queryMusicArtistAlbums(file, artistId, sortField, sortOrder);
  }

  public List<FileItem> listGeotaggedPhotos(
      final List<FileItem> files, final boolean exact, final String name) {
    return getDelegate().listGeotaggedPhotos(files, exact, name);
  }

  public String requestMusicAlbumSongs(
      final FileItem file,
      final Long albumId,
      final SortField sortField,
      final SortOrder sortOrder,
      final ResultCallback<LoadResult> callback) {
    return getDelegate().startLoadMusicAlbumSongs(file, albumId, sortField, sortOrder, callback);
  }

  public String requestSetupSocialMediaBackupFolders(
      final FileItem file,
      final ResultCallback<FolderSetupResult> callback,
      final androidx.appcompat.app.AppCompatActivity activity) {
    return getDelegate().startSetupSocialMediaBackupFolders(file, callback, activity);
  }

  public String requestMusicArtists(
      final FileItem file,
      final SortField sortField,
      final SortOrder sortOrder,
      final ResultCallback<LoadResult> callback) {
    return getDelegate().startLoadMusicArtists(file, sortField, sortOrder, callback);
  }

  public Cursor queryMusicArtistAlbumSongs(
      final FileItem file,
      final Long artistId,
      final Long albumId,
      final SortField sortField,
      final SortOrder sortOrder) {
    return getDelegate().queryMusicArtistAlbumSongs(file, artistId, albumId, sortField, sortOrder);
  }

  /**
   * Uses an AuthResult callback, whereas requestMount for storage types reports a LoginResult2.
   */
  public String requestMountSocialMedia(
      final Activity activity, final FileItem file, final ResultCallback<AuthResult> callback) {
    return getDelegate().startMountSocialMedia(activity, file, callback);
  }

  public String requestMusicArtistAlbumSongs(
      final FileItem file,
      final Long artistId,
      final Long albumId,
      final SortField sortField,
      final SortOrder sortOrder,
      final ResultCallback<LoadResult> callback) {
    return getDelegate().startLoadMusicArtistAlbumSongs(file, artistId, albumId, sortField, sortOrder, callback);
  }
}
