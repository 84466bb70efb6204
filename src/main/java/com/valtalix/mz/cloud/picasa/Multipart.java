package com.valtalix.mz.cloud.picasa;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** A multipart/related body: each part's content type and content, between boundary lines. */
public class Multipart {
    private final String preamble;
    private final String boundary;
    private final List<Object[]> parts = new ArrayList<Object[]>();

    public Multipart(String preamble, String boundary) {
        this.preamble = preamble;
        this.boundary = boundary;
    }

    public void addPart(String text, String contentType) {
        parts.add(new Object[] { contentType, text });
    }

    public void addPart(File file, String contentType) {
        parts.add(new Object[] { contentType, file });
    }

    public String getContentType() {
        return "multipart/related; boundary=\"" + boundary + "\"";
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write((preamble + "\r\n").getBytes("UTF-8"));
        for (Object[] part : parts) {
            out.write(("--" + boundary + "\r\nContent-Type: " + part[0] + "\r\n\r\n").getBytes("UTF-8"));
            InputStream in = part[1] instanceof File ? new FileInputStream((File) part[1])
                    : new ByteArrayInputStream(((String) part[1]).getBytes("UTF-8"));
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
