/*
 * Connects the app's storage abstraction to a Box account through the Box Android SDK, with one
 * BoxSession shared by every operation. The session is built at construction and rebuilt after a
 * successful logout; mount authenticates it and stores the user id in preferences, so each later
 * buildSession picks that user up again. isMounted, which most operations check first, is true
 * only when the session has a non-empty user id. Items are addressed by their external id, with
 * getId giving "0" when none is set. Each item the server returns passes through
 * createFileMetadata, which builds a URI under this adapter's scheme from the parent path plus the
 * item name. Results and failures go to an ISDCallback, and a 409 name clash is resolved by
 * searching the destination folder for the existing item.
 */
package com.valtalix.mz.backend.core.cloud;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxApiSearch;
import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.auth.BoxAuthentication.BoxAuthenticationInfo;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.models.BoxSharedLink;
import com.box.androidsdk.content.models.BoxUser;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.content.requests.BoxRequestsFolder;
import com.box.androidsdk.content.requests.BoxRequestsSearch;
import com.box.androidsdk.content.requests.BoxResponse;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.FolderSizeInfoEvent;
import com.valtalix.mz.backend.events.ImageSizeInfoEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.ShareableFilePathEvent;
import com.valtalix.mz.backend.events.TestWritePermissionsEvent;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IFileDownloaderAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.MemoryDetailInformation;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.model.MountedInformation;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.utils.UriUtils;
import com.valtalix.mz.utils.AdapterUtils;
import com.valtalix.mz.utils.ContactUtils;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Implements both the listing and the downloading adapter interfaces. Most methods call send() on
 * SDK requests directly, so they block the calling thread until the server answers and must run
 * off the main thread.
 */
public class BoxAdapter implements IListableAdapter, IFileDownloaderAdapter {

    /**
     * Scheme that createFileMetadata puts on every URI it builds; getScheme also returns it.
     */
    public static final String SCHEME = "boxscheme";
    /**
     * Returned by getStaleTime: 43,200,000 ms is 43,200 s, which is 720 min or 12 h.
     */
    private static final long STALE_TIME = 43200000; //12 h
    /**
     * Response code checked in the copy, move, create, rename and upload catch blocks. Except in
     * rename, it leads to a search for a same-named item in the destination rather than an
     * immediate failure.
     */
    private static final int ERROR_ITEM_NAME_IN_USE = 409;
    /**
     * Response code that only uploadFile handles, mapping it to the file-size-limit error.
     */
    private static final int FILE_SIZE_LIMIT_EXCEEDED = 403;
    private final String TAG = BoxAdapter.class.getCanonicalName();
    /**
     * Field list set on folder listing, copy, move, create and rename requests, so the returned
     * items carry the id, name, timestamps and size that createFileMetadata reads.
     */
    private final String[] FIELDS = {"id", "name", "created_at", "modified_at", "size"};
    /**
     * Used by every request. It is replaced only in unmount after a successful logout, and the new
     * session has no user id, so isMounted then returns false.
     */
    private BoxSession mSession;

    public BoxAdapter() {
        // With a user id stored by an earlier mount, the new session is tied to that user at once.
        mSession = buildSession();
    }


    /**
     * Deletes a file or folder by its external id. Cancellation is checked before the request and
     * again before either callback, so a task cancelled before or during the request gets no
     * callback at all. A request already in flight still completes on the server.
     */
    @Override
    public void deleteFile(AdvancedAsyncTask advancedAsyncTask, IFileMetadata fileMetadata, ISDCallback<IFileMetadata> eventISDCallback, AppCompatActivity activity) {

        if (!isMounted()) {
            eventISDCallback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
            Timber.d(TAG + "Error:deleteFile device not mounted fileMetadata:%s", fileMetadata.getUri());
        } else {

            // A task cancelled before this point returns with no request and no callback.
            if (!advancedAsyncTask.isCancelled()) {
                try {
                    // Files and folders use different SDK APIs, so the metadata type decides which
                    // delete request is sent.
                    if (fileMetadata.getType() == FileType.FOLDER) {
                        BoxApiFolder folderApi = new BoxApiFolder(mSession);
                        BoxRequestsFolder.DeleteFolder getDeleteFileRequest = folderApi.getDeleteRequest(getId(fileMetadata));
                        getDeleteFileRequest.send();

                    } else {
                        BoxApiFile fileApi = new BoxApiFile(mSession);

                        BoxRequestsFile.DeleteFile getDeleteFileRequest = fileApi.getDeleteRequest(getId(fileMetadata));
                        getDeleteFileRequest.send();
                    }

                    if (!advancedAsyncTask.isCancelled()) {
                        eventISDCallback.onSuccess(fileMetadata);
                    }
                } catch (BoxException e) {
                    // Errors of a cancelled task are dropped without logging or callback.
                    if (!advancedAsyncTask.isCancelled()) {
                        Timber.e(e, e.getMessage());
                        e.printStackTrace();
                        eventISDCallback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
                    }
                }
            }
        }
    }

