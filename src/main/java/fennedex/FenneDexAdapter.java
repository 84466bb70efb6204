/*
 * Mounts the first USB mass storage device found through libaums and exposes its first partition
 * as a storage source whose URIs use the fennedex scheme. A login stores its callback and path,
 * then findAndMount either mounts at once or asks for USB permission; the answer reaches
 * handleUsbBroadcast, which calls initAndMount, and onDeviceMounted answers the stored callback
 * once and clears it. Every file operation first checks isConnected and then resolves the item's
 * URI path by walking from the root one segment at a time in findFileByUri. Copies in both
 * directions go through copyStream, which reports progress and stops when the task is cancelled.
 * File URIs handed to other apps point at a local HTTP server that serves the mounted root.
 */
package fennedex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.core.fennedex.UsbFileHttpServerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import album.FileItem;
import album.Span;
import album.SpanResult;
import album.UserInfo;
import app.files.ErrorFactory;
import app.permission.StorageManager2;
import app.backup2.BackupFileManager;
import app.browse.TreeNode;
import app.tasks.CloudProvider;
import app.tasks.StorageBackend;
import base.AppException;
import files.DownloadOptions;
import files.ResultCallback;
import g3.ProgressListener2;
import model.FileAction;
import model.OperationType;
import net.sjava.advancedasynctask.AdvancedAsyncTask;
import org.apache.commons.io.IOUtils;
import model.FileCategory;
import model.LockState;
import model.StorageLocation;
import result.LoginResult2;
import results.DownloadResult;
import timber.log.Timber;

/**
 * The USB dual drive read through libaums, used below API 24 and whenever the system has not
 * mounted the drive for FenneDexAdapter2. Mount state is static, so every instance shares the
 * device, its file system and the pending login callback.
 */
public class FenneDexAdapter implements CloudProvider, StorageBackend {

    /**
     * Action of the permission broadcast; findAndMount restricts it to this package, and
     * handleUsbBroadcast matches incoming intents against it.
     */
    private static final String ACTION_USB_PERMISSION = "com.valtalix.mz.backend.core.FenneDexAdapter.USB_PERMISSION";

    /**
     * Set by findAndMount and cleared on detach; isConnected is true only while both this and
     * rootDirectory are set.
     */
    public static UsbMassStorageDevice currentDevice;
    /**
     * Lock state of a password-protected drive; the unlock screen sets UNLOCKED.
     */
    public static LockState ssdDevice;
    /**
     * Set together with rootDirectory in initAndMount and cleared with it on detach.
     */
    private static FileSystem fileSystem;
    private static UsbFile rootDirectory;
    /**
     * Pending login answer. Each path that answers it sets it to null, so a mount that finishes
     * with no login waiting sends the MEDIA_MOUNTED broadcast instead.
     */
    private static ResultCallback<LoginResult2> mountCallback;
    /**
     * Path given to login; it goes into the success result and into the path-specific errors, and
     * is cleared together with the callback.
     */
    private static String devicePath;

    @Override
    public String getScheme() {
        return StorageLocation.FENNEDEX.getScheme();
    }

    /**
     * Mounted means a root directory was resolved on a device that is still attached.
     */
    @Override
    public boolean isConnected() {
        return currentDevice != null && rootDirectory != null;
    }

    @Override
    public boolean isWritable() {
        // Answers true even with no drive mounted; each write operation checks isConnected on its
        // own.
        return true;
    }

