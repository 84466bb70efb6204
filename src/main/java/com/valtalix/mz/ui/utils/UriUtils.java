/*
 * Builds URIs from path segments. They either drop the last segment or list every prefix of the
 * path. Each result keeps only the scheme and path segments of the input, so authority, query and
 * fragment are lost.
 */
package com.valtalix.mz.ui.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UriUtils
{
    private static UriUtils uriUtils;

    public static UriUtils getInstance()
    {
        if(uriUtils == null)
        {
            uriUtils = new UriUtils();
        }
        return uriUtils;
    }

    /**
     * Returns null when the URI has no path segments. With segments a, b and c the result has
     * segments a and b. With a single segment the path is set to "/", so the parent is the root.
     */
    public Uri removeLastPathSegment(Uri uri)
    {

        Uri r = null;
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty())
            r = null ;
        else
        {
            Uri.Builder b = new Uri.Builder();
            b.scheme(uri.getScheme());
            if (segments.size() == 1)
                b.path("/");
            for (int i = 0; i < segments.size() - 1; ++i)
                b.appendPath(segments.get(i));
            r = b.build();
        }

        return r;
    }

    /**
     * Adds one URI per prefix of the path, reusing the same builder, so segments a, b and c give
     * [a], [a, b] and [a, b, c]. A URI with no segments yields an empty list.
     */
    public static List<Uri> buildSegmentedUriList(Uri uri)
    {
        List<Uri> uriList = new ArrayList<>();

        Uri.Builder b = new Uri.Builder();
        b.scheme(uri.getScheme());
        List<String> segments = uri.getPathSegments();
        for (String segment : segments)
        {
            b.appendPath(segment);
            uriList.add(b.build());
        }

        return uriList;
    }
}
