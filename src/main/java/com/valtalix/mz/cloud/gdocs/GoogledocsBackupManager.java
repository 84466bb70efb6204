/*
 * Backup manager that passes the fixed type 4 and the caller type to the shared backup base class.
 */
package com.valtalix.mz.cloud.gdocs;

import android.content.Context;

import com.valtalix.mz.backup.AbstractBackupManager;

public class GoogledocsBackupManager extends AbstractBackupManager {

    public GoogledocsBackupManager(Context context, int callerType) {
        super(context, 4, callerType);
    }

}
