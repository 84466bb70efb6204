/*
 * Handles the result of creating a single file. On success the new entry is cached under its
 * parent when the adapter is listable and the parent is cached, then a created-file event carrying
 * the parent and the new metadata goes to the caller. On failure the error message is passed on
 * under this request's id.
 */
package com.valtalix.mz.cache.callbacks.fileupdate;

import android.net.Uri;

import com.valtalix.mz.backend.events.fileupdate.CreatedFileEvent;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.cache.database.DatabaseHelper;

public class CreateFileCallback implements ISDCallback<IFileMetadata> {
  private final IAdapter mAdapter;

  private final DatabaseHelper mDatabaseHelper;

  private final String mId;

  private final IFileMetadata mParentFileMetadata;
  private final ISDCallback<CreatedFileEvent> createdFileEventISDCallback;

  public CreateFileCallback(IAdapter adapter, DatabaseHelper databaseHelper, String id,
      IFileMetadata parentFileMetadata, ISDCallback<CreatedFileEvent> createdFileEventISDCallback) {
    mAdapter = adapter;
    mDatabaseHelper = databaseHelper;
    mId = id;
    mParentFileMetadata = parentFileMetadata;
    this.createdFileEventISDCallback = createdFileEventISDCallback;
  }

  @Override
  public void onSuccess(IFileMetadata fileMetadata) {
    // Cache rows are added only for listable adapters; for other adapters the event is still sent
    // but nothing is stored.
    if (mAdapter instanceof IListableAdapter) {
      CacheItem parentCacheItem = mDatabaseHelper.fetchCacheItem(mParentFileMetadata.getUri());
      if (parentCacheItem != null) {
        Uri rootUri = parentCacheItem.getRootUri();
        // A parent with no recorded root is itself the root, so its uri is used.
        if (rootUri == null) {
          rootUri = parentCacheItem.getFileMetadata().getUri();
        }
        CacheItem cacheItem = new CacheItem(fileMetadata, rootUri);
        mDatabaseHelper.insertCacheItem(cacheItem);
      }
    }

    createdFileEventISDCallback.onSuccess(
        new CreatedFileEvent(mId, mParentFileMetadata, fileMetadata));
  }

  @Override
  public void onError(Error error) {
    createdFileEventISDCallback.onError(new Error(error.getMessage(), mId));
  }
}
