/*
 * OneDrive storage backend. It signs in through OneDriveAuthAdapter and uses one Microsoft Graph
 * client for listing, download, upload, move, rename, delete, share links, quota and per-device
 * auto-backup settings. Items are addressed by a "onedrive" URI (parent path plus name) and by
 * their Graph id. An item with no id is resolved through StorageManager2's cache or treated as the
 * drive root. Many methods wrap the SDK's asynchronous calls in a CountDownLatch and block their
 * calling thread until the callback fires. Name clashes on upload and move are settled through
 * AppPreferences and ReplaceDialogController before any data is sent.
 */
package onedrive;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import app.permission.StorageManager2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.concurrency.IProgressCallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.DefaultClientConfig;
import com.microsoft.graph.core.GraphErrorCodes;
import com.microsoft.graph.core.IClientConfig;
import com.microsoft.graph.extensions.Drive;
import com.microsoft.graph.extensions.DriveItem;
import com.microsoft.graph.extensions.DriveItemUploadableProperties;
import com.microsoft.graph.extensions.Folder;
import com.microsoft.graph.extensions.GraphServiceClient;
import com.microsoft.graph.extensions.IDriveItemCollectionPage;
import com.microsoft.graph.extensions.IDriveItemRequestBuilder;
import com.microsoft.graph.extensions.IGraphServiceClient;
import com.microsoft.graph.extensions.ItemReference;
import com.microsoft.graph.extensions.Permission;
import com.microsoft.graph.extensions.ThumbnailSet;
import com.microsoft.graph.extensions.UploadSession;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.options.QueryOption;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.squareup.picasso.Picasso;

import d3.CreatedFolder;
import d3.FileInfo;
import d3.FolderStats;
import results.DownloadResult;
import result.LoginResult2;
import results.ShareLinkResult;

import e3.DeleteResult;

import files.DownloadOptions;
import album.FileItem;
import g3.ProgressListener2;
import files.ResultCallback;

import app.tasks.CloudProvider;
import app.tasks.StorageBackend;

import quota.StorageQuota;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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

import album.AutoBackupWorkerModel;
import album.FileMetadata;
import album.Span;
import album.SpanResult;
import album.StorageRootItem;
import album.UriStorageItem;

import app.storage.ReplaceDialogController;
import app.storage.UriPathHelper;

import app.browse.TreeNode;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import app.files.ErrorFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

import model.FileAction;
import model.FileCategory;
import model.OperationType;
import model.StorageLocation;

import app.backup2.AppPreferences;
import app.backup2.BackupFileManager;
import app.backup2.ContactsExporter;
import app.backup2.DeviceInfo;

public class OneDriveProvider implements CloudProvider, StorageBackend {

    /**
     * Authentication adapter used by the Graph client config below; its sign-in state backs
     * isConnected().
     */
    private final OneDriveAuthAdapter authProvider = new OneDriveAuthAdapter(BaseApp.getInstance()) {
        @Override
        public String getClientId() {
            return "YOUR_ONEDRIVE_CLIENT_ID";
        }

        @Override
        public String[] getScopes() {
            return new String[]{"https://graph.microsoft.com/Files.ReadWrite", "https://graph.microsoft.com/Files.ReadWrite.All", "https://graph.microsoft.com/User.Read", "offline_access", "openid"};
        }
    };

    /**
     * The client config takes the adapter as its authentication provider, so requests built from
     * graphClient are authenticated through it.
     */
    private final IClientConfig clientConfig = DefaultClientConfig.createWithAuthenticationProvider(authProvider);
    private final IGraphServiceClient graphClient = new GraphServiceClient.Builder()
            .fromConfig(clientConfig)
            .buildClient();

    /**
     * Tries to restore a previous session as soon as the provider is created. The outcome is only
     * logged; callers learn the state through isConnected().
     */
    public OneDriveProvider() {
        authProvider.connect(new ICallback<Void>() {
            @Override
            public void success(Void aVoid) {
                Timber.d("One Drive logged in");
            }

            @Override
            public void failure(ClientException ex) {
                Timber.d("One Drive failed logged in");
                Timber.e(ex, ex.getMessage());
                ex.printStackTrace();
            }
        });
    }

    @Override
    public String getScheme() {
        // This scheme prefixes every URI built by buildPath and toFileMetadata.
        return "onedrive";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no-op
    }

    @Override
    public void login(String accountName, Activity activity, StorageLocation storageLocation, final ResultCallback<LoginResult2> callback) {
        // While a login is in progress, further calls return at once with no callback.
        // pendingCallback is cleared by LoginCallback.failure or FetchUserTask.onPostExecute.
        if (pendingCallback != null) {
            return;
        }
        // Set before the adapter call so that a second login during sign-in is ignored.
        pendingCallback = callback;
        authProvider.login(activity, new LoginCallback(this, callback, accountName, storageLocation));
    }

    @Override
    public void logout(final ResultCallback<Void> callback) {
        // Logout success passes null. Any failure gives the single logout error, and the exception
        // is only logged.
        authProvider.logout(new ICallback<Void>() {
            @Override
            public void success(Void aVoid) {
                callback.onSuccess(null);
            }

            @Override
            public void failure(ClientException ex) {
                Timber.e(ex, ex.getMessage());
                ex.printStackTrace();
                callback.onError(ErrorFactory.getInstance().logoutError());
            }
        });
    }

    @Override
    public boolean isConnected() {
        // Connection state is the adapter's signed-in state; no network check is made.
        return authProvider.isSignedIn();
    }

    /**
     * Non-null while a login is in progress; set by login() and cleared through
     * setPendingCallback.
     */
    private ResultCallback<LoginResult2> pendingCallback;

    private InputStream pendingStream = null;

    private boolean uploading = false;

    /**
     * Depth-first listing of all descendants of a folder, with each folder followed immediately by
     * its own contents. A latch turns the asynchronous children request into a blocking one. A
     * failed request leaves that level empty, and an interrupt ends the walk with what has been
     * collected so far.
     */
    private List<FileItem> listChildrenRecursive(final FileItem parentMetadata) {
        final List<FileItem> children = new ArrayList<>();
        try {
            final List<DriveItem> items = new ArrayList<>();
            final CountDownLatch latch = new CountDownLatch(1);

            getItemRequestBuilder(parentMetadata).getChildren().buildRequest().get(new ICallback<IDriveItemCollectionPage>() {
                @Override
                public void success(IDriveItemCollectionPage result) {
                    items.addAll(result.getCurrentPage());
                    latch.countDown();
                }

                @Override
                public void failure(ClientException ex) {
                    Timber.e(ex, ex.getMessage());
                    latch.countDown();
                }
            });

            // Blocks until either callback has counted down, so items is complete before the loop
            // reads it.
            latch.await();

            // Child URIs are built under the parent's URI, so nested folders recurse with their
            // own URI as the base.
            for (DriveItem item : items) {
                FileItem currentMetadata = toFileMetadata(parentMetadata.getUri(), item);
                children.add(currentMetadata);
                if (item.folder != null) {
                    // Each subfolder costs one more blocking request, and these requests run one
                    // after another.
                    children.addAll(listChildrenRecursive(currentMetadata));
                }
            }
        } catch (InterruptedException ex) {
            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
        }
        return children;
    }

    /**
     * Builds a scheme-qualified URI from the parent path plus one segment; for example, parent
     * "/Docs" and "a.txt" give "onedrive:/Docs/a.txt".
     */
    private Uri buildPath(Uri parentUri, String name) {
        return new Uri.Builder()
                .scheme(getScheme())
                .path(parentUri.getPath())
                .appendPath(name)
                .build();
    }

    /**
     * Synchronous lookup of a child by name or relative path under the given folder. Any
     * exception, whether a not-found response or a network failure, gives null.
     */
    private DriveItem getItemByName(String fileName, FileItem destinationFileMetadata) {
        try {
            return getItemRequestBuilder(destinationFileMetadata)
                    .getItemWithPath(fileName)
                    .buildRequest()
                    .get();
        } catch (Exception ex) {
            Timber.e(ex, ex.getMessage());
        }
        return null;
    }

