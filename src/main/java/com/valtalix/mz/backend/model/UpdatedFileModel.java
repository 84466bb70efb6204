/*
 * Immutable record pairing a file's metadata before and after a change with the adapters for its
 * source and destination. The three-argument constructor leaves the original adapter null, so
 * readers of getOriginalAdapter must allow for null.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;

public class UpdatedFileModel {

    private final IFileMetadata mOriginalFileMetadata;

    private final IFileMetadata mUpdatedFileMetadata;

    /**
     * Null when the object is built with the three-argument constructor.
     */
    private final IAdapter mOriginalAdapter;

    private final IAdapter mDestinationAdapter;


    public UpdatedFileModel(IFileMetadata originalFileMetadata, IFileMetadata updatedFileMetadata, IAdapter originalAdapter, IAdapter destinationAdapter) {
        mOriginalFileMetadata = originalFileMetadata;
        mUpdatedFileMetadata = updatedFileMetadata;
        mOriginalAdapter = originalAdapter;
        mDestinationAdapter = destinationAdapter;
    }

    /**
     * Same as the four-argument form except that no original adapter is given.
     */
    public UpdatedFileModel(IFileMetadata originalFileMetadata, IFileMetadata updatedFileMetadata, IAdapter destinationAdapter) {
        mOriginalFileMetadata = originalFileMetadata;
        mUpdatedFileMetadata = updatedFileMetadata;
        mOriginalAdapter = null;
        mDestinationAdapter = destinationAdapter;
    }

    public IFileMetadata getOriginalFileMetadata() {
        return mOriginalFileMetadata;
    }

    public IFileMetadata getUpdatedFileMetadata() {
        return mUpdatedFileMetadata;
    }

    public IAdapter getOriginalAdapter() {
        return mOriginalAdapter;
    }

    public IAdapter getDestinationAdapter() {
        return mDestinationAdapter;
    }
}
