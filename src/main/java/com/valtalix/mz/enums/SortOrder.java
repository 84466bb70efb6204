/*
 * Ascending or descending sort direction with codes 0 and 1; fromInt maps those back and returns
 * null for any other int.
 */
package com.valtalix.mz.enums;

public enum SortOrder {

    ASCENDING(0),
    DESCENDING(1);

    private int mValue;

    SortOrder(int Value){this.mValue = Value;}

    public int getValue(){return mValue;}


    public static SortOrder fromInt(int value){
        switch (value){
            case 0: return SortOrder.ASCENDING;
            case 1:return  SortOrder.DESCENDING;
        }
        return null;
    }
}