    /**
     * Returns the name unchanged only if the pattern does not match. Otherwise it returns a
     * numbered name, checked against the destination folder with one Graph lookup per try.
     */
    private String uniqueName(String fileName, FileItem parentMetadata) {
        // Appends the next free copy number, e.g. "name(2).ext"
        Matcher matcher = NAME_PATTERN.matcher(fileName);
        if (matcher.matches()) {
            String baseName = matcher.group(1);
            String copyNumber = matcher.group(2);
            String extension = matcher.group(3);

            // A name with no extension, such as "notes", yields "notes(1)".
            if (extension == null) {
                extension = "";
            }

            // Numbering starts after any existing copy number. "photo.jpg" first tries
            // "photo(1).jpg", while "photo(2).jpg" first tries "photo(3).jpg".
            int nextNumber = 1;

            if (copyNumber != null) {
                nextNumber = 1 + Integer.parseInt(copyNumber);
            }

            while (true) {
                fileName = baseName + '(' + nextNumber + ')' + extension;
                // A lookup that throws counts as a free name, because getItemByName returns null
                // on any exception.
                if (!fileExists(fileName, parentMetadata)) {
                    break;
                } else {
                    nextNumber++;
                }
            }
        }
        return fileName;
    }

    private boolean fileExists(String fileName, FileItem destinationFileMetadata) {
        return null != getItemByName(fileName, destinationFileMetadata);
    }

    /**
     * A lazy base, an optional "(digits)" copy suffix and an optional last extension. For "a.b.c"
     * the base is "a.b" and the extension ".c", because the extension may not contain a dot.
     */
    static final Pattern NAME_PATTERN = Pattern.compile("(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?");

    /**
     * Graph parent references use a path for the drive root and an item id for any other folder.
     */
    private ItemReference buildItemReference(FileItem destinationFileMetadata) {
        ItemReference parentRef = new ItemReference();
        if (destinationFileMetadata instanceof StorageRootItem) {
            parentRef.path = "/drive/root";
        } else {
            parentRef.id = destinationFileMetadata.getId();
        }
        return parentRef;
    }

    /**
     * A DriveItem carrying only a parentReference. PATCHing it onto an item places the item under
     * that folder, and moveFile adds the name.
     */
    private DriveItem buildParentItem(FileItem destinationFileMetadata) {
        DriveItem parentItem = new DriveItem();
        parentItem.parentReference = buildItemReference(destinationFileMetadata);
        return parentItem;
    }

    /**
     * True when the source's URI equals the URI its last segment would have inside the
     * destination, meaning the source already lives in that folder under the same name.
     */
    private boolean isSameFile(FileItem sourceFileMetadata, FileItem destinationFileMetadata) {
        Uri destinationFileMetadataUri = buildPath(
                destinationFileMetadata.getUri(),
                sourceFileMetadata.getUri().getLastPathSegment()
        );
        // Example: source "onedrive:/Docs/a.txt" and destination folder "onedrive:/Docs" rebuild
        // to "onedrive:/Docs/a.txt", so the result is true.
        if (sourceFileMetadata.getUri().equals(destinationFileMetadataUri)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts a Graph item into the app's FileMetadata under parentUri. A missing size becomes 0
     * and the child count is always 0. Folders get FOLDER and files get a category from their
     * extension. The favourite flag is read from StorageManager2 by URI.
     */
    private FileItem toFileMetadata(Uri parentUri, DriveItem item) {
        Uri uri = new Uri.Builder().scheme(getScheme()).path(parentUri.getPath())
                .appendPath(item.name)
                .build();

        String name = item.name;
        long size = 0;
        if (item.size != null) {
            size = item.size;
        }
        long dateAdded = 0;
        // Creation and modification times are taken from the item's Calendar fields as epoch
        // milliseconds; a null Date leaves 0.
        Date date = item.createdDateTime.getTime();
        if (date != null) {
            dateAdded = date.getTime();
        }
        long dateModified = 0;
        Date lastDate = item.lastModifiedDateTime.getTime();
        if (lastDate != null) {
            dateModified = lastDate.getTime();
        }
        long numChildren = 0;
        FileCategory fileCategory = null;
        if (item.folder != null) {
            fileCategory = FileCategory.FOLDER;
        } else {
            fileCategory = FileCategory.fromExtension(FilenameUtils.getExtension(item.name));
        }
        // The Graph id is kept in the metadata, so later calls can address the item by id instead
        // of falling back to the root.
        return new FileMetadata(uri, name, size, dateAdded, dateModified, numChildren, fileCategory, StorageManager2.getInstance().isFavorite(uri), item.id, false, null);
    }

    /**
     * Chooses the drive root for a StorageRootItem, for a UriStorageItem whose path is "/", or for
     * any item without an id; otherwise the item is addressed by id. Every id-less FileItem
     * therefore ends up at the root. Callers that need a real folder resolve missing ids through
     * StorageManager2's cache before calling this.
     */
    private IDriveItemRequestBuilder getItemRequestBuilder(FileItem destinationFileMetadata) {
        IDriveItemRequestBuilder driveItemRequestBuilder;
        if (destinationFileMetadata instanceof StorageRootItem || (destinationFileMetadata instanceof UriStorageItem && destinationFileMetadata.getUri().getPath().equals(File.separator)) || null == destinationFileMetadata.getId()) {
            driveItemRequestBuilder = graphClient.getMe().getDrive().getRoot();
        } else {
            driveItemRequestBuilder = graphClient.getMe().getDrive().getItems(destinationFileMetadata.getId());
        }
        return driveItemRequestBuilder;
    }

    /**
     * These package-level accessors let the callback and task classes of this package reach the
     * private client, the request builder and the pending-login field.
     */
    static IGraphServiceClient getGraphClient(OneDriveProvider provider) {
        return provider.graphClient;
    }

    private static FileItem wrapItem(OneDriveProvider provider, Uri parentUri, DriveItem item) {
        // Static form of toFileMetadata, used by the anonymous callbacks in this class.
        return provider.toFileMetadata(parentUri, item);
    }

    static void setPendingCallback(OneDriveProvider provider, ResultCallback<LoginResult2> callback) {
        provider.pendingCallback = callback;
    }

    static IDriveItemRequestBuilder getItemRequest(OneDriveProvider provider, FileItem fileMetadata) {
        return provider.getItemRequestBuilder(fileMetadata);
    }

    /**
     * Copies a content stream into destinationFile on the shared thread pool and reports a
     * DownloadResult with the file's URI. On an IOException the partial file is deleted and a save
     * error is reported. Both streams are closed in every case, and the callback runs on the pool
     * thread.
     */
    private void writeContentToFile(InputStream inputStream, File destinationFile, ResultCallback<DownloadResult> callback, String tag, FileItem fileMetadata) {
        (new AdvancedAsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                FileOutputStream outputStream = null;
                try {
                    try {
                        // createNewFile does nothing if the file exists; FileOutputStream then
                        // truncates it.
                        destinationFile.createNewFile();
                        outputStream = new FileOutputStream(destinationFile);
                        IOUtils.copy(inputStream, outputStream);
                        callback.onSuccess(new DownloadResult(tag, fileMetadata, Uri.fromFile(destinationFile)));
                    } catch (IOException ex) {
                        Timber.e(ex, ex.getMessage());
                        // The partly written file is removed so it is not left behind as a copy of
                        // the item.
                        destinationFile.delete();
                        ex.printStackTrace();
                        callback.onError(ErrorFactory.getInstance().saveFileError(tag));
                    }
                } finally {
                    IOUtils.closeQuietly(inputStream);
                    IOUtils.closeQuietly(outputStream);
                }
                return null;
            }
        }).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
    }

