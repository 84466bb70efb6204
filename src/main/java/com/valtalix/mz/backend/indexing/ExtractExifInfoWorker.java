/*
 * Scans MediaStore images for GPS tags, turns each position into a place name and saves it in the
 * metadata store, counting hits on internal storage and on the SD card separately. enqueueWork
 * chains this worker before CleanUpExifInfoWorker as unique work that replaces a pending run. The
 * static fields are shared between the worker thread and UI callers: counters, the running flag,
 * and a single ProgressListener guarded by listenerLock. By default only images modified after the
 * saved scan mark are read. A run that reaches its end sends a stored broadcast with both counts,
 * and onStopped sends the same broadcast for a stopped run.
 */
package com.valtalix.mz.backend.indexing;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.valtalix.mz.BaseApp;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import album.FileItem;

import album.LocalFileItem;

import app.storage.LocationNamer;

import component.AppComponent;

import app.permission.StorageManager2;

import timber.log.Timber;

import model.StorageLocation;

import app.backup2.AppPreferences;
import app.backup2.DeviceInfo;

public class ExtractExifInfoWorker extends Worker {

    /**
     * getStorageType picks which counter drives the batch calls. onProgress is called after every
     * row. After each saved photo, onBatchReady fires when that location's count is at least 10,
     * and onBatchUpdate fires when the count is a multiple of 50.
     */
    public interface ProgressListener {
        StorageLocation getStorageType();

        void onProgress(int maxCount, int progressCount);

        void onBatchUpdate();

        void onBatchReady();
    }

    /**
     * Counts of photos saved in the current run, or in the last run once it ends. Each doWork
     * resets them to zero.
     */
    public static int internalImageCount = 0;
    public static int sdImageCount = 0;
    /**
     * totalCount is the cursor's row count, and processCurrentCount is the number of rows handled
     * so far.
     */
    private static int totalCount = 0;
    private static int processCurrentCount = 0;
    public static boolean permissionDenied = false;

    public ExtractExifInfoWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Every read and write of progressListener takes this lock, and listener callbacks run while
     * it is held. A callback on the worker thread can re-enter because the lock is reentrant, but
     * a setter on another thread waits until the callback returns.
     */
    private static final Lock listenerLock = new ReentrantLock();
    private static ProgressListener progressListener;

    public static void enqueueWork() {
        Timber.d("buildWorkRequest Started:");
        WorkManager workManager = WorkManager.getInstance(BaseApp.getInstance());

        OneTimeWorkRequest uploadRequest = new OneTimeWorkRequest.Builder(ExtractExifInfoWorker.class)
                .addTag("ExtractExifInfoOneTimeWork")
                .build();

        // The counts are read when the work is enqueued, before this extraction has run, so they
        // hold the values from whatever run last set them in this process.
        Data inputData = new Data.Builder()
                .putInt("PhoneGeoImageCount", ExtractExifInfoWorker.internalImageCount)
                .putInt("SDGeoImageCount", ExtractExifInfoWorker.sdImageCount)
                .build();
        OneTimeWorkRequest cleanUpRequest = new OneTimeWorkRequest.Builder(CleanUpExifInfoWorker.class)
                .addTag("CleanUpExifInfoOneTimeWork")
                .setInputData(inputData)
                .build();
        // With REPLACE, unfinished work under this name is cancelled and this chain takes its
        // place. A running extraction is then stopped, and its onStopped broadcast fires. The
        // cleanup request starts only after the extraction finishes successfully.
        workManager.beginUniqueWork("ExtractExifInfoOneTimeWork", ExistingWorkPolicy.REPLACE, uploadRequest)
                .then(cleanUpRequest)
                .enqueue();
        Timber.d("buildWorkRequest done: ");
    }

    /**
     * Locations other than INTERNAL and SDCARD always give 0.
     */
    public static int getGeoImageCount(StorageLocation location) {
        if (location == StorageLocation.INTERNAL)
            return ExtractExifInfoWorker.internalImageCount;
        else if (location == StorageLocation.SDCARD) return ExtractExifInfoWorker.sdImageCount;
        else return 0;
    }

    /**
     * True from resetCounters until doWork returns normally or onStopped runs. It gates
     * setProgressListener.
     */
    public static boolean running = false;

    /**
     * Drops any listener left from an earlier run. As a result, a listener must be attached after
     * this method has set running to true.
     */
    private void resetCounters() {
        totalCount = 0;
        processCurrentCount = 0;
        internalImageCount = 0;
        sdImageCount = 0;
        listenerLock.lock();
        try {
            progressListener = null;
        } finally {
            listenerLock.unlock();
        }
        running = true;
    }

