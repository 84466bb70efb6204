/*
 * Mounts a temporary folder as a USB drive and checks how the program finds it, lists its files
 * and copies them to the phone. mounted calls OnTheGoReceiver directly with a mount intent for the
 * folder. The first test follows the started Splash into MMM, waits on OtgManager's scan, reads
 * the rows of the cloud content provider and copies a file with DownToSdcardAsyncTask. The other
 * tests call OtgManager.getFileFromCloud directly and compare its return codes. The value 14 marks
 * the drive throughout: as the launch extra, as the provider category and as MMMDetail's
 * memoryType.
 */
package com.valtalix.mz.otg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.valtalix.mz.HostApp;
import com.valtalix.mz.MMM;
import com.valtalix.mz.MMMDetail;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.Splash;
import com.valtalix.mz.Steps;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.DownToSdcardAsyncTask;
import com.valtalix.mz.provider.MMMProviderTest;
import com.valtalix.mz.provider.ProviderConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The USB OTG drive: plugged in, the program opens, scans the drive's files into its list and
 * copies one to the phone. The mount broadcast reaches OnTheGoReceiver as the system delivers it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OtgDriveTest {
  /**
   * Gives each test fresh folders for the drive and the card.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * The application whose started activities and content resolver the tests read.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  private static void mounted(File volume) {
    new OnTheGoReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume)));
  }

  @Test
  public void listsTheDrivesFilesAndCopiesOneToThePhone() throws Exception {
    File usb = tmp.newFolder("usb");
    // MMMProviderTest.write makes files of the given byte sizes, 700 000 and 300 000, which come
    // back below as TotalBytes.
    File tune = MMMProviderTest.write(new File(usb, "Music"), "tune.mp3", 700_000);
    MMMProviderTest.write(new File(usb, "DCIM"), "pic.jpg", 300_000);
    HostApp.plugUsbDrive(usb);
    HostApp.insertSdCard(tmp.newFolder("card"));
    com.valtalix.mz.Background.setBackground(); // none of the program's screens is on show
    mounted(usb);
    // The mount opens the program at Splash, carries 14 under CLOUD_FIRST_ADDED and records the
    // drive's path.
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(Splash.class.getName(), opened.getComponent().getClassName());
    assertEquals(14, opened.getIntExtra(CloudConstants.CLOUD_FIRST_ADDED, -1));
    assertEquals(usb.getPath(), OtgManager.getOtgPath(app));

    // the splash hands the drive on to the main screen, whose first scan of it lists its files
    Splash splash = Robolectric.buildActivity(Splash.class, opened).setup().windowFocusChanged(true).get();
    Steps.settle();
    MMM main = Robolectric.buildActivity(MMM.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    // The scan status is polled until it reaches 2, and then the latest dialog until it closes,
    // before the list is read.
    Steps.waitFor(() -> OtgManager.getInstance().getScanStatus(app) == 2);
    Steps.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    // The screen's text is the failure message, so a failing run shows what was on screen.
    assertTrue(Steps.texts(main), Steps.texts(main).contains("Dual drive|"));
    List<String> listed = new ArrayList<>();
    // Rows of category 14 sorted by Title put pic.jpg before tune.mp3, and each row gives the
    // name, the full path and the size.
    try (Cursor c = app.getContentResolver().query(ProviderConstants.CONTENT_URI_CLOUD,
        new String[] {"Title", "fullpath", "TotalBytes"}, "category = 14", null, "Title")) {
      while (c.moveToNext()) listed.add(c.getString(0) + " " + c.getString(1) + " " + c.getLong(2));
    }
    assertEquals(List.of("pic.jpg " + usb + "/DCIM/pic.jpg 300000", "tune.mp3 " + tune + " 700000"), listed);
    MMMDetail drive = Robolectric.buildActivity(MMMDetail.class, new Intent().putExtra("memoryType", 14)).setup().get();
    // The drive's detail screen counts one song and one photo, the two files written.
    assertTrue(Steps.texts(drive), Steps.texts(drive).endsWith("|1 songs|1 photos|0 videos|0 documents|0 apps|0 other files|"));

    // copy to the phone, as the drive's file list does it
    MetadataEntity file = new MetadataEntity();
    file.setFileName("tune.mp3");
    file.setCloudFilePath(tune.getPath());
    file.setFileSize(700_000);
    file.setCloudId("700000");
    new DownToSdcardAsyncTask(main, 14, 0, new ArrayList<>(List.of(file)), 2).execute();
    // The copy lands in myOtg on the phone's external storage; waiting for the full 700 000 bytes
    // and then comparing the bytes checks that the whole file came across.
    File copy = new File(Environment.getExternalStorageDirectory(), "myOtg/tune.mp3");
    Steps.waitFor(() -> copy.length() == 700_000);
    assertArrayEquals(Files.readAllBytes(tune.toPath()), Files.readAllBytes(copy.toPath()));
  }

  /** A copy over an older phone copy fails when the drive's file has gone, and says so. */
  @Test
  public void aCopyOverAnOlderCopyOfAFileGoneFromTheDriveFails() throws Exception {
    File usb = tmp.newFolder("usb");
    File tune = MMMProviderTest.write(usb, "tune.mp3", 1000);
    HostApp.plugUsbDrive(usb);
    HostApp.insertSdCard(tmp.newFolder("card"));
    mounted(usb);
    OtgManager.assertOtgPath(app);
    MetadataEntity file = new MetadataEntity();
    file.setFileName("tune.mp3");
    file.setCloudFilePath(tune.getPath());
    // The first copy of the 1000-byte file returns 1; once the drive's file is deleted, the same
    // call over that phone copy returns -1.
    assertEquals(1, OtgManager.getInstance().getFileFromCloud(file, app, null, true, false, null).getReturnCode());
    assertTrue(tune.delete());
    assertEquals(-1, OtgManager.getInstance().getFileFromCloud(file, app, null, true, false, null).getReturnCode());
  }

  @Test
  public void noCardTakesNoCopyAndAnSdCardIsNotTheDrive() throws Exception {
    // a drive's file copied to the SD card's drive folder, with no card in
    File tune = MMMProviderTest.write(tmp.newFolder("usb"), "tune.mp3", 1000);
    MetadataEntity file = new MetadataEntity();
    file.setFileName("tune.mp3");
    file.setCloudFilePath(tune.getPath());
    // With no card inserted the call returns -997, a code apart from the -1 given for a missing
    // drive file.
    assertEquals(-997, OtgManager.getInstance().getFileFromCloud(file, app, null, true, false, null).getReturnCode());

    File card = tmp.newFolder("card");
    HostApp.insertSdCard(card);
    // The card's mount starts no screen and sets no drive path.
    mounted(card);
    assertNull(shadowOf(app).getNextStartedActivity());
    assertNull(OtgManager.getOtgPath(app));
  }
}
