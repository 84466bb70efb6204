// Stand-in for the Localytics analytics SDK (service not rebuilt here): keeps the events tagged
// in this process in memory and sends nothing.
package com.localytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class Localytics {
  private static final List<String> TAGGED = Collections.synchronizedList(new ArrayList<>());

  private Localytics() {
  }

  public static void tagEvent(String eventName) {
    TAGGED.add(eventName);
  }

  public static void tagEvent(String eventName, Map<String, String> attributes) {
    TAGGED.add(eventName);
  }

  public static void tagScreen(String screenName) {
    TAGGED.add(screenName);
  }

  /** The events tagged so far in this process, oldest first. */
  public static List<String> getTaggedEvents() {
    return new ArrayList<>(TAGGED);
  }
}
