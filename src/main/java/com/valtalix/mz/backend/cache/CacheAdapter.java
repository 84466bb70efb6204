/*
 * CacheAdapter sends each file operation (listing, search, copy, move, delete, compress, favorite,
 * mount, backup-folder setup, contact import and export) to the storage adapter whose URI scheme
 * matches the file, and keeps a local metadata database in step with the results. Answers mostly
 * go out as EventBus events tagged with the caller's operation id, often through callback objects
 * built here. Long operations first build a list of IJob objects and then run them in order,
 * checking the AdvancedAsyncTask for cancellation between jobs, while FileTransferManager holds
 * the current operation id and per-file status. Copies between different adapters pass through a
 * local File: it is downloaded or fetched, then uploaded or synced. When SD card write access is
 * missing, jobs are parked in two lists and resumed by onMessageEvent once the folder-picker
 * result arrives.
 */
package com.valtalix.mz.backend.cache;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.backup.vcard.VCardConfig;
import com.valtalix.mz.backend.backup.vcard.VCardEntryCommitter;
import com.valtalix.mz.backend.backup.vcard.VCardEntryConstructor;
import com.valtalix.mz.backend.backup.vcard.VCardInterpreter;
import com.valtalix.mz.backend.backup.vcard.VCardParser_V21;
import com.valtalix.mz.backend.backup.vcard.VCardParser_V30;
import com.valtalix.mz.backend.backup.vcard.VCardSourceDetector;
import com.valtalix.mz.backend.cache.callbacks.CacheCallback;
import com.valtalix.mz.backend.cache.callbacks.ContactModelCallback;
import com.valtalix.mz.backend.cache.callbacks.HandledErrorEventCallback;
import com.valtalix.mz.backend.cache.callbacks.MultipleQueriesCallback;
import com.valtalix.mz.backend.cache.callbacks.QueryCallback;
import com.valtalix.mz.backend.cache.callbacks.fileupdate.CompressFileCallback;
import com.valtalix.mz.backend.cache.callbacks.fileupdate.CopyFileCallback;
import com.valtalix.mz.backend.cache.callbacks.fileupdate.CopyFileModelCallback;
import com.valtalix.mz.backend.cache.callbacks.fileupdate.CreateFileCallback;
import com.valtalix.mz.backend.cache.callbacks.fileupdate.DecompressFileCallback;
import com.valtalix.mz.backend.cache.callbacks.fileupdate.DeleteFileCallback;
import com.valtalix.mz.backend.cache.callbacks.fileupdate.FavoritedFileCallback;
import com.valtalix.mz.backend.cache.callbacks.fileupdate.MoveFileCallback;
import com.valtalix.mz.backend.cache.callbacks.fileupdate.RenameFileCallback;
import com.valtalix.mz.backend.cache.callbacks.fileupdate.UnfavoritedFileCallback;
import com.valtalix.mz.backend.cache.database.DatabaseHelper;
import com.valtalix.mz.backend.cache.jobs.QueryAdapterJob;
import com.valtalix.mz.backend.cache.jobs.QueryDatabaseJob;
import com.valtalix.mz.backend.cache.jobs.SearchAdapterJob;
import com.valtalix.mz.backend.cache.jobs.SearchDatabaseJob;
import com.valtalix.mz.backend.core.AdapterUtils;
import com.valtalix.mz.backend.core.AppsAdapter;
import com.valtalix.mz.backend.core.phone.ExternalPhoneStorageAdapter;
import com.valtalix.mz.backend.core.phone.InternalPhoneStorageAdapter;
import com.valtalix.mz.backend.core.phone.PhoneStorageAdapter;
import com.valtalix.mz.backend.core.phone.callbacks.SyncedFileActionResponseCallback;
import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.DeletedFileEvent;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.FetchedBackupMapperFilesEvent;
import com.valtalix.mz.backend.events.FetchedFileMetadataAncestorsEvent;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.events.FileTransferEventFailed;
import com.valtalix.mz.backend.events.FinishedContactRestoreEvent;
import com.valtalix.mz.backend.events.MemoryDetailAndInformationEvent;
import com.valtalix.mz.backend.events.MemoryDetailInformationEvent;
import com.valtalix.mz.backend.events.MemoryInformationEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.OnActivityResultEvent;
import com.valtalix.mz.backend.events.SetupBackupFoldersEvent;
import com.valtalix.mz.backend.events.ShareableFilePathEvent;
import com.valtalix.mz.backend.events.SocialMediaSetupBackupFoldersEvent;
import com.valtalix.mz.backend.events.TestWritePermissionsEvent;
import com.valtalix.mz.backend.events.UnmountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.events.UnmountedSourceEvent;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.filetransfer.FileTransferManager;
import com.valtalix.mz.backend.interfaces.ICountCallback;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IFileSocialMediaFileFetchAdapter;
import com.valtalix.mz.backend.interfaces.IJob;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IAdapter;
import com.valtalix.mz.backend.interfaces.adapter.ICompressibleAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IEnqueuerAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IFileDownloaderAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IFileProviderAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IQueryableAdapter;
import com.valtalix.mz.backend.localytics.LocalyticsConstants;
import com.valtalix.mz.backend.model.BackupFileMetadata;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.FileRootMetadata;
import com.valtalix.mz.backend.model.FileTransfer;
import com.valtalix.mz.backend.model.MemoryDetailAndInformation;
import com.valtalix.mz.backend.model.MemoryDetailInformation;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.MountedInformation;
import com.valtalix.mz.backend.model.ShareCacheItem;
import com.valtalix.mz.backend.model.SocialMediaBackupFileMetadata;
import com.valtalix.mz.backend.model.SocialMediaFetchEventComplete;
import com.valtalix.mz.backend.model.SocialMediaFileFetchEvent;
import com.valtalix.mz.backend.model.SocialMediaItem;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.model.error.NeedsExternalAuthorizationError;
import com.valtalix.mz.backend.utils.SDCardPermissionUtils;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileTransferStatus;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.MountedSocialMediaSourceEvent;
import com.valtalix.mz.enums.SocialMediaMemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.ui.events.RefreshNavBarItem;
import com.valtalix.mz.ui.events.ShareTransferManagerUpdatedEvent;
import com.valtalix.mz.ui.uiutils.WidgetUtilities;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;
import com.valtalix.mz.utils.UriUtils;
import com.valtalix.mz.utils.WifiDirectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * One instance owns the adapter lists, the favorites set and the parked authorization jobs. The
 * job classes below are non-static inner classes, so they reach getDatabase and those lists
 * directly.
 */
public class CacheAdapter
{
	/**
	 * Request code put on every SD card authorization error raised here; onMessageEvent acts only
	 * on activity results that carry this same code.
	 */
	private static final int PERMISSIONS_REQUEST_CODE = 1906;

	/**
	 * Storage adapters, searched in list order by URI scheme. The first case-insensitive scheme
	 * match owns a file, so a second adapter with the same scheme is never reached.
	 */
	private List<? extends IAdapter> mAdapters;

	/**
	 * Kept apart from mAdapters and searched only by the social media lookups used for mount,
	 * unmount, fetch and download; getAdapterForFile never looks here.
	 */
	private List<? extends IAdapter> mSocialMediaAdapters;

	/**
	 * Cross-adapter copy jobs parked while SD card authorization is pending. It is created lazily
	 * as a CopyOnWriteArrayList so that onMessageEvent can remove items while iterating.
	 */
	private List<CopyFileDifferentAdapterJob> mEnqueuedJobList;

	/**
	 * Move jobs parked while SD card authorization is pending. moveFile creates or clears it per
	 * request, and onMessageEvent sets it back to null once drained.
	 */
	private List<IJob> mEnqueuedMoveJobList;

	/**
	 * Created lazily by getDatabase. Because the constructor calls getDatabase, methods that read
	 * this field directly find it already set.
	 */
	private DatabaseHelper mDatabaseHelper;

	/**
	 * In-memory copy of the favorite URIs, loaded once at construction. favoriteFile and
	 * unfavoriteFile update it together with the database, so isFavorite answers without a query.
	 */
	private Set<Uri> mFavoriteFilesSet;

	public CacheAdapter(ArrayList<? extends IAdapter> adapters, ArrayList<? extends IAdapter> socialMediaAdapters)
	{
		// Registration lets onMessageEvent receive OnActivityResultEvent. The guard skips a second
		// register call, which EventBus would reject.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		this.mAdapters = adapters;
		this.mSocialMediaAdapters = socialMediaAdapters;
		// Calling getDatabase here also creates mDatabaseHelper, which deleteCachedFile,
		// listFiles, getMemorySourceDetailInformation and syncFileMetadata read without the lazy
		// getter.
		mFavoriteFilesSet = getDatabase().getFavoriteFilesSet();
	}

	public void compressFile(final AdvancedAsyncTask asyncTask, final String id, final List<IFileMetadata> fileMetadataList, IFileMetadata destinationFileMetadata)
	{
		// Clearing first drops the previous operation's transfer entries; the new id then tags
		// this operation's progress.
		FileTransferManager.getInstance().clear();
		FileTransferManager.getInstance().setOperationId(id);

		IAdapter destinationAdapter = getAdapterForFile(destinationFileMetadata);

		CompressFileCallback callback = new CompressFileCallback(id, getDatabase(), destinationAdapter, fileMetadataList, destinationFileMetadata);

		// An empty selection reports one generic compression error and makes no adapter call.
		if (fileMetadataList.isEmpty())
		{
			callback.onError(ErrorFactory.getFileCompressionGenericError());
		}
		else
		{

			// Compression runs inside one adapter, so the destination's adapter must implement
			// ICompressibleAdapter.
			if (destinationAdapter == null || !(destinationAdapter instanceof ICompressibleAdapter))
			{
				callback.onError(ErrorFactory.getFileCompressionGenericError());
				return;
			}

			// Every source must resolve to the very same adapter instance as the destination. A
			// single file from another source aborts the whole request with one error, before any
			// compression starts.
			for (IFileMetadata fileMetadata : fileMetadataList)
			{
				final IAdapter adapter = getAdapterForFile(fileMetadata);
				if (adapter == null || adapter != destinationAdapter)
				{
					callback.onError(ErrorFactory.getFileCompressionGenericError());
					return;
				}
			}

			((ICompressibleAdapter) destinationAdapter).compressFile(asyncTask, fileMetadataList, destinationFileMetadata, callback);
		}
	}

	public void copyFile(final AdvancedAsyncTask asyncTask, final String id, List<IFileMetadata> fileMetadataList, IFileMetadata destinationFileMetadata,
	                     final CopyOperationTransferStatusType type)
	{
		// Expected result count for CopyFileCallback. For USER copies a folder counts its nested
		// files instead of itself, e.g. two files plus a folder holding three files give 5. Other
		// copy types count each list entry once.
		int originalFileMetadataListSize = 0;
		if (type == CopyOperationTransferStatusType.USER)
		{

			// Only USER copies clear the transfer list. A BACKUP copy, such as the one
			// downloadFile starts, leaves the existing entries in place.
			FileTransferManager.getInstance().clear();

			for (IFileMetadata fileMetadata : fileMetadataList)
			{
				if (fileMetadata.getType() == FileType.FOLDER)
				{
					IAdapter adapter = getAdapterForFile(fileMetadata);
					if(adapter != null)
					{
						// Enqueuer adapters count a folder's contents themselves. For other
						// adapters the count is the number of cached rows returned by a recursive
						// database query under the folder.
						if (adapter instanceof IEnqueuerAdapter)
						{
							IEnqueuerAdapter enqueuerAdapter = (IEnqueuerAdapter) adapter;
							originalFileMetadataListSize += enqueuerAdapter.enqueueNumberOfFiles(fileMetadata);
						}
						else
						{
							SourceCountCursor sourceCountCursor = getDatabase().queryFiles(fileMetadata, SortField.ID, SortOrder.ASCENDING, true, null, false);
							List<IFileMetadata> nestedFileMetadataList = DatabaseUtils.fileMetadataCursorToList(sourceCountCursor, true);
							originalFileMetadataListSize += nestedFileMetadataList.size();
						}
					}
					else
					{
						// A folder whose adapter can't be found still counts as one item, matching
						// the single error the job loop reports for it.
						originalFileMetadataListSize++;
					}
				}
				else
				{
					originalFileMetadataListSize++;
				}
			}
		}
		else
		{
			originalFileMetadataListSize = fileMetadataList.size();
		}
		// The operation id is set for every copy type, not only USER copies.
		FileTransferManager.getInstance().setOperationId(id);

		CopyFileCallback callback = new CopyFileCallback(originalFileMetadataListSize, id, getDatabase());

		List<IJob> jobs = new ArrayList<IJob>();

		// All jobs are built before any of them runs, so each job's constructor marks its files
		// NOT_STARTED in the transfer list up front. Roots and unusable adapters report an error
		// into the shared callback and are skipped without stopping the rest.
		for (IFileMetadata fileMetadata : fileMetadataList)
		{
			if (fileMetadata instanceof FileRootMetadata)
			{
				callback.onError(ErrorFactory.getCantPickRootError());
				continue;
			}

			IAdapter originalAdapter = getAdapterForFile(fileMetadata);
			IAdapter destinationAdapter = getAdapterForFile(destinationFileMetadata);

			if (originalAdapter == null || destinationAdapter == null || !originalAdapter.isMounted() || !destinationAdapter.isMounted())
			{
				callback.onError(ErrorFactory.getFileCopyGenericError());
				continue;
			}

			CopyFileModelCallback copyFileModelCallback = new CopyFileModelCallback(id, originalAdapter, destinationAdapter, fileMetadata, type, callback);

			// The same adapter instance on both sides means the adapter copies internally.
			// Otherwise the file travels through CopyFileDifferentAdapterJob's
			// download-then-upload route.
			if (originalAdapter == destinationAdapter)
			{
				jobs.add(new CopyFileSameAdapterJob(asyncTask, fileMetadata, destinationFileMetadata, originalAdapter, copyFileModelCallback));
			}
			else
			{
				// A null count callback and isDelete set to false make this a plain copy that
				// leaves the source in place.
				jobs.add(new CopyFileDifferentAdapterJob(asyncTask, fileMetadata, destinationFileMetadata, originalAdapter, destinationAdapter, type, copyFileModelCallback, null, false));
			}

		}
		// Cancellation is checked only between jobs. A job that has already started is left to the
		// adapter and its own checks.
		for (IJob job : jobs)
		{
			if (asyncTask.isCancelled())
				break;
			job.execute();
		}
	}

	public void copyContact(final AdvancedAsyncTask asyncTask, final String id,
	                        final int numberOfContacts, IFileMetadata destinationFileMetadata,
	                        final CopyOperationTransferStatusType type)
	{
		final IAdapter destinationAdapter = getAdapterForFile(destinationFileMetadata);
		FileTransferManager.getInstance().setOperationId(id);
		// With no mounted destination the method returns without posting any event or error for
		// this id.
		if (destinationAdapter == null || !destinationAdapter.isMounted())
			return;
		ContactModelCallback contactModelCallback = new ContactModelCallback(id, destinationAdapter, destinationFileMetadata, getDatabase());
		// The destination adapter's copyContact does the export; the job only holds the arguments
		// until execute.
		IJob job = new ContactsBackUpAdapterJob(destinationAdapter, asyncTask, id, numberOfContacts, destinationFileMetadata, contactModelCallback);
		job.execute();
	}

