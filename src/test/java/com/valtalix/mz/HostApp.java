package com.valtalix.mz;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.squareup.picasso.Picasso;
import com.valtalix.mz.host.MediaStoreStandIn;

import org.robolectric.Robolectric;

import butterknife.internal.DebouncingOnClickListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The program's Application as the host runs it. On a phone, the startup provider that the
 * libraries' manifests declare initializes WorkManager before the Application's onCreate, and each
 * start is a new process. Robolectric starts no providers and keeps static state between tests in
 * one JVM, so this initializes WorkManager first and, when the run ends, clears the program's
 * singletons (and Picasso's) as a new process would have them. Every run, the start command's
 * too, has the host's stand-ins: the media index, the contacts provider and the media decoder
 * (the geocoder through robolectric.properties).
 */
public class HostApp extends BaseApp {
  /** The SD card a test has inserted: a local folder standing in for the card's volume root. */
  private static java.io.File sdCard;

  /**
   * Inserts a card as the system mounts one, which Robolectric cannot: a removable volume (uuid =
   * the folder's name) whose app folder getExternalFilesDirs lists after the phone's own.
   */
  public static void insertSdCard(java.io.File folder) {
    sdCard = folder;
    java.io.File appDir = new java.io.File(folder, "Android/data/" + getInstance().getPackageName() + "/files");
    appDir.mkdirs();
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageRemovable(appDir, true);
    mount(folder, "SD card");
  }

  /** Plugs in a USB drive (OTG) as the system mounts one: a removable volume that its description names USB. */
  public static void plugUsbDrive(java.io.File folder) {
    mount(folder, "USB drive");
  }

  /**
   * Plugs in the USB dual drive (stubs/devices/UsbMassStorageStandIn) over a FAT32 disk image, as the
   * system sees it: a mass-storage device that the program may use; the host's USB connection
   * (fennedex/ShadowStandInUsbConnection) talks to it.
   */
  public static android.hardware.usb.UsbDevice plugDualDrive(devices.UsbMassStorageStandIn drive) {
    devices.UsbMassStorageStandIn.attached = drive;
    android.hardware.usb.UsbInterface mass = new android.hardware.usb.UsbInterface(0, 0, "mass storage", 8, 6, 80);
    mass.setEndpoints(new android.hardware.usb.UsbEndpoint[] {
        new android.hardware.usb.UsbEndpoint(0x81, 2, 512, 0), new android.hardware.usb.UsbEndpoint(0x02, 2, 512, 0)});
    android.hardware.usb.UsbConfiguration config = new android.hardware.usb.UsbConfiguration(1, "config", 0, 100);
    config.setInterfaces(new android.hardware.usb.UsbInterface[] {mass});
    android.hardware.usb.UsbDevice device = new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/002", 0x0781, 0x5595,
        0, 0, 0, "MZ", "Dual Drive", "1.0", new android.hardware.usb.UsbConfiguration[] {config}, "1234",
        false, false, false, false, false).build(
        new android.hardware.usb.IUsbSerialReader.Stub() {
          @Override public String getSerial(String packageName) { return "1234"; }
        });
    org.robolectric.Shadows.shadowOf(getInstance().getSystemService(android.hardware.usb.UsbManager.class))
        .addOrUpdateUsbDevice(device, true);
    return device;
  }

  private static void mount(java.io.File folder, String description) {
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(folder, android.os.Environment.MEDIA_MOUNTED);
    long block = org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE;
    org.robolectric.shadows.ShadowStatFs.registerStats(folder, (int) (folder.getTotalSpace() / block),
        (int) (folder.getFreeSpace() / block), (int) (folder.getUsableSpace() / block));
    org.robolectric.Shadows.shadowOf(getInstance().getSystemService(android.os.storage.StorageManager.class))
        .addStorageVolume(new android.os.storage.StorageVolume(folder.getName(), folder, folder, description, false, true,
            false, false, false, 0L, android.os.Process.myUserHandle(), null, folder.getName(), "mounted"));
  }

  @Override
  public java.io.File[] getExternalFilesDirs(String type) {
    java.io.File[] dirs = super.getExternalFilesDirs(type);
    if (sdCard == null) return dirs;
    java.io.File[] withCard = java.util.Arrays.copyOf(dirs, dirs.length + 1);
    withCard[dirs.length] = new java.io.File(sdCard, "Android/data/" + getPackageName() + "/files" + (type == null ? "" : "/" + type));
    return withCard;
  }

  @Override
  public void onCreate() {
    WorkManagerTestInitHelper.initializeTestWorkManager(this);
    Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
    Robolectric.setupContentProvider(com.valtalix.mz.provider.MMMProvider.class, com.valtalix.mz.provider.ProviderConstants.CONTENT_AUTHORITY);
    Robolectric.setupContentProvider(com.valtalix.mz.host.ContactsStandIn.class, com.valtalix.mz.host.ContactsStandIn.AUTHORITY);
    com.valtalix.mz.host.MediaPlayerStandIn.install();
    // Robolectric's native graphics (nativeruntime) look java.nio's buffer and FileDescriptor classes
    // up once, at their first use (JniConstants, under pthread_once), through the JNIEnv that the
    // latest caller stored in one global: two threads decoding images at once make the first look
    // them up with the other thread's JNIEnv, the lookup fails and the process aborts. A phone's
    // runtime has them before the app starts; here that first use is made now, on the main thread.
    android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
        .copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    // As a phone has them when the program starts: the storage volume (Environment.isExternalStorageManager
    // reads the first), StatFs sizes of the emulated storage's disk (zeros here unless told), and
    // the all-files access the user gave, and the phone's Android id.
    org.robolectric.shadows.ShadowEnvironment.addExternalDir("0");
    java.io.File storage = android.os.Environment.getExternalStorageDirectory();
    int block = org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE;
    org.robolectric.shadows.ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / block),
        (int) (storage.getFreeSpace() / block), (int) (storage.getUsableSpace() / block));
    // the data partition (/data), which holds the app's own files: the same disk here
    java.io.File files = getFilesDir();
    org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), (int) (files.getTotalSpace() / block),
        (int) (files.getFreeSpace() / block), (int) (files.getUsableSpace() / block));
    org.robolectric.Shadows.shadowOf(getPackageManager()).setPackagesForUid(android.os.Process.myUid(), getPackageName());
    org.robolectric.Shadows.shadowOf(getSystemService(android.app.AppOpsManager.class)).setMode(
        android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, getApplicationInfo().uid, getPackageName(),
        android.app.AppOpsManager.MODE_ALLOWED);
    android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "3f1c9a7be2d04c51");
    super.onCreate();
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    sdCard = null;
    // nor a transfer service marked running by a run that ended before the service was destroyed
    com.valtalix.mz.appui.service.FileTransferService.running = false;
    clearSingleton(Picasso.class, "singleton");
    // the event bus hands results to the main thread through a poster of the run it was made in
    clearSingleton(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
    // ButterKnife turns taps off until its re-enabling post runs; one still queued at the end of
    // a run would leave every tap of the next run ignored.
    try {
      Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
      enabled.setAccessible(true);
      enabled.set(null, true);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    Path sources = Paths.get("src/main/java");
    try (Stream<Path> files = Files.walk(sources)) {
      List<String> names = files.map(p -> sources.relativize(p).toString())
          .filter(n -> n.endsWith(".java") || n.endsWith(".kt"))
          .map(n -> n.substring(0, n.lastIndexOf('.')).replace('/', '.'))
          .collect(Collectors.toList());
      for (String name : names) {
        try {
          Class<?> cls = Class.forName(name, false, getClass().getClassLoader());
          for (Field f : cls.getDeclaredFields()) {
            int m = f.getModifiers();
            // BaseApp's own goes last: a class first loaded by this clearing may need it to start
            if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == cls && cls != BaseApp.class) {
              f.setAccessible(true);
              Object old = f.get(null);
              clearSingleton(cls, f.getName());
              // one the class makes as it loads, a new process has again (kept when it can't be made here)
              if (madeOnLoad(cls, f.getName())) {
                try {
                  java.lang.reflect.Constructor<?> made = cls.getDeclaredConstructor();
                  made.setAccessible(true);
                  f.set(null, made.newInstance());
                } catch (ReflectiveOperationException | RuntimeException e) {
                  f.set(null, old);
                }
              }
            }
          }
        } catch (Throwable notInTheBuild) {
          // a file left out of the build, or a class that cannot load here: nothing to clear
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    clearSingleton(BaseApp.class, "instance");
  }

  /** Whether the class's static initializer sets the field (to something other than null). */
  private static boolean madeOnLoad(Class<?> cls, String field) throws IOException {
    boolean[] found = {false};
    try (java.io.InputStream in = cls.getClassLoader().getResourceAsStream(cls.getName().replace('.', '/') + ".class")) {
      new org.objectweb.asm.ClassReader(in).accept(new org.objectweb.asm.ClassVisitor(org.objectweb.asm.Opcodes.ASM9) {
        @Override
        public org.objectweb.asm.MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
          return !name.equals("<clinit>") ? null : new org.objectweb.asm.MethodVisitor(org.objectweb.asm.Opcodes.ASM9) {
            private boolean nullPushed;

            @Override
            public void visitInsn(int op) {
              nullPushed = op == org.objectweb.asm.Opcodes.ACONST_NULL;
            }

            @Override
            public void visitMethodInsn(int op, String owner, String name, String desc, boolean itf) {
              nullPushed = false;
            }

            @Override
            public void visitFieldInsn(int op, String owner, String name, String desc) {
              found[0] |= op == org.objectweb.asm.Opcodes.PUTSTATIC && name.equals(field) && !nullPushed;
              nullPushed = false;
            }
          };
        }
      }, org.objectweb.asm.ClassReader.SKIP_DEBUG);
    }
    return found[0];
  }

  private static void clearSingleton(Class<?> cls, String field) {
    try {
      Field f = cls.getDeclaredField(field);
      f.setAccessible(true);
      f.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
