/*
 * Removes stored place data for geotagged photos whose files are no longer on disk. doWork
 * initializes the app, gets the geotagged photos under the internal and SD card roots from
 * StorageManager2, and checks each photo's path with java.io.File. It deletes all missing entries
 * from the metadata store in one call, then broadcasts a cleanup action to this app's own package.
 * ExtractExifInfoWorker.enqueueWork chains this worker to run after an extraction run.
 */
package com.valtalix.mz.backend.indexing;

import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.valtalix.mz.BaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import album.FileItem;

import startup.AppInitializer;

import app.permission.StorageManager2;

import timber.log.Timber;

import model.StorageLocation;

public class CleanUpExifInfoWorker extends Worker {

    public CleanUpExifInfoWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Timber.d("CleanUpExifInfoService onStopped");
    }

    @Override
    public ListenableWorker.Result doWork() {
        Timber.d("###### CleanUpExifInfoWorker doWork start : ");

        // Initialization runs before any StorageManager2 call, because the worker may start in a
        // process where the app has not yet set itself up.
        AppInitializer.initialize();

        List<FileItem> allFileList = new ArrayList<>();

        List<FileItem> rootItems = new ArrayList<>();
        rootItems.add(StorageManager2.getInstance().findRootOfType(StorageLocation.INTERNAL));
        rootItems.add(StorageManager2.getInstance().findRootOfType(StorageLocation.SDCARD));
        allFileList.addAll(StorageManager2.getInstance().listGeotaggedPhotos(rootItems, false, ""));

        List<FileItem> deletedGeoFileList = new ArrayList<>();

        for (FileItem fileItem : allFileList) {
            // The item's URI path is read as a plain file system path, so only items whose path
            // exists on disk count as present.
            File file = new File(fileItem.getUri().getPath());
            if (!file.exists()) {
                deletedGeoFileList.add(fileItem);
            }
        }
        // The store is changed and the broadcast is sent only when at least one file is missing;
        // the run reports success either way.
        if (deletedGeoFileList.size() > 0) {
            int deletedGeoFileNo = StorageManager2.getInstance().getMetadataStore().deleteFiles(deletedGeoFileList);
            Timber.d("###### CleanUpExifInfoWorker deletedGeoFileNo %s : ", deletedGeoFileNo);

            Intent intent = new Intent("com.valtalix.mz.ACTION_GEO_IMAGE_CLEANUP");
            // Setting the package limits delivery to receivers in this app.
            intent.setPackage(BaseApp.getInstance().getPackageName());
            getApplicationContext().sendBroadcast(intent);
        }
        Timber.d("###### CleanUpExifInfoWorker doWork end : ");
        return ListenableWorker.Result.success();
    }
}
