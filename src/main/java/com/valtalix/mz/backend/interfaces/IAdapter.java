/*
 * Defines a storage source that can be mounted, queried and changed. Most operations return
 * nothing and report their outcome through an ISDCallback, which gets either a typed result on
 * onSuccess or an Error on onError. A smaller set returns its answer directly, such as isMounted,
 * getScheme, getInputStream, the thumbnail URI and stream getters, isShareable and
 * listAllChildren. Copy, move, upload and delete also take the caller's AdvancedAsyncTask. Copy,
 * move and upload also take an IProgressListener for progress reports.
 */
package com.valtalix.mz.backend.interfaces;

import android.app.Activity;
import android.app.Service;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.backend.events.FolderSizeInfoEvent;
import com.valtalix.mz.backend.events.ImageSizeInfoEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.ShareableFilePathEvent;
import com.valtalix.mz.backend.events.TestWritePermissionsEvent;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.MemorySource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public interface IAdapter {

    /**
     * The outcome arrives as a MountedSourceEvent on the callback, or as an Error on onError.
     */
    void mount(
            String path,
            Activity activity,
            MemorySource source,
            ISDCallback<MountedSourceEvent> callback);

    /**
     * The callback is typed Void, so onSuccess can only receive null and signals completion alone.
     */
    void unmount(ISDCallback<Void> callback);

    /**
     * Tells if a source is mounted/connected to the app.
     * @return true if the source is mounted and false if not
     */
    boolean isMounted();

    /**
     * Tells if a source is able to receive files. If the source is attached to the app and also is
     * able to write and create files this methods should return true, false otherwise.
     * @return true if files can be created on the source and false otherwise
     */
    boolean isDestinationAble();

    boolean requiresInternetConnection();

    /**
     * The memory figures come back asynchronously as a MemoryInformationEvent keyed by the given
     * string.
     */
    void getMemoryInformation(
            String battery_id,
            ISDCallback<MemoryInformationEvent> isdCallbackCallback);

    /**
     * Unlike getMemoryInformation, this takes no key and yields a MemoryInfoModel.
     */
    void getMemoryInformationAndDetail(ISDCallback<MemoryInfoModel> iCallback);

    void getImageResolution(
            String path, IFileMetadata fileMetadata, ISDCallback<ImageSizeInfoEvent> callback);

    String getScheme();

    String getId(IFileMetadata fileMetadata);

    long getStaleTime();

    /**
     * The metadata of the renamed file is delivered as an IFileMetadata through the callback.
     */
    void renameFile(
            IFileMetadata file,
            String newName,
            ISDCallback<IFileMetadata> callback,
            AppCompatActivity context);

    /**
     * IQueryableAdapter adds a deleteFile overload without the task parameter, so implementers of
     * both serve two delete signatures.
     */
    void deleteFile(
            AdvancedAsyncTask task,
            IFileMetadata file,
            ISDCallback<IFileMetadata> callback,
            AppCompatActivity context);

    Uri getThumbnailFileUri(IFileMetadata file);

    InputStream getThumbnailStream(IFileMetadata file);

    Uri getThumbnailExternalFileUri(IFileMetadata fileMetadata);

    /**
     * Data is read from input, with length given alongside it; progress goes to progressListener
     * as a cursor against a maximum. The resulting file's metadata goes to the callback.
     */
    void uploadFile(
            AdvancedAsyncTask task,
            File cacheFile,
            IFileMetadata sourceFile,
            IFileMetadata destinationFolder,
            String destinationName,
            FileAction action,
            InputStream input,
            long length,
            IProgressListener progressListener,
            ISDCallback<IFileMetadata> callback,
            AppCompatActivity activity);

    void createFile(
            IFileMetadata destinationFolder,
            String destinationName,
            ISDCallback<IFileMetadata> callback,
            AppCompatActivity context,
            FileAction action);

    /**
     * Copy and move share the same parameter shape and differ only in name. Each reports the
     * resulting IFileMetadata through the callback.
     */
    void copyFile(
            AdvancedAsyncTask task,
            IFileMetadata source,
            IFileMetadata destinationFolder,
            ISDCallback<IFileMetadata> callback,
            IProgressListener progressListener,
            AppCompatActivity context);

    void copyContact(
            AdvancedAsyncTask task,
            String sourcePath,
            int requestCode,
            IFileMetadata destinationFolder,
            ISDCallback<IFileMetadata> callback,
            AppCompatActivity context,
            Service service);

    void moveFile(
            AdvancedAsyncTask task,
            IFileMetadata source,
            IFileMetadata destinationFolder,
            ISDCallback<IFileMetadata> callback,
            IProgressListener progressListener,
            AppCompatActivity context);

    /**
     * Returns the stream synchronously, unlike the callback-based operations around it.
     */
    InputStream getInputStream(IFileMetadata fileMetadata);

    void getSizeInfo(
            String source, IFileMetadata fileMetadata, ISDCallback<FolderSizeInfoEvent> callback);

    void getThumbnail(Uri fileUri, OutputStream outputStream);

    void refreshPermissionFlag();

    void testWritePermissions(
            String source,
            IFileMetadata file,
            ISDCallback<TestWritePermissionsEvent> callback,
            AppCompatActivity context);

    /**
     * Synchronous check; getShareableFileUri below is the asynchronous call that yields a
     * ShareableFilePathEvent.
     */
    boolean isShareable(IFileMetadata fileMetadata);

    void getShareableFileUri(
            String source,
            IFileMetadata fileMetadata,
            ISDCallback<ShareableFilePathEvent> callback);

    void getUsableFileUri(
            String source, IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> callback);

    /**
     * Returns the children list directly rather than through a callback.
     */
    List<IFileMetadata> listAllChildren(IFileMetadata rootParent);
}
