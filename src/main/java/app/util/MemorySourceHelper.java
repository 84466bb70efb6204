/*
 * Static lookup tables from file categories and storage locations to string and drawable resource
 * ids, each one a switch over the enum. The name tables fall back to a catch-all string. The two
 * icon tables return -1 for cases they do not list, so a caller has to test for it, as
 * FileIconProvider.getIconResource does. A null enum argument throws NullPointerException in any
 * of the switches.
 */
package app.util;

import com.valtalix.mz.R;

import model.FileCategory;
import model.StorageLocation;

public class MemorySourceHelper {

  /**
   * FOLDER has no case here, so it falls to the "all" list string along with any other unlisted
   * category.
   */
  public static int getCategoryNameResId(FileCategory fileCategory) {
    switch (fileCategory) {
      case IMAGE:
        return R.string.photos;
      case VIDEO:
        return R.string.videos;
      case DOCUMENTS:
        return R.string.list_document_files;
      case ZIP:
        return R.string.list_zip_files;
      case AUDIO:
        return R.string.list_audio_files;
      case APPS:
        return R.string.list_apps;
      case MISC:
        return R.string.list_miscellaneous_files;
      default:
        return R.string.list_all;
    }
  }

  /**
   * Every one of these eight categories has an icon; only values outside them return -1.
   */
  public static int getCategoryIconResId(FileCategory category) {
    switch (category) {
      case APPS:
        return R.drawable.apps;
      case IMAGE:
        return R.drawable.photo;
      case VIDEO:
        return R.drawable.video;
      case AUDIO:
        return R.drawable.music;
      case DOCUMENTS:
        return R.drawable.doc;
      case ZIP:
        return R.drawable.zip;
      case FOLDER:
        return R.drawable.folder;
      case MISC:
        return R.drawable.misc;
      default:
        return -1;
    }
  }

  /**
   * Differs from getStorageShortNameResId only for FENNEDEX, which has a short label there.
   */
  public static int getStorageNameResId(StorageLocation location) {
    // INTERNAL and any unlisted location read as str_my_phone. FileIconProvider has an instance
    // method with the same name that returns longer strings, so the class matters at each call
    // site.
    switch (location) {
      case SDCARD:
        return R.string.str_sd_card;
      case FENNEDEX:
        return R.string.dual_drive_storage_name;
      case BOX:
        return R.string.str_box;
      case DROPBOX:
        return R.string.str_dropbox;
      case ONEDRIVE:
        return R.string.str_one_drive;
      default:
        return R.string.str_my_phone;
    }
  }

  /**
   * Forwards to FileIconProvider's small storage icon, just as getTitleRes below forwards to this
   * class's getStorageNameResId.
   */
  public static int getIconRes(StorageLocation location) {
    return FileIconProvider.getInstance().getStorageIconResId(location);
  }

  public static int getTitleRes(StorageLocation location) {
    return getStorageNameResId(location);
  }

  public static int getStorageShortNameResId(StorageLocation location) {
    switch (location) {
      case SDCARD:
        return R.string.str_sd_card;
      case FENNEDEX:
        return R.string.str_short_dual_drive;
      case BOX:
        return R.string.str_box;
      case DROPBOX:
        return R.string.str_dropbox;
      case ONEDRIVE:
        return R.string.str_one_drive;
      default:
        return R.string.str_my_phone;
    }
  }

  /**
   * Unlike the other storage tables, INTERNAL has its own case here, and the default is -1 instead
   * of a phone resource. BOX, DROPBOX and ONEDRIVE reuse the drawables that
   * FileIconProvider.getStorageLocationIconResId returns, not large white ones.
   */
  public static int getStorageLargeIconResId(StorageLocation location) {
    switch (location) {
      case INTERNAL:
        return R.drawable.phone_white_large;
      case SDCARD:
        return R.drawable.sd_card_white_large;
      case FENNEDEX:
        return R.drawable.dual_drive_white_large;
      case BOX:
        return R.drawable.storage_location_box;
      case DROPBOX:
        return R.drawable.storage_location_dropbox;
      case ONEDRIVE:
        return R.drawable.storage_location_one_drive;
      default:
        return -1;
    }
  }
}
