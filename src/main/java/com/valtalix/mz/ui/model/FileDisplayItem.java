/*
 * Pairs a file's metadata with a rounded drawable used to display it, and both can be replaced
 * through setters. The constructor stores both references as given without checks, so either
 * getter returns null if null was passed.
 */
package com.valtalix.mz.ui.model;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.valtalix.mz.backend.interfaces.IFileMetadata;

public class FileDisplayItem {

  private IFileMetadata mFileMetadata;
  private RoundedDrawable mRoundedDrawable;

  public FileDisplayItem(IFileMetadata IFileMetadata, RoundedDrawable roundedDrawable) {
    this.mFileMetadata = IFileMetadata;
    this.mRoundedDrawable = roundedDrawable;
  }

  public IFileMetadata getFileMetadata() {
    return mFileMetadata;
  }

  public void setFileMetadata(IFileMetadata mFileMetadata) {
    this.mFileMetadata = mFileMetadata;
  }

  public RoundedDrawable getRoundedDrawable() {
    return mRoundedDrawable;
  }

  public void setRoundedDrawable(RoundedDrawable mRoundedDrawable) {
    this.mRoundedDrawable = mRoundedDrawable;
  }
}
