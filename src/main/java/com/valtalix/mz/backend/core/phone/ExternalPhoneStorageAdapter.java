/*
 * Carries out file operations on the removable SD card volume. Below KitKat and on KitKat itself,
 * each file operation is passed to PhoneStorageAdapter's implementation. On later versions it
 * becomes an ExternalPhoneStorageJob that writes through the Storage Access Framework tree URI
 * stored in PreferencesManager. A job runs at once when write permission is known. Otherwise it
 * waits in mEnqueuedJobList while the user is prompted, and onActivityResult later stores the
 * granted tree and runs or fails every waiting job. DocumentFile lookups are cached per java.io
 * File, and most successful operations end in syncFile with a SyncedFileActionResponseCallback
 * that reports to the caller.
 */
package com.valtalix.mz.backend.core.phone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.core.phone.callbacks.SyncedFileActionResponseCallback;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.TestWritePermissionsEvent;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IJob;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IQueryableAdapter;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.utils.MimeTypeUtils;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.appui.dialog.SafInfoDialog;
import com.valtalix.mz.ui.utils.ListOfFilesUtils;
import com.valtalix.mz.utils.AdapterUtils;
import com.valtalix.mz.utils.ContactUtils;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;
import com.valtalix.realstoragepath.RealStoragePathLibrary;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class ExternalPhoneStorageAdapter extends PhoneStorageAdapter {

  /**
   * URI scheme returned by getScheme and used to build the metadata URI of the contacts backup
   * file in copyContact.
   */
  public static final String SCHEME = "external";
  /**
   * Cached permission state, set by refreshPermissionFlag and onActivityResult. The delete, move,
   * upload and copy entry points read this flag; createFile and renameFile call
   * hasWritePermissions on each request instead.
   */
  private boolean isSDCardPermissionGranted = false;
  /**
   * Jobs waiting for the user to grant tree access. Only the job that makes the list one entry
   * long shows a prompt; later jobs wait for the same answer. onActivityResult empties the list.
   */
  private List<ExternalPhoneStorageJob> mEnqueuedJobList = new ArrayList<>();
  /**
   * Maps a java.io File to the DocumentFile found for it under the stored tree, so repeated
   * lookups skip the findFile walk. Renames and deletes remove entries, and deleting a directory
   * clears the whole map, because any cached descendant would then point at a missing document.
   */
  private Map<File, DocumentFile> mDocumentFileMap = new HashMap<>();
  /**
   * Media-store metadata per destination folder, filled by the upload job so a batch of uploads
   * into one folder queries the media store once. Deletes and renames remove the affected entry.
   */
  private Map<File, IFileMetadata> mFileToIFileMetadataMap = new HashMap<>();

  @Override
  public String getScheme() {
    return SCHEME;
  }

  /**
   * This adapter supplies no thumbnail URI or stream; both thumbnail accessors return null.
   */
  @Override
  public Uri getThumbnailExternalFileUri(IFileMetadata fileMetadata) {
    return null;
  }

  @Override
  public InputStream getThumbnailStream(IFileMetadata fileMetadata) {
    return null;
  }

  /**
   * Answers synchronously on the calling thread with the SD card's used and total space, echoing
   * the request id in the event.
   */
  @Override
  public void getMemoryInformation(
      String id, ISDCallback<MemoryInformationEvent> callbackListener) {
    RealStoragePathLibrary realStoragePathLibrary = getRealStoragePathLibrary();
    callbackListener.onSuccess(
        new MemoryInformationEvent(
            id,
            new MemoryInformation(
                realStoragePathLibrary.getMicroSDStorageUsedSpace(),
                realStoragePathLibrary.getMicroSDStorageTotalSpace())));
  }

  @Override
  public String getBasePath() {
    // SD card root path from RealStoragePathLibrary. getDocumentFile, getTraditionalFile and
    // getFastDocumentFile derive relative paths by cutting this prefix off a full path.
    return getRealStoragePathLibrary().getMicroSDStoragePath();
  }

  /**
   * Free space is total minus used, and 0 when the library is absent or used is not below total.
   * For example, total 32000 and used 31000 gives 1000, while used 32000 gives 0. Several callers
   * read a 0 result as the cue to report the space error.
   */
  @Override
  public long getAvailableSpace() {
    RealStoragePathLibrary realStoragePathLibrary = getRealStoragePathLibrary();
    if (realStoragePathLibrary != null) {
      long mOccupiedSpace = realStoragePathLibrary.getMicroSDStorageUsedSpace();
      long mCapacity = realStoragePathLibrary.getMicroSDStorageTotalSpace();
      if (mCapacity > mOccupiedSpace) {
        return (mCapacity - mOccupiedSpace);
      }
    }
    return 0;
  }

  /**
   * Finishes a move after the new copy is in place. The original is deleted through whichever
   * adapter owns it, using the overload without a task for IQueryableAdapter. On success its
   * database records are removed recursively and the new file is synced as COPY_TO, so the caller
   * receives newFileMetadata. If the task is already cancelled, nothing runs and the callback is
   * never called.
   */
  private void deleteFileAfterUpload(
      AdvancedAsyncTask asyncTask,
      File listedRecursivelyFile,
      IFileMetadata originalFileMetadata,
      IFileMetadata newFileMetadata,
      ISDCallback<IFileMetadata> callback,
      AppCompatActivity appCompatActivity) {
    if (!asyncTask.isCancelled()) {
      IAdapter adapter = DataManager.getInstance().getAdapterForFile(originalFileMetadata);
      ISDCallback<IFileMetadata> deleteCallback =
          new ISDCallback<IFileMetadata>() {
            @Override
            public void onSuccess(IFileMetadata response) {
              DataManager.getInstance().getDatabase().deleteFileMetadataRecursively(response);
              syncFile(
                  listedRecursivelyFile,
                  new SyncedFileActionResponseCallback(newFileMetadata, callback),
                  FileAction.COPY_TO);
            }

            @Override
            public void onError(Error error) {
              callback.onError(error);
            }
          };
      if (adapter instanceof IQueryableAdapter) {
        ((IQueryableAdapter) adapter)
            .deleteFile(originalFileMetadata, deleteCallback, appCompatActivity);
      } else {
        adapter.deleteFile(asyncTask, originalFileMetadata, deleteCallback, appCompatActivity);
      }
    }
  }

  /**
   * Versions after KitKat use ExternalPhoneStorageDeleteFileJob, which honours cancellation and
   * syncs the deletion. The job runs synchronously on the calling thread when the permission flag
   * is set; otherwise it is queued behind the access prompt.
   */
  @Override
  public void deleteFile(
      AdvancedAsyncTask asyncTask,
      IFileMetadata fileMetadata,
      ISDCallback<IFileMetadata> callback,
      AppCompatActivity appCompatActivity) {
    if (!SystemUtils.getInstance().isKitKatOrAbove()) {
      super.deleteFile(asyncTask, fileMetadata, callback, appCompatActivity);
    } else if (SystemUtils.getInstance().isKitKat()) {
      super.deleteFile(asyncTask, fileMetadata, callback, appCompatActivity);
    } else {
      ExternalPhoneStorageDeleteFileJob job =
          new ExternalPhoneStorageDeleteFileJob(fileMetadata, callback, asyncTask);
      if (isSDCardPermissionGranted) {
        job.execute();
      } else {
        requestWritePermissions(job, appCompatActivity);
      }
    }
  }

  /**
   * The overload without a task uses the force-delete job. That job reports directly to the
   * callback without syncFile and without any cancellation checks.
   */
  @Override
  public void deleteFile(
      IFileMetadata fileMetadata,
      ISDCallback<IFileMetadata> callback,
      AppCompatActivity appCompatActivity) {
    if (!SystemUtils.getInstance().isKitKatOrAbove()) {
      super.deleteFile(fileMetadata, callback, appCompatActivity);
    } else if (SystemUtils.getInstance().isKitKat()) {
      super.deleteFile(fileMetadata, callback, appCompatActivity);
    } else {
      ExternalPhoneStorageDeleteFileForceDeleteJob job =
          new ExternalPhoneStorageDeleteFileForceDeleteJob(fileMetadata, callback);
      if (isSDCardPermissionGranted) {
        job.execute();
      } else {
        requestWritePermissions(job, appCompatActivity);
      }
    }
  }

  /**
   * After KitKat the move job copies the item and then deletes the source through the task-based
   * deleteFile, so it may queue for permission more than once.
   */
  @Override
  public void moveFile(
      AdvancedAsyncTask asyncTask,
      IFileMetadata fileMetadata,
      IFileMetadata destinationFileMetadata,
      ISDCallback<IFileMetadata> callback,
      IProgressListener progressListener,
      AppCompatActivity appCompatActivity) {
    if (!SystemUtils.getInstance().isKitKatOrAbove()) {
      super.moveFile(
          asyncTask,
          fileMetadata,
          destinationFileMetadata,
          callback,
          progressListener,
          appCompatActivity);
    } else if (SystemUtils.getInstance().isKitKat()) {
      super.moveFile(
          asyncTask,
          fileMetadata,
          destinationFileMetadata,
          callback,
          progressListener,
          appCompatActivity);
    } else {
      ExternalPhoneStorageMoveFileJob job =
          new ExternalPhoneStorageMoveFileJob(
              asyncTask,
              fileMetadata,
              destinationFileMetadata,
              callback,
              progressListener,
              appCompatActivity);
      if (isSDCardPermissionGranted) {
        job.execute();
      } else {
        requestWritePermissions(job, appCompatActivity);
      }
    }
  }

  /**
   * Succeeds at once below KitKat, or on KitKat with the write preference enabled. On KitKat
   * without the preference, tryThrowKitKatError reports the not-available error. On later versions
   * it succeeds at once when hasWritePermissions holds; otherwise a test job is queued, and the
   * prompt's result decides success or error.
   */
  @Override
  public void testWritePermissions(
      String id,
      IFileMetadata fileMetadata,
      ISDCallback<TestWritePermissionsEvent> callback,
      AppCompatActivity appCompatActivity) {
    if (!SystemUtils.getInstance().isKitKatOrAbove()) {
      callback.onSuccess(new TestWritePermissionsEvent(id));
    } else if (SystemUtils.getInstance().isKitKat()
        && PreferencesManager.getInstance().isKitkatWritePermissionEnabled()) {
      callback.onSuccess(new TestWritePermissionsEvent(id));
    } else if (!tryThrowKitKatError(callback, id)) {
      // Turns the test job's IFileMetadata result into a TestWritePermissionsEvent, and rewraps an
      // error's message with this request's id.
      ISDCallback<IFileMetadata> metadataISDCallback =
          new ISDCallback<IFileMetadata>() {
            @Override
            public void onSuccess(IFileMetadata response) {
              callback.onSuccess(new TestWritePermissionsEvent(id));
            }

            @Override
            public void onError(Error error) {
              Timber.d("testWritePermissions failed %s", fileMetadata.getUri());
              callback.onError(new Error(error.getMessage(), id));
            }
          };
      // Queries the persisted grants directly rather than trusting isSDCardPermissionGranted.
      if (hasWritePermissions()) {
        callback.onSuccess(new TestWritePermissionsEvent(id));
      } else {
        ExternalPhoneStorageTestPermissionsJob job =
            new ExternalPhoneStorageTestPermissionsJob(fileMetadata, metadataISDCallback);
        requestWritePermissions(job, appCompatActivity);
      }
    }
  }

  /**
   * After KitKat, writes the contacts as ContactsBackup.vcf into the destination folder through
   * SAF, then syncs the new file as COPY_TO. Failures are reported as not-connected, space or
   * backup errors, checked in that order.
   */
  @Override
  public void copyContact(
      AdvancedAsyncTask asyncTask,
      String id,
      int numberOfContacts,
      IFileMetadata destinationFileMetadata,
      ISDCallback<IFileMetadata> callback,
      AppCompatActivity appCompatActivity,
      Service service) {
    if (!SystemUtils.getInstance().isKitKatOrAbove()) {
      super.copyContact(
          asyncTask,
          id,
          numberOfContacts,
          destinationFileMetadata,
          callback,
          appCompatActivity,
          service);
    } else if (SystemUtils.getInstance().isKitKat()) {
      super.copyContact(
          asyncTask,
          id,
          numberOfContacts,
          destinationFileMetadata,
          callback,
          appCompatActivity,
          service);
    } else {
      // Null when no tree URI is stored or when some segment of the destination path cannot be
      // found under the tree.
      DocumentFile documentFile = getDocumentFile(destinationFileMetadata);

      ContentResolver contentResolver = BaseApp.getContext().getContentResolver();
      // Holds the path of the vcf file inside the destination folder, not a folder.
      File destinationFolder =
          new File(
              getBasePath(destinationFileMetadata)
                  + File.separator
                  + "ContactsBackup.vcf");
      // An earlier backup is deleted first through the direct document URI; otherwise createFile
      // would give the new file a different name beside the old one.
      if (destinationFolder.exists()) {
        final DocumentFile mExistingFile =
            getFastDocumentFile(BaseApp.getContext(), destinationFolder.getPath());
        if (mExistingFile != null) mExistingFile.delete();
      }
      if (documentFile == null) {
        Timber.d("copyContact failed document file is null %s", destinationFileMetadata.getUri());
        callback.onError(ErrorFactory.getInstance().getBackupError());
      } else {
        final DocumentFile destinationFile =
            documentFile.createFile(
                MimeTypeUtils.getInstance().getMimeType(destinationFolder),
                destinationFolder.getName());
        // A null created file together with zero free space is reported as the space error.
        if (destinationFile == null && getAvailableSpace() == 0L) {
          Timber.d("ExternalPhoneStorageCreateFileJob for vcf file Not enough Space");
          callback.onError(ErrorFactory.getInstance().getSpaceError());
        } else {
          OutputStream mFileOutputStream = null;
          try {
            mFileOutputStream =
                contentResolver.openOutputStream(destinationFile.getUri());
            // Contacts are written only when the count is positive; with zero, an empty vcf is
            // still created and synced.
            if (numberOfContacts > 0) {
              ContactUtils contactUtils = new ContactUtils();
              contactUtils.fetchAllContacts(
                  asyncTask, contentResolver, mFileOutputStream, service, this);
            }

            mFileOutputStream.close();

            // The reported metadata uses this adapter's scheme with the vcf file's path, and
            // SyncedFileActionResponseCallback passes it to the caller once syncing completes.
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(SCHEME);
            builder.path(destinationFolder.getPath());
            IFileMetadata vcfFileMetadata = new FileMetadata(builder.build(), destinationFolder);
            syncFile(
                destinationFolder,
                new SyncedFileActionResponseCallback(vcfFileMetadata, callback),
                FileAction.COPY_TO);
          } catch (Exception e) {
            Timber.e(e, e.getMessage());
            IOUtils.closeQuietly(mFileOutputStream);
            // Classification order: an unmounted card takes precedence, then zero free space, and
            // anything else becomes the generic backup error.
            if (!isMounted()) {
              callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
            } else if (getAvailableSpace() == 0L) {
              callback.onError(ErrorFactory.getInstance().getSpaceError());
            } else {
              callback.onError(ErrorFactory.getInstance().getBackupError());
            }
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Reports used and total space together with DataManager's details for the SD card memory source
   * root.
   */
  @Override
  public void getMemoryInformationAndDetail(ISDCallback<MemoryInfoModel> subscriber) {
    RealStoragePathLibrary realStoragePathLibrary = getRealStoragePathLibrary();
    subscriber.onSuccess(
        new MemoryInfoModel(
            realStoragePathLibrary.getMicroSDStorageUsedSpace(),
            realStoragePathLibrary.getMicroSDStorageTotalSpace(),
            DataManager.getInstance()
                .getMemorySourceInformationDetatils(
                    DataManager.getInstance().getRootForMemorySource(MemorySource.SDCARD))));
  }

  /**
   * Re-reads the persisted grants into the cached flag, for use after permissions may have changed
   * outside this adapter.
   */
  @Override
  public void refreshPermissionFlag() {
    this.isSDCardPermissionGranted = hasWritePermissions();
  }

  /**
   * After KitKat, the upload job writes the stream, or originalFile when given, into a new SAF
   * document. With MOVE_TO it then deletes the source.
   */
  @Override
  public void uploadFile(
      AdvancedAsyncTask asyncTask,
      File originalFile,
      IFileMetadata fileMetadata,
      IFileMetadata destinationFileMetadata,
      String fileName,
      FileAction fileAction,
      InputStream inputStream,
      long inputStreamLength,
      IProgressListener progressListener,
      ISDCallback<IFileMetadata> callback,
      AppCompatActivity appCompatActivity) {
    if (!SystemUtils.getInstance().isKitKatOrAbove()) {
      super.uploadFile(
          asyncTask,
          originalFile,
          fileMetadata,
          destinationFileMetadata,
          fileName,
          fileAction,
          inputStream,
          inputStreamLength,
          progressListener,
          callback,
          appCompatActivity);
    } else if (SystemUtils.getInstance().isKitKat()) {
      super.uploadFile(
          asyncTask,
          originalFile,
          fileMetadata,
          destinationFileMetadata,
          fileName,
          fileAction,
          inputStream,
          inputStreamLength,
          progressListener,
          callback,
          appCompatActivity);
    } else {
      ExternalPhoneStorageUploadFileJob job =
          new ExternalPhoneStorageUploadFileJob(
              originalFile,
              fileMetadata,
              destinationFileMetadata,
              fileName,
              fileAction,
              inputStream,
              inputStreamLength,
              progressListener,
              callback,
              asyncTask,
              appCompatActivity);
      if (isSDCardPermissionGranted) {
        job.execute();
      } else {
        requestWritePermissions(job, appCompatActivity);
      }
    }
  }

  /**
   * False only on KitKat when the write preference is off and SystemUtils reports an empty
   * app-specific external storage path. Every other combination returns true.
   */
  @Override
  public boolean isDestinationAble() {
    return (!SystemUtils.getInstance().isKitKatOrAbove()
        || !SystemUtils.getInstance().isKitKat()
        || PreferencesManager.getInstance().isKitkatWritePermissionEnabled()
        || !TextUtils.isEmpty(SystemUtils.getInstance().getExternalStorageApplicationPath()));
  }

  /**
   * True only when a tree URI is stored, the base path is non-empty, and that exact URI is among
   * the persisted URI permissions. First the tree must match the SD root. Base path
   * "/storage/ABCD-1234" gives "ABCD-1234", and a tree whose last segment is "ABCD-1234:" loses
   * its colon and matches. If they differ, the tree root document's display name is compared
   * instead, and a mismatch or empty name returns false.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public boolean hasWritePermissions() {
    boolean hasPermission = false;
    Uri sdCardTreeUri = PreferencesManager.getInstance().getSDCardTreeUri();
    if (sdCardTreeUri != null && !TextUtils.isEmpty(getBasePath())) {
      List<UriPermission> persistedUriPermissions =
          BaseApp.getContext().getContentResolver().getPersistedUriPermissions();
      if (!persistedUriPermissions.isEmpty()) {
        String uriLastPathSegment = Uri.parse(getBasePath()).getLastPathSegment();
        String sdCardTreeUriStoredLastPathSegment =
            sdCardTreeUri.getLastPathSegment().replace(":", "");
        boolean isSameSdCardTreeUriRoot =
            uriLastPathSegment.equalsIgnoreCase(sdCardTreeUriStoredLastPathSegment);
        if (!isSameSdCardTreeUriRoot) {
          DocumentFile documentFile = DocumentFile.fromTreeUri(BaseApp.getContext(), sdCardTreeUri);
          if (documentFile != null) {
            String documentName = documentFile.getName();
            if (TextUtils.isEmpty(documentName)
                || !documentName.equalsIgnoreCase(uriLastPathSegment)) {
              return hasPermission;
            }
          }
        }
        for (UriPermission uriPermission : persistedUriPermissions) {
          if (sdCardTreeUri.equals(uriPermission.getUri())) {
            hasPermission = true;
            break;
          }
        }
      }
    }
    return hasPermission;
  }

  /**
   * Queues the job and, for the first queued job only, shows a prompt on the UI thread.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void requestWritePermissions(
      ExternalPhoneStorageJob job, AppCompatActivity appCompatActivity) {
    mEnqueuedJobList.add(job);
    // The size test is true only when this job made the queue one entry long. A job added while a
    // prompt is pending receives its result through onActivityResult.
    if (!mEnqueuedJobList.isEmpty() && mEnqueuedJobList.size() == 1) {
      // Without an activity, or with a finishing one, no prompt is shown; the job is taken off the
      // queue and fails with the cancelled-authorization error.
      if (appCompatActivity != null && !appCompatActivity.isFinishing()) {
        appCompatActivity.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                // On API 24 and above, the scoped volume-access intent is tried first.
                // SafInfoDialog is the fallback when no matching volume or intent is found, and
                // the only path on older versions.
                if (Build.VERSION.SDK_INT >= 24) {
                  boolean isSDCardAccessFound =
                      ExternalPhoneStorageAdapter.this.requestScopedDirectoryAccess(appCompatActivity);
                  if (!isSDCardAccessFound) {
                    new SafInfoDialog(appCompatActivity, getBasePath()).show();
                  }
                } else {
                  new SafInfoDialog(appCompatActivity, getBasePath()).show();
                }
              }
            });
      } else {
        mEnqueuedJobList.remove(job);
        job.getCallback().onError(ErrorFactory.getInstance().getCanceledSDCardAuthorizationError());
      }
    }
  }


  /**
   * Uses StorageManager.getStorageVolumes and StorageVolume.createAccessIntent, both API 24 calls.
   * Of the non-primary volumes, it picks one whose UUID appears in the base path; if several
   * match, the last one wins. Returns true only when an access intent was found and its activity
   * started.
   */
  public boolean requestScopedDirectoryAccess(Activity activity) {
    boolean isSDCardAccessFound = false;
    StorageManager mStorageManager = activity.getSystemService(StorageManager.class);
    List<StorageVolume> storageVolumes = mStorageManager.getStorageVolumes();
    StorageVolume sdcardVolume = null;
    for (StorageVolume volume : storageVolumes) {
      if (!volume.isPrimary()) {
        boolean isEmulated = volume.isEmulated();
        boolean isRemovable = volume.isRemovable();
        boolean isPrimary = volume.isPrimary();
        String UUID = volume.getUuid();
        String volumeDescription = volume.getDescription(activity);
        Timber.d(
            "Permission : requestScopedDirectoryAccess volumeDescription = "
                + volumeDescription
                + " , isEmulated = "
                + isEmulated
                + " , isRemovable = "
                + isRemovable
                + " , isPrimary = "
                + isPrimary
                + " , UUID = "
                + UUID);
        String path = getBasePath();
        if (path != null) {
          if (path.contains(UUID)) {
            sdcardVolume = volume;
          }
        }
      }
    }
    if (sdcardVolume != null) {
      // A null directory argument asks for access to the whole volume rather than one
      // subdirectory.
      Intent intent = sdcardVolume.createAccessIntent(null);
      if (intent != null) {
        isSDCardAccessFound = true;
        // result is delivered to onActivityResult with request code 1908
        activity.startActivityForResult(intent, 1908);
      }
    }
    return isSDCardAccessFound;
  }

  /**
   * Returns null without touching the cache when no tree URI is stored; otherwise resolves the
   * metadata's path on disk.
   */
  private DocumentFile getDocumentFile(IFileMetadata fileMetadata) {
    DocumentFile documentFile;
    Uri sdCardTreeUri = PreferencesManager.getInstance().getSDCardTreeUri();
    if (sdCardTreeUri == null) {
      documentFile = null;
    } else {
      File baseFolder = new File(getBasePath(fileMetadata));
      documentFile = getDocumentFile(baseFolder);
    }
    return documentFile;
  }

  /**
   * Resolves a File to its DocumentFile by walking down from the tree root. For base "/storage/X"
   * and file "/storage/X/DCIM/a.jpg", the relative path "DCIM/a.jpg" splits into DCIM and a.jpg.
   * findFile is called per level, and "/storage/X/DCIM" and the file itself are cached. The
   * canonical path must start with the base path followed by a separator.
   */
  private DocumentFile getDocumentFile(@NonNull File file) {
    if ((mDocumentFileMap.isEmpty() == false) && mDocumentFileMap.containsKey(file)) {
      return mDocumentFileMap.get(file);
    } else {
      Uri treeUri = PreferencesManager.getInstance().getSDCardTreeUri();
      if (treeUri == null) {
        return null;
      }

      String fullPath = "";
      try {
        // Canonical form lets symlinked or dotted paths compare equal to the base path and cache
        // keys. An IOException here ends the lookup with null.
        fullPath = file.getCanonicalPath();
      } catch (IOException e) {
        Timber.e(e, e.getMessage());
        e.printStackTrace();
        return null;
      }

      String baseFolder = getBasePath();
      DocumentFile rootFile = DocumentFile.fromTreeUri(BaseApp.getContext(), treeUri);
      DocumentFile nextFile;

      // The SD root itself maps straight to the tree root document.
      if (fullPath.equalsIgnoreCase(baseFolder)) {
        mDocumentFileMap.put(file, rootFile);
        return rootFile;
      }

      // The extra one skips the separator that follows the base path.
      String relativePath = fullPath.substring(baseFolder.length() + 1);
      String[] parts = relativePath.split("/");

      // walk down from the tree root one path segment at a time, caching each level
      String filePath = getBasePath();
      for (String part : parts) {
        filePath += File.separator + part;
        Timber.d("Find File %s, %s", filePath, rootFile.getUri().getPath());
        File parent = new File(filePath);
        // Cached levels skip findFile, which lists every child of the parent document.
        if ((mDocumentFileMap.isEmpty() == false) && mDocumentFileMap.containsKey(parent)) {
          nextFile = mDocumentFileMap.get(parent);
        } else {
          nextFile = rootFile.findFile(part);
          if (nextFile != null) {
            mDocumentFileMap.put(parent, nextFile);
          }
        }
        // A missing segment returns null without caching anything for the unresolved path.
        if (nextFile == null) {
          return null;
        } else {
          rootFile = nextFile;
        }
      }
      Timber.d("Returning document %s", rootFile.getUri().toString());
      mDocumentFileMap.put(file, rootFile);
      return rootFile;
    }
  }

  /**
   * Post-order delete: children are handled before their parent, so directories are emptied first.
   * Each node goes through updateUiProgress, which deletes it and clears its media-store row and
   * cache entries. Failures are not reported to the caller.
   */
  public void deleteDocumentFileRecursively(DocumentFile documentFile) {
    File mDeletedFile;
    if (documentFile.isDirectory()) {
      for (DocumentFile cDocumentFile : documentFile.listFiles()) {
        deleteDocumentFileRecursively(cDocumentFile);
      }
      mDeletedFile = getTraditionalFile(documentFile);
      updateUiProgress(mDeletedFile, documentFile);
    } else {
      mDeletedFile = getTraditionalFile(documentFile);
      updateUiProgress(mDeletedFile, documentFile);
    }
  }

  /**
   * Treats a document that is already gone the same as one just deleted. In both cases the
   * media-store row and both cache entries for the mapped File are removed; a failed delete leaves
   * them untouched.
   */
  private void updateUiProgress(File mDeletedFile, DocumentFile documentFile) {
    if (!documentFile.exists() || documentFile.delete()) {
      FileCopyUtils.getInstance()
          .deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), mDeletedFile);
      if ((mDocumentFileMap.isEmpty() == false) && mDocumentFileMap.containsKey(mDeletedFile)) {
        mDocumentFileMap.remove(mDeletedFile);
      }
      mFileToIFileMetadataMap.remove(mDeletedFile);
    }
  }

  /**
   * Maps a document ID of the form "volume:relative/path" onto the base path. For example
   * "ABCD-1234:DCIM/a.jpg" becomes base + "/DCIM/a.jpg". Returns null below KitKat, or when the
   * relative part or base path is empty.
   */
  private File getTraditionalFile(DocumentFile documentFile) {
    if (SystemUtils.getInstance().isKitKatOrAbove()) {
      final String id = DocumentsContract.getDocumentId(documentFile.getUri()).split(":")[1];
      if (TextUtils.isEmpty(id) || TextUtils.isEmpty(getBasePath())) {
        return null;
      } else {
        final String filePath = getBasePath().concat(File.separator).concat(id);
        return new File(filePath);
      }
    }
    return null;
  }

  /**
   * Handles only request code 1908, and only while jobs are queued. A result that is not OK and
   * carries no data fails every queued job immediately with the cancelled error. Any other result
   * is settled on a pool thread: an accepted SD root tree is stored and made persistent, and
   * queued jobs then run in order. A non-root pick fails them with the did-not-pick-root error; a
   * non-OK result that carries data fails them with the cancelled error.
   */
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (!mEnqueuedJobList.isEmpty()) {
      if (requestCode == 1908) {
        if (resultCode != Activity.RESULT_OK && data == null) {
          if (!mEnqueuedJobList.isEmpty()) {
            Error error = ErrorFactory.getInstance().getCanceledSDCardAuthorizationError();
            for (ExternalPhoneStorageJob job : mEnqueuedJobList) {
              Timber.d("not granted saf permission");
              job.getCallback().onError(error);
            }
            mEnqueuedJobList.clear();
          }
          isSDCardPermissionGranted = false;
        }
        // A copy is handed to the background task so jobs arriving while it runs start a new
        // queue.
        final List<ExternalPhoneStorageJob> queuedJobs = new ArrayList<>(mEnqueuedJobList);
        mEnqueuedJobList.clear();
        new AdvancedAsyncTask<Void, Void, Void>(){

          @Override
          protected Void doInBackground(Void... params){
            Error error = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              if (resultCode == Activity.RESULT_OK) {
                // Only the SD card's root is accepted; choosing a subfolder gives the
                // did-not-pick-root error for every queued job.
                Uri treeUri = data.getData();
                if (isTreeUriRoot(treeUri)) {
                  PreferencesManager.getInstance().setSDCardTreeUri(treeUri);
                  BaseApp.getContext().grantUriPermission(
                          BaseApp.getContext().getPackageName(),
                          treeUri,
                          Intent.FLAG_GRANT_READ_URI_PERMISSION
                                  | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                  // Taking a persistable grant keeps access after a restart. hasWritePermissions
                  // later finds this grant through getPersistedUriPermissions.
                  BaseApp.getContext().getContentResolver().takePersistableUriPermission(
                          treeUri,
                          Intent.FLAG_GRANT_READ_URI_PERMISSION
                                  | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                  isSDCardPermissionGranted = true;
                } else {
                  isSDCardPermissionGranted = false;
                  error = ErrorFactory.getInstance().getDidNotPickSDCardRootAuthorizationError();
                }
              } else {
                isSDCardPermissionGranted = false;
                error = ErrorFactory.getInstance().getCanceledSDCardAuthorizationError();
              }
              // Jobs execute one after another on this pool thread, so their callbacks fire off
              // the UI thread.
              for (ExternalPhoneStorageJob job : queuedJobs) {
                if (error == null) {
                  job.execute();
                } else {
                  Timber.d("not granted saf permission %s", error.getMessage());
                  isSDCardPermissionGranted = false;
                  job.getCallback().onError(error);
                }
              }
            }
            // The queue is cleared before this task starts, so the next requestWritePermissions
            // call starts a fresh queue and shows a new prompt.
            queuedJobs.clear();
            return null;
          }
        }.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
      }
    }
  }

  /**
   * Applies the same root test as hasWritePermissions to a freshly picked tree: the last segment
   * with colons removed is compared to the base path's last segment. Failing that, the tree root
   * document's display name is compared.
   */
  private boolean isTreeUriRoot(Uri treeUri) {
    String uriLastPathSegment = Uri.parse(getBasePath()).getLastPathSegment();
    String treeUriLastPathSegment = treeUri.getLastPathSegment().replace(":", "");
    boolean isTreeUriRoot = uriLastPathSegment.equalsIgnoreCase(treeUriLastPathSegment);
    if (!isTreeUriRoot) {
      DocumentFile documentFile = DocumentFile.fromTreeUri(BaseApp.getContext(), treeUri);
      if (documentFile != null) {
        String documentName = documentFile.getName();
        isTreeUriRoot = documentName.equalsIgnoreCase(uriLastPathSegment);
      }
    }
    return isTreeUriRoot;
  }

  /**
   * Streams bytes into the target document. After each write, the listener receives the running
   * total against totalBytes. On cancellation, the output is flushed and closed, the partial
   * target is deleted, and the loop stops. If the resolver gives no output stream, nothing is
   * copied and no exception is thrown. The input stream is always closed.
   */
  private void copyFile(
      @NonNull InputStream inputStream,
      long totalBytes,
      @NonNull DocumentFile target,
      IProgressListener progressListener,
      AdvancedAsyncTask asyncTask)
      throws IOException {
    OutputStream outputStream = null;
    try {
      if (target != null) {
        outputStream = BaseApp.getContext().getContentResolver().openOutputStream(target.getUri());
        long transferredBytes = 0;
        if (outputStream != null) {
          int bufSize = getBufferForLength(totalBytes);
          byte[] buffer = new byte[bufSize];
          int bytesRead;
          while ((bytesRead = inputStream.read(buffer)) != -1) {
            if (!asyncTask.isCancelled()) {
              outputStream.write(buffer, 0, bytesRead);
              transferredBytes += bytesRead;
              progressListener.onProgressChange(transferredBytes, totalBytes);
            } else {
              outputStream.flush();
              outputStream.close();
              if(target != null) {
                target.delete();
              }
              break;
            }
          }
        }
      }
    } finally {
      IOUtils.closeQuietly(inputStream);
      IOUtils.closeQuietly(outputStream);
      if (inputStream != null) {
        inputStream.close();
      }
    }
  }

  /**
   * Picks the copy buffer from the expected length: under 10485760 bytes (10 MiB) gives 2 MiB,
   * under 419430400 bytes (400 MiB) gives 4 MiB, and anything larger gives 8 MiB. For example, a 5
   * MiB photo uses 2097152 bytes, and a 1 GiB video uses 8388608.
   */
  public int getBufferForLength(long length) {
    int bufferSize;
    if (length < 10485760L) {
      bufferSize = 2097152;
    } else if (length < 419430400L) {
      bufferSize = 4194304;
    } else {
      bufferSize = 8388608;
    }
    return bufferSize;
  }

  /**
   * After KitKat the copy job runs immediately when the permission flag is set; otherwise it waits
   * in the queue for the grant.
   */
  @Override
  public void copyFile(
      AdvancedAsyncTask asyncTask,
      IFileMetadata fileMetadata,
      IFileMetadata destinationFileMetadata,
      ISDCallback<IFileMetadata> callback,
      IProgressListener progressListener,
      AppCompatActivity appCompatActivity) {
    if (!SystemUtils.getInstance().isKitKatOrAbove()) {
      super.copyFile(
          asyncTask,
          fileMetadata,
          destinationFileMetadata,
          callback,
          progressListener,
          appCompatActivity);
    } else if (SystemUtils.getInstance().isKitKat()) {
      super.copyFile(
          asyncTask,
          fileMetadata,
          destinationFileMetadata,
          callback,
          progressListener,
          appCompatActivity);
    } else {
      ExternalPhoneStorageCopyFileJob job =
          new ExternalPhoneStorageCopyFileJob(
              fileMetadata, destinationFileMetadata, callback, asyncTask, progressListener);
      if (isSDCardPermissionGranted) {
        job.execute();
      } else {
        requestWritePermissions(job, appCompatActivity);
      }
    }
  }

  /**
   * The FileInputStream opened here is closed in the finally block of the stream overload.
   */
  private void copyFile(
      @NonNull File source,
      @NonNull DocumentFile target,
      IProgressListener progressListener,
      AdvancedAsyncTask asyncTask)
      throws IOException {
    FileInputStream inStream = new FileInputStream(source);
    copyFile(inStream, source.length(), target, progressListener, asyncTask);
  }

  /**
   * Checks persisted grants on every call rather than the cached flag, so a grant made elsewhere
   * takes effect here without refreshPermissionFlag.
   */
  @Override
  public void createFile(
      IFileMetadata fileMetadata,
      String fileName,
      ISDCallback<IFileMetadata> callback,
      AppCompatActivity appCompatActivity,
      FileAction fileAction) {
    if (!SystemUtils.getInstance().isKitKatOrAbove()) {
      super.createFile(fileMetadata, fileName, callback, appCompatActivity, fileAction);
    } else if (SystemUtils.getInstance().isKitKat()) {
      super.createFile(fileMetadata, fileName, callback, appCompatActivity, fileAction);
    } else {
      ExternalPhoneStorageCreateFileJob job =
          new ExternalPhoneStorageCreateFileJob(fileMetadata, fileName, callback, fileAction);
      if (hasWritePermissions()) {
        job.execute();
      } else {
        requestWritePermissions(job, appCompatActivity);
      }
    }
  }

  /**
   * Like createFile, decides between running and queuing by querying persisted grants directly.
   */
  @Override
  public void renameFile(
      IFileMetadata fileMetadata,
      String newName,
      ISDCallback<IFileMetadata> callback,
      AppCompatActivity appCompatActivity) {
    if (!SystemUtils.getInstance().isKitKatOrAbove()) {
      super.renameFile(fileMetadata, newName, callback, appCompatActivity);
    } else if (SystemUtils.getInstance().isKitKat()) {
      super.renameFile(fileMetadata, newName, callback, appCompatActivity);
    } else {
      ExternalPhoneStorageRenameFileJob job =
          new ExternalPhoneStorageRenameFileJob(fileMetadata, newName, callback);
      if (hasWritePermissions()) {
        job.execute();
      } else {
        requestWritePermissions(job, appCompatActivity);
      }
    }
  }

  /**
   * Returns true after sending the not-available error, which happens only on KitKat with the
   * write preference off; callers stop when it returns true.
   */
  private boolean tryThrowKitKatError(ISDCallback callback, String id) {
    boolean handled = false;
    if (SystemUtils.getInstance().isKitKat() && !PreferencesManager.getInstance().isKitkatWritePermissionEnabled()) {
      Timber.d("Operation not available for kitkat");
      callback.onError(ErrorFactory.getInstance().getOperationNotAvailableOnKitKat(id));
      handled = true;
    }
    return handled;
  }

  /**
   * Tries the direct document URI first, then falls back to walking the tree through
   * getDocumentFile. In the fallback, both caches are cleared whenever the target is a directory.
   * Exceptions leave the result false.
   */
  @SuppressLint("NewApi")
  private boolean trySAFFileDelete(File fileDirItem, IFileMetadata fileMetadata) {
    boolean fileDeleted = tryFastDocumentDelete(fileDirItem.getPath());
    if (!fileDeleted) {
      DocumentFile document = getDocumentFile(fileMetadata);
      if (document != null) {
        try {
          Timber.d("trySAFFileDelete document uri %s", document.getUri());
          boolean isDirectory = document.isDirectory();
          fileDeleted = document.delete();
          if (isDirectory) {
            if (mDocumentFileMap != null & !mDocumentFileMap.isEmpty()) {
              mDocumentFileMap.clear();
            }
            mFileToIFileMetadataMap.clear();
          }
        } catch (Exception e) {
        }
      }
    }
    return fileDeleted;
  }

  /**
   * Deletes through the URI built by getFastDocumentFile. Both caches are cleared only when a
   * directory was actually deleted; any exception returns false.
   */
  @SuppressLint("NewApi")
  private boolean tryFastDocumentDelete(String path) {
    boolean delete = false;
    DocumentFile document = getFastDocumentFile(BaseApp.getContext(), path);
    if (document != null) {
      try {
        Timber.d("tryFastDocumentDelete document uri %s", document.getUri());
        boolean isDirectory = document.isDirectory();
        delete = document.delete();
        if (delete && isDirectory) {
          if (mDocumentFileMap != null & !mDocumentFileMap.isEmpty()) {
            mDocumentFileMap.clear();
          }
          mFileToIFileMetadataMap.clear();
        }
      } catch (Exception e) {
      }
    }
    return delete;
  }

  @SuppressLint("NewApi")
  public final DocumentFile getFastDocumentFile(Context context, String path) {
    Uri treeUri = PreferencesManager.getInstance().getSDCardTreeUri();
    String baseFolder = getBasePath();
    String externalPathPart = treeUri.getLastPathSegment().replaceFirst(":", "");
    String relativePath = path.substring(baseFolder.length() + 1);
    String fullUri = treeUri + "/document/" + externalPathPart + "%3A" + Uri.encode(relativePath);
    Timber.d("getFastDocumentFile fullUri  %s", fullUri);
    DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(fullUri));
    return documentFile;
  }

  /**
   * execute only reports success. The job's role is to wait in the queue, so the prompt's outcome
   * reaches testWritePermissions through its callback.
   */
  private class ExternalPhoneStorageTestPermissionsJob extends ExternalPhoneStorageJob {
    private final IFileMetadata mFileMetadata;

    public ExternalPhoneStorageTestPermissionsJob(
        IFileMetadata fileMetadata, ISDCallback<IFileMetadata> callback) {
      super(callback);
      mFileMetadata = fileMetadata;
    }

    @Override
    public void execute() {
      mCallback.onSuccess(mFileMetadata);
    }
  }

  /**
   * A file already missing counts as deleted: its media-store row is removed and success reported.
   * Otherwise a SAF delete decides between success and the generic deletion error.
   */
  private class ExternalPhoneStorageDeleteFileForceDeleteJob extends ExternalPhoneStorageJob {
    private final IFileMetadata mFileMetadata;

    public ExternalPhoneStorageDeleteFileForceDeleteJob(
        IFileMetadata fileMetadata, ISDCallback<IFileMetadata> callback) {
      super(callback);
      mFileMetadata = fileMetadata;
    }

    @Override
    public void execute() {
      File deletedFile = new File(getBasePath(mFileMetadata));
      if (!deletedFile.exists()) {
        FileCopyUtils.getInstance()
            .deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), deletedFile);
        mCallback.onSuccess(mFileMetadata);
      } else {
        Timber.d("Fetching document file");
        boolean result = trySAFFileDelete(deletedFile, mFileMetadata);
        Timber.d("Done");
        if (result) {
          FileCopyUtils.getInstance()
              .deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), deletedFile);
          mCallback.onSuccess(mFileMetadata);
        } else {
          Timber.d(
              "ExternalPhoneStorageDeleteFileForceDeleteJob result false %s",
              mFileMetadata.getUri());
          mCallback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
        }
      }
    }
  }

  /**
   * Deletes through SAF, purges media-store rows for the item and everything under it, and syncs
   * the deletion. A cancelled task suppresses the sync, and suppresses the error on failure, so
   * the caller then hears nothing.
   */
  private class ExternalPhoneStorageDeleteFileJob extends ExternalPhoneStorageJob {
    private final IFileMetadata mFileMetadata;
    private final AdvancedAsyncTask asyncTask;

    public ExternalPhoneStorageDeleteFileJob(
        IFileMetadata fileMetadata,
        ISDCallback<IFileMetadata> callback,
        AdvancedAsyncTask asyncTask) {
      super(callback);
      mFileMetadata = fileMetadata;
      this.asyncTask = asyncTask;
    }

    @Override
    public void execute() {
      File deletedFile = new File(getBasePath(mFileMetadata));
      // The tree is listed before deleting, since nothing would remain to list afterwards; the
      // list drives the per-file media-store purge.
      List<File> mFilesAndDirsDeletionList =
          ListOfFilesUtils.getInstance().listFilesAndDirs(deletedFile);
      // A target already gone still goes through syncFile with DELETE, so stored records are
      // updated as if the delete had succeeded here.
      if (!deletedFile.exists()) {
        FileCopyUtils.getInstance()
            .deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), deletedFile);
        if (!asyncTask.isCancelled()) {
          syncFile(
              deletedFile,
              new SyncedFileActionResponseCallback(mFileMetadata, mCallback),
              FileAction.DELETE);
          if (mFilesAndDirsDeletionList != null && mFilesAndDirsDeletionList.size() > 0) {
            for (File mDeletedFile : mFilesAndDirsDeletionList) {
              FileCopyUtils.getInstance()
                  .deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), mDeletedFile);
            }
          }
        }
      } else {
        Timber.d("Fetching document file");
        boolean result = trySAFFileDelete(deletedFile, mFileMetadata);
        Timber.d("Done");
        if (result) {
          FileCopyUtils.getInstance()
              .deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), deletedFile);
          if (!asyncTask.isCancelled()) {
            if (mFilesAndDirsDeletionList != null && !mFilesAndDirsDeletionList.isEmpty()) {
              for (File mDeletedFile : mFilesAndDirsDeletionList) {
                FileCopyUtils.getInstance()
                    .deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), mDeletedFile);
              }
            }
            syncFile(
                deletedFile,
                new SyncedFileActionResponseCallback(mFileMetadata, mCallback),
                FileAction.DELETE);
          }
        } else {
          if (!asyncTask.isCancelled()) {
            Timber.d("ExternalPhoneStorageDeleteFileJob result false %s", mFileMetadata.getUri());
            mCallback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
          }
        }
      }
    }
  }

  /**
   * Creates a directory named from mFileName with createDirectory for every fileAction. For an
   * existing target, NEW_FOLDER reports the already-exists error, and any other action succeeds
   * with the existing folder. A null result with zero free space gives the space error; otherwise
   * it gives the generic create error.
   */
  private class ExternalPhoneStorageCreateFileJob extends ExternalPhoneStorageJob {
    private final IFileMetadata mFileMetadata;
    private final String mFileName;
    private final FileAction fileAction;

    public ExternalPhoneStorageCreateFileJob(
        IFileMetadata fileMetadata,
        String fileName,
        ISDCallback<IFileMetadata> callback,
        FileAction fileAction) {
      super(callback);
      mFileMetadata = fileMetadata;
      mFileName = fileName;
      this.fileAction = fileAction;
    }

    @Override
    public void execute() {
      File parentFolder = new File(getBasePath(mFileMetadata));
      if (!parentFolder.exists()) {
        Timber.d(
            "ExternalPhoneStorageCreateFileJob Error:parentFolder file does not exist :%s",
            parentFolder.getAbsolutePath());
        mCallback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
      } else {
        // Media-store metadata for the parent is preferred over the caller's when found; it
        // supplies the root URI for the new name and the parent DocumentFile lookup.
        IFileMetadata destMediaStoreFileMetadata =
            FileCopyUtils.getInstance().fetchFileMetaDataFromMediaStore(parentFolder);
        IFileMetadata destActualFileMetadata;
        if (destMediaStoreFileMetadata != null) {
          destActualFileMetadata = destMediaStoreFileMetadata;
          parentFolder = new File(getBasePath(destActualFileMetadata));
        } else {
          destActualFileMetadata = mFileMetadata;
        }
        // getNewFileUri builds the child URI, and its last segment is the directory name passed to
        // createDirectory.
        Uri newUri =
            AdapterUtils.getInstance()
                .getNewFileUri(getFixedRootUri(destActualFileMetadata), mFileName);
        File newFolder = new File(newUri.getPath());
        if (newFolder.exists()) {
          if (fileAction == FileAction.NEW_FOLDER) {
            mCallback.onError(ErrorFactory.getInstance().getFileAlreadyExistsError());
          } else {
            mCallback.onSuccess(new FileMetadata(newUri, newFolder));
          }
        } else {
          DocumentFile parentDocument = getDocumentFile(destActualFileMetadata);
          if (parentDocument == null) {
            Timber.d(
                "ExternalPhoneStorageCreateFileJob documentFile null %s :%s",
                destActualFileMetadata.getUri(), mFileName);
            mCallback.onError(ErrorFactory.getInstance().getFileCreateGenericError());
          } else {
            DocumentFile directory = parentDocument.createDirectory(newUri.getLastPathSegment());
            if (directory != null) {
              syncFile(
                  newFolder,
                  new SyncedFileActionResponseCallback(new FileMetadata(newUri, newFolder), mCallback),
                  FileAction.COPY_TO);
              // The new-folder analytics event is tagged for the SD card source only after
              // syncFile has been started.
              if (fileAction == FileAction.NEW_FOLDER) {
                LocalyticsManager localyticsManager = LocalyticsManager.getInstance();
                localyticsManager.tagActionNewFolder(
                    localyticsManager.getMemorySource(MemorySource.SDCARD));
              }
            } else if(getAvailableSpace() == 0L) {
              Timber.d("ExternalPhoneStorageCreateFileJob Not enough Space");
              mCallback.onError(ErrorFactory.getInstance().getSpaceError());
            } else {
              Timber.d(
                  "ExternalPhoneStorageCreateFileJob failed directory null %s :%s",
                  destActualFileMetadata.getUri(), mFileName);
              mCallback.onError(ErrorFactory.getInstance().getFileCreateGenericError());
            }
          }
        }
      }
    }
  }

  /**
   * Renames through DocumentFile.renameTo after checking that the source exists, resolves under
   * the tree, and that the target name is free. On success it evicts cache entries, updates the
   * media store, drops stale thumbnails, syncs the new path as COPY_TO, and purges media-store
   * rows of everything under the old path.
   */
  private class ExternalPhoneStorageRenameFileJob extends ExternalPhoneStorageJob {
    private final IFileMetadata mFileMetadata;
    private final String mNewName;

    public ExternalPhoneStorageRenameFileJob(
        IFileMetadata fileMetadata, String newName, ISDCallback<IFileMetadata> callback) {
      super(callback);
      mFileMetadata = fileMetadata;
      mNewName = newName;
    }

    @Override
    public void execute() {
      File originalFile = new File(getBasePath(mFileMetadata));
      if (!originalFile.exists()) {
        Timber.d(
            "ExternalPhoneStorageRenameFileJob Error:original file does not exist :%s",
            originalFile.getAbsolutePath());
        mCallback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
      } else {
        // Listed before renaming, because these old paths disappear once the rename succeeds.
        List<File> mFilesAndDirsRenameList =
            ListOfFilesUtils.getInstance().listFilesAndDirs(originalFile);
        DocumentFile documentFile = getDocumentFile(mFileMetadata);
        if (documentFile == null) {
          Timber.d(
              "ExternalPhoneStorageRenameFileJob documentFile null %s :%s ",
              mFileMetadata.getUri(), mNewName);
          mCallback.onError(ErrorFactory.getInstance().getFileRenameGenericError(null));
        } else {
          Uri newUri =
              AdapterUtils.getInstance().getRenamedFileNewUri(getFixedRootUri(mFileMetadata), mNewName);
          File newFile = new File(newUri.getPath());
          if (newFile.exists()) {
            Timber.d(
                "ExternalPhoneStorageRenameFileJob file already exists %s :%s ",
                mFileMetadata.getUri(), mNewName);
            mCallback.onError(ErrorFactory.getInstance().getFileAlreadyExistsError());
          } else {
            // Directory renames on two device models that SystemUtils checks by name are refused
            // without attempting renameTo.
            if (documentFile.isDirectory()
                && (SystemUtils.getInstance().isModelRedmiNote5()
                    || SystemUtils.getInstance().isModelRedmiNote4())) {
              mCallback.onError(ErrorFactory.getInstance().getFileRenameGenericError(null));
            } else {
              try {
                boolean renameTo = documentFile.renameTo(newUri.getLastPathSegment());
                // A false result from renameTo is reported as the generic rename error.
                if (renameTo) {
                  // Only the renamed File's own cache entries are evicted here.
                  if ((mDocumentFileMap.isEmpty() == false)
                      && mDocumentFileMap.containsKey(originalFile)) {
                    mDocumentFileMap.remove(originalFile);
                  }
                  mFileToIFileMetadataMap.remove(originalFile);
                  final IFileMetadata newFileMetadata = new FileMetadata(newUri, newFile);
                  // The media-store rename update runs only for non-folders.
                  if (!mFileMetadata.getType().equals(FileType.FOLDER)) {
                    FileCopyUtils.getInstance()
                        .updateOnFileRename(
                            BaseApp.getContext().getContentResolver(),
                            newFile,
                            getBasePath(newFileMetadata),
                            newFileMetadata.getName(),
                            false,
                            false,
                            true);
                  }
                  // Image, video and audio thumbnails are invalidated in Picasso, and image
                  // thumbnails are also removed by path, since they were keyed by the old name.
                  if (mFileMetadata.getType() == FileType.IMAGE
                      || mFileMetadata.getType() == FileType.VIDEO
                      || mFileMetadata.getType() == FileType.AUDIO) {
                    Picasso.with(BaseApp.getContext())
                        .invalidate(DataManager.getInstance().getThumbnailFileUri(mFileMetadata));
                    if (mFileMetadata.getType() == FileType.IMAGE) {
                      removeImageThumbnail(mFileMetadata.getUri().getPath());
                    }
                  }
                  FileCopyUtils.getInstance()
                      .deleteFileFromMediaStore(BaseApp.getContext().getContentResolver(), originalFile);
                  syncFile(
                      newFile,
                      new SyncedFileActionResponseCallback(newFileMetadata, mCallback),
                      FileAction.COPY_TO,
                      true);
                  if (mFilesAndDirsRenameList != null && !mFilesAndDirsRenameList.isEmpty()) {
                    for (File mRenamedFile : mFilesAndDirsRenameList) {
                      FileCopyUtils.getInstance()
                          .deleteFileFromMediaStore(
                              BaseApp.getContext().getContentResolver(), mRenamedFile);
                    }
                  }
                } else {
                  mCallback.onError(ErrorFactory.getInstance().getFileRenameGenericError(null));
                }
              } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                mCallback.onError(ErrorFactory.getInstance().getFileRenameGenericError(null));
              }
            }
          }
        }
      }
    }
  }

  /**
   * Copies one item into a destination folder through SAF. It checks in order: the source exists,
   * free space is greater than the source's length, the destination is a folder, and the
   * destination is not inside the source. A folder source creates only an empty folder of that
   * name, and children are not copied. A cancelled copy returns without calling back.
   */
  private class ExternalPhoneStorageCopyFileJob extends ExternalPhoneStorageJob {
    private final IFileMetadata mFileMetadata;
    private final IFileMetadata mDestinationFileMetadata;
    private final AdvancedAsyncTask asyncTask;
    private final IProgressListener progressListener;

    public ExternalPhoneStorageCopyFileJob(
        IFileMetadata fileMetadata,
        IFileMetadata destinationFileMetadata,
        ISDCallback<IFileMetadata> callback,
        AdvancedAsyncTask asyncTask,
        IProgressListener progressListener) {
      super(callback);
      mFileMetadata = fileMetadata;
      mDestinationFileMetadata = destinationFileMetadata;
      this.asyncTask = asyncTask;
      this.progressListener = progressListener;
    }

    @Override
    public void execute() {
      File originalFile = new File(getBasePath(mFileMetadata));
      File destinationFolder = new File(getBasePath(mDestinationFileMetadata));
      if (!originalFile.exists()) {
        Timber.d(
            "ExternalPhoneStorageCopyFileJob Error:original file does not exist :%s",
            originalFile.getAbsolutePath());
        mCallback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
      } else if (originalFile != null
          && getAvailableSpace() <= originalFile.length()) {
        Timber.d("ExternalPhoneStorageCopyFileJob Not enough Space");
        mCallback.onError(ErrorFactory.getInstance().getSpaceError());
      } else {
        if (!destinationFolder.exists() || !destinationFolder.isDirectory()) {
          Timber.d(
              "ExternalPhoneStorageCopyFileJob Error:destnation folder not a folder :%s",
              destinationFolder.getAbsolutePath());
          mCallback.onError(ErrorFactory.getInstance().getDestinationNotFolderError());
        } else {
          if (AdapterUtils.getInstance().isSubfolder(mDestinationFileMetadata, mFileMetadata)) {
            Timber.d(
                "ExternalPhoneStorageCopyFileJob Cannot copy folder into self - desstination : %s "
                    + "origin :%s ",
                mDestinationFileMetadata.getUri(), mFileMetadata.getUri());
            mCallback.onError(ErrorFactory.getInstance().getFileCantBeCopiedIntoItselfError());
          } else {
            // Media-store metadata for the destination replaces the caller's when found, and the
            // destination path is recomputed from it.
            IFileMetadata destMediaStoreFileMetadata =
                FileCopyUtils.getInstance().fetchFileMetaDataFromMediaStore(destinationFolder);
            IFileMetadata destActualFileMetadata;
            if (destMediaStoreFileMetadata != null) {
              destActualFileMetadata = destMediaStoreFileMetadata;
              destinationFolder = new File(getBasePath(destActualFileMetadata));
            } else {
              destActualFileMetadata = mDestinationFileMetadata;
            }
            IFileMetadata newFileMetadata = getFileMetadata(mFileMetadata, destActualFileMetadata);
            File newFile = new File(getBasePath(newFileMetadata));
            boolean fileExists = newFile.exists();
            // A file of equal length already at the target counts as copied: nothing is written
            // and only syncFile runs.
            if (fileExists && newFile.length() == originalFile.length()) {
              syncFile(
                  newFile,
                  new SyncedFileActionResponseCallback(
                      new FileMetadata(newFileMetadata.getUri(), newFile), mCallback),
                  FileAction.COPY_TO);
            } else {
              final DocumentFile documentFile = getDocumentFile(destinationFolder);
              if (documentFile == null) {
                Timber.d(
                    "ExternalPhoneStorageCopyFileJob documentFile null %s :%s : %s",
                    newFileMetadata.getUri(),
                    destActualFileMetadata.getUri(),
                    mFileMetadata.getUri());
                mCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
              } else {
                try {
                  if (originalFile.isDirectory()) {
                    DocumentFile copiedFolder =
                        documentFile.createDirectory(mFileMetadata.getUri().getLastPathSegment());
                    // A null createDirectory result is reported as the generic copy error.
                    if (copiedFolder != null) {
                      syncFile(
                          newFile,
                          new SyncedFileActionResponseCallback(
                              new FileMetadata(newFileMetadata.getUri(), newFile), mCallback),
                          FileAction.COPY_TO);
                    } else {
                      mCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                    }
                  } else {
                    DocumentFile copiedFile =
                        documentFile.createFile(
                            MimeTypeUtils.getInstance().getMimeType(originalFile),
                            mFileMetadata.getUri().getLastPathSegment());
                    // A different returned name means a same-named document already existed, so
                    // the provider chose another name. The new document and the existing one are
                    // both deleted, and the file is created again under the exact name.
                    if (copiedFile != null
                        && !copiedFile.getName().equals(mFileMetadata.getUri().getLastPathSegment())) {
                      copiedFile.delete();
                      copiedFile =
                          documentFile.findFile(mFileMetadata.getUri().getLastPathSegment());
                      if (copiedFile != null) {
                        copiedFile.delete();
                      }
                      copiedFile =
                          documentFile.createFile(
                              MimeTypeUtils.getInstance().getMimeType(originalFile),
                              mFileMetadata.getUri().getLastPathSegment());
                    }
                    copyFile(originalFile, copiedFile, progressListener, asyncTask);
                    // A cancelled copy has already deleted its partial target in copyFile; no
                    // callback is sent.
                    if (asyncTask.isCancelled()) {
                      return;
                    }
                    // When overwriting, cached thumbnails for the target URI are dropped because
                    // its content changed.
                    if (fileExists) {
                      Picasso.with(BaseApp.getContext())
                          .invalidate(DataManager.getInstance().getThumbnailFileUri(newFileMetadata));
                      if (newFileMetadata.getType().equals(FileType.IMAGE)) {
                        removeImageThumbnail(newFileMetadata.getUri().getPath());
                      }
                    }
                    syncFile(
                        newFile,
                        new SyncedFileActionResponseCallback(
                            new FileMetadata(newFileMetadata.getUri(), newFile), mCallback),
                        FileAction.COPY_TO);
                  }
                } catch (IOException e) {
                  Timber.e(e, e.getMessage());
                  e.printStackTrace();
                  mCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Writes the caller's stream, or originalFile when given, into a new document in the destination
   * folder. A target of equal size counts as already uploaded, except the mapper file, which is
   * always rewritten. With MOVE_TO, the source is then deleted through deleteFileAfterUpload. This
   * class keeps its own mCallback, set to the same callback as the base field.
   */
  private class ExternalPhoneStorageUploadFileJob extends ExternalPhoneStorageJob {

    /**
     * Replaced by a FileInputStream over originalFile when that file is given, so the caller's
     * stream is then not read by this job.
     */
    private InputStream mInputStream;

    private final IFileMetadata mFileMetadata;
    private final IFileMetadata mDestinationFileMetadata;
    private final String mFileName;
    private FileAction mFileAction;
    private final long mTotalBytes;
    private final IProgressListener mProgressListener;
    private final ISDCallback<IFileMetadata> mCallback;
    private File originalFile;
    private AdvancedAsyncTask advancedAsyncTask;
    private AppCompatActivity mAppCompatActivity;

    public ExternalPhoneStorageUploadFileJob(
        final File originalFile,
        final IFileMetadata fileMetadata,
        final IFileMetadata destinationFileMetadata,
        final String fileName,
        final FileAction fileAction,
        final InputStream inputStream,
        final long totalBytes,
        final IProgressListener progressListener,
        final ISDCallback<IFileMetadata> callback,
        final AdvancedAsyncTask asyncTask,
        final AppCompatActivity appCompatActivity) {
      super(callback);
      mInputStream = inputStream;
      mFileMetadata = fileMetadata;
      mDestinationFileMetadata = destinationFileMetadata;
      mFileName = fileName;
      mFileAction = fileAction;
      mTotalBytes = totalBytes;
      mProgressListener = progressListener;
      mCallback = callback;
      this.originalFile = originalFile;
      this.advancedAsyncTask = asyncTask;
      this.mAppCompatActivity = appCompatActivity;
    }

    @Override
    public void execute() {
      File destinationFolder = new File(getBasePath(mDestinationFileMetadata));
      // The space check needs originalFile; uploads from a bare stream skip it.
      if (originalFile != null
          && getAvailableSpace() <= originalFile.length()) {
        Timber.d("ExternalPhoneStorageUploadFileJob Not enough Space");
        mCallback.onError(ErrorFactory.getInstance().getSpaceError());
      } else if (!destinationFolder.isDirectory()) {
        Timber.d(
            " ExternalPhoneStorageUploadFileJob  Error:destnation folder not a folder :%s %s ",
            destinationFolder.getAbsolutePath(), mFileMetadata.getUri());
        mCallback.onError(ErrorFactory.getInstance().getDestinationNotFolderError());
      } else {
        if (!destinationFolder.exists()) {
          destinationFolder = new File(getBasePath(mDestinationFileMetadata));
          Timber.d(
              " ExternalPhoneStorageUploadFileJob  Error:destnation folder does not exist :%s %s ",
              destinationFolder.getAbsolutePath(),
              mFileMetadata.getUri());
          if (!destinationFolder.exists()) {
            mCallback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
          }
        }
        IFileMetadata destMediaStoreFileMetadata;
        // Only successful media-store lookups are cached, so a folder without a row is queried
        // again on each upload.
        if (mFileToIFileMetadataMap.containsKey(destinationFolder)) {
          destMediaStoreFileMetadata = mFileToIFileMetadataMap.get(destinationFolder);
        } else {
          destMediaStoreFileMetadata =
              FileCopyUtils.getInstance().fetchFileMetaDataFromMediaStore(destinationFolder);
          if (destMediaStoreFileMetadata != null) {
            mFileToIFileMetadataMap.put(destinationFolder, destMediaStoreFileMetadata);
          }
          Timber.d("ExternalPhoneStorageUploadFileJob fetchFileMetaDataFromMediaStore");
        }
        IFileMetadata destActualFileMetadata;
        if (destMediaStoreFileMetadata != null) {
          destActualFileMetadata = destMediaStoreFileMetadata;
          destinationFolder = new File(getBasePath(destActualFileMetadata));
        } else {
          destActualFileMetadata = mDestinationFileMetadata;
        }
        IFileMetadata newFileMetadata = getFileMetadata(mFileMetadata, destActualFileMetadata);
        File newFile = new File(getBasePath(newFileMetadata));
        boolean fileexists = newFile.exists();
        // An equal-length file with the same name counts as already uploaded, except the mapper
        // file. MOVE_TO still deletes the source afterwards.
        if (fileexists && newFile.length() == mTotalBytes && !newFile.getName().equalsIgnoreCase(".sandisk_backup_mapper.txt")) {
          if (mFileAction == FileAction.MOVE_TO) {
            deleteFileAfterUpload(
                advancedAsyncTask,
                newFile,
                mFileMetadata,
                new FileMetadata(newFileMetadata.getUri(), newFile),
                mCallback,
                mAppCompatActivity);
          } else {
            syncFile(
                newFile,
                new SyncedFileActionResponseCallback(
                    new FileMetadata(newFileMetadata.getUri(), newFile), mCallback),
                FileAction.COPY_TO);
          }
        } else {
          // An existing file with different content is about to be overwritten, so thumbnails
          // cached for its URI are dropped first.
          if (fileexists) {
            Picasso.with(BaseApp.getContext())
                .invalidate(DataManager.getInstance().getThumbnailFileUri(newFileMetadata));
            if (newFileMetadata.getType().equals(FileType.IMAGE)) {
              removeImageThumbnail(newFileMetadata.getUri().getPath());
            }
          }
          DocumentFile documentFile = getDocumentFile(destinationFolder);
          if (documentFile == null) {
            Timber.d(
                "ExternalPhoneStorageUploadFileJob documentFile null %s :%s : %s",
                newFileMetadata.getUri(),
                destActualFileMetadata.getUri(),
                mFileMetadata.getUri());
            mCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
          } else {
            // Cancellation before any bytes are written is reported as the generic copy error.
            if (advancedAsyncTask.isCancelled()) {
              Timber.d("ExternalPhoneStorageUploadFileJob cancelled asyntask.");
              mCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
              return;
            }
            try {
              final String displayName = mFileMetadata.getUri().getLastPathSegment();
              // The old mapper file is deleted first, through its direct URI or else by name
              // lookup, so createFile can reuse its exact name.
              if (newFile.getName().equalsIgnoreCase(".sandisk_backup_mapper.txt")) {
                DocumentFile mapperFile = getFastDocumentFile(BaseApp.getContext(), newFile.getPath());
                if(mapperFile != null){
                  mapperFile.delete();
                } else {
                  DocumentFile existingFile = documentFile.findFile(displayName);
                  if (existingFile != null) {
                    existingFile.delete();
                  }
                }
              }
              // The MIME type comes from the file (the directory type for folders) or from the
              // display name's extension.
              String mimeType =
                  originalFile != null ? getTypeForFile(originalFile) : getTypeForName(displayName);
              if (originalFile != null) {
                mInputStream = new FileInputStream(originalFile);
              }
              if (mimeType == null) {
                Timber.d("ExternalPhoneStorageUploadFileJob mimeType==null");
                mimeType = URLConnection.guessContentTypeFromStream(mInputStream);
              }
              DocumentFile copiedFile = documentFile.createFile(mimeType, displayName);
              // Same replace-and-recreate sequence as the copy job when the provider returns a
              // different name.
              if (copiedFile != null && !copiedFile.getName().equals(displayName)) {
                Timber.d("ExternalPhoneStorageUploadFileJob copiedFile name != displayName");
                copiedFile.delete();
                copiedFile = documentFile.findFile(displayName);
                if (copiedFile != null) {
                  copiedFile.delete();
                }
                copiedFile = documentFile.createFile(mimeType, displayName);
              }
              if(copiedFile != null) {
                copyFile(mInputStream, mTotalBytes, copiedFile, mProgressListener, advancedAsyncTask);
                // copyFile has already deleted the partial document; the caller receives the copy
                // error.
                if (advancedAsyncTask.isCancelled()) {
                  mCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                  return;
                }
                if (mFileAction == FileAction.MOVE_TO) {
                  deleteFileAfterUpload(
                      advancedAsyncTask,
                      newFile,
                      mFileMetadata,
                      new FileMetadata(newFileMetadata.getUri(), newFile),
                      mCallback,
                      mAppCompatActivity);
                } else {
                  syncFile(
                      newFile,
                      new SyncedFileActionResponseCallback(
                          new FileMetadata(newFileMetadata.getUri(), newFile), mCallback),
                      FileAction.COPY_TO);
                }
              } else {
                // When no document could be created, any java.io file at the target path is
                // deleted before the error is reported.
                if (newFile != null) {
                  newFile.delete();
                }
                Timber.d(
                        "ExternalPhoneStorageUploadFileJob copiedFile null %s :%s",
                        mimeType, displayName);
                mCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
              }
            } catch (Exception e) {
              Timber.e(e, e.getMessage());
              e.printStackTrace();
              // Any failure during writing deletes the target path through java.io and reports the
              // generic copy error.
              if (newFile != null) {
                newFile.delete();
              }
              mCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
            } finally {
              if (mInputStream != null) {
                try {
                  mInputStream.close();
                } catch (Exception e) {
                  e.printStackTrace();
                }
                IOUtils.closeQuietly(mInputStream);
              }
            }
          }
        }
      }
    }

    /**
     * Folders get the SAF directory MIME type; other files are typed by extension through
     * getTypeForName.
     */
    public String getTypeForFile(File file) {
      return file.isDirectory()
          ? DocumentsContract.Document.MIME_TYPE_DIR
          : getTypeForName(file.getName());
    }

    /**
     * Same rule as the File overload, applied to a DocumentFile's directory flag and display name.
     */
    private String getTypeForFile(DocumentFile file) {
      return file.isDirectory()
          ? DocumentsContract.Document.MIME_TYPE_DIR
          : getTypeForName(file.getName());
    }

    /**
     * Looks up the lower-cased text after the last dot in MimeTypeMap. For example "Photo.JPG"
     * uses "jpg". A name without a dot, or an unknown extension, yields
     * "application/octet-stream", so the result is never null.
     */
    public String getTypeForName(String name) {
      final int lastDot = name.lastIndexOf('.');
      if (lastDot >= 0) {
        final String extension = name.substring(lastDot + 1).toLowerCase();
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType != null) {
          return mimeType;
        }
      }

      return "application/octet-stream";
    }
  }

  /**
   * Runs the copy, then deletes the source with the task-based deleteFile, which can itself queue
   * for permission. The delete is skipped for folders, and when isSourceParentSameAsDestination
   * holds, and success is reported with the copy's metadata. A task cancelled by the time the copy
   * succeeds gets no callback.
   */
  private class ExternalPhoneStorageMoveFileJob extends ExternalPhoneStorageJob {
    private final IFileMetadata mFileMetadata;
    private final IFileMetadata mDestinationFileMetadata;
    private final AdvancedAsyncTask mAsyncTask;
    private final IProgressListener progressListener;
    private final AppCompatActivity appCompatActivity;

    public ExternalPhoneStorageMoveFileJob(
        AdvancedAsyncTask asyncTask,
        IFileMetadata fileMetadata,
        IFileMetadata destinationFileMetadata,
        ISDCallback<IFileMetadata> callback,
        IProgressListener progressListener,
        AppCompatActivity appCompatActivity) {
      super(callback);
      mFileMetadata = fileMetadata;
      mDestinationFileMetadata = destinationFileMetadata;
      mAsyncTask = asyncTask;
      this.progressListener = progressListener;
      this.appCompatActivity = appCompatActivity;
    }

    @Override
    public void execute() {
      copyFile(
          mAsyncTask,
          mFileMetadata,
          mDestinationFileMetadata,
          new ISDCallback<IFileMetadata>() {
            @Override
            public void onSuccess(final IFileMetadata copyFileResponse) {
              if (!mAsyncTask.isCancelled()) {
                if (mFileMetadata.getType() != FileType.FOLDER) {
                  if (isSourceParentSameAsDestination(mFileMetadata, mDestinationFileMetadata)) {
                    mCallback.onSuccess(copyFileResponse);
                  } else {
                    deleteFile(
                        mAsyncTask,
                        mFileMetadata,
                        new ISDCallback<IFileMetadata>() {
                          @Override
                          public void onSuccess(IFileMetadata response) {
                            mCallback.onSuccess(copyFileResponse);
                          }

                          @Override
                          public void onError(Error error) {
                            Timber.d(
                                "ExternalStorage delete file faied original :%s destination : %s "
                                    + "error message :%s",
                                mFileMetadata.getUri(),
                                mDestinationFileMetadata.getUri(),
                                error.getMessage());
                            mCallback.onError(error);
                          }
                        },
                        appCompatActivity);
                  }
                } else {
                  mCallback.onSuccess(copyFileResponse);
                }
              }
            }

            @Override
            public void onError(Error error) {
              Timber.d(
                  "ExternalStorage move file faied original :%s destination : %s error message :%s",
                  mFileMetadata.getUri(), mDestinationFileMetadata.getUri(), error.getMessage());
              mCallback.onError(error);
            }
          },
          progressListener,
          appCompatActivity);
    }
  }

  /**
   * Common base for queued work. Keeping the callback here lets requestWritePermissions and
   * onActivityResult report errors through getCallback without knowing the job type. Each execute
   * runs synchronously on whichever thread calls it: the requesting thread, or the
   * onActivityResult pool thread.
   */
  private abstract class ExternalPhoneStorageJob implements IJob {
    protected final ISDCallback<IFileMetadata> mCallback;

    public ExternalPhoneStorageJob(ISDCallback<IFileMetadata> callback) {
      mCallback = callback;
    }

    public ISDCallback<IFileMetadata> getCallback() {
      return mCallback;
    }
  }
}
