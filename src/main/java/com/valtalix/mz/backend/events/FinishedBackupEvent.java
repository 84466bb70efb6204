/*
 * Carries the outcome of a finished backup. Unlike the token events, it does not extend BaseEvent.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.enums.BackupRestoreResult;

public class FinishedBackupEvent {
    private final BackupRestoreResult mResult;

    public FinishedBackupEvent(BackupRestoreResult result){
        mResult = result;
    }

    public BackupRestoreResult getResult() {
        return mResult;
    }
}
