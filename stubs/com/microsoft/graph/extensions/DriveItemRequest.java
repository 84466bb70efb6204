// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemRequest; not served).
package com.microsoft.graph.extensions;

import com.microsoft.graph.concurrency.ICallback;

public class DriveItemRequest {
  DriveItemRequest() {}

  public DriveItemRequest expand(String value) {
    return this;
  }

  public DriveItem get() {
    throw Unavailable.error();
  }

  public void get(ICallback<DriveItem> callback) {
    callback.failure(Unavailable.error());
  }

  public void patch(DriveItem item, ICallback<DriveItem> callback) {
    callback.failure(Unavailable.error());
  }

  public void delete() {
    throw Unavailable.error();
  }

  public void delete(ICallback<Void> callback) {
    callback.failure(Unavailable.error());
  }
}
