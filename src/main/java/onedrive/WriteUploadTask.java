/*
 * Middle step of transferFile. It copies the downloaded source content into the temporary file,
 * then has BackupFileManager.restoreFromCache upload that file to the destination. ReplaceCallback
 * handles the result and goes on to delete the source.
 */
package onedrive;

import java.io.IOException;
import java.io.InputStream;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import app.files.ErrorFactory;

import timber.log.Timber;

import app.backup2.BackupFileManager;

import saf.FileCopier;

class WriteUploadTask extends AdvancedAsyncTask<Void, Void, Void> {
    final DownloadUploadCallback parent;
    final InputStream inputStream;

    WriteUploadTask(DownloadUploadCallback outer, InputStream inputStream) {
        this.parent = outer;
        this.inputStream = inputStream;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            FileCopier.getInstance().copy(this.inputStream, parent.file, parent.item.getSize(), parent.listener, parent.task);
            // The upload starts only after the copy completes, because restoreFromCache is given
            // the finished temporary file.
            if (!parent.task.isCancelled()) {
                BackupFileManager.getInstance().restoreFromCache(parent.task, parent.options, parent.item, parent.destination, parent.file, parent.activity, parent.progressListener, new ReplaceCallback(this), parent.operationType);
            }
        } catch (IOException ex) {
            // A failed copy is reported as a download error, since the upload never started.
            if (!parent.task.isCancelled()) {
                Timber.e(ex, ex.getMessage());
                ex.printStackTrace();
                parent.callback.onError(ErrorFactory.getInstance().downloadError(null));
            }
        }
        return null;
    }
}
