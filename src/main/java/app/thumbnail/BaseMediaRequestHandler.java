/*
 * Base for handlers that pick requests by media category. A request matches only when its scheme
 * equals LocalFileSource.SCHEME and FileCategory.fromUri gives the subclass's getMediaType. load
 * then passes the request to loadLocal or loadRemote, which subclasses implement.
 */
package app.thumbnail;

import android.net.Uri;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.util.Map;
import java.util.TreeMap;

import saf.LocalFileSource;
import model.FileCategory;

public abstract class BaseMediaRequestHandler extends RequestHandler {

    /**
     * Static, so one map is shared by every subclass and instance; subclasses pass it as request
     * headers to remote MediaMetadataRetriever reads.
     */
    protected static final Map<String, String> headers = new TreeMap<String, String>();

    @Override
    public boolean canHandleRequest(Request data) {

        return LocalFileSource.SCHEME.equalsIgnoreCase(data.uri.getScheme())
                && FileCategory.fromUri(data.uri)
                == getMediaType();
    }

    @Override
    public Result load(Request data, int networkPolicy) {

        // Absolute URIs with another scheme are read remotely, everything else locally
        Uri target = data.uri;
        // isAbsolute is tested first because a relative URI has no scheme, so getScheme is only
        // called when it is not null.
        if (target.isAbsolute() && !target.getScheme().equalsIgnoreCase
                (LocalFileSource.SCHEME)) {
            return loadRemote(data, networkPolicy);
        } else {
            return loadLocal(data);
        }
    }

    /**
     * The category this handler accepts, compared by identity with the result of
     * FileCategory.fromUri.
     */
    protected abstract FileCategory getMediaType();

    protected abstract Result loadLocal(Request data);

    protected abstract Result loadRemote(Request data, int networkPolicy);
}
