/*
 * Kinds of backup, each with an int code that fromInt turns back into the constant.
 */
package com.valtalix.mz.enums;

public enum BackupType {

    /**
     * Each code must match its case in fromInt, which maps back only 0, 1 and 2.
     */
    AUTOMATIC(0),
    MANUAL(1),
    SOCIAL_MEDIA(2);

    private int mValue;

    BackupType(int Value) {
        this.mValue = Value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Unknown codes return null.
     */
    public static BackupType fromInt(int value) {
        switch (value) {
            case 0:
                return BackupType.AUTOMATIC;
            case 1:
                return BackupType.MANUAL;
            case 2:
                return BackupType.SOCIAL_MEDIA;
            default:
                return null;
        }
    }
}
