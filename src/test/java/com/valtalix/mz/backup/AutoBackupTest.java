/*
 * Drives automatic backup under Robolectric, from the hub and settings screens to the worker's
 * copies on a shadowed SD card. Taps go to real views, and each started activity is built from its
 * recorded intent with follow. Choices live in AppPreferences, where later assertions and runs
 * read them. A run is the alarm's broadcast handed to AutoBackupCompleteReceiver, then a wait
 * until today's unique work has finished, after which the files on the card are checked.
 */
package com.valtalix.mz.backup;

import static com.valtalix.mz.backup.BackupRun.follow;
import static com.valtalix.mz.backup.BackupRun.idle;
import static com.valtalix.mz.backup.BackupRun.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.activity.AutoBackupSettingsActivity;
import com.valtalix.mz.appui.activity.BackupTypeActivity;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.receivers.AutoBackupCompleteReceiver;
import com.valtalix.mz.appui.worker.AutoBackupWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.nio.file.Files;

import app.backup2.AppPreferences;
import model.BackupMode;
import model.FileCategory;
import model.StorageLocation;

/**
 * SdCardVolume is installed as a shadow for every test here, and SdCardVolume.insert() gives the
 * root of the card that backups go to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SdCardVolume.class)
public class AutoBackupTest {

  @Test
  public void theSettingsButtonOfAutomaticBackupOpensItsSettings() {
    BackupTypeActivity hub = Robolectric.buildActivity(BackupTypeActivity.class).setup().get();
    idle();
    // a finger on the button, through the window: the row under it takes the tap
    android.view.View button = hub.findViewById(R.id.btnAutoBackupSettings);
    // These are the window coordinates of the button's top-left corner; adding half its width and
    // height aims at its centre.
    int[] at = new int[2];
    button.getLocationInWindow(at);
    // A down and then an up at the same point, both at time 0, make one tap sent from the decor
    // view, so hit-testing picks whichever view lies on top there.
    for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
      hub.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(
          0, 0, action, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0));
    }
    idle();
    // follow fails unless the activity started last is the automatic backup's settings.
    follow(hub, AutoBackupSettingsActivity.class);
  }

  @Test
  public void settingsScheduleTheBackupAndEachAlarmBacksUpThePhotos() throws Exception {
    BackupRun.grantAllFilesAccess();
    File sd = SdCardVolume.insert();
    File photo = BackupRun.phoneFile("DCIM/Camera/first.jpg", "first photo");
    Context app = BaseApp.getAppContext();

    BackupTypeActivity hub = Robolectric.buildActivity(BackupTypeActivity.class).setup().get();
    idle();
    hub.findViewById(R.id.llAutoBackup).performClick();
    AutoBackupSettingsActivity settings = follow(hub, AutoBackupSettingsActivity.class);
    PreferenceFragmentCompat prefs = (PreferenceFragmentCompat)
        settings.getSupportFragmentManager().findFragmentById(R.id.content_preference);
    // where to: the SD card
    prefs.findPreference(settings.getString(R.string.k_where_to_backup)).performClick();
    FileOperationActivity where = follow(settings, FileOperationActivity.class);
    // Picking the SD card row ends the destination screen; the check after the wait (up to 10 s)
    // reads the saved choice.
    com.valtalix.mz.files.Screens.tapRow(where.findViewById(R.id.gridLayout), "SD card");
    idleUntil(where::isFinishing, 10);
    assertEquals(StorageLocation.SDCARD, AppPreferences.getInstance().getBackupValue(BackupMode.AUTOMATIC));
    // switch it on: saved, and the alarm is set
    Preference on = prefs.findPreference(settings.getString(R.string.k_automatic_backup));
    on.performClick();
    idle();
    assertTrue(AppPreferences.getInstance().isAutomaticBackup());
    AlarmManager alarms = app.getSystemService(AlarmManager.class);
    assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
    // a reboot loses the alarms; the receiver sets them again
    shadowOf(alarms).getScheduledAlarms().clear();
    new AutoBackupCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

    // the alarm fires: the worker backs up the photo
    File backedUp = new File(sd, "MemoryZone/Backup/Photos/DCIM/Camera/first.jpg");
    fire(app);
    assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(backedUp.toPath()));
    // the progress the hub and the drawer show: the size copied, the photo and the mapper
    long copied = photo.length() + new File(sd, "MemoryZone/Backup/.acme_backup_mapper.txt").length();
    assertEquals(Formatter.formatFileSize(app, copied), AutoBackupWorker.Companion.getSizeText());
    // the hub lists the backup with what it holds
    String details = Steps.texts(BackupRun.openBackup(Robolectric.buildActivity(BackupTypeActivity.class).setup().get()));
    // The details count only the photo, with its own size and 1 file, leaving out the mapper.
    assertTrue(details, details.contains("|Size|" + Formatter.formatFileSize(app, photo.length()) + ", 1 files|"));
  }

  @Test
  public void untickingTheLastTypeSwitchesTheAutomaticBackupOff() {
    SdCardVolume.insert();
    BackupTypeActivity hub = Robolectric.buildActivity(BackupTypeActivity.class).setup().get();
    idle();
    hub.findViewById(R.id.llAutoBackup).performClick();
    AutoBackupSettingsActivity settings = follow(hub, AutoBackupSettingsActivity.class);
    PreferenceFragmentCompat prefs = (PreferenceFragmentCompat)
        settings.getSupportFragmentManager().findFragmentById(R.id.content_preference);
    prefs.findPreference(settings.getString(R.string.k_where_to_backup)).performClick();
    FileOperationActivity where = follow(settings, FileOperationActivity.class);
    com.valtalix.mz.files.Screens.tapRow(where.findViewById(R.id.gridLayout), "SD card");
    idleUntil(where::isFinishing, 10);
    prefs.findPreference(settings.getString(R.string.k_automatic_backup)).performClick();
    idle();
    assertTrue(AppPreferences.getInstance().isAutomaticBackup());
    // every type chosen unticked: off, and no alarm left
    for (int key : new int[] {R.string.k_photos_autobackup, R.string.k_music_autobackup,
        R.string.k_videos_autobackup, R.string.k_documents_autobackup, R.string.k_contacts_autobackup}) {
      // findPreference gives null for a type this screen does not show; only ticked boxes are
      // clicked, because a click on an unticked one would tick it.
      CheckBoxPreference type = prefs.findPreference(settings.getString(key));
      if (type != null && type.isChecked()) type.performClick();
      idle();
    }
    assertFalse(AppPreferences.getInstance().isAutomaticBackup());
    assertTrue(shadowOf(BaseApp.getAppContext().getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
  }

  /** Each run looks at all the photos; a photo whose copy is already there keeps that copy. */
  @Test
  public void theNextRunCopiesThePhotoTakenSinceAndKeepsTheCopiesMade() throws Exception {
    BackupRun.grantAllFilesAccess();
    File camera = new File(SdCardVolume.insert(), "MemoryZone/Backup/Photos/DCIM/Camera");
    Context app = BaseApp.getAppContext();
    // The settings are written straight into the preferences, skipping the screens that the first
    // tests go through.
    AppPreferences.getInstance().setBackupValue(BackupMode.AUTOMATIC, StorageLocation.SDCARD);
    AppPreferences.getInstance().setBackupValueFor(BackupMode.AUTOMATIC, FileCategory.IMAGE, true);
    AppPreferences.getInstance().setAutomaticBackup(true);
    BackupRun.phoneFile("DCIM/Camera/first.jpg", "first photo");
    fire(app);

    // Same path, new bytes: the phone's first photo changes after its copy was made.
    BackupRun.phoneFile("DCIM/Camera/first.jpg", "first photo, edited");
    BackupRun.phoneFile("DCIM/Camera/second.jpg", "second photo");
    fire(app);
    // The new photo is copied, while the earlier copy of first.jpg still holds "first photo", not
    // the edited text.
    assertEquals("second photo", new String(Files.readAllBytes(new File(camera, "second.jpg").toPath()), "UTF-8"));
    assertEquals("first photo", new String(Files.readAllBytes(new File(camera, "first.jpg").toPath()), "UTF-8"));
    // There are two entries, first.jpg and second.jpg, and nothing else is written into the Camera
    // folder.
    assertEquals(2, camera.list().length);
  }

  /** A run with no type chosen ends, so the next run, with photos chosen, backs them up. */
  @Test
  public void aRunWithNothingChosenEndsAndTheNextBacksUpThePhotos() throws Exception {
    BackupRun.grantAllFilesAccess();
    File camera = new File(SdCardVolume.insert(), "MemoryZone/Backup/Photos/DCIM/Camera");
    Context app = BaseApp.getAppContext();
    AppPreferences.getInstance().setBackupValue(BackupMode.AUTOMATIC, StorageLocation.SDCARD);
    AppPreferences.getInstance().setAutomaticBackup(true);
    BackupRun.phoneFile("DCIM/Camera/first.jpg", "first photo");
    // With no category chosen, this run must still finish, or fire would time out after 60 s and
    // fail the test.
    fire(app);

    AppPreferences.getInstance().setBackupValueFor(BackupMode.AUTOMATIC, FileCategory.IMAGE, true);
    fire(app);
    assertEquals("first photo", new String(Files.readAllBytes(new File(camera, "first.jpg").toPath()), "UTF-8"));
  }

  /** The alarm's broadcast; the worker it enqueues runs on a worker thread, as on a phone. */
  private static void fire(Context app) throws Exception {
    // This is set up before each broadcast, so the work the receiver enqueues goes to the test
    // WorkManager.
    WorkManagerTestInitHelper.initializeTestWorkManager(app,
        new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
    new AutoBackupCompleteReceiver().onReceive(app, new Intent("com.valtalix.mz.AUTO_BACKUP"));
    // The unique work's name ends with today's Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for
    // Saturday; on a Wednesday it is AutoBackupPeriodicWork4.
    String tag = "AutoBackupPeriodicWork" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    // This polls for up to 60 s, idling the main looper between checks, until the first WorkInfo
    // under that name is finished: succeeded, failed or cancelled.
    idleUntil(() -> {
      try {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(tag).get();
        return !infos.isEmpty() && infos.get(0).getState().isFinished();
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }, 60);
    // Two more seconds of the main looper run whatever was posted to the main thread during the
    // run, before the results are read.
    idle();
  }
}
