/*
 * Turns the result of copying one file into an UpdatedFileModel for a wrapped callback, and
 * reports the transfer through a channel chosen by the copy's type. USER copies update the
 * FileTransferManager entry for the original file, while BACKUP and RESTORE copies post transfer
 * events tagged with mId. In both outcomes the status is reported first and the wrapped callback
 * is called last. A type that matches no case goes straight to the wrapped callback.
 */
package com.valtalix.mz.backend.cache.callbacks.fileupdate;

import com.valtalix.mz.backend.events.CompletedFileTransferEvent;
import com.valtalix.mz.backend.events.FileTransferEventFailed;
import com.valtalix.mz.backend.filetransfer.FileTransferManager;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IAdapter;
import com.valtalix.mz.backend.model.FileTransfer;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.enums.FileTransferStatus;

import org.greenrobot.eventbus.EventBus;

public class CopyFileModelCallback implements ISDCallback<IFileMetadata> {
    private final String mId;
    private final IAdapter mOriginalAdapter;
    private final IAdapter mDestinationAdapter;
    private final IFileMetadata mOriginalFileMetadata;
    private final CopyOperationTransferStatusType mCopyOperationTransferStatusType;
    /**
     * Downstream receiver of each wrapped result or error.
     */
    private final ISDCallback<UpdatedFileModel> mCallback;

    public CopyFileModelCallback(String id, IAdapter originalAdapter, IAdapter destinationAdapter, IFileMetadata originalFileMetadata,
                                 CopyOperationTransferStatusType copyOperationTransferStatusType, ISDCallback<UpdatedFileModel> callback) {
        this.mId = id;
        this.mOriginalAdapter = originalAdapter;
        this.mDestinationAdapter = destinationAdapter;
        this.mOriginalFileMetadata = originalFileMetadata;
        this.mCopyOperationTransferStatusType = copyOperationTransferStatusType;
        this.mCallback = callback;
    }

    @Override
    public void onSuccess(IFileMetadata response) {

        switch (mCopyOperationTransferStatusType) {
            case USER:
                // The transfer entry is keyed by the original file, not by the copy returned in
                // response.
                FileTransferManager.getInstance().setFileTransfer(new FileTransfer(mOriginalFileMetadata, FileTransferStatus.COMPLETE));
                break;
            case BACKUP:
            case RESTORE:
                EventBus.getDefault().post(new CompletedFileTransferEvent(mId, mOriginalFileMetadata.getType()));
                break;
        }
        // Packs the original and new metadata together with both adapters, so the receiver can
        // tell where the file came from and where it went.
        mCallback.onSuccess(new UpdatedFileModel(mOriginalFileMetadata, response, mOriginalAdapter, mDestinationAdapter));
    }

    @Override
    public void onError(Error error) {
        switch (mCopyOperationTransferStatusType) {
            case USER:
                // Errors flagged not to show on the transfer screen leave the transfer entry
                // unchanged, yet the wrapped callback still receives them below.
                if (error.showOnTransferScreen()) {
                    FileTransferManager.getInstance().setFileTransfer(new FileTransfer(mOriginalFileMetadata, FileTransferStatus.FAILED));
                }
                break;
            case BACKUP:
            case RESTORE:
                EventBus.getDefault().post(new FileTransferEventFailed(mId, mOriginalFileMetadata.getType(), error));
                break;
        }
        mCallback.onError(error);
    }
}
