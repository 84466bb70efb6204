/*
 * Event pairing an identifier with the social media source it names. It carries the same fields as
 * the mounted counterpart.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.enums.SocialMediaMemorySource;

public class UnmountedSocialMediaSourceEvent extends BaseEvent {

    private final SocialMediaMemorySource memorySource;

    public UnmountedSocialMediaSourceEvent(String id, SocialMediaMemorySource memorySource) {
        super(id);
        this.memorySource = memorySource;
    }

    public SocialMediaMemorySource getMemorySource() {
        return memorySource;
    }
}
