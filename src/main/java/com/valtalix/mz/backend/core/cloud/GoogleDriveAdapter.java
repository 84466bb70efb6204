/*
 * Connects Google Drive to the app's storage-adapter interfaces. It mounts an OAuth2 account, then
 * lists, copies, moves, uploads, downloads, deletes and shares Drive files, and reports every
 * outcome through an ISDCallback. The shared state is a GoogleAccountCredential whose account name
 * is persisted in PreferencesManager, a Drive client built on first use, and the pending-mount
 * fields that must survive from mount until onActivityResult. Mount goes through
 * checkAuthorizations and chooseAccount, which may return an authorization error carrying a picker
 * intent. That result arrives in onActivityResult, which runs FirstAuthJob and then
 * GetUserProfileJob. Drive File objects become FileMetadata in createFileMetadata.
 */
package com.valtalix.mz.backend.core.cloud;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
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
import com.valtalix.mz.backend.interfaces.IThrowableJob;
import com.valtalix.mz.backend.interfaces.adapter.IFileDownloaderAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.model.MountedInformation;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import app.backup2.AppPreferences;
import app.storage.LocationNamer;
import com.valtalix.mz.ui.utils.GoogleUtils;
import com.valtalix.mz.ui.utils.UriUtils;
import com.valtalix.mz.utils.AdapterUtils;
import com.valtalix.mz.utils.ContactUtils;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import timber.log.Timber;

public class GoogleDriveAdapter implements IListableAdapter, IFileDownloaderAdapter {
    /**
     * URI scheme of every metadata Uri that createFileMetadata builds, and the value getScheme
     * returns, so Uris produced here can be routed back to this adapter by scheme.
     */
    public static final String SCHEME = "googledrive";
    /**
     * Drive status code that copyFile and moveFile turn into the "can't be copied into itself"
     * error; any other status code gets the generic copy or move error.
     */
    private static final int ERROR_BAD_REQUEST = 400;
    /**
     * Status code that deleteFile treats as success, because a file Drive no longer finds is
     * already in the state a delete aims for.
     */
    private static final int ERROR_NOT_FOUND = 404;
    /**
     * Token scope used only by GetUserProfileJob through GoogleAuthUtil.getToken. It is separate
     * from the Drive scope held by the credential and carries the "oauth2:" prefix in the form
     * getToken takes.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    /**
     * 1000 ms * 60 * 60 * 12 = 43,200,000 ms, which is twelve hours. getStaleTime returns it.
     */
    private static final long STALE_TIME = 1000L * 60L * 60L * 12L;
    private final String TAG = GoogleDriveAdapter.class.getCanonicalName();
    /**
     * Full Drive scope passed to GoogleAccountCredential.usingOAuth2 in buildSession. Every Drive
     * API call made through mDriveService is authorized against it.
     */
    private final String[] SCOPES = {"https://www.googleapis.com/auth/drive"};
    /**
     * Field mask for most Drive calls. createFileMetadata and getFileType read name, mimeType,
     * size, times, extension and imageMediaMetadata, so a File handed to them should come from a
     * call that requested this mask.
     */
    private final String FILES_DEFAULT_FIELDS = "id, name, mimeType, createdTime, modifiedTime, fileExtension, size, imageMediaMetadata";
    /**
     * Activity of a pending mount. onActivityResult sets it to null once that mount ends. While
     * set, it also serves as the context for GoogleAuthUtil.getToken and Formatter.formatFileSize.
     */
    private Activity activity;
    /**
     * Built once in the constructor and never replaced. Its selected account name is the only
     * thing isMounted checks; unmount and a refused authorization set that name to null.
     */
    private GoogleAccountCredential mCredential;
    /**
     * Callback of the mount that is waiting for a result in onActivityResult. Paths that finish
     * the mount call it once and then set it, id, memorySource and activity to null, so a later
     * result finds nothing to report to.
     */
    private ISDCallback<MountedSourceEvent> mMountedCallback;
    private Drive mDriveService;
    /**
     * Holds a single job that failed for lack of user consent. onActivityResult reruns it when
     * request code 1001 or 1002 comes back OK. A second consent failure before then overwrites the
     * first job.
     */
    private GoogleDriveJob mEnqueuedJob;
    private String id;
    private MemorySource memorySource;

