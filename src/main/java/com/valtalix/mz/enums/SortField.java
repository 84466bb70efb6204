/*
 * Fields a file list can be sorted by, each with an int code.
 */
package com.valtalix.mz.enums;

public enum  SortField {
    DATE_MODIFIED(0),
    NAME(1),
    SIZE(2),
    TYPE(3),
    ID(4),
    DEFAULT(5);

    private int mValue;
    SortField(int value){mValue = value;}
    public int getValue(){return mValue;}

    /**
     * Returns the field whose code is listed in the switch; any other int gives null.
     */
    public static SortField fromInt(int value){
        switch (value){
            case 0: return DATE_MODIFIED;
            case 1: return NAME;
            case 2: return SIZE;
            case 3: return TYPE;
            case 4: return ID;
        }
        return null;
    }
}
