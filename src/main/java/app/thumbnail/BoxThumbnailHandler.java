/*
 * Handles "boxscheme" URIs for images and videos. StorageManager2 writes the thumbnail into an
 * in-memory buffer, and those bytes are decoded into a bitmap. Null is returned when the bytes do
 * not decode.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayOutputStream;

import app.permission.StorageManager2;
import model.FileCategory;

public class BoxThumbnailHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        if (!"boxscheme".equalsIgnoreCase(data.uri.getScheme())) {
            return false;
        }

        FileCategory category = FileCategory.fromUri(data.uri);
        // Only images and videos qualify; other categories are refused even with the right scheme.
        return category == FileCategory.IMAGE || category == FileCategory.VIDEO;
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        ByteArrayOutputStream junk = new ByteArrayOutputStream();
        StorageManager2 manager = StorageManager2.getInstance();
        // The whole thumbnail is buffered in memory before decoding. An empty buffer decodes to
        // null.
        manager.writeThumbnail(request.uri, junk);

        byte[] byteArray = junk.toByteArray();
        // Returns null when the bytes are not a decodable image; no Result is built in that
        // case.
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray,
                0, byteArray.length);
        if (bitmap == null) {
            return null;
        }
        // The thumbnail comes from remote storage, so it is reported as NETWORK.
        return new Result(bitmap, Picasso.LoadedFrom.NETWORK);
    }
}