    /**
     * Deletes the existing destination item through StorageManager2 and blocks until that
     * finishes. On failure the error is sent to the callback and false is returned, so the caller
     * stops its upload or move.
     */
    private boolean replaceExisting(final FileItem destinationFileMetadata, final AppCompatActivity fragmentActivity, final ResultCallback<FileItem> callback) {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback record the outcome. It starts true, and
        // only onError sets it false.
        final boolean[] deleted = {true};
        final List<FileItem> fileMetadataList = new ArrayList<>();
        fileMetadataList.add(destinationFileMetadata);
        StorageManager2.getInstance().requestDeleteFiles(fileMetadataList, OperationType.USER, new ResultCallback<DeleteResult>() {

            @Override
            public void onSuccess(DeleteResult result) {
                latch.countDown();
            }

            @Override
            public void onError(TreeNode error) {
                Timber.d("Error in file delete to replace new : %s", destinationFileMetadata.getName());
                deleted[0] = false;
                callback.onError(error);
                latch.countDown();
            }
        }, fragmentActivity, null);
        try {
            // Blocks the calling thread until the delete reports either way. When false is
            // returned, the error has already reached callback.
            latch.await();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Timber.e(ex, ex.getMessage());
            // On interrupt the error is reported as a metadata error, and false stops the caller.
            callback.onError(ErrorFactory.getInstance().metadataError());
            return false;
        }
        return deleted[0];
    }

    @Override
    public Uri getFileUri(FileItem fileMetadata) {
        return fileMetadata.getUri();
    }

