/*
 * Carries one memory information model under a token given to BaseEvent, stored by reference and
 * returned unchanged.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.model.MemoryInformation;

public class MemoryInformationEvent extends BaseEvent{


    private final MemoryInformation mMemoryInformation;

    public MemoryInformationEvent(String token, MemoryInformation information) {
        super(token);
        this.mMemoryInformation = information;
    }

    public MemoryInformation getMemoryInformation() {
        return mMemoryInformation;
    }
}
