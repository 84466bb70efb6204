/*
 * Receives the content stream of a OneDrive item requested by downloadFile and hands it to a
 * WriteContentTask, which writes it to the local file on the shared thread pool. The fields carry
 * what that task needs to copy the data, report progress, observe cancellation and call back.
 */
package onedrive;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;

import album.FileItem;
import g3.ProgressListener2;
import files.ResultCallback;

import java.io.File;
import java.io.InputStream;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import app.files.ErrorFactory;

import timber.log.Timber;

class ContentDownloadCallback implements ICallback<InputStream> {
    final OneDriveProvider provider;
    final File file;
    final FileItem item;
    final ProgressListener2 listener;
    final AdvancedAsyncTask task;
    final ResultCallback callback;

    ContentDownloadCallback(OneDriveProvider provider, File file, FileItem item, ProgressListener2 listener, AdvancedAsyncTask task, ResultCallback callback) {
        this.provider = provider;
        this.file = file;
        this.item = item;
        this.listener = listener;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void success(InputStream inputStream) {
        (new WriteContentTask(this, inputStream)).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
    }

    @Override
    public void failure(ClientException ex) {
        Timber.e(ex, ex.getMessage());
        ex.printStackTrace();
        // A missing item gets its own error. Every other failure is reported as a generic download
        // error.
        if (ex.isError(GraphErrorCodes.ItemNotFound)) {
            callback.onError(ErrorFactory.getInstance().itemNotFoundError());
        } else {
            callback.onError(ErrorFactory.getInstance().downloadError(null));
        }
    }
}
