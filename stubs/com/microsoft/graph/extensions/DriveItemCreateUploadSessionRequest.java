// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemCreateUploadSessionRequest; not served).
package com.microsoft.graph.extensions;

public class DriveItemCreateUploadSessionRequest {
  DriveItemCreateUploadSessionRequest() {}

  public UploadSession post() {
    throw Unavailable.error();
  }
}
