// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemCreateLinkRequestBuilder; not served).
package com.microsoft.graph.extensions;

public class DriveItemCreateLinkRequestBuilder {
  DriveItemCreateLinkRequestBuilder() {}

  public DriveItemCreateLinkRequest buildRequest() {
    return new DriveItemCreateLinkRequest();
  }
}
