/*
 * Lists the outcomes a backup or restore can end with, each tied to an integer code from 0 to 10
 * in declaration order and read through getValue.
 */
package com.valtalix.mz.enums;

public enum BackupRestoreResult {
    COMPLETE(0),
    COMPLETE_ERRORS(1),
    FAILED(2),
    CANCELED(3),
    EMPTY(4),
    PAUSE(5),
    NETWORK_ERROR(6),
    UNKNOWN_ERROR(7),
    SPACE_ERROR(8),
    DEVICE_NOT_CONNECTED(9),
    FILE_SIZE_LIMIT_EXCEEDED(10),;

    private int mValue;

    BackupRestoreResult(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
