/*
 * Where a file operation was started from, a folder or media view, with an int code each.
 */
package com.valtalix.mz.enums;

public enum FileOperationInitiationType {
    FOLDER(0),
    MEDIA(1);
    private int mValue;

    FileOperationInitiationType(int Value) {
        this.mValue = Value;
    }

    public int getValue() {
        return mValue;
    }

}
