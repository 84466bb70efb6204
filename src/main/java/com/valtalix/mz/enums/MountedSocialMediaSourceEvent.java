/*
 * Event that carries which social-media memory source was mounted, alongside the id given to
 * BaseEvent.
 */
package com.valtalix.mz.enums;

import com.valtalix.mz.backend.events.BaseEvent;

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
