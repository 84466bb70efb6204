/*
 * Immutable carrier of an int tab position, stored without any bounds check.
 */
package com.valtalix.mz.ui.events;

public class TabSelectionChangedEvent {

    private final int mTabPosition;

    public TabSelectionChangedEvent(int tabPosition){
        mTabPosition = tabPosition;
    }

    public int getTabPosition() {
        return mTabPosition;
    }
}
