/*
 * Where a file list comes from, each source carrying an integer code exposed through getValue.
 */
package model;

public enum FileListSource {
    MY_FILES (0),
    PHOTO_DIRECTORY(1),
    SEARCH(1);

    private int mValue;

    private FileListSource(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
