/*
 * Event carrying a list of per-file-type memory tallies, tagged with the session id passed to
 * BaseEvent; the list is kept as given and returned by reference.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.events.BaseEvent;

import java.util.List;

public class MemoryDetailInformationEvent extends BaseEvent {


    private final List<MemoryDetailInformation> mMemoryDetailInformation;

    public MemoryDetailInformationEvent(String sessionId, List<MemoryDetailInformation> mMemoryDetailInformation) {
        super(sessionId);
        this.mMemoryDetailInformation = mMemoryDetailInformation;
    }


    public List<MemoryDetailInformation> getMemoryDetailInformation() {
        return mMemoryDetailInformation;
    }
}
