// Stand-in for the phone's media scanner, which the host (Robolectric) lacks: Robolectric's
// MediaScannerConnection.scanFile records the paths and never answers. As the system's scanner
// does, this answers each path, with the file's row in the media index (MediaStoreStandIn reads the
// files afresh on each query, so it has nothing to add), or with no uri when the file is gone.
package com.valtalix.mz.host;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn extends ShadowMediaScannerConnection {
  @Implementation
  protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
      MediaScannerConnection.OnScanCompletedListener callback) {
    if (paths == null || callback == null) return;
    for (String path : paths) {
      File file = new File(path);
      callback.onScanCompleted(path, file.exists()
          ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), MediaStoreStandIn.id(file)) : null);
    }
  }
}
