/*
 * Wraps file metadata with a timestamp and an optional root Uri so the item can sit in a sorted or
 * keyed structure. Equality and hashing follow the wrapped metadata, while ordering and the tree
 * key both use the metadata's Uri. The timestamp plays no part in any of these and can be
 * refreshed with updateTimestamp.
 */
package com.valtalix.mz.backend.model;

import android.net.Uri;
import androidx.annotation.NonNull;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.utils.IGenericTreeNodeKey;

public class CacheItem implements Comparable<CacheItem>, IGenericTreeNodeKey
{
    private IFileMetadata mFileMetadata;
    private long mTimestamp;
    private Uri mRootUri;
    private int id;

    public CacheItem(IFileMetadata fileMetadata)
    {
        // A null cannot bind to the long overload, so this calls the Uri constructor and the
        // timestamp becomes the current time.
        this(fileMetadata, null);
    }

    public CacheItem(IFileMetadata fileMetadata, long timestamp)
    {
        this(fileMetadata, timestamp, null);
    }


    public CacheItem(IFileMetadata fileMetadata, Uri rootUri)
    {
        this(fileMetadata, System.currentTimeMillis(), rootUri);
    }

    public CacheItem(IFileMetadata fileMetadata, long timestamp, Uri rootUri)
    {
        mFileMetadata = fileMetadata;
        mTimestamp = timestamp;
        mRootUri = rootUri;
    }

    public long getTimestamp()
    {
        return mTimestamp;
    }

    public IFileMetadata getFileMetadata()
    {
        return mFileMetadata;
    }

    public Uri getRootUri()
    {
        return mRootUri;
    }

    public void updateTimestamp()
    {
        mTimestamp = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CacheItem cacheItem = (CacheItem) o;

        return mFileMetadata != null ? mFileMetadata.equals(cacheItem.mFileMetadata) : cacheItem.mFileMetadata == null;

    }

    @Override
    public int hashCode()
    {
        return mFileMetadata != null ? mFileMetadata.hashCode() : 0;
    }

    @Override
    public int compareTo(@NonNull CacheItem o)
    {
        // Throws NullPointerException if either item wraps null metadata, whereas equals accepts
        // null metadata.
        return getFileMetadata().getUri().compareTo(o.getFileMetadata().getUri());
    }

    @Override
    public Object getKey()
    {
        return getFileMetadata().getUri();
    }
}
