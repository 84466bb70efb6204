package com.valtalix.mz.backend.core.phone;

import android.content.ContentResolver;
import android.net.Uri;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.model.FileMetadata;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import album.FileItem;
import net.sjava.advancedasynctask.AdvancedAsyncTask;
import saf.FileOperations;

/**
 * The phone adapters' file copying and MediaStore upkeep, under the middle generation's names and
 * types: the work is done by saf.FileOperations.
 */
public class FileCopyUtils {
    private static FileCopyUtils instance;

    public static synchronized FileCopyUtils getInstance() {
        if (instance == null) instance = new FileCopyUtils();
        return instance;
    }

    /** MediaStore's entry for the file's path, or null when MediaStore has none. */
    public IFileMetadata fetchFileMetaDataFromMediaStore(File file) {
        FileItem item = FileOperations.getInstance().findStorageItem(file);
        return item == null ? null : new FileMetadata(item.getUri(), new File(item.getUri().getPath()));
    }

    public void deleteFileFromMediaStore(ContentResolver resolver, File file) {
        FileOperations.getInstance().removeFromMediaStore(resolver, file);
    }

    public void updateOnFileRename(ContentResolver resolver, File file, String newPath, String newName, boolean isDirectory, boolean isHidden, boolean insertIfMissing) {
        FileOperations.getInstance().updateMediaStore(resolver, file, newPath, newName, isDirectory, isHidden, insertIfMissing);
    }

    public void updateOnFolderRename(ContentResolver resolver, File child, String childPath, String newName, String oldName) {
        FileOperations.getInstance().updateMediaStoreChild(resolver, child, childPath, newName, oldName);
    }

    public void forceDelete(File file, String scheme, AdvancedAsyncTask task) throws IOException {
        FileOperations.getInstance().deleteRecursively(file, scheme, task);
    }

    public void copyFileToDirectory(File source, File destinationFolder, IProgressListener listener, AdvancedAsyncTask task) throws IOException {
        FileOperations.getInstance().copyFile(source, new File(destinationFolder, source.getName()), true, listener::onProgressChange, task);
    }

    public void moveFileToDirectory(File source, File destinationFolder, boolean createFolder, IProgressListener listener, String scheme, AdvancedAsyncTask task) throws IOException {
        FileOperations.getInstance().moveToDirectory(source, destinationFolder, createFolder, listener::onProgressChange, scheme, task);
    }

    public static void copy(InputStream inputStream, OutputStream outputStream, long totalSize, IProgressListener listener, AdvancedAsyncTask task) throws IOException {
        FileOperations.getInstance().copyStream(inputStream, outputStream, totalSize, listener::onProgressChange, task);
    }
}
