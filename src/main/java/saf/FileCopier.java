package saf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.valtalix.mz.BaseApp;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import album.FileItem;
import g3.ProgressListener2;
import timber.log.Timber;

/**
 * Writes streams into documents with progress and cancellation, and keeps MediaStore's rows in
 * step with files changed behind its back (found, renamed or removed by path).
 */
public class FileCopier {

    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    private static FileCopier instance;

    private FileCopier() {
    }

    public static synchronized FileCopier getInstance() {
        if (instance == null) {
            instance = new FileCopier();
        }
        return instance;
    }

    /**
     * The MediaStore row whose path matches the file's path ignoring case, as an item built on
     * the path MediaStore holds; null when there is none.
     */
    public FileItem queryMediaStore(File file) {
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        String selection = "lower(" + MediaStore.Files.FileColumns.DATA + ") = lower(?)";
        try (Cursor cursor = BaseApp.getAppContext().getContentResolver().query(FILES_URI, projection, selection, new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null) {
                    File found = new File(path);
                    return new FileItem(Uri.fromFile(found), found);
                }
            }
        } catch (Exception e) {
            Timber.e(e, "queryMediaStore %s", file.getPath());
        }
        return null;
    }

    public void removeFromMediaStore(ContentResolver resolver, File file) {
        try {
            resolver.delete(FILES_URI, MediaStore.Files.FileColumns.DATA + " = ?", new String[]{file.getAbsolutePath()});
        } catch (Exception e) {
            Timber.e(e, "removeFromMediaStore %s", file.getPath());
        }
    }

    /**
     * Stores the file's current name, size and date under <code>path</code>; when no row has
     * that path and <code>insertIfMissing</code> is set, a row is added.
     */
    public void updateMediaStore(ContentResolver resolver, File file, String path, String name, boolean isDirectory, boolean isHidden, boolean insertIfMissing) {
        FileOperations.getInstance().updateMediaStore(resolver, file, path, name, isDirectory, isHidden, insertIfMissing);
    }

    /**
     * Copies the stream into the document, reporting progress after every buffer against
     * <code>totalSize</code>. A cancelled task stops the copy and deletes the partial document.
     */
    public void copy(InputStream inputStream, long totalSize, DocumentFile destination, ProgressListener2 listener, AdvancedAsyncTask task) throws IOException {
        OutputStream outputStream;
        try {
            outputStream = BaseApp.getAppContext().getContentResolver().openOutputStream(destination.getUri());
        } catch (IOException e) {
            IOUtils.closeQuietly(inputStream);
            throw e;
        }
        if (outputStream == null) {
            IOUtils.closeQuietly(inputStream);
            throw new IOException("Cannot open " + destination.getUri());
        }
        try {
            FileOperations.getInstance().copyStream(inputStream, outputStream, totalSize, listener, task);
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
        if (task != null && task.isCancelled()) {
            destination.delete();
        }
    }

    /** The same copy into a plain file. */
    public void copy(InputStream inputStream, File destination, long totalSize, ProgressListener2 listener, AdvancedAsyncTask task) throws IOException {
        copy(inputStream, totalSize, DocumentFile.fromFile(destination), listener, task);
    }
}
