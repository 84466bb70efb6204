/*
 * Downloads images from plain "http" URLs, except any URL containing the Dropbox content host, and
 * decodes the response stream directly into a bitmap. The input stream and connection are closed
 * in finally blocks. Any exception, including a failed connect, ends in a null result.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import model.FileCategory;

public class HttpImageRequestHandler extends RequestHandler {


    private final String className = HttpImageRequestHandler.class.getCanonicalName();
    /**
     * Matched as a substring of the whole URI string, so this host anywhere in the URL, even in
     * the path or query, excludes it.
     */
    private final String dropboxHost = "dl.dropboxusercontent.com";

    @Override
    public boolean canHandleRequest(Request data) {
        // Only "http" is accepted, so "https" URLs are refused here.
        if (!"http".equalsIgnoreCase(data.uri.getScheme()) ||
                data.uri.toString().contains(dropboxHost))
            return false;
        FileCategory category = FileCategory.fromUri(data.uri);
        if (category != FileCategory.IMAGE)
            return false;
        return true;
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        try {
            URL url = new URL(request.uri.toString());
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            Bitmap bitmap;
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    // decodeStream returns null when the body is not a decodable image.
                    bitmap = BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }

            if (bitmap == null) return null;

            try {
                return new Result(bitmap, Picasso.LoadedFrom.NETWORK);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {

        }
        // Reached after any exception or when the bitmap could not be built.
        return null;
    }

}
