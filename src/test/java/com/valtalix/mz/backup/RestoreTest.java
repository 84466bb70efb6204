package com.valtalix.mz.backup;

import static com.valtalix.mz.backup.BackupRun.idle;
import static com.valtalix.mz.backup.BackupRun.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.BackupTypeActivity;
import com.valtalix.mz.appui.activity.RestoreActivity;
import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;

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
import model.StorageLocation;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = SdCardVolume.class)
public class RestoreTest {

  @Test
  public void theHubListsTheBackupAndItsRestoreBringsBackADeletedPhotoAndKeepsAnEditedOne() throws Exception {
    BackupRun.grantAllFilesAccess();
    SdCardVolume.insert();
    File photo = BackupRun.phoneFile("DCIM/Camera/kept.jpg", "kept photo");
    byte[] bytes = Files.readAllBytes(photo.toPath());
    File edited = BackupRun.phoneFile("DCIM/Camera/edited.jpg", "photo as backed up");
    Context app = BaseApp.getAppContext();
    AppPreferences.getInstance().setBackupValueFor(BackupMode.MANUAL, FileCategory.IMAGE, true);
    BackupService.start(app, BackupMode.MANUAL, StorageLocation.SDCARD);
    Robolectric.buildService(BackupService.class, BackupRun.startedService(BackupService.class))
        .create().startCommand(0, 1);
    idleUntil(() -> !BackupService.isBackupRunning(), 60);
    photo.delete();
    BackupRun.phoneFile("DCIM/Camera/edited.jpg", "photo edited since");

    BackupTypeActivity hub = Robolectric.buildActivity(BackupTypeActivity.class).setup().get();
    RecyclerView list = hub.findViewById(R.id.rvBackupList);
    idleUntil(() -> list.getAdapter() != null, 20);
    assertEquals(1, list.getAdapter().getItemCount());
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    list.findViewHolderForAdapterPosition(0).itemView.performClick();
    Intent restoreIntent = shadowOf(hub).getNextStartedActivityForResult().intent;
    RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, restoreIntent).setup().get();
    idle();
    restore.findViewById(R.id.btnRestoreNow).performClick();
    Robolectric.buildService(RestoreService.class, BackupRun.startedService(RestoreService.class))
        .create().startCommand(0, 1);
    idleUntil(() -> !RestoreService.isRestoreRunning(), 60);

    assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
    // a file still on the phone is kept as it is
    assertEquals("photo edited since", new String(Files.readAllBytes(edited.toPath()), "UTF-8"));
  }
}
