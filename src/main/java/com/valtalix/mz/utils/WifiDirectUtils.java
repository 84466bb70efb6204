/*
 * Copies a transfer stream while reporting progress, and resolves the folder where received files
 * are stored, keyed by sender, transfer time and file type. copyFile reads 1,024-byte chunks and
 * calls the listener when the whole-number percentage changes. getMemoryZoneShareFolder builds the
 * path under external storage and creates it when absent.
 */
package com.valtalix.mz.utils;

import android.os.Environment;
import android.util.Log;

import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.enums.FileType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WifiDirectUtils {

  private static final String TAG = WifiDirectUtils.class.getCanonicalName();

  public boolean copyFile(
      InputStream inputStream,
      OutputStream out,
      long srcFileSize,
      IProgressListener progressListener) {
    byte buf[] = new byte[1024];
    int len;
    long startTime = System.currentTimeMillis();
    long totalBytes = 0;

    int oldTotalBytesPercent = 0;
    try {
      while ((len = inputStream.read(buf)) != -1) {
        out.write(buf, 0, len);
        // Flushing after every chunk pushes bytes out as they are read instead of leaving them
        // buffered.
        out.flush();
        totalBytes += len;
        // The double arithmetic avoids long overflow, e.g. 2,560 of 10,240 bytes gives 25;
        // progress fires at most once per chunk and only when this value changes, and a zero size
        // gives Integer.MAX_VALUE.
        int totalBytesPercent = (int) (totalBytes * 1.0 / srcFileSize * 100);
        if (totalBytesPercent != oldTotalBytesPercent) {
          progressListener.onProgressChange(totalBytes, srcFileSize);
        }
        oldTotalBytesPercent = totalBytesPercent;
      }
      long endTime = System.currentTimeMillis() - startTime;

      Log.d(TAG, "Time taken to transfer all bytes is : " + endTime);
    } catch (IOException e) {
      Log.d(TAG, e.toString());
      return false;
    }
    return true;
  }

  public File getMemoryZoneShareFolder(
      String deviceName, FileType fileType, long transferDateAndTime) {
    String memoryZoneShareRootFolderPath =
        Environment.getExternalStorageDirectory()
            + File.separator
            + "MemoryZone-Share"
            + File.separator
            + deviceName
            + File.separator
            + transferDateAndTime
            + File.separator
            + getFileTypePath(fileType);

    File memoryZoneShareRootFolder = new File(memoryZoneShareRootFolderPath);
    if (!memoryZoneShareRootFolder.exists()) {
      // the transfer screen makes the same folder as the files come: made by either is made
      if (!memoryZoneShareRootFolder.mkdirs() && !memoryZoneShareRootFolder.isDirectory()) {
        // Null tells the caller that no usable folder exists.
        memoryZoneShareRootFolder = null;
      }
    }
    return memoryZoneShareRootFolder;
  }

  /**
   * IMAGE, AUDIO, VIDEO and DOCUMENTS map to fixed folder names, APPS uses its enum name, and
   * every other type falls back to Documents.
   */
  private String getFileTypePath(FileType fileType) {
    String path;
    switch (fileType) {
      case IMAGE:
        path = "Photos";
        break;
      case AUDIO:
        path = "Audio";
        break;
      case VIDEO:
        path = "Videos";
        break;
      case DOCUMENTS:
        path = "Documents";
        break;
      case APPS:
        path = fileType.name();
        break;
      default:
        path = "Documents";
        break;
    }
    return path;
  }
}
