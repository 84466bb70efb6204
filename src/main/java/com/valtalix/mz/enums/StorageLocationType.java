/*
 * Two kinds of storage location list, each given an int code.
 */
package com.valtalix.mz.enums;

public enum StorageLocationType {
    AVAILABLE_BACKUP_LOCATIONS(0),
    CLOUD_LOCATIONS(1);

    private int mValue;

    StorageLocationType(int value) {
        this.mValue = value;
    }
}
