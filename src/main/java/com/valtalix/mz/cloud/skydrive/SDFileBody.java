package com.valtalix.mz.cloud.skydrive;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The upload of a backed-up photo, video or song to SkyDrive under a text name: a dummy header
 * goes before the file's bytes, so SkyDrive keeps the bytes as they are; the download drops it.
 */
public class SDFileBody extends FileBody {
    public static final byte[] mDummyHeader = "MemoryZone backup\n".getBytes();

    public SDFileBody(File file, String filename, String mimeType, String charset) {
        super(file, filename, mimeType, charset);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mDummyHeader);
        super.writeTo(out);
    }

    @Override
    public long getContentLength() {
        return mDummyHeader.length + super.getContentLength();
    }
}
