/*
 * Backs up phone photos to a removable card volume, then restores them through the backup-type
 * screen and checks what lands back on phone storage. Each test grants all-files access, inserts
 * the card, writes photos under DCIM/Camera, turns on manual image backup and runs the backup. It
 * then changes the phone's files before it opens the backup and restores it. The first test
 * expects a deleted photo to come back byte for byte while an edited one keeps its new contents.
 * The second blocks the photo's folder so that the restore must end with a failure text.
 */
package com.valtalix.mz.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.Formatter;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.appui.activity.BackupTypeActivity;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.activity.RestoreProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import app.backup2.AppPreferences;
import model.BackupMode;
import model.FileCategory;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SdCardVolume.class)
public class RestoreTest {

  @Test
  public void theHubListsTheBackupAndItsRestoreBringsBackADeletedPhotoAndKeepsAnEditedOne() throws Exception {
    BackupRun.grantAllFilesAccess();
    SdCardVolume.insert();
    File photo = BackupRun.phoneFile("DCIM/Camera/kept.jpg", "kept photo");
    // The bytes are read before the backup so the restored copy can be compared with exactly what
    // was backed up.
    byte[] bytes = Files.readAllBytes(photo.toPath());
    // "photo as backed up" is 18 bytes, the +18 in the progress check; with the 10 bytes of "kept
    // photo", the expected total is 28.
    File edited = BackupRun.phoneFile("DCIM/Camera/edited.jpg", "photo as backed up");
    Context app = BaseApp.getAppContext();
    AppPreferences.getInstance().setBackupValueFor(BackupMode.MANUAL, FileCategory.IMAGE, true);
    BackupRun.backUpToSdCard();
    // After the backup, one photo is deleted and the other is rewritten with new contents, so the
    // restore has one missing file and one changed file to handle.
    photo.delete();
    BackupRun.phoneFile("DCIM/Camera/edited.jpg", "photo edited since");

    // A freshly set-up BackupTypeActivity is passed to openBackup, and restore then returns the
    // restore screen whose views the checks read.
    RestoreProcessActivity process =
        BackupRun.restore(BackupRun.openBackup(Robolectric.buildActivity(BackupTypeActivity.class).setup().get()));

    assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
    // the progress the restore screen shows counts both files of the backup
    assertEquals(Formatter.formatFileSize(app, bytes.length + 18) + "|", Steps.drawnTexts(process.findViewById(R.id.progressBar)));
    // a file still on the phone is kept as it is
    assertEquals("photo edited since", new String(Files.readAllBytes(edited.toPath()), "UTF-8"));
  }

  /** A restore whose files can't be written ends rather than waiting forever. */
  @Test
  public void aRestoreThatCannotWriteItsFilesEnds() throws Exception {
    BackupRun.grantAllFilesAccess();
    SdCardVolume.insert();
    File photo = BackupRun.phoneFile("DCIM/Camera/kept.jpg", "kept photo");
    AppPreferences.getInstance().setBackupValueFor(BackupMode.MANUAL, FileCategory.IMAGE, true);
    BackupRun.backUpToSdCard();
    photo.delete();
    // File.delete removes only an empty folder; kept.jpg is the only file written into DCIM/Camera
    // here, so it is deleted first.
    photo.getParentFile().delete();
    Files.write(photo.getParentFile().toPath(), new byte[0]); // a file where the folder was

    RestoreProcessActivity process =
        BackupRun.restore(BackupRun.openBackup(Robolectric.buildActivity(BackupTypeActivity.class).setup().get()));
    assertFalse(photo.exists());
    // The screen's texts serve as the failure message, so a wrong ending shows what the screen
    // said instead.
    assertTrue(Steps.texts(process), Steps.texts(process).startsWith("Restore failed|"));
  }
}
