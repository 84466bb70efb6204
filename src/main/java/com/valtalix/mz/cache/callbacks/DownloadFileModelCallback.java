/*
 * Places one downloaded social-media item into a backup destination and reports the result to
 * mCallback. At each outcome it also updates the transfer status kept by BackupSessionService. The
 * expected final path is built by getRootUri from the destination path, the item's album name and
 * its name. An existing file of equal size counts as already backed up, and no copy is made.
 * Otherwise the copy goes one of three ways: straight into the destination when there is no album,
 * into an album folder that already exists, or into one created first with createFile. A cancelled
 * task reports nothing at all.
 */
package com.valtalix.mz.cache.callbacks;

import android.app.Service;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;

import app.backup.BackupSessionService;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.fileupdate.CopiedFileEvent;
import com.valtalix.mz.backend.events.fileupdate.CreatedFileEvent;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.ISocialMediaAdapter;
import com.valtalix.mz.backend.model.SocialMediaItem;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.cache.CacheAdapter;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileTransferStatus;

import java.io.File;
import java.util.LinkedHashMap;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import timber.log.Timber;

public class DownloadFileModelCallback implements ISDCallback<IFileMetadata> {

    private final String mId;
    private final ISocialMediaAdapter mOriginalAdapter;
    private final IAdapter mDestinationAdapter;
    private final SocialMediaItem mOriginalFileMetadata;
    private final ISDCallback<UpdatedFileModel> mCallback;
    /**
     * The activity and the service are only passed along to createFile and copyFile, apart from
     * the casts that set transfer status.
     */
    private final AppCompatActivity transferActivity;
    private final Service service;
    private final IFileMetadata destinationFileMetadata;
    /**
     * The task is checked once for cancellation on arrival and is handed to every copyFile call.
     */
    private final AdvancedAsyncTask asyncTask;
    /**
     * The cache adapter serves three roles: it resolves the source adapter, creates the album
     * folder, and runs the copies.
     */
    private final CacheAdapter cacheAdapter;


    public DownloadFileModelCallback(AdvancedAsyncTask asyncTask, final String id, final ISocialMediaAdapter adapter, final IAdapter destinationAdapter, final SocialMediaItem originalFileMetadata,
                                     final IFileMetadata destinationFileMetadata, final ISDCallback<UpdatedFileModel> callback, AppCompatActivity transferActivity,
                                     final Service service, CacheAdapter cacheAdapter) {
        mId = id;
        mOriginalAdapter = adapter;
        mDestinationAdapter = destinationAdapter;
        mOriginalFileMetadata = originalFileMetadata;
        mCallback = callback;
        this.transferActivity = transferActivity;
        this.service = service;
        this.destinationFileMetadata = destinationFileMetadata;
        this.asyncTask = asyncTask;
        this.cacheAdapter = cacheAdapter;
    }

