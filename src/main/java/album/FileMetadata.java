/*
 * Wraps the metadata a storage service returned in a FileItem. Each constructor forwards its
 * values, another item, or a DocumentFile to the matching FileItem constructor.
 */
package album;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import documents.DocumentEntry;
import files.IFileItem;
import model.FileCategory;

/**
 * A file or folder described by the metadata a storage service returned for it.
 */
public class FileMetadata extends FileItem {

    public FileMetadata(Uri uri, String name, long size, long dateModified, long dateAdded, long dateCreated, FileCategory type, boolean writable, String documentId, boolean hidden, String location) {
        super(uri, name, size, dateModified, dateAdded, dateCreated, type, writable, documentId, hidden, location);
    }

    public FileMetadata(IFileItem f, Uri uri) {
        super(f, uri);
    }

    /**
     * The DocumentFile goes through DocumentEntry.wrap first, and the URI is given as the first
     * argument to the superclass.
     */
    public FileMetadata(Uri uri, DocumentFile f) {
        super(uri, DocumentEntry.wrap(f));
    }
}
