/*
 * Base for Picasso handlers that each serve one file type. A request is accepted only for the file
 * scheme, and only when FileType.fromUri matches the subclass's getType. load sends absolute URIs
 * with another scheme to loadNetwork and everything else to loadLocal.
 */
package com.valtalix.mz.ui.picasso;

import android.net.Uri;

import com.valtalix.mz.backend.core.phone.PhoneStorageAdapter;
import com.valtalix.mz.enums.FileType;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public abstract class ThumbnailRequestHandler extends RequestHandler {

  /**
   * Empty header map that subclasses share when opening remote media.
   */
  protected static final Map<String, String> sEmptyHeaders = new TreeMap<>();

  @Override
  public boolean canHandleRequest(Request data) {
    String scheme = data.uri.getScheme();
    return (scheme.equalsIgnoreCase(PhoneStorageAdapter.FILE_SCHEME))
        && (getType() == FileType.fromUri(data.uri));
  }

  @Override
  public Result load(Request request, int networkPolicy) throws IOException {
      Uri uri = request.uri;
      // isAbsolute is checked first, so getScheme is never called on a relative URI, which has no
      // scheme.
      return uri.isAbsolute() && !uri.getScheme().equalsIgnoreCase(PhoneStorageAdapter.FILE_SCHEME)
              ? loadNetwork(request, networkPolicy)
              : loadLocal(request);
  }

  protected abstract FileType getType();

  protected abstract Result loadLocal(Request request);

  protected abstract Result loadNetwork(Request request, int networkPolicy);
}
