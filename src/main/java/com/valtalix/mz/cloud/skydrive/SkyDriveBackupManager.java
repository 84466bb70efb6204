package com.valtalix.mz.cloud.skydrive;

import android.content.Context;

import com.valtalix.mz.backup.AbstractBackupManager;

/**
 * Written from its callers so that the oldest generation compiles as one whole; this service's
 * own work (its client and scan) is the old clouds' part (O2): until then it holds no account.
 */
public class SkyDriveBackupManager extends AbstractBackupManager {
    public SkyDriveBackupManager(Context context, int serviceType) {
        super(context, 7, serviceType);
    }
}
