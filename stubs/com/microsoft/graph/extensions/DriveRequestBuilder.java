// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveRequestBuilder; not served).
package com.microsoft.graph.extensions;

/**
 * Addresses are plain strings, "root" or "items/<id>", which LocalDrive turns into files.
 */
public class DriveRequestBuilder {
  private final IGraphServiceClient client;

  DriveRequestBuilder(IGraphServiceClient client) {
    this.client = client;
  }

  public IDriveItemRequestBuilder getRoot() {
    return new DriveItemRequestBuilder(client, "root");
  }

  public IDriveItemRequestBuilder getItems(String id) {
    return new DriveItemRequestBuilder(client, "items/" + id);
  }

  public DriveRequest buildRequest() {
    return new DriveRequest();
  }
}
