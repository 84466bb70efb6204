/*
 * Immutable settings list entry that holds an image resource id, a string resource id and a header
 * flag, all fixed in the constructor.
 */
package com.valtalix.mz.ui.model;

public class SettingsItem {

  private int mImgResId;
  private int mStringResId;
  private boolean mIsHeader;

  public SettingsItem(int imgResId, int stringResId, boolean isHeader) {
    mImgResId = imgResId;
    mStringResId = stringResId;
    mIsHeader = isHeader;
  }

  public boolean isHeader() {
    return mIsHeader;
  }

  public int getImgResId() {
    return mImgResId;
  }

  public int getStringResId() {
    return mStringResId;
  }
}
