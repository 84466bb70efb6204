/*
 * Lets Picasso load thumbnails for googledrive: URIs that point to image, video or audio files.
 * canHandleRequest claims only those requests. load asks the shared DataManager for the file's
 * external thumbnail URI and streams that URL's bytes back, reported as a network load.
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

public class GoogleDriveThumbnailRequestHandler extends RequestHandler {

    @Override public boolean canHandleRequest(Request request) {
        boolean correctScheme = request.uri.getScheme().equalsIgnoreCase("googledrive");
        if(correctScheme) {

            FileType fileType = FileType.fromUri(request.uri);
            if(fileType == FileType.IMAGE || fileType == FileType.VIDEO || fileType == FileType.AUDIO)  {
                return  true;
            }
        }

        return false;
    }

    @Override public Result load(Request request, int networkPolicy) throws IOException {
        // When no thumbnail URI is known, load returns null instead of throwing.
        Uri thumbnailUri = DataManager.getInstance().getThumbnailExternalFileUri(request.uri);
        if(thumbnailUri == null )  return  null;

        URL url = new URL(thumbnailUri.toString());
        return new Result(url.openStream(),  Picasso.LoadedFrom.NETWORK);

    }
}
