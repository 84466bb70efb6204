// Stand-in for a mounted SD card (no card in the host): Robolectric's context reports one storage
// volume only; this adds a removable second volume, a real folder of the test's temp storage (StatFs tells
// the size of the disk it is on), to getExternalFilesDirs, the way a phone with a card in it lists its volumes.
package com.valtalix.mz.backup;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class SdCardVolume extends ShadowContextImpl {
  private static File card;

  /** Puts a card in: its root folder, empty. */
  public static File insert() {
    File root = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
    root.mkdirs();
    int block = ShadowStatFs.BLOCK_SIZE;
    ShadowStatFs.registerStats(root, (int) (root.getTotalSpace() / block),
        (int) (root.getFreeSpace() / block), (int) (root.getUsableSpace() / block));
    card = root;
    return root;
  }

  @Implementation
  @Override
  protected File[] getExternalFilesDirs(String type) {
    File own = super.getExternalFilesDirs(type)[0];
    if (card == null) return new File[] {own};
    File onCard = new File(card, "Android/data/com.valtalix.mz/files" + (type == null ? "" : "/" + type));
    onCard.mkdirs();
    ShadowEnvironment.setExternalStorageRemovable(onCard, true);
    return new File[] {own, onCard};
  }

  @Resetter
  public static void reset() {
    card = null;
    ShadowContextImpl.reset();
  }
}
