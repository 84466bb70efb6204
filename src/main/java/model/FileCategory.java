/*
 * Sorts files into broad categories from an extension, a media type code or a Uri path, and
 * converts categories to and from integer codes. The Uri helpers take the extension from the path
 * with FilenameUtils and pass it to fromExtension, which checks the FileExtensions sets in order
 * and falls back to MISC.
 */
package model;

import android.net.Uri;

import org.apache.commons.io.FilenameUtils;

import app.files.FileExtensions;

public enum FileCategory {
    FOLDER (0),
    IMAGE (1),
    AUDIO (2),
    VIDEO (3),
    DOCUMENTS (4),
    APPS (5),
    ZIP (6),
    MISC (7),
    CONTACTS (8),
    ALL (9),
    PLACES (10);

    private int mValue;

    private FileCategory(int value) {
        this.mValue = value;
    }

    public static FileCategory fromExtension(String extension) {
        // A null or empty extension, such as the "" FilenameUtils gives for a file named "README",
        // becomes MISC before lowercasing, so no NullPointerException can occur.
        if(extension == null || extension.isEmpty())
            return FileCategory.MISC;

        String lowerExtension = extension.toLowerCase();

        // Order matters: an extension held in several sets takes the first category checked, so
        // image wins over audio, then video, documents, archives and apps.
        if(FileExtensions.getImageExtensions().contains(lowerExtension))
            return IMAGE;

        if(FileExtensions.getAudioExtensions().contains(lowerExtension))
            return AUDIO;

        if (FileExtensions.getVideoExtensions().contains(lowerExtension))
            return VIDEO;

        if (FileExtensions.getDocumentExtensions().contains(lowerExtension))
            return DOCUMENTS;

        if (FileExtensions.getArchiveExtensions().contains(lowerExtension))
            return ZIP;

        if (FileExtensions.getApkExtensions().contains(lowerExtension))
            return APPS;

        return MISC;
    }

    public static FileCategory fromInt(int value) {
        switch (value) {
            case 0:
                return FOLDER;

            case 1:
                return IMAGE;

            case 2:
                return AUDIO;

            case 3:
                return VIDEO;

            case 4:
                return DOCUMENTS;

            case 5:
                return APPS;

            case 6:
                return ZIP;

            case 7:
                return MISC;

            case 8:
                return CONTACTS;

            case 9:
                return ALL;
        }
        // A code with no case above returns null.
        return null;
    }

    /**
     * Only 1, 2 and 3 are recognised; every other media type, including 0, becomes DOCUMENTS.
     */
    public static FileCategory fromMediaType(int mediaType) {
        switch (mediaType) {
            case 1:
                return IMAGE;
            case 2:
                return AUDIO;
            case 3:
                return VIDEO;
            default:
                return DOCUMENTS;
        }
    }

    public static FileCategory fromUri(Uri uri) {
        // This holds the path's extension, not a mime type. For "/a/photo.JPG" it is "JPG", which
        // fromExtension lowercases before lookup.
        String mimeType = FilenameUtils.getExtension(uri.getPath());
        return fromExtension(mimeType);
    }

    public static FileCategory fromUriMimeType(Uri uri, String mimeType) {
        if(mimeType != null) {
            // A mime type containing "directory" marks a folder whatever the path ends with. A
            // null mime type falls through to the extension check.
            if (mimeType.contains("directory"))
                return FOLDER;
        }
        return fromExtension(FilenameUtils.getExtension(uri.getPath()));
    }

    public int getValue() {
        return mValue;
    }
}
