package com.valtalix.mz.cloud.picasa;

import android.content.Context;

import com.valtalix.mz.backup.AbstractBackupManager;

/**
 * Backup manager for Picasa (cloud type 5): backups go to the MemoryZone backup album, whose id
 * is the fifth of the stored keys.
 */
public class PicasaBackupManager extends AbstractBackupManager {
    public PicasaBackupManager(Context context, int serviceMode) {
        super(context, 5, serviceMode);
        mBackupPath = mCloudManager.getKeys(context)[4];
    }
}
