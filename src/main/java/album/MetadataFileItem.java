/*
 * Rebuilds a FileItem from stored metadata. The three constructors differ only in how many stored
 * values they pass on, and each forwards them unchanged to the FileItem constructor of the same
 * shape.
 */
package album;

import android.net.Uri;
import model.FileCategory;

/**
 * A file as read back from the stored file metadata.
 */
public class MetadataFileItem extends FileItem {

    /**
     * This is the short form, for when only the URI, size, category and document id are at hand.
     */
    public MetadataFileItem(Uri uri, long size, FileCategory type, String documentId) {
        super(uri, size, type, documentId);
    }

    public MetadataFileItem(Uri uri, String name, long size, long dateModified, long dateAdded, long dateCreated, FileCategory type, boolean writable, String documentId, boolean hidden, String location, double latitude, double longitude, boolean synced) {
        super(uri, name, size, dateModified, dateAdded, dateCreated, type, writable, documentId, hidden, location, latitude, longitude, synced);
    }

    /**
     * This is the same as the form above plus a duration, which is the only extra value it passes.
     */
    public MetadataFileItem(Uri uri, String name, long size, long dateModified, long dateAdded, long dateCreated, FileCategory type, boolean writable, String documentId, boolean hidden, String location, double latitude, double longitude, boolean synced, long duration) {
        super(uri, name, size, dateModified, dateAdded, dateCreated, type, writable, documentId, hidden, location, latitude, longitude, synced, duration);
    }
}
