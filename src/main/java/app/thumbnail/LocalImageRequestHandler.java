/*
 * Serves only the local half of BaseMediaRequestHandler's dispatch; loadRemote always returns
 * null. loadLocal first computes onlyBounds. A target size within 512 by 384 tries the media store
 * thumbnail for the file's path. Otherwise, or when that gives nothing, the file is decoded as
 * RGB_565 and cropped to the target when onlyBounds is false. EXIF rotation through rotateBitmap
 * is then applied to onlyBounds results, while media store thumbnails are rotated in their own
 * branch.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import com.valtalix.mz.BaseApp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.io.File;
import java.io.IOException;

import model.FileCategory;
import app.storage.MimeTypeResolver;

/**
 * Loads thumbnails of local images: small requests try the media store first,
 * other requests decode the whole file and apply its EXIF rotation.
 */
public class LocalImageRequestHandler extends BaseMediaRequestHandler {

    @Override
    protected FileCategory getMediaType() {
        return FileCategory.IMAGE;
    }

    @Override
    protected Result loadLocal(Request request) {

        Bitmap bitmap = null;
        // True when no target size is set or a side exceeds 512 by 384. For example, 200x200 gives
        // false and tries the media store, while 0x0 or 1024x768 gives true and decodes the full
        // file.
        boolean onlyBounds = (request.targetWidth == 0 || request.targetHeight == 0 ||
                request.targetWidth > 512 || request.targetHeight > 384);

        //Try get thumbnail first.
        if(!onlyBounds){
            // From Q, the requested thumbnail size is fixed at 100x100 whatever the target size
            // is.
            Size size = new Size(100, 100);
            ContentResolver contentResolver = BaseApp.getAppContext().getContentResolver();

            String path = request.uri.getPath();

            String[] columnsID = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION};
            String whereID = MediaStore.Files.FileColumns.DATA + " =? ";
            // Finds the media store row whose DATA column equals the URI path; only the first row
            // is read.
            Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                    columnsID, whereID, new String[]{path}, null);

            if (cursor!=null && cursor.moveToFirst()){
                long imageID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                int orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri thumbnailURI = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageID);

                    try {
                        bitmap = contentResolver.loadThumbnail(
                                thumbnailURI, size, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Before Q, a MINI_KIND thumbnail is requested by id; it is null when the
                    // store has none.
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, imageID, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    String mimeType = MimeTypeResolver.INSTANCE.resolveType(BaseApp.getAppContext(),request.uri);
                    // Before Q, mini thumbnails of HEIC images are rotated from the file's EXIF
                    // data, the others by the stored orientation, which already holds degrees.
                    // From Q, loadThumbnail above returns them upright.
                    if (bitmap != null &&  "heic".equalsIgnoreCase(mimeType)) {
                        bitmap = rotateBitmap(request.uri, bitmap);
                    } else if (bitmap != null && orientation != 0) {
                        Matrix mat = new Matrix();
                        mat.preRotate(orientation);
                        // With orientation 90, a 512x384 thumbnail becomes 384x512; filter true
                        // smooths the rotated pixels.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
                    }
                }

            }
            // The cursor is closed whether or not a row is found.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached when onlyBounds is set, or when the media store had no row, no thumbnail, or
        // threw IOException.
        if(bitmap ==null){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            File image = new File(request.uri.getPath());
            if (image.exists()) {
                Bitmap originalBitmap = BitmapFactory.decodeFile(image.getPath(), options);
                if (originalBitmap != null){
                    if(onlyBounds){
                        bitmap = originalBitmap;
                    }else{
                        // Only reached with both target sides nonzero. The image is scaled and
                        // center-cropped to exactly that size; for example, 4000x3000 with target
                        // 200x200 gives a 200x200 center crop.
                        bitmap = ThumbnailUtils.extractThumbnail(originalBitmap,
                                request.targetWidth, request.targetHeight);

                    }
                }
            }
        }

        // Full-file decodes taken when onlyBounds is set get their EXIF rotation here.
        if(bitmap != null && onlyBounds){
            bitmap = rotateBitmap(request.uri, bitmap);
        }
        if (bitmap != null) {
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        } else
            return null;
    }

    private Bitmap rotateBitmap(Uri theURI, Bitmap bitmap) {
        try {
            // The EXIF data is read from the file at the URI path. An IOException leaves the
            // bitmap as it was.
            ExifInterface exif = new ExifInterface(theURI.getPath());
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Any stored tag, including ORIENTATION_NORMAL, passes this test. Codes other than the
            // three rotations map to 0 degrees, so the image keeps its orientation.
            if (rotation != 0f) {
                Matrix matrix = new Matrix();
                matrix.preRotate(exifRotationDegrees(rotation));
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Flip and transpose codes fall to the default of 0, so only pure 90, 180 and 270 rotations
     * are applied.
     */
    private static int exifRotationDegrees(int orientation) {
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        return degrees;
    }

    @Override
    protected Result loadRemote(Request request, int networkPolicy) {

        // Remote images get no thumbnail from this handler.
        return null;
    }
}
