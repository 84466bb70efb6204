// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.Thumbnail; not served).
package com.microsoft.graph.extensions;

public class Thumbnail {
  public String url;
}
