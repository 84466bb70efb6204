/*
 * Serializable holder of four file metadata entries: a root and one each for Facebook, Instagram
 * and Picasa, all set once in the constructor.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.io.Serializable;

/**
 * Serializing this object also needs each non-null IFileMetadata stored here to be serializable,
 * since none of the fields is transient.
 */
public class SocialMediaBackupFileMetadata implements Serializable {

    private final IFileMetadata mRootFileMetadata;
    private final IFileMetadata mInstagramMetadata;
    private final IFileMetadata mFacebookFileMetadata;
    private final IFileMetadata mPicasaMetadata;

    /**
     * Arguments come in root, Facebook, Instagram, Picasa order, which differs from the order the
     * fields are declared. The assignments match by name.
     */
    public SocialMediaBackupFileMetadata(IFileMetadata mRootFileMetadata,
            IFileMetadata mFacebookFileMetadata, IFileMetadata mInstagramMetadata,
            IFileMetadata mPicasaMetadata) {
        this.mRootFileMetadata = mRootFileMetadata;
        this.mFacebookFileMetadata = mFacebookFileMetadata;
        this.mInstagramMetadata = mInstagramMetadata;
        this.mPicasaMetadata = mPicasaMetadata;
    }

    public IFileMetadata getRootFileMetadata() {
        return mRootFileMetadata;
    }

    public IFileMetadata getFacebookFileMetadata() {
        return mFacebookFileMetadata;
    }

    public IFileMetadata getInstagramFileMetadata() {
        return mInstagramMetadata;
    }

    public IFileMetadata getPicasaFileMetadata() {
        return mPicasaMetadata;
    }
}
