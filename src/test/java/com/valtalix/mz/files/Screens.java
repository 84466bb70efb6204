package com.valtalix.mz.files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.R;
import com.valtalix.mz.Steps;
import com.valtalix.mz.appui.activity.DrawerActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the program's screens as a user does, for the file tests. */
public final class Screens {
  private Screens() {
  }

  public static File storage() {
    return Environment.getExternalStorageDirectory();
  }

  public static File file(String path, String text) throws IOException {
    File f = new File(storage(), path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes());
    return f;
  }

  public static void idle() {
    Steps.idle();
  }

  /** Lets the main looper and the program's background tasks run until the condition holds. */
  public static void waitUntil(BooleanSupplier condition) {
    for (int i = 0; i < 300; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      if (condition.getAsBoolean()) return;
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  private static org.robolectric.android.controller.ActivityController<DrawerActivity> drawerScreen;

  /** Opens the drawer as the splash does and taps My Files in the bottom bar. */
  public static DrawerActivity myFiles() {
    drawerScreen = Robolectric.buildActivity(DrawerActivity.class,
        new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DrawerActivity.class)).setup();
    DrawerActivity drawer = drawerScreen.get();
    idle();
    drawer.findViewById(R.id.action_files).performClick();
    idle();
    return drawer;
  }

  /** Comes back to the drawer opened last, as Back from the screens over it does: it stops and starts again. */
  public static DrawerActivity backToDrawer() {
    drawerScreen.pause().stop().restart().resume();
    idle();
    return drawerScreen.get();
  }

  /** Starts the activity that the given one started last, as the system would. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T next(Activity from, Class<T> expected) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    T a = Robolectric.buildActivity(expected, intent).setup().get();
    idle();
    return a;
  }

  public static String texts(View v) {
    List<String> out = new ArrayList<>();
    if (v == null) return "";
    collect(v, out);
    return String.join("|", out);
  }

  private static void collect(View v, List<String> out) {
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView) {
      CharSequence t = ((TextView) v).getText();
      if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
    }
  }

  public static RecyclerView findList(View v) {
    if (v instanceof RecyclerView) return (RecyclerView) v;
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        RecyclerView r = findList(g.getChildAt(i));
        if (r != null) return r;
      }
    }
    return null;
  }

  /** Opens the Phone storage from My Files and then the folder path, one tap per folder. */
  public static com.valtalix.mz.appui.activity.FolderContentActivity openFolder(String... path) {
    DrawerActivity drawer = myFiles();
    tapRow(drawer.findViewById(R.id.gridLayout), "Phone");
    com.valtalix.mz.appui.activity.FolderContentActivity folder =
        next(drawer, com.valtalix.mz.appui.activity.FolderContentActivity.class);
    for (String name : path) {
      waitUntil(() -> texts(list(folder)).contains(name));
      tapRow(list(folder), name);
    }
    waitUntil(() -> list(folder) != null && list(folder).getAdapter() != null);
    return folder;
  }

  public static RecyclerView list(Activity a) {
    return findList(a.findViewById(R.id.fragmentContainer));
  }

  /** Taps the row's more button and then the action of that label in the sheet that opens. */
  public static void moreAction(RecyclerView list, String row, String action) {
    View r = row(list, row);
    r.findViewById(R.id.imgActionMore).performClick();
    idle();
    android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    if (action.equals("Info")) {
      sheet.findViewById(R.id.imgInfo).performClick();
    } else {
      tapRow(sheet.findViewById(R.id.lvFileActionsMore), action);
    }
    idle();
  }

  /** Types into the open name dialog and taps its OK button. */
  public static void typeName(androidx.fragment.app.FragmentActivity a, String name) {
    for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
      if (f instanceof com.valtalix.mz.appui.dialog.TextInputFileActionDialog && f.isAdded()) {
        android.app.Dialog d = ((androidx.fragment.app.DialogFragment) f).getDialog();
        ((TextView) d.findViewById(R.id.etDialogInput)).setText(name);
        d.findViewById(R.id.btnOk).performClick();
        idle();
        return;
      }
    }
    throw new AssertionError("no name dialog open");
  }

  public static View row(RecyclerView list, String text) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 5000);
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      for (String t : texts(row).split("\\|")) {
        if (t.equals(text)) return row;
      }
    }
    throw new AssertionError("no row '" + text + "' in " + texts(list));
  }

  /**
   * Runs the FileTransferActivity the screen started and the FileTransferService it starts and
   * binds, as the system would, until the transfer screen shows its Done button.
   */
  public static com.valtalix.mz.appui.activity.FileTransferActivity transfer(Activity from) {
    android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
    android.content.ComponentName name =
        new android.content.ComponentName(app, com.valtalix.mz.appui.service.FileTransferService.class);
    // the binding is handed over below, once the started service has run its start command
    shadowOf(app).declareComponentUnbindable(name);
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(com.valtalix.mz.appui.activity.FileTransferActivity.class.getName(),
        intent.getComponent().getClassName());
    transferScreen = Robolectric.buildActivity(
        com.valtalix.mz.appui.activity.FileTransferActivity.class, intent).setup();
    com.valtalix.mz.appui.activity.FileTransferActivity screen = transferScreen.get();
    org.robolectric.android.controller.ServiceController<com.valtalix.mz.appui.service.FileTransferService> service =
        Robolectric.buildService(com.valtalix.mz.appui.service.FileTransferService.class,
            shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
    transferService = service;
    try {
      java.lang.reflect.Field f = screen.getClass().getDeclaredField("serviceConnection");
      f.setAccessible(true);
      ((android.content.ServiceConnection) f.get(screen)).onServiceConnected(name, service.get().onBind(intent));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    idle();
    return screen;
  }

  private static org.robolectric.android.controller.ServiceController<?> transferService;
  /** The transfer screen last opened by transfer(), to turn it as a rotation does. */
  public static org.robolectric.android.controller.ActivityController<com.valtalix.mz.appui.activity.FileTransferActivity> transferScreen;

  /** Stops the transfer service as the system does when its screen has gone. */
  public static void endTransfer() {
    if (transferService != null) transferService.destroy();
    transferService = null;
  }

  /** A view of the activity's own layout, outside the list fragment that may reuse its id. */
  public static View own(Activity a, int id) {
    return own(a.getWindow().getDecorView(), id);
  }

  private static View own(View v, int id) {
    if (v.getId() == id) return v;
    if (v.getId() == R.id.fragmentContainer || !(v instanceof ViewGroup)) return null;
    ViewGroup g = (ViewGroup) v;
    for (int i = 0; i < g.getChildCount(); i++) {
      View found = own(g.getChildAt(i), id);
      if (found != null) return found;
    }
    return null;
  }

  /** Taps the view as a finger does: a touch down and up at its centre, which its children may take. */
  public static void tap(View v) {
    org.junit.Assert.assertTrue("not shown", v.isShown());
    long t = android.os.SystemClock.uptimeMillis();
    for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
      v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }
    idle();
  }

  /** Taps the row of a list that shows the text. */
  public static void tapRow(RecyclerView list, String text) {
    tap(row(list, text));
  }
}
