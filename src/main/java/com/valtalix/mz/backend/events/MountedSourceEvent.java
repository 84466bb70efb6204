/*
 * Event pairing an identifier with a storage or cloud source and the mounted information for it,
 * both fixed at construction.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.model.MountedInformation;
import com.valtalix.mz.enums.MemorySource;

public class MountedSourceEvent extends BaseEvent {

    private final MemorySource memorySource;
    private final MountedInformation mountedInformation;

    /**
     * Neither argument is checked, so a getter returns null if null was passed here.
     */
    public MountedSourceEvent(String id, MemorySource memorySource,
            MountedInformation mountedInformation) {
        super(id);
        this.memorySource = memorySource;
        this.mountedInformation = mountedInformation;
    }

    public MemorySource getMemorySource() {
        return memorySource;
    }

    public MountedInformation getMountedInformation() {
        return mountedInformation;
    }
}
