/*
 * Decides whether a document URI is the root of the tree URI held by the app component, reached
 * through a lazily created shared instance. The last path segments of both, with colons removed,
 * are compared without regard to case; "ABCD:" and "abcd" match. If they differ, the document's
 * display name is resolved and compared with the tree's segment instead. Without a stored tree
 * URI, the answer is false.
 */
package app.storage;

import android.net.Uri;
import android.text.TextUtils;

import com.valtalix.mz.BaseApp;

import timber.log.Timber;

public class TreeUriResolver {

    private static TreeUriResolver instance;

    private static String TAG = "m2.g";

    public static TreeUriResolver getInstance() {
        if (instance == null) {
            instance = new TreeUriResolver();
        }
        return instance;
    }


    public boolean isTreeUriRoot(Uri uri){

        if (BaseApp.getInstance()!= null && BaseApp.getInstance().getComponent()!= null && !TextUtils.isEmpty(BaseApp.getInstance().getComponent().getTreeUri())) {

            Uri mTreeUri = Uri.parse(BaseApp.getInstance().getComponent().getTreeUri());

            // Despite its name, this variable holds the segment of the stored tree URI, not of the
            // argument.
            String uriLastPathSegment = mTreeUri.getLastPathSegment().replace(":","");
            Timber.d(TAG + "uriLastPathSegment: " + uriLastPathSegment);

            String treeUriLastPathSegment = uri.getLastPathSegment().replace(":","");

            Timber.d(TAG + "treeUriLastPathSegment: " + treeUriLastPathSegment);

            boolean isTreeUriRoot1 = uriLastPathSegment.equalsIgnoreCase(treeUriLastPathSegment);
            Timber.d(TAG + "isTreeUriRoot1: " + isTreeUriRoot1);
            if(!isTreeUriRoot1) {
                // A null entry, when the document cannot be resolved, gives false.
                documents.DocumentEntry documentEntry =
                        documents.DocumentEntry.fromUri(BaseApp.getAppContext(), uri);
                if (documentEntry != null) {
                    String documentName = documentEntry.getName();
                    Timber.d(TAG + "documentName: " + documentName);
                    boolean isTreeUriRoot2 = documentName.equalsIgnoreCase(uriLastPathSegment);
                    Timber.d(TAG + "isTreeUriRoot2: " + isTreeUriRoot2);
                    return isTreeUriRoot2;
                }
                else return false;
            }
            else return true;
        } else {
            Timber.d(TAG + "MicroSDcard empty" );
            return false;
        }

    }
}
