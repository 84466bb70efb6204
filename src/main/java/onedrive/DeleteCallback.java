/*
 * Last step of the transferFile chain. Once the copy has reached its destination the source item
 * is deleted, and this callback reports the new item when that delete ends. It reaches the
 * caller's task and callback through parent.parent.parent, which is ReplaceCallback, then
 * WriteUploadTask, then DownloadUploadCallback.
 */
package onedrive;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;

import album.FileItem;

import app.files.ErrorFactory;

import timber.log.Timber;

class DeleteCallback implements ICallback<Void> {
    final ReplaceCallback parent;
    final FileItem newItem;

    DeleteCallback(ReplaceCallback cb, FileItem item) {
        this.parent = cb;
        this.newItem = item;
    }

    @Override
    public void success(Void aVoid) {
        // A cancelled transfer reports nothing, neither success nor error.
        if (parent.parent.parent.task.isCancelled()) {
            return;
        }
        parent.parent.parent.callback.onSuccess(newItem);
    }

    @Override
    public void failure(ClientException ex) {
        Timber.e(ex, ex.getMessage());
        if (parent.parent.parent.task.isCancelled()) {
            return;
        }
        ex.printStackTrace();
        if (ex.isError(GraphErrorCodes.ItemNotFound)) {
            // If the source was already gone, this still succeeds and reports the new item.
            parent.parent.parent.callback.onSuccess(newItem);
        } else {
            parent.parent.parent.callback.onError(ErrorFactory.getInstance().deleteError(null));
        }
    }
}
