/*
 * Checks the two ways the program's media indexing is started: the periodic work named "Indexing
 * work", which repeats each hour, and a broadcast to IndexingBroadcastReceiver. Each test writes
 * JPEGs under external storage, starts indexing, runs pending work with Media.idle, and checks
 * that the Indexer no longer reports internal storage as being indexed. The first test then reads
 * the Media tab's lists again. The second searches through StorageManager2, which reads the index.
 */
package com.valtalix.mz.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.backend.indexing.IndexingBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import album.FileItem;
import app.permission.StorageManager2;
import com.valtalix.mz.enums.SortField;

import indexing.Indexer;
import model.SortOrder;
import model.StorageLocation;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class IndexingTest {
  @Test
  public void theHourlyIndexingRunsOverTheStorageAndTheListsShowNewFiles() throws Exception {
    File root = Environment.getExternalStorageDirectory();
    MediaFiles.jpeg(new File(root, "DCIM/Camera/p1.jpg"), "2021:05:01 10:00:00", Double.NaN, 0);
    DrawerActivity drawer = Media.openMediaTab(0);
    // Only p1 exists yet, so Camera is shown followed by 1.
    assertTrue(Media.texts(drawer).contains("|Photos|Videos|Music|My phone|Camera|1|My phone|No content"));
    WorkManager work = WorkManager.getInstance(drawer);
    // Unique work has one entry under its name, taken here to read its id, period and next run
    // time.
    WorkInfo scheduled = work.getWorkInfosForUniqueWork("Indexing work").get().get(0);
    // One hour is 3,600,000 ms.
    assertEquals(TimeUnit.HOURS.toMillis(1), scheduled.getPeriodicityInfo().getRepeatIntervalMillis());

    MediaFiles.jpeg(new File(root, "DCIM/Camera/p2.jpg"), "2021:05:02 10:00:00", Double.NaN, 0);
    MediaFiles.jpeg(new File(root, "Pictures/Trips/p3.jpg"), "2021:05:03 10:00:00", Double.NaN, 0);
    // The test driver treats the hour as passed, so the periodic work runs now instead of waiting.
    WorkManagerTestInitHelper.getTestDriver(drawer).setPeriodDelayMet(scheduled.getId());
    Media.idle();
    // the run walked every folder and ended: the work waits for its next hour
    WorkInfo after = work.getWorkInfoById(scheduled.getId()).get();
    assertEquals(WorkInfo.State.ENQUEUED, after.getState());
    // A periodic run that finished goes back to ENQUEUED with a later next run time, so this shows
    // that a run took place and ended.
    assertTrue(after.getNextScheduleTimeMillis() > scheduled.getNextScheduleTimeMillis());
    assertFalse(Indexer.getInstance().isMemorySourceGettingIndexed(StorageLocation.INTERNAL));

    Media.leaveAndReturn();
    // After the run, Camera counts 2, with p2 added, and the new folder Trips appears with 1.
    assertTrue(Media.texts(drawer).contains("|Photos|Videos|Music|My phone|Camera|2|Trips|1|"));
  }

  @Test
  public void theIndexingAlarmIndexesTheNewPhotosAndLetsThePhoneSleep() throws Exception {
    File root = Environment.getExternalStorageDirectory();
    MediaFiles.jpeg(new File(root, "Pictures/Trips/p2.jpg"), "2021:05:02 10:00:00", Double.NaN, 0);
    // Search reads the index, so p2 is not found until the receiver has indexed it.
    assertTrue(searched("p2").isEmpty());

    // the hourly alarm fires
    BaseApp app = BaseApp.getInstance();
    // An explicit intent to the receiver's class, as the alarm would send.
    app.sendBroadcast(new Intent(app, IndexingBroadcastReceiver.class));
    Media.idle();
    assertFalse(Indexer.getInstance().isMemorySourceGettingIndexed(StorageLocation.INTERNAL));
    // The latest wake lock is taken to be the receiver's. Its tag is checked, and it must be
    // released after indexing so the phone can sleep.
    android.os.PowerManager.WakeLock receiversLock = ShadowPowerManager.getLatestWakeLock();
    assertEquals("", org.robolectric.Shadows.shadowOf(receiversLock).getTag());
    assertFalse(receiversLock.isHeld());
    // Exactly one match, since only p2's name contains "p2".
    assertEquals(1, searched("p2").size());
  }

  /** What the program's search finds on the phone (it reads the index). */
  private static List<FileItem> searched(String name) {
    // The search covers only the phone's root, not other storage.
    FileItem phone = StorageManager2.getInstance().findRootOfType(StorageLocation.INTERNAL);
    return StorageManager2.getInstance().searchFiles(
        Collections.singletonList(phone), SortField.NAME, SortOrder.ASCENDING, name);
  }
}
