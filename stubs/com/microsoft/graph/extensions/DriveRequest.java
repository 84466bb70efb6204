// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveRequest; not served).
package com.microsoft.graph.extensions;

import com.microsoft.graph.concurrency.ICallback;

public class DriveRequest {
  DriveRequest() {}

  public void get(ICallback<Drive> callback) {
    callback.failure(Unavailable.error());
  }
}
