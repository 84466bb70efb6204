/*
 * Rewrites a fennedex URI to http with the same authority and path, then reads it with
 * MediaMetadataRetriever. For audio the embedded picture is decoded; for video a frame a quarter
 * of the way in is taken. The retriever is released in a finally block. A missing picture or frame
 * gives a null result, and a bitmap is reported as loaded from the network.
 */
package com.valtalix.mz.ui.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.valtalix.mz.enums.FileType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds thumbnails for video and audio on "fennedex" URIs by reading them over HTTP.
 */
public class FenneDexThumbnailRequestHandler extends RequestHandler {

    /**
     * Static and shared across instances; nothing here adds to it, so each read goes out with no
     * extra headers.
     */
    protected static final Map<String, String> sEmptyHeaders = new TreeMap<String, String>();

    @Override
    public boolean canHandleRequest(Request data) {
        final boolean isFenneDex = data.uri.getScheme().equalsIgnoreCase("fennedex");
        if (isFenneDex) {
            FileType fileType = FileType.fromUri(data.uri);
            return (fileType == FileType.VIDEO || fileType == FileType.AUDIO);
        }
        return false;
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Uri uri = request.uri;
        // The type is read from the original URI, before the rewrite drops anything.
        FileType fileType = FileType.fromUri(request.uri);
        //Adjust URI to use the HTTP scheme for the Dual Drive.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.encodedAuthority(uri.getEncodedAuthority());
        builder.path(uri.getPath());
        uri = builder.build();

        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            metadataRetriever.setDataSource(uri.toString(), sEmptyHeaders);

            if (fileType == FileType.AUDIO) {
                byte[] albumArt = metadataRetriever.getEmbeddedPicture();
                if (albumArt != null) {
                    bitmap = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
                }
            } else if (fileType == FileType.VIDEO) {
                // For a duration of 200002 ms, integer division gives 50000 ms, which becomes
                // 50,000,000 microseconds; the remainder is dropped.
                int duration = 0;
                String sDuration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!StringUtils.isEmpty(sDuration)) {
                    // A non-numeric duration throws NumberFormatException, which leaves this
                    // method after the retriever is released; a missing one keeps 0, so the frame
                    // is taken at time 0.
                    duration = Integer.parseInt(sDuration);
                }
                // Take the frame at a quarter of the duration, converted from ms to microseconds
                bitmap = metadataRetriever.getFrameAtTime(duration / 4 * 1000L);
            }
        } finally {
            metadataRetriever.release();
        }

        return bitmap != null ? new Result(bitmap, Picasso.LoadedFrom.NETWORK) : null;
    }
}
