/*
 * Carries a file or folder stored with a cloud service as a FileItem. Each of its two constructors
 * hands its values unchanged to the FileItem constructor that takes the same list.
 */
package album;

import android.net.Uri;
import model.FileCategory;

/**
 * A file or folder stored with a cloud service.
 */
public class CloudFileItem extends FileItem {

    /**
     * This is the shorter form, for when no latitude, longitude or synced flag is at hand.
     */
    public CloudFileItem(Uri uri, String name, long size, long dateModified, long dateAdded, long dateCreated, FileCategory type, boolean writable, String documentId, boolean hidden, String location) {
        super(uri, name, size, dateModified, dateAdded, dateCreated, type, writable, documentId, hidden, location);
    }

    /**
     * This form passes the coordinates and the synced flag on as well; nothing is checked or
     * changed on the way.
     */
    public CloudFileItem(Uri uri, String name, long size, long dateModified, long dateAdded, long dateCreated, FileCategory type, boolean writable, String documentId, boolean hidden, String location, double latitude, double longitude, boolean synced) {
        super(uri, name, size, dateModified, dateAdded, dateCreated, type, writable, documentId, hidden, location, latitude, longitude, synced);
    }
}
