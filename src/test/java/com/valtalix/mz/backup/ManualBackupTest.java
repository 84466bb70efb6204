/*
 * Covers the newest manual backup flow and a resume at boot. The first test ticks the first four
 * categories on the settings screen and sends the backup to the SD card. It runs BackupService
 * while holding the service's lock, so the progress screen can be checked and minimized before any
 * file moves; afterwards the drawer's progress bar reports the result and reopens that screen. The
 * second test checks that choosing Box stores it as the manual destination. The third checks that
 * a boot broadcast restarts an interrupted social media backup through BackupSessionService.
 */
package com.valtalix.mz.backup;

import static com.valtalix.mz.backup.BackupRun.follow;
import static com.valtalix.mz.backup.BackupRun.idle;
import static com.valtalix.mz.backup.BackupRun.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.activity.BackupProcessActivity;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.ManualBackupSettingsActivity;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.BootBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.backup.BackupSessionService;
import app.backup2.AppPreferences;
import model.BackupMode;
import model.StorageLocation;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SdCardVolume.class)
public class ManualBackupTest {

  @Test
  public void manualBackupCopiesTheChosenMediaToTheSdCard() throws Exception {
    BackupRun.grantAllFilesAccess();
    File sd = SdCardVolume.insert();
    File photo = BackupRun.phoneFile("DCIM/Camera/beach.jpg", "photo bytes");
    File song = BackupRun.phoneFile("Music/song.mp3", "music bytes");
    File video = BackupRun.phoneFile("Movies/clip.mp4", "video bytes");
    File doc = BackupRun.phoneFile("Documents/notes.pdf", "document bytes");

    ActivityController<DrawerActivity> home = Robolectric.buildActivity(DrawerActivity.class).setup();
    DrawerActivity drawer = home.get();
    ManualBackupSettingsActivity settings = BackupRun.manualBackupSettings(drawer);
    RecyclerView rows = settings.findViewById(R.id.rvBackup);
    // Rows 0 to 3 are tapped one at a time, and the list is laid out again before each tap so the
    // holder for row i is bound even if the previous tap rebound the list.
    for (int i = 0; i < 4; i++) {
      rows.measure(0, 0);
      rows.layout(0, 0, 1080, 1920);
      rows.findViewHolderForAdapterPosition(i).itemView.performClick();
      idle();
    }
    // 47 B is the four files' contents: "photo bytes", "music bytes" and "video bytes" are 11
    // bytes each and "document bytes" is 14, so 33 + 14 = 47.
    assertEquals("Back up all (47 B)",
        ((TextView) settings.findViewById(R.id.btnBackupNow)).getText().toString());
    settings.findViewById(R.id.btnBackupNow).performClick();
    FileOperationActivity where = follow(settings, FileOperationActivity.class);
    com.valtalix.mz.files.Screens.tapRow(where.findViewById(R.id.gridLayout), "SD card");

    // Created with the intent BackupRun.startedService returns, and started by hand only inside
    // the lock below.
    ServiceController<BackupService> run =
        Robolectric.buildService(BackupService.class, BackupRun.startedService(BackupService.class)).create();
    // the run's callbacks take the service's lock (waiting for their request ids): held, the run waits for the screens
    synchronized (run.get()) {
      run.startCommand(0, 1);
      BackupProcessActivity process = follow(RuntimeEnvironment.getApplication(), BackupProcessActivity.class);
      // While the lock is held the run is still at its first step, so the screen shows only setup
      // with its two buttons.
      assertEquals("Setting up backup…|Cancel|Minimize|", Steps.texts(process));
      process.findViewById(R.id.btnMinimize).performClick();
      home.pause().resume(); // back on the drawer
    }
    // Waits for the run to end, with 60 as the limit given to idleUntil; the following idle runs
    // whatever the run left queued for the main thread.
    idleUntil(() -> !BackupService.isBackupRunning(), 60);
    idle();
    // the drawer's bar followed the files as they were backed up, and shows the result
    assertEquals("47 B backed up|", Steps.texts(drawer.findViewById(R.id.rl_copy_move_progress)));
    // tapped, it opens the progress screen on that result
    drawer.findViewById(R.id.rl_copy_move_progress).performClick();
    assertEquals("Backed up|Your items were backed up|Done|", Steps.texts(follow(drawer, BackupProcessActivity.class)));

    // Each file sits under its category folder plus its path on the phone, so the song lands at
    // Music/Music/song.mp3.
    File backup = new File(sd, "MemoryZone/Backup");
    assertArrayEquals(Files.readAllBytes(photo.toPath()),
        Files.readAllBytes(new File(backup, "Photos/DCIM/Camera/beach.jpg").toPath()));
    assertArrayEquals(Files.readAllBytes(song.toPath()),
        Files.readAllBytes(new File(backup, "Music/Music/song.mp3").toPath()));
    assertTrue(new File(backup, ".acme_backup_mapper.txt").isFile());
  }

  /** A manual backup to a cloud keeps that cloud as its destination, where a restart resumes it. */
  @Test
  public void aManualBackupToACloudKeepsTheCloudAsItsDestination() {
    BackupRun.grantAllFilesAccess();
    assertTrue(com.valtalix.mz.files.CloudBrowseTest.signIn("Box", true));
    // The image category is switched on in preferences, so Backup now has something to back up and
    // moves on to the location screen.
    AppPreferences.getInstance().setBackupValueFor(BackupMode.MANUAL, model.FileCategory.IMAGE, true);
    ManualBackupSettingsActivity settings =
        BackupRun.manualBackupSettings(Robolectric.buildActivity(DrawerActivity.class).setup().get());
    settings.findViewById(R.id.btnBackupNow).performClick();
    FileOperationActivity where = follow(settings, FileOperationActivity.class);
    com.valtalix.mz.files.Screens.tapRow(where.findViewById(R.id.gridLayout), "Box");
    // Tapping Box is enough to store it as the manual destination; no backup is run in this test.
    assertEquals(StorageLocation.BOX, AppPreferences.getInstance().getBackupValue(BackupMode.MANUAL));
  }

  /** A social media backup that a restart of the phone cut off starts again once it is up. */
  @Test
  public void aSocialMediaBackupCutOffByARestartStartsAgain() {
    // Recreates the state an interrupted run leaves behind: a destination for social media
    // backups, and social media as the current backup type.
    AppPreferences.getInstance().setBackupValue(BackupMode.SOCIAL_MEDIA, StorageLocation.SDCARD);
    AppPreferences.getInstance().setCurrentBackupType(BackupMode.SOCIAL_MEDIA);
    // The receiver is called directly with the boot intent, with no broadcast sent.
    new BootBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
    // The next service started on the app must be the one the receiver started,
    // BackupSessionService.
    Intent resumed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(BackupSessionService.class.getName(), resumed.getComponent().getClassName());
  }
}