    /**
     * Reports used and total account space from the session user, together with per-category
     * details that DataManager supplies for the Box root.
     */
    @Override
    public void getMemoryInformationAndDetail(ISDCallback<MemoryInfoModel> eventISDCallback) {

        if (!isMounted()) {
            eventISDCallback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else if (mSession.getUser() != null) {
            List<MemoryDetailInformation> memoryDetailInformationList = DataManager.getInstance().getMemorySourceInformationDetatils(DataManager.getInstance().getRootForMemorySource(MemorySource.BOX));
            eventISDCallback.onSuccess(new MemoryInfoModel(mSession.getUser().getSpaceUsed(), mSession.getUser().getSpaceAmount(), memoryDetailInformationList));
        } else {
            eventISDCallback.onError(ErrorFactory.getInstance().getOperationNotAvailable());
        }
    }

    /**
     * Left empty; this adapter keeps no permission state to refresh.
     */
    @Override
    public void refreshPermissionFlag() {

    }

    /**
     * Sets the global BoxConfig values, which apply to every session in the process, then creates
     * the session. With a stored user id the session is bound to that user. Without one it has no
     * user id, so isMounted stays false until mount finishes authentication.
     */
    private BoxSession buildSession() {

        BoxConfig.IS_LOG_ENABLED = true;
        BoxConfig.CLIENT_ID = "YOUR_BOX_CLIENT_ID";
        BoxConfig.CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";

        // If you are using BoxAuthentication, you must set the redirect URI that you set in your application.
        BoxConfig.REDIRECT_URL = "myapp://memoryzone";
        BoxSession session;
        // Written in onAuthCreated and cleared in unmount before the session is rebuilt.
        String userId = PreferencesManager.getInstance().getBoxUserId();
        if (userId == null) {
            session = new BoxSession(BaseApp.getContext());
        } else {
            session = new BoxSession(BaseApp.getContext(), userId);
        }
        return session;
    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    /**
     * Returns a stream over a local temp copy of the item. The copy is reused only when its length
     * equals the metadata size; otherwise it is deleted and downloaded again. Example: with
     * metadata size 5000, a 5000-byte temp file is read directly, while a 3000-byte partial file
     * is deleted and fetched anew. Every failure is logged and gives null instead of an exception,
     * so callers must check for null.
     */
    @Override
    public InputStream getInputStream(IFileMetadata fileMetadata) {

        try {
            File file = AdapterUtils.getInstance().getTempFile(this, fileMetadata);
            // A zero-length file counts as absent, so a remote file that is truly empty is
            // downloaded on each call.
            if (file.exists() && file.length() > 0) {
                if (file.length() == fileMetadata.getSize()) {

                    File bufferFile = new File(file.getPath());

                    return new FileInputStream(bufferFile);
                }
                // A mismatched copy is removed so that createNewFile below can succeed, because
                // createNewFile returns false when the file already exists.
                file.delete();
            }
            BoxApiFile fileApi = new BoxApiFile(mSession);
            try {
                // When createNewFile returns false, nothing is downloaded and the method falls
                // through to return null.
                if (file.createNewFile()) {
                    try {
                        BoxRequestsFile.DownloadFile boxFileDownloadRequest = fileApi.getDownloadRequest(file, getId(fileMetadata));
                        boxFileDownloadRequest.send();
                        File bufferFile = new File(file.getPath());
                        return new FileInputStream(bufferFile);
                    } catch (BoxException ex) {
                        Timber.e(ex, ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            } catch (IOException e) {

                Timber.e(e, e.getMessage());
                e.printStackTrace();

            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getStaleTime() {
        return STALE_TIME;
    }

    /**
     * Mounted means a session that holds a user id. Authentication sets it, and unmount clears it
     * by rebuilding the session.
     */
    @Override
    public boolean isMounted() {
        return mSession != null && !StringUtils.isEmpty(mSession.getUserId());
    }

    /**
     * Maps metadata to a Box item id. A null or empty external id becomes "0", the id Box uses for
     * an account's root folder, so root metadata without an id still works in folder requests.
     */
    @Override
    public String getId(IFileMetadata fileMetadata) {
        String extId = fileMetadata.getExternalId();

        if (StringUtils.isEmpty(extId)) {
            extId = "0";
        }
        return extId;
    }


    @Override
    public boolean requiresInternetConnection() {
        return true;
    }

    /**
     * Looks the metadata up by URI and writes a thumbnail into the caller's stream. Unlike most
     * methods it passes the raw external id rather than getId. A BoxException is only logged, so
     * the caller cannot tell an empty stream from a finished one by return value.
     */
    @Override
    public void getThumbnail(Uri fileUri, final OutputStream outputStream) {

        IFileMetadata fileMetadata = DataManager.getInstance().getFileMetadata(fileUri);
        BoxApiFile fileApi = new BoxApiFile(mSession);
        BoxRequestsFile.DownloadThumbnail thumbnailRequest = fileApi.getDownloadThumbnailRequest(outputStream, fileMetadata.getExternalId());
        // The minimum size and both maximum dimensions are set to the same SDK size constant,
        // which fixes the requested thumbnail at that one size.
        thumbnailRequest.setMinSize(BoxRequestsFile.DownloadThumbnail.SIZE_256);
        thumbnailRequest.setMaxHeight(BoxRequestsFile.DownloadThumbnail.SIZE_256);
        thumbnailRequest.setMaxWidth(BoxRequestsFile.DownloadThumbnail.SIZE_256);
        try {
            thumbnailRequest.send();
        } catch(BoxException e){

            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Thumbnails are keyed by the item's own URI; getThumbnail later resolves that URI back to
     * metadata through DataManager.
     */
    @Override
    public Uri getThumbnailFileUri(IFileMetadata fileMetadata) {
        return fileMetadata.getUri();
    }

    /**
     * No external thumbnail URI and no direct thumbnail stream are offered; thumbnails come only
     * through getThumbnail.
     */
    @Override
    public Uri getThumbnailExternalFileUri(IFileMetadata fileMetadata) {
        return null;
    }

    @Override
    public InputStream getThumbnailStream(IFileMetadata file) {
        return null;
    }

    /**
     * Starts the Box login flow from the given activity. The listener is set before authenticate
     * is called, so the asynchronous auth events reach it. On success the user id is stored in
     * preferences for later buildSession calls, and the user's name, login and avatar URL are
     * reported.
     */
    @Override
    public void mount(final String deviceId, final Activity activity, final MemorySource supportedSource, final ISDCallback<MountedSourceEvent> eventISDCallback) {

        mSession.setSessionAuthListener(new BoxAuthentication.AuthListener() {
            public void onRefreshed(BoxAuthenticationInfo info) {

            }

            // If the user object is not loaded at this point, no callback fires for this mount
            // attempt.
            public void onAuthCreated(BoxAuthenticationInfo info) {
                // Only a session that now has a non-empty user id is recorded and reported as
                // mounted.
                if (mSession != null && !StringUtils.isEmpty(mSession.getUserId())) {
                    PreferencesManager.getInstance().setBoxUserId(mSession.getUserId());
                    BoxUser boxUser = mSession.getUser();
                    if (boxUser != null) {
                        MountedInformation mountedInformation = new MountedInformation(boxUser.getName(), boxUser.getLogin(), boxUser.getAvatarURL());
                        eventISDCallback.onSuccess(new MountedSourceEvent(deviceId, supportedSource, mountedInformation));
                    }
                }
            }

            public void onAuthFailure(BoxAuthenticationInfo info, Exception ex) {

                // A failure that carries no exception sends nothing to the callback.
                if (ex != null) {
                    Timber.e(ex, ex.getMessage());
                    eventISDCallback.onError(new Error(BaseApp.getContext().getResources().getString(R.string.error_mounting), deviceId, supportedSource));
                }
            }

            public void onLoggedOut(BoxAuthenticationInfo info, Exception ex) {

            }
        });
        // Returns at once; the outcome arrives later through the listener installed above.
        mSession.authenticate(activity);

    }

    /**
     * Gives the same space figures as getMemoryInformationAndDetail but without the detail list,
     * tagged with externalMemoryId so the caller can match the reply to its request.
     */
    @Override
    public void getMemoryInformation(final String externalMemoryId, final ISDCallback<MemoryInformationEvent> eventISDCallback) {

        if (!isMounted()) {
            Timber.d(TAG + "Error:getMemoryInformation device not mounted");
            eventISDCallback.onError(new Error(BaseApp.getContext().getString(R.string.error_source_not_connected), externalMemoryId));

        } else {

            if (mSession.getUser() != null) {
                    eventISDCallback.onSuccess(new MemoryInformationEvent(externalMemoryId, new MemoryInformation(mSession.getUser().getSpaceUsed(), mSession.getUser().getSpaceAmount())));

                }
            else {
                Timber.d(TAG + "Error:getMemoryInformation mSession.getUser() is null");
                eventISDCallback.onError(new Error(BaseApp.getContext().getString(R.string.error_memory_info), externalMemoryId));
            }
        }
    }

    /**
     * Logs out asynchronously and reports the result from the completion listener. On success the
     * stored user id is cleared before buildSession runs, because buildSession reads that
     * preference. In the other order the new session would be bound to the old user again and
     * isMounted would stay true.
     */
    @Override
    public void unmount(final ISDCallback<Void> callback) {

        BoxFutureTask<BoxSession> logoutFuture = mSession.logout();

        logoutFuture.addOnCompletedListener(new BoxFutureTask.OnCompletedListener<BoxSession>() {
            @Override
            public void onCompleted(BoxResponse<BoxSession> response) {

                if (response.isSuccess()) {
                    PreferencesManager.getInstance().setBoxUserId(null);
                    mSession = buildSession();
                    callback.onSuccess(null);
                } else {
                    Timber.d(TAG + "Error:unmount %s", response);
                    callback.onError(ErrorFactory.getInstance().getUnmountGenericError());
                }
            }
        });
    }

    /**
     * Returns the item's reported size. getSizeInfo calls it only for files, so no folder contents
     * are summed here.
     */
    public long getTotalFolderSize(BoxItem item) {

        return item.getSize();
    }

    /**
     * Counts only the direct children of the folder. Subfolders add to folderCount, but their
     * contents are neither counted nor sized. Example: two files of 100 and 250 bytes and one
     * subfolder give totalSize 350, fileCount 2 and folderCount 1.
     */
    @Override
    public void getSizeInfo(final String taskId, final IFileMetadata fileMetadata, ISDCallback<FolderSizeInfoEvent> eventISDCallback) {

        if (!isMounted()) {
            eventISDCallback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(taskId));
        } else {

            long totalSize = 0;
            long fileCount = 0;
            long folderCount = 0;

            BoxApiFolder folderApi = new BoxApiFolder(mSession);
            try {
                BoxRequestsFolder.GetFolderItems foldersRequest = folderApi.getItemsRequest(getId(fileMetadata));
                foldersRequest.setFields(FIELDS);
                BoxIteratorItems folders = foldersRequest.send();

                // Items that are neither BoxFolder nor BoxFile are skipped in every count.
                for (BoxItem item : folders) {
                    if (item instanceof BoxFolder) {
                        folderCount++;
                    } else if (item instanceof BoxFile) {

                        fileCount++;
                        long size = getTotalFolderSize(item);
                        totalSize = totalSize + size;
                    }
                }
                eventISDCallback.onSuccess(new FolderSizeInfoEvent(taskId, totalSize, folderCount, fileCount));

            } catch (BoxException e) {

                Timber.e(e, e.getMessage());
                e.printStackTrace();
                eventISDCallback.onError(new Error(BaseApp.getContext().getString(R.string.error_memory_info), taskId));
                }
        }

    }

    /**
     * Makes no request: it reports the metadata size with width and height left at zero.
     */
    @Override
    public void getImageResolution(String taskId, IFileMetadata fileMetadata, ISDCallback<ImageSizeInfoEvent> eventISDCallback) {
        long width = 0;
        long height = 0;

        eventISDCallback.onSuccess(new ImageSizeInfoEvent(taskId,fileMetadata.getSize(),width,height));
    }

    @Override
    public boolean isDestinationAble() {
        return true;
    }

    /**
     * The returned list begins with the given item itself, followed by every descendant in
     * depth-first order. It returns null when the adapter is not mounted or a folder given cannot
     * be listed.
     */
    @Override
    public List<IFileMetadata> listAllChildren(IFileMetadata fileMetadata) {

        if (!isMounted()) {
            return null;
        } else {
            List<IFileMetadata> files = new ArrayList<>();
            // The starting item goes in first, so a file whose listing fails still returns a list
            // holding just that file.
            files.add(fileMetadata);
            BoxApiFolder folderApi = new BoxApiFolder(mSession);
            try {
                BoxRequestsFolder.GetFolderItems foldersRequest = folderApi.getItemsRequest(getId(fileMetadata));
                foldersRequest.setFields(FIELDS);
                BoxIteratorItems folders = foldersRequest.send();

                for (BoxItem item : folders) {
                    // Child URIs are built under the parent's URI, so each level of recursion adds
                    // one name to the path.
                    IFileMetadata metadata = createFileMetadata(fileMetadata.getUri(), item);
                    files.add(metadata);
                    if (item instanceof BoxFolder) {
                        // Recursion goes through getAllFolderChildren, which logs and keeps what
                        // it has when a listing fails. Only a failure at this top level can make
                        // the method return null.
                        files.addAll(getAllFolderChildren(metadata));
                    }

                }
            } catch (BoxException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                // A failed listing returns null only for folders; any other type keeps the
                // one-item list.
                if (fileMetadata.getType() == FileType.FOLDER) {
                    return null;
                }
                }
            return files;
        }
    }


    /**
     * Copies a file or folder into the destination folder under its current name. A destination
     * without an external id is looked up by URI in DataManager first, because the copy request
     * needs the destination folder's Box id. On a name clash the destination is searched for a
     * matching file, and a match is reported as success, so copying over an existing item yields
     * that item instead of an error.
     */
    @Override
    public void copyFile(AdvancedAsyncTask advancedAsyncTask, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, ISDCallback<IFileMetadata> eventISDCallback, IProgressListener progressListener, AppCompatActivity activity) {

        if (!isMounted()) {
            Timber.d(TAG + "Error:copyFile device not mounted fileMetadata:%s destination:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
            eventISDCallback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else {

            if (!advancedAsyncTask.isCancelled()) {
                if (destinationFileMetadata.getExternalId() == null) {
                    Uri destinationUri = destinationFileMetadata.getUri();
                    IFileMetadata qlFileMetadata = DataManager.getInstance().queryExistingFile(destinationUri);
                    if (qlFileMetadata != null) {
                        destinationFileMetadata = qlFileMetadata;
                    } else {
                        Timber.d(TAG + "Error:copyFile destinationFileMetadata null fileMetadata:%s destination:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
                        eventISDCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                        return;
                    }
                }

                try {
                    BoxItem copiedEntry = null;

                    if (fileMetadata.getType() == FileType.FOLDER) {
                        BoxApiFolder folderApi = new BoxApiFolder(mSession);
                        // getId of the destination names the target parent folder, and the copy
                        // keeps the source's name.
                        BoxRequestsFolder.CopyFolder copyFolderRequest = folderApi.getCopyRequest(getId(fileMetadata), getId(destinationFileMetadata));
                        copyFolderRequest.setFields(FIELDS);
                        copiedEntry = copyFolderRequest.send();
                    } else {
                        BoxApiFile fileApi = new BoxApiFile(mSession);
                        BoxRequestsFile.CopyFile copyFolderRequest = fileApi.getCopyRequest(getId(fileMetadata), getId(destinationFileMetadata));
                        copyFolderRequest.setFields(FIELDS);
                        copiedEntry = copyFolderRequest.send();
                    }
                    if (!advancedAsyncTask.isCancelled()) {
                        // The new item's URI is built under the destination URI, not the source's
                        // parent.
                        eventISDCallback.onSuccess(createFileMetadata(destinationFileMetadata.getUri(), copiedEntry));
                    }
                } catch (BoxException e) {
                    if (!advancedAsyncTask.isCancelled()) {
                        Timber.e(e, e.getMessage());
                        e.printStackTrace();
                        switch (e.getResponseCode()) {
                            case ERROR_ITEM_NAME_IN_USE:
                                try {
                                    // findFile searches only files with the source's extension, so
                                    // a clash with a folder finds nothing and ends in the copy
                                    // error.
                                    BoxItem boxItem = findFile(fileMetadata, destinationFileMetadata);
                                    if (boxItem != null) {
                                        eventISDCallback.onSuccess(createFileMetadata(destinationFileMetadata.getUri(), boxItem));
                                    } else
                                        eventISDCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());

                                } catch (BoxException ex) {

                                    e.printStackTrace();
                                    eventISDCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                                }
                                break;
                            default:
                                eventISDCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves a file or folder like copyFile does, but without the DataManager lookup, so a
     * destination lacking an external id resolves through getId to "0". A name clash is resolved
     * with findFileIfExists, which matches files and folders alike, and no match gives the
     * already-exists error.
     */
    @Override
    public void moveFile(AdvancedAsyncTask advancedAsyncTask, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, ISDCallback<IFileMetadata> eventISDCallback, IProgressListener progressListener, AppCompatActivity activity) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:moveFile device not mounted fileMetadata:%s destination:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
            eventISDCallback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else {
            if (!advancedAsyncTask.isCancelled()) {
                try {
                    BoxItem movedEntry = null;

                    if (fileMetadata.getType() == FileType.FOLDER) {
                        BoxApiFolder folderApi = new BoxApiFolder(mSession);
                        BoxRequestsFolder.MoveFolder moveFolderRequest = folderApi.getMoveRequest(getId(fileMetadata), getId(destinationFileMetadata));
                        moveFolderRequest.setFields(FIELDS);

                        movedEntry = moveFolderRequest.send();
                    } else {
                        BoxApiFile fileApi = new BoxApiFile(mSession);
                        BoxRequestsFile.MoveFile moveFileRequest = fileApi.getMoveRequest(getId(fileMetadata), getId(destinationFileMetadata));
                        moveFileRequest.setFields(FIELDS);
                        movedEntry = moveFileRequest.send();
                    }

                    // The moved item's URI is built under the destination URI, so the result
                    // reflects its new location.
                    if (!advancedAsyncTask.isCancelled()) {
                        eventISDCallback.onSuccess(createFileMetadata(destinationFileMetadata.getUri(), movedEntry));

                    }
                } catch (BoxException e) {

                    if (!advancedAsyncTask.isCancelled()) {
                        Timber.e(e, e.getMessage());
                        e.printStackTrace();
                        switch (e.getResponseCode()) {
                            case ERROR_ITEM_NAME_IN_USE:

                                BoxItem boxItem = findFileIfExists(fileMetadata, destinationFileMetadata);
                                if (boxItem != null) {
                                    try {
                                        eventISDCallback.onSuccess(createFileMetadata(destinationFileMetadata.getUri(), boxItem));

                                    } catch (Exception exp) {
                                        exp.printStackTrace();
                                        Timber.e(exp, exp.getMessage());
                                        eventISDCallback.onError(ErrorFactory.getInstance().getFileMoveGenericError());
                                    }
                                } else
                                    eventISDCallback.onError(ErrorFactory.getInstance().getFileAlreadyExistsError());
                                break;
                            default:
                                eventISDCallback.onError(ErrorFactory.getInstance().getFileMoveGenericError());
                        }
                    }
                }
            }
        }
    }


    /**
     * Reports write access at once without any request to the account.
     */
    @Override
    public void testWritePermissions(String externalMemoryId, IFileMetadata fileMetadata, ISDCallback<TestWritePermissionsEvent> eventISDCallback, AppCompatActivity activity) {
        eventISDCallback.onSuccess(new TestWritePermissionsEvent(externalMemoryId));
    }

    /**
     * Exports all contacts to a local vCard file and stores it as ContactsBackup.vcf in the
     * destination folder. If the folder listing holds a file with exactly that name, a new version
     * of it is uploaded; otherwise a new file is created. A single input stream feeds whichever of
     * the two uploads runs.
     */
    @Override
    public void copyContact(AdvancedAsyncTask advancedAsyncTask, String id, int numberOfContacts, IFileMetadata destinationFileMetadata, ISDCallback<IFileMetadata> eventISDCallback, AppCompatActivity activity, Service serviceCaller) {
        try {
            // Only the last path segment of this URI is used later, as the name of a newly
            // uploaded file.
            Uri contactFileUri = AdapterUtils.getInstance().getNewFileUri(destinationFileMetadata.getUri(), "ContactsBackup.vcf");
            BoxItem createdFile = null;
            BoxApiFolder folderApi = new BoxApiFolder(mSession);
            BoxApiFile fileApi = new BoxApiFile(mSession);
            ContactUtils contactUtils = new ContactUtils();
            File contactFileToBackup = contactUtils.fetchAllContacts(advancedAsyncTask, BaseApp.getContext().getContentResolver(), serviceCaller);
            FileInputStream inputStream = new FileInputStream(contactFileToBackup);
            try {
                BoxRequestsFolder.GetFolderItems foldersRequest = folderApi.getItemsRequest(getId(destinationFileMetadata));
                foldersRequest.setFields(FIELDS);
                BoxIteratorItems folders = foldersRequest.send();
                if (folders != null && folders.size() > 0) {

                    for (BoxItem item : folders) {
                        // The name match is exact and case-sensitive, and only the first matching
                        // entry gets the new version.
                        if (item.getName().equals("ContactsBackup.vcf")) {
                            BoxRequestsFile.UploadNewVersion uploadNewVersionRequest = fileApi.getUploadNewVersionRequest(
                                    inputStream, item.getId());
                            createdFile = uploadNewVersionRequest.send();
                            break;
                        }
                    }

                }
                // no earlier backup in the folder: upload a new file
                if (createdFile == null) {

                    BoxRequestsFile.UploadFile uploadRequest =
                            fileApi.getUploadRequest(inputStream, contactFileUri.getLastPathSegment(), getId(destinationFileMetadata));
                    createdFile = uploadRequest.send();
                }
                // Also closed in finally. A second close on a FileInputStream has no effect, and
                // closeQuietly suppresses any error.
                inputStream.close();
                eventISDCallback.onSuccess(createFileMetadata(destinationFileMetadata.getUri(), createdFile));

            } catch (BoxException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                eventISDCallback.onError(ErrorFactory.getInstance().getBackupError());
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        } catch (Exception ex) {
            // Covers failures outside the Box requests, such as exporting the contacts or opening
            // the exported file.
            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
            eventISDCallback.onError(ErrorFactory.getInstance().getBackupError());
        }
    }

    /**
     * Creates a folder named fileName inside the given folder. On a name clash, the NEW_FOLDER
     * action reports already-exists. Any other action returns the existing same-named item as its
     * result, so that existing item gets reused.
     */
    @Override
    public void createFile(IFileMetadata fileMetadata, final String fileName, final ISDCallback<IFileMetadata> eventISDCallback, AppCompatActivity activity, FileAction event) {

        if (!isMounted()) {
            Timber.d(TAG + "Error:createFile device not mounted fileMetadata:%s fileName:%s", fileMetadata.getUri(), fileName);
            eventISDCallback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else {

            // The create request needs the parent's Box id. A parent without one is resolved
            // through DataManager, and a failed lookup reports the copy error.
            if (fileMetadata.getExternalId() == null) {
                Uri destinationUri = fileMetadata.getUri();
                IFileMetadata qlFileMetadata = DataManager.getInstance().queryExistingFile(destinationUri);
                if (qlFileMetadata != null) {
                    fileMetadata = qlFileMetadata;
                } else {
                    Timber.d(TAG + "Error:createFile fileMetadata null");
                    eventISDCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                    return;
                }

            }

            try {
                BoxApiFolder folderApi = new BoxApiFolder(mSession);

                BoxRequestsFolder.CreateFolder createFolderRequest = folderApi.getCreateRequest(getId(fileMetadata), fileName);
                createFolderRequest.setFields(FIELDS);
                BoxFolder createdFolder = createFolderRequest.send();
                eventISDCallback.onSuccess(createFileMetadata(fileMetadata.getUri(), createdFolder));
                // Only the NEW_FOLDER action records the new-folder analytics tag, and it does so
                // after the success callback has run.
                if (event == FileAction.NEW_FOLDER) {
                    LocalyticsManager tagManager = LocalyticsManager.getInstance();
                    tagManager.tagActionNewFolder(tagManager.getMemorySource(MemorySource.BOX));
                }
            } catch (BoxException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                switch (e.getResponseCode()) {
                    case ERROR_ITEM_NAME_IN_USE:
                        // Searches for fileName under the parent folder's id; a file of that name
                        // also matches and is returned.
                        BoxItem boxItem = findFileIfExists(fileMetadata, fileName);
                        if (boxItem != null) {
                            try {
                                if (event == FileAction.NEW_FOLDER)
                                    eventISDCallback.onError(ErrorFactory.getInstance().getFileAlreadyExistsError());
                                else
                                    eventISDCallback.onSuccess(createFileMetadata(fileMetadata.getUri(), boxItem));
                            } catch (Exception exp) {
                                exp.printStackTrace();
                                Timber.e(exp, exp.getMessage());
                                eventISDCallback.onError(ErrorFactory.getInstance().getFileAlreadyExistsError());
                            }
                        } else
                            eventISDCallback.onError(ErrorFactory.getInstance().getFileAlreadyExistsError());
                        break;
                    default:
                        eventISDCallback.onError(ErrorFactory.getInstance().getFileCreateGenericError());
                }
            }
        }
    }

    /**
     * Gives a local file URI for the item. It reuses a temp copy whose length equals the metadata
     * size and otherwise downloads the item again. Example: metadata size 2048 and a 2048-byte
     * temp file succeed at once, while any other nonzero length is deleted and fetched anew. Every
     * path that does not return after a success falls through to throwError.
     */
    @Override
    public void getUsableFileUri(final String id, IFileMetadata fileMetadata, final ISDCallback<UsableFilePathEvent> eventISDCallback) {

        if (!isMounted()) {
            Timber.d(TAG + "Error:getUsableFileUri device not mounted fileMetadata:%s", fileMetadata.getUri());
            eventISDCallback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(id));
        } else {
            File file = AdapterUtils.getInstance().getTempFile(this, fileMetadata);
            if (file.exists() && file.length() > 0) {
                if (file.length() == fileMetadata.getSize()) {

                    eventISDCallback.onSuccess(new UsableFilePathEvent(id, fileMetadata, Uri.fromFile(file)));
                    return;
                }
                file.delete();
            }
            BoxApiFile fileApi = new BoxApiFile(mSession);
            try {
                // If createNewFile returns false, the failure is only logged here, and throwError
                // below reports it.
                if (file.createNewFile()) {

                    try {
                        BoxRequestsFile.DownloadFile boxFileDownloadRequest = fileApi.getDownloadRequest(file, getId(fileMetadata));
                        boxFileDownloadRequest.send();
                        eventISDCallback.onSuccess(new UsableFilePathEvent(id, fileMetadata, Uri.fromFile(file)));
                        return;
                    } catch (BoxException ex) {
                        Timber.e(ex, ex.getMessage());
                        ex.printStackTrace();
                    }
                } else {
                    Timber.d(TAG + "Error:getUsableFileUri tempfile creation failure fileMetadata:%s", fileMetadata.getUri());
                }
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            }
            throwError(eventISDCallback, id);
        }
    }


    /**
     * Chooses the error by connectivity: with no network the download error is sent, and with a
     * network the generic file-URI error.
     */
    private void throwError(final ISDCallback<UsableFilePathEvent> eventISDCallback, final String id) {
        if (!SystemUtils.getInstance().isNetworkAvailable()) {
            eventISDCallback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(id));
        } else {
            eventISDCallback.onError(ErrorFactory.getInstance().getFileUriGenericError(id));
        }
    }

    /**
     * Renames the item in place through the file or folder API. The result URI is built under the
     * parent of the old URI, so only the last segment changes. Example: a path of /Docs/a.jpg
     * renamed to b.jpg gives parent /Docs and a result path of /Docs/b.jpg.
     */
    @Override
    public void renameFile(IFileMetadata fileMetadata, String newName, ISDCallback<IFileMetadata> eventISDCallback, AppCompatActivity activity) {

        if (!isMounted()) {
            Timber.d(TAG + "Error:renameFile device not mounted fileMetadata:%s newName:%s", fileMetadata.getUri(), newName);
            eventISDCallback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else {
            try {
                BoxItem renameItem = null;
                if (fileMetadata.getType() == FileType.FOLDER) {
                    BoxApiFolder folderApi = new BoxApiFolder(mSession);
                    BoxRequestsFolder.UpdateFolder updateFolderInfo = folderApi.getRenameRequest(getId(fileMetadata), newName);
                    updateFolderInfo.setFields(FIELDS);
                    renameItem = updateFolderInfo.send();


                } else {
                    BoxApiFile fileApi = new BoxApiFile(mSession);
                    BoxRequestsFile.UpdateFileInfo updateFileInfo = fileApi.getRenameRequest(getId(fileMetadata), newName);
                    updateFileInfo.setFields(FIELDS);
                    renameItem = updateFileInfo.send();

                }
                // For images and videos, Picasso's cache entry for the thumbnail URI of the old
                // metadata is invalidated before success is reported.
                if (fileMetadata.getType() == FileType.IMAGE || fileMetadata.getType() == FileType.VIDEO) {
                    Picasso.with(BaseApp.getContext()).invalidate(DataManager.getInstance().getThumbnailFileUri(fileMetadata));
                }
                eventISDCallback.onSuccess(createFileMetadata(UriUtils.getInstance().removeLastPathSegment(fileMetadata.getUri()), renameItem));
            } catch (BoxException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                switch (e.getResponseCode()) {
                    case ERROR_ITEM_NAME_IN_USE:
                        eventISDCallback.onError(ErrorFactory.getInstance().getFileAlreadyExistsError());
                        break;
                    default:
                        eventISDCallback.onError(ErrorFactory.getInstance().getFileRenameGenericError(null));
                }

            }
        }
    }

    /**
     * Lists the folder's direct children as metadata and hands the ArrayList to the raw-typed
     * callback. On failure the error depends on connectivity: the network error when offline, the
     * generic listing error otherwise.
     */
    @Override
    public void listFiles(IFileMetadata fileMetadata, ISDCallback eventISDCallback) {

        if (!isMounted()) {
            Timber.d(TAG + "Error:listFiles device not mounted fileMetadata:%s", fileMetadata.getUri());
            eventISDCallback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else {
            BoxApiFolder folderApi = new BoxApiFolder(mSession);
            try {
                ArrayList<IFileMetadata> files = new ArrayList<>();
                BoxRequestsFolder.GetFolderItems foldersRequest = folderApi.getItemsRequest(getId(fileMetadata));
                foldersRequest.setFields(FIELDS);
                BoxIteratorItems folders = foldersRequest.send();

                for (BoxItem item : folders) {
                    files.add(createFileMetadata(fileMetadata.getUri(), item));
                }
                eventISDCallback.onSuccess(files);
            } catch (BoxException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                if(!SystemUtils.getInstance().isNetworkAvailable())
                    eventISDCallback.onError(ErrorFactory.getInstance().getNetWorkError());
                else
                    eventISDCallback.onError(ErrorFactory.getInstance().getListFilesGenericError());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean isShareable(IFileMetadata file) {
        return true;
    }

    /**
     * Creates a shared link with open access and downloads allowed for the file or folder, and
     * returns its URL as a URI.
     */
    @Override
    public void getShareableFileUri(final String taskId, IFileMetadata fileMetadata, final ISDCallback<ShareableFilePathEvent> eventISDCallback) {


        if (!isMounted()) {
            Timber.d(TAG + "Error:getShareableFileUri device not mounted fileMetadata:%s", fileMetadata.getUri());
            eventISDCallback.onError(new Error(BaseApp.getContext().getString(R.string.error_source_not_connected), taskId, fileMetadata));
        } else {

            try {
                BoxItem boxItem = null;
                if (fileMetadata.getType() == FileType.FOLDER) {
                    BoxApiFolder folderApi = new BoxApiFolder(mSession);
                    BoxRequestsFolder.CreateFolderSharedLink createFolderSharedLinkRequest = folderApi.getCreateSharedLinkRequest(getId(fileMetadata));
                    createFolderSharedLinkRequest.setAccess(BoxSharedLink.Access.OPEN);
                    createFolderSharedLinkRequest.setCanDownload(true);
                    boxItem = createFolderSharedLinkRequest.send();
                } else {
                    BoxApiFile fileApi = new BoxApiFile(mSession);
                    BoxRequestsFile.CreateFileSharedLink createFileSharedLinkRequest = fileApi.getCreateSharedLinkRequest(getId(fileMetadata));
                    createFileSharedLinkRequest.setAccess(BoxSharedLink.Access.OPEN);
                    createFileSharedLinkRequest.setCanDownload(true);
                    boxItem = createFileSharedLinkRequest.send();
                }

                // A response whose link is absent or has an empty URL is reported as a fetch error
                // instead of passing on an empty URI.
                if (boxItem.getSharedLink() == null || StringUtils.isEmpty(boxItem.getSharedLink().getURL())) {
                    Timber.d(TAG + "Error:getShareableFileUri dfetching error %s", fileMetadata.getUri());
                    eventISDCallback.onError(new Error(BaseApp.getContext().getString(R.string.error_fetching_link_to_share), taskId, fileMetadata));
                } else {
                    String url = boxItem.getSharedLink().getURL();
                    eventISDCallback.onSuccess(new ShareableFilePathEvent(taskId, fileMetadata, Uri.parse(url)));
                }
            } catch (BoxException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                eventISDCallback.onError(new Error(BaseApp.getContext().getString(R.string.error_fetching_link_to_share), taskId, fileMetadata));

            }


        }
    }

    /**
     * Converts a Box item into app metadata. The URI joins this adapter's scheme, the parent's
     * path and the item name; for example, parent path /Photos and name a.jpg give the path
     * /Photos/a.jpg. A missing size or date becomes 0. The Box id is stored as the external id
     * that getId later returns, and the favorite flag is looked up by the new URI.
     */
    private IFileMetadata createFileMetadata(Uri parentUri, BoxItem item) throws BoxException {
        Uri uri = new Uri.Builder()
                .scheme(getScheme())
                .path(parentUri.getPath())
                .appendPath(item.getName())
                .build();

        String name = item.getName();
        Long lSize = item.getSize();
        long size = 0;
        if (lSize != null) {
            size = lSize;
        }
        Date dCreatedDate = item.getCreatedAt();
        long createdDate = 0;
        if (dCreatedDate != null) {
            createdDate = dCreatedDate.getTime();
        }
        Date dModifiedDate = item.getModifiedAt();
        long modifiedDate = 0;
        if (dModifiedDate != null) {
            modifiedDate = dModifiedDate.getTime();
        }
        FileType fileType;
        if (item instanceof BoxFolder) {
            fileType = FileType.FOLDER;
        } else {
            // FilenameUtils returns an empty string for a name without a dot, and
            // FileType.fromExtension decides which type that maps to.
            String sExt = FilenameUtils.getExtension(item.getName());
            fileType = FileType.fromExtension(sExt);
        }

        IFileMetadata fileMetadata = new FileMetadata(uri, name, size, createdDate, modifiedDate, 0, fileType, DataManager.getInstance().isFavorite
                (uri), item.getId(), false, null);
        return fileMetadata;
    }

    /**
     * Finds the file that caused a name clash in the destination folder. The search is limited to
     * files, to the source's extension and to the destination as an ancestor folder. Since
     * ancestor matches include deeper folders, each result is also checked for a direct parent
     * equal to the folder id and a case-insensitive name match. Returns null when nothing matches
     * or the search fails.
     */
    private BoxItem findFile(IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata) {
        BoxApiSearch searchApi = new BoxApiSearch(mSession);
        BoxItem boxItem = null;

        try {
            String searchQuery = fileMetadata.getUri().getLastPathSegment();
            String folderId = getId(destinationFileMetadata);
            String extension = FilenameUtils.getExtension(fileMetadata.getUri().getLastPathSegment());
            BoxRequestsSearch.Search searchRequest = searchApi.getSearchRequest(searchQuery);
            searchRequest.limitType("file");
            searchRequest.limitFileExtensions(new String[]{extension});
            searchRequest.limitAncestorFolderIds(new String[]{folderId});

            BoxIteratorItems iteratorSearch = searchRequest.send();
            // Only the entries carried by this one search response are checked.
            ArrayList<BoxItem> results = iteratorSearch.getEntries();

            if (results != null && !results.isEmpty()) {
                for (BoxItem item : results) {
                    if (item.getParent().getId().equalsIgnoreCase(folderId) && item.getName().equalsIgnoreCase(searchQuery)) {
                        boxItem = item;
                        break;
                    }
                }
            }
        } catch (BoxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        return boxItem;
    }

    /**
     * Same direct-parent and case-insensitive name checks as findFile, but without type or
     * extension limits, so a folder of the same name also matches.
     */
    private BoxItem findFileIfExists(IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata) {
        BoxApiSearch searchApi = new BoxApiSearch(mSession);
        BoxItem boxItem = null;

        try {
            String searchQuery = fileMetadata.getUri().getLastPathSegment();
            String folderId = getId(destinationFileMetadata);

            BoxRequestsSearch.Search searchRequest = searchApi.getSearchRequest(searchQuery);
            searchRequest.limitAncestorFolderIds(new String[]{folderId});

            BoxIteratorItems iteratorSearch = searchRequest.send();
            ArrayList<BoxItem> results = iteratorSearch.getEntries();

            if (results != null && !results.isEmpty()) {
                for (BoxItem item : results) {
                    if (item.getParent().getId().equalsIgnoreCase(folderId) && item.getName().equalsIgnoreCase(searchQuery)) {
                        boxItem = item;
                        break;
                    }
                }
            }
        } catch (BoxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        return boxItem;
    }


    /**
     * Variant for createFile: the given metadata is the parent folder itself, and fileName is
     * searched for directly.
     */
    private BoxItem findFileIfExists(IFileMetadata fileMetadata, String fileName) {
        BoxApiSearch searchApi = new BoxApiSearch(mSession);
        BoxItem boxItem = null;

        try {
            String folderId = getId(fileMetadata);

            BoxRequestsSearch.Search searchRequest = searchApi.getSearchRequest(fileName);
            searchRequest.limitAncestorFolderIds(new String[]{folderId});

            BoxIteratorItems iteratorSearch = searchRequest.send();
            ArrayList<BoxItem> results = iteratorSearch.getEntries();

            if (results != null && !results.isEmpty()) {
                for (BoxItem item : results) {
                    if (item.getParent().getId().equalsIgnoreCase(folderId) && item.getName().equalsIgnoreCase(fileName)) {
                        boxItem = item;
                        break;
                    }
                }
            }
        } catch (BoxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        return boxItem;
    }

    /**
     * Downloads the item into the caller's file and forwards progress through BoxProgressListener.
     * It uses the raw external id rather than getId. Once the task is cancelled, neither success
     * nor errors are reported.
     */
    @Override
    public void downloadFile(AdvancedAsyncTask advancedAsyncTask, IFileMetadata fileMetadata, File file, IProgressListener progressListener, ISDCallback<IFileMetadata> callback) {

        if (!isMounted()) {
            Timber.d(TAG + "Error:downloadFile device not mounted fileMetadata:%s fileName:%s", fileMetadata.getUri(), file.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else {

            if (!advancedAsyncTask.isCancelled()) {
                BoxApiFile fileApi = new BoxApiFile(mSession);

                try {
                    BoxRequestsFile.DownloadFile boxFileDownloadRequest = fileApi.getDownloadRequest(file, fileMetadata.getExternalId()).setProgressListener(new BoxProgressListener(progressListener, advancedAsyncTask));
                    boxFileDownloadRequest.send();
                    if (!advancedAsyncTask.isCancelled()) {

                        callback.onSuccess(fileMetadata);
                    }
                } catch (BoxException | IOException ex) {
                    if (!advancedAsyncTask.isCancelled()) {
                        Timber.e(ex, ex.getMessage());
                        callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Moves an item from Box to another adapter in three steps. The item is downloaded to the
     * local file, then uploaded to the destination adapter through AdapterUtils, and only after
     * the upload succeeds is the Box source deleted. A failed upload therefore leaves the source
     * in place, while a failed delete after a good upload reports a deletion error even though the
     * copy exists.
     */
    @Override
    public void downloadUploadDeleteFile(AdvancedAsyncTask advancedAsyncTask, AppCompatActivity activity, final IFileMetadata mSourceFileMetadata, final IFileMetadata mDestinationFileMetadata, final IAdapter mDestinationAdapter, File file, IProgressListener downLoadProgressListener, final IProgressListener uploadLoadProgressListener, final ISDCallback<IFileMetadata> callback) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:downloadFile device not mounted fileMetadata:%s fileName:%s", mSourceFileMetadata.getUri(), file.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else {

            if (!advancedAsyncTask.isCancelled()) {
                final BoxApiFile fileApi = new BoxApiFile(mSession);

                try {
                    BoxRequestsFile.DownloadFile boxFileDownloadRequest = fileApi.getDownloadRequest(file, mSourceFileMetadata.getExternalId()).setProgressListener(new BoxProgressListener(downLoadProgressListener, advancedAsyncTask));
                    boxFileDownloadRequest.send();
                    // A task cancelled after the download starts no upload and gets no callback.
                    if (!advancedAsyncTask.isCancelled()) {


                        AdapterUtils.getInstance().uploadFile(advancedAsyncTask, mDestinationAdapter, mSourceFileMetadata, mDestinationFileMetadata, file, activity, uploadLoadProgressListener, new ISDCallback<IFileMetadata>() {
                            @Override
                            public void onSuccess(IFileMetadata response) {
                                try {
                                    // The source is deleted through the file API that was captured
                                    // from the enclosing call.
                                    BoxRequestsFile.DeleteFile getDeleteFileRequest = fileApi.getDeleteRequest(getId(mSourceFileMetadata));
                                    getDeleteFileRequest.send();
                                    callback.onSuccess(response);
                                } catch (BoxException ex) {
                                    Timber.e(ex, ex.getMessage());
                                    ex.printStackTrace();
                                    callback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
                                }
                            }

                            @Override
                            public void onError(Error error) {
                                // The destination's own error is replaced by the generic upload
                                // error.
                                callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                            }
                        });

                    }

                } catch (BoxException | IOException ex) {
                    if (!advancedAsyncTask.isCancelled()) {
                        Timber.e(ex, ex.getMessage());
                        callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
                        ex.printStackTrace();
                    }
                }
            }
        }

    }


    /**
     * Uploads the stream into the destination folder under the source URI's last segment. A
     * same-named file already there is reused. It gets a new version when its size differs from
     * length, or when its name equals the fixed mapper file name in the condition. Otherwise
     * nothing is sent and the existing file is reported as the result. Example: an existing
     * 10-byte file and a length of 12 get a new version, while 12 and 12 skip the upload.
     */
    @Override
    public void uploadFile(AdvancedAsyncTask advancedAsyncTask, File file, IFileMetadata sourceFileMetadata, IFileMetadata destinationFileMetadata, String sourceFileName, final FileAction fileAction, InputStream stream, final long length, IProgressListener progressListener, final ISDCallback<IFileMetadata> eventISDCallback, AppCompatActivity activity) {

        // findFile and both upload requests use getId of the destination, so a destination without
        // a Box id must be resolved by URI first.
        if (destinationFileMetadata.getExternalId() == null) {
            Uri destinationUri = destinationFileMetadata.getUri();
            IFileMetadata qlFileMetadata = DataManager.getInstance().queryExistingFile(destinationUri);
            if (qlFileMetadata != null) {
                destinationFileMetadata = qlFileMetadata;
            } else {
                Timber.d(TAG + "Error:uploadFile destination null fileMetadata:%s", sourceFileMetadata.getUri());
                eventISDCallback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                return;
            }

        }

        BoxProgressListener boxProgressListener = new BoxProgressListener(progressListener, advancedAsyncTask);
        // This search runs before the cancellation check, so even a cancelled upload costs one
        // search request.
        BoxItem boxItem = findFile(sourceFileMetadata, destinationFileMetadata);
        BoxFile createdFile = null;
        if (boxItem != null && boxItem instanceof BoxFile) {
            createdFile = (BoxFile) boxItem;
        }
        BoxApiFile fileApi = new BoxApiFile(mSession);
        if (!advancedAsyncTask.isCancelled()) {

            try {
                if (createdFile == null) {
                    BoxRequestsFile.UploadFile uploadRequest = fileApi.getUploadRequest(stream, sourceFileMetadata.getUri().getLastPathSegment(), getId(destinationFileMetadata));
                    createdFile = uploadRequest.setUploadSize(length).setProgressListener(boxProgressListener).send();
                } else if (createdFile.getSize() != length || createdFile.getName().equalsIgnoreCase(".sandisk_backup_mapper" + ".txt")) { // update version
                    BoxRequestsFile.UploadNewVersion uploadNewVersionRequest = fileApi.getUploadNewVersionRequest(
                            stream, createdFile.getId());
                    createdFile = uploadNewVersionRequest.setUploadSize(length).setProgressListener(boxProgressListener).send();
                }

                // On success the result URI is built under the destination folder's URI.
                if (!advancedAsyncTask.isCancelled()) {
                    eventISDCallback.onSuccess(createFileMetadata(destinationFileMetadata.getUri(), createdFile));

                }
            } catch (BoxException ex) {
                if (!advancedAsyncTask.isCancelled()) {
                    ex.printStackTrace();
                    Timber.e(ex, ex.getMessage());
                    // A size-limit response gets its own error. A name clash is resolved as in
                    // moveFile, by searching the destination for the existing item.
                    switch (ex.getResponseCode()) {
                        case FILE_SIZE_LIMIT_EXCEEDED:
                            eventISDCallback.onError(ErrorFactory.getInstance().getFileSizeLimitExceedError());
                            break;
                        case ERROR_ITEM_NAME_IN_USE:
                            BoxItem createdItem = findFileIfExists(sourceFileMetadata, destinationFileMetadata);
                            if (createdItem != null) {
                                try {
                                    eventISDCallback.onSuccess(createFileMetadata(destinationFileMetadata.getUri(), createdItem));
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                    Timber.e(exp, exp.getMessage());
                                    eventISDCallback.onError(ErrorFactory.getInstance().getFileMoveGenericError());
                                }
                            } else
                                eventISDCallback.onError(ErrorFactory.getInstance().getFileAlreadyExistsError());
                            break;
                        default:
                            eventISDCallback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                    }
                }
            }

        }
    }


    /**
     * Recursive helper for listAllChildren that walks depth-first, placing each folder's
     * descendants right after the folder. Example: a folder /A holding file x and folder B, with B
     * holding y, gives x, B, y. A failed listing at any level is logged and returns what that
     * level has gathered, so the overall result can be partial with no error signalled.
     */
    private List<IFileMetadata> getAllFolderChildren(IFileMetadata fileMetadata) {
        BoxApiFolder folderApi = new BoxApiFolder(mSession);
        List<IFileMetadata> files = new ArrayList<>();
        try {
            BoxRequestsFolder.GetFolderItems foldersRequest = folderApi.getItemsRequest(getId(fileMetadata));
            foldersRequest.setFields(FIELDS);
            BoxIteratorItems folders = foldersRequest.send();
            for (BoxItem item : folders) {
                IFileMetadata metadata = createFileMetadata(fileMetadata.getUri(), item);
                files.add(metadata);
                if (item instanceof BoxFolder) {
                    files.addAll(getAllFolderChildren(metadata));
                }
            }
        } catch (BoxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Adapts SDK progress callbacks to the app's IProgressListener and drops each update that
     * arrives after the task is cancelled.
     */
    private class BoxProgressListener implements ProgressListener {
        private final IProgressListener mProgressListener;
        private final AdvancedAsyncTask advancedAsyncTask;

        public BoxProgressListener(IProgressListener progressListener, AdvancedAsyncTask advancedAsyncTask) {
            mProgressListener = progressListener;
            this.advancedAsyncTask = advancedAsyncTask;
        }

        @Override
        public void onProgressChanged(long numBytes, long totalBytes) {
            if (!advancedAsyncTask.isCancelled())
                mProgressListener.onProgressChange(numBytes, totalBytes);
        }
    }
}
