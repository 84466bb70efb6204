/*
 * Event delivering a list of fetched social media items, the social media source they came from,
 * and an identifier.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.model.SocialMediaItem;
import com.valtalix.mz.enums.SocialMediaMemorySource;

import java.util.List;

public class SocialMediaFileFetchEvent extends BaseEvent {

    private final List<SocialMediaItem> socialMediaItems;
    private final SocialMediaMemorySource memorySource;

    public SocialMediaFileFetchEvent(String id,
            List<SocialMediaItem> socialMediaItems, SocialMediaMemorySource memorySource) {
        super(id);
        this.socialMediaItems = socialMediaItems;
        this.memorySource = memorySource;
    }

    /**
     * Returns the stored list itself, so callers share it with whoever built the event.
     */
    public List<SocialMediaItem> getSocialMediaItems() {
        return socialMediaItems;
    }

    public SocialMediaMemorySource getMemorySource() {
        return memorySource;
    }
}
