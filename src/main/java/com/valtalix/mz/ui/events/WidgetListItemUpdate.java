/*
 * Carries a list of MemorySourceItem. The field is not final, but nothing here reassigns it. The
 * list is held as passed, so the caller's later changes are visible through the getter.
 */
package com.valtalix.mz.ui.events;

import com.valtalix.mz.ui.model.MemorySourceItem;

import java.util.List;

public class WidgetListItemUpdate {

    private List<MemorySourceItem> memorySourceItemList;

    public WidgetListItemUpdate(List<MemorySourceItem> memorySourceItemList) {

        this.memorySourceItemList = memorySourceItemList;
    }

    public List<MemorySourceItem> getMemorySourceItemList() {
        return memorySourceItemList;
    }
}
