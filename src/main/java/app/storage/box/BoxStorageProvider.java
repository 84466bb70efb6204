/*
 * Box cloud storage behind the app's CloudProvider and StorageBackend interfaces. Most operations
 * check that the session is connected, turn a FileItem into a Box id through withId and getId,
 * send one blocking SDK request and report through the ResultCallback instead of returning or
 * throwing. Items that come back are rebuilt by toFileItem, with the parent's URI path plus the
 * item name under this provider's scheme. The session field is shared by every call: login
 * attaches its auth listener to it and logout replaces it. On a 409 name conflict, findChild
 * searches the target folder so the existing item can be reported instead.
 */
package app.storage.box;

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
import com.squareup.picasso.Picasso;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.worker.AutoBackupWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import album.FileItem;
import album.FileMetadata;
import album.Span;
import album.SpanResult;
import album.UserInfo;
import app.backup2.AppPreferences;
import app.backup2.BackupFileManager;
import app.backup2.ContactsExporter;
import app.backup2.DeviceInfo;
import app.browse.TreeNode;
import app.files.ErrorFactory;
import app.permission.StorageManager2;
import app.storage.UriPathHelper;
import app.tasks.CloudProvider;
import app.tasks.StorageBackend;
import base.AppException;
import d3.CreatedFolder;
import d3.FileInfo;
import d3.FolderStats;
import files.DownloadOptions;
import files.ResultCallback;
import g3.ProgressListener2;
import model.FileAction;
import model.FileCategory;
import model.OperationType;
import model.StorageLocation;
import net.sjava.advancedasynctask.AdvancedAsyncTask;
import quota.StorageQuota;
import result.LoginResult2;
import results.DownloadResult;
import results.ShareLinkResult;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Box cloud storage, reached through the Box SDK session. Items carry their Box id as the
 * external id; an item without one stands for the root folder "0".
 */
public class BoxStorageProvider implements CloudProvider, StorageBackend {

    /**
     * Also the scheme of every URI that toFileItem builds, through getScheme.
     */
    public static final String SCHEME = "boxscheme";
    /**
     * 12 hours in milliseconds: 12 x 60 x 60 x 1000 = 43,200,000.
     */
    private static final long STALE_TIME = 43200000;
    /**
     * Box answers this status when the target name is already taken in the parent folder.
     */
    private static final int ERROR_ITEM_NAME_IN_USE = 409;
    /**
     * This status on upload means the file is larger than the account allows.
     */
    private static final int FILE_SIZE_LIMIT_EXCEEDED = 403;
    /**
     * The only fields requested for listings, copies, moves and renames; toFileItem reads name,
     * size and both dates from them.
     */
    private final String[] FIELDS = {"id", "name", "created_at", "modified_at", "size"};
    /**
     * Not final because logout swaps in a freshly built session; login and every request use
     * whichever session is current at call time.
     */
    private BoxSession session;

    public BoxStorageProvider() {
        // Built at construction so the SDK settings are in place before any request is made
        // through this provider.
        session = buildSession();
    }

