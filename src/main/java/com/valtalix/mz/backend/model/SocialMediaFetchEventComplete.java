/*
 * Holds a list of SocialMediaItem objects, stored as given; unlike the classes extending
 * BaseEvent, it carries no session id.
 */
package com.valtalix.mz.backend.model;

import java.util.List;

public class SocialMediaFetchEventComplete {

    private final List<SocialMediaItem> socialMediaItems;

    public SocialMediaFetchEventComplete(List<SocialMediaItem> socialMediaItems) {
        this.socialMediaItems = socialMediaItems;
    }

    public List<SocialMediaItem> getSocialMediaItems() {
        return socialMediaItems;
    }
}
