/*
 * Contract for a storage backend: it names its scheme, maps IFileMetadata to ids, streams and
 * URIs, mounts and unmounts, and uploads, deletes, moves, copies, renames and creates files.
 * Simple queries such as isMounted, getStaleTime and isShareable return directly. Mounting, file
 * changes, permission tests, shareable URIs and memory figures arrive through an ISDCallback
 * instead. The longer transfers also take an AdvancedAsyncTask next to the callback.
 */
package com.valtalix.mz.backend.interfaces.adapter;

import android.app.Activity;
import android.net.Uri;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.MemoryDetailAndInformation;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.MountedInformation;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public interface IAdapter
{
    String getScheme();

    String getId(IFileMetadata fileMetadata);

    InputStream getThumbnailStream(final IFileMetadata fileMetadata);

    void getThumbnail(Uri uri, OutputStream destinationPath);

    InputStream getInputStream(IFileMetadata fileMetadata);

    Uri getThumbnailFileUri(IFileMetadata thumbnailSource);

    Uri getThumbnailExternalFileUri(IFileMetadata sourceParentFileMetadata);

    String getShareableFileMimeType(IFileMetadata sourceParentFileMetadata);

    boolean isMounted();

    /**
     * mount needs an Activity and yields MountedInformation, while unmount yields only completion,
     * as Void.
     */
    void mount(Activity context, ISDCallback<MountedInformation> callback);

    void unmount(ISDCallback<Void> callback);

    boolean isDestinationAble();

    /**
     * The source is given both as a File and as an InputStream with an explicit fileSize, while
     * parentFile, createdFile and fileId describe the target.
     */
    void uploadFile(final AdvancedAsyncTask task, final File
        inputFile, final IFileMetadata parentFile,
                    final IFileMetadata
                        createdFile, final String fileId, final InputStream
                        inputStream,
                    final long fileSize, final IProgressListener progressListener, final
                    ISDCallback<IFileMetadata> callback);

    void deleteFile(AdvancedAsyncTask asyncTask, IFileMetadata
        deleteDestinationFile, ISDCallback<IFileMetadata> callback);

    long getStaleTime();

    boolean requiresInternetConnection();

    void moveFile(AdvancedAsyncTask asyncTask, IFileMetadata
        from, IFileMetadata to, ISDCallback<IFileMetadata>
                      callback);

    void copyFile(AdvancedAsyncTask asyncTask, IFileMetadata from,
                  IFileMetadata to, ISDCallback<IFileMetadata> callback);

    void renameFile(IFileMetadata fileToUpdate, String newName, ISDCallback<IFileMetadata> callback);

    void createFile(IFileMetadata parentFile, String newName, ISDCallback<IFileMetadata> callback);

    /**
     * Here the target is a String toUri, and the source is an int contactId plus an IFileMetadata.
     */
    void copyContact(AdvancedAsyncTask asyncTask, String
        toUri, int contactId, IFileMetadata
        from, ISDCallback<IFileMetadata> callback);

    void testWritePermissions(IFileMetadata source_file_metadata, ISDCallback<IFileMetadata>
        callback);

    boolean isShareable(IFileMetadata fileMetadata);

    void
    getShareableFileUri(IFileMetadata sourceParentFileMetadata, ISDCallback<Uri> callback);

    void getUsableFileUri (IFileMetadata sourceFile, ISDCallback<Uri> callback);

    /**
     * The detail variant yields a MemoryDetailAndInformation, which carries used and total space
     * plus a list of details.
     */
    void getMemoryInformation(ISDCallback<MemoryInformation> callback);

    void getMemoryInformationAndDetail(ISDCallback<MemoryDetailAndInformation> callback);

}
