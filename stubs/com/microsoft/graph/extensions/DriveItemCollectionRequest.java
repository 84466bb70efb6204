// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemCollectionRequest; not served): works on the local OneDrive folder (LocalDrive).
package com.microsoft.graph.extensions;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;

import java.io.File;
import java.util.List;

public class DriveItemCollectionRequest {
  private final String address;

  DriveItemCollectionRequest(String address) {
    this.address = address;
  }

  /** The blocking form: the children, in one page. */
  public IDriveItemCollectionPage get() {
    List<DriveItem> items = LocalDrive.children(LocalDrive.existing(address));
    return () -> items;
  }

  public void get(ICallback<IDriveItemCollectionPage> callback) {
    IDriveItemCollectionPage page;
    try {
      page = get();
    } catch (ClientException e) {
      callback.failure(e);
      return;
    }
    callback.success(page);
  }

  /** Creates the folder the item describes; a name in use fails, as the service's default does. */
  public void post(DriveItem item, ICallback<DriveItem> callback) {
    DriveItem created;
    try {
      File folder = new File(LocalDrive.existing(address), item.name);
      if (folder.exists() || !folder.mkdir()) {
        throw new ClientException("Name already exists", null, GraphErrorCodes.NameAlreadyExists);
      }
      created = LocalDrive.toItem(folder);
    } catch (ClientException e) {
      callback.failure(e);
      return;
    }
    callback.success(created);
  }
}
