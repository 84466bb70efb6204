/*
 * Gathers the results of a multi-file move. For a listable destination, each success caches the
 * moved file under its new parent. For a queryable destination, it instead tries to attach a
 * reverse-geocoded place name to images that carry GPS tags. Either way, the original entry is
 * removed from the database unless it is a folder, and then the base class counts the result. Once
 * all results are in, postResponse force-deletes the given source directories before reporting
 * success, reports success directly, or reports the errors; each success is followed by a
 * FILE_DELETED broadcast of the originals.
 */
package com.valtalix.mz.cache.callbacks.fileupdate;

import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.fileupdate.DeletedFileEvent;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IQueryableAdapter;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.DeletedItems;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.cache.database.DatabaseHelper;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import app.storage.LocationNamer;
import com.valtalix.mz.ui.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MoveFileCallback extends UpdatedFileModelCallback {
  private final DatabaseHelper mDatabaseHelper;

  private final ISDCallback<MovedFileEvent> movedFileEventISDCallback;

  /**
   * Source folders deleted after a fully successful move; null or empty skips that step.
   */
  private final List<IFileMetadata> fileMetadataDirectoryList;
  private final FileTransferActivity appCompatActivity;

  public MoveFileCallback(int callbackCount, String id, DatabaseHelper databaseHelper,
      ISDCallback<MovedFileEvent> movedFileEventISDCallback, List<IFileMetadata> fileMetadataDirectoryList,
  FileTransferActivity appCompatActivity) {
    super(callbackCount, id);
    mDatabaseHelper = databaseHelper;
    this.movedFileEventISDCallback = movedFileEventISDCallback;
    this.fileMetadataDirectoryList = fileMetadataDirectoryList;
    this.appCompatActivity = appCompatActivity;
  }

  @Override
  public void onSuccess(UpdatedFileModel copyFileModel) {
    IAdapter originalAdapter = copyFileModel.getOriginalAdapter();
    IAdapter destinationAdapter = copyFileModel.getDestinationAdapter();
    IFileMetadata originalFileMetadata = copyFileModel.getOriginalFileMetadata();
    IFileMetadata updatedFileMetadata = copyFileModel.getUpdatedFileMetadata();
    Timber.d("MoveFileCallback %s", updatedFileMetadata.getUri());
    // A destination that is both listable and queryable takes this branch, so the geotag step runs
    // only for destinations that are not listable.
    if (destinationAdapter != null && destinationAdapter instanceof IListableAdapter) {
      Uri parentUri = UriUtils.getInstance().removeLastPathSegment(updatedFileMetadata.getUri());
      CacheItem parentCacheItem = mDatabaseHelper.fetchCacheItem(parentUri);

      if (parentCacheItem != null) {
        Uri rootUri = parentCacheItem.getRootUri();
        // A parent without a root uri counts as the root.
        if (rootUri == null) {
          rootUri = parentCacheItem.getFileMetadata().getUri();
        }
        CacheItem cacheItem =
            new CacheItem(updatedFileMetadata, Long.MIN_VALUE, rootUri);

        mDatabaseHelper.insertCacheItem(cacheItem);
      }
    } else if (destinationAdapter != null && destinationAdapter instanceof IQueryableAdapter) {
      // Any failure while reading EXIF or geocoding is logged and ignored, so the move still
      // counts as a success.
      try {
        if (updatedFileMetadata.getType() == FileType.IMAGE) {
          String path = updatedFileMetadata.getUri().getPath();
          ExifInterface exif = new ExifInterface(path);
          float[] imgLatLong = new float[2];
          boolean hasLatLong = exif.getLatLong(imgLatLong);

          if (hasLatLong) {
            LocationNamer gpsUtils = new LocationNamer();
            // Latitude is index 0 and longitude is index 1, as ExifInterface.getLatLong fills
            // them; an empty or null name adds nothing.
            String locationName = gpsUtils.reverseGeocode(imgLatLong[0], imgLatLong[1]);
            if (!TextUtils.isEmpty(locationName)) {
              DataManager.getInstance().addLocationInfo(updatedFileMetadata, locationName, imgLatLong[0], imgLatLong[1]);
            }
          }
        }
      } catch (Exception e) {
        Timber.e(e, e.getMessage());
      }
    }

    // Folders are skipped here; only the originals of other file types lose their database rows,
    // with descendants, at this point.
    if (originalFileMetadata.getType() != FileType.FOLDER) {
      mDatabaseHelper.deleteFileMetadataRecursively(originalFileMetadata);
    }
    super.onSuccess(copyFileModel);
  }

  @Override
  protected void postResponse() {

    // Requires at least one moved file and no errors; for example, 4 moves with 1 error go
    // straight to onError.
    if (!mUpdatedFileList.isEmpty() && mErrors.isEmpty()) {
      if (fileMetadataDirectoryList != null && !fileMetadataDirectoryList.isEmpty()) {
        ISDCallback<DeletedFileEvent> deletedFileEventISDCallback =
                new ISDCallback<DeletedFileEvent>() {
                  @Override
                  public void onSuccess(DeletedFileEvent response) {
                    movedFileEventISDCallback.onSuccess(new MovedFileEvent(mId, mUpdatedFileList));
                    sendMoveIntent();
                  }

                  @Override
                  public void onError(Error error) {

                    // Reports the error from the delete, under the move's own id.
                    mErrors.add(error);
                    movedFileEventISDCallback.onError(new Error(mId, mErrors));

                  }
                };
        // Reporting waits for this delete: the move's success or error event is sent from the
        // anonymous callback only once the delete answers.
        DataManager.getInstance().deleteFile(fileMetadataDirectoryList,
                CopyOperationTransferStatusType.FORCEDELETE, deletedFileEventISDCallback,
                appCompatActivity, null);
      } else {
        movedFileEventISDCallback.onSuccess(new MovedFileEvent(mId, mUpdatedFileList));
        sendMoveIntent();
      }
    } else {
      // On failure nothing is broadcast and no directories are deleted.
      movedFileEventISDCallback.onError(new Error(mId, mErrors));

      // Three seconds later, on the main thread, the shared error list is emptied.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!mErrors.isEmpty()) {
            mErrors.clear();
          }
        }
      }, 3000);
    }
  }

  /**
   * Builds the broadcast from each model's original metadata, not the updated one; returns early
   * when no file was moved.
   */
  private void sendMoveIntent() {
    if (mUpdatedFileList == null  || mUpdatedFileList.isEmpty()) {
      return;
    }

    List<IFileMetadata> fileMetadataList = new ArrayList<>();
    for (UpdatedFileModel updatedFileModel : mUpdatedFileList) {
      fileMetadataList.add(updatedFileModel.getOriginalFileMetadata());
    }

    if (!fileMetadataList.isEmpty()) {
      Intent deletedIntent = new Intent("com.valtalix.mz.action.FILE_DELETED");
      int sync = DeletedItems.get().setDeletedItems(new ArrayList<>(fileMetadataList));

      Bundle bundle = new Bundle();
      bundle.putInt("mDeletionList", sync);

      deletedIntent.putExtras(bundle);
      BaseApp.getContext().sendBroadcast(deletedIntent);
    }
  }
}
