package com.valtalix.mz.backend.indexing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.valtalix.mz.BaseApp;

import repository.IndexRepository;
import album.MediaFile;
import types.StorageType;
import startup.IndexInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Removes geo records for indexed files that are no longer on disk, then tells the app by
 * broadcast so geo views can refresh.
 */
public class CleanUpExifInfoService extends JobIntentService {


    public static void enqueueCleanUp(Context context, Intent task) {
        Timber.d("CleanUpExifInfoService Work in enqueue");
        // Job id 3 must stay unique among this app's JobIntentService classes; the extraction
        // service uses 2.
        enqueueWork(context, CleanUpExifInfoService.class, 3, task);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Timber.d("######onHandleWork: ");
        // The index must be initialized before IndexRepository is queried, because this job can
        // run in a fresh process.
        IndexInitializer.initialize();
        List<MediaFile> mediaFiles = new ArrayList<>();
        List<MediaFile> failedMediaFiles = new ArrayList<>();
        List<MediaFile> storageRoots = new ArrayList<>();
        storageRoots.add(IndexRepository.getInstance().getStorage(StorageType.INTERNAL));
        storageRoots.add(IndexRepository.getInstance().getStorage(StorageType.SDCARD));

        // Searches both storage roots with an empty filter, so every indexed file is checked, not
        // only images.
        mediaFiles.addAll(IndexRepository.getInstance().findFiles(storageRoots, false, ""));

        // Collect indexed files that no longer exist on disk
        for (MediaFile mediaFile : mediaFiles) {
            File file = new File(mediaFile.getUri().getPath());
            if (!file.exists()) {
                failedMediaFiles.add(mediaFile);
            }
        }
        // No broadcast is sent when nothing was removed, so listeners only refresh after a real
        // change.
        if (failedMediaFiles.size() > 0) {
            IndexRepository.getInstance().getGeoStore().delete(failedMediaFiles);
            Intent intent1 = new Intent("com.valtalix.mz.ACTION_GEO_IMAGE_CLEANUP");
            // Setting the package keeps the broadcast inside this app.
            intent1.setPackage(BaseApp.getInstance().getPackageName());
            sendBroadcast(intent1);
        }
    }

    @Override
    public boolean onStopCurrentWork() {
        Timber.d("CleanUpExifInfoService - onStopCurrentWork");
        // Returning false means an interrupted run is not rescheduled; the next extraction
        // enqueues cleanup again.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("CleanUpExifInfoService - onDestroy");
    }



}
