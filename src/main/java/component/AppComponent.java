package component;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.valtalix.mz.BaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.storage2.StorageVolume2;

/**
 * Finds the storage volumes of the device: the phone's own storage, a micro SD card and a USB
 * dual drive. Volumes are read again on every call, so cards and drives mounted later are seen.
 */
public class AppComponent {

  private final BaseApp app;

  public AppComponent(BaseApp app) {
    this.app = app;
  }

  /**
   * Path of the phone's own shared storage, e.g. "/storage/emulated/0".
   */
  public String getInternalStoragePath() {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  public String getInternalRootPath() {
    return getInternalStoragePath();
  }

  /**
   * Root path of the micro SD card, e.g. "/storage/ABCD-1234", or "" without a card.
   */
  public String getExternalStoragePath() {
    StorageVolume2 volume = getSdCardVolume();
    return volume != null && volume.getPath() != null ? volume.getPath() : "";
  }

  /**
   * Root of the "external" (micro SD) storage: the same as getExternalStoragePath.
   */
  public String getRootPath() {
    return getExternalStoragePath();
  }

  public String getExternalRootPath() {
    return getExternalStoragePath();
  }

  /**
   * The micro SD root as a path string; its last segment is the volume id that the card's tree
   * uri names.
   */
  public String getTreeUri() {
    return getExternalStoragePath();
  }

  /**
   * The primary volume, which holds the phone's own storage.
   */
  public StorageVolume2 getDefaultVolume() {
    List<StorageVolume2> volumes = listVolumes();
    return volumes.isEmpty() ? null : volumes.get(0);
  }

  /**
   * The mounted USB drive, or null when none is mounted.
   */
  public StorageVolume2 getFenneDexVolume() {
    List<StorageVolume2> volumes = listVolumes();
    for (int i = 1; i < volumes.size(); i++) {
      if (isUsb(volumes.get(i))) return volumes.get(i);
    }
    return null;
  }

  private StorageVolume2 getSdCardVolume() {
    List<StorageVolume2> volumes = listVolumes();
    for (int i = 1; i < volumes.size(); i++) {
      if (!isUsb(volumes.get(i))) return volumes.get(i);
    }
    return null;
  }

  private boolean isUsb(StorageVolume2 volume) {
    return volume.getLabel() != null && volume.getLabel().toUpperCase().contains("USB");
  }

  /**
   * One entry per mounted volume that has an app-specific folder, the primary volume first.
   * The volume root is the part of that folder's path before "/Android/".
   */
  private List<StorageVolume2> listVolumes() {
    List<StorageVolume2> volumes = new ArrayList<>();
    StorageManager storageManager = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
    for (File dir : app.getExternalFilesDirs(null)) {
      if (dir == null) continue;
      String dirPath = dir.getAbsolutePath();
      int end = dirPath.indexOf(File.separator + "Android" + File.separator);
      String path = end > 0 ? dirPath.substring(0, end) : dirPath;
      StorageVolume volume = null;
      String uuid = null;
      String label = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && storageManager != null) {
        volume = storageManager.getStorageVolume(dir);
        if (volume != null) {
          uuid = volume.getUuid();
          label = volume.getDescription(app);
        }
      }
      volumes.add(new StorageVolume2(volume, uuid, path, label));
    }
    return volumes;
  }
}
