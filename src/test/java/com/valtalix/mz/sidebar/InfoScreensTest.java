/*
 * Walks the About and Help screens opened from the drawer. Legal opens the EULA with its accept
 * button hidden, open source licences load as inline HTML, the app guide loads a bundled asset
 * into a WebView that back hides again, and online support opens the help URL in a view intent.
 * open checks that each intent names the expected activity before building it. asset reads the
 * text of the file a WebView was told to load, so the tests check content and not only the URL.
 */
package com.valtalix.mz.sidebar;

import static com.valtalix.mz.Steps.idle;
import static com.valtalix.mz.sidebar.SettingsTest.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.EulaActivity;
import com.valtalix.mz.appui.activity.OpenSourceLicensesActivity;
import com.valtalix.mz.appui.activity.sidebar.AboutActivity;
import com.valtalix.mz.appui.activity.sidebar.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InfoScreensTest {

  private static <T extends Activity> T open(Class<T> cls, Intent intent) {
    // Fails early if the intent names another activity class.
    assertEquals(cls.getName(), intent.getComponent().getClassName());
    T activity = Robolectric.buildActivity(cls, intent).setup().get();
    idle();
    return activity;
  }

  /** Taps the row of a list screen whose text is the given string. */
  private static void tapRow(Activity screen, int listId, int text) {
    RecyclerView list = screen.findViewById(listId);
    // Without measure and layout the RecyclerView has no child views, so the loop below would find
    // no row.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 4000);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView t = list.getChildAt(i).findViewById(R.id.item_text);
      if (t.getText().toString().equals(screen.getString(text))) {
        list.getChildAt(i).performClick();
        // No idle after the click, unlike the feedback helper; callers read queued intents or view
        // state right away.
        return;
      }
    }
    throw new AssertionError("no row " + screen.getString(text));
  }

  /** The text of an asset that a file:///android_asset/ url names. */
  private static String asset(Activity a, String url) throws Exception {
    assertTrue(url, url.startsWith("file:///android_asset/"));
    try (InputStream in = a.getAssets().open(url.substring("file:///android_asset/".length()))) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  public void aboutHelpLicencesAndEulaShowTheirTexts() throws Exception {
    AboutActivity about = open(AboutActivity.class, openFromDrawer(3));

    tapRow(about, R.id.about_items_recyclerview, R.string.legal);
    Intent eulaIntent = shadowOf(about).getNextStartedActivity();
    // The default is true, so this passes only when the extra is present and false.
    assertFalse(eulaIntent.getBooleanExtra("shouldAcceptEula", true));
    EulaActivity eula = open(EulaActivity.class, eulaIntent);
    assertEquals(View.GONE, eula.findViewById(R.id.tv_accept_eula).getVisibility());
    WebView eulaView = eula.findViewById(R.id.tv_eula);
    assertTrue(asset(eula, shadowOf(eulaView).getLastLoadedUrl()).contains("License Agreement"));

    tapRow(about, R.id.about_items_recyclerview, R.string.open_source_licenses);
    OpenSourceLicensesActivity oss =
        open(OpenSourceLicensesActivity.class, shadowOf(about).getNextStartedActivity());
    WebView ossView = oss.findViewById(R.id.tv_open_source);
    // The licences are loaded as data rather than a URL, so the check reads the last loadData
    // body.
    assertTrue(shadowOf(ossView).getLastLoadData().data.contains("Open source licenses"));

    HelpActivity help = open(HelpActivity.class, openFromDrawer(1));
    tapRow(help, R.id.about_help_recyclerview, R.string.str_app_guid);
    WebView guide = help.findViewById(R.id.web_app_guide);
    assertEquals(View.VISIBLE, guide.getVisibility());
    assertTrue(asset(help, shadowOf(guide).getLastLoadedUrl()).contains("MZ app guide"));
    // Back with the guide visible hides the guide and keeps the screen open.
    help.onBackPressed();
    assertEquals(View.GONE, guide.getVisibility());
    assertFalse(help.isFinishing());

    tapRow(help, R.id.about_help_recyclerview, R.string.str_online_support);
    Intent support = shadowOf(help).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, support.getAction());
    // The support intent's data must equal the help URL string resource.
    assertEquals(Uri.parse(help.getString(R.string.str_help_url)), support.getData());
  }
}
