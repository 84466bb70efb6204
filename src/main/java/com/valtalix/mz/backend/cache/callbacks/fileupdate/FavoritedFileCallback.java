/*
 * Collects the results of favoriting several files and posts them as one FavoritedFileEvent, or an
 * ErrorEvent with the collected errors if none succeeded; neither the cache nor the
 * MediaStoreObserver is touched.
 */
package com.valtalix.mz.backend.cache.callbacks.fileupdate;

import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.fileupdate.FavoritedFileEvent;

import org.greenrobot.eventbus.EventBus;

public class FavoritedFileCallback extends UpdatedFileModelCallback {
    public FavoritedFileCallback(int mRequests, String id) {
        super(mRequests, id);
    }

    protected void postResponse() {
        if (!mUpdatedFileList.isEmpty()) {
            EventBus.getDefault().post(new FavoritedFileEvent(mId, mUpdatedFileList));
        } else {
            EventBus.getDefault().post(new ErrorEvent(mId, mErrors));
        }
    }
}
