// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.UserRequest; not served): works on the local OneDrive folder (LocalDrive).
package com.microsoft.graph.extensions;

public class UserRequest {
  UserRequest() {}

  /** The signed-in user; the first sign-in on this machine makes the user's drive. */
  public User get() {
    LocalDrive.root().mkdirs();
    User user = new User();
    user.displayName = "Local User";
    user.userPrincipalName = "user@localhost";
    return user;
  }
}
