/*
 * Accepts "fennedex" URIs only for video or audio. load rebuilds the URI as http with the same
 * encoded authority and path, then reads it with MediaMetadataRetriever using this class's own
 * static header map. Audio gives decoded embedded art, video gives a frame a quarter of the way
 * in, and both are reported as NETWORK.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

import model.FileCategory;

/**
 * Reads thumbnails for "fennedex" audio and video by requesting the same host and path over http.
 */
public class FenneDexRequestHandler extends RequestHandler {

    /**
     * A separate static map from BaseMediaRequestHandler.headers, shared by every instance of this
     * class.
     */
    protected static final Map<String, String> headers = new TreeMap<String, String>();

    @Override
    public boolean canHandleRequest(Request data) {
        if (!"fennedex".equalsIgnoreCase(data.uri.getScheme())) {
            return false;
        }
        FileCategory category = FileCategory.fromUri(data.uri);
        return category == FileCategory.VIDEO || category == FileCategory.AUDIO;
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {

        Uri uri = data.uri;
        FileCategory mediaType = FileCategory.fromUri(uri);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.encodedAuthority(uri.getEncodedAuthority());
        builder.path(uri.getPath());
        Uri httpUri = builder.build();

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
        mmr.setDataSource(httpUri.toString(), headers);

        if (mediaType == FileCategory.AUDIO) {
            byte[] art = mmr.getEmbeddedPicture();
            if (art != null)
                bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
        } else if (mediaType == FileCategory.VIDEO) {
            String durString = mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int durationMs;
            // An empty duration means a frame at time 0. A duration of 8000 ms gives 2000 ms, or
            // 2,000,000 µs.
            durationMs = StringUtils.isEmpty(durString) ? 0 : Integer.parseInt(durString);

            bitmap = mmr.getFrameAtTime(1000L * (durationMs / 4));
        }

        } finally {
        // Released even if setDataSource or parsing throws; the exception still leaves load.
        mmr.release();
        }
        if (bitmap != null) {
            return new Result(bitmap, Picasso.LoadedFrom.NETWORK);
        }
        return null;
    }
}
