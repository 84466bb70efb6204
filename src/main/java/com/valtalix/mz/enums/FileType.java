/*
 * Classifies files into broad categories, reached from an int code, a media-type number, a Uri or
 * a file extension. The Uri forms take the extension from the Uri path with FilenameUtils and pass
 * it to fromExtension, which checks the extension sets of FileExtensionMapper. fromUriMimeType
 * first treats a mime type containing "directory" as a folder, so only it can yield FOLDER from a
 * Uri.
 */
package com.valtalix.mz.enums;

import android.net.Uri;

import com.valtalix.mz.backend.FileExtensionMapper;

import org.apache.commons.io.FilenameUtils;

public enum FileType {
    FOLDER(0),
    IMAGE(1),
    AUDIO(2),
    VIDEO(3),
    DOCUMENTS(4),
    APPS(5),
    ZIP(6),
    MISC(7),
    CONTACTS(8),
    ALL(9),
    PLACES(10);

    private int mValue;

    FileType(int Value) {
        this.mValue = Value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Any int outside 0 to 9 gives null.
     */
    public static FileType fromInt(int value) {
        switch (value) {
            case 0:
                return FileType.FOLDER;
            case 1:
                return FileType.IMAGE;
            case 2:
                return FileType.AUDIO;
            case 3:
                return FileType.VIDEO;
            case 4:
                return FileType.DOCUMENTS;
            case 5:
                return FileType.APPS;
            case 6:
                return FileType.ZIP;
            case 7:
                return FileType.MISC;
            case 8:
                return FileType.CONTACTS;
            case 9:
                return FileType.ALL;
            default:
                return null;
        }
    }

    /**
     * Only 1, 2 and 3 are told apart, as IMAGE, AUDIO and VIDEO; every other number, including 0,
     * is treated as DOCUMENTS.
     */
    public static FileType fromMediaType(int mediaType) {
        switch (mediaType) {
            case 2:
                return FileType.AUDIO;
            case 3:
                return FileType.VIDEO;
            case 1:
                return FileType.IMAGE;
            default:
                return FileType.DOCUMENTS;
        }
    }

    public static FileType fromUri(Uri uri) {
        return fromExtension(FilenameUtils.getExtension(uri.getPath()));
    }

    public static FileType fromUriMimeType(Uri uri, String mimeType) {
        // Checked before the extension, so a directory whose name holds a dot, such as
        // "photos.jpg", is still FOLDER; a null mime type goes straight to the extension test.
        if(mimeType != null && mimeType.contains("directory")){
            return FOLDER;
        }
        return fromExtension(FilenameUtils.getExtension(uri.getPath()));
    }

    public static FileType fromExtension(String extension) {

        // A path with no extension gives an empty string from FilenameUtils, which lands here as
        // MISC.
        if (extension == null || extension.isEmpty()) {
            return FileType.MISC;
        }
        extension = extension.toLowerCase();
        // Sets are tested in a fixed order, so an extension in more than one set takes the first
        // category listed here; lower-casing above makes the match case-insensitive.
        if (FileExtensionMapper.getImageExtensions().contains(extension)) {
            return FileType.IMAGE;
        } else if (FileExtensionMapper.getAudioExtensions().contains(extension)) {
            return FileType.AUDIO;
        } else if (FileExtensionMapper.getVideoExtensions().contains(extension)) {
            return FileType.VIDEO;
        } else if (FileExtensionMapper.getDocumentExtensions().contains(extension)) {
            return FileType.DOCUMENTS;
        } else if (FileExtensionMapper.getZipExtensions().contains(extension)) {
            return FileType.ZIP;
        } else if (FileExtensionMapper.getAppExtensions().contains(extension)) {
            return FileType.APPS;
        } else {
            return FileType.MISC;
        }

    }


}
