/*
 * List and grid view modes whose codes are 0, 2 and 4 rather than consecutive numbers. fromInt
 * accepts only those three and returns null for 1, 3 or any other value.
 */
package model;

public enum ViewMode {
    LIST_VIEW(0),
    TWO_COLUMN_VIEW(2),
    FOUR_COLUMN_VIEW(4);

    private int mValue;

    private ViewMode(int value) {
        this.mValue = value;
    }

    public static ViewMode fromInt(int value) {
        switch (value) {
            case 0:
                return LIST_VIEW;

            case 2:
                return TWO_COLUMN_VIEW;

            case 4:
                return FOUR_COLUMN_VIEW;

        }
        return null;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Static form of getValue; a null argument throws NullPointerException.
     */
    public static int getValue(ViewMode viewMode) {
        return viewMode.mValue;
    }
}
