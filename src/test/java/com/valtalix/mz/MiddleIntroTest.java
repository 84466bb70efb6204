/*
 * Drives IntroScreenActivity through the middle generation's first run. Skipping the intro starts
 * EulaActivity for a result with shouldAcceptEula set, and an OK result records acceptance in
 * PreferencesManager; only then does the intro ask for permissions. The permission answers are not
 * produced by Robolectric: the tests build the result arrays and call onRequestPermissionsResult
 * themselves. The second test presets the EULA flag, so it starts straight at the permission
 * request.
 */
package com.valtalix.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.EulaActivity;
import com.valtalix.mz.ui.activity.IntroScreenActivity;
import com.valtalix.mz.utils.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The middle generation's intro: the EULA and the storage permission come first, then the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MiddleIntroTest {

  @Test
  public void skippingTheIntroAsksForTheEulaAndThePermissionsThenOpensTheDrawer() {
    IntroScreenActivity intro = Robolectric.buildActivity(IntroScreenActivity.class).setup().get();
    Steps.settle();
    intro.findViewById(R.id.tv_skip_intro).performClick();
    ShadowActivity.IntentForResult eula = shadowOf(intro).getNextStartedActivityForResult();
    assertEquals(EulaActivity.class.getName(), eula.intent.getComponent().getClassName());
    assertTrue(eula.intent.getBooleanExtra("shouldAcceptEula", false));

    // accepted: the storage permission is asked for over the splash
    shadowOf(intro).receiveResult(eula.intent, Activity.RESULT_OK, null);
    // The OK result alone must store acceptance in the shared PreferencesManager, before anything
    // else runs.
    assertTrue(PreferencesManager.getInstance().isEulaAccepted());
    Steps.settle();
    // The last requestPermissions call the intro made; null here would mean no request came after
    // the EULA.
    ShadowActivity.PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
    assertTrue(asked != null);
    assertFalse(intro.isFinishing());

    // refused: the intro stays; allowed: the drawer opens in its place
    int[] refused = new int[asked.requestedPermissions.length];
    // A new int array is all zeros, and zero is PERMISSION_GRANTED, so it must be filled with
    // PERMISSION_DENIED (-1) to read as a refusal.
    java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
    intro.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
    assertFalse(intro.isFinishing());
    // Granting at the application too makes checkSelfPermission agree with the result array below.
    shadowOf(intro.getApplication()).grantPermissions(asked.requestedPermissions);
    // This array is left all zeros, so every entry reads as PERMISSION_GRANTED.
    intro.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[asked.requestedPermissions.length]);
    Intent drawer = shadowOf(intro).getNextStartedActivity();
    assertEquals(DrawerActivity.class.getName(), drawer.getComponent().getClassName());
    // The drawer replaces the intro: it is started and the intro finishes.
    assertTrue(intro.isFinishing());
  }

  @Test
  public void refusingThePermissionsUncoversTheIntroSoTheUserCanRetry() {
    // With the EULA already accepted, setup goes straight to the permission request, with no
    // EulaActivity in between.
    PreferencesManager.getInstance().setIsEulaAccepted(true);
    IntroScreenActivity intro = Robolectric.buildActivity(IntroScreenActivity.class).setup().get();
    Steps.settle();
    ShadowActivity.PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
    int[] refused = new int[asked.requestedPermissions.length];
    java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
    intro.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
    // A refusal hides the rl_splash overlay, so the intro underneath shows again.
    assertEquals(android.view.View.GONE, intro.findViewById(R.id.rl_splash).getVisibility());
  }
}
