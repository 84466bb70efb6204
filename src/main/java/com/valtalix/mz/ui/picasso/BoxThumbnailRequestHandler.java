/*
 * A Picasso RequestHandler for image and video thumbnails on boxscheme URIs. DataManager writes
 * the thumbnail bytes into an in-memory stream, which is decoded to a bitmap and reported as
 * loaded from the network.
 */
package com.valtalix.mz.ui.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.enums.FileType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BoxThumbnailRequestHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        final boolean isBox = data.uri.getScheme().equalsIgnoreCase("boxscheme");
        if (isBox) {
            FileType fileType = FileType.fromUri(data.uri);
            // Other file types on this scheme, audio for one, are not claimed by this handler.
            return (fileType == FileType.IMAGE || fileType == FileType.VIDEO);
        }
        return false;
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataManager.getInstance().getThumbnail(request.uri, outputStream);
        // If getThumbnail wrote no bytes the array is empty, and decoding it also yields null.
        byte[] byteArr = outputStream.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);
        // If decoding fails the bitmap is null, and the load fails with an IOException.
        if (bitmap == null) {
            throw new IOException("Failed to decode thumbnail for " + request.uri);
        }
        return new Result(bitmap, Picasso.LoadedFrom.NETWORK);
    }
}
