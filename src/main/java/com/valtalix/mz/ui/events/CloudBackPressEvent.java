/*
 * Immutable carrier of one NavigationItem, set at construction and read back through
 * getSelectedTab. Null is stored unchecked.
 */
package com.valtalix.mz.ui.events;

import com.valtalix.mz.enums.NavigationItem;

public class CloudBackPressEvent {
    private final NavigationItem tabPosition;

    public CloudBackPressEvent(NavigationItem tabPosition) {

        this.tabPosition = tabPosition;
    }

    public NavigationItem getSelectedTab() {
        return tabPosition;
    }
}
