package com.valtalix.mz.cloud.skydrive;

import android.content.Context;

import com.valtalix.mz.backup.AbstractBackupManager;

/**
 * Backup manager for SkyDrive (cloud type 7): backups go to the MemoryZone backup folder, whose
 * id is the second of the stored keys.
 */
public class SkyDriveBackupManager extends AbstractBackupManager {
    public SkyDriveBackupManager(Context context, int serviceMode) {
        super(context, 7, serviceMode);
        mBackupPath = mCloudManager.getKeys(context)[1];
    }
}
