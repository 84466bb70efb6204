/*
 * Snapshot of another IFileMetadata's values placed under a new Uri, built by a single copy
 * constructor. Every field is final, so later changes to the source are not reflected. Identity is
 * the Uri string alone: equals, hashCode, compareTo and getKey all use it.
 */
package com.valtalix.mz.backend.model;

import android.net.Uri;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.FileType;

public class FileOperationFileMetadata implements IFileMetadata
{

    private final String mUri;
    private final String mName;
    private final long mSize;
    private final long mCreatedDate;
    private final long mModifiedDate;
    private final long mOpenedDate;
    private final FileType mType;
    private final boolean mIsFavorite;
    private final String mExternalId;
    private final boolean mIsGoogleDoc;
    private final String locationName;
    private final double latitude;
    private final double longitude;
    private final boolean isGPSInfoExists;

    public FileOperationFileMetadata(IFileMetadata fileMetadata, Uri uri)
    {
        // The new Uri replaces the source's. All other values except the external id are read once
        // from the source here.
        mUri = uri.toString();
        mName = fileMetadata.getName();
        mSize = fileMetadata.getSize();
        mCreatedDate = fileMetadata.getCreatedDate();
        mModifiedDate = fileMetadata.getModifiedDate();
        mOpenedDate = fileMetadata.getOpenedDate();
        mType = fileMetadata.getType();
        mIsFavorite = fileMetadata.isFavorite();
        // The external id is not copied, so getExternalId returns null for every object of this
        // class.
        mExternalId = null;
        mIsGoogleDoc = fileMetadata.isGoogleDoc();
        this.locationName = fileMetadata.getLocation();
        this.latitude=fileMetadata.getLatitude();
        this.longitude=fileMetadata.getLongitude();
        this.isGPSInfoExists=fileMetadata.isGPSInfoExists();
    }

    @Override
    public Object getKey()
    {
        return getUri();
    }

    @Override
    public String getName() {
        // Returns the stored name as it is, without the Uri fallback that FileMetadata applies, so
        // a null source name stays null.
        return mName;
    }

    @Override
    public Uri getUri() {
        // Parses the stored string on every call, giving a new Uri object each time.
        return Uri.parse(mUri);
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public long getCreatedDate() {
        return mCreatedDate;
    }

    @Override
    public long getModifiedDate() {
        return mModifiedDate;
    }

    @Override
    public long getOpenedDate() {
        return mOpenedDate;
    }

    @Override
    public FileType getType() {
        return mType;
    }

    @Override
    public boolean isFavorite() {
        return mIsFavorite;
    }

    @Override
    public String getExternalId() {
        return mExternalId;
    }

    @Override
    public boolean isGoogleDoc() {
        return mIsGoogleDoc;
    }

    @Override
    public String getLocation(){
        return locationName;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean isGPSInfoExists() {
        return isGPSInfoExists;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Same-class check: a FileMetadata with an identical Uri does not equal this object.
        if (o == null || getClass() != o.getClass()) return false;

        FileOperationFileMetadata that = (FileOperationFileMetadata) o;

        return mUri != null ? mUri.equals(that.mUri) : that.mUri == null;

    }

    @Override
    public int hashCode()
    {
        return mUri != null ? mUri.hashCode() : 0;
    }

    @Override
    public int compareTo(IFileMetadata o)
    {
        // Orders by the Uri's string form and accepts any IFileMetadata, so it can rank mixed
        // types that equals keeps apart.
        return getUri().compareTo(o.getUri());
    }
}
