/*
 * Collects the results of a multi-file copy. Each success may add the new file to the cache
 * database under its parent's root, then is counted by the base class. Once the expected results
 * have arrived, postResponse reports the batch to the caller as one event. A backup copy that
 * partly succeeds is reported as an error that still carries the copied files.
 */
package com.valtalix.mz.cache.callbacks.fileupdate;

import android.net.Uri;

import com.valtalix.mz.backend.events.fileupdate.CopiedFileEvent;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.cache.database.DatabaseHelper;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.ui.utils.UriUtils;

import timber.log.Timber;

public class CopyFileCallback extends UpdatedFileModelCallback {
  private final DatabaseHelper mDatabaseHelper;

  private final com.valtalix.mz.enums.CopyOperationTransferStatusType mCopyOperationTransferStatusType;

  private final ISDCallback<CopiedFileEvent> copiedFileEventISDCallback;

  public CopyFileCallback(int callbackCount, String id, DatabaseHelper databaseHelper,
      final CopyOperationTransferStatusType copyOperationTransferStatusType,
      ISDCallback<CopiedFileEvent> copiedFileEventISDCallback) {
    super(callbackCount, id);
    mDatabaseHelper = databaseHelper;
    mCopyOperationTransferStatusType = copyOperationTransferStatusType;
    this.copiedFileEventISDCallback = copiedFileEventISDCallback;
  }

  @Override
  public void onSuccess(UpdatedFileModel copyFileModel) {
    IAdapter destinationAdapter = copyFileModel.getDestinationAdapter();
    IFileMetadata fileMetadata = copyFileModel.getUpdatedFileMetadata();
    Timber.d("CopyFileCallback %s", fileMetadata.getUri());

    // Only listable destinations get a cache row, and only if the parent folder is already cached;
    // the parent is the new file's uri minus its last segment.
    if (destinationAdapter != null && destinationAdapter instanceof IListableAdapter) {
      Uri parentUri = UriUtils.getInstance().removeLastPathSegment(fileMetadata.getUri());
      CacheItem parentCacheItem = mDatabaseHelper.fetchCacheItem(parentUri);

      if (parentCacheItem != null) {
        Uri rootUri = parentCacheItem.getRootUri();
        // A parent with no root uri is treated as a root itself, so its own uri becomes the new
        // item's root.
        if (rootUri == null) {
          rootUri = parentCacheItem.getFileMetadata().getUri();
        }
        CacheItem cacheItem = new CacheItem(fileMetadata, Long.MIN_VALUE, rootUri);
        Timber.d("CopyFileCallback  inserted %s %s", fileMetadata.getUri(),mUpdatedFileList.size());
        mDatabaseHelper.insertCacheItem(cacheItem);
      }
    }
    // Runs after the cache insert, so the row exists before the base class can fire postResponse.
    super.onSuccess(copyFileModel);
  }

  @Override
  protected void postResponse() {
    // Full success needs at least one copied file and no errors. For example, 3 copied files and 1
    // error in a BACKUP copy take the second branch, while the same result in any other mode
    // reports only the errors.
    if (!mUpdatedFileList.isEmpty() && mErrors.isEmpty()) {
      copiedFileEventISDCallback.onSuccess(new CopiedFileEvent(mId, mUpdatedFileList));
    } else if (mCopyOperationTransferStatusType == CopyOperationTransferStatusType.BACKUP
        && !mUpdatedFileList.isEmpty() && !mErrors.isEmpty()) {
      // Partial copy during backup: report the copied files along with the errors.
      copiedFileEventISDCallback.onError(
          new Error(mId, mErrors, mUpdatedFileList));
    } else {
      copiedFileEventISDCallback.onError(new Error(mId, mErrors));
    }
  }
}