    @Override
    public void onSuccess(final IFileMetadata fileMetadata) {
        // When the task has been cancelled, neither callback fires and no transfer status is set
        // for this item.
        if(!asyncTask.isCancelled()) {
            String fileName = mOriginalFileMetadata.getName();
            String folderName = mOriginalFileMetadata.getAlbumName();

            // For example, destination path /Backup, album "Trip" and name "a.jpg" give
            // /Backup/Trip/a.jpg, using the destination's scheme.
            final IFileMetadata existingFile = DataManager.getInstance().getFileMetadata(getRootUri(destinationFileMetadata, folderName, fileName));

            // A matching size is the only test for "already backed up", so a same-sized but
            // different file would also be skipped.
            if (existingFile != null && existingFile.getSize() == fileMetadata.getSize()) {
                // The adapter is resolved for the downloaded file, not for the existing copy, and
                // that existing copy is reported as the updated file.
                final IAdapter adapter = cacheAdapter.getAdapterForFile(fileMetadata);

                ((BackupSessionService) service).setFileTransfer(existingFile, FileTransferStatus.COMPLETE);
                mCallback.onSuccess(new UpdatedFileModel(fileMetadata, existingFile, adapter, mDestinationAdapter));
            } else {
                // A non-empty album name sends the item into a subfolder named after that album.
                if (!TextUtils.isEmpty(folderName)) {
                    // Passing an empty file name makes getRootUri return the album folder itself,
                    // for example /Backup/Trip.
                    final IFileMetadata existingDestinationFile = DataManager.getInstance().getFileMetadata(getRootUri(destinationFileMetadata, folderName, ""));
                    if (existingDestinationFile == null) {
                        // The folder is created under the destination with the album name as its
                        // name. The copy starts only inside createFile's success callback, so it
                        // targets the folder that was just created.
                        cacheAdapter.createFile(mId, destinationFileMetadata, folderName, new ISDCallback<CreatedFileEvent>() {
                            @Override
                            public void onSuccess(CreatedFileEvent response) {
                                // The map holds a single entry that maps the downloaded file to
                                // the folder it is copied into.
                                LinkedHashMap<IFileMetadata, IFileMetadata> linkedHashMap = new LinkedHashMap<>();
                                IFileMetadata destinationMetaData = response.getUpdatedFileMetadata();
                                linkedHashMap.put(fileMetadata, destinationMetaData);
                                cacheAdapter.copyFile(asyncTask, mId, linkedHashMap, CopyOperationTransferStatusType.SOCIALMEDIABACKUP, new ISDCallback<CopiedFileEvent>() {
                                    @Override
                                    public void onSuccess(CopiedFileEvent response) {

                                        // One status update and one mCallback.onSuccess is made
                                        // for each entry the copy reports.
                                        for (UpdatedFileModel copyFileModel : response.getCopyFileList()) {
                                            IFileMetadata originalFileMetadata = copyFileModel.getOriginalFileMetadata();
                                            IFileMetadata updatedFileMetadata = copyFileModel.getUpdatedFileMetadata();

                                            final IAdapter adapter = cacheAdapter.getAdapterForFile(originalFileMetadata);

                                            ((BackupSessionService) service).setFileTransfer(updatedFileMetadata, FileTransferStatus.COMPLETE);
                                            mCallback.onSuccess(new UpdatedFileModel(originalFileMetadata, updatedFileMetadata, adapter, mDestinationAdapter));
                                        }
                                    }

                                    @Override
                                    public void onError(Error error) {

                                        // On failure the FAILED status is set on the destination
                                        // folder's metadata, not on the album folder or the file.
                                        Timber.d("error in copy file");
                                        Timber.d("err %s", error.getError().getMessage());

                                        ((BackupSessionService) service).setFileTransfer(destinationFileMetadata, FileTransferStatus.FAILED);
                                        mCallback.onError(error);
                                    }
                                }, transferActivity, service);
                            }

                            @Override
                            public void onError(Error error) {

                                // If creating the folder fails, no copy is attempted and the error
                                // is passed straight on.
                                Timber.d("error in crating file");
                                Timber.d("err %s", error.getMessage());
                                ((BackupSessionService) service).setFileTransfer(destinationFileMetadata, FileTransferStatus.FAILED);
                                mCallback.onError(error);

                            }
                        }, transferActivity, FileAction.COPY_TO);
                    } else {
                        // An album folder already in place is used directly as the copy target,
                        // with no create step.
                        LinkedHashMap<IFileMetadata, IFileMetadata> linkedHashMap = new LinkedHashMap<>();

                        linkedHashMap.put(fileMetadata, existingDestinationFile);
                        cacheAdapter.copyFile(asyncTask, mId, linkedHashMap, CopyOperationTransferStatusType.SOCIALMEDIABACKUP, new ISDCallback<CopiedFileEvent>() {
                            @Override
                            public void onSuccess(CopiedFileEvent response) {

                                for (UpdatedFileModel copyFileModel : response.getCopyFileList()) {
                                    IFileMetadata originalFileMetadata = copyFileModel.getOriginalFileMetadata();
                                    IFileMetadata updatedFileMetadata = copyFileModel.getUpdatedFileMetadata();

                                    final IAdapter adapter = cacheAdapter.getAdapterForFile(originalFileMetadata);

                                    ((BackupSessionService) service).setFileTransfer(updatedFileMetadata, FileTransferStatus.COMPLETE);
                                    mCallback.onSuccess(new UpdatedFileModel(originalFileMetadata, updatedFileMetadata, adapter, mDestinationAdapter));
                                }

                            }

                            @Override
                            public void onError(Error error) {

                                Timber.d("error in copy file");
                                Timber.d("err %s", error.getError().getMessage());

                                ((BackupSessionService) service).setFileTransfer(destinationFileMetadata, FileTransferStatus.FAILED);
                                mCallback.onError(error);
                            }
                        }, transferActivity, service);

                    }

                } else {
                    // With no album name, the item is copied straight into the destination folder.
                    LinkedHashMap<IFileMetadata, IFileMetadata> linkedHashMap = new LinkedHashMap<>();
                    IFileMetadata destinationMetaData = destinationFileMetadata;
                    linkedHashMap.put(fileMetadata, destinationMetaData);
                    cacheAdapter.copyFile(asyncTask, mId, linkedHashMap, CopyOperationTransferStatusType.SOCIALMEDIABACKUP, new ISDCallback<CopiedFileEvent>() {
                        @Override
                        public void onSuccess(CopiedFileEvent response) {

                            for (UpdatedFileModel copyFileModel : response.getCopyFileList()) {
                                IFileMetadata originalFileMetadata = copyFileModel.getOriginalFileMetadata();
                                IFileMetadata updatedFileMetadata = copyFileModel.getUpdatedFileMetadata();

                                final IAdapter adapter = cacheAdapter.getAdapterForFile(originalFileMetadata);

                                ((BackupSessionService) service).setFileTransfer(updatedFileMetadata, FileTransferStatus.COMPLETE);
                                mCallback.onSuccess(new UpdatedFileModel(originalFileMetadata, updatedFileMetadata, adapter, mDestinationAdapter));
                            }

                        }

                        @Override
                        public void onError(Error error) {

                            Timber.d("error in copy file");
                            Timber.d("err %s", error.getError().getMessage());

                            ((BackupSessionService) service).setFileTransfer(destinationFileMetadata, FileTransferStatus.FAILED);
                            mCallback.onError(error);
                        }
                    }, transferActivity, service);
                }

            }
        }

    }

    @Override
    public void onError(Error error) {
        ((BackupSessionService) service).setFileTransfer(destinationFileMetadata, FileTransferStatus.FAILED);
        mCallback.onError(error);
    }

    /**
     * The path is joined with File.separator in three cases: folder plus name, folder only, or
     * name only. With both parts empty the result ends in a separator, for example /Backup/.
     */
    private Uri getRootUri(IFileMetadata destinationMetadata, String folderName, String filename) {
        if (!TextUtils.isEmpty(folderName)) {
            if (TextUtils.isEmpty(filename)) {
                filename = destinationMetadata.getUri().getPath() + File.separator + folderName;
            } else {
                filename = destinationMetadata.getUri().getPath() + File.separator + folderName + File.separator + filename;
            }
        } else {
            filename = destinationMetadata.getUri().getPath() + File.separator + filename;
        }
        Uri.Builder builder = new Uri.Builder();
        // Only the scheme and path are copied from the destination URI, so any authority or query
        // it had is not carried over.
        builder.scheme(destinationMetadata.getUri().getScheme());
        builder.path(filename);
        return builder.build();
    }

}
