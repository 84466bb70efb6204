// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemCreateUploadSessionRequestBuilder; not served): works on the local OneDrive folder (LocalDrive).
package com.microsoft.graph.extensions;

public class DriveItemCreateUploadSessionRequestBuilder {
  private final String address;

  DriveItemCreateUploadSessionRequestBuilder(String address) {
    this.address = address;
  }

  public DriveItemCreateUploadSessionRequest buildRequest() {
    return new DriveItemCreateUploadSessionRequest(address);
  }
}
