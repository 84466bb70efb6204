/*
 * Runs the USB dual drive through DataManager, the data layer the middle generation's screens
 * call. A UsbDualDriveTest instance does the plugging: before each test it builds a FAT32 image
 * holding clip.txt with "drive words", and after each test it detaches the drive and deletes the
 * image. All but the storage-usage test first mount the FENNEDEX root through mount, then copy,
 * decompress, create folders or refuse a copy, waiting on each callback through
 * MiddleCloudTest.await. The expected space figures are read from the same image file with
 * libaums, so they follow whatever the image holds.
 */
package com.valtalix.mz.fennedex;

import static com.valtalix.mz.cloud.MiddleCloudTest.await;
import static com.valtalix.mz.cloud.MiddleCloudTest.copy;
import static com.valtalix.mz.cloud.MiddleCloudTest.list;
import static com.valtalix.mz.cloud.MiddleCloudTest.names;
import static com.valtalix.mz.cloud.MiddleCloudTest.phoneUri;
import static com.valtalix.mz.cloud.MiddleCloudTest.transfers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mjdev.libaums.driver.ByteBlockDevice;
import com.github.mjdev.libaums.driver.file.FileBlockDeviceDriver;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.fat32.Fat32FileSystem;
import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.FolderSizeInfoEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.fileupdate.CopiedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.CreatedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.DecompressFileEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.files.Screens;
import com.valtalix.mz.host.FragmentHost;
import com.valtalix.mz.ui.fragment.StorageUsageFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The USB dual drive through the middle generation's data layer, as its screens call it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowStandInUsbConnection.class)
public class MiddleUsbDriveTest {
  private final UsbDualDriveTest usb = new UsbDualDriveTest();
  /**
   * The device plug returned, which the storage-usage test sends in its own attach broadcast.
   */
  private UsbDevice device;

  @Before
  public void plug() throws Throwable {
    // The folder must exist before plug, which makes drive.img inside it.
    usb.tmp.create();
    device = usb.plug("clip.txt", "drive words".getBytes(StandardCharsets.US_ASCII));
  }

  @After
  public void unplug() throws Exception {
    // The drive is detached and closed first, then the folder holding drive.img is deleted.
    usb.unplug();
    usb.tmp.delete();
  }

  /** The drive, mounted through DataManager as the middle screens mount it. */
  private static IFileMetadata mount(AppCompatActivity activity) {
    DataManager data = DataManager.getInstance();
    // The root is fetched once and handed back, so callers list and copy against the same object
    // that was mounted.
    IFileMetadata root = data.getRootForMemorySource(MemorySource.FENNEDEX);
    // The double cast turns await's untyped callback into the ISDCallback<MountedSourceEvent> that
    // mount takes; await returns whatever the callback received.
    Object mounted = await(cb -> data.mount(activity, root, MemorySource.FENNEDEX, (ISDCallback<MountedSourceEvent>) (ISDCallback<?>) cb));
    // Any other result, such as an error, fails here with that result as the message.
    assertTrue(String.valueOf(mounted), mounted instanceof MountedSourceEvent);
    return root;
  }

  @Test
  public void mountsListsAndCopiesToAndFromThePhone() throws Exception {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    IFileMetadata root = mount(activity);
    // The fresh drive holds only the file plug wrote.
    assertEquals("[clip.txt]", names(root).toString());

    // The phone side is the Download folder of the external storage; mkdirs makes it if absent.
    File phone = new File(Environment.getExternalStorageDirectory(), "Download");
    phone.mkdirs();
    File mine = new File(phone, "mine.txt");
    Files.write(mine.toPath(), "my words".getBytes());
    // The phone file is wrapped in FileMetadata with its phone Uri and copied onto the drive's
    // root, which then lists two files.
    copy(new FileMetadata(phoneUri(mine), mine), root, activity);
    assertEquals("[clip.txt, mine.txt]", names(root).toString());

    // The first listed drive entry, clip.txt as the names check above shows, is copied into the
    // phone's Download folder, where its bytes must match what plug wrote.
    copy(list(root).get(0), new FileMetadata(phoneUri(phone), phone), activity);
    assertEquals("drive words", new String(Files.readAllBytes(new File(phone, "clip.txt").toPath())));
  }

