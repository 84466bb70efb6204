/*
 * Handles "dropbox" image and video URIs by returning the raw stream from StorageManager2 for the
 * URI. Picasso decodes the stream itself, so no bitmap is built here.
 */
package app.thumbnail;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.InputStream;

import app.permission.StorageManager2;
import model.FileCategory;

public class DropboxThumbnailHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        if (!"dropbox".equalsIgnoreCase(data.uri.getScheme())) {
            return false;
        }

        FileCategory category = FileCategory.fromUri(data.uri);
        return category == FileCategory.IMAGE || category == FileCategory.VIDEO;
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        StorageManager2 manager = StorageManager2.getInstance();
        InputStream inputStream = manager.openInputStream(request.uri);
        // A stream Result leaves decoding and any resizing to Picasso.
        return new Result(inputStream, Picasso.LoadedFrom.NETWORK);
    }
}
