package com.valtalix.mz.host;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the system's media scanner, which Robolectric only records: each scanned path is
 * reported done at once with its MediaStore uri, since MediaStoreStandIn reads every answer afresh
 * from the files.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {

  @Implementation
  protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
      MediaScannerConnection.OnScanCompletedListener callback) {
    if (callback == null || paths == null) return;
    for (String path : paths) {
      long id = new File(path).getAbsolutePath().hashCode() & 0x7fffffffL;
      callback.onScanCompleted(path, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id));
    }
  }
}
