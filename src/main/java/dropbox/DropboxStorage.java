/*
 * Connects the app's cloud-storage interfaces to a Dropbox account through the Dropbox v2 SDK.
 * Each request runs synchronously on the calling thread, and results go back through a
 * ResultCallback. One DbxClientV2, built by initClient from a saved or newly issued OAuth2 token,
 * serves the methods; logout clears it, and many operations start with an isConnected check. Login
 * takes two calls: login stores the callback and opens the OAuth screen, then onActivityResult
 * hands the stored values to handleLoginResult. Listings turn SDK metadata into CloudFileItem
 * objects through toFileItem and toFolderItem, and copy, move and upload apply a duplicate-name
 * choice stored in AppPreferences.
 */
package dropbox;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.permission.StorageManager2;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.DbxUploader;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RetryException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.CreateFolderResult;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.GpsCoordinates;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.MediaInfo;
import com.dropbox.core.v2.files.MediaMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.RelocationResult;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.dropbox.core.v2.files.UploadError;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.UploadSessionLookupErrorException;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.sharing.ListSharedLinksResult;
import com.dropbox.core.v2.sharing.SharedLinkMetadata;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.SpaceUsage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.squareup.picasso.Picasso;

import d3.CreatedFolder;
import results.DownloadResult;
import d3.FileInfo;
import d3.FolderStats;
import result.LoginResult2;
import results.ShareLinkResult;

import e3.DeleteResult;

import files.DownloadOptions;
import album.FileItem;
import g3.ProgressListener2;
import files.ResultCallback;

import app.tasks.CloudProvider;
import app.tasks.StorageBackend;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quota.StorageQuota;

import album.AutoBackupWorkerModel;
import album.CloudFileItem;
import album.Span;
import album.SpanResult;
import album.UserInfo;

import app.storage.LocationNamer;
import app.storage.ReplaceDialogController;

import app.browse.TreeNode;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import app.files.ErrorFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import timber.log.Timber;

import model.FileAction;
import model.FileCategory;
import model.OperationType;
import model.StorageLocation;

import app.backup2.AppPreferences;
import app.backup2.BackupFileManager;
import app.backup2.ContactsExporter;
import app.backup2.DeviceInfo;

/**
 * Keeps the client, the token and the pending login request in plain instance fields. After logout
 * clears the client and token, isConnected returns false, and the guarded methods answer with a
 * not-connected error until a new login succeeds.
 */
public class DropboxStorage implements CloudProvider, StorageBackend {


    /**
     * Splits a name into a base, an optional trailing "(n)" counter and an optional extension that
     * starts at the last dot. For example, "photo(2).jpg" gives "photo", "2" and ".jpg";
     * "archive.tar.gz" gives "archive.tar", no counter and ".gz"; "notes" leaves groups 2 and 3
     * null.
     */
    static final Pattern FILE_NAME_PATTERN = Pattern.compile("(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?");
    private final String logTag = DropboxStorage.class.getCanonicalName();
    /**
     * Stays null until a token is known, and logout sets it back to null. listFiles and
     * listAllEntries re-check it inside their loops, so a logout during a long listing stops
     * further requests.
     */
    private DbxClientV2 client;
    /**
     * Must be non-empty, together with a non-null client, for isConnected to report true.
     */
    private String accessToken;
    /**
     * Set by login and read once by onActivityResult, which clears it together with the two fields
     * below. Without it, a stray activity result is ignored.
     */
    private ResultCallback<LoginResult2> authCallback;
    private String pendingAccountId;
    private StorageLocation pendingType;

