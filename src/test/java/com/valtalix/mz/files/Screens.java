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
final class Screens {
  private Screens() {
  }

  static File storage() {
    return Environment.getExternalStorageDirectory();
  }

  static File file(String path, String text) throws IOException {
    File f = new File(storage(), path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes());
    return f;
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  /** Lets the main looper and the program's background tasks run until the condition holds. */
  static void waitUntil(BooleanSupplier condition) {
    for (int i = 0; i < 100; i++) {
      idle();
      if (condition.getAsBoolean()) return;
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    idle();
  }

  /** The user has given the program all-files access, which it asks for before listing storage. */
  static void grantAllFilesAccess() {
    android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
    int uid = app.getApplicationInfo().uid;
    // Environment's all-files check reads the user's first storage volume, which the host leaves unset
    org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated");
    shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
        android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(),
        android.app.AppOpsManager.MODE_ALLOWED);
  }

  /** Opens the drawer as the splash does and taps My Files in the bottom bar. */
  static DrawerActivity myFiles() {
    grantAllFilesAccess();
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class,
        new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DrawerActivity.class)).setup().get();
    idle();
    drawer.findViewById(R.id.action_files).performClick();
    idle();
    return drawer;
  }

  /** Starts the activity that the given one started last, as the system would. */
  @SuppressWarnings("unchecked")
  static <T extends Activity> T next(Activity from, Class<T> expected) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    T a = Robolectric.buildActivity(expected, intent).setup().get();
    idle();
    return a;
  }

  static String texts(View v) {
    List<String> out = new ArrayList<>();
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

  static RecyclerView findList(View v) {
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

  /** Taps the row of a list that shows the text. */
  static void tapRow(RecyclerView list, String text) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 5000);
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (texts(row).contains(text)) {
        row.performClick();
        idle();
        return;
      }
    }
    throw new AssertionError("no row '" + text + "' in " + texts(list));
  }
}
