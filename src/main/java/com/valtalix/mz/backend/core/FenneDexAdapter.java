/*
 * Exposes a USB mass-storage drive, reached through libaums, as one file source of the app:
 * browsing, copying, moving, renaming, deleting, zipping and unzipping files on the drive's first
 * partition. The drive state lives in two static fields, sDevice and sRoot, so every instance sees
 * the same drive, and isMounted only checks that sRoot is set. Mounting runs from mount or from a
 * USB broadcast into discoverDevice, then through a permission request when needed, then into
 * setupDevice, which sets sRoot, starts UsbFileHttpServerService and reports the mount. Most file
 * operations first turn a URI into a UsbFile by walking its path segments from sRoot in fetchFile,
 * and they report results through the callback they are given.
 */
package com.valtalix.mz.backend.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import androidx.documentfile.provider.DocumentFile;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;
import com.apptentive.android.sdk.Apptentive;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.github.mjdev.libaums.partition.Partition;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.core.fennedex.FenneDexUtils;
import com.valtalix.mz.backend.core.phone.AdapterProgressListener;
import com.valtalix.mz.backend.core.phone.FileCopyUtils;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.core.fennedex.UsbFileHttpServerService;
import com.valtalix.mz.backend.events.FolderSizeInfoEvent;
import com.valtalix.mz.backend.events.ImageSizeInfoEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.ShareableFilePathEvent;
import com.valtalix.mz.backend.events.TestWritePermissionsEvent;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.events.UnmountedSourceEvent;
import com.valtalix.mz.backend.filetransfer.FileTransferManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.ICompressibleAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IEnqueuerAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IFileDownloaderAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.localytics.LocalyticsConstants;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.FileTransfer;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.model.MountedInformation;
import com.valtalix.mz.backend.utils.ZipUtils;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileTransferStatus;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.events.NotifyFenneDexRemovalEvent;
import com.valtalix.mz.ui.events.RefreshNavBarItem;
import com.valtalix.mz.ui.uiutils.WidgetUtilities;
import com.valtalix.mz.utils.AdapterUtils;
import com.valtalix.mz.utils.ContactUtils;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.UriUtils;

import app.backup2.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * The same class is both the adapter the app calls and the receiver of USB attach, detach,
 * permission and media-mounted broadcasts, so mounting and unmounting can happen without any mount
 * call.
 */
