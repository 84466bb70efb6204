// Stand-in for the Dropbox sign-in (com.dropbox.core.android.Auth of the served SDK, which opens
// the Dropbox sign-in page): the sign-in service can't be had here, so it accepts at once, opens
// the page (AuthActivity, which returns at once) and hands over one token, as the page would on
// its return.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Auth {
  private static String token;

  public static void startOAuth2Authentication(Context context, String appKey) {
    token = "local-" + appKey;
    Intent page = new Intent(context, AuthActivity.class);
    if (!(context instanceof Activity)) page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(page);
  }

  /** The token of the sign-in just made, once; null when none was started. */
  public static String getOAuth2Token() {
    String t = token;
    token = null;
    return t;
  }
}
