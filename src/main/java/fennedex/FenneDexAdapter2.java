/*
 * Connects a USB drive, reached through a Storage Access Framework tree URI, to the app's
 * CloudProvider and StreamProvider contracts. login and handleAttachedEvent check the device's
 * vendor and call mountedDevice, which polls for the volume path. It then runs a write-permission
 * test; success sets the base path, measures space and answers the one-shot mountCallback or
 * broadcasts. Item URIs hold volume-relative paths: getFilePath prefixes the base path, and
 * lookups turn the result into a DocumentFile by a built URI, a cached tree walk or a document ID.
 * Copy, create, rename, upload, delete and move run as BaseFileJob subclasses, and jobs lacking
 * write access wait in pendingJobs until onActivityResult handles the user's folder choice.
 */
package fennedex;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStatVfs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.ExfatDriveNotSupportDialog;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.SafFenneDexDialog;
import com.valtalix.mz.appui.worker.AutoBackupWorker;
import com.valtalix.mz.backend.core.fennedex.FenneDexNougatNotificationService;
import com.squareup.picasso.Picasso;

import result.ActivityResultHolder;
import album.AutoBackupWorkerModel;
import album.FileHandle;
import album.FileMetadata;
import album.Span;
import album.SpanResult;
import album.StorageRootItem;
import album.UserInfo;
import quota.StorageQuota;
import analytics.StringCallback;
import e3.DeleteResult;
import app.files.ErrorFactory;
import base.AppException;
import app.browse.TreeNode;
import album.FileItem;
import g3.ProgressListener2;
import files.ResultCallback;
import files.Task2;
import app.backup2.AppPreferences;
import app.backup2.BackupFileManager;
import app.backup2.ContactsExporter;
import app.backup2.DeviceInfo;
import indexing.Indexer;
import app.permission.StorageManager2;
import mime.MimeHelper;
import model.FileAction;
import model.FileCategory;
import model.OperationType;
import model.StorageLocation;
import app.tasks.CloudProvider;
import providers.StreamProvider;
import d3.CreatedFolder;
import results.DownloadResult;
import d3.FileInfo;
import d3.FolderStats;
import result.LoginResult2;
import results.ShareLinkResult;
import saf.FileCopier;
import clipboard.ClipboardState;
import app.storage.ReplaceDialogController;
import storage.SupportedDevices;
import app.storage.UriPathHelper;
import app.util.AppInfo;
import app.util.BackupRestoreNotifier;
import app.storage2.StorageVolume2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Per-instance fields hold the mount flag, base path, tree URI, queued jobs and lookup cache. The
 * static fields are shared by every instance of the class.
 */
public class FenneDexAdapter2 implements CloudProvider, StreamProvider {
    /**
     * Broadcast inside the app's own package after a detach and after a release, so other parts of
     * the app can drop the drive; setPackage keeps the intent from leaving the app.
     */
    public static final String ACTION_USB_DEVICE_DETACHED = "com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED";
    /**
     * Broadcast by a successful mount only when no mountCallback is waiting to be answered.
     */
    public static final String ACTION_FENNEDEX_ADAPTER_MEDIA_MOUNTED = "com.valtalix.mz.backend.core.FenneDexAdapter.action.MEDIA_MOUNTED";
    /**
     * Sent by notifyScanCompleted when a mount scan ends, whether the volume path was found,
     * retries ran out or no device was attached.
     */
    public static final String ACTION_USB_SDA_SCAN_COMPLETED = "com.valtalix.mz.backend.core.FenneDexNougatAdapter.action.USB_SDA_SCAN_COMPLETED";

    /**
     * Caller waiting for the current mount attempt. login and handleAttachedEvent set it. The
     * success path, reportMountFailureNoDevice and reportDriveNotSupported each answer it and then
     * set it to null, so it fires at most once per attempt.
     */
    private static ResultCallback<LoginResult2> mountCallback;
    /**
     * Path supplied by login. handleAttachedEvent sets it to null, which makes the failure reports
     * use the generic factory errors instead of errors built around the path.
     */
    private static String devicePath;
    /**
     * Partial wake lock taken by the first mountedDevice call with a ten-minute limit, keeping the
     * CPU running while the volume path is polled. notifyScanCompleted releases it and sets it to
     * null, so the next mount can take a fresh one.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Byte counters shared by all instances. They are measured at mount only while totalSpace is
     * not positive, increased by each copy and upload, and decreased when a delete removes an
     * item. They are reset to zero on detach, on release and in the exFAT branch of the fallback;
     * getAvailableSpace derives free space from them.
     */
    public static long usedSpace;
    public static long totalSpace;
    /**
     * Set when handleLibaumsFallback finds an attached USB device and hands mounting over to
     * StorageManager2; cleared on detach, release and in the exFAT branch.
     */
    public static boolean libaumsMounted;
    /**
     * Read by login and handleAttachedEvent to choose 45 rather than 25 mount retries, and by
     * handleLibaumsFallback to take the teardown-and-dialog branch instead of handing over. Within
     * this class it is only ever set to false.
     */
    public static boolean nativeMount;
    /**
     * Marks that the access request could not be shown because the activity was finishing or not
     * resumed, or its fragment manager was destroyed. It is reset to false when the request UI is
     * shown and when the device goes away.
     */
    public static boolean storagePermissionDenied;
    /**
     * Splits a name into a lazy base, an optional number in parentheses and an extension from the
     * last dot. "photo(2).jpg" gives "photo", "2" and ".jpg", and "a.b.c" gives "a.b" with ".c".
     * Because the first group may take the whole string, any name without a line break matches.
     */
    static final Pattern duplicateNamePattern = Pattern.compile("(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?");
    /**
     * Tree URI cached at mount from preferences. getDocumentFile and getDocumentUri try it first
     * and fall back to the stored preference while it is null, as it is before mount and after
     * unmount.
     */
    private Uri rootTreeUri;
    /**
     * Kept so dismissSafDialog can close the explanation dialog once the picker returns or the
     * drive leaves.
     */
    private SafFenneDexDialog safDialog;
    /**
     * Activity remembered by the dialog methods. onActivityResult's background task uses it to
     * show the need-root-access dialog, since that callback receives no activity.
     */
    private AppCompatActivity currentActivity;
    private ExfatDriveNotSupportDialog exfatDialog;
    /**
     * The only source of isConnected: true from the end of a successful permission test until
     * handleUnmountedDevice runs.
     */
    private boolean mounted = false;
    /**
     * Absolute volume path that every relative item path is appended to. It stays empty until the
     * write-permission test succeeds, so path-based lookups made earlier start from an empty
     * prefix.
     */
    private String basePath = "";
    /**
     * True while a mount attempt may still retry. notifyScanCompleted and handleUnmountedDevice
     * clear it, and a scheduled retry checks it again before running.
     */
    private boolean retryPending = false;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the adapter; mount retries are posted here one second apart.
     */
    private Handler handler = new Handler();
    /**
     * Last scheduled retry, kept so handleUnmountedDevice can remove it from the handler.
     */
    private Runnable retryRunnable = null;
    /**
     * Volume path and display name, filled by mountedDevice only above API level P or when SAF is
     * forced. They feed the dialog text, the picker's initial URI and isSameVolume, and are
     * emptied on detach, release and fallback.
     */
    private String storageVolumePath = "";
    private String storageVolumeName = "";
    /**
     * Runtime permissions checked one by one below API level R; from R on, hasStoragePermission
     * asks for all-files access instead.
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Jobs waiting for the user to grant the tree. The list is synchronized because
     * onActivityResult drains it on a pool thread while other callers may add to it. The first job
     * added launches the request, and later jobs wait for the same answer.
     */
    private List<BaseFileJob> pendingJobs = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps absolute File paths to resolved DocumentFiles so repeated lookups skip findFile walks.
     * It is emptied whenever a directory is deleted or the device unmounts; single entries are
     * removed on rename and on a failed delete.
     */
    private Map<File, DocumentFile> documentFileCache = new HashMap<>();

