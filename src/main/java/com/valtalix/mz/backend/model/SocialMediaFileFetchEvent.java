/*
 * Event carrying the social media items fetched for one memory source, identified by an id handed
 * to BaseEvent.
 */
package com.valtalix.mz.backend.model;

import com.valtalix.mz.backend.events.BaseEvent;
import com.valtalix.mz.enums.SocialMediaMemorySource;

import java.util.List;

public class SocialMediaFileFetchEvent extends BaseEvent
{

    private final List<SocialMediaItem> socialMediaItems;
    private final SocialMediaMemorySource memorySource;

    /**
     * The parent argument is stored as memorySource, and the item list is kept by reference, not
     * copied.
     */
    public SocialMediaFileFetchEvent(final String id,
        final List<SocialMediaItem> socialMediaItems, final SocialMediaMemorySource parent)
    {

        super(id);
        this.socialMediaItems = socialMediaItems;
        this.memorySource = parent;
    }

    public List<SocialMediaItem> getSocialMediaItems()
    {
        return socialMediaItems;
    }

    public SocialMediaMemorySource getMemorySource()
    {
        return memorySource;
    }
}
