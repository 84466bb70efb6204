package com.valtalix.mz;

import static com.valtalix.mz.Steps.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The program's start on this machine: Robolectric is the host. Launches the manifest's launcher
 * activity (or -Dscreen=<activity class>, or -Dfragment=<fragment class> in a plain host screen, with
 * -Dextras=key=value,...), lets the main looper run,
 * follows each activity that gets started, prints each screen's class and the texts it shows and
 * saves a PNG of it under target/screens/. -Dclicks=id,id,... taps those views (by id name; the one shown) in
 * order as they appear; "back" presses Back, "open:<activity class>" opens that screen on top (see tap() for the other forms). -Dphone=<folder> copies your
 * files onto the phone, -Dsdcard=true (or =<folder>, copied onto it) puts a card in, and -Dcloudfiles=<folder>
 * gives each old cloud account a copy of your files, -Dusb=<folder> plugs in a USB drive holding a copy of them;
 * -Dgranted=<permission,...> are allowed (the normal ones are, as at install; others asked for are refused). The files are kept in target/files. It plays Android's part for services too: a service the
 * program starts is created and given its intents, one it binds is handed to the binder, and a stopped
 * one that nothing binds ends. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = {StartProgram.Binding.class, com.valtalix.mz.host.WebViewStandIn.class,
    com.valtalix.mz.host.VideoViewStandIn.class, StartProgram.Toasts.class,
    com.valtalix.mz.fennedex.ShadowStandInUsbConnection.class, com.valtalix.mz.cloud.ShadowPlayServices.Availability.class,
    com.valtalix.mz.cloud.ShadowPlayServices.SignIn.class},
    instrumentedPackages = {"com.google.android.gms.common.GoogleApiAvailability", "com.google.android.gms.auth.GoogleAuthUtil"})
public class StartProgram {

