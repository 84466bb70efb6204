/*
 * Requests a refresh, optionally for one memory source only.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.enums.MemorySource;

public class RefreshEvent {

    private final MemorySource mMemorySource;

    /**
     * Without an argument, getMemorySource returns null.
     */
    public RefreshEvent() {
        mMemorySource = null;
    }

    public RefreshEvent(MemorySource memorySource) {
        mMemorySource = memorySource;
    }

    public MemorySource getMemorySource() {
        return mMemorySource;
    }
}
