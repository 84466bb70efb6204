package callbacks;

import album.FileItem;
import app.browse.TreeNode;
import files.ResultCallback;

import java.util.List;

/**
 * Waits for the media scan of a finished file operation, then reports the item it produced.
 */
public class ItemCallback implements ResultCallback<List<String>> {
    private final FileItem item;
    private final ResultCallback<FileItem> callback;

    public ItemCallback(FileItem item, ResultCallback<FileItem> callback) {
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onSuccess(List<String> scannedPaths) {
        callback.onSuccess(item);
    }

    @Override
    public void onError(TreeNode error) {
        callback.onError(error);
    }
}
