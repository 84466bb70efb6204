/*
 * Measures card speed with SpeedTest on an emulated card, under native graphics so the result
 * screen can be drawn into a real PNG. The first test runs the measurement until the screen
 * finishes, checks that its write_test files are gone, and passes the speed extra to
 * SpeedTestResult. That screen shows the number and one of three tiers, and sharing writes
 * speed_test_result.png to the cache. The second test registers StatFs figures with too little
 * free space and expects a refusal toast, no finish and no next screen.
 */
package com.valtalix.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.valtalix.mz.provider.MMMProviderTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The speed test: it writes its test files, shows the speed and the card tier, and shares a screenshot of the result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35)
public class SpeedTestTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void measuresShowsTheTierAndSharesTheResult() throws Exception {
    HostApp.insertSdCard(tmp.newFolder("card"));
    MMMProviderTest.scan();
    SpeedTest test = Robolectric.buildActivity(SpeedTest.class).setup().get();
    test.findViewById(R.id.btn_speed_test).performClick();
    // The measurement runs in the background; the screen finishes once it has started the result
    // screen.
    Steps.waitFor(() -> test.isFinishing());
    // its temporary files are gone
    assertEquals(0, test.getFilesDir().list((d, n) -> n.startsWith("write_test")).length);

    Intent shown = shadowOf(test).getNextStartedActivity();
    float speed = shown.getFloatExtra(SpeedTest.SPEED_TEST_RESULT, 0);
    assertTrue(speed > 0);
    SpeedTestResult result = Robolectric.buildActivity(SpeedTestResult.class, shown).setup().get();
    // The shown text must equal String.valueOf of the float extra; for example, 12.5f shows
    // "12.5".
    assertEquals(String.valueOf(speed), ((android.widget.TextView) result.findViewById(R.id.testing_result2)).getText().toString());
    // The tiers are under 4, then 4 up to under 15, then 15 and more. For example, a speed of 9.5
    // makes recommend2 the visible tier.
    int tier = speed < 4 ? R.id.recommend : speed < 15 ? R.id.recommend2 : R.id.recommend3;
    assertEquals(View.VISIBLE, result.findViewById(tier).getVisibility());

    result.findViewById(R.id.btn_share_results).performClick();
    Steps.idle();
    byte[] png = Files.readAllBytes(new File(result.getCacheDir(), "speed_test_result.png").toPath());
    // Bytes 1 to 3 of a PNG signature spell "PNG"; byte 0 is 0x89, which is why it is skipped.
    assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
  }

  @Test
  public void aCardWithTooLittleFreeSpaceIsRefused() throws Exception {
    File card = tmp.newFolder("card");
    HostApp.insertSdCard(card);
    // 1000 available blocks of ShadowStatFs's 4096-byte blocks come to 4,096,000 bytes, below the
    // 10 MB the info text asks for.
    ShadowStatFs.registerStats(card, 100_000, 1000, 1000); // 4 MB free
    MMMProviderTest.scan();
    SpeedTest test = Robolectric.buildActivity(SpeedTest.class).setup().get();
    // the screen says how much free space the test needs
    assertTrue(((android.widget.TextView) test.findViewById(R.id.speed_test_info)).getText().toString().contains("needs 10 MB of free space"));
    test.findViewById(R.id.btn_speed_test).performClick();
    Steps.idle();
    assertEquals(test.getString(R.string.fail_notenoughstorage), ShadowToast.getTextOfLatestToast());
    assertTrue(!test.isFinishing());
    // A refusal starts no result screen.
    assertNull(shadowOf(test).getNextStartedActivity());
  }
}