    /**
     * Restores the saved account name at construction, so an adapter created after an earlier
     * mount is mounted at once, with no UI and no network call.
     */
    public GoogleDriveAdapter() {
        mCredential = buildSession();
    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public InputStream getInputStream(IFileMetadata fileMetadata) {
        InputStream inputStream = null;
        try {
            // Google Docs files have no binary media. They are read from the local export that
            // createFileMetadata wrote, and the stream stays null if that export is absent.
            if (fileMetadata.isGoogleDoc()) {
                java.io.File temp = AdapterUtils.getInstance().getFile(this, fileMetadata);
                if (temp.exists()) {
                    inputStream = new FileInputStream(new java.io.File(temp.getPath()));
                }
            } else {
                // Other files stream their media straight from Drive. The caller owns the returned
                // stream. Any exception is only logged, so callers must expect null.
                Drive.Files.Get getRequest = getDriveService().files().get(getId(fileMetadata));
                inputStream = getRequest.executeMediaAsInputStream();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return inputStream;
    }

    @Override
    public long getStaleTime() {
        return STALE_TIME;
    }

    @Override
    public boolean isMounted() {
        // Mounted means only that the credential has an account name. Neither the network nor
        // Drive access is checked here.
        return (mCredential != null) && (!StringUtils.isEmpty(mCredential.getSelectedAccountName()));
    }

    @Override
    public String getId(IFileMetadata fileMetadata) {

        String id = fileMetadata.getExternalId();
        // A null or empty external id maps to Drive's "root" alias. Metadata for the top level,
        // which has no id, therefore addresses the root of My Drive in every call that goes
        // through getId.
        if (StringUtils.isEmpty(id)) {
            id = "root";
        }

        return id;
    }

    @Override
    public boolean requiresInternetConnection() {
        return true;
    }

    @Override
    public Uri getThumbnailFileUri(IFileMetadata fileMetadata) {
        return fileMetadata.getUri();
    }

    @Override
    public Uri getThumbnailExternalFileUri(IFileMetadata fileMetadata) {

        Uri thumbnailUri = null;
        try {
            Timber.d("Uri: %s", fileMetadata.getUri());
            // Requests only thumbnailLink. The result is null when Drive gives no link (for
            // example for folders) or when the request throws.
            File file = retrieveFile(getId(fileMetadata), Collections.singletonList("thumbnailLink"));
            if (file != null && !Strings.isNullOrEmpty(file.getThumbnailLink())) {
                thumbnailUri = Uri.parse(file.getThumbnailLink());
            }
        } catch (IOException e) {
            Timber.e(e, e.getMessage());

            e.printStackTrace();
        }
        return thumbnailUri;
    }

    @Override
    public InputStream getThumbnailStream(IFileMetadata fileMetadata) {
        // No thumbnail bytes are served from here; callers use the Uri from
        // getThumbnailExternalFileUri.
        return null;
    }

    @Override
    public void mount(String id, Activity activity, MemorySource memorySource,
                      ISDCallback<MountedSourceEvent> eventISDCallback) {
        // The pending state is stored before checkAuthorizations runs. That call may end with a
        // picker or consent intent whose result arrives later in onActivityResult, which reads
        // these fields to finish the same mount.
        mMountedCallback = eventISDCallback;
        this.id = id;
        this.memorySource = memorySource;
        this.activity = activity;

        // True only when Play services are available and an account is already selected, either
        // directly or after chooseAccount restores the saved name. Success is then reported at
        // once, with the account name as the display name, and the pending state is cleared. On
        // false, checkAuthorizations or its helpers have already sent an error or started the Play
        // services flow, and the state stays set for onActivityResult.
        if (checkAuthorizations(id, activity, memorySource, eventISDCallback)) {
            mMountedCallback = null;
            this.id = null;
            this.memorySource = null;
            this.activity = null;
            eventISDCallback.onSuccess(new MountedSourceEvent(id, memorySource, new MountedInformation(mCredential.getSelectedAccountName(), null, null)));
        }
    }

    @Override
    public void getMemoryInformation(String id, ISDCallback<MemoryInformationEvent> callback) {
        if (isMounted()) {
            try {
                Drive service = getDriveService();
                // Asks Drive only for storageQuota. Usage reported is usageInDrive, so space used
                // elsewhere under the same quota is not counted in the event.
                About about = service.about().get().setFields("storageQuota").execute();
                About.StorageQuota quota = about.getStorageQuota();
                callback.onSuccess(new MemoryInformationEvent(id, new MemoryInformation(quota.getUsageInDrive(), quota.getLimit())));
            } catch (IOException e) {

                Timber.e(e, e.getMessage());
                e.printStackTrace();
                // Same error for IO and non-IO failures. The callback always gets exactly one
                // answer from this method.
                callback.onError(new Error(BaseApp.getContext().getString(R.string.error_memory_info), id));
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                callback.onError(new Error(BaseApp.getContext().getString(R.string.error_memory_info), id));
                e.printStackTrace();
            }
        } else {
            Timber.d(TAG + "Error:getMemoryInformation device not mounted");
            callback
                .onError(new Error(BaseApp.getContext().getString(R.string.error_source_not_connected), id));
        }
    }

    @Override
    public void unmount(ISDCallback<Void> callback) {
        if (mCredential != null) {
            // Clears the account both on the credential and in preferences, so isMounted turns
            // false now and a newly built adapter will not restore it. mDriveService is kept; it
            // holds mCredential itself, so a later account choice applies to it.
            mCredential.setSelectedAccountName(null);
        }

        PreferencesManager.getInstance().setGoogleDriveAccountName(null);
        callback.onSuccess(null);
    }

    @Override
    public void getSizeInfo(String id, IFileMetadata fileMetadata,
                            ISDCallback<FolderSizeInfoEvent> callback) {

        // listAllChildren puts the passed metadata first, then every descendant. For folder A
        // holding files of 10 and 20 bytes, the list is [A, f1, f2], giving one folder, two files
        // and 30 bytes plus A's own size. Drive folders built by createFileMetadata carry size 0.
        List<IFileMetadata> list = listAllChildren(fileMetadata);
        long mFileCount = 0;
        long mFolderCount = 0;
        long mTotalSize = 0;

        for (IFileMetadata metadata : list) {
            mTotalSize += metadata.getSize();
            if (metadata.getType() == FileType.FOLDER) {
                mFolderCount += 1;
            } else {
                mFileCount += 1;
            }
        }

        callback.onSuccess(new FolderSizeInfoEvent(id, mTotalSize, mFolderCount, mFileCount));
    }

    @Override
    public void getImageResolution(String id, IFileMetadata fileMetadata,
                                   ISDCallback<ImageSizeInfoEvent> callback) {

        // Width and height are sent as 0; only the byte size is filled in, taken from the
        // metadata.
        long width = 0;
        long height = 0;

        callback.onSuccess(new ImageSizeInfoEvent(id, fileMetadata.getSize(), width, height));
    }

    @Override
    public boolean isDestinationAble() {
        return true;
    }

    @Override
    public List<IFileMetadata> listAllChildren(IFileMetadata fileMetadata) {
        ArrayList<IFileMetadata> files = new ArrayList<>();
        try {
            // Depth first: the start item comes first, then each child followed at once by all of
            // its descendants. For root holding folder A (with x) and file b, the list is [root,
            // A, x, b]. An exception ends the walk and returns what was collected so far.
            files.add(fileMetadata);
            for (File file : retrieveAllFiles(fileMetadata)) {
                IFileMetadata parentMetadata = createFileMetadata(fileMetadata.getUri(), file);
                files.add(parentMetadata);
                FileType fileType = getFileType(file);

                if (fileType == FileType.FOLDER) {
                    List<IFileMetadata> children = getAllFolderChildren(parentMetadata);
                    files.addAll(children);
                }
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return files;
    }

    @Override
    public void copyFile(final AdvancedAsyncTask asyncTask, final IFileMetadata fileMetadata,
                         IFileMetadata destinationFileMetadata,
                         final ISDCallback<IFileMetadata> callback,
                         IProgressListener progressListener, AppCompatActivity appCompatActivity) {

        if (!isMounted()) {
            Timber.d(TAG + "Error:copyFile device not mounted fileMetadata:%s destination:%s",
                    fileMetadata.getUri(), destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
            return;
        }

        // A task cancelled before any Drive call is reported as a generic copy error, not as a
        // silent return.
        if (asyncTask.isCancelled()) {

            Timber.d(TAG + "Error:asyncTask cancelled fileMetadata:%s destination:%s",
                    fileMetadata.getUri(), destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
            return;
        }

        // Destination metadata without a Drive id is looked up again in DataManager by its Uri to
        // get one. Without it the parent id would fall back to "root" in getId.
        if (destinationFileMetadata.getExternalId() == null) {

            Uri uri = destinationFileMetadata.getUri();
            destinationFileMetadata = DataManager.getInstance().queryExistingFile(uri);
            if (destinationFileMetadata == null) {
                Timber.d(TAG + "Error:destinationMeta null fileMetadata:%s", fileMetadata.getUri());
                callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                return;
            }
        }

        try {
            // The private overload copies files with Drive's copy call and copies folders
            // recursively. When the task is cancelled during the copy, the success callback is
            // skipped and no callback follows.
            File file = copyFile(fileMetadata, destinationFileMetadata, asyncTask);
            if (!asyncTask.isCancelled()) {
                callback.onSuccess(
                        createFileMetadata(destinationFileMetadata.getUri(), file));
            }
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            // Only status 400 is told apart, as an attempt to copy a folder into itself. Other
            // Drive statuses and plain IO errors take the generic copy error after the switch.
            if (e instanceof GoogleJsonResponseException) {
                GoogleJsonResponseException exception = (GoogleJsonResponseException) e;
                int errorCode = exception.getStatusCode();
                switch (errorCode) {
                case ERROR_BAD_REQUEST:
                    callback.onError(
                            ErrorFactory.getInstance().getFileCantBeCopiedIntoItselfError());
                    return;
                }
            }
            callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
        }
    }

    @Override
    public void createFile(IFileMetadata fileMetadata, String fileName,
                           ISDCallback<IFileMetadata> callback, AppCompatActivity appCompatActivity,
                           FileAction fileAction) {

        if (!isMounted()) {
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
            Timber.d(TAG + "Error:createFile device not mounted fileMetadata:%s fileName:%s",
                    fileMetadata.getUri(), fileName);
            return;
        }

        // As in copyFile, a parent without a Drive id is first looked up in DataManager by Uri.
        if (fileMetadata.getExternalId() == null) {

            Uri uri = fileMetadata.getUri();
            fileMetadata = DataManager.getInstance().queryExistingFile(uri);
            if (fileMetadata == null) {
                Timber.d(TAG + "Error:createFile fileMetadata null");
                callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                return;
            }
        }

        try {
            File driveMetadata = new File();
            driveMetadata.setName(fileName);
            // Always creates a folder: the name is used as the folder name and the item is placed
            // under the parent's Drive id. No file content is ever sent from here.
            driveMetadata.setMimeType("application/vnd.google-apps.folder");
            driveMetadata.setParents(Collections.singletonList(getId(fileMetadata)));

            File file =
                    getDriveService().files().create(driveMetadata).setFields(FILES_DEFAULT_FIELDS)
                            .execute();
            callback.onSuccess(createFileMetadata(fileMetadata.getUri(), file));


            // The new-folder action is tagged after the success callback, and only for
            // FileAction.NEW_FOLDER, so other callers of createFile are not counted.
            if (fileAction == FileAction.NEW_FOLDER) {
                LocalyticsManager localyticsManager = LocalyticsManager.getInstance();
                localyticsManager
                        .tagActionNewFolder(
                                localyticsManager.getMemorySource(MemorySource.GOOGLEDRIVE));
            }
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().getFileCreateGenericError());
        }
    }

    @Override
    public void getUsableFileUri(String id, IFileMetadata fileMetadata,
                                 ISDCallback<UsableFilePathEvent> callback) {
        if (!isMounted()) {
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(id));
            Timber.d(TAG + "Error:getUsableFileUri device not mounted fileMetadata:%s",
                    fileMetadata.getUri());
            return;
        }
        // Google Docs files resolve to the export file on disk. Success is reported only when that
        // file exists.
        if (fileMetadata.isGoogleDoc()) {
            java.io.File temp = AdapterUtils.getInstance().getFile(this, fileMetadata);
            if (temp.exists()) {
                callback.onSuccess(new UsableFilePathEvent(id, fileMetadata, Uri.fromFile(temp)));
            }
        } else {
            java.io.File temp = AdapterUtils.getInstance().getTempFile(this, fileMetadata);

            // A cached download is reused only when it is non-empty and its length equals the
            // metadata size. A 2048-byte cache for a 2048-byte file returns at once with no
            // network call; a 1000-byte leftover is deleted and fetched again.
            if (temp.exists() && temp.length() > 0) {
                if (temp.length() == fileMetadata.getSize()) {
                    callback.onSuccess(new UsableFilePathEvent(id, fileMetadata, Uri.fromFile(temp)));
                    return;
                } else {
                    temp.delete();
                }
            }
            try {

                OutputStream outputStream = new FileOutputStream(temp);
                temp.createNewFile();
                // Downloads the whole media into the temp file, which is then passed on as a file
                // Uri.
                getDriveService().files().get(getId(fileMetadata)).executeMediaAndDownloadTo(outputStream);

                IOUtils.closeQuietly(outputStream);
                callback
                    .onSuccess(new UsableFilePathEvent(id, fileMetadata, Uri.fromFile(temp)));
            } catch (IOException e) {
                Timber.e(e, e.getMessage());

                e.printStackTrace();
                // Picks the error by network state: no network gives the download error, and a
                // live network gives the file-Uri error.
                if (!SystemUtils.getInstance().isNetworkAvailable()) {
                    callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(id));
                } else {
                    callback.onError(ErrorFactory.getInstance().getFileUriGenericError(id));
                }
            }

        }
    }

    @Override
    public void renameFile(IFileMetadata fileMetadata, String newName,
                           ISDCallback<IFileMetadata> callback, AppCompatActivity appCompatActivity) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:renameFile device not mounted fileMetadata:%s newName:%s",
                    fileMetadata.getUri(), newName);
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
            return;
        }
        try {
            File driveMetadata = new File();
            driveMetadata.setName(newName);
            // The update body has only the name set, so Drive renames in place and keeps the id,
            // parents and content.
            File file = getDriveService().files().update(getId(fileMetadata), driveMetadata)
                    .setFields(FILES_DEFAULT_FIELDS).execute();

            // Thumbnails of images and videos are cached under the old Uri. Invalidating that
            // entry stops the renamed item from showing a stale cached picture.
            if (fileMetadata.getType() == FileType.IMAGE
                    || fileMetadata.getType() == FileType.VIDEO) {
                Picasso.with(BaseApp.getContext())
                        .invalidate(DataManager.getInstance().getThumbnailFileUri(fileMetadata));
            }
            // The new Uri is built from the old one with its last segment removed, then
            // createFileMetadata appends the new name. /A/old.jpg renamed to new.jpg becomes
            // /A/new.jpg.
            callback.onSuccess(
                    createFileMetadata(UriUtils.getInstance().removeLastPathSegment(fileMetadata.getUri()), file));
        } catch (IOException e) {
            Timber.e(e, e.getMessage());

            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().getFileRenameGenericError(null));
        }
    }


