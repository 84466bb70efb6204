/*
 * First step of transferFile: receives the source item's content stream and starts a
 * WriteUploadTask, which saves it to the temporary file and then uploads it to the destination.
 * The fields hold the whole transfer's context. The later steps (WriteUploadTask, ReplaceCallback,
 * DeleteCallback) read it through their parent chain rather than taking it as arguments.
 */
package onedrive;

import androidx.appcompat.app.AppCompatActivity;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;

import files.DownloadOptions;
import album.FileItem;
import g3.ProgressListener2;
import files.ResultCallback;

import java.io.File;
import java.io.InputStream;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import app.files.ErrorFactory;

import timber.log.Timber;

import model.OperationType;

class DownloadUploadCallback implements ICallback<InputStream> {
    final OneDriveProvider provider;
    final File file;
    final FileItem item;
    /**
     * Progress listener for the download into the temporary file; progressListener below is handed
     * to the upload step.
     */
    final ProgressListener2 listener;
    final AdvancedAsyncTask task;
    final DownloadOptions options;
    final FileItem destination;
    final AppCompatActivity activity;
    final ProgressListener2 progressListener;
    final ResultCallback callback;
    final OperationType operationType;

    DownloadUploadCallback(OneDriveProvider provider, File file, FileItem item, ProgressListener2 listener, AdvancedAsyncTask task, DownloadOptions options, FileItem destination, AppCompatActivity activity, ProgressListener2 progressListener, ResultCallback callback, OperationType operationType) {
        this.provider = provider;
        this.file = file;
        this.item = item;
        this.listener = listener;
        this.task = task;
        this.options = options;
        this.destination = destination;
        this.activity = activity;
        this.progressListener = progressListener;
        this.callback = callback;
        this.operationType = operationType;
    }

    @Override
    public void success(InputStream inputStream) {
        // The copy runs on the shared thread pool, not on the SDK callback thread.
        new WriteUploadTask(this, inputStream).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
    }

    @Override
    public void failure(ClientException ex) {
        Timber.e(ex, ex.getMessage());
        ex.printStackTrace();
        // Only a missing source item is reported separately. Every other failure becomes a
        // download error.
        if (ex.isError(GraphErrorCodes.ItemNotFound)) {
            callback.onError(ErrorFactory.getInstance().itemNotFoundError());
        } else {
            callback.onError(ErrorFactory.getInstance().downloadError(null));
        }
    }
}
