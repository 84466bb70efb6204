/*
 * Collects per-file results of a social-media download through UpdatedFileModelCallback. When
 * postResponse runs, it sends exactly one completion event tagged with the memory source, or one
 * error carrying every collected error, both under the operation id.
 */
package com.valtalix.mz.cache.callbacks;

import com.valtalix.mz.backend.events.CompletedSocialMediaTransferEvent;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.cache.callbacks.fileupdate.UpdatedFileModelCallback;
import com.valtalix.mz.cache.database.DatabaseHelper;
import com.valtalix.mz.enums.SocialMediaMemorySource;

public class DownloadFileCallback extends UpdatedFileModelCallback {

    private final DatabaseHelper mDatabaseHelper;
    private final ISDCallback<CompletedSocialMediaTransferEvent> completedSocialMediaTransferEventISDCallback;
    private final SocialMediaMemorySource socialMediaMemorySource;


    public DownloadFileCallback(int callbackCount, String id, DatabaseHelper databaseHelper,
                                ISDCallback<CompletedSocialMediaTransferEvent> completedSocialMediaTransferEventISDCallback,
                                SocialMediaMemorySource socialMediaMemorySource) {
        super(callbackCount, id);
        mDatabaseHelper = databaseHelper;
        this.completedSocialMediaTransferEventISDCallback = completedSocialMediaTransferEventISDCallback;
        this.socialMediaMemorySource = socialMediaMemorySource;
    }

    @Override
    public void onSuccess(UpdatedFileModel copyFileModel) {
        super.onSuccess(copyFileModel);
    }


    @Override
    protected void postResponse() {
        // Success needs at least one updated file and zero errors. For example, three files with
        // one error report an error, and zero files with zero errors also report an error, one
        // holding an empty error list.
        if (!mUpdatedFileList.isEmpty() && mErrors.isEmpty()) {
            completedSocialMediaTransferEventISDCallback.onSuccess(new CompletedSocialMediaTransferEvent(mId, socialMediaMemorySource));
        } else {
            completedSocialMediaTransferEventISDCallback.onError(new Error(mId, mErrors));
        }
    }
}
