/*
 * Record of a shared file with sender and receiver names, a timestamp and a root URI. Equality
 * rests on the file metadata alone, while ordering and the tree-node key both use the metadata's
 * URI.
 */
package com.valtalix.mz.backend.model;

import android.net.Uri;
import androidx.annotation.NonNull;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.utils.IGenericTreeNodeKey;

public class ShareCacheItem implements Comparable<CacheItem>, IGenericTreeNodeKey
{
    private IFileMetadata mFileMetadata;

    private long mTimestamp;

    private String senderName;

    private String receiverName;

    private Uri mRootUri;

    public ShareCacheItem(final IFileMetadata fileMetadata, String senderName, String receiverName,
        final long timestamp, Uri mRootUri)
    {
        mFileMetadata = fileMetadata;
        mTimestamp = timestamp;
        this.senderName = senderName;
        this.receiverName = receiverName;
        this.mRootUri = mRootUri;
    }

    public long getTimestamp()
    {
        return mTimestamp;
    }

    public IFileMetadata getFileMetadata()
    {
        return mFileMetadata;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    /**
     * Only the file metadata is compared, so two items for the same file with different names,
     * timestamps or root URIs are equal. Two items with null metadata are also equal.
     */
    @Override public boolean equals(Object o)
    {
        if (this == o) {return true;}
        if (o == null || getClass() != o.getClass()) {return false;}

        final ShareCacheItem cacheItem = (ShareCacheItem) o;

        return mFileMetadata != null ?
            mFileMetadata.equals(cacheItem.mFileMetadata) :
            cacheItem.mFileMetadata == null;
    }

    /**
     * Matches equals by hashing only the metadata, returning 0 when it is null.
     */
    @Override public int hashCode()
    {
        return mFileMetadata != null ? mFileMetadata.hashCode() : 0;
    }

    /**
     * Compares this item's URI against a CacheItem's URI. Both items need non-null metadata here,
     * unlike in equals.
     */
    @Override public int compareTo(@NonNull CacheItem another)
    {
        return getFileMetadata().getUri().compareTo(another.getFileMetadata().getUri());
    }

    public Uri getRootUri() {
        return mRootUri;
    }

    @Override public Object getKey()
    {
        return getFileMetadata().getUri();
    }
}
