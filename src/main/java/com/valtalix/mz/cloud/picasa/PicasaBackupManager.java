package com.valtalix.mz.cloud.picasa;

import android.content.Context;

import com.valtalix.mz.backup.AbstractBackupManager;

/**
 * Written from its callers so that the oldest generation compiles as one whole; this service's
 * own work (its client and scan) is the old clouds' part (O2): until then it holds no account.
 */
public class PicasaBackupManager extends AbstractBackupManager {
    public PicasaBackupManager(Context context, int serviceType) {
        super(context, 5, serviceType);
    }
}
