// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemCreateUploadSessionRequest; not served): works on the local OneDrive folder (LocalDrive).
package com.microsoft.graph.extensions;

public class DriveItemCreateUploadSessionRequest {
  private final String address;

  DriveItemCreateUploadSessionRequest(String address) {
    this.address = address;
  }

  /** The session's upload address is the target file on this machine. */
  public UploadSession post() {
    UploadSession session = new UploadSession();
    session.uploadUrl = LocalDrive.resolve(address).toURI().toString();
    return session;
  }
}
