/*
 * Backs up one photo to a shadowed SD card with a manual run, then opens that backup from the
 * hub's list to browse its files or delete it. Each test starts from backUpAPhoto, which leaves
 * one backup, so openBackup's check for a single row holds. Screens and the card are checked only
 * after the background loads settle.
 */
package com.valtalix.mz.backup;

import static com.valtalix.mz.backup.BackupRun.follow;
import static com.valtalix.mz.backup.BackupRun.idle;
import static com.valtalix.mz.backup.BackupRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.activity.BackupTypeActivity;
import com.valtalix.mz.appui.activity.FolderContentActivity;
import com.valtalix.mz.appui.activity.RestoreActivity;
import com.valtalix.mz.files.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import app.backup2.AppPreferences;
import model.BackupMode;
import model.FileCategory;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SdCardVolume.class)
public class BackupBrowseTest {

  @Test
  public void aBackupsFilesAreBrowsedFromTheHub() throws Exception {
    backUpAPhoto();
    RestoreActivity details = BackupRun.openBackup(Robolectric.buildActivity(BackupTypeActivity.class).setup().get());
    details.findViewById(R.id.llViewFiles).performClick();
    FolderContentActivity folder = follow(details, FolderContentActivity.class);
    for (String name : new String[] {"Photos", "DCIM", "Camera"}) {
      // Each folder's rows load in the background, so the test waits up to 20 s for the name
      // before tapping its row to open the next level.
      idleUntil(() -> Screens.texts(Screens.list(folder)).contains(name), 20);
      Screens.tapRow(Screens.list(folder), name);
    }
    idleUntil(() -> Screens.texts(Screens.list(folder)).contains("kept.jpg"), 20);
  }

  @Test
  public void aDeletedBackupIsGoneFromTheCardAndTheHub() throws Exception {
    File backup = new File(backUpAPhoto(), "MemoryZone/Backup");
    ActivityController<BackupTypeActivity> hub = Robolectric.buildActivity(BackupTypeActivity.class).setup();
    RestoreActivity details = BackupRun.openBackup(hub.get());
    // Delete first asks for confirmation in a dialog fragment; tapping its OK button leads to the
    // card losing the backup.
    details.findViewById(R.id.tvDelete).performClick();
    idle();
    Steps.tapInDialog(details, R.id.btnOk);
    idleUntil(details::isFinishing, 20);
    assertFalse(backup.exists());

    // back on the hub: the message, and the list reloaded without the backup
    shadowOf(hub.get()).receiveResult(details.getIntent(), shadowOf(details).getResultCode(),
        shadowOf(details).getResultIntent());
    // read before the reload's wait, which moves the clock past the message's short time on show
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // The message's size is 10 B because "kept photo" is ten bytes in UTF-8.
    TextView message = hub.get().findViewById(com.google.android.material.R.id.snackbar_text);
    assertEquals(hub.get().getString(R.string.str_backup_delete_success, "10 B"), message.getText().toString());
    // Pausing and resuming the hub makes it load its list again, and that load runs as background
    // tasks, which the next line waits for.
    hub.pause().resume();
    idleUntil(Steps::tasksDone, 20);
    idle();
    // With the only backup gone, the list is no longer shown.
    assertFalse(hub.get().findViewById(R.id.rvBackupList).isShown());
  }

  /** A manual backup of one photo to the SD card; gives the card's root. */
  private static File backUpAPhoto() throws Exception {
    BackupRun.grantAllFilesAccess();
    File sd = SdCardVolume.insert();
    BackupRun.phoneFile("DCIM/Camera/kept.jpg", "kept photo");
    // Only photos are ticked for the manual run, so it copies just kept.jpg.
    AppPreferences.getInstance().setBackupValueFor(BackupMode.MANUAL, FileCategory.IMAGE, true);
    BackupRun.backUpToSdCard();
    return sd;
  }
}
