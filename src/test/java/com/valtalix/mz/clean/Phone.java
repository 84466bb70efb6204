package com.valtalix.mz.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtalix.mz.HostApp;
import com.valtalix.mz.Steps;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the cleaning tests do on the emulated phone: make files, wait, follow and read screens. */
final class Phone {
  private Phone() {}

  static File write(File f, int bytes) throws IOException {
    f.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(new byte[bytes]);
    }
    return f;
  }

  /** Inserts an empty SD card (the host's) of the given size in blocks of 4096 bytes; returns its root. */
  static File insertSdCard(int blocks) {
    File root = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
    HostApp.insertSdCard(root);
    ShadowStatFs.registerStats(root, blocks, blocks, blocks);
    return root;
  }

  static void waitFor(BooleanSupplier done) {
    Steps.waitFor(done);
  }

  static void idle() {
    Steps.idle();
  }

  @SuppressWarnings("unchecked")
  static <T extends Activity> T open(Intent intent) {
    try {
      Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
      T activity = Robolectric.buildActivity(cls, intent).setup().get();
      idle();
      return activity;
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Opens the screen that the given one started last. */
  static <T extends Activity> T next(Activity from) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    if (intent == null) throw new AssertionError("no screen started by " + from);
    return open(intent);
  }

  static ShadowActivity.IntentForResult nextForResult(Activity from) {
    return shadowOf(from).getNextStartedActivityForResult();
  }

  /** Lays out a list as on a tall screen so each of its rows is bound. */
  static RecyclerView rows(Activity activity, int id) {
    RecyclerView rv = activity.findViewById(id);
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
    rv.layout(0, 0, 1080, 8000);
    return rv;
  }

  static View row(RecyclerView rv, int position) {
    return rv.findViewHolderForAdapterPosition(position).itemView;
  }

  /** The texts of the visible text views, also of views not on show yet (unlike Steps.texts). */
  static String texts(View v) {
    StringBuilder sb = new StringBuilder();
    if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
      sb.append(((TextView) v).getText()).append('|');
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        sb.append(texts(((ViewGroup) v).getChildAt(i)));
      }
    }
    return sb.toString();
  }

  static String texts(Activity a) {
    return texts(a.getWindow().getDecorView());
  }
}
