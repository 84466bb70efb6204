package com.valtalix.mz.backend.events.fileupdate;

import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.FileTransfer;
import com.valtalix.mz.enums.CopyOperationTransferStatusType;
import com.valtalix.mz.enums.FileTransferStatus;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.activity.PhoneJunkCleanProcessActivity;
import com.valtalix.mz.appui.activity.WhatsAppCleanProcessActivity;
import com.valtalix.mz.appui.service.FileTransferService;

/**
 * Wraps a per-file delete callback, records the file's status on the owner for the current mode,
 * then forwards the response unchanged.
 */
public class DeleteteFileModelCallback implements ISDCallback<IFileMetadata> {

    private final ISDCallback<IFileMetadata> mCallback;
    private final String mId;
    private final IAdapter mOriginalAdapter;
    private final IFileMetadata mOriginalFileMetadata;
    private final CopyOperationTransferStatusType mCopyOperationTransferStatusType;
    private final AppCompatActivity transferActivity;
    private final FileTransferService fileTransferService;

    public DeleteteFileModelCallback(String id, IAdapter adapter, IFileMetadata originalFileMetadata,
                                     CopyOperationTransferStatusType copyOperationTransferStatusType,
                                     ISDCallback<IFileMetadata> callback,
                                     AppCompatActivity transferActivity,
                                     FileTransferService fileTransferService) {
        this.mId = id;
        this.mOriginalAdapter = adapter;
        this.mOriginalFileMetadata = originalFileMetadata;
        this.mCopyOperationTransferStatusType = copyOperationTransferStatusType;
        this.mCallback = callback;
        this.transferActivity = transferActivity;
        this.fileTransferService = fileTransferService;
    }

    /**
     * Status is set before forwarding, so the owner sees COMPLETE before the caller reacts.
     */
    @Override
    public void onSuccess(IFileMetadata response) {
        switch (mCopyOperationTransferStatusType)
        {
            // USER records through the service only when the activity is a FileTransferActivity,
            // so fileTransferService needs to be non-null only in that case.
            case USER:
                if(transferActivity instanceof FileTransferActivity) {
                    fileTransferService.setFileTransfer(
                            new FileTransfer(mOriginalFileMetadata, FileTransferStatus.COMPLETE));
                }
                break;
            // Both clean modes record on the activity only when it is of the expected type;
            // otherwise nothing is recorded and the result is still forwarded.
            case WHATSAPPCLEAN:
                if(transferActivity instanceof WhatsAppCleanProcessActivity)
                ((WhatsAppCleanProcessActivity)transferActivity).setFileTransfer(mOriginalFileMetadata,
                        FileTransferStatus.COMPLETE);
                break;
            case JUNKCLEAN:
                if(transferActivity instanceof PhoneJunkCleanProcessActivity)
                ((PhoneJunkCleanProcessActivity) transferActivity).setFileTransfer(mOriginalFileMetadata,
                        FileTransferStatus.COMPLETE);
                break;

        }
        mCallback.onSuccess(response);
    }

    /**
     * Same mode handling as onSuccess, with FAILED in place of COMPLETE.
     */
    @Override
    public void onError(com.valtalix.mz.backend.model.error.Error error) {
        switch (mCopyOperationTransferStatusType)
        {
            case USER:
                if(transferActivity instanceof FileTransferActivity) {
                    fileTransferService.setFileTransfer(
                            new FileTransfer(mOriginalFileMetadata, FileTransferStatus.FAILED));
                }
                break;
            case WHATSAPPCLEAN:
                if(transferActivity instanceof WhatsAppCleanProcessActivity)
                    ((WhatsAppCleanProcessActivity)transferActivity).setFileTransfer(mOriginalFileMetadata,
                            FileTransferStatus.FAILED);
                break;
            case JUNKCLEAN:
                if(transferActivity instanceof PhoneJunkCleanProcessActivity)
                    ((PhoneJunkCleanProcessActivity) transferActivity).setFileTransfer(mOriginalFileMetadata,
                            FileTransferStatus.FAILED);
                break;
        }
        mCallback.onError(error);
    }
}
