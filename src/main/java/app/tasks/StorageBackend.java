/*
 * Backend contract for file content: transferFile moves data from src to dest under an
 * OperationType with options, a local File and two progress listeners, and downloadFile fetches
 * one item into a File. Both methods report the resulting FileItem through a callback.
 */
package app.tasks;

import files.DownloadOptions;
import album.FileItem;
import g3.ProgressListener2;
import files.ResultCallback;

import java.io.File;

import model.OperationType;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public interface StorageBackend {
    void transferFile(AdvancedAsyncTask task, androidx.appcompat.app.AppCompatActivity activity, FileItem src, FileItem dest, DownloadOptions options, File file,
                         ProgressListener2 progressListener, ProgressListener2 progressListener2,
                         ResultCallback<FileItem> loadCallback, OperationType operationType);

    void downloadFile(AdvancedAsyncTask task, FileItem item, File file, ProgressListener2 progressListener, ResultCallback<FileItem> loadCallback);

}