  @Test
  public void anArchiveOfTwoFilesAtTheDrivesRootDecompressesIntoAFolderBesideIt() throws Exception {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    IFileMetadata root = mount(activity);
    File zip = new File(Environment.getExternalStorageDirectory(), "Download/pair.zip");
    zip.getParentFile().mkdirs();
    // Builds pair.zip with two entries, a.txt and b.txt, each holding its own name;
    // try-with-resources closes the stream so the archive is complete before it is copied.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      for (String name : new String[] {"a.txt", "b.txt"}) {
        out.putNextEntry(new ZipEntry(name));
        out.write(name.getBytes(StandardCharsets.US_ASCII));
      }
    }
    // copy returns the archive's metadata as it now sits on the drive, and that is what gets
    // decompressed.
    IFileMetadata archive = copy(new FileMetadata(phoneUri(zip), zip), root, activity);

    Object done = await(cb -> DataManager.getInstance().decompressFile(Collections.singletonList(archive),
        (ISDCallback<DecompressFileEvent>) (ISDCallback<?>) cb));
    assertTrue(String.valueOf(done), done instanceof DecompressFileEvent);
    // The folder takes the archive's name without .zip and sits at the root beside the archive,
    // which stays.
    assertEquals("[clip.txt, pair, pair.zip]", names(root).toString());
    IFileMetadata pair = list(root).stream().filter(f -> f.getName().equals("pair")).findFirst().get();
    assertEquals("[a.txt, b.txt]", names(pair).toString());
  }

  @Test
  public void aFoldersInfoCountsItsSubfoldersAndFiles() throws Exception {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    IFileMetadata root = mount(activity);
    // A is made at the drive's root and B inside A, so the tree is clip.txt, A and A/B.
    IFileMetadata a = newFolder(root, "A", activity);
    newFolder(a, "B", activity);

    // Worked count for that tree: folders A and B give 2, B counting though nested in A, and
    // clip.txt gives 1 file.
    Object info = await(cb -> DataManager.getInstance().getFolderInfo(root, (ISDCallback<FolderSizeInfoEvent>) (ISDCallback<?>) cb));
    assertEquals("2 folders, 1 file", ((FolderSizeInfoEvent) info).getFolderCount() + " folders, "
        + ((FolderSizeInfoEvent) info).getFileCount() + " file");
  }

  /**
   * Makes a folder through createFile with FileAction.NEW_FOLDER and returns the event's metadata,
   * so another folder can be made inside it.
   */
  private static IFileMetadata newFolder(IFileMetadata parent, String name, AppCompatActivity activity) {
    Object created = await(cb -> DataManager.getInstance().createFile(parent, name,
        (ISDCallback<CreatedFileEvent>) (ISDCallback<?>) cb, activity, FileAction.NEW_FOLDER));
    assertTrue(String.valueOf(created), created instanceof CreatedFileEvent);
    return ((CreatedFileEvent) created).getUpdatedFileMetadata();
  }

  @Test
  public void theStorageUsageShowsTheDrivesSpaceWhileItIsPluggedIn() throws Exception {
    // the drive goes in before the screen opens: the system's attach broadcast reaches the program
    Context app = RuntimeEnvironment.getApplication();
    // The broadcast carries the device plug returned under EXTRA_DEVICE; idle then lets receivers
    // and background work run.
    app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    UsbDualDriveTest.idle();
    // FragmentHost is given StorageUsageFragment's class name in its "fragment" extra.
    FragmentHost host = Robolectric.buildActivity(FragmentHost.class, new Intent(app, FragmentHost.class)
        .putExtra("fragment", StorageUsageFragment.class.getName())).setup().get();
    Steps.waitFor(() -> host.findViewById(R.id.rl_storage_detail).isShown());
    // The image is read afresh with libaums so the expected figures come from the drive's file
    // system itself, formatted as Formatter renders them.
    FileBlockDeviceDriver image = new FileBlockDeviceDriver(new File(usb.tmp.getRoot(), "drive.img"));
    image.init();
    FileSystem disk = Fat32FileSystem.read(new ByteBlockDevice(image));
    assertEquals(Formatter.formatFileSize(app, disk.getFreeSpace()) + " / " + Formatter.formatFileSize(app, disk.getCapacity()),
        driveSpace(host));

    usb.unplug(); // taken out, its card shows no figures
    UsbDualDriveTest.idle();
    // After the detach the free-space field is hidden, so driveSpace yields the empty string.
    assertEquals("", driveSpace(host));
  }

  /** The free and total space the Dual drive card shows. */
  private static String driveSpace(FragmentHost host) {
    // Finds the row of the storage list that shows "Dual drive".
    View card = Screens.row(host.findViewById(R.id.rv_storage_usage), "Dual drive");
    TextView free = card.findViewById(R.id.tv_item_available_val);
    TextView total = card.findViewById(R.id.tv_item_total_val);
    // A hidden free field means no figures and gives ""; otherwise the result is "free / total",
    // the same shape the test builds.
    return free.isShown() ? free.getText() + " / " + total.getText() : "";
  }

  @Test
  public void aFileLargerThanTheDriveIsNotCopiedToIt() throws Exception {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    IFileMetadata root = mount(activity);
    File big = new File(Environment.getExternalStorageDirectory(), "Movies/big.mp4");
    big.getParentFile().mkdirs();
    // setLength makes a 16 MiB file without writing its bytes.
    try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
      file.setLength(16L * 1024 * 1024); // more than the 8 MB drive holds
    }
    // copyFile takes an ordered map from each source to its destination folder; here one pair, the
    // big file to the drive's root.
    LinkedHashMap<IFileMetadata, IFileMetadata> pairs = new LinkedHashMap<>();
    pairs.put(new FileMetadata(phoneUri(big), big), root);
    // On refusal the callback gets an Error instead of a CopiedFileEvent, which the cast below
    // relies on.
    Object refused = await(cb -> DataManager.getInstance().copyFile(pairs, CopyOperationTransferStatusType.USER,
        (ISDCallback<CopiedFileEvent>) (ISDCallback<?>) cb, activity, transfers()));
    assertEquals(activity.getString(R.string.no_space), ((Error) refused).getError().getMessage());
    // Nothing was written: the drive still lists only clip.txt.
    assertEquals("[clip.txt]", names(root).toString());
  }
}
