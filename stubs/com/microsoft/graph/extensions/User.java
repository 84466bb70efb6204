// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.User; not served).
package com.microsoft.graph.extensions;

public class User {
  public String displayName;
  public String userPrincipalName;
  public ProfilePhoto photo;
}
