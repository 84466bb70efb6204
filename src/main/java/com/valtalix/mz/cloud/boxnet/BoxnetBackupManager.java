/*
 * Builds a backup manager for cloud service 3 whose constructor creates a top folder in the cloud,
 * then a backup folder inside it, and keeps that folder's path.
 */
package com.valtalix.mz.cloud.boxnet;

import android.content.Context;

import com.valtalix.mz.backup.AbstractBackupManager;

public class BoxnetBackupManager extends AbstractBackupManager {
    public BoxnetBackupManager(Context context, int serviceType) {
        super(context, 3, serviceType);

        // Make MMM folder in cloud
        String mmmId = BoxnetManager.getInstance().createMmmFolder(context);

        // Without a top-folder id, this constructor leaves mBackupPath unassigned.
        if (mmmId != null) {
            // Make backup folder in MMM
            mBackupPath = BoxnetManager.getInstance().createBackupFolder(context, mmmId);
        }
    }

}
