// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemStreamRequest; not served): works on the local OneDrive folder (LocalDrive).
package com.microsoft.graph.extensions;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.concurrency.IProgressCallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Reads and writes the item's bytes directly in a file on this machine: get returns a
 * FileInputStream, and put replaces the file's content in one write, creating the file when
 * missing.
 */
public class DriveItemStreamRequest {
  private final String address;

  DriveItemStreamRequest(String address) {
    this.address = address;
  }

  public InputStream get() {
    try {
      return new FileInputStream(LocalDrive.existing(address));
    } catch (IOException e) {
      throw new ClientException(e.getMessage(), e, GraphErrorCodes.ItemNotFound);
    }
  }

  public void get(ICallback<InputStream> callback) {
    InputStream in;
    try {
      in = get();
    } catch (ClientException e) {
      callback.failure(e);
      return;
    }
    callback.success(in);
  }

  /** Writes the content to the item, replacing what was there. */
  public DriveItem put(byte[] content) {
    File f = LocalDrive.resolve(address);
    try {
      Files.write(f.toPath(), content);
    } catch (IOException e) {
      throw new ClientException(e.getMessage(), e, GraphErrorCodes.ItemNotFound);
    }
    return LocalDrive.toItem(f);
  }

  public void put(byte[] content, IProgressCallback<DriveItem> callback) {
    DriveItem item;
    try {
      item = put(content);
    } catch (ClientException e) {
      callback.failure(e);
      return;
    }
    callback.progress(content.length, content.length);
    callback.success(item);
  }
}
