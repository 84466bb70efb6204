/*
 * Multipart HTTP entity whose writeTo wraps the caller's stream in a MessagingOutputStream given
 * the constructor's Handler, so the whole body is written through that wrapper. Mode, boundary and
 * charset pass straight to MultipartEntity.
 */
package com.valtalix.mz.cloud;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class MessagingMultipartEntity extends MultipartEntity {

    private final Handler mHandler;

    public MessagingMultipartEntity(
            final HttpMultipartMode mode,
            final String boundary,
            final Charset charset,
            final Handler handler) {
        super(mode, boundary, charset);
        mHandler = handler;
    }

    @Override
    public void writeTo(final OutputStream os) throws IOException {
        super.writeTo(new MessagingOutputStream(os, mHandler));
    }
}
