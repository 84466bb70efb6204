/*
 * Process-wide singleton that passes values by ticket through five slots: a file list, album ids,
 * artist ids, a parent list and a Cursor. Each slot has its own counter. A setter stores the
 * value, increments that counter and returns it. The matching getter returns the value only when
 * given that same number, and null otherwise.
 */
package com.valtalix.mz.backend.model;

import android.database.Cursor;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.util.List;

public class SelectedItems {

    private List<IFileMetadata> metadataList;
    private List<Long> albumLongList;
    private List<Long> artistsLongList;
    private List<IFileMetadata> parentMetadataList;
    private Cursor mCursor;

    /**
     * Counters are per slot, so tickets from different slots are unrelated; after two
     * setSelectedItems calls, ticket 2 returns the list and ticket 1 returns null.
     */
    private int sync = 0;
    private int albumSync = 0;
    private int artistsSync = 0;
    private int parentList = 0;
    private int currentCursor = 0;

    private static SelectedItems instance;

    public static synchronized SelectedItems get() {
        if (instance == null) {
            instance = new SelectedItems();
        }
        return instance;
    }

    public int setSelectedItems(List<IFileMetadata> metadataList) {
        this.metadataList = metadataList;
        return ++sync;
    }

    public List<IFileMetadata> getSelectedItems(int request) {
        return request == sync ? metadataList : null;
    }

    public int setSelectedAlbumItems(List<Long> albumLongList) {
        this.albumLongList = albumLongList;
        return ++albumSync;
    }

    public List<Long> getSelectedAlbumItems(int request) {
        return request == albumSync ? albumLongList : null;
    }

    public int setSelectedArtistsItems(List<Long> artistsLongList) {
        this.artistsLongList = artistsLongList;
        return ++artistsSync;
    }

    public List<Long> getSelectedArtistsItems(int request) {
        return request == artistsSync ? artistsLongList : null;
    }

    public int setParentItems(List<IFileMetadata> metadataList) {
        this.parentMetadataList = metadataList;
        return ++parentList;
    }

    public List<IFileMetadata> getParentItems(int request) {
        return request == parentList ? parentMetadataList : null;
    }

    public int setCursor(Cursor mCursor) {
        this.mCursor = mCursor;
        return ++currentCursor;
    }

    public Cursor getCursor(int request) {
        return request == currentCursor ? mCursor : null;
    }

    /**
     * Only the cursor counter is reset, so cursor numbering starts over and the next setCursor
     * returns 1.
     */
    public void resetCurrentCursor() {
        currentCursor = 0;
    }

}
