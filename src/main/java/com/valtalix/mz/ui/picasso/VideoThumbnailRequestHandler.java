/*
 * Supplies video thumbnails to Picasso. A local path gets the platform's mini-size video
 * thumbnail. A remote URI is opened with MediaMetadataRetriever, and the frame a quarter of the
 * way through is grabbed. Either path returns null when no frame comes back.
 */
package com.valtalix.mz.ui.picasso;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.valtalix.mz.enums.FileType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class VideoThumbnailRequestHandler extends ThumbnailRequestHandler {

  @Override
  protected FileType getType() {
    return FileType.VIDEO;
  }

  @Override
  protected Result loadLocal(Request request) {
    Bitmap bm = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
      // A null thumbnail yields no result, as on the network path.
      return bm != null ? new Result(bm, Picasso.LoadedFrom.DISK) : null;
  }

  @Override
  protected Result loadNetwork(Request request, int networkPolicy) {
    try {
      MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
      try {
      mediaMetadataRetriever.setDataSource(request.uri.toString(), sEmptyHeaders);
      String dur = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      int duration = dur != null ? Integer.parseInt(dur)  : 0;
      // Duration is in milliseconds, but getFrameAtTime takes microseconds. A 120000 ms video
      // gives 30000 ms, so 30000000 µs; a missing duration gives time 0.
      Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(duration / 4 * 1000L);
      return bitmap != null ? new Result(bitmap, Picasso.LoadedFrom.NETWORK) : null;
      } finally {
        // Release runs even when an exception is thrown above.
        mediaMetadataRetriever.release();
      }
    } catch (Throwable e) {
      // Any failure, including checked exceptions and a NumberFormatException from an unparsable
      // duration, is rethrown unchanged, though this method declares no exceptions.
      throw sneakyThrow(e);
    }
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
    // return type only lets callers write throw.
    throw (T) thrown;
  }
}
