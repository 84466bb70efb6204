package com.valtalix.mz;

import static com.valtalix.mz.Steps.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The program's start on this machine: Robolectric is the host. Launches the manifest's launcher
 * activity (or -Dscreen=<activity class> with -Dextras=key=value,...), lets the main looper run,
 * follows each activity that gets started, prints each screen's class and the texts it shows and
 * saves a PNG of it under target/screens/. -Dclicks=id,id,... taps those views (by id name; the one shown) in
 * order as they appear; "back" presses Back. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = com.valtalix.mz.host.WebViewStandIn.class)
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
  private final List<localcloud.LocalServer> oldClouds = new ArrayList<>();

  @org.junit.After
  public void stopCloud() {
    if (dropbox != null) dropbox.stop();
    for (localcloud.LocalServer s : oldClouds) s.stop();
  }

  /**
   * The oldest generation's cloud services: each a replacement server over a folder
   * "<service>-server" in the app's files folder, reached through its server settings (user
   * "me@local", password "secret"; AWS access key "AKIALOCAL"; an S3 bucket
   * "memoryzone-local-akia").
   */
  private void startOldClouds() throws Exception {
    File files = RuntimeEnvironment.getApplication().getFilesDir();
    serve(new localcloud.DropboxV1Server(new File(files, "dropboxv1-server")), "api.dropbox.com", "api-content.dropbox.com");
    serve(new localcloud.S3Server(new File(files, "s3-server"), "AKIALOCAL"), "s3.amazonaws.com");
    serve(new localcloud.WebDavServer(new File(files, "airstash-server")), "airstash.net");
    serve(new localcloud.BoxServer(new File(files, "box-v2-server"), "me@local", "secret"),
        "account.box.com", "api.box.com", "upload.box.com", "www.box.net");
    serve(new localcloud.SugarSyncServer(new File(files, "sugarsync-server"), "me@local", "secret"),
        "api.sugarsync.com", "provisioning-api.sugarsync.com");
    serve(new localcloud.PicasaServer(new File(files, "google-server"), "me@local", "secret"),
        "www.google.com", "docs.google.com", "picasaweb.google.com");
    serve(new localcloud.SkyDriveServer(new File(files, "skydrive-server")), "apis.live.net", "login.live.com");
    serve(new localcloud.FacebookServer(new File(files, "facebook-server")), "graph.facebook.com", "api.facebook.com");
  }

  private void serve(localcloud.LocalServer server, String... hosts) throws Exception {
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
    startOldClouds();
    // -Dcard=<folder>: a memory card is in, that folder standing for it
    if (!System.getProperty("card", "").isEmpty()) HostApp.insertSdCard(new File(System.getProperty("card")));
    Intent intent = launchIntent();
    Deque<String> clicks = new ArrayDeque<>();
    String clickList = System.getProperty("clicks", "");
    if (!clickList.isEmpty()) clicks.addAll(Arrays.asList(clickList.split(",")));

    Deque<Screen> stack = new ArrayDeque<>();
    stack.push(open(intent, -1));
    for (int step = 0; step < 40 && !stack.isEmpty(); step++) {
      Screen top = stack.peek();
      Activity activity = top.controller.get();
      settle();
      ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
      if (next != null && (next.intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
          && next.intent.getComponent().getClassName().equals(activity.getClass().getName())) {
        // a single-top start of the screen on top: it gets the intent
        top.controller.newIntent(next.intent);
        showDialog();
        settle();
        show(activity);
        continue;
      }
      if (next != null) {
        if (activity.isFinishing()) stack.pop();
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
        continue;
      }
      if (clicks.isEmpty()) break;
      String id = clicks.poll();
      if (id.equals("back")) {
        System.out.println("-- back");
        activity.onBackPressed();
      } else if (!tap(activity, id)) {
        continue;
      }
      settle();
      showDialog();
      if (!activity.isFinishing() && shadowOf(activity).peekNextStartedActivityForResult() == null) show(activity);
    }
    if (stack.isEmpty()) System.out.println("== the program closed");
  }

  /**
   * Taps a view by id name in the dialog on show, else on the screen: "id" taps it, "id=text"
   * types into it, "id#N" taps row N of that list, "id#N+" long-presses it, "#N" picks item N of
   * the dialog's list.
   */
  private static boolean tap(Activity activity, String id) {
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    if (id.startsWith("#") && dialog instanceof android.app.AlertDialog) {
      System.out.println("-- pick " + id);
      shadowOf((android.app.AlertDialog) dialog).clickOnItem(Integer.parseInt(id.substring(1)));
      return true;
    }
    String typed = id.contains("=") ? id.substring(id.indexOf('=') + 1) : null;
    if (typed != null) id = id.substring(0, id.indexOf('='));
    String name = id.contains("#") ? id.substring(0, id.indexOf('#')) : id;
    int res = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    View v = res == 0 ? null : shown(root, res);
    if (v == null) {
      System.out.println("-- no view '" + id + "' on this screen");
      return false;
    }
    if (typed != null) {
      System.out.println("-- type " + id);
      ((TextView) v).setText(typed);
      return true;
    }
    System.out.println("-- tap " + id);
    if (v instanceof android.widget.AdapterView && id.contains("#")) {
      android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
      int row = Integer.parseInt(id.substring(id.indexOf('#') + 1).replace("+", ""));
      View item = list.getAdapter().getView(row, null, list);
      if (id.endsWith("+")) list.getOnItemLongClickListener().onItemLongClick(list, item, row, row);
      else list.performItemClick(item, row, row);
    } else {
      v.performClick();
    }
    return true;
  }

  /** The texts of the dialog on show, if one is, after the background tasks it started. */
  private static void showDialog() {
    java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
    for (int i = 0; i < 400 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        break;
      }
      shadowOf(android.os.Looper.getMainLooper()).idle();
    }
    settle();
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    if (dialog == null || !dialog.isShowing()) return;
    System.out.println("== dialog");
    List<String> texts = new ArrayList<>();
    collect(dialog.getWindow().getDecorView(), texts);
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
    for (String kv : System.getProperty("extras", "").split(",")) {
      int eq = kv.indexOf('=');
      if (eq <= 0) continue;
      String k = kv.substring(0, eq), v = kv.substring(eq + 1);
      if (v.equals("true") || v.equals("false")) intent.putExtra(k, Boolean.parseBoolean(v));
      else if (v.matches("-?\\d+")) intent.putExtra(k, Integer.parseInt(v));
      else intent.putExtra(k, v);
    }
    return intent;
  }

  @SuppressWarnings("unchecked")
  private Screen open(Intent intent, int requestCode) throws Exception {
    Class<? extends Activity> cls =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    // a shown screen gets the window focus, as on a phone
    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
    settle();
    show(c.get());
    return new Screen(c, intent, requestCode);
  }

  private void show(Activity activity) throws Exception {
    View root = activity.getWindow().getDecorView().getRootView();
    System.out.println("== screen: " + activity.getClass().getName());
    List<String> texts = new ArrayList<>();
    collect(root, texts);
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
