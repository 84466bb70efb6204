package com.valtalix.mz.backend.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor of files with the number of its rows that come from each kind of storage (phone, SD
 * card, USB dual drive, clouds). The phone-storage flag marks a cursor read from the phone's own
 * media index.
 */
public class SourceCountCursor extends CursorWrapper {
    private final int internalPhoneStorageCount;
    private final int sdCardCount;
    private final int fenneDexCount;
    private final int cloudCount;
    private final boolean phoneStorage;

    public SourceCountCursor(Cursor cursor) {
        this(cursor, 0, 0, 0, 0);
    }

    public SourceCountCursor(Cursor cursor, int internalPhoneStorageCount, int sdCardCount, int fenneDexCount, int cloudCount) {
        this(cursor, internalPhoneStorageCount, sdCardCount, fenneDexCount, cloudCount, false);
    }

    public SourceCountCursor(Cursor cursor, int internalPhoneStorageCount, int sdCardCount, int fenneDexCount, int cloudCount, boolean phoneStorage) {
        super(cursor);
        this.internalPhoneStorageCount = internalPhoneStorageCount;
        this.sdCardCount = sdCardCount;
        this.fenneDexCount = fenneDexCount;
        this.cloudCount = cloudCount;
        this.phoneStorage = phoneStorage;
    }

    public int getInternalPhoneStorageCount() {
        return internalPhoneStorageCount;
    }

    public int getSDCardCount() {
        return sdCardCount;
    }

    public int getFenneDexCount() {
        return fenneDexCount;
    }

    public int getCloudCount() {
        return cloudCount;
    }

    public boolean isPhoneStorage() {
        return phoneStorage;
    }
}
