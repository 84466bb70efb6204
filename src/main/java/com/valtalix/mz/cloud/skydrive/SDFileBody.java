package com.valtalix.mz.cloud.skydrive;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

/** A file part of a SkyDrive upload; mDummyHeader is the header a download skips when it starts with it. */
public class SDFileBody extends FileBody {
    public static final byte[] mDummyHeader = new byte[0];

    public SDFileBody(File file, String filename, String mimeType, String charset) {
        super(file, ContentType.create(mimeType, charset), filename);
    }
}
