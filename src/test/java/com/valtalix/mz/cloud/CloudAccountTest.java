/*
 * Signs in to Dropbox, OneDrive and Box in turn from the add-cloud-storage screen. For each
 * account it checks the quota and email on its storage info screen, then signs out and checks that
 * the account moves back to the list of unmounted storages. Before each test a DropboxServer
 * serves a folder holding one text file, and its host is saved under the "dropbox_host"
 * preference. The server is stopped after the test. The row, click, confirm and waitFor helpers
 * are public and static.
 */
package com.valtalix.mz.cloud;

import static com.valtalix.mz.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.AddCloudStorageActivity;
import com.valtalix.mz.appui.activity.StorageInfoActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import localcloud.DropboxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CloudAccountTest {
  private DropboxServer dropbox;

  @Before
  public void startServers() throws Exception {
    File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dropbox-account");
    folder.mkdirs();
    Files.write(new File(folder, "notes.txt").toPath(), "hello".getBytes());
    dropbox = new DropboxServer(folder);
    // commit writes the preference synchronously, so the host is stored before any screen is
    // built.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .edit().putString("dropbox_host", dropbox.host()).commit();
  }

  @After
  public void stopServers() {
    dropbox.stop();
  }

  @Test
  public void signInShowsQuotaAndSignOutRemovesIt() {
    ActivityController<AddCloudStorageActivity> screen =
        Robolectric.buildActivity(AddCloudStorageActivity.class).setup();
    AddCloudStorageActivity activity = screen.get();
    idle();
    // Each pair holds the name the lists show and the quota text that the status line must end
    // with.
    String[][] accounts = {{"Dropbox", "2 GB"}, {"OneDrive", "5 GB"}, {"Box", "10 GB"}};
    for (String[] account : accounts) {
      String name = account[0];
      click(row(activity, R.id.rvNonMountedRoots, name));
      waitFor(com.valtalix.mz.Steps::tasksDone);
      // back from the sign-in page
      screen.pause().resume();
      waitFor(() -> row(activity, R.id.rvMountedRoots, name) != null);

      click(row(activity, R.id.rvMountedRoots, name));
      // The info screen's start is only recorded, so it is built from the recorded intent.
      Intent started = shadowOf(activity).getNextStartedActivity();
      ActivityController<StorageInfoActivity> info =
          Robolectric.buildActivity(StorageInfoActivity.class, started).setup();
      TextView status = info.get().findViewById(R.id.tvStorageStatus);
      // For example, the status for Dropbox must end with "available of 2 GB".
      waitFor(() -> status.getText().toString().endsWith("available of " + account[1]));
      assertEquals("user@localhost", ((TextView) info.get().findViewById(R.id.tvAccountEmail)).getText().toString());

      click(info.get().findViewById(R.id.btnSignOut));
      confirm(info.get());
      waitFor(() -> info.get().isFinishing());
      waitFor(() -> row(activity, R.id.rvNonMountedRoots, name) != null);
      // After sign-out the account must be gone from the mounted list as well as back in the
      // unmounted one.
      assertEquals(null, row(activity, R.id.rvMountedRoots, name));
    }
  }

  /**
   * Returns the child whose tvMountedRootName text equals name. It returns null when the list is
   * not visible or when no row matches.
   */
  public static View row(android.app.Activity activity, int listId, String name) {
    RecyclerView list = activity.findViewById(listId);
    if (list.getVisibility() != View.VISIBLE) return null;
    // every row laid out, also those below the small host screen
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 5000);
    for (int i = 0; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      TextView text = child.findViewById(R.id.tvMountedRootName);
      if (text != null && name.contentEquals(text.getText())) return child;
    }
    return null;
  }

  /**
   * Taps the OK button of the dialog shown over the given activity.
   */
  public static void confirm(androidx.fragment.app.FragmentActivity activity) {
    com.valtalix.mz.Steps.tapInDialog(activity, R.id.btnOk);
  }

  /**
   * Runs idle after the click so that work posted by the click is done before the caller goes on.
   */
  public static void click(View view) {
    view.performClick();
    idle();
  }

  /** Runs the main looper two seconds at a time until the condition holds, for up to 10 s. */
  public static void waitFor(BooleanSupplier condition) {
    // The deadline is 10,000 ms after the first check. Each round runs idle and then sleeps 50 ms,
    // and the assertion fails the test once the deadline has passed with the condition still
    // false.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      idle();
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        // An interrupted sleep fails the test instead of being ignored.
        throw new AssertionError(e);
      }
    }
  }
}
