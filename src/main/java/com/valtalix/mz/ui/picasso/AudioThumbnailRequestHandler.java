/*
 * Produces audio thumbnails from the picture embedded in an audio file, as the AUDIO case of the
 * ThumbnailRequestHandler base class. loadLocal opens the URI through the app context and reports
 * the result as loaded from disk. loadNetwork opens the URI's string form with the inherited
 * sEmptyHeaders map and reports the result as loaded from the network. Both return null when the
 * file has no embedded picture or the picture cannot be decoded.
 */
package com.valtalix.mz.ui.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.enums.FileType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import lombok.SneakyThrows;

public class AudioThumbnailRequestHandler extends ThumbnailRequestHandler {

    @Override
    protected FileType getType() {
        return FileType.AUDIO;
    }

    @Override
    @SneakyThrows
    protected Result loadLocal(Request request) {
        // The retriever is always released, even when an exception is thrown; SneakyThrows passes
        // checked exceptions on unchanged.
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            metadataRetriever.setDataSource(BaseApp.getContext(), request.uri);
            byte[] albumArt = metadataRetriever.getEmbeddedPicture();

            if (albumArt != null) {
                // decodeByteArray returns null for bytes it cannot decode, which leads to a null
                // result below.
                bitmap = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
            }
        } finally {
            metadataRetriever.release();
        }

        return bitmap != null ? new Result(bitmap, Picasso.LoadedFrom.DISK) : null;
    }

    @Override
    @SneakyThrows
    protected Result loadNetwork(Request request, int networkPolicy) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        // The URI goes in as a string, so it is opened as a URL rather than through the app
        // context.
        metadataRetriever.setDataSource(request.uri.toString(), sEmptyHeaders);
        byte[] albumArt = metadataRetriever.getEmbeddedPicture();
        Bitmap bitmap = null;

        if (albumArt != null) {
            bitmap = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
        }

        metadataRetriever.release();

        return bitmap != null ? new Result(bitmap, Picasso.LoadedFrom.NETWORK) : null;
    }
}
