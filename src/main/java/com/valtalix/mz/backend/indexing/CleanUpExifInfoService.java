/*
 * Removes index entries for geotagged photos whose files no longer exist on disk. It looks up the
 * internal and SD card roots through StorageManager2 and lists geotagged items from both. It
 * checks each item's URI path against the file system and deletes the missing ones from the
 * metadata store in one call. It then broadcasts a cleanup action limited to this app's package.
 */
package com.valtalix.mz.backend.indexing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.valtalix.mz.BaseApp;

import app.permission.StorageManager2;
import album.FileItem;
import model.StorageLocation;
import startup.AppInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CleanUpExifInfoService extends JobIntentService {


    /**
     * Job id 3 keeps this work apart from the extraction job, which uses id 2;
     * ExtractExifInfoService enqueues this job from its onDestroy.
     */
    public static void enqueueCleanUp(Context context, Intent task) {
        Timber.d("CleanUpExifInfoService Work in enqueue");
        enqueueWork(context, CleanUpExifInfoService.class, 3, task);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Timber.d("######onHandleWork: ");
        // The index must be initialized before StorageManager2 is queried, because this job can
        // run in a fresh process.
        AppInitializer.initialize();
        List<FileItem> mediaFiles = new ArrayList<>();
        List<FileItem> failedFileItems = new ArrayList<>();
        List<FileItem> storageRoots = new ArrayList<>();
        storageRoots.add(StorageManager2.getInstance().findRootOfType(StorageLocation.INTERNAL));
        storageRoots.add(StorageManager2.getInstance().findRootOfType(StorageLocation.SDCARD));

        mediaFiles.addAll(StorageManager2.getInstance().listGeotaggedPhotos(storageRoots, false, ""));

        // Collect indexed files that no longer exist on disk
        for (FileItem mediaFile : mediaFiles) {
            File file = new File(mediaFile.getUri().getPath());
            if (!file.exists()) {
                failedFileItems.add(mediaFile);
            }
        }
        // The delete and the broadcast happen only when at least one stale item was found, so a
        // run with nothing missing sends nothing.
        if (failedFileItems.size() > 0) {
            StorageManager2.getInstance().getMetadataStore().deleteFiles(failedFileItems);
            Intent cleanupIntent = new Intent("com.valtalix.mz.ACTION_GEO_IMAGE_CLEANUP");
            cleanupIntent.setPackage(BaseApp.getInstance().getPackageName());
            sendBroadcast(cleanupIntent);
        }
    }

    @Override
    public boolean onStopCurrentWork() {
        Timber.d("CleanUpExifInfoService - onStopCurrentWork");
        // Returning false tells JobIntentService not to reschedule this work if the system stops
        // it; the next extraction run enqueues a fresh cleanup anyway.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("CleanUpExifInfoService - onDestroy");
    }



}
