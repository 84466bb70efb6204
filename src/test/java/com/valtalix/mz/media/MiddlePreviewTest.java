/*
 * Tests the previews opened from a folder list: the image browser paging through a folder's JPEGs,
 * the video player playing and pausing, a song sent to the audio player, and a closed video that
 * no longer touches its time label. Each test starts from the drawer with the Phone storage picked
 * and the Pics folder open. That folder holds three JPEGs and a 90-second MP4. The next screen is
 * reached from the intent the drawer last started.
 */
package com.valtalix.mz.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.files.Screens;
import com.valtalix.mz.host.MediaPlayerStandIn;
import com.valtalix.mz.host.VideoViewStandIn;
import com.valtalix.mz.storages.MiddleStoragesTest;
import com.valtalix.mz.ui.activity.filepreview.ImageBrowserActivity;
import com.valtalix.mz.ui.activity.filepreview.VideoPlayActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The middle generation's previews, opened from a file list: the image browser and the video player. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = VideoViewStandIn.class)
public class MiddlePreviewTest {
  private DrawerActivity drawer;

  @Before
  public void openPictures() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Installed before any screen opens, so the video player's media calls go to it.
    MediaPlayerStandIn.install();
    File pics = new File(Screens.storage(), "Pics");
    for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
      // Every photo gets the same date and no GPS, since NaN latitude skips the location tags.
      MediaFiles.jpeg(new File(pics, name), "2020:05:01 10:00:00", Double.NaN, Double.NaN);
    }
    // The movie header uses a timescale of 1000, so 90,000 gives a 90-second clip.
    MediaFiles.mp4(new File(pics, "clip.mp4"), 90_000);
    drawer = Robolectric.buildActivity(DrawerActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class)).setup().get();
    // Picks the phone's storage first; the Pics row exists only inside it.
    MiddleStoragesTest.pick("Phone");
    Screens.tapRow(MiddleStoragesTest.shownList(drawer, "Pics"), "Pics");
  }

  @Test
  public void theImageBrowserSwipesThroughTheFolderImages() {
    Screens.tapRow(MiddleStoragesTest.shownList(drawer, "b.jpg"), "b.jpg");
    ImageBrowserActivity browser = Screens.next(drawer, ImageBrowserActivity.class);
    // The browser's pages are filled in after it opens, so the test waits until all three images
    // are in the pager.
    Screens.waitUntil(() -> ((ViewPager) browser.findViewById(R.id.photoViewPager)).getAdapter().getCount() == 3);
    ViewPager pager = browser.findViewById(R.id.photoViewPager);
    // Page 1 is b.jpg, the second of a, b and c, so the browser opens on the image that was
    // tapped.
    assertEquals(1, pager.getCurrentItem());
    assertEquals("b.jpg", browser.getSupportActionBar().getTitle());

    pager.setCurrentItem(0); // a swipe back
    Screens.idle();
    // The action bar title follows the page.
    assertEquals("a.jpg", browser.getSupportActionBar().getTitle());
    // Two taps on next move from page 0 to 2: a.jpg, then b.jpg, then c.jpg.
    browser.findViewById(R.id.img_next_img).performClick();
    Screens.idle();
    browser.findViewById(R.id.img_next_img).performClick();
    Screens.idle();
    assertEquals("c.jpg", browser.getSupportActionBar().getTitle());
    // the last image: no next one
    assertEquals(View.INVISIBLE, browser.findViewById(R.id.img_next_img).getVisibility());
  }

  @Test
  public void aVideoOpensAndPlays() {
    Screens.tapRow(MiddleStoragesTest.shownList(drawer, "clip.mp4"), "clip.mp4");
    VideoPlayActivity player = Screens.next(drawer, VideoPlayActivity.class);
    VideoView video = player.findViewById(R.id.videoView);
    // Playback starts after the player's setup, so the test waits for it before checking.
    Screens.waitUntil(video::isPlaying);
    assertTrue(video.isPlaying());
    // The total time is shown as minutes and seconds: 90,000 ms is 90 s, which is "01:30".
    assertEquals("01:30", ((android.widget.TextView) player.findViewById(R.id.tv_total_duration)).getText());

    View playPause = player.findViewById(R.id.img_play_pause);
    // A tap while the video plays pauses it, and the button's tag records the paused state.
    playPause.performClick();
    Screens.idle();
    assertEquals(player.getString(R.string.video_file_tag_is_paused), playPause.getTag());
    assertTrue(!video.isPlaying());
  }

  @Test
  public void aSongOpensInTheAudioPlayer() throws Exception {
    // The file's bytes are not audio, so choosing the audio player rests on the name alone.
    Screens.file("Pics/song.mp3", "not really a song");
    // Going back and opening Pics again lists the new file.
    drawer.onBackPressed();
    Screens.tapRow(MiddleStoragesTest.shownList(drawer, "Pics"), "Pics");
    Screens.tapRow(MiddleStoragesTest.shownList(drawer, "song.mp3"), "song.mp3");
    // Only the target of the started intent is checked; the audio player is not run.
    assertEquals(com.valtalix.mz.appui.activity.filepreview.AudioPlayActivity.class.getName(),
        shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aClosedVideoNoLongerUpdatesItsTime() {
    Screens.tapRow(MiddleStoragesTest.shownList(drawer, "clip.mp4"), "clip.mp4");
    // Built with its own controller, so the test can take the screen through pause, stop and
    // destroy.
    ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(
        VideoPlayActivity.class, shadowOf(drawer).getNextStartedActivity()).setup();
    VideoView video = screen.get().findViewById(R.id.videoView);
    Screens.waitUntil(video::isPlaying);
    TextView time = screen.get().findViewById(R.id.tv_current_duration);

    screen.get().onBackPressed();
    screen.pause().stop().destroy();
    // The label is cleared after the screen is destroyed; any update still scheduled would write a
    // time into it during the following second.
    time.setText("");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("", time.getText().toString());
  }
}