    /**
     * While no run is active the call does nothing, so a caller that registers too early gets no
     * callbacks.
     */
    public static void setProgressListener(ProgressListener listener) {
        if (running) {
            listenerLock.lock();
            try {
                ExtractExifInfoWorker.progressListener = listener;
            } finally {
                listenerLock.unlock();
            }
        }
    }

    /**
     * Clears the slot only when it still holds this exact listener, so an old listener removing
     * itself does not detach a newer one.
     */
    public static void removeProgressListener(ProgressListener listener) {
        listenerLock.lock();
        try {
            if (ExtractExifInfoWorker.progressListener != null
                    && ExtractExifInfoWorker.progressListener == listener) {
                ExtractExifInfoWorker.progressListener = null;
            }
        } finally {
            listenerLock.unlock();
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Timber.d("onStopped start");
        // Clearing running and the listener stops further callbacks. The broadcast then reports
        // the counts reached before the stop.
        running = false;
        listenerLock.lock();
        try {
            progressListener = null;
        } finally {
            listenerLock.unlock();
        }
        Intent intent = new Intent("com.valtalix.mz.ACTION_GEO_IMAGE_STORED");
        intent.setPackage(BaseApp.getInstance().getPackageName());
        intent.putExtra("PhoneGeoImageCount", internalImageCount);
        intent.putExtra("SDGeoImageCount", sdImageCount);

        getApplicationContext().sendBroadcast(intent);
        Timber.d("onStopped end");
    }

    @Override
    public ListenableWorker.Result doWork() {
        resetCounters();

        Timber.d("######  doWork: ");
        // Without storage permission the flag is set and retry asks WorkManager to run the work
        // again later. Because of the retry, the chained cleanup does not start yet.
        if (!DeviceInfo.getInstance().hasStoragePermission()) {
            permissionDenied = true;
            running = false;
            return ListenableWorker.Result.retry();
        }

        String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED};

        /** Get  internal storage path*/

        AppComponent component = BaseApp.getInstance().getComponent();
        String internalPath, fileSelection;
        String[] selectionArg;

        if (component != null) {
            internalPath = component.getInternalStoragePath();

            // An empty internal path would match every file path in the prefix test below, so the
            // run is retried instead.
            if (TextUtils.isEmpty(internalPath)) return ListenableWorker.Result.retry();

            /** Check is sd card supports Java Util File API*/
            FileItem sdCardFileItem = StorageManager2.getInstance().findRootOfType(StorageLocation.SDCARD);
            // True when the SD card root can be read through java.io.File.
            boolean sdCardApiAccess = StorageManager2.getInstance().hasLocalFileAccess(sdCardFileItem);

            /** Check is sd card newly inserted*/
            boolean sdCardInserted = AppPreferences.getInstance().isSdcardStateForLastGeoScan();

            // The saved mark is a MediaStore DATE_MODIFIED value, in seconds. The default query
            // returns only images newer than this mark.
            long prevUpdateTime = AppPreferences.getInstance().getLastGeoScanTime();

            /** Fetch internal as default */
            fileSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?" + " AND " + MediaStore.Files.FileColumns.DATE_MODIFIED + " > ?";

            selectionArg = new String[]{
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(prevUpdateTime)
            };

            /** If sd card is newly added */
            if (sdCardApiAccess && !sdCardInserted) {

                /** get all sd card images*/
                prevUpdateTime = 0;
                // This is a full rescan, used when the card is readable now but was not at the end
                // of the last completed scan. Example: the stored flag is false and the card is
                // now readable, so every image is read, the mark moves to the newest time, and the
                // flag is saved as true, so the next run is incremental again.
                fileSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";

                selectionArg = new String[]{
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),

                };
            }

            int api_version = Build.VERSION.SDK_INT;
            Uri uri = null;
            // On Q and later the named constant is used; earlier releases pass the same volume
            // name as a literal.
            if (api_version >= Build.VERSION_CODES.Q) {
                uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

            } else {
                uri = MediaStore.Files.getContentUri("external");
            }

            if (uri == null) {
                running = false;
                return ListenableWorker.Result.success();
            }

            // Newest first, so the first row carries the largest DATE_MODIFIED, which is why it is
            // the only one read for the mark.
            String order = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            String filePath;
            Cursor cursor = getApplicationContext().getContentResolver()
                    .query(uri,
                            projection,
                            fileSelection,
                            selectionArg,
                            order);

            Uri.Builder builder = new Uri.Builder();
            // Stays 0 when the cursor is empty, and in that case the mark is left as it was.
            long maxModifiedTime = 0;

            if (cursor != null) {

                totalCount = cursor.getCount();
                // isStopped is checked before each row, so a stop ends the loop after the current
                // row.
                while (!isStopped() && cursor.moveToNext()) {
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    if (maxModifiedTime == 0) {
                        // Taken from the first row even when that row has no path or GPS data, so
                        // the mark covers every row returned.
                        maxModifiedTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
                    }
                    if (!TextUtils.isEmpty(filePath)) {
                        try {
                            // A file that cannot be read throws here. The row is then only logged,
                            // but it still counts toward progress.
                            ExifInterface exifInterface = new ExifInterface(filePath);

                            // getLatLong is null when the image has no usable GPS tags.
                            if (exifInterface.getLatLong() != null) {
                                double[] latLong = exifInterface.getLatLong();
                                LocationNamer locationNamer = new LocationNamer();
                                String geoLocation = locationNamer.reverseGeocode(latLong[0], latLong[1]);

                                // A position that gives no place name is neither saved nor
                                // counted.
                                if (!TextUtils.isEmpty(geoLocation)) {
                                    // The location is chosen by path prefix alone, and any path
                                    // not under the internal path counts as the SD card. Example:
                                    // with an internal path of /storage/emulated/0, a photo at
                                    // /storage/emulated/0/DCIM/a.jpg counts as internal.
                                    if (filePath.startsWith(internalPath)) {
                                        // The builder is shared across rows, and scheme and path
                                        // are overwritten each time. The internal scheme tags the
                                        // item for the store.
                                        builder.scheme("internal");
                                        builder.path(filePath);
                                        LocalFileItem fileItem = new LocalFileItem(builder.build(), new File(filePath));
                                        StorageManager2.getInstance().getMetadataStore().saveLocation(
                                                fileItem, geoLocation, latLong[0], latLong[1]
                                        );

                                        internalImageCount++;
                                    } else {
                                        builder.scheme("external");
                                        builder.path(filePath);
                                        LocalFileItem fileItem = new LocalFileItem(builder.build(), new File(filePath));
                                        StorageManager2.getInstance().getMetadataStore().saveLocation(fileItem, geoLocation, latLong[0], latLong[1]);

                                        sdImageCount++;
                                    }

                                    listenerLock.lock();
                                    try {
                                        // Both checks read the counter for the listener's own
                                        // location after any saved photo, whichever location the
                                        // photo came from.
                                        if (progressListener != null && (
                                                (progressListener.getStorageType() == StorageLocation.INTERNAL
                                                        && internalImageCount >= 10) ||
                                                        (progressListener.getStorageType() == StorageLocation.SDCARD
                                                                && sdImageCount >= 10))) {
                                            progressListener.onBatchReady();
                                        }

                                        if (progressListener != null && (
                                                (progressListener.getStorageType() == StorageLocation.INTERNAL
                                                        && internalImageCount % 50 == 0) ||
                                                        (progressListener.getStorageType() == StorageLocation.SDCARD
                                                                && sdImageCount % 50 == 0))) {
                                            progressListener.onBatchUpdate();
                                        }
                                    } finally {
                                        listenerLock.unlock();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from reading EXIF, geocoding or saving is logged, and
                            // the scan moves on to the next row.
                            Timber.e(e, "Exception %s", e.getMessage());
                        }
                    }
                    // Progress counts every row, including rows with no path, no GPS data or an
                    // error, so a finished run's final value equals totalCount.
                    processCurrentCount++;
                    listenerLock.lock();
                    try {
                        if (progressListener != null) {
                            progressListener.onProgress(totalCount, processCurrentCount);
                        }
                    } finally {
                        listenerLock.unlock();
                    }
                }
                // A stopped run, replaced or stopped by the system, leaves the mark, the card's
                // state and the counters to the next run, which scans its photos again.
                if (isStopped()) {
                    cursor.close();
                    return ListenableWorker.Result.success();
                }

                // The mark only moves forward. After a full rescan, prevUpdateTime is 0, so any
                // time found is saved.
                if (maxModifiedTime > prevUpdateTime) {
                    AppPreferences.getInstance().setLastGeoScanTime(maxModifiedTime);
                }

                /** update sd card added state*/
                AppPreferences.getInstance().setSdcardStateForLastGeoScan(sdCardApiAccess);

                cursor.close();
            }
        }
        // This point is also reached when the app component is null. In that case both counts
        // broadcast as 0 from the reset.
        running = false;
        // the lists showing places reload once a run ends, as they do when it is stopped
        Intent stored = new Intent("com.valtalix.mz.ACTION_GEO_IMAGE_STORED");
        stored.setPackage(BaseApp.getInstance().getPackageName());
        stored.putExtra("PhoneGeoImageCount", internalImageCount);
        stored.putExtra("SDGeoImageCount", sdImageCount);
        getApplicationContext().sendBroadcast(stored);
        return ListenableWorker.Result.success();
    }
}
