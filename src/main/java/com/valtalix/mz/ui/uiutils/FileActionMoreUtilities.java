/*
 * Sizes an action pop-up by item count: one item gets 60, otherwise 40 each, so three items give
 * 120.
 */
package com.valtalix.mz.ui.uiutils;

public class FileActionMoreUtilities {
  public static final int itemHeight = 40;
  public static final int itemHeightForOneItem = 60;

  public static int getPopUpHeight(int actionMoreItemsSize) {
    return (actionMoreItemsSize == 1) ? itemHeightForOneItem : itemHeight * actionMoreItemsSize;
  }
}
