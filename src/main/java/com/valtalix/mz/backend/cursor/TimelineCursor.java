/*
 * Pairs a cursor carrying per-source item counts with a map of sections, where each string key
 * maps to an object and integer pair.
 */
package com.valtalix.mz.backend.cursor;

import android.database.Cursor;
import android.util.Pair;

import java.util.HashMap;

public class TimelineCursor extends SourceCountCursor{

    private final HashMap<String, Pair<Object, Integer>> mSections;

    public TimelineCursor(Cursor cursor, int internalPhoneStorageCount, int sdCardCount, int fenneDexCount, int cloudCount, HashMap<String, Pair<Object, Integer>> sections) {
        super(cursor, internalPhoneStorageCount, sdCardCount, fenneDexCount, cloudCount);
        mSections = sections;
    }
    /**
     * Reads the four counts from the given cursor, then passes that same cursor on as the wrapped
     * one.
     */
    public TimelineCursor(SourceCountCursor cursor, HashMap<String, Pair<Object, Integer>> sections) {
        super(cursor, cursor.getInternalPhoneStorageCount(), cursor.getSDCardCount(), cursor.getFenneDexCount(), cursor.getCloudCount());
        mSections = sections;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public HashMap<String, Pair<Object, Integer>> getSections() {
        return mSections;
    }
}
