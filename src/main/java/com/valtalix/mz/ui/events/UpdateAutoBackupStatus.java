/*
 * Immutable carrier of one flag: the auto-backup on or off state given at construction.
 */
package com.valtalix.mz.ui.events;

public class UpdateAutoBackupStatus {

    private final boolean mIsAutoBackupOn;

    public UpdateAutoBackupStatus(boolean isAutoBackupOn){
        mIsAutoBackupOn = isAutoBackupOn;
    }

    public boolean isAutoBackupOn() {
        return mIsAutoBackupOn;
    }
}
