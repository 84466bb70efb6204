/*
 * Collects the results of deleting several files. Each deleted file and its cached descendants are
 * removed from the database. Either a DeletedFileEvent listing the deleted files or an ErrorEvent
 * with the collected errors is then posted. The MediaStoreObserver is stopped in the constructor
 * and started in postResponse.
 */
package com.valtalix.mz.backend.cache.callbacks.fileupdate;

import com.valtalix.mz.backend.MediaStoreObserver;
import com.valtalix.mz.backend.cache.callbacks.MultipleResultsCallback;
import com.valtalix.mz.backend.cache.database.DatabaseHelper;
import com.valtalix.mz.backend.events.DeletedFileEvent;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeleteFileCallback extends MultipleResultsCallback<IFileMetadata> {
    private final DatabaseHelper mDatabaseHelper;
    private String mId;
    /**
     * Holds only the files reported through onSuccess.
     */
    private List<IFileMetadata> mDeletedFileMetadataList;

    public DeleteFileCallback(int mRequests, DatabaseHelper databaseHelper, String id) {
        super(mRequests);
        mDatabaseHelper = databaseHelper;
        mId = id;
        mDeletedFileMetadataList = new ArrayList<>();
        MediaStoreObserver.getInstance().stop();
    }

    @Override
    protected void postResponse() {
        // A batch with at least one deletion reports success, even if other deletions failed.
        if (!mDeletedFileMetadataList.isEmpty()) {
            EventBus.getDefault().post(new DeletedFileEvent(mId, mDeletedFileMetadataList));
        } else {
            EventBus.getDefault().post(new ErrorEvent(mId, mErrors));
        }

        MediaStoreObserver.getInstance().start();
    }

    @Override
    public void onSuccess(IFileMetadata fileMetadata) {
        mDeletedFileMetadataList.add(fileMetadata);
        mDatabaseHelper.deleteFileMetadataRecursively(fileMetadata);
        // The cache cleanup happens before the result is handed to MultipleResultsCallback.
        super.onSuccess(fileMetadata);
    }
}
