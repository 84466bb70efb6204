/*
 * Exposes a Dropbox account as a file source through the Dropbox SDK client held in mApi. Most
 * operations first check that the session is linked, then pass the path part of the file's URI to
 * a blocking SDK call, and report the result or a mapped error through the supplied ISDCallback.
 * Returned Entry objects are turned into FileMetadata with dropbox-scheme URIs, so their paths can
 * be fed back into later calls. Mounting takes two steps: mount saves the callback, registers on
 * EventBus and starts OAuth2. The next OnActivityResumeEvent then runs handleLoginTry, which
 * finishes authentication and saves the token.
 */
package com.valtalix.mz.backend.core.cloud;

import android.app.Activity;
import android.net.Uri;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Account;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.core.AdapterUtils;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.OnActivityResumeEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IFileDownloaderAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.localytics.LocalyticsConstants;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.MemoryDetailAndInformation;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.MountedInformation;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.utils.PreferencesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * One instance owns one authentication session, so every listing, transfer and account call made
 * through it uses the same linked account.
 */
public class DropboxAdapter implements IListableAdapter, IFileDownloaderAdapter {

    /**
     * URI scheme given to every FileMetadata built by createFileMetadata and reported by
     * getScheme.
     */
    public static final String SCHEME = "dropbox";
    /**
     * Twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000, computed with long literals
     * and returned by getStaleTime.
     */
    private static final long STALE_TIME = 12l * 60l * 60l * 1000l;

    /**
     * Created once in the constructor and not reassigned in this class; its session holds the link
     * state that isMounted reads.
     */
    private DropboxAPI<AndroidAuthSession> mApi;
    /**
     * Callback waiting between mount and the next resume event; onMessageEvent clears it before
     * use, so it is invoked at most once per mount.
     */
    private ISDCallback<MountedInformation> mMountedCallback;
    /**
     * Created lazily by getDropboxDateFormat and then reused for every date this instance parses.
     */
    private SimpleDateFormat mDateFormat;

    public DropboxAdapter() {
        // The session is built with any saved token already attached, so a previously linked
        // account counts as mounted straight after construction.
        AndroidAuthSession session = buildSession();
        mApi = new DropboxAPI<>(session);
    }

