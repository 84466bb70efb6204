/*
 * Checks that switches on the feed customization screen decide whether the home screen shows its
 * storage card and its recent photos card. Each check builds a new DrawerActivity through home(),
 * so the home layout is read again after a switch has changed. Switches are tapped through the
 * rows of the preference list, as a finger would, and read back through their TwoStatePreference,
 * found by a key held in a string resource.
 */
package com.valtalix.mz.home;

import static com.valtalix.mz.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.CustomizeFeedActivity;
import com.valtalix.mz.appui.activity.DrawerActivity;

import org.junit.Test;
import java.io.File;
import java.nio.file.Files;
import album.FileItem;
import album.RecentEntry;
import app.files.metadata.FileMetadataStore;
import app.permission.StorageManager2;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomizeFeedTest {

  private static DrawerActivity home() {
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    idle();
    return drawer;
  }

  /** Taps the row of the feed settings whose title is the given string. */
  private static void tap(PreferenceFragmentCompat feed, int title) {
    RecyclerView list = feed.getListView();
    // Measure specs of 0 are UNSPECIFIED; the layout then gives the list 6000 pixels, so that the
    // wanted row is a laid-out child, the only rows the loop can find.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 6000);
    String text = feed.getString(title);
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView t = list.getChildAt(i).findViewById(android.R.id.title);
      // Rows are matched by their android.R.id.title text against the resolved title string; the
      // first match is clicked.
      if (t != null && text.equals(t.getText().toString())) {
        list.getChildAt(i).performClick();
        idle();
        return;
      }
    }
    throw new AssertionError("no row " + text);
  }

  private static boolean checked(PreferenceFragmentCompat feed, int key) {
    return ((TwoStatePreference) feed.findPreference(feed.getString(key))).isChecked();
  }

  @Test
  public void theStorageCardFollowsItsSwitch() {
    DrawerActivity drawer = home();
    shadowOf(drawer).clickMenuItem(R.id.action_more);
    Intent intent = shadowOf(drawer).getNextStartedActivity();
    assertEquals(CustomizeFeedActivity.class.getName(), intent.getComponent().getClassName());
    CustomizeFeedActivity customize =
        Robolectric.buildActivity(CustomizeFeedActivity.class, intent).setup().get();
    idle();
    PreferenceFragmentCompat feed = (PreferenceFragmentCompat)
        customize.getSupportFragmentManager().findFragmentById(R.id.content_preference);
    // The storage switch starts on, and the home screen shows the storage card.
    assertTrue(checked(feed, R.string.k_storage_status));
    assertNotNull(home().findViewById(R.id.rv_storage_usage));

    tap(feed, R.string.pref_storage_status);
    // Turning the storage card off must also clear the show-all switch, and a new home screen
    // lacks the card.
    assertFalse(checked(feed, R.string.k_storage_status));
    assertFalse(checked(feed, R.string.k_show_all_feed));
    assertNull(home().findViewById(R.id.rv_storage_usage));

    tap(feed, R.string.pref_show_all_feed);
    // Turning show-all back on must turn the storage switch on again, and the card returns.
    assertTrue(checked(feed, R.string.k_storage_status));
    assertNotNull(home().findViewById(R.id.rv_storage_usage));
  }

  @Test
  public void theRecentPhotosCardFollowsItsSwitch() throws Exception {
    // A small file under DCIM with a .jpg name, entered in the metadata store and marked opened,
    // so that the home screen has a recent photo to show.
    File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
    photo.getParentFile().mkdirs();
    Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
    FileItem opened = new FileItem(Uri.fromFile(photo), photo);
    FileMetadataStore recents = StorageManager2.getInstance().getMetadataStore();
    recents.insert2(new RecentEntry(opened));
    recents.markOpened(opened);

    DrawerActivity drawer = home();
    shadowOf(drawer).clickMenuItem(R.id.action_more);
    CustomizeFeedActivity customize = Robolectric.buildActivity(CustomizeFeedActivity.class,
        shadowOf(drawer).getNextStartedActivity()).setup().get();
    idle();
    PreferenceFragmentCompat feed = (PreferenceFragmentCompat)
        customize.getSupportFragmentManager().findFragmentById(R.id.content_preference);
    // With the photo recorded, a new home screen has the recent photos list, which must be gone
    // after its switch is tapped.
    assertNotNull(home().findViewById(R.id.rvRecentPhotos));
    tap(feed, R.string.pref_recent_photos);
    assertNull(home().findViewById(R.id.rvRecentPhotos));
  }
}
