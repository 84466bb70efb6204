/*
 * Carries the updated metadata of a previewed file, stored and returned as the same object.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

public class PreviewFileUpdatedEvent {

    private final IFileMetadata mUpdatedFileMetaData;

    public PreviewFileUpdatedEvent(IFileMetadata updatedFileMetaData) {
        mUpdatedFileMetaData = updatedFileMetaData;
    }

    public IFileMetadata getUpdatedFileMetaData() {
        return mUpdatedFileMetaData;
    }
}