    /**
     * Prefers the token saved in AppPreferences. Only when none is saved does it ask the Auth
     * helper for a token from a just-finished OAuth flow, and it saves that token before building
     * the client. With no token from either source, the client stays null and isConnected returns
     * false.
     */
    public DropboxStorage() {
        accessToken = AppPreferences.getInstance().getDropboxAccessToken();

        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                AppPreferences.getInstance().setDropboxAccessToken(accessToken);
                initClient(accessToken);
            }
        } else {
            initClient(accessToken);
        }
    }

    /**
     * Uploads through a resumable session in pieces of 8388608 bytes (8 MiB). A start call sends
     * the first piece, append calls follow while more than one piece remains, and a finish call
     * sends the rest with the commit info. Example for 20971520 bytes: start brings the offset to
     * 8388608; 12582912 remain, so one append brings it to 16777216; the finish then sends
     * 4194304. It makes up to five attempts and keeps offset and sessionId between them, so a
     * retry resumes the same session. It returns null on other errors and rethrows only
     * insufficient-space finish errors.
     */
    private Metadata uploadInChunks(InputStream is, long fileSize, FileItem sourceFileMetadata, String destinationPath, final AdvancedAsyncTask task, final ProgressListener2 progressListener) throws UploadSessionFinishErrorException {
        long offset = 0;
        String sessionId = null;

        // Five attempts in all. An attempt loops again only after a RetryException, a
        // NetworkIOException or an offset correction; any other outcome returns or throws.
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                // Counts from one for the log, so the second pass prints "2 / 5".
                Timber.d("Retrying chunked upload (%d / %d attempts)\n", i + 1, 5);
            }

            try {

                // The file's stream is set to the offset recorded so far from its start, as a retry
                // may come after part of a piece was read.
                ((FileInputStream) is).getChannel().position(offset);

                // upload first chunk
                if (sessionId == null) {
                    // uploadAndFinish reads at most the given byte limit from the stream. Because
                    // sessionId is kept across attempts, a retry after a successful start skips
                    // this step and goes on with appends.
                    sessionId = client.files().uploadSessionStart().uploadAndFinish(is, 8388608L).getSessionId();
                    offset += 8388608L;

                    // Cancellation only silences progress reports here; the transfer itself
                    // continues until uploadFile checks the task after this method returns.
                    if (!task.isCancelled()) {
                        progressListener.onProgress(offset, fileSize);
                    }
                }

                // Tells the server which session to extend and at which byte the next piece
                // begins. A mismatch with the server's count comes back as the incorrect-offset
                // error handled below.
                UploadSessionCursor cursor = new UploadSessionCursor(sessionId, offset);

                // upload middle chunks
                while ((fileSize - offset) > 8388608L) {
                    client.files().uploadSessionAppendV2(cursor).uploadAndFinish(is, 8388608L);
                    offset += 8388608L;

                    if (!task.isCancelled()) {
                        progressListener.onProgress(offset, fileSize);
                    }

                    cursor = new UploadSessionCursor(sessionId, offset);
                }

                // upload final chunk
                long remaining = fileSize - offset;
                // Builds the commit with WriteMode.ADD, unlike the OVERWRITE mode of
                // single-request uploads, and copies the source's client-modified time to the new
                // file.
                CommitInfo commitInfo = CommitInfo.newBuilder(destinationPath)
                        .withMode(WriteMode.ADD)
                        .withClientModified(new Date(sourceFileMetadata.getClientModified()))
                        .build();
                // The finished upload's metadata is the return value that uploadFile turns into a
                // FileItem.
                FileMetadata finished = client.files().uploadSessionFinish(cursor, commitInfo).uploadAndFinish(is, remaining);

                if (!task.isCancelled()) {
                    progressListener.onProgress(fileSize, fileSize);
                }

                return finished;
            } catch (RetryException ex) {
                // Waits for the delay the server asked for, then loops to retry from the recorded
                // offset with the same session.
                sleepBackoff(ex.getBackoffMillis());
            } catch (NetworkIOException ex) {
            } catch (UploadSessionLookupErrorException ex) {
                // The server says how many bytes it really holds. Taking that value makes the next
                // attempt seek the file there and continue, instead of resending or skipping data.
                if (ex.errorValue.isIncorrectOffset()) {
                    offset = ex.errorValue.getIncorrectOffsetValue().getCorrectOffset();
                } else {
                    // Not an incorrect offset error. So, bail out.

                    Timber.d("Error uploading to Dropbox: " + ex.getMessage());
                    return null;
                }
            } catch (UploadSessionFinishErrorException ex) {
                // Rethrows insufficient space so that uploadFile's handler can report
                // insufficientSpaceError instead of the generic unknown error.
                if (ex.errorValue != null && ex.errorValue.getPathValue() != null && ex.errorValue.getPathValue().isInsufficientSpace()) {
                    // Handle insufficient space error specifically
                    throw ex; // Rethrow to handle in the calling method
                } else if (ex.errorValue.isLookupFailed() && ex.errorValue.getLookupFailedValue().isIncorrectOffset()) {
                    // Same recovery as the lookup case above, but for an offset error that arrives
                    // in the finish call.
                    offset = ex.errorValue.getLookupFailedValue().getIncorrectOffsetValue().getCorrectOffset();
                } else {
                    // Other error, bail out
                    Timber.d("Error uploading to Dropbox: " + ex.getMessage());
                    return null;
                }
            } catch (DbxException ex) {
                Timber.d("Error uploading to Dropbox: " + ex.getMessage());
                return null;
            } catch (IOException ex) {
                Timber.d("Error uploading to Dropbox: " + ex.getMessage());
                return null;
            }
        }

        // Reached only when all five attempts ended in a retry, a network error or an offset
        // correction.
        Timber.d("Maxed out upload attempts to Dropbox. Most recent error: ");
        return null;
    }

    /**
     * Builds the item URI from the "dropbox" scheme and the display path. It picks the category
     * from the file extension and stores the revision, which later downloads pass back to fetch
     * that exact version.
     */
    private FileItem toFileItem(FileMetadata fileMetadata) {
        Uri fileUri = new Uri.Builder().scheme(getScheme()).path(fileMetadata.getPathDisplay()).build();
        FileCategory type = FileCategory.fromExtension(FilenameUtils.getExtension(fileMetadata.getName()));

        String name = fileMetadata.getName();
        long fileSize = fileMetadata.getSize();
        // The server-modified time fills the creation slot, and the client-modified time fills the
        // modified slot.
        long dateCreate = fileMetadata.getServerModified().getTime();
        long dateModified = fileMetadata.getClientModified().getTime();
        String rev = fileMetadata.getRev();

        // Without coordinates, the item keeps these defaults: no location flag, null place name
        // and -1 for latitude and longitude.
        boolean hasGeoLocation = false;
        String locationName = null;
        double latitude = -1;
        double longitude = -1;

        // Extract geolocation metadata if available
        if (type == FileCategory.IMAGE) {
            MediaInfo mediaInfo = fileMetadata.getMediaInfo();
            if (mediaInfo != null) {
                MediaMetadata media = mediaInfo.getMetadataValue();
                if (media != null) {
                    GpsCoordinates geo = media.getLocation();
                    if (geo != null) {
                        hasGeoLocation = true;
                        latitude = geo.getLatitude();
                        longitude = geo.getLongitude();
                        // Runs a reverse-geocoding lookup for each image that has coordinates,
                        // inside the listing loop.
                        locationName = new LocationNamer().reverseGeocode(latitude, longitude);
                    }
                }
            }
        }

        return new CloudFileItem(
                fileUri,
                name,
                fileSize,
                dateCreate,
                dateModified,
                0,
                type,
                StorageManager2.getInstance().isFavorite(fileUri),
                rev,
                false,
                locationName,
                latitude,
                longitude,
                hasGeoLocation
        );
    }

    /**
     * Gives folders a size of 0 and takes both dates from the first file found directly inside. It
     * finds that file with one extra listFolder request per folder and reads only the first page
     * of that listing. A folder with no direct files, or one whose listing fails, keeps the
     * current time for both dates.
     */
    private FileItem toFolderItem(FolderMetadata entry) {

        Uri fileUri = new Uri.Builder().scheme(getScheme()).path(entry.getPathDisplay()).build();
        FileCategory type = FileCategory.FOLDER;

        String name = entry.getName();
        // Seeds both dates with the current time, so a failed or file-less lookup still yields
        // valid timestamps.
        long dateModified = System.currentTimeMillis();
        long dateCreate = dateModified;
        long fileSize = 0;

        try {
            if (client != null) {
                ListFolderResult requestResult = client.files().listFolder(entry.getPathDisplay());
                if (requestResult != null && requestResult.getEntries() != null) {

                    for (Metadata childEntry : requestResult.getEntries()) {
                        if (childEntry instanceof FolderMetadata) {
                            // Subfolders are skipped because only a direct file child gives the
                            // dates.
                            continue;
                        }
                        if (childEntry instanceof FileMetadata) {
                            dateCreate = ((FileMetadata) childEntry).getServerModified().getTime();
                            dateModified = ((FileMetadata) childEntry).getClientModified().getTime();
                            break;
                        }
                    }
                }
            }

        } catch (DbxException e) {
            Timber.e(e, e.getMessage());
        }

        // Folders carry no revision, so the folder id is stored in the revision slot.
        String rev = entry.getId();

        return new CloudFileItem(fileUri, name, fileSize, dateModified, dateCreate, 0, type, StorageManager2.getInstance().isFavorite(fileUri), rev, false, null);
    }

    /**
     * Deletes an existing item through the storage manager and blocks the calling thread until the
     * delete callback fires. The caller must not be on the thread that delivers that callback, or
     * the latch never counts down. Returns false when the delete failed.
     */
    private boolean deleteBeforeReplace(final FileItem item, final androidx.appcompat.app.AppCompatActivity activity, final ResultCallback<FileItem> callback) {
        final CountDownLatch latch = new CountDownLatch(1);
        // Uses a one-element array so the anonymous callback can write the flag. It starts at
        // true, so a successful delete leaves it unchanged.
        final boolean[] deleted = {true};
        final List<FileItem> request = new ArrayList<>();
        request.add(item);
        final ResultCallback<DeleteResult> deleteResultResultCallback = new ResultCallback<DeleteResult>() {
            @Override
            public void onSuccess(DeleteResult result) {
                latch.countDown();
            }

            @Override
            public void onError(TreeNode error) {
                Timber.d("Error in file delete to replace new : %s", item.getName());
                // A failed delete is reported to the caller's callback here, and the caller then
                // stops its own operation.
                deleted[0] = false;
                callback.onError(error);
                latch.countDown();
            }
        };
        // Goes through StorageManager2 rather than the client, so the replaced item is removed by
        // the app's usual delete flow as a user operation.
        StorageManager2.getInstance().requestDeleteFiles(request, OperationType.USER, deleteResultResultCallback, activity, null);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
            // An interrupted wait is reported as a copy error, whichever operation asked for the
            // replace.
            callback.onError(ErrorFactory.getInstance().copyError());
            return false;
        }
        return deleted[0];
    }

    /**
     * Counts any DbxException, not-found or network failure alike, as the name being free. This
     * ends findUniqueName's search on the first failed lookup.
     */
    private boolean remoteExists(String name, FileItem destinationFileMetadata) {
        Uri destUri = BackupFileManager.getInstance().buildChildUri(destinationFileMetadata.getUri(), name);
        Metadata fileExists = null;
        try {
            fileExists = client.files().getMetadata(destUri.getPath());
        } catch (DbxException e) {
        }
        return fileExists != null;
    }

    /**
     * Lists a folder's whole subtree depth first: each folder item comes before its contents. An
     * error in any folder leaves that branch with the items gathered so far.
     */
    private List<FileItem> listFolderRecursive(Metadata folderMetadata) {
        List<FileItem> items = new ArrayList<>();
        try {
            ListFolderResult result = client.files().listFolder(folderMetadata.getPathDisplay());

            if (result != null && result.getEntries() != null) {
                // Follows listing cursors, so every page is included. Each subfolder then costs
                // one recursive listing plus the extra request inside toFolderItem.
                for (Metadata entry : listAllEntries(result)) {
                    if (entry instanceof FolderMetadata) {
                        items.add(toFolderItem((FolderMetadata) entry));
                        items.addAll(listFolderRecursive(entry));
                    } else if (entry instanceof FileMetadata) {
                        items.add(toFileItem((FileMetadata) entry));
                    }
                }
            }
        } catch (DbxException e) {
            Timber.e(e, e.getMessage());
        }
        return items;
    }

    /**
     * Raises the trailing counter until no item with that name exists in the destination folder,
     * and checks each candidate with one metadata request. Example: for "photo.jpg" with
     * "photo(1).jpg" taken, it tries "photo(1).jpg" and returns "photo(2).jpg"; for "photo(3).jpg"
     * it starts at "photo(4).jpg". A name the pattern does not match is returned unchanged.
     */
    private String findUniqueName(String fileName, FileItem destinationFileMetadata) {
        Matcher matcher = FILE_NAME_PATTERN.matcher(fileName);

        if (matcher.matches()) {
            String baseName = matcher.group(1);

            String numberStr = matcher.group(2);
            String extension = matcher.group(3);
            if (extension == null) {
                extension = "";
            }

            // Starts at the existing counter, or at zero when there is none, and increments before
            // each try, so the first candidate is one higher.
            int number = 0;
            if (numberStr != null) {
                number = Integer.parseInt(numberStr);
            }

            do {
                number++;
                fileName = baseName + "(" + number + ")" + extension;
            } while (remoteExists(fileName, destinationFileMetadata));
        }

        return fileName;
    }

    /**
     * Builds the target path with the same sibling helper that copyFile and moveFile use, and
     * compares it with the source path. A match means the item would be replaced by itself, so the
     * replace branch succeeds with the existing item instead of deleting it.
     */
    private boolean isSamePath(FileItem src, FileItem destination) {

        Uri destinationUri = BackupFileManager.getInstance().buildSiblingUri(src.getUri(), destination.getUri());

        if (destinationUri.getPath().equals(src.getUri().getPath())) {
            return true;
        }
        return false;
    }

    /**
     * An interruption ends the wait early and is only logged. The upload loop then goes on with
     * its next attempt.
     */
    private static void sleepBackoff(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Timber.d("Error uploading to Dropbox: interrupted during backoff.");
        }
    }


    /**
     * Reports used bytes and the individual allocation as a Span tagged with the account id. Both
     * catch branches map to the same memory-info error.
     */
    @Override
    public void getMemoryInformation(String accountId, ResultCallback<SpanResult> callback) {

        if (!isConnected()) {
            Timber.d(logTag + "Error:getMemoryInformation device not mounted ");
            callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_source_not_connected), accountId));
            return;
        }

        try {
            SpaceUsage usage = client.users().getSpaceUsage();
            // Reads the individual allocation. For team-allocated accounts getIndividualValue
            // throws, which lands in the generic catch below and is reported as an error.
            SpanResult qi = new SpanResult(accountId, new Span(usage.getUsed(), usage.getAllocation().getIndividualValue().getAllocated()));
            callback.onSuccess(qi);
        } catch (
                DbxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_memory_info), accountId));
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_memory_info), accountId));
        }
    }


    @Override
    public boolean isFile(FileItem f) {
        return true;
    }


    /**
     * Looks the target path up first, and a failed lookup counts as absent, so the folder gets
     * created. If something already exists there, NEW_FOLDER fails with folderExistsError, while
     * other actions such as COPY_TO and MOVE_TO reuse the existing folder and report success with
     * it.
     */
    @Override
    public void createFolder(FileItem parentMetadata, String fileName, ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity activity, FileAction action) {

        if (!isConnected()) {
            Timber.d(logTag + "Error:createFile device not mounted filemetadata %s fileName %s", parentMetadata.getUri(), fileName);
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }

        Uri destUri = BackupFileManager.getInstance().buildChildUri(parentMetadata.getUri(), fileName);
        Metadata metadata = null;
        try {
            metadata = client.files().getMetadata(destUri.getPath());
        } catch (DbxException e) {

        }
        try {
            if (metadata == null) {
                CreateFolderResult res = client.files().createFolderV2(destUri.getPath());
                metadata = res.getMetadata();
            } else {
                if (action == FileAction.NEW_FOLDER) {
                    callback.onError(ErrorFactory.getInstance().folderExistsError());
                    return;
                }
            }

            // In both branches the answer comes through toFolderItem, which makes its own listing
            // request to fill in the dates.
            callback.onSuccess(toFolderItem((FolderMetadata) metadata));
        } catch (DbxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().createFolderError());
        }
    }

    @Override
    public void listFiles(FileItem resolvedMetadata, ResultCallback callback) {
        if (!isConnected()) {
            Timber.d(logTag + "Error:listFiles device not mounted fileMetadata:%s ", resolvedMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        try {

            String path = resolvedMetadata.getUri().getPath();

            // The Dropbox API names the root with an empty path, so "/" is mapped to "".
            if (resolvedMetadata.getUri().getPath().equalsIgnoreCase(File.separator)) {
                path = "";
            }

            // Media info is requested so that toFileItem can read image coordinates.
            ListFolderResult result = client.files().listFolderBuilder(path).withIncludeMediaInfo(true).withRecursive(false).start();

            if (result != null && result.getEntries() != null) {

                ArrayList<FileItem> items = new ArrayList<>();

                for (Metadata metadata : listAllEntries(result)) {

                    // A logout during the loop clears the client. The loop then stops, and the
                    // items gathered so far are delivered.
                    if (client == null) {
                        break;
                    }

                    if (metadata instanceof FolderMetadata) {

                        FileItem fileItem = toFolderItem((FolderMetadata) metadata);

                        if (!fileItem.equals(resolvedMetadata)) {
                            items.add(fileItem);
                        }

                    } else if (metadata instanceof FileMetadata) {
                        items.add(toFileItem((FileMetadata) metadata));
                    }
                }
                callback.onSuccess(items);

            } else {
                Timber.d("Path %s", resolvedMetadata.getUri().getPath());
            }
        } catch (
                DbxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            // Checks the device's connectivity to decide between a network error and a general
            // listing error.
            if (!DeviceInfo.getInstance().isNetworkConnected()) {
                callback.onError(ErrorFactory.getInstance().networkError());
            } else {
                callback.onError(ErrorFactory.getInstance().listError());
            }
        }

    }

    @Override
    public String getFileHash(FileItem fm) {
        return String.valueOf(fm.getUri().getPath().hashCode());
    }

    @Override
    public Uri getFileUri(FileItem fm) {
        return fm.getUri();
    }

    @Override
    public void login(String accountId, Activity activity, StorageLocation type, ResultCallback<LoginResult2> callback) {

        try {
            this.authCallback = callback;
            this.pendingAccountId = accountId;
            this.pendingType = type;

            Auth.startOAuth2Authentication(activity, "YOUR_DROPBOX_APP_KEY");

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            callback.onError(new TreeNode(BaseApp.getAppContext().getResources().getString(R.string.error_mounting), accountId, type));
        }

    }


    @Override
    public void logout(ResultCallback<Void> callback) {
        AppPreferences.getInstance().setDropboxAccessToken(null);
        client = null;
        accessToken = null;
        callback.onSuccess(null);
    }

    @Override
    public void getImageDimensions(String accountId, FileItem metadata, ResultCallback<FileInfo> callback) {
        long size = metadata.getSize();
        callback.onSuccess(new FileInfo(accountId, size, 0, 0));
    }


    /**
     * Reports success at once, without writing anything to the destination.
     */
    @Override
    public void testWritePermissions(String accountId, FileItem fileMetadata, ResultCallback<CreatedFolder> callback, androidx.appcompat.app.AppCompatActivity activity) {
        callback.onSuccess(new CreatedFolder(accountId));

    }

    /**
     * Downloads the item's recorded revision into downloadLocation with progress reports, then
     * hands the local copy to BackupFileManager.restoreFromCache. When the restore succeeds, the
     * remote file is deleted, so the item leaves Dropbox. A failed delete is reported as a delete
     * error even though the restore already happened. A cancelled task returns without calling the
     * callback.
     */
    @Override
    public void transferFile(final AdvancedAsyncTask task, androidx.appcompat.app.AppCompatActivity activity, final FileItem fileMetadata, FileItem destinationFileMetaData, DownloadOptions downloadOptions, File downloadLocation, final ProgressListener2 localProgressListener, final ProgressListener2 remoteProgressListener, final ResultCallback<FileItem> callback, final OperationType operationType) {

        if (!isConnected()) {
            Timber.d(logTag + "Error:downloadFile device not mounted fileMetadata:%s fileName:%s", fileMetadata.getUri(), downloadLocation.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }

        if (task.isCancelled()) {
            return;
        }

        FileOutputStream fos = null;

        try {
            DbxDownloader<FileMetadata> dbxDownloader = client.files().download(fileMetadata.getUri().getPath(), fileMetadata.getRev());

            fos = new FileOutputStream(downloadLocation);
            // The size from the download response is the total that the progress stream reports
            // against.
            long size = dbxDownloader.getResult().getSize();
            dbxDownloader.download(new ProgressOutputStream(task, size, fos, localProgressListener));

            if (task.isCancelled()) {
                return;
            }

            // The inner callback runs the Dropbox delete, so the remote copy is removed only after
            // restoreFromCache reports success.
            BackupFileManager.getInstance().restoreFromCache(task, downloadOptions, fileMetadata, destinationFileMetaData, downloadLocation, activity, remoteProgressListener, new ResultCallback<FileItem>() {
                @Override
                public void onSuccess(FileItem fm) {
                    try {
                        client.files().deleteV2(fileMetadata.getUri().getPath());
                        callback.onSuccess(fm);
                    } catch (Exception e) {
                        callback.onError(ErrorFactory.getInstance().deleteError(null));
                    }
                }


                @Override
                public void onError(TreeNode error) {
                    callback.onError(ErrorFactory.getInstance().unknownError());
                }
            }, operationType);

        } catch (DbxException | FileNotFoundException e) {
            // Once the task is cancelled, failures are dropped silently, because cancelling closes
            // streams mid-transfer and would otherwise surface as errors.
            if (task.isCancelled()) {
                return;
            }
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().downloadError(null));
        } catch (Exception e) {
            if (task.isCancelled()) {
                return;
            }
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().downloadError(null));
        } finally {
            IOUtils.closeQuietly(fos);
        }

    }

    @Override
    public boolean isRemote() {
        return true;
    }


    @Override
    public void backupContacts(final AdvancedAsyncTask task, String backupFileName, final int contactCount, FileItem destinationFileMetadata, final ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity activity, final Service service, final AutoBackupWorker autoBackupWorker) {
        DbxUploader<FileMetadata, UploadError, UploadErrorException> dbxUploader = null;
        try {
            Uri folderUri;
            folderUri = BackupFileManager.getInstance().buildChildUri(destinationFileMetadata.getUri(), "ContactsBackup.vcf");
            Metadata fileExists = null;
            try {
                // A failed lookup counts as no existing file and leaves fileExists null.
                fileExists = client.files().getMetadata(folderUri.getPath());
            } catch (DbxException e) {
            }
            if (fileExists != null) {
                client.files().deleteV2(fileExists.getPathDisplay());
            }
            dbxUploader = client.files().uploadBuilder(folderUri.getPath()).withMode(WriteMode.OVERWRITE).start();
            OutputStream os = dbxUploader.getOutputStream();
            // The exporter receives this instance and the service or worker, and writes vCard data
            // directly into the request body, so contacts are not buffered on disk first.
            if (contactCount > 0) {
                ContactsExporter contactExporter = new ContactsExporter();
                contactExporter.exportContactsTo(task, BaseApp.getAppContext().getContentResolver(), os, service, this, autoBackupWorker);
            }

            os.close();
            FileMetadata fileMetadata = dbxUploader.finish();
            callback.onSuccess(toFileItem(fileMetadata));

        } catch (UploadErrorException ex) {

            boolean isInsufficientSpaceError = false;
            if (ex.errorValue != null && ex.errorValue.getPathValue() != null) {
                isInsufficientSpaceError = ex.errorValue.getPathValue().getReason().isInsufficientSpace();
            }
            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
            if (isInsufficientSpaceError) {
                callback.onError(ErrorFactory.getInstance().insufficientSpaceError());

            } else {
                callback.onError(ErrorFactory.getInstance().genericError());
            }

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            if (!isConnected()) {
                callback.onError(ErrorFactory.getInstance().uploadNotConnectedError());

            } else {
                callback.onError(ErrorFactory.getInstance().genericError());
            }


        } finally {
            if (dbxUploader != null) {
                // Closes the uploader on every path, whether finish ran or an exception ended the
                // upload.
                dbxUploader.close();
            }
        }

    }

    @Override
    public boolean isConnected() {
        DbxClientV2 client = this.client;
        return client != null && client.users() != null && !TextUtils.isEmpty(accessToken);
    }

    @Override
    public InputStream openInputStream(FileItem fileMetadata) {
        try {
            return client.files().getThumbnailBuilder(fileMetadata.getUri().getPath()).withFormat(ThumbnailFormat.JPEG).withSize(ThumbnailSize.W1024H768).start().getInputStream();

        } catch (DbxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }


        return null;

    }


    @Override
    public void getUsableFileUri(String accountId, FileItem fileMetadata, ResultCallback<DownloadResult> callback) {
        if (!isConnected()) {
            Timber.d(logTag + "Error:getUsableFileUri device not mounted filemetadata %s", fileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().notConnectedError(accountId));
            return;
        }

        File file = BackupFileManager.getInstance().getCacheFile(this, fileMetadata);

        // A cache file counts as valid only when it is non-empty and its length equals the item's
        // size. Example: a 4096-byte item with a cached file of 2048 bytes has that file deleted
        // and downloaded again.
        if (file.exists() && file.length() > 0) {
            if (file.length() == fileMetadata.getSize()) {
                callback.onSuccess(new DownloadResult(accountId, fileMetadata, Uri.fromFile(file)));
                return;
            } else {
                file.delete();
            }
        }


        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            file.createNewFile();
            client.files().download(fileMetadata.getUri().getPath(), fileMetadata.getRev()).download(fos);
            IOUtils.closeQuietly(fos);
            callback.onSuccess(new DownloadResult(accountId, fileMetadata, Uri.fromFile(file)));
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            if (!DeviceInfo.getInstance().isNetworkConnected()) {
                callback.onError(ErrorFactory.getInstance().downloadError(accountId));

            } else {
                callback.onError(ErrorFactory.getInstance().offlineError(accountId));
            }
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }


    @Override
    public void downloadFile(final AdvancedAsyncTask task, FileItem fileMetadata, File downloadLocation, final ProgressListener2 localProgressListener, final ResultCallback<FileItem> callback) {

        if (!isConnected()) {
            Timber.d(logTag + "Error:downloadFile device not mounted fileMetadata:%s fileName:%s", fileMetadata.getUri(), downloadLocation.getAbsolutePath());
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }

        if (task.isCancelled()) {
            return;
        }

        FileOutputStream fos = null;

        try {
            DbxDownloader<FileMetadata> dbxDownloader = client.files().download(fileMetadata.getUri().getPath(), fileMetadata.getRev());
            fos = new FileOutputStream(downloadLocation);
            long size = dbxDownloader.getResult().getSize();
            dbxDownloader.download(new ProgressOutputStream(task, size, fos, localProgressListener));

            if (task.isCancelled()) {
                return;
            }

            callback.onSuccess(fileMetadata);
        } catch (DbxException | FileNotFoundException e) {
            if (task.isCancelled()) {
                return;
            }
            Timber.e(e, e.getMessage());
            e.printStackTrace();

            // A FileNotFoundException here comes from opening the local output file, so it gets
            // its own error apart from download failures.
            if (e instanceof FileNotFoundException) {
                callback.onError(ErrorFactory.getInstance().fileNotFoundError());
                return;
            }
            callback.onError(ErrorFactory.getInstance().downloadError(null));
        } catch (Exception e) {
            if (task.isCancelled()) {
                return;
            }
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().downloadError(null));
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    @Override
    public void getStorageQuota(ResultCallback<StorageQuota> callback) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }

        try {
            SpaceUsage usage = client.users().getSpaceUsage();
            StorageQuota qi = new StorageQuota(usage.getUsed(), usage.getAllocation().getIndividualValue().getAllocated(), StorageManager2.getInstance().listCategorySizes(StorageManager2.getInstance().findRootOfType(StorageLocation.DROPBOX)));
            callback.onSuccess(qi);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().quotaError());
        }
    }

    @Override
    public List<FileItem> listAllFiles(FileItem folderMetadata) {
        ArrayList<FileItem> items = new ArrayList<>();

        if (!isConnected()) {
            return null;
        }

        // The starting folder is added before the listing, so it stays in the result even if the
        // listing fails.
        items.add(folderMetadata);

        try {
            String path = folderMetadata.getUri().getPath();
            if (folderMetadata.getUri().getPath().equalsIgnoreCase(File.separator)) {
                path = "";
            }
            ListFolderResult result = client.files().listFolder(path);

            if (result != null && result.getEntries() != null) {
                for (Metadata metadata : listAllEntries(result)) {

                    if (metadata instanceof FolderMetadata) {
                        items.add(toFolderItem((FolderMetadata) metadata));
                        items.addAll(listFolderRecursive(metadata));
                    } else if (metadata instanceof FileMetadata) {
                        items.add(toFileItem((FileMetadata) metadata));
                    }
                }
            } else {
                Timber.d("Path %s", folderMetadata.getUri().getPath());
            }
        } catch (
                DbxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
        }

        return items;
    }


    @Override
    public void uploadAutoBackupWorkerModel(final AutoBackupWorkerModel autoBackupMappingModel, String backupWorkerName, FileItem destinationFileMetadata, ResultCallback<FileItem> callback) {

        if (!isConnected()) {
            Timber.d("Error:uploadAutoBackupWorkerModel device not mounted destinationFileMetadata:%s", destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }


        try {

            Metadata fileExists = null;
            String autoBackupWorkerDetailsPath;
            Map<String, AutoBackupWorkerModel> currentList;

            // Builds the file path by appending the worker file name as one more segment of the
            // destination path.
            Uri.Builder workerFilePath = new Uri.Builder();
            workerFilePath.scheme(destinationFileMetadata.getUri().getScheme());
            workerFilePath.path(destinationFileMetadata.getUri().getPath());
            workerFilePath.appendPath(backupWorkerName);
            autoBackupWorkerDetailsPath = workerFilePath.build().getPath();

            try {
                fileExists = client.files().getMetadata(autoBackupWorkerDetailsPath);

            } catch (DbxException e) {
            }
            currentList = new LinkedHashMap<String, AutoBackupWorkerModel>();

            // The same Gson instance and type token serialise and parse the map, so the file
            // round-trips with the format this method writes.
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
            final Type type = new TypeToken<LinkedHashMap<String, AutoBackupWorkerModel>>() {
            }.getType();

            if (fileExists != null) {

                // try to deserialise the list, if it fails, re-initialise the file.
                try (InputStream is = client.files().download(fileExists.getPathDisplay()).getInputStream()) {

                    if (is != null) {
                        // read the contents of the worker file
                        BufferedInputStream tReader = new BufferedInputStream(is);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int value;

                        while ((value = tReader.read()) != -1) {
                            baos.write((byte) value);
                        }
                        String contents = baos.toString("UTF-8");
                        Timber.d(" uploadAutoBackupWorkerModel contents prevMod %s", contents);
                        // Gson returns null for empty input, so an empty file leaves the fresh
                        // empty map in use.
                        LinkedHashMap<String, AutoBackupWorkerModel> prevMod = gson.fromJson(contents, type);

                        if (prevMod != null) {
                            currentList = prevMod;
                        }
                        Timber.d("prevMod %s", currentList);
                    }
                } catch (IOException | JsonParseException ex) {
                    Timber.e(ex);
                    // if the list cannot be read, delete the existing file and create a new one
                    client.files().deleteV2(autoBackupWorkerDetailsPath);
                    // After an unreadable or unparsable file is deleted, the fresh map holds only
                    // this phone's entry, and entries for other phones are lost.
                    currentList = new LinkedHashMap<String, AutoBackupWorkerModel>();
                } catch (
                        Exception ex) {
                    Timber.e(ex);
                    // we may continue with the new list if this fails.
                    currentList = new LinkedHashMap<String, AutoBackupWorkerModel>();
                }
            }

            // Replaces any earlier entry for the same phone id. LinkedHashMap keeps that key at
            // its original position, so the order of phones in the file stays stable.
            currentList.put(autoBackupMappingModel.getPhoneId(), autoBackupMappingModel);
            Timber.d("currMod %s", currentList);
            String json = gson.toJson(currentList, type);
            Timber.d("json %s", json);
            InputStream in = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
            Date clientModified = new Date(System.currentTimeMillis());

            // Sends the small JSON map in a single request, stamping the current time as its
            // client-modified time.
            Metadata metadata = client.files().uploadBuilder(autoBackupWorkerDetailsPath).withMode(WriteMode.OVERWRITE)
                    .withClientModified(clientModified).uploadAndFinish(in);

            if (metadata == null) {
                Timber.e("metadata is null after uploading in chunks");
                callback.onError(ErrorFactory.getInstance().unknownError());
                return;
            }
            if (metadata instanceof FolderMetadata) {
                callback.onSuccess(toFolderItem((FolderMetadata) metadata));
            } else {
                callback.onSuccess(toFileItem((FileMetadata) metadata));
            }
        } catch (UploadSessionFinishErrorException ex) {
            boolean isInsufficientSpaceError = false;
            if (ex.errorValue != null && ex.errorValue.getPathValue() != null) {
                isInsufficientSpaceError = ex.errorValue.getPathValue().isInsufficientSpace();
            }
            Timber.e(ex, "UploadSessionFinishErrorException");
            ex.printStackTrace();
            // Handle the error
            if (isInsufficientSpaceError) {
                // Handle insufficient space error
                callback.onError(ErrorFactory.getInstance().insufficientSpaceError());
            } else {
                callback.onError(ErrorFactory.getInstance().unknownError());
            }
        } catch (UploadErrorException ex) {
            boolean isInsufficientSpaceError = false;
            if (ex.errorValue != null && ex.errorValue.getPathValue() != null) {
                isInsufficientSpaceError = ex.errorValue.getPathValue().getReason().isInsufficientSpace();
            }
            Timber.e(ex, "UploadErrorException");
            ex.printStackTrace();
            // Handle the error
            if (isInsufficientSpaceError) {
                // Handle insufficient space error
                callback.onError(ErrorFactory.getInstance().insufficientSpaceError());
            } else {
                callback.onError(ErrorFactory.getInstance().unknownError());
            }
        } catch (DbxException ex) {
            Timber.e(ex, "DbxException");
            ex.printStackTrace();
            callback.onError(ErrorFactory.getInstance().unknownError());
        } catch (Exception ex) {
            Timber.e(ex, "Exception");
            ex.printStackTrace();
            callback.onError(ErrorFactory.getInstance().unknownError());
        }

    }


    @Override
    public String getScheme() {
        return "dropbox";
    }


    @Override
    public void copyFile(AdvancedAsyncTask asyncTask, FileItem fileMetadata, FileItem destinationFileMetaData, ResultCallback<FileItem> callback, OperationType operationType, ProgressListener2 localProgressListener, androidx.appcompat.app.AppCompatActivity activity) {

        if (!isConnected()) {
            Timber.d(logTag + "Error:copyFile device not mounted filemetadata %s destinationFileMetadata %s", fileMetadata.getUri(), destinationFileMetaData.getUri());
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }

        if (asyncTask.isCancelled()) {
            return;
        }

        Metadata metadata = null;
        String parentUri;
        try {
            parentUri = BackupFileManager.getInstance().buildSiblingUri(fileMetadata.getUri(), destinationFileMetaData.getUri()).getPath();
            try {
                // A failed lookup counts as no item at the target path.
                metadata = client.files().getMetadata(parentUri);
            } catch (DbxException e) {
            }

            if (metadata != null && fileMetadata.getType() != FileCategory.FOLDER) {
                if (!AppPreferences.getInstance().isCopyDuplicateRepeatEvent()) {
                    // The choice is read right after showReplaceDialog returns, so the preference
                    // must already hold the user's answer by that point.
                    ReplaceDialogController.getInstance().showReplaceDialog(fileMetadata, activity);
                }


                int action = AppPreferences.getInstance().getCopyDuplicateRepeatEvent();
                switch (action) {
                    case 1:

                        // Copying a file onto its own path succeeds with the existing item,
                        // instead of deleting the only copy.
                        if (isSamePath(fileMetadata, destinationFileMetaData)) {
                            callback.onSuccess(toFileItem((FileMetadata) metadata));
                            return;
                        }

                        // Blocks until the delete finishes. On failure deleteBeforeReplace has
                        // already reported the error, so the method just returns.
                        if (!deleteBeforeReplace(toFileItem((FileMetadata) metadata), activity, callback)) {
                            return;
                        }
                        break;
                    case 2:
                        // Only the target path changes; the source path and the server-side copy
                        // stay the same.
                        String uniqueName = findUniqueName(fileMetadata.getUri().getLastPathSegment(), destinationFileMetaData);
                        Uri destinationFileURI = BackupFileManager.getInstance().buildChildUri(destinationFileMetaData.getUri(), uniqueName);
                        parentUri = destinationFileURI.getPath();
                        break;
                    case 3:
                        callback.onError(ErrorFactory.getInstance().duplicateError(3));
                        return;
                    default:
                        break;

                }
            }

            if (fileMetadata.getType() == FileCategory.FOLDER) {

                if (asyncTask.isCancelled()) {
                    return;
                }

                // An existing item at the target path is taken as the folder and returned as it
                // is.
                if (metadata != null) {
                    callback.onSuccess(toFolderItem((FolderMetadata) metadata));
                } else {
                    String finalParentUri = parentUri;
                    createFolder(destinationFileMetaData, fileMetadata.getUri().getLastPathSegment(), new ResultCallback<FileItem>() {
                        @Override
                        public void onSuccess(FileItem fm) {
                            try {
                                // After createFolder succeeds, fetches the target's metadata again
                                // so the callback gets a fully built folder item.
                                callback.onSuccess(toFolderItem((FolderMetadata) client.files().getMetadata(finalParentUri)));
                            } catch (DbxException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(TreeNode error) {
                            Timber.d("Error:copyFile error create directory" + error.getKey());
                            callback.onError(error);
                        }
                    }, activity, FileAction.COPY_TO);
                }

            } else {
                // The server performs the copy, so no file bytes pass through the device.
                RelocationResult result = client.files().copyV2(fileMetadata.getUri().getPath(), parentUri);
                Metadata m = result.getMetadata();
                callback.onSuccess(toFileItem((FileMetadata) m));
            }

        } catch (
                DbxException e) {
            if (asyncTask.isCancelled()) {
                return;
            }

            e.printStackTrace();
            Timber.e(e, e.getMessage());
            callback.onError(ErrorFactory.getInstance().copyError());
        }
    }

    @Override
    public void deleteFile(AdvancedAsyncTask asyncTask, FileItem fileMetadata, ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity activity) {

        if (!isConnected()) {
            Timber.d(logTag + "Error:deleteFile device not mounted filemetadata %s ", fileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }

        if (asyncTask.isCancelled()) {
            return;
        }

        try {

            client.files().deleteV2(fileMetadata.getUri().getPath());

            if (asyncTask.isCancelled()) {
                return;
            }

            callback.onSuccess(fileMetadata);

        } catch (DbxException e) {

            if (asyncTask.isCancelled()) {
                return;
            }

            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().deleteError(null));

        }
    }

    /**
     * Reads the token that the OAuth flow left with the Auth helper; an empty result means the
     * flow produced no token and is reported as a mounting error. Otherwise it saves the token,
     * builds the client, and fetches the current account for the name, email and photo URL in
     * UserInfo.
     */
    public void handleLoginResult(ResultCallback<LoginResult2> callback, String accountId, StorageLocation type) {

        accessToken = Auth.getOAuth2Token();

        if (TextUtils.isEmpty(accessToken)) {
            Timber.d("handleLoginTry failure accesstoken null");
            callback.onError(new TreeNode(BaseApp.getAppContext().getResources().getString(R.string.error_mounting), accountId, type));
            return;
        }

        AppPreferences.getInstance().setDropboxAccessToken(accessToken);
        // initClient builds a client only when none exists, so a client that is still present
        // keeps the token it was created with.
        initClient(accessToken);
        try {
            FullAccount account = client.users().getCurrentAccount();
            if (account != null) {
                String email = account.getEmail();
                String displayName = account.getName().getDisplayName();
                String photoUrl = account.getProfilePhotoUrl();
                callback.onSuccess(new LoginResult2(accountId, type, new UserInfo(displayName, email, photoUrl)));
            }
        } catch (DbxException e) {
            Timber.e(e, e.getMessage());
            callback.onError(new TreeNode(BaseApp.getAppContext().getResources().getString(R.string.error_mounting), accountId, type));
        }

    }

    /**
     * Creates the client at most once per instance, with the SDK's default HTTP requestor. When a
     * host is saved in AppPreferences, the same host is used for all four DbxHost endpoints;
     * otherwise the SDK defaults apply.
     */
    public void initClient(String accessToken) {

        if (client == null) {
            // Create Dropbox client
            final StandardHttpRequestor.Config config = StandardHttpRequestor.Config.DEFAULT_INSTANCE;
            StandardHttpRequestor requestor = new StandardHttpRequestor(config);

            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("com.example.mz")
                    .withHttpRequestor(requestor)
                    .build();

            String host = AppPreferences.getInstance().getDropboxHost();
            client = host == null ? new DbxClientV2(requestConfig, accessToken) : new DbxClientV2(requestConfig, accessToken, new DbxHost(host, host, host, host));
        }
    }


    @Override
    public void getShareLink(String accountId, final FileItem fileMetadata, final ResultCallback<ShareLinkResult> callback) {
        if (!isConnected()) {
            callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_source_not_connected), accountId, fileMetadata));
            return;
        }
        try {
            ListSharedLinksResult listSharedLinksResult = client.sharing().listSharedLinksBuilder()
                    .withPath(fileMetadata.getUri().getPath())
                    .withDirectOnly(true)
                    .start();

            if (listSharedLinksResult != null) {
                List<SharedLinkMetadata> metadataList = listSharedLinksResult.getLinks();
                if (metadataList != null && !metadataList.isEmpty()) {
                    SharedLinkMetadata metadata = metadataList.get(0);
                    callback.onSuccess(new ShareLinkResult(accountId, fileMetadata, Uri.parse(metadata.getUrl())));

                } else {
                    // create a new link
                    SharedLinkMetadata metadata = client.sharing().createSharedLinkWithSettings(fileMetadata.getUri().getPath());
                    callback.onSuccess(new ShareLinkResult(accountId, fileMetadata, Uri.parse(metadata.getUrl())));
                }
            } else {
                callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_fetching_link_to_share), accountId, fileMetadata));
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_fetching_link_to_share), accountId, fileMetadata));
        }
    }

    @Override
    public void moveFile(AdvancedAsyncTask asyncTask, FileItem fileMetadata, FileItem destinationFileMetaData, ResultCallback<FileItem> callback, OperationType operationType, ProgressListener2 localProgressListener, androidx.appcompat.app.AppCompatActivity activity) {

        if (!isConnected()) {
            Timber.d(logTag + "Error:moveFile device not mounted filemetadata %s destinationFileMetadata:%s", fileMetadata.getUri(), destinationFileMetaData.getUri());
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }

        if (asyncTask.isCancelled()) {
            return;
        }

        Metadata metadata = null;
        // Computed before the try, so a failing helper here throws out of the method instead of
        // reaching the moveError handler.
        String parentUri = BackupFileManager.getInstance().buildSiblingUri(fileMetadata.getUri(), destinationFileMetaData.getUri()).getPath();
        try {
            metadata = client.files().getMetadata(parentUri);
        } catch (DbxException e) {
            e.printStackTrace();
        }

        try {

            if (metadata != null && fileMetadata.getType() != FileCategory.FOLDER) {
                if (!AppPreferences.getInstance().isCopyDuplicateRepeatEvent()) {
                    ReplaceDialogController.getInstance().showReplaceDialog(fileMetadata, activity);
                }


                int action = AppPreferences.getInstance().getCopyDuplicateRepeatEvent();
                switch (action) {
                    case 1:

                        if (isSamePath(fileMetadata, destinationFileMetaData)) {
                            callback.onSuccess(toFileItem((FileMetadata) metadata));
                            return;
                        }

                        if (!deleteBeforeReplace(toFileItem((FileMetadata) metadata), activity, callback)) {
                            return;
                        }
                        break;
                    case 2:
                        String uniqueName = findUniqueName(fileMetadata.getUri().getLastPathSegment(), destinationFileMetaData);
                        Uri destinationFileURI = BackupFileManager.getInstance().buildChildUri(destinationFileMetaData.getUri(), uniqueName);
                        parentUri = destinationFileURI.getPath();
                        break;
                    case 3:
                        callback.onError(ErrorFactory.getInstance().duplicateError(3));
                        return;
                    default:
                        break;

                }
            }

            if (fileMetadata.getType() == FileCategory.FOLDER) {

                if (asyncTask.isCancelled()) {
                    return;
                }

                if (metadata != null) {
                    callback.onSuccess(toFolderItem((FolderMetadata) metadata));
                } else {
                    String finalParentUri = parentUri;
                    createFolder(destinationFileMetaData, fileMetadata.getUri().getLastPathSegment(), new ResultCallback<FileItem>() {
                        @Override
                        public void onSuccess(FileItem fm) {
                            try {
                                callback.onSuccess(toFolderItem((FolderMetadata) client.files().getMetadata(finalParentUri)));
                            } catch (DbxException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(TreeNode error) {
                            Timber.d("Error:copyFile error create directory" + error.getKey());
                            callback.onError(error);
                        }
                    }, activity, FileAction.MOVE_TO);
                }

            } else {
                // Moves the item on the server in one request, so its bytes are not transferred
                // through the device.
                RelocationResult result = client.files().moveV2(fileMetadata.getUri().getPath(), parentUri);
                Metadata m = result.getMetadata();
                callback.onSuccess(toFileItem((FileMetadata) m));
            }
        } catch (DbxException e) {
            Timber.e(e, e.getMessage());
            callback.onError(ErrorFactory.getInstance().moveError());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultCallback<LoginResult2> callback = authCallback;
        if (callback == null) {
            return;
        }

        String accountId = pendingAccountId;
        StorageLocation type = pendingType;

        authCallback = null;
        pendingAccountId = null;
        pendingType = null;
        handleLoginResult(callback, accountId, type);

    }

    @Override
    public void getSizeInfo(String id, FileItem parent, ResultCallback<FolderStats> callback) {

        if (!isConnected()) {
            Timber.d(logTag + "Error:getSizeInfo device not mounted filemetadata %s ", parent.getUri());
            callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_source_not_connected), id, parent));
            return;
        }

        long folderCount = 0;
        long fileCount = 0;
        long size = 0;

        try {
            String path = parent.getUri().getPath();

            // "/" becomes the empty root path that the API expects.
            if (parent.getUri().getPath().equalsIgnoreCase(File.separator)) {
                path = "";
            }

            ListFolderResult result = client.files().listFolder(path);

            if (result != null && result.getEntries() != null) {


                List<Metadata> metadataList = listAllEntries(result);
                for (Metadata metadata : metadataList) {

                    if (metadata instanceof FolderMetadata) {
                        folderCount++;
                    } else if (metadata instanceof FileMetadata) {
                        fileCount++;
                        size += getFileSize((FileMetadata) metadata);
                    }
                }
                FolderStats stats = new FolderStats(id, size, folderCount, fileCount);
                callback.onSuccess(stats);

            } else {
                Timber.d("Path %s", parent.getUri().getPath());
            }
        } catch (
                DbxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().listFilesError());
        }
    }

    @Override
    public boolean isWritable() {
        return true;
    }


    /**
     * Returns the size the server reported in the listing metadata.
     */
    public long getFileSize(FileMetadata fileMetadata) {
        return fileMetadata.getSize();
    }

    /**
     * Copies the first page into a new list and then follows the cursor while the server reports
     * more pages. It stops early if a logout clears the client between pages.
     */
    private List<Metadata> listAllEntries(ListFolderResult result) throws DbxException {
        List<Metadata> entries = new ArrayList<>(result.getEntries());
        while (result.getHasMore() && client != null) {
            result = client.files().listFolderContinue(result.getCursor());
            entries.addAll(result.getEntries());
        }
        return entries;
    }

    @Override
    public void writeToStream(Uri fileUri, OutputStream os) {

    }


    @Override
    public void renameFile(final FileItem fileMetadata, final String displayName, final ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity activity) {
        if (!isConnected()) {
            Timber.d(logTag + "Error:renameFile device not mounted filemetadata %s newName:%s", fileMetadata.getUri(), displayName);
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }

        String destination = BackupFileManager.getInstance().replaceLastSegment(fileMetadata.getUri(), displayName);

        try {
            String newPath = File.separator + destination;
            RelocationResult result = this.client.files().moveV2(fileMetadata.getUri().getPath(), newPath);
            Metadata m = result.getMetadata();
            if (m instanceof FolderMetadata) {
                callback.onSuccess(toFolderItem((FolderMetadata) m));
            } else {
                // Drops Picasso's cached image for the old URI, so an image or video thumbnail
                // under the old name is not shown again.
                if (fileMetadata.getType() == FileCategory.IMAGE || fileMetadata.getType() == FileCategory.VIDEO) {
                    Picasso.with(BaseApp.getAppContext())
                            .invalidate(StorageManager2.getInstance().getFileUri(fileMetadata));
                }
                callback.onSuccess(toFileItem((FileMetadata) m));
            }

        } catch (DbxException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(ErrorFactory.getInstance().renameError(null));

        }
    }

    @Override
    public Uri getThumbnailUri(FileItem fm) {
        return null;
    }

    @Override
    public AutoBackupWorkerModel fetchAutoBackupDetails() {
        final String autoBackupPath;
        Metadata fileExists;
        AutoBackupWorkerModel workerModel = null;
        InputStream is = null;
        try {
            // The path is joined directly onto the root's path string, so that string must end
            // with a separator for the folder names to be separated.
            autoBackupPath = StorageManager2.getInstance().findRootOfType(StorageLocation.DROPBOX).getUri().getPath() + "MemoryZone"
                    + File.separator + "Backup" + File.separator + ".sandisk_auto_backup_worker.txt";
            fileExists = null;
            try {
                fileExists = client.files().getMetadata(autoBackupPath);
            } catch (DbxException e) {
            }
            if (fileExists != null) {
                Timber.d("fetchAutoBackupDetails fil %s", fileExists.getName());
                // A lenient parser accepts slightly malformed JSON that the strict writer side
                // would not produce.
                Gson gson = new GsonBuilder().setLenient().create();
                // deserialise the existing file
                is = client.files().download(fileExists.getPathDisplay()).getInputStream();

                if (is != null) {
                    // read the contents of the worker file
                    BufferedInputStream tReader = new BufferedInputStream(is);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int value;

                    while ((value = tReader.read()) != -1) {
                        baos.write((byte) value);
                    }

                    String contents = baos.toString("UTF-8");

                    Timber.d("contents %s", contents);
                    final Type type = new TypeToken<LinkedHashMap<String, AutoBackupWorkerModel>>() {
                    }.getType();

                    LinkedHashMap<String, AutoBackupWorkerModel> map = gson.fromJson(contents, type);
                    String phoneId = DeviceInfo.getInstance().getAndroidId();
                    if (map != null && !map.isEmpty()) {
                        for (final Map.Entry<String, AutoBackupWorkerModel> entry : map.entrySet()) {
                            if (entry.getKey().equalsIgnoreCase(phoneId)) {
                                // The else branch handles a value of another runtime type by
                                // writing it back to JSON and parsing it as AutoBackupWorkerModel.
                                if (entry.getValue() instanceof AutoBackupWorkerModel) {
                                    workerModel = entry.getValue();
                                } else {
                                    String profileData = gson.toJson(entry.getValue());
                                    workerModel = gson.fromJson(profileData, AutoBackupWorkerModel.class);
                                    Timber.d("AutoBackupWorkerModel %s", profileData);
                                }
                                break;
                            }
                        }
                    }
                    is.close();
                }
            }
        } catch (
                Exception ex) {
            Timber.e(ex);
        } finally {
            IOUtils.closeQuietly(is);
        }
        return workerModel;
    }

    @Override
    public long getSyncInterval() {
        return AlarmManager.INTERVAL_HALF_DAY;
    }

    @Override
    public void uploadFile(final AdvancedAsyncTask asyncTask, FileItem fileMetadata, FileItem destinationFileMetadata, String newFilename, FileAction fileAction, InputStream localInputStream, long fileSize, final ProgressListener2 progressListener, final ResultCallback<FileItem> callback, OperationType operationType, androidx.appcompat.app.AppCompatActivity activity) {

        if (!isConnected()) {
            Timber.d(logTag + "Error:uploadFile device not mounted filemetadata %s destinationFileMetadata:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }

        if (asyncTask.isCancelled()) {
            return;
        }

        Metadata metadata = null;
        String parentUri;

        try {
            // A given newFilename takes precedence over the source's own name when the target path
            // is built.
            parentUri = (newFilename != null ? BackupFileManager.getInstance().buildChildUri(destinationFileMetadata.getUri(), newFilename) : BackupFileManager.getInstance().buildSiblingUri(fileMetadata.getUri(), destinationFileMetadata.getUri())).getPath();
            try {
                metadata = client.files().getMetadata(parentUri);
            } catch (DbxException e) {

            }


            if (metadata != null) {
                int action = 0;
                if (metadata.getName().equalsIgnoreCase(".acme_backup_mapper.txt")) {
                    action = 1; //replace
                } else {
                    if (operationType == OperationType.USER && !AppPreferences.getInstance().isCopyDuplicateRepeatEvent()) {
                        ReplaceDialogController.getInstance().showReplaceDialog(fileMetadata, activity);
                    }
                    action = AppPreferences.getInstance().getCopyDuplicateRepeatEvent();
                    // Background operations never prompt, and an existing file is left as it is.
                    if (operationType != OperationType.USER) {
                        action = 4; // SKIP
                    }
                }


                switch (action) {
                    case 1:
                        // The cast assumes the existing target is a file; deleteBeforeReplace
                        // blocks until the delete finishes.
                        if (!deleteBeforeReplace(toFileItem((FileMetadata) metadata), activity, callback)) {
                            return;
                        }
                        break;
                    case 2:
                        String uniqueName = findUniqueName(newFilename != null ? newFilename : fileMetadata.getUri().getLastPathSegment(), destinationFileMetadata);
                        Uri destinationFileURI = BackupFileManager.getInstance().buildChildUri(destinationFileMetadata.getUri(), uniqueName);
                        parentUri = destinationFileURI.getPath();
                        break;
                    case 3:
                        callback.onError(ErrorFactory.getInstance().duplicateError(3));
                        return;
                    case 4:
                        callback.onSuccess(toFileItem((FileMetadata) metadata));
                        return;
                    default:
                        break;

                }
            }

            // Example: a 10485760-byte file goes in one request, while a 20971520-byte file goes
            // through the chunked session.
            if (fileSize <= (16 * 1024 * 1024)) { // up to 16MB in a single request

                metadata = client.files().uploadBuilder(parentUri).withMode(WriteMode.OVERWRITE)
                        .withClientModified(new Date(fileMetadata.getClientModified()))
                        .uploadAndFinish(new ProgressInputStream(asyncTask, localInputStream, fileSize, progressListener));
            } else {
                metadata = uploadInChunks(localInputStream, fileSize, fileMetadata, parentUri, asyncTask, progressListener);
            }


            if (asyncTask.isCancelled()) {
                return;
            }

            // A null result here comes from uploadInChunks, after a non-retryable error or after
            // all five attempts.
            if (metadata == null) {
                Timber.e("metadata is null after uploading in chunks");
                callback.onError(ErrorFactory.getInstance().unknownError());
                return;
            }

            if (metadata instanceof FolderMetadata) {
                callback.onSuccess(toFolderItem((FolderMetadata) metadata));
            } else {
                callback.onSuccess(toFileItem((FileMetadata) metadata));
            }

        } catch (UploadSessionFinishErrorException ex) {
            boolean isInsufficientSpaceError = false;
            if (ex.errorValue != null && ex.errorValue.getPathValue() != null) {
                isInsufficientSpaceError = ex.errorValue.getPathValue().isInsufficientSpace();
            }

            if (asyncTask.isCancelled()) {
                return;
            }

            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
            // Handle the error
            if (isInsufficientSpaceError) {
                // Handle insufficient space error
                callback.onError(ErrorFactory.getInstance().insufficientSpaceError());
            } else {
                callback.onError(ErrorFactory.getInstance().unknownError());
            }
        } catch (UploadErrorException ex) {

            boolean isInsufficientSpaceError = false;
            if (ex.errorValue != null && ex.errorValue.getPathValue() != null) {
                isInsufficientSpaceError = ex.errorValue.getPathValue().getReason().isInsufficientSpace();
            }

            if (asyncTask.isCancelled()) {
                return;
            }

            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
            // Handle the error
            if (isInsufficientSpaceError) {
                // Handle insufficient space error
                callback.onError(ErrorFactory.getInstance().insufficientSpaceError());
            } else {
                callback.onError(ErrorFactory.getInstance().unknownError());
            }

        } catch (DbxException ex) {

            if (asyncTask.isCancelled()) {
                return;
            }

            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
            callback.onError(ErrorFactory.getInstance().unknownError());
        } catch (Exception ex) {

            if (asyncTask.isCancelled()) {
                return;
            }

            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
            callback.onError(ErrorFactory.getInstance().unknownError());
        }
    }

    @Override
    public boolean checkSafPermission() {
        return true;
    }

    /**
     * Wraps the local output stream during downloads and reports the running byte count against
     * the expected total after each array write.
     */
    public class ProgressOutputStream extends OutputStream {
        OutputStream target;
        ProgressListener2 listener;
        int bytesWritten;
        long totalBytes;
        AdvancedAsyncTask task;

        public ProgressOutputStream(AdvancedAsyncTask task, long totalBytes, OutputStream target, ProgressListener2 listener) {
            this.target = target;
            this.listener = listener;
            bytesWritten = 0;
            this.totalBytes = totalBytes;
            this.task = task;
        }

        /**
         * The count is advanced even after cancellation, and only the report is suppressed.
         */
        private void notifyProgress(int bytesRead) {
            this.bytesWritten += bytesRead;
            if (task.isCancelled()) {
                return;
            }
            listener.onProgress(this.bytesWritten, totalBytes);

        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            target.write(b, off, len);
            notifyProgress(len);
        }

        @Override
        public void write(byte[] b) throws IOException {
            target.write(b);
            notifyProgress(b.length);
        }

        @Override
        public void write(int b) {
            try {
                target.write(b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the local input stream for single-request uploads and reports the running count of
     * bytes read against fileSize after each read.
     */
    public class ProgressInputStream extends InputStream {

        private InputStream source;
        private long totalBytes;
        private ProgressListener2 listener;
        private long bytesRead;

        private AdvancedAsyncTask task;

        public ProgressInputStream(AdvancedAsyncTask task, InputStream target, long totalBytes, ProgressListener2 listener) {
            this.source = target;
            this.totalBytes = totalBytes;
            this.listener = listener;
            this.task = task;
        }

        /**
         * A -1 result marks the end of the stream, so no report is sent for it.
         */
        private void notifyProgress(int bytesRead) {
            if (bytesRead == -1) {
                return;
            }

            if (task.isCancelled()) {
                return;
            }

            this.listener.onProgress(this.bytesRead, totalBytes);
        }

        @Override
        public int read() throws IOException {
            int bytesReadNow = this.source.read();
            this.bytesRead += bytesReadNow;
            notifyProgress(bytesReadNow);
            return bytesReadNow;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            int bytesReadNow = this.source.read(buffer);
            this.bytesRead += bytesReadNow;
            notifyProgress(bytesReadNow);
            return bytesReadNow;
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            int bytesReadNow = this.source.read(buffer, byteOffset, byteCount);
            this.bytesRead += bytesReadNow;
            notifyProgress(bytesReadNow);
            return bytesReadNow;
        }
    }

}
