/*
 * Collects the results of unfavoriting several files. It posts one UnfavoritedFileEvent with those
 * that succeeded, or an ErrorEvent with the collected errors if none did. The cache and the
 * MediaStoreObserver are left untouched.
 */
package com.valtalix.mz.backend.cache.callbacks.fileupdate;

import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.fileupdate.UnfavoritedFileEvent;

import org.greenrobot.eventbus.EventBus;

public class UnfavoritedFileCallback extends UpdatedFileModelCallback {
    public UnfavoritedFileCallback(int mRequests, String id) {
        super(mRequests, id);
    }

    protected void postResponse() {
        if (!mUpdatedFileList.isEmpty()) {
            EventBus.getDefault().post(new UnfavoritedFileEvent(mId, mUpdatedFileList));
        } else {
            EventBus.getDefault().post(new ErrorEvent(mId, mErrors));
        }
    }
}
