// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemStreamRequestBuilder; not served).
package com.microsoft.graph.extensions;

import com.microsoft.graph.options.Option;

import java.util.List;

public class DriveItemStreamRequestBuilder {
  DriveItemStreamRequestBuilder() {}

  public DriveItemStreamRequest buildRequest() {
    return new DriveItemStreamRequest();
  }

  public DriveItemStreamRequest buildRequest(List<Option> options) {
    return new DriveItemStreamRequest();
  }
}
