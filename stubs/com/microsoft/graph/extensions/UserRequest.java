// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.UserRequest; not served).
package com.microsoft.graph.extensions;

public class UserRequest {
  UserRequest() {}

  public User get() {
    throw Unavailable.error();
  }
}
