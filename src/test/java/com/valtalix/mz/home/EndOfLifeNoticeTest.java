/*
 * Checks that the drawer's end-of-life button opens the notice screen, and that each of the
 * notice's two texts holds one link that starts a view intent for its address string. The test
 * builds the notice from the very intent the drawer started. tapLink finds the text's only
 * ClickableSpan, clicks it, and reads the activity that the click started from Robolectric's
 * record.
 */
package com.valtalix.mz.home;

import static com.valtalix.mz.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.EndOfLifeNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EndOfLifeNoticeTest {

  /** Taps the link in a text view, as LinkMovementMethod does, and returns what it opened. */
  private static Intent tapLink(EndOfLifeNoticeActivity notice, int viewId) {
    TextView text = notice.findViewById(viewId);
    Spanned spanned = (Spanned) text.getText();
    ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
    // Exactly one link is demanded, so a text with no link or with two fails here.
    assertEquals(1, links.length);
    links[0].onClick(text);
    // getNextStartedActivity takes the intent off Robolectric's queue, so each tap returns only
    // the intent that it started.
    return shadowOf(notice).getNextStartedActivity();
  }

  @Test
  public void theNoticeOpensItsLinks() {
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    idle();
    drawer.findViewById(R.id.btnEolLearnMore).performClick();
    Intent intent = shadowOf(drawer).getNextStartedActivity();
    // The component's class name is compared, so an intent to any other screen fails before the
    // notice is built.
    assertEquals(EndOfLifeNoticeActivity.class.getName(), intent.getComponent().getClassName());
    EndOfLifeNoticeActivity notice =
        Robolectric.buildActivity(EndOfLifeNoticeActivity.class, intent).setup().get();
    idle();

    // The description's link and the download text's link each go to a separate string resource,
    // compared below as the intent's data.
    Intent learnMore = tapLink(notice, R.id.txtDescription);
    assertEquals(Intent.ACTION_VIEW, learnMore.getAction());
    assertEquals(notice.getString(R.string.str_eol_url_learn_more), learnMore.getDataString());
    Intent newApp = tapLink(notice, R.id.txtDownloadApp);
    assertEquals(Intent.ACTION_VIEW, newApp.getAction());
    assertEquals(notice.getString(R.string.str_smz_explore_link), newApp.getDataString());
  }
}
