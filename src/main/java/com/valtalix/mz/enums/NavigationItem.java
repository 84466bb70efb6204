/*
 * Navigation menu entries, each with a fixed integer code, so an entry can be stored or passed as
 * a plain int and rebuilt later.
 */
package com.valtalix.mz.enums;

public enum NavigationItem {
  MY_MEMORY_ZONE(0),
  INTERNAL_STORAGE(1),
  MICRO_SDCARD(2),
  USB_DRIVE(3),
  CLOUD_STORAGE(4),
  FAVORITES(5),
  STORAGE_USAGE(6),
  BACKUP_RESTORE(7),
  SETTINGS(8),
  HELP(9),
  PROVIDE_FEEDBACK(10),
  REVIEW_APP(11),
  EULA(12);

  /**
   * The codes 0 to 12 here follow declaration order, but fromInt reads only this explicit mapping.
   */
  private int mValue;

  NavigationItem(int value) {
    mValue = value;
  }

  public int getValue() {
    return mValue;
  }

  /**
   * Codes 0 to 12 return the entry declared with that value. Any other code, such as -1 or 13,
   * returns null instead of throwing. A new constant also needs its own case here, or its code
   * maps to null.
   */
  public static NavigationItem fromInt(int value) {
    NavigationItem menu;
    switch (value) {
      case 0:
        menu = MY_MEMORY_ZONE;
        break;

      case 1:
        menu = INTERNAL_STORAGE;
        break;

      case 2:
        menu = MICRO_SDCARD;
        break;

      case 3:
        menu = USB_DRIVE;
        break;

      case 4:
        menu = CLOUD_STORAGE;
        break;

      case 5:
        menu = FAVORITES;
        break;

      case 6:
        menu = STORAGE_USAGE;
        break;

      case 7:
        menu = BACKUP_RESTORE;
        break;

      case 8:
        menu = SETTINGS;
        break;

      case 9:
        menu = HELP;
        break;

      case 10:
        menu = PROVIDE_FEEDBACK;
        break;

      case 11:
        menu = REVIEW_APP;
        break;

      case 12:
        menu = EULA;
        break;

      default:
        menu = null;
        break;
    }

    return menu;
  }
}
