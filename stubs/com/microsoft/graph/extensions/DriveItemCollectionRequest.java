// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemCollectionRequest; not served).
package com.microsoft.graph.extensions;

import com.microsoft.graph.concurrency.ICallback;

public class DriveItemCollectionRequest {
  DriveItemCollectionRequest() {}

  public void get(ICallback<IDriveItemCollectionPage> callback) {
    callback.failure(Unavailable.error());
  }

  public void post(DriveItem item, ICallback<DriveItem> callback) {
    callback.failure(Unavailable.error());
  }
}
