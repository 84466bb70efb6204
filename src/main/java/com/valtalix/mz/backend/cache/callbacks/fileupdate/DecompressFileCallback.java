/*
 * Collects the results of a batch of extractions, caches each extracted item under its parent
 * folder, and posts one combined DecompressFileEvent or ErrorEvent from postResponse. The
 * MediaStoreObserver stopped in the constructor is started again in postResponse.
 */
package com.valtalix.mz.backend.cache.callbacks.fileupdate;

import android.net.Uri;

import com.valtalix.mz.backend.MediaStoreObserver;
import com.valtalix.mz.backend.cache.database.DatabaseHelper;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.fileupdate.DecompressFileEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.adapter.IAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.utils.UriUtils;

import org.greenrobot.eventbus.EventBus;

public class DecompressFileCallback extends UpdatedFileModelCallback {
    private final DatabaseHelper mDatabaseHelper;

    public DecompressFileCallback(int callBackList, String id, DatabaseHelper databaseHelper) {
        super(callBackList, id);
        this.mDatabaseHelper = databaseHelper;
        MediaStoreObserver.getInstance().stop();
    }

    @Override
    public void onSuccess(UpdatedFileModel copyFileModel) {
        // The cache check uses the original adapter, not the destination adapter that
        // CopyFileCallback checks.
        IAdapter adapter = copyFileModel.getOriginalAdapter();
        IFileMetadata fileMetadata = copyFileModel.getUpdatedFileMetadata();
        if (adapter instanceof IListableAdapter) {
            CacheItem parentCacheItem = mDatabaseHelper
                    .fetchCacheItem(UriUtils.removeLastPathSegment(fileMetadata.getUri()));
            if (parentCacheItem != null) {
                Uri rootUri = parentCacheItem.getRootUri();
                // A parent with no root URI is itself the root.
                if (rootUri == null) {
                    rootUri = parentCacheItem.getFileMetadata().getUri();
                }

                CacheItem cacheItem = new CacheItem(fileMetadata, Long.MIN_VALUE,
                        rootUri);
                mDatabaseHelper.insertCacheItem(cacheItem);
            }
        }

        // The base class records the model only after the cache insert.
        super.onSuccess(copyFileModel);
    }

    protected void postResponse() {
        // Any success posts the extracted list; only a batch with no successes posts the errors.
        if (!mUpdatedFileList.isEmpty()) {
            EventBus.getDefault().post(new DecompressFileEvent(mId, mUpdatedFileList));
        } else {
            EventBus.getDefault().post(new ErrorEvent(mId, mErrors));
        }
        MediaStoreObserver.getInstance().start();
    }
}
