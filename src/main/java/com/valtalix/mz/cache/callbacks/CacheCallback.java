/*
 * Stores a freshly fetched folder listing in the cache database and then answers the waiting query
 * from the cache. The parent folder's row is looked up first, so that the children can inherit its
 * root URI. The write order is: old children removed, new children inserted, then the parent's
 * refreshed row. Only after that does the cursor, built from the stored sort and filter options,
 * go to the QueryCallback. If the listing held a backup mapper file, the indexer is asked to fetch
 * those files once the cursor has been handed over, and errors pass straight through.
 */
package com.valtalix.mz.cache.callbacks;

import android.net.Uri;

import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.indexing.Indexer;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.cache.database.DatabaseHelper;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

import java.util.ArrayList;
import java.util.List;

public class CacheCallback implements ISDCallback<List<IFileMetadata>> {
    private final DatabaseHelper mDatabaseHelper;
    private final IFileMetadata mFileMetadata;
    /**
     * Sort, recursion, type and timeline settings are only used for the single cache query made
     * after the listing is written.
     */
    private SortField mSortField;
    private SortOrder mSortOrder;
    private boolean mRecursive;
    private FileType mFileType;
    private boolean mIsTimeline;
    private QueryCallback mCallback;

    public CacheCallback(final DatabaseHelper databaseHelper, final IFileMetadata fileMetadata, final SortField sortField, final SortOrder sortOrder, final boolean recursive, final FileType fileType, final boolean isTimeline, QueryCallback callback) {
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
    public void onSuccess(final List<IFileMetadata> files) {
        // A null result means this folder has no cache row yet, so a new one is built from the
        // listed folder's own metadata.
        CacheItem parentCacheItem = mDatabaseHelper.fetchCacheItem(mFileMetadata.getUri());
        Uri rootUri;
        if (parentCacheItem == null) {
            parentCacheItem = new CacheItem(mFileMetadata);
            // A folder cached for the first time becomes its own root, and every child below gets
            // this URI.
            rootUri = parentCacheItem.getFileMetadata().getUri();
        } else {
            parentCacheItem.updateTimestamp();
            // A stored root of null falls back to the folder's own URI, so children never receive
            // a null root.
            rootUri = parentCacheItem.getRootUri();
            if (rootUri == null) {
                rootUri = parentCacheItem.getFileMetadata().getUri();
            }
        }
        List<CacheItem> cacheItems = new ArrayList<>();
        boolean containsBackupMapperFile = false;
        for (IFileMetadata fileMetadata : files) {
            // The flag is only recorded here; acting on it waits until the cursor has been
            // delivered.
            if (FileMetadataUtils.getInstance().isMapperFile(fileMetadata)) {
                containsBackupMapperFile = true;
            }
            // Each child is stored with Long.MIN_VALUE, the smallest long, as its timestamp, while
            // only the parent gets a refreshed one.
            CacheItem cacheItem = new CacheItem(fileMetadata, Long.MIN_VALUE, rootUri);
            cacheItems.add(cacheItem);
        }
        // Existing child rows are cleared against the new list before the new rows go in, so the
        // insert that follows is not undone by this delete.
        mDatabaseHelper.deleteFileMetadataChildrenRecursively(mFileMetadata, files);
        mDatabaseHelper.insertCacheItems(cacheItems);
        // The parent's fresh timestamp goes in after its children, so a listing of the same folder
        // made meanwhile never takes the cache as fresh while it still lacks them.
        mDatabaseHelper.insertCacheItem(parentCacheItem);
        // The query runs only after all three writes, so the cursor reflects the listing just
        // received.
        SourceCountCursor cursor = mDatabaseHelper.queryFiles(mFileMetadata, mSortField, mSortOrder, mRecursive, mFileType, mIsTimeline, false);
        mCallback.onSuccess(cursor);
        // The indexer call comes after onSuccess, so the caller gets its cursor without waiting on
        // the mapper fetch.
        if (containsBackupMapperFile) {
            Indexer.getInstance().tryFetchBackupMapperFiles();
        }
    }

    @Override
    public void onError(Error error) {
        mCallback.onError(error);
    }
}
