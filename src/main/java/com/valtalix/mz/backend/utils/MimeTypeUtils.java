/*
 * Looks up a MIME type from the extension of a path, a File or a metadata uri through Android's
 * MimeTypeMap, using one lazily created shared instance.
 */
package com.valtalix.mz.backend.utils;

import android.webkit.MimeTypeMap;

import com.valtalix.mz.backend.interfaces.IFileMetadata;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class MimeTypeUtils {

    private static MimeTypeUtils mimeTypeUtils;

    public static MimeTypeUtils getInstance() {
        if (mimeTypeUtils == null) {
            mimeTypeUtils = new MimeTypeUtils();
        }
        return mimeTypeUtils;
    }

    public String getMimeType(IFileMetadata fileMetadata) {
        return getMimeType(fileMetadata.getUri().getPath());
    }

    public String getMimeType(File file) {
        return getMimeType(file.getAbsolutePath());
    }

    public String getMimeType(String path) {
        String type = null;
        String extension = FilenameUtils.getExtension(path);
        // A path with no extension, such as one ending in readme, leaves the result null.
        if (!StringUtils.isEmpty(extension)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The extension is lowercased because MimeTypeMap keys are lowercase, so IMG.JPG finds
            // image/jpeg; an unknown extension also gives null.
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }
}
