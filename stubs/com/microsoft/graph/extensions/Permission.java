// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.Permission; not served).
package com.microsoft.graph.extensions;

public class Permission {
  public SharingLink link;
}
