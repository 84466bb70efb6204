/*
 * Event pairing a session id, handled by BaseEvent, with one MemoryInformation snapshot of used
 * and total space, returned unchanged by its getter.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.events.BaseEvent;

public class MemoryInformationEvent extends BaseEvent {

    private final MemoryInformation mMemoryInformation;

    public MemoryInformationEvent(String sessionId, MemoryInformation memoryInformation) {
        super(sessionId);
        this.mMemoryInformation = memoryInformation;
    }

    public MemoryInformation getMemoryInformation() {
        return mMemoryInformation;
    }

}
