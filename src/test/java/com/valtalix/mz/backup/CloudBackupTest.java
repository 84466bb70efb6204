/*
 * Runs one manual backup of a single photo to a signed-in cloud and then restores it, once each
 * for Box, OneDrive and Dropbox. A local DropboxServer serves a per-cloud folder under the app's
 * files directory, and its host is saved in shared preferences before sign-in. The Photos row is
 * picked on the settings screen and the cloud is tapped on the location grid. BackupRun then
 * drives the run, and the folder's copy is compared byte for byte with the phone file. Finally the
 * phone copy is deleted and a restore from the backup list must bring it back.
 */
package com.valtalix.mz.backup;

import static com.valtalix.mz.backup.BackupRun.follow;
import static com.valtalix.mz.backup.BackupRun.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.BackupProcessActivity;
import com.valtalix.mz.appui.activity.BackupTypeActivity;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.ManualBackupSettingsActivity;
import com.valtalix.mz.files.CloudBrowseTest;
import com.valtalix.mz.files.Screens;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import localcloud.DropboxServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A manual backup to a signed-in cloud, and its restore; each cloud finds its items its own way. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(sdk = 35)
public class CloudBackupTest {
  /**
   * The cloud's name as the location grid shows it, also passed to sign-in; lowercased, it names
   * the server folder, for example "onedrive-server".
   */
  private final String storage;

  public CloudBackupTest(String storage) {
    this.storage = storage;
  }

  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static List<Object[]> clouds() {
    // Each row becomes one run, and the {0} pattern puts the cloud's name in that run's test name.
    return Arrays.asList(new Object[][] {{"Box"}, {"OneDrive"}, {"Dropbox"}});
  }

  @Test
  public void aPhotoBackedUpToTheCloudIsListedByTheHubAndRestoredFromIt() throws Exception {
    BackupRun.grantAllFilesAccess();
    // A separate folder per cloud, so each run's checks read only that run's uploads.
    File server = new File(RuntimeEnvironment.getApplication().getFilesDir(), storage.toLowerCase() + "-server");
    server.mkdirs();
    DropboxServer dropbox = new DropboxServer(server);
    // commit writes synchronously, so the host is stored before the sign-in call below.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("dropbox_host", dropbox.host()).commit();
    assertTrue(CloudBrowseTest.signIn(storage, true));
    File photo = BackupRun.phoneFile("DCIM/Camera/beach.jpg", "photo bytes");
    byte[] bytes = Files.readAllBytes(photo.toPath());

    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    ManualBackupSettingsActivity settings = BackupRun.manualBackupSettings(drawer);
    RecyclerView rows = settings.findViewById(R.id.rvBackup);
    // Measuring and laying out the list makes it bind its rows; without this,
    // findViewHolderForAdapterPosition finds no holder to click.
    rows.measure(0, 0);
    rows.layout(0, 0, 1080, 1920);
    rows.findViewHolderForAdapterPosition(0).itemView.performClick(); // Photos
    idle();
    settings.findViewById(R.id.btnBackupNow).performClick();
    FileOperationActivity where = follow(settings, FileOperationActivity.class);
    // The destination is chosen by the cloud's own name in the grid.
    Screens.tapRow(where.findViewById(R.id.gridLayout), storage);
    BackupProcessActivity process = BackupRun.runBackup();
    assertEquals("Backed up", ((TextView) process.findViewById(R.id.tvBackup)).getText().toString());

    // Every cloud is expected to store the backup under MemoryZone/Backup in the same server
    // folder, with the photo kept under Photos plus its path on the phone.
    File backup = new File(server, "MemoryZone/Backup");
    assertArrayEquals(bytes, Files.readAllBytes(new File(backup, "Photos/DCIM/Camera/beach.jpg").toPath()));
    assertTrue(new File(backup, ".acme_backup_mapper.txt").isFile());

    // Deleting the phone copy makes the final byte comparison depend on the restore alone.
    photo.delete();
    BackupRun.restore(BackupRun.openBackup(Robolectric.buildActivity(BackupTypeActivity.class).setup().get()));
    // The server is stopped once the restore has returned; the last check reads only the phone.
    dropbox.stop();
    assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
  }
}
