package com.valtalix.mz.cloud.skydrive;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Helpers of the SkyDrive client: reading a response, the file types SkyDrive takes and clearing
 * the sign-in page's cookies.
 */
public final class Util {
    /** Documents, photos, videos and music: what SkyDrive stores; other files are refused. */
    private static final Set<String> SKYDRIVE_TYPES = new HashSet<String>(Arrays.asList(
            "doc", "docx", "dot", "dotx", "xls", "xlsx", "ppt", "pptx", "pps", "ppsx", "one", "pdf", "txt", "rtf",
            "odt", "ods", "odp", "csv", "jpg", "jpeg", "png", "gif", "bmp", "tif", "tiff", "wdp", "avi", "wmv",
            "mp4", "m4v", "mov", "3gp", "3g2", "mpg", "mpeg", "mp3", "wma", "m4a", "wav", "aac"));

    private Util() {
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static boolean acceptSkyDriveFileType(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot >= 0 && SKYDRIVE_TYPES.contains(fileName.substring(dot + 1).toLowerCase(Locale.US));
    }

    /** Forgets the sign-in page's cookies, so the next sign-in asks again. */
    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
