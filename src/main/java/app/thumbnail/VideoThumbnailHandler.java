/*
 * Supplies video thumbnails inside BaseMediaRequestHandler's dispatch. Local files are passed by
 * path to ThumbnailUtils.createVideoThumbnail at MINI_KIND and reported as DISK. Remote URIs are
 * read with the shared headers, take a frame a quarter of the way in, and are reported as NETWORK.
 */
package app.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.io.IOException;

import model.FileCategory;
import timber.log.Timber;

public class VideoThumbnailHandler extends BaseMediaRequestHandler {

    @Override
    protected FileCategory getMediaType() {
        return FileCategory.VIDEO;
    }

    @Override
    protected Result loadLocal(Request request) {

        // createVideoThumbnail returns null for files it cannot read, and then no Result is
        // returned.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }

    @Override
    protected Result loadRemote(Request data, int networkPolicy) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            mmr.setDataSource(data.uri.toString(), headers);

            String durString = mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int durationMs;
            // A null duration gives a frame at 0. A duration of "60000" ms gives 15000 ms, or
            // 15,000,000 µs.
            durationMs = durString == null ? 0 : Integer.parseInt(durString);
            bitmap = mmr.getFrameAtTime(1000L * (durationMs / 4));
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                Timber.e(e, e.getMessage());
            }
        }
        if (bitmap != null) {
            return new Result(bitmap, Picasso.LoadedFrom.NETWORK);
        }
        return null;
    }
}
