/*
 * canHandleRequest needs both a content tree URI and an image, video or audio category, and logs
 * each decision. load checks the category again: images ask for a document thumbnail near 512 by
 * 384, audio decodes embedded art, and video takes a frame a quarter of the way in. A failed image
 * thumbnail is logged and gives null, while a retriever failure propagates after release. Any
 * bitmap is reported as DISK.
 */
package app.thumbnail;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.provider.DocumentsContract;

import com.valtalix.mz.BaseApp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import model.FileCategory;
import timber.log.Timber;

/**
 * Loads thumbnails for content tree URIs: images through
 * {@link DocumentsContract#getDocumentThumbnail}, audio and video through
 * {@link MediaMetadataRetriever}.
 */
@TargetApi(24)
public class DocumentThumbnailHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        // Both conditions are required, so a plain content URI that is not a document tree URI is
        // refused.
        boolean isFenneDexNougat = ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(data.uri.getScheme()) &&
                DocumentsContract.isTreeUri(data.uri);

        FileCategory category = FileCategory.fromUri(data.uri);
        boolean supportsFileType = category == FileCategory.IMAGE ||
                category == FileCategory.VIDEO || category == FileCategory.AUDIO;

        Timber.d("canHandleRequest: isFenneDexNougat - " + isFenneDexNougat + " data.uri - " + data.uri +
                " supportsFileType - " + supportsFileType);

        if(!isFenneDexNougat
                || !supportsFileType) {
            return false;
        }
        return true;
    }

    @Override
    public Result load(Request data, int networkPolicy) throws IOException {
        Context context = BaseApp.getAppContext();
        Bitmap bitmap = null;

        FileCategory category = FileCategory.fromUri(data.uri);

        if (category == FileCategory.IMAGE) {
            try {
                // The Point is only a size hint; the provider may return another size.
                bitmap = DocumentsContract.getDocumentThumbnail(
                        BaseApp.getAppContext().getContentResolver(), data.uri,
                        new Point(512, 384), null);
            } catch (Exception e) {
                Timber.d("Failed to load thumbnail for " + data.uri + ": " + e);
                bitmap = null;
            }
        } else {
            // For requests accepted by canHandleRequest, this branch sees only AUDIO and VIDEO.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
            mediaMetadataRetriever.setDataSource(context, data.uri);

            if (category == FileCategory.AUDIO) {

                byte[] albumArt = mediaMetadataRetriever.getEmbeddedPicture();
                if (albumArt != null) {
                    bitmap = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
                }
            } else if (category == FileCategory.VIDEO) {
                String durString = mediaMetadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int durationMs;
                // A missing or empty duration counts as 0, so the first frame is used; a
                // non-numeric value throws NumberFormatException.
                durationMs = StringUtils.isEmpty(durString) ? 0 : Integer.parseInt(durString);

                // getFrameAtTime takes microseconds. For a duration of "10000" ms, 10000 / 4 =
                // 2500 ms becomes 2,500,000 µs. The int division runs before the long multiply.
                bitmap = mediaMetadataRetriever.getFrameAtTime(1000L * (durationMs / 4));
            }
            } finally {
                // The retriever is released on every path, including when setDataSource or parsing
                // throws.
                mediaMetadataRetriever.release();
            }
        }

        if (bitmap != null) {
            Timber.d("loading thumbnail for " + data.uri);
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        } else {
            return null;
        }
    }
}
