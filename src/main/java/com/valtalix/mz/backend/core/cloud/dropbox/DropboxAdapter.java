/*
 * Exposes a Dropbox account as one storage source for the app's file browser. It turns Dropbox API
 * v2 calls into the app's IFileMetadata values and reports each outcome through an ISDCallback.
 * One DbxClientV2, built by init from a saved or newly obtained OAuth2 token, is shared by the
 * operations, and most public operations that reach Dropbox first check isMounted. Mounting takes
 * two steps: mount stores the pending callback, id and source and starts OAuth2, then
 * onActivityResult hands them to handleLoginTry, which saves the token and builds the client.
 * Listings page through cursors with listAllEntries and convert entries through
 * createFolderMetadata or createFileMetadata, while uploads choose a single request or an 8 MiB
 * chunked session by size.
 */
package com.valtalix.mz.backend.core.cloud.dropbox;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RetryException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GpsCoordinates;
import com.dropbox.core.v2.files.ListFolderBuilder;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.MediaInfo;
import com.dropbox.core.v2.files.MediaMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.RelocationResult;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.UploadSessionLookupErrorException;
import com.dropbox.core.v2.files.UploadUploader;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.sharing.ListSharedLinksResult;
import com.dropbox.core.v2.sharing.SharedLinkMetadata;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.Name;
import com.dropbox.core.v2.users.SpaceUsage;
import app.backup2.AppPreferences;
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
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.model.MountedInformation;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import app.storage.LocationNamer;
import com.valtalix.mz.utils.AdapterUtils;
import com.valtalix.mz.utils.ContactUtils;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import timber.log.Timber;

/**
 * Implements both the listing and the downloading adapter contracts, so one instance serves
 * browsing, transfers, sharing and storage queries for the Dropbox source.
 */
public class DropboxAdapter implements IListableAdapter, IFileDownloaderAdapter {

    /**
     * Prefixed onto debug log messages; getCanonicalName gives the fully qualified class name.
     */
    private final String TAG = DropboxAdapter.class.getCanonicalName();
    public static final String SCHEME = "dropbox";
    /**
     * Twelve hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000, returned by getStaleTime.
     */
    private static final long STALE_TIME = 12 * 60 * 60 * 1000;
    /**
     * Together with memorySource and mMountedCallback, holds a pending mount: mount sets all three
     * and onActivityResult clears them before finishing the login.
     */
    private String id;
    private MemorySource memorySource;
    /**
     * Shared API client, null until init runs with a token and again after unmount; listing loops
     * check it so an unmount part way through stops further work.
     */
    private DbxClientV2 mDbxClient;
    private ISDCallback<MountedSourceEvent> mMountedCallback;
    /**
     * The OAuth2 token behind mDbxClient; isMounted also requires it to be non-empty.
     */
    private String accessToken;

