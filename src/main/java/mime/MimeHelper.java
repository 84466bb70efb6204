/*
 * Turns a path, FileItem or File into a MIME type, giving the directory type for folders and
 * otherwise going by the name's extension.
 */
package mime;

import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import java.io.File;

import album.FileItem;
import model.FileCategory;

/**
 * Guesses MIME types from file names: the extension is looked up in the platform's map, and
 * application/octet-stream is the answer when it is unknown.
 */
public class MimeHelper {

    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";
    private static MimeHelper instance;

    private MimeHelper() {
    }

    public static synchronized MimeHelper getInstance() {
        if (instance == null) {
            instance = new MimeHelper();
        }
        return instance;
    }

    public String getMimeType(String path) {
        return getMimeTypeForPath(path);
    }

    public String getMimeType(FileItem item) {
        // A folder is recognised by its category, not its name, so a folder called "pics.jpg"
        // still gets the directory type.
        if (item.getType() == FileCategory.FOLDER) {
            return DocumentsContract.Document.MIME_TYPE_DIR;
        }
        return getMimeTypeForPath(item.getName());
    }

    public String mimeTypeOf(File file) {
        if (file.isDirectory()) {
            return DocumentsContract.Document.MIME_TYPE_DIR;
        }
        return getMimeTypeForPath(file.getName());
    }

    public String getMimeTypeForPath(String path) {
        if (path == null) {
            return DEFAULT_MIME_TYPE;
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash and must not be the final character: "a/b.PNG"
        // yields "png", while "v1.2/readme" and "notes." fall through to the default. With no dot
        // at all, -1 is not greater than the slash index.
        if (dot > slash && dot < path.length() - 1) {
            String extension = path.substring(dot + 1).toLowerCase();
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mime != null) {
                return mime;
            }
        }
        return DEFAULT_MIME_TYPE;
    }
}
