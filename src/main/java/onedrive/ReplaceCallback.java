/*
 * Receives the result of uploading the transferred copy to its destination. On success it deletes
 * the source item, so transferFile leaves the file only at the destination, and DeleteCallback
 * reports the new item.
 */
package onedrive;

import album.FileItem;
import files.ResultCallback;

import app.browse.TreeNode;

import app.files.ErrorFactory;

class ReplaceCallback implements ResultCallback<FileItem> {
    final WriteUploadTask parent;

    ReplaceCallback(WriteUploadTask task) {
        this.parent = task;
    }

    @Override
    public void onError(TreeNode error) {
        // The received error is replaced by a generic upload error.
        parent.parent.callback.onError(ErrorFactory.getInstance().uploadError());
    }

    @Override
    public void onSuccess(FileItem newItem) {
        try {
            OneDriveProvider.getItemRequest(parent.parent.provider, parent.parent.item).buildRequest().delete(new DeleteCallback(this, newItem));
        } catch (Exception ex) {
            // An exception while building or sending the delete request is reported as a delete
            // error.
            parent.parent.callback.onError(ErrorFactory.getInstance().deleteError(null));
        }
    }
}
