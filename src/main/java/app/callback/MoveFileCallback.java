/*
 * Tracks a multi-file move and reports it once through a FileListResult callback. Each finished
 * pair goes through onSuccess, which updates the metadata store for cloud targets and looks up a
 * place name for geotagged images at local targets. It also drops the source's metadata unless the
 * source is a folder, then records the pair. When onComplete finds every pair done with no errors,
 * the listed items, if any, are force-deleted before success is reported. Success is followed by a
 * broadcast naming the moved sources. Any error is reported under the move's name, and the error
 * list is cleared three seconds later on the main thread.
 */
package app.callback;

import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import album.ListVersionCache;
import album.RecentEntry;
import album.TransferPair;

import app.browse.TreeNode;
import app.files.metadata.FileMetadataStore;
import app.storage.LocationNamer;
import app.storage.UriPathHelper;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.appui.activity.FileTransferActivity;

import core.DownloadOptions;
import core.FileItem;
import core.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import model.FileCategory;
import model.OperationType;

import app.permission.StorageManager2;

import provider.CloudProvider;
import provider.LocalProvider;

import result.DeleteResult;

import timber.log.Timber;

public class MoveFileCallback extends FileOperationCallback {

    private final FileMetadataStore manager;
    private final ResultCallback<FileListResult> callback;
    private final List<FileItem> items;
    private final FileTransferActivity activity;

    public MoveFileCallback(int count, String name, FileMetadataStore manager, ResultCallback<FileListResult> callback, List<FileItem> items, FileTransferActivity activity) {
        super(count, name);
        this.manager = manager;
        this.callback = callback;
        this.items = items;
        this.activity = activity;
    }

    @Override
    protected void onComplete() {
        if (!results.isEmpty() && errors.isEmpty()) {
            // With no items to remove, success is reported at once. Otherwise success waits for
            // the delete below, so the caller hears of success only after that delete succeeds.
            if (items != null && !items.isEmpty()) {
                ResultCallback<DeleteResult> deleteCallback = new ResultCallback<DeleteResult>() {
                    @Override
                    public void onError(TreeNode error) {
                        // Reports the delete error to the caller, under this move's name.
                        errors.add(error);
                        callback.onError(new TreeNode(name, errors));
                    }

                    @Override
                    public void onSuccess(DeleteResult result) {
                        callback.onSuccess(new FileListResult(name, results));
                        broadcastDeletedFiles();
                    }
                };
                // The delete runs with FORCEDELETE against the activity, and its callback decides
                // between success and error for the whole move.
                StorageManager2.getInstance().requestDeleteFiles(items, OperationType.FORCEDELETE, deleteCallback, activity, null);
            } else {
                callback.onSuccess(new FileListResult(name, results));
                //broadcast deleted items
                broadcastDeletedFiles();
            }
        } else {
            // The posted clear runs on the main looper 3000 ms later, whichever thread onComplete
            // ran on.
            callback.onError(new TreeNode(name, this.errors));
            // reset the collected errors after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!errors.isEmpty()) {
                                errors.clear();
                            }

                        }
                    }
                    , 3000);

        }
    }

    private void broadcastDeletedFiles() {
        // Reports the source of every result pair as deleted; targets are not included.
        if (results != null && !results.isEmpty()) {
            List<FileItem> deletedFiles = new ArrayList<>();
            for (TransferPair s : results) {
                deletedFiles.add(s.getSource());
            }
            if (!deletedFiles.isEmpty()) {
                Intent i = new Intent("com.valtalix.mz.action.FILE_DELETED");
                i.setPackage(BaseApp.getAppContext().getPackageName());
                // Passes a copy of the list to ListVersionCache and sends the count it returns as
                // the mDeletionList extra, delivered only within this app's package.
                int mListSize = ListVersionCache.getInstance().updateItems(new ArrayList<>(deletedFiles));
                Bundle mBundle = new Bundle();
                mBundle.putInt("mDeletionList", mListSize);
                i.putExtras(mBundle);
                BaseApp.getAppContext().sendBroadcast(i);
            }
        }
    }

    @Override
    public void onSuccess(TransferPair pair) {
        pair.getSourceState();
        DownloadOptions targetState = pair.getTargetState();

        FileItem source = pair.getSource();
        FileItem target = pair.getTarget();
        Timber.d("MoveFileCallback %s", target.getUri());

        if (targetState != null && targetState instanceof CloudProvider) {
            Uri parentUri = UriPathHelper.getInstance().getParentUri(target.getUri());
            // An entry for the moved file is added only when the parent is already in the store;
            // the owner URI falls back to the parent item's URI.
            RecentEntry recentEntry = manager.getByUri(parentUri);
            if (recentEntry != null) {
                Uri ownerUri = recentEntry.getUri2();
                if (ownerUri == null) ownerUri = recentEntry.getItem().getUri();
                RecentEntry mRecentEntry = new RecentEntry(target, Long.MIN_VALUE, ownerUri);

                manager.insert2(mRecentEntry);
            }
        } else if (targetState != null && targetState instanceof LocalProvider) {
            // The geotag lookup is best effort: any failure reading EXIF or reverse geocoding is
            // logged, and the move still counts as successful.
            try {
                if (target.getType() == FileCategory.IMAGE) {
                    String path = target.getUri().getPath();
                    ExifInterface exifInterface = new ExifInterface(path);
                    float[] latLong = new float[2];

                    // getLatLong fills latLong with latitude then longitude, and returns false
                    // when the image has no GPS tags.
                    boolean hasLatLong = exifInterface.getLatLong(latLong);
                    if (hasLatLong) {
                        String reverseGeocoded = new LocationNamer().reverseGeocode(latLong[0], latLong[1]);
                        // A location is stored only when reverse geocoding yields a non-empty
                        // name.
                        if (!TextUtils.isEmpty(reverseGeocoded)) {
                            StorageManager2.getInstance().requestGeoLocation(target, reverseGeocoded, latLong[0], latLong[1]);
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        }

        // Folder sources are skipped; any other source has deleteUnder run on it in the store.
        if (source.getType() != FileCategory.FOLDER) manager.deleteUnder(source);

        super.onSuccess(pair);
    }
}
