/*
 * Drives the USB dual drive end to end under Robolectric, through StorageManager2 and the app's
 * screens. plug formats a FAT32 image in a temporary folder, writes the named files into it with
 * libaums, wraps it in UsbMassStorageStandIn and registers the device, keeping drive and device;
 * attach then sends the attach broadcast through DrawerActivity. Tests list through the drive's
 * source adapter, work the screens through Screens and the transfer helper, or read drive.img
 * afresh to see what the next phone would. unplug detaches the device after each test; plug,
 * unplug, tmp and idle are also used by MiddleUsbDriveTest.
 */
package com.valtalix.mz.fennedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.github.mjdev.libaums.driver.file.FileBlockDeviceDriver;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.github.mjdev.libaums.fs.fat32.Fat32FileSystem;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.backend.core.fennedex.UsbFileHttpServerService;
import com.valtalix.mz.files.Screens;

import devices.UsbMassStorageStandIn;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import album.FileItem;
import app.permission.StorageManager2;
import files.ResultCallback;
import model.StorageLocation;
import app.browse.TreeNode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowStandInUsbConnection.class)
public class UsbDualDriveTest {

  /**
   * Holds drive.img; plug calls newFile, which throws if the file already exists, so plug runs at
   * most once per test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Null until plug runs; unplug skips the close while it is still null.
   */
  private UsbMassStorageStandIn drive;
  /**
   * Null until plug runs; unplug skips the detach while it is still null.
   */
  private UsbDevice device;

  /**
   * Runs 20 rounds, each advancing the main looper's clock by 200 ms and running what falls due,
   * then sleeping 20 ms of real time so background threads can post results: about 4 s of looper
   * time and 0.4 s of wall time per call.
   */
  static void idle() {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** A FAT32 drive holding the given file (and text files holding their names, in the folders their paths name), plugged in as the system would see it. */
  public UsbDevice plug(String name, byte[] content, String... texts) throws Exception {
    File image = tmp.newFile("drive.img");
    UsbMassStorageStandIn.formatFat32(image, 16384);
    FileBlockDeviceDriver disk = new FileBlockDeviceDriver(image);
    disk.init();
    // Opens the file system on the image through libaums and creates the main file at its root.
    UsbFile file = Fat32FileSystem.read(new com.github.mjdev.libaums.driver.ByteBlockDevice(disk)).getRootDirectory().createFile(name);
    try (OutputStream out = new UsbFileOutputStream(file)) {
      out.write(content);
    }
    // Worked example: "docs/sub/two.txt" splits into docs, sub and two.txt; docs and sub are found
    // or made in turn from the root, then two.txt is created in sub holding the bytes of
    // "docs/sub/two.txt".
    for (String text : texts) {
      String[] path = text.split("/");
      // The main file's parent is the root directory, where each path starts.
      UsbFile folder = file.getParent();
      for (int i = 0; i < path.length - 1; i++) {
        // An existing folder is reused, so two texts under docs share one docs folder.
        folder = folder.search(path[i]) != null ? folder.search(path[i]) : folder.createDirectory(path[i]);
      }
      try (OutputStream out = new UsbFileOutputStream(folder.createFile(path[path.length - 1]))) {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
      }
    }
    // The drive is wrapped only after all writes, once the image holds its final files.
    drive = new UsbMassStorageStandIn(image);
    // The returned UsbDevice is the one tests put in their attach and detach broadcasts.
    device = com.valtalix.mz.HostApp.plugDualDrive(drive);
    return device;
  }

  @After
  public void unplug() throws Exception {
    // Any open transfer screen is ended before the drive goes away.
    Screens.endTransfer();
    if (device != null) {
      shadowOf(context.getSystemService(UsbManager.class)).removeUsbDevice(device); // gone from the list, then the broadcast
      context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Cleared even when device was never set, so ShadowStandInUsbConnection fails any later bulk
    // transfer with -1.
    UsbMassStorageStandIn.attached = null;
    if (drive != null) drive.close();
  }

  /**
   * The result is read straight after listFiles with no waiting, so a callback that has not run
   * yet fails the assertion below.
   */
  static List<FileItem> list(FileItem folder) {
    AtomicReference<Object> result = new AtomicReference<>();
    ((app.tasks.CloudProvider) StorageManager2.getInstance().getSourceAdapter(folder)).listFiles(folder, new ResultCallback() {
      @Override public void onSuccess(Object o) { result.set(o); }
      @Override public void onError(TreeNode e) { result.set(e); }
    });
    // An error (a TreeNode) or null fails here with itself as the message.
    assertTrue(String.valueOf(result.get()), result.get() instanceof List);
    return (List<FileItem>) result.get();
  }

  /** The system's USB broadcast for the plugged drive, as the drawer receives it. */
  void attach() {
    Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device);
    // The drawer is started with the attach intent as its launching intent, and idle lets the
    // mount finish.
    Robolectric.buildActivity(DrawerActivity.class, attached).setup();
    idle();
  }

  /**
   * Requests a mount of the FENNEDEX root with a null first argument and returns what the callback
   * gave: a LoginResult2 on success or a TreeNode on error.
   */
  static Object signIn() {
    AtomicReference<Object> result = new AtomicReference<>();
    StorageManager2 storage = StorageManager2.getInstance();
    storage.requestMount(null, storage.findRootOfType(StorageLocation.FENNEDEX), StorageLocation.FENNEDEX,
        new ResultCallback<result.LoginResult2>() {
          @Override public void onSuccess(result.LoginResult2 r) { result.set(r); }
          @Override public void onError(TreeNode e) { result.set(e); }
        });
    // Up to 100 idle rounds, stopping once the callback has set a result; null comes back if none
    // arrives.
    for (int i = 0; i < 100 && result.get() == null; i++) idle();
    return result.get();
  }

  /**
   * Fetches a path from the loopback server on port 8989, with a Range header when one is given,
   * and returns the status code, a space and the body read as ASCII.
   */
  static String get(String path, String range) throws Exception {
    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8989" + path).openConnection();
    if (range != null) c.setRequestProperty("Range", range);
    try (java.io.InputStream in = c.getInputStream()) {
      return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.US_ASCII);
    }
  }

