/*
 * Handles the result of renaming one file. On success the database entry for the old metadata and
 * its descendants is moved to the new metadata, and then a renamed-file event holding both is
 * sent. On failure only the error message is forwarded, under this request's id.
 */
package com.valtalix.mz.cache.callbacks.fileupdate;

import com.valtalix.mz.backend.events.fileupdate.RenamedFileEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.cache.database.DatabaseHelper;

import timber.log.Timber;

public class RenameFileCallback implements ISDCallback<IFileMetadata> {
  private final DatabaseHelper mDatabaseHelper;

  private String mId;

  private IFileMetadata mOriginalFileMetadata;

  private ISDCallback<RenamedFileEvent> renamedFileEventISDCallback;

  public RenameFileCallback(DatabaseHelper databaseHelper, String id, IFileMetadata fileMetadata,
      ISDCallback<RenamedFileEvent> renamedFileEventISDCallback) {
    mDatabaseHelper = databaseHelper;
    mId = id;
    mOriginalFileMetadata = fileMetadata;
    this.renamedFileEventISDCallback = renamedFileEventISDCallback;
  }

  @Override
  public void onSuccess(IFileMetadata fileMetadata) {
    Timber.d("RenameFileCallback onSuccess %s", fileMetadata.getUri());
    // Runs before the caller is notified, so the database already reflects the new name when the
    // event arrives.
    mDatabaseHelper.moveFileMetadataRecursively(mOriginalFileMetadata, fileMetadata);
    renamedFileEventISDCallback.onSuccess(
        new RenamedFileEvent(mId, mOriginalFileMetadata, fileMetadata));
  }

  @Override
  public void onError(Error error) {
    Timber.d("RenameFileCallback onError %s", mOriginalFileMetadata.getUri() + " " +error.getMessage());
    renamedFileEventISDCallback.onError(new Error(error.getMessage(), mId));
  }
}
