// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.ThumbnailSet; not served).
package com.microsoft.graph.extensions;

public class ThumbnailSet {
  public Thumbnail large;
}
