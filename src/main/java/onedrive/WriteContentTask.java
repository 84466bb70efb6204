/*
 * Writes a downloaded content stream to the local file for downloadFile on a background thread,
 * then reports the downloaded item to the caller. FileCopier gets the item's size for progress and
 * the caller's task so that the copy can observe cancellation.
 */
package onedrive;

import java.io.IOException;
import java.io.InputStream;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import app.files.ErrorFactory;

import timber.log.Timber;

import saf.FileCopier;

class WriteContentTask extends AdvancedAsyncTask<Void, Void, Void> {
    final ContentDownloadCallback parent;
    final InputStream inputStream;

    WriteContentTask(ContentDownloadCallback parent, InputStream inputStream) {
        this.parent = parent;
        this.inputStream = inputStream;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            FileCopier.getInstance().copy(this.inputStream, parent.file, parent.item.getSize(), parent.listener, parent.task);
            // After a cancelled copy, neither success nor error is reported.
            if (!parent.task.isCancelled()) {
                parent.callback.onSuccess(parent.item);
            }
        } catch (IOException ex) {
            if (!parent.task.isCancelled()) {
                Timber.e(ex, ex.getMessage());
                ex.printStackTrace();
                parent.callback.onError(ErrorFactory.getInstance().downloadError(null));
            }
        }
        return null;
    }
}
