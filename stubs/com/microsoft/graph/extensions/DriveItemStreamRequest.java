// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemStreamRequest; not served).
package com.microsoft.graph.extensions;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.concurrency.IProgressCallback;

import java.io.InputStream;

public class DriveItemStreamRequest {
  DriveItemStreamRequest() {}

  public InputStream get() {
    throw Unavailable.error();
  }

  public void get(ICallback<InputStream> callback) {
    callback.failure(Unavailable.error());
  }

  public DriveItem put(byte[] content) {
    throw Unavailable.error();
  }

  public void put(byte[] content, IProgressCallback<DriveItem> callback) {
    callback.failure(Unavailable.error());
  }
}
