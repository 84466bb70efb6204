/*
 * Collects the results of a batch of moves, updates the cache for each moved file, and posts one
 * combined event from postResponse. Cached entries on a listable source adapter are re-pointed to
 * the new location. When the destination is a different listable adapter, the moved file is also
 * added under its new parent. Unlike the copy callback, success is reported only when no error was
 * collected. The MediaStoreObserver stopped in the constructor is started at the end of
 * postResponse.
 */
package com.valtalix.mz.backend.cache.callbacks.fileupdate;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.valtalix.mz.backend.MediaStoreObserver;
import com.valtalix.mz.backend.cache.database.DatabaseHelper;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.fileupdate.MovedFileEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.adapter.IAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.model.CacheItem;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.utils.UriUtils;

import org.greenrobot.eventbus.EventBus;

public class MoveFileCallback extends UpdatedFileModelCallback {
    private final DatabaseHelper mDatabaseHelper;

    public MoveFileCallback(int mRequests, String id, DatabaseHelper databaseHelper) {
        super(mRequests, id);
        this.mDatabaseHelper = databaseHelper;
        MediaStoreObserver.getInstance().stop();
    }

    @Override
    public void onSuccess(UpdatedFileModel copyFileModel) {
        IAdapter adapter = copyFileModel.getOriginalAdapter();
        IAdapter destinationAdapter = copyFileModel.getDestinationAdapter();
        IFileMetadata originalFileMetadata = copyFileModel.getOriginalFileMetadata();
        IFileMetadata updatedFileMetadata = copyFileModel.getUpdatedFileMetadata();

        if (adapter instanceof IListableAdapter) {
            // Moves the cached entry and its descendants from the old metadata to the new
            // metadata.
            mDatabaseHelper.moveFileMetadataRecursively(originalFileMetadata, updatedFileMetadata);
        }

        // A reference comparison: moves within the same adapter instance rely only on the
        // recursive move above, so only a move onto another listable adapter inserts a new entry.
        if (destinationAdapter != null && adapter != destinationAdapter
                && destinationAdapter instanceof IListableAdapter) {
            // For example, a file moved to /b/c/f.txt looks up /b/c as its parent.
            Uri parentUri = UriUtils.removeLastPathSegment(updatedFileMetadata.getUri());
            CacheItem parentCacheItem = mDatabaseHelper.fetchCacheItem(parentUri);
            if (parentCacheItem != null) {
                Uri rootUri = parentCacheItem.getRootUri();
                // A parent with no root URI is itself the root.
                if (rootUri == null) {
                    rootUri = parentCacheItem.getFileMetadata().getUri();
                }

                CacheItem cacheItem = new CacheItem(updatedFileMetadata, Long.MIN_VALUE,
                        rootUri);
                mDatabaseHelper.insertCacheItem(cacheItem);
            }
        }

        super.onSuccess(copyFileModel);
    }

    protected void postResponse() {
        // A single collected error turns the whole batch into an ErrorEvent, even if other moves
        // succeeded.
        if(!mUpdatedFileList.isEmpty() && mErrors.isEmpty()) {
            EventBus.getDefault().post(new MovedFileEvent(mId, mUpdatedFileList));
        } else {
            EventBus.getDefault().post(new ErrorEvent(mId, mErrors));

            // Schedules mErrors to be emptied on the main looper 3000 ms after the ErrorEvent is
            // posted; the observer restart below does not wait for it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mErrors.isEmpty()) {
                        mErrors.clear();
                    }
                }
            }, 3000);
        }
        MediaStoreObserver.getInstance().start();
    }
}
