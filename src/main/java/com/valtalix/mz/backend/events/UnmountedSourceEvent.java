/*
 * Reports that a memory source was unmounted, under a token passed to BaseEvent, with the source
 * returned unchanged.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.enums.MemorySource;

public class UnmountedSourceEvent extends BaseEvent {

    private final MemorySource memorySource;

    public UnmountedSourceEvent(String token, MemorySource memorySource) {
        super(token);
        this.memorySource = memorySource;
    }

    public MemorySource getMemorySource() {
        return memorySource;
    }

}
