package com.valtalix.mz.backend.events.fileupdate;

import android.app.Service;
import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.backend.backup.BackupService;
import com.valtalix.mz.backend.backup.RestoreService;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.FileTransfer;
import com.valtalix.mz.backend.model.UpdatedFileModel;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.enums.FileTransferStatus;
import com.valtalix.mz.appui.activity.WhatsAppCopyProcessActivity;
import com.valtalix.mz.appui.service.FileTransferService;

import timber.log.Timber;

/**
 * Wraps a per-file copy callback, records the file's transfer status on the owner for the current
 * mode, then forwards the result as an UpdatedFileModel.
 */
public class CopyFileModelCallback implements ISDCallback<IFileMetadata>
{
    private final ISDCallback<UpdatedFileModel> mCallback;
    private final String                        mId;
    private final IAdapter                      mOriginalAdapter;
    private final IAdapter                      mDestinationAdapter;
    private final IFileMetadata                 mOriginalFileMetadata;
    private final CopyOperationTransferStatusType         mCopyOperationTransferStatusType;
    private       AppCompatActivity           transferActivity;
    private final Service                     service;

    public CopyFileModelCallback(String id, IAdapter adapter, IAdapter destinationAdapter,
                                 IFileMetadata originalFileMetadata,
                                 CopyOperationTransferStatusType copyOperationTransferStatusType,
                                 ISDCallback<UpdatedFileModel> callback,
                                 AppCompatActivity transferActivity, Service service)
    {
        mId = id;
        mOriginalAdapter = adapter;
        mDestinationAdapter = destinationAdapter;
        mOriginalFileMetadata = originalFileMetadata;
        mCopyOperationTransferStatusType = copyOperationTransferStatusType;
        mCallback = callback;
        this.service = service;
        this.transferActivity = transferActivity;
    }

    /**
     * The status is recorded before the wrapped callback runs, so the owner already sees COMPLETE
     * when the caller reacts to the success.
     */
    @Override
    public void onSuccess(IFileMetadata response)
    {
        switch (mCopyOperationTransferStatusType)
        {
            // BACKUP and RESTORE only record when the service is of the matching type; any other
            // service, or null, skips recording but still forwards the result.
            case BACKUP:
                if(service != null && service instanceof BackupService)
                {
                    ((BackupService)service).setFileTransfer(mOriginalFileMetadata, FileTransferStatus.COMPLETE);
                }
                break;

            case RESTORE:
                if(service != null && service instanceof RestoreService)
                {
                    ((RestoreService)service).setFileTransfer(mOriginalFileMetadata, FileTransferStatus.COMPLETE);
                }
                break;

            // USER casts without checking, so the service must be a FileTransferService here; null
            // or another service type fails before the wrapped callback is reached.
            case USER:
                ((FileTransferService)service).setFileTransfer(
                        new FileTransfer(mOriginalFileMetadata, FileTransferStatus.COMPLETE));
                break;
            // WHATSAPPCOPY records on the activity, not the service, and is skipped unless the
            // activity is a WhatsAppCopyProcessActivity.
            case WHATSAPPCOPY:
                if(transferActivity != null && transferActivity instanceof WhatsAppCopyProcessActivity)
                {
                    ((WhatsAppCopyProcessActivity) transferActivity).setFileTransfer(
                            mOriginalFileMetadata, FileTransferStatus.COMPLETE);
                }
                break;

        }
        // Pairs the source metadata with the copy's metadata and both adapters, so listeners can
        // tell where the file came from and where it went.
        mCallback.onSuccess(
                new UpdatedFileModel(mOriginalFileMetadata, response, mOriginalAdapter,
                        mDestinationAdapter));

    }

    /**
     * Mirrors onSuccess with FAILED, but has no WHATSAPPCOPY case, so a failed WhatsApp copy is
     * not recorded on the activity.
     */
    @Override
    public void onError(com.valtalix.mz.backend.model.error.Error error)
    {
        switch (mCopyOperationTransferStatusType)
        {
            case BACKUP:
                if(service != null && service instanceof BackupService)
                {
                    ((BackupService)service).setFileTransfer(mOriginalFileMetadata, FileTransferStatus.FAILED);
                }
                break;

            case RESTORE:
                if(service != null && service instanceof RestoreService)
                {
                    ((RestoreService)service).setFileTransfer(mOriginalFileMetadata, FileTransferStatus.FAILED);
                }
                break;

            // Same unchecked cast as in onSuccess; the service must be a FileTransferService.
            case USER:
                ((FileTransferService)service).setFileTransfer(
                        new FileTransfer(mOriginalFileMetadata, FileTransferStatus.FAILED));
                break;
        }
        // Logs the source uri with the error message before forwarding the unchanged error.
        Timber.d("Copy onError %s", mOriginalFileMetadata.getUri() + " " + error.getMessage());
        mCallback.onError(error);
    }
}
