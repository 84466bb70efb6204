/*
 * Shared base for the batch file-update callbacks. It records each successful UpdatedFileModel in
 * mUpdatedFileList in arrival order before passing it to MultipleResultsCallback. Subclasses
 * supply postResponse, which turns the list into an event tagged with mId.
 */
package com.valtalix.mz.backend.cache.callbacks.fileupdate;

import com.valtalix.mz.backend.cache.callbacks.MultipleResultsCallback;
import com.valtalix.mz.backend.model.UpdatedFileModel;

import java.util.ArrayList;
import java.util.List;

public abstract class UpdatedFileModelCallback extends MultipleResultsCallback<UpdatedFileModel> {
    protected final String mId;
    protected List<UpdatedFileModel> mUpdatedFileList;

    public UpdatedFileModelCallback(int mRequests, String id) {
        super(mRequests);
        mId = id;
        mUpdatedFileList = new ArrayList<>();
    }

    @Override
    public void onSuccess(UpdatedFileModel response) {
        // Added before the base class is called, so whatever it does next already sees this result
        // in the list.
        mUpdatedFileList.add(response);
        super.onSuccess(response);
    }
}
