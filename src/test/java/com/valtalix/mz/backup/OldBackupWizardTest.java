package com.valtalix.mz.backup;

import static com.valtalix.mz.backup.BackupRun.idle;
import static com.valtalix.mz.backup.BackupRun.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.HostApp;
import com.valtalix.mz.MMM;
import com.valtalix.mz.MMMDetail;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.Splash;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.Utils;
import com.valtalix.mz.host.ContactsStandIn;
import com.valtalix.mz.host.SmsStandIn;
import com.valtalix.mz.service.MMMBackupService;
import com.valtalix.mz.service.MMMScanner;
import com.valtalix.mz.service.MMMScannerService;
import com.valtalix.mz.util.StoragePathConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/**
 * The oldest generation's backup wizard: from the main screen's Backup menu to the SD card, its
 * schedule, the restore of what was deleted, deleting a backup, and what the wizard refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OldBackupWizardTest {
  private Application app;
  private File card;
  private File photo;
  private Activity main;

  /** The phone as the tests find it: a photo, a contact and a message, and the card if asked. */
  private void start(boolean withCard) throws Exception {
    app = (Application) BaseApp.getAppContext();
    // as a new process has it: no card folder known until the start looks
    StoragePathConverter.setAppSpecificDirectorySDPath(null);
    BackupRun.grantAllFilesAccess();
    card = new File(app.getFilesDir().getParentFile(), "sdcard1");
    if (withCard) {
      card.mkdirs();
      HostApp.insertSdCard(card);
    }
    // (a picture under 100 KB is taken for album art, not a photo)
    photo = BackupRun.phoneFile("DCIM/Camera/beach.jpg", String.join("", java.util.Collections.nCopies(20000, "jpeg bytes ")));
    Robolectric.setupContentProvider(ContactsStandIn.class, ContactsStandIn.AUTHORITY);
    Robolectric.setupContentProvider(SmsStandIn.class, SmsStandIn.AUTHORITY);
    shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.READ_SMS);
    BackupRun.addAnnLee(app.getContentResolver());
    ContentValues sms = new ContentValues();
    sms.put("address", "555-0100");
    sms.put("body", "See you at the beach");
    sms.put("date", 1700000000000L);
    app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
    Activity splash = Robolectric.buildActivity(Splash.class).setup().windowFocusChanged(true).get();
    Steps.settle();
    ActivityController<MMM> mmm =
        Robolectric.buildActivity(MMM.class, shadowOf(splash).getNextStartedActivity()).setup();
    Intent scan = BackupRun.startedService(MMMScannerService.class);
    // (the main screen's storage rows can't be drawn yet: left before its scan lists them)
    mmm.pause().stop().destroy();
    // the file scanner that the main screen starts indexes the phone and the card
    ServiceController<MMMScannerService> scanner =
        Robolectric.buildService(MMMScannerService.class, scan).create().startCommand(0, 1);
    idleUntil(() -> !Utils.isFileScannerScanning(app) && Utils.getMemoryInfo(app, 0) != null, 30);
    scanner.destroy();
    // the phone storage's details, as a tap on its row opens them: their menu has Backup
    main = Robolectric.buildActivity(MMMDetail.class,
        new Intent(app, MMMDetail.class).putExtra("memoryType", 0)).setup().get();
    Steps.settle();
  }

  private static Dialog dialog() {
    return ShadowDialog.getLatestDialog();
  }

  private static void tap(int id) {
    View v = dialog().findViewById(id);
    assertNotNull("no such view on the dialog shown", v);
    v.performClick();
    idle();
  }

  /** Taps the row of the memory card in the storage list of the dialog shown. */
  private static void tapMemoryCard() {
    ListView list = dialog().findViewById(R.id.memoryList);
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    assertTrue(list.getCount() > 0);
    list.performItemClick(list.getChildAt(0), 0, 0);
    idle();
  }

  /** Runs the service that the progress dialog started (with its command) and bound, to its end. */
  private MMMBackupService runService() {
    Intent[] command = new Intent[1];
    idleUntil(() -> {
      for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
        if (i.hasExtra(MMMBackupService.CMDNAME)) command[0] = i;
      }
      return command[0] != null;
    }, 10);
    ServiceController<MMMBackupService> run = Robolectric.buildService(MMMBackupService.class, command[0]).create();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, MMMBackupService.class), run.get().onBind(null));
    int finished = finishes();
    run.startCommand(0, 1);
    idleUntil(() -> finishes() > finished, 60);
    idle();
    return run.get();
  }

  private int finishes() {
    int n = 0;
    for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) { // the service broadcasts from its thread
      if (MMMBackupService.ACTION_MMM_BACKUP_FINISHED.equals(i.getAction())) n++;
    }
    return n;
  }

  /** Backup in the menu: the backup's destinations, once the last backup's details are read. */
  private void openBackup() {
    shadowOf(main).clickMenuItem(Utils.MENU_BACKUP);
    idleUntil(() -> dialog() != null && dialog().findViewById(R.id.memoryList) != null, 20);
  }

  /** Backup menu of the main screen, the memory card: the kinds to back up, with their sizes. */
  private void openContents() {
    openBackup();
    tapMemoryCard();
    // the warning about the card's app folder (KitKat and later)
    tap(R.id.dialog_ok);
    // the sizes, gathered in the background
    idleUntil(() -> dialog().findViewById(R.id.available_size) != null
        && ((TextView) dialog().findViewById(R.id.available_size)).length() > 0, 20);
  }

  /** Through the wizard to its schedule, with these kinds chosen. */
  private void backUp(int... kinds) {
    openContents();
    for (int kind : kinds) tap(kind);
    tap(R.id.continue_btn);
  }

  /** Where the backup keeps its copy of a phone file: under the file's storage-independent path. */
  private File copyOf(File file) {
    return new File(backupFolder(), "files/" + StoragePathConverter.getInstance().encodeApcpPath(file.getPath()));
  }

  private File backupFolder() {
    return new File(card, "Android/data/" + app.getPackageName() + "/files/.memoryzone_backup");
  }

  private static String shown() {
    return Steps.texts(dialog().getWindow().getDecorView());
  }

  /** The storage dialog shown (restore or delete): picks the card and waits for the backup's details. */
  private static void pickCardBackup() {
    tapMemoryCard();
    dialog().onWindowFocusChanged(true);
    idleUntil(() -> ((TextView) dialog().findViewById(R.id.backup_desc_title)).length() > 0, 20);
  }

  private int messages() {
    try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null, "body = ?",
        new String[] {"See you at the beach"}, null)) {
      return c.getCount();
    }
  }

  @Test
  public void photosAndContactsAreBackedUpToTheCardAndComeBackAfterDeletion() throws Exception {
    start(true);
    byte[] bytes = Files.readAllBytes(photo.toPath());
    backUp(R.id.check_photos, R.id.check_contacts);
    tap(R.id.continue_btn);
    runService();
    assertTrue(shown(), shown().contains("1  " + Utils.getFileTypeName(app, 1)));
    assertArrayEquals(bytes, Files.readAllBytes(copyOf(photo).toPath()));
    String vcf = new String(Files.readAllBytes(new File(backupFolder(), "contact.vcf").toPath()), "UTF-8");
    assertTrue(vcf, vcf.contains("Ann Lee") && vcf.contains("555-0100"));

    ContentResolver resolver = app.getContentResolver();
    assertTrue(photo.delete());
    resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
    tap(R.id.restore_from);
    pickCardBackup();
    tap(R.id.restore_now);
    runService();
    assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
    try (Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
        new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
      assertEquals(1, c.getCount());
      c.moveToFirst();
      assertEquals("Ann Lee", c.getString(0));
    }
    assertTrue(shown(), shown().contains("1 photos") && shown().contains("1 contacts"));
  }

  @Test
  public void messagesChosenForBackupAreSavedAndComeBackOnRestore() throws Exception {
    start(true);
    backUp(R.id.check_contacts);
    tap(R.id.continue_btn);
    runService();
    // the wizard has no box for messages: an earlier version's setting turns them on
    MmmSettingsManager.getInstance().setBoolean("set_backup_file_type_msg", true, app);
    tap(R.id.backup_now);
    runService();
    String xml = new String(Files.readAllBytes(new File(backupFolder(), "message_backup.xml").toPath()), "UTF-8");
    assertTrue(xml, xml.contains("See you at the beach"));

    app.getContentResolver().delete(Uri.parse("content://sms"), null, null);
    assertEquals(0, messages());
    tap(R.id.restore_from);
    pickCardBackup();
    tap(R.id.restore_now);
    runService();
    assertEquals(1, messages());
  }

  @Test
  public void appsChosenForBackupAreSavedToTheCard() throws Exception {
    File apk = BackupRun.phoneFile("Download/game.apk", "apk bytes");
    start(true);
    backUp(R.id.check_contacts);
    tap(R.id.continue_btn);
    runService();
    // the wizard has no box for apps: an earlier version's setting turns them on
    MmmSettingsManager.getInstance().setBoolean("set_backup_file_type_app", true, app);
    tap(R.id.backup_now);
    runService();
    assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(copyOf(apk).toPath()));
  }

  @Test
  public void aLaterBackupHoldsTheMessagesThatCameSinceTheLastOne() throws Exception {
    start(true);
    backUp(R.id.check_contacts);
    tap(R.id.continue_btn);
    runService();
    MmmSettingsManager.getInstance().setBoolean("set_backup_file_type_msg", true, app);
    tap(R.id.backup_now);
    runService();
    ContentValues sms = new ContentValues();
    sms.put("address", "555-0100");
    sms.put("body", "Running late");
    sms.put("date", 1700000100000L);
    app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
    tap(R.id.backup_now);
    runService();
    String xml = new String(Files.readAllBytes(new File(backupFolder(), "message_backup.xml").toPath()), "UTF-8");
    assertTrue(xml, xml.contains("Running late"));
  }

  @Test
  public void aDailyBackupArmsTheAlarmAndRearmsItWhenItGoesOff() throws Exception {
    start(true);
    backUp(R.id.check_photos);
    tap(R.id.radio_day);
    tap(R.id.continue_btn);
    long before = System.currentTimeMillis();
    runService();
    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    assertTrue(alarm.getTriggerAtMs() >= before + AlarmManager.INTERVAL_DAY);
    Intent due = shadowOf(alarm.operation).getSavedIntent();

    assertTrue(copyOf(photo).delete());
    app.sendBroadcast(due);
    runService();
    assertTrue(copyOf(photo).exists());
    assertTrue(alarms.getNextScheduledAlarm().getTriggerAtMs() > alarm.getTriggerAtMs());
  }

  @Test
  public void aBackupIsDeletedFromTheCard() throws Exception {
    start(true);
    backUp(R.id.check_photos);
    tap(R.id.continue_btn);
    runService();
    assertTrue(backupFolder().exists());
    tap(R.id.backup_delete);
    pickCardBackup();
    tap(R.id.restore_now);
    // the warning's button is seen by its word
    assertEquals(app.getString(R.string.dialog_continue),
        ((TextView) dialog().findViewById(R.id.dialog_ok)).getText().toString());
    tap(R.id.dialog_ok);
    idle();
    assertFalse(backupFolder().exists());
  }

  @Test
  public void nothingChosenOrTooLittleSpaceOnTheCardLeavesNoWayOn() throws Exception {
    start(true);
    openContents();
    assertEquals(View.INVISIBLE, dialog().findViewById(R.id.continue_btn).getVisibility());
    tap(R.id.check_photos);
    assertEquals(View.VISIBLE, dialog().findViewById(R.id.continue_btn).getVisibility());
    // the card fills up
    ShadowStatFs.registerStats(card, 100, 0, 0);
    new MMMScanner(app).getTotalStorageInfo();
    openContents();
    tap(R.id.check_photos);
    assertEquals(View.INVISIBLE, dialog().findViewById(R.id.continue_btn).getVisibility());
  }

  /** Data usage set to all networks in Settings, with no Wi-Fi: a photo is backed up to Dropbox. */
  @Test
  public void withDataOnAllNetworksAPhotoIsBackedUpToDropbox() throws Exception {
    start(false);
    File account = new File(app.getFilesDir(), "dropbox-account");
    localcloud.DropboxV1Server server = new localcloud.DropboxV1Server(account);
    try {
      for (String host : new String[] {"api.dropbox.com", "api-content.dropbox.com"}) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("server_" + host, server.base()).commit();
      }
      // Dropbox signed in (its page accepts) and scanned, as the main screen adds it
      com.valtalix.mz.cloud.CloudLoginDialog login = new com.valtalix.mz.cloud.CloudLoginDialog(main, 1, 2, false);
      login.setOwnerActivity(main);
      login.show();
      login.findViewById(R.id.submitLayout).performClick();
      idle();
      com.valtalix.mz.cloud.CloudConstants.getCloudScanDialog(main, 2, true).show();
      idleUntil(() -> Utils.getMemoryInfo(app, 2) != null && !dialog().isShowing(), 30);

      Activity settings = Robolectric.buildActivity(com.valtalix.mz.Settings.class).setup().get();
      settings.findViewById(R.id.usage).performClick();
      tap(R.id.radio_all);
      tap(R.id.usage_apply);
      assertFalse(Utils.isWIFIConnected(app));

      byte[] bytes = Files.readAllBytes(photo.toPath());
      openBackup();
      tapMemoryCard(); // the one destination: Dropbox
      // the kinds show, their boxes set from the settings, once their sizes are gathered
      // in the background
      idleUntil(() -> dialog().findViewById(R.id.check_photos).getVisibility() == View.VISIBLE, 20);
      tap(R.id.check_photos);
      tap(R.id.continue_btn);
      tap(R.id.continue_btn);
      runService();
      try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(new File(account, "MemoryZone/backup").toPath())) {
        java.nio.file.Path copy = files.filter(f -> f.endsWith(photo.getName())).findFirst().get();
        assertArrayEquals(bytes, Files.readAllBytes(copy));
      }
    } finally {
      server.stop();
    }
  }

  /** Before the card's app folder is known, the card's backup folder keeps the copy, where a later restore finds it. */
  @Test
  public void aBackupMadeBeforeTheCardsAppFolderIsKnownIsRestored() throws Exception {
    app = (Application) BaseApp.getAppContext();
    StoragePathConverter.setAppSpecificDirectorySDPath(null);
    BackupRun.grantAllFilesAccess();
    card = new File(app.getFilesDir().getParentFile(), "sdcard1");
    HostApp.insertSdCard(card);
    photo = BackupRun.phoneFile("DCIM/Camera/beach.jpg", "jpeg bytes");
    MetadataEntity item = new MetadataEntity();
    item.setLocalFilePath(photo.getPath());
    assertEquals(1, new BackupManager(app, MMMBackupService.SERVICEMODE_BACKUP).backupFile(item, false, null).getReturnCode());

    assertTrue(photo.delete());
    assertEquals(1, new BackupManager(app, MMMBackupService.SERVICEMODE_RESTORE).restoreFile(item, null, null).getReturnCode());
    assertEquals("jpeg bytes", new String(Files.readAllBytes(photo.toPath()), "UTF-8"));
  }

  @Test
  public void withoutACardTheBackupOffersNoDestination() throws Exception {
    start(false);
    openBackup();
    assertEquals(0, ((ListView) dialog().findViewById(R.id.memoryList)).getCount());
  }
}
