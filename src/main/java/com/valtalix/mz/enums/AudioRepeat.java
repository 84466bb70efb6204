/*
 * Repeat modes for audio playback, stored as ints, with a step to the next mode and a lookup of
 * the repeat button icon for a stored mode.
 */
package com.valtalix.mz.enums;

import com.valtalix.mz.R;

public enum AudioRepeat {

    ALL(0),
    ONE(1),
    OFF(2);

    private int mValue;

    AudioRepeat(int Value) {
        this.mValue = Value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Takes the current mode's int and returns the next mode, cycling ALL (0) to ONE, ONE (1) to
     * OFF and OFF (2) back to ALL; any other int gives null.
     */
    public static AudioRepeat toggleAudioRepeat(int value) {

        switch (value) {
            case 0:
                return AudioRepeat.ONE;
            case 1:
                return AudioRepeat.OFF;
            case 2:
                return AudioRepeat.ALL;
            default:
                return null;
        }
    }

    public static AudioRepeat fromInt(int value) {
        switch (value) {
            case 0:
                return AudioRepeat.ALL;
            case 1:
                return AudioRepeat.ONE;
            case 2:
                return AudioRepeat.OFF;
            default:
                return null;
        }
    }

    /**
     * Any int other than 1 or 2 gets the repeat-all icon, including 0 for ALL and out-of-range
     * values.
     */
    public static int getSourceIcon(int audioRepeat) {
        switch (audioRepeat) {
            case 1:
                return R.drawable.music_player_repeat_one_selected;
            case 2:
                return R.drawable.music_player_repeat_unselected;
            default:
                return R.drawable.music_player_repeat_all_selected;
        }
    }
}
