/*
 * Event that tags its identifier with a social media source type. The type is fixed at
 * construction.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.enums.SocialMediaMemorySource;

public class CompletedSocialMediaTransferEvent extends BaseEvent {

    private final SocialMediaMemorySource mType;

    public CompletedSocialMediaTransferEvent(String id, SocialMediaMemorySource type) {
        super(id);
        mType = type;
    }

    public SocialMediaMemorySource getType() {
        return mType;
    }
}
