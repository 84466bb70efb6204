package app.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.valtalix.mz.BaseApp;

import java.io.InputStream;

/**
 * Tells an image's real format from its content (e.g. "heic" or "jpeg"), whatever its name says,
 * and reads its EXIF orientation.
 */
public final class MimeTypeResolver {

    public static final MimeTypeResolver INSTANCE = new MimeTypeResolver();

    private MimeTypeResolver() {
    }

    /**
     * The format part of the decoded MIME type ("image/heic" gives "heic"), or null when the
     * stream can't be read or decoded.
     */
    public String resolveType(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
        String mime = options.outMimeType;
        if (mime == null) {
            return null;
        }
        int slash = mime.indexOf('/');
        return slash >= 0 ? mime.substring(slash + 1) : mime;
    }

    public static final class ImageOrientationHelper {

        private ImageOrientationHelper() {
        }

        public static String getImageFormat(Context context, Uri uri) {
            return INSTANCE.resolveType(context, uri);
        }

        /**
         * Rotation in degrees (0, 90, 180 or 270) from the image's EXIF data, or -1 when it can't
         * be read.
         */
        public static int getOrientation(Uri uri) {
            try (InputStream in = BaseApp.getAppContext().getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    return -1;
                }
                ExifInterface exif = new ExifInterface(in);
                return exif.getRotationDegrees();
            } catch (Exception e) {
                return -1;
            }
        }

        public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
            if (bitmap == null || degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }
}
