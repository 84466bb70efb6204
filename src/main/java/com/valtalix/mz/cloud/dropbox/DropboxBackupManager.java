package com.valtalix.mz.cloud.dropbox;

import android.content.Context;

import com.valtalix.mz.backup.AbstractBackupManager;

/**
 * Backup manager for Dropbox (cloud type 2): backups go to the MemoryZone/backup folder, made
 * here if it is missing.
 */
public class DropboxBackupManager extends AbstractBackupManager {
    public DropboxBackupManager(Context context, int serviceMode) {
        super(context, 2, serviceMode);
        DropboxManager.getInstance().createBackupFolder(context);
        mBackupPath = DropboxManager.DROPBOX_BACKUP_FOLDER;
    }
}
