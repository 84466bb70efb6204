/*
 * Reports the result of starting either a backup or a restore, with a flag telling which one was
 * started.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.enums.BackupRestoreKickStartResult;

public class BackupRestoreKickStartResultEvent {

    /**
     * Not final, but only the constructor assigns it, because there is no setter.
     */
    private BackupRestoreKickStartResult mBackupRestoreKickStartResult;
    private final boolean mIsBackup;

    public BackupRestoreKickStartResultEvent(boolean isBackup, BackupRestoreKickStartResult backupRestoreKickStartResult){
        mIsBackup = isBackup;
        mBackupRestoreKickStartResult = backupRestoreKickStartResult;
    }

    public boolean isBackup() {
        return mIsBackup;
    }

    public BackupRestoreKickStartResult getBackupRestoreKickStartResult() {
        return mBackupRestoreKickStartResult;
    }
}
