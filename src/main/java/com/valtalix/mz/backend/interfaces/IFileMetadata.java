/*
 * Describes one file as the backend sees it: a Uri id, name, size, timestamps as longs, location
 * and coordinates with a flag for whether GPS data exists, type and external id. It is
 * serializable, comparable with other metadata and usable as a tree node key.
 */
package com.valtalix.mz.backend.interfaces;

import android.net.Uri;

import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.utils.IGenericTreeNodeKey;

import java.io.Serializable;

public interface IFileMetadata extends Serializable, Comparable<IFileMetadata>, IGenericTreeNodeKey {
  /* ID */
  public Uri getUri();

  /* Name */
  public String getName();

  /*Size*/
  public long getSize();

  /*Creation Date*/
  public long getCreatedDate();

  /*Modified Date*/
  public long getModifiedDate();

  /*Opened Date*/
  public long getOpenedDate();

  public String getLocation();

  /*Favorite*/
  public boolean isFavorite();

  public boolean isGoogleDoc();

  public double getLatitude();

  public double getLongitude();

  public boolean isGPSInfoExists();

  public FileType getType();

  public String getExternalId();
}
