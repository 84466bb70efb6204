/*
 * Checks how geotagged photos are grouped by place, from the EXIF extraction job through the
 * stored metadata to the places screens. Tests write JPEGs with a latitude and longitude, then run
 * the extraction either by enqueuing ExtractExifInfoService and running the jobs, or by building
 * ExtractExifInfoWorker directly. They read the stored places back through placed, which asks
 * StorageManager2 for the geotagged photos under the phone's root. Other tests delete stored rows
 * through the metadata store or the clean-up service and check what is left. The last test checks
 * that the waiting screen opens the places list once when two signals arrive.
 */
package com.valtalix.mz.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.testing.TestWorkerBuilder;

import com.valtalix.mz.R;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.PhotoPlacesActivity;
import com.valtalix.mz.appui.activity.PhotoPlacesAnimationActivity;
import com.valtalix.mz.backend.indexing.CleanUpExifInfoService;
import com.valtalix.mz.backend.indexing.ExtractExifInfoService;
import com.valtalix.mz.backend.indexing.ExtractExifInfoWorker;
import com.valtalix.mz.host.JobSchedulerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.List;

import album.FileItem;
import app.backup2.AppPreferences;
import app.permission.StorageManager2;
import model.StorageLocation;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {JobSchedulerStandIn.class})
public class PlacesTest {
  @Test
  public void exifExtractionGroupsThePhotosByPlace() throws Exception {
    File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    MediaFiles.jpeg(new File(camera, "eiffel.jpg"), "2021:05:01 10:00:00", 48.8584, 2.2945);
    MediaFiles.jpeg(new File(camera, "louvre.jpg"), "2021:05:02 10:00:00", 48.8606, 2.3376);
    MediaFiles.jpeg(new File(camera, "shibuya.jpg"), "2022:07:14 09:00:00", 35.6595, 139.7005);
    // nowhere.jpg has a NaN latitude, so it counts among the Camera photos but not among the
    // places.
    MediaFiles.jpeg(new File(camera, "nowhere.jpg"), "2022:07:15 09:00:00", Double.NaN, 0);
    // opening the photos starts the EXIF extraction; its end reloads the page with the places
    DrawerActivity drawer = Media.openMediaTab(0);
    // Camera counts all 4 photos and Places counts 3, the ones with coordinates.
    assertTrue(Media.texts(drawer).contains("|Photos|Videos|Music|My phone|Camera|4|Places|3|"));

    RecyclerView groups = drawer.findViewById(R.id.rv_photos_videos);
    groups.measure(0, 0);
    groups.layout(0, 0, 1080, 1920);
    // Position 1 is the Places group, after Camera at position 0.
    groups.findViewHolderForAdapterPosition(1).itemView.performClick();
    Activity places = Media.follow(drawer);
    // Three photos make two places: eiffel and louvre both fall under Paris, and shibuya falls
    // under Tokyo.
    assertTrue(Media.texts(places).endsWith("|Paris|Tokyo|"));
    assertEquals(View.GONE, places.findViewById(R.id.imgLoadingFiles).getVisibility());
    Media.tap(places, R.id.rvPhotoPlaces, 0);
    Activity paris = Media.follow(places);
    // Paris shows one group per day, newest first, each group with its single photo and the place
    // name.
    assertTrue(Media.texts(paris).endsWith("|May 02, 2021|1 items|Paris|May 01, 2021|1 items|Paris|"));
  }

  @Test
  public void theExtractionJobStoresThePlacesAndItsCleanUpDropsDeletedPhotos() throws Exception {
    File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    MediaFiles.jpeg(new File(camera, "eiffel.jpg"), "2021:05:01 10:00:00", 48.8584, 2.2945);
    File louvre = MediaFiles.jpeg(new File(camera, "louvre.jpg"), "2021:05:02 10:00:00", 48.8606, 2.3376);
    MediaFiles.jpeg(new File(camera, "nowhere.jpg"), "2022:07:15 09:00:00", Double.NaN, 0);
    BaseApp app = BaseApp.getInstance();
    ExtractExifInfoService.enqueueExtraction(app, new Intent(app, ExtractExifInfoService.class));
    JobSchedulerStandIn.runJobs();
    // Two of the three photos carry coordinates, so 2 are counted for the phone's storage, and
    // both are in Paris.
    assertEquals(2, ExtractExifInfoService.getGeoImageCount(StorageLocation.INTERNAL));
    assertEquals(2, placed("Paris").size());
    // The extraction's last broadcast must be the stored signal; other broadcasts may come before
    // it.
    Intent stored = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
    assertEquals("com.valtalix.mz.ACTION_GEO_IMAGE_STORED", stored.getAction());

    assertTrue(louvre.delete());
    // The clean-up job must find that louvre.jpg is gone and drop its row, leaving only eiffel.jpg
    // under Paris.
    CleanUpExifInfoService.enqueueCleanUp(app, new Intent(app, CleanUpExifInfoService.class));
    JobSchedulerStandIn.runJobs();
    List<FileItem> left = placed("Paris");
    assertEquals(1, left.size());
    assertTrue(left.get(0).getUri().getPath().endsWith("/eiffel.jpg"));
    // anyMatch is used because the clean-up signal need not be the latest broadcast.
    assertTrue(shadowOf(app).getBroadcastIntents().stream()
        .anyMatch(i -> "com.valtalix.mz.ACTION_GEO_IMAGE_CLEANUP".equals(i.getAction())));
  }

