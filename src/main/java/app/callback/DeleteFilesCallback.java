/*
 * Counts per-file delete results and reports once, when the base class calls onComplete. Each
 * deleted file is added to the list, its cached thumbnail is dropped if it is audio, video or an
 * image, and its metadata rows are removed. Full success sends a DeleteResult and then an
 * app-internal broadcast. Any error, or no deleted file at all, sends an error under the parent
 * name.
 */
package app.callback;

import android.content.Intent;
import android.os.Bundle;

import album.ListVersionCache;

import app.browse.TreeNode;
import app.files.metadata.FileMetadataStore;

import async.CountingCallback;

import com.valtalix.mz.BaseApp;
import com.squareup.picasso.Picasso;

import core.FileItem;
import core.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import model.FileCategory;

import app.permission.StorageManager2;

import result.DeleteResult;

public class DeleteFilesCallback extends CountingCallback<FileItem> {
    private final FileMetadataStore manager;
    private List<FileItem> deletedFiles;
    private ResultCallback<DeleteResult> callback;
    private String parentName;

    public DeleteFilesCallback(int count, FileMetadataStore manager, String parentName, ResultCallback<DeleteResult> callback) {
        super(count);
        this.manager = manager;
        this.parentName = parentName;
        deletedFiles = new ArrayList<>();
        this.callback = callback;
    }

    @Override
    protected void onComplete() {
        if (!deletedFiles.isEmpty() && errors.isEmpty()) {
            callback.onSuccess(new DeleteResult(parentName, deletedFiles));

            Intent i = new Intent("com.valtalix.mz.action.FILE_DELETED");
            // Setting the package limits delivery of the broadcast to receivers in this app.
            i.setPackage(BaseApp.getAppContext().getPackageName());
            // The extra holds the value ListVersionCache.updateItems returns for a fresh copy of
            // the deleted list, so later additions to deletedFiles don't reach the list handed to
            // the cache.
            int mListSize = ListVersionCache.getInstance().updateItems(new ArrayList<>(deletedFiles));
            Bundle mBundle = new Bundle();
            mBundle.putInt("mDeletionList", mListSize);
            i.putExtras(mBundle);
            BaseApp.getAppContext().sendBroadcast(i);
        } else {
            callback.onError(new TreeNode(parentName, errors));
        }
    }

    @Override
    public void onSuccess(FileItem fileItem) {
        deletedFiles.add(fileItem);

        //invalidate thumbnails
        if(fileItem.getType().equals(FileCategory.AUDIO)
                ||fileItem.getType().equals(FileCategory.VIDEO)
                ||fileItem.getType().equals(FileCategory.IMAGE)){
            Picasso.with(BaseApp.getAppContext()).invalidate(StorageManager2.getInstance().getFileUri(fileItem));
        }
        manager.deleteUnder(fileItem);

        super.onSuccess(fileItem);
    }
}
