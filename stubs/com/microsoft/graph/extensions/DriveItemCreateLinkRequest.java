// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemCreateLinkRequest; not served): works on the local OneDrive folder (LocalDrive).
package com.microsoft.graph.extensions;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;

public class DriveItemCreateLinkRequest {
  private final String address;

  DriveItemCreateLinkRequest(String address) {
    this.address = address;
  }

  /** The link is the item's own address on this machine. */
  public void post(ICallback<Permission> callback) {
    Permission permission = new Permission();
    try {
      permission.link = new SharingLink();
      permission.link.webUrl = LocalDrive.existing(address).toURI().toString();
    } catch (ClientException e) {
      callback.failure(e);
      return;
    }
    callback.success(permission);
  }
}
