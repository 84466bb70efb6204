/*
 * Immutable carrier of one MemorySource, fixed at construction and read through getMemorySource.
 * Null is not rejected.
 */
package com.valtalix.mz.ui.events;

import com.valtalix.mz.enums.MemorySource;

public class ShowStorageLocationEvent {

    private final MemorySource mMemorySource;
    public ShowStorageLocationEvent(MemorySource memorySource){

        mMemorySource = memorySource;
    }

    public MemorySource getMemorySource() {
        return mMemorySource;
    }
}
