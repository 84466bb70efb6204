/*
 * Expanded and collapsed display modes stored as codes 0 and 1. fromInt and getValue convert in
 * each direction, and fromInt returns null for any other code.
 */
package model;

public enum DisplayMode {
    EXPANDED_VIEW(0),
    COLLAPSED_VIEW(1);

    private int mValue;

    private DisplayMode(int value) {
        this.mValue = value;
    }

    public static DisplayMode fromInt(int value) {
        switch (value) {
            case 0:
                return EXPANDED_VIEW;

            case 1:
                return COLLAPSED_VIEW;

        }
        return null;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Static form of getValue; a null argument throws NullPointerException.
     */
    public static int getValue(DisplayMode viewMode) {
        return viewMode.mValue;
    }
}
