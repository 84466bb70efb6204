package album;

import android.net.Uri;

import model.FileCategory;

/**
 * A plain FileItem built in the UI: a folder made from a URI, or a named placeholder group.
 */
public class BasicFileItem extends FileItem {

    public BasicFileItem(Uri uri, String name, long size, long dateModified, long dateAdded, long dateCreated, FileCategory type, boolean writable) {
        super(uri, name, size, dateModified, dateAdded, dateCreated, type, writable);
    }

    public BasicFileItem(String name) {
        super(name);
    }
}
