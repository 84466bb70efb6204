/*
 * Checks the low-storage alert (notification id 10) and the WhatsApp-media alert (id 11). A boot
 * broadcast schedules unique periodic work, and each test forces a period so the check runs. Phone
 * storage is faked with ShadowStatFs as 1000 blocks of 4096 bytes with a chosen number free, and
 * WhatsApp media is real files sized as a share of those 4,096,000 bytes. Other tests start the
 * services the way the system would and wait for the real alert, and the first test taps each
 * notification to see which screen opens.
 */
package com.valtalix.mz.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.PhoneJunkCleanSettingsActivity;
import com.valtalix.mz.appui.activity.WhatsAppCleanSettingsActivity;
import com.valtalix.mz.appui.service.LowInternalMemoryService;
import com.valtalix.mz.appui.service.LowInternalMemoryServiceOreo;
import com.valtalix.mz.appui.service.WhatsAppMemoryService;
import com.valtalix.mz.appui.service.WhatsAppMemoryServiceOreo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MemoryAlertsTest {
  /** ShadowStatFs's block size. */
  private static final long BLOCK = 4096;
  private final Context context = BaseApp.getAppContext();
  private final File root = Environment.getExternalStorageDirectory();

  @Test
  public void afterBootTheChecksRunAndTheirNotificationsOpenTheCleanScreens() throws Exception {
    // 300 of 1000 blocks free means 70% used, over the 60% alert line.
    phoneUse(1000, 300);
    installWhatsApp();
    // 1000 * 4096 * 30 / 100 = 1,228,800 bytes, which is 30% of the phone and above the 25%
    // WhatsApp line.
    Phone.write(new File(root, "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Video/v.mp4"),
        (int) (1000 * BLOCK * 30 / 100));

    // The boot broadcast is what schedules the checks; runCheck fails unless exactly one work item
    // is enqueued under each name.
    context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    Phone.idle();
    runCheck("LowInternalMemoryCheck");
    runCheck("WhatsAppMemoryCheck");

    Notification low = notification(10);
    assertEquals(context.getString(R.string.low_memory_notification_title),
        low.extras.getString(Notification.EXTRA_TITLE));
    // tap must find the drawer on its tools tab and get back the screen it then starts, so each
    // alert is expected to lead to a different clean settings screen.
    assertEquals(PhoneJunkCleanSettingsActivity.class.getName(), tap(low));
    Notification whatsApp = notification(11);
    assertEquals(context.getString(R.string.whatsapp_memory_notification_title),
        whatsApp.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(WhatsAppCleanSettingsActivity.class.getName(), tap(whatsApp));
  }

  @Test
  public void lowMemoryAlertsAboveSixtyPercentUseRoundedUp() throws Exception {
    // 400 free of 1000 is exactly 60.0% used, which must not alert, so the line is strictly above
    // 60.
    phoneUse(1000, 400); // 60.0 %
    context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    Phone.idle();
    runCheck("LowInternalMemoryCheck");
    assertNull(notification(10));

    phoneUse(1000, 395); // 60.5 %
    // No second broadcast is sent: the work scheduled at boot is run again for its next period,
    // and it reads the new 395-free stats.
    runCheck("LowInternalMemoryCheck");
    assertNotNull(notification(10));
  }

  @Test
  public void whatsAppAlertsAboveTwentyFivePercentOfThePhoneRoundedUp() throws Exception {
    phoneUse(1000, 900);
    installWhatsApp();
    File media = new File(root, "Android/media/com.whatsapp/WhatsApp/Media");
    // 1000 * 4096 / 4 = 1,024,000 bytes, exactly 25%, which must not alert.
    Phone.write(new File(media, "WhatsApp Images/a.jpg"), (int) (1000 * BLOCK / 4)); // 25.0 %
    Phone.write(new File(media, "WhatsApp Images/.thumbs/t.jpg"), 50_000); // hidden: not counted
    context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    Phone.idle();
    runCheck("WhatsAppMemoryCheck");
    assertNull(notification(11));

    // One more byte, in a different media folder, takes the total just past 25%, so the check must
    // post the alert.
    Phone.write(new File(media, "WhatsApp Audio/b.opus"), 1);
    runCheck("WhatsAppMemoryCheck");
    assertNotNull(notification(11));
  }

  @Test
  public void theLowMemoryServiceStartedInTheForegroundPostsItsAlert() {
    phoneUse(1000, 300);
    // startForegroundService only records the intent here; runStartedService then creates and
    // starts the service from that record.
    context.startForegroundService(new Intent(context, LowInternalMemoryServiceOreo.class));
    runStartedService(LowInternalMemoryServiceOreo.class);
    // The second call expects the Oreo service to have started LowInternalMemoryService in turn.
    runStartedService(LowInternalMemoryService.class);
    // Polls until id 10 carries the real alert's layout, since another notification may hold that
    // id before the alert is posted.
    Phone.waitFor(() -> alert(10, R.layout.internal_memory_low_notification_layout));
    assertEquals("com.valtalix.mz.NOTIFICATION_LOW_MEMORY", notification(10).getChannelId());
  }

  @Test
  public void theWhatsAppCheckBroadcastStartsTheMemoryServiceWhenWhatsAppIsInstalled() throws Exception {
    phoneUse(1000, 900);
    Phone.write(new File(root, "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Video/v.mp4"),
        (int) (1000 * BLOCK * 30 / 100));
    Intent check = new Intent("com.valtalix.mz.CHECK_WHATSAPP_MEMORY").setPackage(context.getPackageName());
    context.sendBroadcast(check);
    Phone.idle();
    // Without the com.whatsapp package, the check broadcast must not start any service.
    assertNull(shadowOf(BaseApp.getInstance()).getNextStartedService());

    installWhatsApp();
    context.sendBroadcast(check);
    Phone.idle();
    runStartedService(WhatsAppMemoryServiceOreo.class);
    runStartedService(WhatsAppMemoryService.class);
    Phone.waitFor(() -> alert(11, R.layout.whatsapp_memory_notification_layout));
  }

  private void phoneUse(long blocks, long availableBlocks) {
    // Registers both free and available blocks as the same count, so the free share equals
    // availableBlocks / blocks.
    ShadowStatFs.registerStats(root, (int) blocks, (int) availableBlocks, (int) availableBlocks);
  }

  private void installWhatsApp() {
    PackageInfo whatsApp = new PackageInfo();
    whatsApp.packageName = "com.whatsapp";
    shadowOf(context.getPackageManager()).installPackage(whatsApp);
  }

  /** Runs the periodic check that the boot receivers scheduled, as its period comes round. */
  private void runCheck(String name) throws Exception {
    List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
    // Exactly one work item is expected, which also confirms that a repeated boot broadcast did
    // not enqueue a duplicate.
    assertEquals(name, 1, infos.size());
    // setPeriodDelayMet lets the periodic work run now, as if its interval had passed; Phone.idle
    // then lets it finish.
    WorkManagerTestInitHelper.getTestDriver(context).setPeriodDelayMet(infos.get(0).getId());
    Phone.idle();
  }

  /**
   * Runs the service the program started last, as the system does: created, given its start, and
   * ended if it stopped itself.
   */
  private void runStartedService(Class<? extends android.app.Service> cls) {
    Intent started = shadowOf(BaseApp.getInstance()).getNextStartedService();
    assertEquals(cls.getName(), started.getComponent().getClassName());
    ServiceController<? extends android.app.Service> service =
        Robolectric.buildService(cls, started).create().startCommand(0, 1);
    // The service is destroyed only if it called stopSelf, as the system would do; otherwise it is
    // left running.
    if (shadowOf(service.get()).isStoppedBySelf()) service.destroy();
  }

  /** Whether the notification with the id is the alert with the given layout (not a placeholder). */
  private boolean alert(int id, int layout) {
    Notification n = notification(id);
    // A notification counts as the alert only if it has a custom content view built from the given
    // layout.
    return n != null && n.contentView != null && n.contentView.getLayoutId() == layout;
  }

  private Notification notification(int id) {
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    return shadowOf(manager).getNotification(id);
  }

  /** Taps the notification and returns the screen the drawer opens for it. */
  private String tap(Notification notification) {
    // getSavedIntent recovers the intent wrapped in the PendingIntent, so the drawer can be
    // launched with exactly what a tap would send.
    Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
    Phone.idle();
    // The drawer must open on the tools tab before it starts the clean screen.
    assertEquals(R.id.action_tools,
        ((com.google.android.material.bottomnavigation.BottomNavigationView)
            drawer.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    return shadowOf(drawer).getNextStartedActivity().getComponent().getClassName();
  }
}
