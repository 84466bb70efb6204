package app.fileop;

import album.FileItem;
import callbacks.ItemCallback;
import files.ResultCallback;

/**
 * Names the ItemCallback that storage-access-framework operations wait on.
 */
public class FileOpResult extends ItemCallback {

    public FileOpResult(FileItem item, ResultCallback<FileItem> callback) {
        super(item, callback);
    }
}
