/*
 * Represents a storage root as folder metadata built only from a Uri. Its display name comes from
 * a string resource chosen by the Uri scheme. The Uri is kept as a string and parsed again on each
 * getUri call. That string alone drives equality, hashing, ordering and the key. Size, dates,
 * location and the flags return fixed zero, false or null values.
 */
package com.valtalix.mz.backend.model;

import android.net.Uri;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.FileType;

import org.apache.commons.lang3.StringUtils;

public class FileRootMetadataKitkat implements IFileMetadata {

    /**
     * Stored as text, and equals and hashCode compare this string, so two instances built from
     * Uris with the same string form are equal.
     */
    private final String mUri;
    private final String mName;

    public FileRootMetadataKitkat(Uri uri) {
        this.mUri = uri.toString();
        // Never set to anything else, so getName always goes on to resolve the name from the
        // scheme.
        this.mName = null;
    }

    @Override
    public String getName() {
        if (StringUtils.isEmpty(mName)) {
            // Stays -1 for a scheme with no case, so the check below fails and getName returns
            // mName, which is null; a plain file scheme, for example, gets no name.
            int resId = -1;
            switch (this.getUri().getScheme()) {
                case "internal":
                    resId = R.string.internal_storage_name;
                    break;
                case "external":
                    resId = R.string.external_storage_name;
                    break;
                case "fennedex":
                    resId = R.string.dual_drive_storage_name;
                    break;
                case "boxscheme":
                    resId = R.string.box_storage_name;
                    break;
                case "dropbox":
                    resId = R.string.dropbox_storage_name;
                    break;
                case "googledrive":
                    resId = R.string.google_drive_storage_name;
                    break;
                case "onedrive":
                    resId = R.string.one_drive_storage_name;
                    break;
            }
            if (resId > 0) {
                return BaseApp.getContext().getString(resId);
            }
        }
        return mName;
    }

    @Override
    public Uri getUri() {
        // Builds a new Uri from the stored string on every call.
        return Uri.parse(this.mUri);
    }

    @Override
    public long getSize() {
        return 0;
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
        return FileType.FOLDER;
    }

    @Override
    public boolean isFavorite() {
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

        FileRootMetadataKitkat that = (FileRootMetadataKitkat) o;

        return mUri != null ? mUri.equals(that.mUri) : that.mUri == null;

    }

    @Override
    public int hashCode() {
        return mUri != null ? mUri.hashCode() : 0;
    }

    @Override
    public int compareTo(IFileMetadata another) {
        // Orders by Uri, so it can be compared against any IFileMetadata implementation, not just
        // this class.
        return this.getUri().compareTo(another.getUri());
    }

    @Override
    public Object getKey() {
        return this.getUri();
    }

}
