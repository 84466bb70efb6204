package com.valtalix.mz.clean;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for a mounted SD card, which Robolectric lacks: a removable volume in a folder of the
 * run, listed among the app's external files folders after the phone's own.
 * Use with @Config(shadows = SdCard.class) and SdCard.insert().
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class SdCard extends ShadowContextImpl {
  private static File root;

  /** Mounts an empty card of the given size in blocks of 4096 bytes and returns its root. */
  static File insert(int blocks) {
    root = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
    File files = new File(root, "Android/data/com.valtalix.mz/files");
    files.mkdirs();
    ShadowEnvironment.setExternalStorageRemovable(files, true);
    ShadowStatFs.registerStats(root, blocks, blocks, blocks);
    return root;
  }

  @Resetter
  public static void reset() {
    root = null;
  }

  @Implementation
  @Override
  protected File[] getExternalFilesDirs(String type) {
    File[] phone = super.getExternalFilesDirs(type);
    if (root == null) return phone;
    File[] dirs = Arrays.copyOf(phone, phone.length + 1);
    dirs[phone.length] = new File(root, "Android/data/com.valtalix.mz/files");
    return dirs;
  }
}
