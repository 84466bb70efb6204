/*
 * Decides whether a tree URI points at the root of the microSD card. It first compares the URI's
 * last path segment, with colons removed, to the last segment of the card path that BaseApp
 * reports. If they differ, it compares the name that DocumentFile gives for the tree instead. It
 * returns false whenever no card path is known.
 */
package com.valtalix.mz.ui.utils;

import android.net.Uri;
import androidx.documentfile.provider.DocumentFile;
import android.text.TextUtils;

import com.valtalix.mz.BaseApp;

import timber.log.Timber;

public class SdCardPermissionUtils {

    private static String TAG = SdCardPermissionUtils.class.getCanonicalName();

    private static SdCardPermissionUtils sdCardPermissionUtils;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static SdCardPermissionUtils getInstance() {
        if (sdCardPermissionUtils == null) {
            sdCardPermissionUtils = new SdCardPermissionUtils();
        }
        return sdCardPermissionUtils;
    }

    public boolean isTreeUriRoot(Uri uri) {
        boolean isTreeUriRoot = false;

        // Every lookup below goes through BaseApp, so a missing app instance, storage library or
        // empty card path short-circuits to false.
        if (BaseApp.getInstance() != null && BaseApp.getInstance().getRealStoragePathLibrary() != null
                && !TextUtils.isEmpty(BaseApp.getInstance().getRealStoragePathLibrary().getMicroSDStoragePath())) {

            String uriLastPathSegmentOfMicrosdcard = Uri.parse(BaseApp.getInstance()
                    .getRealStoragePathLibrary().getMicroSDStoragePath())
                    .getLastPathSegment();
            Timber.d(TAG + "uriLastPathSegment: " + uriLastPathSegmentOfMicrosdcard);

            // Strips every colon before comparing, so a tree segment "ABCD:" becomes "ABCD" and
            // matches a card segment "abcd" because the comparison ignores case.
            String treeUriLastPathSegment = uri.getLastPathSegment().replace(":", "");
            Timber.d(TAG + "treeUriLastPathSegment: " + treeUriLastPathSegment);

            isTreeUriRoot =
                    uriLastPathSegmentOfMicrosdcard.equalsIgnoreCase(treeUriLastPathSegment);
            Timber.d(TAG + "isTreeUriRoot1: " + isTreeUriRoot);

            // Falls back to the tree's display name, as resolved through the app context, only
            // when the segment comparison failed.
            if (!isTreeUriRoot) {
                DocumentFile documentFile = DocumentFile.fromTreeUri(BaseApp.getContext(), uri);
                if (documentFile != null) {
                    String documentName = documentFile.getName();
                    Timber.d(TAG + "documentName: " + documentName);

                    isTreeUriRoot =
                            documentName.equalsIgnoreCase(uriLastPathSegmentOfMicrosdcard);
                    Timber.d(TAG + "isTreeUriRoot2: " + isTreeUriRoot);
                }
            }
        } else {
            Timber.d(TAG + "MicroSDcard empty");
        }

        return isTreeUriRoot;
    }
}
