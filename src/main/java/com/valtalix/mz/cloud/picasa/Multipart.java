/*
 * Builds a multipart/related request body from text and file parts, with a length computed ahead
 * that matches the bytes written. addPart fills two parallel lists in call order. head builds each
 * part's delimiter and header, putting the description before the first delimiter only.
 * getContentLength and writeTo walk the same sequence: head, body, CRLF, then the closing
 * delimiter. With no parts, only the closing delimiter is produced and the description is left
 * out.
 */
package com.valtalix.mz.cloud.picasa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/related body as the Picasa upload posts it: the photo's Atom entry, then the photo,
 * each under its content type, between the given boundary.
 */
public class Multipart {
    private final String mDescription;
    private final String mBoundary;
    /**
     * Holds only String or File items; mTypes keeps each part's content type at the same index.
     */
    private final List<Object> mParts = new ArrayList<Object>();
    private final List<String> mTypes = new ArrayList<String>();

    public Multipart(String description, String boundary) {
        mDescription = description;
        mBoundary = boundary;
    }

    public void addPart(String content, String contentType) {
        mParts.add(content);
        mTypes.add(contentType);
    }

    public void addPart(File content, String contentType) {
        mParts.add(content);
        mTypes.add(contentType);
    }

    public String getContentType() {
        return "multipart/related; boundary=\"" + mBoundary + "\"";
    }

    /**
     * Counts UTF-8 bytes, not characters, so the result equals what writeTo sends. Example with
     * description "d", boundary "b" and one text part "x" of type text/plain: the head is 3 + 5 +
     * 28 = 36 bytes, the body 1, the CRLF 2 and the closing "--b--\r\n" 7, for a total of 46.
     */
    public long getContentLength() {
        long length = 0;
        for (int i = 0; i < mParts.size(); i++) {
            Object part = mParts.get(i);
            length += head(i).length
                    + (part instanceof File ? ((File) part).length() : bytes((String) part).length) + 2;
        }
        return length + bytes("--" + mBoundary + "--\r\n").length;
    }

    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < mParts.size(); i++) {
            out.write(head(i));
            Object part = mParts.get(i);
            if (part instanceof File) {
                InputStream in = new FileInputStream((File) part);
                // The file is reopened on every call, copied in 4 KB chunks, and closed by the
                // finally block even when a write fails.
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write(bytes((String) part));
            }
            out.write(bytes("\r\n"));
        }
        out.write(bytes("--" + mBoundary + "--\r\n"));
    }

    private byte[] head(int index) {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        String text = (index == 0 ? mDescription + "\r\n" : "") + "--" + mBoundary + "\r\nContent-Type: "
                + mTypes.get(index) + "\r\n\r\n";
        byte[] b = bytes(text);
        head.write(b, 0, b.length);
        return head.toByteArray();
    }

    /**
     * Every Java platform must support UTF-8, so this exception is not expected in practice.
     */
    private static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
