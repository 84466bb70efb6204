// Stand-in for the Fiksu app-store tracking SDK (ad attribution service not rebuilt here): a
// launch event is sent nowhere.
package com.fiksu.asotracking;

import android.app.Application;

public final class FiksuTrackingManager {
  private FiksuTrackingManager() {
  }

  public static void uploadLaunchEvent(Application application) {
  }
}
