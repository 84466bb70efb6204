/*
 * Sets up the shared backup logic for the Amazon cloud, type 9, with backups kept under the
 * relative path "backup".
 */
package com.valtalix.mz.cloud.amazon;

import android.content.Context;

import com.valtalix.mz.backup.AbstractBackupManager;

public class AmazonBackupManager
        extends AbstractBackupManager {

    public AmazonBackupManager(Context applicationContext, int serviceMode) {
        // 9: Amazon cloud type
        super(applicationContext, 9, serviceMode);
        mBackupPath = "backup";
    }
}
