/*
 * Carries a list of memory detail information entries under a token given to BaseEvent. The list
 * is stored and returned as the same instance, without copying.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.model.MemoryDetailInformation;

import java.util.List;

public class MemoryDetailInformationEvent extends BaseEvent{


    private final List<MemoryDetailInformation> mMemoryDetailInformation;

    public MemoryDetailInformationEvent(String token, List<MemoryDetailInformation> information) {
        super(token);
        this.mMemoryDetailInformation = information;
    }

    public List<MemoryDetailInformation> getMemoryDetailInformation() {
        return mMemoryDetailInformation;
    }
}