  @Test
  public void attachingMountsListsNotifiesAndDetachingUnmounts() throws Exception {
    plug("clip.mp4", "sixteen bytes!!!".getBytes(StandardCharsets.US_ASCII));
    attach();

    StorageManager2 storage = StorageManager2.getInstance();
    FileItem root = storage.findRootOfType(StorageLocation.FENNEDEX);
    // Attaching alone leaves the adapter connected; no sign-in is made.
    assertTrue(storage.getSourceAdapter(root).isConnected());
    List<String> names = new ArrayList<>();
    for (FileItem f : list(root)) names.add(f.getName());
    assertTrue(names.toString(), names.contains("clip.mp4"));

    // The attach queued a start of UsbFileHttpServerService; the service is built from that very
    // intent and its start command must put up a foreground notification.
    Intent started = shadowOf((android.app.Application) context).getNextStartedService();
    assertEquals(UsbFileHttpServerService.class.getName(), started.getComponent().getClassName());
    ServiceController<UsbFileHttpServerService> service =
        Robolectric.buildService(UsbFileHttpServerService.class, started).create().startCommand(0, 1);
    Notification shown = shadowOf((Service) service.get()).getLastForegroundNotification();
    assertNotNull(shown);
    service.destroy();

    // Only the broadcast is sent here; the device is not removed from UsbManager as unplug does.
    context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    idle();
    assertFalse(storage.getSourceAdapter(root).isConnected());
  }

