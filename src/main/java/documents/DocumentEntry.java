/*
 * Wraps a DocumentFile so callers work with one type whether the document came from a
 * java.io.File, a single document URI or a tree URI. Every factory and every method that reaches
 * another document (parent, child by name, new file or folder) passes its result through wrap, so
 * a null from DocumentFile comes back as a plain null rather than as an entry holding null. The
 * remaining methods forward directly to the wrapped DocumentFile.
 */
package documents;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * A file or folder reached through the Storage Access Framework (or a plain file), wrapping
 * DocumentFile. Children found by name and newly created ones come back as entries too.
 */
public class DocumentEntry {

    /**
     * Non-null in every entry built by wrap, because wrap turns a null file into a null entry and
     * the constructor is private.
     */
    private final DocumentFile file;

    private DocumentEntry(DocumentFile file) {
        this.file = file;
    }

    /**
     * Null in gives null out, so callers must null-check what getParentFile, findChild, createFile
     * and createDirectory return.
     */
    public static DocumentEntry wrap(DocumentFile file) {
        return file == null ? null : new DocumentEntry(file);
    }

    public static DocumentEntry fromFile(File file) {
        return wrap(DocumentFile.fromFile(file));
    }

    public static DocumentEntry fromSingleUri(Context context, Uri uri) {
        return wrap(DocumentFile.fromSingleUri(context, uri));
    }

    public static DocumentEntry fromTreeUri(Context context, Uri uri) {
        return wrap(DocumentFile.fromTreeUri(context, uri));
    }

    /** A tree URI gives a tree entry, any other document URI a single one. */
    public static DocumentEntry fromUri(Context context, Uri uri) {
        if (DocumentsContract.isTreeUri(uri)) {
            return fromTreeUri(context, uri);
        }
        return fromSingleUri(context, uri);
    }

    public DocumentFile getDocumentFile() {
        return file;
    }

    public Uri getUri() {
        return file.getUri();
    }

    public String getName() {
        return file.getName();
    }

    public String getType() {
        return file.getType();
    }

    /**
     * Null when DocumentFile reports no parent, for example at the top of the tree.
     */
    public DocumentEntry getParentFile() {
        return wrap(file.getParentFile());
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isFolder() {
        return file.isDirectory();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public long length() {
        return file.length();
    }

    public boolean canRead() {
        return file.canRead();
    }

    public boolean canWrite() {
        return file.canWrite();
    }

    public boolean delete() {
        return file.delete();
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean renameTo(String displayName) {
        return file.renameTo(displayName);
    }

    /**
     * Children are wrapped in the order DocumentFile returns them; an empty folder gives an empty
     * array, not null.
     */
    public DocumentEntry[] listFiles() {
        DocumentFile[] children = file.listFiles();
        DocumentEntry[] entries = new DocumentEntry[children.length];
        for (int i = 0; i < children.length; i++) {
            entries[i] = new DocumentEntry(children[i]);
        }
        return entries;
    }

    /**
     * Null when no child has that display name.
     */
    public DocumentEntry findChild(String displayName) {
        return wrap(file.findFile(displayName));
    }

    /**
     * Null when the provider could not create the document; the same holds for createDirectory
     * below.
     */
    public DocumentEntry createFile(String mimeType, String displayName) {
        return wrap(file.createFile(mimeType, displayName));
    }

    public DocumentEntry createDirectory(String displayName) {
        return wrap(file.createDirectory(displayName));
    }
}
