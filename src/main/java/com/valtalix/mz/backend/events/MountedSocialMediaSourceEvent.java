/*
 * Event pairing an identifier with the social media source it concerns. It carries the same fields
 * as the unmounted counterpart.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.enums.SocialMediaMemorySource;

public class MountedSocialMediaSourceEvent extends BaseEvent {

    private final SocialMediaMemorySource memorySource;

    public MountedSocialMediaSourceEvent(String id, SocialMediaMemorySource memorySource) {
        super(id);
        this.memorySource = memorySource;
    }

    public SocialMediaMemorySource getMemorySource() {
        return memorySource;
    }
}
