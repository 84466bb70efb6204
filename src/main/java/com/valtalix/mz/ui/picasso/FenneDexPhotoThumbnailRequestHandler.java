/*
 * A Picasso RequestHandler that downloads image thumbnails over plain HTTP, for http URIs whose
 * text does not contain the Dropbox content host. It opens an HttpURLConnection, decodes the
 * response body with BitmapFactory, then closes the stream and disconnects. Every failure,
 * including a body that does not decode, ends in a null result instead of an exception.
 */
package com.valtalix.mz.ui.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valtalix.mz.enums.FileType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FenneDexPhotoThumbnailRequestHandler extends RequestHandler {

    private final String TAG = FenneDexPhotoThumbnailRequestHandler.class.getCanonicalName();
	private final String DROPBOX_URL = "dl.dropboxusercontent.com";
	
    @Override
    public boolean canHandleRequest(Request data) {
       // Only the http scheme matches, so https URLs are not claimed; the contains check looks at
       // the whole URI text, query included.
       final boolean isFenneDexCloudScheme = data.uri.getScheme().equalsIgnoreCase("http") 			&& !data.uri.toString().contains(DROPBOX_URL);
       if (isFenneDexCloudScheme) {
            FileType fileType = FileType.fromUri(data.uri);
            return fileType == FileType.IMAGE;
        }
        return false;

    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {

        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(request.uri.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            // decodeStream returns null when the body is not an image, which ends in the null
            // return below.
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            // The finally block below still runs after this return, closing whatever was opened.
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (bitmap != null) {
            try {
                return new Result(bitmap,Picasso.LoadedFrom.NETWORK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
