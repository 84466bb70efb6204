/*
 * Carries the outcome of a finished restore. Unlike the token events, it does not extend
 * BaseEvent.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.enums.BackupRestoreResult;

public class FinishedRestoreEvent {
    private final BackupRestoreResult mResult;

    public FinishedRestoreEvent(BackupRestoreResult result){
        mResult = result;
    }

    public BackupRestoreResult getResult() {
        return mResult;
    }
}
