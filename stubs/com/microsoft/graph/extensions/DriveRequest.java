// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveRequest; not served): works on the local OneDrive folder (LocalDrive).
package com.microsoft.graph.extensions;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;

public class DriveRequest {
  DriveRequest() {}

  public void get(ICallback<Drive> callback) {
    Drive drive = new Drive();
    try {
      drive.quota = new Quota();
      drive.quota.used = localcloud.Folders.used(LocalDrive.reach());
      drive.quota.total = LocalDrive.TOTAL;
    } catch (ClientException e) {
      callback.failure(e);
      return;
    }
    callback.success(drive);
  }
}
