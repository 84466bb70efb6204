// Stand-in for the old Localytics session API (analytics service not rebuilt here): a session
// opens and closes in this process, its tagged screens and events go to the Localytics stand-in
// beside it, and upload sends nothing.
package com.localytics.android;

import android.content.Context;

import java.util.Map;

public class LocalyticsSession {
  private boolean open;

  public LocalyticsSession(Context context) {
  }

  public void open() {
    open = true;
  }

  public void close() {
    open = false;
  }

  public void upload() {
  }

  public void tagScreen(String screen) {
    if (open) Localytics.tagEvent("screen: " + screen);
  }

  public void tagEvent(String event) {
    if (open) Localytics.tagEvent(event);
  }

  public void tagEvent(String event, Map<String, String> attributes) {
    if (open) Localytics.tagEvent(event, attributes);
  }

  /** The range step that value falls in, as "low-high" (values past the ends fall in the end steps). */
  public static String createRangedAttribute(int value, int min, int max, int step) {
    int low = Math.max(min, Math.min(value, max));
    low = min + (low - min) / step * step;
    return low + "-" + Math.min(low + step - 1, max);
  }
}
