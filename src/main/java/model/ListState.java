/*
 * States a file list can be in: initial, loading, empty, filled or unmounted.
 */
package model;

public enum ListState {

    INITIAL (0),
    EMPTY (1),
    FILES(2),
    UNMOUNTED(3),
    LOADING(4);

    private int mValue;

    private ListState(int value) {
        this.mValue = value;
    }
}
