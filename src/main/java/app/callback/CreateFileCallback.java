/*
 * Turns the result of creating one file into a CreateResult for the caller, and tags both results
 * and errors with the request id. When a cloud source succeeds and the metadata store already
 * knows the parent folder, the new file is first stored under that parent's owner URI. The store
 * is therefore updated before the caller hears of the file.
 */
package app.callback;

import android.net.Uri;

import album.RecentEntry;

import app.browse.TreeNode;
import app.files.metadata.FileMetadataStore;

import core.DownloadOptions;
import core.FileItem;
import core.ResultCallback;

import provider.CloudProvider;

import result.CreateResult;

public class CreateFileCallback implements ResultCallback<FileItem> {

    private final ResultCallback<CreateResult> callback;
    private final DownloadOptions source;
    private final FileMetadataStore manager;
    private final String id;
    private final FileItem parent;

    public CreateFileCallback(DownloadOptions source, FileMetadataStore manager, String id, FileItem parent, ResultCallback<CreateResult> callback) {
        this.source = source;
        this.manager = manager;
        this.id = id;
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void onError(TreeNode error) {
        // Drops the original error's details and keeps only its key, reported against the
        // request id.
        callback.onError(new TreeNode(error.getKey(), id));
    }

    @Override
    public void onSuccess(FileItem fileItem) {
        if (source instanceof CloudProvider) {
            RecentEntry recentEntry = manager.getByUri(parent.getUri());
            if (recentEntry != null) {
                Uri ownerUri = recentEntry.getUri2();
                // Uses the parent item's own URI when the entry has no separate owner URI.
                if (ownerUri == null) ownerUri = recentEntry.getItem().getUri();
                RecentEntry entry = new RecentEntry(fileItem, ownerUri);
                manager.insert2(entry);

            }
        }
        callback.onSuccess(new CreateResult(id, parent, fileItem));
    }
}
