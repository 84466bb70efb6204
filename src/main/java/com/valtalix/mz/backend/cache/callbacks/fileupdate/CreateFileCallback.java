/*
 * Handles the outcome of creating one item inside a known parent. On success with a listable
 * adapter, the new item is cached under its parent's root. A CreatedFileEvent carrying both the
 * parent and the new metadata is then posted. On failure only an ErrorEvent is posted. The
 * MediaStoreObserver paused in the constructor is started at the end of either path.
 */
package com.valtalix.mz.backend.cache.callbacks.fileupdate;

import android.net.Uri;

import com.valtalix.mz.backend.MediaStoreObserver;
import com.valtalix.mz.backend.cache.database.DatabaseHelper;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.fileupdate.CreatedFileEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.error.Error;

import org.greenrobot.eventbus.EventBus;

public class CreateFileCallback implements ISDCallback<IFileMetadata> {
    private final IAdapter mAdapter;
    private final DatabaseHelper mDatabaseHelper;
    private final String mId;
    private final IFileMetadata mParentFileMetadata;

    public CreateFileCallback(IAdapter adapter, DatabaseHelper databaseHelper, String id, IFileMetadata parentFileMetadata) {
        this.mAdapter = adapter;
        this.mDatabaseHelper = databaseHelper;
        this.mId = id;
        this.mParentFileMetadata = parentFileMetadata;
        // The observer is restarted on success and after an error.
        MediaStoreObserver.getInstance().stop();
    }

    @Override
    public void onSuccess(IFileMetadata fileMetadata) {
        // Non-listable adapters keep no cached listing, so only the event is posted.
        if (mAdapter instanceof IListableAdapter) {
            // The parent is looked up by the metadata given at construction, not derived from the
            // new item's URI; a parent that was never cached means no entry is added.
            CacheItem parentCacheItem = mDatabaseHelper.fetchCacheItem(mParentFileMetadata.getUri());
            if (parentCacheItem != null) {
                Uri rootUri = parentCacheItem.getRootUri();
                // A parent with no root URI is itself the root.
                if (rootUri == null) {
                    rootUri = parentCacheItem.getFileMetadata().getUri();
                }
                // Unlike the copy, move and decompress callbacks, this uses the two-argument
                // CacheItem constructor.
                CacheItem cacheItem = new CacheItem(fileMetadata, rootUri);
                mDatabaseHelper.insertCacheItem(cacheItem);
            }
        }
        EventBus.getDefault().post(new CreatedFileEvent(mId, mParentFileMetadata, fileMetadata));
        MediaStoreObserver.getInstance().start();
    }

    @Override
    public void onError(Error error) {
        EventBus.getDefault().post(new ErrorEvent(mId, error));
        MediaStoreObserver.getInstance().start();
    }
}