    /**
     * The SDK settings are global and must be set before a session is built. A user id saved by
     * an earlier login restores that user's session.
     */
    private BoxSession buildSession() {
        // These global settings are written again on every buildSession call, including the one
        // that follows a logout.
        BoxConfig.IS_LOG_ENABLED = true;
        BoxConfig.CLIENT_ID = "YOUR_BOX_CLIENT_ID";
        BoxConfig.CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
        BoxConfig.REDIRECT_URL = "myapp://memoryzone";
        String userId = AppPreferences.getInstance().getBoxUserId();
        // No saved user gives a session without a user, which isConnected reports as not connected
        // until login succeeds.
        if (userId == null) {
            return new BoxSession(BaseApp.getAppContext());
        }
        return new BoxSession(BaseApp.getAppContext(), userId);
    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public boolean isConnected() {
        // StringUtils.isEmpty treats null and "" alike, so a session whose user id is either
        // counts as not connected.
        return session != null && !StringUtils.isEmpty(session.getUserId());
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public boolean checkSafPermission() {
        // The check passes because access goes through the Box session, not local storage.
        return true;
    }

    @Override
    public long getSyncInterval() {
        // Returns STALE_TIME, so cached Box listings count as stale after 12 hours.
        return STALE_TIME;
    }

    /**
     * Nothing to handle here: login results arrive through the session's auth listener, not
     * through the activity result.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent intent) {
    }

    /**
     * Every request id goes through here, for sources and destinations alike. Example: external id
     * "abc" gives "abc"; null or "" gives "0".
     */
    private String getId(FileItem item) {
        String id = item.getExternalId();
        return StringUtils.isEmpty(id) ? "0" : id;
    }

    @Override
    public String getFileHash(FileItem item) {
        // The Box id stands in as the hash, so two items are treated as equal when their Box ids
        // match; no content is read.
        return item.getExternalId();
    }

    @Override
    public Uri getFileUri(FileItem item) {
        // The URI stored on the item is returned unchanged.
        return item.getUri();
    }

    /**
     * Starts the interactive login; the result arrives through the session's auth listener. The
     * user id is saved before success is reported, so the next session restores the login.
     */
    @Override
    public void login(final String path, Activity activity, final StorageLocation location, final ResultCallback<LoginResult2> callback) {
        // Attached before authenticate so that the events of this login attempt reach this
        // callback.
        session.setSessionAuthListener(new BoxAuthentication.AuthListener() {
            @Override
            public void onRefreshed(BoxAuthenticationInfo info) {
            }

            @Override
            public void onAuthCreated(BoxAuthenticationInfo info) {
                // A created auth with no user id reports nothing, so the caller hears neither
                // success nor error.
                if (isConnected()) {
                    AppPreferences.getInstance().setBoxUserId(session.getUserId());
                    BoxUser user = session.getUser();
                    // When the session has no user object, the login is saved but no success is
                    // reported.
                    if (user != null) {
                        callback.onSuccess(new LoginResult2(path, location, new UserInfo(user.getName(), user.getLogin(), user.getAvatarURL())));
                    }
                }
            }

            @Override
            public void onAuthFailure(BoxAuthenticationInfo info, Exception ex) {
                // A failure without an exception is not reported to the callback.
                if (ex != null) {
                    Timber.e(ex, ex.getMessage());
                    callback.onError(new AppException(BaseApp.getAppContext().getString(R.string.error_mounting), path, location));
                }
            }

            @Override
            public void onLoggedOut(BoxAuthenticationInfo info, Exception ex) {
            }
        });
        // Opens the interactive login from the given activity; this method returns before the
        // outcome is known.
        session.authenticate(activity);
    }

    /**
     * The saved user id is cleared and a fresh session built only after the logout succeeds.
     */
    @Override
    public void logout(final ResultCallback<Void> callback) {
        // Runs asynchronously; the callback is answered from the completion listener, not from
        // this method.
        session.logout().addOnCompletedListener(new BoxFutureTask.OnCompletedListener<BoxSession>() {
            @Override
            public void onCompleted(BoxResponse<BoxSession> response) {
                if (response.isSuccess()) {
                    AppPreferences.getInstance().setBoxUserId(null);
                    // The user id is already cleared, so buildSession takes the no-user branch and
                    // isConnected is false afterwards.
                    session = buildSession();
                    callback.onSuccess(null);
                } else {
                    Timber.d("Error:logout %s", response);
                    // On failure the old session and the saved user id stay in place.
                    callback.onError(ErrorFactory.getInstance().logoutError());
                }
            }
        });
    }

    /**
     * An item without a Box id is looked up through StorageManager2; null when none is known.
     */
    private FileItem withId(FileItem item) {
        // Any non-null id, even "", returns the item itself, and getId then maps "" to the root
        // "0".
        if (item.getExternalId() != null) {
            return item;
        }
        // The cache is looked up by the item's URI; a URI it doesn't know gives null, and callers
        // turn that into an error.
        return StorageManager2.getInstance().getCachedFileForUri(item.getUri());
    }

    /**
     * The item's URI is the parent's path plus its name. Folders are FOLDER; files are typed by
     * extension.
     */
    private FileItem toFileItem(Uri parentUri, BoxItem item) {
        // Only the parent's path is kept; its scheme is replaced. Example: parent path "/Photos"
        // and name "a.jpg" give path "/Photos/a.jpg" under boxscheme.
        Uri uri = new Uri.Builder().scheme(getScheme()).path(parentUri.getPath()).appendPath(item.getName()).build();
        // Size is null when the field wasn't returned, and then counts as 0.
        long size = item.getSize() != null ? item.getSize() : 0;
        Date created = item.getCreatedAt();
        Date modified = item.getModifiedAt();
        // Example: "notes.PDF" passes the extension "PDF" to fromExtension, and a name without a
        // dot passes "".
        FileCategory category = item instanceof BoxFolder ? FileCategory.FOLDER
                : FileCategory.fromExtension(FilenameUtils.getExtension(item.getName()));
        // Missing dates become 0. The Box id is stored as the external id, so getId can address
        // this item later, and the favorite flag is looked up by the new URI.
        return new FileMetadata(uri, item.getName(), size, created != null ? created.getTime() : 0,
                modified != null ? modified.getTime() : 0, 0, category,
                StorageManager2.getInstance().isFavorite(uri), item.getId(), false, null);
    }

    @Override
    public void listFiles(FileItem folder, ResultCallback callback) {
        // Reports the error and returns without sending any request.
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        try {
            List<FileItem> files = new ArrayList<>();
            // A folder without a Box id lists the root "0".
            BoxRequestsFolder.GetFolderItems request = new BoxApiFolder(session).getItemsRequest(getId(folder));
            // Asks Box only for the fields that toFileItem reads.
            request.setFields(FIELDS);
            for (BoxItem item : request.send()) {
                // Child URIs are built under the listed folder's URI, so paths nest as folders are
                // opened.
                files.add(toFileItem(folder.getUri(), item));
            }
            // The callback is raw, so the List of FileItems goes through without a type check.
            callback.onSuccess(files);
        } catch (BoxException e) {
            Timber.e(e, e.getMessage());
            // The device's network state is checked only after a failure, to tell an offline
            // device from a server error.
            if (!DeviceInfo.getInstance().isNetworkConnected()) {
                callback.onError(ErrorFactory.getInstance().noNetworkError());
            } else {
                callback.onError(ErrorFactory.getInstance().listFilesError());
            }
        }
    }

    /**
     * The given folder first, then every descendant depth first; null when not connected. A
     * failed listing ends that branch.
     */
    @Override
    public List<FileItem> listAllFiles(FileItem folder) {
        if (!isConnected()) {
            // Null, unlike the empty list that a failed root listing produces.
            return null;
        }
        List<FileItem> files = new ArrayList<>();
        // The folder itself comes first, so the list is never empty when connected.
        files.add(folder);
        files.addAll(listChildrenRecursive(folder));
        return files;
    }

    /**
     * One listing request per folder, recursing as it goes. Example: a root holding folder A,
     * which holds b.txt, and then c.txt gives [A, b.txt, c.txt], so listAllFiles returns [root, A,
     * b.txt, c.txt].
     */
    private List<FileItem> listChildrenRecursive(FileItem folder) {
        List<FileItem> files = new ArrayList<>();
        try {
            BoxRequestsFolder.GetFolderItems request = new BoxApiFolder(session).getItemsRequest(getId(folder));
            request.setFields(FIELDS);
            for (BoxItem item : request.send()) {
                // The child carries its Box id from toFileItem, so the recursive call lists the
                // right folder.
                FileItem child = toFileItem(folder.getUri(), item);
                files.add(child);
                if (item instanceof BoxFolder) {
                    files.addAll(listChildrenRecursive(child));
                }
            }
        } catch (BoxException e) {
            // The items collected before the failure are still returned, so a failed branch shows
            // up as missing children and not as an error.
            Timber.e(e, e.getMessage());
        }
        return files;
    }

    @Override
    public void getMemoryInformation(String id, ResultCallback<SpanResult> callback) {
        if (!isConnected()) {
            // Errors here are TreeNodes built from a message and the request id, not ErrorFactory
            // errors.
            callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_source_not_connected), id));
        } else if (session.getUser() != null) {
            // Used and total space come from the session's user object, with no request to Box.
            callback.onSuccess(new SpanResult(id, new Span(session.getUser().getSpaceUsed(), session.getUser().getSpaceAmount())));
        } else {
            callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_memory_info), id));
        }
    }

    @Override
    public void getStorageQuota(ResultCallback<StorageQuota> callback) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
        } else if (session.getUser() != null) {
            // Used and total space come from the Box user; the per-category sizes come from
            // StorageManager2's data under the BOX root.
            callback.onSuccess(new StorageQuota(session.getUser().getSpaceUsed(), session.getUser().getSpaceAmount(),
                    StorageManager2.getInstance().listCategorySizes(StorageManager2.getInstance().findRootOfType(StorageLocation.BOX))));
        } else {
            callback.onError(ErrorFactory.getInstance().operationNotAvailableError());
        }
    }

    /**
     * Counts direct children only: subfolders add to the folder count, files to the size.
     */
    @Override
    public void getSizeInfo(String id, FileItem item, ResultCallback<FolderStats> callback) {
        // The error carries the request id so the caller can match it.
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(id));
            return;
        }
        long totalSize = 0;
        long fileCount = 0;
        long folderCount = 0;
        try {
            // Only one listing request, so nested folders add nothing to the size. Example: a
            // folder X plus files of 10 and 20 bytes give size 30, one folder and two files.
            BoxRequestsFolder.GetFolderItems request = new BoxApiFolder(session).getItemsRequest(getId(item));
            request.setFields(FIELDS);
            for (BoxItem child : request.send()) {
                // Items that are neither BoxFolder nor BoxFile are counted in neither total.
                if (child instanceof BoxFolder) {
                    folderCount++;
                } else if (child instanceof BoxFile) {
                    fileCount++;
                    totalSize += child.getSize();
                }
            }
            // The argument order is id, size, folder count, then file count.
            callback.onSuccess(new FolderStats(id, totalSize, folderCount, fileCount));
        } catch (BoxException e) {
            Timber.e(e, e.getMessage());
            callback.onError(ErrorFactory.getInstance().listFilesError());
        }
    }

    /**
     * Box gives no dimensions here, so width and height are 0.
     */
    @Override
    public void getImageDimensions(String id, FileItem item, ResultCallback<FileInfo> callback) {
        // Only the size is real; it comes from the item, with no request.
        callback.onSuccess(new FileInfo(id, item.getSize(), 0, 0));
    }

    @Override
    public void testWritePermissions(String id, FileItem item, ResultCallback<CreatedFolder> callback, AppCompatActivity activity) {
        // Success is reported without any request to Box, because the provider always reports
        // itself writable.
        callback.onSuccess(new CreatedFolder(id));
    }

    @Override
    public void deleteFile(AdvancedAsyncTask task, FileItem item, ResultCallback<FileItem> callback, AppCompatActivity activity) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        // A task cancelled before the request gets no callback at all.
        if (task.isCancelled()) {
            return;
        }
        try {
            // The item's type picks between the folder and the file delete endpoints.
            if (item.getType() == FileCategory.FOLDER) {
                new BoxApiFolder(session).getDeleteRequest(getId(item)).send();
            } else {
                new BoxApiFile(session).getDeleteRequest(getId(item)).send();
            }
            // A cancellation that arrives during the request drops the result, even though Box may
            // have deleted the item.
            if (!task.isCancelled()) {
                callback.onSuccess(item);
            }
        } catch (BoxException e) {
            if (!task.isCancelled()) {
                Timber.e(e, e.getMessage());
                callback.onError(ErrorFactory.getInstance().deleteError(null));
            }
        }
    }

    /**
     * On a name conflict a new-folder request reports that the item exists; any other caller gets
     * the existing folder back.
     */
    @Override
    public void createFolder(FileItem parent, String name, ResultCallback<FileItem> callback, AppCompatActivity activity, FileAction action) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        // The parent must have a Box id, either its own or one found in the cache.
        FileItem folder = withId(parent);
        if (folder == null) {
            callback.onError(ErrorFactory.getInstance().metadataError());
            return;
        }
        try {
            BoxRequestsFolder.CreateFolder request = new BoxApiFolder(session).getCreateRequest(getId(folder), name);
            // Only the fields that toFileItem reads are requested.
            request.setFields(FIELDS);
            callback.onSuccess(toFileItem(folder.getUri(), request.send()));
        } catch (BoxException e) {
            Timber.e(e, e.getMessage());
            // Only a 409 tries the lookup; every other failure is a createFolderError.
            if (e.getResponseCode() == ERROR_ITEM_NAME_IN_USE) {
                // Searches children of any type with that name. Example: with action NEW_FOLDER an
                // existing "Trips" gives alreadyExists; any other action gets "Trips" back as a
                // success.
                BoxItem existing = findChild(folder, name, null);
                if (existing != null && action != FileAction.NEW_FOLDER) {
                    callback.onSuccess(toFileItem(folder.getUri(), existing));
                } else {
                    callback.onError(ErrorFactory.getInstance().alreadyExists());
                }
            } else {
                callback.onError(ErrorFactory.getInstance().createFolderError());
            }
        }
    }

    @Override
    public void renameFile(FileItem item, String newName, ResultCallback<FileItem> callback, AppCompatActivity activity) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        try {
            BoxItem renamed;
            // Folders and files have separate rename endpoints; both return the updated item with
            // the same fields.
            if (item.getType() == FileCategory.FOLDER) {
                BoxRequestsFolder.UpdateFolder request = new BoxApiFolder(session).getRenameRequest(getId(item), newName);
                request.setFields(FIELDS);
                renamed = request.send();
            } else {
                BoxRequestsFile.UpdateFileInfo request = new BoxApiFile(session).getRenameRequest(getId(item), newName);
                request.setFields(FIELDS);
                renamed = request.send();
            }
            // The thumbnail cache is keyed by the old URI.
            if (item.getType() == FileCategory.IMAGE || item.getType() == FileCategory.VIDEO) {
                // The URI is rebuilt by StorageManager2 for the old item, so the stale thumbnail
                // is dropped from Picasso's cache.
                Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(item));
            }
            // The parent is taken from the old URI and the new name is appended by toFileItem, so
            // the result keeps its place in the tree.
            callback.onSuccess(toFileItem(UriPathHelper.getInstance().getParentUri(item.getUri()), renamed));
        } catch (BoxException e) {
            Timber.e(e, e.getMessage());
            // A taken name gives alreadyExists; any other failure is a renameError.
            if (e.getResponseCode() == ERROR_ITEM_NAME_IN_USE) {
                callback.onError(ErrorFactory.getInstance().alreadyExists());
            } else {
                callback.onError(ErrorFactory.getInstance().renameError(null));
            }
        }
    }

    /**
     * A copy that collides with an existing name succeeds with the item already in the
     * destination.
     */
    @Override
    public void copyFile(AdvancedAsyncTask task, FileItem item, FileItem destination, ResultCallback<FileItem> callback, OperationType operationType, ProgressListener2 progressListener, AppCompatActivity activity) {
        // Only the move flag differs; the operation type, progress listener and activity are not
        // used.
        transfer(task, item, destination, callback, false);
    }

    @Override
    public void moveFile(AdvancedAsyncTask task, FileItem item, FileItem destination, ResultCallback<FileItem> callback, OperationType operationType, ProgressListener2 progressListener, AppCompatActivity activity) {
        transfer(task, item, destination, callback, true);
    }

    /**
     * A move that collides with a name in use and finds no item of it fails with alreadyExists.
     */
    private void transfer(AdvancedAsyncTask task, FileItem item, FileItem destination, ResultCallback<FileItem> callback, boolean move) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        if (task.isCancelled()) {
            return;
        }
        // The destination needs a Box id, its own or a cached one; the item being sent is
        // addressed by getId directly.
        FileItem folder = withId(destination);
        if (folder == null) {
            // The error matches the operation that was asked for.
            callback.onError(move ? ErrorFactory.getInstance().moveError() : ErrorFactory.getInstance().copyError());
            return;
        }
        try {
            BoxItem sent;
            if (item.getType() == FileCategory.FOLDER) {
                BoxApiFolder api = new BoxApiFolder(session);
                // setFields returns the request, so the call chains into send.
                sent = move ? api.getMoveRequest(getId(item), getId(folder)).setFields(FIELDS).send()
                        : api.getCopyRequest(getId(item), getId(folder)).setFields(FIELDS).send();
            } else {
                BoxApiFile api = new BoxApiFile(session);
                sent = move ? api.getMoveRequest(getId(item), getId(folder)).setFields(FIELDS).send()
                        : api.getCopyRequest(getId(item), getId(folder)).setFields(FIELDS).send();
            }
            if (!task.isCancelled()) {
                // The result is placed under the destination folder's URI, not the old one.
                callback.onSuccess(toFileItem(folder.getUri(), sent));
            }
        } catch (BoxException e) {
            // Once cancelled, a failure is dropped without logging or a callback.
            if (task.isCancelled()) {
                return;
            }
            Timber.e(e, e.getMessage());
            boolean nameInUse = e.getResponseCode() == ERROR_ITEM_NAME_IN_USE;
            // A file copy searches only files with the same extension; a move or a folder copy
            // searches any type. Example: copying photo.jpg into a folder that holds photo.jpg
            // finds it and reports success with it.
            BoxItem existing = nameInUse
                    ? findChild(folder, item.getUri().getLastPathSegment(), move || item.getType() == FileCategory.FOLDER ? null : "file") : null;
            if (existing != null) {
                // A move that finds an item of the same name also reports success with the
                // destination's item.
                callback.onSuccess(toFileItem(folder.getUri(), existing));
            } else if (move && nameInUse) {
                callback.onError(ErrorFactory.getInstance().alreadyExists());
            } else {
                // A copy that hits 409 and finds nothing ends here as a copyError.
                callback.onError(move ? ErrorFactory.getInstance().moveError() : ErrorFactory.getInstance().copyError());
            }
        }
    }

    /**
     * Uploads a new file, or a new version when a file of that name exists with another size (the
     * backup mapper file always gets a new version).
     */
    @Override
    public void uploadFile(AdvancedAsyncTask task, FileItem item, FileItem destination, String fileName, FileAction action, InputStream inputStream, long size, ProgressListener2 progressListener, ResultCallback<FileItem> callback, OperationType operationType, AppCompatActivity activity) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        // The upload fails with copyError when the destination has no Box id, either its own or
        // cached.
        FileItem folder = withId(destination);
        if (folder == null) {
            callback.onError(ErrorFactory.getInstance().copyError());
            return;
        }
        // With no explicit file name, the last segment of the source URI is used.
        String name = fileName != null ? fileName : item.getUri().getLastPathSegment();
        // One search request runs before every upload to learn whether a file of that name already
        // exists.
        BoxItem existing = findChild(folder, name, "file");
        // A match that isn't a BoxFile is ignored, and a new upload is attempted.
        BoxFile created = existing instanceof BoxFile ? (BoxFile) existing : null;
        if (task.isCancelled()) {
            return;
        }
        BoxApiFile fileApi = new BoxApiFile(session);
        // Progress is relayed only while the task is not cancelled.
        BoxProgressListener listener = new BoxProgressListener(progressListener, task);
        try {
            // There are three cases. With no existing file a new one is uploaded. With a different
            // size, or for the mapper file, a new version is uploaded. With the same size nothing
            // is sent and the existing file is reported. Example: an existing 1000 bytes and a
            // size of 1000 skips the upload; a size of 1200 uploads a new version.
            if (created == null) {
                created = fileApi.getUploadRequest(inputStream, name, getId(folder)).setUploadSize(size).setProgressListener(listener).send();
            } else if (created.getSize() != size || created.getName().equalsIgnoreCase(".acme_backup_mapper.txt")) {
                created = fileApi.getUploadNewVersionRequest(inputStream, created.getId()).setUploadSize(size).setProgressListener(listener).send();
            }
            if (!task.isCancelled()) {
                callback.onSuccess(toFileItem(folder.getUri(), created));
            }
        } catch (BoxException e) {
            if (task.isCancelled()) {
                return;
            }
            Timber.e(e, e.getMessage());
            switch (e.getResponseCode()) {
                // Status 403 is read as the file being too large for the account.
                case FILE_SIZE_LIMIT_EXCEEDED:
                    callback.onError(ErrorFactory.getInstance().fileSizeLimitExceededError());
                    break;
                case ERROR_ITEM_NAME_IN_USE:
                    // A name taken between the search and the upload is searched for again, now
                    // for any type, and a match counts as success.
                    BoxItem found = findChild(folder, name, null);
                    if (found != null) {
                        callback.onSuccess(toFileItem(folder.getUri(), found));
                    } else {
                        callback.onError(ErrorFactory.getInstance().alreadyExists());
                    }
                    break;
                default:
                    callback.onError(ErrorFactory.getInstance().uploadError());
            }
        }
    }

    /**
     * Exports the contacts and uploads them as ContactsBackup.vcf; an earlier backup in the folder
     * gets a new version instead of a second file.
     */
    @Override
    public void backupContacts(AdvancedAsyncTask task, String name, int contactCount, FileItem destination, ResultCallback<FileItem> callback, AppCompatActivity activity, Service service, AutoBackupWorker worker) {
        try {
            // Unlike other operations, this one doesn't check isConnected first.
            FileItem folder = withId(destination);
            if (folder == null) {
                callback.onError(ErrorFactory.getInstance().metadataError());
                return;
            }
            // The export runs first, so no request is sent when it fails.
            File contacts = new ContactsExporter().exportContacts(task, BaseApp.getAppContext().getContentResolver(), service, worker);
            FileInputStream inputStream = new FileInputStream(contacts);
            try {
                BoxApiFile fileApi = new BoxApiFile(session);
                // The search is limited to files with the vcf extension directly in this folder.
                BoxItem existing = findChild(folder, "ContactsBackup.vcf", "file");
                BoxFile created = existing != null
                        ? fileApi.getUploadNewVersionRequest(inputStream, existing.getId()).send()
                        : fileApi.getUploadRequest(inputStream, "ContactsBackup.vcf", getId(folder)).send();
                callback.onSuccess(toFileItem(folder.getUri(), created));
            } finally {
                // Closed in finally, so the stream is released whether the upload succeeds or
                // throws.
                inputStream.close();
            }
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            callback.onError(ErrorFactory.getInstance().contactsBackupFailed());
        }
    }

    /**
     * A cached copy whose length matches the item size is reused; otherwise the file is
     * downloaded into the cache first.
     */
    @Override
    public void getUsableFileUri(String id, FileItem item, ResultCallback<DownloadResult> callback) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(id));
            return;
        }
        // The cache location is chosen by BackupFileManager for this provider and item.
        File file = BackupFileManager.getInstance().getCacheFile(this, item);
        // Example: item size 5000 with a 5000-byte cached copy reuses it; a 3000-byte copy is
        // deleted and downloaded again. An empty or missing file goes straight to the download.
        if (file.exists() && file.length() > 0) {
            if (file.length() == item.getSize()) {
                callback.onSuccess(new DownloadResult(id, item, Uri.fromFile(file)));
                return;
            }
            file.delete();
        }
        try {
            // Blocks until the whole file is written to the cache location.
            new BoxApiFile(session).getDownloadRequest(file, getId(item)).send();
            callback.onSuccess(new DownloadResult(id, item, Uri.fromFile(file)));
        } catch (BoxException | IOException e) {
            Timber.e(e, e.getMessage());
            // Offline gives downloadError; online means Box failed, which gives
            // downloadServerError.
            if (!DeviceInfo.getInstance().isNetworkConnected()) {
                callback.onError(ErrorFactory.getInstance().downloadError(id));
            } else {
                callback.onError(ErrorFactory.getInstance().downloadServerError(id));
            }
        }
    }

    /**
     * An open link with download enabled, usable by anyone who has it.
     */
    @Override
    public void getShareLink(String id, FileItem item, ResultCallback<ShareLinkResult> callback) {
        if (!isConnected()) {
            callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_source_not_connected), id, item));
            return;
        }
        try {
            BoxItem shared;
            if (item.getType() == FileCategory.FOLDER) {
                // Folders and files have separate shared-link endpoints with the same settings.
                shared = new BoxApiFolder(session).getCreateSharedLinkRequest(getId(item))
                        .setAccess(BoxSharedLink.Access.OPEN).setCanDownload(true).send();
            } else {
                shared = new BoxApiFile(session).getCreateSharedLinkRequest(getId(item))
                        .setAccess(BoxSharedLink.Access.OPEN).setCanDownload(true).send();
            }
            // A response with no link, or an empty URL, is reported like a request failure.
            if (shared.getSharedLink() == null || StringUtils.isEmpty(shared.getSharedLink().getURL())) {
                callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_fetching_link_to_share), id, item));
            } else {
                callback.onSuccess(new ShareLinkResult(id, item, Uri.parse(shared.getSharedLink().getURL())));
            }
        } catch (BoxException e) {
            Timber.e(e, e.getMessage());
            callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_fetching_link_to_share), id, item));
        }
    }

    /**
     * Writes a thumbnail of at most 256x256 for the item stored under this URI; a failure is only
     * logged.
     */
    @Override
    public void writeToStream(Uri uri, OutputStream outputStream) {
        // The item is taken from the cache because the request needs its Box id; an unknown URI
        // writes nothing.
        FileItem item = StorageManager2.getInstance().getCachedFileForUri(uri);
        if (item == null) {
            return;
        }
        BoxRequestsFile.DownloadThumbnail request = new BoxApiFile(session).getDownloadThumbnailRequest(outputStream, item.getExternalId());
        // SIZE_256 serves as the minimum size and as both maximum bounds.
        request.setMinSize(BoxRequestsFile.DownloadThumbnail.SIZE_256);
        request.setMaxHeight(BoxRequestsFile.DownloadThumbnail.SIZE_256);
        request.setMaxWidth(BoxRequestsFile.DownloadThumbnail.SIZE_256);
        try {
            // The thumbnail bytes go into the caller's stream, and the stream is left open.
            request.send();
        } catch (BoxException e) {
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * Reads through a cached copy of the file, downloaded when missing or of another length.
     */
    @Override
    public InputStream openInputStream(FileItem item) {
        try {
            File file = BackupFileManager.getInstance().getCacheFile(this, item);
            // Deleting first clears any copy of the wrong length; for a missing file the delete
            // does nothing.
            if (!file.exists() || file.length() != item.getSize()) {
                file.delete();
                new BoxApiFile(session).getDownloadRequest(file, getId(item)).send();
            }
            // The caller owns this stream and must close it.
            return new FileInputStream(file);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
        // Every failure, download or file, ends as null and not as an exception.
        return null;
    }

    @Override
    public void downloadFile(AdvancedAsyncTask task, FileItem item, File file, ProgressListener2 progressListener, ResultCallback<FileItem> callback) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        if (task.isCancelled()) {
            return;
        }
        FileItem known = withId(item); // a backed-up file being restored is named by its URI alone
        try {
            // A cached item supplies the Box id; otherwise the item's own id is used, and "0" when
            // it has none.
            new BoxApiFile(session).getDownloadRequest(file, getId(known != null ? known : item)).setProgressListener(new BoxProgressListener(progressListener, task)).send();
            if (!task.isCancelled()) {
                // Success reports the item asked for; the bytes are in the given file.
                callback.onSuccess(item);
            }
        } catch (BoxException | IOException e) {
            if (!task.isCancelled()) {
                Timber.e(e, e.getMessage());
                callback.onError(ErrorFactory.getInstance().downloadError(null));
            }
        }
    }

    /**
     * A move to another storage: the file is downloaded, uploaded to the destination, and the Box
     * copy is deleted only after the upload succeeded.
     */
    @Override
    public void transferFile(final AdvancedAsyncTask task, AppCompatActivity activity, final FileItem src, FileItem dest, DownloadOptions options, File file, ProgressListener2 progressListener, ProgressListener2 progressListener2, final ResultCallback<FileItem> callback, OperationType operationType) {
        // Three steps run in order: download into the file, upload it to dest with
        // restoreFromCache, then delete the Box original.
        downloadFile(task, src, file, progressListener, new ResultCallback<FileItem>() {
            @Override
            public void onSuccess(FileItem downloaded) {
                BackupFileManager.getInstance().restoreFromCache(task, options, src, dest, file, activity, progressListener2, new ResultCallback<FileItem>() {
                    @Override
                    public void onSuccess(FileItem result) {
                        try {
                            // A failed delete is reported as a deleteError even though the file is
                            // already at the destination.
                            new BoxApiFile(session).getDeleteRequest(getId(src)).send();
                            callback.onSuccess(result);
                        } catch (BoxException e) {
                            Timber.e(e, e.getMessage());
                            callback.onError(ErrorFactory.getInstance().deleteError(null));
                        }
                    }

                    @Override
                    public void onError(TreeNode error) {
                        // The upload's own error is replaced by uploadError, and the Box original
                        // is kept.
                        callback.onError(ErrorFactory.getInstance().uploadError());
                    }
                }, operationType);
            }

            @Override
            public void onError(TreeNode error) {
                // A download error is passed on unchanged, and nothing is uploaded or deleted.
                callback.onError(error);
            }
        });
    }

    /**
     * A direct child of the folder with this name, matched without case; type "file" limits the
     * search to files with the same extension. Null when nothing matches or the search fails.
     */
    private BoxItem findChild(FileItem folder, String name, String type) {
        try {
            String folderId = getId(folder);
            // The search covers the account and is narrowed below.
            BoxRequestsSearch.Search search = new BoxApiSearch(session).getSearchRequest(name);
            if (type != null) {
                search.limitType(type);
                // Example: the name "a.jpg" limits the search to files with extension "jpg".
                search.limitFileExtensions(new String[]{FilenameUtils.getExtension(name)});
            }
            // Ancestor limits also match deeper descendants, so the loop below checks the direct
            // parent.
            search.limitAncestorFolderIds(new String[]{folderId});
            BoxIteratorItems results = search.send();
            // Only the entries of this single response are checked, and the first match wins.
            // Example: in folder 123, "sub/a.jpg" is skipped and "A.JPG" matches "a.jpg".
            for (BoxItem item : results.getEntries()) {
                if (item.getParent().getId().equalsIgnoreCase(folderId) && item.getName().equalsIgnoreCase(name)) {
                    return item;
                }
            }
        } catch (BoxException e) {
            Timber.e(e, e.getMessage());
        }
        return null;
    }

    /**
     * Progress that arrives after cancellation is dropped; the transfer itself goes on.
     */
    private static class BoxProgressListener implements ProgressListener {
        /**
         * The app's listener that receives the byte counts.
         */
        private final ProgressListener2 listener;
        /**
         * Checked on every progress update to decide whether to relay it.
         */
        private final AdvancedAsyncTask task;

        BoxProgressListener(ProgressListener2 listener, AdvancedAsyncTask task) {
            this.listener = listener;
            this.task = task;
        }

        @Override
        public void onProgressChanged(long numBytes, long totalBytes) {
            // The SDK reports progress as bytes so far and total bytes, and these are passed on
            // unchanged.
            if (!task.isCancelled()) {
                listener.onProgress(numBytes, totalBytes);
            }
        }
    }
}
