// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemRequest; not served): works on the local OneDrive folder (LocalDrive).
package com.microsoft.graph.extensions;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;

import java.io.File;

public class DriveItemRequest {
  private final String address;

  DriveItemRequest(String address) {
    this.address = address;
  }

  /**
   * The expand value is ignored here, unlike the SDK, which adds it to the request as an $expand
   * query option.
   */
  public DriveItemRequest expand(String value) {
    return this;
  }

  public DriveItem get() {
    return LocalDrive.toItem(LocalDrive.existing(address));
  }

  public void get(ICallback<DriveItem> callback) {
    DriveItem item;
    try {
      item = get();
    } catch (ClientException e) {
      callback.failure(e);
      return;
    }
    callback.success(item);
  }

  /** Renames the item to item.name and moves it under item.parentReference, where given. */
  public void patch(DriveItem item, ICallback<DriveItem> callback) {
    DriveItem result;
    try {
      File f = LocalDrive.existing(address);
      File parent = f.getParentFile();
      if (item.parentReference != null) {
        parent = item.parentReference.id != null
            ? LocalDrive.item(LocalDrive.root(), item.parentReference.id) : LocalDrive.root();
      }
      File target = new File(parent, item.name != null ? item.name : f.getName());
      if (!target.equals(f) && (target.exists() || !f.renameTo(target))) {
        throw new ClientException("Name already exists", null, GraphErrorCodes.NameAlreadyExists);
      }
      result = LocalDrive.toItem(target);
    } catch (ClientException e) {
      callback.failure(e);
      return;
    }
    callback.success(result);
  }

  public void delete() {
    localcloud.Folders.delete(LocalDrive.existing(address));
  }

  public void delete(ICallback<Void> callback) {
    try {
      delete();
    } catch (ClientException e) {
      callback.failure(e);
      return;
    }
    callback.success(null);
  }
}
