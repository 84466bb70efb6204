// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemCollectionRequestBuilder; not served): works on the local OneDrive folder (LocalDrive).
package com.microsoft.graph.extensions;

public class DriveItemCollectionRequestBuilder {
  private final String address;

  DriveItemCollectionRequestBuilder(String address) {
    this.address = address;
  }

  /** The child of that name (OneDrive addresses children by name as by id). */
  public IDriveItemRequestBuilder byId(String name) {
    return new DriveItemRequestBuilder(null, address + ":/" + name + ":");
  }

  public DriveItemCollectionRequest buildRequest() {
    return new DriveItemCollectionRequest(address);
  }
}
