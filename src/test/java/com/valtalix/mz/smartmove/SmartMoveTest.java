package com.valtalix.mz.smartmove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import com.valtalix.mz.HostApp;
import com.valtalix.mz.R;
import com.valtalix.mz.Splash;
import com.valtalix.mz.Steps;
import com.valtalix.mz.provider.MMMProviderTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Smart Move (OptiMem): the phone's media go to the SD card's app folder, by the button or the alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SmartMoveTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Application app = RuntimeEnvironment.getApplication();
  private final File phone = Environment.getExternalStorageDirectory();
  private File card;
  private File cardFiles;

  /** A card in, the phone's media and a document, the app opened once (Splash keeps the card's app folder) and the files scanned. */
  private void phoneWithMedia() throws Exception {
    card = tmp.newFolder("card");
    HostApp.insertSdCard(card);
    cardFiles = new File(card, "Android/data/" + app.getPackageName() + "/files");
    MMMProviderTest.write(new File(phone, "Music"), "song.mp3", 600_000);
    MMMProviderTest.write(new File(phone, "DCIM"), "beach.jpg", 200_000);
    MMMProviderTest.write(new File(phone, "Documents"), "notes.pdf", 4000);
    Robolectric.buildActivity(Splash.class).setup();
    MMMProviderTest.scan();
  }

  /** The phone's data partition, that full (percent used). */
  private static void phoneUsed(int percent) {
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000 - percent * 10, 1000 - percent * 10);
  }

  /** Runs the Smart Move service the program started, to its end. */
  private void runStartedMove() {
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(SmartMoveService.class.getName(), started.getComponent().getClassName());
    Robolectric.buildService(SmartMoveService.class, started).create().startCommand(0, 1);
    Steps.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("OptimemIsInProgress", true));
  }

  /** Taps a view as a finger does: the nearest view under it that takes taps gets the tap. */
  private static void tap(android.view.View v) {
    while (!v.isClickable()) v = (android.view.View) v.getParent();
    v.performClick();
  }

  private void assertMediaMoved() {
    assertFalse(new File(phone, "Music/song.mp3").exists());
    assertFalse(new File(phone, "DCIM/beach.jpg").exists());
    assertEquals(600_000, new File(cardFiles, "Music/song.mp3").length());
    assertEquals(200_000, new File(cardFiles, "DCIM/beach.jpg").length());
    // documents stay on the phone
    assertTrue(new File(phone, "Documents/notes.pdf").exists());
  }

  @Test
  public void theMoveButtonMovesThePhonesMediaToTheCard() throws Exception {
    phoneWithMedia();
    RunOptimem screen = Robolectric.buildActivity(RunOptimem.class).setup().get();
    Steps.idle(); // the slider sweeps to all the movable media
    tap(screen.findViewById(R.id.move_to_sd_text));
    runStartedMove();
    assertMediaMoved();
    // the progress dialog ends with what moved and the folder it went to
    Steps.idle();
    android.widget.TextView result = ShadowDialog.getLatestDialog().findViewById(R.id.result);
    assertEquals("Moved 1 photos, 0 videos and 1 songs to the memory card.\nLocation:\n" + cardFiles + "/",
        result.getText().toString());
  }

  @Test
  public void theAlarmMovesTheMediaWhenThePhoneIsAboveTheSetThreshold() throws Exception {
    phoneWithMedia();
    phoneUsed(90);
    OptiMemSettings settings = Robolectric.buildActivity(OptiMemSettings.class).setup().get();
    settings.findViewById(R.id.run_optimem_weekly_checkbox).performClick();
    ((SeekBar) settings.findViewById(R.id.optimem_threshold_bar)).setProgress(30); // keep 20 % free: move above 80 % used
    assertEquals(80, PreferenceManager.getDefaultSharedPreferences(app).getInt("OptimemThreshold", 0));

    // the alarm wakes a new process, where Splash has not run: the card's app folder is in its setting
    com.valtalix.mz.util.StoragePathConverter.setAppSpecificDirectorySDPath(null);
    app.sendBroadcast(new Intent(app, SmartMoveNotifyReceiver.class));
    Steps.idle();
    runStartedMove();
    assertMediaMoved();
  }

  /** The older move service stays started while its moves run, and stops itself once they are done. */
  @Test
  public void theMoveServiceStaysStartedUntilItsMovesAreDone() throws Exception {
    phoneWithMedia();
    OptiMemService service = Robolectric.buildService(OptiMemService.class,
        new Intent(app, OptiMemService.class).putExtra("currentMovableBytes", 1e9f)).create().startCommand(0, 1).get();
    // the service's own thread has taken the request and started the moves
    for (android.os.Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
      if ("OptiMemService".equals(looper.getThread().getName())) shadowOf(looper).idle();
    }
    assertFalse(shadowOf(service).isStoppedBySelf());
    Steps.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("OptimemIsInProgress", true));
    assertMediaMoved();
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  /** A manual run with the dual drive chosen moves the phone's photos to the drive plugged in. */
  @Test
  public void aManualRunMovesThePhonesPhotosToTheDualDrive() throws Exception {
    File usb = tmp.newFolder("usb");
    HostApp.plugUsbDrive(usb);
    new com.valtalix.mz.otg.OnTheGoReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, android.net.Uri.fromFile(usb)));
    File photo = MMMProviderTest.write(new File(phone, "DCIM"), "beach.jpg", 200_000);
    photo.setLastModified(System.currentTimeMillis() - 86_400_000L); // taken yesterday
    MMMProviderTest.scan();
    phoneUsed(90);
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean("smartMoveDD", true).putBoolean("smartMovePh", true).commit();
    new SmartMoveNotifyReceiver().startAlarmResponse(app, false);
    File moved = new File(usb, "DCIM/beach.jpg");
    Steps.waitFor(() -> moved.length() == 200_000);
    assertFalse(photo.exists());
  }

  @Test
  public void nothingMovesWhileThePhoneIsBelowTheThreshold() throws Exception {
    phoneWithMedia();
    phoneUsed(60);
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("OptimemIsEnabled", true).commit();
    app.sendBroadcast(new Intent(app, SmartMoveNotifyReceiver.class));
    Steps.idle();
    runStartedMove();
    assertTrue(new File(phone, "Music/song.mp3").exists());
    assertFalse(new File(cardFiles, "Music/song.mp3").exists());
  }

  @Test
  public void aFullCardTakesNothing() throws Exception {
    phoneWithMedia();
    ShadowStatFs.registerStats(card, 1000, 10, 10); // 40 kB free
    RunOptimem screen = Robolectric.buildActivity(RunOptimem.class).setup().get();
    Steps.idle();
    screen.findViewById(R.id.move_to_sd_btn).performClick();
    runStartedMove();
    assertTrue(new File(phone, "Music/song.mp3").exists());
    assertFalse(new File(cardFiles, "Music/song.mp3").exists());
  }

  @Test
  public void withoutACardTheMoveIsRefused() throws Exception {
    MMMProviderTest.write(new File(phone, "Music"), "song.mp3", 600_000);
    MMMProviderTest.scan();
    RunOptimem screen = Robolectric.buildActivity(RunOptimem.class).setup().get();
    Steps.idle();
    Dialog shown = ShadowDialog.getLatestDialog();
    assertTrue(shown instanceof NoSDCardDialog && shown.isShowing());
    shown.dismiss();
    screen.findViewById(R.id.move_to_sd_btn).performClick();
    assertTrue(ShadowDialog.getLatestDialog() instanceof NoSDCardDialog && ShadowDialog.getLatestDialog().isShowing());
    assertNull(shadowOf(app).getNextStartedService());
    assertTrue(new File(phone, "Music/song.mp3").exists());
  }

  @Test
  public void smartMoveOnSchedulesTheMoveWeeklyNotEveryFewSeconds() {
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("smartMove", true).commit();
    Robolectric.buildService(com.valtalix.mz.otg.OnTheGoService.class).create();
    android.app.AlarmManager alarms = app.getSystemService(android.app.AlarmManager.class);
    assertEquals(android.app.AlarmManager.INTERVAL_DAY * 7, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
  }
}
