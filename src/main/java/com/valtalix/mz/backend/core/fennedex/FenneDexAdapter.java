/*
 * Exposes a USB mass-storage drive, read through libaums, as a storage and file-listing backend,
 * and reacts to USB permission, media-mounted and detach broadcasts. All mount state lives in
 * static fields, and a non-null rootDirectory is what counts as mounted. A mount runs from
 * requestMount or mountDevice through findAndMount, which either asks for USB permission (answered
 * later in onReceive) or goes straight to initAndMount and then onDeviceMounted. File operations
 * turn a fennedex URI into a UsbFile by walking its path segments from the root, and they do this
 * while holding BaseApp.initLock. They report through ResultCallback instead of throwing. A detach
 * closes the device, clears the shared fields and undoes what onDeviceMounted set up.
 */
package com.valtalix.mz.backend.core.fennedex;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import androidx.appcompat.app.AppCompatActivity;

import com.apptentive.android.sdk.Apptentive;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.github.mjdev.libaums.fs.UsbFileStreamFactory;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.b.ContentType;
import com.valtalix.mz.b.FileAction;
import com.valtalix.mz.b.StorageType;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.c.MetadataRepository;
import com.valtalix.mz.backend.core.b.TransferManager;
import com.valtalix.mz.backend.d.ContentUriResult;
import com.valtalix.mz.backend.d.ImageResolution;
import com.valtalix.mz.backend.d.MountedDevice;
import com.valtalix.mz.backend.d.OperationResult;
import com.valtalix.mz.backend.d.PathResult;
import com.valtalix.mz.backend.d.SizeInfo;
import com.valtalix.mz.backend.e.OperationParams;
import com.valtalix.mz.backend.e.ProgressListener;
import files.ResultCallback;
import com.valtalix.mz.backend.e.FileMetadata;
import com.valtalix.mz.backend.e.a.FileListingBackend;
import com.valtalix.mz.backend.e.a.StorageBackend;
import com.valtalix.mz.backend.f.FolderMetadata;
import com.valtalix.mz.backend.f.MemoryInfo;
import com.valtalix.mz.backend.f.MemoryInfoResult;
import com.valtalix.mz.backend.f.UsbFileMetadata;
import com.valtalix.mz.backend.f.DeviceInfo;
import com.valtalix.mz.backend.f.a.BackendError;
import com.valtalix.mz.backend.indexing.IndexingManager;
import com.valtalix.mz.backend.localytics.LocalyticsTracker;
import com.valtalix.mz.backend.localytics.a.MemoryDetailInfo;
import app.backup2.ContactsExporter;
import com.valtalix.mz.c.PathHelper;
import com.valtalix.mz.c.Preferences;
import com.valtalix.mz.c.UsbConfig;
import com.valtalix.mz.ui.e.DeviceFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Every field that describes the drive is static, so each instance of this class sees the same
 * mounted drive and the same pending mount callback. The backend methods and onReceive work on one
 * shared state.
 */
public class FenneDexAdapter extends BroadcastReceiver implements StorageBackend, FileListingBackend {


   /**
    * Canonical class name, put in front of several debug messages so they can be traced to this
    * adapter.
    */
   private final String logTag = FenneDexAdapter.class.getCanonicalName();
    /**
     * The first device that findAndMount found. It is set before permission is granted and before
     * init, so a non-null value does not mean the drive is mounted. Detach sets it back to null.
     */
    private static UsbMassStorageDevice massStorageDevice;
    /**
     * File system of the first partition. It is set together with rootDirectory and is read for
     * capacity, occupied space and the write chunk size.
     */
    private static FileSystem fileSystem;
    /**
     * Starting point of every path walk. isMounted tests only this field, so it must be set last
     * during a mount and cleared on detach.
     */
    private static UsbFile rootDirectory;
    /**
     * Callback of the mount request that is still waiting. onDeviceMounted, notifyUnsupported and
     * notifyNoDevice each answer it at most once and then null it. When it is null, a completed
     * mount is announced by broadcast instead.
     */
    private static ResultCallback<MountedDevice> mountCallback;
    /**
     * Name passed in through mountDevice. While it is set, mount errors are BackendErrors that
     * carry this name; otherwise the generic factory errors are used. requestMount clears it.
     */
    private static String unsupportedDeviceName;

    @Override
    public String getSchemeName() {
        // Scheme of every URI this adapter builds for paths on the drive, as used by
        // buildUriFromFile and buildDestinationUri.
        return "fennedex";
    }

    @Override
    public boolean supportsTrash() {
        return false;
    }

    @Override
    public boolean supportsCache() {
        return true;
    }

    @Override
    public long getCacheDuration() {
        return 3600000L; // 1 hour
    }


    @Override
    public boolean isMounted() {
        // The only mount test used by the operations below. initAndMount sets the field and detach
        // clears it.
        return (rootDirectory != null);
    }

    @Override
    public String getCacheKey(FileMetadata fileMetadata) {
        // The key is the decimal string of the full URI's hashCode, so equal URIs always produce
        // equal keys; for example a hash of -12345 gives the key "-12345".
        return String.valueOf(fileMetadata.getUri().toString().hashCode());
    }

