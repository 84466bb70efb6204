/*
 * Builds URIs for the ancestors of a path; each one keeps only the scheme and the path segments,
 * so authority, query and fragment are dropped.
 */
package app.storage;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UriPathHelper {
    private static UriPathHelper instance;

    /**
     * Collects one URI per prefix of the path; segments a and b give a URI with path a, then one
     * with path a/b.
     */
    public static List<Uri> buildPathUris(Uri uri) {
        List<Uri> uriList = new ArrayList<>();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme());
        for (String pathSegment : uri.getPathSegments()) {
            builder.appendPath(pathSegment);
            uriList.add(builder.build());
        }
        return uriList;
    }

    public static UriPathHelper getInstance(){
        if (instance==null){
            instance=new UriPathHelper();
        }
        return instance;
    }

    /**
     * Returns null when there are no segments, and path "/" for a single segment; otherwise the
     * result keeps every segment but the last.
     */
    public Uri getParentUri(Uri uri) {
        List<String> component = uri.getPathSegments();
        if (component.isEmpty()) return null;
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme());

        if (component.size() == 1) {
            builder.path("/");
        } else {
            for (int i = 0; i < component.size() - 1; i++) {
                builder.appendPath(component.get(i));
            }
        }
        return builder.build();
    }

}
