// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.Drive; not served).
package com.microsoft.graph.extensions;

public class Drive {
  public Quota quota;
}
