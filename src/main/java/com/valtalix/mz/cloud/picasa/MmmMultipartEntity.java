package com.valtalix.mz.cloud.picasa;

import android.os.Handler;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A Picasa upload's request body: the multipart written out when the request is sent. */
public class MmmMultipartEntity extends AbstractHttpEntity {
    private final Multipart multipart;

    public MmmMultipartEntity(Multipart multipart, Handler handler) {
        this.multipart = multipart;
        setContentType(multipart.getContentType());
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return -1;
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        multipart.writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        multipart.writeTo(out);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
