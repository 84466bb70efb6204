/*
 * Ties a library's position and name to the Cursor holding its rows; only the cursor can be
 * replaced after construction.
 */
package com.valtalix.mz.ui.model;

import android.database.Cursor;

public class MusicLibraryItem {
    private int mIndex;
    private String mName;
    private Cursor mCursor;

    public MusicLibraryItem(int position, String name, Cursor cursor) {
        this.mIndex = position;
        this.mName = name;
        this.mCursor = cursor;
    }

    public String getLibName() {
        return mName;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Only swaps the reference; the previous cursor is not closed here.
     */
    public void setCursor(Cursor c) {
        mCursor = c;
    }

    public Cursor getCursor() {
        return mCursor;
    }
}