    /**
     * Queues the job and, only when it is the first one waiting, opens an access request on the UI
     * thread. When the activity is already finishing, every queued job is dropped and
     * storagePermissionDenied is set instead.
     */
    private void requestWritePermissions(BaseFileJob permissionsTask, AppCompatActivity activity) {
        Timber.d("requestWritePermissions");

        this.pendingJobs.add(permissionsTask);
        // A size other than one means a request is already on screen; this job will run or fail
        // together with the others when onActivityResult answers it.
        if (pendingJobs.isEmpty() || pendingJobs.size() != 1) {
            return;
        }

        Timber.d("requestWritePermissions, appCompatActivity.isFinishing() - " + activity.isFinishing());

        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Up to P without forced SAF, the volume grants access directly. Otherwise the
                    // user first sees the explanation dialog and then picks the tree.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !DeviceInfo.getInstance().isSafForced()) {
                        requestScopedDirectoryAccess(activity);
                    } else {
                        showSafFenneDexDialog(activity);
                    }
                }
            });
        } else {
            storagePermissionDenied = true;
            if (!pendingJobs.isEmpty()) {
                pendingJobs.clear();
            }
        }
    }

    private void setBasePath(String basePath) {
        Timber.d("setBasePath: basePath - " + basePath);
        this.basePath = basePath;
    }

    /**
     * Second dialog in the refusal path, reached from the second button of
     * showNeedRootAccessDialog. Confirming reopens the tree picker with the queued jobs still
     * waiting. Cancelling fails every queued job with the permission-denied error and empties the
     * queue, which ends the request.
     */
    private void showLearnMoreDialog(AppCompatActivity activity) {
        if (activity == null || activity.isFinishing()) {
            Timber.d("showLearnMoreDialog Activity not running");
            return;
        }
        this.currentActivity = activity;
        DialogFragment dialog = MessageDialog.newInstanceWithListener(activity.getResources().getString(R.string.str_root_folder_access), currentActivity.getResources().getString(R.string.saf_learn_more_desc), currentActivity.getResources().getString(R.string.str_ok), currentActivity.getResources().getString(R.string.str_cancel), new MessageDialog.ResultListener() {

            @Override
            public void onConfirm() {
                requestStorageAccessFrameworkAccess(activity);
            }

            @Override
            public void onCancel() {
                storagePermissionDenied = false;
                if (!pendingJobs.isEmpty()) {
                    AppException e = ErrorFactory.getInstance().getPermissionDenied();
                    for (BaseFileJob job : pendingJobs) {
                        Timber.d("Not granted dual drive storage access permission");
                        job.getCallback().onError(e);
                    }
                    pendingJobs.clear();
                }
            }

        });
        // Not cancelable, so back or an outside touch cannot close it; one of the two listener
        // branches always decides what happens to the queue.
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Shown from onActivityResult when the picker was cancelled or returned a tree from another
     * volume; the queued jobs stay waiting. The message names the volume as a suffix such as ,
     * "USB", or nothing when the name is empty. OK reopens the picker, and the second button,
     * labelled learn more, moves on to showLearnMoreDialog.
     */
    private void showNeedRootAccessDialog(AppCompatActivity activity) {
        if (activity == null || activity.isFinishing()) {
            Timber.d("showNeedRootAccessDialog Activity not running");
            return;
        }
        this.currentActivity = activity;
        DialogFragment dialog = MessageDialog.newInstanceWithListener(activity.getResources().getString(R.string.str_saf_permission_denied), currentActivity.getResources().getString(R.string.error_provide_access_to_dual_drive, TextUtils.isEmpty(storageVolumeName) ? "" : ", " + "\"" + storageVolumeName + "\""), currentActivity.getResources().getString(R.string.str_ok), currentActivity.getResources().getString(R.string.learn_more), new MessageDialog.ResultListener() {

            @Override
            public void onConfirm() {
                requestStorageAccessFrameworkAccess(activity);
            }

            @Override
            public void onCancel() {
                storagePermissionDenied = false;
                showLearnMoreDialog(activity);
            }

        });
        dialog.setCancelable(false);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // A destroyed fragment manager cannot show the dialog, so that case is only logged and the
        // jobs stay queued.
        if (!fragmentManager.isDestroyed()) {
            dialog.show(fragmentManager, "");
        } else {
            Timber.d("showNeedRootAccessDialog fragmentManager isDestroyed");
        }
    }

    /**
     * Opens the explanation dialog that precedes the tree picker, but only for a resumed activity.
     * Otherwise, or when the fragment manager is destroyed, every queued job is discarded and
     * storagePermissionDenied is set. The queue is then empty, so the next request starts a fresh
     * round.
     */
    private void showSafFenneDexDialog(AppCompatActivity activity) {
        if (activity == null || activity.isFinishing() || !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Timber.d("Activity not running");
            storagePermissionDenied = true;
            if (!pendingJobs.isEmpty()) {
                pendingJobs.clear();
            }
            return;
        }
        storagePermissionDenied = false;
        currentActivity = activity;
        // The volume name becomes a message suffix: storageVolumeName "USB" gives , "USB" and an
        // empty name gives an empty string. The volume path is passed alongside it.
        safDialog = new SafFenneDexDialog(TextUtils.isEmpty(storageVolumeName) ? "" : ", " + "\"" + storageVolumeName + "\"", storageVolumePath);
        safDialog.setCancelable(false);
        safDialog.setListener(() -> {
            onSafDialogAccepted(activity);
        });
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (!fragmentManager.isDestroyed()) {
            safDialog.show(fragmentManager, "");
        } else {
            storagePermissionDenied = true;
            if (!pendingJobs.isEmpty()) {
                pendingJobs.clear();
            }
            Timber.d("showSAFDialog fragmentManager isDestroyed");
        }
    }

    /**
     * Serves callers that registered a StringCallback in ActivityResultHolder, only from API level
     * R on and only for request code 1910. RESULT_OK passes "YES" to it, and the holder is cleared
     * whatever the result code, so the callback is used once. onActivityResult calls this before
     * it looks at pendingJobs.
     */
    private void handleScopedAccessResult(int requestCode, int resultCode) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return;
        }
        if (requestCode != 1910) {
            return;
        }

        if (ActivityResultHolder.getInstance().getResult() != null) {
            StringCallback result = ActivityResultHolder.getInstance().getResult();
            if (resultCode == Activity.RESULT_OK) {
                result.onResult("YES");
            }
            ActivityResultHolder.getInstance().clearResult(null);
        }
    }

    /**
     * Deletes one item and reports whether it is gone. The direct-URI attempt runs first. If that
     * fails, the item is resolved by the cached path walk, its size is measured before deletion so
     * usedSpace can be reduced by it, and it is deleted. An item that cannot be resolved or no
     * longer exists counts as deleted. An exception is logged, and the result keeps whatever value
     * it had reached.
     */
    private boolean trySafFileDelete(FileItem fileMetaData) {
        boolean result = tryFastDocumentDelete(fileMetaData);
        if (!result) {
            DocumentFile documentFile = getDocumentFileForMetadata(fileMetaData);
            if (documentFile != null) {
                long documentSize;
                try {
                    Timber.d("trySAFFileDelete document uri %s", documentFile.getUri());
                    if (documentFile.exists()) {
                        boolean isDirectory = documentFile.isDirectory();
                        documentSize = isDirectory ? getFolderSize(documentFile, fileMetaData) : documentFile.length();
                        Timber.d("trySAFFileDelete documentSize - " + documentFile.getUri());
                        result = documentFile.delete();
                        if (result) {
                            usedSpace -= documentSize;
                        } else {
                            // clean cache by removing current file path
                            File file = new File(getFilePath(fileMetaData));
                            if (!documentFileCache.isEmpty() && documentFileCache.containsKey(file)) {
                                documentFileCache.remove(file);
                            }
                            // retry
                            documentFile = getDocumentFileForMetadata(fileMetaData);
                            // A false from delete is checked against a fresh walk after the cache
                            // entry is evicted. If the path still resolves to an existing document
                            // the delete failed; otherwise the item is treated as deleted and its
                            // size is subtracted.
                            if (documentFile != null && documentFile.exists()) {
                                Timber.d("Could not delete the file ");
                                result = false;
                            } else {
                                usedSpace -= documentSize;
                                result = true;
                            }
                        }
                    } else {
                        // Nothing exists at this path, so from the caller's side the delete is
                        // already done.
                        result = true;
                    }
                    // clean cache if the directory is deleted
                    if (documentFile.isDirectory() && (documentFileCache != null & !documentFileCache.isEmpty()))
                        documentFileCache.clear();

                } catch (Exception ex) {
                    Timber.e(ex);
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Resolves an item by its stored document ID under the tree URI, not by path. The storage root
     * maps to the tree itself, and any other item without a document ID yields null. The cached
     * rootTreeUri is preferred over the stored preference.
     */
    private DocumentFile getDocumentFile(FileItem fileMetaData) {
        Uri docFileTreeUri = rootTreeUri;
        Uri documentUri = null;
        if (docFileTreeUri == null) {
            docFileTreeUri = AppPreferences.getInstance().getFenneDexDocumentUri();
            if (docFileTreeUri == null) {
                return null;
            }
        }

        DocumentFile destinationFile;
        if (fileMetaData instanceof StorageRootItem) {
            destinationFile = DocumentFile.fromTreeUri(BaseApp.getAppContext(), docFileTreeUri);
            documentUri = docFileTreeUri;
        } else if (!StringUtils.isEmpty(fileMetaData.getDocumentId())) {
            documentUri = DocumentsContract.buildDocumentUriUsingTree(docFileTreeUri, fileMetaData.getDocumentId());
            destinationFile = DocumentFile.fromSingleUri(BaseApp.getAppContext(), documentUri);
        } else {
            destinationFile = null;
        }
        Timber.d("getDocumentFile: docFileTreeUri - " + documentUri + " fileMetadata.getUri() - " + fileMetaData.getUri() + " docId - " + fileMetaData.getDocumentId());
        return destinationFile;
    }

    /**
     * Builds the document URI straight from the path with getFastDocumentFile and deletes it,
     * reducing usedSpace by the measured size on success. A null document or any exception returns
     * false, which sends trySafFileDelete on to its slower walk.
     */
    private boolean tryFastDocumentDelete(FileItem fileMetadata) {
        // do not use findFile(), since that is too slow
        // unfortunately we cannot find by Uri
        String path = getFilePath(fileMetadata);
        DocumentFile documentFile = getFastDocumentFile(BaseApp.getAppContext(), path);

        if (documentFile != null) {
            try {
                long documentSize;
                boolean isDirectory = documentFile.isDirectory();
                if (isDirectory) {
                    documentSize = getFolderSize(documentFile, fileMetadata);
                } else {
                    documentSize = documentFile.length();
                }
                Timber.d("tryFastDocumentDelete document uri - " + documentFile.getUri() + " , documentSize - " + documentSize);
                boolean result = documentFile.delete();
                if (result) {
                    usedSpace -= documentSize;
                }
                if (result && isDirectory) {
                    // Cached entries for paths under the deleted folder would now be stale, so the
                    // whole cache is emptied rather than searched.
                    if (documentFileCache != null & !documentFileCache.isEmpty())
                        documentFileCache.clear();
                }
                return result;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * A null or finishing activity counts as permitted, which lets login go on. Otherwise API
     * level R and later need all-files access, and earlier levels need every permission in
     * requiredPermissions; the first one missing returns false.
     */
    private boolean hasStoragePermission(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            } else {
                for (String permission : requiredPermissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Tears down a mounted or mounting drive. A pending retry is removed, and its waiting
     * mountCallback gets the no-device error. Then the mount flag, base path, tree URI and cache
     * are reset, the drive's source is removed from the indexer, and its stored account name,
     * email and photo URL are cleared.
     */
    private void handleUnmountedDevice(Context context) {
        Timber.d("unmountedDevice");
        // this will stop waiting for possible delayed Intents
        if (retryPending) {
            retryPending = false;
            handler.removeCallbacks(retryRunnable);
            reportMountFailureNoDevice();
        }

        mounted = false;
        setBasePath("");
        rootTreeUri = null;
        if (documentFileCache != null & !documentFileCache.isEmpty())
            documentFileCache.clear();
        Indexer.getInstance().deleteSource(StorageLocation.FENNEDEX);

        AppPreferences.getInstance().setUserAccountName(StorageLocation.FENNEDEX, null);
        AppPreferences.getInstance().setUserAccountEmail(StorageLocation.FENNEDEX, null);
        AppPreferences.getInstance().setUserAccountPhotoUrl(StorageLocation.FENNEDEX, null);
    }

    /**
     * Resolves a folder by walking its path one segment at a time through findDocumentFile, which
     * creates missing folders along the way. The path is split on the base path plus a separator:
     * base "/storage/X" and path "/storage/X/Docs/New" leave "Docs/New", visited as
     * "/storage/X/Docs" and then "/storage/X/Docs/New". It returns the last document found, or
     * null when nothing follows the base path.
     */
    private DocumentFile getDocumentFileByPath(FileItem fileMetaData) {
        String path = getFilePath(fileMetaData);
        String basePath = getBasePath();
        DocumentFile currentFile = null;

        String[] subDirArray = path.split(basePath + File.separator);
        String currentPath = getBasePath();
        if (subDirArray != null && subDirArray.length >= 2) {
            String secondElement = subDirArray[1];
            if (secondElement != null) {
                String[] subDirStringArray = secondElement.split(File.separator);
                for (String subDir : subDirStringArray) {
                    currentPath = currentPath + File.separator + subDir;
                    currentFile = findDocumentFile(new File(currentPath));
                }
            }
        }
        return currentFile;
    }

    /**
     * Closes a resource while ignoring checked exceptions. Runtime exceptions still propagate, and
     * a null argument is allowed.
     */
    private static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignore) {
        }
    }

    /**
     * The item's URI is the scheme, the parent folder's path and the document's name, so folder
     * "/Docs" and name "New" give fennedex:/Docs/New.
     */
    private FileItem buildFileMetadata(Uri destinationFolderUri, DocumentFile documentFile) {
        Uri uri = new Uri.Builder().scheme(getScheme()).path(destinationFolderUri.getPath()).appendPath(documentFile.getName()).build();
        return new FileMetadata(uri, documentFile);
    }

    /**
     * Turns one row of a child query into an item under the parent's URI. A directory MIME type
     * gives FOLDER, and anything else is categorised by file extension. The modified time fills
     * both date arguments, and the queried document ID is passed along with the name.
     */
    private FileItem buildChildFileMetadata(Uri folderUri, String childId, String name, long size, long lastModified, String mimeType) {
        Uri uri = new Uri.Builder().scheme(getScheme()).path(folderUri.getPath()).appendPath(name).build();
        FileCategory fileType;
        if (DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType)) {
            fileType = FileCategory.FOLDER;
        } else {
            String ext = FilenameUtils.getExtension(name);
            fileType = FileCategory.fromExtension(ext);
        }
        return new FileMetadata(uri, name, size, lastModified, lastModified, 0L, fileType, false, childId, false, null);
    }

    // deletes the existing file and waits until the deletion has finished
    private void deleteBeforeReplace(FileItem file, AppCompatActivity activity, ResultCallback<FileItem> callback) {
        // The latch blocks the calling thread until StorageManager2 answers the delete request. A
        // delete error is forwarded to the caller's callback before the latch opens; the caller
        // then checks whether the old document still exists to decide whether to stop.
        CountDownLatch latch = new CountDownLatch(1);
        List<FileItem> list = new ArrayList<>();
        list.add(file);
        ResultCallback deleteCallback = new ResultCallback<DeleteResult>() {
            @Override
            public void onSuccess(DeleteResult result) {
                latch.countDown();
            }

            @Override
            public void onError(TreeNode e) {
                Timber.d("Error in file delete to replace new : %s", file.getName());
                callback.onError(e);
                latch.countDown();
            }
        };
        StorageManager2.getInstance().requestDeleteFiles(list, OperationType.USER, deleteCallback, activity, null);
        try {
            // An interrupt ends the wait early and is reported to the caller as a copy failure.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
            callback.onError(ErrorFactory.getInstance().getCopyFailed());
        }
    }

    /**
     * Closes the explanation dialog if one is showing. dismiss can throw, for example after the
     * activity saved its state, so the error is only logged and the reference is dropped either
     * way.
     */
    private void dismissSafDialog() {
        DialogFragment dialog = safDialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Timber.e(e);
            }
            safDialog = null;
        }
    }

    /**
     * Answers a waiting mount with the no-device error, naming devicePath when login supplied one,
     * and clears both statics so the callback fires once. The scan-completed broadcast and
     * wake-lock release follow whether or not anyone was waiting.
     */
    private void reportMountFailureNoDevice() {
        if (mountCallback != null) {
            if (devicePath == null) {
                mountCallback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
                Timber.d("Can't mount device. No device connected");
                mountCallback = null;
            } else {
                mountCallback.onError(new AppException(BaseApp.getAppContext().getResources().getString(R.string.error_device_not_detected), devicePath, StorageLocation.FENNEDEX));
                Timber.d("Can't mount device. No device connected");
                devicePath = null;
                mountCallback = null;
            }
        }
        notifyScanCompleted(BaseApp.getAppContext());
    }

    /**
     * Ends a mount scan. It releases the wake lock if held, clears retryPending so queued retries
     * do nothing, and broadcasts ACTION_USB_SDA_SCAN_COMPLETED inside the app. It runs before the
     * permission test, on the no-device path and when retries run out.
     */
    private void notifyScanCompleted(Context context) {
        Timber.d("fenneDexScanCompleted");
        if (FenneDexAdapter2.wakeLock != null && FenneDexAdapter2.wakeLock.isHeld()) {
            try {
                wakeLock.release();
                Timber.d("fenneDexScanCompleted wakeLock release");
            } catch (Exception e) {
                Timber.e(e);
            }
            FenneDexAdapter2.wakeLock = null;
        }
        retryPending = false;
        Intent intent = new Intent(ACTION_USB_SDA_SCAN_COMPLETED);
        intent.setPackage(BaseApp.getAppContext().getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Answers a waiting mount with the drive-not-supported error, built around devicePath when
     * present, and clears the statics. Unlike the no-device report, it sends no scan-completed
     * broadcast.
     */
    private void reportDriveNotSupported() {
        if (mountCallback != null) {
            if (devicePath == null) {
                mountCallback.onError(ErrorFactory.getInstance().getDriveNotSupported());
                Timber.d("Can't mount device. Device not supported");
                mountCallback = null;
            } else {
                mountCallback.onError(new AppException(BaseApp.getAppContext().getResources().getString(R.string.error_drive_not_supported), devicePath, StorageLocation.FENNEDEX));
                Timber.d("Can't mount device. Device not supported");
                devicePath = null;
                mountCallback = null;
            }
        }
    }

    /**
     * Lists the direct children of a folder with one provider query on its children URI, taking
     * the folder's document ID from its URI. Each row becomes an item under the parent item's URI
     * path. A failed query, including a null cursor, is logged, and whatever was collected so far
     * is returned, so callers get an empty or partial list rather than an error.
     */
    private List<FileItem> listDocumentFiles(Uri destinationFolderUri, FileItem fileMetaData) {
        Timber.d("listDocumentFiles: documentUri " + destinationFolderUri + " fileMetadata.getExternalId() " + fileMetaData.getDocumentId() + " fileMetadata.getUri() " + fileMetaData.getUri());
        ContentResolver resolver = BaseApp.getAppContext().getContentResolver();
        final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(destinationFolderUri, DocumentsContract.getDocumentId(destinationFolderUri));
        Timber.d("listDocumentFiles: childrenUri " + childrenUri);
        List<FileItem> fileMetaDataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(childrenUri, null, null, null, null);
            Timber.d("listDocumentFiles: cursor.getCount " + cursor.getCount());
            while (cursor.moveToNext()) {
                final String documentId = getStringColumn(cursor, DocumentsContract.Document.COLUMN_DOCUMENT_ID);
                final String mimeType = getStringColumn(cursor, DocumentsContract.Document.COLUMN_MIME_TYPE);
                final String name = getStringColumn(cursor, DocumentsContract.Document.COLUMN_DISPLAY_NAME);
                long lastModified = getLongColumn(cursor, DocumentsContract.Document.COLUMN_LAST_MODIFIED);
                long size = getLongColumn(cursor, DocumentsContract.Document.COLUMN_SIZE);
                fileMetaDataList.add(buildChildFileMetadata(fileMetaData.getUri(), documentId, name, size, lastModified, mimeType));
            }
        } catch (Exception e) {
            Timber.e("Failed query: " + e);
        } finally {
            closeQuietly(cursor);
        }
        return fileMetaDataList;
    }

    /**
     * Checks for a name inside a folder by building the direct document URI for folder path,
     * separator and name and asking whether it exists, without listing the folder.
     */
    private boolean documentExists(String name, FileItem folderMetaData) {
        DocumentFile documentFile = getFastDocumentFile(BaseApp.getAppContext(), getFilePath(folderMetaData) + File.separator + name);
        if (documentFile != null) {
            return documentFile.exists();
        }
        return false;
    }

    /**
     * Free bytes from the shared counters, never negative: total 100 and used 120 give 0.
     */
    private long getAvailableSpace() {
        Timber.d("getAvailableSpace(): totalSpace - " + totalSpace + " usedSpace - " + usedSpace);
        if (totalSpace > usedSpace) {
            return totalSpace - usedSpace;
        }
        return 0L;
    }

    private String getBasePath() {
        return basePath;
    }

    /**
     * Absolute path of an item. The storage root maps to the base path itself, and any other item
     * appends its URI path, so base "/storage/X" and "/Docs/a.txt" give "/storage/X/Docs/a.txt".
     */
    private String getFilePath(FileItem fileMetadata) {
        if (fileMetadata instanceof StorageRootItem)
            return getBasePath();
        return getBasePath() + fileMetadata.getUri().getPath();
    }

    /**
     * Returns one attached USB device or null. The device list is a HashMap, so with several
     * devices attached, which one is returned is not defined.
     */
    private UsbDevice findUsbDevice(Context context) {
        UsbManager usbManager = ((UsbManager) context.getSystemService(Context.USB_SERVICE));
        HashMap<String, UsbDevice> usbDeviceList = usbManager.getDeviceList();
        if (!usbDeviceList.isEmpty()) {
            Iterator<Map.Entry<String, UsbDevice>> deviceIterator = usbDeviceList.entrySet().iterator();
            return deviceIterator.next().getValue();
        }
        return null;
    }

    /**
     * Reads a numeric column as text and parses it. A missing column, a null value or text that is
     * not a whole number all give 0, so an unknown size or date reads as 0.
     */
    private static long getLongColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index == -1) {
            return 0;
        }
        String value = cursor.getString(index);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns the column's text, or null when the provider did not supply that column.
     */
    private static String getStringColumn(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index != -1 ? cursor.getString(index) : null;
    }

    // walks the path from the tree root and creates missing folders on the way
    private DocumentFile findDocumentFile(File originalFile) {
        // Works from the stored tree URI only, not the cached rootTreeUri. The canonical path is
        // compared with the base path ignoring case, and a match returns the tree root. Otherwise
        // the text after the base path and separator is walked segment by segment with findFile,
        // and each missing segment is created as a directory; base "/storage/X" and
        // "/storage/X/A/B" visit A, then B. If the drive disconnects mid-walk, the loop stops and
        // the folder reached so far is returned.
        Uri destinationFileTreeUri = AppPreferences.getInstance().getFenneDexDocumentUri();
        if (destinationFileTreeUri == null) {
            return null;
        }

        String originalFilePath;
        try {
            originalFilePath = originalFile.getCanonicalPath();
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            return null;
        }
        String basePath = getBasePath();
        DocumentFile destinationFile = DocumentFile.fromTreeUri(BaseApp.getAppContext(), destinationFileTreeUri);

        if (originalFilePath.equalsIgnoreCase(basePath)) {
            return destinationFile;
        } else {
            if (destinationFile != null) {
                int basePathLength = basePath.length();
                String[] pathPrefixArray = originalFilePath.substring(basePathLength + 1).split("/");
                for (String pathPrefix : pathPrefixArray) {
                    if (isConnected() && destinationFile != null) {
                        basePath = basePath + File.separator + pathPrefix;
                        Timber.d("Find File %s, %s", basePath, destinationFile.getUri().getPath());
                        DocumentFile existingFile = destinationFile.findFile(pathPrefix);
                        if (existingFile == null) {
                            destinationFile = destinationFile.createDirectory(pathPrefix);
                        } else {
                            destinationFile = existingFile;
                        }
                    } else {
                        Timber.e("Returning document null");
                        break;
                    }
                }
                if (destinationFile != null) {
                    Timber.d("Returning document %s", destinationFile.getUri().toString());
                }
            }
            return destinationFile;
        }
    }

    /**
     * Path-based lookup through the cache. It returns null when neither the cached nor the stored
     * tree URI exists, and otherwise resolves the item's absolute path.
     */
    private DocumentFile getDocumentFileForMetadata(FileItem fileMetadata) {
        if (rootTreeUri == null && AppPreferences.getInstance().getFenneDexDocumentUri() == null) {
            return null;
        }
        return getCachedDocumentFile(new File(getFilePath(fileMetadata)));
    }

    /**
     * Resolves an absolute path without creating anything. A cached entry for the full path
     * returns at once. Otherwise each prefix below the base path is taken from the cache, or found
     * with findFile and then cached, and the first missing segment returns null. Resolving
     * "/storage/X/A/B" stores "/storage/X/A" and "/storage/X/A/B", so a later "/storage/X/A/C"
     * needs findFile only for C.
     */
    private DocumentFile getCachedDocumentFile(File originalFile) {
        if (!documentFileCache.isEmpty() && documentFileCache.containsKey(originalFile)) {
            return documentFileCache.get(originalFile);
        }
        Uri destinationFileTreeUri = AppPreferences.getInstance().getFenneDexDocumentUri();
        if (destinationFileTreeUri == null) {
            return null;
        }

        String originalFilePath;
        try {
            originalFilePath = originalFile.getCanonicalPath();
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            return null;
        }

        String basePath = getBasePath();
        DocumentFile destinationFile = DocumentFile.fromTreeUri(BaseApp.getAppContext(), destinationFileTreeUri);

        // The base path itself, compared ignoring case, is the tree root and is cached under the
        // given key.
        if (originalFilePath.equalsIgnoreCase(basePath)) {
            documentFileCache.put(originalFile, destinationFile);
            return destinationFile;
        }
        // The path is expected to begin with the base path plus a separator; the text after that
        // prefix is split on "/".
        String[] pathPrefixArray = originalFilePath.substring(basePath.length() + 1).split("/");
        String currentPath = getBasePath();
        for (String pathPrefix : pathPrefixArray) {
            // cache every folder found on the way, so later lookups in the same folder are fast
            currentPath = currentPath + File.separator + pathPrefix;
            Timber.d("Find File %s, %s", currentPath, destinationFile.getUri().getPath());
            File currentFile = new File(currentPath);
            if (!documentFileCache.isEmpty() && documentFileCache.containsKey(currentFile)) {
                destinationFile = documentFileCache.get(currentFile);
            } else {
                destinationFile = destinationFile.findFile(pathPrefix);
                if (destinationFile != null) {
                    documentFileCache.put(currentFile, destinationFile);
                }
            }
            if (destinationFile == null) {
                return null;
            }
        }

        Timber.d("Returning document %s", destinationFile.getUri().toString());
        documentFileCache.put(originalFile, destinationFile);
        return destinationFile;
    }

    /**
     * Builds a single-document URI directly instead of walking the tree. The tree URI's last
     * segment, without its first colon, is the volume name, and the path after the base path and
     * separator is URI-encoded after "%3A". With last segment "VOL:" and path base plus "/Docs/a
     * b.txt", the result ends in "/document/VOL%3ADocs%2Fa%20b.txt". Existence is not checked, so
     * callers test exists(). A stored tree URI and a path below the base path are required.
     */
    public final DocumentFile getFastDocumentFile(Context context, String path) {
        Uri treeUri = AppPreferences.getInstance().getFenneDexDocumentUri();
        String basePath = getBasePath();
        String volumeName = treeUri.getLastPathSegment().replaceFirst(":", "");
        String filePath = path.substring(basePath.length() + 1);
        final String fullUri = treeUri + "/document/" + volumeName + "%3A" + Uri.encode(filePath);
        Timber.d("getFastDocumentFile fullUri  %s", fullUri);
        return DocumentFile.fromSingleUri(context, Uri.parse(fullUri));
    }

    /**
     * Target item for copying or moving into a folder: the folder's path plus the source's last
     * segment, with the remaining metadata from the source, so "/A/x.txt" into "/B" gives
     * "/B/x.txt".
     */
    private FileItem buildMovedMetadata(FileItem fileMetaData, FileItem destinationFolderMetaData) {
        Uri newUri = new Uri.Builder().scheme(getScheme()).path(destinationFolderMetaData.getUri().getPath()).appendPath(fileMetaData.getUri().getLastPathSegment()).build();
        return new FileMetadata(fileMetaData, newUri);
    }

    /**
     * Item for a given name inside a folder, built from the folder item with the new URI; the
     * upload job and the auto-backup writer use it for target paths.
     */
    private FileItem buildFileMetadataInFolder(String name, FileItem folderMetaData) {
        Uri uri = new Uri.Builder().scheme(getScheme()).path(folderMetaData.getUri().getPath()).appendPath(name).build();
        return new FileMetadata(folderMetaData, uri);
    }

    /**
     * Finds a free name by counting up from the number already in the name. "photo.jpg" is tried
     * as "photo(1).jpg", "photo(2).jpg" and so on, and "photo(2).jpg" starts at "photo(3).jpg".
     * Each attempt is one documentExists check, and the loop ends only when a free name is found.
     */
    private String makeUniqueFileName(String name, FileItem destinationFolder) {
        Matcher m = duplicateNamePattern.matcher(name);
        if (m.matches()) {
            String baseName = m.group(1);
            String baseNum = m.group(2);
            String extension = m.group(3);

            if (extension == null) {
                extension = "";
            }

            int i = 0;
            if (baseNum != null) {
                i = Integer.parseInt(baseNum);
            }

            do {
                i++;
                String newName = baseName + "(" + i + ")" + extension;
                if (!documentExists(newName, destinationFolder)) {
                    return newName;
                }
            } while (true);

        }
        return name;
    }

    /**
     * Sums the sizes of all files under a folder. Direct file children count at once, and each
     * subfolder adds every non-folder item that listAllChildren returns for it, so folders
     * themselves add nothing. The delete paths call it before deleting so usedSpace can drop by
     * the freed bytes.
     */
    private long getFolderSize(DocumentFile documentFile, FileItem fileMetaData) {
        long totalSize = 0;

        List<FileItem> children = listDocumentFiles(documentFile.getUri(), fileMetaData);
        for (FileItem child : children) {
            if (child.getType() == FileCategory.FOLDER) {
                List<FileItem> childDocuments = listAllChildren(child);
                for (FileItem childDocument : childDocuments) {
                    if (childDocument.getType() != FileCategory.FOLDER) {
                        totalSize += childDocument.getSize();
                    }
                }
            } else {
                totalSize += child.getSize();
            }
        }
        return totalSize;
    }

    /**
     * Content URI for an item by its document ID under the cached or stored tree, or null when no
     * tree is known. getFileUri, getShareLink and getUsableFileUri all return this value.
     */
    private Uri getDocumentUri(FileItem fileMetaData) {
        Uri documentUri = rootTreeUri;
        if (documentUri == null) {
            documentUri = AppPreferences.getInstance().getFenneDexDocumentUri();
        }
        return documentUri != null ? DocumentsContract.buildDocumentUriUsingTree(documentUri, fileMetaData.getDocumentId()) : null;
    }

    /**
     * Runs when the native mount could not be used; it first clears the volume info. If
     * nativeMount is set, it stops the foreground notification service if running, resets the
     * flags and counters, has StorageManager2 recreate the adapter, and shows the exFAT dialog on
     * the UI thread when the activity is alive and the app is in the foreground. Otherwise, if a
     * USB device is attached, it sets libaumsMounted and hands devicePath and the waiting callback
     * to StorageManager2's fallback mount.
     */
    private void handleLibaumsFallback(String devicePath, Activity activity, ResultCallback<LoginResult2> callback, ClipboardState.ItemAction action) {
        Timber.d("handleFenneDexFallbackToLibaums");
        storageVolumePath = "";
        storageVolumeName = "";
        storagePermissionDenied = false;

        ClipboardState.Result error = ClipboardState.Result.SUCCESS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StorageVolume2 storageVolume = BaseApp.getInstance().getComponent().getDefaultVolume();
            if (storageVolume != null) {
                TextUtils.isEmpty(storageVolume.getPath());
            }
        }

        if (nativeMount) {
            if (FenneDexNougatNotificationService.isRunning()) {
                BackupRestoreNotifier.sendServiceAction(BaseApp.getAppContext(),
                        "com.valtalix.action.stop_foreground");
            }
            nativeMount = false;
            libaumsMounted = false;
            usedSpace = 0;
            totalSpace = 0;
            StorageManager2.getInstance().recreateFenneDexAdapter();
            if (activity != null && !activity.isFinishing() && !BaseApp.isInBackground()) {
                activity.runOnUiThread(() -> showExfatNotSupportedDialog(activity));
            }

        } else {
            Timber.d("FallbackToLibaums");
            if (findUsbDevice(activity) != null) {
                libaumsMounted = true;
                StorageManager2.getInstance().startFenneDexFallbackToLibaums(devicePath, activity, StorageLocation.FENNEDEX, callback);
            }
        }
    }

    /**
     * Decides whether queued work can run without asking the user. It needs a stored tree URI, a
     * base path or the volume path, at least one persisted permission, a volume name that matches
     * the tree, and a persisted permission on exactly that tree URI. Each failing check logs a
     * numbered reason and returns false.
     */
    private boolean hasWritePermissions() {
        Uri docUri = AppPreferences.getInstance().getFenneDexDocumentUri();
        if (docUri == null) {
            Timber.d("hasWritePermissions, fail 1");
            return false;
        }
        String basePath = getBasePath();

        // base path may still be empty, fall back to the volume path
        if (TextUtils.isEmpty(basePath)) {
            StorageVolume2 storageVolume = BaseApp.getInstance().getComponent().getFenneDexVolume();
            if (storageVolume == null) {
                Timber.d("hasWritePermissions, fail 2");
                return false;
            }
            basePath = storageVolume.getPath();
            if (TextUtils.isEmpty(basePath)) {
                Timber.d("hasWritePermissions, fail 3");
                return false;
            }
        }

        // first check if permission has been granted
        List<UriPermission> permissionList = BaseApp.getAppContext().getContentResolver().getPersistedUriPermissions();
        if (permissionList.isEmpty()) {
            Timber.d("hasWritePermissions, fail 4");
            return false;
        }

        // The volume name is the path's last segment: base "/storage/VOL" gives "VOL", which is
        // compared with the tree's last segment "VOL:" stripped of colons. On a mismatch, the
        // tree's display name is compared instead, and a tree that cannot be opened skips this
        // check.
        String volumeName = Uri.parse(basePath).getLastPathSegment();
        // check the name, since user could have selected
        // a different root volume
        if (!volumeName.equalsIgnoreCase(docUri.getLastPathSegment().replace(":", ""))) {
            DocumentFile documentFile = DocumentFile.fromTreeUri(BaseApp.getAppContext(), docUri);
            if (documentFile != null) {
                String documentName = documentFile.getName();
                if (TextUtils.isEmpty(documentName)) {
                    Timber.d("hasWritePermissions, fail 5");
                    return false;
                }
                if (!documentName.equalsIgnoreCase(volumeName)) {
                    Timber.d("hasWritePermissions, fail 6");
                    return false;
                }
            }
        }

        // Only a persisted grant on the identical tree URI counts; grants on other trees do not.
        for (UriPermission permission : permissionList) {
            if (docUri.equals(permission.getUri())) {
                return true;
            }
        }

        Timber.d("hasWritePermissions, fail 7");
        return false;
    }

    /**
     * A device is supported when its vendor ID, written as lowercase hex without leading zeros, is
     * in SupportedDevices.VENDOR_IDS; vendor ID 4660 is looked up as "1234".
     */
    private boolean isSupportedDevice(UsbDevice device) {
        return device != null && isVendorSupported(Integer.toHexString(device.getVendorId()));
    }

    private boolean isVendorSupported(String vendor) {
        return SupportedDevices.VENDOR_IDS.contains(vendor.toLowerCase());
    }

    /**
     * True while the system still reports a path for the drive's volume. Error paths use it to
     * tell a removed drive from a failed operation.
     */
    private boolean hasVolumeId() {
        StorageVolume2 storageVolume = BaseApp.getInstance().getComponent().getFenneDexVolume();
        if (storageVolume != null) {
            return !StringUtils.isEmpty(storageVolume.getPath());
        }
        return false;
    }

    /**
     * Checks that the picked tree belongs to the drive. The last segment of storageVolumePath,
     * such as "VOL" from "/storage/VOL", must equal the tree's last segment without colons,
     * ignoring case, or else the tree's display name. It relies on storageVolumePath, which
     * mountedDevice fills on the same API levels that reach this check.
     */
    private boolean isSameVolume(Uri documentUri) {
        String volumeName = Uri.parse(storageVolumePath).getLastPathSegment();
        boolean decision = volumeName.equalsIgnoreCase(documentUri.getLastPathSegment().replace(":", ""));
        if (!decision) {
            DocumentFile documentFile = DocumentFile.fromTreeUri(BaseApp.getAppContext(), documentUri);
            if (documentFile != null) {
                String documentName = documentFile.getName();
                if (!TextUtils.isEmpty(documentName)) {
                    decision = documentName.equalsIgnoreCase(volumeName);
                }
            }
        }
        return decision;
    }

    private static void ignoreSelection(String action) {
    }

    /**
     * Shows the exFAT dialog; the action its listener reports is handed to ignoreSelection, which
     * does nothing with it.
     */
    private void showExfatNotSupportedDialog(Activity activity) {
        exfatDialog = new ExfatDriveNotSupportDialog(activity);
        exfatDialog.setListener(action -> ignoreSelection(action));
        exfatDialog.show();
    }

    /**
     * Accepting the explanation dialog opens the tree picker, and the queued jobs keep waiting for
     * its result.
     */
    private void onSafDialogAccepted(AppCompatActivity activity) {
        requestStorageAccessFrameworkAccess(activity);
    }

    /**
     * Depth-first list of every descendant, each folder placed before its contents; the item
     * itself is not included. Folders are resolved by document ID, so one that cannot be resolved
     * contributes no children.
     */
    private List<FileItem> listAllChildren(FileItem fileMetadata) {
        List<FileItem> result = new ArrayList<>();
        DocumentFile documentFile = getDocumentFile(fileMetadata);
        if (documentFile != null) {
            List<FileItem> children = listDocumentFiles(documentFile.getUri(), fileMetadata);
            for (FileItem childDocument : children) {
                result.add(childDocument);

                if (childDocument.getType() == FileCategory.FOLDER) {
                    result.addAll(listAllChildren(childDocument));
                }
            }
        }
        return result;
    }

    /**
     * Runs one step of the mount. The first call, with showPermissionDialog true, marks a retry as
     * pending and takes the wake lock. With a usable volume path, it ends the scan and asks
     * StorageManager2 for a write-permission test on the drive's root, whose callback completes or
     * abandons the mount. Without a path, it schedules itself one second later with one retry
     * fewer while a retry is pending, and falls back once the count reaches zero.
     */
    private void mountedDevice(final Activity activity, final int retryCount, boolean showPermissionDialog) {
        Timber.d("mountedDevice, retryCount = " + retryCount);
        if (showPermissionDialog) {
            retryPending = true;
            if (FenneDexAdapter2.wakeLock == null) {
                try {
                    PowerManager pm = (PowerManager) BaseApp.getAppContext().getSystemService(Context.POWER_SERVICE);
                    // Create a new wake lock...
                    FenneDexAdapter2.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "myApp:" + FenneDexAdapter2.class.getSimpleName());
                    // Ten minutes in milliseconds; the timeout releases the lock if
                    // notifyScanCompleted never runs.
                    wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
                    Timber.d("fenneDexScanCompleted wakeLock acquired");
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }
        }
        String basePath;
        StorageVolume2 storageVolume = BaseApp.getInstance().getComponent().getFenneDexVolume();
        if (storageVolume != null) {
            basePath = storageVolume.getPath();
        } else {
            basePath = "";
        }
        Timber.d("mountedDevice: basePath - " + basePath + " retryCount - " + retryCount);
        // The path must be non-empty and must not contain "null" in any letter case, so a path
        // like "/storage/null" is treated as not yet available.
        if (!StringUtils.isEmpty(basePath) && !basePath.toLowerCase().contains("null")) {

            // The volume path and name are needed only by the document-tree picker, which is the
            // request used above P or when SAF is forced.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P || DeviceInfo.getInstance().isSafForced()) {
                storageVolumePath = basePath;
                storageVolumeName = storageVolume.getName();
            }
            final String path = basePath;
            // to test permissions
            ResultCallback<CreatedFolder> onMountCallback = new ResultCallback<CreatedFolder>() {
                @Override
                public void onSuccess(CreatedFolder result) {
                    setBasePath(path); // will only be set, if no permission error was emitted
                    Timber.d("MANUFACTURER  : %s : %s", Build.BRAND, Build.MANUFACTURER);
                    File root = new File(path);

                    // Space is measured through the file path only when no earlier mount measured
                    // it and the path exists: used is total minus usable.
                    if (totalSpace <= 0 && root.exists()) {
                        try {
                            usedSpace = root.getTotalSpace() - root.getUsableSpace();
                            totalSpace = root.getTotalSpace();
                            Timber.d("usedSpace  : %s  totalSpace: %s", usedSpace, totalSpace);
                        } catch (Exception ex) {
                            Timber.e(ex);
                            Timber.e("failed to get memory  info with file path method");
                        }
                    }
                    rootTreeUri = AppPreferences.getInstance().getFenneDexDocumentUri();

                    // When the file path gave no size, it is read through the tree instead: below
                    // API level S with fstatvfs on a descriptor for the tree root, and from S on
                    // with StatFs on the path.
                    if (rootTreeUri != null && totalSpace <= 0) {
                        long capacityNew;
                        long freeSpaceNew;
                        long usedSpaceNew;

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            try {
                                DocumentFile rootDocument = DocumentFile.fromTreeUri(BaseApp.getAppContext(), rootTreeUri);

                                // The descriptor is opened on the tree root only to read
                                // file-system statistics, and it is closed right after fstatvfs
                                // even if that call throws.
                                ParcelFileDescriptor fileDescriptor = BaseApp.getAppContext().getContentResolver().openFileDescriptor(rootDocument.getUri(), "r");
                                Timber.e("ParcelFileDescriptor to get memory  info with file path method");

                                StructStatVfs stat;
                                try {
                                    stat = Os.fstatvfs(fileDescriptor.getFileDescriptor());
                                } finally {
                                    closeQuietly(fileDescriptor);
                                }
                                Timber.d("ParcelFileDescriptor f_bavail =%s f_bfree=%s f_blocks = %s f_bsize=%s " +
                                                "f_favail=%s f_ffree=%s f_files=%s f_flag=%s f_frsize=%s f_fsid=%s f_namemax=%s"
                                        , stat.f_bavail, stat.f_bfree, stat.f_blocks, stat.f_bsize,
                                        stat.f_favail, stat.f_ffree, stat.f_files, stat.f_flag, stat.f_frsize, stat.f_fsid, stat.f_namemax);

                                // Capacity is blocks times block size, and free space uses
                                // f_bfree. For example, 1,000,000 blocks of 4096 bytes give
                                // 4,096,000,000 bytes, and 250,000 free blocks leave 3,072,000,000
                                // used.
                                capacityNew = stat.f_blocks * stat.f_bsize;
                                freeSpaceNew = stat.f_bfree * stat.f_bsize;
                                usedSpaceNew = capacityNew - freeSpaceNew;
                                usedSpace = usedSpaceNew;
                                totalSpace = capacityNew;
                                Timber.d("ParcelFileDescriptor usedSpace  : %s  totalSpace: %s fress %s  " +
                                                "FenneDexNougatAdapter.usedSpace %s  FenneDexNougatAdapter.totalSpace %s",
                                        usedSpaceNew, capacityNew, freeSpaceNew, usedSpace, totalSpace);
                            } catch (FileNotFoundException | ErrnoException e) {
                                Timber.e(e);
                                Timber.d("FileNotFoundException openFileDescriptor");
                            }
                        } else {
                            try {
                                // Here free space uses available blocks, so 1,000,000 blocks of
                                // 4096 bytes with 200,000 available give 3,276,800,000 used.
                                StatFs statFs = new StatFs(path);
                                totalSpace = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
                                freeSpaceNew = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
                                usedSpace = totalSpace - freeSpaceNew;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The drive counts as connected only from this point, after the permission
                    // test passed. It is then registered for indexing and given a fixed account
                    // name and email.
                    mounted = true;
                    AppPreferences.getInstance().setUserAccountEmail(StorageLocation.FENNEDEX, "FenneDex");
                    Indexer.getInstance().addSourceToBeIndexed(StorageLocation.FENNEDEX);
                    AppPreferences.getInstance().setUserAccountName(StorageLocation.FENNEDEX, "FenneDex");
                    // A waiting caller gets the login result once, carrying devicePath, which is
                    // null for attach-started mounts, and both statics are cleared. With no caller
                    // waiting, the mount is announced by the in-package broadcast instead.
                    if (mountCallback != null) {
                        mountCallback.onSuccess(new LoginResult2(devicePath, StorageLocation.FENNEDEX, new UserInfo("FenneDex", "FenneDex", null)));
                        mountCallback = null;
                        devicePath = null;
                    } else {
                        Intent intent = new Intent(ACTION_FENNEDEX_ADAPTER_MEDIA_MOUNTED);
                        intent.setPackage(BaseApp.getAppContext().getPackageName());
                        activity.sendBroadcast(intent);
                    }

                    BackupRestoreNotifier.sendServiceAction(BaseApp.getAppContext(),
                            "com.valtalix.action.start_foreground");
                    Timber.d("FenneDex Mounted - using native approach");
                }

                @Override
                public void onError(TreeNode e) {
                    // Errors without a message are ignored. Only the two access-related errors
                    // lead to the fallback; any other error leaves the mount unfinished with
                    // mountCallback still waiting.
                    if (e == null || TextUtils.isEmpty(e.getMessage())) {
                        return;
                    }
                    Timber.d("mountedDevice: testWritePermissions,  onError - " + e.getMessage());
                    if (e.getMessage().equalsIgnoreCase(BaseApp.getAppContext().getString(R.string.error_scoped_directory_access))
                            || e.getMessage().equalsIgnoreCase(BaseApp.getAppContext().getString(R.string.error_storage_access_framework))) {
                        handleLibaumsFallback(devicePath, activity, mountCallback, e.getAction());
                    }
                }
            };
            // The scan ends before the permission test runs, which releases the wake lock and
            // clears retryPending, so a detach during the test does not report a no-device
            // failure.
            notifyScanCompleted(activity);
            // The root item of this storage type is tested, and success or failure arrives through
            // onMountCallback.
            StorageManager2.getInstance().requestWritePermissionTest(StorageManager2.getInstance().findRootOfType(StorageLocation.FENNEDEX), onMountCallback, (AppCompatActivity) activity);

        } else if (retryCount > 0) {
            // No volume path yet. While a retry is pending, try again in one second with one retry
            // fewer, so 25 retries wait about 25 seconds in all. If retryPending was cleared in
            // the meantime, the attempt ends with the no-device error.
            if (retryPending) {
                retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The flag is checked again when the retry fires, since
                        // handleUnmountedDevice or notifyScanCompleted may have cleared it after
                        // the post.
                        if (retryPending) {
                            Timber.d("mountedDevice, call mountedDevice");
                            mountedDevice(activity, retryCount - 1, false);
                        }
                    }
                };
                handler.postDelayed(retryRunnable, 1000L);
            } else {
                reportMountFailureNoDevice();
            }
        } else {
            // Retries ran out without a volume path, so the scan ends and the fallback runs with
            // the mounted-path-not-found action.
            notifyScanCompleted(activity);
            handleLibaumsFallback(devicePath, activity, mountCallback, ClipboardState.ItemAction.mounted_path_not_found);
        }
    }

    /**
     * Access request used up to P: asks the drive's StorageVolume for an access intent covering
     * the whole volume and starts it with request code 1910. When the intent is null or no
     * activity handles it, every queued job fails with the cannot-launch error. If the volume or
     * its platform StorageVolume is missing, nothing is launched and the jobs stay queued.
     */
    private void requestScopedDirectoryAccess(Activity activity) {
        Timber.d("requestScopedDirectoryAccess");
        StorageVolume2 fenneDexStorageVolume = BaseApp.getInstance().getComponent().getFenneDexVolume();
        if (fenneDexStorageVolume != null && fenneDexStorageVolume.getStorageVolume() != null) {
            Timber.d("requestScopedDirectoryAccess, fenneDexStorageVolume - " + fenneDexStorageVolume.getName());
            Intent intent = fenneDexStorageVolume.getStorageVolume().createAccessIntent(null);
            if (intent != null) {
                try {
                    activity.startActivityForResult(intent, 1910);
                    return;
                } catch (ActivityNotFoundException ex) {
                    Timber.e("requestScopedDirectoryAccess: " + ex.getMessage());
                }
            }

            Timber.d("dual drive createAccessIntent is null");
            if (!pendingJobs.isEmpty()) {
                AppException e = ErrorFactory.getInstance().getErrorFor(ClipboardState.ItemAction.not_able_to_launch_sysyem_intent);
                for (BaseFileJob job : pendingJobs) {
                    Timber.d("not granted dual drive scope directory access permission");
                    job.getCallback().onError(e);
                }
                pendingJobs.clear();
            }
        }
    }

    /**
     * Starts the document-tree picker with request code 1910, the same code onActivityResult waits
     * for. If no activity can handle it, every queued job fails with the SAF cannot-launch error.
     * Without a drive volume, nothing is started and the jobs stay queued.
     */
    private void requestStorageAccessFrameworkAccess(Activity activity) {
        Timber.d("requestStorageAccessFrameworkAccess");
        StorageVolume2 fenneDexStorageVolume = BaseApp.getInstance().getComponent().getFenneDexVolume();
        if (fenneDexStorageVolume != null) {
            Timber.d("requestScopedDirectoryAccess, fenneDexStorageVolume - " + fenneDexStorageVolume.getName());
            Intent intent = (new Intent("android.intent.action.OPEN_DOCUMENT_TREE"));
            // The picker opens at the drive's root when its volume ID is known. "/storage/VOL"
            // gives the ID "VOL" and an initial URI ending in "/document/VOL%3A%2F", the encoded
            // form of "VOL:/".
            if (!TextUtils.isEmpty(storageVolumePath)) {
                String[] pathArray = storageVolumePath.split("/");
                if (pathArray.length >= 2) {
                    String volumeId = pathArray[pathArray.length - 1];
                    if (!TextUtils.isEmpty(volumeId)) {
                        Timber.d("volumeId %s", volumeId);
                        Uri initialUri = Uri.parse("content://com.android.externalstorage.documents/document/" + volumeId + "%3A%2F");
                        if (initialUri != null) {
                            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
                        }
                    }
                }
            }
            try {
                activity.startActivityForResult(intent, 1910);
            } catch (ActivityNotFoundException ex) {
                Timber.e("requestScopedDirectoryAccess: " + ex.getMessage());
                Timber.d("dual drive createAccessIntent is null");
                if (!pendingJobs.isEmpty()) {
                    AppException e = ErrorFactory.getInstance().getSafErrorFor(ClipboardState.ItemAction.not_able_to_launch_sysyem_intent);
                    for (BaseFileJob job : pendingJobs) {
                        Timber.d("not granted dual drive storage access permission");
                        job.getCallback().onError(e);
                    }
                    pendingJobs.clear();
                }
            }
        }
    }

    /**
     * Reports the shared counters as used and total bytes. Before mount, it fails with the
     * device-not-detected error tagged with the request ID.
     */
    @Override
    public void getMemoryInformation(String requestId, ResultCallback<SpanResult> callback) {
        if (!isConnected()) {
            Timber.d("getMemoryInformation() error Device not connected");
            callback.onError(new AppException(BaseApp.getAppContext().getString(R.string.error_device_not_detected), requestId));
            return;
        }

        callback.onSuccess(new SpanResult(requestId, new Span(usedSpace, totalSpace)));
    }

    /**
     * Anything not categorised as FOLDER counts as a file.
     */
    @Override
    public boolean isFile(FileItem fileMetadata) {
        return fileMetadata.getType() != FileCategory.FOLDER;
    }

    /**
     * Runs the job at once when a matching persisted grant exists. Otherwise the job is queued and
     * runs on onActivityResult's pool thread after the user picks the tree.
     */
    @Override
    public void createFolder(FileItem destinationFolder, final String name, final ResultCallback<FileItem> callback, AppCompatActivity activity, FileAction action) {
        CreateFileJob createFileJob = new CreateFileJob(destinationFolder, name, callback, action);
        if (hasWritePermissions()) {
            createFileJob.execute();
        } else {
            requestWritePermissions(createFileJob, activity);
        }
    }

    /**
     * Requires a mounted drive. The folder is resolved by document ID and listed with one provider
     * query, and anything that does not resolve to a directory gives the not-a-directory error.
     */
    @Override
    public void listFiles(FileItem fileMetadata, ResultCallback callback) {
        Timber.d("listFiles: fileMetadata - " + fileMetadata.getUri());
        if (!isConnected()) {
            Timber.d("listFiles error device not mounted");
            callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
            return;
        }

        DocumentFile originalFile = getDocumentFile(fileMetadata);
        if (originalFile != null && originalFile.isDirectory()) {
            callback.onSuccess(listDocumentFiles(originalFile.getUri(), fileMetadata));
        } else {
            Timber.d("listFiles: originalFile is either null or not a directory, fileMetadata.getUri() - " + fileMetadata.getUri() + " originalFile is not null - " + (originalFile != null ? originalFile.getUri() + " " + originalFile.getType() : "false"));
            callback.onError(ErrorFactory.getInstance().getNotADirectory());
        }
    }

    @Override
    public String getFileHash(final FileItem fileMetadata) {
        if (fileMetadata instanceof StorageRootItem) {
            AppPreferences.getInstance().getFenneDexDocumentUri();
        }
        return null;
    }

    @Override
    public Uri getFileUri(FileItem fileMetaData) {
        return getDocumentUri(fileMetaData);
    }

    /**
     * Starts a mount for a caller. Without storage permission it only logs and returns without
     * answering the callback. Otherwise it stores the callback and path for the later one-shot
     * answer and logs the app version. It then starts mountedDevice with 45 or 25 retries, reports
     * an unsupported vendor, or reports that no USB device is attached.
     */
    @Override
    public void login(String devicePath, Activity activity, StorageLocation storageLocation, ResultCallback<LoginResult2> callback) {
        if (hasStoragePermission(activity)) {
            Timber.d("mount");
            mountCallback = callback;
            FenneDexAdapter2.devicePath = devicePath;
            try {
                int versionCode = AppInfo.getInstance().getVersionCode(BaseApp.getAppContext());
                String versionName = AppInfo.getInstance().getVersionName(BaseApp.getAppContext());
                Timber.d("appVersion %s", versionCode != 0 || !TextUtils.isEmpty(versionName) ? versionName + " (" + versionCode + ")" : "");
            } catch (Exception e) {
                Timber.e(e);
            }
            UsbDevice device = findUsbDevice(activity);
            if (device != null) {
                if (isSupportedDevice(device)) {
                    mountedDevice(activity, nativeMount ? 45 : 25, true);
                } else {
                    reportDriveNotSupported();
                }
            } else {
                reportMountFailureNoDevice();
                notifyScanCompleted(activity);
            }
        } else {
            Timber.d("Storage permission not granted");
        }
    }

    /**
     * Logging out is not offered here; the callback gets the not-supported error.
     */
    @Override
    public void logout(ResultCallback<Void> callback) {
        callback.onError(ErrorFactory.getInstance().getNotSupported());
    }

    /**
     * Reads width and length from EXIF through a stream on the document resolved by ID. A missing
     * tag makes parseLong throw NumberFormatException, which is an IllegalArgumentException, so
     * any dimension not yet read stays 0. I/O failures are swallowed too. The callback then
     * succeeds with the item's stored size, and the arguments are passed as size, height, width in
     * that order.
     */
    @Override
    public void getImageDimensions(String requestId, FileItem fileMetaData, ResultCallback<FileInfo> callback) {
        long width = 0;
        long height = 0;
        long size = fileMetaData.getSize();
        try {
            DocumentFile documentFile = getDocumentFile(fileMetaData);
            if (documentFile != null) {
                try (InputStream inputStream = BaseApp.getAppContext().getContentResolver().openInputStream(documentFile.getUri())) {
                    ExifInterface exifInterface = new ExifInterface(inputStream);
                    width = Long.parseLong(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                    height = Long.parseLong(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                } catch (IllegalArgumentException e) {
                    Timber.e(e);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        callback.onSuccess(new FileInfo(requestId, size, height, width));
    }

    /**
     * Succeeds at once when write access is already granted. Otherwise it queues an
     * ImmediateFileJob whose only effect is to report success. The caller therefore hears back
     * only after the user grants access, or receives the error wrapped with the request ID when
     * the grant fails.
     */
    @Override
    public void testWritePermissions(String requestId, FileItem fileMetadata, ResultCallback<CreatedFolder> callback, AppCompatActivity activity) {
        Timber.d("testWritePermissions");
        ResultCallback<FileItem> permissionCallback = new ResultCallback<FileItem>() {
            @Override
            public void onSuccess(FileItem result) {
                callback.onSuccess(new CreatedFolder(requestId));
            }

            @Override
            public void onError(TreeNode e) {
                Timber.d("testWritePermissions failed %s", fileMetadata.getUri());
                callback.onError(new AppException(e.getMessage(), requestId));
            }
        };
        if (hasWritePermissions()) {
            callback.onSuccess(new CreatedFolder(requestId));
        } else {
            requestWritePermissions(new ImmediateFileJob(fileMetadata, permissionCallback), activity);
        }
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    /**
     * Writes ContactsBackup.vcf into the destination folder, replacing any earlier copy: the old
     * document is deleted and a new one is created with the MIME type for that name. Contacts are
     * exported only when contactCount is positive, so zero contacts leave an empty file. A
     * cancelled task returns without calling back. Failures are reported as device-not-mounted
     * when the drive is gone, and as contacts-backup failure otherwise.
     */
    @Override
    public void backupContacts(AdvancedAsyncTask task, String requestId, int contactCount, FileItem destinationFolder, ResultCallback<FileItem> callback, AppCompatActivity activity, Service service, AutoBackupWorker worker) {
        if (task.isCancelled()) {
            return;
        }
        if (!isConnected()) {
            Timber.d("copyContact failed: Device not mounted");
            callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
            return;
        }
        DocumentFile folder = getDocumentFileForMetadata(destinationFolder);
        if (folder == null) {
            Timber.d("copyContact failed document file is null %s", destinationFolder.getUri());
            callback.onError(ErrorFactory.getInstance().getContactsBackupFailed());
            return;
        }
        // The child URI is built on the absolute path from buildDocumentUri, which is the form
        // getFastDocumentFile expects.
        Uri uri = BackupFileManager.getInstance().buildChildUri(buildDocumentUri(destinationFolder), "ContactsBackup.vcf");
        DocumentFile existingFile = getFastDocumentFile(BaseApp.getAppContext(), uri.getPath());
        if (existingFile != null) {
            existingFile.delete();
        }
        DocumentFile destinationFile = folder.createFile(MimeHelper.getInstance().getMimeTypeForPath(uri.getPath()), uri.getLastPathSegment());
        if (destinationFile == null) {
            Timber.d("copyContact failed destinationFile file is null %s", uri);
            callback.onError(ErrorFactory.getInstance().getContactsBackupFailed());
            return;
        }
        ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();
        try (OutputStream outputStream = contentResolver.openOutputStream(destinationFile.getUri())) {
            if (contactCount > 0) {
                new ContactsExporter().exportContactsTo(task, contentResolver, outputStream, service, this, worker);
            }
            outputStream.close();
            // The returned item's URI uses the folder's relative path, not the absolute path used
            // for the lookup.
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("fennedex");
            builder.path(destinationFolder.getUri().getPath());
            builder.appendPath(uri.getLastPathSegment());
            callback.onSuccess(new FileMetadata(builder.build(), destinationFile));
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            if (!isConnected()) {
                callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
            } else {
                callback.onError(ErrorFactory.getInstance().getContactsBackupFailed());
            }
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        return mounted;
    }

    @Override
    public InputStream openInputStream(FileItem fileMetaData) {
        return null;
    }

    /**
     * The link is the content URI built from the document ID, which is null when no tree is known.
     */
    @Override
    public void getShareLink(String requestId, FileItem fileMetadata, ResultCallback<ShareLinkResult> callback) {
        callback.onSuccess(new ShareLinkResult(requestId, fileMetadata, getDocumentUri(fileMetadata)));
    }

    /**
     * Resolves the item by document ID; for a restore, the path walk is tried as well when that
     * fails. Only an existing document leads to success.
     */
    @Override
    public void getFile(FileItem fileMetadata, OperationType operationType, ResultCallback<FileHandle> callback) {
        Timber.d("getFile: %s", fileMetadata.getUri());

        DocumentFile originalFile = getDocumentFile(fileMetadata);
        if (originalFile == null && operationType == OperationType.RESTORE) {
            originalFile = getDocumentFileForMetadata(fileMetadata);
        }

        if (originalFile != null && originalFile.exists()) {
            callback.onSuccess(new FileHandle(originalFile));
            return;
        }
        Timber.d("getFile() does not exist %s : %s", fileMetadata.getUri(), fileMetadata.getUri().getPath());
        callback.onError(ErrorFactory.getInstance().getFileNotFound());
    }

    /**
     * Combines the shared counters with per-category sizes that StorageManager2 computes for this
     * drive's root, and fails before mount.
     */
    @Override
    public void getStorageQuota(ResultCallback<StorageQuota> callback) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
            return;
        }
        callback.onSuccess(new StorageQuota(usedSpace, totalSpace, StorageManager2.getInstance().listCategorySizes(StorageManager2.getInstance().findRootOfType(StorageLocation.FENNEDEX))));
    }

    /**
     * Returns the item followed by every descendant, depth-first with folders before their
     * contents. A file or an unresolvable item gives a list holding only the item itself.
     */
    @Override
    public List<FileItem> listAllFiles(FileItem fileMetadata) {
        List<FileItem> result = new ArrayList<>();
        result.add(fileMetadata);

        DocumentFile originalFile = getDocumentFile(fileMetadata);
        if (originalFile != null && originalFile.isDirectory()) {
            List<FileItem> files = listDocumentFiles(originalFile.getUri(), fileMetadata);
            for (FileItem fileMetaData : files) {
                result.add(fileMetaData);
                if (fileMetaData.getType() == FileCategory.FOLDER) {
                    result.addAll(listAllChildren(fileMetaData));
                }
            }
        }

        return result;
    }

    /**
     * Keeps one JSON map per folder, keyed by phone ID, and updates this phone's entry. An
     * existing file is read and parsed, and an unreadable or unparsable file is deleted so the map
     * starts empty. put replaces this phone's entry in place or appends it, since LinkedHashMap
     * keeps insertion order. The map is written back, pretty-printed, as UTF-8 into the existing
     * document or a newly created text file.
     */
    @Override
    public void uploadAutoBackupWorkerModel(AutoBackupWorkerModel model, String fileName, FileItem destinationFolder, ResultCallback<FileItem> callback) {
        Map<String, AutoBackupWorkerModel> prevMod = new LinkedHashMap<>();
        DocumentFile documentFile = getDocumentFileForMetadata(destinationFolder);
        if (documentFile == null || !documentFile.isDirectory()) {
            Timber.d(" uploadAutoBackupWorkerModel  Error: destinationFolder is not a folder destinationFileMetadata %s", destinationFolder.getUri());
            callback.onError(ErrorFactory.getInstance().getNotAFolder());
            return;
        }
        FileItem newFileMetaData = buildFileMetadataInFolder(fileName, destinationFolder);
        DocumentFile existingDocument = getFastDocumentFile(BaseApp.getAppContext(), getFilePath(newFileMetaData));
        // A file already at the target name is read and then overwritten; otherwise a new file is
        // created after the map is built.
        boolean duplicateExists = existingDocument != null && existingDocument.exists();
        Gson gsonMain = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
        Type type = new TypeToken<LinkedHashMap<String, AutoBackupWorkerModel>>() {
        }.getType();
        if (duplicateExists) {
            try (InputStream inputStream = BaseApp.getAppContext().getContentResolver().openInputStream(existingDocument.getUri())) {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                // The file is read byte by byte into memory and decoded as UTF-8. An empty file
                // parses to null, which becomes an empty map.
                int result = bufferedInputStream.read();
                while (result != -1) {
                    buf.write((byte) result);
                    result = bufferedInputStream.read();
                }
                String contents = buf.toString("UTF-8");
                Timber.d(" uploadAutoBackupWorkerModel contents prevMod %s", contents);
                prevMod = gsonMain.fromJson(contents, type);
                if (prevMod == null) {
                    prevMod = new LinkedHashMap<>();
                }
                Timber.d("prevMod %s", prevMod);
            } catch (IOException | JsonParseException e) {
                Timber.e(e);
                existingDocument.delete();
                prevMod = new LinkedHashMap<>();
                duplicateExists = false;
            }

        }
        prevMod.put(model.getPhoneId(), model);

        Timber.d("currMod %s", prevMod);
        String currMsg = gsonMain.toJson(prevMod, type);
        Timber.d("json %s", currMsg);
        byte[] utf8 = currMsg.getBytes(StandardCharsets.UTF_8);
        DocumentFile newFile;
        // After a failed read, duplicateExists is false, so the deleted file is replaced by a
        // newly created one.
        if (duplicateExists) {
            newFile = existingDocument;
        } else {
            newFile = documentFile.createFile("text/plain", fileName);
            // If the provider named the new document differently from the request, that document
            // and any existing one with the requested name are deleted and the file is created
            // again, so the map lands under the exact name.
            if (newFile != null && !Objects.equals(newFile.getName(), fileName)) {
                Timber.d("FenneDexUploadFileJob uploadFile name != displayName");
                newFile.delete();
                DocumentFile documentFile2 = documentFile.findFile(fileName);
                if (documentFile2 != null) {
                    documentFile2.delete();
                }
                newFile = documentFile.createFile("text/plain", fileName);
            }
        }
        if (newFile != null) {
            Uri uri = newFile.getUri();
            try (OutputStream kv = BaseApp.getAppContext().getContentResolver().openOutputStream(uri)) {
                if (kv != null) {
                    kv.write(utf8);
                    kv.flush();
                }
                callback.onSuccess(newFileMetaData);
            } catch (FileNotFoundException e) {
                Timber.e(e);
                callback.onError(ErrorFactory.getInstance().getFileNotFound());
            } catch (IOException | SecurityException e) {
                Timber.e(e);
                // I/O and security failures become not-mounted when the volume path is gone.
                // Otherwise they are mapped by matching the exception message against the
                // localized no-space and file-too-large texts, with a generic error for anything
                // else.
                if (!hasVolumeId()) {
                    callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
                } else {
                    String message = e.getMessage();
                    if (!TextUtils.isEmpty(message) && message.contains(BaseApp.getAppContext().getString(R.string.error_io_exception_no_space))) {
                        callback.onError(ErrorFactory.getInstance().getInsufficientSpace());
                    } else if (!TextUtils.isEmpty(message) && message.contains(BaseApp.getAppContext().getString(R.string.error_io_exception_file_too_large))) {
                        callback.onError(ErrorFactory.getInstance().getFileTooLarge());
                    } else {
                        callback.onError(ErrorFactory.getInstance().getGenericError());
                    }
                }
            }
        } else {
            Timber.e("uploadAutoBackupWorkerModel: Failed to create file before writing");
            callback.onError(ErrorFactory.getInstance().getCreateFailed());
        }
    }

    /**
     * Scheme of every item URI this adapter builds.
     */
    @Override
    public String getScheme() {
        return "fennedex";
    }

    /**
     * Unlike item URIs, which hold paths relative to the volume, this URI carries the absolute
     * path including the base path. Lookups that need the full path start from it.
     */
    protected Uri buildDocumentUri(FileItem fileMetadata) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.path(getFilePath(fileMetadata));
        return builder.build();
    }

    /**
     * The job runs on the calling thread with no write-permission check, unlike create and rename.
     */
    @Override
    public void copyFile(AdvancedAsyncTask task, FileItem source, FileItem destination, ResultCallback<FileItem> callback, OperationType operationType, ProgressListener2 progress, AppCompatActivity activity) {
        new CopyFileJob(source, destination, callback, operationType, task, progress, activity).execute();
    }

    /**
     * Deletes on the calling thread without a write-permission check. A cancelled task, whether
     * cancelled before or after the delete, returns without calling back.
     */
    @Override
    public void deleteFile(AdvancedAsyncTask task, FileItem fileMetadata, ResultCallback<FileItem> callback, AppCompatActivity activity) {
        new DeleteFileJob(fileMetadata, callback, task).execute();
    }

    /**
     * Mount triggered by a USB attach intent. The device comes from the intent or, if absent, from
     * the attached list. devicePath is cleared, so failures carry the generic errors. A supported
     * vendor starts mountedDevice, and an absent or unknown device is reported as unsupported.
     */
    public void handleAttachedEvent(Intent intent, AppCompatActivity activity, ResultCallback<LoginResult2> callback) {
        Timber.d("handleFenneDexAttachedEvent");
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        mountCallback = callback;
        devicePath = null;

        if (device == null) {
            device = findUsbDevice(activity);
        }

        if (device != null && isSupportedDevice(device)) {
            mountedDevice(activity, nativeMount ? 45 : 25, true);
        } else {
            reportDriveNotSupported();
        }
    }

    /**
     * Same content URI as the share link, wrapped as a download result.
     */
    @Override
    public void getUsableFileUri(String requestId, FileItem fileMetaData, ResultCallback<DownloadResult> callback) {
        callback.onSuccess(new DownloadResult(requestId, fileMetaData, getDocumentUri(fileMetaData)));
    }

    /**
     * Runs the move job on the calling thread: a copy and then, for files, a delete of the source.
     */
    @Override
    public void moveFile(AdvancedAsyncTask task, FileItem source, FileItem destination, ResultCallback<FileItem> callback, OperationType operationType, ProgressListener2 progress, AppCompatActivity activity) {
        new MoveFileJob(task, source, destination, callback, operationType, progress, activity).execute();
    }

    /**
     * Handles the picker's result. The explanation dialog closes and any ActivityResultHolder
     * callback is served first; the rest runs only for request code 1910 with jobs waiting. Up to
     * P without forced SAF, a refusal fails the jobs at once, and an accepted tree is stored,
     * granted and persisted. Above P or when SAF is forced, an accepted tree must belong to the
     * drive, while a wrong tree or a refusal shows the need-root-access dialog and leaves the jobs
     * queued.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dismissSafDialog();
        handleScopedAccessResult(requestCode, resultCode);

        if (pendingJobs.isEmpty() || requestCode != 1910) {
            return;
        }

        Timber.d("onActivityResult: requestCode - " + requestCode + " resultCode - " + resultCode + " data is null - " + (data == null));

        // This branch fails the jobs immediately; the background task then finds an empty queue
        // and does nothing more.
        if (resultCode != Activity.RESULT_OK && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !DeviceInfo.getInstance().isSafForced() && !pendingJobs.isEmpty()) {
            AppException e = ErrorFactory.getInstance().getPermissionDenied();
            for (BaseFileJob job : pendingJobs) {
                Timber.d("Not granted dual drive scope directory access permission");
                job.getCallback().onError(e);
            }
            pendingJobs.clear();
        }

        // The grant, the permission calls and the jobs themselves run on a pool thread, so queued
        // jobs execute off the UI thread.
        AdvancedAsyncTask readTask = new AdvancedAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                AppException e = null;
                boolean failureCase = false;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !DeviceInfo.getInstance().isSafForced()) {
                    if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                        // grant permission
                        Uri scopedTreeUri = data.getData();
                        // The tree is stored before the jobs run, because hasWritePermissions and
                        // the path lookups read it from preferences. Persisting the grant keeps
                        // access across restarts.
                        AppPreferences.getInstance().setFenneDexDocumentUri(scopedTreeUri);
                        BaseApp.getAppContext().grantUriPermission(BaseApp.getAppContext().getPackageName(), scopedTreeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        BaseApp.getAppContext().getContentResolver().takePersistableUriPermission(scopedTreeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else if (resultCode != Activity.RESULT_OK) {
                        e = ErrorFactory.getInstance().getErrorFor(ClipboardState.ItemAction.permission_not_granted);
                    } else {
                        e = ErrorFactory.getInstance().getErrorFor(ClipboardState.ItemAction.intent_data_null);
                    }
                } else if (resultCode == Activity.RESULT_OK) {
                    if (data == null || data.getData() == null) {
                        e = ErrorFactory.getInstance().getErrorFor(ClipboardState.ItemAction.intent_data_null);
                    } else {
                        // compare Uri
                        Uri scopedTreeUri = data.getData();
                        // A tree that isSameVolume does not match is refused, and the user is
                        // asked again through the dialog.
                        if (isSameVolume(scopedTreeUri)) {
                            AppPreferences.getInstance().setFenneDexDocumentUri(scopedTreeUri);
                            BaseApp.getAppContext().grantUriPermission(BaseApp.getAppContext().getPackageName(), scopedTreeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            BaseApp.getAppContext().getContentResolver().takePersistableUriPermission(scopedTreeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            failureCase = true;
                        }
                    }
                } else {
                    failureCase = true;
                }
                if (failureCase) {
                    // The dialog needs the main thread, so it is posted there with the activity
                    // remembered by the last dialog; the jobs keep waiting for the next answer.
                    new Handler(Looper.getMainLooper()).post(() -> showNeedRootAccessDialog(currentActivity));
                } else {
                    List<BaseFileJob> jobs;
                    // The queue is copied and cleared under its lock, so a job queued after this
                    // point starts a new request round.
                    synchronized (pendingJobs) {
                        jobs = new ArrayList<>(pendingJobs);
                        pendingJobs.clear();
                    }
                    for (BaseFileJob job : jobs) {
                        // e is set when an accepted result carried no tree, or up to P on a
                        // refusal; each job then gets that error instead of running.
                        if (e == null) {
                            job.execute();
                            continue;
                        }
                        Timber.d("Dual drive scope directory access permission failed, %s", e.getMessage());
                        job.getCallback().onError(e);
                    }
                }
                return null;
            }
        };
        readTask.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
    }

    /**
     * Counts files and folders under a folder and sums file sizes. A folder holding a.txt of 10
     * bytes and sub/ with b.txt of 5 bytes gives 2 files, 1 folder and 15 bytes. Anything that is
     * not a resolvable directory reports zeros, still as success.
     */
    @Override
    public void getSizeInfo(String requestId, FileItem fileMetaData, ResultCallback<FolderStats> callback) {
        Timber.d("getSizeInfo");
        DocumentFile documentFile = getDocumentFile(fileMetaData);
        long totalSize = 0;
        long files = 0;
        long folders = 0;
        if (documentFile != null && documentFile.isDirectory()) {
            List<FileItem> children = listDocumentFiles(documentFile.getUri(), fileMetaData);
            for (FileItem child : children) {
                if (child.getType() == FileCategory.FOLDER) {
                    folders++;

                    List<FileItem> childDocuments = listAllChildren(child);
                    for (FileItem childDocument : childDocuments) {
                        if (childDocument.getType() == FileCategory.FOLDER) {
                            folders++;
                        } else {
                            files++;
                            totalSize += childDocument.getSize();
                        }
                    }
                } else {
                    files++;
                    totalSize += child.getSize();
                }
            }
        }

        callback.onSuccess(new FolderStats(
                requestId,
                totalSize,
                folders,
                files
        ));
    }

    /**
     * True when the source already lives in the destination folder. The source's parent path is
     * compared with the destination path, and a destination of "/" is first replaced by the base
     * path. The copy job uses this so replacing a file with itself succeeds without a delete.
     */
    protected boolean isSameFile(FileItem source, FileItem destinationFileMetadata) {
        String sourceParentPath = UriPathHelper.getInstance().getParentUri(source.getUri()).getPath();
        String destinationPath = destinationFileMetadata.getUri().getPath();
        destinationPath = destinationPath.equals(File.separator) ? getBasePath() : destinationPath;
        if (sourceParentPath.equals(destinationPath))
            return true;
        else return false;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public void writeToStream(Uri uri, OutputStream outputStream) {
    }

    /**
     * Renames at once when write access is granted; otherwise the job is queued until the user
     * picks the tree.
     */
    @Override
    public void renameFile(FileItem fileMetadata, final String name, final ResultCallback<FileItem> callback, AppCompatActivity activity) {
        RenameFileJob renameFileJob = new RenameFileJob(fileMetadata, name, callback);
        if (hasWritePermissions()) {
            renameFileJob.execute();
        } else {
            requestWritePermissions(renameFileJob, activity);
        }
    }

    /**
     * Reads this phone's auto-backup settings from the drive. The file under the root's backup
     * folder is parsed as a map of phone ID to model, and the entry whose key equals the Android
     * ID, ignoring case, is returned. A missing file, no matching entry, or any read or parse
     * failure gives null.
     */
    @Override
    public AutoBackupWorkerModel fetchAutoBackupDetails() {
        FileItem rootFile = StorageManager2.getInstance().findRootOfType(StorageLocation.FENNEDEX);
        String folderPath = rootFile.getUri().getPath() + "MemoryZone" + File.separator + "Backup";
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.path(folderPath);
        builder.appendPath(".sandisk_auto_backup_worker.txt");
        FileMetadata backupFileMetadata = new FileMetadata(rootFile, builder.build());
        DocumentFile documentFile = getFastDocumentFile(BaseApp.getAppContext(), getFilePath(backupFileMetadata));
        boolean fileExists = documentFile != null && documentFile.exists();
        Timber.d("fetchAutoBackupDetails fileExists = %s  %s", fileExists, documentFile.getUri().getPath());
        if (fileExists) {
            Gson gson = new GsonBuilder().setLenient().create();
            try (InputStream inputStream = BaseApp.getAppContext().getContentResolver().openInputStream(documentFile.getUri())) {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                int result = bufferedInputStream.read();
                while (result != -1) {
                    buf.write((byte) result);
                    result = bufferedInputStream.read();
                }
                String contents = buf.toString("UTF-8");
                Timber.d("contents %s", contents);
                LinkedHashMap<String, Object> map = gson.fromJson(contents,
                        new TypeToken<LinkedHashMap<String, AutoBackupWorkerModel>>() {
                        }.getType());
                String phoneId = DeviceInfo.getInstance().getAndroidId();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (entry.getKey().equalsIgnoreCase(phoneId)) {
                            // A value that is not already a model is converted by writing it back
                            // to JSON and parsing that as a model.
                            if (entry.getValue() instanceof AutoBackupWorkerModel) {
                                return (AutoBackupWorkerModel) entry.getValue();
                            }
                            String json = gson.toJson(entry.getValue());
                            AutoBackupWorkerModel model = gson.fromJson(json, AutoBackupWorkerModel.class);
                            Timber.d("AutoBackupWorkerModel %s", json);
                            return model;
                        }
                    }
                }
                inputStream.close();
                return null;
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return null;
    }

    /**
     * One hour, in milliseconds.
     */
    @Override
    public long getSyncInterval() {
        return AlarmManager.INTERVAL_HOUR;
    }

    /**
     * Writes a stream on the calling thread without a write-permission check; UploadFileJob does
     * all the work.
     */
    @Override
    public void uploadFile(AdvancedAsyncTask task, FileItem source, FileItem destination, String name, FileAction action, InputStream data, long dataLength, ProgressListener2 progress, ResultCallback<FileItem> callback, OperationType operationType, AppCompatActivity activity) {
        new UploadFileJob(source, destination, name, action, data, dataLength, progress, callback, operationType, task, activity).execute();
    }

    @Override
    public boolean checkSafPermission() {
        return true;
    }

    /**
     * Reacts to the system detach action and to the app's own release action. On detach,
     * FenneDexAdapter.currentDevice is set to null, and only an intent carrying a device is
     * rebroadcast and unmounted. Stored state, flags, counters and volume info are then reset, the
     * foreground service is stopped if running, the dialog closes, the scan ends and the adapter
     * is recreated. On release, the drive is marked released, the same state is reset, the
     * broadcast is always sent, and the drive is unmounted only if mounted, with no adapter
     * recreation or scan end.
     */
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive: action - " + intent.getAction());
        String action = intent.getAction();
        switch (action) {
            case "android.hardware.usb.action.USB_DEVICE_DETACHED":
                FenneDexAdapter.currentDevice = null;
                if ((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE) != null) {
                    Intent detachedIntent = new Intent(ACTION_USB_DEVICE_DETACHED);
                    detachedIntent.setPackage(BaseApp.getAppContext().getPackageName());
                    context.sendBroadcast(detachedIntent);
                    handleUnmountedDevice(context);
                }
                storagePermissionDenied = false;
                AppPreferences.getInstance().setFenneDexReleased(false);
                AppPreferences.getInstance().setFenneDexMountedPath("");
                if (FenneDexNougatNotificationService.isRunning()) {
                    BackupRestoreNotifier.sendServiceAction(BaseApp.getAppContext(), "com.valtalix.action.stop_foreground");
                }
                nativeMount = false;
                storageVolumePath = "";
                storageVolumeName = "";
                libaumsMounted = false;
                usedSpace = 0L;
                totalSpace = 0L;
                dismissSafDialog();
                notifyScanCompleted(context);
                StorageManager2.getInstance().recreateFenneDexAdapter();
                break;
            case "com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_RELEASE":
                storagePermissionDenied = false;
                AppPreferences.getInstance().setFenneDexReleased(true);
                AppPreferences.getInstance().setFenneDexMountedPath("");
                nativeMount = false;
                libaumsMounted = false;
                usedSpace = 0L;
                totalSpace = 0L;
                storageVolumePath = "";
                storageVolumeName = "";
                if (FenneDexNougatNotificationService.isRunning()) {
                    BackupRestoreNotifier.sendServiceAction(context, "com.valtalix.action.stop_foreground");
                }
                dismissSafDialog();
                Intent detachedIntent = new Intent(ACTION_USB_DEVICE_DETACHED);
                detachedIntent.setPackage(BaseApp.getAppContext().getPackageName());
                context.sendBroadcast(detachedIntent);
                if (isConnected()) {
                    handleUnmountedDevice(context);
                }
                break;
        }
    }

    @Override
    public Uri getThumbnailUri(FileItem fileMetaData) {
        return null;
    }

    /**
     * Copies one file, or creates one folder, inside a destination folder on the calling thread.
     * It checks cancellation, connection, copy-into-self and free space, resolves the target and
     * applies the duplicate choice. It then creates the document and streams the source into it,
     * trying DocumentsContract when createFile fails. Folders are created empty, and their
     * contents are not copied by this job.
     */
    private class CopyFileJob extends BaseFileJob {
        private final FileItem source;
        private final FileItem destination;
        private final OperationType operation;
        private final AdvancedAsyncTask<? extends Object, ? extends Object, ? extends Object> task;
        private final ProgressListener2 progress;
        private final AppCompatActivity activity;

        public CopyFileJob(FileItem source, FileItem destination, ResultCallback<FileItem> callback, OperationType operationType, AdvancedAsyncTask<? extends Object, ? extends Object, ? extends Object> task, ProgressListener2 progress, AppCompatActivity activity) {
            super(callback);
            this.source = source;
            this.destination = destination;
            this.operation = operationType;
            this.task = task;
            this.progress = progress;
            this.activity = activity;
        }

        @Override
        public void execute() {
            if (task.isCancelled()) {
                return;
            }
            if (!isConnected()) {
                Timber.d("FenneDexJobCopyFileJob Error:copyFile Device not mounted fileMetadata:%s destinationFileMetadata:%s", source.getUri(), destination.getUri());
                callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
                return;
            }

            // A folder cannot be copied into itself or into one of its own descendants.
            if (BackupFileManager.getInstance().isSameOrChild(destination, source)) {
                Timber.d("FenneDexJobCopyFileJob Cannot copy folder into self - destination : %s origin :%s ", destination.getUri(), source.getUri());
                callback.onError(ErrorFactory.getInstance().getCannotCopyIntoSelf());
                return;
            }

            DocumentFile originalFile = getDocumentFile(source);
            if (originalFile != null && originalFile.exists()) {
                long fileSize = originalFile.length();
                // Free space must exceed the file size, so 100 free bytes for a 100-byte file is
                // refused.
                if (getAvailableSpace() <= fileSize) {
                    Timber.d("FenneDexJobCopyFileJob Not enough Space");
                    callback.onError(ErrorFactory.getInstance().getInsufficientSpace());
                    return;
                }

                DocumentFile destinationFolder = getDocumentFileForMetadata(destination);
                if (destinationFolder != null && destinationFolder.isDirectory()) {
                    FileItem newFileMetaData = buildMovedMetadata(source, destination);
                    // The target is the destination folder plus the source's name, looked up by
                    // direct URI.
                    DocumentFile existingDocument = getFastDocumentFile(BaseApp.getAppContext(), getFilePath(newFileMetaData));
                    String name = source.getUri().getLastPathSegment();
                    boolean duplicateExists = existingDocument != null && existingDocument.exists();

                    // Duplicate handling applies only to existing files. A folder of the same name
                    // is handled further down by returning the existing folder.
                    if (duplicateExists && existingDocument.isFile()) {
                        // The replace dialog is shown unless a remembered choice exists, and the
                        // choice is then read from preferences.
                        if (!AppPreferences.getInstance().isCopyDuplicateRepeatEvent()) {
                            ReplaceDialogController.getInstance().showReplaceDialog(newFileMetaData, activity);
                        }

                        // The stored value picks the branch; a value other than 1, 2 or 3 keeps
                        // the name and goes on to create the file.
                        int duplicateEventOption = AppPreferences.getInstance().getCopyDuplicateRepeatEvent();
                        // 1 replaces the existing file, 2 keeps both, 3 skips the file
                        switch (duplicateEventOption) {
                            case 1:
                                // When the source already sits in this folder, replacing it with
                                // itself succeeds with the existing document and nothing is
                                // deleted.
                                if (isSameFile(source, destination)) {
                                    callback.onSuccess(new FileMetadata(newFileMetaData.getUri(), existingDocument));
                                    return;
                                }
                                deleteBeforeReplace(newFileMetaData, activity, callback);
                                // If the old document survived the blocking delete, the job stops
                                // here; on a delete error, deleteBeforeReplace has already passed
                                // that error to the callback.
                                if (existingDocument.exists()) {
                                    return;
                                }
                                break;
                            // Keep both: the copy takes the next free numbered name, so "a.txt"
                            // becomes "a(1).txt".
                            case 2:
                                name = makeUniqueFileName(name, destination);
                                break;
                            // Skip is reported through the callback as the error for code 3.
                            case 3:
                                callback.onError(ErrorFactory.getInstance().getErrorByCode(3));
                                return;
                        }
                    }
                    if (task.isCancelled()) {
                        return;
                    }
                    try {
                        if (source.getType() == FileCategory.FOLDER) {
                            // An existing folder with the same name is returned as the result
                            // instead of being created again.
                            if (duplicateExists) {
                                callback.onSuccess(new FileMetadata(newFileMetaData.getUri(), existingDocument));
                                return;
                            }
                            DocumentFile folder = destinationFolder.createDirectory(source.getUri().getLastPathSegment());
                            if (folder != null) {
                                callback.onSuccess(new FileMetadata(newFileMetaData.getUri(), folder));
                                return;
                            }
                            callback.onError(ErrorFactory.getInstance().getCopyFailed());
                            return;
                        }
                        // Files are created with the source's MIME type under the possibly
                        // renumbered name.
                        DocumentFile newEntry = destinationFolder.createFile(MimeHelper.getInstance().getMimeType(source), name);
                        // If the provider gave the new document another name, it and any document
                        // already carrying the requested name are deleted and creation is retried,
                        // so the copy ends up under the exact name.
                        if (newEntry != null && !Objects.equals(newEntry.getName(), name)) {
                            newEntry.delete();
                            DocumentFile documentFile = destinationFolder.findFile(name);
                            if (documentFile != null) {
                                documentFile.delete();
                            }
                            newEntry = destinationFolder.createFile(MimeHelper.getInstance().getMimeType(source), name);
                        }
                        if (newEntry != null) {
                            // The source stream is copied through FileCopier with progress and
                            // cancellation. usedSpace grows by the source length, and for a
                            // replaced target Picasso's cached image is invalidated so thumbnails
                            // refresh.
                            InputStream inputStream = BaseApp.getAppContext().getContentResolver().openInputStream(originalFile.getUri());
                            FileCopier.getInstance().copy(inputStream, fileSize, newEntry, progress, task);
                            usedSpace += fileSize;
                            if (duplicateExists) {
                                Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(newFileMetaData));
                            }
                            if (task.isCancelled()) {
                                return;
                            }
                            callback.onSuccess(new FileMetadata(newFileMetaData.getUri(), newEntry));
                            return;
                        }

                        try {
                            // Second route when createFile returned null: createDocument through
                            // the resolver, after which the new document is found by name with
                            // findFile and written into. The tree document built from the returned
                            // URI serves only as a null check.
                            Uri uriDocument = DocumentsContract.createDocument(BaseApp.getAppContext().getContentResolver(), destinationFolder.getUri(), MimeHelper.getInstance().getMimeType(source), name);
                            if (uriDocument != null) {
                                DocumentFile copiedFile = DocumentFile.fromTreeUri(BaseApp.getAppContext(), uriDocument);
                                if (copiedFile != null) {
                                    DocumentFile documentFile = destinationFolder.findFile(name);
                                    if (documentFile != null) {
                                        InputStream inputStream = BaseApp.getAppContext().getContentResolver().openInputStream(originalFile.getUri());
                                        FileCopier.getInstance().copy(inputStream, fileSize, documentFile, progress, task);
                                        usedSpace += fileSize;
                                        if (duplicateExists) {
                                            Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(newFileMetaData));
                                        }
                                        // this is unfortunately still necessary,
                                        // since using the URI for document creation still does not guarantee a success
                                        if (task.isCancelled()) {
                                            return;
                                        }
                                        callback.onSuccess(new FileMetadata(newFileMetaData.getUri(), documentFile));
                                    } else {
                                        Timber.d("FenneDexJobCopyFileJob copiedFile not found in destination folder :%s", source.getUri());
                                        callback.onError(ErrorFactory.getInstance().getFileNotFound());
                                    }
                                } else {
                                    Timber.d("FenneDexJobCopyFileJob copiedFile null :%s", source.getUri());
                                    callback.onError(ErrorFactory.getInstance().getFileNotFound());
                                }
                            } else {
                                Timber.d("FenneDexJobCopyFileJob uriDocument null");
                                callback.onError(ErrorFactory.getInstance().getCopyFailed());
                            }
                        } catch (FileNotFoundException fe) {
                            Timber.d("FenneDexJobCopyFileJob file not found %s", fe.getMessage());
                            callback.onError(ErrorFactory.getInstance().getFileNotFound());
                        } catch (Exception e) {
                            Timber.e(e);
                            Timber.d("FenneDexJobCopyFileJob failed");
                            callback.onError(ErrorFactory.getInstance().getCopyFailed());
                        }
                    } catch (IOException e) {
                        Timber.e(e, e.getMessage());
                        e.printStackTrace();
                        // Errors from the first route are mapped by message. A gone volume is
                        // reported as not mounted, the localized no-space and file-too-large texts
                        // map to their errors, and anything else is a copy failure.
                        if (!hasVolumeId()) {
                            callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
                        } else {
                            String message = e.getMessage();
                            if (!TextUtils.isEmpty(message) && message.contains(BaseApp.getAppContext().getString(R.string.error_io_exception_no_space))) {
                                callback.onError(ErrorFactory.getInstance().getInsufficientSpace());
                            } else if (!TextUtils.isEmpty(message) && message.contains(BaseApp.getAppContext().getString(R.string.error_io_exception_file_too_large))) {
                                callback.onError(ErrorFactory.getInstance().getFileTooLarge());
                            } else {
                                callback.onError(ErrorFactory.getInstance().getCopyFailed());
                            }
                        }
                    }
                } else {
                    Timber.d("FenneDexJobCopyFileJob documentFile is not a folder destinationFileMetadata %s : origin %s", destination.getUri(), source.getUri());
                    callback.onError(ErrorFactory.getInstance().getNotAFolder());
                }
            } else {
                Timber.d("FenneDexJobCopyFileJob Error:original file does not exist :%s", source.getUri().getPath());
                callback.onError(ErrorFactory.getInstance().getFileNotFound());
            }
        }
    }

    /**
     * Creates a folder named name inside file, for createFolder. The parent is resolved by the
     * cached walk and, failing that, by getDocumentFileByPath, which creates missing ancestors. An
     * existing target is an error for the NEW_FOLDER action and is otherwise returned as the
     * result, so other actions can use this to make sure a folder exists.
     */
    private class CreateFileJob extends BaseFileJob {
        private final FileItem file;
        private final String name;
        private final FileAction action;

        public CreateFileJob(FileItem file, String name, ResultCallback<FileItem> callback, FileAction action) {
            super(callback);
            this.file = file;
            this.name = name;
            this.action = action;
        }

        @Override
        public void execute() {
            if (!isConnected()) {
                Timber.d("FenneDexCreateFileJob Error: Device not mounted ");
                callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
                return;
            }

            DocumentFile parentDocument = getDocumentFileForMetadata(file);
            if ((parentDocument == null || !parentDocument.exists())) {
                parentDocument = getDocumentFileByPath(file);
                if (parentDocument == null || !parentDocument.exists()) {
                    Timber.d("FenneDexCreateFileJob Error:parentDocument does not exist :%s", file.getUri().getPath());
                    callback.onError(ErrorFactory.getInstance().getFileNotFound());
                    return;
                }
            }

            // The existence check uses the absolute path from buildDocumentUri with the name
            // appended.
            Uri uri = BackupFileManager.getInstance().buildChildUri(buildDocumentUri(file), name);
            DocumentFile existingFile = getFastDocumentFile(BaseApp.getAppContext(), uri.getPath());
            if (existingFile != null && existingFile.exists()) {
                // it exists, no need to create it...
                // just return it
                if (action == FileAction.NEW_FOLDER) {
                    callback.onError(ErrorFactory.getInstance().getAlreadyExists());
                } else {
                    callback.onSuccess(buildFileMetadata(file.getUri(), existingFile));
                }
                return;
            }

            DocumentFile folder = parentDocument.createDirectory(name);
            if (folder != null) {
                callback.onSuccess(buildFileMetadata(file.getUri(), folder));
            } else {
                Timber.d("FenneDexCreateFileJob failed directory null %s :%s", file.getUri(), name);
                callback.onError(ErrorFactory.getInstance().getCreateFailed());
            }
        }
    }

    /**
     * Common base of every queued job; it keeps the callback so waiting jobs can be failed
     * uniformly when access is refused.
     */
    private abstract class BaseFileJob implements Task2 {
        protected final ResultCallback<FileItem> callback;

        public BaseFileJob(ResultCallback<FileItem> callback) {
            this.callback = callback;
        }

        public ResultCallback<FileItem> getCallback() {
            return callback;
        }
    }

    /**
     * Renames an item in place after checking that no document already has the new name. A true
     * renameTo evicts the old path from the cache and returns the renamed item, and for images,
     * video and audio Picasso's cache for the old URI is invalidated. A false renameTo is still
     * accepted as success only if the new name now resolves and the old item can be deleted.
     */
    private class RenameFileJob extends BaseFileJob {
        private final FileItem file;
        private final String name;

        public RenameFileJob(FileItem file, String name, ResultCallback<FileItem> callback) {
            super(callback);
            this.file = file;
            this.name = name;
        }

        @Override
        public void execute() {
            DocumentFile originalFile = getDocumentFileForMetadata(file);
            if (originalFile != null && originalFile.exists()) {
                Uri newUri = BackupFileManager.getInstance().buildReplacedUri(file.getUri(), name);
                FileItem newFileMetaData = new FileMetadata(file, newUri);
                DocumentFile duplicateDocumentfile = getFastDocumentFile(BaseApp.getAppContext(), getFilePath(newFileMetaData));

                if (duplicateDocumentfile != null && duplicateDocumentfile.exists()) {
                    Timber.d("FenneDexRenameFileJob file already exists %s :%s ", file.getUri(), name);
                    callback.onError(ErrorFactory.getInstance().getAlreadyExists());
                    return;
                }
                try {
                    Timber.d("FenneDexRenameFileJob renaming %s :%s ", file.getUri(), name);
                    boolean result = originalFile.renameTo(newUri.getLastPathSegment());
                    Timber.d("FenneDexRenameFileJob renaming result " + result);
                    if (result) {
                        File filePath = new File(getFilePath(file));
                        // Only the old path's own entry is removed; the new path is cached on its
                        // next lookup.
                        if (!documentFileCache.isEmpty() && documentFileCache.containsKey(filePath)) {
                            documentFileCache.remove(filePath);
                        }
                        FileMetadata renamedFileMetaData = new FileMetadata(newFileMetaData.getUri(), originalFile);
                        if (file.getType() == FileCategory.IMAGE || file.getType() == FileCategory.VIDEO || file.getType() == FileCategory.AUDIO) {
                            // rename is done flush cache to get latest images
                            Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(file));
                        }
                        callback.onSuccess(renamedFileMetaData);
                    } else {
                        // sometimes rename returns false, even if it actually succeeds.
                        // just in case, check if a file with the new name exists
                        // and that the old file with the old name still exists
                        DocumentFile newDocumentFile = getDocumentFileForMetadata(newFileMetaData);
                        if (newDocumentFile != null && newDocumentFile.exists()) {
                            Timber.d("newDocumentFile %s", newDocumentFile.getUri());
                            File oldFilePath = new File(getFilePath(file));
                            Timber.d("originalFile isexist %s", oldFilePath.exists());
                            // The old name goes through the same delete as DeleteFileJob, which
                            // also lowers usedSpace when it removes something.
                            boolean deleteResult = trySafFileDelete(file);
                            Timber.d("deletion result %s originalFile isexist %s", deleteResult, oldFilePath.exists());
                            if (deleteResult) {
                                if (!documentFileCache.isEmpty() && documentFileCache.containsKey(oldFilePath)) {
                                    documentFileCache.remove(oldFilePath);
                                }
                                FileMetadata newFileMetaData2 = new FileMetadata(newFileMetaData.getUri(), newDocumentFile);
                                Timber.d("newFileMetaData %s", newFileMetaData2);
                                if (file.getType() == FileCategory.IMAGE || file.getType() == FileCategory.VIDEO || file.getType() == FileCategory.AUDIO) {
                                    // rename is done flush cache to get latest images
                                    Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(file));
                                }
                                callback.onSuccess(newFileMetaData2);
                            } else {
                                Timber.d("FenneDexRenameFileJob unable to rename %s :%s ", file.getUri(), name);
                                callback.onError(ErrorFactory.getInstance().getRenameFailed(null));
                            }
                        } else {
                            Timber.d("FenneDexRenameFileJob unable to rename %s :%s ", file.getUri(), name);
                            callback.onError(ErrorFactory.getInstance().getRenameFailed(null));
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    callback.onError(ErrorFactory.getInstance().getRenameFailed(null));
                }
            } else {
                Timber.d("FenneDexRenameFileJob documentFile null %s :%s ", file.getUri(), name);
                callback.onError(ErrorFactory.getInstance().getFileNotFound());
            }
        }
    }

    /**
     * Writes an input stream to a new document in a destination folder, using the given name or
     * else the source's name. For duplicates, user operations follow the user's choice, other
     * operations keep the existing file, and one fixed mapper file name is always replaced. The
     * stream is copied through FileCopier, with a DocumentsContract route when createFile fails,
     * and is closed when the attempt ends.
     */
    private class UploadFileJob extends BaseFileJob {
        private final FileItem source;
        private final FileItem destination;
        private final String name;
        private FileAction action;
        private InputStream stream;
        private final long length;
        private final ProgressListener2 progress;
        private final OperationType operation;
        private AdvancedAsyncTask<? extends Object, ? extends Object, ? extends Object> task;
        private AppCompatActivity activity;

        public UploadFileJob(FileItem source, FileItem destination, String name, FileAction action, InputStream stream, long length, ProgressListener2 progress, ResultCallback<FileItem> callback, OperationType operationType, AdvancedAsyncTask<? extends Object, ? extends Object, ? extends Object> task, AppCompatActivity activity) {
            super(callback);
            this.source = source;
            this.destination = destination;
            this.name = name;
            this.action = action;
            this.stream = stream;
            this.length = length;
            this.progress = progress;
            this.operation = operationType;
            this.task = task;
            this.activity = activity;
        }

        /**
         * Folders get the directory MIME type, and files get one from their extension.
         */
        public String getMimeType(FileItem fileMetaData) {
            if (fileMetaData.getType() == FileCategory.FOLDER)
                return DocumentsContract.Document.MIME_TYPE_DIR;
            else {
                return getMimeTypeFromName(fileMetaData.getName());
            }
        }

        /**
         * Looks up the text after the last dot, lowercased, in MimeTypeMap, so "Clip.MP4" looks up
         * "mp4". No dot or an unknown extension gives application/octet-stream, so the result is
         * never null.
         */
        public String getMimeTypeFromName(String fileName) {
            final int lastDotPosition = fileName.lastIndexOf('.');
            if (lastDotPosition >= 0) {
                final String ext = fileName.substring(lastDotPosition + 1).toLowerCase();
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

                if (mime != null) {
                    return mime;
                }
            }
            return "application/octet-stream";
        }

        @Override
        public void execute() {
            Timber.d("FenneDexUploadFileJob execute, fileMetadata:%s ", source.getUri());
            if (task.isCancelled()) {
                return;
            }
            if (!isConnected()) {
                Timber.d("FenneDexUploadFileJob Error:uploadFile Device not mounted fileMetadata:%s ", source.getUri());
                callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
                return;
            }

            DocumentFile destinationFolder = getDocumentFileForMetadata(destination);
            if (destinationFolder != null && destinationFolder.isDirectory()) {
                // The target keeps the source's metadata, with a URI that uses the explicit name
                // in the destination or else the source's own name.
                FileItem newFileMetaData = this.name != null ? new FileMetadata(source, buildFileMetadataInFolder(this.name, destination).getUri()) : buildMovedMetadata(source, destination);
                DocumentFile existingDocument = getFastDocumentFile(BaseApp.getAppContext(), getFilePath(newFileMetaData));
                boolean duplicateExists = existingDocument != null && existingDocument.exists();
                String name = newFileMetaData.getUri().getLastPathSegment();

                if (duplicateExists && existingDocument.isFile()) {
                    int duplicateEventOption;
                    // This one fixed file name is always replaced without asking.
                    if (existingDocument.getName().equalsIgnoreCase(".acme_backup_mapper.txt")) {
                        duplicateEventOption = 1;
                    } else {
                        // Only user-started uploads show the replace dialog and use the remembered
                        // choice. Every other operation type is forced to 4, which keeps the
                        // existing file.
                        if (operation == OperationType.USER && !AppPreferences.getInstance().isCopyDuplicateRepeatEvent()) {
                            ReplaceDialogController.getInstance().showReplaceDialog(source, activity);
                        }
                        duplicateEventOption = AppPreferences.getInstance().getCopyDuplicateRepeatEvent();
                        if (operation != OperationType.USER) {
                            duplicateEventOption = 4;
                        }
                    }
                    // 1 replaces the existing file, 2 keeps both, 3 skips the file, 4 keeps the existing file
                    switch (duplicateEventOption) {
                        case 1:
                            // Replace: the old document is deleted first, and the upload stops if
                            // it is still there.
                            deleteBeforeReplace(newFileMetaData, activity, callback);
                            if (existingDocument.exists()) {
                                return;
                            }
                            break;
                        case 2:
                            name = makeUniqueFileName(name, destination);
                            break;
                        case 3:
                            callback.onError(ErrorFactory.getInstance().getErrorByCode(3));
                            return;
                        // Keep existing: succeeds with the document already there and writes
                        // nothing.
                        case 4:
                            callback.onSuccess(new FileMetadata(newFileMetaData.getUri(), existingDocument));
                            return;
                    }
                }

                // For a duplicate, Picasso's cached image for the target URI is dropped before
                // writing.
                if (duplicateExists) {
                    Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(newFileMetaData));
                }
                // Cancellation at this point is reported as a generic error, unlike the earlier
                // check, which returns silently.
                if (task.isCancelled()) {
                    Timber.d("FenneDexUploadFileJob cancelled asyntask.");
                    callback.onError(ErrorFactory.getInstance().getGenericError());
                    return;
                }
                try {
                    String mimeType = getMimeType(source);
                    // fall back to guessing the type from the stream content
                    if (mimeType == null) {
                        Timber.d("FenneDexUploadFileJob mimeType == null");
                        mimeType = URLConnection.guessContentTypeFromStream(stream);
                    }
                    DocumentFile newFile = destinationFolder.createFile(mimeType, name);
                    if (newFile != null && !Objects.equals(newFile.getName(), name)) {
                        Timber.d("FenneDexUploadFileJob uploadFile name != displayName");
                        newFile.delete();
                        DocumentFile documentFile = destinationFolder.findFile(name);
                        if (documentFile != null) {
                            documentFile.delete();
                        }
                        newFile = destinationFolder.createFile(mimeType, name);
                    }
                    if (newFile != null) {
                        // usedSpace grows by the declared length, not by a count of bytes actually
                        // copied.
                        FileCopier.getInstance().copy(stream, length, newFile, progress, task);
                        usedSpace += length;
                        if (task.isCancelled()) {
                            Timber.d("FenneDexUploadFileJob cancelled asyntask.");
                            return;
                        }
                        callback.onSuccess(new FileMetadata(newFileMetaData.getUri(), newFile));
                        return;
                    }

                    if (existingDocument != null) {
                        existingDocument.delete();
                    }

                    try {
                        Uri uriDocument = DocumentsContract.createDocument(BaseApp.getAppContext().getContentResolver(), destinationFolder.getUri(), MimeHelper.getInstance().getMimeType(source), name);

                        if (uriDocument != null) {
                            DocumentFile copiedFile = DocumentFile.fromTreeUri(BaseApp.getAppContext(), uriDocument);
                            if (copiedFile != null) {
                                DocumentFile documentFile = destinationFolder.findFile(name);
                                if (documentFile != null) {
                                    FileCopier.getInstance().copy(stream, length, documentFile, progress, task);
                                    usedSpace += length;
                                    // this is unfortunately still necessary,
                                    // since using the URI for document creation still does not guarantee a success
                                    if (task.isCancelled()) {
                                        Timber.d("FenneDexUploadFileJob cancelled asyntask.");
                                        return;
                                    }
                                    callback.onSuccess(new FileMetadata(newFileMetaData.getUri(), documentFile));
                                } else {
                                    Timber.d("FenneDexUploadFileJob copiedFile not found in destination folder :%s", source.getUri());
                                    callback.onError(ErrorFactory.getInstance().getFileNotFound());
                                }
                            } else {
                                Timber.d("FenneDexUploadFileJob copiedFile null :%s", source.getUri());
                                callback.onError(ErrorFactory.getInstance().getFileNotFound());
                            }
                        } else {
                            Timber.d("FenneDexUploadFileJob uriDocument null");
                            callback.onError(ErrorFactory.getInstance().getCopyFailed());
                        }
                    } catch (FileNotFoundException fe) {
                        Timber.d("FenneDexUploadFileJob file not found %s", fe.getMessage());
                        callback.onError(ErrorFactory.getInstance().getFileNotFound());
                    } catch (Exception e) {
                        Timber.e(e);
                        Timber.d("FenneDexUploadFileJob failed");
                        callback.onError(ErrorFactory.getInstance().getGenericError());
                    }
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    if (existingDocument != null) {
                        existingDocument.delete();
                    }
                    // The error is mapped from the exception as in the copy job: not mounted when
                    // the volume path is gone, then no-space or file-too-large by message, with a
                    // generic error otherwise.
                    if (!hasVolumeId()) {
                        callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
                    } else {
                        String errorMessage = e.getMessage();
                        if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains(BaseApp.getAppContext().getString(R.string.error_io_exception_no_space))) {
                            callback.onError(ErrorFactory.getInstance().getInsufficientSpace());
                        } else if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains(BaseApp.getAppContext().getString(R.string.error_io_exception_file_too_large))) {
                            callback.onError(ErrorFactory.getInstance().getFileTooLarge());
                        } else {
                            callback.onError(ErrorFactory.getInstance().getGenericError());
                        }
                    }
                } finally {
                    // The stream is closed whatever the outcome of the write attempt, so it cannot
                    // be reused afterwards.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        IOUtils.closeQuietly(stream);
                    }
                }
            } else {
                Timber.d(" FenneDexUploadFileJob  Error: destinationFolder is not a folder destinationFileMetadata %s : origin %s", destination.getUri(), source.getUri());
                callback.onError(ErrorFactory.getInstance().getNotAFolder());
            }
        }
    }

    /**
     * Deletes one item through trySafFileDelete on the calling thread. A cancelled task returns
     * without calling back. A failed delete is reported as not mounted when the volume path is
     * gone, and as delete failed otherwise.
     */
    private class DeleteFileJob extends BaseFileJob {
        private FileItem file;
        private final AdvancedAsyncTask<? extends Object, ? extends Object, ? extends Object> task;

        public DeleteFileJob(FileItem file, ResultCallback<FileItem> callback, AdvancedAsyncTask<? extends Object, ? extends Object, ? extends Object> task) {
            super(callback);
            this.file = file;
            this.task = task;
        }

        @Override
        public void execute() {
            Timber.d("FenneDexDeleteFileJob execute, fileMetadata:%s ", file.getUri());
            if (task.isCancelled()) {
                return;
            }
            if (!isConnected()) {
                Timber.d("FenneDexDeleteFileJob Error:deleteFile Device not mounted fileMetadata:%s ", file.getUri());
                callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
                return;
            }
            Timber.d("Fetching document file");
            boolean deleted = trySafFileDelete(file);

            if (task.isCancelled()) {
                return;
            }
            if (deleted) {
                callback.onSuccess(file);
            } else {
                Timber.d("FenneDexDeleteFileJob Error:result false %s", file.getUri());
                if (!hasVolumeId()) {
                    callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
                } else {
                    callback.onError(ErrorFactory.getInstance().getDeleteFailed(null));
                }
            }
        }
    }

    /**
     * Moves by copying and then deleting. Copy errors go straight to the callback. After a copy, a
     * folder, or a file whose source and destination share a path, succeeds without any deletion;
     * any other file has its source deleted before success is reported. The copy job runs
     * synchronously, so the delete follows on the same thread.
     */
    private class MoveFileJob extends BaseFileJob {
        private final FileItem source;
        private final FileItem destination;
        private final AdvancedAsyncTask<? extends Object, ? extends Object, ? extends Object> task;
        private final OperationType operation;
        private final ProgressListener2 progress;
        private final AppCompatActivity activity;

        public MoveFileJob(AdvancedAsyncTask<? extends Object, ? extends Object, ? extends Object> task, FileItem source, FileItem destination, ResultCallback<FileItem> callback, OperationType operationType, ProgressListener2 progress, AppCompatActivity activity) {
            super(callback);
            this.source = source;
            this.destination = destination;
            this.task = task;
            this.operation = operationType;
            this.progress = progress;
            this.activity = activity;
        }

        @Override
        public void execute() {
            // copy to the new location
            copyFile(task, source, destination, new ResultCallback<FileItem>() {

                @Override
                public void onError(TreeNode e) {
                    Timber.d("FenneDex move file failed original :%s destination : %s error message :%s",
                            source.getUri(), destination.getUri(), e.getMessage());
                    callback.onError(e);
                }

                @Override
                public void onSuccess(FileItem result) {
                    if (task.isCancelled()) {
                        return;
                    }
                    if (source.getType() == FileCategory.FOLDER) {
                        callback.onSuccess(result);
                    } else if (BackupFileManager.getInstance().isSamePath(source, destination, "")) {
                        callback.onSuccess(result);
                    } else {
                        // delete the file from the source location
                        deleteFile(task, source, new ResultCallback<FileItem>() {
                            @Override
                            public void onError(TreeNode e) {
                                Timber.d("FenneDex delete file failed during move, original :%s destination : %s error message :%s",
                                        source.getUri(), destination.getUri(), e.getMessage());
                                callback.onError(e);
                            }

                            @Override
                            public void onSuccess(FileItem deleted) {
                                callback.onSuccess(result);
                            }
                        }, activity);
                    }
                }

            }, operation, progress, activity);
        }
    }

    /**
     * Does no work and only reports its item as success; testWritePermissions queues it so the
     * caller is answered once access is granted.
     */
    private class ImmediateFileJob extends BaseFileJob {
        private final FileItem file;

        public ImmediateFileJob(FileItem file, ResultCallback<FileItem> callback) {
            super(callback);
            this.file = file;
        }

        @Override
        public void execute() {
            callback.onSuccess(file);
        }
    }
}
