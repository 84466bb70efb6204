// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.SharingLink; not served).
package com.microsoft.graph.extensions;

public class SharingLink {
  public String webUrl;
}