    /**
     * Restores a session on construction, so an adapter created after a past login is mounted at
     * once; with no token anywhere, the client stays null and isMounted is false.
     */
    public DropboxAdapter() {
        // A token saved in preferences takes priority over one held by the Dropbox auth flow.
        accessToken = PreferencesManager.getInstance().getDropboxAccessToken();
        if (accessToken == null) {
            // Falls back to a token the OAuth2 flow may have produced; it is saved so later
            // instances find it in preferences.
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                PreferencesManager.getInstance().setDropboxAccessToken(accessToken);
                init(accessToken);
            }
        } else {
            init(accessToken);
        }
    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public InputStream getInputStream(IFileMetadata fileMetadata) {
        InputStream inputStream = null;
        try {
            DbxDownloader<FileMetadata> downloader = mDbxClient.files().download(fileMetadata.getUri().getPath(), fileMetadata.getExternalId());
            inputStream = downloader.getInputStream();

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        return inputStream;
    }

    @Override
    public void listFiles(IFileMetadata fileMetadata, ISDCallback callback) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:listFiles device not mounted fileMetadata:%s ", fileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else {
            try {
                // Dropbox addresses the root folder as the empty string, so a path of "/" is sent
                // as ""; any other path, e.g. "/Photos", is passed unchanged.
                String mPath = fileMetadata.getUri().getPath().equalsIgnoreCase(File.separator) ? "" : fileMetadata.getUri().getPath();
                ListFolderBuilder listFolderBuilder = mDbxClient.files().listFolderBuilder(mPath);
                // Media info is requested so createFileMetadata can read GPS coordinates for
                // images in this listing.
                listFolderBuilder.withIncludeMediaInfo(true);
                // Only direct children are fetched; listAllEntries then follows the cursor through
                // any further pages.
                ListFolderResult mFolderResult = listFolderBuilder.withRecursive(false).start();
                if (mFolderResult != null && mFolderResult.getEntries() != null) {
                    ArrayList<IFileMetadata> files = new ArrayList<>();
                    for (Metadata metadata : listAllEntries(mFolderResult)) {
                        // An unmount during the loop nulls the client; breaking here still reports
                        // the entries built so far through onSuccess below.
                        if (mDbxClient == null) {
                            break;
                        }
                        if (metadata instanceof FolderMetadata) {
                            IFileMetadata folderMetadata = createFolderMetadata((FolderMetadata) metadata);
                            // A folder equal to the input metadata is skipped, so the folder being
                            // listed never appears among its own children.
                            if (!folderMetadata.equals(fileMetadata)) {
                                files.add(folderMetadata);
                            }
                        } else {
                            if (metadata instanceof FileMetadata) {
                                files.add(createFileMetadata((FileMetadata) metadata));
                            }
                        }
                    }
                    callback.onSuccess(files);
                } else {
                    Timber.d("Path %s", fileMetadata.getUri().getPath());
                }
            } catch (DbxException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                // The error is chosen by connectivity: no network gives the network error,
                // otherwise the generic listing error is reported.
                if (!SystemUtils.getInstance().isNetworkAvailable()) {
                    callback.onError(ErrorFactory.getInstance().getNetWorkError());
                } else {
                    callback.onError(ErrorFactory.getInstance().getListFilesGenericError());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Acts only when a mount is pending; the pending values are copied and the fields cleared
        // first, so a repeated result cannot finish the same mount twice.
        if (mMountedCallback != null) {
            ISDCallback<MountedSourceEvent> tempCallback = mMountedCallback;
            String tempId = id;
            MemorySource tempMemorySource = memorySource;
            mMountedCallback = null;
            id = null;
            memorySource = null;

            handleLoginTry(tempCallback, tempId, tempMemorySource);
        }
    }

    @Override
    public long getStaleTime() {
        return STALE_TIME;
    }

    @Override
    public boolean isMounted() {
        // Mounted means a client exists, its users route is available and a non-empty token is
        // held; unmount clears the client and token, so it turns false at once.
        return mDbxClient != null && mDbxClient.users() != null && !TextUtils.isEmpty(accessToken);
    }

    @Override
    public String getId(IFileMetadata fileMetadata) {
        // The id is the decimal hash of the path string, so it changes when a file is renamed or
        // moved; for "/a" it is 47 * 31 + 97 = 1554, giving "1554".
        return String.valueOf(fileMetadata.getUri().getPath().hashCode());
    }

    @Override
    public boolean requiresInternetConnection() {
        return true;
    }

    @Override
    public Uri getThumbnailFileUri(IFileMetadata fileMetadata) {
        // Thumbnails are keyed by the file's own dropbox: Uri; getThumbnailStream fetches them
        // from that path.
        return fileMetadata.getUri();
    }

    @Override
    public Uri getThumbnailExternalFileUri(IFileMetadata fileMetadata) {
        return null;
    }

    @Override
    public void getThumbnail(Uri fileMetadataUri, OutputStream outputStream) {

    }

    @Override
    public InputStream getThumbnailStream(IFileMetadata fileMetadata) {
        InputStream inputStream = null;
        try {
            // Asks Dropbox to render a JPEG in the W1024H768 size class and returns the response
            // body; on a DbxException the result is null.
            DbxDownloader<FileMetadata> downloader = mDbxClient.files().getThumbnailBuilder(fileMetadata.getUri().getPath()).withFormat(ThumbnailFormat.JPEG).withSize(ThumbnailSize.W1024H768).start();
            inputStream = downloader.getInputStream();
        } catch (DbxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        return inputStream;
    }

    @Override
    public void mount(String id, Activity activity, MemorySource memorySource, final ISDCallback<MountedSourceEvent> eventISDCallback) {
        try {
            // The callback, id and source are stored before authentication starts so
            // onActivityResult can finish the mount when the OAuth2 flow returns.
            mMountedCallback = eventISDCallback;
            this.id = id;
            this.memorySource = memorySource;
            // Launches the Dropbox OAuth2 flow from the given activity; the token it produces is
            // read later by Auth.getOAuth2Token in handleLoginTry.
            Auth.startOAuth2Authentication(activity, "YOUR_DROPBOX_APP_KEY");
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            // A failure to launch the flow is reported at once as the mounting error, carrying the
            // same id and source.
            eventISDCallback.onError(new Error(BaseApp.getContext().getResources().getString(R.string.error_mounting), id, memorySource));
        }
    }

    @Override
    public void getMemoryInformation(String id, ISDCallback<MemoryInformationEvent> callback) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:getMemoryInformation device not mounted ");
            callback.onError(new Error(BaseApp.getContext().getString(R.string.error_source_not_connected), id));
        } else {
            try {
                // A network request; the used byte count and the allocation are passed on as
                // MemoryInformation.
                SpaceUsage spaceUsage = mDbxClient.users().getSpaceUsage();
                // Only the individual allocation is read. Any exception other than DbxException,
                // such as an allocation with no individual value, is logged and reported as an
                // error.
                callback.onSuccess(new MemoryInformationEvent(id, new MemoryInformation(spaceUsage.getUsed(), spaceUsage.getAllocation().getIndividualValue().getAllocated())));
            } catch (DbxException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(new Error(BaseApp.getContext().getString(R.string.error_memory_info), id));
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(new Error(BaseApp.getContext().getString(R.string.error_memory_info), id));
            }
        }
    }

    @Override
    public void unmount(ISDCallback<Void> callback) {
        // The saved token is cleared so a later constructor does not find it in preferences, and
        // the client and token fields are dropped so isMounted turns false.
        PreferencesManager.getInstance().setDropboxAccessToken(null);
        mDbxClient = null;
        accessToken = null;
        callback.onSuccess(null);
    }

    /**
     * Returns the reported size of one file; getSizeInfo sums these over a folder's direct files.
     */
    public long getTotalFolderSize(FileMetadata metadata) {
        return metadata.getSize();
    }

    /**
     * Collects every entry of a listing by calling listFolderContinue with each cursor until
     * getHasMore is false, appending each page to a copy of the first. The loop also ends if
     * unmount nulls the client, returning only the pages read so far. A DbxException on any page
     * propagates to the caller.
     */
    private List<Metadata> listAllEntries(ListFolderResult result) throws DbxException {
        List<Metadata> entries = new ArrayList<>(result.getEntries());
        while (result.getHasMore() && mDbxClient != null) {
            result = mDbxClient.files().listFolderContinue(result.getCursor());
            entries.addAll(result.getEntries());
        }
        return entries;
    }

    @Override
    public void getSizeInfo(String id, IFileMetadata fileMetadata, ISDCallback<FolderSizeInfoEvent> callback) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:getSizeInfo device not mounted filemetadata %s ", fileMetadata.getUri());
            callback.onError(new Error(BaseApp.getContext().getString(R.string.error_source_not_connected), id, fileMetadata));
        } else {
            // Only direct file children are counted. Subfolder contents are not included in
            // totalSize.
            long totalSize = 0;
            try {
                String mPath = fileMetadata.getUri().getPath().equalsIgnoreCase(File.separator) ? "" : fileMetadata.getUri().getPath();
                // Unlike listFiles, this listing does not ask for media info, since only counts
                // and sizes are needed.
                ListFolderResult mFolderResult = mDbxClient.files().listFolder(mPath);
                if (mFolderResult != null && mFolderResult.getEntries() != null) {
                    long folderCount = 0;
                    long fileCount = 0;
                    for (Metadata metadata : listAllEntries(mFolderResult)) {
                        if (metadata instanceof FolderMetadata) {
                            // Folders add to the count only; a folder holding files of 10, 20 and
                            // 30 bytes plus one subfolder reports totalSize 60, folderCount 1 and
                            // fileCount 3.
                            folderCount++;
                        } else {
                            if (metadata instanceof FileMetadata) {
                                fileCount++;
                                totalSize += getTotalFolderSize((FileMetadata) metadata);
                            }
                        }
                    }
                    callback.onSuccess(new FolderSizeInfoEvent(id, totalSize, folderCount, fileCount));
                } else {
                    Timber.d("Path %s", fileMetadata.getUri().getPath());
                }
            } catch (DbxException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(new Error(BaseApp.getContext().getString(R.string.error_memory_info), id, fileMetadata));
            }
        }
    }

    @Override
    public void getImageResolution(String id, IFileMetadata fileMetadata, ISDCallback<ImageSizeInfoEvent> callback) {
        // No image request is made; width and height are reported as 0 alongside the file's known
        // size.
        long width = 0, height = 0;
        callback.onSuccess(new ImageSizeInfoEvent(id, fileMetadata.getSize(), height, width));
    }

    @Override
    public boolean isDestinationAble() {
        return true;
    }

    @Override
    public List<IFileMetadata> listAllChildren(IFileMetadata fileMetadata) {
        // Returns null when unmounted. Otherwise the input folder comes first, followed by a
        // depth-first, pre-order walk in which each subfolder is followed by all of its contents
        // before the next sibling. A DbxException at the top level ends the walk and the entries
        // collected so far are returned.
        ArrayList<IFileMetadata> files = new ArrayList<>();
        if (!isMounted()) {
            return null;
        } else {
            files.add(fileMetadata);
            try {
                String mPath = fileMetadata.getUri().getPath().equalsIgnoreCase(File.separator) ? "" : fileMetadata.getUri().getPath();
                ListFolderResult mFolderResult = mDbxClient.files().listFolder(mPath);
                if (mFolderResult != null && mFolderResult.getEntries() != null) {
                    for (Metadata metadata : listAllEntries(mFolderResult)) {
                        if (metadata instanceof FolderMetadata) {
                            files.add(createFolderMetadata((FolderMetadata) metadata));
                            // getAllFolderChildren recurses into the subfolder, issuing at least
                            // one listing request per folder in the tree.
                            files.addAll(getAllFolderChildren(metadata));
                        } else {
                            if (metadata instanceof FileMetadata) {
                                files.add(createFileMetadata((FileMetadata) metadata));
                            }
                        }
                    }
                } else {
                    Timber.d("Path %s", fileMetadata.getUri().getPath());
                }
            } catch (DbxException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            }
        }
        return files;
    }

    @Override
    public void copyFile(final AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, final ISDCallback<IFileMetadata> callback, IProgressListener progressListener, AppCompatActivity activity) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:copyFile device not mounted filemetadata %s destinationFileMetadata %s", fileMetadata.getUri(), destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else if (!asyncTask.isCancelled()) {
            try {
                // The target path is derived by AdapterUtils from the source Uri and the
                // destination folder Uri.
                String destinationPath = AdapterUtils.getInstance().getCopyMoveFileUri(fileMetadata.getUri(), destinationFileMetadata.getUri()).getPath();
                //code for resolving copy paste again for same folder
                Metadata metadata = null;
                try {
                    // getMetadata throws when nothing exists at the path; that exception is
                    // ignored, leaving metadata null, which selects the copy below.
                    metadata = mDbxClient.files().getMetadata(destinationPath);
                } catch (DbxException e) {
                }

                // When something already exists at the target, no copy is made and that item's
                // metadata is returned as the result.
                if (metadata == null) {
                    RelocationResult relocationResult = mDbxClient.files().copyV2(fileMetadata.getUri().getPath(), destinationPath);
                    metadata = relocationResult.getMetadata();
                }

                // Results are dropped once the task is cancelled, so a cancelled copy never calls
                // the callback, even though the copy may have happened.
                if (!asyncTask.isCancelled()) {
                    if (metadata instanceof FolderMetadata) {
                        callback.onSuccess(createFolderMetadata((FolderMetadata) metadata));
                    } else {
                        callback.onSuccess(createFileMetadata((FileMetadata) metadata));
                    }
                }
            } catch (DbxException e) {
                if (!asyncTask.isCancelled()) {
                    e.printStackTrace();
                    Timber.e(e, e.getMessage());
                    callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
                }
            }
        }
    }

    @Override
    public void createFile(IFileMetadata fileMetadata, String newName, ISDCallback<IFileMetadata> callback, AppCompatActivity activity, FileAction fileAction) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:createFile device not mounted filemetadata %s fileName %s", fileMetadata.getUri(), newName);
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else {
            // The new item's Uri is the parent folder Uri with newName appended, built by
            // AdapterUtils.
            Uri newUri = AdapterUtils.getInstance().getNewFileUri(fileMetadata.getUri(), newName);
            Metadata folderMeta = null;
            try {
                // A failing lookup means nothing is at the path yet, which leaves folderMeta null
                // and leads to creation below.
                folderMeta = mDbxClient.files().getMetadata(newUri.getPath());
            } catch (DbxException e) {
            }
            try {

                // Three cases: nothing at the path creates the folder; NEW_FOLDER with anything
                // already there, or a non-folder there for any action, is reported as existing; an
                // existing folder for any other action is returned as if just created.
                if (folderMeta == null) {
                    folderMeta = mDbxClient.files().createFolderV2(newUri.getPath()).getMetadata();
                } else if (fileAction == FileAction.NEW_FOLDER || !(folderMeta instanceof FolderMetadata)) {
                    callback.onError(ErrorFactory.getInstance().getFileAlreadyExistsError());
                    return;
                }
                // An existing item at newUri that is not a folder is reported as already existing.
                callback.onSuccess(createFolderMetadata((FolderMetadata) folderMeta));

                // The new-folder action is tagged for the DROPBOX source only after the callback
                // has been told of success.
                if(fileAction == FileAction.NEW_FOLDER){
                    LocalyticsManager localyticsManager = LocalyticsManager.getInstance();
                    localyticsManager.tagActionNewFolder(localyticsManager.getMemorySource(MemorySource.DROPBOX));
                }

            } catch (DbxException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().getFileCreateGenericError());
            }
        }
    }

    @Override
    public void getUsableFileUri(String id, IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> callback) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:getUsableFileUri device not mounted filemetadata %s", fileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(id));
        } else {
            // AdapterUtils picks the local temp file for this adapter and file, so repeated
            // requests for the same file reuse it.
            File tempFile = AdapterUtils.getInstance().getTempFile(this, fileMetadata);
            // A cached copy is reused only when its length equals the remote size, e.g. 1,048,576
            // bytes on both sides; a partial copy of another length is deleted and downloaded
            // again. An empty file skips both branches and is overwritten by the download.
            if (tempFile.exists() && tempFile.length() > 0) {
                if (tempFile.length() == fileMetadata.getSize()) {
                    callback.onSuccess(new UsableFilePathEvent(id, fileMetadata, Uri.fromFile(tempFile)));
                    return;
                } else {
                    tempFile.delete();
                }
            }

            FileOutputStream fileOutputStream = null;
            try {
                // Opening the stream creates or truncates the temp file before the download writes
                // into it.
                fileOutputStream = new FileOutputStream(tempFile);
                tempFile.createNewFile();
                // The stored revision selects which version of the file is downloaded.
                DbxDownloader<FileMetadata> fileDownloader = mDbxClient.files().download(fileMetadata.getUri().getPath(), fileMetadata.getExternalId());
                fileDownloader.download(fileOutputStream);
                // The stream is closed before success is reported so all bytes are flushed to disk
                // when the caller opens the Uri; the finally block then closes it again quietly.
                IOUtils.closeQuietly(fileOutputStream);
                callback.onSuccess(new UsableFilePathEvent(id, fileMetadata, Uri.fromFile(tempFile)));
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                // With no network the failure is reported as a download error, otherwise as a
                // generic file-Uri error.
                if (!SystemUtils.getInstance().isNetworkAvailable()) {
                    callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(id));
                } else {
                    callback.onError(ErrorFactory.getInstance().getFileUriGenericError(id));
                }
            } finally {
                IOUtils.closeQuietly(fileOutputStream);
            }
        }
    }

    @Override
    public void renameFile(IFileMetadata fileMetadata, String newName, ISDCallback<IFileMetadata> callback, AppCompatActivity activity) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:renameFile device not mounted filemetadata %s newName:%s", fileMetadata.getUri(), newName);
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else {
            // The separator is prepended to the path from getRenamedFileNewPath, since Dropbox
            // paths begin with "/".
            String destinationPath = AdapterUtils.getInstance().getRenamedFileNewPath(fileMetadata.getUri(), newName);
            try {
                RelocationResult metadata = mDbxClient.files().moveV2(fileMetadata.getUri().getPath(), File.separator + destinationPath);
                if (metadata.getMetadata() instanceof FolderMetadata) {
                    callback.onSuccess(createFolderMetadata((FolderMetadata) metadata.getMetadata()));
                } else {
                    // For images and videos the Picasso cache entry for the thumbnail Uri is
                    // invalidated, so a bitmap cached under the old name is not shown.
                    if (fileMetadata.getType() == FileType.IMAGE || fileMetadata.getType() == FileType.VIDEO) {
                        Picasso.with(BaseApp.getContext()).invalidate(DataManager.getInstance().getThumbnailFileUri(fileMetadata));
                    }
                    callback.onSuccess(createFileMetadata((FileMetadata) metadata.getMetadata()));
                }
            } catch (DbxException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().getFileRenameGenericError(null));
            }
        }
    }

    /**
     * Sleeps for the backoff the server asked for; an interrupt ends the wait early and is only
     * logged.
     */
    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Timber.d("Error uploading to Dropbox: interrupted during backoff.");
        }
    }

    /**
     * 8L << 20 = 8 * 1,048,576 = 8,388,608 bytes per chunk.
     */
    private static final long CHUNKED_UPLOAD_CHUNK_SIZE = 8L << 20; // 8MiB
    /**
     * Each retry resumes from the current value of uploaded instead of restarting the whole file.
     */
    private static final int CHUNKED_UPLOAD_MAX_ATTEMPTS = 5;

    /**
     * Uploads a file too large for one request through an upload session and returns the committed
     * FileMetadata, or null when the session fails or the attempts run out. inputStream must be a
     * FileInputStream, as its channel is repositioned to uploaded at the start of each attempt.
     * Only an insufficient-space finish error is thrown; every other failure is logged here.
     */
    private Metadata chunkedUploadFile(InputStream inputStream, long inputStreamlength, String destinationPath, AdvancedAsyncTask asyncTask, IProgressListener listener) throws UploadSessionFinishErrorException {

        long size = inputStreamlength;

        long uploaded = 0L;

        // Chunked uploads have 3 phases, each of which can accept uploaded bytes:
        //
        //    (1)  Start: initiate the upload and get an upload session ID
        //    (2) Append: add more data to the upload session.
        //    (3) Finish: commit the upload and close the session
        //
        // We track how many bytes we uploaded to determine which phase we should be in.
        String sessionId = null;
        // Each pass resumes from uploaded with the same sessionId, so bytes the server already
        // holds are not sent again.
        for (int i = 0; i < CHUNKED_UPLOAD_MAX_ATTEMPTS; ++i) {
            if (i > 0) {
                Timber.d("Retrying chunked upload (%d / %d attempts)\n", i + 1, CHUNKED_UPLOAD_MAX_ATTEMPTS);
            }
            try {
                // The file's stream is set to `uploaded` from its start, as a retry may come after
                // part of a chunk was read.
                ((FileInputStream) inputStream).getChannel().position(uploaded);
                // The session is started only once; after that, later attempts go straight to
                // appending.
                if (sessionId == null) {

                    sessionId = mDbxClient.files().uploadSessionStart().uploadAndFinish(inputStream, CHUNKED_UPLOAD_CHUNK_SIZE).getSessionId();

                    // The start always sends one full chunk; callers use this path only above 16
                    // MiB, so more than 8 MiB is always available.
                    uploaded += CHUNKED_UPLOAD_CHUNK_SIZE;

                    if (!asyncTask.isCancelled()) listener.onProgressChange(uploaded, size);
                }

                // The cursor's offset tells Dropbox where the next bytes belong; a mismatch comes
                // back as an incorrect-offset error handled below.
                UploadSessionCursor cursor = new UploadSessionCursor(sessionId, uploaded);

                // (2) Append
                while ((size - uploaded) > CHUNKED_UPLOAD_CHUNK_SIZE) {

                    // Appending continues while more than one chunk remains, leaving 1 to 8 MiB
                    // for the finish. For 20 MiB: the start sends 8 (uploaded 8), 12 > 8 so one
                    // append runs (uploaded 16), then 4 is not above 8 and the finish sends the
                    // last 4 MiB.
                    mDbxClient.files().uploadSessionAppendV2(cursor).uploadAndFinish(inputStream, CHUNKED_UPLOAD_CHUNK_SIZE);
                    uploaded += CHUNKED_UPLOAD_CHUNK_SIZE;
                    if (!asyncTask.isCancelled()) listener.onProgressChange(uploaded, size);
                    cursor = new UploadSessionCursor(sessionId, uploaded);
                }

                // (3) Finish
                long remaining = size - uploaded;

                // WriteMode.ADD does not replace an existing file at destinationPath, and the
                // client-modified time is set to the moment of commit.
                CommitInfo commitInfo = CommitInfo.newBuilder(destinationPath).withMode(WriteMode.ADD).withClientModified(new Date()).build();
                FileMetadata metadata = mDbxClient.files().uploadSessionFinish(cursor, commitInfo).uploadAndFinish(inputStream, remaining);
                if (!asyncTask.isCancelled()) listener.onProgressChange(size, size);

                return metadata;

            } catch (RetryException ex) {
                // Wait for the server's backoff before retrying
                sleepQuietly(ex.getBackoffMillis());
                continue;
            } catch (NetworkIOException ex) {
                // A network failure retries at once, with no backoff, from the last known offset.
                continue;
            } catch (UploadSessionLookupErrorException ex) {
                // An incorrect offset moves uploaded to the server's value and falls through to
                // the next attempt, where the stream is repositioned to match.
                if (ex.errorValue.isIncorrectOffset()) {
                    // The server has a different offset, set upload offset from the response
                    uploaded = ex.errorValue.getIncorrectOffsetValue().getCorrectOffset();
                } else {
                    // Some other error occurred, give up.
                    Timber.d("Error uploading to Dropbox: " + ex.getMessage());
                    return null;
                }
            } catch (UploadSessionFinishErrorException ex) {
                // Insufficient space is rethrown so the caller can report it

                boolean isspace = false;
                // Only a path error can carry insufficient space, so errorValue and its path value
                // are checked before reading it.
                if (ex.errorValue != null && ex.errorValue.getPathValue() != null) {
                    isspace = ex.errorValue.getPathValue().isInsufficientSpace();
                }

                if (isspace)
                    throw ex;
                else if (ex.errorValue.isLookupFailed() && ex.errorValue.getLookupFailedValue().isIncorrectOffset()) {
                    // The server has a different offset, set upload offset from the response
                    uploaded = ex.errorValue.getLookupFailedValue().getIncorrectOffsetValue().getCorrectOffset();
                } else {
                    // some other error occurred, give up.
                    Timber.d("Error uploading to Dropbox: " + ex.getMessage());
                    return null;
                }
            } catch (DbxException ex) {
                // Any other API error ends the upload without retrying; the caller sees null.
                Timber.d("Error uploading to Dropbox: " + ex.getMessage());
                return null;
            } catch (IOException ex) {
                // Stream or channel failures, such as repositioning the file, also end the upload
                // with null.
                Timber.d("Error uploading to Dropbox: " + ex.getMessage());
                return null;
            }
        }

        // if we made it here, then we must have run out of attempts
        Timber.d("Maxed out upload attempts to Dropbox. Most recent error: ");
        // Reached after all five attempts end in retries or offset corrections without a committed
        // file.
        return null;
    }

    @Override
    public void uploadFile(AdvancedAsyncTask asyncTask, File source, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, String newName, FileAction fileAction, InputStream inputStream, long inputStreamlength, IProgressListener progressListener, ISDCallback<IFileMetadata> callback, AppCompatActivity activity) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:uploadFile device not mounted filemetadata %s destinationFileMetadata:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else if (!asyncTask.isCancelled()) {
            try {
                // The destination path is built the same way as for copies and moves, from the
                // source Uri and the destination folder.
                String destinationPath = AdapterUtils.getInstance().getCopyMoveFileUri(fileMetadata.getUri(), destinationFileMetadata.getUri()).getPath();
                Metadata metadata;
                // The threshold parses as (2 * 8L) << 20 = 16,777,216 bytes: files up to 16 MiB go
                // in one OVERWRITE request wrapped in ProgressInputStream, larger ones through
                // chunkedUploadFile.
                if (inputStreamlength <= 2 * 8L << 20) {

                    metadata = mDbxClient.files().uploadBuilder(destinationPath).withMode(WriteMode.OVERWRITE).uploadAndFinish(new ProgressInputStream(asyncTask, inputStream, inputStreamlength, progressListener));
                } else {
                    metadata = chunkedUploadFile(inputStream, inputStreamlength, destinationPath, asyncTask, progressListener);
                }
                if (!asyncTask.isCancelled()) {
                    // A null result comes from chunkedUploadFile giving up and is reported as a
                    // generic upload failure.
                    if(metadata == null) {
                        Timber.e("metadata is null after uploading in chunks");
                        callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                    }
                    else if (metadata instanceof FolderMetadata) {
                        callback.onSuccess(createFolderMetadata((FolderMetadata) metadata));
                    } else {
                        callback.onSuccess(createFileMetadata((FileMetadata) metadata));
                    }
                }
            } catch (UploadSessionFinishErrorException ex) {
                // Raised only by chunkedUploadFile when the account lacks space; other finish
                // errors never reach here, but the flag is still checked before choosing the
                // message.
                boolean isspace = false;
                if (ex.errorValue != null && ex.errorValue.getPathValue() != null) {
                    isspace = ex.errorValue.getPathValue().isInsufficientSpace();
                }

                if (!asyncTask.isCancelled()) {
                    Timber.e(ex, ex.getMessage());
                    ex.printStackTrace();
                    if (isspace) {
                        callback.onError(ErrorFactory.getInstance().getSpaceError());
                    } else {
                        callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                    }
                }
            } catch (UploadErrorException e) {
                // From the single-request upload; the path error's reason decides between the
                // space error and the generic one.
                boolean isspace = false;

                if (e.errorValue != null && e.errorValue.getPathValue() != null) {
                    isspace = e.errorValue.getPathValue().getReason().isInsufficientSpace();
                }
                if (!asyncTask.isCancelled()) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    if (isspace) {
                        callback.onError(ErrorFactory.getInstance().getSpaceError());
                    } else {
                        callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                    }
                }
            } catch (DbxException e) {
                if (!asyncTask.isCancelled()) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                }
            } catch (Exception e) {
                // Any other exception, such as an IOException from the source stream, becomes a
                // generic upload error; every error branch stays silent once the task is
                // cancelled.
                if (!asyncTask.isCancelled()) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                }

            }
        }
    }

    @Override
    public void deleteFile(final AdvancedAsyncTask asyncTask, final IFileMetadata fileMetadata, final ISDCallback<IFileMetadata> callback, AppCompatActivity activity) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:deleteFile device not mounted filemetadata %s ", fileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else if (!asyncTask.isCancelled()) {
            try {
                // Deletes the item at the path; deleteV2 removes folders together with their
                // contents.
                mDbxClient.files().deleteV2(fileMetadata.getUri().getPath());
                if (!asyncTask.isCancelled()) {
                    callback.onSuccess(fileMetadata);
                }
            } catch (DbxException e) {
                if (!asyncTask.isCancelled()) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    callback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
                }
            }
        }
    }

    @Override
    public void moveFile(final AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, final ISDCallback<IFileMetadata> callback, IProgressListener progressListener, AppCompatActivity activity) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:moveFile device not mounted filemetadata %s destinationFileMetadata:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else if (!asyncTask.isCancelled()) {
            // The destination path is built by AdapterUtils from the source Uri and the
            // destination folder Uri.
            String destinationPath = AdapterUtils.getInstance().getCopyMoveFileUri(fileMetadata.getUri(), destinationFileMetadata.getUri()).getPath();
            //code for resolving move paste again for same folder
            Metadata metadata = null;
            try {
                // A failing lookup is taken to mean the destination is free, leaving metadata
                // null.
                metadata = mDbxClient.files().getMetadata(destinationPath);
            } catch (DbxException e) {
            }
            try {
                // As in copyFile, an item already at the destination is returned as the result and
                // no move is made, so the source stays in place.
                if (metadata == null) {
                    RelocationResult relocationResult = mDbxClient.files().moveV2(fileMetadata.getUri().getPath(), destinationPath);
                    metadata = relocationResult.getMetadata();
                }
                if (!asyncTask.isCancelled()) {
                    if (metadata instanceof FolderMetadata) {
                        callback.onSuccess(createFolderMetadata((FolderMetadata) metadata));
                    } else {
                        callback.onSuccess(createFileMetadata((FileMetadata) metadata));
                    }
                }
            } catch (DbxException e) {
                Timber.e(e, e.getMessage());
                callback.onError(ErrorFactory.getInstance().getFileMoveGenericError());
            }
        }
    }

    @Override
    public void testWritePermissions(String id, IFileMetadata fileMetadata, ISDCallback<TestWritePermissionsEvent> callback, AppCompatActivity activity) {
        // Reports success without any request; write access is not probed.
        callback.onSuccess(new TestWritePermissionsEvent(id));
    }

    @Override
    public void copyContact(AdvancedAsyncTask asyncTask, String key, int numberContacts, IFileMetadata destinationFileMetadata, ISDCallback<IFileMetadata> callback, AppCompatActivity activity, Service service) {
        // Declared outside the try so the finally block can close the uploader whichever way the
        // upload ends.
        UploadUploader uploadUploader = null;
        try {
            // The backup always goes to ContactsBackup.vcf inside the destination folder, so each
            // run replaces the last.
            final String contactsTitle = "ContactsBackup.vcf";
            Uri destinationFileUri = AdapterUtils.getInstance().getNewFileUri(destinationFileMetadata.getUri(), contactsTitle);
            Metadata metadata = null;
            try {
                // A failing lookup means no earlier backup exists and nothing is deleted.
                metadata = mDbxClient.files().getMetadata(destinationFileUri.getPath());
            } catch (DbxException e) {
            }
            if (metadata != null) {
                // An earlier backup is deleted by its display path before the new upload starts.
                mDbxClient.files().deleteV2((metadata).getPathDisplay());
            }
            // start() opens the upload; contacts are then streamed into its output stream rather
            // than staged in a local file.
            uploadUploader = mDbxClient.files().uploadBuilder(destinationFileUri.getPath()).withMode(WriteMode.OVERWRITE).start();

            OutputStream outputStream = uploadUploader.getOutputStream();
            // With zero contacts nothing is written and an empty file is uploaded.
            if (numberContacts > 0) {

                ContactUtils contactUtils = new ContactUtils();
                // Contacts are read through the app's content resolver and written into the upload
                // stream; the task, service and this adapter are passed along.
                contactUtils.fetchAllContacts(asyncTask, BaseApp.getContext().getContentResolver(), outputStream, service, this);
            }
            outputStream.close();
            // finish() commits the upload and returns the stored file's metadata, which is
            // converted for the callback.
            FileMetadata fileMetadata = uploadUploader.finish();
            callback.onSuccess(createFileMetadata(fileMetadata));
        } catch (UploadErrorException e) {
            boolean isspace = false;
            if (e.errorValue != null && e.errorValue.getPathValue() != null) {
                isspace = e.errorValue.getPathValue().getReason().isInsufficientSpace();
            }
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            if (isspace) {
                callback.onError(ErrorFactory.getInstance().getSpaceError());
            } else {
                callback.onError(ErrorFactory.getInstance().getBackupError());
            }

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            // If the failure left the adapter unmounted, the error says the device is not
            // connected; otherwise a backup error is reported.
            if (!isMounted()) {
                callback.onError(ErrorFactory.getInstance().getDeviceNotConnectedError());
            } else {
                callback.onError(ErrorFactory.getInstance().getBackupError());
            }
        } finally {
            if (uploadUploader != null) {
                // Closing the uploader here releases its connection on both success and failure.
                uploadUploader.close();
            }
        }

    }

    @Override
    public void getMemoryInformationAndDetail(ISDCallback<MemoryInfoModel> callback) {
        if (!isMounted()) {
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else {

            try {
                SpaceUsage spaceUsage = mDbxClient.users().getSpaceUsage();
                // Adds the memory-source details that DataManager gives for the Dropbox root to
                // the used and allocated byte counts.
                callback.onSuccess(new MemoryInfoModel(spaceUsage.getUsed(), spaceUsage.getAllocation().getIndividualValue().getAllocated(), DataManager.getInstance().getMemorySourceInformationDetatils(DataManager.getInstance().getRootForMemorySource(MemorySource.DROPBOX))));
            } catch (DbxException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().getOperationNotAvailable());
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().getOperationNotAvailable());
            }
        }
    }

    @Override
    public void refreshPermissionFlag() {

    }

    @Override
    public boolean isShareable(IFileMetadata fileMetadata) {
        return true;
    }

    @Override
    public void getShareableFileUri(String id, IFileMetadata fileMetadata, ISDCallback<ShareableFilePathEvent> callback) {
        if (!isMounted()) {
            callback.onError(new Error(BaseApp.getContext().getString(R.string.error_source_not_connected), id, fileMetadata));
        } else {
            try {
                // withDirectOnly limits the result to links made for this exact path, not links to
                // a parent folder.
                ListSharedLinksResult result = mDbxClient.sharing().listSharedLinksBuilder().withPath(fileMetadata.getUri().getPath()).withDirectOnly(true).start();
                if (result != null) {
                    List<SharedLinkMetadata> sharedLinkMetadataList = result.getLinks();
                    if (sharedLinkMetadataList == null || sharedLinkMetadataList.isEmpty()) {
                        // No link exists yet, so one is created with default settings.
                        SharedLinkMetadata sharedLinkMetadata = mDbxClient.sharing().createSharedLinkWithSettings(fileMetadata.getUri().getPath());
                        callback.onSuccess(new ShareableFilePathEvent(id, fileMetadata, Uri.parse(sharedLinkMetadata.getUrl())));
                    } else {
                        // The first existing link is reused instead of creating another.
                        SharedLinkMetadata sharedLinkMetadata = sharedLinkMetadataList.get(0);
                        callback.onSuccess(new ShareableFilePathEvent(id, fileMetadata, Uri.parse(sharedLinkMetadata.getUrl())));
                    }
                } else {
                    callback.onError(new Error(BaseApp.getContext().getString(R.string.error_fetching_link_to_share), id, fileMetadata));
                }
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(new Error(BaseApp.getContext().getString(R.string.error_fetching_link_to_share), id, fileMetadata));
            }
        }
    }

    public void init(String accessToken) {
        // Builds the client only once; a later call, even with a different token, keeps the
        // existing client.
        if (mDbxClient == null) {
            StandardHttpRequestor.Config config = StandardHttpRequestor.Config.DEFAULT_INSTANCE;
            StandardHttpRequestor requestor = new StandardHttpRequestor(config);
            // The request config identifies the client as com.valtalix.mz and uses the default
            // HTTP requestor settings.
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("com.valtalix.mz").withHttpRequestor(requestor).build();
            String host = AppPreferences.getInstance().getDropboxHost();
            // A host saved in AppPreferences is used for all four DbxHost roles (api, content,
            // web, notify); with none saved, the SDK's default hosts apply.
            mDbxClient = host == null ? new DbxClientV2(requestConfig, accessToken) : new DbxClientV2(requestConfig, accessToken, new DbxHost(host, host, host, host));
        }
    }

    /**
     * Finishes a mount after OAuth2: reads the token the flow produced, saves it, builds the
     * client and fetches the current account to report user name, e-mail and photo URL. An empty
     * token or a failed account request reports the mounting error.
     */
    public void handleLoginTry(ISDCallback<MountedSourceEvent> callback, String id, MemorySource memorySource) {
        accessToken = Auth.getOAuth2Token();
        if (!TextUtils.isEmpty(accessToken)) {
            PreferencesManager.getInstance().setDropboxAccessToken(accessToken);
            init(accessToken);
            try {
                // This request is the first real use of the new token, so a rejected token
                // surfaces here as a DbxException.
                FullAccount account = mDbxClient.users().getCurrentAccount();
                if (account != null) {
                    String userEmailID = account.getEmail();
                    Name name = account.getName();
                    String userName = name.getDisplayName();
                    String userProfilePhotoURI = account.getProfilePhotoUrl();
                    callback.onSuccess(new MountedSourceEvent(id, memorySource, new MountedInformation(userName, userEmailID, userProfilePhotoURI)));
                }
            } catch (DbxException e) {
                Timber.e(e, e.getMessage());
                callback.onError(new Error(BaseApp.getContext().getResources().getString(R.string.error_mounting), id, memorySource));
            }
        } else {
            Timber.d("handleLoginTry failure accesstoken null");
            callback.onError(new Error(BaseApp.getContext().getResources().getString(R.string.error_mounting), id, memorySource));
        }
    }

    private IFileMetadata createFolderMetadata(FolderMetadata entry) {
        // Uris use the dropbox scheme with Dropbox's display path, e.g. dropbox:/Photos for a
        // folder named Photos at the root.
        Uri fileUri = new Uri.Builder().scheme(getScheme()).path(entry.getPathDisplay()).build();
        FileType fileType = FileType.FOLDER;
        String title = entry.getName();
        // Folders report size 0; the dates start at the current time and change only when a file
        // is found in the folder.
        long size = 0;
        long createdDate = System.currentTimeMillis();
        long modifiedDate = System.currentTimeMillis();

        try {
            if (mDbxClient != null) {
                // One extra listFolder request per folder: the first file in the first page
                // supplies the dates, its client-modified time as created and its server-modified
                // time as modified. A folder holding only subfolders, or a failed request, keeps
                // the current time.
                ListFolderResult mFolderResult = mDbxClient.files().listFolder(entry.getPathDisplay());
                if (mFolderResult != null && mFolderResult.getEntries() != null) {
                    for (Metadata metadata : mFolderResult.getEntries()) {
                        if (!(metadata instanceof FolderMetadata) && metadata instanceof FileMetadata) {
                            createdDate = ((FileMetadata) metadata).getClientModified().getTime();
                            modifiedDate = ((FileMetadata) metadata).getServerModified().getTime();
                            break;
                        }
                    }
                }
            }
        } catch (DbxException e) {
            Timber.e(e, e.getMessage());
        }
        // Folders keep Dropbox's id as the external id, while files keep their revision.
        String externalId = entry.getId();

        return new com.valtalix.mz.backend.model.FileMetadata(fileUri, title, size, createdDate, modifiedDate, 0, fileType, DataManager.getInstance().isFavorite(fileUri), externalId, false, null);
    }

    private IFileMetadata createFileMetadata(FileMetadata entry) {
        Uri fileUri = new Uri.Builder().scheme(getScheme()).path(entry.getPathDisplay()).build();
        String extension = FilenameUtils.getExtension(entry.getName());
        // The type comes from the name's extension, e.g. "trip.jpg" gives "jpg" to
        // FileType.fromExtension.
        FileType fileType = FileType.fromExtension(extension);
        String title = entry.getName();
        long size = entry.getSize();
        long modifiedDate = entry.getServerModified().getTime();
        long createdDate = entry.getClientModified().getTime();
        // The revision is stored as the external id so later downloads fetch exactly this version.
        String externalId = entry.getRev();
        String locationName = null;
        // -1 marks missing coordinates, with isGPSInfoExists left false.
        double latitude = -1;
        double longitude = -1;
        boolean isGPSInfoExists = false;
        // Only images are checked for GPS data, which is present only when the listing asked for
        // media info, as listFiles does.
        if (fileType == FileType.IMAGE) {
            MediaInfo info = entry.getMediaInfo();
            if (info != null) {
                MediaMetadata metadata = info.getMetadataValue();
                if (metadata != null) {
                    GpsCoordinates gpsCoordinates = metadata.getLocation();
                    if (gpsCoordinates != null) {
                        latitude = gpsCoordinates.getLatitude();
                        longitude = gpsCoordinates.getLongitude();
                        isGPSInfoExists = true;
                        LocationNamer util = new LocationNamer();
                        // Reverse geocoding runs for each located image while its metadata is
                        // built.
                        locationName = util.reverseGeocode(latitude, longitude);
                    }
                }
            }
        }
        return new com.valtalix.mz.backend.model.FileMetadata(fileUri, title, size, createdDate, modifiedDate, 0, fileType, DataManager.getInstance().isFavorite(fileUri), externalId, false, locationName, latitude, longitude, isGPSInfoExists);
    }

    @Override
    public void downloadFile(AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, File destinationFile, IProgressListener progressListener, ISDCallback<IFileMetadata> callback) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:downloadFile device not mounted fileMetadata:%s fileName:%s", fileMetadata.getUri(), destinationFile.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else if (!asyncTask.isCancelled()) {

            FileOutputStream outputStream = null;
            try {
                // The stored revision selects the version to download.
                DbxDownloader<FileMetadata> fileDownloader = mDbxClient.files().download(fileMetadata.getUri().getPath(), fileMetadata.getExternalId());
                outputStream = new FileOutputStream(destinationFile);
                // The size in the download response, not the listing entry, is the progress total.
                long size = fileDownloader.getResult().getSize();
                fileDownloader.download(new ProgressOutputStream(asyncTask, size, outputStream, progressListener));
                if (!asyncTask.isCancelled()) {
                    callback.onSuccess(fileMetadata);
                }
            } catch (DbxException | FileNotFoundException e) {
                if (!asyncTask.isCancelled()) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    // FileNotFoundException is raised when opening destinationFile and is reported
                    // as getOriginalFileNotExistsError; Dropbox failures get the generic download
                    // error.
                    if (e instanceof FileNotFoundException) {
                        callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
                    } else {
                        callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
                    }
                }
            } catch (Exception e) {
                if (!asyncTask.isCancelled()) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
                }
            } finally {
                IOUtils.closeQuietly(outputStream);
            }
        }
    }

    /**
     * Wraps the local output stream of a download and reports the running byte total to the
     * listener after each array write.
     */
    public class ProgressOutputStream extends OutputStream {

        OutputStream underlying;
        IProgressListener progressListener;
        /**
         * Running byte total, held as a long so files past 2 GiB report correctly.
         */
        long completed;
        long totalSize;
        AdvancedAsyncTask asyncTask;

        public ProgressOutputStream(AdvancedAsyncTask asyncTask, long totalSize, OutputStream underlying, IProgressListener progressListener) {
            this.underlying = underlying;
            this.progressListener = progressListener;
            this.completed = 0;
            this.totalSize = totalSize;
            this.asyncTask = asyncTask;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Bytes are written before they are counted, so a failed write does not advance
            // progress.
            underlying.write(b, off, len);
            track(len);
        }

        @Override
        public void write(byte[] b) throws IOException {
            underlying.write(b);
            track(b.length);
        }

        @Override
        public void write(int b) {
            // Single-byte writes pass straight through, with any exception logged, and do not add
            // to completed.
            try {
                underlying.write(b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Listener updates stop once the task is cancelled, while counting continues.
         */
        private void track(int progress) {
            completed += progress;
            if (!asyncTask.isCancelled()) {
                progressListener.onProgressChange(completed, totalSize);
            }
        }
    }

    /**
     * Wraps the source of a single-request upload so each read reports the bytes read so far
     * against the expected size.
     */
    public class ProgressInputStream extends InputStream {

        private long counter;
        private InputStream inputStream;
        private long size;
        private IProgressListener listener;
        private AdvancedAsyncTask asyncTask;

        public ProgressInputStream(AdvancedAsyncTask asyncTask, InputStream inputFile,
                                   long size, IProgressListener listener) {
            inputStream = inputFile;
            this.size = size;
            this.listener = listener;
            this.asyncTask = asyncTask;
        }

        @Override
        public int read() throws IOException {
            int retVal = inputStream.read();
            // read() returns the byte value, not a count, so one byte is counted per successful
            // read.
            if (retVal != -1) {
                counter++;
            }
            check(retVal);

            return retVal;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            int retVal = inputStream.read(buffer);
            counter += retVal;
            check(retVal);

            return retVal;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int retVal = inputStream.read(buffer, offset, length);
            counter += retVal;
            check(retVal);

            return retVal;
        }

        /**
         * Reports only after data was read and while the task is not cancelled; end of stream (-1)
         * sends no update.
         */
        private void check(int retVal) {
            if (retVal != -1 && !asyncTask.isCancelled()) {
                listener.onProgressChange(counter, size);
            }
        }
    }

    /**
     * Moves a file out of Dropbox: downloads it to destinationFile with download progress, uploads
     * that local copy to another adapter through AdapterUtils, and deletes the Dropbox original
     * only when the upload reports success.
     */
    @Override
    public void downloadUploadDeleteFile(final AdvancedAsyncTask asyncTask, final AppCompatActivity activity, final IFileMetadata fileMetadata, IFileMetadata mDestinationFileMetadata, IAdapter mDestinationAdapter, File destinationFile, IProgressListener downLoadProgressListener, IProgressListener uploadLoadProgressListener, final ISDCallback<IFileMetadata> callback) {
        if (!isMounted()) {
            Timber.d(TAG + "Error:downloadFile device not mounted fileMetadata:%s fileName:%s", fileMetadata.getUri(), destinationFile.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
        } else if (!asyncTask.isCancelled()) {

            FileOutputStream outputStream = null;
            try {
                DbxDownloader<FileMetadata> fileDownloader = mDbxClient.files().download(fileMetadata.getUri().getPath(), fileMetadata.getExternalId());
                outputStream = new FileOutputStream(destinationFile);
                long size = fileDownloader.getResult().getSize();
                fileDownloader.download(new ProgressOutputStream(asyncTask, size, outputStream, downLoadProgressListener));
                if (!asyncTask.isCancelled()) {
                    // Nothing is uploaded after a cancelled download, and the local file is handed
                    // on only once the download has finished.
                    AdapterUtils.getInstance().uploadFile(asyncTask, mDestinationAdapter, fileMetadata, mDestinationFileMetadata, destinationFile, activity, uploadLoadProgressListener, new ISDCallback<IFileMetadata>() {
                        @Override
                        public void onSuccess(IFileMetadata sourceMetadata) {
                            try {
                                // Deletion runs only after the upload succeeded; if it fails, the
                                // caller gets a deletion error even though the copy exists at the
                                // destination.
                                mDbxClient.files().deleteV2(fileMetadata.getUri().getPath());
                                callback.onSuccess(sourceMetadata);
                            } catch (Exception e) {
                                callback.onError(ErrorFactory.getInstance().getFileDeletionGenericError(null));
                            }
                        }

                        @Override
                        public void onError(Error error) {
                            // The destination's own error is replaced by the generic upload error.
                            callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                        }
                    });
                }
            } catch (DbxException | FileNotFoundException e) {
                if (!asyncTask.isCancelled()) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
                }
            } catch (Exception e) {
                if (!asyncTask.isCancelled()) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    callback.onError(ErrorFactory.getInstance().getFileDownloadGenericError(null));
                }
            } finally {
                IOUtils.closeQuietly(outputStream);
            }
        }
    }

    /**
     * Recursively lists a folder for listAllChildren, adding each subfolder before its contents.
     * Errors are logged and the entries gathered at that level so far are returned, so a failure
     * deep in the tree does not stop its siblings.
     */
    private List<IFileMetadata> getAllFolderChildren(Metadata metadata) {
        ArrayList<IFileMetadata> files = new ArrayList<>();
        try {
            ListFolderResult mFolderResult = mDbxClient.files().listFolder(metadata.getPathDisplay());
            if (mFolderResult != null && mFolderResult.getEntries() != null) {
                for (Metadata entry : listAllEntries(mFolderResult)) {
                    if (entry instanceof FolderMetadata) {
                        files.add(createFolderMetadata((FolderMetadata) entry));
                        files.addAll(getAllFolderChildren(entry));
                    } else {
                        if (entry instanceof FileMetadata) {
                            files.add(createFileMetadata((FileMetadata) entry));
                        }
                    }
                }
            }
        } catch (DbxException e) {
            Timber.e(e, e.getMessage());
        }
        return files;
    }
}
