/*
 * Maps storage locations and file items to drawable and string resource ids for display. Three
 * enum switches do the work: one for the small storage icon, one for the location-screen icon and
 * one for the full storage name. Each switch falls back to the internal-phone resource for any
 * location it does not list. File items go through MemorySourceHelper's category icon table. The
 * remaining methods only forward to these lookups under other names, so changing a mapping means
 * editing a switch, not the aliases.
 */
package app.util;

import com.valtalix.mz.R;

import album.FileItem;
import model.StorageLocation;

public class FileIconProvider {

  private static FileIconProvider instance;

  public static FileIconProvider getInstance() {
    if (instance == null) instance = new FileIconProvider();
    return instance;
  }

  /**
   * INTERNAL and any other unlisted location take the default phone icon; a null location makes
   * the enum switch throw NullPointerException.
   */
  public int getStorageIconResId(StorageLocation location) {
    switch (location) {
      case SDCARD:
        return R.drawable.micro_sd;
      case FENNEDEX:
        return R.drawable.sandisk_fennedex;
      case BOX:
        return R.drawable.storage_box;
      case DROPBOX:
        return R.drawable.dropbox;
      case ONEDRIVE:
        return R.drawable.one_drive;
      default:
        return R.drawable.storage_phone;
    }
  }

  /**
   * Location-screen variant of the storage icon, with the same cases and the same internal-storage
   * fallback as getStorageIconResId.
   */
  public int getStorageLocationIconResId(StorageLocation location) {
    switch (location) {
      case SDCARD:
        return R.drawable.storage_location_sdcard;
      case FENNEDEX:
        return R.drawable.storage_location_dual_drive;
      case BOX:
        return R.drawable.storage_location_box;
      case DROPBOX:
        return R.drawable.storage_location_dropbox;
      case ONEDRIVE:
        return R.drawable.storage_location_one_drive;
      default:
        return R.drawable.storage_location_internal;
    }
  }

  /**
   * Full display name; MemorySourceHelper.getStorageNameResId maps the same locations to a
   * different, shorter set of strings.
   */
  public int getStorageNameResId(StorageLocation location) {
    switch (location) {
      case SDCARD:
        return R.string.external_storage_name;
      case FENNEDEX:
        return R.string.dual_drive_storage_name;
      case BOX:
        return R.string.box_storage_name;
      case DROPBOX:
        return R.string.dropbox_storage_name;
      case ONEDRIVE:
        return R.string.one_drive_storage_name;
      default:
        return R.string.internal_storage_name;
    }
  }

  /**
   * Icon of the item's file category; a category without its own icon gets the misc icon.
   */
  public int getIconResource(FileItem item) {
    // MemorySourceHelper answers -1 from its default branch, so that sentinel is tested here
    // rather than being returned as a resource id.
    int iconResId = MemorySourceHelper.getCategoryIconResId(item.getType());
    return iconResId != -1 ? iconResId : R.drawable.misc;
  }

  /**
   * The StorageLocation overload gives the small storage icon, while the FileItem overload above
   * gives a category icon.
   */
  public int getIconResource(StorageLocation location) {
    return getStorageIconResId(location);
  }

  /**
   * getIconResId, getIconRes and getIcon all return getIconResource(item) unchanged.
   */
  public int getIconResId(FileItem item) {
    return getIconResource(item);
  }

  public int getIconRes(FileItem item) {
    return getIconResource(item);
  }

  public int getIcon(FileItem item) {
    return getIconResource(item);
  }

  /**
   * getFileIcon, getStorageIcon and getDrawableRes all return the small storage icon, not the
   * location-screen icon.
   */
  public int getFileIcon(StorageLocation location) {
    return getStorageIconResId(location);
  }

  public int getStorageIcon(StorageLocation location) {
    return getStorageIconResId(location);
  }

  public int getDrawableRes(StorageLocation location) {
    return getStorageIconResId(location);
  }

  /**
   * This and the seven methods below all return getStorageNameResId, the full name; none of them
   * returns the short names held in MemorySourceHelper.
   */
  public int getTitleResId(StorageLocation location) {
    return getStorageNameResId(location);
  }

  public int getTitle(StorageLocation location) {
    return getStorageNameResId(location);
  }

  public int getStorageNameRes(StorageLocation location) {
    return getStorageNameResId(location);
  }

  public int getNameResId(StorageLocation location) {
    return getStorageNameResId(location);
  }

  public int getMemorySourceName(StorageLocation location) {
    return getStorageNameResId(location);
  }

  public int getLabel(StorageLocation location) {
    return getStorageNameResId(location);
  }

  public int getLabelRes(StorageLocation location) {
    return getStorageNameResId(location);
  }

  public int getLabelResource(StorageLocation location) {
    return getStorageNameResId(location);
  }
}
