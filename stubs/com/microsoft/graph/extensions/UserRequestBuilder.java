// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.UserRequestBuilder; not served).
package com.microsoft.graph.extensions;

public class UserRequestBuilder {
  private final IGraphServiceClient client;

  UserRequestBuilder(IGraphServiceClient client) {
    this.client = client;
  }

  public DriveRequestBuilder getDrive() {
    return new DriveRequestBuilder(client);
  }

  public UserRequest buildRequest() {
    return new UserRequest();
  }
}
