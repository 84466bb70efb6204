/*
 * Copies an IFileItem under a new URI. It declares its own fields that shadow those of FileItem
 * and overrides the getters that read them. The FileItem part is built by the implicit call to the
 * protected no-argument constructor, so its fields keep their defaults. Getters left to FileItem
 * read those defaults: getDuration returns -1, getRev returns the empty string, aliases such as
 * getDate return 0, and isFavorite is false.
 */
package album;

import android.net.Uri;

import files.IFileItem;
import model.FileCategory;

public class StorageItemCopy extends FileItem {
    /**
     * Shadows FileItem's private fields of the same names; equals and hashCode here use this uri,
     * not the inherited empty one.
     */
    private final String uri;
    private final String name;
    private final long size;
    private final long dateModified;
    private final long dateAdded;
    private final long dateCreated;
    private final FileCategory type;
    private final boolean writable;
    private final String documentId;
    private final boolean hidden;
    private final String location;
    private final double longitude;
    private final double latitude;
    private final boolean synced;


    @Override
    public long getDateCreated() {
        return dateCreated;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public long getDateModified() {
        return dateModified;
    }

    @Override
    public long getDateAdded() {
        return dateAdded;
    }

    @Override
    public boolean isSynced() {
        return synced;
    }

    @Override
    public boolean isWritable() {
        return writable;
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
        StorageItemCopy fileItem = (StorageItemCopy) o;
        // As in FileItem, only objects of exactly this class with the same URI string are equal.
        return uri != null ? uri.equals(fileItem.uri) : fileItem.uri == null;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public FileCategory getType() {
        return type;
    }

    @Override
    public Uri getUri() {
        return Uri.parse(uri);
    }

    @Override
    public int hashCode() {
        return uri != null ? uri.hashCode() : 0;
    }

    @Override
    public String getDocumentId() {
        return documentId;
    }

    /** No id either, so a cloud looks the item up by its URI. */
    @Override
    public String getId() {
        return documentId;
    }

    @Override
    public String getExternalId() {
        return documentId;
    }

    /**
     * The source's URI is replaced by location, documentId is always null, and getDuration comes
     * from FileItem rather than from f.
     */
    public StorageItemCopy(IFileItem f, Uri location) {
        this.uri = location.toString();
        this.name = f.getName();
        this.size = f.getSize();
        this.dateModified = f.getDateModified();
        this.dateAdded = f.getDateAdded();
        this.dateCreated = f.getDateCreated();
        this.type = f.getType();
        this.writable = f.isWritable();
        this.documentId = null;
        this.hidden = f.isHidden();
        this.location = f.getLocation();
        this.latitude = f.getLatitude();
        this.longitude = f.getLongitude();
        this.synced = f.isSynced();
    }
}
