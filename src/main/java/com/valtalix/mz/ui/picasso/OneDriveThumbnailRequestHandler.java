/*
 * Lets Picasso load thumbnails for onedrive: URIs, as the Google Drive handler does, but accepts
 * only image and video files, so audio entries are never claimed. load resolves the thumbnail URI
 * through the shared DataManager and returns its URL stream as a network load.
 */
package com.valtalix.mz.ui.picasso;

import android.net.Uri;

import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.enums.FileType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.net.URL;

public class OneDriveThumbnailRequestHandler extends RequestHandler {


    @Override public boolean canHandleRequest(Request request) {
        // The scheme is matched case-insensitively, so a capitalised scheme also qualifies.
        boolean correctScheme = request.uri.getScheme().equalsIgnoreCase("onedrive");
        if(correctScheme) {

            FileType fileType = FileType.fromUri(request.uri);
            if(fileType == FileType.IMAGE || fileType == FileType.VIDEO)  {
                return  true;
            }
        }

        return false;
    }

    @Override public Result load(Request request, int networkPolicy) throws IOException {

        Uri thumbnailUri = DataManager.getInstance().getThumbnailExternalFileUri(request.uri);
        // A file without a thumbnail URL yields no result.
        if (thumbnailUri == null) {
            return null;
        }
        URL url = new URL(thumbnailUri.toString());
        // openStream connects at once, so a connection failure is thrown from load as an
        // IOException.
        return new Result(url.openStream(), Picasso.LoadedFrom.NETWORK);

    }
}
