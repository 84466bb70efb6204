/*
 * Represents the top folder of a storage location, identified by a Uri and an optional display
 * name. When no name is given, getName picks a localized label from string resources based on the
 * Uri scheme. Every other property is a fixed value for a folder with no size, dates, favorite
 * flag, external id or location, and identity rests on the Uri string.
 */
package com.valtalix.mz.backend.model;

import android.net.Uri;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.FileType;

import org.apache.commons.lang3.StringUtils;

public class FileRootMetadata implements IFileMetadata
{

    private final String mUri;
    private final String mName;

    public FileRootMetadata(Uri uri, String name)
    {
        mUri = uri.toString();
        mName = name;
    }

    /**
     * Leaves the name null so that getName derives it from the Uri scheme.
     */
    public FileRootMetadata(Uri uri)
    {
        mUri = uri.toString();
        mName = null;
    }

    @Override
    public String getName()
    {
        // Both null and empty names trigger the scheme lookup; a non-empty name is returned
        // unchanged.
        if (StringUtils.isEmpty(mName))
        {
            // -1 marks no match. A scheme outside the cases below keeps that value, and the stored
            // null or empty name is then returned.
            int stringId = -1;
            String scheme = getUri().getScheme();

            switch (scheme)
            {
                case "internal":
                    stringId = R.string.internal_storage_name;
                    break;

                case "external":
                    stringId = R.string.external_storage_name;
                    break;

                case "fennedex":
                    stringId = R.string.dual_drive_storage_name;
                    break;

                case "boxscheme":
                    stringId = R.string.box_storage_name;
                    break;

                case "dropbox":
                    stringId = R.string.dropbox_storage_name;
                    break;

                case "googledrive":
                    stringId = R.string.google_drive_storage_name;
                    break;

                case "onedrive":
                    stringId = R.string.one_drive_storage_name;
                    break;
            }

            if (stringId > 0)
            {
                // Needs the application context from BaseApp to resolve the resource. For example,
                // a Uri with scheme dropbox and no name returns the dropbox_storage_name string.
                return BaseApp.getContext().getString(stringId);
            }
        }
        return mName;
    }

    @Override
    public Uri getUri()
    {
        return Uri.parse(mUri);
    }

    @Override
    public long getSize()
    {
        return 0;
    }

    @Override
    public long getCreatedDate()
    {
        return 0;
    }

    @Override
    public long getModifiedDate()
    {
        return 0;
    }

    @Override
    public long getOpenedDate()
    {
        return 0;
    }

    @Override
    public FileType getType()
    {
        return FileType.FOLDER;
    }

    @Override
    public boolean isFavorite()
    {
        return false;
    }

    @Override
    public String getExternalId() {
        return null;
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
    public double getLatitude()
    {
        // Returns 0, not the -1.0 that FileMetadata uses when there is no location;
        // isGPSInfoExists is false in both cases.
        return 0;
    }

    @Override
    public double getLongitude()
    {
        return 0;
    }

    @Override
    public boolean isGPSInfoExists()
    {
        return false;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileRootMetadata that = (FileRootMetadata) o;

        // Only the Uri counts, so two roots with different names but the same Uri are equal.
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
        return getUri().compareTo(o.getUri());
    }

    @Override
    public Object getKey()
    {
        return getUri();
    }
}
