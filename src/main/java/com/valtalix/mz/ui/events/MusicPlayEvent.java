/*
 * Immutable pair of flags, fixed at construction: whether music is playing, and whether the screen
 * was opened from a notification. Both are only read afterward.
 */
package com.valtalix.mz.ui.events;

public class MusicPlayEvent {

    private final boolean mIsMusicPlaying;
    private final boolean mIsOpenedFromNotification;

    public MusicPlayEvent(boolean isMusicPlaying, boolean isOpenedFromNotification){
        mIsMusicPlaying = isMusicPlaying;
        mIsOpenedFromNotification = isOpenedFromNotification;
    }

    public boolean isMusicPlaying() {
        return mIsMusicPlaying;
    }

    public boolean isOpenedFromNotification() {
        return mIsOpenedFromNotification;
    }

}