  @Test
  public void unpluggingAnotherUsbDeviceLeavesTheDriveMounted() throws Exception {
    plug("clip.mp4", new byte[16]);
    attach();
    // A second USB device with its own serial; only its detach is broadcast, and the drive must
    // stay connected.
    UsbDevice mouse = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x046d, 0xc077, 0, 0, 0, "Logi", "Mouse", "1.0",
        new android.hardware.usb.UsbConfiguration[0], "5678", false, false, false, false, false).build(
        new android.hardware.usb.IUsbSerialReader.Stub() {
          @Override public String getSerial(String packageName) { return "5678"; }
        });
    context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, mouse));
    idle();
    FileItem root = StorageManager2.getInstance().findRootOfType(StorageLocation.FENNEDEX);
    assertTrue(StorageManager2.getInstance().getSourceAdapter(root).isConnected());
  }

  @Test
  public void aDriveFileIsCopiedToThePhoneThroughTheScreens() throws Exception {
    // 70000 random bytes from a fixed seed, so every run copies the same content.
    byte[] bytes = new byte[70000];
    new java.util.Random(7).nextBytes(bytes);
    plug("clip.mp4", bytes);
    attach();
    new File(Screens.storage(), "Dest").mkdirs();
    // From the drive's screen, clip.mp4 is copied to the Phone storage's Dest folder.
    transfer(openDrive(), com.valtalix.mz.R.id.tv_copy, "clip.mp4", "Phone", "Dest");
    File copied = new File(Screens.storage(), "Dest/clip.mp4");
    org.junit.Assert.assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(copied.toPath()));
  }

  @Test
  public void aPhoneFileIsCopiedToTheDriveThroughTheScreens() throws Exception {
    plug("clip.mp4", new byte[16]);
    attach();
    Screens.file("Docs/notes.txt", "notes for the drive");
    FileItem root = StorageManager2.getInstance().findRootOfType(StorageLocation.FENNEDEX);
    // The destination is found by the drive root's own name; null means the file goes to the
    // drive's top level.
    transfer(Screens.openFolder("Docs"), com.valtalix.mz.R.id.tv_copy, "notes.txt", root.getName(), null);
    FileItem copied = null;
    for (FileItem f : list(root)) if (f.getName().equals("notes.txt")) copied = f;
    assertNotNull(copied);
    // Read back through the adapter's openInputStream to check the bytes reached the drive.
    try (java.io.InputStream in = ((app.tasks.CloudProvider) StorageManager2.getInstance().getSourceAdapter(root)).openInputStream(copied)) {
      assertEquals("notes for the drive", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
    }
  }

  @Test
  public void aDriveFileIsDeletedAndAnotherMovedToThePhoneThroughTheScreens() throws Exception {
    byte[] bytes = new byte[70000];
    new java.util.Random(7).nextBytes(bytes);
    // Besides clip.mp4, plug writes old.txt at the root holding its own name.
    plug("clip.mp4", bytes, "old.txt");
    attach();
    new File(Screens.storage(), "Dest").mkdirs();
    com.valtalix.mz.appui.activity.FolderContentActivity onDrive = openDrive();
    // A long click selects old.txt so the delete action applies to it.
    Screens.row(Screens.list(onDrive), "old.txt").performLongClick();
    Screens.idle();
    onDrive.findViewById(com.valtalix.mz.R.id.tv_delete).performClick();
    Screens.idle();
    // Confirming runs the deletion on a transfer screen, done once it shows "1 of 1".
    com.valtalix.mz.Steps.tapInDialog(onDrive, com.valtalix.mz.R.id.btnOk);
    android.app.Activity deleting = Screens.transfer(onDrive);
    Screens.waitUntil(() -> Screens.texts(deleting.getWindow().getDecorView()).contains("1 of 1"));
    // That screen is ended before the move opens the next one.
    Screens.endTransfer();
    // Moving clip.mp4 leaves the drive with neither file, hence the empty root below.
    transfer(onDrive, com.valtalix.mz.R.id.tv_move, "clip.mp4", "Phone", "Dest");
    org.junit.Assert.assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(new File(Screens.storage(), "Dest/clip.mp4").toPath()));
    // the drive's image, read afresh as the next phone it is plugged into would: both files are gone
    FileBlockDeviceDriver disk = new FileBlockDeviceDriver(new File(tmp.getRoot(), "drive.img"));
    disk.init();
    assertEquals(0, Fat32FileSystem.read(new com.github.mjdev.libaums.driver.ByteBlockDevice(disk)).getRootDirectory().list().length);
  }

  /** My Files, then the drive's tile: the screen of the drive's files. */
  static com.valtalix.mz.appui.activity.FolderContentActivity openDrive() {
    // The drive's tile in the drawer's grid carries the root's name.
    DrawerActivity drawer = Screens.myFiles();
    String driveName = StorageManager2.getInstance().findRootOfType(StorageLocation.FENNEDEX).getName();
    Screens.tapRow(drawer.findViewById(com.valtalix.mz.R.id.gridLayout), driveName);
    com.valtalix.mz.appui.activity.FolderContentActivity onDrive =
        Screens.next(drawer, com.valtalix.mz.appui.activity.FolderContentActivity.class);
    // The listing comes in the background, so the wait ends only when clip.mp4 shows; every caller
    // plugs a clip.mp4.
    Screens.waitUntil(() -> Screens.texts(Screens.list(onDrive)).contains("clip.mp4"));
    // the drive's HTTP service start is taken, so the next service start is the transfer screen's
    while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
    return onDrive;
  }

  /** Selects the file, taps copy or move, picks the storage and (if given) its folder, confirms and runs the transfer. */
  static void transfer(com.valtalix.mz.appui.activity.FolderContentActivity from, int action, String name, String storage, String folder) {
    // the folder's files come in the background (openFolder's wait also holds for the folder above)
    Screens.waitUntil(() -> Screens.texts(Screens.list(from)).contains(name));
    Screens.row(Screens.list(from), name).performLongClick();
    Screens.idle();
    from.findViewById(action).performClick();
    Screens.idle();
    // Copy or move opens FileOperationActivity, where the storage is picked from its grid.
    android.app.Activity pick = Screens.next(from, com.valtalix.mz.appui.activity.FileOperationActivity.class);
    Screens.tapRow(pick.findViewById(com.valtalix.mz.R.id.gridLayout), storage);
    com.valtalix.mz.appui.activity.FolderContentActivity dest =
        Screens.next(pick, com.valtalix.mz.appui.activity.FolderContentActivity.class);
    // With a folder the wait and tap go one level down; without, the chosen storage's top level is
    // the destination.
    if (folder != null) {
      Screens.waitUntil(() -> Screens.texts(Screens.list(dest)).contains(folder));
      Screens.tapRow(Screens.list(dest), folder);
    }
    // Waits until the destination list has its adapter, so the confirm tap acts on a loaded
    // folder.
    Screens.waitUntil(() -> Screens.list(dest) != null && Screens.list(dest).getAdapter() != null);
    // the drive's HTTP service start is taken first, so the transfer screen's service start comes next
    while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
    Screens.own(dest, com.valtalix.mz.R.id.btnFileOperation).performClick();
    // The transfer screen started from the destination, whose texts show progress.
    android.app.Activity progress = Screens.transfer(dest);
    // The pattern looks for "N of N" between | marks and the backreference needs both numbers
    // equal: "|3 of 3|" matches, "|2 of 3|" does not, so the wait ends when every item is done.
    Screens.waitUntil(() -> Screens.texts(progress.getWindow().getDecorView()).matches(".*\\|(\\d+) of \\1\\|.*"));
  }

  @Test
  public void aPhoneFolderIsCopiedToTheDriveThroughTheScreens() throws Exception {
    plug("clip.mp4", new byte[16]);
    attach();
    byte[] bytes = new byte[70000];
    new java.util.Random(7).nextBytes(bytes);
    // Docs/nested holds top.txt and, one level deeper, deep.bin with 70000 random bytes, so the
    // copy must recurse.
    Screens.file("Docs/nested/top.txt", "top notes");
    // Screens.file makes the file empty and returns it, then Files.write fills it with the bytes.
    java.nio.file.Files.write(Screens.file("Docs/nested/deeper/deep.bin", "").toPath(), bytes);
    FileItem root = StorageManager2.getInstance().findRootOfType(StorageLocation.FENNEDEX);
    transfer(Screens.openFolder("Docs"), com.valtalix.mz.R.id.tv_copy, "nested", root.getName(), null);
    // the drive's image, read afresh as the next phone it is plugged into would
    FileBlockDeviceDriver disk = new FileBlockDeviceDriver(new File(tmp.getRoot(), "drive.img"));
    disk.init();
    // The result is read from the image afresh, apart from the app's open file system.
    UsbFile nested = Fat32FileSystem.read(new com.github.mjdev.libaums.driver.ByteBlockDevice(disk)).getRootDirectory().search("nested");
    assertEquals("top notes", new String(new UsbFileInputStream(nested.search("top.txt")).readAllBytes(), StandardCharsets.US_ASCII));
    org.junit.Assert.assertArrayEquals(bytes, new UsbFileInputStream(nested.search("deeper").search("deep.bin")).readAllBytes());
  }

  @Test
  public void aDriveFolderIsCopiedToThePhoneThroughTheScreens() throws Exception {
    // Two text files on the drive under docs, one nested in sub, each holding its own path.
    plug("clip.mp4", new byte[16], "docs/one.txt", "docs/sub/two.txt");
    attach();
    transfer(openDrive(), com.valtalix.mz.R.id.tv_copy, "docs", "Phone", null);
    // Each copied text still holds its drive path, so placement and content are checked together.
    assertEquals("docs/one.txt", new String(java.nio.file.Files.readAllBytes(new File(Screens.storage(), "docs/one.txt").toPath())));
    assertEquals("docs/sub/two.txt", new String(java.nio.file.Files.readAllBytes(new File(Screens.storage(), "docs/sub/two.txt").toPath())));
  }

  @Test
  public void theHttpServiceStreamsADriveFileOnLoopbackWithRanges() throws Exception {
    plug("clip.mp4", "sixteen bytes!!!".getBytes(StandardCharsets.US_ASCII));
    attach();
    Intent started = shadowOf((android.app.Application) context).getNextStartedService();
    ServiceController<UsbFileHttpServerService> service =
        Robolectric.buildService(UsbFileHttpServerService.class, started).create().startCommand(0, 1);
    try {
      // Whole file: status 200 and all 16 bytes.
      assertEquals("200 sixteen bytes!!!", get("/clip.mp4", null));
      // Worked range: bytes 4 to 9 inclusive of "sixteen bytes!!!" are "een by", status 206.
      assertEquals("206 een by", get("/clip.mp4", "bytes=4-9"));
      // Suffix range: the last 3 bytes, status 206.
      assertEquals("206 !!!", get("/clip.mp4", "bytes=-3"));
    } finally {
      // destroy runs even when an assertion fails; afterwards the server must report stopped.
      service.destroy();
    }
    assertFalse(service.get().isServerRunning());
  }

  @Test
  public void aLockedDriveMountsOnlyAfterTheRightPassword() throws Exception {
    plug("notes.txt", "secret notes".getBytes(StandardCharsets.US_ASCII));
    // Locks the drive; only s3cret unlocks it, as the rest of the test shows.
    drive.setPassword("XQZ.", 1000, "s3cret", "pet's name");
    // The locked drive refuses to mount: the callback gets a TreeNode error.
    assertTrue(signIn() instanceof TreeNode);

    UsbManager usb = context.getSystemService(UsbManager.class);
    // A wrong password returns the incorrect-password text and leaves the drive locked.
    assertEquals(context.getString(com.valtalix.mz.R.string.str_incorect_pass),
        fennedex.UsbUnlocker.runCommandWithPassword(model.UnlockCommand.UNLOCK, usb, device, "guess"));
    assertTrue(drive.isLocked());

    Intent unlock = new Intent(context, com.valtalix.mz.appui.activity.PasswordUnlockActivity.class)
        .putExtra(UsbManager.EXTRA_DEVICE, device);
    android.app.Activity screen = Robolectric.buildActivity(
        com.valtalix.mz.appui.activity.PasswordUnlockActivity.class, unlock).setup().get();
    // btnUnlock is tapped before the password is typed, then btnUnlockDevice submits it.
    screen.findViewById(com.valtalix.mz.R.id.btnUnlock).performClick();
    ((android.widget.EditText) screen.findViewById(com.valtalix.mz.R.id.etPassword)).setText("s3cret");
    screen.findViewById(com.valtalix.mz.R.id.btnUnlockDevice).performClick();
    // Up to 40 idle rounds wait for the screen to finish, which the successful unlock brings.
    for (int i = 0; i < 40 && !screen.isFinishing(); i++) idle();
    assertTrue(screen.isFinishing());
    assertFalse(drive.isLocked());

    // Unlocked, the same mount request now succeeds and the drive lists its one file.
    assertTrue(signIn() instanceof result.LoginResult2);
    List<String> names = new ArrayList<>();
    for (FileItem f : list(StorageManager2.getInstance().findRootOfType(StorageLocation.FENNEDEX))) names.add(f.getName());
    assertEquals("[notes.txt]", names.toString());
  }

  @Test
  public void withNoDriveTheNotConnectedScreenLeadsToTroubleshootingAndTheSurvey() {
    com.valtalix.mz.appui.activity.AddCloudStorageActivity add = Robolectric.buildActivity(
        com.valtalix.mz.appui.activity.AddCloudStorageActivity.class).setup().get();
    // No drive is plugged here, so choosing the FENNEDEX root starts the not-connected screen; the
    // start comes in the background, hence the wait.
    add.onRootSelected(StorageManager2.getInstance().findRootOfType(StorageLocation.FENNEDEX), 0, StorageLocation.FENNEDEX);
    com.valtalix.mz.Steps.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
    android.app.Activity notConnected = next(add, com.valtalix.mz.appui.activity.FenneDexNotConnectedActivity.class);
    notConnected.findViewById(com.valtalix.mz.R.id.btnTroubleShoot).performClick();
    android.app.Activity info = next(notConnected, com.valtalix.mz.appui.activity.FenneDexTroubleShootingInfoActivity.class);
    // Six taps on next walk through the troubleshooting pages, after which the survey screen is
    // started.
    for (int i = 0; i < 6; i++) {
      info.findViewById(com.valtalix.mz.R.id.next).performClick();
      idle();
    }
    android.app.Activity survey = next(info, com.valtalix.mz.appui.activity.FenneDexTroubleShootingSurveyActivity.class);
    survey.findViewById(com.valtalix.mz.R.id.txtSendLog).performClick();
    idle();
    // Sending the log leaves the survey open.
    assertFalse(survey.isFinishing());
  }

  @Test
  public void theDrivesAccessDialogStaysAndNamesTheDriveAfterTheScreenTurns() {
    org.robolectric.android.controller.ActivityController<DrawerActivity> screen =
        Robolectric.buildActivity(DrawerActivity.class).setup();
    // Shown under the empty tag, the tag it is found by after the drawer is recreated.
    new com.valtalix.mz.appui.dialog.SafFenneDexDialog(", \"Dual Drive\"", "/storage/1A2B-3C4D")
        .show(screen.get().getSupportFragmentManager(), "");
    idle();
    // recreate rebuilds the drawer as a configuration change does, and the fragment manager
    // restores the dialog.
    DrawerActivity turned = screen.recreate().get();
    idle();
    androidx.fragment.app.DialogFragment dialog =
        (androidx.fragment.app.DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("");
    android.widget.TextView text = dialog.getDialog().findViewById(com.valtalix.mz.R.id.saf_text);
    // The restored dialog's text must still name the drive it was given.
    assertTrue(String.valueOf(text.getText()), text.getText().toString().contains("Dual Drive"));
  }

  /**
   * Takes the next activity start that from requested, checks its class, builds the activity from
   * that same intent so its extras arrive, and idles before returning it.
   */
  static android.app.Activity next(android.app.Activity from, Class<? extends android.app.Activity> expected) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull(intent);
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    android.app.Activity a = Robolectric.buildActivity(expected, intent).setup().get();
    idle();
    return a;
  }
}
