/*
 * Minimal file metadata backed by a Uri, an optional external id, a size and an optional type.
 * When no type is given, it is worked out on each call from the extension of the Uri's last path
 * segment. Equality, hashing, ordering and the key depend on the Uri alone. Name, dates, location
 * and the flags return fixed null, zero or false values.
 */
package com.valtalix.mz.backend.model;

import android.net.Uri;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.FileType;

import org.apache.commons.io.FilenameUtils;

public class UriFileMetadata implements IFileMetadata {

    private final Uri mUri;
    private final String mExternalId;
    private final long mSize;
    private final FileType mType;

    public UriFileMetadata(Uri uri) {
        // Size 0 and no external id or type, so getType falls back to the extension.
        this(uri, null, 0, null);
    }

    public UriFileMetadata(Uri uri, FileType type) {
        this(uri, null, 0, type);
    }

    public UriFileMetadata(Uri uri, String externalId, long size, FileType type) {
        this.mUri = uri;
        this.mExternalId = externalId;
        this.mSize = size;
        this.mType = type;
    }

    /**
     * Same as the four-argument constructor with a null type.
     */
    public UriFileMetadata(Uri uri, String externalId, long size) {
        this.mUri = uri;
        this.mExternalId = externalId;
        this.mSize = size;
        this.mType = null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public long getCreatedDate() {
        return 0;
    }

    @Override
    public long getModifiedDate() {
        return 0;
    }

    @Override
    public long getOpenedDate() {
        return 0;
    }

    @Override
    public FileType getType() {
        // A Uri whose last segment is photo.jpg, for example, passes jpg to
        // FileType.fromExtension; an explicit type always takes precedence.
        return this.mType == null ? FileType.fromExtension(FilenameUtils.getExtension(this.mUri.getLastPathSegment())) : this.mType;
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public String getExternalId() {
        return mExternalId;
    }

    @Override
    public boolean isGoogleDoc() {
        return false;
    }

    @Override
    public String getLocation() {
        return null;
    }

    @Override
    public double getLatitude() {
        return 0;
    }

    @Override
    public double getLongitude() {
        return 0;
    }

    @Override
    public boolean isGPSInfoExists() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UriFileMetadata that = (UriFileMetadata) o;

        // Two instances with equal Uris are equal even if their sizes, external ids or types
        // differ, and hashCode matches on the same basis.
        return mUri != null ? mUri.equals(that.mUri) : that.mUri == null;

    }

    @Override
    public int hashCode() {
        return mUri != null ? mUri.hashCode() : 0;
    }

    @Override
    public int compareTo(IFileMetadata another) {
        return this.getUri().compareTo(another.getUri());
    }

    @Override
    public Object getKey() {
        return this.getUri();
    }
}
