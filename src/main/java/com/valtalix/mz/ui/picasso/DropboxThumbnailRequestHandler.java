/*
 * A Picasso RequestHandler for image and video thumbnails on dropbox URIs; it returns the stream
 * DataManager supplies and reports the result as loaded from the network.
 */
package com.valtalix.mz.ui.picasso;

import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.enums.FileType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class DropboxThumbnailRequestHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        final boolean isDropbox = data.uri.getScheme().equalsIgnoreCase("dropbox");
        if (isDropbox) {
            FileType fileType = FileType.fromUri(data.uri);
            return (fileType == FileType.IMAGE || fileType == FileType.VIDEO);
        }
        return false;
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {

        // The Result wraps the stream, not a decoded bitmap.
        return new Result(DataManager.getInstance().getThumbnailStream(request.uri),Picasso.LoadedFrom.NETWORK);
    }
}
