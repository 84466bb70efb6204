package com.valtalix.mz.backup;

import static com.valtalix.mz.backup.BackupRun.follow;
import static com.valtalix.mz.backup.BackupRun.idle;
import static com.valtalix.mz.backup.BackupRun.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.BackupTypeActivity;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.ManualBackupSettingsActivity;
import com.valtalix.mz.backend.backup.BackupService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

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

    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    idle();
    drawer.findViewById(R.id.action_tools).performClick();
    idle();
    drawer.findViewById(R.id.backup_restore).performClick();
    BackupTypeActivity hub = follow(drawer, BackupTypeActivity.class);
    hub.findViewById(R.id.llManualBackup).performClick();
    ManualBackupSettingsActivity settings = follow(hub, ManualBackupSettingsActivity.class);
    RecyclerView rows = settings.findViewById(R.id.rvBackup);
    idleUntil(() -> rows.getAdapter() != null, 20);
    for (int i = 0; i < 4; i++) {
      rows.measure(0, 0);
      rows.layout(0, 0, 1080, 1920);
      rows.findViewHolderForAdapterPosition(i).itemView.performClick();
      idle();
    }
    assertEquals("Back up all (47 B)",
        ((TextView) settings.findViewById(R.id.btnBackupNow)).getText().toString());
    settings.findViewById(R.id.btnBackupNow).performClick();
    FileOperationActivity where = follow(settings, FileOperationActivity.class);
    RecyclerView tiles = where.findViewById(R.id.gridLayout);
    tiles.measure(0, 0);
    tiles.layout(0, 0, 1080, 1920);
    tiles.getChildAt(0).performClick();

    Intent start = BackupRun.startedService(BackupService.class);
    Robolectric.buildService(BackupService.class, start).create().startCommand(0, 1);
    idleUntil(() -> !BackupService.isBackupRunning(), 60);

    File backup = new File(sd, "MemoryZone/Backup");
    assertArrayEquals(Files.readAllBytes(photo.toPath()),
        Files.readAllBytes(new File(backup, "Photos/DCIM/Camera/beach.jpg").toPath()));
    assertArrayEquals(Files.readAllBytes(song.toPath()),
        Files.readAllBytes(new File(backup, "Music/Music/song.mp3").toPath()));
    assertTrue(new File(backup, ".acme_backup_mapper.txt").isFile());
  }
}
