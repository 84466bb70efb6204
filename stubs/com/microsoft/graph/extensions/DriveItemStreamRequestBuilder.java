// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemStreamRequestBuilder; not served): works on the local OneDrive folder (LocalDrive).
package com.microsoft.graph.extensions;

import com.microsoft.graph.options.Option;

import java.util.List;

public class DriveItemStreamRequestBuilder {
  private final String address;

  DriveItemStreamRequestBuilder(String address) {
    this.address = address;
  }

  public DriveItemStreamRequest buildRequest() {
    return new DriveItemStreamRequest(address);
  }

  public DriveItemStreamRequest buildRequest(List<Option> options) {
    return new DriveItemStreamRequest(address);
  }
}
