package com.valtalix.mz.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtalix.mz.R;
import com.valtalix.mz.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Private files' password in Settings. Setting a password needs the key that PrivateManager derives
 * with a key factory whose name the code keeps hidden, so no password can be set here (README):
 * Settings refuses to change or recover one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PrivateFilesTest {
  @Test
  public void withoutAPasswordSettingsNeitherChangesNorRecoversOne() {
    Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
    for (int button : new int[] {R.id.changePass, R.id.forgotPass}) {
      ShadowToast.reset();
      settings.findViewById(button).performClick();
      assertEquals(settings.getString(R.string.need_pass), ShadowToast.getTextOfLatestToast());
    }
    assertNull(ShadowDialog.getLatestDialog());
  }
}
