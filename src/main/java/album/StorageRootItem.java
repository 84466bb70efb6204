/*
 * Represents a storage root as a FOLDER entry that has only a URI and an optional display name. It
 * shadows FileItem's uri and name and answers most getters with constants: zero for size, dates
 * and coordinates, and null for location and document id. When no name is given, getName derives
 * one from the URI scheme.
 */
package album;

import android.net.Uri;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;

import org.apache.commons.lang3.StringUtils;

import files.IFileItem;
import model.FileCategory;

public class StorageRootItem extends FileItem {

    private final String uri;
    private final String name;

    /**
     * The implicit super() leaves FileItem's own fields at their defaults. So getters not
     * overridden here, such as getId, return the empty string, while getDocumentId here returns
     * null.
     */
    public StorageRootItem(Uri uri, String name) {
        this.uri = uri.toString();
        this.name = name;
    }

    @Override
    public long getDateCreated() {
        return 0;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public long getDateModified() {
        return 0;
    }

    @Override
    public long getDateAdded() {
        return 0;
    }

    @Override
    public boolean isSynced() {
        return false;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public int compareTo(IFileItem o) {
        return getUri().compareTo(o.getUri());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StorageRootItem fileItem = (StorageRootItem) o;
        return uri != null ? uri.equals(fileItem.uri) : fileItem.uri == null;
    }

    @Override
    public double getLatitude() {
        return 0;
    }

    @Override
    public String getLocation() {
        return null;
    }

    @Override
    public double getLongitude() {
        return 0;
    }

    // Without a given name, known storage schemes fall back to their localized display name.
    @Override
    public String getName() {
        if (StringUtils.isEmpty(name)) {
            switch (getUri().getScheme()) {
                case "external": return BaseApp.getAppContext().getString(R.string.external_storage_name);
                case "internal": return BaseApp.getAppContext().getString(R.string.internal_storage_name);
                case "dropbox": return BaseApp.getAppContext().getString(R.string.dropbox_storage_name);
                case "boxscheme": return BaseApp.getAppContext().getString(R.string.box_storage_name);
                case "onedrive": return BaseApp.getAppContext().getString(R.string.one_drive_storage_name);
                case "fennedex": return BaseApp.getAppContext().getString(R.string.dual_drive_storage_name);
            }
        }
        return name;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public FileCategory getType() {
        return FileCategory.FOLDER;
    }

    @Override
    public Uri getUri() {
        return Uri.parse(uri);
    }

    @Override
    public int hashCode() {
        // Uses only the URI string, as equals does; the name takes no part.
        return uri != null ? uri.hashCode() : 0;
    }

    @Override
    public String getDocumentId() {
        return null;
    }

    public StorageRootItem(Uri uri) {
        this.uri = uri.toString();
        this.name = null;
    }
}
