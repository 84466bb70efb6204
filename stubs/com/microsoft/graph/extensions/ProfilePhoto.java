// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.ProfilePhoto; not served).
package com.microsoft.graph.extensions;

public class ProfilePhoto {
  public String id;
}
