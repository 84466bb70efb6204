/*
 * Handles the outcome of renaming one file. On success, the cached entry and everything under it
 * move from the original metadata to the returned metadata, and a RenamedFileEvent carrying both
 * is posted. On failure an ErrorEvent is posted. The MediaStoreObserver is stopped in the
 * constructor and started at the end of each outcome.
 */
package com.valtalix.mz.backend.cache.callbacks.fileupdate;

import com.valtalix.mz.backend.MediaStoreObserver;
import com.valtalix.mz.backend.cache.database.DatabaseHelper;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.fileupdate.RenamedFileEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.error.Error;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback for renaming a single file. On error the observer is restarted as well.
 */
public class RenameFileCallback implements ISDCallback<IFileMetadata> {
    private final DatabaseHelper mDatabaseHelper;
    private String mId;
    private IFileMetadata mOriginalFileMetadata;

    public RenameFileCallback(DatabaseHelper databaseHelper, String id, IFileMetadata fileMetadata) {
        mDatabaseHelper = databaseHelper;
        mId = id;
        mOriginalFileMetadata = fileMetadata;
        MediaStoreObserver.getInstance().stop();
    }

    @Override
    public void onSuccess(IFileMetadata fileMetadata) {
        // Unlike the move callback, no adapter check is made, so every successful rename updates
        // the cache.
        mDatabaseHelper.moveFileMetadataRecursively(mOriginalFileMetadata, fileMetadata);
        EventBus.getDefault().post(new RenamedFileEvent(mId, mOriginalFileMetadata, fileMetadata));
        MediaStoreObserver.getInstance().start();

    }

    @Override
    public void onError(Error error) {
        EventBus.getDefault().post(new ErrorEvent(mId, error));
        MediaStoreObserver.getInstance().start();
    }
}
