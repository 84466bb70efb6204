package album;

import android.net.Uri;

import files.IFileItem;

/**
 * An item that takes all its metadata from another item under the URI given.
 */
public class FileItemWrapper extends FileItem {

    public FileItemWrapper(IFileItem f, Uri uri) {
        super(f, uri);
    }
}
