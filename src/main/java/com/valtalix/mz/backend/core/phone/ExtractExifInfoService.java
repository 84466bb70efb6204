/*
 * Collects place names for photos: on each intent it reads every image file path from the
 * MediaStore, pulls the GPS latitude and longitude from that file's EXIF data, reverse-geocodes
 * them to an address string, and records the address with DataManager against a FileMetadata whose
 * Uri scheme is "internal" or "external" depending on whether the path lies under the built-in
 * storage path. The intent's contents are not read. As an IntentService, the work runs on a worker
 * thread, so the synchronous file reads and geocoder calls stay off the UI thread.
 */
package com.valtalix.mz.backend.core.phone;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.realstoragepath.RealStoragePathLibrary;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ExtractExifInfoService extends IntentService
{

    public ExtractExifInfoService()
    {
        super("ExtractExifInfoService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        // Only the file path column is requested, since the EXIF data is read from the file
        // itself.
        String[] projection =
                {
                        MediaStore.Images.Media.DATA

                };
        RealStoragePathLibrary realStoragePathLibrary = BaseApp.getInstance().getRealStoragePathLibrary();
        // Without the storage library or a non-empty internal storage path the internal/external
        // split cannot be made, so nothing is processed.
        if (realStoragePathLibrary != null)
        {
            String internalStorage = realStoragePathLibrary.getInbuiltStoragePath();
            if (!TextUtils.isEmpty(internalStorage))
            {
                Cursor cursor = getContentResolver().query
                        (
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                null,
                                null,
                                null
                        );

                // One builder is reused for every row; scheme and path are both set again before
                // each build, so nothing carries over from the previous image.
                Uri.Builder builder = new Uri.Builder();

                if (cursor != null)
                {
                    try
                    {
                    while(cursor.moveToNext())
                    {
                        String uriPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        // Rows with no stored path are skipped.
                        if (!TextUtils.isEmpty(uriPath))
                        {
                            // Any failure while reading or geocoding a single image is caught and
                            // dropped, so the loop moves on to the next row.
                            try
                            {
                                ExifInterface exifInterface = new ExifInterface(uriPath);
                                float[] latLong = new float[2];
                                // getLatLong fills the array with latitude then longitude and
                                // returns false when the image has no GPS tags, in which case no
                                // record is written.
                                boolean ifLatLong = exifInterface.getLatLong(latLong);

                                if (ifLatLong)
                                {

                                    String address = getCompleteAddressString(latLong[0], latLong[1]);

                                    // An empty string means geocoding found nothing or failed, and
                                    // the image is skipped.
                                    if (!TextUtils.isEmpty(address))
                                    {
                                        // A plain prefix test: with internal storage at "/x", a
                                        // photo at "/x/DCIM/p.jpg" is tagged internal, while
                                        // "/y/p.jpg" is tagged external.
                                        if(uriPath.startsWith(internalStorage))
                                        {
                                            builder.scheme("internal");
                                            builder.path(uriPath);

                                            IFileMetadata fileMetadata = new FileMetadata(builder.build(),new File(uriPath));

                                            DataManager.getInstance().addLocationInfo(fileMetadata, address);
                                        }
                                        else
                                        {
                                            builder.scheme("external");
                                            builder.path(uriPath);
                                            IFileMetadata fileMetadata = new FileMetadata(builder.build(),new File(uriPath));

                                            DataManager.getInstance().addLocationInfo(fileMetadata, address);

                                        }


                                    }


                                }
                            }
                            catch(Exception e)
                            {

                            }
                        }
                    }
                    }
                    finally
                    {
                        // The cursor is closed even if the loop throws.
                        cursor.close();
                    }
                }
            }

        }
    }

    /**
     * Joins the lines of the first geocoder match into one string, each line followed by "\n", so
     * lines "A" and "B" give "A\nB\n"; returns "" for a null result, for an address with no lines
     * (getMaxAddressLineIndex is -1), or on any exception, including an empty result list making
     * get(0) throw.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE)
    {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try
        {
            // At most one result is requested; the float EXIF values are widened to double by this
            // call.
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null)
            {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++)
                {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
            else
            {
                Log.w("kee", "No Address returned!");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return strAdd;
    }

}
