/*
 * Tracks one compression of several source files into a single archive and reflects its outcome in
 * the local cache, the transfer-status queue and the event bus. Construction pauses the shared
 * MediaStoreObserver and marks every source file NOT_STARTED. After that, onSuccess or onError
 * marks the same list COMPLETE or FAILED, posts an event tagged with mId and starts the observer
 * again.
 */
package com.valtalix.mz.backend.cache.callbacks.fileupdate;

import android.net.Uri;

import com.valtalix.mz.backend.MediaStoreObserver;
import com.valtalix.mz.backend.cache.database.DatabaseHelper;
import com.valtalix.mz.backend.core.AdapterUtils;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.fileupdate.CompressFileEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.enums.FileTransferStatus;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CompressFileCallback implements ISDCallback<IFileMetadata> {
    private final DatabaseHelper mDatabaseHelper;
    private final String mId;
    private final IAdapter mAdapter;
    private final List<IFileMetadata> fileMetadataList;
    /**
     * Folder the archive is written into; its URI is the cache key used to find the parent entry
     * of the new archive.
     */
    private IFileMetadata mDestinationFileMetadata;

    public CompressFileCallback(String mId, DatabaseHelper mDatabaseHelper, IAdapter adapter, List<IFileMetadata> fileMetadataList, IFileMetadata destinationFileMetadata) {
        this.mId = mId;
        this.mDatabaseHelper = mDatabaseHelper;
        this.mAdapter = adapter;
        this.fileMetadataList = fileMetadataList;
        this.mDestinationFileMetadata = destinationFileMetadata;
        // Started again only in onSuccess or onError, so a callback that receives neither leaves
        // the observer stopped.
        MediaStoreObserver.getInstance().stop();
        AdapterUtils.enqueueFilesTransferStatus(adapter, fileMetadataList,
                FileTransferStatus.NOT_STARTED);
    }

    @Override
    public void onSuccess(IFileMetadata fileMetadata) {
        // Only listable adapters have cached listings; for any other adapter the cache is left
        // alone and only the statuses and the event are updated.
        if (mAdapter instanceof IListableAdapter) {
            CacheItem parentCacheItem = mDatabaseHelper.fetchCacheItem(mDestinationFileMetadata.getUri());
            if (parentCacheItem != null) {
                Uri rootUri = parentCacheItem.getRootUri();
                // A parent without a root URI is itself a root, so the parent's own URI becomes
                // the root; for example, parent /docs with a null root gives the archive the root
                // /docs.
                if (rootUri == null) {
                    rootUri = parentCacheItem.getFileMetadata().getUri();
                }

                CacheItem cacheItem = new CacheItem(fileMetadata, Long.MIN_VALUE,
                        rootUri);
                mDatabaseHelper.insertCacheItem(cacheItem);
            }
        }
        // Marks the source files, not the produced archive, as complete.
        AdapterUtils.enqueueFilesTransferStatus(mAdapter, fileMetadataList,
                FileTransferStatus.COMPLETE);
        EventBus.getDefault().post(new CompressFileEvent(mId, fileMetadata));
        MediaStoreObserver.getInstance().start();
    }

    @Override
    public void onError(Error error) {
        AdapterUtils.enqueueFilesTransferStatus(mAdapter, fileMetadataList,
                FileTransferStatus.FAILED);
        EventBus.getDefault().post(new ErrorEvent(mId, error));
        MediaStoreObserver.getInstance().start();
    }
}
