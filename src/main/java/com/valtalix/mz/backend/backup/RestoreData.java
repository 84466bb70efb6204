/*
 * Shares one BackupModel through a lazily created singleton; each store returns a counter token
 * needed to read it back.
 */
package com.valtalix.mz.backend.backup;

import com.valtalix.mz.backend.model.BackupModel;

public class RestoreData {

    private static RestoreData instance;
    private int sync = 0;
    private BackupModel backupModel;

    public static synchronized RestoreData get() {
        if (instance == null) {
            instance = new RestoreData();
        }
        return instance;
    }

    public  int setBackUpModel(BackupModel backupModel) {
        this.backupModel = backupModel;
        sync++;
        return sync;
    }

    public BackupModel getBackupModel(int hashcode) {
        // Only the latest token matches: after two stores sync is 2, so token 1 yields null.
        if (hashcode == sync) {
            return backupModel;
        } else {
            return null;
        }
    }
}
