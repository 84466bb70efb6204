package saf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import album.FileItem;
import g3.ProgressListener2;
import timber.log.Timber;

/**
 * Plain-file operations for the local sources: copy, move and recursive delete with progress and
 * cancellation through the running task, and the MediaStore rows that follow renamed or deleted
 * files. A cancelled task stops the work and leaves no partial copy behind.
 */
public class FileOperations {

    private static final int BUFFER_SIZE = 1024 * 1024;
    private static FileOperations instance;

    private FileOperations() {
    }

    public static synchronized FileOperations getInstance() {
        if (instance == null) {
            instance = new FileOperations();
        }
        return instance;
    }

    private static boolean isCancelled(AdvancedAsyncTask task) {
        return task != null && task.isCancelled();
    }

    /**
     * MediaStore's item for the file's path, matched ignoring case; null when MediaStore has none.
     */
    public FileItem findStorageItem(File file) {
        return FileCopier.getInstance().queryMediaStore(file);
    }

    public void removeFromMediaStore(ContentResolver resolver, File file) {
        FileCopier.getInstance().removeFromMediaStore(resolver, file);
    }

    /**
     * Points the row of <code>file</code> (its path before the rename) at <code>newPath</code>
     * under <code>newName</code>, with the size and date of the file now there. When no row has
     * either path and <code>insertIfMissing</code> is set, a row is added for a visible file.
     */
    public void updateMediaStore(ContentResolver resolver, File file, String newPath, String newName, boolean isDirectory, boolean isHidden, boolean insertIfMissing) {
        File newFile = new File(newPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newPath);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
        values.put(MediaStore.MediaColumns.TITLE, FilenameUtils.getBaseName(newName));
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, newFile.lastModified() / 1000);
        if (!isDirectory) {
            values.put(MediaStore.MediaColumns.SIZE, newFile.length());
        }
        try {
            int updated = resolver.update(MediaStore.Files.getContentUri("external"), values,
                    MediaStore.MediaColumns.DATA + " = ? OR " + MediaStore.MediaColumns.DATA + " = ?",
                    new String[]{file.getAbsolutePath(), newPath});
            if (updated == 0 && insertIfMissing && !isHidden) {
                resolver.insert(MediaStore.Files.getContentUri("external"), values);
            }
        } catch (Exception e) {
            Timber.e(e, "updateMediaStore %s", newPath);
        }
    }

    /**
     * For an entry of a folder renamed from <code>oldName</code> to <code>newName</code>:
     * <code>childPath</code> is the entry's path under the old folder name, and its row is
     * moved to the same place under the new name.
     */
    public void updateMediaStoreChild(ContentResolver resolver, File child, String childPath, String newName, String oldName) {
        // The renamed folder is the nearest ancestor (or the entry itself) named oldName that is
        // gone while a sibling named newName exists.
        File renamed = new File(childPath);
        while (renamed != null && !(renamed.getName().equals(oldName) && !renamed.exists()
                && renamed.getParentFile() != null && new File(renamed.getParentFile(), newName).exists())) {
            renamed = renamed.getParentFile();
        }
        if (renamed == null) {
            Timber.d("updateMediaStoreChild no renamed folder for %s", childPath);
            return;
        }
        String newPath = new File(renamed.getParentFile(), newName).getPath() + childPath.substring(renamed.getPath().length());
        File newFile = new File(newPath);
        String name = newFile.getName();
        updateMediaStore(resolver, new File(childPath), newPath, name, newFile.isDirectory(), name.startsWith("."), false);
    }

    /**
     * Deletes the file, or the folder with everything in it. A cancelled task stops between
     * entries; what is deleted by then stays deleted.
     *
     * @param scheme the scheme of the source the file belongs to
     * @throws IOException when an entry cannot be deleted
     */
    public void deleteRecursively(File file, String scheme, AdvancedAsyncTask task) throws IOException {
        if (isCancelled(task)) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child, scheme, task);
                    if (isCancelled(task)) {
                        return;
                    }
                }
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Unable to delete " + scheme + " file: " + file.getPath());
        }
    }

    /**
     * Copies a file into <code>dest</code>, replacing it. With <code>preserveFileDate</code> the
     * copy gets the source's modification time.
     *
     * @throws IOException when the copy fails or is incomplete
     */
    public void copyFile(File src, File dest, boolean preserveFileDate, ProgressListener2 listener, AdvancedAsyncTask task) throws IOException {
        if (!src.exists()) {
            throw new FileNotFoundException("Source '" + src + "' does not exist");
        }
        if (src.isDirectory()) {
            throw new IOException("Source '" + src + "' is a directory");
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Destination '" + parent + "' could not be created");
        }
        long length = src.length();
        FileOutputStream outputStream = new FileOutputStream(dest);
        try {
            copyStream(new FileInputStream(src), outputStream, length, listener, task);
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
        if (isCancelled(task)) {
            dest.delete();
            return;
        }
        if (dest.length() != length) {
            throw new IOException("Failed to copy full contents from '" + src + "' to '" + dest + "'");
        }
        if (preserveFileDate) {
            dest.setLastModified(src.lastModified());
        }
    }

    /**
     * Moves a file to <code>dest</code>, replacing it: renamed in place where the file system
     * allows, else copied and then deleted.
     */
    public void moveFileTo(File src, File dest, ProgressListener2 listener, String scheme, AdvancedAsyncTask task) throws IOException {
        if (!src.exists()) {
            throw new FileNotFoundException("Source '" + src + "' does not exist");
        }
        if (src.renameTo(dest)) {
            if (listener != null) {
                listener.onProgress(dest.length(), dest.length());
            }
            return;
        }
        copyFile(src, dest, true, listener, task);
        if (isCancelled(task)) {
            return;
        }
        deleteRecursively(src, scheme, null);
    }

    /**
     * Moves a file into the folder <code>destDir</code> under its own name.
     *
     * @param createDestDir whether a missing folder is created; otherwise it is an error
     */
    public void moveToDirectory(File src, File destDir, boolean createDestDir, ProgressListener2 listener, String scheme, AdvancedAsyncTask task) throws IOException {
        if (!destDir.exists() && createDestDir && !destDir.mkdirs()) {
            throw new IOException("Could not create destination directory " + destDir);
        }
        if (!destDir.isDirectory()) {
            throw new FileNotFoundException("Destination directory '" + destDir + "' does not exist or is not a directory");
        }
        moveFileTo(src, new File(destDir, src.getName()), listener, scheme, task);
    }

    /**
     * Copies the input into the output, reporting progress against <code>totalSize</code> after
     * every buffer, and stops when the task is cancelled. The input is closed; the output is
     * the caller's.
     */
    public void copyStream(InputStream inputStream, OutputStream outputStream, long totalSize, ProgressListener2 listener, AdvancedAsyncTask task) throws IOException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            long totalRead = 0;
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                if (isCancelled(task)) {
                    return;
                }
                outputStream.write(buffer, 0, read);
                totalRead += read;
                if (listener != null) {
                    listener.onProgress(totalRead, totalSize);
                }
            }
            outputStream.flush();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }
}