  @Test
  public void deletingNoFilesKeepsTheStoredPlaces() throws Exception {
    File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    MediaFiles.jpeg(new File(camera, "eiffel.jpg"), "2021:05:01 10:00:00", 48.8584, 2.2945);
    BaseApp app = BaseApp.getInstance();
    ExtractExifInfoService.enqueueExtraction(app, new Intent(app, ExtractExifInfoService.class));
    JobSchedulerStandIn.runJobs();
    // An empty list deletes no rows, so the count is 0 and eiffel.jpg stays under Paris.
    assertEquals(0, StorageManager2.getInstance().getMetadataStore().deleteFiles(Collections.emptyList()));
    assertEquals(1, placed("Paris").size());
  }

  @Test
  public void deletingAFolderKeepsTheStoredPlacesOfASiblingThatSharesItsName() throws Exception {
    File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
    MediaFiles.jpeg(new File(dcim, "Camera/eiffel.jpg"), "2021:05:01 10:00:00", 48.8584, 2.2945);
    // Camera and Camera2 are siblings, and the text .../DCIM/Camera is a prefix of the Camera2
    // paths as well.
    MediaFiles.jpeg(new File(dcim, "Camera2/louvre.jpg"), "2021:05:02 10:00:00", 48.8606, 2.3376);
    BaseApp app = BaseApp.getInstance();
    ExtractExifInfoService.enqueueExtraction(app, new Intent(app, ExtractExifInfoService.class));
    JobSchedulerStandIn.runJobs();
    String eiffel = placed("Paris").stream().filter(f -> f.getUri().getPath().endsWith("/eiffel.jpg")).findFirst().get().getUri().toString();
    // The folder's Uri is the stored eiffel.jpg Uri cut at its last '/', so it has the same form
    // as the stored Uri.
    FileItem camera = new FileItem(Uri.parse(eiffel.substring(0, eiffel.lastIndexOf('/'))), new File(dcim, "Camera"));
    // deleteUnder must match whole path segments: .../DCIM/Camera is a text prefix of
    // .../DCIM/Camera2/louvre.jpg, yet louvre.jpg must stay.
    StorageManager2.getInstance().getMetadataStore().deleteUnder(camera);
    List<FileItem> left = placed("Paris");
    assertEquals(1, left.size());
    assertTrue(left.get(0).getUri().getPath().endsWith("/louvre.jpg"));
  }

  @Test
  public void aStoppedExtractionLeavesItsPhotosToTheNextRun() throws Exception {
    MediaFiles.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/eiffel.jpg"), "2021:05:01 10:00:00", 48.8584, 2.2945);
    // Runnable::run runs the work on the calling thread, so doWork returns only when the work is
    // done; the same builder later builds a second worker.
    TestWorkerBuilder<ExtractExifInfoWorker> run = TestWorkerBuilder.from(BaseApp.getInstance(), ExtractExifInfoWorker.class, Runnable::run);
    ExtractExifInfoWorker replaced = run.build();
    // stop is called before doWork, so the worker is already stopped when its work starts.
    replaced.stop(WorkInfo.STOP_REASON_CANCELLED_BY_APP);
    replaced.doWork();
    // the stopped run moves no mark, so the run that replaces it scans the photo
    assertEquals(0, AppPreferences.getInstance().getLastGeoScanTime());
    // A fresh worker from the same builder starts from the mark at 0 and stores eiffel.jpg.
    run.build().doWork();
    assertEquals(1, placed("Paris").size());
  }

  @Test
  public void theWaitingScreenOpensThePlacesOnce() throws Exception {
    MediaFiles.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/eiffel.jpg"), "2021:05:01 10:00:00", 48.8584, 2.2945);
    Intent open = new Intent(BaseApp.getInstance(), PhotoPlacesAnimationActivity.class);
    open.putExtra("memorySourceString", StorageLocation.INTERNAL);
    // setup takes the screen through create, start and resume before either signal arrives.
    PhotoPlacesAnimationActivity waiting = Robolectric.buildActivity(PhotoPlacesAnimationActivity.class, open).setup().get();
    // the run reports its batch ready, then its end broadcast reaches the screen too
    waiting.onBatchReady();
    TestWorkerBuilder.from(BaseApp.getInstance(), ExtractExifInfoWorker.class, Runnable::run).build().doWork();
    Media.idle();
    int started = 0;
    // getNextStartedActivity hands out each started intent once, so the loop drains them all and
    // counts only those for the places list.
    for (Intent next; (next = shadowOf(waiting).getNextStartedActivity()) != null; ) {
      if (PhotoPlacesActivity.class.getName().equals(next.getComponent().getClassName())) started++;
    }
    assertEquals(1, started);
  }

  private static List<FileItem> placed(String place) {
    // Lists the geotagged photos stored for one place under the phone's root only; the tests
    // compare their count and their Uri paths.
    FileItem phone = StorageManager2.getInstance().findRootOfType(StorageLocation.INTERNAL);
    return StorageManager2.getInstance().listGeotaggedPhotos(Collections.singletonList(phone), true, place);
  }
}
