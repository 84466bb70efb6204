/*
 * Drives the photo screens end to end on JPEGs written into the emulated external storage with
 * chosen EXIF dates. Each test opens the media tab with Media.openMediaTab, then follows each
 * started activity with Media.follow to check the folder groups, the date timeline, the photo
 * viewer and its rename action. Media.texts joins the visible texts with '|', so the checks match
 * exact, ordered runs of that string. tapGroup lays out the group list before it clicks, because a
 * RecyclerView with no layout holds no view holders.
 */
package com.valtalix.mz.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valtalix.mz.HostApp;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.fragments.PhotoTimelineCollapsedFragment;
import com.valtalix.mz.files.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PhotosTest {
  /**
   * Gives eachSourceShowsItsOwnPhotoFolders a fresh folder to register as an SD card; JUnit
   * deletes it after each test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void timelineGroupsByDateCollapsesAndTheViewerSwipes() throws Exception {
    File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    // The dates put p1 and p2 on May 01, 2021 and p3 on Jul 14, 2022, which gives the two timeline
    // groups checked below.
    MediaFiles.jpeg(new File(camera, "p1.jpg"), "2021:05:01 10:00:00", Double.NaN, 0);
    MediaFiles.jpeg(new File(camera, "p2.jpg"), "2021:05:01 12:00:00", Double.NaN, 0);
    MediaFiles.jpeg(new File(camera, "p3.jpg"), "2022:07:14 09:00:00", Double.NaN, 0);
    // The video counts on the videos page, so the Camera group on the photos page counts 3, not 4.
    MediaFiles.mp4(new File(camera, "v1.mp4"));
    DrawerActivity drawer = Media.openMediaTab(0);
    // photos page, videos page: the camera folder with its count
    assertTrue(Media.texts(drawer).contains("|Photos|Videos|Music|My phone|Camera|3|My phone|Camera|1|"));

    // Position 0 of the group list is the Camera folder, the first group in the texts checked
    // above.
    tapGroup(drawer, 0);
    AppCompatActivity timeline = Media.follow(drawer);
    // Groups run newest first, and each header counts its photos: 1 for Jul 14, 2022 and 2 for May
    // 01, 2021.
    assertTrue(Media.texts(timeline).endsWith("|Jul 14, 2022|1 items|May 01, 2021|2 items|"));
    assertEquals(View.GONE, timeline.findViewById(R.id.imgLoadingFiles).getVisibility()); // loaded: no ring over the photos
    // Position 3 is p2: within a day the photos also run newest first, so p2 at 12:00 comes before
    // p1 at 10:00.
    Media.tap(timeline, R.id.rvPhotoTimeline, 3); // rows: date, p3, date, p2, p1
    Activity viewer = Media.follow(timeline);
    ViewPager pages = viewer.findViewById(R.id.photoViewPager);
    // The index is read before the tap, so the check holds whatever page the viewer opens on.
    int shown = pages.getCurrentItem();
    viewer.findViewById(R.id.img_next_img).performClick();
    Media.idle();
    assertEquals(shown + 1, pages.getCurrentItem());
    assertTrue(Media.texts(viewer).startsWith("p1.jpg|")); // after p2, the older photo of the day

    // The overflow menu opens a popup window; clicking its R.id.layout entry switches the
    // timeline's view mode.
    shadowOf(timeline).clickMenuItem(R.id.action_more);
    Media.idle();
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
        .findViewById(R.id.layout).performClick();
    Media.idle();
    // The mode is checked by the fragment in content_frame; the texts check after it shows that
    // the collapsed mode keeps the same two groups and counts.
    Fragment shownMode = timeline.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    assertTrue(shownMode instanceof PhotoTimelineCollapsedFragment);
    assertTrue(Media.texts(timeline).endsWith("|Jul 14, 2022|1 items|May 01, 2021|2 items|"));
  }

  @Test
  public void theViewerRenamesItsPhotoTwice() throws Exception {
    File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    MediaFiles.jpeg(new File(camera, "p1.jpg"), "2021:05:01 10:00:00", Double.NaN, 0);
    DrawerActivity drawer = Media.openMediaTab(0);
    tapGroup(drawer, 0);
    AppCompatActivity timeline = Media.follow(drawer);
    Media.tap(timeline, R.id.rvPhotoTimeline, 1); // rows: date, p1
    AppCompatActivity viewer = Media.follow(timeline);
    // Renaming twice checks that the viewer works on the renamed file after the first rename: the
    // second rename must act on renamed.jpg, not on the old p1.jpg.
    for (String name : new String[] {"renamed.jpg", "again.jpg"}) {
      shadowOf(viewer).clickMenuItem(R.id.showmore);
      Media.idle();
      // The showmore menu item opens a dialog whose lvFileActionsMore list holds the Rename row.
      Screens.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lvFileActionsMore), "Rename");
      Screens.typeName(viewer, name);
      Steps.waitFor(() -> Media.texts(viewer).startsWith(name + "|")); // the title shows the new name
      // Joining the folder listing checks that it holds exactly one file with the new name, so the
      // old name is gone and no copy is left behind.
      assertEquals(name, String.join(",", camera.list()));
    }
  }

  @Test
  public void knownFoldersComeFirstThenTheFullestFolders() throws Exception {
    // Seven photos in four folders: Camera and Download hold one each, Trips three and Misc two.
    File root = Environment.getExternalStorageDirectory();
    MediaFiles.jpeg(new File(root, "Trips/t1.jpg"), "2021:05:01 10:00:00", Double.NaN, 0);
    MediaFiles.jpeg(new File(root, "Trips/t2.jpg"), "2021:05:01 10:00:00", Double.NaN, 0);
    MediaFiles.jpeg(new File(root, "Trips/t3.jpg"), "2021:05:01 10:00:00", Double.NaN, 0);
    MediaFiles.jpeg(new File(root, "Misc/m1.jpg"), "2021:05:01 10:00:00", Double.NaN, 0);
    MediaFiles.jpeg(new File(root, "Misc/m2.jpg"), "2021:05:01 10:00:00", Double.NaN, 0);
    MediaFiles.jpeg(new File(root, "Download/d1.jpg"), "2021:05:01 10:00:00", Double.NaN, 0);
    MediaFiles.jpeg(new File(root, "DCIM/Camera/c1.jpg"), "2021:05:01 10:00:00", Double.NaN, 0);
    DrawerActivity drawer = Media.openMediaTab(0);
    RecyclerView groups = drawer.findViewById(R.id.rv_photos_videos);
    // Measuring and laying out the list in a 1080 by 1920 area binds its rows before the texts are
    // read.
    groups.measure(0, 0);
    groups.layout(0, 0, 1080, 1920);
    // Camera and Download lead with one photo each, ahead of Trips with 3; after them Trips comes
    // before Misc because 3 is more than 2.
    assertTrue(Media.texts(groups).startsWith("Camera|1|Download|1|Trips|3|Misc|2|"));
  }

  @Test
  public void eachSourceShowsItsOwnPhotoFolders() throws Exception {
    File card = tmp.newFolder("1A2B-3C4D");
    // HostApp.insertSdCard registers the folder as a card, so the source filters offer an SD card
    // next to the phone.
    HostApp.insertSdCard(card);
    MediaFiles.jpeg(new File(Environment.getExternalStorageDirectory(), "Trips/t1.jpg"), "2021:05:01 10:00:00", Double.NaN, 0);
    MediaFiles.jpeg(new File(card, "Beach/b1.jpg"), "2021:05:01 10:00:00", Double.NaN, 0);
    MediaFiles.jpeg(new File(card, "Beach/b2.jpg"), "2021:05:01 10:00:00", Double.NaN, 0);
    DrawerActivity drawer = Media.openMediaTab(0);
    RecyclerView groups = drawer.findViewById(R.id.rv_photos_videos);
    assertEquals("Trips|1|", Media.texts(groups)); // the phone's, its source shown first

    // Tapping the SD card filter reloads the same list; assertEquals on the whole text shows that
    // the phone's Trips folder is no longer listed.
    Media.tapText(drawer.findViewById(R.id.rv_source_filters), "SD card");
    assertEquals("Beach|2|", Media.texts(groups));
  }

  /**
   * Clicks the group row at position after laying out the list, then runs the click's pending work
   * through Media.idle so the started activity can be followed.
   */
  private static void tapGroup(DrawerActivity drawer, int position) {
    RecyclerView groups = drawer.findViewById(R.id.rv_photos_videos);
    groups.measure(0, 0);
    groups.layout(0, 0, 1080, 1920);
    groups.findViewHolderForAdapterPosition(position).itemView.performClick();
    Media.idle();
  }
}
