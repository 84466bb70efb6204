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
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.github.mjdev.libaums.driver.file.FileBlockDeviceDriver;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.github.mjdev.libaums.fs.fat32.Fat32FileSystem;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.backend.core.fennedex.UsbFileHttpServerService;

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

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();
  private UsbMassStorageStandIn drive;
  private UsbDevice device;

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

  /** A FAT32 drive holding the given file, plugged in as the system would see it. */
  UsbDevice plug(String name, byte[] content) throws Exception {
    File image = tmp.newFile("drive.img");
    UsbMassStorageStandIn.formatFat32(image, 16384);
    FileBlockDeviceDriver disk = new FileBlockDeviceDriver(image);
    disk.init();
    UsbFile file = Fat32FileSystem.read(new com.github.mjdev.libaums.driver.ByteBlockDevice(disk)).getRootDirectory().createFile(name);
    try (OutputStream out = new UsbFileOutputStream(file)) {
      out.write(content);
    }
    drive = new UsbMassStorageStandIn(image);
    UsbMassStorageStandIn.attached = drive;
    UsbInterface mass = new UsbInterface(0, 0, "mass storage", 8, 6, 80);
    mass.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, 2, 512, 0), new UsbEndpoint(0x02, 2, 512, 0)});
    UsbConfiguration config = new UsbConfiguration(1, "config", 0, 100);
    config.setInterfaces(new UsbInterface[] {mass});
    device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0781, 0x5595, 0, 0, 0, "MZ", "Dual Drive", "1.0",
        new UsbConfiguration[] {config}, "1234", false, false, false, false, false).build(
        new android.hardware.usb.IUsbSerialReader.Stub() {
          @Override public String getSerial(String packageName) { return "1234"; }
        });
    shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
    return device;
  }

  @After
  public void unplug() throws Exception {
    UsbMassStorageStandIn.attached = null;
    if (drive != null) drive.close();
  }

  static List<FileItem> list(FileItem folder) {
    AtomicReference<Object> result = new AtomicReference<>();
    ((app.tasks.CloudProvider) StorageManager2.getInstance().getSourceAdapter(folder)).listFiles(folder, new ResultCallback() {
      @Override public void onSuccess(Object o) { result.set(o); }
      @Override public void onError(TreeNode e) { result.set(e); }
    });
    assertTrue(String.valueOf(result.get()), result.get() instanceof List);
    return (List<FileItem>) result.get();
  }

  @Test
  public void attachingMountsListsNotifiesAndDetachingUnmounts() throws Exception {
    plug("clip.mp4", "sixteen bytes!!!".getBytes(StandardCharsets.US_ASCII));
    Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device);
    Robolectric.buildActivity(DrawerActivity.class, attached).setup();
    idle();

    StorageManager2 storage = StorageManager2.getInstance();
    FileItem root = storage.findRootOfType(StorageLocation.FENNEDEX);
    assertTrue(storage.getSourceAdapter(root).isConnected());
    List<String> names = new ArrayList<>();
    for (FileItem f : list(root)) names.add(f.getName());
    assertTrue(names.toString(), names.contains("clip.mp4"));

    Intent started = shadowOf((android.app.Application) context).getNextStartedService();
    assertEquals(UsbFileHttpServerService.class.getName(), started.getComponent().getClassName());
    ServiceController<UsbFileHttpServerService> service =
        Robolectric.buildService(UsbFileHttpServerService.class, started).create().startCommand(0, 1);
    Notification shown = shadowOf((Service) service.get()).getLastForegroundNotification();
    assertNotNull(shown);
    service.destroy();

    context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    idle();
    assertFalse(storage.getSourceAdapter(root).isConnected());
  }
}
