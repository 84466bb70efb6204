/*
 * Static helpers shared by storage adapters. They record a transfer status for one or many files
 * and derive the name, path and Uri a file gets after a rename, copy or move. They also test
 * whether one location lies under another and choose a local file in the cache or files directory
 * for an adapter's file. The rename helpers build on each other: the Uri comes from the path, and
 * the path comes from the name.
 */
package com.valtalix.mz.backend.core;

import android.net.Uri;
import android.text.TextUtils;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.filetransfer.FileTransferManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.adapter.IAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IEnqueuerAdapter;
import com.valtalix.mz.backend.model.FileTransfer;
import com.valtalix.mz.enums.FileTransferStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class AdapterUtils {

    public static void enqueueFilesTransferStatus(IAdapter adapter, IFileMetadata fileMetadata, FileTransferStatus fileTransferStatus) {
        // Adapters that implement IEnqueuerAdapter record the status themselves; for any other
        // adapter a FileTransfer goes straight to the shared FileTransferManager instance.
        if (adapter instanceof IEnqueuerAdapter) {
            ((IEnqueuerAdapter) adapter).enqueueFilesTransferStatus(fileMetadata, fileTransferStatus);
        } else {
            FileTransferManager.getInstance().setFileTransfer(new FileTransfer(fileMetadata, fileTransferStatus));
        }
    }

    public static void enqueueFilesTransferStatus(IAdapter adapter, List<IFileMetadata> fileMetadataList, FileTransferStatus fileTransferStatus) {
        for (IFileMetadata fileMetadata : fileMetadataList) {
            enqueueFilesTransferStatus(adapter, fileMetadata, fileTransferStatus);
        }
    }

    /**
     * This overload has no adapter, so every file goes to FileTransferManager directly and no
     * IEnqueuerAdapter gets to handle it.
     */
    public static void enqueueFilesTransferStatus(List<IFileMetadata> fileMetadataList, FileTransferStatus fileTransferStatus) {
        for (IFileMetadata fileMetadata : fileMetadataList) {
            FileTransferManager.getInstance().setFileTransfer(new FileTransfer(fileMetadata, fileTransferStatus));
        }
    }

    public static String getRenamedFileNewName(Uri fileMetadataUri, String newFileName) {
        String newName;

        String fileName = fileMetadataUri.getLastPathSegment();
        // A last segment with an extension counts as a file and keeps that extension, so
        // "report.pdf" renamed to "summary" gives "summary.pdf". A segment without one, such as a
        // folder "docs" renamed to "archive", gives just "archive".
        boolean isFile = !StringUtils.isEmpty(FilenameUtils.getExtension(fileName));

        if (isFile) {
            newName = newFileName + "." + FilenameUtils.getExtension(fileName);
        } else {
            newName = newFileName;
        }
        return newName;
    }

    public static String getRenamedFileNewPath(Uri fileMetadataUri, String newFileName) {
        List<String> splitPath = new ArrayList<>(fileMetadataUri.getPathSegments());
        // The old last segment is replaced by the new name, and the segments are joined with "/"
        // and no leading slash, so segments [sdcard, a.txt] renamed to "b" give "sdcard/b.txt".
        // The Uri needs at least one path segment, otherwise remove(-1) throws
        // IndexOutOfBoundsException.
        splitPath.remove(splitPath.size() - 1);

        splitPath.add(getRenamedFileNewName(fileMetadataUri, newFileName));
        return TextUtils.join("/", splitPath);
    }

    public static Uri getRenamedFileNewUri(Uri fileMetadataUri, String newFileName) {
        // Only the scheme and the new path are carried into the result; authority, query and
        // fragment of the original Uri are not copied.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(fileMetadataUri.getScheme());
        String newPath = getRenamedFileNewPath(fileMetadataUri, newFileName);
        builder.path(newPath);

        return builder.build();
    }

    public static Uri getCopyMoveFileUri(Uri sourceFileMetadataUri ,Uri destinationFileMetadataUri) {

        // The copied or moved file keeps its source name and is placed under the destination's
        // scheme and path.
        String fileName = sourceFileMetadataUri.getLastPathSegment();
        return getNewFileUri(destinationFileMetadataUri, fileName);
    }

    public static Uri getNewFileUri(Uri parentUri, String fileName){

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(parentUri.getScheme());
        builder.path(parentUri.getPath());
        builder.appendPath(fileName);
        return builder.build();
    }

    public static boolean isSubfolder(IFileMetadata currentFileMetadata, IFileMetadata parentFileMetadata) {
        Uri currentFileUri = currentFileMetadata.getUri();
        Uri parentFileUri = parentFileMetadata.getUri();

        String currentFileStringPath = currentFileUri.getPath();
        String parentFileStringPath = parentFileUri.getPath();

        return (currentFileUri.getScheme().equalsIgnoreCase(parentFileUri.getScheme()))
                && isSubFolder(currentFileStringPath, parentFileStringPath);
    }

    public static boolean isSubFolder(String currentFileStringPath, String parentFileStringPath){
        // This is a case-insensitive string prefix test, so "/Music/Rock" is under "/music", and a
        // path also counts as under itself.
        return currentFileStringPath.toLowerCase().startsWith(parentFileStringPath.toLowerCase());
    }

    public static File getTempFile(IAdapter adapter, IFileMetadata fileMetadata){
        // The name is the scheme, then "_file_", then the adapter id, then "." and the Uri's
        // extension. Scheme "apps", id "42" and a Uri ending "clip.mp4" give "apps_file_42.mp4",
        // placed in the cache directory. A null id gives "null" in the name, and a Uri without an
        // extension gives a name ending in a bare dot.
        String filename = adapter.getScheme() + "_file_"  + adapter.getId(fileMetadata);
        String extension = FilenameUtils.getExtension(fileMetadata.getUri().toString());
        String f = filename + "." + extension;
        File internal = BaseApp.getContext().getCacheDir();
        return new File(internal, f);
    }

    public static File getTempFile(IAdapter adapter, String fileId, String fileName){
        // Same naming, but the id and the extension source are passed in, and the file sits in the
        // files directory rather than the cache directory.
        String filename = adapter.getScheme() + "_file_"  + fileId;
        String extension = FilenameUtils.getExtension(fileName);
        String f = filename + "." + extension;
        File internal = BaseApp.getContext().getFilesDir();
        return new File(internal, f);
    }

    public static File getFile(IAdapter adapter, IFileMetadata fileMetadata){
        // Same name as the IFileMetadata getTempFile, so both refer to one name but in different
        // directories: files here, cache there.
        String filename = adapter.getScheme() + "_file_"  + adapter.getId(fileMetadata);
        String extension = FilenameUtils.getExtension(fileMetadata.getUri().toString());
        String f = filename + "." + extension;
        File internal = BaseApp.getContext().getFilesDir();
        return new File(internal, f);
    }
}