public class FenneDexAdapter extends BroadcastReceiver
		implements IListableAdapter, ICompressibleAdapter, IEnqueuerAdapter, IFileDownloaderAdapter {
	/**
	 * Action of the broadcast PendingIntent given to UsbManager.requestPermission; onReceive
	 * matches it to learn the user's answer.
	 */
	private static final String ACTION_USB_PERMISSION = "com.valtalix.mz.backend.core.FenneDexAdapter.USB_PERMISSION";
	public static final String SCHEME = "fennedex";
	public static String CLOUD_SCHEME = "http";
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000, returned by getStaleTime.
	 */
	private static final long STALE_TIME = 60 * 60 * 1000L;

	/**
	 * Shared by all instances: the drive picked in discoverDevice. It is set before permission is
	 * granted, so a non-null value does not mean the drive is mounted; isMounted relies on sRoot
	 * instead.
	 */
	private static UsbMassStorageDevice sDevice;
	/**
	 * Root directory of partition 0's file system, set by setupDevice and cleared on detach.
	 * fetchFile and fetchFiles start every path walk here.
	 */
	private static UsbFile sRoot;
	/**
	 * Set by mount so the outcome of the next setup goes to that caller; while it is null,
	 * mountedDevice posts a sticky event instead.
	 */
	private ISDCallback<MountedSourceEvent> mCallback;
	private String mId;

	@Override
	public void testWritePermissions(String id, IFileMetadata fileMetadata, ISDCallback<TestWritePermissionsEvent> callback,
									 AppCompatActivity activity) {
		// No check is made on the drive; write access is always reported as granted.
		callback.onSuccess(new TestWritePermissionsEvent(id));
	}

	@Override
	public void mount(String id, Activity activity, MemorySource memorySource, ISDCallback<MountedSourceEvent> callback) {
		// These are stored first because discoverDevice may finish later, in onReceive after the
		// permission answer, and mountedDevice or failedMountingDevice read them then.
		this.mCallback = callback;
		this.mId = id;
		discoverDevice(BaseApp.getContext(), null);
	}

	@Override
	public void unmount(ISDCallback<Void> callback) {
		// Unmounting on request is not offered: the callback always gets the generic unmount
		// error, and the drive is only released by the detach broadcast.
		callback.onError(ErrorFactory.getInstance().getUnmountGenericError());
	}

	@Override
	public long getStaleTime() {
		return STALE_TIME;
	}

	@Override
	public boolean isShareable(IFileMetadata fileMetadata) {
		return false;
	}

	@Override
	public boolean requiresInternetConnection() {
		return false;
	}

	@Override
	public InputStream getThumbnailStream(IFileMetadata fileMetadata) {
		return null;
	}

	@Override
	public void getThumbnail(Uri fileMetadataUri, OutputStream outputStream) {

	}

	@Override
	public InputStream getInputStream(IFileMetadata fileMetadata) {
		// Returns null when the URI does not resolve or the stream cannot be opened; the exception
		// is dropped, so callers such as getImageResolution must check for null.
		UsbFileInputStream stream = null;
		try {
			UsbFile originalFile = fetchFile(fileMetadata.getUri());
			stream = new UsbFileInputStream(originalFile);
		} catch (Exception e) {
		}
		return stream;
	}

	@Override
	public void getMemoryInformation(String id, ISDCallback<MemoryInformationEvent> callback) {
		if (isMounted() == false) {
			callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
			return;
		}
		try {
			// Occupied space and capacity come from partition 0 only; any failure while reading
			// them is reported as not connected.
			callback.onSuccess(new MemoryInformationEvent(id,
					new MemoryInformation(sDevice.getPartitions().get(0).getFileSystem().getOccupiedSpace(), sDevice
							.getPartitions().get(0).getFileSystem().getCapacity())));
		} catch (Exception e) {
			callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
		}
	}

	@Override
	public void getMemoryInformationAndDetail(ISDCallback<MemoryInfoModel> callback) {
		if (isMounted() == false) {
			callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
			return;
		}
		callback.onSuccess(new MemoryInfoModel(sDevice.getPartitions().get(0).getFileSystem().getOccupiedSpace(),
				sDevice.getPartitions().get(0).getFileSystem().getCapacity(), DataManager.getInstance()
				.getMemorySourceInformationDetatils(
						DataManager.getInstance().getRootForMemorySource(MemorySource.FENNEDEX))));
	}

	@Override
	public String getId(IFileMetadata fileMetadata) {
		// The id is the hash of the whole URI string, so equal URIs get equal ids, though two
		// different URIs can share a hash.
		return String.valueOf(fileMetadata.getUri().toString().hashCode());
	}

	@Override
	public void listFiles(IFileMetadata fileMetadata, ISDCallback callback) {
		// Listing is refused when no root is set, before any path is walked.
		if (isMounted() == false) {
			callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
			return;
		}
		fetchFiles(fileMetadata, callback);
	}

	@Override
	public boolean isDestinationAble() {
		return true;
	}

	@Override
	public Uri getThumbnailFileUri(IFileMetadata fileMetadata) {
		// Audio and video thumbnails use the fennedex scheme on the local server, while
		// everything else uses http on the same host and port.
		if (fileMetadata.getType() == FileType.VIDEO || fileMetadata.getType() == FileType.AUDIO) {
			return getThumbnailExternalFileUri(fileMetadata);
		}
		return getUsableFileUri(fileMetadata);
	}

	@Override
	public Uri getThumbnailExternalFileUri(IFileMetadata fileMetadata) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(SCHEME);
		builder.encodedAuthority("localhost:8989");
		builder.encodedPath(fileMetadata.getUri().getEncodedPath());
		return builder.build();
	}

	@Override
	public void getUsableFileUri(String id, IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> callback) {

		// Documents and images are handed out as local copies in a temp file; every other type,
		// and a null type, gets the localhost http URI instead.
		if (fileMetadata.getType() != null && (fileMetadata.getType().equals(FileType.DOCUMENTS)
				|| fileMetadata.getType().equals(FileType.IMAGE))) {
			File tempFile = AdapterUtils.getInstance().getTempFile(this, fileMetadata);
			// A cached copy is reused only when its length equals the size in the metadata; a copy
			// of any other length is deleted and made again from the drive.
			if (tempFile.exists() && tempFile.length() > 0) {
				if (tempFile.length() == fileMetadata.getSize()) {
					callback.onSuccess(new UsableFilePathEvent(id, fileMetadata, Uri.fromFile(tempFile)));
					return;
				} else {
					tempFile.delete();
				}

			}
			UsbFile originalFile = fetchFile(fileMetadata.getUri());

			if (originalFile == null) {
				callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
				return;
			}

			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(tempFile);
				// This copy has no progress or cancel hooks, so it runs to the end of the file
				// before the callback fires.
				copy(originalFile, outputStream);
				callback.onSuccess(new UsableFilePathEvent(id, fileMetadata, Uri.fromFile(tempFile)));
			} catch (IOException exception) {
				Timber.e(exception, exception.getMessage());
				exception.printStackTrace();
				callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
			} catch (Exception exception) {
				Timber.e(exception, exception.getMessage());
				exception.printStackTrace();
				callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
			} finally {
				IOUtils.closeQuietly(outputStream);
			}

		} else {
			callback.onSuccess(new UsableFilePathEvent(id, fileMetadata, getUsableFileUri(fileMetadata)));
		}
	}

	/**
	 * The same MIME type is returned whatever the file.
	 */
	public String getShareableFileMimeType(IFileMetadata fileMetadata) {
		return "text/plain";
	}

	@Override
	public void getShareableFileUri(String id, IFileMetadata fileMetadata, ISDCallback<ShareableFilePathEvent> callback) {
		// Shares the same localhost http URI that getUsableFileUri builds for types that are not
		// cached.
		callback.onSuccess(new ShareableFilePathEvent(id, fileMetadata, getUsableFileUri(fileMetadata)));
	}

	@Override
	public void downloadFile(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, File destinationFile,
							 IProgressListener progressListener, ISDCallback<IFileMetadata> callback) {
		if (isMounted() == false) {
			callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
			return;
		}

		UsbFile originalFile = fetchFile(fileMetadata.getUri());

		if (originalFile == null) {
			callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
			return;
		}

		if (originalFile.isDirectory()) {
			return;
		}

		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(destinationFile);
			copy(originalFile, outputStream, progressListener, asyncTask);
			// copy stops early on cancel, leaving a partial file; that file is deleted and the
			// download is reported as failed.
			if (asyncTask.isCancelled() && destinationFile != null) {
				destinationFile.delete();
				callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
			} else {
				callback.onSuccess(fileMetadata);
			}
		} catch (IOException exception) {
			Timber.e(exception, exception.getMessage());
			exception.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
		} catch (Exception exception) {
			Timber.e(exception, exception.getMessage());
			exception.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
		} finally {
			IOUtils.closeQuietly(outputStream);
			if(outputStream!=null) {
				try {
					outputStream.close();
				} catch (Exception desException) {
				}
			}
		}
	}

	public void downloadFile(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, DocumentFile destinationFile,
							 IProgressListener progressListener, ISDCallback<IFileMetadata> callback) {
		if (isMounted() == false) {
			callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
			return;
		}

		UsbFile originalFile = fetchFile(fileMetadata.getUri());

		if (originalFile == null) {
			callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
			return;
		}
		try {
			// A file of the same length already at the destination counts as done and nothing is
			// copied; an error while checking ends the call with a download error.
			if (destinationFile.exists() && destinationFile.length() == originalFile.getLength()) {
				callback.onSuccess(fileMetadata);
				return;
			}
		} catch (Exception e) {
			callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
			return;
		}

		OutputStream outputStream = null;
		try {
			outputStream = BaseApp.getContext().getContentResolver().openOutputStream(destinationFile.getUri());
			copy(originalFile, outputStream, progressListener, asyncTask);
			// On cancel the stream is closed before the delete, so the partial document is no
			// longer open when it is removed.
			if (asyncTask.isCancelled()) {
				IOUtils.closeQuietly(outputStream);
				destinationFile.delete();
				callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
			} else {
				callback.onSuccess(fileMetadata);
			}
		} catch (IOException exception) {
			Timber.e(exception, exception.getMessage());
			exception.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
	}

	@Override
	public void createFile(IFileMetadata fileMetadata, String fileName, ISDCallback<IFileMetadata> callback,
						   AppCompatActivity activity, FileAction fileAction) {
		UsbFile file;
		if (isMounted() == false) {
			callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
			return;
		}
		// Only a positive size is compared with getAvailableSpace, which is capacity minus
		// occupied space on partition 0; a size of 0 skips the check.
		if (fileMetadata != null && fileMetadata.getSize() > 0 && sDevice != null
				&& (getAvailableSpace() < fileMetadata.getSize())) {
			callback.onError(ErrorFactory.getInstance().getSpaceError());
			return;
		}
		UsbFile originalFile = fetchFile(fileMetadata.getUri());

		if (originalFile == null) {
			callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
			return;
		}

		// newUri is the parent URI with fileName added; its last segment is searched for inside
		// the parent to detect a name clash.
		Uri newUri = AdapterUtils.getInstance().getNewFileUri(fileMetadata.getUri(), fileName);

		UsbFile destinationFile = null;
		try {
			destinationFile = originalFile.search(newUri.getLastPathSegment());
		} catch (IOException e) {
			Timber.e(e, e.getMessage());
			e.printStackTrace();
		}

		if (destinationFile != null) {
			callback.onError(ErrorFactory.getInstance().getFolderAlreadyExistsError(new FileMetadata(newUri, destinationFile)));
			return;
		}

		try {
			// The entry created is a directory named fileName inside the folder the metadata
			// points at.
			file = originalFile.createDirectory(fileName);
			LocalyticsManager.getInstance().tagActionNewFolder(LocalyticsManager.getInstance().getMemorySource(MemorySource.FENNEDEX));
			callback.onSuccess(new FileMetadata(newUri, file));
		} catch (IOException e) {
			Timber.e(e, e.getMessage());
			e.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileCreateGenericError());
		}
	}

	@Override
	public void deleteFile(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, ISDCallback<IFileMetadata> callback,
						   AppCompatActivity activity) {
		List<UsbFile> mFilesAndDirsDeletionList = null;
		UsbFile originalFile;

		if (isMounted() == false) {
			callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
			return;
		}

		if (asyncTask.isCancelled()) {
			return;
		}

		originalFile = fetchFile(fileMetadata.getUri());

		if (originalFile == null) {
			callback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
			return;
		}

		// The files inside a folder are listed before the delete, because once it is gone the
		// folder can no longer be walked; each of those files is then recorded as COMPLETE in
		// FileTransferManager.
		if (originalFile.isDirectory()) {
			mFilesAndDirsDeletionList = listAllFilesRecursively(originalFile);
		}

		if (originalFile == null) {
			callback.onSuccess(fileMetadata);
			return;
		}

		try {
			originalFile.delete();
			if (!asyncTask.isCancelled()) {
				if (mFilesAndDirsDeletionList != null && mFilesAndDirsDeletionList.size() > 0) {
					for (UsbFile mDeletedFile : mFilesAndDirsDeletionList) {
						FileTransferManager.getInstance().setFileTransfer(
								new FileTransfer(new FileMetadata(getUri(mDeletedFile), mDeletedFile), FileTransferStatus.COMPLETE));
					}
				}
				callback.onSuccess(fileMetadata);
				LocalyticsConstants.localytics_deletedFileDetails.add(fileMetadata);
			}

		} catch (IOException e) {
			if (!asyncTask.isCancelled()) {
				Timber.e(e, e.getMessage());
				e.printStackTrace();
				callback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
			}
		} catch (BufferOverflowException e) {
			if (!asyncTask.isCancelled()) {
				Timber.e(e, e.getMessage());
				e.printStackTrace();
				callback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
			}
		} catch (Exception e) {
			if (!asyncTask.isCancelled() ) {
				Timber.e(e, e.getMessage());
				e.printStackTrace();
				callback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
			}
		} catch (OutOfMemoryError memoryError) {
			if (!asyncTask.isCancelled()) {
				System.gc();
				callback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
			}
		}
	}

	@Override
	public void uploadFile(AdvancedAsyncTask asyncTask, File originalFile, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata,
						   String fileName, FileAction fileAction, InputStream inputStream, long inputStreamLength,
						   IProgressListener progressListener, ISDCallback<IFileMetadata> callback, AppCompatActivity activity) {
		// Cancel is checked before any work, so a cancelled upload touches nothing on the drive.
		if (asyncTask.isCancelled()) {
			return;
		}

		UsbFile file = null;
		long transferredBytes = 0;
		if (isMounted() == false) {
			callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
			return;
		}
		// Refused up front when the incoming size exceeds free space on partition 0; a size of 0
		// skips the check.
		if (fileMetadata != null && fileMetadata.getSize() > 0 && sDevice != null
				&& (getAvailableSpace() < fileMetadata.getSize())) {
			callback.onError(ErrorFactory.getInstance().getSpaceError());
			return;
		}

		UsbFile destinationFile = fetchFile(destinationFileMetadata.getUri());

		if (destinationFile == null || !destinationFile.isDirectory()) {
			callback.onError(ErrorFactory.getInstance().getDestinationNotFolderError());
			return;
		}

		// newUri is the destination folder URI plus the source name as AdapterUtils builds it; a
		// file already there is reused rather than created again.
		Uri newUri = AdapterUtils.getInstance().getCopyMoveFileUri(fileMetadata.getUri(), destinationFileMetadata.getUri());

		file = fetchFile(newUri);

		// A file with this fixed name is always replaced: it is deleted and created anew so it is
		// rewritten in full.
		if (file != null && (file.getName().equalsIgnoreCase("sandisk_backup_mapper.txt"))) {
			try {
				file.delete();
				file = destinationFile.createFile(fileMetadata.getUri().getLastPathSegment());
			} catch (Exception dex) {
			}
		}

		try {
			if (file == null) {
				file = destinationFile.createFile(fileMetadata.getUri().getLastPathSegment());
			}
			// By Java precedence this reads (not a folder and length differs) or name is the fixed
			// one, so an existing file whose length already equals inputStreamLength is left
			// unwritten and still reported as success.
			if (!file.isDirectory() && file.getLength() != inputStreamLength
					|| file.getName().equalsIgnoreCase("sandisk_backup_mapper.txt")) {
				// The chunk size comes from getBufferForLength on the length of the local File,
				// while the loop runs to inputStreamLength.
				ByteBuffer buffer = getBufferForLength(originalFile.length());
				// Each pass writes one chunk at offset i; after clear() the limit is back at
				// capacity, so i moves on by a whole buffer. For a 5 MiB stream with a 2 MiB
				// buffer the writes start at 0, 2 MiB and 4 MiB, then i reaches 6 MiB and the loop
				// ends.
				for (long i = 0; i < inputStreamLength; i += buffer.limit()) {
					// A cancel during the write deletes the partial file and reports an upload
					// error.
					if (asyncTask.isCancelled()) {
						if (file != null) {
							file.delete();
						}
						callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
						return;
					}
					try {
						buffer.limit((int) Math.min(buffer.capacity(), inputStreamLength - i));
						// The stream is read until the chunk is full or the stream ends, and only the
						// bytes read are written at offset i.
						buffer.limit(IOUtils.read(inputStream, buffer.array(), 0, buffer.limit()));
						file.write(i, buffer);
						buffer.clear();
						transferredBytes += buffer.limit();
						progressListener.onProgressChange(transferredBytes, inputStreamLength);
					} catch (ArrayIndexOutOfBoundsException ignore) {
					}
				}
				try {
					file.flush();
				} catch (Exception e) {
				}
			}

			if (!file.isDirectory())
				callback.onSuccess(new FileMetadata(newUri, file));
		} catch (IOException e) {
			Timber.e(e, e.getMessage());
			e.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
			e.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
		}
	}

	@Override
	public void renameFile(IFileMetadata fileMetadata, String newName, ISDCallback<IFileMetadata> callback,
						   AppCompatActivity activity) {
		UsbFile originalFile;

		if (isMounted() == false) {
			callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
			return;
		}
		originalFile = fetchFile(fileMetadata.getUri());
		if (originalFile == null) {
			callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
			return;
		}
		// The new URI keeps the parent and swaps the last segment; the clash check looks for that
		// name among the original's siblings.
		Uri newUri = AdapterUtils.getInstance().getRenamedFileNewUri(fileMetadata.getUri(), newName);

		UsbFile destinationFile = null;
		try {
			destinationFile = originalFile.getParent().search(newUri.getLastPathSegment());
		} catch (IOException e) {
			Timber.e(e, e.getMessage());
			e.printStackTrace();
		}

		if (destinationFile != null) {
			callback.onError(ErrorFactory.getInstance().getFileAlreadyExistsError());
			return;
		}

		// The rename is done in place on the original entry, so the returned metadata wraps the
		// same UsbFile under its new name.
		destinationFile = originalFile;

		try {
			destinationFile.setName(newUri.getLastPathSegment());
		} catch (IOException e) {
			Timber.e(e, e.getMessage());
			e.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileRenameGenericError(null));
			return;
		}
		callback.onSuccess(new FileMetadata(newUri, destinationFile));

	}

	@Override
	public void copyFile(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata,
					  ISDCallback<IFileMetadata> callback, IProgressListener progressListener, AppCompatActivity activity) {
		Timber.d("Copying file");
		if (isMounted() == false) {
			callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
			return;
		}
		// Same free-space rule as uploadFile: only a positive size is compared with
		// getAvailableSpace.
		if (fileMetadata != null && fileMetadata.getSize() > 0 && sDevice != null
				&& (getAvailableSpace() < fileMetadata.getSize())) {
			callback.onError(ErrorFactory.getInstance().getSpaceError());
			return;
		}
		UsbFile originalFile = fetchFile(fileMetadata.getUri());

		if (originalFile == null) {
			callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
			return;
		}

		if (originalFile.isDirectory()) {
			return;
		}

		UsbFile destinationFolder = fetchFile(destinationFileMetadata.getUri());

		if (destinationFolder == null || !destinationFolder.isDirectory()) {
			callback.onError(ErrorFactory.getInstance().getDestinationNotFolderError());
			return;
		}

		// Example: fennedex:/Docs/a.txt copied into fennedex:/Backup gives fennedex:/Backup/a.txt,
		// and a.txt is then searched for in the destination folder.
		Uri newUri = getMovedFileUri(fileMetadata, destinationFileMetadata);

		UsbFile destinationFile = null;
		try {
			destinationFile = destinationFolder.search(newUri.getLastPathSegment());
		} catch (IOException e) {
			Timber.e(e, e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
			return;
		}

		// Copying a folder into itself or into one of its own subfolders is refused before any
		// entry is created.
		if (AdapterUtils.getInstance().isSubfolder(destinationFileMetadata, fileMetadata)) {
			callback.onError(ErrorFactory.getInstance().getFileCantBeCopiedIntoItselfError());
			return;
		}

		// A same-named entry at the destination counts as already done: it is marked COMPLETE
		// through enqueueFilesTransferStatus and no copy is made.
		if (destinationFile != null) {
			enqueueFilesTransferStatus(fileMetadata, FileTransferStatus.COMPLETE);
			return;
		}

		if (asyncTask.isCancelled()) {
			callback.onError(ErrorFactory.getInstance().getFileCantBeCopiedIntoItselfError());
			return;
		}
		Timber.d("will do copy");
		// Progress is reported against the source's own URI and file, and this listener is told of
		// failure in the catch blocks below.
		AdapterProgressListener adapterProgressListener = new AdapterProgressListener(getUri(originalFile), originalFile);
		try {
			if (originalFile.isDirectory()) {
				destinationFile = destinationFolder.createDirectory(fileMetadata.getUri().getLastPathSegment());
				copyDirectory(originalFile, destinationFile, asyncTask);
			} else {
				// The private copyFile creates no entry itself, so the empty target file is made
				// here under the source's last URI segment.
				destinationFile = destinationFolder.createFile(fileMetadata.getUri().getLastPathSegment());
				copyFile(originalFile, destinationFile, adapterProgressListener, asyncTask);
			}
			// A cancelled copy deletes its partial file, so it is reported as failed.
			if (asyncTask.isCancelled()) {
				callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
			} else {
				callback.onSuccess(new FileMetadata(newUri, destinationFile));
			}
		} catch (IOException e) {
			Timber.e(e, e.getMessage());
			adapterProgressListener.onFail();
			e.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
			adapterProgressListener.onFail();
			e.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
		}
	}

	@Override
	public void moveFile(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata,
						 ISDCallback<IFileMetadata> callback, IProgressListener progressListener, AppCompatActivity activity) {
		if (isMounted() == false) {
			callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
			return;
		}

		UsbFile originalFile = fetchFile(fileMetadata.getUri());

		if (originalFile == null) {
			callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
			return;
		}

		UsbFile destinationFolder = fetchFile(destinationFileMetadata.getUri());

		if (destinationFolder == null || !destinationFolder.isDirectory()) {
			callback.onError(ErrorFactory.getInstance().getDestinationNotFolderError());
			return;
		}

		Uri newUri = getMovedFileUri(fileMetadata, destinationFileMetadata);

		UsbFile destinationFile = null;
		try {
			if (!asyncTask.isCancelled())
				destinationFile = destinationFolder.search(newUri.getLastPathSegment());
		} catch (IOException e) {
			Timber.e(e, e.getMessage());
			e.printStackTrace();
		}

		if (AdapterUtils.getInstance().isSubfolder(destinationFileMetadata, fileMetadata)) {
			callback.onError(ErrorFactory.getInstance().getFileCantBeCopiedIntoItselfError());
			return;
		}

		if (destinationFile != null) {
			enqueueFilesTransferStatus(fileMetadata, FileTransferStatus.COMPLETE);
			return;
		}

		// A cancelled task skipped the existence check above, so it is refused here.
		if (asyncTask.isCancelled()) {
			callback.onError(ErrorFactory.getInstance().getFileMoveGenericError());
			return;
		}

		// Files below the source are listed with their old URIs before moveTo, since those URIs no
		// longer resolve after the move; they are then marked COMPLETE or FAILED by outcome. A
		// plain file lists as itself.
		List<UsbFile> files = listAllFilesRecursively(originalFile);

		List<IFileMetadata> fileMetadataList = new ArrayList<>();

		for (UsbFile file : files) {
			fileMetadataList.add(new FileMetadata(getUri(file), file));
		}

		destinationFile = originalFile;
		try {
			// moveTo relocates the entry into the destination folder in one step; no bytes are
			// copied by this code.
			destinationFile.moveTo(destinationFolder);
			updateFileTransfer(fileMetadataList, FileTransferStatus.COMPLETE);
			callback.onSuccess(new FileMetadata(newUri, destinationFile));
		} catch (IOException e) {
			Timber.e(e, e.getMessage());
			updateFileTransfer(fileMetadataList, FileTransferStatus.FAILED);
			e.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileMoveGenericError());
		}
	}

	@Override
	public void compressFile(AdvancedAsyncTask asyncTask, List<IFileMetadata> fileMetadataList,
							 IFileMetadata destinationFileMetadata, ISDCallback<IFileMetadata> callback) {

		List<UsbFile> rootFiles;
		UsbFileOutputStream usbFileOutputStream = null;
		ZipOutputStream zipOutputStream = null;
		try {
			if (isMounted() == false) {
				callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
				return;
			}

			UsbFile destinationFolder = fetchFile(destinationFileMetadata.getUri());
			if (destinationFolder == null) {
				callback.onError(ErrorFactory.getInstance().getFileCompressionGenericError());
				return;
			}

			if (asyncTask.isCancelled()) {
				return;
			}
			// The base name comes from ZipUtils for the selected items, and getArchiveFileName
			// adds .zip and a counter when needed, such as Photos.zip and then Photos(1).zip.
			String fileName = ZipUtils.getZipFileName(fileMetadataList);
			fileName = getArchiveFileName(fileName, destinationFolder);
			Uri destinationUri = AdapterUtils.getInstance().getNewFileUri(destinationFileMetadata.getUri(), fileName);
			if (asyncTask.isCancelled()) {
				return;
			}
			UsbFile zipFile = destinationFolder.createFile(fileName);
			rootFiles = new ArrayList<>();

			UsbFile rootFile;

			for (IFileMetadata fileMetadata : fileMetadataList) {
				if (asyncTask.isCancelled()) {
					continue;
				}

				rootFile = fetchFile(fileMetadata.getUri());
				if (rootFile == null) {
					callback.onError(ErrorFactory.getInstance().getFileCompressionGenericError());
					continue;
				}

				rootFiles.add(rootFile);
			}


			Collection<UsbFile> files = new ArrayList<>();
			for (UsbFile file : rootFiles) {
				if (asyncTask.isCancelled()) {
					continue;
				}
				files.addAll(listAllFilesRecursively(file));
			}

			// The zip is written straight onto the drive through a UsbFileOutputStream wrapped by
			// the ZipOutputStream.
			usbFileOutputStream = new UsbFileOutputStream(zipFile);
			zipOutputStream = new ZipOutputStream(usbFileOutputStream);
			AdapterProgressListener adapterProgressListener;
			// Only the chosen items are walked here: folders go through doCompressDirectory, which
			// names entries by relative path, and plain files go in at the archive's top level
			// under their own name.
			for (UsbFile file : rootFiles) {
				if (asyncTask.isCancelled()) {
					return;
				}
				adapterProgressListener = new AdapterProgressListener(getUri(file), file);

				if (file.isDirectory()) {
					doCompressDirectory(file, zipOutputStream, adapterProgressListener, asyncTask);
				} else {
					doCompressFile(file, file.getName(), zipOutputStream, adapterProgressListener, asyncTask);
				}
			}
			// Closing the ZipOutputStream writes the archive's central directory, which a zip
			// reader needs, so success is reported only after that.
			zipOutputStream.close();
			if (asyncTask.isCancelled()) {
				return;
			}
			callback.onSuccess(new FileMetadata(destinationUri, zipFile));
			LocalyticsManager.getInstance().tagCompressEvent(fileMetadataList);

		} catch (IOException e) {
			if (asyncTask.isCancelled()) {
				return;
			}
			Timber.e(e, e.getMessage());
			e.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileCompressionGenericError());
		} catch (Exception e) {
			if (asyncTask.isCancelled()) {
				return;
			}
			Timber.e(e, e.getMessage());
			e.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileCompressionGenericError());
		} catch (OutOfMemoryError memoryError) {
			System.gc();
			callback.onError(ErrorFactory.getInstance().getFileCompressionGenericError());
		} finally {
			IOUtils.closeQuietly(zipOutputStream);
			IOUtils.closeQuietly(usbFileOutputStream);
		}

	}

	@Override
	public void decompressFile(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata,
							   IProgressListener progressListener, ISDCallback<IFileMetadata> callback) {

		UsbFile zippedFile = fetchFile(fileMetadata.getUri());

		if (zippedFile == null) {
			callback.onError(ErrorFactory.getInstance().getFileDecompressionGenericError());
			return;
		}

		UsbFile fileToBeSynced;
		// Entries are extracted next to the zip, in its parent folder, unless a new folder is made
		// below.
		UsbFile targetPath = zippedFile.getParent();

		boolean createNewDirectory = false;
		fileToBeSynced = targetPath;

		if (asyncTask.isCancelled()) {
			return;
		}

		ZipInputStream zipInputStream = null;
		try {
			// The entries are counted on streams of their own, so the one read below starts at the
			// first entry.
			zipInputStream = new ZipInputStream(new UsbFileInputStream(zippedFile));
			// numberOfRootEntries decides the layout: more than one top-level entry means a new
			// folder holds them all, while a single one goes straight into the parent.
			int numberOfRootEntries = ZipUtils.getNumberOfRootEntries(zipInputStream);
			int totalFiles = ZipUtils.getNumberOfEntries(new ZipInputStream(new UsbFileInputStream(zippedFile)));
			zipInputStream.close();
			zipInputStream = new ZipInputStream(new UsbFileInputStream(zippedFile));
			if (numberOfRootEntries > 1) {
				createNewDirectory = true;
			}

			// The new folder is named after the zip without its extension, made unique by
			// getArchiveFolderName, and becomes the item reported on success.
			if (createNewDirectory == true) {
				// The folder is created in the folder holding the zip.
				targetPath = targetPath.createDirectory(getArchiveFolderName(zippedFile));
				fileToBeSynced = targetPath;
			}

			ZipEntry zipEntry;
			int currentIteration = 0;
			UsbFile newFile;
			while ((zipEntry = zipInputStream.getNextEntry()) != null && !asyncTask.isCancelled()) {
				currentIteration++;

				String zipEntryName;
				boolean updateFileToBeSync = false;
				// With a single top-level entry, the first entry read gets a free name through
				// getDuplicatedFileName and the file or folder made for it becomes the item
				// reported. Example: photos/ beside an existing photos gives photos(1).
				if (numberOfRootEntries == 1 && currentIteration == 1) {
					zipEntryName = getDuplicatedFileName(zipEntry.getName(), targetPath);
					updateFileToBeSync = true;
				} else {
					zipEntryName = zipEntry.getName();
				}

				// Any entry whose name is already taken in the target stops the whole extraction
				// with a file-exists error.
				newFile = targetPath.search(zipEntryName);
				if (newFile != null) {
					callback.onError(ErrorFactory.getInstance().getFileAlreadyExistsError());
					return;
				}

				if (zipEntry.isDirectory()) {
					if (asyncTask.isCancelled()) {
						return;
					}
					newFile = targetPath.createDirectory(zipEntryName);
					// Progress counts entries, not bytes: entry n of totalFiles.
					progressListener.onProgressChange(currentIteration, totalFiles);
				} else {
					newFile = targetPath.createFile(zipEntryName);
					// Each entry is copied for its declared size; byte progress goes to the empty
					// listener, and only the entry count is reported in the finally block.
					OutputStream outputStream = new UsbFileOutputStream(newFile);
					try {
						// The copy closes what it reads, which must not close the archive's other entries.
						FileCopyUtils.copy(org.apache.commons.io.input.CloseShieldInputStream.wrap(zipInputStream), outputStream, zipEntry.getSize(), new IProgressListener() {
							@Override
							public void onProgressChange(long transferredBytes, long totalBytes) {

							}
						}, asyncTask);
					} finally {
						progressListener.onProgressChange(currentIteration, totalFiles);
						IOUtils.closeQuietly(outputStream);
					}
				}

				if (updateFileToBeSync == true) {
					fileToBeSynced = newFile;
				}
			}

			if (!asyncTask.isCancelled())
				callback.onSuccess(new FileMetadata(getUri(fileToBeSynced), fileToBeSynced));

		} catch (IOException exception) {
			if (asyncTask.isCancelled()) {
				return;
			}
			Timber.e(exception, exception.getMessage());
			exception.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileDecompressionGenericError());
		} catch (Exception exception) {
			exception.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getFileDecompressionGenericError());
		} finally {
			IOUtils.closeQuietly(zipInputStream);
		}
	}



	@Override
	public boolean isMounted() {
		return sRoot != null;
	}

	@Override
	public String getScheme() {
		return SCHEME;
	}

	/**
	 * Handles four broadcasts, permission result, device attach, device detach and media mounted,
	 * each of which can start or end a mount with no caller waiting.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// The user's answer to requestPermission arrives here; on a grant the app may be brought
		// forward by tryStartApp before setupDevice mounts the drive.
		if (ACTION_USB_PERMISSION.equals(action)) {
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			boolean permissionGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

			if (permissionGranted == true && device != null) {
				tryStartApp();
				setupDevice(context);
			}
		} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			// Only devices accepted by FenneDexUtils start discovery; other attached USB devices
			// are ignored.
			if (device != null && FenneDexUtils.isAcceptedDevice(device)) {
				discoverDevice(context, intent);
			}
		} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			// On any detach the stored memory figures are zeroed and the widget and nav bar
			// refreshed first, and a running backup is told the drive is gone.
			PreferencesManager.getInstance().setUsedMemory(MemorySource.FENNEDEX, 0);
			PreferencesManager.getInstance().setTotalMemory(MemorySource.FENNEDEX, 0);
			WidgetUtilities.refreshWidgetAfterMountOrUnMount(BaseApp.getContext());
			EventBus.getDefault().post(new RefreshNavBarItem());
			if (BackupService.isBackupRunning())
				EventBus.getDefault().post(new NotifyFenneDexRemovalEvent());
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (device != null) {
				// The shared drive is closed and both statics cleared, so isMounted turns false
				// and unmountedDevice stops the server service; discovery then runs again and
				// picks up any other mass-storage device still attached.
				if (sDevice != null) {
					sDevice.close();
					sDevice = null;
					sRoot = null;
					unmountedDevice(context);
				}
				discoverDevice(context, intent);
			}
		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			// A media-mounted broadcast only triggers discovery while no drive is held.
			if (sDevice == null) {
				discoverDevice(context, null);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void refreshPermissionFlag() {
	}

	@Override
	public void getSizeInfo(final String operationId, final IFileMetadata fileMetadata, ISDCallback<FolderSizeInfoEvent> callback) {
		long size = 0;
		long dirCount = 0;
		long fileCount = 0;
		// The recursive list holds only files; the subfolders are counted below.
		for (IFileMetadata innerFileMetadata : listAllChildren(fileMetadata)) {
			size += innerFileMetadata.getSize();
			if (innerFileMetadata.getType() == FileType.FOLDER) {
				dirCount++;
			} else {
				fileCount++;
			}
		}
		UsbFile usbFile = fetchFile(fileMetadata.getUri());
		if (usbFile != null && usbFile.isDirectory()) {
			dirCount += countDirectoriesRecursively(usbFile);
		}
		// Example: a folder holding files of 10 and 20 bytes and one subfolder holding a 5-byte
		// file gives size 35, fileCount 3 and dirCount 1.
		callback.onSuccess(new FolderSizeInfoEvent(operationId, size, dirCount, fileCount));
	}

	@Override
	public void getImageResolution(final String operationId, final IFileMetadata fileMetadata, final ISDCallback<ImageSizeInfoEvent> callback) {
		long length = fileMetadata.getSize();
		int width = 0;
		int height = 0;
		InputStream stream = null;
		try {
			stream = getInputStream(fileMetadata);
			if (stream != null) {
				ExifInterface exif = new ExifInterface(stream);
				// A missing EXIF tag makes parseInt throw, and any dimension not yet read stays 0.
				width = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
				height = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
			}
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
		} finally {
			IOUtils.closeQuietly(stream);
		}
		callback.onSuccess(new ImageSizeInfoEvent(operationId, length, height, width));
	}

	@Override
	public List<IFileMetadata> listAllChildren(final IFileMetadata fileMetadata) {
		List<IFileMetadata> fileMetadataList = new ArrayList<>();
		UsbFile usbFile = fetchFile(fileMetadata.getUri());
		if (usbFile != null && usbFile.isDirectory()) {
			// The result holds the files below the folder, not the folders. A plain file or an
			// unresolved URI gives an empty list.
			for (UsbFile file : listAllFilesRecursively(usbFile)) {
				fileMetadataList.add(new FileMetadata(getUri(file), file));
			}
		}
		return fileMetadataList;
	}

	@Override
	public void downloadUploadDeleteFile(final AdvancedAsyncTask task, final AppCompatActivity activity, final IFileMetadata sourceFileMetadata,
										 final IFileMetadata destinationFileMetadata, final IAdapter destinationAdapter, final File tempFile,
										 final IProgressListener downloadProgressListener, final IProgressListener uploadProgressListener,
										 final ISDCallback<IFileMetadata> callback) {
		if (!isMounted()) {
			callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
			return;
		}
		// Only a plain file qualifies; a folder or an unresolved URI fails with a download error.
		final UsbFile originalFile = fetchFile(sourceFileMetadata.getUri());
		if (originalFile == null || originalFile.isDirectory()) {
			callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tempFile);
			// The drive file is copied into tempFile with download progress, tempFile is uploaded
			// through the destination adapter, and the source is deleted only once that upload
			// succeeds, so the three steps together move the file to another source.
			copy(originalFile, fos, downloadProgressListener, task);
			if (task.isCancelled()) {
				tempFile.delete();
				callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
			} else {
				AdapterUtils.getInstance().uploadFile(task, destinationAdapter, sourceFileMetadata, destinationFileMetadata, tempFile, activity, uploadProgressListener, new ISDCallback<IFileMetadata>() {
					@Override
					public void onSuccess(IFileMetadata result) {
						try {
							// A failed upload leaves the source in place; a failed delete after a
							// good upload is reported as a deletion error although the copy
							// already exists at the destination.
							originalFile.delete();
							callback.onSuccess(result);
						} catch (Exception e) {
							callback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
						}
					}

					@Override
					public void onError(Error error) {
						callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
					}
				});
			}
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
			callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	@Override
	public void enqueueFilesTransferStatus(IFileMetadata fileMetadata, FileTransferStatus fileTransferStatus) {
		UsbFile originalFile = fetchFile(fileMetadata.getUri());
		// The status spreads to the files below a folder only when the URI resolved to an entry
		// whose name equals its last segment exactly, case included; otherwise only the given
		// metadata is recorded.
		if (originalFile != null && originalFile.getName().equals(fileMetadata.getUri().getLastPathSegment())) {
			FileTransferManager.getInstance().setFileTransfer(new FileTransfer(fileMetadata, fileTransferStatus));

			if (originalFile != null && originalFile.isDirectory()) {
				updateFileTransferRecursively(originalFile, fileTransferStatus);
			}
		} else {
			FileTransferManager.getInstance().setFileTransfer(new FileTransfer(fileMetadata, fileTransferStatus));
		}

	}

	@Override
	public int enqueueNumberOfFiles(IFileMetadata fileMetadata) {
		try {
			UsbFile originalFile = fetchFile(fileMetadata.getUri());
			// Counts only files below the folder, not subfolders, and gives 0 for a plain file, an
			// unresolved URI or any error.
			return originalFile != null && originalFile.isDirectory()
					? listAllFilesRecursively(originalFile).size()
					: 0;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	/**
	 * Adds a folder and everything below it, except names starting with a dot, to the open zip.
	 * The Deque is used as a stack with push and pop, so the most recently found subfolder is
	 * expanded next. Folder entries end in a slash and file entries carry their relative path.
	 */
	protected void doCompressDirectory(UsbFile sourceDirectory, ZipOutputStream zipOutputStream,
									   AdapterProgressListener adapterProgressListener, AdvancedAsyncTask asyncTask)
			throws IOException {
		// Entry names are relativized against the source directory's parent URI, so every entry
		// starts with the source directory's own name. For example, fennedex:/A/B/c.txt relative
		// to fennedex:/A gives B/c.txt.
		URI base = getURI(sourceDirectory.getParent());
		Deque<UsbFile> queue = new LinkedList<UsbFile>();
		queue.push(sourceDirectory);

		// The source folder's own entry is written first, with a trailing slash, and its listener
		// is finished at once since a folder entry has no data.
		ZipEntry zipEntry = new ZipEntry(ZipUtils.includeEndSlashIfMissing(sourceDirectory.getName()));
		zipOutputStream.putNextEntry(zipEntry);
		adapterProgressListener.onFinish();

		UsbFile[] files;

		while (!queue.isEmpty()) {
			// A cancel stops the walk; entries already written stay in the zip, and compressFile
			// decides what to report.
			if (asyncTask.isCancelled()) {
				break;
			}

			UsbFile parent = queue.pop();
			files = parent.listFiles();

			if (files != null) {
				List<UsbFile> filteredFiles = filteredFiles(files);
				for (UsbFile file : filteredFiles) {
					if (asyncTask.isCancelled()) {
						break;
					}

					Uri uri = getUri(file);
					AdapterProgressListener childAdapterProgressListener = new AdapterProgressListener(uri, file);
					URI filePath = getURI(uri);
					String relativePath = base.relativize(filePath).getPath();
					if (file.isDirectory()) {
						if (asyncTask.isCancelled()) {
							return;
						}
						queue.push(file);

						ZipEntry entry = new ZipEntry(ZipUtils.includeEndSlashIfMissing(relativePath));
						zipOutputStream.putNextEntry(entry);
						childAdapterProgressListener.onFinish();
					} else {
						doCompressFile(file, relativePath, zipOutputStream, childAdapterProgressListener,
								asyncTask);
					}
				}
			}
		}
	}

	/**
	 * Adds one file entry named entryName, streams the file's bytes into it with progress and
	 * cancel checks, then closes the entry so the next one can start.
	 */
	protected void doCompressFile(UsbFile sourceFile, String entryName, ZipOutputStream zipOutputStream,
								  AdapterProgressListener adapterProgressListener, AdvancedAsyncTask asyncTask)
			throws IOException {
		ZipEntry zipEntry = new ZipEntry(entryName);

		zipOutputStream.putNextEntry(zipEntry);
		copy(sourceFile, zipOutputStream, adapterProgressListener, asyncTask);
		zipOutputStream.closeEntry();
		adapterProgressListener.onFinish();
	}

	/**
	 * Tries name.zip, then name(1).zip, name(2).zip and so on until no entry of that name exists
	 * in the destination folder. Example: with Photos.zip present the result is Photos(1).zip.
	 */
	private String getArchiveFileName(String name, UsbFile destinationFile) {
		String originalName = name;
		int count = 0;
		UsbFile usbFile = null;
		do {

			name = originalName;
			if (count > 0) {
				name = name + "(" + count + ")";
			}
			name = name + ".zip";

			try {
				usbFile = destinationFile.search(name);
				count++;
			} catch (IOException e) {
				Timber.e(e, e.getMessage());
				e.printStackTrace();
			}

		} while (usbFile != null);

		return name;
	}

	/**
	 * Gives a free folder name for extraction beside the zip: the zip's base name, then with (1),
	 * (2) and so on added. Example: pics.zip next to an existing pics folder gives pics(1).
	 */
	private String getArchiveFolderName(UsbFile sourceFile) {
		UsbFile destinationFolder = sourceFile.getParent();
		String usbFileName = FilenameUtils.getBaseName(sourceFile.getName());

		String fileNameWithoutExt = usbFileName;
		int count = 0;
		UsbFile newFileFolder = sourceFile;
		do {
			usbFileName = fileNameWithoutExt;
			try {
				if (count > 0) {
					usbFileName += "(" + count + ")";
				}
				newFileFolder = destinationFolder.search(usbFileName);
				count++;
			} catch (IOException e) {
				Timber.e(e, e.getMessage());
				e.printStackTrace();
			}
		} while (newFileFolder != null);

		return usbFileName;
	}

	@Override
	public void copyContact(AdvancedAsyncTask asyncTask, String id, int numberOfContacts,
							IFileMetadata destinationFileMetadata, ISDCallback<IFileMetadata> callback,
							AppCompatActivity activity, Service service) {
		OutputStream os = null;
		try {
			// Any existing ContactsBackup.vcf in the destination folder is deleted and made again,
			// so each backup replaces the last one.
			Uri newUri = AdapterUtils.getInstance().getNewFileUri(destinationFileMetadata.getUri(), "ContactsBackup.vcf");
			UsbFile destinationFile = fetchFile(newUri);
			if (destinationFile != null)
				destinationFile.delete();
			destinationFile = fetchFile(destinationFileMetadata.getUri());
			destinationFile = destinationFile.createFile("ContactsBackup.vcf");
			os = new UsbFileOutputStream(destinationFile);
			// With no contacts the file is left empty but still reported as success.
			if (numberOfContacts > 0) {
				ContactUtils contactUtils = new ContactUtils();
				contactUtils.fetchAllContacts(asyncTask, BaseApp.getContext().getContentResolver(), os, service, this);
			}
			// Closed before the callback so the vCard data has been written to the drive when
			// success is reported.
			os.close();
			callback.onSuccess(new FileMetadata(newUri, destinationFile));
		} catch (Exception ex) {
			ex.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getBackupError());
		} finally {
			IOUtils.closeQuietly(os);
		}
	}

	private void copyDirectory(UsbFile sourceDirectory, UsbFile destinationDirectory, AdvancedAsyncTask asyncTask)
			throws IOException {
		// Nothing is copied unless both are folders and the source's parent is not the same object
		// as the destination, tested by reference with ==.
		if (sourceDirectory == null || !sourceDirectory.isDirectory() || destinationDirectory == null
				|| !destinationDirectory.isDirectory() || sourceDirectory.getParent() == destinationDirectory) {
			return;
		}

		if (asyncTask.isCancelled()) {
			return;
		}

		copyDirectoryImplementation(sourceDirectory, destinationDirectory, asyncTask);
	}

	/**
	 * Streams the whole file through FileCopyUtils for originalFile's length, closing both streams
	 * even when the copy throws; on cancel the partial destination is deleted. The source is then
	 * recorded as COMPLETE in FileTransferManager.
	 */
	private void copyFile(UsbFile originalFile, UsbFile destinationFile, IProgressListener progressListener,
						  AdvancedAsyncTask asyncTask) throws IOException {
		InputStream inputStream = new UsbFileInputStream(originalFile);
		OutputStream outputStream = new UsbFileOutputStream(destinationFile);

		try {
			FileCopyUtils.copy(inputStream, outputStream, originalFile.getLength(), progressListener, asyncTask);
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
		}
		if (asyncTask.isCancelled() && destinationFile != null) {
			destinationFile.delete();
		}
		FileTransferManager.getInstance().setFileTransfer(
				new FileTransfer(new FileMetadata(getUri(originalFile), originalFile), FileTransferStatus.COMPLETE));
	}

	/**
	 * Copies a file from the drive in chunks sized by getBufferForLength, with no progress or
	 * cancel checks. The read offset i advances by a full buffer each pass, since clear() resets
	 * the limit to capacity. Example: 5 MiB with a 2 MiB buffer reads at 0, 2 MiB and 4 MiB, the
	 * last read being 1 MiB, then i reaches 6 MiB and the loop ends.
	 */
	private void copy(UsbFile usbFile, OutputStream outputStream) throws IOException {
		long size = usbFile.getLength();
		ByteBuffer buffer = getBufferForLength(size);
		for (long i = 0; i < size;) {
			/*
			 * we would try to avoid the cast (which assumes that an Integer (32 bit max)
			 * can hold the limit) if possible. however if for some reason the buffer is
			 * limited, the type is out of our control.
			 */
			buffer.limit((int) Math.min(buffer.capacity(), size - i));
			usbFile.read(i, buffer);
			outputStream.write(buffer.array(), 0, buffer.limit());
			buffer.clear();
			i += buffer.limit();
		}
		outputStream.flush();
	}

	/**
	 * Same chunked copy with a progress report after each chunk and a cancel check before each; a
	 * cancel breaks out early and the output is still flushed, leaving a partial copy for the
	 * caller to handle.
	 */
	private void copy(UsbFile usbFile, OutputStream outputStream,
					  IProgressListener progressListener, AdvancedAsyncTask asyncTask)
			throws IOException {
		long size = usbFile.getLength();
		ByteBuffer buffer = getBufferForLength(size);
		long transferredBytes = 0;
		for (long i = 0; i < size; i += buffer.limit()) {
			/*
			 * we would try to avoid the cast (which assumes that an Integer (32 bit max)
			 * can hold the limit) if possible. however if for some reason the buffer is
			 * limited, the type is out of our control.
			 */

			if (asyncTask.isCancelled()) {
				break;
			}

			try {
				buffer.limit((int) Math.min(buffer.capacity(), size - i));
				usbFile.read(i, buffer);
				outputStream.write(buffer.array(), 0, buffer.limit());
				buffer.clear();
				transferredBytes += buffer.limit();
				progressListener.onProgressChange(transferredBytes, size);
			} catch (ArrayIndexOutOfBoundsException ignore) {
			}

		}

		outputStream.flush();
	}

	/**
	 * Finds a free name in parentUsbFile for an archive entry, keeping the extension after the
	 * counter. Example: report.pdf with report.pdf present becomes report(1).pdf; photos/ loses
	 * its slash and becomes photos or photos(1).
	 */
	private String getDuplicatedFileName(String fileName, UsbFile parentUsbFile) {
		boolean hasExtension;
		String originalName;
		String name;
		int count;
		boolean done = false;

		fileName = ZipUtils.removeEndSlashUtilsIfThere(fileName);
		originalName = name = FilenameUtils.removeExtension(fileName);
		// An extension exists exactly when removing it changed the name, compared ignoring case.
		if (!name.equalsIgnoreCase(fileName)) {
			hasExtension = true;
		} else {
			hasExtension = false;
		}

		count = 0;
		do {
			name = originalName;
			try {
				if (count > 0) {
					name += "(" + count + ")";
				}
				if (hasExtension) {
					name += "." + FilenameUtils.getExtension(fileName);
				}
				// Another number is tried while a file of that name is there.
				done = parentUsbFile.search(name) != null;
				count++;
			} catch (IOException e) {
				Timber.e(e, e.getMessage());
				e.printStackTrace();
			}

		} while (done);

		return name;
	}

	/**
	 * Copies each non-hidden child: subfolders are created and filled through copyDirectory, files
	 * through copyFile with a listener of their own. The folder's listener gets the index before
	 * it is incremented, so after the first child it reports 0 of n and after the second 1 of n.
	 */
	private void copyDirectoryImplementation(UsbFile sourceDirectory, UsbFile destinationDirectory,
											 AdvancedAsyncTask asyncTask) throws IOException {


		AdapterProgressListener directoryAdapterProgressListener = new AdapterProgressListener(getUri(sourceDirectory),
				sourceDirectory);
		UsbFile[] usbFiles = sourceDirectory.listFiles();
		int index = 0;
		if (usbFiles != null) {
			List<UsbFile> filteredUsbFiles = filteredFiles(usbFiles);

			directoryAdapterProgressListener.onProgressChange(0, filteredUsbFiles.size());

			UsbFile copiedDirectory;
			UsbFile copiedFile;
			for (UsbFile usbFile : filteredUsbFiles) {
				if (asyncTask.isCancelled()) {
					break;
				}
				if (usbFile.isDirectory()) {
					copiedDirectory = destinationDirectory.createDirectory(usbFile.getName());
					copyDirectory(usbFile, copiedDirectory, asyncTask);
					Timber.d("Copied directory %s", destinationDirectory.getName());
				} else {
					copiedFile = destinationDirectory.createFile(usbFile.getName());
					copyFile(usbFile, copiedFile, new AdapterProgressListener(getUri(usbFile), usbFile), asyncTask);
					Timber.d("Copied file %s", copiedFile.getName());
				}
				directoryAdapterProgressListener.onProgressChange(index++, filteredUsbFiles.size());
			}

			directoryAdapterProgressListener.onFinish();
		}
		directoryAdapterProgressListener.onFinish();
	}

	/**
	 * Builds the target URI from the destination folder's path plus the source's last segment,
	 * under this adapter's scheme.
	 */
	private Uri getMovedFileUri(IFileMetadata fileMetaData, IFileMetadata destinationMetaData) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(getScheme());
		builder.path(destinationMetaData.getUri().getPath());
		builder.appendPath(fileMetaData.getUri().getLastPathSegment());
		return builder.build();
	}

	/**
	 * Rebuilds an entry's URI by walking its parents up to the root and putting their names in
	 * front. Example: c.txt in B in A gives the segments A, B, c.txt.
	 */
	private Uri getUri(UsbFile usbFile) {
		List<String> paths = new ArrayList<>();
		UsbFile file = usbFile;
		paths.add(file.getName());
		UsbFile parent = usbFile.getParent();
		// The root directory (named "/") is the URI's root, not a segment of its path.
		while (parent != null && !parent.isRoot()) {
			paths.add(0, parent.getName());
			parent = parent.getParent();
		}
		return UriUtils.buildUri(getScheme(), paths);
	}

	/**
	 * Returns null if the string does not parse as a java.net.URI; the error is only logged.
	 */
	private URI getURI(UsbFile usbFile) {
		URI filePath = null;
		try {
			filePath = new URI(getUri(usbFile).toString());
		} catch (URISyntaxException exception) {
			Timber.e(exception, exception.getMessage());
			exception.printStackTrace();
		}
		return filePath;
	}

	private URI getURI(Uri uri) {
		URI filePath = null;
		try {
			filePath = new URI(uri.toString());
		} catch (URISyntaxException exception) {
			Timber.e(exception, exception.getMessage());
			exception.printStackTrace();
		}
		return filePath;
	}

	private Uri getUsableFileUri(IFileMetadata fileMetadata) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(CLOUD_SCHEME);
		builder.encodedAuthority("localhost:8989");
		builder.encodedPath(fileMetadata.getUri().getEncodedPath());
		return builder.build();
	}

	/**
	 * Returns the files below a folder at every depth, never the folders, and skips names starting
	 * with a dot. A plain file gives a list holding only itself, an empty folder an empty list,
	 * and a listing error is logged and returns what was gathered so far at that level.
	 */
	private List<UsbFile> listAllFilesRecursively(UsbFile sourceFile) {
		List<UsbFile> files = new ArrayList<>();
		if (sourceFile.isDirectory()) {
			try {
				UsbFile[] usbFiles = sourceFile.listFiles();
				if (usbFiles == null) {
					return files;
				}

				List<UsbFile> filteredUsbFiles = filteredFiles(usbFiles);
				for (UsbFile usbFile : filteredUsbFiles) {
					files.addAll(listAllFilesRecursively(usbFile));
				}
			} catch (IOException e) {
				Timber.e(e, e.getMessage());
				e.printStackTrace();
			}
			return files;
		}
		files.add(sourceFile);
		return files;
	}

	/**
	 * Counts every non-hidden subfolder at any depth, not the folder itself. Example: A holding B
	 * and C, with D inside B, gives 3.
	 */
	private long countDirectoriesRecursively(UsbFile directory) {
		long count = 0;
		try {
			UsbFile[] usbFiles = directory.listFiles();
			if (usbFiles != null) {
				for (UsbFile usbFile : filteredFiles(usbFiles)) {
					if (usbFile.isDirectory()) {
						count += 1 + countDirectoriesRecursively(usbFile);
					}
				}
			}
		} catch (IOException e) {
			Timber.e(e, e.getMessage());
		}
		return count;
	}

	/**
	 * Records the status for each file below the folder; the folders themselves get no entry.
	 */
	private void updateFileTransferRecursively(UsbFile directoryFile, FileTransferStatus fileTransferStatus) {
		List<UsbFile> listOfFiles = listAllFilesRecursively(directoryFile);
		for (UsbFile file : listOfFiles) {
			IFileMetadata fileMetaData = new FileMetadata(getUri(file), file);
			updateFileTransfer(fileMetaData, fileTransferStatus);
		}
	}

	private void updateFileTransfer(List<IFileMetadata> fileMetaDataList, FileTransferStatus status) {
		for (IFileMetadata fileMetaData : fileMetaDataList) {
			updateFileTransfer(fileMetaData, status);
		}
	}

	private void updateFileTransfer(IFileMetadata fileMetaData, FileTransferStatus status) {
		FileTransferManager.getInstance().setFileTransfer(new FileTransfer(fileMetaData, status));
	}

	/**
	 * Resolves a URI by searching each path segment from sRoot in turn; the path / returns sRoot
	 * itself. It returns null when a segment is not found, a search throws IOException, or no
	 * drive is mounted.
	 */
	private UsbFile fetchFile(Uri uri) {
		UsbFile file = null;
		try {
			file = sRoot;
			if (!uri.getPath().equals("/")) {
				List<String> pathSegments = uri.getPathSegments();
				for (String seg : pathSegments) {
					try {
						file = file.search(seg);
					} catch (IOException ex) {
						Timber.e(ex, ex.getMessage());
						ex.printStackTrace();
						return null;
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			Timber.e(ex, ex.getMessage());
			file = null;
		}
		return file;
	}

	/**
	 * Resolves the folder like fetchFile but reports each kind of failure: a missing segment gives
	 * a list-files error and an IOException a device-read error. Metadata that is not a
	 * FileMetadata lists the root.
	 */
	private void fetchFiles(IFileMetadata fileMetaData, ISDCallback callback) {
		UsbFile file;
		List<IFileMetadata> fileMetaDataList;
		try {
			file = sRoot;
			if (fileMetaData instanceof FileMetadata) {
				List<String> pathSegments = fileMetaData.getUri().getPathSegments();
				for (String seg : pathSegments) {
					file = file.search(seg);
					if (file == null) {
						callback.onError(ErrorFactory.getInstance().getListFilesGenericError());
						return;
					}
				}
			}
		} catch (IOException ex) {
			Timber.e(ex, ex.getMessage());
			ex.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getDeviceReadError());
			return;
		} catch (OutOfMemoryError memoryError) {
			System.gc();
			callback.onError(ErrorFactory.getInstance().getListFilesGenericError());
			return;
		} catch (Exception ex) {
			Timber.e(ex, ex.getMessage());
			ex.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getListFilesGenericError());
			return;
		}

		try {
			fileMetaDataList = fetchFiles(fileMetaData, file.listFiles());
		} catch (IOException ex) {
			Timber.e(ex, ex.getMessage());
			ex.printStackTrace();
			callback.onError(ErrorFactory.getInstance().getDeviceReadError());
			return;
		} catch (OutOfMemoryError memoryError) {
			System.gc();
			callback.onError(ErrorFactory.getInstance().getListFilesGenericError());
			return;
		} catch (Exception ex) {
			System.gc();
			callback.onError(ErrorFactory.getInstance().getListFilesGenericError());
			return;
		}
		Timber.d("Returning %d files", fileMetaDataList.size());
		callback.onSuccess(fileMetaDataList);
	}

	/**
	 * Each child URI is the parent's path plus the child name under the fennedex scheme. Example:
	 * parent fennedex:/Docs and child a.txt give fennedex:/Docs/a.txt.
	 */
	private List<IFileMetadata> fetchFiles(IFileMetadata parentFileMetaData, UsbFile[] filesInDirectory)
			throws Exception {
		List<IFileMetadata> fileMetaDataList = new ArrayList<>();
		IFileMetadata fileMetaData = null;
		List<UsbFile> filteredUsbFiles = filteredFiles(filesInDirectory);
		for (UsbFile file : filteredUsbFiles) {
			Uri.Builder builder = new Uri.Builder();
			builder.scheme(SCHEME);
			builder.path(parentFileMetaData.getUri().getPath());
			builder.appendPath(file.getName());
			fileMetaData = new FileMetadata(builder.build(), file);
			fileMetaDataList.add(fileMetaData);
		}
		return fileMetaDataList;
	}

	/**
	 * Listing, counting, folder copy and folder compress all pass through this filter, so entries
	 * whose names start with a dot are skipped by each of them.
	 */
	private List<UsbFile> filteredFiles(UsbFile[] files) {
		List<UsbFile> filteredFiles = new ArrayList<>();
		for (UsbFile file : files) {
			if (!file.getName().startsWith(".")) {
				filteredFiles.add(file);
			}
		}
		return filteredFiles;
	}

	/**
	 * Runs after sRoot is set: passes it to UsbFileHttpServerService, starts that service,
	 * refreshes widgets and reports the mount. A caller of mount gets its callback, while a
	 * broadcast-driven mount posts a sticky MountedSourceEvent with no id, which EventBus keeps
	 * for subscribers that register later, and records an engagement event.
	 */
	private void mountedDevice(Context context) {
		UsbFileHttpServerService.setRoot(sRoot);
		Intent startServiceIntent = new Intent(context, UsbFileHttpServerService.class);
		context.startService(startServiceIntent);

		WidgetUtilities.refreshWidgetAfterMountOrUnMount(BaseApp.getContext());
		if (mCallback != null) {
			mCallback.onSuccess(new MountedSourceEvent(mId, MemorySource.FENNEDEX, new MountedInformation(sDevice.getUsbDevice().getDeviceName())));
		} else {
			EventBus.getDefault().postSticky(new MountedSourceEvent(null, MemorySource.FENNEDEX, new MountedInformation(sDevice.getUsbDevice().getDeviceName())));
			Apptentive.engage(BaseApp.getContext(), "event_dual_drive_plugged_in");
		}
	}

	private void unmountedDevice(Context context) {
		Intent stopServiceIntent = new Intent(context, UsbFileHttpServerService.class);
		context.stopService(stopServiceIntent);
		EventBus.getDefault().post(new UnmountedSourceEvent(null, MemorySource.FENNEDEX));
	}

	/**
	 * Only a pending mount caller is told of the failure; broadcast-driven failures are only
	 * logged.
	 */
	private void failedMountingDevice() {
		if (mCallback != null) {
			mCallback.onError(ErrorFactory.getInstance().getDriveNotSupportedError());
		}
	}

	/**
	 * Initialises the drive and takes partition 0's file system, and only then sets sRoot, stores
	 * used and total space in preferences and calls mountedDevice. A drive with no partitions, a
	 * missing drive or any exception ends in failedMountingDevice.
	 */
	private void setupDevice(Context context) {
		try {
			if (sDevice != null) {
				sDevice.init();

				if (sDevice.getPartitions().isEmpty()) {
					failedMountingDevice();
					Timber.d("Can't mount device. There are no found partitions");
				} else {
					FileSystem fs = sDevice.getPartitions().get(0).getFileSystem();
					Timber.d("Capacity: " + fs.getCapacity());
					Timber.d("Occupied Space: " + fs.getOccupiedSpace());
					Timber.d("Free Space: " + fs.getFreeSpace());
					sRoot = fs.getRootDirectory();
					PreferencesManager.getInstance().setUsedMemory(MemorySource.FENNEDEX,
							sDevice.getPartitions().get(0).getFileSystem().getOccupiedSpace());
					PreferencesManager.getInstance().setTotalMemory(MemorySource.FENNEDEX,
							sDevice.getPartitions().get(0).getFileSystem().getCapacity());
					mountedDevice(context);
				}
			} else {
				failedMountingDevice();
				Timber.d("Can't mount device. No device was found");
			}
		} catch (IOException e) {
			Timber.e(e, e.getMessage());
			failedMountingDevice();
		} catch (Exception ex) {
			Timber.e(ex, ex.getMessage());
			failedMountingDevice();
		}
	}

	/**
	 * Always takes the first mass-storage device found, and permission is checked on that device.
	 * If permission is missing, a request is sent, and the ACTION_USB_PERMISSION broadcast later
	 * calls setupDevice.
	 */
	private void discoverDevice(Context context, Intent intent) {
		try {
			UsbManager manager = (UsbManager) BaseApp.getContext().getSystemService(Context.USB_SERVICE);
			UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(BaseApp.getContext());
			if (devices.length != 0) {
				sDevice = devices[0];
				UsbDevice usbDevice = null;
				if (intent != null) {
					usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				} else {
					HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
					if (!deviceList.isEmpty()) {
						Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
						while (deviceIterator.hasNext()) {
							usbDevice = deviceIterator.next();
							break;
						}
					}
				}

				// Permission is checked on sDevice's own USB device, while usbDevice, taken from
				// the intent or as the first entry of UsbManager's device list, only has to be
				// non-null.
				if (usbDevice != null && manager.hasPermission(sDevice.getUsbDevice())) {
					setupDevice(context);
				} else {
					// The system adds EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to this broadcast,
					// and onReceive reads both.
					PendingIntent permissionIntent =
							PendingIntent.getBroadcast(BaseApp.getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
					manager.requestPermission(sDevice.getUsbDevice(), permissionIntent);
				}
			}
		} catch (SecurityException securityException) {
			Timber.e(securityException, securityException.getMessage());
		}
	}

	/**
	 * Picks the chunk size by file size: under 10 MiB a 2 MiB buffer, under 400 MiB a 4 MiB
	 * buffer, otherwise 8 MiB; a 50 MiB file gets 4 MiB and is read in 13 chunks.
	 * ByteBuffer.allocate gives a heap buffer, which the copy loops need since they call array().
	 */
	private ByteBuffer getBufferForLength(long size) {
		int bufferSize;
		if (size < 10485760L) {
			bufferSize = 2097152;
		} else if (size < 419430400L) {
			bufferSize = 4194304;
		} else {
			bufferSize = 8388608;
		}
		return ByteBuffer.allocate(bufferSize);
	}

	private void tryStartApp() {
		// Opens the splash screen with the drive screen requested only when the app is in the
		// background and the matching preference is on; otherwise nothing happens.
		if (BaseApp.isBackground() && AppPreferences.getInstance().isAppLaunchForFenneDex()) {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			final ComponentName c = new ComponentName("com.valtalix.mz", "com.valtalix.mz.ui.activity.SplashActivity");
			intent.setComponent(c);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("showFenneDexScreen", true);
			intent.putExtra("showStorageScreen", false);
			intent.putExtra("showBackupScreen", false);
			BaseApp.getContext().startActivity(intent);
			WidgetUtilities.refreshWidgetAfterMountOrUnMount(BaseApp.getContext());
		}
	}

	/**
	 * Free bytes on partition 0 as capacity minus occupied space; it is 0 when no drive is held or
	 * occupied space is not below capacity. Example: 32,000 capacity and 30,000 occupied give
	 * 2,000.
	 */
	public long getAvailableSpace() {
		if (sDevice != null) {
			long mOccupiedSpace = sDevice.getPartitions().get(0).getFileSystem().getOccupiedSpace();
			long mCapacity = sDevice.getPartitions().get(0).getFileSystem().getCapacity();

			if (mCapacity > mOccupiedSpace) {
				return mCapacity - mOccupiedSpace;
			}
		}

		return 0;
	}
}
