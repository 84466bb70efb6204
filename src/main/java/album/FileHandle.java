/*
 * Gives one interface over a local java.io.File and a DocumentEntry. The constructor picks which
 * one is set and fixes the local flag, and every operation then branches on that flag.
 */
package album;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import documents.DocumentEntry;

public class FileHandle {

    private File file;
    private DocumentEntry documentFile;

    /**
     * True only for the File constructor. The field for the other kind stays null, so getFile or
     * getDocumentFile returns null for a handle of the other kind.
     */
    private boolean local;

    public FileHandle(File file) {
        this.file = file;
        this.local = true;
    }

    public boolean delete() {
        return local ? file. delete() : documentFile.delete();
    }

    public boolean exists() {
        return local ? file. exists() : documentFile.exists();
    }

    public DocumentEntry getDocumentFile() {
        return documentFile;
    }

    public InputStream openStream(Context context) throws FileNotFoundException {
        // Local files open directly, while document entries open through the content resolver by
        // URI, which is why a Context is needed.
        return local ? new FileInputStream(file) :  context.getContentResolver().openInputStream(documentFile. getUri());
    }

    public String getName() {
        return local ? file.getName() : documentFile.getName();
    }

    public File getFile() {
        return file;
    }

    public boolean isDirectory() {
        return local ? file. isDirectory() : documentFile.isDirectory();
    }

    public boolean isLocalFile() {
        return local;
    }

    public long getLength() {
    return  local ?file.length() : documentFile.length();
    }

    public FileHandle(DocumentEntry file) {
        this.documentFile = file;
        this.local = false;
    }

    public FileHandle(DocumentFile file) {
        this(DocumentEntry.wrap(file));
    }
}
