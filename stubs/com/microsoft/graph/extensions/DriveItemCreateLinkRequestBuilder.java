// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemCreateLinkRequestBuilder; not served): works on the local OneDrive folder (LocalDrive).
package com.microsoft.graph.extensions;

public class DriveItemCreateLinkRequestBuilder {
  private final String address;

  DriveItemCreateLinkRequestBuilder(String address) {
    this.address = address;
  }

  public DriveItemCreateLinkRequest buildRequest() {
    return new DriveItemCreateLinkRequest(address);
  }
}
