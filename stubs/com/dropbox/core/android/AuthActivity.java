// Stand-in for the Dropbox sign-in page (com.dropbox.core.android.AuthActivity of the served SDK,
// which opens Dropbox's sign-in in the browser and comes back with the token): the sign-in service
// can't be had here, so the page opens and returns at once, the sign-in accepted. The screen that
// asked is paused and resumed by it, as on a phone.
package com.dropbox.core.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    finish();
  }
}
