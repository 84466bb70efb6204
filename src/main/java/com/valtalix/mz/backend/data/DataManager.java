/*
 * Gives the app one shared entry point to its file sources: getInstance returns a lazily created
 * instance whose getters build an AdapterFactory, take its CacheAdapter and wrap that in a
 * DataMiddleware on first use. Most public methods pass their arguments straight to the middleware
 * and return its result. Those that return a String report their outcome through an ISDCallback,
 * while the rest return a value, list or Cursor directly. The class itself builds the root lists,
 * one root per adapter with the URI scheme:/, and keeps them for the instance's lifetime. It
 * filters those roots by asking the middleware whether each one is mounted, cacheable or a valid
 * destination, and matches MemorySource values to roots by URI scheme, ignoring case.
 */
package com.valtalix.mz.backend.data;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pInfo;
import androidx.appcompat.app.AppCompatActivity;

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
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.ISocialMediaAdapter;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.model.FileRootMetadata;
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
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.PhoneJunkFileType;
import com.valtalix.mz.enums.Priority;
import com.valtalix.mz.enums.SocialMediaMemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.service.FileTransferService;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class DataManager {
	/**
	 * The shared instance, set on the first getInstance call and never replaced afterwards.
	 */
	private static DataManager mInstance;
	/**
	 * Built only by getDataMiddleWare and may still be null before that, so methods reach it
	 * through the getter and never through the field.
	 */
	private DataMiddleware mDataMiddleware;
	/**
	 * Comes from the adapter factory on first need. Its adapter lists decide which roots
	 * listAllRoots and listAllSocialMediaRoots produce.
	 */
	private CacheAdapter mCacheAdapter;
	private AdapterFactory mAdapterFactory;
	/**
	 * Filled once by listAllRoots and then handed out as the same list object, so a caller that
	 * changes the returned list changes it for every later caller. Adapters added to the cache
	 * adapter after the first call never appear here.
	 */
	private List<IFileMetadata> mRoots;
	/**
	 * Filled once by listAllSocialMediaRoots from the social media adapters, with the same
	 * one-time, shared-list behaviour as mRoots.
	 */
	private List<IFileMetadata> mSocialMediaRoots;

	/**
	 * The class declares no constructor, so Java supplies a public default one. Code that calls
	 * new DataManager() directly gets a separate object with its own lazily built middleware and
	 * root lists, so shared state exists only through this getter.
	 */
	public static DataManager getInstance() {
		if (mInstance == null)
			mInstance = new DataManager();
		return mInstance;
	}

	/**
	 * Synchronous: the children come back as the return value instead of through a callback.
	 */
	public List<IFileMetadata> listAllChildren(IFileMetadata fileMetadata) {
		return getDataMiddleWare().listAllChildren(fileMetadata);
	}

	/**
	 * The restore's outcome arrives later as a FinishedContactRestoreEvent on the given callback;
	 * the returned string is the middleware's, unchanged.
	 */
	public String importContacts(File contactFile, ContentResolver contentResolver,
	                             ISDCallback<FinishedContactRestoreEvent> eventISDCallback, Service service) {
		return getDataMiddleWare().importContacts(contactFile, contentResolver, eventISDCallback, service);
	}

	/**
	 * Backup folders for social media items are prepared under the given folder, and the result
	 * comes through the callback.
	 */
	public String setupSocialMediaBackupFolders(IFileMetadata fileMetadata,
	                                            ISDCallback<SocialMediaSetupBackupFoldersEvent> isdCallback,
	                                            AppCompatActivity appCompatActivity) {
		return getDataMiddleWare().setupSocialMediaBackupFolders(fileMetadata, isdCallback, appCompatActivity);

	}

	/**
	 * Items from the given social media source are transferred into the destination. Completion is
	 * reported as a CompletedSocialMediaTransferEvent.
	 */
	public String downloadFile(List<SocialMediaItem> backUpItems, IFileMetadata destinationFileMetadata,
	                           SocialMediaMemorySource socialMediaMemorySource,
	                           ISDCallback<CompletedSocialMediaTransferEvent> eventISDCallback,
	                           AppCompatActivity transferActivity, Service service) {
		return getDataMiddleWare().downloadFile(backUpItems, destinationFileMetadata, socialMediaMemorySource, eventISDCallback, transferActivity, service);
	}

	/**
	 * Single-folder form of the list overload below.
	 */
	public String listFilesRecursively(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder,
	                                   FileType fileType, boolean isTimeline,
	                                   ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
		// Collections.singletonList wraps the folder in a one-element list that cannot be changed,
		// so the middleware must not add to or remove from it.
		return listFilesRecursively(Collections.singletonList(fileMetadata), sortField, sortOrder, fileType, isTimeline, fetchedFilesEventISDCallback);
	}

	/**
	 * All listed folders go to the middleware in one call, and their files come back as
	 * FetchedFilesEvent results on the callback.
	 */
	public String listFilesRecursively(List<IFileMetadata> fileMetadataList, SortField sortField, SortOrder sortOrder,
	                                   FileType fileType, boolean isTimeline,
	                                   ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
		return getDataMiddleWare().listFilesRecursively(fileMetadataList, sortField, sortOrder, fileType, isTimeline, fetchedFilesEventISDCallback);
	}

	/**
	 * Whether the folder can be written is reported through the callback as a
	 * TestWritePermissionsEvent.
	 */
	public String testWritePermissions(IFileMetadata fileMetadata,
	                                   ISDCallback<TestWritePermissionsEvent> metadataISDCallback,
	                                   AppCompatActivity appCompatActivity) {
		return getDataMiddleWare().testWritePermissions(fileMetadata, metadataISDCallback, appCompatActivity);
	}

	/**
	 * Callback form: the albums arrive as a FetchedFilesEvent, sorted by the given field and
	 * order.
	 */
	public String queryMusicAlbums(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder,
	                               ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
		return getDataMiddleWare().queryMusicAlbums(fileMetadata, sortField, sortOrder, fetchedFilesEventISDCallback);
	}

	public String queryMusicArtists(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder,
	                                ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
		return getDataMiddleWare().queryMusicArtists(fileMetadata, sortField, sortOrder, fetchedFilesEventISDCallback);
	}

	/**
	 * Same album-songs query as the Cursor overload below, but delivered through the callback
	 * instead of returned.
	 */
	public String queryMusicAlbumSongs(IFileMetadata fileMetadata, Long albumId, SortField sortField,
	                                   SortOrder sortOrder, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
		return getDataMiddleWare().queryMusicAlbumSongs(fileMetadata, albumId, sortField, sortOrder, fetchedFilesEventISDCallback);
	}

	/**
	 * Cursor forms, like this one, return the query result directly; as with any Android Cursor,
	 * the caller closes it when done.
	 */
	public Cursor queryMusicAlbumSongs(IFileMetadata fileMetadata, Long albumId, SortField sortField,
	                                   SortOrder sortOrder) {
		return getDataMiddleWare().queryMusicAlbumSongs(fileMetadata, albumId, sortField, sortOrder);
	}

	public Cursor queryMusicArtistSongs(IFileMetadata fileMetadata, Long artistId, SortField sortField,
	                                    SortOrder sortOrder) {
		return getDataMiddleWare().queryMusicArtistSongs(fileMetadata, artistId, sortField, sortOrder);
	}

	public Cursor queryMusicArtistAlbums(IFileMetadata fileMetadata, Long artistId, SortField sortField,
	                                     SortOrder sortOrder) {
		return getDataMiddleWare().queryMusicArtistAlbums(fileMetadata, artistId, sortField, sortOrder);
	}

	/**
	 * Narrows songs by both artist and album; the next overload gives the same query as a Cursor.
	 */
	public String queryMusicArtistAlbumSongs(IFileMetadata fileMetadata, Long artistId, Long albumId,
	                                         SortField sortField, SortOrder sortOrder,
	                                         ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
		return getDataMiddleWare().queryMusicArtistAlbumSongs(fileMetadata, artistId, albumId, sortField, sortOrder, fetchedFilesEventISDCallback);
	}

	public Cursor queryMusicArtistAlbumSongs(IFileMetadata fileMetadata, Long artistId, Long albumId,
	                                         SortField sortField, SortOrder sortOrder) {
		return getDataMiddleWare().queryMusicArtistAlbumSongs(fileMetadata, artistId, albumId, sortField, sortOrder);
	}

	/**
	 * The usable path or URI for media is delivered through the callback as a UsableFilePathEvent.
	 */
	public String getMediaFileUri(IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> uriISDCallback) {
		return getDataMiddleWare().getMediaFileUri(fileMetadata, uriISDCallback);

	}

	/**
	 * Builds a new list on each call by asking isCacheable of each mounted root, so the order
	 * stays that of listAllRoots. For example, with roots A, B and C where only B is unmounted and
	 * C is not cacheable, the result is [A].
	 */
	public List<IFileMetadata> listAllMountedCacheableRoots() {
		List<IFileMetadata> roots = new ArrayList<>();
		for (IFileMetadata root : listAllMountedRoots())
			if (isCacheable(root))
				roots.add(root);
		return roots;
	}

	/**
	 * A LinkedHashMap keeps its pairs in insertion order, so the middleware walks them in the
	 * order the caller added them.
	 */
	public String copyFile(LinkedHashMap<IFileMetadata, IFileMetadata> fileMetadataList,
	                       CopyOperationTransferStatusType copyOperationTransferStatusType,
	                       ISDCallback<CopiedFileEvent> copyFileCallbackISDCallback,
	                       AppCompatActivity transferActivity,
	                       Service service) {
		return getDataMiddleWare().copyFile(fileMetadataList, copyOperationTransferStatusType, copyFileCallbackISDCallback, transferActivity, service);
	}

	/**
	 * Unlike copyFile and deleteFile, this method takes the concrete FileTransferActivity and
	 * FileTransferService types and an extra list of folders, all forwarded unchanged.
	 */
	public String moveFile(LinkedHashMap<IFileMetadata, IFileMetadata> fileMetadataList,
	                       CopyOperationTransferStatusType copyOperationTransferStatusType,
	                       ISDCallback<MovedFileEvent> movedFileEventISDCallback,
	                       FileTransferActivity transferActivity,
	                       List<IFileMetadata> fileMetadataDirectoryList,
	                       FileTransferService fileTransferService) {
		return getDataMiddleWare().moveFile(fileMetadataList, copyOperationTransferStatusType, movedFileEventISDCallback, transferActivity, fileMetadataDirectoryList, fileTransferService);
	}

	/**
	 * The whole list is deleted as one operation, and progress arrives as DeletedFileEvent results
	 * on the callback.
	 */
	public String deleteFile(List<IFileMetadata> fileMetadataList,
	                         CopyOperationTransferStatusType copyOperationTransferStatusType,
	                         ISDCallback<DeletedFileEvent> deletedFileEventISDCallback,
	                         AppCompatActivity transferActivity,
	                         FileTransferService fileTransferService) {
		return getDataMiddleWare().deleteFile(fileMetadataList, copyOperationTransferStatusType, deletedFileEventISDCallback, transferActivity, fileTransferService);
	}

	/**
	 * The BackupType is passed through unchanged; the created folders are reported as a
	 * SetupBackupFoldersEvent.
	 */
	public String setupBackupFolders(IFileMetadata fileMetadata,
	                                 ISDCallback<SetupBackupFoldersEvent> setupBackupFoldersEventISDCallback,
	                                 AppCompatActivity appCompatActivity, BackupType mBackupType) {
		return getDataMiddleWare().setupBackupFolders(fileMetadata, setupBackupFoldersEventISDCallback, appCompatActivity, mBackupType);
	}

	/**
	 * The new item is named by name under the given folder, and FileAction is forwarded as given.
	 */
	public String createFile(IFileMetadata fileMetadata, String name, ISDCallback<CreatedFileEvent> metadataISDCallback
			, AppCompatActivity appCompatActivity, FileAction fileAction) {
		return getDataMiddleWare().createFile(fileMetadata, name, metadataISDCallback, appCompatActivity, fileAction);
	}

	/**
	 * Synchronous lookup of the metadata for an existing path.
	 */
	public IFileMetadata queryExistingFile(Uri path) {
		return getDataMiddleWare().queryExistingFile(path);
	}

	/**
	 * A new list on each call: isMounted is asked again for every cached root, so the result
	 * follows the current mount state while the root objects stay the ones built by listAllRoots.
	 */
	public List<IFileMetadata> listAllMountedRoots() {
		List<IFileMetadata> roots = new ArrayList<>();
		for (IFileMetadata root : listAllRoots())
			if (isMounted(root))
				roots.add(root);
		return roots;
	}

	/**
	 * Returns the IAdapter the middleware picks for the file, synchronously.
	 */
	public IAdapter getAdapterForFile(IFileMetadata fileMetadata) {
		IAdapter result;
		result = getDataMiddleWare().getAdapterForFile(fileMetadata);
		return result;
	}

	/**
	 * The root is found by scheme; if no root matches the source, null is what gets passed to the
	 * middleware.
	 */
	public String deleteCachedMemorySource(MemorySource memorySource) {
		IFileMetadata fileMetadata = getRootForMemorySource(memorySource);
		return getDataMiddleWare().deleteCachedFile(fileMetadata);
	}

	/**
	 * This method and the ones below that take a MemorySource turn it into its root with
	 * getRootForMemorySource before forwarding.
	 */
	public String getMemorySourceInformation(ISDCallback<MemoryInformationEvent> callback, MemorySource memorySource) {
		return getDataMiddleWare().getMemorySourceInformation(callback, getRootForMemorySource(memorySource));
	}

	public String getMemorySourceDetailInformation(ISDCallback<MemoryDetailInformationEvent> callback, MemorySource memorySource, boolean isBackup) {
		return getDataMiddleWare().getMemorySourceDetailInformation(callback, getRootForMemorySource(memorySource), isBackup);
	}

	/**
	 * The media type path is forwarded as given together with the source's root.
	 */
	public String getWhatsAppMediaInformation(String mediaTypePath, ISDCallback<WhatsAppMediaInformationEvent> callback, MemorySource memorySource) {
		return getDataMiddleWare().getWhatsAppMediaInformation(mediaTypePath, callback, getRootForMemorySource(memorySource));
	}

	/**
	 * No root is involved here: only the junk file type and the callback are forwarded.
	 */
	public String getPhoneJunkFileInformation(PhoneJunkFileType phoneJunkFileType, ISDCallback<PhoneJunkInformationEvent> callback) {
		return getDataMiddleWare().getPhoneJunkFileInformation(phoneJunkFileType, callback);
	}

	/**
	 * Forwards to the middleware's getSizeInfo; the size arrives as a FolderSizeInfoEvent.
	 */
	public String getFolderInfo(IFileMetadata fileMetadata, ISDCallback<FolderSizeInfoEvent> callback) {
		return getDataMiddleWare().getSizeInfo(fileMetadata, callback);
	}

	/**
	 * Forwards to getImageResolution; the result arrives as an ImageSizeInfoEvent.
	 */
	public String getImageInfo(IFileMetadata fileMetadata, ISDCallback<ImageSizeInfoEvent> callback) {
		return getDataMiddleWare().getImageResolution(fileMetadata, callback);
	}

	/**
	 * Builds the list on the first call only. Each adapter contributes one root whose URI has the
	 * adapter's scheme, no authority and the path "/", so an adapter with scheme "abc" gives the
	 * root "abc:/". The order follows getAdapters.
	 */
	public List<IFileMetadata> listAllRoots() {
		if (mRoots == null) {
			mRoots = new ArrayList<>();
			Uri.Builder builder;
			for (IAdapter adapter : getCacheAdapter().getAdapters()) {
				// A fresh builder for each adapter, so nothing set for one root carries over into
				// the next.
				builder = new Uri.Builder();
				builder.scheme(adapter.getScheme());
				builder.path("/");
				mRoots.add(new FileRootMetadata(builder.build()));
			}
		}
		return mRoots;
	}

	/**
	 * A single file from a social media source is fetched, with the result arriving as a
	 * SocialMediaFileFetchEvent.
	 */
	public String fetchFile(IFileMetadata fileMetadata, ISDCallback<SocialMediaFileFetchEvent> eventISDCallback) {
		return getDataMiddleWare().fetchFile(fileMetadata, eventISDCallback);
	}

	/**
	 * Same construction as listAllRoots, but over the social media adapters, so these roots also
	 * look like "scheme:/".
	 */
	public List<IFileMetadata> listAllSocialMediaRoots() {
		if (mSocialMediaRoots == null) {
			mSocialMediaRoots = new ArrayList<>();
			Uri.Builder builder;
			for (ISocialMediaAdapter adapter : getCacheAdapter().getSocialMediaAdapters()) {
				builder = new Uri.Builder();
				builder.scheme(adapter.getScheme());
				builder.path("/");
				mSocialMediaRoots.add(new FileRootMetadata(builder.build()));
			}
		}
		return mSocialMediaRoots;
	}

	/**
	 * Lazily created; the middleware is built around this same object, so the root lists and the
	 * middleware both work from one cache adapter.
	 */
	private CacheAdapter getCacheAdapter() {
		if (mCacheAdapter == null)
			mCacheAdapter = getAdapterFactory().getCacheAdapter();
		return mCacheAdapter;
	}

	private AdapterFactory getAdapterFactory() {
		if (mAdapterFactory == null)
			mAdapterFactory = new AdapterFactory();
		return mAdapterFactory;
	}

	/**
	 * The middleware decides this per file; listAllMountedCacheableRoots relies on it for
	 * filtering.
	 */
	public boolean isCacheable(IFileMetadata fileMetadata) {
		return getDataMiddleWare().isCacheable(fileMetadata);
	}

	/**
	 * The first call fixes the build order: the factory, then the cache adapter from it, then the
	 * middleware wrapping that adapter. Later calls return the same middleware.
	 */
	private DataMiddleware getDataMiddleWare() {
		if (mDataMiddleware == null) {
			mDataMiddleware = new DataMiddleware(getCacheAdapter());
		}
		return mDataMiddleware;
	}

	/**
	 * Only a count of contacts is passed, not the contacts themselves; the middleware and
	 * destination decide the rest.
	 */
	public String copyContact(int numberOfContacts, IFileMetadata destinationFileMetadata,
	                          CopyOperationTransferStatusType copyOperationTransferStatusType,
	                          ISDCallback<CopiedFileEvent> copiedFileEventISDCallback,
	                          AppCompatActivity appCompatActivity, Service service) {
		return getDataMiddleWare().copyContact(numberOfContacts, destinationFileMetadata, copyOperationTransferStatusType,
				copiedFileEventISDCallback, appCompatActivity, service);
	}

	/**
	 * Asked again on every call, so callers such as listAllMountedRoots see the current state, not
	 * a stored one.
	 */
	public boolean isMounted(IFileMetadata fileMetadata) {
		return getDataMiddleWare().isMounted(fileMetadata);
	}


	/**
	 * Social media mounting has its own result path: its screen results come back through
	 * onActivityResultSocialMedia.
	 */
	public String mountSocialMedia(Activity activity, IFileMetadata fileMetadata, ISDCallback<MountedSocialMediaSourceEvent> callback) {
		return getDataMiddleWare().mountSocialMedia(activity, fileMetadata, callback);
	}

	public boolean isSocialMediaMounted(IFileMetadata fileMetadata) {
		return getDataMiddleWare().isSocialMediaMounted(fileMetadata);
	}

	/**
	 * Used by listAllMountedDestinationAbleRoots to decide which mounted roots can receive files.
	 */
	public boolean isDestinationAble(IFileMetadata fileMetadata) {
		return getDataMiddleWare().isDestinationAble(fileMetadata);
	}

	public boolean requiresInternetConnection(IFileMetadata fileMetadata) {
		return getDataMiddleWare().requiresInternetConnection(fileMetadata);
	}

	/**
	 * Outcomes of screens started while mounting come back through onActivityResult, or through
	 * onSignInScreenResumed for Dropbox. The mount result arrives as a MountedSourceEvent.
	 */
	public String mount(Activity activity, IFileMetadata fileMetadata, MemorySource memorySource,
	                    ISDCallback<MountedSourceEvent> callback) {
		return getDataMiddleWare().mount(activity, fileMetadata, memorySource, callback);
	}

	/**
	 * Full form. The shorter overloads below fill in the missing values before calling this one.
	 */
	public String listFiles(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, FileType fileType,
	                        boolean isTimeline, CacheFetchPolicy fetchPolicy, Priority priority, ISDCallback<FetchedFilesEvent> callback) {
		return getDataMiddleWare().listFiles(fileMetadata, sortField, sortOrder, fileType, isTimeline, fetchPolicy, priority, callback);
	}

	/**
	 * With no file type given, fileType becomes null, and priority defaults to Priority.HIGH.
	 */
	public String listFiles(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, boolean isTimeline,
	                        CacheFetchPolicy fetchPolicy, ISDCallback<FetchedFilesEvent> callback) {
		return listFiles(fileMetadata, sortField, sortOrder, null, isTimeline, fetchPolicy, Priority.HIGH, callback);
	}

	/**
	 * Keeps the caller's file type and uses Priority.HIGH.
	 */
	public String listFiles(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, FileType fileType, boolean isTimeline,
	                        CacheFetchPolicy fetchPolicy, ISDCallback<FetchedFilesEvent> callback) {
		return listFiles(fileMetadata, sortField, sortOrder, fileType, isTimeline, fetchPolicy, Priority.HIGH, callback);
	}

	/**
	 * Checks by URI, so the caller needs no metadata object.
	 */
	public boolean isFavorite(Uri fileMetadataUri){
		return getDataMiddleWare().isFavorite(fileMetadataUri);
	}

	public String getUsableFileUri(IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> callback) {
		return getDataMiddleWare().getUsableFileUri(fileMetadata, callback);
	}

	/**
	 * Returns the first MemorySource, in enum declaration order, whose scheme equals the file's
	 * URI scheme ignoring case, or null if none matches. A null file, URI or scheme throws inside
	 * the try, which prints the stack trace and also yields null. For example, a URI "ABC:/x"
	 * matches a source whose scheme is "abc".
	 */
	public MemorySource getMemorySourceForFile(IFileMetadata fileMetadata) {
		MemorySource returnedMemorySource = null;
		try {
			for (MemorySource memorySource : MemorySource.values()) {
				Uri uri = fileMetadata.getUri();
				if (uri.getScheme().equalsIgnoreCase(memorySource.getScheme())) {
					returnedMemorySource = memorySource;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnedMemorySource;
	}

	/**
	 * Contacts are read through the given ContentResolver and delivered as a FetchedFilesEvent.
	 */
	public String fetchAllContacts(ContentResolver contentResolver, FileType fileType,
	                               ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
		return getDataMiddleWare().fetchAllContacts(contentResolver, fileType, fetchedFilesEventISDCallback);
	}

	/**
	 * Goes through getInstance rather than this; for the shared instance, both are the same
	 * object. Schemes are lower-cased, so "ABC:/" gives "abc". Duplicates are kept, and a new list
	 * is built on each call.
	 */
	public Collection<String> getAllSchemes() {
		List<String> schemes = new ArrayList<>();
		for(IFileMetadata iFileMetadata:DataManager.getInstance().listAllRoots()){
			schemes.add(iFileMetadata.getUri().getScheme().toLowerCase());
		}
		return schemes;
	}
	/**
	 * The callback's type is Void, so only completion is signalled, with no event data.
	 */
	public String unmount(IFileMetadata fileMetadata, ISDCallback<Void> callback) {
		return getDataMiddleWare().unmount(fileMetadata, callback);
	}

	/**
	 * Searches the cached roots from listAllRoots.
	 */
	public IFileMetadata getRootForMemorySource(MemorySource memorySource) {
		return getRootForMemorySource(listAllRoots(), memorySource);
	}

	/**
	 * Searches the social media roots instead, using the SocialMediaMemorySource overload.
	 */
	public IFileMetadata getRootForMemorySource(SocialMediaMemorySource socialMediaMemorySource) {
		return getRootForMemorySource(listAllSocialMediaRoots(), socialMediaMemorySource);
	}

	/**
	 * Returns the first root in list order whose scheme matches ignoring case. Roots with a null
	 * URI are skipped, and a null memorySource means nothing can match. Anything thrown, such as a
	 * root URI with a null scheme, is printed and the result stays null, because the variable is
	 * only set just before the loop breaks.
	 */
	public IFileMetadata getRootForMemorySource(List<IFileMetadata> fileMetadataList, MemorySource memorySource) {
		IFileMetadata returnedFileMetadata = null;
		try {
			for (IFileMetadata iFileMetadata : fileMetadataList) {
				Uri uri = iFileMetadata.getUri();
				if (uri != null && memorySource != null && uri.getScheme().equalsIgnoreCase(memorySource.getScheme())) {
					returnedFileMetadata = iFileMetadata;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnedFileMetadata;
	}

	/**
	 * Results of screens opened during social media sign-out are not routed anywhere here; the
	 * outcome arrives as an UnmountedSocialMediaSourceEvent.
	 */
	public String unmountSocialMedia(Activity activity, IFileMetadata fileMetadata, ISDCallback<UnmountedSocialMediaSourceEvent> callback) {
		return getDataMiddleWare().unmountSocialMedia(activity, fileMetadata, callback);
	}


	/**
	 * Same matching as the MemorySource overload, but without a try block: a null list, or a root
	 * whose URI has a null scheme, throws a NullPointerException to the caller instead of
	 * returning null.
	 */
	public IFileMetadata getRootForMemorySource(List<IFileMetadata> fileMetadataList, SocialMediaMemorySource socialMediaMemorySource) {
		IFileMetadata returnedFileMetadata = null;
		for (IFileMetadata iFileMetadata : fileMetadataList) {
			Uri uri = iFileMetadata.getUri();
			if (uri != null && socialMediaMemorySource != null && uri.getScheme().equalsIgnoreCase(socialMediaMemorySource.getScheme())) {
				returnedFileMetadata = iFileMetadata;
				break;
			}
		}
		return returnedFileMetadata;
	}

	/**
	 * Synchronous: the thumbnail URI is the return value.
	 */
	public Uri getThumbnailFileUri(IFileMetadata fileMetadata) {
		return getDataMiddleWare().getThumbnailFileUri(fileMetadata);
	}

	/**
	 * Wi-Fi Direct sharing, sending as the group owner: the receiver's ping on the port tells its
	 * address, then the files go to it. The ids of the sharing calls name their events on the bus.
	 */
	public String serverAsyncTask(Context context, List<IFileMetadata> files, int port, int timeout, String header,
	                              String receiverName) {
		// Passes null where serverNotGroupOwnerAsyncTask passes the owner's address, because the
		// receiver's address is learned from its ping.
		return getDataMiddleWare().sendFiles(context, files, null, port, timeout, header, receiverName);
	}

	/**
	 * Sending when the receiver owns the group: the files go to the owner's address.
	 */
	public String serverNotGroupOwnerAsyncTask(Context context, List<IFileMetadata> files, int port, int timeout,
	                                           String header, String receiverName, String groupOwnerAddress) {
		// The address is given by the caller, so no ping on the port is needed to find the
		// receiver.
		return getDataMiddleWare().sendFiles(context, files, groupOwnerAddress, port, timeout, header, receiverName);
	}

	public String pingServerAsyncTask(WifiP2pInfo info, int port, int timeout) {
		// Reads the group owner's address from the Wi-Fi Direct info and passes its text form to
		// the middleware's pingServer.
		return getDataMiddleWare().pingServer(info.groupOwnerAddress.getHostAddress(), port, timeout);
	}

	/**
	 * Receiving: waits on the port for the sending phone and keeps its files.
	 */
	public String clientFileServerAsyncTask(Context context, int port, String header) {
		// Only the port and header are given, since the sender connects to this phone.
		return getDataMiddleWare().receiveFiles(context, port, header);
	}

	/**
	 * Backup mapper files are delivered as a FetchedBackupMapperFilesEvent.
	 */
	public String getBackupMapperFiles(ISDCallback<FetchedBackupMapperFilesEvent> eventISDCallback) {
		return getDataMiddleWare().getBackupMapperFiles(eventISDCallback);
	}

	/**
	 * Same event type as getBackupMapperFiles, but the middleware's getBackupMapperFilesFromOldSMZ
	 * is used to find the files.
	 */
	public String getBackupMapperFilesFromOldSMZ(ISDCallback<FetchedBackupMapperFilesEvent> eventISDCallback) {
		return getDataMiddleWare().getBackupMapperFilesFromOldSMZ(eventISDCallback);
	}

	/**
	 * Routes a screen's result back to the middleware for the given root, so a mount that opened
	 * that screen can finish.
	 */
	public void onActivityResult(IFileMetadata fileMetadata, int requestCode, int resultCode, Intent data) {
		getDataMiddleWare().onActivityResult(fileMetadata, requestCode, resultCode, data);
	}

	/**
	 * A screen that started a sign-in is back. Dropbox's sign-in page returns no activity result,
	 * so its adapter gets an empty one, which ends the mount it waits for.
	 */
	public void onSignInScreenResumed(MemorySource memorySource) {
		// Only Dropbox is handled; other sources do nothing here. A resultCode of 0 equals
		// Activity.RESULT_CANCELED, and the data is null. If no Dropbox root exists, null is
		// passed as the file.
		if (memorySource == MemorySource.DROPBOX) onActivityResult(getRootForMemorySource(memorySource), 0, 0, null);
	}

	/**
	 * Social media counterpart of onActivityResult; the middleware handles it separately.
	 */
	public void onActivityResultSocialMedia(IFileMetadata fileMetadata, int requestCode, int resultCode, Intent data) {
		getDataMiddleWare().onActivityResultSocialMedia(fileMetadata, requestCode, resultCode, data);
	}

	/**
	 * The mounted roots that files can be copied or moved to, in listAllRoots order.
	 */
	public List<IFileMetadata> listAllMountedDestinationAbleRoots() {
		// A new list on each call. Each root is checked by isMounted inside listAllMountedRoots,
		// then by isDestinationAble here.
		List<IFileMetadata> roots = new ArrayList<>();
		for (IFileMetadata root : listAllMountedRoots())
			if (isDestinationAble(root))
				roots.add(root);
		return roots;
	}

	/**
	 * When this is false, getShareableFileUri and getShareableFileMimeType are not meant for the
	 * file.
	 */
	public boolean isShareable(IFileMetadata fileMetadata) {
		return getDataMiddleWare().isShareable(fileMetadata);
	}

	public String getShareableFileMimeType(IFileMetadata fileMetadata) {
		return getDataMiddleWare().getShareableFileMimeType(fileMetadata);
	}

	/**
	 * Files of the source known to the cache.
	 */
	public long getMemorySourceFileCount(IFileMetadata fileMetadata) {
		// Synchronous count taken from the middleware.
		return getDataMiddleWare().getMemorySourceFileCount(fileMetadata);
	}

	/**
	 * Decided per file by the middleware.
	 */
	public boolean isCompressible(IFileMetadata fileMetadata) {
		return getDataMiddleWare().isCompressible(fileMetadata);
	}

	/**
	 * No folder is given; favorites come from every source and are sorted by the given field and
	 * order.
	 */
	public String listFavoriteFiles(SortField sortField, SortOrder sortOrder, ISDCallback<FetchedFilesEvent> callback) {
		return getDataMiddleWare().listFavoriteFiles(sortField, sortOrder, callback);
	}

	/**
	 * The whole list is marked in one call, and the result arrives as a FavoritedFileEvent.
	 */
	public String favoriteFile(List<IFileMetadata> fileMetadataList, ISDCallback<FavoritedFileEvent> callback) {
		return getDataMiddleWare().favoriteFile(fileMetadataList, callback);
	}

	/**
	 * The reverse of favoriteFile, with the result delivered as an UnfavoritedFileEvent.
	 */
	public String unfavoriteFile(List<IFileMetadata> fileMetadataList, ISDCallback<UnfavoritedFileEvent> callback) {
		return getDataMiddleWare().unfavoriteFile(fileMetadataList, callback);
	}

	/**
	 * All files go into one archive in the destination folder, on the same storage.
	 */
	public String compressFile(List<IFileMetadata> fileMetadataList, IFileMetadata destinationFileMetadata, ISDCallback<CompressFileEvent> callback) {
		return getDataMiddleWare().compressFile(fileMetadataList, destinationFileMetadata, callback);
	}

	/**
	 * No destination is passed, so the middleware alone decides where the extracted files go.
	 */
	public String decompressFile(List<IFileMetadata> fileMetadataList, ISDCallback<DecompressFileEvent> callback) {
		return getDataMiddleWare().decompressFile(fileMetadataList, callback);
	}

	/**
	 * The path arrives as a ShareableFilePathEvent through the given callback.
	 */
	public String getShareableFileUri(IFileMetadata fileMetadata, ISDCallback<ShareableFilePathEvent> pathEventISDCallback) {
		return getDataMiddleWare().getShareableFileUri(fileMetadata, pathEventISDCallback);
	}

	/**
	 * The middleware writes the thumbnail for the URI into the caller's stream.
	 */
	public void getThumbnail(Uri fileMetadataUri, OutputStream outputStream) {
		getDataMiddleWare().getThumbnail(fileMetadataUri, outputStream);
	}

	/**
	 * Forwards to getCachedFileMetadata, so the metadata comes from the cache.
	 */
	public IFileMetadata getFileMetadata(Uri uri) {
		return getDataMiddleWare().getCachedFileMetadata(uri);
	}

	public InputStream getThumbnailStream(Uri fileMetadataUri) {
		return getDataMiddleWare().getThumbnailStream(fileMetadataUri);
	}

	/**
	 * A URI for the thumbnail, returned directly.
	 */
	public Uri getThumbnailExternalFileUri(Uri fileMetadataUri) {
		return getDataMiddleWare().getThumbnailExternalFileUri(fileMetadataUri);
	}

	/**
	 * Hands out the middleware's DatabaseHelper object.
	 */
	public DatabaseHelper getDatabase() {
		return getDataMiddleWare().getDatabase();
	}

	/**
	 * The request ID is passed through unchanged for the middleware to act on.
	 */
	public void cancelOperation(String requestID) {
		getDataMiddleWare().cancelOperation(requestID);
	}

	/**
	 * Same request ID handling as cancelOperation.
	 */
	public void startOperation(String requestID) {
		getDataMiddleWare().startOperation(requestID);
	}

	/**
	 * Walks the mounted roots in listAllRoots order. It leaves out INTERNAL, ONEDRIVE and APPS,
	 * leaves out SDCARD on KitKat until the write-permission preference is set, and drops roots
	 * whose scheme matches no MemorySource. For example, on KitKat without that permission,
	 * mounted INTERNAL, SDCARD and DROPBOX roots give [DROPBOX].
	 */
	public List<MemorySource> getMemorySourcesForBackup() {
		List<MemorySource> memorySources = new ArrayList<>();
		for (IFileMetadata fileMetadata : listAllMountedRoots()) {
			MemorySource memorySource = getMemorySourceForFile(fileMetadata);
			if (memorySource == MemorySource.INTERNAL || memorySource == MemorySource.ONEDRIVE || memorySource == MemorySource.APPS) {
				continue;
			}
			if (memorySource == MemorySource.SDCARD) {
				// On KitKat the SD card is only usable once write permission has been granted
				if (SystemUtils.getInstance().isKitKat()) {
					if (!PreferencesManager.getInstance().isKitkatWritePermissionEnabled()) {
						continue;
					}
				}
			}
			// Null when the root's scheme matched no MemorySource in getMemorySourceForFile.
			if (memorySource != null)
				memorySources.add(memorySource);
		}
		return memorySources;
	}

	/**
	 * The new name is passed as given, and the outcome arrives as a RenamedFileEvent.
	 */
	public String renameFile(IFileMetadata fileMetadata, String fileName,
	                         ISDCallback<RenamedFileEvent> renamedFileEventISDCallback,
	                         AppCompatActivity activity) {
		return getDataMiddleWare().renameFile(fileMetadata, fileName, renamedFileEventISDCallback, activity);
	}

	/**
	 * The address and the latitude and longitude are forwarded as given.
	 */
	public String addLocationInfo(IFileMetadata fileMetadata, String address, double lat, double lng) {
		return getDataMiddleWare().addLocationInfo(fileMetadata, address, lat, lng);
	}

	/**
	 * Synchronous: the list is the return value. The count below is asked separately rather than
	 * read from this list.
	 */
	public List<IFileMetadata> getPhotosAndVideos(IFileMetadata fileMetadata, FileType fileType) {
		return getDataMiddleWare().getPhotosAndVideos(fileMetadata, fileType);
	}

	public int getPhotosAndVideosCount(IFileMetadata fileMetadata, FileType fileType) {
		return getDataMiddleWare().getPhotosAndVideosCount(fileMetadata, fileType);
	}

	/**
	 * fetchFullFileMetaData and keyword are forwarded unchanged.
	 */
	public List<IFileMetadata> getGeoPhotos(List<IFileMetadata> fileMetadataList, boolean fetchFullFileMetaData, String keyword) {
		return getDataMiddleWare().getGeoPhotos(fileMetadataList, fetchFullFileMetaData, keyword);
	}

	/**
	 * The source is turned into its root first, so an unmatched source sends null to the
	 * middleware.
	 */
	public String getMemorySourceAndDetailInformation(MemorySource memorySource,
	                                                  ISDCallback<MemoryInfoModel> infoModelISDCallback) {
		return getDataMiddleWare().getMemorySourceAndDetailInformation(getRootForMemorySource(memorySource), infoModelISDCallback);
	}

	/**
	 * Synchronous: the detail list is the return value.
	 */
	public List<MemoryDetailInformation> getMemorySourceInformationDetatils(IFileMetadata fileMetadata) {
		return getDataMiddleWare().getMemorySourceInformationDetatils(fileMetadata);
	}

	public List<IFileMetadata> searchFiles(List<IFileMetadata> fileMetadataList, SortField sortField, SortOrder
			sortOrder, String searchText) {
		// The search text is lower-cased with the default locale before forwarding, so "Beach"
		// becomes "beach". A null searchText throws a NullPointerException here.
		return getDataMiddleWare().searchFiles(fileMetadataList, sortField, sortOrder, searchText.toLowerCase());
	}

	/**
	 * Synchronous: the parent list is the return value.
	 */
	public List<IFileMetadata> getParentFileMetadataList(IFileMetadata fileMetadata){
		return getDataMiddleWare().getParentFileMetadataList(fileMetadata);
	}

	/**
	 * The base path is computed by the middleware for the given root.
	 */
	public String getBasePathForRoot(IFileMetadata rootFileMetadata) {
		return getDataMiddleWare().getBasePathForRoot(rootFileMetadata);
	}
}
