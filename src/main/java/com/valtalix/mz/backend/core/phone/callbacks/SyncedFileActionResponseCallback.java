/*
 * Adapts a callback that yields a list of strings into one that yields file metadata. On success
 * it ignores the list and passes the metadata given at construction to the wrapped callback.
 * Errors are forwarded unchanged.
 */
package com.valtalix.mz.backend.core.phone.callbacks;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.error.Error;

import java.util.List;

public class SyncedFileActionResponseCallback implements ISDCallback<List<String>> {

    private final IFileMetadata mFileMetadata;
    private final ISDCallback<IFileMetadata> mCallback;


    public SyncedFileActionResponseCallback(IFileMetadata fileMetadata, ISDCallback<IFileMetadata> callback) {
        mFileMetadata = fileMetadata;
        mCallback = callback;
    }

    @Override public void onSuccess(List<String> strings) {
        mCallback.onSuccess(mFileMetadata);
    }

    @Override public void onError(Error error) {
        mCallback.onError(error);
    }
}
