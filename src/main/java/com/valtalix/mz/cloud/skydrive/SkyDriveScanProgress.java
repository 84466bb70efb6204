/*
 * Scans SkyDrive by listing folders recursively from the root, after signing in and reading the
 * storage totals. walk reads each folder's files listing and descends into folders and albums,
 * skipping the backup folder. Every other item becomes a MetadataEntity passed to found. Only the
 * top call returns the folder hash; nested calls return 0, or -1 on failure, and a -1 anywhere
 * makes scan return null.
 */
package com.valtalix.mz.cloud.skydrive;

import android.content.Context;

import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.R;
import com.valtalix.mz.cloud.CloudScanProgress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The scan dialog of SkyDrive (cloud type 7): walks the folders and albums from the SkyDrive
 * root, but the MemoryZone backup folder, and stores as folder hash the sum of the top folders'
 * change times, as isRequireScanning compares it.
 */
public final class SkyDriveScanProgress extends CloudScanProgress {
    /**
     * Expects times with a numeric zone offset such as +0000. An updated_time that fails to parse,
     * including a missing one read as an empty string, leaves the time at 0.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    private SkyDriveManager mSkyDrive;
    private String mBackupFolderId;

    public SkyDriveScanProgress(Context context, boolean isRescan) {
        super(context, 7, isRescan, R.drawable.icon_skydrive);
    }

    @Override
    protected String scan() {
        mSkyDrive = SkyDriveManager.getInstance();
        if (mSkyDrive.renewAuthenticate(getContext(), true) != 1) {
            return null;
        }
        mCloudScanner.getTotalStorageInfo();
        // Read before walking, so the backup folder is skipped at any depth.
        mBackupFolderId = mSkyDrive.getKeys(getContext())[1];
        long hash = walk(SkyDriveManager.CLOUD_ROOT_FOLDER, true);
        if (hash < 0) {
            return null;
        }
        postScan();
        return String.valueOf(hash);
    }

    /** Adds the files under one folder; returns the sum of its folders' change times, -1 on error. */
    private long walk(String folderId, boolean top) {
        JSONObject listing = mSkyDrive.getJSONData(null, folderId + "/files");
        if (listing == null) {
            return -1;
        }
        long hash = 0;
        JSONArray data = listing.optJSONArray("data");
        for (int i = 0; data != null && i < data.length() && !isCancelled(); i++) {
            JSONObject item = data.optJSONObject(i);
            String type = item.optString("type");
            String id = item.optString("id");
            long updated = 0;
            try {
                updated = mDateFormat.parse(item.optString("updated_time")).getTime();
            } catch (ParseException e) {
                // no date
            }
            if (SkyDriveManager.CLOUD_OBJECT_FOLDER.equalsIgnoreCase(type)
                    || SkyDriveManager.CLOUD_OBJECT_ALBUM.equalsIgnoreCase(type)) {
                // Added before the backup check, so the backup folder's time still counts.
                // Example: top folders changed at 1000 and 2500 ms give a hash of 3500.
                hash += updated;
                if (!id.equals(mBackupFolderId)) {
                    // Nested calls return 0 unless a listing failed, so a negative result here
                    // means a failure, and it stops the whole walk.
                    if (walk(id, false) < 0) {
                        return -1;
                    }
                }
            } else {
                MetadataEntity entity = new MetadataEntity();
                entity.setCloudId(id);
                entity.setCloudFilePath(SkyDriveManager.root() + id + "/content");
                entity.setFileName(SkyDriveManager.convertOrginalName(item.optString("name")));
                entity.setBytes(item.optLong("size"));
                entity.setModifiedDate(updated);
                entity.setCloudThumbnailPath(item.optString("picture", null));
                found(entity);
            }
        }
        return top ? hash : 0;
    }
}
