// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.Quota; not served).
package com.microsoft.graph.extensions;

public class Quota {
  public Long total;
  public Long used;
}