    /**
     * Left empty because the USB permission answer arrives as a broadcast, not as an activity
     * result.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent intent) {
    }

    @Override
    public void login(String path, Activity activity, StorageLocation location, ResultCallback<LoginResult2> callback) {
        // Stored before mounting, because the mount may complete later, from handleUsbBroadcast
        // after the user grants permission.
        mountCallback = callback;
        devicePath = path;
        // The activity and location arguments are not used; mounting runs with the application
        // context.
        findAndMount(BaseApp.getAppContext(), null);
    }

    /**
     * Only the first mass storage device found is used. Without permission the mount waits for
     * the USB_PERMISSION broadcast, which reaches handleUsbBroadcast.
     */
    private void findAndMount(Context context, Intent preferablyIntent) {
        try {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            UsbMassStorageDevice[] storageDevices = UsbMassStorageDevice.getMassStorageDevices(context);
            // No drive at all: a waiting login fails with device-not-detected when it has a path,
            // otherwise with the generic not-mounted error.
            if (storageDevices.length == 0) {
                notifyNoDevice();
                return;
            }
            // The previous device is closed before the reference is replaced.
            if (currentDevice != null) currentDevice.close();
            // With two drives attached, only storageDevices[0] is taken.
            currentDevice = storageDevices[0];
            UsbDevice device = null;
            // The device found here only serves as a presence check; the permission test below is
            // made on currentDevice's own UsbDevice.
            if (preferablyIntent != null) {
                device = preferablyIntent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            } else {
                HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                if (!deviceList.isEmpty()) {
                    device = deviceList.values().iterator().next();
                }
            }
            // Both conditions must hold: some USB device was seen and the app already holds
            // permission for currentDevice. Otherwise permission is requested.
            if (device != null && usbManager.hasPermission(currentDevice.getUsbDevice())) {
                initAndMount(context);
            } else {
                Intent permission = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
                // From Android 12 a PendingIntent must declare its mutability; FLAG_MUTABLE lets
                // the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to the broadcast.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                // Returns at once; the user's answer arrives later as the ACTION_USB_PERMISSION
                // broadcast.
                usbManager.requestPermission(currentDevice.getUsbDevice(), PendingIntent.getBroadcast(context, 0, permission, flags));
            }
        } catch (SecurityException e) {
            // Only logged; mountCallback stays set.
            Timber.e(e, e.getMessage());
        }
    }

    private void initAndMount(Context context) {
        try {
            if (currentDevice != null) {
                // init must run before getPartitions, which is read straight after it.
                currentDevice.init();
                if (currentDevice.getPartitions().isEmpty()) {
                    Timber.d("Can't mount device. There are no found partitions");
                    notifyUnsupported();
                } else {
                    // Only the first partition is mounted.
                    fileSystem = currentDevice.getPartitions().get(0).getFileSystem();
                    // Once rootDirectory is set, isConnected turns true.
                    rootDirectory = fileSystem.getRootDirectory();
                    onDeviceMounted(context);
                }
            } else {
                Timber.d("Can't mount device. No device was found");
                notifyUnsupported();
            }
        } catch (Exception e) {
            // Any failure from init or from reading the file system is reported to a waiting login
            // as device-not-mounted.
            Timber.e(e, e.getMessage());
            if (mountCallback != null) {
                mountCallback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
                mountCallback = null;
            }
        }
    }

    private void notifyUnsupported() {
        if (mountCallback != null) {
            // With a login path, the error carries that path and the FENNEDEX location so the
            // caller can tell which drive failed.
            mountCallback.onError(devicePath == null ? ErrorFactory.getInstance().getDriveNotSupported()
                    : new AppException(BaseApp.getAppContext().getString(R.string.error_drive_not_supported), devicePath, StorageLocation.FENNEDEX));
            mountCallback = null;
            devicePath = null;
        }
    }

    private void notifyNoDevice() {
        if (mountCallback != null) {
            mountCallback.onError(devicePath == null ? ErrorFactory.getInstance().getDeviceNotMounted()
                    : new AppException(BaseApp.getAppContext().getString(R.string.error_device_not_detected), devicePath, StorageLocation.FENNEDEX));
            mountCallback = null;
            devicePath = null;
        }
    }

    /**
     * Hands the root to the local HTTP server before starting it, then answers a waiting login;
     * an automatic mount is announced with the MEDIA_MOUNTED broadcast instead.
     */
    private void onDeviceMounted(Context context) {
        // The root is set before the service starts, so the server has it when it begins serving.
        UsbFileHttpServerService.setRoot(rootDirectory);
        context.startService(new Intent(context, UsbFileHttpServerService.class));
        if (mountCallback != null) {
            // The success result carries the login path and a fixed user info.
            mountCallback.onSuccess(new LoginResult2(devicePath, StorageLocation.FENNEDEX, new UserInfo("FenneDex", "FenneDex", null)));
            mountCallback = null;
            devicePath = null;
        } else {
            // Mount finished with no login waiting, as after a permission grant that no login
            // started, so other components learn of it by broadcast.
            Intent mounted = new Intent(FenneDexAdapter2.ACTION_FENNEDEX_ADAPTER_MEDIA_MOUNTED);
            mounted.setPackage(context.getPackageName());
            context.sendBroadcast(mounted);
        }
    }

    private void onDeviceUnmounted(Context context) {
        // The HTTP server is stopped because the root it served is gone.
        context.stopService(new Intent(context, UsbFileHttpServerService.class));
        StorageManager2.getInstance().recreateFenneDexAdapter();
    }

