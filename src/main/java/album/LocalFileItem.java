package album;

import android.net.Uri;
import files.IFileItem;
import java.io.File;

/**
 * A file or folder on a storage mounted as a local file system.
 */
public class LocalFileItem extends FileItem implements AlbumItem {

    public LocalFileItem(Uri uri, File f) {
        super(uri, f);
    }

    public LocalFileItem(Uri uri, long size, File f) {
        super(uri, size, f);
    }

    public LocalFileItem(IFileItem f, Uri uri) {
        super(f, uri);
    }
}
