// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemCreateLinkRequest; not served).
package com.microsoft.graph.extensions;

import com.microsoft.graph.concurrency.ICallback;

public class DriveItemCreateLinkRequest {
  DriveItemCreateLinkRequest() {}

  public void post(ICallback<Permission> callback) {
    callback.failure(Unavailable.error());
  }
}
