/*
 * Expanded or collapsed timeline layout, with codes 0 and 1 that fromInt maps back and null for
 * any other int.
 */
package com.valtalix.mz.enums;

public enum TimelineViewType {
    EXPANDED_VIEW(0),
    COLLAPSED_VIEW(1);

    private int mValue;

    TimelineViewType(int Value) {
        this.mValue = Value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Static form of getValue; a null argument throws NullPointerException.
     */
    public static int getValue(TimelineViewType timelineViewType){
        return timelineViewType.mValue;
    }

    public static TimelineViewType fromInt(int value) {

        switch (value) {
            case 0:
                return TimelineViewType.EXPANDED_VIEW;
            case 1:
                return TimelineViewType.COLLAPSED_VIEW;
            default:
                return null;
        }
    }
}
