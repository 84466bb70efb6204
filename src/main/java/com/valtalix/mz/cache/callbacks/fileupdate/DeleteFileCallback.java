/*
 * Gathers the results of deleting several files. Each success records the metadata, evicts cached
 * thumbnails for media files and removes the file and its descendants from the database, and only
 * then does the base class count it. When the base class decides all results are in, postResponse
 * either reports the list to the caller and broadcasts a FILE_DELETED intent, or reports the
 * collected errors.
 */
package com.valtalix.mz.cache.callbacks.fileupdate;

import android.content.Intent;
import android.os.Bundle;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.fileupdate.DeletedFileEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.DeletedItems;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.cache.callbacks.MultipleResultsCallback;
import com.valtalix.mz.cache.database.DatabaseHelper;
import com.valtalix.mz.enums.FileType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DeleteFileCallback extends MultipleResultsCallback<IFileMetadata> {
  private final DatabaseHelper mDatabaseHelper;

  private String mId;

  /**
   * Filled in the order successes arrive; postResponse hands DeletedItems a new list built from
   * it.
   */
  private List<IFileMetadata> mDeletedFileMetadataList;

  private ISDCallback<DeletedFileEvent> deletedFileEventISDCallback;

  public DeleteFileCallback(int callbackCount, DatabaseHelper databaseHelper, String id,
      ISDCallback<DeletedFileEvent> deletedFileEventISDCallback) {
    super(callbackCount);
    mDatabaseHelper = databaseHelper;
    mId = id;
    mDeletedFileMetadataList = new ArrayList<>();
    this.deletedFileEventISDCallback = deletedFileEventISDCallback;
  }

  @Override
  protected void postResponse() {
    // A single error sends the whole batch to onError, even if some files were deleted; an empty
    // list with no errors also lands there.
    if (!mDeletedFileMetadataList.isEmpty() && mErrors.isEmpty()) {
      deletedFileEventISDCallback.onSuccess(new DeletedFileEvent(mId, mDeletedFileMetadataList));

      Intent deletedIntent = new Intent("com.valtalix.mz.action.FILE_DELETED");
      // The intent carries only the int returned by DeletedItems, under the extra key
      // mDeletionList, not the metadata itself.
      int sync = DeletedItems.get().setDeletedItems(new ArrayList<>(mDeletedFileMetadataList));

      Bundle bundle = new Bundle();
      bundle.putInt("mDeletionList", sync);

      deletedIntent.putExtras(bundle);
      BaseApp.getContext().sendBroadcast(deletedIntent);
    } else {
      deletedFileEventISDCallback.onError(new Error(mId, mErrors));
    }
  }

  @Override public void onSuccess(IFileMetadata fileMetadata) {
    mDeletedFileMetadataList.add(fileMetadata);
    // Only audio, video and image files have their thumbnail evicted from Picasso's memory cache.
    if (fileMetadata.getType().equals(FileType.AUDIO)
        || fileMetadata.getType().equals(FileType.VIDEO)
        || fileMetadata.getType().equals(FileType.IMAGE)) {
      Picasso.with(BaseApp.getContext()).invalidate(DataManager.getInstance().getThumbnailFileUri(fileMetadata));
    }
    mDatabaseHelper.deleteFileMetadataRecursively(fileMetadata);
    super.onSuccess(fileMetadata);
  }
}
