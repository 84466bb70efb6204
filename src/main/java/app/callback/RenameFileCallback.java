/*
 * Forwards the outcome of renaming one file, keyed by the new name. On success, the metadata store
 * is moved from the old item to the returned one before the caller gets a RenameResult holding
 * both. On error, the old URI is logged and only the error's key is kept, paired with the new
 * name.
 */
package app.callback;

import app.browse.TreeNode;
import app.files.metadata.FileMetadataStore;

import core.FileItem;
import core.ResultCallback;

import result.RenameResult;

import timber.log.Timber;

public class RenameFileCallback implements ResultCallback<FileItem> {
    private final ResultCallback<RenameResult> callback;
    private final FileMetadataStore manager;
    private final String newName;
    private final FileItem file;

    public RenameFileCallback(FileMetadataStore manager, String newName, FileItem file, ResultCallback<RenameResult> callback) {
        this.manager = manager;
        this.newName = newName;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void onError(TreeNode error) {
        Timber.d("RenameFileCallback onError %s", file.getUri() + " " + error.getKey());

        callback.onError(new TreeNode(error.getKey(), newName));
    }

    @Override
    public void onSuccess(FileItem fileItem) {
        Timber.d("RenameFileCallback onSuccess %s", fileItem.getUri());
        manager.renameFile(file, fileItem);
        callback.onSuccess(new RenameResult(newName, file, fileItem));
    }
}
