/*
 * Immutable bundle of four IFileMetadata references: a root plus one each for Facebook, Instagram
 * and Picasa. All are set once in the constructor without null checks and are only read
 * afterwards.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

public class SocialMediaBackupFileMetadata
{
    private final IFileMetadata mRootFileMetadata;
    private final IFileMetadata mFacebookFileMetadata;
    private final IFileMetadata mInstagramMetadata;
    private final IFileMetadata mPicasaMetadata;

    /**
     * Argument order matters, since the four parameters share one type and the compiler cannot
     * catch a swap.
     */
    public SocialMediaBackupFileMetadata(final IFileMetadata rootFileMetadata, final IFileMetadata
        facebookFileMetadata, IFileMetadata instagramMetadata, IFileMetadata picasaMetadata)
    {
        mRootFileMetadata = rootFileMetadata;
        mFacebookFileMetadata = facebookFileMetadata;
        mInstagramMetadata = instagramMetadata;
        mPicasaMetadata = picasaMetadata;
    }

    public IFileMetadata getRootFileMetadata()
    {
        return mRootFileMetadata;
    }

    public IFileMetadata getFacebookFileMetadata()
    {
        return mFacebookFileMetadata;
    }

    public IFileMetadata getInstagramFileMetadata()
    {
        return mInstagramMetadata;
    }

    public IFileMetadata getPicasaFileMetadata()
    {
        return mPicasaMetadata;
    }
}
