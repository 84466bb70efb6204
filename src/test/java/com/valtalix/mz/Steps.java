package com.valtalix.mz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** What the tests of every area do: let the program run, wait for it, grant storage, read screens. */
public final class Steps {
  private Steps() {}

  /** Runs the main looper for two seconds. */
  public static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  /**
   * Whether the program's background tasks (AdvancedAsyncTask's pool) are all done, and what they
   * posted to the main looper has run (it may start the next task of a chain).
   */
  public static boolean tasksDone() {
    ThreadPoolExecutor tasks = (ThreadPoolExecutor) AdvancedAsyncTask.getThreadPoolExecutor();
    return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
  }

  /** Runs the main looper for 2 s, then until the program's background tasks are done (up to 5 s). */
  public static void settle() {
    idle();
    for (int i = 0; i < 200 && !tasksDone(); i++) {
      try {
        Thread.sleep(25);
      } catch (InterruptedException e) {
        break;
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper, letting background tasks post back, until done or 20 s. */
  public static void waitFor(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 20_000;
    do {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      if (done.getAsBoolean()) return;
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    } while (System.currentTimeMillis() < end);
    throw new AssertionError("timed out");
  }

  /** The user has given the program all-files access, which it asks for before listing storage. */
  public static void grantAllFilesAccess() {
    Context app = BaseApp.getAppContext();
    shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
    shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
        AppOpsManager.MODE_ALLOWED);
  }

  /** Taps the button of the dialog on show that has it. */
  public static void tapInDialog(FragmentActivity activity, int id) {
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
      if (d != null && d.isShowing() && d.findViewById(id) != null) {
        d.findViewById(id).performClick();
        idle();
        return;
      }
    }
    throw new AssertionError("no dialog with that button");
  }

  /** The texts shown in the view and its children, each followed by '|'. */
  public static String texts(View v) {
    StringBuilder sb = new StringBuilder();
    if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
    }
    return sb.toString();
  }

  public static String texts(Activity a) {
    return texts(a.getWindow().getDecorView());
  }

  /** The texts a view draws itself (a progress ring its amount), each followed by '|', as the host's canvas records them. */
  public static String drawnTexts(View v) {
    v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    android.graphics.Canvas canvas = new android.graphics.Canvas();
    v.draw(canvas);
    org.robolectric.shadows.ShadowCanvas drawn = shadowOf(canvas);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < drawn.getTextHistoryCount(); i++) sb.append(drawn.getDrawnTextEvent(i).text).append('|');
    return sb.toString();
  }
}
