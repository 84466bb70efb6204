/*
 * Handles "onedrive" image and video URIs. StorageManager2 maps each file to a separate thumbnail
 * URL, and that URL is opened as a stream for Picasso to decode. A missing thumbnail URL gives
 * null.
 */
package app.thumbnail;

import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.permission.StorageManager2;
import model.FileCategory;

public class OneDriveRequestHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        // The null check comes first, since a request may carry no URI.
        if (data.uri == null || !"onedrive".equalsIgnoreCase(data.uri.getScheme())) {
            return false;
        }

        FileCategory category = FileCategory.fromUri(data.uri);
        return category == FileCategory.IMAGE || category == FileCategory.VIDEO;
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        StorageManager2 storageManager2 =StorageManager2.getInstance();
        Uri oneDriveUri = storageManager2.getThumbnailUri(request.uri);
        // A file without a thumbnail URL yields no result.
        if (oneDriveUri == null) {
            return null;
        }
        URL url = new URL(oneDriveUri.toString());
        // A connection failure throws IOException out of load, which declares it.
        InputStream is = url.openStream();
        return new Result(is , Picasso.LoadedFrom.NETWORK);
    }
}
