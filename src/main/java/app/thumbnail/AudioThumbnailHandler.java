/*
 * Supplies audio thumbnails from a file's embedded cover art, fitting into the local or remote
 * dispatch of BaseMediaRequestHandler. Local loads open the URI through the app context, and
 * remote loads pass the URI string with the shared header map. Both decode the art bytes, release
 * the retriever and return null when there is no art or it does not decode.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.valtalix.mz.BaseApp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.io.IOException;

import model.FileCategory;
import timber.log.Timber;

public class AudioThumbnailHandler extends BaseMediaRequestHandler {

    @Override
    protected FileCategory getMediaType() {
        return FileCategory.AUDIO;
    }

    @Override
    protected Result loadLocal(Request request) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            // Opening through the context lets the retriever resolve the URI itself rather than
            // needing a plain file path.
            mmr.setDataSource(BaseApp.getAppContext(), request.uri);
            byte[] art = mmr.getEmbeddedPicture();
            if (art != null)
                bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
            }
        }
        if (bitmap != null) {
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
        return null;
    }

    @Override
    protected Result loadRemote(Request request, int networkPolicy) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // The static headers map of BaseMediaRequestHandler is sent with the remote request.
        mmr.setDataSource(request.uri.toString(), headers);
        byte[] art = mmr.getEmbeddedPicture();
        Bitmap bitmap = null;

        if (art != null) {
            bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
        }
        try {
            mmr.release();
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
        }
        if (bitmap != null) {
            // A remote source is reported to Picasso as NETWORK, unlike DISK for local files.
            return new Result(bitmap, Picasso.LoadedFrom.NETWORK);
        }

        return null;
    }
}
