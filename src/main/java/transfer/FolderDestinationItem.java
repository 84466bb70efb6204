package transfer;

import android.net.Uri;

import album.FileItem;
import files.IFileItem;

/**
 * The place a copied file takes inside a copied folder: the source item's metadata under its
 * destination URI.
 */
public class FolderDestinationItem extends FileItem {

    public FolderDestinationItem(IFileItem f, Uri uri) {
        super(f, uri);
    }
}
