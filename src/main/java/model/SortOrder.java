/*
 * Ascending and descending sort orders with codes 0 and 1; fromInt returns null for any other
 * code.
 */
package model;

public enum SortOrder {
    ASCENDING (0),
    DESCENDING (1);

    private int mValue;

    private SortOrder(int value) {
        this.mValue = value;
    }

    public static SortOrder fromInt(int value) {
        switch (value) {
            case 0:
                return ASCENDING;

            case 1:
                return DESCENDING;

        }
        return null;
    }

    public int getValue() {
        return mValue;
    }
}
