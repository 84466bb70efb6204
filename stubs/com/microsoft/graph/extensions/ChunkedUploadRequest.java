// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.ChunkedUploadRequest; not served): works on the local OneDrive folder (LocalDrive).
package com.microsoft.graph.extensions;

import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;
import com.microsoft.graph.options.Option;
import com.valtalix.mz.BaseApp;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** One chunk PUT to an upload session; the session's bytes gather in the app's cache folder. */
public class ChunkedUploadRequest {
  private final String uploadUrl;
  private final byte[] chunk;
  private final int chunkSize;
  private final long begin;
  private final long totalLength;

  public ChunkedUploadRequest(String uploadUrl, IGraphServiceClient client, List<Option> options, byte[] chunk, int chunkSize, long begin, long totalLength) {
    this.uploadUrl = uploadUrl;
    this.chunk = chunk;
    this.chunkSize = chunkSize;
    this.begin = begin;
    this.totalLength = totalLength;
  }

  /** Writes the chunk at its range; once the last byte is in, the file is the item, else null. */
  public DriveItem upload() {
    LocalDrive.reach();
    File target = new File(URI.create(uploadUrl));
    File part = new File(BaseApp.getAppContext().getCacheDir(), "onedrive-upload-" + Integer.toHexString(uploadUrl.hashCode()));
    try {
      if (begin == 0) part.delete();
      try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
        out.seek(begin);
        out.write(chunk, 0, chunkSize);
      }
      if (begin + chunkSize < totalLength) return null;
      Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new ClientException(e.getMessage(), e, GraphErrorCodes.UploadSessionFailed);
    }
    return LocalDrive.toItem(target);
  }
}
