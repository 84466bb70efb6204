// Stand-in for Firebase Crashlytics (crash reporting service, not rebuilt here): keeps the
// collection switch and the recorded exceptions in memory and sends nothing.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
  private boolean collectionEnabled;
  private final List<Throwable> recorded = new ArrayList<>();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void setCrashlyticsCollectionEnabled(boolean enabled) {
    collectionEnabled = enabled;
  }

  public boolean isCrashlyticsCollectionEnabled() {
    return collectionEnabled;
  }

  public void recordException(Throwable throwable) {
    if (collectionEnabled) recorded.add(throwable);
  }
}
