// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemCollectionRequestBuilder; not served).
package com.microsoft.graph.extensions;

public class DriveItemCollectionRequestBuilder {
  DriveItemCollectionRequestBuilder() {}

  public DriveItemCollectionRequest buildRequest() {
    return new DriveItemCollectionRequest();
  }
}
