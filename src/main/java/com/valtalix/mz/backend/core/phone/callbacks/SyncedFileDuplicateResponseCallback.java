/*
 * Adapts a callback that receives a list of strings to one that receives file metadata: on success
 * the list is ignored and the metadata stored at construction is passed on, while errors are
 * forwarded unchanged.
 */
package com.valtalix.mz.backend.core.phone.callbacks;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;

import java.util.List;

public class SyncedFileDuplicateResponseCallback implements ISDCallback<List<String>> {

    private final ISDCallback<IFileMetadata> mCallback;
    private final IFileMetadata mFileMetadata;

    /**
     * Both success and error paths call the wrapped callback, so it must be non-null.
     */
    public SyncedFileDuplicateResponseCallback(IFileMetadata fileMetadata, ISDCallback<IFileMetadata> callback){

        this.mFileMetadata = fileMetadata;
        this.mCallback = callback;
    }


    @Override
    public void onSuccess(List<String> response) {

        mCallback.onSuccess(mFileMetadata);
    }

    @Override
    public void onError(com.valtalix.mz.backend.model.error.Error error) {

        mCallback.onError(error);
    }


}
