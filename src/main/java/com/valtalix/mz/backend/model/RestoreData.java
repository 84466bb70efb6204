/*
 * Process-wide holder that hands over a BackupModel by ticket. Setting the model increments a
 * counter and returns it. A read succeeds only with the latest ticket; an older one yields null.
 */
package com.valtalix.mz.backend.model;

public class RestoreData {

    private BackupModel backupModel;
    private int sync = 0;

    private static RestoreData instance;

    public static synchronized RestoreData get() {
        if (instance == null) {
            instance = new RestoreData();
        }
        return instance;
    }

    public int setBackUpModel(BackupModel backupModel) {
        this.backupModel = backupModel;
        return ++sync;
    }

    public BackupModel getBackupModel(int request) {
        return request == sync ? backupModel : null;
    }

}
