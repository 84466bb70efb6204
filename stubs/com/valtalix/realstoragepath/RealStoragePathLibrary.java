// Stand-in for the maker's storage-path library com.valtalix.realstoragepath (not served), written
// from its callers.
package com.valtalix.realstoragepath;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.valtalix.mz.BaseApp;

/**
 * The maker's storage-path library (not served), written from its callers: the roots of the
 * phone's own storage and of the micro SD card ("" without a card), as found when it is made, and
 * their sizes in bytes.
 */
public class RealStoragePathLibrary {
  private final String inbuiltStoragePath;
  private final String microSDStoragePath;

  public RealStoragePathLibrary(Context context) {
    inbuiltStoragePath = BaseApp.getInstance().getComponent().getInternalStoragePath();
    microSDStoragePath = BaseApp.getInstance().getComponent().getExternalStoragePath();
  }

  public String getInbuiltStoragePath() {
    return inbuiltStoragePath;
  }

  public String getMicroSDStoragePath() {
    return microSDStoragePath;
  }

  public boolean isMicroSDAvailable() {
    return !TextUtils.isEmpty(microSDStoragePath);
  }

  public long getInbuiltStorageTotalSpace() {
    return totalSpace(inbuiltStoragePath);
  }

  public long getInbuiltStorageUsedSpace() {
    return totalSpace(inbuiltStoragePath) - freeSpace(inbuiltStoragePath);
  }

  public long getMicroSDStorageTotalSpace() {
    return totalSpace(microSDStoragePath);
  }

  public long getMicroSDStorageUsedSpace() {
    return totalSpace(microSDStoragePath) - freeSpace(microSDStoragePath);
  }

  private static long totalSpace(String path) {
    return TextUtils.isEmpty(path) ? 0 : new StatFs(path).getTotalBytes();
  }

  private static long freeSpace(String path) {
    return TextUtils.isEmpty(path) ? 0 : new StatFs(path).getAvailableBytes();
  }
}
