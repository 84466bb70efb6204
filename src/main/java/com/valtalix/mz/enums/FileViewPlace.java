/*
 * Screens from which a file view can be opened, each with an int code.
 */
package com.valtalix.mz.enums;

public enum FileViewPlace {
    MY_FILES(0),
    PHOTO_DIRECTORY(1) ,
    SEARCH(1);

    private int mValue;

    FileViewPlace(int Value) {
        this.mValue = Value;
    }

    public int getValue() {
        return mValue;
    }


}
