/*
 * Layouts for a file list, carrying the non-consecutive int codes 0, 2 and 4.
 */
package com.valtalix.mz.enums;

public enum FileViewType {
    LIST_VIEW(0),
    TWO_COLUMN_VIEW(2),
    FOUR_COLUMN_VIEW(4);

    private int mValue;

    FileViewType(int Value) {
        this.mValue = Value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Static form of getValue; a null argument throws NullPointerException.
     */
    public static int getValue(FileViewType fileViewType) {
        return fileViewType.mValue;
    }

    /**
     * Only 0, 2 and 4 map back; 1, 3 and any other int give null.
     */
    public static FileViewType fromInt(int value) {

        switch (value) {
            case 0:
                return FileViewType.LIST_VIEW;
            case 2:
                return FileViewType.TWO_COLUMN_VIEW;
            case 4:
                return FileViewType.FOUR_COLUMN_VIEW;
            default:
                return null;
        }
    }
}
