/*
 * Places to store or search for files, with int codes 0 to 3.
 */
package com.valtalix.mz.enums;

public enum StorageLocation {
    EVERYWHERE(0),
    PHONE(1),
    FENNEDEX(2),
    CLOUD(3);

    private int mValue;

    StorageLocation(int Value) {
        this.mValue = Value;
    }

    public int getValue() {
        return mValue;
    }
}