    @Override
    public void uploadFile(final AdvancedAsyncTask asyncTask, java.io.File originalFile,
                           IFileMetadata fileMetadata,
                           IFileMetadata destinationFileMetadata, String fileName,
                           FileAction fileAction,
                           final InputStream inputStream,
                           final long inputStreamLength,
                           IProgressListener progressListener,
                           final ISDCallback<IFileMetadata> callback,
                           AppCompatActivity appCompatActivity) {

        // Public entry point; it starts the retry counter at 0 for the private overload below.
        uploadFile(asyncTask, originalFile, fileMetadata, destinationFileMetadata, fileName,
                fileAction, inputStream, inputStreamLength, progressListener, callback,
                appCompatActivity, 0);

    }

    /**
     * Recursive worker. retryCount counts earlier attempts and is raised by one each time a
     * timeout or protocol error triggers a new attempt.
     */
    private void uploadFile(final AdvancedAsyncTask asyncTask, java.io.File originalFile,
                            IFileMetadata fileMetadata,
                            IFileMetadata destinationFileMetadata, String fileName,
                            FileAction fileAction,
                            final InputStream inputStream,
                            final long inputStreamLength,
                            IProgressListener progressListener,
                            final ISDCallback<IFileMetadata> callback,
                            AppCompatActivity appCompatActivity, int retryCount) {
        if (!isMounted()) {
            Timber.d(TAG
                            + "Error:uploadFile device not mounted fileMetadata:%s destinationFileMetadata:%s",
                    fileMetadata.getUri(),
                    destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
            return;
        }

        if (asyncTask.isCancelled()) {

            Timber
                    .d(TAG + "Error:uploadFile isCancelled fileMetadata:%s destinationFileMetadata:%s",
                            fileMetadata.getUri(), destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
            return;
        }

        // A destination without a Drive id is resolved through DataManager by Uri. A null lookup
        // is reported with the copy error, not the upload error.
        if (destinationFileMetadata.getExternalId() == null) {

            Uri uri = destinationFileMetadata.getUri();
            destinationFileMetadata = DataManager.getInstance().queryExistingFile(uri);
            if (destinationFileMetadata == null) {
                Timber.d(TAG + "Error:destinationFileMetadata null fileMetadata:%s",
                        fileMetadata.getUri());
                callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                return;
            }
        }

        try {
            // A retry sends the file's stream again from its start.
            if (retryCount > 0) ((FileInputStream) inputStream).getChannel().position(0);
            // The wrapper always returns the caller's own stream and reports the caller's length.
            // retrySupported false tells the Google uploader it cannot re-read the content, so
            // retries happen only in this method's catch blocks.
            AbstractInputStreamContent inputStreamContent =
                    new AbstractInputStreamContent(null) {
                        @Override
                        public InputStream getInputStream() throws IOException {
                            return inputStream;
                        }

                        @Override
                        public long getLength() throws IOException {
                            return inputStreamLength;
                        }

                        @Override
                        public boolean retrySupported() {
                            return false;
                        }
                    };
            // The Drive name comes from the last segment of the source Uri, and an existing child
            // with that name under the destination decides between creating and updating.
            String remoteFileName = fileMetadata.getUri().getLastPathSegment();
            File file = retrieveFile(destinationFileMetadata, remoteFileName);

            if (file == null) {
                File driveMetadata = new File();
                // The MIME type is inferred from the file extension through MimeTypeMap; it can be
                // null for extensions the map does not know.
                driveMetadata.setMimeType(MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(
                                FilenameUtils.getExtension(fileMetadata.getUri().getLastPathSegment())));
                driveMetadata.setName(remoteFileName);
                driveMetadata.setParents(Collections.singletonList(getId(destinationFileMetadata)));
                Drive.Files.Create create =
                        getDriveService().files().create(driveMetadata, inputStreamContent);
                MediaHttpUploader mediaHttpUploader = create.getMediaHttpUploader();
                GoogleDriveProgressListener googleDriveProgressListener =
                        new GoogleDriveProgressListener(inputStreamLength, progressListener,
                                asyncTask);
                // Upload progress reaches progressListener through GoogleDriveProgressListener,
                // measured against the caller-given length.
                mediaHttpUploader.setProgressListener(googleDriveProgressListener);
                file = create.setFields(FILES_DEFAULT_FIELDS).execute();
            } else {
                // The existing remote file is about to be replaced, so its cached thumbnail is
                // invalidated first.
                Picasso.with(BaseApp.getContext()).invalidate(DataManager.getInstance()
                        .getThumbnailFileUri(createFileMetadata(destinationFileMetadata.getUri(), file)));
                // An existing file is re-uploaded only if its remote size differs from the local
                // length, or if it has the mapper file name tested here, which is always
                // rewritten. Remote 500 bytes against local 500 leaves the file untouched and
                // returns it; local 600 triggers an update of its content.
                if ((file.getSize() != inputStreamLength) || file.getName().equalsIgnoreCase(".sandisk_backup_mapper.txt")
                        ) {
                    Drive.Files.Update update =
                            getDriveService().files().update(file.getId(), new File(), inputStreamContent);
                    MediaHttpUploader mediaHttpUploader = update.getMediaHttpUploader();
                    mediaHttpUploader.setProgressListener(
                            new GoogleDriveProgressListener(inputStreamLength, progressListener, asyncTask));
                    file = update.execute();
                }
            }
            // A task cancelled during the transfer gets no success callback, even though Drive may
            // already hold the file.
            if (!asyncTask.isCancelled()) {
                callback.onSuccess(createFileMetadata(destinationFileMetadata.getUri(), file));
            }
        } catch (SocketTimeoutException e) {
            // Retries while retryCount is at most 1. Attempt 0 fails and calls with 1, attempt 1
            // fails and calls with 2, attempt 2 fails and reports the error, so there are at most
            // three attempts in all.
            if (retryCount <= 1) {
                uploadFile(asyncTask, originalFile, fileMetadata, destinationFileMetadata, fileName,
                        fileAction, inputStream, inputStreamLength, progressListener, callback,
                        appCompatActivity, retryCount + 1);
            } else {
                callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
            }

        } catch (ProtocolException e) {
            if (retryCount <= 1) {
                uploadFile(asyncTask, originalFile, fileMetadata, destinationFileMetadata, fileName,
                        fileAction, inputStream, inputStreamLength, progressListener, callback,
                        appCompatActivity, retryCount + 1);
            } else {
                callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
            }
        } catch (GoogleJsonResponseException e) {
            if (!asyncTask.isCancelled()) {
                Timber.e(e, e.getMessage());

                e.printStackTrace();
                GoogleJsonError details = e.getDetails();
                List<GoogleJsonError.ErrorInfo> errorInfo = details.getErrors();
                for (GoogleJsonError.ErrorInfo error : errorInfo) {
                    if (error.getReason().equals("storageQuotaExceeded")) {
                        callback.onError(ErrorFactory.getInstance().getSpaceError());
                        return;
                    }
                }
                callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
            }
        } catch (IOException e) {
            if (!asyncTask.isCancelled()) {
                Timber.e(e, e.getMessage());

                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
        }
    }

    @Override
    public void deleteFile(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata,
                           ISDCallback<IFileMetadata> callback, AppCompatActivity appCompatActivity) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:deleteFile device not mounted fileMetadata:%s",
                    fileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
            return;
        }
        // A task already cancelled gets no callback at all, unlike copyFile, which reports an
        // error.
        if (!asyncTask.isCancelled()) {
            try {
                getDriveService().files().delete(getId(fileMetadata)).execute();
                if (!asyncTask.isCancelled()) {
                    callback.onSuccess(fileMetadata);
                }
            } catch (IOException e) {
                if (!asyncTask.isCancelled()) {
                    Timber.e(e, e.getMessage());

                    e.printStackTrace();
                    if (e instanceof GoogleJsonResponseException) {
                        GoogleJsonResponseException exception = (GoogleJsonResponseException) e;
                        int errorCode = exception.getStatusCode();
                        switch (errorCode) {
                        // A missing file counts as deleted, so a repeated or racing delete still
                        // succeeds for the caller.
                        case ERROR_NOT_FOUND:
                            callback.onSuccess(fileMetadata);

                            return;
                        }
                    }
                    callback
                            .onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
                }
            }
        }
    }

    @Override
    public void moveFile(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata,
                         IFileMetadata destinationFileMetadata,
                         ISDCallback<IFileMetadata> callback, IProgressListener progressListener,
                         AppCompatActivity appCompatActivity) {
        if (!isMounted()) {
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
            Timber.d(TAG + "Error:moveFile device not mounted fileMetadata:%s destination:%s",
                    fileMetadata.getUri(), destinationFileMetadata.getUri());
            return;
        }if (asyncTask.isCancelled()) {

            Timber.d(TAG + "Error:moveFile asyncTask.isCancelled fileMetadata:%s destination:%s",
                    fileMetadata.getUri(), destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getFileMoveGenericError());
            return;
        }

        try {


            // The destination id is resolved through DataManager by Uri when it is missing, and a
            // failed lookup gives the copy error.
            if (destinationFileMetadata.getExternalId() == null) {


                Uri uri = destinationFileMetadata.getUri();
                destinationFileMetadata = DataManager.getInstance().queryExistingFile(uri);

                if (destinationFileMetadata == null) {
                    Timber.d(TAG + "Error:moveFile destination null fileMetadata:%s",
                            fileMetadata.getUri());
                    callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                    return;
                }
            }

            // Folders are not re-parented. They go through the public copyFile, which copies the
            // tree into the destination and sends the callback itself, and the source folder is
            // left where it was.
            if (fileMetadata.getType() == FileType.FOLDER) {
                copyFile(asyncTask, fileMetadata, destinationFileMetadata, callback,
                        progressListener, appCompatActivity);

            } else {

                // Reads only the current parent ids. They are joined with ", " because
                // removeParents takes a comma-separated id list, so the file leaves every current
                // parent.
                File file = retrieveFile(getId(fileMetadata), Collections.singletonList("parents"));
                String previousParents = TextUtils.join(", ", file.getParents());

                // A parent-only update with no body: the file is added under the destination and
                // removed from its old parents, keeping the same Drive id.
                file = getDriveService().files()
                        .update(getId(fileMetadata), null)
                        .setAddParents(getId(destinationFileMetadata))
                        .setRemoveParents(previousParents)
                        .setFields(FILES_DEFAULT_FIELDS + ", parents")
                        .execute();

                // Fetched again with the default field mask so createFileMetadata gets a complete
                // File.
                file = retrieveFile(getId(fileMetadata));
                if (!asyncTask.isCancelled()) {
                    callback.onSuccess(
                            createFileMetadata(destinationFileMetadata.getUri(), file));
                }
            }
        } catch (IOException e) {
            if (!asyncTask.isCancelled()) {
                Timber.e(e, e.getMessage());

                e.printStackTrace();
                if (e instanceof GoogleJsonResponseException) {
                    GoogleJsonResponseException exception = (GoogleJsonResponseException) e;
                    int errorCode = exception.getStatusCode();
                    switch (errorCode) {
                    // As in copyFile, 400 is read as moving an item into itself.
                    case ERROR_BAD_REQUEST:
                        callback.onError(
                                ErrorFactory.getInstance().getFileCantBeCopiedIntoItselfError());
                        return;
                    }
                }
                callback.onError(ErrorFactory.getInstance().getFileMoveGenericError());
            }
        }
    }

    @Override
    public void testWritePermissions(String id, IFileMetadata fileMetadata,
                                     ISDCallback<TestWritePermissionsEvent> callback, AppCompatActivity appCompatActivity) {
        // Reports success without any Drive call.
        callback.onSuccess(new TestWritePermissionsEvent(id));
    }

    @Override
    public void copyContact(AdvancedAsyncTask asyncTask, String id,
                            int numberOfContacts,
                            IFileMetadata destinationFileMetadata,
                            ISDCallback<IFileMetadata> callback, AppCompatActivity appCompatActivity, Service service) {
        FileInputStream contactsStream = null;
        try {
            // The Drive name is the last segment of the Uri that AdapterUtils builds from
            // "ContactsBackup.vcf" under the destination.
            Uri destinationFileUri = AdapterUtils.getInstance()
                    .getNewFileUri(destinationFileMetadata.getUri(),
                            "ContactsBackup.vcf");

            File file = retrieveFile(destinationFileMetadata,
                    destinationFileUri.getLastPathSegment());

            ContactUtils contactUtils = new ContactUtils();
            // ContactUtils writes all contacts to a vCard file first; its length becomes the
            // upload length.
            final java.io.File vFile =
                    contactUtils.fetchAllContacts(asyncTask, BaseApp.getContext().getContentResolver(), service);
            final FileInputStream inputStream = new FileInputStream(vFile);
            contactsStream = inputStream;

            AbstractInputStreamContent inputStreamContent =
                    new AbstractInputStreamContent(null) {
                        @Override
                        public InputStream getInputStream() throws IOException {
                            return inputStream;
                        }

                        @Override
                        public long getLength() throws IOException {
                            return vFile.length();
                        }

                        @Override
                        public boolean retrySupported() {
                            return false;
                        }
                    };
            // With no existing file of that name a new one is created; otherwise the existing
            // file's content is replaced, keeping its Drive id. Unlike uploadFile, no size
            // comparison is made.
            if (file == null) {
                File driveMetadata = new File();
                driveMetadata.setMimeType(MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(
                                FilenameUtils.getExtension(destinationFileUri.getLastPathSegment())));
                driveMetadata.setName(destinationFileUri.getLastPathSegment());
                driveMetadata.setParents(Collections.singletonList(getId(destinationFileMetadata)));
                file = getDriveService().files()
                        .create(driveMetadata, inputStreamContent)
                        .setFields(FILES_DEFAULT_FIELDS)
                        .execute();
            } else {
                Drive.Files.Update update =
                        getDriveService().files().update(file.getId(), new File(), inputStreamContent);
                file = update.execute();
            }


            if (inputStream != null) {
                inputStream.close();
            }

            callback.onSuccess(createFileMetadata(destinationFileMetadata.getUri(), file));
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            // Every failure, from contact export to Drive upload, becomes the backup error, and
            // the finally block closes the stream whatever happens.
            callback.onError(ErrorFactory.getInstance().getBackupError());
        } finally {
            IOUtils.closeQuietly(contactsStream);
        }
    }

    @Override
    public void getMemoryInformationAndDetail(ISDCallback<MemoryInfoModel> callback) {
        // The same quota fetch as getMemoryInformation, combined with DataManager's detail for the
        // Drive root.
        if (!isMounted()) {
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
            return;
        }
        try {
            Drive service = getDriveService();
            About about = service.about().get().setFields("storageQuota").execute();
            About.StorageQuota quota = about.getStorageQuota();

            callback.onSuccess(new MemoryInfoModel(quota.getUsageInDrive(),
                    quota.getLimit(), DataManager.getInstance()
                    .getMemorySourceInformationDetatils(DataManager.getInstance()
                            .getRootForMemorySource(MemorySource.GOOGLEDRIVE))));
            // Debug output only. It formats the limit with the activity kept from the last pending
            // mount as context.
            Timber.d(
                    "storageQuota.getUsageInDrive(), storageQuota.getLimit() + storageQuota.getUsage()  + \":\" + storageQuota.getUsageInDriveTrash() + Formatter.formatFile" +
                            quota.getUsageInDrive() + ":" + quota.getLimit() + ":" + quota.getUsage()
                            + ":" + quota.getUsageInDriveTrash() +
                            ":" + Formatter.formatFileSize(activity,
                            quota.getLimit()));
        } catch (Exception e) {
            Timber.e(e, e.getMessage());

            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().getOperationNotAvailable());
        }
    }

