/*
 * Tests the newsletter sign-up screen against a local NewsLetterServer that keeps its subscribers
 * in a temporary folder. Before each test the server is started and its address is written to the
 * KEY_NEWSLETTER_URL preference, and after each test it is stopped. openFromHome reaches the
 * screen through the drawer's sign-up button. A valid address is saved by the server to
 * subscribers.txt and swaps the sign-up layout for the continue layout. An invalid one shows the
 * email error, and nothing is written.
 */
package com.valtalix.mz.home;

import static com.valtalix.mz.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.NewsLetterSignUpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.backup2.AppPreferences;
import newsletter.NewsLetterServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NewsLetterTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private NewsLetterServer server;

  /** Home's newsletter card, tapped in the drawer's Home tab. */
  private static NewsLetterSignUpActivity openFromHome() {
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    idle();
    drawer.findViewById(R.id.btnSignUp).performClick();
    Intent intent = shadowOf(drawer).getNextStartedActivity();
    assertEquals(NewsLetterSignUpActivity.class.getName(), intent.getComponent().getClassName());
    NewsLetterSignUpActivity signUp =
        Robolectric.buildActivity(NewsLetterSignUpActivity.class, intent).setup().get();
    idle();
    return signUp;
  }

  @Before
  public void startServer() throws Exception {
    // The server writes into the rule's folder, so each test starts with no subscribers.txt and
    // the file checks see only that test's requests.
    server = new NewsLetterServer(0, folder.getRoot());
    server.start();
    // The address is read after start() and stored with commit(), which writes at once, so the
    // screen finds it when it opens.
    AppPreferences.getInstance().getPreferences().edit()
        .putString("KEY_NEWSLETTER_URL", server.getUrl()).commit();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  @Test
  public void anAddressIsSubscribedAndTheAnswerShown() throws Exception {
    NewsLetterSignUpActivity signUp = openFromHome();
    ((EditText) signUp.findViewById(R.id.etFirstName)).setText("Ada");
    ((EditText) signUp.findViewById(R.id.etEmail)).setText("ada@example.org");
    signUp.findViewById(R.id.txtAccept).performClick();
    View done = signUp.findViewById(R.id.layContinue);
    // The answer comes over a real connection, so the loop sleeps and runs idle() until the
    // continue layout shows. It gives up after 50 tries of 100 ms, about 5 s, and the assertion
    // below then fails.
    for (int i = 0; i < 50 && done.getVisibility() != View.VISIBLE; i++) {
      Thread.sleep(100);
      idle();
    }
    assertEquals(View.VISIBLE, done.getVisibility());
    assertEquals(View.GONE, signUp.findViewById(R.id.laySignUp).getVisibility());
    String saved = new String(Files.readAllBytes(new File(folder.getRoot(), "subscribers.txt").toPath()),
        StandardCharsets.UTF_8);
    // The line must begin with the email, a tab, the first name, a tab, an empty field and a tab;
    // what follows is not checked. The file's text is the failure message.
    assertTrue(saved, saved.startsWith("ada@example.org\tAda\t\t"));

    signUp.findViewById(R.id.txtContinue).performClick();
    // Continue is what turns on the newsletter option and closes the screen.
    assertTrue(AppPreferences.getInstance().isNewsletterOptionEnabled());
    assertTrue(signUp.isFinishing());
  }

  @Test
  public void anInvalidAddressIsRefusedAndNotSent() throws Exception {
    NewsLetterSignUpActivity signUp = openFromHome();
    ((EditText) signUp.findViewById(R.id.etEmail)).setText("ada@");
    signUp.findViewById(R.id.txtAccept).performClick();
    // There is no answer to wait for, so a fixed pause gives any request that was sent anyway time
    // to reach the server before the file is checked.
    Thread.sleep(300);
    idle();
    TextInputLayout emailLayout = signUp.findViewById(R.id.etEmailLayout);
    assertEquals(signUp.getString(R.string.str_signup_email_error), emailLayout.getError().toString());
    assertEquals(View.GONE, signUp.findViewById(R.id.layContinue).getVisibility());
    // The server writes this file when it saves a subscriber, so its absence shows that the
    // address was never sent.
    assertFalse(new File(folder.getRoot(), "subscribers.txt").exists());
  }
}
