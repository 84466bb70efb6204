/*
 * Carries one memory detail-and-information model under a token given to BaseEvent. The model is
 * stored by reference and returned by a single getter.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.model.MemoryDetailAndInformation;

public class MemoryDetailAndInformationEvent extends BaseEvent{


    private final MemoryDetailAndInformation mMemoryInformation;

    public MemoryDetailAndInformationEvent(String token, MemoryDetailAndInformation information) {
        super(token);
        this.mMemoryInformation = information;
    }

    public MemoryDetailAndInformation getMemoryInformation() {
        return mMemoryInformation;
    }
}
