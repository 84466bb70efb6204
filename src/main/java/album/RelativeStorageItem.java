package album;

import android.net.Uri;

import files.IFileItem;

/**
 * A folder placed under a target root: the metadata of the given item at a new URI.
 */
public class RelativeStorageItem extends FileItem {

    public RelativeStorageItem(IFileItem f, Uri uri) {
        super(f, uri);
    }
}
