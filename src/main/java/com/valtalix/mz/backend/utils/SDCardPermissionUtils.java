/*
 * Decides whether a document-tree URI chosen by the user points at the root of the microSD card.
 * It compares that URI against the card path held by the app's storage-path library. The first
 * test compares last path segments; if that fails, it compares the tree document's display name.
 */
package com.valtalix.mz.backend.utils;

import android.net.Uri;
import androidx.documentfile.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;

import com.valtalix.mz.BaseApp;

public class SDCardPermissionUtils {
  private static String TAG = SDCardPermissionUtils.class.getCanonicalName();

  /**
   * Returns false when the app instance, its storage-path library or the card path is missing.
   * treeUri must be non-null and have a last path segment.
   */
  public static boolean isTreeUriRoot(Uri treeUri) {
    boolean isTreeUriRoot = false;
    if (BaseApp.getInstance() != null
        && BaseApp.getInstance().getRealStoragePathLibrary() != null
        && !TextUtils.isEmpty(BaseApp.getInstance().getRealStoragePathLibrary().getMicroSDStoragePath())) {
      Uri uri = Uri.parse(BaseApp.getInstance().getRealStoragePathLibrary().getMicroSDStoragePath());
      String uriLastPathSegment = uri.getLastPathSegment();
      Log.d(TAG, "uriLastPathSegment: " + uriLastPathSegment);
      // Every colon is removed, so a root segment "ABCD-1234:" becomes "ABCD-1234" and can match.
      // A subfolder such as "ABCD-1234:DCIM" becomes "ABCD-1234DCIM" and cannot match.
      String treeUriLastPathSegment = treeUri.getLastPathSegment().replace(":", "");
      Log.d(TAG, "treeUriLastPathSegment: " + treeUriLastPathSegment);
      // The comparison ignores case, so segments that differ only in letter case still count as
      // the root.
      isTreeUriRoot = uriLastPathSegment.equalsIgnoreCase(treeUriLastPathSegment);

      Log.d(TAG, "isTreeUriRoot1: " + isTreeUriRoot);

      // Fall back to comparing the tree document's display name
      if (!isTreeUriRoot) {
        // fromTreeUri may return null; the result then stays false.
        DocumentFile docFile = DocumentFile.fromTreeUri(BaseApp.getContext(), treeUri);
        if (docFile != null) {
          String documentName = docFile.getName();
          Log.d(TAG, "documentName: " + documentName);
          // The card path's last segment is compared with the display name of the tree document,
          // again ignoring case.
          isTreeUriRoot = documentName.equalsIgnoreCase(uriLastPathSegment);
          Log.d(TAG, "isTreeUriRoot2: " + isTreeUriRoot);
        }
      }
    } else
      Log.d(TAG, "MicroSDcard empty");

    return isTreeUriRoot;
  }

}