  private static final class Screen {
    final ActivityController<? extends Activity> controller;
    final Intent intent;
    final int requestCode;

    Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
      this.controller = controller;
      this.intent = intent;
      this.requestCode = requestCode;
    }
  }

  private int shot;
  private final File out = new File("target/screens");

  private localcloud.DropboxServer dropbox;
  private localcloud.GoogleDriveServer drive;
  private final List<localcloud.LocalServer> oldClouds = new ArrayList<>();

  @org.junit.After
  public void stopCloud() throws Exception {
    if (dropbox != null) dropbox.stop();
    if (drive != null) drive.stop();
    for (localcloud.LocalServer s : oldClouds) s.stop();
    if (usbDrive != null) {
      devices.UsbMassStorageStandIn.attached = null;
      usbDrive.close();
    }
    keepFiles();
  }

  /**
   * The run's files as the program left them, kept after it ends (the emulated ones are temporary)
   * under target/files: the phone's storage, the card, the USB drive's files (dual drive and mounted
   * volume) and each stand-in server's folder.
   */
  private static void keepFiles() throws Exception {
    File kept = new File("target/files");
    org.apache.commons.io.FileUtils.deleteDirectory(kept);
    Application app = RuntimeEnvironment.getApplication();
    File data = app.getFilesDir().getParentFile();
    org.apache.commons.io.FileUtils.copyDirectory(android.os.Environment.getExternalStorageDirectory(), new File(kept, "phone"));
    if (new File(data, "sdcard1").exists()) org.apache.commons.io.FileUtils.copyDirectory(new File(data, "sdcard1"), new File(kept, "sdcard"));
    if (new File(data, "usb1").exists()) org.apache.commons.io.FileUtils.copyDirectory(new File(data, "usb1"), new File(kept, "usb-volume"));
    if (new File(data, "usb-drive.img").exists()) copy(driveRoot(new File(data, "usb-drive.img")), new File(kept, "usb-drive"));
    for (File server : app.getFilesDir().listFiles((dir, name) -> name.endsWith("-server"))) {
      org.apache.commons.io.FileUtils.copyDirectory(server, new File(kept, server.getName()));
    }
    System.out.println("== files kept in " + kept.getAbsolutePath());
  }

  private devices.UsbMassStorageStandIn usbDrive;

  /**
   * -Dusb=<folder>: the user plugs in the USB dual drive holding a copy of the folder's files
   * (stubs/devices/UsbMassStorageStandIn over a FAT32 disk image, which the program reads through
   * libaums) and, as Android mounts a drive that it can read, a removable volume ("USB drive") with
   * a copy of them too; the system's attach and mount broadcasts go out.
   */
  private void plugUsb(File folder) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File image = new File(app.getFilesDir().getParentFile(), "usb-drive.img");
    long bytes = org.apache.commons.io.FileUtils.sizeOfDirectory(folder);
    // room for the files and 64 MB more
    devices.UsbMassStorageStandIn.formatFat32(image, (int) (131072 + 2 * bytes / devices.UsbMassStorageStandIn.BLOCK_SIZE));
    copy(folder, driveRoot(image));
    usbDrive = new devices.UsbMassStorageStandIn(image);
    android.hardware.usb.UsbDevice device = HostApp.plugDualDrive(usbDrive);
    File volume = new File(app.getFilesDir().getParentFile(), "usb1");
    org.apache.commons.io.FileUtils.copyDirectory(folder, volume);
    HostApp.plugUsbDrive(volume);
    app.sendBroadcast(new Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED)
        .putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, device));
    broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, android.net.Uri.fromFile(volume)));
    System.out.println("-- plugged in the USB drive: " + folder);
  }

  /**
   * A broadcast as the system sends it. Robolectric registers the manifest's receivers with their
   * filters' actions alone, so one with data (a volume's file: URI) reaches none of them there: each
   * whose filter takes it gets it here, a new instance, as Android makes one for each broadcast.
   */
  private static void broadcast(Intent intent) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    app.sendBroadcast(intent);
    for (ResolveInfo r : intent.getData() == null ? new ArrayList<ResolveInfo>() : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
      ((android.content.BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
    }
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  /** The root folder of the FAT32 file system on the drive's image. */
  private static com.github.mjdev.libaums.fs.UsbFile driveRoot(File image) throws Exception {
    com.github.mjdev.libaums.driver.file.FileBlockDeviceDriver disk = new com.github.mjdev.libaums.driver.file.FileBlockDeviceDriver(image);
    disk.init();
    return com.github.mjdev.libaums.fs.fat32.Fat32FileSystem.read(new com.github.mjdev.libaums.driver.ByteBlockDevice(disk)).getRootDirectory();
  }

  /** Copies the drive's folder into a folder. */
  private static void copy(com.github.mjdev.libaums.fs.UsbFile from, File to) throws Exception {
    to.mkdirs();
    for (com.github.mjdev.libaums.fs.UsbFile f : from.listFiles()) {
      if (f.isDirectory()) {
        copy(f, new File(to, f.getName()));
      } else {
        try (java.io.InputStream in = new com.github.mjdev.libaums.fs.UsbFileInputStream(f)) {
          java.nio.file.Files.copy(in, new File(to, f.getName()).toPath());
        }
      }
    }
  }

  /** Copies a folder's files onto the drive's folder. */
  private static void copy(File from, com.github.mjdev.libaums.fs.UsbFile to) throws Exception {
    for (File f : from.listFiles()) {
      if (f.isDirectory()) {
        copy(f, to.createDirectory(f.getName()));
      } else {
        try (java.io.OutputStream out = new com.github.mjdev.libaums.fs.UsbFileOutputStream(to.createFile(f.getName()))) {
          java.nio.file.Files.copy(f.toPath(), out);
        }
      }
    }
  }

  /**
   * The oldest generation's cloud services: each a replacement server over a folder
   * "<service>-server" in the app's files folder, reached through its server settings (user
   * "me@local", password "secret"; AWS access key "AKIALOCAL"; an S3 bucket
   * "memoryzone-local-akia").
   */
  private void startOldClouds() throws Exception {
    File files = RuntimeEnvironment.getApplication().getFilesDir();
    cloud(new localcloud.DropboxV1Server(new File(files, "dropboxv1-server")), "api.dropbox.com", "api-content.dropbox.com");
    cloud(new localcloud.S3Server(new File(files, "s3-server"), "AKIALOCAL"), "s3.amazonaws.com");
    cloud(new localcloud.WebDavServer(new File(files, "airstash-server")), "airstash.net");
    cloud(new localcloud.BoxServer(new File(files, "box-v2-server"), "me@local", "secret"),
        "account.box.com", "api.box.com", "upload.box.com", "www.box.net");
    cloud(new localcloud.SugarSyncServer(new File(files, "sugarsync-server"), "me@local", "secret"),
        "api.sugarsync.com", "provisioning-api.sugarsync.com");
    cloud(new localcloud.PicasaServer(new File(files, "google-server"), "me@local", "secret"),
        "www.google.com", "docs.google.com", "picasaweb.google.com");
    cloud(new localcloud.SkyDriveServer(new File(files, "skydrive-server")), "apis.live.net", "login.live.com");
    cloud(new localcloud.FacebookServer(new File(files, "facebook-server")), "graph.facebook.com", "api.facebook.com");
  }

  private void cloud(localcloud.LocalServer server, String... hosts) throws Exception {
    oldClouds.add(server);
    // -Dcloudfiles=<folder>: each account starts with a copy of that folder's files
    String own = System.getProperty("cloudfiles", "");
    if (!own.isEmpty()) localcloud.Folders.copy(new File(own), server.folder());
    for (String host : hosts) {
      android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
          .edit().putString("server_" + host, server.base()).commit();
    }
  }

  @Test
  public void start() throws Exception {
    out.mkdirs();
    // this run's Dropbox: the local server (stubs/localcloud), reached through the dropbox_host setting
    dropbox = new localcloud.DropboxServer(new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "dropbox-server"));
    android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
        .edit().putString("dropbox_host", dropbox.host()).commit();
    // Google Drive: its local server (googleapis_url) and the phone's Google account, whose token Play services hand
    File files = RuntimeEnvironment.getApplication().getFilesDir();
    drive = new localcloud.GoogleDriveServer(new File(files, "drive-server"));
    android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .edit().putString("googleapis_url", drive.url()).commit();
    shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()))
        .addAccount(new android.accounts.Account("me@localhost", "com.google"));
    // -Dcloudfiles=<folder>: the middle clouds' accounts start with a copy of it too
    for (String account : new String[] {"dropbox-server", "drive-server", "box-server", "onedrive-server"}) {
      if (!System.getProperty("cloudfiles", "").isEmpty()) localcloud.Folders.copy(new File(System.getProperty("cloudfiles")), new File(files, account));
    }
    startOldClouds();
    // the phone's decoders: media plays for as long as the file says
    com.valtalix.mz.host.MediaPlayerStandIn.install();
    // -Dphone=<folder>: your files, copied onto the phone's storage; -Dsdcard=true (or a folder, whose
    // files it then holds): a memory card is in
    String phone = System.getProperty("phone", "");
    if (!phone.isEmpty()) {
      org.apache.commons.io.FileUtils.copyDirectory(new File(phone), android.os.Environment.getExternalStorageDirectory());
    }
    // a phone grants the normal permissions that the manifest asks for at install, unasked (the
    // platform's own manifest gives each permission's protection level)
    Application app = RuntimeEnvironment.getApplication();
    List<String> asked = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    android.content.res.XmlResourceParser platform = android.content.res.Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
    for (int e; (e = platform.next()) != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; ) {
      String ns = "http://schemas.android.com/apk/res/android";
      if (e == org.xmlpull.v1.XmlPullParser.START_TAG && platform.getName().equals("permission") && asked.contains(platform.getAttributeValue(ns, "name"))
          && (platform.getAttributeIntValue(ns, "protectionLevel", 0) & android.content.pm.PermissionInfo.PROTECTION_MASK_BASE) == android.content.pm.PermissionInfo.PROTECTION_NORMAL) {
        shadowOf(app).grantPermissions(platform.getAttributeValue(ns, "name"));
      }
    }
    // -Dgranted=<permission,...>: what the user has allowed when the program asked
    for (String permission : System.getProperty("granted", "").split(",")) {
      if (!permission.isEmpty()) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }
    String sdcard = System.getProperty("sdcard", "");
    if (!sdcard.isEmpty()) {
      File card = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "sdcard1");
      card.mkdirs();
      if (!sdcard.equals("true")) org.apache.commons.io.FileUtils.copyDirectory(new File(sdcard), card);
      HostApp.insertSdCard(card);
    }
    String usb = System.getProperty("usb", "");
    if (!usb.isEmpty()) plugUsb(new File(usb));
    Intent intent = launchIntent();
    Deque<String> clicks = new ArrayDeque<>();
    String clickList = System.getProperty("clicks", "");
    if (!clickList.isEmpty()) clicks.addAll(Arrays.asList(clickList.split(",")));

    Deque<Screen> stack = new ArrayDeque<>();
    stack.push(open(intent, -1));
    for (int step = 0; step < 40 && !stack.isEmpty(); step++) {
      Screen top = stack.peek();
      Activity activity = top.controller.get();
      serve();
      ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
      if (next != null && "com.google.android.gms.common.account.CHOOSE_ACCOUNT".equals(next.intent.getAction())) {
        // Play services' account picker: the user picks the phone's Google account
        System.out.println("-- account picker: me@localhost");
        top.controller.pause();
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK,
            new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, "me@localhost"));
        top.controller.resume();
        continue;
      }
      if (next != null && next.intent.getComponent() == null
          && !android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
        android.content.pm.ResolveInfo r = activity.getPackageManager().resolveActivity(next.intent, 0);
        if (r == null || !r.activityInfo.packageName.equals(activity.getPackageName())) {
          // another app's screen (a share sheet, mail, a viewer): none is installed on this phone
          System.out.println("== for another app: " + next.intent);
          continue;
        }
        next.intent.setClassName(r.activityInfo.packageName, r.activityInfo.name);
      }
      if (next != null && (next.intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
          && next.intent.getComponent().getClassName().equals(activity.getClass().getName())) {
        // a single-top start of the screen on top: it gets the intent
        top.controller.newIntent(next.intent);
        finishTasks();
        show(activity);
        continue;
      }
      if (next != null && android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
        answerPermissions(activity, next.intent);
        continue;
      }
      if (next != null) {
        // as Android does: the screen under a new one stops, one that finished goes
        if (activity.isFinishing()) stack.pop().controller.pause().stop().destroy();
        else top.controller.pause().stop();
        stack.push(open(next.intent, next.requestCode));
        continue;
      }
      if (activity.isFinishing()) {
        stack.pop();
        System.out.println("== finished: " + activity.getClass().getName());
        Screen parent = stack.peek();
        if (parent != null && top.requestCode >= 0) {
          ShadowActivity child = shadowOf(activity);
          shadowOf(parent.controller.get())
              .receiveResult(top.intent, child.getResultCode(), child.getResultIntent());
        }
        // the screen under it comes back, then the finished one goes
        top.controller.pause();
        if (parent != null) parent.controller.restart().resume();
        top.controller.stop().destroy();
        continue;
      }
      if (clicks.isEmpty()) {
        show(activity); // as the program left it
        break;
      }
      String id = clicks.poll();
      if (id.equals("back")) {
        System.out.println("-- back");
        // as on a phone: Back goes to the popup on show, else to the dialog on show, else to the screen
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = popup() != null ? popup().getContentView().getRootView()
            : dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (window == null) activity.onBackPressed();
        else for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) window.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
      } else if (id.startsWith("open:")) {
        // the user opens that screen over the program's, as from its notification
        System.out.println("-- open " + id.substring(5));
        activity.startActivity(new Intent(activity, Class.forName(id.substring(5))));
      } else if (!tap(activity, id)) {
        if (screenStarted()) clicks.push(id);
        continue;
      }
      finishTasks();
      if (!screenStarted()) showDialog();
      if (!activity.isFinishing() && shadowOf(activity).peekNextStartedActivityForResult() == null) show(activity);
    }
    if (stack.isEmpty()) System.out.println("== the program closed");
  }

  private Dialog focused;

  /**
   * The system's permission dialog, answered as the user would: allowed for what -Dgranted= names,
   * refused otherwise; the screen that asked gets the result (onRequestPermissionsResult).
   */
  private void answerPermissions(Activity activity, Intent request) {
    String[] names = request.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    List<String> granted = Arrays.asList(System.getProperty("granted", "").split(","));
    int[] results = new int[names.length];
    for (int i = 0; i < names.length; i++) {
      boolean allowed = granted.contains(names[i]) || activity.checkSelfPermission(names[i]) == android.content.pm.PackageManager.PERMISSION_GRANTED;
      results[i] = allowed ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED;
      System.out.println("-- permission " + names[i] + (allowed ? ": allowed" : ": refused"));
    }
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent(request.getAction())
        .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
        .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  /** The program's services as Android keeps them, and the binds that wait for theirs. */
  private static final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
  private static final Map<ServiceConnection, ComponentName> bound = new HashMap<>();
  private static final Deque<Object[]> binds = new ArrayDeque<>();
  private static final Set<ComponentName> stopped = new HashSet<>();
  private int startId;

  /** A toast, its text printed as it shows (a toast of its own view: the view's texts). */
  @Implements(android.widget.Toast.class)
  public static class Toasts extends org.robolectric.shadows.ShadowToast {
    @Implementation
    protected void show() {
      super.show();
      List<String> texts = new ArrayList<>();
      if (getTextOfLatestToast() != null) texts.add(getTextOfLatestToast());
      else if (getView() != null) collect(getView(), texts);
      System.out.println("== toast: " + String.join(" ", texts));
    }
  }

  /** The host's context, but a bind is served by this run, after the call that asked for it, as Android does. */
  @Implements(className = ShadowContextImpl.CLASS_NAME)
  public static class Binding extends ShadowContextImpl {
    @Implementation
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
      binds.add(new Object[] {service, connection});
      return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
      bound.remove(connection);
    }
  }

  /**
   * Lets the program run (settle), then delivers what it asked of its services, start intents, binds,
   * then stops, and lets it run again, until it asks nothing more or a screen is to open.
   */
  private void serve() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // a screen the program started comes up at once, while its work goes on
    if (screenStarted()) return;
    settle();
    for (boolean more = true; more; ) {
      more = false;
      for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; more = true) {
        ServiceController<? extends Service> s = service(i);
        ActivityController<? extends Activity> up = null;
        // the results of the work that it starts take the service's lock (each waits until its request
        // is recorded): held, a screen that it starts comes up (is created) before they are handled
        synchronized (s.get()) {
          s.withIntent(i).startCommand(0, ++startId);
          if (made == null && screenStarted()) up = made = created(shadowOf(app).peekNextStartedActivityForResult().intent);
        }
        if (up != null) show(up.get());
      }
      if (screenStarted()) return;
      for (Object[] b; (b = binds.poll()) != null; more = true) {
        Intent i = (Intent) b[0];
        ServiceConnection connection = (ServiceConnection) b[1];
        IBinder binder = service(i).get().onBind(i);
        bound.put(connection, component(i));
        if (binder != null) connection.onServiceConnected(component(i), binder);
        else connection.onNullBinding(component(i));
      }
      for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(component(i));
      for (ComponentName c : new ArrayList<>(services.keySet())) {
        boolean ends = stopped.contains(c) || shadowOf(services.get(c).get()).isStoppedBySelf();
        if (ends && !bound.containsValue(c)) {
          System.out.println("== service ended: " + c.getClassName());
          services.remove(c).destroy();
          stopped.remove(c);
          more = true;
        }
      }
      if (more) settle();
    }
  }

  /** Whether the program has started a screen that is yet to open. */
  private static boolean screenStarted() {
    return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult() != null;
  }

  /** The running service the intent names, made as Android makes it at its first start or bind. */
  @SuppressWarnings("unchecked")
  private static ServiceController<? extends Service> service(Intent intent) throws Exception {
    ComponentName c = component(intent);
    if (!services.containsKey(c)) {
      System.out.println("== service: " + c.getClassName());
      services.put(c, Robolectric.buildService((Class<? extends Service>) Class.forName(c.getClassName()), intent).create());
    }
    return services.get(c);
  }

  private static ComponentName component(Intent intent) {
    if (intent.getComponent() != null) return intent.getComponent();
    android.content.pm.ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager()
        .resolveService(intent, 0).serviceInfo;
    return new ComponentName(info.packageName, info.name);
  }

  /**
   * Taps a view by id name, looked for in the popup on show first, then in the dialog on show, then on the screen (what runs
   * in the background may bring it: waited for up to 30 s): "id" taps it, "id=text" types into it,
   * "id#N" taps row N of that list (an AdapterView or a RecyclerView) and "id#N+" long-presses it ("id#text": the first row
   * showing that text; "id#N/child" taps a view in the row); "#N" picks item N of the popup's (or "#text" the one showing it)
   * or the dialog's list and "menu:N" item N of the options menu. False when there is no such view.
   */
  private boolean tap(Activity activity, String id) throws Exception {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (id.startsWith("menu:")) {
      System.out.println("-- " + id);
      shadowOf(activity).clickMenuItem(Integer.parseInt(id.substring(5)));
      return true;
    }
    View popupList = popup() == null ? null : firstList(popup().getContentView());
    if (id.startsWith("#") && popupList != null) {
      int n = id.substring(1).matches("\\d+") ? Integer.parseInt(id.substring(1)) : rowShowing(popupList, id.substring(1));
      System.out.println(n < 0 ? "-- no item '" + id + "' in the popup" : "-- pick " + id + " of the popup");
      if (n < 0) return false;
      AdapterView<?> items = (AdapterView<?>) popupList;
      items.performItemClick(items.getAdapter().getView(n, null, items), n, items.getItemIdAtPosition(n));
      return true;
    }
    if (id.startsWith("#") && dialog instanceof AlertDialog) {
      System.out.println("-- pick " + id);
      shadowOf((AlertDialog) dialog).clickOnItem(Integer.parseInt(id.substring(1)));
      return true;
    }
    String typed = id.contains("=") ? id.substring(id.indexOf('=') + 1) : null;
    if (typed != null) id = id.substring(0, id.indexOf('='));
    // "list#N/child": the view "child" in row N of a RecyclerView (a button of the row)
    String child = id.contains("/") ? id.substring(id.indexOf('/') + 1) : null;
    if (child != null) id = id.substring(0, id.indexOf('/'));
    int hash = id.indexOf('#');
    String at = hash < 0 ? "" : id.substring(hash + 1).replace("+", "");
    int row = at.matches("\\d+") ? Integer.parseInt(at) : -1;
    int res = activity.getResources().getIdentifier(hash < 0 ? id : id.substring(0, hash), "id", activity.getPackageName());
    View v = null;
    for (int wait = 0; wait < 15 && res != 0 && !screenStarted(); wait++) {
      Dialog d = ShadowDialog.getLatestDialog();
      v = popup() == null ? null : shown(popup().getContentView(), res);
      if (v == null && d != null && d.isShowing()) v = shown(d.getWindow().getDecorView(), res);
      if (v == null) v = shown(activity.getWindow().getDecorView(), res);
      if (v != null && !at.isEmpty() && !at.matches("\\d+")) row = rowShowing(v, at);
      if (v != null && (hash < 0 || (row >= 0 && rows(v) > row))) break;
      v = null;
      Thread.sleep(2000);
      serve();
    }
    if (v == null) {
      // a screen that comes up meanwhile (as after a sign-in page) gets the tap
      if (!screenStarted()) System.out.println("-- no view '" + id + "' on this screen");
      return false;
    }
    if (typed != null) {
      System.out.println("-- type " + id);
      ((TextView) v).setText(typed);
      return true;
    }
    System.out.println("-- tap " + id);
    if (row >= 0 && v instanceof AdapterView) {
      AdapterView<?> list = (AdapterView<?>) v;
      View item = list.getAdapter().getView(row, null, list);
      if (id.endsWith("+")) list.getOnItemLongClickListener().onItemLongClick(list, item, row, list.getItemIdAtPosition(row));
      else list.performItemClick(item, row, list.getItemIdAtPosition(row));
    } else if (row >= 0 && v instanceof androidx.recyclerview.widget.RecyclerView) {
      androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) v;
      list.scrollToPosition(row);
      shadowOf(android.os.Looper.getMainLooper()).idle();
      View item = list.getLayoutManager().findViewByPosition(row);
      if (child != null) item = item.findViewById(activity.getResources().getIdentifier(child, "id", activity.getPackageName()));
      if (id.endsWith("+")) item.performLongClick();
      else item.performClick();
    } else {
      // as a finger's touch: it goes to the innermost view that takes taps (a list row under its text)
      while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
      v.performClick();
    }
    return true;
  }

  /** The popup window (a drop-down, a popup menu's list) on show, if one is. */
  private static android.widget.PopupWindow popup() {
    android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    return p != null && p.isShowing() ? p : null;
  }

  /** The first list in the view (itself, or one inside it), else null. */
  private static View firstList(View v) {
    if (v instanceof AdapterView) return v;
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      View found = firstList(((ViewGroup) v).getChildAt(i));
      if (found != null) return found;
    }
    return null;
  }

  /** The first row of the list (an AdapterView or a RecyclerView) that shows the text, else -1. */
  private static int rowShowing(View v, String text) {
    for (int i = 0; (v instanceof AdapterView || v instanceof androidx.recyclerview.widget.RecyclerView) && i < rows(v); i++) {
      List<String> texts = new ArrayList<>();
      if (v instanceof AdapterView) {
        collect(((AdapterView<?>) v).getAdapter().getView(i, null, (AdapterView<?>) v), texts);
      } else {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) v;
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(row, i);
        collect(row.itemView, texts);
      }
      if (texts.contains(text)) return i;
    }
    return -1;
  }

  /** The rows of a list (an AdapterView's or a RecyclerView's), else the most a row number can ask. */
  private static int rows(View v) {
    if (v instanceof AdapterView) return ((AdapterView<?>) v).getAdapter().getCount();
    if (v instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() != null) {
      return ((androidx.recyclerview.widget.RecyclerView) v).getAdapter().getItemCount();
    }
    return v instanceof androidx.recyclerview.widget.RecyclerView ? 0 : Integer.MAX_VALUE;
  }

  /** Lets the background tasks that a tap started end (up to 20 s), then serves what they asked. */
  private void finishTasks() throws Exception {
    java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
    for (int i = 0; i < 400 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && !screenStarted(); i++) {
      Thread.sleep(50);
      shadowOf(android.os.Looper.getMainLooper()).idle();
    }
    serve();
  }

  private String lastDialog;
  private android.widget.PopupWindow lastPopup;

  /** The dialog on show, if one is: it gets the window focus, as on a phone, and its texts are printed unless they are what it showed last. */
  private void showDialog() throws Exception {
    android.widget.PopupWindow p = popup();
    if (p == null) lastPopup = null;
    else if (p != lastPopup) {
      lastPopup = p;
      List<String> texts = new ArrayList<>();
      View list = firstList(p.getContentView());
      // a list's rows as its adapter makes them, laid out or not
      for (int i = 0; list != null && i < ((AdapterView<?>) list).getCount(); i++) {
        collect(((AdapterView<?>) list).getAdapter().getView(i, null, (AdapterView<?>) list), texts);
      }
      if (list == null) collect(p.getContentView(), texts);
      System.out.println("== popup:");
      for (String t : texts) System.out.println("   " + t);
    }
    Dialog d = ShadowDialog.getLatestDialog();
    if (d == null || !d.isShowing()) return;
    if (d != focused) {
      focused = d;
      d.getWindow().getDecorView().dispatchWindowFocusChanged(true);
      Thread.sleep(1000);
      settle();
    }
    List<String> texts = new ArrayList<>();
    collect(d.getWindow().getDecorView(), texts);
    if ((d.toString() + texts).equals(lastDialog)) return;
    lastDialog = d.toString() + texts;
    System.out.println("== dialog: " + d.getClass().getName());
    for (String t : texts) System.out.println("   " + t);
  }

  private Intent launchIntent() throws ClassNotFoundException {
    android.content.Context ctx = RuntimeEnvironment.getApplication();
    String screen = System.getProperty("screen", "");
    Intent intent;
    if (screen.isEmpty()) {
      Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setPackage(ctx.getPackageName());
      List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
      intent = new Intent(main).setClassName(ctx, found.get(0).activityInfo.name);
    } else {
      intent = new Intent(ctx, Class.forName(screen));
    }
    // -Dfragment=<class>: a fragment that no screen of the program hosts, in a plain host screen
    String fragment = System.getProperty("fragment", "");
    if (!fragment.isEmpty()) intent = new Intent(ctx, com.valtalix.mz.host.FragmentHost.class).putExtra("fragment", fragment);
    for (String kv : System.getProperty("extras", "").split(",")) {
      int eq = kv.indexOf('=');
      if (eq <= 0) continue;
      String k = kv.substring(0, eq), v = kv.substring(eq + 1);
      if (v.equals("true") || v.equals("false")) intent.putExtra(k, Boolean.parseBoolean(v));
      // "@string/name": the resource's id, as the program passes one
      else if (v.startsWith("@")) intent.putExtra(k, ctx.getResources().getIdentifier(v.substring(1), null, ctx.getPackageName()));
      else if (v.matches("-?\\d+")) intent.putExtra(k, Integer.parseInt(v));
      else intent.putExtra(k, v);
    }
    return intent;
  }

  /** A screen that a service started, created while the service held its work's results (see serve), yet to open. */
  private ActivityController<? extends Activity> made;

  @SuppressWarnings("unchecked")
  private static ActivityController<? extends Activity> created(Intent intent) throws Exception {
    return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).create();
  }

  private Screen open(Intent intent, int requestCode) throws Exception {
    // a shown screen gets the window focus, as on a phone
    ActivityController<? extends Activity> c = (made != null && made.getIntent() == intent ? made : created(intent))
        .start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);
    if (c == made) made = null;
    serve();
    show(c.get());
    return new Screen(c, intent, requestCode);
  }

  private String lastShown;

  /** Prints and saves the screen, unless it shows just what it showed last, and the dialog on show. */
  private void show(Activity activity) throws Exception {
    View root = activity.getWindow().getDecorView().getRootView();
    List<String> texts = new ArrayList<>();
    collect(root, texts);
    if (!(activity.getClass().getName() + texts).equals(lastShown)) {
      lastShown = activity.getClass().getName() + texts;
      System.out.println("== screen: " + activity.getClass().getName());
      for (String t : texts) System.out.println("   " + t);
      int w = 1080, h = 1920;
      root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
      root.layout(0, 0, w, h);
      Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      File png = new File(out, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
      try (FileOutputStream os = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
      }
      System.out.println("   [saved " + png + "]");
    }
    showDialog();
  }

  /** The view of that id that a user can see and tap (a hidden one of a fragment may share the id). */
  private static View shown(View v, int id) {
    if (v.getVisibility() != View.VISIBLE) return null;
    if (v.getId() == id) return v;
    if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
        View found = shown(((android.view.ViewGroup) v).getChildAt(i), id);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static void collect(View v, List<String> texts) {
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView) {
      CharSequence t = ((TextView) v).getText();
      if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
    } else if (v instanceof WebView) {
      texts.add("[web page " + shadowOf((WebView) v).getLastLoadedUrl() + "]");
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
    }
  }
}
