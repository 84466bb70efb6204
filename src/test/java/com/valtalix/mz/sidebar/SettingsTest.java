/*
 * Robolectric tests of the Settings screen as the drawer opens it: openFromDrawer taps a drawer
 * row and returns the intent it started, openSettings builds the screen from that intent, and
 * switchFor lays out the settings list so a row's switch can be found by its title. The tests
 * check that each switch writes its AppPreferences value and shows it again on a new screen, and
 * that rows reused by scrolling show their own descriptions. They also check that the home backup
 * card follows the backup reminder and that its hide action clears it, and that the analytics
 * switch turns Crashlytics collection and Localytics tagging on and off. Screens share state only
 * through the AppPreferences singleton, so each check needs a fresh activity to read it again.
 */
package com.valtalix.mz.sidebar;

import static com.valtalix.mz.Steps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.localytics.android.Localytics;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.sidebar.SettingsActivity;
import com.valtalix.mz.backend.localytics.LocalyticsAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.backup2.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsTest {

  /** Opens a sidebar screen the way the drawer does: a tap on its row in the drawer's list. */
  static Intent openFromDrawer(int row) {
    // setup() runs create, start and resume, and idle() drains the work they posted, so the drawer
    // list has rows before one is clicked.
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    idle();
    ListView list = drawer.findViewById(R.id.navigation_items);
    // performItemClick needs a row view, so the adapter builds one with no view to reuse; position
    // and id are both the row. Robolectric records the activity the drawer starts instead of
    // launching it, and getNextStartedActivity hands that intent back, or null if nothing started.
    list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    return shadowOf(drawer).getNextStartedActivity();
  }

  private static SettingsActivity openSettings() {
    // Row 0 must be Settings; the class-name assertion makes a reordered drawer fail here rather
    // than later on a missing view.
    Intent intent = openFromDrawer(0);
    assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    idle();
    return settings;
  }

  /** The switch on the Settings row whose title is the given string. */
  private static SwitchCompat switchFor(SettingsActivity settings, int title) {
    RecyclerView list = settings.findViewById(R.id.settings_items_recyclerview);
    // Robolectric lays out no views by itself. measure(0, 0) passes UNSPECIFIED specs, and the
    // 1080 by 4000 layout is tall enough for every settings row to be bound as a child; a row
    // below that height would not be searched and would end in the AssertionError.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 4000);
    String text = settings.getString(title);
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      android.widget.TextView t = row.findViewById(R.id.setting_title);
      // contentEquals compares against whatever CharSequence the title holds, spanned or not; rows
      // without a title view are skipped and the first match wins.
      if (t != null && text.contentEquals(t.getText())) return row.findViewById(R.id.setting_switch);
    }
    throw new AssertionError("no row " + text);
  }

  @Test
  public void eachSwitchIsSavedAndShownAgain() {
    // The activity writes to this same instance, so reads after the clicks see what the switches
    // saved.
    AppPreferences prefs = AppPreferences.getInstance();
    SettingsActivity settings = openSettings();
    int[] rows = {R.string.autolaunchapp_fennedex, R.string.show_system_filesfolders,
        R.string.whatsappclean, R.string.backup_files};
    // The starting values come from the preferences rather than being assumed, so the test holds
    // whatever the defaults are.
    boolean[] before = {prefs.isAppLaunchForFenneDex(), prefs.isShowSystemFoldersFiles(),
        prefs.isShowWhatsappCleanRemainder(), prefs.isBackupFilesRemind()};
    for (int i = 0; i < rows.length; i++) {
      SwitchCompat s = switchFor(settings, rows[i]);
      // Each switch must first show its saved value; performClick then flips it and fires its
      // listener.
      assertEquals(before[i], s.isChecked());
      s.performClick();
    }
    // Each value is checked on its own, so a switch that wrote another switch's key would fail
    // here.
    assertEquals(!before[0], prefs.isAppLaunchForFenneDex());
    assertEquals(!before[1], prefs.isShowSystemFoldersFiles());
    assertEquals(!before[2], prefs.isShowWhatsappCleanRemainder());
    assertEquals(!before[3], prefs.isBackupFilesRemind());

    SettingsActivity again = openSettings();
    for (int i = 0; i < rows.length; i++) {
      assertEquals(!before[i], switchFor(again, rows[i]).isChecked());
    }
  }

  @Test
  public void rowsScrolledIntoViewShowTheirDescriptions() {
    SettingsActivity settings = openSettings();
    RecyclerView list = settings.findViewById(R.id.settings_items_recyclerview);
    // a short screen: the rows that scroll off are reused for the rows that come in
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 100);
    for (int i = 0; i < 20; i++) list.scrollBy(0, 20);
    int[][] rows = {{5, R.string.whatsappclean_description}, {6, R.string.backup_files_description}};
    for (int[] r : rows) {
      android.widget.TextView description =
          list.getLayoutManager().findViewByPosition(r[0]).findViewById(R.id.setting_description);
      assertEquals(settings.getString(r[1]), description.getText().toString());
      assertEquals(View.VISIBLE, description.getVisibility());
    }
  }

  /**
   * A new drawer reads the preferences at creation, so each call shows the card for the current
   * value.
   */
  private static DrawerActivity home() {
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    idle();
    return drawer;
  }

  @Test
  public void homeBackupCardFollowsTheReminderAndItsHideTurnsItOff() {
    // setChecked(true) forces the reminder on whatever its previous state, so the card is expected
    // on the home built next.
    switchFor(openSettings(), R.string.backup_files).setChecked(true);
    DrawerActivity home = home();
    assertNotNull(home.findViewById(R.id.btnBackupNow));

    home.findViewById(R.id.ivBackupNowOptions).performClick();
    // The options button opens a popup, and the shadow application keeps the latest popup window
    // so its hide item can be clicked.
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    popup.getContentView().findViewById(R.id.hide).performClick();
    assertFalse(AppPreferences.getInstance().isBackupFilesRemind());
    // Both a reopened Settings screen and a new home must reflect the cleared reminder.
    assertFalse(switchFor(openSettings(), R.string.backup_files).isChecked());
    assertNull(home().findViewById(R.id.btnBackupNow));
  }

  @Test
  public void analyticsAndCrashReportsFollowTheOptIn() {
    // Opt-in starts off, so the event tagged before the first click must not be recorded.
    AppPreferences.getInstance().setOptinAgreed(false);
    SettingsActivity settings = openSettings();
    SwitchCompat share = switchFor(settings, R.string.str_analytics);
    assertFalse(share.isChecked());
    assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
    LocalyticsAnalytics.getInstance().tagEvent("before opt-in");

    share.performClick();
    assertTrue(AppPreferences.getInstance().isOptinAgreed());
    assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
    LocalyticsAnalytics.getInstance().tagEvent("after opt-in");

    share.performClick();
    assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
    LocalyticsAnalytics.getInstance().tagEvent("after opt-out");

    // Only the event tagged between the opt-in click and the opt-out click may appear in the
    // tagged events.
    assertFalse(Localytics.getTaggedEvents().contains("before opt-in"));
    assertTrue(Localytics.getTaggedEvents().contains("after opt-in"));
    assertFalse(Localytics.getTaggedEvents().contains("after opt-out"));
  }
}