	public void fetchAllContacts(String id, ContentResolver cr, FileType fileType)
	{
		// Counts the rows of the system contacts table. A null cursor and an empty table both give
		// 0 in the posted FetchedFilesEvent.
		Cursor mCursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);
		int count = 0;
		if ((mCursor != null ? mCursor.getCount() : 0) > 0)
		{
			count = mCursor.getCount();
		}
		if (mCursor != null)
			mCursor.close();
		EventBus.getDefault().post(new FetchedFilesEvent(id, count));
	}

	public void createFile(String id, IFileMetadata parentFileMetadata, String name)
	{
		IAdapter adapter = getAdapterForFile(parentFileMetadata);
		// An unknown or unmounted parent returns silently; otherwise CreateFileCallback receives
		// the adapter's result.
		if (adapter == null || !adapter.isMounted())
			return;

		adapter.createFile(parentFileMetadata, name, new CreateFileCallback(adapter, getDatabase(), id, parentFileMetadata));
	}


	public void importContacts(String id, File vcfFile, ContentResolver cr)
	{
		boolean isImport = false;
		try
		{
			if (vcfFile.exists())
			{
				final Uri uri = Uri.fromFile(vcfFile);
				VCardSourceDetector detector = new VCardSourceDetector();
				// The first pass reads with ISO-8859-1 and uses the detector as the interpreter,
				// so nothing is written. It lets the detector estimate the charset, and a clean
				// parse already counts the import as successful.
				isImport = readOneVCardFile(uri, "iso-8859-1", detector, null, true, cr, false);
				String estimatedCharset = detector.getEstimatedCharset();
				// The second pass parses with the estimated charset and commits entries through
				// the ContentResolver. A single created contact also counts as success.
				final Uri localDataUri = doActuallyReadOneVCard(uri, estimatedCharset, detector, cr, true);
				if (localDataUri != null)
				{
					isImport = true;
				}
			}
		}
		catch (Exception ex)
		{
		}
		// An exception in either pass leaves isImport as it was set so far. The outcome is exactly
		// one event: FinishedContactRestoreEvent on success, otherwise FileTransferEventFailed
		// carrying the backup error.
		if (isImport)
		{
			EventBus.getDefault().post(new FinishedContactRestoreEvent(id));
		}
		else
		{
			EventBus.getDefault().post(new FileTransferEventFailed(id, FileType.CONTACTS, ErrorFactory.getBackupError()));
		}
	}

	private Uri doActuallyReadOneVCard(Uri uri, String estimatedCharset,
	                                   VCardSourceDetector detector, ContentResolver cr, boolean isActualRead)
	{
		final int vcardType = VCardConfig.getVCardTypeFromString("default");
		final VCardEntryConstructor constructor;
		// A null estimate falls back to ISO-8859-1 for parsing, but the constructor then receives
		// null charsets rather than that name.
		if (estimatedCharset == null)
		{
			estimatedCharset = "iso-8859-1";
			constructor = new VCardEntryConstructor(null, null, false, vcardType);
		}
		else
		{
			constructor = new VCardEntryConstructor(estimatedCharset, estimatedCharset, false, vcardType);
		}
		// The committer is registered on the constructor, so each parsed entry is inserted through
		// cr and its new URI is recorded.
		final VCardEntryCommitter committer = new VCardEntryCommitter(cr);
		constructor.addEntryHandler(committer);
		try
		{
			// A false result from the read returns null before the created URIs are examined. An
			// exception is only printed and then falls through to them.
			if (!readOneVCardFile(uri, estimatedCharset, constructor, detector, false, cr, isActualRead))
			{
				return null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		final ArrayList<Uri> createdUris = committer.getCreatedUris();
		// A URI is returned only when exactly one entry was created. A file with three contacts
		// gives three URIs and so null, and importContacts then relies on the first pass's result.
		if (createdUris == null || createdUris.size() != 1)
		{
			return null;
		}
		else
		{
			return createdUris.get(0);
		}
	}

	/**
	 * Returns true after a successful vCard 2.1 parse or a successful 3.0 retry. It returns false
	 * when the stream can't be opened or reopened, or when the retry fails.
	 */
	private boolean readOneVCardFile(Uri uri, String estimatedCharset,
	                                 VCardInterpreter builder, VCardSourceDetector detector,
	                                 boolean throwErrorIfFailedToDetectCorrectVCard, ContentResolver cr, boolean isActualRead)
			throws Exception
	{
		InputStream is;
		try
		{
			is = cr.openInputStream(uri);
		}
		catch (Exception e)
		{
			return false;
		}
		// The detector given here goes to the 2.1 parser. importContacts passes null on the
		// detection pass and the real detector on the committing read.
		final VCardParser_V21 mVCardParser = new VCardParser_V21(detector);
		try
		{
			mVCardParser.parse(is, estimatedCharset, builder, isActualRead);
		}
		catch (Exception e)
		{
			// The first stream is closed before the file is reopened, and a VCardEntryConstructor
			// is cleared so that entries from the failed attempt aren't added to again by the
			// second parse.
			try
			{
				is.close();
			}
			catch (IOException e2)
			{
				// ignore
			}

			// Retry with the vCard 3.0 parser
			if (builder instanceof VCardEntryConstructor)
			{
				((VCardEntryConstructor) builder).clear();
			}
			// Reopening gives the 3.0 parser the file from its start. From here on `is` names the
			// new stream, which the finally block closes.
			try
			{
				is = cr.openInputStream(uri);
			}
			catch (Exception e2)
			{
				return false;
			}

			final VCardParser_V21 mVCardParser_V30;
			try
			{
				mVCardParser_V30 = new VCardParser_V30();
			}
			catch (Exception e1)
			{
				return false;
			}
			try {
				mVCardParser_V30.parse(is, estimatedCharset, builder, isActualRead);
			} catch (Exception e1) {
				return false;
			}
			// A successful 3.0 parse returns true, and the finally block still runs and closes the
			// reopened stream.
			return true;
		}
		finally
		{
			// Closes whichever stream `is` holds last, on both the 2.1 success path and the 3.0
			// retry.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					// ignore
				}
			}
		}
		return true;
	}

	public void decompressFile(final AdvancedAsyncTask asyncTask, final String id, final List<IFileMetadata> fileMetadataList)
	{
		// As in compressFile, the transfer list is cleared and tagged with the id before any job
		// exists.
		FileTransferManager.getInstance().clear();

		FileTransferManager.getInstance().setOperationId(id);

		// Expects one result per selected file. The CopyFileModelCallback built for each archive
		// reports into it.
		DecompressFileCallback callback = new DecompressFileCallback(fileMetadataList.size(), id, getDatabase());

		List<IJob> jobs = new ArrayList<IJob>();

		for (IFileMetadata unzipFileMetadata : fileMetadataList)
		{

			// Only ZIP-typed entries are decompressed. Any other type reports one error and is
			// skipped.
			if (unzipFileMetadata.getType() != FileType.ZIP)
			{
				callback.onError(ErrorFactory.getFileDecompressionGenericError());
				continue;
			}

			IAdapter adapter = getAdapterForFile(unzipFileMetadata);

			// An archive on an adapter without ICompressibleAdapter reports an error and returns
			// at once. Jobs already queued for earlier archives are never run, because the return
			// also skips the run loop.
			if (adapter == null || !(adapter instanceof ICompressibleAdapter))
			{
				callback.onError(ErrorFactory.getFileCompressionGenericError());
				return;
			}

			// The archive's own adapter is passed as both source and destination, with the USER
			// type.
			CopyFileModelCallback copyFileModelCallback = new CopyFileModelCallback(id, adapter, adapter, unzipFileMetadata, CopyOperationTransferStatusType.USER, callback);

			jobs.add(new DecompressFileJob(asyncTask, adapter, unzipFileMetadata, copyFileModelCallback));
		}
		for (IJob job : jobs)
		{
			if (asyncTask.isCancelled())
			{
				break;
			}
			else
			{
				job.execute();
			}
		}
	}

	public void deleteCachedFile(String id, IFileMetadata fileMetadata)
	{
		// Removes only the cached metadata for the file and its descendants; the storage behind
		// the adapter isn't touched.
		mDatabaseHelper.deleteFileMetadataRecursively(fileMetadata);
		EventBus.getDefault().post(new DeletedFileEvent(id, Collections.singletonList(fileMetadata)));
	}

	public void downloadFile(final AdvancedAsyncTask asyncTask, final String id, SocialMediaItem socialMediaItem, final IFileMetadata destinationFileMetadata)
	{
		// The item's social media source selects its root, and the root's scheme picks the social
		// media adapter.
		final IFileMetadata rootFileMetadata = DataManager.getInstance().getRootForMemorySource(socialMediaItem.getSocialMediaMemorySource());
		final IAdapter rootAdapter = getAdapterForSocialMediaFile(rootFileMetadata);

		// Returns silently when no adapter matches or the task is already cancelled. The adapter
		// must implement IFileSocialMediaFileFetchAdapter, because the call below casts it without
		// a check.
		if (rootAdapter == null || asyncTask.isCancelled())
			return;

		((IFileSocialMediaFileFetchAdapter) rootAdapter).downloadFile(id, asyncTask, socialMediaItem, destinationFileMetadata, new ISDCallback<IFileMetadata>()
		{
			@Override
			public void onSuccess(IFileMetadata response)
			{
				if (!asyncTask.isCancelled())
				{
					// The downloaded file is then copied into the destination as a BACKUP copy.
					// That copy doesn't clear the transfer list, and its progress listeners stay
					// silent because they report only USER copies.
					copyFile(asyncTask, id, Arrays.asList(response), destinationFileMetadata, CopyOperationTransferStatusType.BACKUP);
				}
			}

			@Override
			public void onError(Error error)
			{
				EventBus.getDefault().post(new ErrorEvent(id, error));
			}
		});
	}

	public void deleteFile(final AdvancedAsyncTask asyncTask, final String id, List<IFileMetadata> fileMetadataList)
	{
		FileTransferManager.getInstance().clear();

		FileTransferManager.getInstance().setOperationId(id);

		// Expects one result per selected entry, roots included, since each root reports an error
		// into it.
		DeleteFileCallback deleteFileCallback = new DeleteFileCallback(fileMetadataList.size(), getDatabase(), id);
		List<IJob> copyFileJobList = new ArrayList<IJob>();
		for (IFileMetadata fileMetadata : fileMetadataList)
		{
			if (fileMetadata instanceof FileRootMetadata)
			{
				deleteFileCallback.onError(ErrorFactory.getCantPickRootError());
				continue;
			}

			IAdapter adapter = getAdapterForFile(fileMetadata);

			// A missing or unmounted adapter reports one error and returns before any job runs, so
			// earlier valid selections aren't deleted either.
			if (adapter == null)
			{
				deleteFileCallback.onError(ErrorFactory.getFileDeletionGenericError());
				return;
			}

			if (!adapter.isMounted())
			{
				deleteFileCallback.onError(ErrorFactory.getFileDeletionGenericError());
				return;
			}

			copyFileJobList.add(new DeleteFileJob(asyncTask, adapter, fileMetadata, deleteFileCallback));
		}

		// The loop stops at the first cancelled check. Jobs that already executed are not undone.
		for (IJob job : copyFileJobList)
		{
			if (!asyncTask.isCancelled())
			{
				job.execute();
			}
			else
			{
				Log.e("dev_one", "deleteFile cancelled");
				return;
			}
		}
	}

	public void favoriteFile(String id, List<IFileMetadata> fileMetadataList)
	{
		FavoritedFileCallback favoritedFileCallback = new FavoritedFileCallback(fileMetadataList.size(), id);

		try
		{
			for (IFileMetadata fileMetadata : fileMetadataList)
			{
				Uri fileMetadataUri = fileMetadata.getUri();
				// A file with no cache row first gets one, placed under the row of its root, so
				// that a row exists for favoriteItem.
				CacheItem cacheItem = getDatabase().fetchCacheItem(fileMetadataUri);
				if (cacheItem == null)
				{
					CacheItem rootCacheItem = getDatabase().fetchRootCacheItem(fileMetadataUri);
					// If no root row exists, rootCacheItem is null. The exception that follows
					// ends the loop with one generic error, and files handled earlier stay
					// favorited.
					cacheItem = new CacheItem(fileMetadata, rootCacheItem.getFileMetadata().getUri());
					getDatabase().insertCacheItem(cacheItem);
				}
				cacheItem = getDatabase().favoriteItem(fileMetadataUri);

				// Keeps the in-memory set in step with the database. Because it is a Set,
				// favoriting the same URI twice leaves one entry.
				mFavoriteFilesSet.add(fileMetadataUri);

				// The callback receives one success per file, and the nav bar refresh event is
				// posted once per file as well.
				favoritedFileCallback.onSuccess(new UpdatedFileModel(fileMetadata, cacheItem.getFileMetadata(), null, null));
				EventBus.getDefault().post(new RefreshNavBarItem());
				// The analytics list gains each file at most once, and only when the list exists.
				if (LocalyticsConstants.localytics_favoriteDetails != null && !LocalyticsConstants.localytics_favoriteDetails.contains(fileMetadata))
					LocalyticsConstants.localytics_favoriteDetails.add(fileMetadata);
			}
		}
		catch (Exception e)
		{
			// A single exception reports one error for the whole call, not one per remaining file.
			favoritedFileCallback.onError(ErrorFactory.getFileUriGenericError());
		}
	}

	public void addLocationInfo(String id, IFileMetadata fileMetadata, String locationInfo)
	{

		try
		{
			Uri fileMetadataUri = fileMetadata.getUri();
			// Uses the same ensure-row pattern as favoriteFile. Any exception, such as a missing
			// root row, is swallowed and nothing is reported.
			CacheItem cacheItem = getDatabase().fetchCacheItem(fileMetadataUri);
			if (cacheItem == null)
			{
				CacheItem rootCacheItem = getDatabase().fetchRootCacheItem(fileMetadataUri);
				cacheItem = new CacheItem(fileMetadata, rootCacheItem.getFileMetadata().getUri());
				getDatabase().insertCacheItem(cacheItem);
			}
			getDatabase().addLocationInfo(fileMetadataUri, locationInfo);
		}
		catch (Exception e)
		{
		}

	}

	public List<? extends IAdapter> getAdapters()
	{
		return mAdapters;
	}

	public List<? extends IAdapter> getSocialMediaAdapters()
	{
		return mSocialMediaAdapters;
	}

	public void getBackupMapperFiles(String id)
	{
		List<IFileMetadata> backupMapperFiles = new ArrayList<IFileMetadata>();

		// The URI carries only the scheme external, so the lookup returns the adapter registered
		// under that scheme, if there is one.
		Uri mapperUri = new Uri.Builder().scheme("external").build();
		IAdapter adapter = getAdapterForFileMetadataUri(mapperUri);

		if (adapter != null && adapter.isMounted() && adapter instanceof IQueryableAdapter)
		{
			// The adapter's own mapper file comes first, and only when the adapter is mounted and
			// queryable. Mapper files known to the database are appended after it.
			IFileMetadata backupMapperFile = ((IQueryableAdapter) adapter).queryBackupMapperFile();
			if (backupMapperFile != null)
			{
				backupMapperFiles.add(backupMapperFile);
			}

		}
		backupMapperFiles.addAll(DatabaseUtils.fileMetadataCursorToList(getDatabase().queryBackupMapperFiles(), true));

		EventBus.getDefault().post(new FetchedBackupMapperFilesEvent(id, backupMapperFiles));
	}

	public long getBackedUpDate(SocialMediaMemorySource socialMediaMemorySource, IFileMetadata fileMetadata)
	{
		long backedUpTimeStamp = 0;
		IAdapter adapter = getAdapterForFile(fileMetadata);

		// A mounted queryable adapter supplies the date itself.
		if (adapter != null && adapter.isMounted() && adapter instanceof IQueryableAdapter)
		{
			return ((IQueryableAdapter) adapter).getSocialMediaBackedUpDate(socialMediaMemorySource, fileMetadata);
		}
		else
		{
			// Otherwise the social media source selects a folder name. Any other source leaves the
			// name empty, and the result stays 0.
			String socialMediaSourcePath = "";
			switch (socialMediaMemorySource)
			{
				case FACEBOOK:
					socialMediaSourcePath = "Facebook";
					break;
				case INSTAGRAM:
					socialMediaSourcePath = "Instagram";
					break;
				case PICASA:
					socialMediaSourcePath = "Picasa";
					break;
			}
			if (!TextUtils.isEmpty(socialMediaSourcePath))
			{
				// The backup folder path is MemoryZone and the source's folder name, joined with
				// File.separator.
				String socialMediaBackupPath = "MemoryZone" + File.separator + socialMediaSourcePath;
				Cursor cursor = getDatabase().querySocialMediaBackupFile(socialMediaBackupPath);
				try
				{
				if (cursor.moveToFirst())
				{
					do
					{
						IFileMetadata backupFolderMetadata = DatabaseUtils.getFileMetadataAtCurrentCursorPosition(cursor);
						MemorySource memorySource = DataManager.getInstance().getMemorySourceForFile(backupFolderMetadata);
						IAdapter backupFolderAdapter = getAdapterForFile(backupFolderMetadata);
						// A cached backup folder counts only if it resolves to the same adapter as
						// fileMetadata. Its name then selects the stored backup time for that
						// source and that storage, and the first match returns.
						if (adapter == backupFolderAdapter)
						{
							switch (backupFolderMetadata.getName())
							{
								case "Facebook":
									return PreferencesManager.getBackupTime(SocialMediaMemorySource.FACEBOOK, memorySource);
								case "Instagram":
									return PreferencesManager.getBackupTime(SocialMediaMemorySource.INSTAGRAM, memorySource);
								case "Picasa":
									return PreferencesManager.getBackupTime(SocialMediaMemorySource.PICASA, memorySource);
							}
						}
					}
					while (cursor.moveToNext());
				}
				}
				finally
				{
					// The finally block closes the cursor on every return made inside the loop.
					cursor.close();
				}
			}
		}
		// 0 means no backup time was found.
		return backedUpTimeStamp;
	}

	public IFileMetadata getFileMetadata(Uri fileMetadataUri)
	{
		// Null when no adapter owns the URI's scheme.
		IAdapter adapter = getAdapterForFileMetadataUri(fileMetadataUri);
		if (adapter == null)
		{
			return null;
		}
		return getFileMetadata(adapter, fileMetadataUri);
	}

	/**
	 * Queryable adapters resolve the metadata live. All other adapters fall back to the cached
	 * row, which gives null when nothing is cached.
	 */
	private IFileMetadata getFileMetadata(IAdapter adapter, Uri fileMetadataUri)
	{
		IFileMetadata fileMetadata = null;
		if (adapter instanceof IQueryableAdapter)
		{
			IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;
			fileMetadata = queryableAdapter.getFileMetadata(fileMetadataUri);
		}
		else
		{
			CacheItem cacheItem = getDatabase().fetchCacheItem(fileMetadataUri);
			fileMetadata = cacheItem == null ? null : cacheItem.getFileMetadata();
		}
		return fileMetadata;
	}

	public void getFileMetadataAncestors(String id, IFileMetadata fileMetadata)
	{

		IAdapter adapter = getAdapterForFile(fileMetadata);

		if (adapter == null)
		{
			return;
		}

		List<IFileMetadata> ancestors = new ArrayList<IFileMetadata>();

		// AppsAdapter entries have no folder chain, so the list holds only the file itself.
		if (adapter instanceof AppsAdapter)
		{
			ancestors.add(fileMetadata);
		}
		else
		{
			// Each prefix URI of the file's path is resolved through the same adapter. Prefixes
			// that resolve to nothing are dropped, and the list continues.
			List<Uri> segmentedUris = UriUtils.buildSegmentedUriList(fileMetadata.getUri());

			for (Uri segmentedUri : segmentedUris)
			{
				IFileMetadata segmentedFileMetadata = getFileMetadata(adapter, segmentedUri);
				if (segmentedFileMetadata == null)
				{
					continue;
				}
				ancestors.add(segmentedFileMetadata);
			}
		}

		EventBus.getDefault().post(new FetchedFileMetadataAncestorsEvent(id, ancestors));
	}

	public void getMemorySourceInformation(final String id, IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);
		if (adapter != null)
		{

			// Only onSuccess is overridden; failures go to HandledErrorEventCallback's onError
			// with this id.
			ISDCallback<MemoryInformation> memoryInformationCallback = new HandledErrorEventCallback<MemoryInformation>(id)
			{
				@Override
				public void onSuccess(final MemoryInformation memoryInformation)
				{
					// Any exception thrown while posting is caught and dropped.
					try
					{
						EventBus.getDefault().post(new MemoryInformationEvent(id, memoryInformation));
					}
					catch (Exception e)
					{
					}
				}
			};

			adapter.getMemoryInformation(memoryInformationCallback);
		}
	}

	public void getMemorySourceDetailInformation(String id, IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);
		// Adapters that are neither queryable nor listable post nothing. Queryable adapters
		// compute the breakdown themselves, and listable ones have it read from the cache.
		if (adapter != null && (adapter instanceof IQueryableAdapter || adapter instanceof IListableAdapter))
		{

			final List<MemoryDetailInformation> memoryDetailInformationList;
			if (adapter instanceof IQueryableAdapter)
			{
				memoryDetailInformationList = ((IQueryableAdapter) adapter).queryMemorySourceInformation(fileMetadata);
			}
			else
			{
				memoryDetailInformationList = DatabaseUtils.memoryDetailInformationCursorToList(mDatabaseHelper.queryMemorySourceInformation(fileMetadata), true);
			}
			EventBus.getDefault().post(new MemoryDetailInformationEvent(id, memoryDetailInformationList));
		}
	}

	public void getShareableFileUri(String id, IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);

		if (adapter != null)
		{

			// The event pairs the requested fileMetadata with the URI the adapter produced, under
			// the request id.
			ISDCallback<Uri> shareableFileUriCallback = new HandledErrorEventCallback<Uri>(id)
			{
				@Override
				public void onSuccess(Uri shareableFileUri)
				{
					ShareableFilePathEvent shareableFilePathEvent = new ShareableFilePathEvent(id, fileMetadata, shareableFileUri);
					EventBus.getDefault().post(shareableFilePathEvent);
				}
			};

			adapter.getShareableFileUri(fileMetadata, shareableFileUriCallback);
		}
	}

	public String getShareableFileMimeType(IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);

		if (adapter == null)
		{
			return null;
		}

		return adapter.getShareableFileMimeType(fileMetadata);
	}

	public void getThumbnail(Uri fileMetadataUri, OutputStream targetStream)
	{
		IAdapter adapter = getAdapterForFileMetadataUri(fileMetadataUri);

		if (adapter == null)
		{
			return;
		}

		adapter.getThumbnail(fileMetadataUri, targetStream);
	}

	public Uri getThumbnailFileUri(IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);

		if (adapter == null)
		{
			return null;
		}

		return adapter.getThumbnailFileUri(fileMetadata);
	}

	public Uri getThumbnailExternalFileUri(Uri fileMetadataUri)
	{
		IAdapter adapter = getAdapterForFileMetadataUri(fileMetadataUri);

		if (adapter == null)
		{
			return null;
		}
		// Both the adapter and the metadata must be found. The metadata comes from DataManager,
		// not from this class's cache lookup.
		IFileMetadata fileMetadata = DataManager.getInstance().getFileMetadata(fileMetadataUri);
		if (fileMetadata == null)
		{
			return null;
		}

		return adapter.getThumbnailExternalFileUri(fileMetadata);
	}

	public InputStream getThumbnailStream(Uri fileMetadataUri)
	{
		IAdapter adapter = getAdapterForFileMetadataUri(fileMetadataUri);
		if(adapter == null)
			return null;
		IFileMetadata fileMetadata = DataManager.getInstance().getFileMetadata(fileMetadataUri);
		if(fileMetadata == null)
			return null;
		else
			return adapter.getThumbnailStream(fileMetadata);
	}

	public void getUsableFilePath(String id, IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);

		if (adapter != null)
		{

			ISDCallback<Uri> usableFileUriCallback = new HandledErrorEventCallback<Uri>(id)
			{
				@Override
				public void onSuccess(Uri usableFileUri)
				{
					UsableFilePathEvent usableFilePathEvent = new UsableFilePathEvent(id, fileMetadata, usableFileUri);
					EventBus.getDefault().post(usableFilePathEvent);
				}
			};

			adapter.getUsableFileUri(fileMetadata, usableFileUriCallback);
		}
	}

	public void getMediaFilePath(String id, IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);

		if (adapter != null)
		{
			// Queryable adapters expose a separate media URI. Other adapters fall back to the
			// usable URI, and both routes post UsableFilePathEvent.
			if (adapter instanceof IQueryableAdapter)
			{
				ISDCallback<Uri> usableFileUriCallback = new HandledErrorEventCallback<Uri>(id)
				{
					@Override
					public void onSuccess(Uri usableFileUri)
					{
						UsableFilePathEvent usableFilePathEvent = new UsableFilePathEvent(id, fileMetadata, usableFileUri);
						EventBus.getDefault().post(usableFilePathEvent);
					}
				};
				((IQueryableAdapter) adapter).getMediaFileUri(fileMetadata, usableFileUriCallback);


			}
			else
			{
				ISDCallback<Uri> usableFileUriCallback = new HandledErrorEventCallback<Uri>(id)
				{
					@Override
					public void onSuccess(Uri usableFileUri)
					{
						UsableFilePathEvent usableFilePathEvent = new UsableFilePathEvent(id, fileMetadata, usableFileUri);
						EventBus.getDefault().post(usableFilePathEvent);
					}
				};
				adapter.getUsableFileUri(fileMetadata, usableFileUriCallback);
			}
		}
	}

	/**
	 * A stale time of Long.MAX_VALUE means items never expire, and Long.MIN_VALUE means they
	 * always do. Otherwise an item expires once the clock passes its timestamp plus the stale
	 * time: a timestamp of 1,000 with a stale time of 60,000 stays fresh until 61,000 ms. With a
	 * positive stale time, a timestamp of Long.MIN_VALUE, which syncFileMetadata stores by
	 * default, gives a sum far below any current time, so that item counts as expired.
	 */
	public static boolean hasCacheItemExpired(IAdapter adapter, CacheItem cacheItem)
	{
		long staleTime = adapter.getStaleTime();
		if (staleTime == Long.MAX_VALUE)
		{
			return false;
		}
		if (staleTime == Long.MIN_VALUE)
		{
			return true;
		}
		long timestamp = cacheItem.getTimestamp();
		if (System.currentTimeMillis() <= timestamp + staleTime)
		{
			return false;
		}
		return true;
	}

	/**
	 * Only a positive stale time makes a file cacheable, so zero and Long.MIN_VALUE both count as
	 * not cacheable.
	 */
	public boolean isCacheable(IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);

		return adapter != null ? adapter.getStaleTime() > 0 : false;
	}

	public boolean isCompressible(IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);
		return adapter != null && adapter instanceof ICompressibleAdapter;
	}

	public boolean isDestinationAble(IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);
		return adapter != null ? adapter.isDestinationAble() : false;
	}

	/**
	 * Answers from the in-memory set, so it reflects the database as loaded at construction plus
	 * changes made through this instance.
	 */
	public boolean isFavorite(Uri uri)
	{
		return mFavoriteFilesSet.contains(uri);
	}

	public boolean isMounted(IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);
		return adapter != null ? adapter.isMounted() : false;
	}

	public boolean isSocialMediaMounted(IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForSocialMediaFile(fileMetadata);
		return adapter != null ? adapter.isMounted() : false;
	}

	public boolean isShareable(IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);

		return adapter != null ? adapter.isShareable(fileMetadata) : false;
	}

	/**
	 * Favorites are read straight from the database, and the cursor itself travels in the event.
	 */
	public void listFavoriteFiles(String id, SortField sortField, SortOrder sortOrder)
	{
		SourceCountCursor sourceCountCursor = getDatabase().queryFavoriteFiles(sortField, sortOrder);
		EventBus.getDefault().post(new FetchedFilesEvent(id, sourceCountCursor));
	}

	public void listFiles(String id, IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, FileType fileTypeFilter, boolean isTimeline, CacheFetchPolicy fetchPolicy)
	{
		final IAdapter adapter = getAdapterForFile(fileMetadata);

		// An unknown or unmounted source returns without posting anything for this id.
		if (adapter == null || !adapter.isMounted())
		{
			return;
		}

		// A root gets a cache row the first time it is listed; tryStoreRoot leaves an existing row
		// alone.
		if (fileMetadata instanceof FileRootMetadata)
		{
			tryStoreRoot((FileRootMetadata) fileMetadata);
		}

		QueryCallback queryCallback = new QueryCallback(id, sortField, sortOrder, isTimeline);

		// Queryable adapters answer every request themselves, so fetchPolicy applies only to
		// listable adapters.
		if (adapter instanceof IQueryableAdapter)
		{
			IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;
			queryableAdapter.queryFiles(fileMetadata, sortField, sortOrder, false, fileTypeFilter, isTimeline, queryCallback);
		}
		else if (adapter instanceof IListableAdapter)
		{
			IListableAdapter listableAdapter = (IListableAdapter) adapter;

			// USE_CACHE_ONLY reads the database, and IGNORE_CACHE always asks the adapter.
			// UPDATE_IF_EXPIRED asks the adapter only when the folder's row is missing or stale
			// according to hasCacheItemExpired.
			switch (fetchPolicy)
			{
				case USE_CACHE_ONLY:
					listFilesFromCache(fileMetadata, sortField, sortOrder, fileTypeFilter, isTimeline, queryCallback);
					break;
				case IGNORE_CACHE:
					listFilesFromAdapter(fileMetadata, sortField, sortOrder, fileTypeFilter, isTimeline, listableAdapter, queryCallback);
					break;
				case UPDATE_IF_EXPIRED:
					CacheItem cacheItem = mDatabaseHelper.fetchCacheItem(fileMetadata.getUri());

					if (cacheItem != null && !hasCacheItemExpired(adapter, cacheItem))
					{
						listFilesFromCache(fileMetadata, sortField, sortOrder, fileTypeFilter, isTimeline, queryCallback);
					}
					else
					{
						listFilesFromAdapter(fileMetadata, sortField, sortOrder, fileTypeFilter, isTimeline, listableAdapter, queryCallback);
					}

					break;
			}
		}
	}

	private void listFilesFromCache(IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, FileType fileTypeFilter, boolean isTimeline, final QueryCallback queryCallback)
	{
		// The database cursor goes straight to the callback, and nothing is refreshed from the
		// adapter.
		queryCallback.onSuccess(getDatabase().queryFiles(fileMetadata, sortField, sortOrder, false, fileTypeFilter, isTimeline));
	}

	private void listFilesFromAdapter(final IFileMetadata fileMetadata, SortField sortField, SortOrder sortOrder, FileType fileTypeFilter, boolean isTimeline, final IListableAdapter listableAdapter, final QueryCallback queryCallback)
	{
		// CacheCallback is built with the database and the same query settings a cached read would
		// use, and it reports to queryCallback.
		CacheCallback cacheCallback = new CacheCallback(getDatabase(), fileMetadata, sortField, sortOrder, false, fileTypeFilter, isTimeline, queryCallback);
		listableAdapter.listFiles(fileMetadata, cacheCallback);
	}

	public void listFilesRecursively(String id, List<IFileMetadata> fileMetadataList, SortField sortField, SortOrder sortOrder, FileType fileType, boolean isTimeline)
	{
		// Expects one result or error per requested folder.
		MultipleQueriesCallback multipleQueriesCallback = new MultipleQueriesCallback(fileMetadataList.size(), id, sortField, sortOrder, isTimeline);

		List<IJob> jobList = new ArrayList<IJob>();

		for (IFileMetadata fileMetadata : fileMetadataList)
		{
			final IAdapter adapter = getAdapterForFile(fileMetadata);

			// isMounted looks the adapter up again. Either failure reports one error into the
			// shared callback, so each folder still produces one answer.
			if (adapter == null || !isMounted(fileMetadata))
			{
				multipleQueriesCallback.onError(ErrorFactory.getListFilesGenericError());
				continue;
			}

			if (fileMetadata instanceof FileRootMetadata)
			{
				tryStoreRoot((FileRootMetadata) fileMetadata);
			}

			// Queryable adapters are searched live with the recursive flag set. Listable ones are
			// read recursively from the database instead of the adapter.
			if (adapter instanceof IQueryableAdapter)
			{
				IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;
				jobList.add(new QueryAdapterJob(queryableAdapter, fileMetadata, sortField, sortOrder, true, fileType, isTimeline, multipleQueriesCallback));
			}
			else if (adapter instanceof IListableAdapter)
			{
				jobList.add(new QueryDatabaseJob(getDatabase(), fileMetadata, sortField, sortOrder, true, fileType, isTimeline, multipleQueriesCallback));
			}
		}

		// Jobs run one after another on this thread, with no cancellation check.
		for (IJob job : jobList)
		{
			job.execute();
		}
	}

	public void moveFile(final AdvancedAsyncTask asyncTask, final String id, List<IFileMetadata> fileMetadataList, IFileMetadata destinationFileMetadata)
	{

		FileTransferManager.getInstance().clear();
		FileTransferManager.getInstance().setOperationId(id);
		// Uses the same counting rule as copyFile, applied to every move regardless of type. A
		// null entry also counts as one.
		int originalFileMetadataListSize = 0;
		for (IFileMetadata fileMetadata : fileMetadataList)
		{
			if (fileMetadata != null)
			{
				if (fileMetadata.getType() == FileType.FOLDER)
				{
					IAdapter adapter = getAdapterForFile(fileMetadata);
					if(adapter != null)
					{
						if (adapter instanceof IEnqueuerAdapter)
						{
							IEnqueuerAdapter enqueuerAdapter = (IEnqueuerAdapter) adapter;
							originalFileMetadataListSize += enqueuerAdapter.enqueueNumberOfFiles(fileMetadata);
						}
						else
						{
							SourceCountCursor sourceCountCursor = getDatabase().queryFiles(fileMetadata, SortField.ID, SortOrder.ASCENDING, true, null, false);
							List<IFileMetadata> nestedFileMetadataList = DatabaseUtils.fileMetadataCursorToList(sourceCountCursor, true);
							originalFileMetadataListSize += nestedFileMetadataList.size();
						}
					}
					else
					{
						originalFileMetadataListSize++;
					}
				}
				else
				{
					originalFileMetadataListSize++;
				}
			}
			else
			{
				originalFileMetadataListSize++;
			}
		}

		MoveFileCallback callback = new MoveFileCallback(originalFileMetadataListSize, id, getDatabase());

		List<IJob> jobs = new ArrayList<IJob>();
		List<IJob> mSDCardJobs = new ArrayList<IJob>();

		for (IFileMetadata fileMetadata : fileMetadataList)
		{
			if (fileMetadata instanceof FileRootMetadata)
			{
				callback.onError(ErrorFactory.getCantPickRootError());
				continue;
			}

			IAdapter originalAdapter = getAdapterForFile(fileMetadata);
			IAdapter destinationAdapter = getAdapterForFile(destinationFileMetadata);

			if (originalAdapter == null || destinationAdapter == null || !originalAdapter.isMounted() || !destinationAdapter.isMounted())
			{
				callback.onError(ErrorFactory.getFileMoveGenericError());
				continue;
			}

			CopyFileModelCallback copyFileModelCallback = new CopyFileModelCallback(id, originalAdapter, destinationAdapter, fileMetadata, CopyOperationTransferStatusType.USER, callback);

			// Same-adapter moves use the adapter's own move. Moves between adapters copy and then
			// delete. Folders use the directory variant, which deletes the source folder only
			// after enough files have been reported.
			if (originalAdapter == destinationAdapter)
			{
				IJob job = new MoveFileSameAdapterJob(asyncTask, fileMetadata, destinationFileMetadata, originalAdapter, copyFileModelCallback);
				jobs.add(job);
				// isKitKatOrAbove together with not isKitKat means an Android release newer than
				// KitKat. On such a release, an SD card source without write permission needs
				// document-tree access before the job can run.
				if (originalAdapter instanceof ExternalPhoneStorageAdapter && !SystemUtils.isKitKat() && SystemUtils.isKitKatOrAbove())
				{
					if (!((ExternalPhoneStorageAdapter) originalAdapter).hasWritePermissions())
					{
						mSDCardJobs.add(job);
					}
				}
			}
			else
			{
				if (fileMetadata.getType() == FileType.FOLDER)
				{
					IJob job = new MoveDirectoryDifferentAdapterJob(asyncTask, id, fileMetadata, destinationFileMetadata, originalAdapter, destinationAdapter, copyFileModelCallback);
					jobs.add(job);
					if (originalAdapter instanceof ExternalPhoneStorageAdapter && !SystemUtils.isKitKat() && SystemUtils.isKitKatOrAbove())
					{
						if (!((ExternalPhoneStorageAdapter) originalAdapter).hasWritePermissions())
						{
							mSDCardJobs.add(job);
						}
					}
				}
				else
				{
					IJob job = new MoveFileDifferentAdapterJob(asyncTask, id, fileMetadata, destinationFileMetadata, originalAdapter, destinationAdapter, copyFileModelCallback);
					jobs.add(job);
					if (originalAdapter instanceof ExternalPhoneStorageAdapter && !SystemUtils.isKitKat() && SystemUtils.isKitKatOrAbove())
					{
						if (!((ExternalPhoneStorageAdapter) originalAdapter).hasWritePermissions())
						{
							mSDCardJobs.add(job);
						}
					}
				}
			}
		}
		// When no job needs access, all jobs run in order until the task is cancelled.
		if (mSDCardJobs.isEmpty())
		{
			for (IJob job : jobs)
			{
				if (!asyncTask.isCancelled())
				{
					job.execute();
				}
				else
				{
					return;
				}
			}
		}
		else
		{
			// If even one job needs access, every job of this move is parked, not only the SD card
			// ones, and nothing runs yet.
			if (mEnqueuedMoveJobList == null)
			{
				mEnqueuedMoveJobList = new CopyOnWriteArrayList<IJob>();
			}
			else
			{
				mEnqueuedMoveJobList.clear();
			}
			mEnqueuedMoveJobList.addAll(jobs);

			// Only the first parked job reports the authorization error. Its
			// ACTION_OPEN_DOCUMENT_TREE intent asks the user to pick a directory tree, and the
			// reply comes back through onMessageEvent with PERMISSIONS_REQUEST_CODE.
			if (!mEnqueuedMoveJobList.isEmpty())
			{
				IJob job = mEnqueuedMoveJobList.get(0);
				if (job instanceof MoveFileSameAdapterJob)
				{
					((MoveFileSameAdapterJob) job).mCallback.onError(ErrorFactory.getNeedsAuthorizationError(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PERMISSIONS_REQUEST_CODE));
				}
				else if (job instanceof MoveDirectoryDifferentAdapterJob)
				{
					((MoveDirectoryDifferentAdapterJob) job).mCallback.onError(ErrorFactory.getNeedsAuthorizationError(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PERMISSIONS_REQUEST_CODE));
				}
				else if (job instanceof MoveFileDifferentAdapterJob)
				{
					((MoveFileDifferentAdapterJob) job).mCallback.onError(ErrorFactory.getNeedsAuthorizationError(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PERMISSIONS_REQUEST_CODE));
				}

			}
		}
	}

	public void mount(final String id, Activity activity, final IFileMetadata fileMetadata)
	{
		final IAdapter adapter = getAdapterForFile(fileMetadata);

		if (adapter != null)
		{

			ISDCallback<MountedInformation> mountCallback = new HandledErrorEventCallback<MountedInformation>(id)
			{
				@Override
				public void onSuccess(MountedInformation mountedInformation)
				{
					// On success the account name is stored for the source and MountedSourceEvent
					// is posted. An Apptentive engagement is then logged, with one event name for
					// FENNEDEX and another for every other source.
					MemorySource memorySource = DataManager.getInstance().getMemorySourceForFile(fileMetadata);
					PreferencesManager.setUserAccountName(memorySource, mountedInformation.getUsername());
					EventBus.getDefault().post(new MountedSourceEvent(id, memorySource));
					if(memorySource == MemorySource.FENNEDEX)
					{
						Apptentive.engage(BaseApp.getContext(), "event_dual_drive_plugged_in");
					}
					else
					{
						Apptentive.engage(BaseApp.getContext(), "event_cloud_account_setup");
					}
				}
			};

			adapter.mount(activity, mountCallback);

		}
	}

	public void mountSocialMedia(final String id, Activity activity, final IFileMetadata fileMetadata)
	{
		// Social media sources are looked up among the social media adapters only.
		final IAdapter adapter = getAdapterForSocialMediaFile(fileMetadata);

		if (adapter != null)
		{
			ISDCallback<MountedInformation> mountCallback = new HandledErrorEventCallback<MountedInformation>(id)
			{
				@Override
				public void onSuccess(MountedInformation mountedInformation)
				{
					SocialMediaMemorySource memorySource = DataManager.getInstance().getMemorySourceForSocialMediaFile(fileMetadata);
					EventBus.getDefault().post(new MountedSocialMediaSourceEvent(id, memorySource));
				}
			};
			adapter.mount(activity, mountCallback);
		}
	}

	public void unmountSocialMedia(final String id, Activity activity, final IFileMetadata fileMetadata)
	{
		final IAdapter adapter = getAdapterForSocialMediaFile(fileMetadata);

		if (adapter != null)
		{
			ISDCallback<Void> unmountCallback = new HandledErrorEventCallback<Void>(id)
			{
				@Override
				public void onSuccess(Void aVoid)
				{
					SocialMediaMemorySource memorySource = DataManager.getInstance().getMemorySourceForSocialMediaFile(fileMetadata);
					EventBus.getDefault().post(new UnmountedSocialMediaSourceEvent(id, memorySource));
				}
			};
			adapter.unmount(unmountCallback);
		}
	}

	public void fetchFile(final String id, final IFileMetadata fileMetadata)
	{
		// The adapter must implement IFileSocialMediaFileFetchAdapter, because the cast below is
		// unchecked. The fetched items are posted together with the source they came from.
		final IAdapter adapter = getAdapterForSocialMediaFile(fileMetadata);

		if (adapter != null)
		{
			ISDCallback<SocialMediaFetchEventComplete> callback = new HandledErrorEventCallback<SocialMediaFetchEventComplete>(id)
			{
				@Override
				public void onSuccess(final SocialMediaFetchEventComplete socialMediaFetchEventComplete)
				{
					SocialMediaMemorySource memorySource = DataManager.getInstance().getMemorySourceForSocialMediaFile(fileMetadata);
					EventBus.getDefault().post(new SocialMediaFileFetchEvent(id, socialMediaFetchEventComplete.getSocialMediaItems(), memorySource));
				}
			};

			((IFileSocialMediaFileFetchAdapter) adapter).fetchFiles(callback);
		}
	}

	public void renameFile(final String id, final IFileMetadata fileMetadata, String name)
	{
		// The pattern is a character class with a leading literal hyphen, so it rejects only names
		// made entirely of these characters: "__" or "()" fail, while "a_b" passes. An empty name
		// doesn't match the + quantifier and goes on to the adapter.
		String patternToMatch = "-/@#$%^&_+=()";
		boolean containsSpecialCharacter = name.matches("[" + patternToMatch + "]+");
		RenameFileCallback renameFileCallback = new RenameFileCallback(getDatabase(), id, fileMetadata);

		if (containsSpecialCharacter)
		{
			renameFileCallback.onError(ErrorFactory.getFileRenameGenericError());
			return;
		}

		// Roots can't be renamed. Because this check runs after the name check, a bad name on a
		// root reports the name error.
		if (fileMetadata instanceof FileRootMetadata)
		{
			renameFileCallback.onError(ErrorFactory.getCantPickRootError());
			return;
		}

		final IAdapter adapter = getAdapterForFile(fileMetadata);

		// An unknown or unmounted source returns without calling any callback.
		if (adapter == null || !adapter.isMounted())
		{
			return;
		}

		adapter.renameFile(fileMetadata, name, renameFileCallback);
	}

	public boolean requiresInternetConnection(IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);

		return adapter != null ? adapter.requiresInternetConnection() : false;
	}

	public void searchFiles(String id, List<IFileMetadata> fileMetadataList, SortField sortField, SortOrder sortOrder, String query)
	{
		// The expected count starts at zero and rises once per job actually added. For example,
		// two listable sources and one mounted queryable source add one database job and one
		// adapter job, for a count of 2.
		MultipleQueriesCallback multipleQueriesCallback = new MultipleQueriesCallback(0, id, sortField, sortOrder, false);

		List<IJob> jobList = new ArrayList<IJob>();

		boolean hasAddedDatabase = false;

		for (IFileMetadata fileMetadata : fileMetadataList)
		{
			final IAdapter adapter = getAdapterForFile(fileMetadata);

			if (adapter == null)
			{
				continue;
			}

			// Unmounted queryable sources are skipped without an error.
			if (adapter instanceof IQueryableAdapter)
			{
				IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;

				if (!queryableAdapter.isMounted())
				{
					continue;
				}

				jobList.add(new SearchAdapterJob(queryableAdapter, fileMetadata, sortField, sortOrder, query, multipleQueriesCallback));
			}
			else
			{
				// The database search takes no source, so one job covers every non-queryable
				// source, and later ones add nothing.
				if (hasAddedDatabase)
				{
					continue;
				}

				hasAddedDatabase = true;

				jobList.add(new SearchDatabaseJob(getDatabase(), sortField, sortOrder, query, multipleQueriesCallback));
			}

			// Reached only when a job was just added, since every skip above uses continue first.
			multipleQueriesCallback.incrementCallbackCount();
		}

		for (IJob job : jobList)
		{
			job.execute();
		}
	}

	/**
	 * Returns the metadata of the last cursor row, because the loop overwrites the result on each
	 * row. The result is null when nothing matches or no adapter owns the root.
	 */
	public IFileMetadata getFile(IFileMetadata rootForMemorySource, String uriPathSegment, String fullpath)
	{
		IFileMetadata mCacheItemFileMetadata = null;
		IAdapter adapter = getAdapterForFile(rootForMemorySource);
		if (adapter == null)
		{
			return null;
		}
		else if (adapter instanceof IQueryableAdapter)
		{
			IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;
			// Queryable adapters search by path segment under the root; other adapters look the
			// full path up in the cache.
			Cursor mCacheItemCursor = queryableAdapter.queryFiles(rootForMemorySource, uriPathSegment);
			if (mCacheItemCursor != null && mCacheItemCursor.getCount() > 0 && mCacheItemCursor.moveToFirst())
			{
				do
				{
					mCacheItemFileMetadata = DatabaseUtils.getFileMetadataAtCurrentCursorPosition(mCacheItemCursor);
				}
				while (mCacheItemCursor.moveToNext());
			}
			if (mCacheItemCursor != null)
				mCacheItemCursor.close();
		}
		else
		{
			Cursor mCacheItemCursor = getDatabase().queryExistingFile(fullpath);
			if (mCacheItemCursor != null && mCacheItemCursor.getCount() > 0 && mCacheItemCursor.moveToFirst())
			{
				do
				{
					mCacheItemFileMetadata = DatabaseUtils.getFileMetadataAtCurrentCursorPosition(mCacheItemCursor);
				}
				while (mCacheItemCursor.moveToNext());
			}
			if (mCacheItemCursor != null)
				mCacheItemCursor.close();
		}

		return mCacheItemFileMetadata;

	}

	public void setupBackupFolders(final String id, final IFileMetadata fileMetadata)
	{
		final IAdapter adapter = getAdapterForFile(fileMetadata);
		if (adapter == null)
			return;

		// Parsing the relative string MemoryZone yields one path segment, so the queue holds just
		// that folder name. Any further segments would add nested levels, each found or created in
		// turn.
		Uri uri = Uri.parse("MemoryZone");
		Queue<String> pathSegments = new ArrayDeque<String>();
		for (String pathSegment : uri.getPathSegments())
		{
			pathSegments.add(pathSegment);
		}

		ISDCallback<BackupFileMetadata> callback = new HandledErrorEventCallback<BackupFileMetadata>(id)
		{
			@Override
			public void onSuccess(BackupFileMetadata backupFileMetadata)
			{
				EventBus.getDefault().post(new SetupBackupFoldersEvent(id, backupFileMetadata));
			}
		};

		// createBackupPath walks the queue, then creates the type subfolders, and finally calls
		// back with all of them.
		createBackupPath(adapter, fileMetadata, pathSegments, callback);
	}

	public void setupSocialMediaBackupFolders(final String id, final IFileMetadata fileMetadata)
	{
		final IAdapter adapter = getAdapterForFile(fileMetadata);
		if (adapter == null)
			return;

		Uri uri = Uri.parse("MemoryZone");
		Queue<String> pathSegments = new ArrayDeque<String>();
		for (String pathSegment : uri.getPathSegments())
		{
			pathSegments.add(pathSegment);
		}

		ISDCallback<SocialMediaBackupFileMetadata> callback = new HandledErrorEventCallback<SocialMediaBackupFileMetadata>(id)
		{
			@Override
			public void onSuccess(SocialMediaBackupFileMetadata socialMediaBackupFileMetadata)
			{
				EventBus.getDefault().post(new SocialMediaSetupBackupFoldersEvent(id, socialMediaBackupFileMetadata));
			}
		};

		// Same walk as setupBackupFolders, but it ends in the three social media subfolders
		// instead of the five type folders.
		createSocialMediaBackupPath(adapter, fileMetadata, pathSegments, callback);
	}

	public void testWritePermissions(final String id, final IFileMetadata fileMetadata)
	{
		final IAdapter adapter = getAdapterForFile(fileMetadata);
		if (adapter == null)
		{
			return;
		}
			
		// Posts TestWritePermissionsEvent on success; the metadata returned by the adapter isn't
		// forwarded.
		ISDCallback<IFileMetadata> callback = new HandledErrorEventCallback<IFileMetadata>(id)
		{
			@Override
			public void onSuccess(IFileMetadata response)
			{
				EventBus.getDefault().post(new TestWritePermissionsEvent(id));
			}
		};

		adapter.testWritePermissions(fileMetadata, callback);
	}

	public void unfavoriteFile(String id, List<IFileMetadata> fileMetadataList)
	{
		UnfavoritedFileCallback unfavoritedFileCallback = new UnfavoritedFileCallback(fileMetadataList.size(), id);

		try
		{
			for (IFileMetadata fileMetadata : fileMetadataList)
			{
				Uri fileMetadataUri = fileMetadata.getUri();
				// No row is created first. A null return makes cacheItem.getFileMetadata throw,
				// which ends the loop with one generic error.
				CacheItem cacheItem = getDatabase().unfavoriteItem(fileMetadataUri);

				// Keeps the in-memory set in step with the database; removing a URI that isn't
				// present does nothing.
				mFavoriteFilesSet.remove(fileMetadataUri);

				unfavoritedFileCallback.onSuccess(new UpdatedFileModel(fileMetadata, cacheItem.getFileMetadata(), null, null));
				EventBus.getDefault().post(new RefreshNavBarItem());
				if (LocalyticsConstants.localytics_favoriteDetails != null && LocalyticsConstants.localytics_favoriteDetails.contains(fileMetadata))
					LocalyticsConstants.localytics_favoriteDetails.remove(fileMetadata);
			}
		}
		catch (Exception e)
		{
			unfavoritedFileCallback.onError(ErrorFactory.getFileUriGenericError());
		}
	}

	public void unmount(final String id, final IFileMetadata fileMetadata)
	{
		final IAdapter adapter = getAdapterForFile(fileMetadata);

		if (adapter != null)
		{
			ISDCallback<Void> unmountCallback = new HandledErrorEventCallback<Void>(id)
			{
				@Override
				public void onSuccess(Void aVoid)
				{
					// The stored account name and memory figures for the source are cleared before
					// the events are posted, so subscribers read the cleared values.
					MemorySource memorySource = DataManager.getInstance().getMemorySourceForFile(fileMetadata);
					PreferencesManager.setUserAccountName(memorySource, null);
					WidgetUtilities.refreshWidgetAfterMountOrUnMount(BaseApp.getContext());
					PreferencesManager.setUsedMemory(memorySource, 0L);
					PreferencesManager.setTotalMemory(memorySource, 0L);
					EventBus.getDefault().post(new RefreshNavBarItem());
					EventBus.getDefault().post(new UnmountedSourceEvent(id, memorySource));
				}
			};
			adapter.unmount(unmountCallback);
		}
	}

	/**
	 * Holds one same-adapter move until execute. The constructor already marks the file
	 * NOT_STARTED, so all queued moves show before any runs. moveFile and onMessageEvent read
	 * mCallback directly to report authorization errors.
	 */
	private class MoveFileSameAdapterJob implements IJob
	{

		private final IFileMetadata mOriginalFileMetadata;
		private final IFileMetadata mDestinationFileMetadata;
		private final IAdapter mAdapter;
		private final ISDCallback<IFileMetadata> mCallback;
		private final AdvancedAsyncTask mAsyncTask;

		public MoveFileSameAdapterJob(AdvancedAsyncTask asyncTask, final IFileMetadata originalFileMetadata,
		                              final IFileMetadata destinationFileMetadata, final IAdapter adapter,
		                              final ISDCallback<IFileMetadata> callback)
		{
			this.mOriginalFileMetadata = originalFileMetadata;
			this.mDestinationFileMetadata = destinationFileMetadata;
			this.mAdapter = adapter;
			this.mCallback = callback;
			this.mAsyncTask = asyncTask;

			AdapterUtils.enqueueFilesTransferStatus(mAdapter, mOriginalFileMetadata, FileTransferStatus.NOT_STARTED);
		}

		@Override
		public void execute()
		{
			// From here the adapter receives the task and handles cancellation itself.
			mAdapter.moveFile(mAsyncTask, mOriginalFileMetadata, mDestinationFileMetadata, mCallback);
		}
	}

	/**
	 * Moves one file between adapters as a copy followed by deleting the source. The source is
	 * deleted only after the copy reports success.
	 */
	private class MoveFileDifferentAdapterJob implements IJob
	{

		private final ISDCallback<IFileMetadata> mCallback;
		private final IJob mJob;
		private final AdvancedAsyncTask mAsyncTask;

		public MoveFileDifferentAdapterJob(final AdvancedAsyncTask asyncTask, final String id, final IFileMetadata originalFileMetadata,
		                                   final IFileMetadata destinationFileMetadata, final IAdapter adapter,
		                                   final IAdapter destinationAdapter, final ISDCallback<IFileMetadata> callback)
		{
			this.mAsyncTask = asyncTask;
			this.mCallback = callback;

			CopyFileModelCallback copyFileModelCallback =
					new CopyFileModelCallback(id, adapter, destinationAdapter, originalFileMetadata, CopyOperationTransferStatusType.USER, new ISDCallback<UpdatedFileModel>()
					{
						@Override
						public void onSuccess(final UpdatedFileModel updatedFileModel)
						{

							// If the task has been cancelled by the time the copy succeeds, the
							// source is kept and no result is reported.
							if (!asyncTask.isCancelled())
								adapter.deleteFile(mAsyncTask, updatedFileModel.getOriginalFileMetadata(), new ISDCallback<IFileMetadata>()
								{
									@Override
									public void onSuccess(IFileMetadata deletedFileMetadata)
									{
										// Removing the source's cached rows stops the cache from
										// listing the file at its old place.
										getDatabase().deleteFileMetadataRecursively(deletedFileMetadata);

										// The caller learns once of the new file at its
										// destination.
										mCallback.onSuccess(updatedFileModel.getUpdatedFileMetadata());
									}

									@Override
									public void onError(Error error)
									{
										// callback and mCallback are the same object, so copy
										// failures and delete failures both reach it.
										callback.onError(error);
									}
								});
						}

						@Override
						public void onError(Error error)
						{
							callback.onError(error);
						}
					});

			// isDelete is false because this job deletes the source itself once the copy succeeds.
			mJob = new CopyFileDifferentAdapterJob(asyncTask, originalFileMetadata, destinationFileMetadata, adapter, destinationAdapter, CopyOperationTransferStatusType.USER, copyFileModelCallback, null, false);
		}

		@Override
		public void execute()
		{
			// Cancellation is checked again at run time, since the job may have waited in
			// mEnqueuedMoveJobList.
			if (!mAsyncTask.isCancelled())
				mJob.execute();
		}
	}

	/**
	 * Copies a folder tree between adapters with isDelete set to true, so each copied file is
	 * removed from the source. It deletes the source folder once enough successes have been
	 * counted.
	 */
	private class MoveDirectoryDifferentAdapterJob implements IJob
	{

		private final ISDCallback<IFileMetadata> mCallback;
		private final IJob mJob;
		private int mTotalCount;
		private int mFinishedCount;
		private final AdvancedAsyncTask mAsyncTask;

		public MoveDirectoryDifferentAdapterJob(final AdvancedAsyncTask asyncTask, final String id, final IFileMetadata originalFileMetadata,
		                                        final IFileMetadata destinationFileMetadata, final IAdapter adapter,
		                                        final IAdapter destinationAdapter, final ISDCallback<IFileMetadata> callback)
		{

			this.mAsyncTask = asyncTask;
			this.mCallback = callback;

			// mTotalCount follows moveFile's counting rule: the enqueuer's count, or the number of
			// cached rows under the folder.
			if (adapter instanceof IEnqueuerAdapter)
			{
				IEnqueuerAdapter enqueuerAdapter = (IEnqueuerAdapter) adapter;
				mTotalCount = enqueuerAdapter.enqueueNumberOfFiles(originalFileMetadata);
			}
			else
			{
				SourceCountCursor sourceCountCursor = getDatabase().queryFiles(originalFileMetadata, SortField.ID, SortOrder.ASCENDING, true, null, false);
				List<IFileMetadata> fileMetadataList = DatabaseUtils.fileMetadataCursorToList(sourceCountCursor, true);
				mTotalCount = fileMetadataList.size();
			}

			Log.d("dev_two", "" + mTotalCount);

			CopyFileModelCallback copyFileModelCallback =
					new CopyFileModelCallback(id, adapter, destinationAdapter, originalFileMetadata, CopyOperationTransferStatusType.USER, new ISDCallback<UpdatedFileModel>()
					{
						@Override
						public void onSuccess(UpdatedFileModel updatedFileModel)
						{
							// Every success forwarded to this callback counts, including the
							// success the directory job reports for each created folder. With
							// mTotalCount 4, for example, the first three successes are passed on,
							// and the fourth triggers deleting the source folder, whose deleted
							// metadata is reported instead.
							incrementFinishedCount();
							// If the count finishes after cancellation, the last success is passed
							// on and the source folder is kept.
							if (finished() && !asyncTask.isCancelled())
							{
								deleteFile(originalFileMetadata, adapter, callback);
							}
							else
								callback.onSuccess(updatedFileModel.getUpdatedFileMetadata());
						}

						@Override
						public void onError(Error error)
						{
							callback.onError(error);
						}
					});

			// The count callback does nothing and only fills the parameter. isDelete true makes
			// each file job delete its source after copying.
			mJob = new CopyFileDifferentAdapterJob(mAsyncTask, originalFileMetadata, destinationFileMetadata, adapter, destinationAdapter,
					CopyOperationTransferStatusType.USER, copyFileModelCallback, new ICountCallback()
			{
				@Override
				public void increment()
				{
				}
			}, true);
		}

		private void incrementFinishedCount()
		{
			mFinishedCount++;
		}

		private boolean finished()
		{
			Log.d("dev_two", "fin " + mFinishedCount + "tot " + mTotalCount);
			// Uses >=, so any success at or past the count takes the delete branch.
			return mFinishedCount >= mTotalCount;
		}

		private void deleteFile(IFileMetadata fileMetadata, IAdapter adapter, final ISDCallback<IFileMetadata> callback)
		{
			adapter.deleteFile(mAsyncTask, fileMetadata, new ISDCallback<IFileMetadata>()
			{
				@Override
				public void onSuccess(IFileMetadata deletedFileMetadata)
				{
					// The deleted folder's cached rows are removed recursively before it is
					// reported.
					getDatabase().deleteFileMetadataRecursively(deletedFileMetadata);

					callback.onSuccess(deletedFileMetadata);
				}

				@Override
				public void onError(Error error)
				{
					callback.onError(error);
				}
			});
		}


		@Override
		public void execute()
		{
			mJob.execute();
		}
	}

	/**
	 * Wraps one delete in transfer-status updates: NOT_STARTED when built, IN_PROGRESS when run,
	 * then COMPLETE or FAILED according to the adapter's answer, before forwarding that answer to
	 * the shared DeleteFileCallback.
	 */
	private class DeleteFileJob implements IJob
	{

		private final IAdapter mAdapter;
		private final IFileMetadata mFileMetadata;
		private final DeleteFileCallback mDeleteFileCallback;
		private final AdvancedAsyncTask advancedAsyncTask;


		public DeleteFileJob(AdvancedAsyncTask advancedAsyncTask, IAdapter adapter, IFileMetadata fileMetadata, DeleteFileCallback deleteFileCallback)
		{
			this.mAdapter = adapter;
			this.mFileMetadata = fileMetadata;
			this.mDeleteFileCallback = deleteFileCallback;
			this.advancedAsyncTask = advancedAsyncTask;

			AdapterUtils.enqueueFilesTransferStatus(adapter, fileMetadata, FileTransferStatus.NOT_STARTED);
		}

		@Override
		public void execute()
		{

			AdapterUtils.enqueueFilesTransferStatus(mAdapter, mFileMetadata, FileTransferStatus.IN_PROGRESS);

			mAdapter.deleteFile(advancedAsyncTask, mFileMetadata, new ISDCallback<IFileMetadata>()
			{
				@Override
				public void onSuccess(IFileMetadata deletedFileMetadata)
				{
					AdapterUtils.enqueueFilesTransferStatus(mAdapter, mFileMetadata, FileTransferStatus.COMPLETE);
					mDeleteFileCallback.onSuccess(deletedFileMetadata);
				}

				@Override
				public void onError(Error error)
				{
					AdapterUtils.enqueueFilesTransferStatus(mAdapter, mFileMetadata, FileTransferStatus.FAILED);
					mDeleteFileCallback.onError(error);
				}
			});
		}
	}

	/**
	 * Runs one archive expansion. The adapter must be an ICompressibleAdapter, which
	 * decompressFile checks before building the job.
	 */
	private class DecompressFileJob implements IJob
	{

		private final IAdapter mAdapter;
		private final IFileMetadata mFileMetadata;
		private final CopyFileModelCallback mCopyFileModelCallback;
		private final AdvancedAsyncTask mAsyncTask;

		public DecompressFileJob(AdvancedAsyncTask asyncTask, IAdapter adapter, IFileMetadata fileMetadata, CopyFileModelCallback copyFileModelCallback)
		{
			this.mAdapter = adapter;
			this.mFileMetadata = fileMetadata;
			this.mCopyFileModelCallback = copyFileModelCallback;
			this.mAsyncTask = asyncTask;

			AdapterUtils.enqueueFilesTransferStatus(adapter, fileMetadata, FileTransferStatus.NOT_STARTED);
		}

		@Override
		public void execute()
		{
			((ICompressibleAdapter) mAdapter).decompressFile(mAsyncTask, mFileMetadata, new IProgressListener()
			{
				@Override
				public void onProgressChange(long transferredBytes, long totalBytes)
				{
					// Each progress tick replaces the file's entry with IN_PROGRESS and the
					// adapter's byte counts.
					FileTransferManager.getInstance().setFileTransfer(new FileTransfer(mFileMetadata, FileTransferStatus.IN_PROGRESS, transferredBytes, totalBytes));
				}
			}, mCopyFileModelCallback);
		}
	}

	private class ContactsBackUpAdapterJob implements IJob
	{

		private final IFileMetadata mDestinationFileMetadata;
		private final IAdapter mAdapter;
		private final ISDCallback<IFileMetadata> mCallback;
		private final AdvancedAsyncTask mAsyncTask;
		private final String mId;
		private final int numberOfContacts;


		public ContactsBackUpAdapterJob(final IAdapter destinationAdapter, AdvancedAsyncTask asyncTask, final String id,
		                                final int count, final IFileMetadata destinationFileMetadata,
		                                final ISDCallback<IFileMetadata> callback)
		{
			this.mId = id;
			this.mDestinationFileMetadata = destinationFileMetadata;
			this.mAdapter = destinationAdapter;
			this.mCallback = callback;
			this.mAsyncTask = asyncTask;
			this.numberOfContacts = count;
		}

		@Override
		public void execute()
		{

			mAdapter.copyContact(mAsyncTask, mId, numberOfContacts, mDestinationFileMetadata, mCallback);
		}
	}

	/**
	 * Same-adapter copy: marked NOT_STARTED when built, then handed to the adapter's own copyFile.
	 */
	private class CopyFileSameAdapterJob implements IJob
	{

		private final IFileMetadata mOriginalFileMetadata;
		private final IFileMetadata mDestinationFileMetadata;
		private final IAdapter mAdapter;
		private final ISDCallback<IFileMetadata> mCallback;
		private final AdvancedAsyncTask mAsyncTask;

		public CopyFileSameAdapterJob(AdvancedAsyncTask asyncTask, final IFileMetadata originalFileMetadata,
		                              final IFileMetadata destinationFileMetadata, final IAdapter adapter,
		                              final ISDCallback<IFileMetadata> callback)
		{
			this.mOriginalFileMetadata = originalFileMetadata;
			this.mDestinationFileMetadata = destinationFileMetadata;
			this.mAdapter = adapter;
			this.mCallback = callback;
			this.mAsyncTask = asyncTask;

			AdapterUtils.enqueueFilesTransferStatus(mAdapter, mOriginalFileMetadata, FileTransferStatus.NOT_STARTED);
		}

		@Override
		public void execute()
		{
			mAdapter.copyFile(mAsyncTask, mOriginalFileMetadata, mDestinationFileMetadata, mCallback);
		}
	}

	/**
	 * Copies one file or folder between two adapters. Files pass through a local File: provider
	 * adapters hand one over directly, while downloader adapters download into the app cache or
	 * straight into the phone destination, and the file is then uploaded or synced. Folders are
	 * handed to CopyDirectoryDifferentAdapterJob, which builds one of these jobs per child.
	 */
	private class CopyFileDifferentAdapterJob implements IJob
	{

		private final IFileMetadata mOriginalFileMetadata;
		private final IFileMetadata mDestinationFileMetadata;
		private final IAdapter mAdapter;
		private final IAdapter mDestinationAdapter;
		private final CopyOperationTransferStatusType mCopyOperationTransferStatusType;
		private final ISDCallback<IFileMetadata> mCallback;
		private final ICountCallback mCountCallback;
		/**
		 * Refers to this job, for callbacks that need to park it in mEnqueuedJobList.
		 */
		private final CopyFileDifferentAdapterJob mCopyFileDifferentAdapterJob;
		private final AdvancedAsyncTask mAsyncTask;
		private final boolean isDelete;

		/**
		 * Reports download progress for USER copies only. From a phone source the bytes count
		 * against the file size. Otherwise the download is the first half of a doubled total: 50
		 * of 100 bytes downloaded shows 50 of 200.
		 */
		private final IProgressListener mDownloadProgressListener = new IProgressListener()
		{
			@Override
			public void onProgressChange(long transferredBytes, long totalBytes)
			{
				if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER)
				{
					if (mAdapter instanceof PhoneStorageAdapter)
					{
						FileTransferManager.getInstance().setFileTransfer(new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, transferredBytes, totalBytes * 1));
					}
					else
					{
						FileTransferManager.getInstance().setFileTransfer(new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, transferredBytes, totalBytes * 2));
					}
				}
			}
		};

		/**
		 * Progress for downloads written straight into phone storage, USER copies only. A listable
		 * source going to a queryable destination reports raw bytes against the file size; other
		 * non-phone sources use the doubled total, as mDownloadProgressListener does.
		 */
		private final IProgressListener mDownloadToPhoneProgressListener = new IProgressListener()
		{
			@Override
			public void onProgressChange(long transferredBytes, long totalBytes)
			{
				if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER)
				{
					if (mAdapter instanceof PhoneStorageAdapter)
					{
						FileTransferManager.getInstance().setFileTransfer(new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, transferredBytes, totalBytes * 1));
					}
					else if(mDestinationAdapter instanceof IQueryableAdapter && mAdapter instanceof IListableAdapter)
					{
						FileTransferManager.getInstance().setFileTransfer(new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, transferredBytes, totalBytes));
					}
					else
					{
						FileTransferManager.getInstance().setFileTransfer(new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, transferredBytes, totalBytes * 2));
					}
				}
			}
		};

		/**
		 * Upload progress picks up where the download half ended. For a non-phone source, 50 of
		 * 100 bytes uploaded shows 150 of 200, that is 75%. From a phone source there is no
		 * download half, so bytes count against the file size.
		 */
		private final IProgressListener mUploadProgressListener = new IProgressListener()
		{
			@Override
			public void onProgressChange(long transferredBytes, long totalBytes)
			{
				if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER)
				{
					if (mAdapter instanceof PhoneStorageAdapter)
					{
						FileTransferManager.getInstance().setFileTransfer(new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, transferredBytes, totalBytes * 1));
					}
					else
					{
						FileTransferManager.getInstance().setFileTransfer(new FileTransfer(mOriginalFileMetadata, FileTransferStatus.IN_PROGRESS, totalBytes + transferredBytes, totalBytes * 2));
					}
				}
			}
		};

		public CopyFileDifferentAdapterJob(AdvancedAsyncTask asyncTask, final IFileMetadata originalFileMetadata, final IFileMetadata destinationFileMetadata,
		                                   final IAdapter adapter, final IAdapter destinationAdapter,
		                                   final CopyOperationTransferStatusType copyOperationTransferStatusType,
		                                   final ISDCallback<IFileMetadata> callback, final ICountCallback countCallback, boolean isDelete)
		{
			// Inside the anonymous callbacks below, `this` is the callback, so this field gives
			// them the enclosing job.
			this.mCopyFileDifferentAdapterJob = this;

			this.mOriginalFileMetadata = originalFileMetadata;
			this.mDestinationFileMetadata = destinationFileMetadata;
			this.mAdapter = adapter;
			this.mDestinationAdapter = destinationAdapter;
			this.mCopyOperationTransferStatusType = copyOperationTransferStatusType;
			this.mCallback = callback;
			this.mCountCallback = countCallback;
			this.mAsyncTask = asyncTask;
			this.isDelete = isDelete;
			// The count callback is told once per job built. Because a folder's child jobs are
			// built by the directory job, each nested file counts as well.
			if (mCountCallback != null)
				mCountCallback.increment();

			// Only USER copies are marked NOT_STARTED. Plain files and enqueuer folders are marked
			// through the adapter. For other folders every cached descendant is marked, so the
			// transfer list shows each nested file before copying starts.
			if (copyOperationTransferStatusType == CopyOperationTransferStatusType.USER)
			{
				if (mOriginalFileMetadata.getType() != FileType.FOLDER)
				{
					AdapterUtils.enqueueFilesTransferStatus(mAdapter, mOriginalFileMetadata, FileTransferStatus.NOT_STARTED);
				}
				else if(mAdapter instanceof IEnqueuerAdapter)
				{
					AdapterUtils.enqueueFilesTransferStatus(mAdapter, mOriginalFileMetadata, FileTransferStatus.NOT_STARTED);
				}
				else
				{
					SourceCountCursor sourceCountCursor = getDatabase().queryFiles(originalFileMetadata, SortField.ID, SortOrder.ASCENDING, true, null, false);
					List<IFileMetadata> fileMetadataList = DatabaseUtils.fileMetadataCursorToList(sourceCountCursor, true);
					AdapterUtils.enqueueFilesTransferStatus(fileMetadataList, FileTransferStatus.NOT_STARTED);
				}
			}
		}

		@Override
		public void execute()
		{
			// Folders are copied recursively by a directory job
			if (mOriginalFileMetadata.getType() == FileType.FOLDER)
			{
				new CopyDirectoryDifferentAdapterJob(mAsyncTask, mOriginalFileMetadata, mDestinationFileMetadata,
						mAdapter, mDestinationAdapter, mCopyOperationTransferStatusType, mCallback, mCountCallback, isDelete).execute();
			}
			else
			{
				// Provider adapters can hand over a local File at once, so no download is needed.
				if (mAdapter instanceof IFileProviderAdapter)
				{
					fetchFile((IFileProviderAdapter) mAdapter);
				}
				// Downloader adapters must fetch the file before it can be uploaded
				else if (mAdapter instanceof IFileDownloaderAdapter)
				{
					// When the destination is a provider, its File is fetched first to see whether
					// the download can be skipped or written straight into it.
					if (mDestinationAdapter instanceof IFileProviderAdapter)
					{
						((IFileProviderAdapter) mDestinationAdapter).getFile(mDestinationFileMetadata, new ISDCallback<File>()
						{
							@Override
							public void onSuccess(File phoneFile)
							{
								// If the destination File is already a plain file of exactly the
								// source's size, the copy is treated as done and reported with the
								// destination's URI. No transfer status is set on this route.
								if (phoneFile.exists() && !phoneFile.isDirectory() && phoneFile.length() == mOriginalFileMetadata.getSize())
								{
									mCallback.onSuccess(new FileMetadata(mDestinationFileMetadata.getUri(), phoneFile));
									if (isDelete)
									{
										// With isDelete the source is then removed. Queryable
										// adapters delete without a callback; listable ones also
										// drop the source's cached rows on success, and a delete
										// failure is ignored.
										if (mAdapter instanceof IQueryableAdapter)
										{
											((IQueryableAdapter) mAdapter).deleteFile(mOriginalFileMetadata, null);
										}
										else if (mAdapter instanceof IListableAdapter)
										{
											mAdapter.deleteFile(mAsyncTask, mOriginalFileMetadata, new ISDCallback<IFileMetadata>()
											{
												@Override
												public void onSuccess(IFileMetadata deletedFileMetadata)
												{
													getDatabase().deleteFileMetadataRecursively(deletedFileMetadata);
												}

												@Override
												public void onError(Error error)
												{


												}
											});

										}
									}
								}
								else if (mOriginalFileMetadata.getUri().getLastPathSegment().equalsIgnoreCase("sandisk_backup_mapper.txt"))
								{
									// The backup mapper file always goes through the cache temp
									// file, and uploadFile treats it specially by name.
									downloadFile((IFileDownloaderAdapter) mAdapter);
								}
								else
								{
									// The candidate local copy is the destination path plus the
									// source name and the extension taken from the source URI. For
									// example, destination /storage/x/Backup, name photo and a URI
									// ending .jpg give /storage/x/Backup/photo.jpg.
									String fileExtension = FilenameUtils.getExtension(mOriginalFileMetadata.getUri().toString());
									/* If the file already exists in local storage with the same size, use it instead of downloading */
									File localFile = new File(phoneFile.getAbsolutePath() + File.separator + mOriginalFileMetadata.getName() + "." + fileExtension);
									// An existing local file of the same size is reused. Success
									// is reported with a URI built from the destination's scheme
									// and the local path, the source is marked COMPLETE, isDelete
									// is honoured, and the job ends.
									if (localFile.exists() && !localFile.isDirectory() && localFile.length() == mOriginalFileMetadata.getSize())
									{
										Uri localFileUri = mDestinationFileMetadata.getUri();
										// A destination without a URI skips reuse and falls
										// through to the download choice below.
										if (localFileUri != null)
										{
											Uri.Builder mBuilder = new Uri.Builder();
											mBuilder.scheme(localFileUri.getScheme());
											mBuilder.path(localFile.getPath());
											mCallback.onSuccess(new FileMetadata(mBuilder.build(), localFile));
											AdapterUtils.enqueueFilesTransferStatus(mAdapter, mOriginalFileMetadata, FileTransferStatus.COMPLETE);

											if (isDelete)
											{
												if (mAdapter instanceof IQueryableAdapter)
												{
													((IQueryableAdapter) mAdapter).deleteFile(mOriginalFileMetadata, null);
												}
												else if (mAdapter instanceof IListableAdapter)
												{
													mAdapter.deleteFile(mAsyncTask, mOriginalFileMetadata, new ISDCallback<IFileMetadata>()
													{
														@Override
														public void onSuccess(IFileMetadata deletedFileMetadata)
														{
															getDatabase().deleteFileMetadataRecursively(deletedFileMetadata);
														}

														@Override
														public void onError(Error error)
														{


														}
													});

												}
											}
											return;
										}
									}

									// This branch covers destinations other than internal phone
									// storage, except external storage on KitKat or earlier.
									// External storage with write permission downloads through the
									// cache. Otherwise, on KitKat or later, the job is parked in
									// mEnqueuedJobList, marked FAILED for USER copies, and reports
									// an authorization error whose intent asks for document-tree
									// access.
									if (!(mDestinationAdapter instanceof InternalPhoneStorageAdapter)
											&& (!(mDestinationAdapter instanceof ExternalPhoneStorageAdapter) || (SystemUtils.isKitKatOrAbove() && !SystemUtils.isKitKat())))
									{
										if (mDestinationAdapter instanceof ExternalPhoneStorageAdapter && ((ExternalPhoneStorageAdapter) mDestinationAdapter).hasWritePermissions())
										{
											downloadFile((IFileDownloaderAdapter) mAdapter);
										}
										else if (SystemUtils.isKitKatOrAbove())
										{
											// Created on first use as a copy-on-write list, which
											// onMessageEvent drains while iterating.
											if (mEnqueuedJobList == null)
											{
												mEnqueuedJobList = new CopyOnWriteArrayList<CopyFileDifferentAdapterJob>();
											}
											if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER)
											{
												AdapterUtils.enqueueFilesTransferStatus(mAdapter, mOriginalFileMetadata, FileTransferStatus.FAILED);
											}
											mEnqueuedJobList.add(mCopyFileDifferentAdapterJob);
											mCopyFileDifferentAdapterJob.mCallback.onError(ErrorFactory.getNeedsAuthorizationError(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PERMISSIONS_REQUEST_CODE));
										}
									}
									else if (mCopyOperationTransferStatusType != null && mCopyOperationTransferStatusType == CopyOperationTransferStatusType.RESTORE)
									{
										// For internal phone storage, or external storage on
										// KitKat or earlier, RESTORE copies still go through the
										// cache temp file and an upload.
										downloadFile((IFileDownloaderAdapter) mAdapter);
									}
									else
									{
										// Other copies download straight into localFile inside the
										// destination folder, skipping the temp file and the
										// upload.
										downloadFileDirectlyToLocalStorage((IFileDownloaderAdapter) mAdapter, localFile);
									}
								}
							}

							@Override
							public void onError(com.valtalix.mz.backend.model.error.Error error)
							{
								// If the destination File can't be obtained, the copy falls back
								// to the temp-file download.
								downloadFile((IFileDownloaderAdapter) mAdapter);
							}
						});
					}
					else
					{
						// Any destination that isn't a provider gets the temp-file download
						// followed by an upload.
						downloadFile((IFileDownloaderAdapter) mAdapter);
					}
				}
				else
				{
					// A source that is neither a provider nor a downloader can't be copied between
					// adapters.
					mCallback.onError(ErrorFactory.getFileDownloadGenericError());
				}
			}
		}

		private void fetchFile(IFileProviderAdapter fileProviderAdapter)
		{
			// The provider's local File goes straight to uploadFile, and a failure reaches
			// mCallback unchanged.
			fileProviderAdapter.getFile(mOriginalFileMetadata, new ISDCallback<File>()
			{
				@Override
				public void onSuccess(File response)
				{
					uploadFile(response);
				}

				@Override
				public void onError(com.valtalix.mz.backend.model.error.Error error)
				{
					mCallback.onError(error);
				}
			});
		}

		private void downloadFile(IFileDownloaderAdapter adapter)
		{
			// A cache temp file of the source's exact, non-zero size is reused without downloading
			// again.
			final File tempFile = getTempFile();

			if (tempFile.exists() && tempFile.length() > 0 && tempFile.length() == mOriginalFileMetadata.getSize())
			{
				uploadFile(tempFile);
			}
			else
			{
				// The temp file is created empty before the adapter writes into it.
				if (!tempFile.exists())
				{
					try
					{
						tempFile.createNewFile();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// If the temp file cannot be created, the job stops and reports an error
						// to the callback.
						mCallback.onError(ErrorFactory.getCopyStreamGenericError());
						return;
					}
				}

				// A task cancelled at this point returns without calling any callback.
				if (!mAsyncTask.isCancelled())
				{

					adapter.downloadFile(mAsyncTask, mOriginalFileMetadata, tempFile, mDownloadProgressListener, new ISDCallback<IFileMetadata>()
					{
						@Override
						public void onSuccess(IFileMetadata response)
						{
							uploadFile(tempFile);
						}

						@Override
						public void onError(Error error)
						{
							if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER)
							{

								AdapterUtils.enqueueFilesTransferStatus(mAdapter, mOriginalFileMetadata, FileTransferStatus.FAILED);

							}
							// A failed download deletes the temp file, so the next attempt starts
							// from an empty file.
							tempFile.delete();

							mCallback.onError(error);
						}
					});
				}
			}
		}

		private void downloadFileDirectlyToLocalStorage(IFileDownloaderAdapter adapter, final File originalLocalFile)
		{
			// A null target returns without calling any callback.
			if (originalLocalFile == null)
			{
				return;
			}

			// Follows the same reuse rule as downloadFile, but a reused file is uploaded to the
			// destination adapter rather than synced.
			if (originalLocalFile.exists() && originalLocalFile.length() > 0 && originalLocalFile.length() == mOriginalFileMetadata.getSize())
			{
				uploadFile(originalLocalFile);
			}
			else
			{
				if (!originalLocalFile.exists())
				{
					try
					{
						originalLocalFile.createNewFile();
					}
					catch (IOException e)
					{
						// As in the temp-file route, a failure to create the file is reported to
						// the callback here.
						mCallback.onError(ErrorFactory.getCopyStreamGenericError());
						e.printStackTrace();
						return;
					}
				}

				if (!mAsyncTask.isCancelled())
				{
					adapter.downloadFile(mAsyncTask, mOriginalFileMetadata, originalLocalFile, mDownloadToPhoneProgressListener, new ISDCallback<IFileMetadata>()
					{
						@Override
						public void onSuccess(IFileMetadata response)
						{
							// The new metadata takes the destination adapter's scheme and the
							// local file path. syncFile is given FileAction.COPY_TO and a
							// SyncedFileActionResponseCallback that carries this metadata and
							// mCallback. The cast needs a PhoneStorageAdapter destination; execute
							// takes this route only for internal or external phone storage.
							final FileMetadata finalDestinationMetadata = new FileMetadata(UriUtils.buildUri(mDestinationAdapter.getScheme(), originalLocalFile), originalLocalFile);

							((PhoneStorageAdapter) mDestinationAdapter).syncFile(originalLocalFile,
									new SyncedFileActionResponseCallback(finalDestinationMetadata, mCallback), FileAction.COPY_TO);
							if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER)
							{
								AdapterUtils.enqueueFilesTransferStatus(mAdapter, mOriginalFileMetadata, FileTransferStatus.COMPLETE);
							}

							if (isDelete)
							{
								if (mAdapter instanceof IQueryableAdapter)
								{
									((IQueryableAdapter) mAdapter).deleteFile(mOriginalFileMetadata, null);
								}
								else if (mAdapter instanceof IListableAdapter)
								{
									mAdapter.deleteFile(mAsyncTask, mOriginalFileMetadata, new ISDCallback<IFileMetadata>()
									{
										@Override
										public void onSuccess(IFileMetadata deletedFileMetadata)
										{
											getDatabase().deleteFileMetadataRecursively(deletedFileMetadata);
										}

										@Override
										public void onError(Error error)
										{


										}
									});

								}
							}
						}

						@Override
						public void onError(Error error)
						{
							if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER)
							{

								AdapterUtils.enqueueFilesTransferStatus(mAdapter, mOriginalFileMetadata, FileTransferStatus.FAILED);
							}
							// On failure the partly written file is removed from the destination
							// folder.
							originalLocalFile.delete();

							mCallback.onError(error);
						}
					});
				}
			}
		}

		/**
		 * Cancellation is checked before the stream is opened and again just before the upload. A
		 * cancelled task returns without calling any callback.
		 */
		private void uploadFile(final File tempFile)
		{
			FileInputStream fis = null;

			try
			{
				if (mAsyncTask.isCancelled())
				{
					return;
				}

				// A missing file fails the copy, and USER copies are also marked FAILED.
				if (!tempFile.exists())
				{
					if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER)
					{
						AdapterUtils.enqueueFilesTransferStatus(mAdapter, mOriginalFileMetadata, FileTransferStatus.FAILED);
					}

					mCallback.onError(ErrorFactory.getFileUploadGenericError());

					return;
				}

				fis = new FileInputStream(tempFile);
				String originalFileExtension = null;
				// For the backup mapper file, the file's own name is passed in the argument named
				// originalFileExtension; every other file passes null.
				if (mOriginalFileMetadata.getUri().getLastPathSegment().equalsIgnoreCase("sandisk_backup_mapper.txt"))
				{
					originalFileExtension = tempFile.getName();
				}
				final String finalOriginalFileExtension = originalFileExtension;
				// True only for a temp file directly in the app cache directory that isn't the
				// mapper file. Only then is the file deleted after a successful upload, so files
				// written straight into destination folders are kept.
				final boolean isTargetCacheDir = tempFile.getParentFile().getPath().equalsIgnoreCase(BaseApp.getContext().getCacheDir().getPath()) && finalOriginalFileExtension == null;

				if (mAsyncTask.isCancelled())
				{
					return;
				}

				// fis is closed in the finally block as soon as this call returns, so the
				// destination adapter must read the stream before returning.
				mDestinationAdapter.uploadFile(mAsyncTask, tempFile, mOriginalFileMetadata, mDestinationFileMetadata, originalFileExtension, fis, tempFile.length(),
						mUploadProgressListener, new ISDCallback<IFileMetadata>()
						{
							@Override
							public void onSuccess(IFileMetadata response)
							{
								// Success is reported first; the source is then marked COMPLETE
								// and, with isDelete, deleted.
								mCallback.onSuccess(response);

								if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER)
								{
									AdapterUtils.enqueueFilesTransferStatus(mAdapter, mOriginalFileMetadata, FileTransferStatus.COMPLETE);
								}

								if (isDelete)
								{
									if (mAdapter instanceof IQueryableAdapter)
									{
										((IQueryableAdapter) mAdapter).deleteFile(mOriginalFileMetadata, null);
									}
									else if (mAdapter instanceof IListableAdapter)
									{
										mAdapter.deleteFile(mAsyncTask, mOriginalFileMetadata, new ISDCallback<IFileMetadata>()
										{
											@Override
											public void onSuccess(IFileMetadata deletedFileMetadata)
											{
												getDatabase().deleteFileMetadataRecursively(deletedFileMetadata);
											}

											@Override
											public void onError(Error error)
											{

											}
										});

									}
								}

								if (isTargetCacheDir)
								{
									tempFile.delete();
								}
							}

							@Override
							public void onError(Error error)
							{
								// An authorization error leaves the transfer status unchanged,
								// while other errors mark USER copies FAILED. In both cases
								// mCallback receives the error.
								if (!(error instanceof NeedsExternalAuthorizationError))
								{
									if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER)
									{
										AdapterUtils.enqueueFilesTransferStatus(mAdapter, mOriginalFileMetadata, FileTransferStatus.FAILED);
									}
								}

								mCallback.onError(error);
							}
						});
			}
			catch (Exception e)
			{
				// Only user-visible copies are marked failed in the transfer list. Every copy
				// reports the exception to the callback.
				if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER)
				{
					AdapterUtils.enqueueFilesTransferStatus(mAdapter, mOriginalFileMetadata, FileTransferStatus.FAILED);
				}
				mCallback.onError(ErrorFactory.getFileUploadGenericError());

				e.printStackTrace();
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					IOUtils.closeQuietly(fis);
				}
			}
		}

		/**
		 * The name joins the source scheme, _file_, the adapter's id for the file and the URI's
		 * extension: scheme cloud, id 42 and a .pdf URI give cloud_file_42.pdf in the cache
		 * directory. The same source file always maps to the same name, which is what lets
		 * downloadFile reuse an earlier download. A URI without an extension leaves a trailing
		 * dot.
		 */
		private File getTempFile()
		{
			String tempFileName = mAdapter.getScheme() + "_file_" + mAdapter.getId(mOriginalFileMetadata);
			String extension = FilenameUtils.getExtension(mOriginalFileMetadata.getUri().toString());
			String fileName = tempFileName + "." + extension;
			File cacheDirectory = BaseApp.getContext().getCacheDir();
			return new File(cacheDirectory, fileName);
		}
	}

	/**
	 * Creates the folder at the destination, lists the source folder's children, and copies each
	 * child with a new CopyFileDifferentAdapterJob, which comes back here for subfolders.
	 */
	private class CopyDirectoryDifferentAdapterJob implements IJob
	{

		private final IFileMetadata mOriginalFileMetadata;
		private final IFileMetadata mDestinationFileMetadata;
		private final IAdapter mAdapter;
		private final IAdapter mDestinationAdapter;
		private final CopyOperationTransferStatusType mCopyOperationTransferStatusType;
		private final ISDCallback<IFileMetadata> mCallback;
		private final ICountCallback mCountCallback;
		private final AdvancedAsyncTask mAsyncTask;
		private final boolean isDelete;

		public CopyDirectoryDifferentAdapterJob(AdvancedAsyncTask asyncTask, final IFileMetadata originalFileMetadata, final IFileMetadata destinationFileMetadata,
		                                        final IAdapter adapter, final IAdapter destinationAdapter,
		                                        final CopyOperationTransferStatusType copyOperationTransferStatusType,
		                                        final ISDCallback<IFileMetadata> callback, final ICountCallback countCallback, boolean isDelete)
		{
			this.mOriginalFileMetadata = originalFileMetadata;
			this.mDestinationFileMetadata = destinationFileMetadata;
			this.mAdapter = adapter;
			this.mDestinationAdapter = destinationAdapter;
			this.mCopyOperationTransferStatusType = copyOperationTransferStatusType;
			this.mCallback = callback;
			this.mCountCallback = countCallback;
			this.mAsyncTask = asyncTask;
			this.isDelete = isDelete;
		}

		private void copyFiles(List<IFileMetadata> fileMetadataList, IFileMetadata folder)
		{
			for (IFileMetadata fileMetadata : fileMetadataList)
			{
				// Each child job is built and run at once, so its NOT_STARTED marking and count
				// increment happen just before it starts. After cancellation the remaining
				// children are skipped.
				if (!mAsyncTask.isCancelled())
					new CopyFileDifferentAdapterJob(mAsyncTask, fileMetadata, folder, mAdapter, mDestinationAdapter,
							mCopyOperationTransferStatusType, mCallback, mCountCallback, isDelete).execute();
			}
		}

		@Override
		public void execute()
		{
			// The new folder takes the last path segment of the source URI as its name.
			mDestinationAdapter.createFile(mDestinationFileMetadata, mOriginalFileMetadata.getUri().getLastPathSegment(), new ISDCallback<IFileMetadata>()
			{
				@Override
				public void onSuccess(final IFileMetadata createdFolder)
				{
					switch (mCopyOperationTransferStatusType)
					{
						case USER:
							// For USER copies the folder's own entry is set COMPLETE as soon as
							// the folder exists.
							FileTransferManager.getInstance().setFileTransfer(new FileTransfer(mOriginalFileMetadata, FileTransferStatus.COMPLETE));
							break;
						default:
							break;
					}

					// Passing true caches the created folder under the destination with the
					// current time.
					syncFileMetadata(mDestinationAdapter, mDestinationFileMetadata, createdFolder, true);

					ISDCallback<List<IFileMetadata>> listCallback = new ISDCallback<List<IFileMetadata>>()
					{
						@Override
						public void onSuccess(List<IFileMetadata> fileMetadataList)
						{
							copyFiles(fileMetadataList, createdFolder);
							// The folder is reported after copyFiles returns; children handled
							// asynchronously by their adapters may still be running at that point.
							mCallback.onSuccess(createdFolder);
						}

						@Override
						public void onError(Error error)
						{
							mCallback.onError(error);
						}
					};

					ISDCallback<SourceCountCursor> queryCallback = new ISDCallback<SourceCountCursor>()
					{
						@Override
						public void onSuccess(SourceCountCursor queriedFileMetadataCursor)
						{
							List<IFileMetadata> fileMetadataList = DatabaseUtils.fileMetadataCursorToList(queriedFileMetadataCursor, true);
							copyFiles(fileMetadataList, createdFolder);
							mCallback.onSuccess(createdFolder);
						}

						@Override
						public void onError(Error error)
						{
							mCallback.onError(error);
						}
					};

					// Listable sources are asked for their children directly. Queryable sources
					// are queried by name with the flag false, as in listFiles rather than
					// listFilesRecursively, so subfolders are reached through the job recursion.
					if (mAdapter instanceof IListableAdapter)
					{
						IListableAdapter listableAdapter = (IListableAdapter) mAdapter;
						listableAdapter.listFiles(mOriginalFileMetadata, listCallback);
					}
					else if (mAdapter instanceof IQueryableAdapter)
					{
						IQueryableAdapter queryableAdapter = (IQueryableAdapter) mAdapter;
						queryableAdapter.queryFiles(mOriginalFileMetadata, SortField.NAME, SortOrder.ASCENDING, false, null, false, queryCallback);
					}

				}

				@Override
				public void onError(Error error)
				{
					// An already-exists error that carries the existing folder is handled as a
					// success, so the copy merges into that folder. The error message is compared
					// with the factory's message, ignoring case.
					if (error != null && !TextUtils.isEmpty(error.getMessage()) && error.getMessage().equalsIgnoreCase(ErrorFactory.getFileAlreadyExistsError().getMessage()))
					{
						IFileMetadata createdFolder = error.getFileMetadata();
						if (createdFolder == null)
						{
							mCallback.onError(error);
						}
						else
						{
							onSuccess(createdFolder);
						}
					}
					else
					{
						mCallback.onError(error);
					}
				}
			});
		}
	}

	/**
	 * Resumes jobs parked for SD card access once the folder picker's result arrives. It proceeds
	 * unless both lists exist and are empty, and only for PERMISSIONS_REQUEST_CODE. The work runs
	 * on the AdvancedAsyncTask thread pool, off the thread that delivered the event.
	 */
	@Subscribe
	public void onMessageEvent(final OnActivityResultEvent event)
	{
		if (mEnqueuedMoveJobList == null || !mEnqueuedMoveJobList.isEmpty() || mEnqueuedJobList == null || !mEnqueuedJobList.isEmpty())
		{
			if (event.getRequestCode() == PERMISSIONS_REQUEST_CODE)
			{
				new AdvancedAsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... voids)
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						{
							com.valtalix.mz.backend.model.error.Error error = null;
							if (event.getResultCode() == Activity.RESULT_OK)
							{
								Uri treeUri = event.getResultData().getData();
								// The grant is kept only when the user picked the root of a tree.
								// The URI is saved, and read and write access are granted and made
								// persistable, so they outlast a restart.
								if (SDCardPermissionUtils.isTreeUriRoot(treeUri))
								{
									PreferencesManager.setSDCardTreeUri(treeUri);
									BaseApp.getContext().grantUriPermission(BaseApp.getContext().getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
									BaseApp.getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								}
								else
								{
									// Any other tree, or a cancelled picker, becomes the error
									// that every parked job receives.
									error = ErrorFactory.getDidNotPickSDCardRootAuthorizationError();
								}
							}
							else
							{
								error = ErrorFactory.getCanceledSDCardAuthorizationError();
							}

							// Copy jobs come first. When both lists hold jobs, the parked moves
							// wait for a later result.
							if (mEnqueuedJobList != null && mEnqueuedJobList.size() > 0)
							{
								// Removing while iterating works because a CopyOnWriteArrayList
								// iterator walks a snapshot. Each job is removed before it runs,
								// so a job that parks itself again lands in the live list, not in
								// this pass.
								for (CopyFileDifferentAdapterJob job : mEnqueuedJobList)
								{
									mEnqueuedJobList.remove(job);
									if (error == null)
									{
										// Re-running repeats execute from the start, including the
										// destination checks.
										job.execute();
									}
									else
									{
										if (job.mCopyOperationTransferStatusType == CopyOperationTransferStatusType.USER)
										{
											AdapterUtils.enqueueFilesTransferStatus(job.mAdapter, job.mOriginalFileMetadata, FileTransferStatus.FAILED);
										}
										job.mCallback.onError(error);
									}
								}
							}
							else if (mEnqueuedMoveJobList != null && !mEnqueuedMoveJobList.isEmpty())
							{
								for (IJob job : mEnqueuedMoveJobList)
								{
									mEnqueuedMoveJobList.remove(job);
									if (error == null)
									{
										job.execute();
									}
									else
									{
										if (job instanceof MoveFileSameAdapterJob)
										{
											((MoveFileSameAdapterJob) job).mCallback.onError(error);
										}
										else if (job instanceof MoveDirectoryDifferentAdapterJob)
										{
											((MoveDirectoryDifferentAdapterJob) job).mCallback.onError(error);
										}
										else if (job instanceof MoveFileDifferentAdapterJob)
										{
											((MoveFileDifferentAdapterJob) job).mCallback.onError(error);
										}
									}

								}
								// The move list is set to null once drained, so the next move
								// creates it afresh.
								if (mEnqueuedMoveJobList.isEmpty())
								{
									mEnqueuedMoveJobList = null;
								}
							}
						}
						return null;
					}
				}.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
			}
		}
	}

	/**
	 * Exceptions thrown while starting the request are printed and otherwise dropped; failures
	 * reported later go to HandledErrorEventCallback.
	 */
	public void getMemorySourceAndDetailInformation(final String id, IFileMetadata fileMetadata)
	{
		try
		{
			IAdapter adapter = getAdapterForFile(fileMetadata);

			if (adapter != null)
			{
				ISDCallback<MemoryDetailAndInformation> callback = new HandledErrorEventCallback<MemoryDetailAndInformation>(id)
				{
					@Override
					public void onSuccess(MemoryDetailAndInformation memoryDetailAndInformation)
					{
						EventBus.getDefault().post(new MemoryDetailAndInformationEvent(id, memoryDetailAndInformation));
					}
				};
				adapter.getMemoryInformationAndDetail(callback);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Any exception, such as a null fileMetadata or a null URI, is swallowed and yields null, so
	 * callers treat it like an unknown scheme.
	 */
	private IAdapter getAdapterForFile(IFileMetadata fileMetadata)
	{
		IAdapter adapter = null;
		try
		{
			adapter = getAdapterForFileMetadataUri(fileMetadata.getUri());
		}
		catch (Exception ex)
		{

		}
		return adapter;
	}

	/**
	 * Same rule as getAdapterForFile, but the search runs over the social media adapters.
	 */
	private IAdapter getAdapterForSocialMediaFile(IFileMetadata fileMetadata)
	{
		IAdapter adapter = null;
		try
		{
			adapter = getAdapterForSocialMediaFileMetadataUri(fileMetadata.getUri());
		}
		catch (Exception ex)
		{

		}
		return adapter;
	}

	/**
	 * Matches the scheme ignoring case, and the first adapter in the list wins. A URI with no
	 * scheme matches nothing and gives null.
	 */
	private IAdapter getAdapterForFileMetadataUri(Uri fileMetadataUri)
	{
		String fileMetaDataScheme = fileMetadataUri.getScheme();

		for (IAdapter adapter : mAdapters)
		{
			if (adapter.getScheme().equalsIgnoreCase(fileMetaDataScheme))
			{
				return adapter;
			}
		}

		return null;
	}

	private IAdapter getAdapterForSocialMediaFileMetadataUri(Uri fileMetadataUri)
	{
		String fileMetaDataScheme = fileMetadataUri.getScheme();

		for (IAdapter adapter : mSocialMediaAdapters)
		{
			if (adapter.getScheme().equalsIgnoreCase(fileMetaDataScheme))
			{
				return adapter;
			}
		}

		return null;
	}

	/**
	 * Creates the helper on the first call and returns the same one afterwards.
	 */
	public DatabaseHelper getDatabase()
	{
		if (mDatabaseHelper == null)
		{
			mDatabaseHelper = new DatabaseHelper();
		}

		return mDatabaseHelper;
	}

	/**
	 * Uses the same routing as getMemorySourceDetailInformation but returns the list instead of
	 * posting it. The result is null when the adapter is missing or is neither queryable nor
	 * listable.
	 */
	public List<MemoryDetailInformation> getMemorySourceInformationDetatils(IFileMetadata fileMetadata)
	{
		List<MemoryDetailInformation> list = null;
		IAdapter adapter = getAdapterForFile(fileMetadata);
		if (adapter != null && (adapter instanceof IQueryableAdapter || adapter instanceof IListableAdapter))
		{
			if (adapter instanceof IQueryableAdapter)
			{
				list = ((IQueryableAdapter) adapter).queryMemorySourceInformation(fileMetadata);
			}
			else
			{
				list = DatabaseUtils.memoryDetailInformationCursorToList(mDatabaseHelper.queryMemorySourceInformation(fileMetadata), true);
			}
		}
		return list;
	}

	/**
	 * Counts through the database for both queryable and listable sources, and returns 0 for
	 * anything else.
	 */
	public long getMemorySourceFileCount(IFileMetadata fileMetadata)
	{
		IAdapter adapter = getAdapterForFile(fileMetadata);
		if (adapter != null && (adapter instanceof IQueryableAdapter || adapter instanceof IListableAdapter))
		{
			return getDatabase().queryFiles(fileMetadata);
		}
		return 0L;
	}

	public long getFavoriteFilesCount()
	{
		return getDatabase().getFavoriteFilesCount();
	}

	/**
	 * Claims a name for a child only while the name is still free and the child's last path
	 * segment equals it, ignoring case, and returns true only then. With children Photos and
	 * photos, the first takes Photos and the second is ignored, so each name is counted at most
	 * once.
	 */
	private boolean checkForFileMetadata(HashMap<String, IFileMetadata> fileMetadataHashMap, IFileMetadata childFileMetadata, String pathSegment)
	{
		if (fileMetadataHashMap.get(pathSegment) == null)
		{
			if (childFileMetadata.getUri().getLastPathSegment().equalsIgnoreCase(pathSegment))
			{
				fileMetadataHashMap.put(pathSegment, childFileMetadata);
				return true;
			}
		}
		return false;
	}

	/**
	 * Inserts a root row only when none exists, so an existing row and its timestamp are left as
	 * they are. The Long.MIN_VALUE argument matches what syncFileMetadata stores for items without
	 * a timestamp.
	 */
	private void tryStoreRoot(FileRootMetadata fileRootMetadata)
	{
		if (getDatabase().fetchCacheItem(fileRootMetadata.getUri()) == null)
		{
			getDatabase().insertCacheItem(new CacheItem(fileRootMetadata, Long.MIN_VALUE));
		}
	}

	/**
	 * Handles one queued segment per step. It lists the current folder's children, directly for
	 * listable adapters and as folders only for queryable ones, and the list overload then finds
	 * or creates the segment and recurses into it. Once the queue is empty it moves on to the type
	 * subfolders. The queue is consumed as it goes, so each setup call needs a fresh one.
	 */
	private void createBackupPath(final IAdapter adapter, final IFileMetadata fileMetadata, final Queue<String> pathSegments, final ISDCallback<BackupFileMetadata> callback)
	{
		if (pathSegments.isEmpty())
		{
			createSubfolders(adapter, fileMetadata, callback);
		}
		else
		{
			final String pathSegment = pathSegments.poll();

			ISDCallback<List<IFileMetadata>> listCallback = new ISDCallback<List<IFileMetadata>>()
			{
				@Override
				public void onSuccess(List<IFileMetadata> response)
				{
					createBackupPath(adapter, fileMetadata, pathSegments, pathSegment, response, callback);
				}

				@Override
				public void onError(com.valtalix.mz.backend.model.error.Error error)
				{
					callback.onError(error);
				}
			};

			ISDCallback<SourceCountCursor> queryCallback = new ISDCallback<SourceCountCursor>()
			{
				@Override
				public void onSuccess(SourceCountCursor response)
				{
					List<IFileMetadata> fileMetadataList = DatabaseUtils.fileMetadataCursorToList(response, true);
					createBackupPath(adapter, fileMetadata, pathSegments, pathSegment, fileMetadataList, callback);
				}

				@Override
				public void onError(com.valtalix.mz.backend.model.error.Error error)
				{
					callback.onError(error);
				}
			};

			// An adapter that is neither listable nor queryable receives no call, so the callback
			// never fires.
			if (adapter instanceof IListableAdapter)
			{
				IListableAdapter listableAdapter = (IListableAdapter) adapter;
				listableAdapter.listFiles(fileMetadata, listCallback);
			}
			else if (adapter instanceof IQueryableAdapter)
			{
				IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;
				queryableAdapter.queryFiles(fileMetadata, SortField.NAME, SortOrder.ASCENDING, false, FileType.FOLDER, false, queryCallback);
			}
		}
	}

	/**
	 * Same walk as createBackupPath, ending in the social media subfolders, with the same rule
	 * that the queue is consumed.
	 */
	private void createSocialMediaBackupPath(final IAdapter adapter, final IFileMetadata fileMetadata, final Queue<String> pathSegments, final ISDCallback<SocialMediaBackupFileMetadata> callback)
	{
		if (pathSegments.isEmpty())
		{
			createSocialMediaSubfolders(adapter, fileMetadata, callback);
		}
		else
		{
			final String pathSegment = pathSegments.poll();

			ISDCallback<List<IFileMetadata>> listCallback = new ISDCallback<List<IFileMetadata>>()
			{
				@Override
				public void onSuccess(List<IFileMetadata> response)
				{
					createSocialMediaBackupPath(adapter, fileMetadata, pathSegments, pathSegment, response, callback);
				}

				@Override
				public void onError(com.valtalix.mz.backend.model.error.Error error)
				{
					callback.onError(error);
				}
			};

			ISDCallback<SourceCountCursor> queryCallback = new ISDCallback<SourceCountCursor>()
			{
				@Override
				public void onSuccess(SourceCountCursor response)
				{
					List<IFileMetadata> fileMetadataList = DatabaseUtils.fileMetadataCursorToList(response, true);
					createSocialMediaBackupPath(adapter, fileMetadata, pathSegments, pathSegment, fileMetadataList, callback);
				}

				@Override
				public void onError(com.valtalix.mz.backend.model.error.Error error)
				{
					callback.onError(error);
				}
			};

			if (adapter instanceof IListableAdapter)
			{
				IListableAdapter listableAdapter = (IListableAdapter) adapter;
				listableAdapter.listFiles(fileMetadata, listCallback);
			}
			else if (adapter instanceof IQueryableAdapter)
			{
				IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;
				queryableAdapter.queryFiles(fileMetadata, SortField.NAME, SortOrder.ASCENDING, false, FileType.FOLDER, false, queryCallback);
			}
		}
	}

	/**
	 * Lists the finished backup folder and passes its children on to the subfolder step.
	 */
	private void createSocialMediaSubfolders(final IAdapter adapter, final IFileMetadata fileMetadata, final ISDCallback<SocialMediaBackupFileMetadata> callback)
	{
		ISDCallback<List<IFileMetadata>> listCallback = new ISDCallback<List<IFileMetadata>>()
		{
			@Override
			public void onSuccess(List<IFileMetadata> response)
			{
				createSocialMediaSubfolders(adapter, fileMetadata, response, callback);
			}

			@Override
			public void onError(com.valtalix.mz.backend.model.error.Error error)
			{
				callback.onError(error);
			}
		};

		ISDCallback<SourceCountCursor> queryCallback = new ISDCallback<SourceCountCursor>()
		{
			@Override
			public void onSuccess(SourceCountCursor response)
			{
				List<IFileMetadata> fileMetadataList = DatabaseUtils.fileMetadataCursorToList(response, true);
				createSocialMediaSubfolders(adapter, fileMetadata, fileMetadataList, callback);
			}

			@Override
			public void onError(com.valtalix.mz.backend.model.error.Error error)
			{
				callback.onError(error);
			}
		};

		if (adapter instanceof IListableAdapter)
		{
			IListableAdapter listableAdapter = (IListableAdapter) adapter;
			listableAdapter.listFiles(fileMetadata, listCallback);
		}
		else if (adapter instanceof IQueryableAdapter)
		{
			IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;
			queryableAdapter.queryFiles(fileMetadata, SortField.NAME, SortOrder.ASCENDING, false, FileType.FOLDER, false, queryCallback);
		}
	}

	/**
	 * Reuses the first child whose last segment matches the wanted name, ignoring case, after
	 * caching it; otherwise the folder is created. Unlike createBackupPath, any create error,
	 * already-exists included, ends the walk with that error.
	 */
	private void createSocialMediaBackupPath(final IAdapter adapter, final IFileMetadata fileMetadata, final Queue<String> pathSegments, final String pathSegment, final List<IFileMetadata> fileMetadataList, final ISDCallback<SocialMediaBackupFileMetadata> callback)
	{
		if (fileMetadataList != null)
		{
			for (IFileMetadata childFileMetadata : fileMetadataList)
			{
				if (childFileMetadata.getUri().getLastPathSegment().equalsIgnoreCase(pathSegment))
				{
					syncFileMetadata(adapter, fileMetadata, childFileMetadata, false);
					createSocialMediaBackupPath(adapter, childFileMetadata, pathSegments, callback);
					return;
				}
			}
		}

		adapter.createFile(fileMetadata, pathSegment, new ISDCallback<IFileMetadata>()
		{
			@Override
			public void onSuccess(IFileMetadata createdFolder)
			{
				syncFileMetadata(adapter, fileMetadata, createdFolder, false);
				createSocialMediaBackupPath(adapter, createdFolder, pathSegments, callback);
			}

			@Override
			public void onError(com.valtalix.mz.backend.model.error.Error error)
			{
				callback.onError(error);
			}
		});
	}

	/**
	 * Finds or creates one path segment, then continues from the chosen folder with the rest of
	 * the queue. A null listing goes straight to creating the folder.
	 */
	private void createBackupPath(final IAdapter adapter, final IFileMetadata fileMetadata, final Queue<String> pathSegments, final String pathSegment, final List<IFileMetadata> fileMetadataList, final ISDCallback<BackupFileMetadata> callback)
	{
		if (fileMetadataList != null)
		{
			for (IFileMetadata childFileMetadata : fileMetadataList)
			{
				if (childFileMetadata.getUri().getLastPathSegment().equalsIgnoreCase(pathSegment))
				{
					syncFileMetadata(adapter, fileMetadata, childFileMetadata, false);
					createBackupPath(adapter, childFileMetadata, pathSegments, callback);
					return;
				}
			}
		}
		adapter.createFile(fileMetadata, pathSegment, new ISDCallback<IFileMetadata>()
		{
			@Override
			public void onSuccess(IFileMetadata createdFolder)
			{
				syncFileMetadata(adapter, fileMetadata, createdFolder, false);
				createBackupPath(adapter, createdFolder, pathSegments, callback);
			}

			@Override
			public void onError(com.valtalix.mz.backend.model.error.Error error)
			{
				// An already-exists error carrying the folder is treated as a successful create,
				// so the walk continues through that folder; without the folder the walk fails.
				if (error != null && !TextUtils.isEmpty(error.getMessage()) && error.getMessage().equalsIgnoreCase(ErrorFactory.getFileAlreadyExistsError().getMessage()))
				{
					IFileMetadata createdFolder = error.getFileMetadata();
					if (createdFolder == null)
					{
						callback.onError(error);
					}
					else
					{
						onSuccess(createdFolder);
					}
				}
				else
				{
					callback.onError(error);
				}
			}
		});
	}

	/**
	 * Lists the backup folder, folders only for queryable adapters, and hands the children to
	 * createSubFolders.
	 */
	private void createSubfolders(final IAdapter adapter, final IFileMetadata fileMetadata, final ISDCallback<BackupFileMetadata> callback)
	{
		ISDCallback<List<IFileMetadata>> listCallback = new ISDCallback<List<IFileMetadata>>()
		{
			@Override
			public void onSuccess(List<IFileMetadata> response)
			{
				createSubFolders(adapter, fileMetadata, response, callback);
			}
			
			@Override
			public void onError(com.valtalix.mz.backend.model.error.Error error)
			{
				callback.onError(error);
			}
		};

		ISDCallback<SourceCountCursor> queryCallback = new ISDCallback<SourceCountCursor>()
		{
			@Override
			public void onSuccess(SourceCountCursor response)
			{
				List<IFileMetadata> fileMetadataList = DatabaseUtils.fileMetadataCursorToList(response, true);
				createSubFolders(adapter, fileMetadata, fileMetadataList, callback);
			}

			@Override
			public void onError(com.valtalix.mz.backend.model.error.Error error)
			{
				callback.onError(error);
			}
		};

		if (adapter instanceof IListableAdapter)
		{
			IListableAdapter listableAdapter = (IListableAdapter) adapter;
			listableAdapter.listFiles(fileMetadata, listCallback);
		}
		else if (adapter instanceof IQueryableAdapter)
		{
			IQueryableAdapter queryableAdapter = (IQueryableAdapter) adapter;
			queryableAdapter.queryFiles(fileMetadata, SortField.NAME, SortOrder.ASCENDING, false, FileType.FOLDER, false, queryCallback);
		}
	}

	/**
	 * Matches existing children to the three source names, then creates the missing folders and
	 * waits for all creates before reporting. A failed create only counts down, which leaves that
	 * entry null in the result.
	 */
	private void createSocialMediaSubfolders(final IAdapter adapter, final IFileMetadata fileMetadata, final List<IFileMetadata> fileMetadataList, final ISDCallback<SocialMediaBackupFileMetadata> callback)
	{
		final HashMap<String, IFileMetadata> fileMetadataHashMap = new HashMap<String, IFileMetadata>();
		String[] fileMetaDataArray = {"Facebook", "Instagram", "Picasa"};

		// Starts at 3 and drops once for each name already present, e.g. one existing folder
		// leaves 2 creates to wait for.
		int socialMediaSourceBackupCount = fileMetaDataArray.length;
		for (final IFileMetadata childFileMetadata : fileMetadataList)
		{
			for (String socialMediaSource : fileMetaDataArray)
			{
				if (checkForFileMetadata(fileMetadataHashMap, childFileMetadata, socialMediaSource))
				{
					syncFileMetadata(adapter, fileMetadata, childFileMetadata, false);
					socialMediaSourceBackupCount--;
				}
			}
		}

		// await blocks this thread until every create callback has counted down, so each
		// createFile callback must run before await is reached or on another thread.
		final CountDownLatch createFileTypeFoldersLatch = new CountDownLatch(socialMediaSourceBackupCount);

		for (final String socialMediaSource : fileMetaDataArray)
		{
			if (!fileMetadataHashMap.containsKey(socialMediaSource))
			{
				adapter.createFile(fileMetadata, socialMediaSource, new ISDCallback<IFileMetadata>()
				{
					@Override
					public void onSuccess(IFileMetadata createdFolder)
					{
						syncFileMetadata(adapter, fileMetadata, createdFolder, false);
						fileMetadataHashMap.put(socialMediaSource, createdFolder);
						createFileTypeFoldersLatch.countDown();
					}

					@Override
					public void onError(com.valtalix.mz.backend.model.error.Error error)
					{

						createFileTypeFoldersLatch.countDown();
					}
				});
			}
		}

		try
		{
			createFileTypeFoldersLatch.await();

			SocialMediaBackupFileMetadata socialMediaBackupFileMetadata = new SocialMediaBackupFileMetadata(fileMetadata
					, fileMetadataHashMap.get("Facebook")
					, fileMetadataHashMap.get("Instagram")
					, fileMetadataHashMap.get("Picasa"));
			// The result is reported only after the latch opens. An interrupt while waiting is
			// logged, and nothing is reported.
			callback.onSuccess(socialMediaBackupFileMetadata);
		}
		catch (InterruptedException e)
		{
			Timber.e(e, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same find-then-create scheme for the five type folders. Here, an already-exists
	 * error carrying the folder counts as a successful create.
	 */
	private void createSubFolders(final IAdapter adapter, final IFileMetadata fileMetadata, final List<IFileMetadata> fileMetadataList, final ISDCallback<BackupFileMetadata> callback)
	{
		final HashMap<String, IFileMetadata> fileMetadataHashMap = new HashMap<String, IFileMetadata>();
		String[] fileMetaDataArray = {"Photos", "Audio", "Videos", "Documents", "Contacts"};

		// Starts at 5 and drops once for each type folder already present; with Photos and Audio
		// present, only three creates are awaited.
		int fileCount = fileMetaDataArray.length;
		for (final IFileMetadata childFileMetadata : fileMetadataList)
		{
			for (String folderPath : fileMetaDataArray)
			{
				if (checkForFileMetadata(fileMetadataHashMap, childFileMetadata, folderPath))
				{
					syncFileMetadata(adapter, fileMetadata, childFileMetadata, false);
					fileCount--;
				}
			}
		}

		final CountDownLatch createFileTypeFoldersLatch = new CountDownLatch(fileCount);

		for (final String fileMetaDataName : fileMetaDataArray)
		{
			if (!fileMetadataHashMap.containsKey(fileMetaDataName))
			{
				adapter.createFile(fileMetadata, fileMetaDataName, new ISDCallback<IFileMetadata>()
				{
					@Override
					public void onSuccess(IFileMetadata createdFolder)
					{
						syncFileMetadata(adapter, fileMetadata, createdFolder, false);
						fileMetadataHashMap.put(fileMetaDataName, createdFolder);
						createFileTypeFoldersLatch.countDown();
					}

					@Override
					public void onError(com.valtalix.mz.backend.model.error.Error error)
					{
						if (error != null && !TextUtils.isEmpty(error.getMessage()) && error.getMessage().equalsIgnoreCase(ErrorFactory.getFileAlreadyExistsError().getMessage()))
						{
							IFileMetadata createdFolder = error.getFileMetadata();
							if (createdFolder == null)
							{
								createFileTypeFoldersLatch.countDown();
							}
							else
							{
								// onSuccess counts down as well, so each create callback counts
								// down exactly once on every path.
								onSuccess(createdFolder);
							}
						}
						else
						{
							createFileTypeFoldersLatch.countDown();
						}
					}
				});
			}
		}

		try
		{
			// Waits for every outstanding create. Entries whose create failed stay null in
			// BackupFileMetadata.
			createFileTypeFoldersLatch.await();

			BackupFileMetadata backupFileMetadata = new BackupFileMetadata(fileMetadata
					, fileMetadataHashMap.get("Photos")
					, fileMetadataHashMap.get("Audio")
					, fileMetadataHashMap.get("Videos")
					, fileMetadataHashMap.get("Documents")
					, fileMetadataHashMap.get("Contacts"));
			callback.onSuccess(backupFileMetadata);
		}
		catch (InterruptedException e)
		{
			Timber.e(e, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Only listable adapters are cached here. The parent row is written first, created with itself
	 * as root if missing. The child is then written under the parent's root, or under the parent
	 * when no root is recorded. timestamp true stamps the child with the current time; false
	 * stores Long.MIN_VALUE, which hasCacheItemExpired treats as expired for a positive stale
	 * time.
	 */
	private void syncFileMetadata(IAdapter adapter, IFileMetadata fileMetadata, IFileMetadata childFileMetadata, boolean timestamp)
	{
		if (adapter instanceof IListableAdapter)
		{
			CacheItem cacheItem = mDatabaseHelper.fetchCacheItem(fileMetadata.getUri());
			Uri rootUri = null;
			if (cacheItem == null)
			{
				cacheItem = new CacheItem(fileMetadata);
				rootUri = cacheItem.getFileMetadata().getUri();
			}
			else
			{
				rootUri = cacheItem.getRootUri();
				if (rootUri == null)
				{
					rootUri = cacheItem.getFileMetadata().getUri();
				}
			}
			mDatabaseHelper.insertCacheItem(cacheItem);
			long cacheItemTimestamp = timestamp ? System.currentTimeMillis() : Long.MIN_VALUE;
			cacheItem = new CacheItem(childFileMetadata, cacheItemTimestamp, rootUri);
			mDatabaseHelper.insertCacheItem(cacheItem);
		}
	}
}
