/*
 * Collects the outcome of a multi-file copy and reports it once to a single result callback. Each
 * finished pair passes through onSuccess, which for cloud targets records the new file in the
 * metadata store under its parent's owner before the base class adds the pair to results. When
 * onComplete runs, the collected results and errors decide between success, a partial error that
 * still carries the results (backup mode only), or a plain error.
 */
package app.callback;

import android.net.Uri;

import album.RecentEntry;
import album.TransferPair;

import app.browse.TreeNode;
import app.files.metadata.FileMetadataStore;
import app.storage.UriPathHelper;

import core.DownloadOptions;
import core.FileItem;
import core.ResultCallback;

import model.OperationType;

import provider.CloudProvider;

import result.TransferResult;

import timber.log.Timber;

public class CopyFileCallback extends FileOperationCallback {
    private final ResultCallback<TransferResult> callback;
    private final OperationType copyMode;
    private final FileMetadataStore manager;

    public CopyFileCallback(int count, String name, FileMetadataStore manager, OperationType copyMode, ResultCallback<TransferResult> callback) {
        super(count, name);
        this.manager = manager;
        this.copyMode = copyMode;
        this.callback = callback;
    }

    @Override
    protected void onComplete() {
        // Example: 3 pairs done with 0 errors gives success; in BACKUP mode, 2 done and 1 failed
        // gives an error that still carries the 2 results; no results at all, even with no errors,
        // falls through to a plain error.
        if (!results.isEmpty() && errors.isEmpty()) {
            callback.onSuccess(new TransferResult(name, results));
        } else if (copyMode == OperationType.BACKUP && !results.isEmpty() && !errors.isEmpty()) {
            callback.onError(new TreeNode(name, errors, results));
        } else {
            callback.onError(new TreeNode(name, errors));
        }
    }

    @Override
    public void onSuccess(TransferPair pair) {
        DownloadOptions targetState = pair.getTargetState();
        FileItem target = pair.getTarget();
        Timber.d("CopyFileCallback %s", target.getUri());

        if (targetState != null && targetState instanceof CloudProvider) {
            Uri parentUri = UriPathHelper.getInstance().getParentUri(target.getUri());
            // An entry is added only when the parent is already known to the store; otherwise the
            // copy is still recorded without one.
            RecentEntry recentEntry = manager.getByUri(parentUri);

            if (recentEntry != null) {
                Uri ownerUri = recentEntry.getUri2();
                // Falls back to the parent item's own URI when the entry has no separate owner
                // URI.
                if (ownerUri == null) ownerUri = recentEntry.getItem().getUri();
                RecentEntry mRecentEntry = new RecentEntry(target, Long.MIN_VALUE, ownerUri);

                Timber.d("CopyFileCallback  inserted %s %s", target.getUri(), results.size());

                manager.insert2(mRecentEntry);
            }

        }
        super.onSuccess(pair);
    }
}
