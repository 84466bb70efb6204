/*
 * Handles a successful listing of one folder by rewriting that folder's part of the cache
 * database, then answers a QueryCallback with a fresh database query. The parent folder row is
 * inserted or refreshed first. The children are then rebuilt under the parent's root URI, keeping
 * any cached folder timestamps, stale children are removed, and the new rows are inserted. Errors
 * go straight to the QueryCallback. If the listing includes a backup mapper file, the indexer is
 * also asked to fetch those files.
 */
package com.valtalix.mz.backend.cache.callbacks;

import android.net.Uri;

import com.valtalix.mz.backend.cache.database.DatabaseHelper;
import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.indexing.Indexer;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CacheCallback implements ISDCallback<List<IFileMetadata>> {
  private final DatabaseHelper mDatabaseHelper;
  private final IFileMetadata mFileMetadata;
  private SortField mSortField;
  private SortOrder mSortOrder;
  private boolean mRecursive;
  private FileType mFileType;
  private boolean mIsTimeline;
  private QueryCallback mCallback;

  public CacheCallback(
      DatabaseHelper databaseHelper,
      IFileMetadata fileMetadata,
      SortField sortField,
      SortOrder sortOrder,
      boolean recursive,
      FileType fileType,
      boolean isTimeline,
      QueryCallback callback) {
    mDatabaseHelper = databaseHelper;
    mFileMetadata = fileMetadata;
    mSortField = sortField;
    mSortOrder = sortOrder;
    mRecursive = recursive;
    mFileType = fileType;
    mIsTimeline = isTimeline;
    mCallback = callback;
  }

  @Override
  public void onSuccess(List<IFileMetadata> files) {
    // Looking the parent up by URI decides whether it is new to the cache; a new parent becomes
    // its own root.
    CacheItem parentCacheItem = mDatabaseHelper.fetchCacheItem(mFileMetadata.getUri());
    Uri rootUri;
    if (parentCacheItem == null) {
      parentCacheItem = new CacheItem(mFileMetadata);
      rootUri = parentCacheItem.getFileMetadata().getUri();
    } else {
      parentCacheItem.updateTimestamp();
      // If there is already a parent item, we must get the root if it's present
      rootUri = parentCacheItem.getRootUri();
      if (rootUri == null) {
        rootUri = parentCacheItem.getFileMetadata().getUri();
      }
    }
    // The parent row is stored, with its refreshed timestamp if it was already cached, before any
    // child rows are touched.
    mDatabaseHelper.insertCacheItem(parentCacheItem);

    // Timestamps are read before the recursive delete below, so folder timestamps are captured
    // before the old child rows are removed.
    Map<Uri, Long> timestampsMap = mDatabaseHelper.queryFilesTimestamp(mFileMetadata);
    List<CacheItem> cacheItems = new ArrayList<>();
    boolean containsBackupMapperFile = false;
    for (IFileMetadata fileMetadata : files) {
      if (FileMetadataUtils.isMapperFile(fileMetadata)) {
        containsBackupMapperFile = true;
      }
      // Every child starts with the lowest possible timestamp, so folders listed here still count
      // as unfetched when they are next opened, unless a cached folder already has one.
      long timestamp = Long.MIN_VALUE;
      if (fileMetadata.getType() == FileType.FOLDER
          && timestampsMap.containsKey(fileMetadata.getUri())) {
        // Cached folder timestamps are carried over
        timestamp = timestampsMap.get(fileMetadata.getUri());
      }
      // Every child shares the parent's root: if the parent /a/b was cached with root /a, each
      // child is stored with root /a rather than /a/b.
      CacheItem cacheItem = new CacheItem(fileMetadata, timestamp, rootUri);
      cacheItems.add(cacheItem);
    }
    // To avoid having children of a folder that don't exist anymore, we have to delete them
    mDatabaseHelper.deleteFileMetadataChildrenRecursively(mFileMetadata, files);
    mDatabaseHelper.insertCacheItems(cacheItems);
    // The result is read back from the database rather than built from files, so it carries the
    // requested sort, type filter, recursion and timeline options.
    SourceCountCursor cursor =
        mDatabaseHelper.queryFiles(
            mFileMetadata, mSortField, mSortOrder, mRecursive, mFileType, mIsTimeline);
    mCallback.onSuccess(cursor);
    // The indexer is asked for mapper files only after the caller already has its cursor.
    if (containsBackupMapperFile) {
      Indexer.getInstance().tryFetchBackupMapperFiles();
    }
  }

  @Override
  public void onError(Error error) {
    mCallback.onError(error);
  }
}
