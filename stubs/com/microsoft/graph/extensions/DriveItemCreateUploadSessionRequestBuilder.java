// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemCreateUploadSessionRequestBuilder; not served).
package com.microsoft.graph.extensions;

public class DriveItemCreateUploadSessionRequestBuilder {
  DriveItemCreateUploadSessionRequestBuilder() {}

  public DriveItemCreateUploadSessionRequest buildRequest() {
    return new DriveItemCreateUploadSessionRequest();
  }
}
