/*
 * Adapts a Multipart to an Apache HTTP entity for the Picasa upload. The content type and length
 * come from the Multipart, and writeTo streams the parts into the request through a
 * MessagingOutputStream built around the request's stream and the handler. The body can only be
 * written, never read back as an InputStream.
 */
package com.valtalix.mz.cloud.picasa;

import android.os.Handler;

import com.valtalix.mz.cloud.MessagingOutputStream;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The entity of a Picasa upload: writes its Multipart through a MessagingOutputStream, so the
 * handler gets the bytes sent.
 */
public class MmmMultipartEntity extends AbstractHttpEntity {
    private final Multipart mMultipart;
    private final Handler mHandler;

    public MmmMultipartEntity(Multipart multipart, Handler handler) {
        mMultipart = multipart;
        mHandler = handler;
        // The content type, boundary included, is read once here; Multipart's boundary is final,
        // so this header cannot drift from the bytes writeTo sends.
        setContentType(multipart.getContentType());
    }

    @Override
    public boolean isRepeatable() {
        // Each writeTo has Multipart open its files afresh, so a retried request can write the
        // same body again.
        return true;
    }

    @Override
    public long getContentLength() {
        return mMultipart.getContentLength();
    }

    @Override
    public InputStream getContent() {
        throw new UnsupportedOperationException("streamed only");
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        mMultipart.writeTo(new MessagingOutputStream(out, mHandler));
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