    @Override
    public void copyFile(final AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, ISDCallback<IFileMetadata> callback) {
        // The connection check comes before the cancellation check, so a disconnected source
        // reports an error even for a task that is already cancelled.
        if (!isMounted()) {
            callback.onError(ErrorFactory.getSourceNotConnectedError());
            return;
        }
        // A cancelled task returns without invoking the callback at all.
        if (asyncTask.isCancelled()) {
            return;
        }
        try {
            // AdapterUtils derives the target from the source URI and the destination folder URI;
            // only the path part is sent to the SDK.
            Uri destinationFileUri = AdapterUtils.getCopyMoveFileUri(fileMetadata.getUri(), destinationFileMetadata.getUri());
            String path = destinationFileUri.getPath();
            Entry entry = mApi.copy(fileMetadata.getUri().getPath(), path);
            // Checked again because the copy is a network round trip during which the task may be
            // cancelled; a late result is then dropped.
            if (!asyncTask.isCancelled()) {
                callback.onSuccess(createFileMetadata(entry));
            }
        } catch (DropboxException e) {
            if (!asyncTask.isCancelled()) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                // Only server exceptions carry an HTTP status in error; network and other failures
                // take the generic branch.
                if (e instanceof DropboxServerException) {
                    DropboxServerException serverException = (DropboxServerException) e;
                    // Forbidden, not-found and not-acceptable codes get specific errors; other
                    // server errors get the generic copy error.
                    switch (serverException.error) {
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            callback.onError(ErrorFactory.getFileAlreadyExistsOrNoPermissionError());
                            break;
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            callback.onError(ErrorFactory.getOriginalFileNotExistsError());
                            break;
                        case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                            callback.onError(ErrorFactory.getTooManyFilesError());
                            break;
                        default:
                            callback.onError(ErrorFactory.getFileCopyGenericError());
                            break;
                    }
                } else {
                    callback.onError(ErrorFactory.getFileCopyGenericError());
                }
            }
        }
    }

    @Override
    public void createFile(IFileMetadata fileMetadata, String name, ISDCallback<IFileMetadata> callback) {
        if (!isMounted()) {
            callback.onError(ErrorFactory.getSourceNotConnectedError());
            return;
        }
        // The new entry is created with createFolder, so this call always yields a folder at the
        // derived path.
        Uri newFileUri = AdapterUtils.getNewFileUri(fileMetadata.getUri(), name);
        Entry entry = null;
        try {
            // Lookup with list set to false just asks whether the path exists; any failure, such
            // as a missing path, is swallowed and leaves entry null.
            entry = mApi.metadata(newFileUri.getPath(), 0, null, false, null);
        } catch (DropboxException ignored) {

        }
        try {
            // An existing entry is reported as success without creating anything, so asking for a
            // name that already exists is not an error.
            if (entry == null) {
                entry = mApi.createFolder(newFileUri.getPath());
            }
            callback.onSuccess(createFileMetadata(entry));
            // The analytics event is tagged only on the success path, after the callback returns.
            LocalyticsManager.getInstance().tagFolderCreationEvent(MemorySource.DROPBOX);
        } catch (DropboxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getFileCreateGenericError());
        }
    }

    @Override
    public void deleteFile(final AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, ISDCallback<IFileMetadata> callback) {
        if (!isMounted()) {
            callback.onError(ErrorFactory.getSourceNotConnectedError());
            return;
        }
        if (asyncTask.isCancelled()) {
            return;
        }
        try {
            // delete returns nothing, so success is reported with the metadata that was passed in.
            mApi.delete(fileMetadata.getUri().getPath());
            if (!asyncTask.isCancelled()) {
                callback.onSuccess(fileMetadata);
                // The deleted file's metadata is appended to a shared static list in
                // LocalyticsConstants.
                LocalyticsConstants.localytics_deletedFileDetails.add(fileMetadata);
            }
        } catch (DropboxException e) {
            if (!asyncTask.isCancelled()) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                if (e instanceof DropboxServerException) {
                    DropboxServerException serverException = (DropboxServerException) e;
                    // This switch has no forbidden case, so a 403 falls through to the generic
                    // deletion error.
                    switch (serverException.error) {
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            callback.onError(ErrorFactory.getOriginalFileNotExistsError());
                            break;
                        case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                            callback.onError(ErrorFactory.getTooManyFilesError());
                            break;
                        default:
                            callback.onError(ErrorFactory.getFileDeletionGenericError());
                            break;
                    }
                } else {
                    callback.onError(ErrorFactory.getFileDeletionGenericError());
                }
            }
        }
    }

    @Override
    public void downloadFile(final AdvancedAsyncTask asyncTask, IFileMetadata fileMetadata, File destinationFile, final IProgressListener progressListener, ISDCallback<IFileMetadata> callback) {
        if (!isMounted()) {
            callback.onError(ErrorFactory.getSourceNotConnectedError());
            return;
        }
        if (asyncTask.isCancelled()) {
            return;
        }

        FileOutputStream outputStream = null;
        try {
            // The destination file is opened, which creates or truncates it, before the remote
            // request; if it cannot be opened the FileNotFoundException takes the download error
            // path.
            outputStream = new FileOutputStream(destinationFile);
            // The external id is passed as the revision argument of getFileStream.
            DropboxAPI.DropboxInputStream inputStream = mApi.getFileStream(fileMetadata.getUri().getPath(), fileMetadata.getExternalId());
            // Blocks until the whole remote file is written, reporting bytes written so far and
            // the total size.
            inputStream.copyStreamToOutput(outputStream, new ProgressListener() {
                @Override
                public void onProgress(long l, long l1) {
                    // After cancellation only the progress reports stop; the copy itself keeps
                    // running to the end.
                    if (!asyncTask.isCancelled()) {
                        progressListener.onProgressChange(l, l1);
                    }
                }
            });
            if (!asyncTask.isCancelled()) {
                callback.onSuccess(fileMetadata);
            }
        } catch (DropboxException | FileNotFoundException e) {
            if (!asyncTask.isCancelled()) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getFileDownloadGenericError());
            }
        } finally {
            // Runs on every path, so the output file handle is released on success, failure and
            // cancellation alike.
            IOUtils.closeQuietly(outputStream);
        }
    }

    @Override
    public String getId(IFileMetadata fileMetadata) {
        // The id is the string hash of the path, so it depends only on the path: "/a" gives 47 ×
        // 31 + 97 = 1554, so its id is "1554". A moved or renamed file gets a new id.
        return String.valueOf(fileMetadata.getUri().getPath().hashCode());
    }

    @Override
    public void getMemoryInformation(ISDCallback<MemoryInformation> callback) {
        if (!isMounted()) {
            callback.onError(ErrorFactory.getSourceNotConnectedError());
            return;
        }
        try {
            Account accountInfo = mApi.accountInfo();
            // Used space is normal plus shared quota and total is the full quota, all in bytes: 3
            // GB normal and 1 GB shared of a 10 GB quota reports 4 GB used of 10.
            callback.onSuccess(new MemoryInformation(accountInfo.quotaNormal + accountInfo.quotaShared, accountInfo.quota));
        } catch (DropboxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getMemoryInformationGenericError());
        }
    }

    @Override
    public void getMemoryInformationAndDetail(ISDCallback<MemoryDetailAndInformation> callback) {
        if (!isMounted()) {
            callback.onError(ErrorFactory.getSourceNotConnectedError());
            return;
        }
        try {
            Account accountInfo = mApi.accountInfo();
            // Used and total come from the server, while the detail part comes from DataManager
            // for the Dropbox root.
            callback.onSuccess(new MemoryDetailAndInformation(accountInfo.quotaNormal + accountInfo.quotaShared,
                    accountInfo.quota,
                    DataManager.getInstance().getMemorySourceInformationDetatils(DataManager.getInstance().getRootForMemorySource(MemorySource.DROPBOX))));
        } catch (DropboxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getMemoryInformationGenericError());
        }
    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public long getStaleTime() {
        return STALE_TIME;
    }

    @Override
    public void getThumbnail(Uri fileMetadataUri, OutputStream outputStream) {
    }

    @Override
    public Uri getThumbnailFileUri(IFileMetadata fileMetadata) {
        // The file's own URI is used as the thumbnail key; the image bytes come from
        // getThumbnailStream.
        return fileMetadata.getUri();
    }

    @Override
    public Uri getThumbnailExternalFileUri(IFileMetadata fileMetadata) {
        return null;
    }

    @Override
    public InputStream getThumbnailStream(IFileMetadata fileMetadata) {
        try {
            // Requests a 256×256 JPEG thumbnail. There is no connection check here, and on failure
            // null is returned, so callers must handle null.
            return mApi.getThumbnailStream(fileMetadata.getUri().getPath(),
                    DropboxAPI.ThumbSize.ICON_256x256, DropboxAPI.ThumbFormat.JPEG);
        } catch (DropboxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void getShareableFileUri(IFileMetadata fileMetadata, ISDCallback<Uri> callback) {
        if (!isMounted()) {
            callback.onError(ErrorFactory.getSourceNotConnectedError());
            return;
        }
        try {
            // Creates a share link; getShareableFileMimeType returning text/plain matches sharing
            // this link text rather than the file's bytes.
            DropboxAPI.DropboxLink link = mApi.share(fileMetadata.getUri().getPath());
            callback.onSuccess(Uri.parse(link.url));
        } catch (DropboxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getShareableLinkGenericError());
        }
    }

    @Override
    public String getShareableFileMimeType(IFileMetadata fileMetadata) {
        return "text/plain";
    }

    @Override
    public void getUsableFileUri(IFileMetadata fileMetadata, ISDCallback<Uri> callback) {
        if (!isMounted()) {
            callback.onError(ErrorFactory.getSourceNotConnectedError());
            return;
        }
        try {
            // media returns a direct link to the file content rather than a share page.
            DropboxAPI.DropboxLink link = mApi.media(fileMetadata.getUri().getPath(), false);
            callback.onSuccess(Uri.parse(link.url));
        } catch (DropboxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getFileUriGenericError());
        }
    }

    @Override
    public boolean isDestinationAble() {
        return true;
    }

    @Override
    public boolean isMounted() {
        // A session becomes linked once a token is set, whether loadAuth restored it or
        // handleLoginTry has just finished authentication.
        return mApi != null && mApi.getSession() != null && mApi.getSession().isLinked();
    }

    @Override
    public boolean isShareable(IFileMetadata fileMetadata) {
        return true;
    }

    @Override
    public void listFiles(IFileMetadata fileMetadata, ISDCallback callback) {
        if (!isMounted()) {
            callback.onError(ErrorFactory.getSourceNotConnectedError());
            return;
        }
        try {
            // list set to true asks the server to include the folder's children in contents.
            Entry metadata = mApi.metadata(fileMetadata.getUri().getPath(), 0, null, true, null);
            // An empty folder yields an empty list and still succeeds; null contents fall through
            // to the list error.
            if (metadata != null && metadata.contents != null) {
                ArrayList<IFileMetadata> fileMetadataList = new ArrayList<>();
                for (Entry entry : metadata.contents) {
                    fileMetadataList.add(createFileMetadata(entry));
                }
                callback.onSuccess(fileMetadataList);
                // Returning here skips the shared error call below, which both the null-contents
                // case and caught exceptions reach.
                return;
            } else {
                Timber.d("Path %s", fileMetadata.getUri().getPath());
            }
        } catch (DropboxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }
        callback.onError(ErrorFactory.getListFilesGenericError());
    }

    @Override
    public void mount(Activity activity, ISDCallback<MountedInformation> callback) {
        // While the adapter is still registered and waiting, a second mount call is ignored, and
        // its callback is never invoked.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            mMountedCallback = callback;
            // Authentication starts with the application context; the result is picked up by
            // onMessageEvent on the next OnActivityResumeEvent posted to the bus.
            mApi.getSession().startOAuth2Authentication(BaseApp.getContext());
        }
    }

    @Override
    public void moveFile(final AdvancedAsyncTask asyncTask, IFileMetadata file, IFileMetadata destinationFileMetadata, ISDCallback<IFileMetadata> callback) {
            if (!isMounted()) {
            callback.onError(ErrorFactory.getSourceNotConnectedError());
            return;
        }
        if (asyncTask.isCancelled()) {
            return;
        }
        // The destination is computed outside the try block, so only DropboxException from the
        // move itself is mapped to callback errors.
        Uri mDestinationFileUri = AdapterUtils.getCopyMoveFileUri(file.getUri(), destinationFileMetadata.getUri());
        String path = mDestinationFileUri.getPath();
        try {
            Entry entry = mApi.move(file.getUri().getPath(), path);
            if (!asyncTask.isCancelled()) {
                callback.onSuccess(createFileMetadata(entry));
            }
        } catch (DropboxException e) {
            if (!asyncTask.isCancelled()) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                if (e instanceof DropboxServerException) {
                    DropboxServerException serverException = (DropboxServerException) e;
                    switch (serverException.error) {
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            callback.onError(ErrorFactory.getFileAlreadyExistsOrNoPermissionError());
                            break;
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            callback.onError(ErrorFactory.getOriginalFileNotExistsError());
                            break;
                        case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                            callback.onError(ErrorFactory.getTooManyFilesError());
                            break;
                        default:
                            callback.onError(ErrorFactory.getFileDeletionGenericError());
                            break;
                    }
                } else {
                    callback.onError(ErrorFactory.getFileDeletionGenericError());
                }
            }
        }

    }

    @Override
    public void renameFile(IFileMetadata file, String newFileName, ISDCallback<IFileMetadata> callback) {
        if (!isMounted()) {
            callback.onError(ErrorFactory.getSourceNotConnectedError());
            return;
        }
        // A rename is a move to a new path built by AdapterUtils from the old URI and the new
        // name; this method takes no task, so it cannot be cancelled.
        String newFilePath = AdapterUtils.getRenamedFileNewPath(file.getUri(), newFileName);
        try {
            Entry entry = mApi.move(file.getUri().getPath(), newFilePath);
            callback.onSuccess(createFileMetadata(entry));
        } catch (DropboxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            if (e instanceof DropboxServerException) {
                DropboxServerException serverException = (DropboxServerException) e;
                switch (serverException.error) {
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        callback.onError(ErrorFactory.getFileAlreadyExistsOrNoPermissionError());
                        break;
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        callback.onError(ErrorFactory.getOriginalFileNotExistsError());
                        break;
                    case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                        callback.onError(ErrorFactory.getTooManyFilesError());
                        break;
                    default:
                        callback.onError(ErrorFactory.getFileDeletionGenericError());
                        break;
                }
            } else {
                callback.onError(ErrorFactory.getFileDeletionGenericError());
            }
        }
    }

    @Override
    public boolean requiresInternetConnection() {
        return true;
    }

    @Override
    public void testWritePermissions(IFileMetadata fileMetadata, ISDCallback<IFileMetadata> callback) {
        // Reports success at once with the given metadata, without any remote check.
        callback.onSuccess(fileMetadata);
    }

    @Override
    public void unmount(ISDCallback<Void> callback) {
        // Unlinks the session and clears both stored values, so loadAuth finds nothing on the next
        // construction.
        mApi.getSession().unlink();
        PreferencesManager.setDropboxKey(null);
        PreferencesManager.setDropboxSecret(null);
        callback.onSuccess(null);
    }

    @Override
    public void uploadFile(final AdvancedAsyncTask asyncTask, File originalFile, IFileMetadata fileMetadata, IFileMetadata destinationFileMetadata, String name, InputStream inputStream, long size, final IProgressListener progressListener, ISDCallback<IFileMetadata> callback) {
        if (!isMounted()) {
            callback.onError(ErrorFactory.getSourceNotConnectedError());
            return;
        }
        if (asyncTask.isCancelled()) {
            return;
        }
        try {
            // The target path is derived from the source metadata and the destination folder,
            // using the same helper as copy and move.
            Uri destinationFileUri = AdapterUtils.getCopyMoveFileUri(fileMetadata.getUri(), destinationFileMetadata.getUri());
            String path = destinationFileUri.getPath();
            Entry entry = null;
            ProgressListener listener = new ProgressListener() {
                @Override
                public void onProgress(long l, long l1) {
                    if (!asyncTask.isCancelled()) {
                        progressListener.onProgressChange(l, l1);
                    }
                }
            };
            try {
                // A failed lookup is treated the same as a missing file, so the upload then goes
                // through putFile.
                entry = mApi.metadata(path, 0, null, false, null);
            } catch (DropboxException e) {

            }
            // Upload when missing; overwrite only when the remote size differs
            if (entry == null) {
                // A new file is uploaded with no parent revision.
                entry = mApi.putFile(path, inputStream, size, null, listener);
            } else {
                IFileMetadata existingFileMetadata = createFileMetadata(entry);
                // A file of equal size is left untouched and reported as success: with 1,024 bytes
                // remote and size 1,024 nothing is sent; with size 2,048 the file is overwritten.
                // When skipped, the input stream is not read.
                if (existingFileMetadata.getSize() != size) {
                    entry = mApi.putFileOverwrite(path, inputStream, size, listener);
                }
            }
            if (!asyncTask.isCancelled()) {
                callback.onSuccess(createFileMetadata(entry));
            }
        } catch (DropboxException e) {
            if (!asyncTask.isCancelled()) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getFileUploadGenericError());
            }
        }
    }

    private AndroidAuthSession buildSession() {
        // Builds the app key pair and attaches any saved token before the session is first used.
        AppKeyPair appKeyPair = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair);
        loadAuth(session);
        return session;
    }

    private void loadAuth(AndroidAuthSession session) {
        String key = PreferencesManager.getDropboxKey();
        String secret = PreferencesManager.getDropboxSecret();
        // A missing or empty key or secret leaves the session unlinked, so isMounted stays false
        // until mount completes.
        if (key == null || secret == null || key.length() == 0 || secret.length() == 0) {
            return;
        }
        // An "oauth2:" key marks a stored OAuth2 token; otherwise it is an OAuth1 token pair
        if (key.equals("oauth2:")) {
            session.setOAuth2AccessToken(secret);
        } else {
            session.setAccessTokenPair(new AccessTokenPair(key, secret));
        }
    }

    /**
     * Called from onMessageEvent after the user returns from authentication; every outcome ends in
     * exactly one callback call.
     */
    public void handleLoginTry(ISDCallback<MountedInformation> callback) {
        AndroidAuthSession session = mApi.getSession();
        // Without a successful authentication result, such as when the user backed out, this goes
        // straight to the mount error.
        if (session.authenticationSuccessful()) {
            try {
                // finishAuthentication can throw IllegalStateException, which is caught below and
                // turned into the mount error.
                session.finishAuthentication();
                // The token is saved before the account lookup, so a failed lookup does not lose
                // the link.
                storeAuth(session);
                String email = "";
                try {
                    Account accountInfo = mApi.accountInfo();
                    // Failure to read the account still counts as a successful mount, just with an
                    // empty email.
                    email = accountInfo != null ? accountInfo.email : "";
                } catch (DropboxException e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                }
                callback.onSuccess(new MountedInformation(email));
                return;
            } catch (IllegalStateException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            }
        }
        callback.onError(ErrorFactory.getMountGenericError());
    }

    private void storeAuth(AndroidAuthSession session) {
        String oauth2AccessToken = session.getOAuth2AccessToken();
        // Only an OAuth2 token is saved, under the same marker key that loadAuth checks for;
        // without a token nothing is written.
        if (oauth2AccessToken != null) {
            PreferencesManager.setDropboxKey("oauth2:");
            PreferencesManager.setDropboxSecret(oauth2AccessToken);
        }
    }

    private IFileMetadata createFileMetadata(Entry entry) {

        // Builds a scheme-plus-path URI with no authority: entry path "/Photos/a.jpg" becomes
        // "dropbox:/Photos/a.jpg", whose getPath gives back the path the other methods send to the
        // SDK.
        Uri path = new Uri.Builder().scheme(getScheme()).path(entry.path).build();
        String mimeType = entry.mimeType;
        FileType fileType;
        if (entry.isDir) {
            fileType = FileType.FOLDER;
        } else {
            // Files are typed by the extension of their path, so "/Photos/a.jpg" is typed from
            // "jpg"; folders skip this step.
            String extension = FilenameUtils.getExtension(entry.path);
            fileType = FileType.fromExtension(extension);
        }

        // The display name drops the extension, so "a.jpg" shows as "a".
        String displayName = FilenameUtils.removeExtension(entry.fileName());
        long size = entry.bytes;
        String clientModified = entry.clientMtime;
        long modificationDate = getDate(entry.modified);
        // The creation date comes from the client modification time when present; otherwise it
        // equals the server modification date.
        long creationDate = StringUtils.isEmpty(clientModified) ? modificationDate : getDate(clientModified);
        String rev = entry.rev;
        return new FileMetadata(path, displayName, size, creationDate, modificationDate, fileType, false, rev);
    }

    private long getDate(String modified) {
        // The current time is captured as the fallback, so a date that cannot be parsed shows up
        // as now.
        long timestamp = System.currentTimeMillis();
        try {
            SimpleDateFormat dateFormat = getDropboxDateFormat();
            Date date = dateFormat.parse(modified);
            return date.getTime();
        } catch (ParseException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            Timber.e("There was an error parsing Dropbox Date %s", e.toString());
        }
        return timestamp;
    }

    private SimpleDateFormat getDropboxDateFormat() {
        // Built on first use and kept for every later parse.
        if (mDateFormat == null) {

            // The pattern uses English day and month names, so parsing uses an English locale.
            mDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        }
        return mDateFormat;
    }

    /**
     * ASYNC mode runs the handler on a background thread, so the network call in handleLoginTry
     * stays off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(OnActivityResumeEvent onActivityResumeEvent) {
        if (mMountedCallback != null) {
            // The callback is taken and cleared before handling, so a later resume event cannot
            // run the login step twice.
            ISDCallback<MountedInformation> tempCallback = mMountedCallback;
            mMountedCallback = null;
            handleLoginTry(tempCallback);
        }
        // Unregisters on every delivered event, even with no callback pending, so a later mount
        // can register again.
        EventBus.getDefault().unregister(this);
    }
}
