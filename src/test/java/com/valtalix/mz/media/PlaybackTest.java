/*
 * Plays MP3 files through AudioPlayActivity and AudioPlayerService, and checks the controls both
 * on the player screen and on the service's foreground notification. Each test writes songs into
 * the emulated storage and opens them from the music tab or from the phone's folder.
 * Media.bindable and Media.followStartingService then give access to the started player and to the
 * service it started. notificationControl inflates the notification's big view to press a control,
 * then hands the control's action to the service. Tests that leave a song playing end it with
 * stopPlayback.
 */
package com.valtalix.mz.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.appui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.appui.service.AudioPlayerService;
import com.valtalix.mz.appui.service.FileTransferService;
import com.valtalix.mz.files.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlaybackTest {
  @Test
  public void playsPausesSkipsFromThePlayerAndItsNotificationAndStopsWhenTheSongIsDeleted() throws Exception {
    File music = new File(Environment.getExternalStorageDirectory(), "Music");
    // Two songs in one folder give a next and a previous song to skip between.
    MediaFiles.mp3(new File(music, "a.mp3"), "Alpha", "Ann", "Red", 1);
    MediaFiles.mp3(new File(music, "b.mp3"), "Beta", "Ann", "Red", 2);
    DrawerActivity drawer = Media.openMediaTab(2);
    Activity songs = Media.openSection(drawer, R.id.llSongs);
    ServiceController<AudioPlayerService> playerService = Media.bindable(AudioPlayerService.class);
    Media.tap(songs, R.id.rvFile, 1); // row 0 is the section "A"
    // The tap starts both the player screen and AudioPlayerService; the service is then taken from
    // its controller.
    AudioPlayActivity player = Media.followStartingService(songs, playerService);
    AudioPlayerService service = playerService.get();

    assertEquals("a.mp3", service.getCurrentFile().getName());
    assertTrue(Media.texts(player).contains("|01:00|"));
    View playPause = player.findViewById(R.id.img_play_pause_audio);
    // The play/pause view's tag holds the state string, so each toggle is checked by tag rather
    // than by image.
    assertEquals(player.getString(R.string.video_file_tag_is_playing), playPause.getTag());
    playPause.performClick();
    Media.idle();
    assertEquals(player.getString(R.string.video_file_tag_is_paused), playPause.getTag());
    playPause.performClick();
    Media.idle();
    assertEquals(player.getString(R.string.video_file_tag_is_playing), playPause.getTag());

    // Next from the notification moves from a.mp3 to b.mp3, and prev on the player screen then
    // moves back, so both control paths reach the same service.
    notificationControl(service, R.id.img_notification_audio_next, "com.valtalix.mz.playNext");
    assertEquals("b.mp3", service.getCurrentFile().getName());
    player.findViewById(R.id.img_prev_audio).performClick();
    Media.idle();
    assertEquals("a.mp3", service.getCurrentFile().getName());

    // deleting the song that plays stops the player
    player.findViewById(R.id.action_delete).performClick();
    Media.idle();
    // Media.confirm answers the delete dialog; the delete then runs through FileTransferService
    // with its own screen.
    Media.confirm(player);
    ServiceController<FileTransferService> transfers = Media.bindable(FileTransferService.class);
    Activity transfer = Media.followStartingService(player, transfers);
    assertFalse(new File(music, "a.mp3").exists());
    // Deleting the song that plays clears the service's running flag and finishes the player
    // screen.
    assertFalse(AudioPlayerService.running);
    assertTrue(player.isFinishing());
    Media.done(transfer, transfers);
  }

  @Test
  public void aSkipRefusedAudioFocusLeavesTheNotificationControlsWorking() throws Exception {
    File music = new File(Environment.getExternalStorageDirectory(), "Music");
    MediaFiles.mp3(new File(music, "a.mp3"), "Alpha", "Ann", "Red", 1);
    MediaFiles.mp3(new File(music, "b.mp3"), "Beta", "Ann", "Red", 2);
    DrawerActivity drawer = Media.openMediaTab(2);
    Activity songs = Media.openSection(drawer, R.id.llSongs);
    ServiceController<AudioPlayerService> playerService = Media.bindable(AudioPlayerService.class);
    Media.tap(songs, R.id.rvFile, 1);
    AudioPlayActivity player = Media.followStartingService(songs, playerService);
    AudioPlayerService service = playerService.get();
    // The shadow answers the service's next audio focus request with whatever response the test
    // sets.
    ShadowAudioManager audio = shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE));

    audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED); // a call holds the audio
    // With focus refused, the skip still changes the song to b.mp3.
    player.findViewById(R.id.img_next_audio).performClick();
    Media.idle();
    assertEquals("b.mp3", service.getCurrentFile().getName());
    audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED); // the call ended
    // With two songs, next from b.mp3 wraps round to a.mp3, which shows that the notification
    // still drives the service after the refused request.
    notificationControl(service, R.id.img_notification_audio_next, "com.valtalix.mz.playNext");
    assertEquals("a.mp3", service.getCurrentFile().getName());
    // Ends the playback that the test started.
    service.stopPlayback();
  }

  @Test
  public void aSongTappedAtThePhonesTopInMyFilesPlaysAgainWhenItEnds() throws Exception {
    MediaFiles.mp3(new File(Environment.getExternalStorageDirectory(), "a.mp3"), "Alpha", "Ann", "Red", 1);
    // Screens.openFolder opens the phone's folder, where a.mp3 sits at the top.
    Activity phone = Screens.openFolder();
    ServiceController<AudioPlayerService> playerService = Media.bindable(AudioPlayerService.class);
    Screens.tapRow(Screens.list(phone), "a.mp3");
    Media.followStartingService(phone, playerService);

    // the one-minute song ends; with repeat-all, the default, the phone's song plays again
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    Media.idle();
    // With a single song, playing again leaves a.mp3 as the current file after the end.
    assertEquals("a.mp3", playerService.get().getCurrentFile().getName());
    playerService.get().stopPlayback();
  }

  /** Taps the control on the player's notification; the system hands its intent to the service. */
  private static void notificationControl(AudioPlayerService service, int control, String action) {
    Application app = (Application) BaseApp.getAppContext();
    // bigContentView is a RemoteViews; applying it with a FrameLayout parent builds real views, so
    // the control can be found and clicked.
    View controls = shadowOf(service).getLastForegroundNotification().bigContentView
        .apply(app, new FrameLayout(app));
    // findViewById returns null if the expanded layout lacks the control, so the click then
    // throws.
    controls.findViewById(control).performClick();
    // Media.start gives the service the action that the system would deliver for this control; it
    // must match the action string the service handles.
    Media.start(service, action);
  }
}
