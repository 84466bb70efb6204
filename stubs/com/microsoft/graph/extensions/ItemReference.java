// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.ItemReference; not served).
package com.microsoft.graph.extensions;

public class ItemReference {
  public String id;
  public String path;
}