    @Override
    public void listFiles(final FileMetadata fileMetadata, final ResultCallback callback) {
        Timber.d("listFiles");
        // The nested calls below lock BaseApp.initLock again on the same thread. This only works because
        // the lock is reentrant.
        BaseApp.initLock.lock();
        try {
            // An unmounted drive is reported through the callback as deviceNotConnected, and
            // nothing is thrown.
            if (!isMounted()) {
                Timber.d("FenneDexAdpter listFiles error device not mounted");
                callback.onError(ErrorFactory.getInstance().deviceNotConnected());
                return;
            }
            // fetchFiles2 takes initLock again, and so does each lookup it makes.
            fetchFiles2(fileMetadata, callback);

        } finally {
            BaseApp.initLock.unlock();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void requestMount(Intent intent, Context context, ResultCallback<MountedDevice> callback) {
        // The device comes from the USB intent extra. A missing extra takes the unsupported
        // branch.
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // The callback is stored before any check, so each notify method below can answer it.
        // Clearing the name makes those answers the generic factory errors.
        mountCallback = callback;
        unsupportedDeviceName = null;
        if (device != null && isSupportedDevice(device)) {
            findAndMount(context, intent);
        } else {
            notifyUnsupported();
        }
    }

    public boolean isSupportedDevice(UsbDevice device) {
        // The vendor id is formatted as unpadded hex, for example 4660 becomes "1234" and 0x0ABC
        // becomes "abc". A null device is rejected before the lookup.
        return device != null && isSupportedVendor(Integer.toHexString(device.getVendorId()));
    }
    public boolean isSupportedVendor(String vendor) {
        // The string is lowercased before the set lookup, so upper-case hex passed in from
        // elsewhere matches in the same way as Integer.toHexString output.
        return DeviceFilter.VENDOR_IDS.contains(vendor.toLowerCase());
    }

    private void findAndMount(Context context, final Intent preferablyIntent) {
        // Only SecurityException is caught here, and it is only logged. No callback is answered on
        // that path.
        try {
            UsbManager usbManager = (UsbManager) BaseApp.getContext().getSystemService(Context.USB_SERVICE);
            UsbMassStorageDevice[] storageDevices = UsbMassStorageDevice.getMassStorageDevices(BaseApp.getContext());
            // With no mass-storage device present, a waiting callback receives a no-device error
            // and nothing is mounted.
            if (storageDevices.length == 0) {
                notifyNoDevice();
                return;
            }
            // Only the first device found is ever used, however many drives are attached.
            massStorageDevice = storageDevices[0];
            UsbDevice device = null;
            // The device that gets mounted is storageDevices[0], so permission is checked on that
            // device below.
            if(preferablyIntent != null){
                device = preferablyIntent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            }else{
                // With no intent, the first entry of the manager's device list is used. Its order
                // is whatever the HashMap iteration gives, and the device is only a non-null gate
                // for the check below.
                HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                if (!deviceList.isEmpty()) {
                    Iterator<Map.Entry<String, UsbDevice>> iterator = deviceList.entrySet().iterator();
                    device = iterator.next().getValue();
                }
            }
            // Mounting goes ahead directly only when permission is already held. Otherwise the
            // result arrives later in onReceive, and this method returns without answering
            // mountCallback.
            if(device != null && usbManager.hasPermission(massStorageDevice.getUsbDevice())) {
                initAndMount(context);
            }else{
                // The broadcast uses the same custom action string that onReceive switches on,
                // with request code 0 and no flags.
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(BaseApp.getContext(), 0, new Intent("com.valtalix.mz.backend.core.FenneDexAdapter.USB_PERMISSION"), 0);
                usbManager.requestPermission(massStorageDevice.getUsbDevice(), mPermissionIntent);
            }
        } catch (SecurityException e) {
            Timber.e(e, e.getMessage());
        }
    }


    private void initAndMount(Context context) {
        try {
            if (massStorageDevice != null) {
                // init opens the device and reads its partition table. An IOException from it is
                // caught below and reported as unsupported.
                massStorageDevice.init();

                // A drive with no readable partition counts as unsupported, and rootDirectory is
                // left unchanged.
                if (massStorageDevice.getPartitions().isEmpty()) {
                    notifyUnsupported();
                    Timber.d("Can't mount device. There are no found partitions");
                } else {

                    // Only the first partition is mounted. Any other partitions are not reachable
                    // through this adapter.
                    fileSystem = massStorageDevice.getPartitions().get(0).getFileSystem();
                    Timber.d("Capacity: " + fileSystem.getCapacity());
                    Timber.d("Occupied Space: " + fileSystem.getOccupiedSpace());
                    Timber.d("Free Space: " + fileSystem.getFreeSpace());
                    // Setting rootDirectory is the moment isMounted turns true. It happens before
                    // onDeviceMounted, so the service and indexer started there find the drive
                    // mounted.
                    rootDirectory = fileSystem.getRootDirectory();
                    onDeviceMounted(context);
                }
            } else {
                notifyUnsupported();
                Timber.d("Can't mount device. No device was found");
            }
        } catch (IOException e) {
            // Failures while mounting are logged and reported to a waiting callback. rootDirectory
            // keeps whatever value it had.
            Timber.e(e, e.getMessage());
            notifyUnsupported();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            notifyUnsupported();
        }
    }

    private void notifyUnsupported(){
        // Without a waiting callback nothing is reported. In both branches the callback is dropped
        // after one answer, so a later failure cannot answer it twice.
        if(mountCallback != null){
            if(unsupportedDeviceName == null) {
                mountCallback.onError(ErrorFactory.getInstance().unsupportedDevice());
                Timber.d("Can't mount device. Device not supported");
                mountCallback = null;
            }else{
                // When a device name came from mountDevice, the error carries that name, the
                // drive-not-supported text and the FENNEDEX type, not the generic factory error.
                mountCallback.onError(new BackendError(BaseApp.getContext().getResources().getString(R.string.error_drive_not_supported), unsupportedDeviceName, StorageType.FENNEDEX));
                Timber.d("Can't mount device. Device not supported");
                unsupportedDeviceName = null;
                mountCallback = null;
            }
        }
    }

    private void notifyNoDevice(){
        // Same pattern as notifyUnsupported, but with the not-connected or device-not-detected
        // message.
        if(mountCallback != null){
            if(unsupportedDeviceName == null) {
                mountCallback.onError(ErrorFactory.getInstance().deviceNotConnected());
                Timber.d("Can't mount device. No device connected");
                mountCallback = null;
            }else{
                mountCallback.onError(new BackendError(BaseApp.getContext().getResources().getString(R.string.error_device_not_detected), unsupportedDeviceName, StorageType.FENNEDEX));
                Timber.d("Can't mount device. No device connected");
                unsupportedDeviceName = null;
                mountCallback = null;
            }
        }
    }


    private void onDeviceMounted(Context context) {
        // The root is handed to the HTTP service before the service is started.
        UsbFileHttpServerService.setRootDirectory(rootDirectory);
        context.startService(new Intent(context, UsbFileHttpServerService.class));
        // The device name stored here is cleared again in onDeviceUnmounted.
        Preferences.getInstance().setDeviceName(StorageType.FENNEDEX, massStorageDevice.getUsbDevice().getDeviceName());
        // Re-saves the repository's cached entries under FENNEDEX before indexing the drive.
        List<FileMetadata> cachedRootFiles = MetadataRepository.getInstance().getAll();
        MetadataRepository.getInstance().save(cachedRootFiles, StorageType.FENNEDEX);
        // Indexing starts only after the repository entries have been saved under FENNEDEX.
        IndexingManager.getInstance().index(StorageType.FENNEDEX);
        String description = "";
        // Manufacturer and product names need API 21. On older versions the description stays
        // empty and no description is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            description = massStorageDevice.getUsbDevice().getManufacturerName() + " " + massStorageDevice.getUsbDevice().getProductName();
            Preferences.getInstance().setDeviceDescription(StorageType.FENNEDEX, description);
        }
        // A mount someone asked for gets its success callback, carrying the name given to
        // mountDevice (null when it came through requestMount). A mount nobody asked for is
        // announced by broadcast, plus a feedback event if that is enabled.
        if (mountCallback != null) {
            mountCallback.onSuccess(new MountedDevice(unsupportedDeviceName, StorageType.FENNEDEX, new DeviceInfo(description, massStorageDevice.getUsbDevice().getDeviceName(), null)));
            mountCallback = null;
            unsupportedDeviceName = null;
        } else {
            context.sendBroadcast(new Intent("com.valtalix.mz.backend.core.FenneDexAdapter.action.MEDIA_MOUNTED"));
            if (Preferences.getInstance().isFeedbackEnabled()) {
                Apptentive.engage(BaseApp.getContext(), "event_dual_drive_plugged_in");
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // Actions other than the three below are ignored.
        switch (intent.getAction()) {
            case "com.valtalix.mz.backend.core.FenneDexAdapter.USB_PERMISSION":
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A grant with no device extra does nothing here. A denial answers the pending
                // mountCallback with an error.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (usbDevice != null) {
                        // launchApp runs before initAndMount, so the app can be brought forward
                        // while the drive is still being set up.
                        launchApp();
                        initAndMount(context);
                    }
                } else {
                    notifyUnsupported();
                }
                break;
            // A media-mounted broadcast only logs its path, unless no device is held and
            // auto-launch is on; then it starts a scan with no intent.
            case Intent.ACTION_MEDIA_MOUNTED:
                Uri uri = intent.getData();
                String mountedPath = uri.getPath();
                Timber.d(logTag + " mounted path %s", mountedPath);

                if(massStorageDevice == null && Preferences.getInstance().isAutoLaunch()){
                    findAndMount(context, null);
                }

                break;
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A detach intent without a device extra is ignored completely.
                if (device != null) {
                    if (massStorageDevice != null) {
                        // The device is closed and every shared field is set to null, which makes
                        // isMounted false before the detach broadcast goes out and the service is
                        // stopped.
                        massStorageDevice.close();
                        massStorageDevice = null;
                        rootDirectory = null;
                        fileSystem = null;
                        context.sendBroadcast(new Intent("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED"));
                        onDeviceUnmounted(context);
                    }
                    // A rescan runs after every detach, so a drive that is still attached gets
                    // mounted. When none is left, notifyNoDevice reports only if a callback is
                    // waiting.
                    findAndMount(context, intent);
                }
                break;
        }
    }

    private void launchApp() {
        // The launcher activity is started only when the app is in the foreground and auto-launch
        // is enabled.
        if(BaseApp.isInForeground() && Preferences.getInstance().isAutoLaunch()){
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.valtalix.mz", "com.valtalix.mz.ui.activity.SplashActivity");
            intent.setComponent(cn);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApp.getContext().startActivity(intent);
        }
    }

    private void fetchFiles2(final FileMetadata fileMetadata, ResultCallback callback) {
        BaseApp.initLock.lock();
        try {
            // Metadata that is not UsbFileMetadata skips the walk and lists the root itself.
            UsbFile usbFile = rootDirectory;
            if (fileMetadata instanceof  UsbFileMetadata) {
                List<String> paths = fileMetadata.getUri().getPathSegments();
                Timber.d(logTag + "fetchFiles() file is :%s", fileMetadata.getUri());
                // Each path segment is searched in the folder found so far. For example
                // fennedex:/Photos/Trip searches "Photos" in the root and then "Trip" inside it.
                for (String pathSegment : paths) {
                    Timber.d("pathSegment %s", pathSegment);
                    usbFile = usbFile.search(pathSegment);
                    // The first segment that is not found ends the listing with fileNotFound, and
                    // nothing is listed.
                    if (usbFile == null) {
                        callback.onError(ErrorFactory.getInstance().fileNotFound());
                        Timber.d(logTag + "fetchFiles() error file is null :%s", fileMetadata.getUri());
                        return;
                    }
                    Timber.d("file %s", usbFile.getName());
                }
            }

            // Only the direct children of the resolved folder are listed, not their subfolders.
            final List<FileMetadata> fileMetadataList = toMetadataList(fileMetadata, usbFile.listFiles());
            callback.onSuccess(fileMetadataList);

        } catch (IOException e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            callback.onError(new BackendError(e.getMessage()));
        } catch (OutOfMemoryError e) {
            System.gc();
            Timber.e(e, e.getMessage());
            callback.onError(ErrorFactory.getInstance().fileNotFound());
            return;
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            System.gc();
            callback.onError(ErrorFactory.getInstance().fileNotFound());
        } finally {
            BaseApp.initLock.unlock();
        }
    }

    private List<FileMetadata> toMetadataList(FileMetadata rootFileMetadata, UsbFile[] usbFiles) {
        List<FileMetadata> fileMetadataList = new ArrayList<>();
        // One metadata entry is made per child, in the order that listFiles returned them.
        for(UsbFile usbFile : toFileList(usbFiles)){
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme("fennedex");
            // Child URIs reuse the parent's path and add the entry name. For parent "/Photos" and
            // child "x.jpg" the result is fennedex:/Photos/x.jpg.
            uriBuilder.path(rootFileMetadata.getUri().getPath());
            uriBuilder.appendPath(usbFile.getName());
            fileMetadataList.add(new UsbFileMetadata(uriBuilder.build(), usbFile));
        }
        return fileMetadataList;
    }

    public InputStream openFileStream(FileMetadata fileMetadata) {
        InputStream inputStream  = null;
        try {
            // Any exception while resolving or opening is caught below, and null is returned
            // instead. Callers must check for null.
            UsbFile usbFile = findFileByUri(fileMetadata.getUri());
            inputStream = new UsbFileInputStream(usbFile);
        }catch (Exception e){
            Timber.e(e, e.getMessage());
        }
        return inputStream;
    }

    private List<UsbFile> toFileList(UsbFile[] usbFiles){
        // Copies the array into a list in the same order.
        List<UsbFile> usbFileList = new ArrayList<>();
        for (UsbFile usbFile : usbFiles){
            usbFileList.add(usbFile);
        }
        return usbFileList;
    }

    private void onDeviceUnmounted(Context context) {
        // Undoes what onDeviceMounted set up: the HTTP service, the FENNEDEX index and the stored
        // device name and description. It also clears the device id.
        context.stopService(new Intent(context, UsbFileHttpServerService.class));
        IndexingManager.getInstance().clear(StorageType.FENNEDEX);
        Preferences.getInstance().setDeviceDescription(StorageType.FENNEDEX, null);
        Preferences.getInstance().setDeviceName(StorageType.FENNEDEX, null);
        Preferences.getInstance().setDeviceId(StorageType.FENNEDEX, null);
    }

    @Override
    public Uri buildFenneDexUri(FileMetadata fileMetadata){
        // Video and audio get a fennedex-scheme URI. All other types get an http URI on
        // localhost.
        if(fileMetadata.getContentType() == ContentType.VIDEO  || fileMetadata.getContentType() == ContentType.AUDIO){
            return buildFenneDexUriInternal(fileMetadata);
        }
        return buildHttpUri(fileMetadata);
    }


    /**
     * Lookup table that maps each 4-bit value to its upper-case hex digit.
     */
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String randomHexString() {
        // Returns 32 upper-case hex characters built from 16 random bytes.
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // The mask turns a negative byte into 0..255 before the shifts. For example byte -89
            // becomes 167, 167 >>> 4 = 10 gives 'A' and 167 & 15 = 7 gives '7', so the pair is
            // "A7".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }

    private Uri buildHttpUri(final FileMetadata fileMetadata) {
        // prepare is called on the metadata before its path is read.
        fileMetadata.prepare();
        String publicAuth = randomHexString();
        String path =  fileMetadata.getUri().getPath();
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("http");
        uriBuilder.encodedAuthority("localhost:8989");
        uriBuilder.path(path);
        return uriBuilder.build();
    }

    @Override
    public Uri buildFenneDexUriInternal(final FileMetadata fileMetadata) {
        fileMetadata.prepare();
        String publicAuth = randomHexString();
        String path =  fileMetadata.getUri().getPath();
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("fennedex");
        uriBuilder.encodedAuthority("localhost:8989");
        uriBuilder.path(path);
        return uriBuilder.build();
    }

    @Override
    public boolean isShareable(final FileMetadata fileMetadata) {
        // No item on this drive is ever shareable.
        return false;
    }


    @Override
    public void getPathInfo(final String operationId, final FileMetadata fileMetadata, ResultCallback<PathResult> callback) {
        // The path result always carries the http form of the URI, whatever the content type.
        callback.onSuccess(new PathResult(operationId, fileMetadata, buildHttpUri(fileMetadata)));
    }

    @Override
    public void getStorageStatus(ResultCallback<Void> callback) {
        // This backend does not report a storage status; the callback always receives
        // notImplemented.
        callback.onError(ErrorFactory.getInstance().notImplemented());

    }

    @Override
    public void getSizeInfo(final String operationId, final FileMetadata fileMetadata, ResultCallback<SizeInfo> callback) {
        Timber.d("getSizeInfo");
        long size = 0;
        long dirCount = 0;
        long fileCount = 0;
        List<UsbFile> files;
        List<FileMetadata> fileMetadataList = new ArrayList<>();
        // The whole tree walk and all metadata building happen under initLock. The totals are
        // computed after the lock is released.
        BaseApp.initLock.lock();
        try {
            UsbFile usbFile = findFileByUri(fileMetadata.getUri());
            if (usbFile != null) {
                // Only a directory is walked. A plain file or a path that cannot be resolved
                // leaves the list empty, and 0/0/0 is reported as success.
                if (usbFile.isDirectory()) {
                    files = listFilesRecursive(usbFile);
                    for (UsbFile file : files) {
                        Uri uri = buildUriFromFile(file);
                        fileMetadataList.add(new UsbFileMetadata(uri, file));
                    }
                }
            }
        } finally {
            BaseApp.initLock.unlock();
        }
        for (FileMetadata innerFileMetadata : fileMetadataList) {
            size += innerFileMetadata.getSize();
            // The walk includes the starting folder itself. For folder A that holds file b of 10
            // bytes and an empty subfolder C, the list is [A, b, C], giving dirCount 2, fileCount
            // 1, and a size of 10 plus whatever getSize reports for A and C.
            if (innerFileMetadata.getContentType() == ContentType.FOLDER) {
                dirCount++;
            } else {
                fileCount++;
            }
        }
        SizeInfo sizeInfo = new SizeInfo(operationId, size, dirCount, fileCount);
        callback.onSuccess(sizeInfo);

    }

    @Override
    public void getImageResolution(final String operationId, final FileMetadata fileMetadata, final ResultCallback<ImageResolution> callback) {
        Timber.d("getImageResolution");
        long length = 0;
        long width = 0;
        long height = 0;
        // The length comes from the metadata and is reported even when the dimensions cannot be
        // read.
        length = fileMetadata.getSize();

        //ExifInterface can read from a stream only on API 24 (N) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            BaseApp.initLock.lock();
            InputStream stream = null;
            try {
                stream = openFileStream(fileMetadata);
                if (stream != null) {
                    ExifInterface exif = new ExifInterface(stream);
                    // getAttribute returns null for a missing tag, and Long.parseLong then throws.
                    // The catch below leaves that dimension at 0 and still reports success.
                    width = Long.parseLong(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                    height = Long.parseLong(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));

                }

            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            } finally {
                // The stream may be null here; closeQuietly accepts null.
                IOUtils.closeQuietly(stream);
                BaseApp.initLock.unlock();
            }

        }

        // The constructor takes height before width.
        ImageResolution imageResolution = new ImageResolution(operationId, length, height, width);
        callback.onSuccess(imageResolution);

    }

    @Override
    public List<FileMetadata> listAllChildren(final FileMetadata fileMetadata) {
        Timber.d("listAllChildren");
        // Builds the same pre-order list that getSizeInfo uses, with the starting folder first.
        // For a file or an unresolved path the list is empty.
        BaseApp.initLock.lock();
        List<FileMetadata> fileMetadataList;
        try {
            fileMetadataList = new ArrayList<>();
            UsbFile usbFile = findFileByUri(fileMetadata.getUri());
            if (usbFile != null) {
                if (usbFile.isDirectory()) {
                    List<UsbFile> usbFiles = listFilesRecursive(usbFile);
                    for (UsbFile file : usbFiles) {
                        Uri uri = buildUriFromFile(file);
                        fileMetadataList.add(new UsbFileMetadata(uri, file));
                    }
                }
            }
        } finally {
            BaseApp.initLock.unlock();
        }
        return fileMetadataList;

    }

    @Override
    public void copyFile(final AdvancedAsyncTask task, final FileMetadata fileMetadata, final FileMetadata destinationFileMetadata, final ResultCallback<FileMetadata> callback, final ProgressListener progressListener, AppCompatActivity activity) {
        Timber.d("copyFile");
        BaseApp.initLock.lock();
        try {
            // A task that is already cancelled returns without calling the callback at all.
            if (task.isCancelled()) {
                return;
            }
            if (!isMounted()) {
                Timber.d(logTag + "Error:copyFile Device not mounted fileMetadata:%s destinationFileMetadata:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
                callback.onError(ErrorFactory.getInstance().deviceNotConnected());
                return;
            } else if (fileMetadata != null && massStorageDevice != null) {
                final long freeSpace = getFreeSpace();
                // The free space must be strictly greater than the source size. With 100 bytes
                // free and a source of 100 bytes, the copy is refused with noSpace.
                if (freeSpace <= fileMetadata.getSize()) {
                    Timber.d(logTag + "Error:copyFile Space error fileMetadata:%s destinationFileMetadata:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
                    callback.onError(ErrorFactory.getInstance().noSpace());
                    return;
                }

            }

            UsbFile originalFile = findFileByUri(fileMetadata.getUri());
            if (originalFile == null) {
                Timber.d(logTag + "Error:copyFile original file is null fileMetadata:%s destinationFileMetadata:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
                callback.onError(ErrorFactory.getInstance().originalFileNotFound());
                return;
            }

            UsbFile destinationFolder = findFileByUri(destinationFileMetadata.getUri());
            if (destinationFolder == null || !destinationFolder.isDirectory()) {
                Timber.d(logTag + "Error:copyFile destination Folder null or not directory fileMetadata:%s destinationFileMetadata:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
                callback.onError(ErrorFactory.getInstance().destinationNotFolder());
                return;
            }

            final FileMetadata destinationActualFileMetadata;
            // A destination that is not FolderMetadata is replaced by metadata rebuilt from the
            // resolved folder, so the subfolder check and the URI building below work on the
            // drive's own path.
            if (!(destinationFileMetadata instanceof FolderMetadata)) {
                destinationActualFileMetadata = new UsbFileMetadata(buildUriFromFile(destinationFolder), destinationFolder);
            } else {
                destinationActualFileMetadata = destinationFileMetadata;
            }

            final Uri destUri = buildDestinationUri(fileMetadata, destinationActualFileMetadata);


            UsbFile copiedFile = null;
            try {
                // An IOException during the lookup is treated as "not present". Any other
                // exception stops the copy with unknownError.
                copiedFile = destinationFolder.search(destUri.getLastPathSegment());
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                callback.onError(ErrorFactory.getInstance().unknownError());
                Timber.e(e, e.getMessage());
                return;
            }
            // The subfolder check runs first. After it, an entry that already has the target name
            // counts as success, and nothing is copied or overwritten.
            if (PathHelper.getInstance().isSubfolder(destinationActualFileMetadata, fileMetadata)) {
                callback.onError(ErrorFactory.getInstance().isSubfolder());
                Timber.d(logTag + "Error:copyFile isSubfolder fileMetadata:%s destinationActualFileMetadata:%s", fileMetadata.getUri(), destinationActualFileMetadata.getUri());
            } else if (copiedFile != null) {
                callback.onSuccess(new UsbFileMetadata(buildUriFromFile(copiedFile), copiedFile));
            } else if (task.isCancelled()) {
                Timber.d(logTag + "Error:copyFile asyncTask cancelled fileMetadata:%s destinationActualFileMetadata:%s", fileMetadata.getUri(), destinationActualFileMetadata.getUri());
                callback.onError(ErrorFactory.getInstance().unknownError());
            } else if (originalFile.isDirectory()) {
                createFileOrFolder(destinationActualFileMetadata, fileMetadata.getUri().getLastPathSegment(), new ResultCallback<FileMetadata>() {
                    @Override
                    public void onSuccess(FileMetadata newFolder) {
                        // The created folder is looked up again by destUri so the result holds the
                        // live UsbFile.
                        callback.onSuccess(new UsbFileMetadata(destUri, findFileByUri(destUri)));
                    }

                    @Override
                    public void onError(BackendError error) {
                        Timber.d(logTag + "Error:copyFile error crarting directory fileMetadata:%s destinationActualFileMetadata:%s", fileMetadata.getUri().getLastPathSegment(), destinationActualFileMetadata.getUri());
                        callback.onError(error);
                    }
                }, activity, FileAction.COPY_TO);
            } else {
                try {
                    // The destination file is created before the transfer starts. A cancelled
                    // transfer deletes it inside transferFile and is reported as an error
                    // below.
                    UsbFile destinationFile = destinationFolder.createFile(fileMetadata.getUri().getLastPathSegment());
                    transferFile(originalFile, destinationFile, progressListener, task);
                    if (task.isCancelled()) {
                        callback.onError(ErrorFactory.getInstance().unknownError());
                    } else {
                        callback.onSuccess(new UsbFileMetadata(destUri, destinationFile));
                    }
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    callback.onError(ErrorFactory.getInstance().unknownError());
                }
            }
        } finally {
            BaseApp.initLock.unlock();
        }
    }

    @Override
    public void createFileOrFolder(final FileMetadata fileMetadata, String fileName, ResultCallback<FileMetadata> callback, AppCompatActivity activity, final FileAction fileAction) {
        Timber.d("createFile");
        BaseApp.initLock.lock();

        try {
            if (!isMounted()) {
                Timber.d(logTag + "Error:createFile Device not mounted fileMetadata:%s fileName:%s", fileMetadata.getUri(), fileName);
                callback.onError(ErrorFactory.getInstance().deviceNotConnected());
                return;
            } else if (fileMetadata != null && massStorageDevice != null) {
                final long freeSpace = getFreeSpace();
                if (freeSpace <= fileMetadata.getSize()) {
                    Timber.d(logTag + "Error:createFile Space error fileMetadata:%s fileName:%s", fileMetadata.getUri(), fileName);
                    callback.onError(ErrorFactory.getInstance().noSpace());
                    return;
                }
            }

            UsbFile parentFolder = findFileByUri(fileMetadata.getUri());
            if (parentFolder == null) {
                Timber.d(logTag + "Error:createFile parentFolder is null fileMetadata:%s fileName:%s", fileMetadata.getUri(), fileName);
                callback.onError(ErrorFactory.getInstance().originalFileNotFound());
                return;
            }

            // The child URI is built from the folder's path as rebuilt from the drive, not from
            // the URI the caller passed in.
            final Uri fileUri = PathHelper.getInstance().resolveChildUri(buildUriFromFile(parentFolder), fileName);
            UsbFile newFolder = null;
            try {
                newFolder = parentFolder.search(fileUri.getLastPathSegment());
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            }
            // An existing entry is an error only for NEW_FOLDER. Other actions, such as COPY_TO
            // from copyFile, receive the existing entry as success.
            if (newFolder != null) {
                if (fileAction == FileAction.NEW_FOLDER) {
                    callback.onError(ErrorFactory.getInstance().alreadyExists());
                } else {
                    callback.onSuccess(new UsbFileMetadata(buildUriFromFile(newFolder), newFolder));
                }
                return;
            }
            try {
                UsbFile newUsbFolder = parentFolder.createDirectory(fileName);
                callback.onSuccess(new UsbFileMetadata(fileUri, newUsbFolder));

                // The analytics event is sent after the success callback, and only for a folder
                // the user created.
                if(fileAction == FileAction.NEW_FOLDER){
                    LocalyticsTracker localyticsTracker = LocalyticsTracker.getInstance();
                    localyticsTracker.trackEvent(localyticsTracker.getEventName(StorageType.FENNEDEX));
                }

            } catch (IOException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().createFolderFailed());
            }


        } finally {
            BaseApp.initLock.unlock();
        }
    }


    @Override
    public void getUsableFileUri(String operationId, FileMetadata fileMetadata, ResultCallback<ContentUriResult> callback) {
        Timber.d("getUsableFileUri");
        // Documents, images and apps are copied to a local cache file and handed out as a file
        // URI. Every other type, including a null content type, gets the localhost http URI.
        if (fileMetadata.getContentType() != null &&
                (fileMetadata.getContentType().equals(ContentType.DOCUMENTS) || fileMetadata.getContentType().equals(ContentType.IMAGE) || fileMetadata.getContentType().equals(ContentType.APPS))) {
            BaseApp.initLock.lock();
            try {
                final File tempFile = PathHelper.getInstance().getCacheFile(FenneDexAdapter.this, fileMetadata);
                if (tempFile.exists() && tempFile.length() > 0) {
                    // A cached copy is reused only when its length matches the size in the
                    // metadata. For example a 2048-byte cache for a 2048-byte file is reused,
                    // while a 1024-byte cache is deleted and copied again. An empty cache file is
                    // never reused.
                    if (tempFile.length() == fileMetadata.getSize()) {
                        callback.onSuccess(new ContentUriResult(operationId, fileMetadata, Uri.fromFile(tempFile)));
                        return;
                    } else {
                        tempFile.delete();
                    }

                }

                UsbFile originalFile = findFileByUri(fileMetadata.getUri());
                if (originalFile == null) {
                    Timber.d(logTag + "Error:getUsableFileUri originalFile is null fileMetadata:%s", fileMetadata.getUri());
                    callback.onError(ErrorFactory.getInstance().fileOperationFailed(operationId));
                    return;
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(tempFile);
                    // The whole file is read into the cache before success is reported. A failure
                    // part way through leaves a partial cache file, which the length check rejects
                    // next time.
                    readFileToStream(originalFile, fos);
                    callback.onSuccess(new ContentUriResult(operationId, fileMetadata, Uri.fromFile(tempFile)));
                } catch (IOException e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    callback.onError(ErrorFactory.getInstance().fileOperationFailed(operationId));

                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    callback.onError(ErrorFactory.getInstance().fileOperationFailed(operationId));

                } finally {
                    IOUtils.closeQuietly(fos);
                }
            } finally {
                BaseApp.initLock.unlock();
            }


        } else {
            callback.onSuccess(new ContentUriResult(operationId, fileMetadata, buildHttpUri(fileMetadata)));
        }

    }


    @Override
    public void renameFile(FileMetadata fileMetadata, String newName, ResultCallback<FileMetadata> callback, AppCompatActivity activity) {
        Timber.d("renameFile");
        BaseApp.initLock.lock();
        try {
            if (!isMounted()) {
                Timber.d(logTag + "Error:renameFile Device not mounted fileMetadata:%s fileName:%s", fileMetadata.getUri(), newName);
                callback.onError(ErrorFactory.getInstance().deviceNotConnected());
                return;
            }

            UsbFile originalFile = findFileByUri(fileMetadata.getUri());
            if (originalFile == null) {
                Timber.d(logTag + "Error:renameFile originalFile null fileMetadata:%s fileName:%s", fileMetadata.getUri(), newName);
                callback.onError(ErrorFactory.getInstance().originalFileNotFound());
                return;
            }
            // The new URI is used both for the sibling lookup and for the new name.
            final Uri uri = PathHelper.getInstance().renameUri(fileMetadata.getUri(), newName);
            UsbFile renamedFile = null;
            try {
                // The lookup runs in the original's parent, so only a sibling with the new name
                // blocks the rename.
                renamedFile = originalFile.getParent().search(uri.getLastPathSegment());
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            }
            if (renamedFile != null) {
                Timber.d(logTag + "Error:renameFile renamedFile alredy exists fileMetadata:%s fileName:%s", fileMetadata.getUri(), newName);
                callback.onError(ErrorFactory.getInstance().alreadyExists());
                return;
            }
            try {
                originalFile.setName(uri.getLastPathSegment());
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().renameFailed(null));
                return;
            }
            callback.onSuccess(new UsbFileMetadata(uri, originalFile));
        } finally {
            BaseApp.initLock.unlock();
        }
    }

    @Override
    public void uploadFile(final AdvancedAsyncTask task, final File file, final FileMetadata fileMetadata, final FileMetadata destinationFileMetadata, final String destFileName, final FileAction fileAction, final InputStream inputStream, final long size, final ProgressListener progressListener, final ResultCallback<FileMetadata> callback, AppCompatActivity activity) {
        Timber.d("uploadFile");
        BaseApp.initLock.lock();
        try {
            // A cancelled task returns silently. The free-space check uses the source metadata's
            // size, not the size parameter.
            if (task.isCancelled()) {
                return;
            } else if (!isMounted()) {
                Timber.d(logTag + "Error:uploadFile device not mounted fileMetadata:%s destination:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
                callback.onError(ErrorFactory.getInstance().deviceNotConnected());
                return;
            } else if (fileMetadata != null && massStorageDevice != null) {
                final long freeSpace = getFreeSpace();
                if (freeSpace <= fileMetadata.getSize()) {
                    Timber.d(logTag + "Error:uploadFile space error fileMetadata:%s destination:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
                    callback.onError(ErrorFactory.getInstance().noSpace());
                    return;
                }
            }

            UsbFile destinationFolder = findFileByUri(destinationFileMetadata.getUri());
            if (destinationFolder == null || !destinationFolder.isDirectory()) {
                Timber.d(logTag + "Error:uploadFile destinationFolder is null or destination not directory fileMetadata:%s destination:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
                callback.onError(ErrorFactory.getInstance().destinationNotFolder());
                return;
            }
            final FileMetadata destinationActualFileMetadata;
            if (!(destinationFileMetadata instanceof FolderMetadata)) {
                destinationActualFileMetadata = new UsbFileMetadata(buildUriFromFile(destinationFolder), destinationFolder);
            } else {
                destinationActualFileMetadata = destinationFileMetadata;
            }
            // The target path is resolved from the source and destination URIs, so an existing
            // file can be reused instead of creating a new one.
            UsbFile destinationFile = findFileByUri(PathHelper.getInstance().resolveUri(fileMetadata.getUri(), destinationActualFileMetadata.getUri()));
            if (destinationFile != null) {
                // This one file name is always deleted and created again, and then always
                // rewritten below, even when its length already matches.
                if (destinationFile.getName().equalsIgnoreCase(".sandisk_backup_mapper.txt")) {
                    try {
                        destinationFile.delete();
                        destinationFile = destinationFolder.createFile(fileMetadata.getUri().getLastPathSegment());
                    } catch (Exception e) {
                        Timber.e(e, e.getMessage());
                    }
                }
            }
            try {
                if (destinationFile == null)
                    destinationFile = destinationFolder.createFile(fileMetadata.getUri().getLastPathSegment());
                boolean uploadFailed = false;
                // A folder at the target path cannot take file data, so the upload fails there.
                if(destinationFile.isDirectory()){
                    Timber.d(logTag + "Error:uploadFile destination file can not be a directory");
                    callback.onError(ErrorFactory.getInstance().uploadFailed());
                    return;
                }
                // Data is written only when the existing length differs from size, or for the
                // special file name. For example a fresh 0-byte file with a size of 500 is
                // written, while an existing 500-byte file is left alone and still reported as
                // success.
                if (!destinationFile.isDirectory() && destinationFile.getLength() != size || destinationFile.getName().equalsIgnoreCase(".sandisk_backup_mapper.txt")) {
                    // The length is set to the full size before writing.
                    destinationFile.setLength(size);
                    final OutputStream os = UsbFileStreamFactory.createBufferedOutputStream(destinationFile, fileSystem);
                    // The chunk is either the file system's own chunk size or the size
                    // chooseChunkSize picks from the local file's length.
                    byte[] buffer = (UsbConfig.getInstance().useFixedChunkSize()) ? new byte[fileSystem.getChunkSize()] : new byte[chooseChunkSize(file.length())];
                    int length;
                    long writeBytes = 0;
                    allocateBuffer(file.length());
                    try {
                        while ((length = inputStream.read(buffer)) != -1) {
                            // A cancel found between reads closes both streams and deletes the
                            // partial destination. It returns without any callback.
                            if (task.isCancelled()) {
                                os.flush();
                                IOUtils.closeQuietly(os);
                                IOUtils.closeQuietly(inputStream);
                                destinationFile.delete();
                                return;
                            }
                            try {
                                os.write(buffer, 0, length);
                                writeBytes = writeBytes + length;
                                // Progress is reported as cumulative bytes written against the
                                // expected size.
                                progressListener.onProgress(writeBytes, size);
                            } catch (Exception e) {
                                Timber.e(e, e.getMessage());
                                e.printStackTrace();
                                // A write failure is reported once and the loop stops. The flag
                                // stops the success callback below and a second close.
                                uploadFailed = true;
                                callback.onError(ErrorFactory.getInstance().uploadFailed());
                                os.flush();
                                IOUtils.closeQuietly(os);
                                IOUtils.closeQuietly(inputStream);
                                break;
                            }

                        }
                        if (!uploadFailed) {
                            os.flush();
                            IOUtils.closeQuietly(os);
                            IOUtils.closeQuietly(inputStream);
                        }
                    } catch (IOException e) {
                        IOUtils.closeQuietly(os);
                        IOUtils.closeQuietly(inputStream);
                        throw e;
                    }
                }
                if (!destinationFile.isDirectory() && !uploadFailed)
                    callback.onSuccess(new UsbFileMetadata(buildUriFromFile(destinationFile), destinationFile));
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().uploadFailed());
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().uploadFailed());
            }
        } finally {
            BaseApp.initLock.unlock();
        }
    }

    @Override
    public void deleteFile(AdvancedAsyncTask task, FileMetadata fileMetadata, ResultCallback<FileMetadata> callback, AppCompatActivity activity) {
        Timber.d("deleteFile");
        BaseApp.initLock.lock();
        try {
            if (!isMounted()) {
                Timber.d(logTag + "Error:deleteFile device not mounted fileMetadata:%s ", fileMetadata.getUri());
                callback.onError(ErrorFactory.getInstance().deviceNotConnected());
                return;
            } else if (task.isCancelled()) {
                return;
            }
            UsbFile fileToDelete = findFileByUri(fileMetadata.getUri());
            // A file that is already missing counts as deleted, so a repeated delete still
            // succeeds.
            if (fileToDelete == null) {
                callback.onSuccess(fileMetadata);
                return;
            }
            try {
                fileToDelete.delete();
                // After a successful delete, the success callback is skipped if the task was
                // cancelled in the meantime. Each failure branch below stays silent for a
                // cancelled task.
                if (!task.isCancelled()) {
                    callback.onSuccess(fileMetadata);
                }
            } catch (IOException e) {
                if (task.isCancelled()) {
                    return;
                }
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().deleteFailed(null));
            } catch (BufferOverflowException e) {
                if (task.isCancelled()) {
                    return;
                }
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().deleteFailed(null));
            } catch (Exception e) {
                if (task.isCancelled()) {
                    return;
                }
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().deleteFailed(null));
            } catch (OutOfMemoryError e) {
                if (task.isCancelled()) {
                    return;
                }
                Timber.e(e, e.getMessage());
                System.gc();
                callback.onError(ErrorFactory.getInstance().deleteFailed(null));
            }
        } finally {
            BaseApp.initLock.unlock();
        }
    }

    @Override
    public void moveFile(final AdvancedAsyncTask task, final FileMetadata fileMetadata, final FileMetadata destinationFileMetadata, final ResultCallback<FileMetadata> callback, final ProgressListener progressListener, AppCompatActivity activity) {
        Timber.d("moveFile");
        BaseApp.initLock.lock();
        try {
            // Unlike copy and upload, moving checks no free space.
            if (!isMounted()) {
                Timber.d(logTag + "Error:moveFile device not mounted fileMetadata:%s destination:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
                callback.onError(ErrorFactory.getInstance().deviceNotConnected());
                return;
            }
            UsbFile destinationFolder = findFileByUri(destinationFileMetadata.getUri());
            if (destinationFolder == null || !destinationFolder.isDirectory()) {
                callback.onError(ErrorFactory.getInstance().destinationNotFolder());
                Timber.d(logTag + "Error:moveFile getDestinationNotFolderError fileMetadata:%s destination:%s", fileMetadata.getUri(), destinationFileMetadata.getUri());
                return;
            }

            final FileMetadata destinationActualFileMetadata;
            if (!(destinationFileMetadata instanceof FolderMetadata)) {
                destinationActualFileMetadata = new UsbFileMetadata(buildUriFromFile(destinationFolder), destinationFolder);
            } else {
                destinationActualFileMetadata = destinationFileMetadata;
            }
            final Uri destUri = buildDestinationUri(fileMetadata, destinationActualFileMetadata);

            UsbFile movedFile = null;
            try {
                // A cancelled task skips the existence check and is refused below.
                if (!task.isCancelled())
                    movedFile = destinationFolder.search(destUri.getLastPathSegment());
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            }

            if (PathHelper.getInstance().isSubfolder(destinationActualFileMetadata, fileMetadata)) {
                callback.onError(ErrorFactory.getInstance().isSubfolder());
                Timber.d(logTag + "Error:moveFile isSubfolder fileMetadata:%s destination:%s", fileMetadata.getUri(), destinationActualFileMetadata.getUri());
            } else if (movedFile != null) {
                callback.onSuccess(new UsbFileMetadata(buildUriFromFile(movedFile), movedFile));
            } else if (task.isCancelled()) {
                callback.onError(ErrorFactory.getInstance().unknownError());
            } else {
                UsbFile originalFile = findFileByUri(fileMetadata.getUri());
                if (originalFile == null) {
                    Timber.d(logTag + "Error:moveFile originalFile is null fileMetadata:%s destination:%s", fileMetadata.getUri(), destinationActualFileMetadata.getUri());
                    callback.onError(ErrorFactory.getInstance().originalFileNotFound());
                    return;
                }
                try {
                    // moveTo relinks the entry into the destination folder. The result uses
                    // destUri because the entry's path has changed.
                    originalFile.moveTo(destinationFolder);
                    callback.onSuccess(new UsbFileMetadata(destUri, originalFile));
                } catch (IOException e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    callback.onError(ErrorFactory.getInstance().moveFailed());
                }
            }
        } finally {
            BaseApp.initLock.unlock();
        }

    }

    @Override
    public void getOperationResult(String operationId, FileMetadata fileMetadata, ResultCallback<OperationResult> callback, AppCompatActivity activity) {
        // Returns success straight away with just the operation id.
        OperationResult operationResult = new OperationResult(operationId);
        callback.onSuccess(operationResult);
    }

    @Override
    public void copyContact(final AdvancedAsyncTask task, String messageId, int contactCount, FileMetadata fileMetadata, ResultCallback<FileMetadata> callback, AppCompatActivity activity, Service service) {
        Timber.d("copyContact");
        BaseApp.initLock.lock();
        OutputStream outputStream = null;
        try {
            Uri backupFile = PathHelper.getInstance().resolveChildUri(fileMetadata.getUri(), "ContactsBackup.vcf");
            // An existing ContactsBackup.vcf in the target folder is deleted first, so each export
            // starts from an empty file.
            UsbFile destinationFile = findFileByUri(backupFile);
            if (destinationFile != null) {
                destinationFile.delete();
            }
            // If the target folder cannot be resolved, this line throws and the failure is
            // classified in the catch below.
            destinationFile = findFileByUri(fileMetadata.getUri()).createFile("ContactsBackup.vcf");
            outputStream = new UsbFileOutputStream(destinationFile);
            // With no contacts, the file is still created, and it stays empty.
            if (contactCount > 0) {
                ContactsExporter exporter = new ContactsExporter();
                exporter.export(task, BaseApp.getContext().getContentResolver(), outputStream, service, this);
            }

            outputStream.close();
            callback.onSuccess(new UsbFileMetadata(backupFile, destinationFile));

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            IOUtils.closeQuietly(outputStream);
            // Failures are sorted by the drive state after the error: not mounted comes first,
            // then exactly 0 free bytes, then a generic contact-copy failure.
            if (!isMounted()) {
                callback.onError(ErrorFactory.getInstance().deviceNotConnected());
                return;
            } else if (getFreeSpace() == 0) {
                callback.onError(ErrorFactory.getInstance().noSpace());
                return;
            } else {
                callback.onError(ErrorFactory.getInstance().copyContactFailed());
                return;
            }
        } finally {
            BaseApp.initLock.unlock();
        }
    }




    @Override
    public void release() {
    }

    private UsbFile findFileByUri(Uri uri) {
        BaseApp.initLock.lock();
        try {
            // The path "/" resolves to the root itself, which is null while unmounted.
            UsbFile usbFile = rootDirectory;
            if (!uri.getPath().equals("/")) {
                List<String> paths = uri.getPathSegments();
                try {
                    for (String pathSegment : paths) {
                        Timber.d("pathSegment %s", pathSegment);
                        // Each segment is searched in the previous result. A missing last segment
                        // returns null directly; a missing middle segment makes the next search
                        // throw, and the catch turns that into null.
                        usbFile = usbFile.search(pathSegment);
                        if (usbFile != null) {
                            Timber.d("file name  %s", usbFile.getName());
                        }
                    }
                } catch (IOException e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    usbFile = null;
                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    usbFile = null;
                }

            }
            return usbFile;
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        } finally {
            BaseApp.initLock.unlock();
        }
        // Reached only when something outside the walk throws, such as a URI without a path.
        return null;
    }

    private List<UsbFile> listFilesRecursive(UsbFile folder) {
        List<UsbFile> fileList;
        BaseApp.initLock.lock();
        try {
            fileList = new ArrayList<>();
            // Pre-order: the folder comes first, then each child's subtree in listing order. For A
            // holding b and C, where C holds d, the result is [A, b, C, d]. A plain file gives a
            // list of just itself.
            if (folder.isDirectory()) {
                try {
                    fileList.add(folder);
                    UsbFile[] files = folder.listFiles();
                    if (files != null) {
                        for (UsbFile file : toFileList(files)) {
                            fileList.addAll(listFilesRecursive(file));
                        }
                    }
                } catch (IOException e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                }

            } else {
                fileList.add(folder);
            }
        } finally {
            BaseApp.initLock.unlock();
        }
        return fileList;
    }

    //Construct Uri, starting from root folder
    private Uri buildUriFromFile(UsbFile folder) {
        List<String> pathSegments = new ArrayList<>();
        pathSegments.add(folder.getName());
        UsbFile parentFolder = folder.getParent();
        // Parents are collected up to the first one with an empty name. A leading segment equal to
        // File.separator is dropped after the loop, so a root named either "" or "/" adds nothing.
        // For example x.jpg under Photos gives fennedex:/Photos/x.jpg.
        while (parentFolder != null) {
            if (!StringUtils.isEmpty(parentFolder.getName())) {
                pathSegments.add(0, parentFolder.getName());
                parentFolder = parentFolder.getParent();
            } else {
                break;
            }
        }
        if (!pathSegments.isEmpty()) {
            if (pathSegments.size() > 0) {
                if (pathSegments.get(0).equals(File.separator)) {
                    pathSegments.remove(0);
                }
            }
        }
        return buildUri(getSchemeName(), pathSegments);
    }


    /**
     * appendPath encodes each segment. For example "fennedex" with ["Docs", "a b.txt"] gives
     * fennedex:/Docs/a%20b.txt.
     */
    public Uri buildUri(String scheme, List<String> pathSegments) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(scheme);
        for (String pathSegment : pathSegments) {
            uriBuilder.appendPath(pathSegment);
        }

        return uriBuilder.build();
    }

    public long getFreeSpace() {
        long freeSpace = 0;
        // The result is capacity minus occupied space, or 0 when no device is held or occupied
        // space is not below capacity. For example a capacity of 1000 with 400 occupied gives 600.
        if (massStorageDevice != null) {
            long occupiedSpace = fileSystem.getOccupiedSpace();
            long capacity = fileSystem.getCapacity();
            if (capacity > occupiedSpace) {
                freeSpace = capacity - occupiedSpace;
            }
        }
        return freeSpace;
    }

    private Uri buildDestinationUri(FileMetadata fileMetadata, FileMetadata destinationFileMetadata) {
        Uri.Builder destinationUrlBuilder = new Uri.Builder();
        destinationUrlBuilder.scheme(getSchemeName());
        destinationUrlBuilder.path(destinationFileMetadata.getUri().getPath());
        // The destination URI is the destination folder path plus the source name. For /Docs and
        // a.txt it is fennedex:/Docs/a.txt.
        destinationUrlBuilder.appendPath(fileMetadata.getUri().getLastPathSegment());
        return destinationUrlBuilder.build();
    }

    private void transferFile(UsbFile source, UsbFile destination, ProgressListener progressListener, AdvancedAsyncTask task) throws IOException {
        BaseApp.initLock.lock();
        try {
            UsbFileInputStream inputStream = new UsbFileInputStream(source);
            UsbFileOutputStream outputStream = new UsbFileOutputStream(destination);
            try {
                // The copy loop and its cancel checks are left to TransferManager, with the source
                // length as the total for progress.
                TransferManager.getInstance().transfer(inputStream, outputStream, source.getLength(), progressListener, task);
            } finally {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(outputStream);
            }
            // The partial destination is deleted only after both streams are closed.
            if (task.isCancelled() && destination != null) {
                destination.delete();
            }
        } finally {
            BaseApp.initLock.unlock();
        }
    }

    private void readFileToStream(UsbFile usbFile, OutputStream os) throws IOException {
        BaseApp.initLock.lock();
        try {
            long fileLength = usbFile.getLength();
            // The buffer is heap-backed, so array() can hand its bytes straight to the output
            // stream.
            ByteBuffer buffer = allocateBuffer(fileLength);
            long currentOffset = 0;
            while (currentOffset < fileLength) {
                // Each read is limited to what remains. For a 5000000-byte file with a
                // 2097152-byte buffer, the pieces are 2097152, 2097152 and 805696 bytes.
                buffer.limit((int) Math.min(buffer.capacity(), fileLength - currentOffset));
                usbFile.read(currentOffset, buffer);
                os.write(buffer.array(), 0, buffer.limit());
                buffer.clear();
                currentOffset += buffer.limit();
            }
            os.flush();
        } finally {
            BaseApp.initLock.unlock();
        }

    }

    private ByteBuffer allocateBuffer(long fileLength) {
        int bufferCapacity;
        // Files below 10485760 bytes get a 2097152-byte buffer, files below 419430400 bytes get
        // 4194304, and larger ones get 8388608.
        if (fileLength < 10485760L) {
            bufferCapacity = 2097152;
        } else if (fileLength < 419430400L) {
            bufferCapacity = 4194304;
        } else {
            bufferCapacity = 8388608;
        }
        return ByteBuffer.allocate(bufferCapacity);
    }

    private int chooseChunkSize(long fileSize) {
        // Uses the same thresholds as allocateBuffer, given as an int. For example a 50000000-byte
        // file gets 4194304.
        if (fileSize < 10485760L) {
            return 2097152;
        } else if (fileSize < 419430400L) {
            return 4194304;
        } else {
            return 8388608;
        }
    }


    @Override
    public void downloadFile(final AdvancedAsyncTask task, final FileMetadata fileMetadata, final File destination, final ProgressListener progressListener, final ResultCallback<FileMetadata> callback) {


        Timber.d("downloadFile");
        BaseApp.initLock.lock();
        try {
            if (!isMounted()) {
                Timber.d(logTag + "Error:downloadFile device not mounted fileMetadata:%s destination:%s", fileMetadata.getUri(), destination.getAbsolutePath());
                callback.onError(ErrorFactory.getInstance().deviceNotConnected());
                return;
            }
            UsbFile originalFile = findFileByUri(fileMetadata.getUri());
            if (originalFile == null) {
                Timber.d(logTag + "Error:downloadFile originalFile is null fileMetadata:%s destination:%s", fileMetadata.getUri(), destination.getAbsolutePath());
                callback.onError(ErrorFactory.getInstance().originalFileNotFound());
                return;
            }
            FileOutputStream fos = null;
            // Only plain files can be downloaded; a directory fails with fileOperationFailed.
            if (originalFile.isDirectory()) {
                callback.onError(ErrorFactory.getInstance().fileOperationFailed(null));
                return;
            }
            try {
                fos = new FileOutputStream(destination);
                // copyStream closes both streams itself, so the quiet close in finally has nothing
                // left to do on the normal path.
                copyStream(originalFile, new UsbFileInputStream(originalFile), fos, progressListener, task);
                // A cancelled download deletes the partial local file and is reported as an error.
                if (task.isCancelled() && destination != null) {
                    destination.delete();
                    Timber.d(logTag + "Error:downloadFile asyncTask is cancelled  fileMetadata:%s destination:%s", fileMetadata.getUri(), destination.getAbsolutePath());
                    callback.onError(ErrorFactory.getInstance().fileOperationFailed(null));
                } else {
                    callback.onSuccess(fileMetadata);
                }
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().fileOperationFailed(null));
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().fileOperationFailed(null));
            } finally {
                IOUtils.closeQuietly(fos);
            }
        } finally {
            BaseApp.initLock.unlock();
        }

    }


    @Override
    public void downloadUploadDeleteFile(final AdvancedAsyncTask task, final AppCompatActivity activity, final FileMetadata sourceFileMetadata, final FileMetadata destinationFileMetadata, final OperationParams operationParams, final File tempFile, final ProgressListener downloadProgressListener, final ProgressListener uploadProgressListener, final ResultCallback<FileMetadata> callback) {
        Timber.d("downloadUploadDeleteFile");
        BaseApp.initLock.lock();
        try {
            if (!isMounted()) {
                Timber.d(logTag + "Error:downloadFile device not mounted fileMetadata:%s destination:%s", sourceFileMetadata.getUri(), tempFile.getAbsolutePath());
                callback.onError(ErrorFactory.getInstance().deviceNotConnected());
                return;
            }
            final UsbFile originalFile = findFileByUri(sourceFileMetadata.getUri());
            if (originalFile == null) {
                Timber.d(logTag + "Error:downloadFile originalFile is null fileMetadata:%s destination:%s", sourceFileMetadata.getUri(), tempFile.getAbsolutePath());
                callback.onError(ErrorFactory.getInstance().fileOperationFailed(null));
                return;
            }
            FileOutputStream fos = null;
            if (originalFile.isDirectory()) {
                callback.onError(ErrorFactory.getInstance().fileOperationFailed(null));
                return;
            }
            try {
                fos = new FileOutputStream(tempFile);
                copyStream(originalFile, new UsbFileInputStream(originalFile), fos, downloadProgressListener, task);
                if (task.isCancelled() && tempFile != null) {
                    tempFile.delete();
                    Timber.d(logTag + "Error:downloadFile asyncTask is cancelled  fileMetadata:%s destination:%s", sourceFileMetadata.getUri(), tempFile.getAbsolutePath());
                    callback.onError(ErrorFactory.getInstance().fileOperationFailed(null));
                } else {
                    PathHelper.getInstance().uploadTempFile(task, operationParams, sourceFileMetadata, destinationFileMetadata, tempFile, activity, uploadProgressListener, new ResultCallback<FileMetadata>() {
                        @Override
                        public void onSuccess(FileMetadata result) {
                            try {
                                //delete original file on usb
                                originalFile.delete();
                                callback.onSuccess(result);
                            } catch (Exception e) {
                                callback.onError(ErrorFactory.getInstance().deleteFailed(null));
                            }
                        }

                        @Override
                        public void onError(BackendError error) {
                            // Any upload error is replaced by the generic uploadFailed.
                            callback.onError(ErrorFactory.getInstance().uploadFailed());
                        }
                    });
                }
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().fileOperationFailed(null));
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                callback.onError(ErrorFactory.getInstance().fileOperationFailed(null));
            } finally {
                IOUtils.closeQuietly(fos);
            }
        } finally {
            BaseApp.initLock.unlock();
        }
    }

    private void copyStream(UsbFile usbFile, InputStream is, OutputStream os, ProgressListener progressListener, AdvancedAsyncTask task) throws IOException {
        BaseApp.initLock.lock();
        try {
            long fileLength = usbFile.getLength();
            // The buffer size follows the file's length through chooseChunkSize.
            byte[] buffer = new byte[chooseChunkSize(fileLength)];
            int length;
            long writeBytes = 0;
            while ((length = is.read(buffer)) != -1) {
                // Cancellation is checked after each read and before the write, so the chunk just
                // read is discarded. The streams are still flushed and closed below.
                if (task.isCancelled()) break;
                os.write(buffer, 0, length);
                writeBytes = writeBytes + length;
                progressListener.onProgress(writeBytes, fileLength);
            }
            os.flush();
            os.close();
            is.close();
        } finally {
            BaseApp.initLock.unlock();
        }
    }


    @Override
    public InputStream openInputStream(FileMetadata fileMetadata) {
        // Always returns null; openFileStream is the method that opens drive files.
        return null;
    }

    @Override
    public void writeUriTo(Uri uri, OutputStream outputStream) {

    }

    @Override
    public void mountDevice(String deviceName, Activity activity, StorageType type, ResultCallback<MountedDevice> callback) {
        // Storing the name makes mount errors and the success result carry it. With no intent,
        // findAndMount takes its device from the USB manager's list.
        mountCallback = callback;
        unsupportedDeviceName = deviceName;
        findAndMount(BaseApp.getContext(), null);
    }

    @Override
    public void getMemoryInformation2(String operationId, ResultCallback<MemoryInfoResult> callback) {
        Timber.d("getMemoryInformation");
        BaseApp.initLock.lock();
        try {
            // An unmounted drive is reported with the device-not-detected text and the operation
            // id.
            if (!isMounted()) {
                Timber.d("getMemoryInformation() error Device not connected");
                callback.onError(new BackendError(BaseApp.getContext().getString(R.string.error_device_not_detected), operationId));
                return;
            }
            MemoryInfo memoryInfo;
            try {
                // The used space and capacity are read straight from the file system, both in the
                // same call.
                memoryInfo = new MemoryInfo(fileSystem.getOccupiedSpace(), fileSystem.getCapacity());
                callback.onSuccess(new MemoryInfoResult(operationId, memoryInfo));
            } catch (Exception e){
                Timber.e(e, e.getMessage());
                callback.onError(new BackendError(BaseApp.getContext().getString(R.string.error_device_not_detected), operationId));
            }
        } finally {
            BaseApp.initLock.unlock();
        }
    }

    @Override
    public void getMemoryInformationAndDetail(ResultCallback<MemoryDetailInfo> callback) {
        Timber.d("getMemoryInformationAndDetail");
        BaseApp.initLock.lock();
        long occupiedSpace;
        long capacity;
        try {
            if (!isMounted()) {
                callback.onError(ErrorFactory.getInstance().deviceNotConnected());
                return;
            }
            // Both values are read while the lock is held. Counting the indexed FENNEDEX entries
            // happens after the lock is released.
            occupiedSpace = fileSystem.getOccupiedSpace();
            capacity = fileSystem.getCapacity();
        } finally {
            BaseApp.initLock.unlock();
        }
        MemoryDetailInfo memoryDetailInfo = new MemoryDetailInfo(occupiedSpace, capacity,
                MetadataRepository.getInstance().countByKey(MetadataRepository.getInstance().getKey(StorageType.FENNEDEX)));
        callback.onSuccess(memoryDetailInfo);
    }
}
