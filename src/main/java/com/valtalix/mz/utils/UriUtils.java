/*
 * Builds and trims URIs by path segment. The methods that build a new URI keep only the scheme and
 * path, so authority, query and fragment are dropped.
 */
package com.valtalix.mz.utils;

import android.net.Uri;

import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UriUtils {

  public static String getEncodedLastPathSegment(Uri uri) {
    String encodedPath = uri.getEncodedPath();
    // Splitting the encoded path keeps an escaped slash inside its segment; split drops trailing
    // empty strings, so "/a/b/" gives "b" and "/" gives an empty array and so null.
    String[] split = encodedPath.split("/");
    return split.length > 0 ? split[split.length - 1] : null;
  }

  public static Uri removeLastPathSegment(Uri uri) {
    Uri newUri = null;
    List<String> pathSegments = uri.getPathSegments();
    if (!pathSegments.isEmpty()) {
      Uri.Builder builder = new Uri.Builder();
      builder.scheme(uri.getScheme());
      // With one segment the parent is the root, e.g. /a gives /; with more, all but the last are
      // appended again, so /a/b/c gives /a/b; an empty path gives null.
      if (pathSegments.size() == 1) {
        builder.path("/");
      } else {
        for (int i = 0; i < pathSegments.size() - 1; i++) {
          builder.appendPath(pathSegments.get(i));
        }
      }
      newUri = builder.build();
    }
    return newUri;
  }

  public static List<Uri> buildSegmentedUriList(Uri uri) {
    List<Uri> uris = new ArrayList<>();
    Uri.Builder builder = new Uri.Builder();
    builder.scheme(uri.getScheme());
    List<String> pathSegments = uri.getPathSegments();
    // Each prefix is built in turn, so /a/b/c yields /a, /a/b and /a/b/c; no root entry is added.
    for (String path : pathSegments) {
      builder.appendPath(path);
      uris.add(builder.build());
    }
    return uris;
  }

  public static Uri buildUri(String scheme, List<String> segments) {
    Uri.Builder uriBuilder = new Uri.Builder();
    uriBuilder.scheme(scheme);
    for (String segment : segments) {
      uriBuilder.appendPath(segment);
    }
    return uriBuilder.build();
  }

  public static Uri buildUri(String scheme, File file) {
    Uri.Builder uriBuilder = new Uri.Builder();
    uriBuilder.scheme(scheme);
    uriBuilder.path(file.getPath());
    return uriBuilder.build();
  }

  public static Uri buildUri(String scheme, UsbFile file) {
    Uri.Builder uriBuilder = new Uri.Builder();
    uriBuilder.scheme(scheme);
    // Only the file's name becomes the path, not a full path from the volume root.
    uriBuilder.path(file.getName());
    return uriBuilder.build();
  }
}
