/*
 * Produces bitmaps for local image files given as file-scheme URIs. A request with a small target
 * size first tries the media store's precomputed mini thumbnail, found by matching the file's
 * path. Otherwise, or when that lookup finds nothing, the file is decoded directly and cropped to
 * the target size for small requests. The bitmap is then rotated by the file's EXIF orientation
 * and returned as a disk load.
 */
package com.valtalix.mz.ui.picasso;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.enums.FileType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PhotoThumbnailRequestHandler extends ThumbnailRequestHandler {
    @Override protected FileType getType() {
        return FileType.IMAGE;
    }

    @Override protected Result loadLocal(Request request) {

        // The full file is fetched unless both target dimensions are set and fit within 512 by
        // 384. For example, a 200 by 200 request takes the thumbnail path, while an unsized (0 by
        // 0) or 1024 by 768 request decodes the whole image.
        boolean fetchFullFile = !(request.targetWidth != 0 && request.targetHeight != 0 && request.targetWidth <= 512 && request.targetHeight <= 384);

        Bitmap bitmap = null;
        if(!fetchFullFile) {

            ContentResolver cr = BaseApp.getContext().getContentResolver();
            Uri imgUri = MediaStore.Files.getContentUri("external");


            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID};

            String fileFullPath = request.uri.getPath();
            String selectionArgs[] = {fileFullPath};

            // Matches the absolute path against the DATA column; a file the media store has not
            // indexed gives no row, so the bitmap stays null.
            Cursor cursor = cr.query(imgUri, projection, MediaStore.MediaColumns.DATA + " =? ", selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {

                long origIn = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));

                bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, origIn, MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
            // The cursor is closed whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }
        }


        if (bitmap == null) {

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565; // for saving memory, here 565 mode is used
            File file = new File(request.uri.getPath());
            if(file.exists()) {

                Bitmap bitmapImg = BitmapFactory.decodeFile(file.getPath(), bitmapOptions);
                if (bitmapImg != null) {
                    // extractThumbnail scales and centre-crops the decoded image to exactly the
                    // target size.
                    bitmap = fetchFullFile ? bitmapImg : ThumbnailUtils.extractThumbnail(bitmapImg, request.targetWidth, request.targetHeight);
                }

            }
        }
        if(bitmap != null) {
            try {
                ExifInterface exif = new ExifInterface(request.uri.getPath());
                int degrees = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if(degrees != 0f) {
                    Matrix matrix = new Matrix();
                    // getDegreesFromOrientation turns the orientation tag into an angle, and
                    // createBitmap with this matrix and filtering yields a new rotated bitmap.
                    matrix.preRotate(getDegreesFromOrientation(degrees));
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap != null ? new Result(bitmap, Picasso.LoadedFrom.DISK) : null;
    }

    @Override protected Result loadNetwork(Request request, int networkPolicy) {
        return null;   // not used
    }

    /**
     * Decodes with power-of-two downsampling: a bounds-only pass reads the image size, then the
     * scale doubles while halving again still meets both targets. For a 4000 by 3000 image and a
     * 512 by 384 target, the scale goes 1, 2, 4 and stops at 4 because 500 is below 512, giving
     * 1000 by 750. With fullSize the scale stays 1, and a missing file yields null.
     */
    private Bitmap decodeFile(File f, boolean fullSize, int width, int height){
        Bitmap bitmap = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null ,o);

            //Find the correct scale value. It should be the power of 2.

            //Decode with inSampleSize
            int scale = 1;
            if(!fullSize) {
                while (true) {
                    if (o.outWidth / scale / 2 >= width && o.outHeight / scale / 2 >= height)
                        scale *= 2;
                    else
                        break;
                }
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);

        } catch (FileNotFoundException error) {

        }
        return bitmap;
    }
    /**
     * Maps the three EXIF rotation tags to 90, 180 or 270 degrees; any other value gives 0.
     */
    private static int getDegreesFromOrientation(int orientation){
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
