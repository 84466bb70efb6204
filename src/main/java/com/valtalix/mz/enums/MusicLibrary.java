/*
 * Sections of the music library, coded 0 to 3 in declaration order.
 */
package com.valtalix.mz.enums;

public enum MusicLibrary {

    ARTISTS(0),
    ALBUMS(1),
    SONGS(2),
    PLAYLISTS(3);

    private int mValue;

    MusicLibrary(int Value) {
        this.mValue = Value;
    }

    public int getValue() {
        return mValue;
    }
}