    /**
     * Lists the folder's direct children across every result page. The first page arrives
     * asynchronously and later pages are fetched inside success, so the whole list reaches the
     * callback in one onSuccess call.
     */
    @Override
    public void listFiles(final FileItem fileMetadata, final ResultCallback callback) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        getItemRequestBuilder(fileMetadata).getChildren().buildRequest().get(new ICallback<IDriveItemCollectionPage>() {
            @Override
            public void success(IDriveItemCollectionPage iDriveItemCollectionPage) {
                List<FileItem> fileMetadataList = new ArrayList<>();
                for (IDriveItemCollectionPage page = iDriveItemCollectionPage; page != null; ) {
                    for (DriveItem item : page.getCurrentPage()) {
                        fileMetadataList.add(wrapItem(OneDriveProvider.this, fileMetadata.getUri(), item));
                    }
                    // Further pages are fetched with the blocking request on the callback thread.
                    try {
                        page = page.getNextPage() != null ? page.getNextPage().buildRequest().get() : null;
                    } catch (ClientException e) {
                        // A failed next-page request goes through the same error mapping as a
                        // failed first page, and the pages gathered so far are dropped.
                        failure(e);
                        return;
                    }
                }
                callback.onSuccess(fileMetadataList);
            }

            @Override
            public void failure(ClientException ex) {
                Timber.e(ex, ex.getMessage());
                ex.printStackTrace();
                // Errors are checked in this order: missing folder, then no network on the device,
                // then a generic listing error.
                if (ex.isError(GraphErrorCodes.ItemNotFound)) {
                    callback.onError(ErrorFactory.getInstance().itemNotFoundError());
                } else if (!DeviceInfo.getInstance().isNetworkConnected()) {
                    callback.onError(ErrorFactory.getInstance().noNetworkError());
                } else {
                    callback.onError(ErrorFactory.getInstance().listFilesError());
                }
            }
        });
    }

    /**
     * Returns the Graph item id as the hash; no content is read.
     */
    @Override
    public String getFileHash(FileItem fileMetadata) {
        return fileMetadata.getId();
    }

    /**
     * Blocks until Graph returns the item with its thumbnails expanded, and gives the large URL of
     * the first thumbnail set. No thumbnails, or a failed request, gives null. The item is
     * addressed by id directly, without the root fallback of getItemRequestBuilder.
     */
    @Override
    public Uri getThumbnailUri(FileItem fileMetadata) {
        CountDownLatch latch = new CountDownLatch(1);
        final Uri[] result = {null};
        graphClient.getMe().getDrive().getItems(fileMetadata.getId()).buildRequest().expand("thumbnails").get(new ICallback<DriveItem>() {
            @Override
            public void success(DriveItem item) {
                List<ThumbnailSet> thumbnails = item.thumbnails.getCurrentPage();
                if (thumbnails != null && !thumbnails.isEmpty()) {
                    Uri thumbnail = Uri.parse(thumbnails.get(0).large.url);
                    result[0] = thumbnail;
                }
                latch.countDown();
            }

            @Override
            public void failure(ClientException ex) {
                Timber.d("Failed for %s", fileMetadata.getUri().toString());
                Timber.e(ex, ex.getMessage());
                ex.printStackTrace();
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException ex) {
            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
        }
        return result[0];
    }

    /**
     * Reports used and total bytes from the drive quota, together with per-category sizes that
     * StorageManager2 computes for the OneDrive root. The try turns any exception while building
     * the result into a storage-info error.
     */
    @Override
    public void getStorageQuota(ResultCallback<StorageQuota> callback) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        // Quota comes from the signed-in user's default drive.
        graphClient.getMe().getDrive().buildRequest().get(new ICallback<Drive>() {
            @Override
            public void success(Drive drive) {
                try {
                    callback.onSuccess(new StorageQuota(drive.quota.used, drive.quota.total, StorageManager2.getInstance().listCategorySizes(StorageManager2.getInstance().findRootOfType(StorageLocation.ONEDRIVE))));
                } catch (Exception ex) {
                    callback.onError(ErrorFactory.getInstance().storageInfoError());
                }
            }

            @Override
            public void failure(ClientException ex) {
                Timber.e(ex, ex.getMessage());
                callback.onError(ErrorFactory.getInstance().storageInfoError());
            }
        });
    }

    @Override
    public boolean isFile(FileItem destinationFileMetadata) {
        return true;
    }

    /**
     * Reports success at once, without any request to the service.
     */
    @Override
    public void testWritePermissions(String displayName, FileItem destinationFileMetadata, ResultCallback<CreatedFolder> callback, AppCompatActivity fragmentActivity) {
        callback.onSuccess(new CreatedFolder(displayName));
    }

    /**
     * Creates a folder named displayName under the parent. An id-less parent is resolved through
     * StorageManager2's cache, and a cache miss fails with a metadata error. With an activity the
     * call blocks until Graph answers; with none it returns at once and the callback fires later.
     */
    @Override
    public void createFolder(final FileItem parentMetadata, final String displayName, final ResultCallback<FileItem> callback, AppCompatActivity fragmentActivity, FileAction action) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        FileItem destinationFileMetadata = parentMetadata;
        if (!(parentMetadata instanceof StorageRootItem) && null == parentMetadata.getId()) {
            Uri destinationUri = parentMetadata.getUri();
            // The cached entry supplies the id the parent lacked, so the folder is created inside
            // that parent and not at the drive root.
            destinationFileMetadata = StorageManager2.getInstance().getCachedFileForUri(destinationUri);
            if (null == destinationFileMetadata) {
                Timber.d("Error:createFile fileMetadata null");
                callback.onError(ErrorFactory.getInstance().metadataError());
                return;
            }
        }
        final CountDownLatch cal;
        // The latch exists only when fragmentActivity is set, and each callback path checks for
        // null before counting down.
        if(null != fragmentActivity){
            cal = new CountDownLatch(1);
        }else{
            cal = null;
        }
        try {
            DriveItem folder = new DriveItem();
            folder.name = displayName;
            folder.folder = new Folder();
            final FileItem destinationFileMetadataFinal = destinationFileMetadata;
            getItemRequestBuilder(destinationFileMetadata).getChildren().buildRequest()
                    .post(folder, new ICallback<DriveItem>() {
                        @Override
                        public void success(DriveItem item) {
                            callback.onSuccess(wrapItem(OneDriveProvider.this, destinationFileMetadataFinal.getUri(), item));
                            if( null!=cal ){
                                cal.countDown();
                            }
                        }

                        @Override
                        public void failure(ClientException ex) {
                            Timber.e(ex, ex.getMessage());
                            ex.printStackTrace();
                            if (ex.isError(GraphErrorCodes.ItemNotFound)) {
                                callback.onError(ErrorFactory.getInstance().itemNotFoundError());
                            } else {
                                callback.onError(ErrorFactory.getInstance().createFolderError());
                            }
                            if( null!=cal ){
                                cal.countDown();
                            }
                        }
                    });
            if( null!=cal ){
                cal.await();
            }
        } catch (Exception ex) {
            // An exception while building or posting the request, or an interrupted wait, becomes
            // a create-folder error.
            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
            callback.onError(ErrorFactory.getInstance().createFolderError());
        }
    }

    /**
     * Renames by PATCHing a DriveItem that carries only the new name. The returned item is wrapped
     * under the original's parent URI, so the result's URI ends in the new name.
     */
    @Override
    public void renameFile(final FileItem fileMetadata, String displayName, final ResultCallback<FileItem> callback, AppCompatActivity fragmentActivity) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }

        final DriveItem driveItem = new DriveItem();
        driveItem.name = displayName;
        try {
            getItemRequestBuilder(fileMetadata).buildRequest().patch(driveItem, new ICallback<DriveItem>() {
                @Override
                public void success(DriveItem item) {
                    // For images and videos, Picasso's cached entry under the item's file URI is
                    // dropped, so an outdated picture is not shown for it.
                    if (fileMetadata.getType() == FileCategory.IMAGE || fileMetadata.getType() == FileCategory.VIDEO) {
                        Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(fileMetadata));
                    }
                    callback.onSuccess(wrapItem(OneDriveProvider.this, UriPathHelper.getInstance().getParentUri(fileMetadata.getUri()), item));
                }

                @Override
                public void failure(ClientException ex) {
                    Timber.e(ex, ex.getMessage());
                    ex.printStackTrace();
                    callback.onError(ErrorFactory.getInstance().renameError(null));
                }
            });
        } catch (ClientException ex) {
            // A ClientException thrown while building the request, before any callback, is mapped
            // here, with a separate not-found case.
            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
            if (ex.isError(GraphErrorCodes.ItemNotFound)) {
                callback.onError(ErrorFactory.getInstance().itemNotFoundError());
            } else {
                callback.onError(ErrorFactory.getInstance().renameError(null));
            }
        }
    }

    /**
     * Backs up the device's contacts as ContactsBackup.vcf in the destination folder. Any old copy
     * is deleted, ContactsExporter writes a fresh file, and the file is uploaded with a single PUT
     * below 4 MB or through an upload session in 5 MB chunks otherwise. The method blocks until
     * the upload callback fires. After cancellation no result is reported.
     */
    @Override
    public void backupContacts(final AdvancedAsyncTask asyncTask, String fileName, int zipLevel, FileItem destinationFileMetadata, final ResultCallback<FileItem> callback, AppCompatActivity fragmentActivity, final Service service, final AutoBackupWorker worker) {
        InputStream backupIn = null;
        try {
            // An id-less folder other than the root is looked up in StorageManager2's cache, since
            // getItemRequestBuilder would send it to the root.
            if (!(destinationFileMetadata instanceof StorageRootItem) && null == destinationFileMetadata.getId()) {
                Uri destinationUri = destinationFileMetadata.getUri();
                destinationFileMetadata = StorageManager2.getInstance().getCachedFileForUri(destinationUri);
                if (null == destinationFileMetadata) {
                    Timber.d("Error:destinationFileMetadata null fileMetadata:%s", destinationUri);
                    callback.onError(ErrorFactory.getInstance().metadataError());
                    return;
                }
            }
            final FileItem destinationFileMetadataFinal = destinationFileMetadata;
            Uri fileUri = BackupFileManager.getInstance().buildChildUri(destinationFileMetadataFinal.getUri(), "ContactsBackup.vcf");
            DriveItem oldFile = getItemByName(fileUri.getLastPathSegment(), destinationFileMetadataFinal);
            if (oldFile != null) {
                // The old backup is deleted synchronously, so it is gone before the new file is
                // uploaded under the same name.
                graphClient.getMe().getDrive().getItems(oldFile.id).buildRequest().delete();
            }

            File backupFile = new ContactsExporter().exportContacts(asyncTask, BaseApp.getAppContext().getContentResolver(), service, worker);
            final InputStream in = new FileInputStream(backupFile);
            backupIn = in;

            final CountDownLatch latch = new CountDownLatch(1);
            // Integer division rounds down. 4,194,303 bytes give 3 and take the single PUT;
            // 4,194,304 bytes give 4 and take the upload session.
            long file_size_in_mb = backupFile.length() / (1024 * 1024);
            Timber.d("copyContact: file_size_in_mb - %s", file_size_in_mb);
            if (file_size_in_mb < 4) {
                // The whole file, just under 4 MB at most on this path, is read into memory for
                // the single PUT.
                byte[] bytes = IOUtils.toByteArray(in);
                getItemRequestBuilder(destinationFileMetadataFinal).getItemWithPath(fileUri.getLastPathSegment()).getContent().buildRequest().put(bytes, new IProgressCallback<DriveItem>() {
                    @Override
                    public void progress(long l, long l1) {
                        Timber.d("progress %s %s", l, l1);
                    }

                    @Override
                    public void success(DriveItem driveItem) {
                        // A cancelled task still releases the latch, so backupContacts can return,
                        // but nothing is reported.
                        if (asyncTask.isCancelled()) {
                            latch.countDown();
                            return;
                        }
                        FileItem fileMetadata = wrapItem(OneDriveProvider.this, destinationFileMetadataFinal.getUri(), driveItem);
                        callback.onSuccess(fileMetadata);
                        latch.countDown();
                    }

                    @Override
                    public void failure(ClientException ex) {
                        Timber.e(ex, ex.getMessage());
                        if (asyncTask.isCancelled()) {
                            latch.countDown();
                            return;
                        }
                        // A full drive gets its own quota error; other upload failures share one
                        // error.
                        if (ex.isError(GraphErrorCodes.QuotaLimitReached)) {
                            callback.onError(ErrorFactory.getInstance().quotaExceededError());
                        } else {
                            callback.onError(ErrorFactory.getInstance().uploadError());
                        }
                        latch.countDown();
                    }
                });
            } else {
                DriveItemUploadableProperties uploadProps = new DriveItemUploadableProperties();
                // The upload session is created synchronously at the target path, and
                // LargeFileUploader then sends the stream in chunks against it.
                UploadSession uploadSession = getItemRequestBuilder(destinationFileMetadataFinal).getItemWithPath(fileUri.getLastPathSegment()).getCreateUploadSession(uploadProps).buildRequest().post();
                new LargeFileUploader<>(uploadSession, graphClient, in, backupFile.length(), DriveItem.class)
                        .upload(new ArrayList<Option>(), new IProgressCallback<DriveItem>() {
                            @Override
                            public void progress(long l, long l1) {
                                Timber.d("progress %s %s", l, l1);
                            }

                            @Override
                            public void success(DriveItem driveItem) {
                                if (asyncTask.isCancelled()) {
                                    latch.countDown();
                                    return;
                                }
                                FileItem fileMetadata = wrapItem(OneDriveProvider.this, destinationFileMetadataFinal.getUri(), driveItem);
                                callback.onSuccess(fileMetadata);
                                latch.countDown();
                            }

                            @Override
                            public void failure(ClientException ex) {
                                Timber.e(ex, ex.getMessage());

                                if (asyncTask.isCancelled()) {
                                    latch.countDown();
                                    return;
                                }
                                if (ex.isError(GraphErrorCodes.QuotaLimitReached)) {
                                    callback.onError(ErrorFactory.getInstance().quotaExceededError());
                                } else {
                                    callback.onError(ErrorFactory.getInstance().uploadError());
                                }
                                latch.countDown();
                            }
                        }, 5 * 1024 * 1024);// 5MB chunk size
            }
            // Blocks until one of the upload callbacks counts down, so the finally below closes
            // the stream only after the upload has ended.
            latch.await();
        } catch (Exception ex) {
            // After cancellation, exceptions are dropped without calling back.
            if (asyncTask.isCancelled()) {
                return;
            }
            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
            callback.onError(ErrorFactory.getInstance().uploadError());
            return;
        } finally {
            // closeQuietly accepts null, so this works even if the failure came before the stream
            // was opened.
            IOUtils.closeQuietly(backupIn);
        }
    }

    /**
     * Public entry point. It reorders the arguments for the synchronized worker and drops
     * fileAction and fileSize; the size is taken from sourceFileMetadata instead.
     */
    @Override
    public void uploadFile(AdvancedAsyncTask asyncTask, FileItem sourceFileMetadata, FileItem destinationFileMetadata, String fileName, FileAction fileAction, InputStream inputStream, long fileSize, ProgressListener2 progressListener, ResultCallback<FileItem> callback, OperationType operationType, AppCompatActivity fragmentActivity) {
        uploadFile(sourceFileMetadata, destinationFileMetadata, fileName, inputStream, progressListener, callback, asyncTask, operationType, fragmentActivity);
    }

    /**
     * Uploads one file into the destination folder after settling any name clash. Because the
     * method is synchronized and waits on the latch at the end, one upload runs at a time per
     * provider, each holding the lock until Graph answers. Files below 4 MB go as one PUT and
     * larger ones through an upload session in 5 MB chunks. Progress is forwarded while the task
     * is not cancelled.
     */
    private synchronized void uploadFile(final FileItem fileMetadata, final FileItem destinationFileMetadata, final String name, final InputStream inputStream, final ProgressListener2 progressListener, final ResultCallback<FileItem> callback, final AdvancedAsyncTask asyncTask, final OperationType operationType, final AppCompatActivity fragmentActivity) {

        if (!isConnected()) {
            Timber.d("Error:uploadFile device not mounted fileMetadata:%s destinationFileMetadata:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        // This early cancellation check reports an upload error, unlike the later ones, which stay
        // silent.
        if (asyncTask.isCancelled()) {
            Timber.d("Error:uploadFile isCancelled fileMetadata:%s destinationFileMetadata:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().uploadError());
            return;
        }
        FileItem destinationFileMetadataRoot = destinationFileMetadata;
        // An id-less destination other than the root is resolved through StorageManager2's cache;
        // a miss ends with a metadata error.
        if (!(destinationFileMetadataRoot instanceof StorageRootItem) && null == destinationFileMetadataRoot.getId()) {
            Uri destinationUri = destinationFileMetadataRoot.getUri();
            destinationFileMetadataRoot = StorageManager2.getInstance().getCachedFileForUri(destinationUri);
            if (null == destinationFileMetadataRoot) {
                Timber.d("Error:destinationFileMetadata null fileMetadata:%s", fileMetadata.getUri());
                callback.onError(ErrorFactory.getInstance().metadataError());
                return;
            }
        }
        try {
            // A Graph query option asking the service to rename on conflict instead of failing. It
            // is added only for keep both.
            QueryOption queryOption = new QueryOption("@microsoft.graph.conflictBehavior", "rename");
            final List<Option> options = new ArrayList<>();
            final CountDownLatch latch = new CountDownLatch(1);
            /**
             * check if files with duplicate name exists
             */
            String fileName = name != null ? name : fileMetadata.getUri().getLastPathSegment();
            final FileItem destinationFileMetadataRootFinal = destinationFileMetadataRoot;
            // A null result means the name is free or the lookup failed. Either way the upload
            // goes ahead without clash handling.
            final DriveItem existingItem = getItemByName(fileName, destinationFileMetadataRootFinal);
            if (null != existingItem) {
                // The action codes follow the case labels: 1 replace, 2 keep both, 3 cancel, 4
                // skip. The backup mapper file is always replaced. User operations show the
                // replace dialog unless the repeat preference is set, then use the stored choice.
                // Every other operation skips. A value that matches no case lets the upload
                // proceed with no extra option.
                int actionToBeTaken = 0;
                if (existingItem.name.equalsIgnoreCase(".acme_backup_mapper.txt")) {
                    actionToBeTaken = 1;
                }else{
                    if (operationType == OperationType.USER) {
                        if (!AppPreferences.getInstance().isCopyDuplicateRepeatEvent()) {
                            // The dialog is shown for the source item, and the stored preference
                            // is read right after.
                            ReplaceDialogController.getInstance().showReplaceDialog(fileMetadata, fragmentActivity);
                        }
                    }
                    actionToBeTaken = AppPreferences.getInstance().getCopyDuplicateRepeatEvent();
                    if (!(operationType == OperationType.USER)) {
                        actionToBeTaken = 4;
                    }
                }

                switch (actionToBeTaken) {
                    case 4: // skip
                        // Skipping reports success with the source item, not with a new
                        // destination item.
                        callback.onSuccess(fileMetadata);
                        return;
                    case 1: // replace
                        // Deletes the existing item first and blocks. If that fails, the error is
                        // already reported and nothing is uploaded.
                        if (!replaceExisting(wrapItem(OneDriveProvider.this, destinationFileMetadataRootFinal.getUri(), existingItem), fragmentActivity, callback)) {
                            return;
                        }
                        break;
                    case 2: // keep both
                        options.add(queryOption);
                        break;
                    case 3: // cancel
                        callback.onError(ErrorFactory.getInstance().duplicateActionError(3));
                        return;
                }
            }
            // Size comes from the source metadata, not the stream. For example, a 10 MB source
            // gives 10 and takes the session path in two 5 MB chunks, while 3.9 MB gives 3 and one
            // PUT.
            long file_size_in_mb = fileMetadata.getSize() / (1024 * 1024);
            Timber.d("uploadFile: file_size_in_mb - %s", file_size_in_mb);
            if (file_size_in_mb < 4) {
                // Below the threshold, the whole stream is read into memory before the PUT starts.
                byte[] bytes = IOUtils.toByteArray(inputStream);
                // options carries the conflict query only for keep both; otherwise the PUT goes to
                // the existing item's path, which was just deleted in the replace case.
                getItemRequestBuilder(destinationFileMetadataRootFinal).getItemWithPath(fileName).getContent().buildRequest(options).put(bytes, new IProgressCallback<DriveItem>() {
                    @Override
                    public void progress(long l, long l1) {
                        if (asyncTask.isCancelled()) {
                            return;
                        }
                        progressListener.onProgress(l, l1);
                    }

                    @Override
                    public void success(DriveItem driveItem) {
                        if (asyncTask.isCancelled()) {
                            latch.countDown();
                            return;
                        }
                        FileItem fileMetadata = wrapItem(OneDriveProvider.this, destinationFileMetadataRootFinal.getUri(), driveItem);
                        // The latch is released before the callback runs, so the thread waiting in
                        // uploadFile may return while onSuccess is still executing.
                        latch.countDown();
                        callback.onSuccess(fileMetadata);
                    }

                    @Override
                    public void failure(ClientException ex) {
                        Timber.e(ex, ex.getMessage());
                        if (asyncTask.isCancelled()) {
                            latch.countDown();
                            return;
                        }
                        latch.countDown();
                        if (ex.isError(GraphErrorCodes.QuotaLimitReached)) {
                            callback.onError(ErrorFactory.getInstance().quotaExceededError());
                        } else {
                            callback.onError(ErrorFactory.getInstance().uploadError());
                        }
                    }
                });
            } else {
                DriveItemUploadableProperties uploadProps = new DriveItemUploadableProperties();
                // The session is created synchronously. options is passed to LargeFileUploader, so
                // keep both applies on this path too.
                UploadSession uploadSession = getItemRequestBuilder(destinationFileMetadataRootFinal).getItemWithPath(fileName).getCreateUploadSession(uploadProps).buildRequest().post();
                new LargeFileUploader<>(uploadSession, graphClient, inputStream, fileMetadata.getSize(), DriveItem.class)
                        .upload(options, new IProgressCallback<DriveItem>() {
                            @Override
                            public void progress(long l, long l1) {
                                if (asyncTask.isCancelled()) {
                                    return;
                                }
                                progressListener.onProgress(l, l1);
                            }

                            @Override
                            public void success(DriveItem driveItem) {
                                if (asyncTask.isCancelled()) {
                                    latch.countDown();
                                    return;
                                }
                                FileItem fileMetadata = wrapItem(OneDriveProvider.this, destinationFileMetadataRootFinal.getUri(), driveItem);
                                latch.countDown();
                                callback.onSuccess(fileMetadata);
                            }

                            @Override
                            public void failure(ClientException ex) {
                                Timber.e(ex, ex.getMessage());
                                if (asyncTask.isCancelled()) {
                                    latch.countDown();
                                    return;
                                }
                                latch.countDown();
                                if (ex.isError(GraphErrorCodes.QuotaLimitReached)) {
                                    callback.onError(ErrorFactory.getInstance().quotaExceededError());
                                } else {
                                    callback.onError(ErrorFactory.getInstance().uploadError());
                                }
                            }
                        }, 5 * 1024 * 1024);// 5MB chunk size
            }
            // Blocks while holding the method's lock until a callback counts down.
            latch.await();
        } catch (Exception ex) {
            // Exceptions include IOException from reading the stream and ClientException from
            // synchronous session creation. After cancellation they are not reported.
            if (asyncTask.isCancelled()) {
                return;
            }
            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
            callback.onError(ErrorFactory.getInstance().uploadError());
            return;
        }
    }

    /**
     * Transfers a file by first downloading the source content. The chain continues in
     * DownloadUploadCallback, then WriteUploadTask (temporary file, then upload via
     * BackupFileManager), then ReplaceCallback (deletes the source), then DeleteCallback (reports
     * the new item). This method returns as soon as the request is queued.
     */
    @Override
    public void transferFile(final AdvancedAsyncTask asyncTask, final AppCompatActivity fragmentActivity, final FileItem sourceFileMetadata, final FileItem destinationFileMetadata, final DownloadOptions downloadOptions, final File tempFile, final ProgressListener2 downloadProgressListener, final ProgressListener2 uploadProgressListener, final ResultCallback<FileItem> callback, final OperationType operationType) {
        getItemRequestBuilder(sourceFileMetadata).getContent().buildRequest().get(new DownloadUploadCallback(this, tempFile, sourceFileMetadata, downloadProgressListener, asyncTask, downloadOptions, destinationFileMetadata, fragmentActivity, uploadProgressListener, callback, operationType));
    }

    /**
     * Downloads an item's content into file through ContentDownloadCallback and WriteContentTask.
     * An item without an id is first looked up in StorageManager2's cache by URI; if that also
     * misses, the original item is used as is.
     */
    @Override
    public void downloadFile(AdvancedAsyncTask asyncTask, FileItem fileMetadata, File file, ProgressListener2 progressListener, ResultCallback<FileItem> callback) {
        // a backed-up file being restored is named by its URI alone
        FileItem known = null == fileMetadata.getId() ? StorageManager2.getInstance().getCachedFileForUri(fileMetadata.getUri()) : null;
        getItemRequestBuilder(known != null ? known : fileMetadata).getContent().buildRequest().get(new ContentDownloadCallback(this, file, fileMetadata, progressListener, asyncTask, callback));
    }

    /**
     * Returns a local file URI for an item, downloading into BackupFileManager's cache file when
     * needed. A cached copy is reused only if it is non-empty and its length equals the item size.
     * For example, a 1000-byte copy of a 1000-byte item is reused, while a 600-byte copy is
     * deleted and downloaded again.
     */
    @Override
    public void getUsableFileUri(final String tag, final FileItem fileMetadata, final ResultCallback<DownloadResult> callback) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(tag));
            return;
        }
        final File cacheFile = BackupFileManager.getInstance().getCacheFile(this, fileMetadata);
        if (cacheFile.exists() && cacheFile.length() > 0) {
            if (cacheFile.length() == fileMetadata.getSize()) {
                callback.onSuccess(new DownloadResult(tag, fileMetadata, Uri.fromFile(cacheFile)));
                return;
            }
            cacheFile.delete();
        }
        if (cacheFile.exists() && cacheFile.length() > 0) {
            callback.onSuccess(new DownloadResult(tag, fileMetadata, Uri.fromFile(cacheFile)));
        } else {
            // The content is fetched fresh and written by writeContentToFile on the thread pool.
            getItemRequestBuilder(fileMetadata).getContent().buildRequest().get(new ICallback<InputStream>() {
                @Override
                public void success(InputStream inputStream) {
                    writeContentToFile(inputStream, cacheFile, callback, tag, fileMetadata);
                }

                @Override
                public void failure(ClientException ex) {
                    Timber.e(ex, ex.getMessage());
                    ex.printStackTrace();
                    // With no network this is a download error; a failure while the network is up
                    // is reported as a server-side download error.
                    if (!DeviceInfo.getInstance().isNetworkConnected()) {
                        callback.onError(ErrorFactory.getInstance().downloadError(tag));
                    } else {
                        callback.onError(ErrorFactory.getInstance().downloadServerError(tag));
                    }
                }
            });
        }
    }

    /**
     * Blocking, recursive listing: the parent itself first, then its direct children in request
     * order, each folder followed by its descendants through listChildrenRecursive. Returns null
     * when not connected. Failed requests only shorten the list.
     */
    @Override
    public List<FileItem> listAllFiles(final FileItem parentMetadata) {
        final List<FileItem> fileMetadataList = new ArrayList<>();
        if (!isConnected()) {
            return null;
        }
        // The parent item is the first entry of the result.
        fileMetadataList.add(parentMetadata);
        try {
            final List<DriveItem> items = new ArrayList<>();
            final CountDownLatch latch = new CountDownLatch(1);

            getItemRequestBuilder(parentMetadata).getChildren().buildRequest().get(new ICallback<IDriveItemCollectionPage>() {
                @Override
                public void success(IDriveItemCollectionPage result) {
                    items.addAll(result.getCurrentPage());
                    latch.countDown();
                }

                @Override
                public void failure(ClientException ex) {
                    Timber.e(ex, ex.getMessage());
                    latch.countDown();
                }
            });

            latch.await();

            for (DriveItem item : items) {
                FileItem currentMetadata = toFileMetadata(parentMetadata.getUri(), item);
                fileMetadataList.add(currentMetadata);
                if (item.folder != null) {
                    fileMetadataList.addAll(listChildrenRecursive(currentMetadata));
                }
            }
        } catch (InterruptedException ex) {
            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
        }
        return fileMetadataList;
    }

    /**
     * Blocks until the drive quota arrives and reports used and total bytes as a Span for the
     * given path. Any exception while reading the quota, or a failed request, gives a memory-info
     * error.
     */
    @Override
    public void getMemoryInformation(final String path, final ResultCallback<SpanResult> callback) {
        if (!isConnected()) {
            callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_source_not_connected), path));
            return;
        }
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            graphClient.getMe().getDrive().buildRequest().get(new ICallback<Drive>() {
                @Override
                public void success(Drive drive) {

                    try {
                        // Used and total bytes come straight from the drive quota, with no
                        // category sizes.
                        callback.onSuccess(new SpanResult(path, new Span(drive.quota.used, drive.quota.total)));
                        latch.countDown();
                    } catch (Exception ex) {
                        callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_memory_info), path));
                        latch.countDown();
                    }
                }

                @Override
                public void failure(ClientException ex) {
                    Timber.e(ex, ex.getMessage());
                    callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_memory_info), path));
                    latch.countDown();
                }
            });

            latch.await();
        } catch (InterruptedException ex) {
            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Reads this device's auto-backup settings from a JSON file in the Backup folder under the
     * OneDrive root. The file maps device ids to AutoBackupWorkerModel entries. The entry whose
     * key equals this device's Android id, ignoring case, is returned. Every miss or failure, from
     * an uncached folder to a parse error, returns null.
     */
    @Override
    public AutoBackupWorkerModel fetchAutoBackupDetails() {
        try {
            FileItem rootMetadata = StorageManager2.getInstance().findRootOfType(StorageLocation.ONEDRIVE);
            String path = rootMetadata.getUri().getPath() + "MemoryZone" + File.separator + "Backup";
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(getScheme());
            builder.path(path);
            FileItem destinationFileMetadata = new FileMetadata(rootMetadata, builder.build());

            // An id-less folder is looked up in StorageManager2's cache; a miss returns null.
            if (null == destinationFileMetadata.getId()) {
                Uri destinationUri = destinationFileMetadata.getUri();
                destinationFileMetadata = StorageManager2.getInstance().getCachedFileForUri(destinationUri);
                if (null == destinationFileMetadata) {
                    Timber.d("Error:destinationFileMetadata null");
                    return null;
                }
            }
            // The settings file name is fixed, so all devices share one file in that folder.
            DriveItem oldFile = getItemByName(".examplecorp_auto_backup_worker.txt", destinationFileMetadata);
            Timber.d("fetchAutoBackupDetails");
            if (oldFile != null) {
                Gson gson = new GsonBuilder().setLenient().create();
                try (InputStream inputStream = graphClient.getMe().getDrive().getItems(oldFile.id).getContent().buildRequest().get()) {
                    // Synchronous download of the per-device auto-backup JSON, keyed by Android
                    // id. Lenient Gson tolerates loosely formed content.
                    BufferedInputStream in = new BufferedInputStream(inputStream);
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    // Reads one byte at a time into a buffer and decodes it all as UTF-8 at the
                    // end, so multi-byte characters are not split.
                    int result = in.read();
                    while (result != -1) {
                        byte b = (byte) result;
                        buf.write(b);
                        result = in.read();
                    }
                    String contents = buf.toString("UTF-8");
                    Timber.d("contents %s", contents);
                    LinkedHashMap<String, AutoBackupWorkerModel> prevMap = gson.fromJson(contents, new TypeToken<LinkedHashMap<String, AutoBackupWorkerModel>>() {
                    }.getType());
                    String currentPhoneID = DeviceInfo.getInstance().getAndroidId();
                    // Keys are compared without case, and the first match in file order wins.
                    if (null != prevMap && !prevMap.isEmpty()) {
                        for (Map.Entry<String, AutoBackupWorkerModel> entry : prevMap.entrySet()) {
                            if (entry.getKey().equalsIgnoreCase(currentPhoneID)) {
                                // A value that is not an AutoBackupWorkerModel instance is
                                // converted through a JSON round trip with Gson.
                                if (entry.getValue() instanceof AutoBackupWorkerModel) {
                                    return entry.getValue();
                                } else {
                                    String json = gson.toJson(entry.getValue());
                                    AutoBackupWorkerModel model = gson.fromJson(json, AutoBackupWorkerModel.class);
                                    Timber.d("AutoBackupWorkerModel %s", json);
                                    return model;
                                }
                            }
                        }
                    }
                    // Reached only when no entry matches; returns from inside the loop rely on
                    // try-with-resources to close the stream.
                    inputStream.close();
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return null;
    }

    /**
     * Read-modify-write of the shared JSON settings file named zipFileName. The existing map is
     * downloaded and parsed, this device's entry is put under model.getPhoneId(), and the whole
     * map is written back synchronously with one PUT. Example: a file holding devices A and B,
     * updated for B, keeps A, replaces B's model, and keeps B in second place, because
     * LinkedHashMap keeps a key's position when its value is replaced.
     */
    @Override
    public void uploadAutoBackupWorkerModel(AutoBackupWorkerModel model, String zipFileName, FileItem destinationFileMetadata, final ResultCallback<FileItem> callback) {

        if (!isConnected()) {
            Timber.d("Error:uploadAutoBackupWorkerModel device not mounted destinationFileMetadata:%s", destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        LinkedHashMap<String, AutoBackupWorkerModel> prevMap = new LinkedHashMap<>();
        if (!(destinationFileMetadata instanceof StorageRootItem) && null == destinationFileMetadata.getId()) {
            Uri destinationUri = destinationFileMetadata.getUri();
            destinationFileMetadata = StorageManager2.getInstance().getCachedFileForUri(destinationUri);
            if (null == destinationFileMetadata) {
                Timber.d("Error:destinationFileMetadata null");
                callback.onError(ErrorFactory.getInstance().metadataError());
                return;
            }
        }
        try {
            /**
             * check if files with duplicate name exists
             */
            DriveItem oldFile = getItemByName(zipFileName, destinationFileMetadata);
            boolean preFileExists = false;
            if (oldFile != null) {
                preFileExists = true;
            }
            // Complex map keys and pretty printing only shape the written JSON. The type token
            // keeps values typed as AutoBackupWorkerModel when read.
            Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .setPrettyPrinting()
                    .create();
            Type type = new TypeToken<LinkedHashMap<String, AutoBackupWorkerModel>>() {
            }.getType();
            if (preFileExists) {
                String contents = null;
                // Download and decoding use the same byte-by-byte read as fetchAutoBackupDetails.
                try (InputStream inputStream = graphClient.getMe().getDrive().getItems(oldFile.id).getContent().buildRequest().get()) {
                    BufferedInputStream in = new BufferedInputStream(inputStream);
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    int result = in.read();
                    while (result != -1) {
                        byte b = (byte) result;
                        buf.write(b);
                        result = in.read();
                    }
                    contents = buf.toString("UTF-8");
                    Timber.d(" uploadAutoBackupWorkerModel contents prevMod %s", contents);
                    prevMap = gson.fromJson(contents, type);
                    // Empty content parses to null, so an empty map takes its place.
                    if (null == prevMap) {
                        prevMap = new LinkedHashMap<>();
                    }
                    Timber.d("prevMod %s", prevMap);
                } catch (JsonParseException e) {
                    // Unparseable content is deleted on the server and replaced by a map holding
                    // only this device.
                    Timber.e(e);
                    graphClient.getMe().getDrive().getItems(oldFile.id).buildRequest().delete();
                    prevMap = new LinkedHashMap<>();
                }
            }
            // The model's phone id is the key, so each device keeps one entry, replaced on every
            // upload.
            prevMap.put(model.getPhoneId(), model);
            Timber.d("currMod %s", prevMap);
            String json = gson.toJson(prevMap, type);
            Timber.d("json %s", json);

            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            // Blocks until Graph returns the written item, which is wrapped under the folder's URI
            // for the callback.
            DriveItem newItem = getItemRequestBuilder(destinationFileMetadata).getItemWithPath(zipFileName).getContent().buildRequest().put(bytes);
            FileItem fileMetadata = wrapItem(OneDriveProvider.this, destinationFileMetadata.getUri(), newItem);
            callback.onSuccess(fileMetadata);
        } catch (Exception ex) {
            // Any other exception, from the download, the upload or a non-JSON failure, is
            // reported as an upload error.
            Timber.e(ex);
            callback.onError(ErrorFactory.getInstance().uploadError());
        }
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
        return true;
    }

    @Override
    public InputStream openInputStream(FileItem fileMetadata) {
        return null;
    }

    @Override
    public void writeToStream(Uri destinationUri, OutputStream outputStream) {
        // no-op
    }

    /**
     * Twelve hours, the platform's half-day alarm interval.
     */
    @Override
    public long getSyncInterval() {
        return AlarmManager.INTERVAL_HALF_DAY;
    }

    @Override
    public void copyFile(AdvancedAsyncTask asyncTask, FileItem fileMetadata, FileItem destinationFileMetadata, final ResultCallback<FileItem> callback, OperationType operationType, ProgressListener2 uploadProgressListener, AppCompatActivity fragmentActivity) {

    }

    /**
     * Asks Graph for a "view" sharing link on the item and returns its web URL.
     */
    @Override
    public void getShareLink(final String fileTag, final FileItem fileMetadata, final ResultCallback<ShareLinkResult> callback) {
        if (!isConnected()) {
            callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_source_not_connected), fileTag, fileMetadata));
            return;
        }
        getItemRequestBuilder(fileMetadata).getCreateLink("view", null).buildRequest().post(new ICallback<Permission>() {
            @Override
            public void success(Permission permission) {
                if (permission.link == null || StringUtils.isEmpty(permission.link.webUrl)) {
                    return;
                }
                callback.onSuccess(new ShareLinkResult(fileTag, fileMetadata, Uri.parse(permission.link.webUrl)));
            }

            @Override
            public void failure(ClientException ex) {
                Timber.e(ex, ex.getMessage());
                ex.printStackTrace();
                callback.onError(new TreeNode(BaseApp.getAppContext().getString(R.string.error_fetching_link_to_share), fileTag, fileMetadata));
            }
        });
    }

    /**
     * Moves a file within the drive by PATCHing its parentReference and name, after settling any
     * name clash with the destination, and blocks until Graph answers. Folders are not patched.
     * Only a same-named folder is created at the destination through createFolder, whose result
     * goes to the callback.
     */
    @Override
    public void moveFile(final AdvancedAsyncTask asyncTask, final FileItem fileMetadata, final FileItem destinationFileMetadata, final ResultCallback<FileItem> callback, final OperationType operationType, ProgressListener2 progressListener, final AppCompatActivity fragmentActivity) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }
        if (asyncTask.isCancelled()) {
            Timber.d("Error:moveFile asyncTask.isCancelled fileMetadata:%s destination:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
            callback.onError(ErrorFactory.getInstance().moveError());
            return;
        }
        FileItem destinationFileMetadataRoot = destinationFileMetadata;
        if (!(destinationFileMetadataRoot instanceof StorageRootItem) && null == destinationFileMetadataRoot.getId()) {
            Uri destinationUri = destinationFileMetadataRoot.getUri();
            destinationFileMetadataRoot = StorageManager2.getInstance().getCachedFileForUri(destinationUri);
            if (null == destinationFileMetadataRoot) {
                callback.onError(ErrorFactory.getInstance().moveError());
                return;
            }
        }
        final FileItem destinationFileMetadataRootFinal = destinationFileMetadataRoot;
        if (fileMetadata.getType() == FileCategory.FOLDER) {
            createFolder(destinationFileMetadataRoot, fileMetadata.getName(), callback, fragmentActivity, FileAction.MOVE_TO);
            return;
        }
        try {
            String fileName = fileMetadata.getUri().getLastPathSegment();

            /**
             * check if files with duplicate name exists
             */
            DriveItem oldFile = getItemByName(fileName, destinationFileMetadataRoot);
            if (null != oldFile) {
                // Unlike uploadFile, the dialog and stored choice apply whatever the operation
                // type, and there is no skip code. Any value other than 1, 2 or 3 leaves the name
                // unchanged and the move goes ahead.
                if (!AppPreferences.getInstance().isCopyDuplicateRepeatEvent()) {
                    ReplaceDialogController.getInstance().showReplaceDialog(fileMetadata, fragmentActivity);
                }
                int actionToBeTaken = AppPreferences.getInstance().getCopyDuplicateRepeatEvent();
                switch (actionToBeTaken) {
                    case 1: // replace
                        // If the source already sits in the destination under the same name,
                        // replacing would delete the file itself. The move therefore reports
                        // success with the unchanged item.
                        if (isSameFile(fileMetadata, destinationFileMetadataRootFinal)) {
                            callback.onSuccess(fileMetadata);
                            return;
                        }
                        // The existing destination item is deleted first, blocking. A failed
                        // delete is already reported and stops the move.
                        if (!replaceExisting(wrapItem(OneDriveProvider.this, destinationFileMetadataRootFinal.getUri(), oldFile), fragmentActivity, callback)) {
                            return;
                        }
                        break;
                    case 2: // keep both
                        // Keep both picks a free numbered name locally; for example, "a.txt"
                        // becomes "a(1).txt".
                        fileName = uniqueName(fileName, destinationFileMetadataRoot);
                        break;
                    case 3: // cancel
                        callback.onError(ErrorFactory.getInstance().duplicateActionError(3));
                        return;
                }
            }
            final CountDownLatch latch = new CountDownLatch(1);
            final Uri destinationUri = destinationFileMetadataRootFinal.getUri();
            DriveItem parentItem = buildParentItem(destinationFileMetadataRootFinal);
            // A non-null name makes the same PATCH rename the item as it moves it.
            if (null != fileName) {
                parentItem.name = fileName;
            }
            // The PATCH targets the source item and carries the new parentReference, which moves
            // it under the destination folder.
            getItemRequestBuilder(fileMetadata).buildRequest().patch(parentItem, new ICallback<DriveItem>() {
                @Override
                public void success(DriveItem item) {
                    if (asyncTask.isCancelled()) {
                        latch.countDown();
                        return;
                    }
                    // The result's URI is built under the destination folder's URI.
                    FileItem updatedMetadata = wrapItem(OneDriveProvider.this, destinationUri, item);
                    callback.onSuccess(updatedMetadata);
                    latch.countDown();
                }

                @Override
                public void failure(ClientException ex) {
                    Timber.e(ex, ex.getMessage());
                    if (asyncTask.isCancelled()) {
                        latch.countDown();
                        return;
                    }
                    ex.printStackTrace();
                    if (ex.isError(GraphErrorCodes.ItemNotFound)) {
                        callback.onError(ErrorFactory.getInstance().itemNotFoundError());
                    } else {
                        callback.onError(ErrorFactory.getInstance().moveError());
                    }
                    latch.countDown();
                }
            });
            // Blocks until Graph answers, so the move has finished when moveFile returns.
            latch.await();
        } catch (InterruptedException ex) {
            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
            callback.onError(ErrorFactory.getInstance().moveError());
        }
    }

    /**
     * Deletes the item with an asynchronous request and returns at once. An item that is already
     * gone counts as deleted and is reported as success. After cancellation, before or after the
     * request, nothing is reported.
     */
    @Override
    public void deleteFile(final AdvancedAsyncTask asyncTask, FileItem fileMetadata, final ResultCallback<FileItem> callback, AppCompatActivity fragmentActivity) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(null));
            return;
        }

        if (asyncTask.isCancelled()) {
            return;
        }

        getItemRequestBuilder(fileMetadata).buildRequest().delete(new ICallback<Void>() {
            @Override
            public void success(Void aVoid) {
                if (asyncTask.isCancelled()) {
                    return;
                }

                callback.onSuccess(fileMetadata);
            }

            @Override
            public void failure(ClientException ex) {
                Timber.e(ex, ex.getMessage());

                if (asyncTask.isCancelled()) {
                    return;
                }

                ex.printStackTrace();
                if (ex.isError(GraphErrorCodes.ItemNotFound)) {
                    callback.onSuccess(fileMetadata);
                } else {
                    callback.onError(ErrorFactory.getInstance().deleteError(null));
                }
            }
        });
    }

    /**
     * No image is read: width and height are reported as 0, with the metadata size.
     */
    @Override
    public void getImageDimensions(String path, FileItem destinationFileMetadata, ResultCallback<FileInfo> callback) {
        callback.onSuccess(new FileInfo(path, destinationFileMetadata.getSize(), 0, 0));
    }

    /**
     * Summarises one folder level from the children in the returned page. Folders are counted but
     * not sized, and files add their size. For example, files of 100 and 250 bytes plus one
     * subfolder give size 350, one subfolder and two files.
     */
    @Override
    public void getSizeInfo(final String id, FileItem fileMetadata, final ResultCallback<FolderStats> callback) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().notConnectedError(id));
            return;
        }
        getItemRequestBuilder(fileMetadata).getChildren().buildRequest().get(new ICallback<IDriveItemCollectionPage>() {
            // The totals live on the callback object, which is created per call, so each request
            // starts from zero.
            long totalSize = 0;
            long totalSubFolderCount = 0;
            long totalFileCount = 0;

            @Override
            public void success(IDriveItemCollectionPage iDriveItemCollectionPage) {
                for (DriveItem item : iDriveItemCollectionPage.getCurrentPage()) {
                    if (item.folder != null) {
                        totalSubFolderCount += 1;
                    } else {
                        totalSize += getItemSize(item);
                        totalFileCount += 1;
                    }
                }
                // A single FolderStats is sent, after the whole page has been counted.
                callback.onSuccess(new FolderStats(id, totalSize, totalSubFolderCount, totalFileCount));
            }

            @Override
            public void failure(ClientException ex) {
                Timber.e(ex, ex.getMessage());
                ex.printStackTrace();
                callback.onError(ErrorFactory.getInstance().listFilesError());
            }
        });
    }

    public long getItemSize(DriveItem item) {
        return item.size;
    }
}
