package com.valtalix.mz.cloud.skydrive;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Util {
    private static final List<String> ACCEPTED = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff",
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "rtf", "one");

    /** A response body as UTF-8 text. */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /** Whether SkyDrive takes a file of this name (photos and documents). */
    public static boolean acceptSkyDriveFileType(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot >= 0 && ACCEPTED.contains(name.substring(dot + 1).toLowerCase(Locale.US));
    }

    /** Forgets the sign-in pages' cookies. */
    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
