package app.tasks;

import core.DownloadOptions;
import core.FileItem;
import core.ProgressListener2;
import core.ResultCallback;

import java.io.File;

import model.OperationType;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

/**
 * Both operations take the caller's AdvancedAsyncTask, progress listeners and a FileItem
 * ResultCallback; a transfer also takes an OperationType.
 */
public interface StorageBackend {
    void executeTransfer(AdvancedAsyncTask task, androidx.appcompat.app.d_2 context, FileItem src, FileItem dest, DownloadOptions options, File file,
                         ProgressListener2 progressListener, ProgressListener2 progressListener2,
                         ResultCallback<FileItem> loadCallback, OperationType inType);

    void executeRemove(AdvancedAsyncTask task, FileItem item, File file, ProgressListener2 progressListener, ResultCallback<FileItem> loadCallback);

}