    @Override
    public void refreshPermissionFlag() {

    }

    private boolean checkAuthorizations(String id, Activity activity, MemorySource memorySource,
                                        ISDCallback<MountedSourceEvent> callback) {
        // Missing Play services go to GoogleUtils and the result is false; in that branch the
        // mount callback is handled there.
        if (!GoogleUtils.getInstance().isGooglePlayServicesAvailable()) {
            GoogleUtils.getInstance().acquireGooglePlayServices(id, activity, memorySource, callback);
        } else if (mCredential.getSelectedAccountName() == null) {
            return chooseAccount(id, activity, memorySource, callback);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void listFiles(IFileMetadata fileMetadata, ISDCallback callback) {
        // Runs with enqueueJob true, so a consent failure parks this listing and reruns it when
        // request code 1001 returns OK.
        GoogleDriveJob job = new ListFilesJob(fileMetadata, callback);
        executeJob(job, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes are the ones attached to the authorization errors: 1000 by chooseAccount
        // for the picker, 1001 by handleException for Drive consent, 1002 by
        // handleUserProfileException for the profile token.
        switch (requestCode) {
        case 1000: // account picker
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                if (accountName != null) {
                    // The name is saved and set on the credential before FirstAuthJob runs, so the
                    // first Drive call is made as the chosen account.
                    PreferencesManager.getInstance().setGoogleDriveAccountName(accountName);
                    mCredential.setSelectedAccountName(accountName);
                    // FirstAuthJob reads the root metadata to prove Drive access. Only then, and
                    // only while a mount is pending, GetUserProfileJob fetches the profile JSON
                    // that completes the mount.
                    FirstAuthJob job = new FirstAuthJob(new ISDCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            if (mMountedCallback != null) {
                                GetUserProfileJob userProfileJob = new GetUserProfileJob(new ISDCallback() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        try {
                                            // The profile JSON must hold "name" and "picture";
                                            // getString throws on either key missing and the
                                            // exception message becomes the mount error. The mount
                                            // event carries display name, account name and picture
                                            // URL.
                                            JSONObject jsonObject = new JSONObject(response.toString());
                                            String displayName = jsonObject.getString("name");
                                            String pictureUrl = jsonObject.getString("picture");
                                            if (mMountedCallback != null) {
                                                mMountedCallback.onSuccess(new MountedSourceEvent(id, memorySource,
                                                        new MountedInformation(displayName, mCredential.getSelectedAccountName(), pictureUrl)));
                                                mMountedCallback = null;
                                                id = null;
                                                memorySource = null;
                                                activity = null;
                                            }
                                        } catch (Exception e) {
                                            Timber.e(e, e.getMessage());
                                            if (mMountedCallback != null) {
                                                mMountedCallback.onError(new Error(e.getMessage()));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Error error) {
                                        if (mMountedCallback != null) {
                                            mMountedCallback.onError(error);
                                        }
                                    }
                                });
                                // Run with enqueueJob true, but a token failure in this job goes
                                // through handleUserProfileException, which parks the job and asks
                                // for code 1002.
                                executeJob(userProfileJob, true);
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            if (mMountedCallback != null) {
                                mMountedCallback.onError(error);
                            }
                        }
                    });
                    // Should the root read need Drive consent, this job is parked and sent with
                    // code 1001, and the mount resumes when that result arrives.
                    executeJob(job, true);
                } else {
                    // The picker returned OK without an account name; the pending mount fails with
                    // the credential error and its state is cleared.
                    if (mMountedCallback != null) {
                        mMountedCallback.onError(new Error(
                                BaseApp.getContext().getResources().getString(R.string.error_credential), id, memorySource));
                        mMountedCallback = null;
                        id = null;
                        memorySource = null;
                        activity = null;
                    }
                }
            } else {
                // The picker was cancelled or returned no extras; the pending mount fails with the
                // cancel error.
                if (mMountedCallback != null) {
                    mMountedCallback.onError(new Error(
                            BaseApp.getContext().getResources().getString(R.string.error_canceled), id, memorySource));
                    mMountedCallback = null;
                    id = null;
                    memorySource = null;
                    activity = null;
                }
            }
            break;
        case 1001: // Drive authorization
            if (resultCode == Activity.RESULT_OK) {
                // The slot is cleared before the rerun, so a new consent failure can park the job
                // again.
                if (mEnqueuedJob != null) {
                    GoogleDriveJob auxJob = mEnqueuedJob;
                    mEnqueuedJob = null;
                    executeJob(auxJob, true);
                }
            } else {
                // Consent refused: the account is forgotten, isMounted turns false, and the
                // pending mount fails with the permission-required error.
                PreferencesManager.getInstance().setGoogleDriveAccountName(null);
                mCredential.setSelectedAccountName(null);
                if (mMountedCallback != null) {
                    mMountedCallback.onError(new Error(
                            BaseApp.getContext().getString(R.string.error_google_drive_permission_reqd), id, memorySource));
                    mMountedCallback = null;
                    id = null;
                    memorySource = null;
                    activity = null;
                }
            }
            break;
        case 1002: // profile authorization
            // Same handling as 1001, for jobs parked by a profile-token failure.
            if (resultCode == Activity.RESULT_OK) {
                if (mEnqueuedJob != null) {
                    GoogleDriveJob auxJob = mEnqueuedJob;
                    mEnqueuedJob = null;
                    executeJob(auxJob, true);
                }
            } else {
                PreferencesManager.getInstance().setGoogleDriveAccountName(null);
                mCredential.setSelectedAccountName(null);
                if (mMountedCallback != null) {
                    mMountedCallback.onError(new Error(
                            BaseApp.getContext().getString(R.string.error_google_drive_permission_reqd), id, memorySource));
                    mMountedCallback = null;
                    id = null;
                    memorySource = null;
                    activity = null;
                }
            }
            break;
        }
    }

    @Override
    public boolean isShareable(IFileMetadata fileMetadata) {
        // Every item is treated as shareable; getShareableFileUri finds out whether a link exists.
        return true;
    }

    @Override
    public void getShareableFileUri(String id, IFileMetadata fileMetadata,
                                    ISDCallback<ShareableFilePathEvent> callback) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:getShareableFileUri device not mounted fileMetadata:%s ",
                    fileMetadata.getUri());
            callback.onError(new Error(BaseApp.getContext().getString(R.string.error_source_not_connected), id, fileMetadata));
            return;
        }
        try {
            // Uses the external id directly rather than getId, so there is no "root" fallback
            // here. Only webViewLink is requested.
            File file = retrieveFile(fileMetadata.getExternalId(), Collections.singletonList("webViewLink"));
            String link = file.getWebViewLink();

            // An empty or missing link gets the generic share-link error; otherwise Drive's
            // browser link is returned as the shareable Uri.
            if (StringUtils.isEmpty(link)) {
                callback.onError(ErrorFactory.getInstance().getShareableLinkGenericError());
            } else {
                callback.onSuccess(new ShareableFilePathEvent(id, fileMetadata, Uri.parse(link)));
            }
        } catch (IOException e) {
            Timber.e(e, e.getMessage());

            e.printStackTrace();
            callback.onError(new Error(
                    BaseApp.getContext().getString(R.string.error_fetching_link_to_share), id, fileMetadata));
        }
    }


    @Override
    public void getThumbnail(Uri fileMetadataUri, OutputStream outputStream) {

    }

    private GoogleAccountCredential buildSession() {
        // The credential uses exponential back-off when obtaining tokens fails and is retried.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(BaseApp.getContext(),
                Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());
        loadAuth(credential);
        return credential;
    }

    private void loadAuth(GoogleAccountCredential credential) {
        // The saved name may be null, which leaves the credential with no account and the adapter
        // unmounted.
        String accountName =
                PreferencesManager.getInstance().getGoogleDriveAccountName();
        credential.setSelectedAccountName(accountName);
    }

    private boolean chooseAccount(String id, Activity activity, MemorySource memorySource,
                               ISDCallback<MountedSourceEvent> callback) {
        // Needs the GET_ACCOUNTS permission. Without it the mount fails with the mounting error
        // and no picker is offered.
        if (ContextCompat
                .checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            String accountName = PreferencesManager.getInstance()
                    .getGoogleDriveAccountName();
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
                // The credential keeps a null name when the saved account is no longer on the
                // device, so the stale saved name is cleared and the next level shows the picker.
                if (mCredential.getSelectedAccountName() == null) {
                    PreferencesManager.getInstance().setGoogleDriveAccountName(null);
                }
                // This recursion ends after one more level. Either the account now resolves and
                // checkAuthorizations returns true, or the name is null and the next call takes
                // the picker branch. The result is passed back, so mount sends the success event.
                return checkAuthorizations(id, activity, memorySource, callback);
            } else {
                // With no saved account, the error carries the credential's account-picker intent
                // and request code 1000. The caller starts it, and onActivityResult continues the
                // mount.
                callback.onError(ErrorFactory.getInstance()
                        .getNeedsAuthorizationError(mCredential.newChooseAccountIntent(),
                                1000));
            }
        } else {
            callback.onError(new Error(activity.getResources().getString(R.string.error_mounting), id, memorySource));
        }
        return false;
    }

    @Override
    public void downloadFile(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata,
                             final java.io.File destinationFile,
                             IProgressListener progressListener,
                             ISDCallback<IFileMetadata> callback) {
        if (!isMounted()) {
            Timber.d(
                    TAG + "Error:downloadFile device not mounted fileMetadata:%s fileName:%s",
                    fileMetadata.getUri(), destinationFile.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
            return;
        }if (asyncTask.isCancelled()) {
            return;
        }

        try {
            // Google Docs files are copied from their local export in 1 KB chunks, reporting
            // progress against the export's length. A 3000-byte export reports 1024, 2048 and then
            // 3000.
            if (fileMetadata.isGoogleDoc()) {
                java.io.File temp = AdapterUtils.getInstance().getFile(this, fileMetadata);

                if (temp.exists()) {
                    InputStream in = new FileInputStream(temp);
                    OutputStream out = new FileOutputStream(destinationFile);
                    long read = 0;
                    try {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            if (!asyncTask.isCancelled()) {
                                out.write(buf, 0, len);
                                read = read + len;
                                progressListener.onProgressChange(read, temp.length());
                            } else {

                                out.flush();

                                out.close();
                                in.close();
                                break;
                            }
                        }
                        callback.onSuccess(fileMetadata);
                    } finally {
                        out.close();
                        in.close();
                    }
                } else {
                    // No export on disk means no data to give, so the download error is reported.
                    Timber.d(
                            TAG
                                    + "Error:downloadFile isGoogleDoc and temp null fileMetadata:%s fileName:%s",
                            fileMetadata.getUri(), destinationFile.getAbsolutePath());
                    callback.onError(
                            ErrorFactory.getInstance().getFileDownloadGenericError(null));
                }
            } else {
                Drive.Files.Get getRequest = getDriveService().files().get(getId(fileMetadata));
                MediaHttpDownloader mediaHttpDownloader = getRequest.getMediaHttpDownloader();
                // Progress is measured against the metadata size, and a 0 report is sent before
                // the transfer so listeners start from zero.
                GoogleDriveProgressListener googleDriveProgressListener =
                        new GoogleDriveProgressListener(fileMetadata.getSize(), progressListener,
                                asyncTask);
                mediaHttpDownloader.setProgressListener(googleDriveProgressListener);
                if (!asyncTask.isCancelled()) {
                    progressListener.onProgressChange(0, fileMetadata.getSize());
                    // Drive media is written straight into destinationFile through a stream opened
                    // here for the call.
                    getRequest.executeMediaAndDownloadTo(new FileOutputStream(destinationFile));
                    callback.onSuccess(fileMetadata);
                }
            }
        } catch (IOException e) {
            if (!asyncTask.isCancelled()) {
                Timber.e(e, e.getMessage());

                e.printStackTrace();
                callback
                        .onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
            }
        }
    }

    /**
     * Moves a Drive file to another adapter in three steps: download to destinationFile, upload
     * through AdapterUtils to the destination adapter, then delete from Drive. The source is
     * deleted only after the upload reports success.
     */
    @Override
    public void downloadUploadDeleteFile(AdvancedAsyncTask asyncTask, final AppCompatActivity appCompatActivity, final IFileMetadata fileMetadata,
                                         final IFileMetadata mDestinationFileMetadata, final IAdapter mDestinationAdapter,
                                         final java.io.File destinationFile,
                                         IProgressListener downLoadProgressListener,
                                         final IProgressListener uploadLoadProgressListener,
                                         final ISDCallback<IFileMetadata> callback) {
        if (!isMounted()) {
            Timber.d(
                    TAG + "Error:downloadFile device not mounted fileMetadata:%s fileName:%s",
                    fileMetadata.getUri(), destinationFile.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
            return;
        }if (asyncTask.isCancelled()) {
            return;
        }

        try {
            if (fileMetadata.isGoogleDoc()) {
                java.io.File temp = AdapterUtils.getInstance().getFile(this, fileMetadata);

                if (temp.exists()) {
                    InputStream in = new FileInputStream(temp);
                    OutputStream out = new FileOutputStream(destinationFile);
                    long read = 0;
                    try {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            if (!asyncTask.isCancelled()) {
                                out.write(buf, 0, len);
                                read = read + len;
                                downLoadProgressListener.onProgressChange(read, temp.length());

                            } else {

                                out.flush();

                                out.close();
                                in.close();
                                break;
                            }
                        }

                        // The upload runs only after the local copy is complete. A failed upload
                        // leaves the Drive file alone and reports the upload error, whatever the
                        // error from the destination was.
                        AdapterUtils.getInstance()
                                .uploadFile(asyncTask, mDestinationAdapter, fileMetadata, mDestinationFileMetadata,
                                        destinationFile, appCompatActivity, uploadLoadProgressListener,
                                        new ISDCallback<IFileMetadata>() {
                                            @Override
                                            public void onSuccess(IFileMetadata response) {
                                                try {
                                                    // The delete happens inside the upload callback. If
                                                    // it fails, the file exists in both places and the
                                                    // caller gets the deletion error.
                                                    getDriveService().files().delete(getId(fileMetadata)).execute();
                                                    callback.onSuccess(response);
                                                } catch (Exception e) {
                                                    callback
                                                            .onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
                                                }
                                            }

                                            @Override
                                            public void onError(Error error) {
                                                callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                                            }
                                        });


                    } finally {
                        out.close();
                        in.close();
                    }
                } else {
                    Timber.d(
                            TAG
                                    + "Error:downloadFile isGoogleDoc and temp null fileMetadata:%s fileName:%s",
                            fileMetadata.getUri(), destinationFile.getAbsolutePath());
                    callback.onError(
                            ErrorFactory.getInstance().getFileDownloadGenericError(null));
                }
            } else {
                Drive.Files.Get getRequest = getDriveService().files().get(getId(fileMetadata));
                MediaHttpDownloader mediaHttpDownloader = getRequest.getMediaHttpDownloader();
                GoogleDriveProgressListener googleDriveProgressListener =
                        new GoogleDriveProgressListener(fileMetadata.getSize(), downLoadProgressListener,
                                asyncTask);
                mediaHttpDownloader.setProgressListener(googleDriveProgressListener);
                if (!asyncTask.isCancelled()) {


                    downLoadProgressListener.onProgressChange(0, fileMetadata.getSize());
                    getRequest.executeMediaAndDownloadTo(new FileOutputStream(destinationFile));
                    // Same three steps for ordinary files, except the success event carries the
                    // source metadata rather than the destination's response.
                    AdapterUtils.getInstance()
                            .uploadFile(asyncTask, mDestinationAdapter, fileMetadata, mDestinationFileMetadata,
                                    destinationFile, appCompatActivity, uploadLoadProgressListener,
                                    new ISDCallback<IFileMetadata>() {
                                        @Override
                                        public void onSuccess(IFileMetadata response) {
                                            try {
                                                getDriveService().files().delete(getId(fileMetadata)).execute();

                                                callback.onSuccess(fileMetadata);
                                            } catch (Exception e) {
                                                callback
                                                        .onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
                                            }
                                        }

                                        @Override
                                        public void onError(Error error) {
                                            callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                                        }
                                    });

                }
            }
        } catch (IOException e) {
            if (!asyncTask.isCancelled()) {
                Timber.e(e, e.getMessage());

                e.printStackTrace();
                callback
                        .onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
            }
        }
    }

    /**
     * IO failures go through handleException so consent errors can be parked and answered; any
     * other exception is wrapped and sent straight to the job's own handler, skipping the consent
     * check.
     */
    private void executeJob(GoogleDriveJob job, boolean enqueueJob) {
        try {
            job.execute();
        } catch (IOException e) {
            Timber.e(e, e.getMessage());

            handleException(job, job.getCallback(), e, enqueueJob);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            job.handleException(new IOException(e));
        }
    }

    /**
     * A UserRecoverableAuthIOException carries Drive's consent intent. It is sent with request
     * code 1001, and when enqueueJob is true the job is parked for onActivityResult to rerun.
     * Every other IO failure is mapped by the job itself.
     */
    private void handleException(GoogleDriveJob job, ISDCallback callback, IOException e,
                                 boolean enqueueJob) {
        Timber.e(e, e.getMessage());
        e.printStackTrace();
        if (e instanceof UserRecoverableAuthIOException) {
            if (enqueueJob) {
                mEnqueuedJob = job;
            }
            callback.onError(ErrorFactory.getInstance().getNeedsAuthorizationError(
                    ((UserRecoverableAuthIOException) e).getIntent(), 1001));
        } else {
            job.handleException(e);
        }
    }

    private File retrieveFile(String externalId) throws IOException {
        // Full default field mask, for callers that pass the result on to createFileMetadata.
        return getDriveService().files().get(externalId)
                .setFields(FILES_DEFAULT_FIELDS).execute();
    }

    private Drive getDriveService() {
        // Built on first use and then reused. mCredential is both the builder's initializer and
        // applied again in the custom initializer, which replaces the builder's, so every request
        // carries the account's token.
        if (mDriveService == null) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mDriveService = new Drive.Builder(transport, jsonFactory, mCredential)
                    .setHttpRequestInitializer(new HttpRequestInitializer() {
                        @Override
                        public void initialize(HttpRequest httpRequest) throws IOException {
                            mCredential.initialize(httpRequest);
                            // Both connect and read timeouts are 18,000,000 ms, which is five
                            // hours.
                            httpRequest.setConnectTimeout(18000000);
                            httpRequest.setReadTimeout(18000000);
                        }
                    }).setRootUrl(AppPreferences.getInstance().getServiceUrl("googleapis_url", Drive.DEFAULT_ROOT_URL))
                    .setApplicationName(BaseApp.getContext().getString(R.string.app_name)).build();

        }
        return mDriveService;
    }

    private File retrieveFile(IFileMetadata parentMetadata, String title) throws IOException {

        // escape backslashes and quotes for the Drive query string
        String formatedTitle = title.replace("\\", "\\\\").replace("\'","\\\'");
        // Searches direct, untrashed children of the parent by exact name. A title O'Neil is sent
        // as name='O\'Neil'. Drive allows duplicate names, and this returns the first match, or
        // null when there is none.
        Drive.Files.List getRequest = getDriveService().files().list()
                .setQ("'" + getId(parentMetadata) + "' in parents and name='" + formatedTitle + "' and trashed=false")
                .setFields("files(" + FILES_DEFAULT_FIELDS + ")");

        FileList fileList = getRequest.execute();
        List<File> files = fileList.getFiles();
        if ((files != null) && !files.isEmpty()) {
            return files.get(0);
        }
        return null;
    }

    private List<File> retrieveAllFiles(IFileMetadata parentFileMetadata)
            throws IOException, IllegalArgumentException, SecurityException {
        List<File> result = new ArrayList<File>();
        Drive.Files.List request = getDriveService().files().list()
                .setQ("'" + getId(parentFileMetadata) + "' in parents and trashed=false")
                .setFields("nextPageToken, files(" + FILES_DEFAULT_FIELDS + ")");

        // Each page's nextPageToken is fed into the same request. The loop stops on a null or
        // empty token, so a single page runs once.
        do {
            FileList files = request.execute();
            result.addAll(files.getFiles());
            request.setPageToken(files.getNextPageToken());
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        return result;
    }

    private File retrieveFile(String externalId, List<String> extraFields) throws IOException {
        // The returned File holds only the requested fields, which is enough for the thumbnail,
        // parent and link look-ups but not for createFileMetadata.
        return getDriveService().files().get(externalId)
                .setFields(TextUtils.join(", ", extraFields)).execute();
    }

    private IFileMetadata createFileMetadata(Uri fileMetadataUri, File file)
            throws IOException, SecurityException {
        // The Uri is the scheme, the parent's path and the item's name: parent path /Photos and
        // name a.jpg give googledrive:/Photos/a.jpg.
        Uri uri = new Uri.Builder().scheme(getScheme()).path(fileMetadataUri.getPath())
                .appendPath(file.getName()).build();
        String title = file.getName();
        Long size = file.getSize();
        String locationName = null;
        // Without image location data, latitude and longitude stay at -1.0 and isGPS false; with
        // it, LocationNamer turns the position into a place name.
        double lat = -1.00D, lng = -1.00D;
        boolean isGPS = false;
        if (file.getImageMediaMetadata() != null && file.getImageMediaMetadata().getLocation() != null) {
            File.ImageMediaMetadata.Location loc = file.getImageMediaMetadata().getLocation();
            lat = loc.getLatitude();
            lng = loc.getLongitude();
            isGPS = true;
            LocationNamer gpsUtils = new LocationNamer();
            locationName = gpsUtils.reverseGeocode(lat, lng);
        }
        // Native Google document, sheet, slides and drawing files are exported through getMimeType
        // to docx, xlsx, pptx or PDF, and the Uri takes the exported name: sheet "Budget" becomes
        // Budget.xlsx. Every call re-exports, so listing a folder with N such files performs N
        // export downloads.
        if (file.getMimeType().equalsIgnoreCase("application/vnd.google-apps.document") ||
                file.getMimeType().equalsIgnoreCase("application/vnd.google-apps.spreadsheet") ||
                file.getMimeType().equalsIgnoreCase("application/vnd.google-apps.presentation") ||
                file.getMimeType().equalsIgnoreCase("application/vnd.google-apps.drawing")) {
            String fileName = title;
            switch (file.getMimeType()) {
            case "application/vnd.google-apps.document":
                fileName += ".docx";
                break;
            case "application/vnd.google-apps.spreadsheet":
                fileName += ".xlsx";
                break;
            case "application/vnd.google-apps.presentation":
                fileName += ".pptx";
                break;
            case "application/vnd.google-apps.drawing":
                fileName += ".pdf";
                break;
            }
            try {
                java.io.File temp =
                        AdapterUtils.getInstance().getTempFile(this, file.getId(), fileName);
                Timber.d(TAG + "%s temp file", fileMetadataUri.getPath() + fileName);
                if (!temp.exists()) {
                    temp.delete();
                }
                OutputStream outputStream = new FileOutputStream(temp);
                Drive.Files.Export export =
                        getDriveService().files().export(file.getId(), getMimeType(file));
                export.executeMediaAndDownloadTo(outputStream);
                if (outputStream != null) {
                    outputStream.close();
                }
                // Drive reports no size for these files, so the export's length on disk is used
                // instead.
                if (size == null) {
                    size = temp.length();
                }

                uri = new Uri.Builder().scheme(getScheme()).path(fileMetadataUri.getPath())
                        .appendPath(fileName).build();

                long createDate = 0;
                DateTime dateTime = file.getCreatedTime();
                if (dateTime != null) {
                    createDate = dateTime.getValue();
                }

                long lastModifiedDate = 0;
                dateTime = file.getModifiedTime();
                if (dateTime != null) {
                    lastModifiedDate = dateTime.getValue();
                }

                FileType fileType = getFileType(file);

                // The true argument marks the item as a Google Docs file, which routes later reads
                // to the local export. A failed export falls through to ordinary metadata, which
                // carries false.
                return new FileMetadata(uri, title, size, createDate, lastModifiedDate, 0,
                        fileType, DataManager.getInstance().isFavorite(uri),
                        file.getId(), true, locationName, lat, lng, isGPS);
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            }
        }

        // Folders and other items without a size get 0, so size sums in getSizeInfo can add them
        // safely.
        if (size == null) {
            size = 0L;
        }

        long createDate = 0;
        DateTime dateTime = file.getCreatedTime();
        if (dateTime != null) {
            createDate = dateTime.getValue();
        }

        long lastModifiedDate = 0;
        dateTime = file.getModifiedTime();
        if (dateTime != null) {
            lastModifiedDate = dateTime.getValue();
        }

        FileType fileType = getFileType(file);

        return new FileMetadata(uri, file.getName(), size, createDate, lastModifiedDate, 0,
                fileType, DataManager.getInstance().isFavorite(uri),
                file.getId(), false, null);
    }

    private FileType getFileType(File file) {
        String mimeType = file.getMimeType();
        // Drive's own MIME types are checked first, and vCard counts as a document. Everything
        // else, including Google drawings, is classified by the file extension through
        // FileType.fromExtension.
        if (mimeType.equalsIgnoreCase("application/vnd.google-apps.audio")) {
            return FileType.AUDIO;
        } else if (mimeType.equalsIgnoreCase("application/vnd.google-apps.document") ||
                mimeType.equalsIgnoreCase("application/vnd.google-apps.spreadsheet") ||
                mimeType.equalsIgnoreCase("application/vnd.google-apps.presentation")) {
            return FileType.DOCUMENTS;
        } else if (mimeType.equalsIgnoreCase("application/vnd.google-apps.folder")) {
            return FileType.FOLDER;
        } else if (mimeType.equalsIgnoreCase("application/vnd.google-apps.photo")) {
            return FileType.IMAGE;
        } else if (mimeType.equalsIgnoreCase("application/vnd.google-apps.video")) {
            return FileType.VIDEO;
        } else if (mimeType.equalsIgnoreCase("text/x-vcard")) {
            return FileType.DOCUMENTS;
        }
        return FileType.fromExtension(file.getFileExtension());
    }

    private String getMimeType(File file) {
        String mimeType = file.getMimeType();
        // Maps each Google-native type that createFileMetadata exports to its export format; any
        // other type gets text/plain.
        switch (mimeType) {
        case "application/vnd.google-apps.document":
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        case "application/vnd.google-apps.spreadsheet":
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        case "application/vnd.google-apps.presentation":
            return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        case "application/vnd.google-apps.drawing":
            return "application/pdf";
        default:
            return "text/plain";
        }
    }

    private String fetchToken(Account mAccount, String mScope, GoogleDriveJob job, ISDCallback callback) throws IOException {
        try {
            // A GoogleAuthException is handed to handleUserProfileException, which reports it, and
            // null is returned. GetUserProfileJob then skips its request, so no second callback
            // follows. IO failures propagate to executeJob.
            return GoogleAuthUtil.getToken(activity, mAccount, mScope);
        } catch (GoogleAuthException e) {
            Timber.e(e, e.getMessage());
            handleUserProfileException(job, callback, e);
        }
        return null;
    }

    private String readResponse(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int len = 0;
        // Reads 2 KB at a time until read returns -1 and decodes the whole body as UTF-8.
        while ((len = is.read(data, 0, data.length)) >= 0) {
            bo.write(data, 0, len);
        }
        return new String(bo.toByteArray(), "UTF-8");
    }

    private void handleUserProfileException(GoogleDriveJob job, ISDCallback callback, GoogleAuthException e) {
        Timber.e(e, e.getMessage());
        e.printStackTrace();
        // A recoverable token error always parks the job, whatever the enqueue flag, and asks for
        // consent with request code 1002. Other token errors go straight to the callback with
        // their message.
        if (e instanceof UserRecoverableAuthException) {
            mEnqueuedJob = job;
            callback.onError(ErrorFactory.getInstance().getNeedsAuthorizationError(
                    ((UserRecoverableAuthException) e).getIntent(), 1002));
        } else {
            callback.onError(new Error(e.getMessage()));
        }
    }

    private File copyFile(IFileMetadata file, IFileMetadata destination, AdvancedAsyncTask asyncTask)
            throws IOException {
        File copyFile = null;
        // Folders are rebuilt by copyDirectory. Files use Drive's server-side copy into the
        // destination, keeping the name. When cancelled first, nothing is copied and null is
        // returned.
        if (file.getType() == FileType.FOLDER) {
            copyFile = copyDirectory(file, destination, asyncTask);
        } else {
            File fileMetadata = new File();
            fileMetadata.setParents(Collections.singletonList(getId(destination)));
            if (!asyncTask.isCancelled()) {
                copyFile = getDriveService().files()
                        .copy(getId(file), fileMetadata)
                        .setFields(FILES_DEFAULT_FIELDS)
                        .execute();
            }
        }
        return copyFile;
    }

    /**
     * Creates a folder of the same name under the destination, then copies each source child into
     * it, recursing into sub-folders. Each child's metadata keeps its source Drive id, so the copy
     * reads from the source, but its Uri sits under the new folder.
     */
    private File copyDirectory(IFileMetadata fileArgs, IFileMetadata destinationArgs, AdvancedAsyncTask asyncTask) throws IOException {
        File fileMetadata = new File();
        fileMetadata.setName(fileArgs.getName());
        fileMetadata.setMimeType("application/vnd.google-apps.folder");
        fileMetadata.setParents(Collections.singletonList(getId(destinationArgs)));
        File directory = fileMetadata;
        // When cancelled before creation, the unsent local File is returned. Cancellation during
        // the loop returns the new folder holding only the children copied so far.
        if (!asyncTask.isCancelled()) {
            directory = getDriveService().files().create(fileMetadata)
                    .setFields(FILES_DEFAULT_FIELDS)
                    .execute();
            IFileMetadata destinationFileMetadata = createFileMetadata(destinationArgs.getUri(), directory);

            for (File file : retrieveAllFiles(fileArgs)) {
                if (!asyncTask.isCancelled()) {
                    IFileMetadata childMetadata = createFileMetadata(
                            destinationFileMetadata.getUri(), file);
                    copyFile(childMetadata, destinationFileMetadata, asyncTask);
                } else {
                    return directory;
                }
            }
        }
        return directory;
    }


    /**
     * Same depth-first walk as listAllChildren, without the starting item. A failure ends the walk
     * with the items gathered so far and is not logged.
     */
    private List<IFileMetadata> getAllFolderChildren(IFileMetadata fileMetadata) {

        ArrayList<IFileMetadata> files = new ArrayList<>();
        try {
            for (File file : retrieveAllFiles(fileMetadata)) {
                IFileMetadata parentMetadata = createFileMetadata(fileMetadata.getUri(), file);
                files.add(parentMetadata);
                FileType fileType = getFileType(file);

                if (fileType == FileType.FOLDER) {
                    List<IFileMetadata> children = getAllFolderChildren(parentMetadata);
                    files.addAll(children);
                }
            }
        } catch (Exception e) {
        }


        return files;
    }

    /**
     * Fetches the account's profile JSON with a token for SCOPE and passes the raw body to the
     * callback. A non-200 status goes to this job's handleException, which reports the
     * permission-required error.
     */
    private class GetUserProfileJob extends GoogleDriveJob {

        public GetUserProfileJob(ISDCallback callback) {
            super(callback);
        }

        @Override
        public void execute() throws IOException {
            Account mAccount = mCredential.getSelectedAccount();
            String token = fetchToken(mAccount, SCOPE, this, getCallback());
            if (!TextUtils.isEmpty(token)) {
                String GET_URL =
                        AppPreferences.getInstance().getServiceUrl("googleapis_url", "https://www.googleapis.com/")
                                + "oauth2/v1/userinfo?access_token=" + token;
                URL url = new URL(GET_URL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                final int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    final String GOOGLE_USER_DATA = readResponse(in);
                    in.close();
                    mCallback.onSuccess(GOOGLE_USER_DATA);
                } else {
                    handleException(new IOException("Server returned the following error code: " + responseCode));
                }
            }
        }


        @Override
        public void handleException(IOException e) {
            mCallback.onError(new Error(
                BaseApp.getContext().getResources().getString(R.string.error_google_drive_permission_reqd), id, memorySource));

        }

    }

    /**
     * Base of the work units run through executeJob. Each holds one callback, and handleException
     * maps failures that are not consent errors into that callback.
     */
    private abstract class GoogleDriveJob implements IThrowableJob {

        protected final ISDCallback mCallback;

        public GoogleDriveJob(ISDCallback callback) {
            mCallback = callback;
        }

        public ISDCallback getCallback() {
            return mCallback;
        }

        public abstract void handleException(IOException e);
    }

    /**
     * Reading the root metadata is the first real Drive call after the account is chosen, so a
     * consent requirement shows up here; its success hands the root File to the callback.
     */
    private class FirstAuthJob extends GoogleDriveJob {

        public FirstAuthJob(ISDCallback callback) {
            super(callback);
        }

        @Override
        public void execute() throws IOException {
            File file = retrieveFile("root");
            mCallback.onSuccess(file);
        }


        @Override
        public void handleException(IOException e) {
            mCallback.onError(new Error(
                BaseApp.getContext().getResources().getString(R.string.error_google_drive_permission_reqd), id, memorySource));
        }

    }


    /**
     * Lists only the direct children of one folder and sends them as one ArrayList of metadata.
     * Each Google Docs child triggers an export inside createFileMetadata.
     */
    private class ListFilesJob extends GoogleDriveJob {

        private final IFileMetadata mFileMetadata;

        public ListFilesJob(IFileMetadata fileMetadata, ISDCallback callback) {
            super(callback);
            mFileMetadata = fileMetadata;
        }

        @Override
        public void execute() throws IOException, IllegalArgumentException, SecurityException {
            if (!isMounted()) {
                mCallback
                        .onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
            } else {
                ArrayList<IFileMetadata> files = new ArrayList<>();
                for (File file : retrieveAllFiles(mFileMetadata)) {
                    files.add(createFileMetadata(mFileMetadata.getUri(), file));
                }

                mCallback.onSuccess(files);
            }
        }

        @Override
        public void handleException(IOException e) {
            // Network state decides the error: no network gives the network error, otherwise the
            // generic listing error is sent.
            if (!SystemUtils.getInstance().isNetworkAvailable()) {
                mCallback.onError(ErrorFactory.getInstance().getNetWorkError());
            } else {
                mCallback.onError(ErrorFactory.getInstance().getListFilesGenericError());
            }
        }

    }

    /**
     * Converts Google media upload and download progress into IProgressListener calls against a
     * caller-given total. Only the in-progress state is reported, and reports stop once the task
     * is cancelled; the transfer itself keeps running.
     */
    private class GoogleDriveProgressListener
            implements MediaHttpDownloaderProgressListener, MediaHttpUploaderProgressListener {

        private final long mTotalBytes;
        private final IProgressListener mProgressListener;
        private final AdvancedAsyncTask advancedAsyncTask;

        GoogleDriveProgressListener(long totalBytes, IProgressListener progressListener,
                                    AdvancedAsyncTask advancedAsyncTask) {
            mTotalBytes = totalBytes;
            mProgressListener = progressListener;
            this.advancedAsyncTask = advancedAsyncTask;
        }

        @Override
        public void progressChanged(MediaHttpUploader uploader) throws IOException {
            if (uploader != null) {
                if (!advancedAsyncTask.isCancelled()) {
                    // Start and completion states are ignored, so a finished upload sends no final
                    // 100% report from here.
                    switch (uploader.getUploadState()) {
                    case MEDIA_IN_PROGRESS:

                        mProgressListener
                                .onProgressChange(uploader.getNumBytesUploaded(), mTotalBytes);
                        break;
                    default:
                    }

                }
            }
        }

        @Override
        public void progressChanged(MediaHttpDownloader downloader) throws IOException {
            if (downloader != null) {
                if (!(advancedAsyncTask.isCancelled())) {
                    // Same rule as for uploads, using bytes downloaded against the metadata size
                    // the caller passed in.
                    switch (downloader.getDownloadState()) {
                    case MEDIA_IN_PROGRESS:
                        mProgressListener
                                .onProgressChange(downloader.getNumBytesDownloaded(), mTotalBytes);
                        break;
                    default:
                    }
                }
            }
        }

    }

}
