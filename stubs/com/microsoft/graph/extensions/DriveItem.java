// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItem; not served).
package com.microsoft.graph.extensions;

import java.util.Calendar;

public class DriveItem {
  public String id;
  public String name;
  public Long size;
  public Calendar createdDateTime;
  public Calendar lastModifiedDateTime;
  public Folder folder;
  public ItemReference parentReference;
  public ThumbnailSetCollectionPage thumbnails;
}
