/*
 * Tells folder entries from media entries, each with an integer code read through getValue.
 */
package model;

public enum ContentKind {
    FOLDER (0),
    MEDIA (1);

    private int mValue;

    private ContentKind(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