    /**
     * USB broadcasts routed here by FenneDexReceiver: a granted permission mounts the drive, a
     * detach tears the mount down and looks for another drive.
     */
    public void handleUsbBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_USB_PERMISSION.equals(action)) {
            // A grant whose intent carries no EXTRA_DEVICE does nothing. A refusal fails a waiting
            // login with the not-supported error.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    && intent.getParcelableExtra(UsbManager.EXTRA_DEVICE) != null) {
                initAndMount(context);
            } else if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                notifyUnsupported();
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)
                || "com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_RELEASE".equals(action)) {
            // DEVICE_DETACHED tears down only when the detached device is the mounted one; the
            // release action tears down whatever is mounted.
            if (currentDevice != null && (!UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)
                    || currentDevice.getUsbDevice().equals(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)))) {
                // All mount fields are cleared, so isConnected reads false from here on.
                currentDevice.close();
                currentDevice = null;
                rootDirectory = null;
                fileSystem = null;
                // Listeners get the detach broadcast before the server is stopped and the adapter
                // is recreated.
                Intent detached = new Intent(FenneDexAdapter2.ACTION_USB_DEVICE_DETACHED);
                detached.setPackage(context.getPackageName());
                context.sendBroadcast(detached);
                onDeviceUnmounted(context);
            }
        }
    }

    @Override
    public void listFiles(FileItem folder, ResultCallback callback) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
            return;
        }
        // Resolved from the root by path segments; any missing segment gives null here.
        UsbFile usbFile = findFileByUri(folder.getUri());
        if (usbFile == null) {
            callback.onError(ErrorFactory.getInstance().getFileNotFound());
            return;
        }
        if (!usbFile.isDirectory()) {
            callback.onError(ErrorFactory.getInstance().getNotADirectory());
            return;
        }
        try {
            List<FileItem> items = new ArrayList<>();
            for (UsbFile child : usbFile.listFiles()) {
                // Child URIs are the parent's path plus the entry name: fennedex:/Photos/x.jpg.
                Uri uri = new Uri.Builder().scheme(getScheme()).path(folder.getUri().getPath()).appendPath(child.getName()).build();
                // Each item keeps the UsbFile it was listed from next to its URI.
                items.add(new FileItem(uri, child));
            }
            callback.onSuccess(items);
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            // An IOException from listing reports listingFailed, and no partial list is delivered.
            callback.onError(ErrorFactory.getInstance().listingFailed());
        }
    }

    /**
     * The folder itself, then every entry under it, each folder ahead of what it holds.
     */
    @Override
    public List<FileItem> listAllFiles(FileItem folder) {
        // There is no isConnected check. With no mount, findFileByUri returns null and the result
        // holds only the folder itself.
        List<FileItem> items = new ArrayList<>();
        items.add(folder);
        UsbFile usbFile = findFileByUri(folder.getUri());
        try {
            if (usbFile != null && usbFile.isDirectory()) addEntries(usbFile, folder.getUri(), items);
        } catch (IOException e) {
            // Entries collected before the IOException are kept and returned.
            Timber.e(e, e.getMessage());
        }
        return items;
    }

    /**
     * Depth-first. For a folder A that holds B/c.jpg and d.jpg, the order after A is A/B,
     * A/B/c.jpg, A/d.jpg, following the order listFiles returns.
     */
    private void addEntries(UsbFile folder, Uri folderUri, List<FileItem> items) throws IOException {
        for (UsbFile child : folder.listFiles()) {
            Uri uri = new Uri.Builder().scheme(getScheme()).path(folderUri.getPath()).appendPath(child.getName()).build();
            items.add(new FileItem(uri, child));
            if (child.isDirectory()) addEntries(child, uri, items);
        }
    }

    /**
     * An existing folder of that name is an error only for a new folder; a copy or move goes into it.
     */
    @Override
    public void createFolder(FileItem parent, String name, ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity activity, FileAction action) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
            return;
        }
        UsbFile folder = findFileByUri(parent.getUri());
        // A missing parent and a parent that is a file give the same error.
        if (folder == null || !folder.isDirectory()) {
            callback.onError(ErrorFactory.getInstance().destinationNotFolder());
            return;
        }
        try {
            // A lookup by exact name in the parent decides whether a new folder is made.
            UsbFile created = folder.search(name);
            if (created != null && action == FileAction.NEW_FOLDER) {
                callback.onError(ErrorFactory.getInstance().alreadyExists());
                return;
            }
            if (created == null) created = folder.createDirectory(name);
            // The URI uses the name of the entry found or created, not the requested name.
            Uri uri = new Uri.Builder().scheme(getScheme()).path(parent.getUri().getPath()).appendPath(created.getName()).build();
            callback.onSuccess(new FileItem(uri, created));
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            callback.onError(ErrorFactory.getInstance().createFolderFailed());
        }
    }

    @Override
    public boolean isFile(FileItem item) {
        // Decided from the item's category alone; the drive is not consulted.
        return item.getType() != FileCategory.FOLDER;
    }

    @Override
    public InputStream openInputStream(FileItem item) {
        UsbFile usbFile = findFileByUri(item.getUri());
        // Null for a missing path or a folder; the caller owns the stream and closes it.
        return usbFile == null || usbFile.isDirectory() ? null : new UsbFileInputStream(usbFile);
    }

    /**
     * Files are handed out through the local HTTP server that serves the drive's root.
     */
    @Override
    public void getUsableFileUri(String id, FileItem item, ResultCallback<DownloadResult> callback) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
            return;
        }
        Uri uri = new Uri.Builder().scheme("http").encodedAuthority("localhost:8989").path(item.getUri().getPath()).build();
        callback.onSuccess(new DownloadResult(id, item, uri));
    }

    @Override
    public void getMemoryInformation(String id, ResultCallback<SpanResult> callback) {
        if (!isConnected()) {
            callback.onError(new AppException(BaseApp.getAppContext().getString(R.string.error_device_not_detected), id));
            return;
        }
        // A span of occupied and total bytes, both read from the mounted file system.
        callback.onSuccess(new SpanResult(id, new Span(fileSystem.getOccupiedSpace(), fileSystem.getCapacity())));
    }

    /**
     * Free bytes on the mounted drive; 0 when nothing is mounted or the drive is full.
     */
    public long getFreeSpace() {
        if (!isConnected()) return 0L;
        long occupied = fileSystem.getOccupiedSpace();
        long capacity = fileSystem.getCapacity();
        // A guard for odd readings. For example, capacity 100 with occupied 120 gives 0 rather
        // than -20.
        return capacity > occupied ? capacity - occupied : 0L;
    }

    /**
     * Copies a drive file into a file of this device; a cancel removes the partial copy.
     */
    @Override
    public void downloadFile(AdvancedAsyncTask task, FileItem item, File file, ProgressListener2 progressListener, ResultCallback<FileItem> callback) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
            return;
        }
        UsbFile original = findFileByUri(item.getUri());
        if (original == null || original.isDirectory()) {
            callback.onError(ErrorFactory.getInstance().getFileNotFound());
            return;
        }
        // Try-with-resources closes both streams before the cancel check below, so the partial
        // file is already closed when it is deleted.
        try (InputStream in = new UsbFileInputStream(original); OutputStream out = new FileOutputStream(file)) {
            copyStream(in, out, original.getLength(), progressListener, task);
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            callback.onError(ErrorFactory.getInstance().copyFailed());
            return;
        }
        // copyStream stops early on cancel without throwing, so the cancel is detected here.
        if (task.isCancelled()) {
            file.delete();
            callback.onError(ErrorFactory.getInstance().canceledError());
        } else {
            callback.onSuccess(item);
        }
    }

    /**
     * A move off the drive: the file is copied through this device to the destination's source,
     * and the original on the drive is deleted only once that upload succeeded.
     */
    @Override
    public void transferFile(AdvancedAsyncTask task, androidx.appcompat.app.AppCompatActivity activity, FileItem src, FileItem dest, DownloadOptions options, File file,
                             ProgressListener2 progressListener, ProgressListener2 progressListener2, ResultCallback<FileItem> loadCallback, OperationType operationType) {
        // The steps run in a chain: download to the local file, upload it to dest, then delete
        // src, and only then call loadCallback.onSuccess. A failure at any step goes to
        // loadCallback.onError and skips the later steps.
        downloadFile(task, src, file, progressListener, new ResultCallback<FileItem>() {
            @Override
            public void onSuccess(FileItem downloaded) {
                BackupFileManager.getInstance().restoreFromCache(task, options, src, dest, file, activity, progressListener2, new ResultCallback<FileItem>() {
                    @Override
                    public void onSuccess(FileItem uploaded) {
                        // deleteFile receives the same task; a failed delete reports an error even
                        // though the upload succeeded.
                        deleteFile(task, src, new ResultCallback<FileItem>() {
                            @Override
                            public void onSuccess(FileItem deleted) {
                                loadCallback.onSuccess(uploaded);
                            }

                            @Override
                            public void onError(TreeNode error) {
                                loadCallback.onError(error);
                            }
                        }, activity);
                    }

                    @Override
                    public void onError(TreeNode error) {
                        loadCallback.onError(error);
                    }
                }, operationType);
            }

            @Override
            public void onError(TreeNode error) {
                loadCallback.onError(error);
            }
        });
    }

    /**
     * Writes the stream into the destination folder under the item's name (or fileName); a file
     * of that name is written over, a folder of that name blocks the upload.
     */
    @Override
    public void uploadFile(AdvancedAsyncTask task, FileItem item, FileItem destination, String fileName, FileAction action, InputStream inputStream, long size,
                           ProgressListener2 progressListener, ResultCallback<FileItem> callback, OperationType operationType, androidx.appcompat.app.AppCompatActivity activity) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
            return;
        }
        // The check uses <=. For example, 100 free bytes and a size of 100 are refused.
        if (getFreeSpace() <= size) {
            callback.onError(ErrorFactory.getInstance().notEnoughSpace());
            return;
        }
        UsbFile folder = findFileByUri(destination.getUri());
        if (folder == null || !folder.isDirectory()) {
            callback.onError(ErrorFactory.getInstance().destinationNotFolder());
            return;
        }
        // Without fileName, the last segment of the source URI is used; for /Photos/a.jpg that is
        // a.jpg.
        String name = fileName != null ? fileName : item.getUri().getLastPathSegment();
        try {
            UsbFile target = folder.search(name);
            // An existing file is reused and overwritten rather than renamed.
            if (target == null) target = folder.createFile(name);
            if (target.isDirectory()) {
                callback.onError(ErrorFactory.getInstance().uploadError());
                return;
            }
            // the length is set first, which reserves the space before any data is written
            target.setLength(size);
            // The output stream is closed before the cancel check, so the delete acts on a closed
            // file.
            try (OutputStream out = new UsbFileOutputStream(target)) {
                copyStream(inputStream, out, size, progressListener, task);
            }
            if (task.isCancelled()) {
                target.delete();
                callback.onError(ErrorFactory.getInstance().canceledError());
                return;
            }
            Uri uri = new Uri.Builder().scheme(getScheme()).path(destination.getUri().getPath()).appendPath(target.getName()).build();
            callback.onSuccess(new FileItem(uri, target));
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            callback.onError(ErrorFactory.getInstance().uploadError());
        } finally {
            // Once the try is entered, the caller's stream is closed on success, cancel and error.
            // The early returns above leave it open.
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * A file that is already gone counts as deleted.
     */
    @Override
    public void deleteFile(AdvancedAsyncTask task, FileItem item, ResultCallback<FileItem> callback, androidx.appcompat.app.AppCompatActivity activity) {
        if (!isConnected()) {
            callback.onError(ErrorFactory.getInstance().getDeviceNotMounted());
            return;
        }
        UsbFile file = findFileByUri(item.getUri());
        try {
            // A null lookup skips the delete and still reports success with the same item.
            if (file != null) file.delete();
            callback.onSuccess(item);
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            // deleteFailed receives null here.
            callback.onError(ErrorFactory.getInstance().deleteFailed(null));
        }
    }

    private void copyStream(InputStream in, OutputStream out, long size, ProgressListener2 progressListener, AdvancedAsyncTask task) throws IOException {
        // Data moves in chunks of 64 KiB.
        byte[] buffer = new byte[64 * 1024];
        long written = 0;
        int length;
        // Cancel is checked before each read, so a cancel takes effect at the next chunk boundary.
        // Progress reports the running total against size; for a 150 KiB file the calls are 64,
        // 128 and 150 KiB.
        while (!task.isCancelled() && (length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
            written += length;
            if (progressListener != null) progressListener.onProgress(written, size);
        }
        // Flush also runs after a cancel, so the bytes already read reach the output.
        out.flush();
    }

    /**
     * "/" is the root; any other path is walked one segment at a time. A missing segment gives
     * null.
     */
    private UsbFile findFileByUri(Uri uri) {
        // With no mount the null root is returned. A URI with no path returns the root.
        UsbFile usbFile = rootDirectory;
        if (usbFile == null || uri.getPath() == null) return usbFile;
        try {
            // For /Photos/a.jpg the segments are Photos then a.jpg. The path "/" has no segments,
            // so the root is returned.
            for (String segment : uri.getPathSegments()) {
                usbFile = usbFile.search(segment);
                if (usbFile == null) return null;
            }
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            // A read failure partway through the walk counts as not found.
            return null;
        }
        return usbFile;
    }
}
