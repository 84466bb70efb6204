// Stand-in for the Dropbox sign-in (com.dropbox.core.android.Auth of the served SDK, which opens
// the Dropbox sign-in page): the sign-in service can't be had here, so it accepts at once and
// hands over one token, as the sign-in page would on its return.
package com.dropbox.core.android;

import android.content.Context;

public class Auth {
  private static String token;

  public static void startOAuth2Authentication(Context context, String appKey) {
    token = "local-" + appKey;
  }

  /** The token of the sign-in just made, once; null when none was started. */
  public static String getOAuth2Token() {
    String t = token;
    token = null;
    return t;
  }
}
