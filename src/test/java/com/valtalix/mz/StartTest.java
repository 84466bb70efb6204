/*
 * Robolectric tests that drive the app's screens by hand, because activities started in these
 * tests are only recorded, not launched. Each started intent is read from the parent's shadow and
 * used to build the next activity. The first test walks from splash through the EULA and opt-in
 * screens (answered with the answer helper), then onboarding, splash again and the drawer's home
 * storage card. The other tests cover the three bottom tabs and declining the EULA. The helper
 * shown rebuilds the size text the storage card is expected to display.
 */
package com.valtalix.mz;

import static com.valtalix.mz.Steps.settle;
import static com.valtalix.mz.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.EulaActivity;
import com.valtalix.mz.appui.activity.OptinActivity;
import com.valtalix.mz.appui.activity.SplashActivity;
import com.valtalix.mz.appui.activity.sidebar.OnBoardingScreensActivity;
import com.valtalix.mz.appui.fragments.HomeFragment;
import com.valtalix.mz.appui.fragments.MyFilesFragment;
import com.valtalix.mz.appui.fragments.ToolsFragment;

import album.FileItem;
import app.permission.StorageManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.math.RoundingMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartTest {

  /** Runs the screen started for a result, taps a view on it and hands its result back. */
  private static Activity answer(Activity parent, Class<?> expected, int viewId) {
    // Takes the most recent start-for-result recorded on the parent; if none was recorded this is
    // null and the next line throws NullPointerException.
    ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
    assertEquals(expected.getName(), started.intent.getComponent().getClassName());
    Activity child = Robolectric.buildActivity(expected.asSubclass(Activity.class), started.intent)
        .setup().get();
    settle();
    // A viewId of 0 means pressing back instead of tapping a view; the EULA-declining test relies
    // on this.
    if (viewId == 0) {
      child.onBackPressed();
    } else {
      child.findViewById(viewId).performClick();
    }
    // The child must finish itself on the tap or back press, otherwise its result code and intent
    // would not be final.
    assertTrue(child.isFinishing());
    // Feeds the child's result code and data into the parent's onActivityResult, standing in for
    // the framework, which does not deliver results between these hand-built activities.
    shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(),
        shadowOf(child).getResultIntent());
    settle();
    return child;
  }

  @Test
  public void startReachesHomeShowingThePhoneStorage() {
    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    settle();
    // Order matters: each call consumes the next recorded start-for-result, so the EULA must be
    // answered before the opt-in or the class check fails.
    answer(splash, EulaActivity.class, R.id.tv_accept_eula);
    answer(splash, OptinActivity.class, R.id.txtAgreeToShare);

    // Onboarding is read with getNextStartedActivity, not the for-result variant, because splash
    // starts it as a plain activity.
    Intent onboardingIntent = shadowOf(splash).getNextStartedActivity();
    assertEquals(OnBoardingScreensActivity.class.getName(),
        onboardingIntent.getComponent().getClassName());
    Activity onboarding =
        Robolectric.buildActivity(OnBoardingScreensActivity.class, onboardingIntent).setup().get();
    onboarding.findViewById(R.id.skip).performClick();
    settle();

    // Skip hands control back to a fresh splash, and on this second run splash is expected to go
    // straight to the drawer.
    Intent again = shadowOf(onboarding).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
    Activity splashAgain = Robolectric.buildActivity(SplashActivity.class, again).setup().get();
    settle();
    Intent drawerIntent = shadowOf(splashAgain).getNextStartedActivity();
    assertEquals(DrawerActivity.class.getName(), drawerIntent.getComponent().getClassName());
    DrawerActivity drawer =
        Robolectric.buildActivity(DrawerActivity.class, drawerIntent).setup().get();
    settle();

    Fragment shown = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    assertTrue(shown instanceof HomeFragment);
    // The expected card values come from StatFs on the same directory. The positive total also
    // keeps shown away from log10 of zero.
    StatFs phone = new StatFs(Environment.getExternalStorageDirectory().getPath());
    assertTrue(phone.getTotalBytes() > 0);
    // The phone card is expected to be the first row of the storage list.
    View card = ((RecyclerView) shown.getView().findViewById(R.id.rv_storage_usage)).getChildAt(0);
    assertEquals(drawer.getString(R.string.str_my_phone),
        ((TextView) card.findViewById(R.id.tv_storage_type)).getText().toString());
    assertEquals(shown(phone.getAvailableBytes()),
        ((TextView) card.findViewById(R.id.tv_item_available_val)).getText().toString());
    assertEquals(shown(phone.getTotalBytes()),
        ((TextView) card.findViewById(R.id.tv_item_total_val)).getText().toString());
  }

  @Test
  public void eachBottomTabOpensWithItsContent() throws Exception {
    // A real file, added to the metadata store and marked opened, gives the recent-files list
    // exactly one entry to show.
    File opened = new File(Environment.getExternalStorageDirectory(), "notes.txt");
    Files.write(opened.toPath(), "notes".getBytes());
    FileItem item = new FileItem(Uri.parse("internal:" + opened.getPath()), opened);
    StorageManager2.getInstance().getMetadataStore().addEntry(item);
    StorageManager2.getInstance().getMetadataStore().markOpened(item);
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    settle();

    drawer.findViewById(R.id.action_files).performClick();
    settle();
    Fragment files = drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    assertTrue(files instanceof MyFilesFragment);
    // The gathered grid text must hold the internal storage label directly followed by a bar.
    assertTrue(texts(files.getView().findViewById(R.id.gridLayout))
        .contains(drawer.getString(R.string.internal_storage_name) + "|"));
    assertEquals(1, ((RecyclerView) drawer.findViewById(R.id.rvRecentFiles)).getChildCount());

    drawer.findViewById(R.id.action_media).performClick();
    settle();
    TabLayout tabs = drawer.findViewById(R.id.tabs);
    // The media tab should have three tabs, and the third (index 2) should be labelled as music.
    assertEquals(3, tabs.getTabCount());
    assertEquals(drawer.getString(R.string.str_music_tab), tabs.getTabAt(2).getText().toString());

    drawer.findViewById(R.id.action_tools).performClick();
    settle();
    assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame)
        instanceof ToolsFragment);
    assertTrue(drawer.findViewById(R.id.backup_restore).isShown());
    assertTrue(drawer.findViewById(R.id.receive).isShown());
  }

  @Test
  public void decliningTheEulaClosesTheProgram() {
    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    settle();
    answer(splash, EulaActivity.class, 0);
    assertTrue(splash.isFinishing());
    // After the EULA is declined, no further screen such as opt-in is started for a result.
    assertEquals(null, shadowOf(splash).getNextStartedActivityForResult());
  }

  /** A size as the storage card shows it: in 1024-based units, rounded to 2 and then 1 decimal. */
  private static String shown(long bytes) {
    // The unit is the floor of the base-1024 logarithm. The array only covers units 0 to 4, so
    // bytes must be from 1 up to below 1024^5. For example, 1,610,612,736 bytes gives about 3.06,
    // so unit 3 (GB).
    int unit = (int) (Math.log10(bytes) / Math.log10(1024));
    // Rounding runs twice: first to two decimals here, then to one below. A quotient of 1.046
    // becomes 1.05 and then 1.1, where a single rounding would give 1.0.
    double value = new BigDecimal(bytes / Math.pow(1024, unit))
        .setScale(2, RoundingMode.HALF_EVEN).doubleValue();
    // Dividing by 10.0 gives a double, so whole values print with a trailing zero, as in "2.0 GB";
    // 1.5 GiB prints as "1.5 GB".
    return Math.round(value * 10) / 10.0 + " " + new String[] {"B", "KB", "MB", "GB", "TB"}[unit];
  }
}
