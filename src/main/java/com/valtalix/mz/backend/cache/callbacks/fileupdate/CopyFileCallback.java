/*
 * Collects the results of a batch of copies, adds each copied file to the cache under its
 * destination folder, and posts one combined event from postResponse. The MediaStoreObserver is
 * stopped in the constructor and started again only in postResponse. Each result arrives through
 * onSuccess, which updates the cache and then hands the model to UpdatedFileModelCallback to be
 * recorded.
 */
package com.valtalix.mz.backend.cache.callbacks.fileupdate;

import android.net.Uri;

import com.valtalix.mz.backend.MediaStoreObserver;
import com.valtalix.mz.backend.cache.database.DatabaseHelper;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.fileupdate.CopiedFileEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.adapter.IAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.utils.UriUtils;

import org.greenrobot.eventbus.EventBus;

public class CopyFileCallback extends UpdatedFileModelCallback {
    private final DatabaseHelper mDatabaseHelper;

    public CopyFileCallback(int callBackList, String id, DatabaseHelper databaseHelper) {
        super(callBackList, id);
        this.mDatabaseHelper = databaseHelper;
        MediaStoreObserver.getInstance().stop();
    }

    @Override
    public void onSuccess(UpdatedFileModel copyFileModel) {
        IAdapter destinationAdapter = copyFileModel.getDestinationAdapter();
        IFileMetadata fileMetadata = copyFileModel.getUpdatedFileMetadata();

        // The cache check uses the destination adapter, which holds the copy; a null or
        // non-listable destination skips the cache.
        if (destinationAdapter != null && destinationAdapter instanceof IListableAdapter) {
            // The parent is found by dropping the last path segment of the copy's URI; for
            // example, /a/b/file.txt looks up /a/b.
            Uri parentUri = UriUtils.removeLastPathSegment(fileMetadata.getUri());
            CacheItem parentCacheItem = mDatabaseHelper.fetchCacheItem(parentUri);
            if (parentCacheItem != null) {
                Uri rootUri = parentCacheItem.getRootUri();
                // With no root recorded, the parent itself is treated as the root.
                if (rootUri == null) {
                    rootUri = parentCacheItem.getFileMetadata().getUri();
                }

                CacheItem cacheItem = new CacheItem(fileMetadata, Long.MIN_VALUE,
                        rootUri);
                mDatabaseHelper.insertCacheItem(cacheItem);
            }
        }

        // Called last, so the model is recorded only after the cache insert.
        super.onSuccess(copyFileModel);
    }

    protected void postResponse() {
        // An empty list means no copy succeeded, so the collected errors are posted instead; a
        // partial success posts only the copied files.
        if (!mUpdatedFileList.isEmpty()) {
            EventBus.getDefault().post(new CopiedFileEvent(mId, mUpdatedFileList));
        } else {
            EventBus.getDefault().post(new ErrorEvent(mId, mErrors));
        }
        MediaStoreObserver.getInstance().start();
    }
}
