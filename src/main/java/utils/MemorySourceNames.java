package utils;

import app.util.MemorySourceHelper;

import model.StorageLocation;

/**
 * Display names of the storage locations.
 */
public class MemorySourceNames {

  private static MemorySourceNames instance;

  public static synchronized MemorySourceNames getInstance() {
    if (instance == null) {
      instance = new MemorySourceNames();
    }
    return instance;
  }

  /**
   * @return the string resource naming the location, e.g. "SD card" for SDCARD
   */
  public int getNameRes(StorageLocation location) {
    return MemorySourceHelper.getStorageNameResId(location);
  }
}
