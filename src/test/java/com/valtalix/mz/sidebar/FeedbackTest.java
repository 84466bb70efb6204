/*
 * Opens the feedback screen from the drawer and checks its three rows: feedback mail, log sending
 * and app rating. Before mail or log, the screen shows a dual-drive question, which is answered
 * through its btnNO button; each started chooser is then unwrapped to its inner intent. A log file
 * is first written in the app's files folder, so the attached stream can be read back and must
 * begin with it.
 */
package com.valtalix.mz.sidebar;

import static com.valtalix.mz.Steps.idle;
import static com.valtalix.mz.sidebar.SettingsTest.openFromDrawer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.sidebar.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FeedbackTest {

  private static void tapRow(FeedbackActivity screen, int text) {
    RecyclerView list = screen.findViewById(R.id.feedback_items_view);
    // Measuring and laying out on a 1080 by 4000 area makes the RecyclerView create its child
    // views; without this getChildCount is 0 and no row is found.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 4000);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView t = list.getChildAt(i).findViewById(R.id.item_text);
      // Compares with the resolved string, so the match follows the current locale's text.
      if (t.getText().toString().equals(screen.getString(text))) {
        list.getChildAt(i).performClick();
        // Idles the main looper so the dialog or intent the click leads to is in place before the
        // caller looks for it.
        idle();
        return;
      }
    }
    throw new AssertionError("no row " + screen.getString(text));
  }

  /** Answers "continue" on the dual-drive question shown before feedback and logs. */
  private static void continueWithoutDrive(FeedbackActivity screen) {
    DialogFragment dialog = null;
    // If more than one DialogFragment is present, the last one in the manager's list is used.
    for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
      if (f instanceof DialogFragment) dialog = (DialogFragment) f;
    }
    assertNotNull("the drive question is shown", dialog);
    // btnNO goes on without the drive.
    dialog.getDialog().findViewById(R.id.btnNO).performClick();
    idle();
  }

  @Test
  public void feedbackMailLogsAndRating() throws Exception {
    File log = new File(
        org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(),
        "MemoryZoneLog.txt");
    Files.write(log.toPath(), "log line for support\n".getBytes(StandardCharsets.UTF_8));
    Intent intent = openFromDrawer(2);
    FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    idle();

    tapRow(feedback, R.string.provide_feedback);
    continueWithoutDrive(feedback);
    // The mail row starts a chooser wrapping an ACTION_SENDTO intent; its mailto data and
    // EXTRA_EMAIL must name the same single recipient.
    Intent chooser = shadowOf(feedback).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
    assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

    tapRow(feedback, R.string.send_log);
    continueWithoutDrive(feedback);
    Intent logChooser = shadowOf(feedback).getNextStartedActivity();
    Intent logMail = logChooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, logMail.getAction());
    Uri attached = logMail.getParcelableExtra(Intent.EXTRA_STREAM);
    // The attached URI is read through the content resolver, as a receiving mail app would; the
    // text must start with the seeded line and also hold logging from HomeFragment.
    InputStream in = feedback.getContentResolver().openInputStream(attached);
    {
      String sent = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      assertTrue(sent.startsWith("log line for support\n"));
      assertTrue(sent.contains("HomeFragment: onStart"));
    }

    tapRow(feedback, R.string.review_app);
    // The store intent is not queued at once, so the test peeks until it is there before taking
    // it.
    com.valtalix.mz.Steps.waitFor(() -> shadowOf(feedback).peekNextStartedActivity() != null);
    Intent store = shadowOf(feedback).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    // The store page URL ends with the app's own package name.
    assertEquals("https://play.google.com/store/apps/details?id=" + feedback.getPackageName(),
        store.getDataString());
  }
}
