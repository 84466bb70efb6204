package com.valtalix.mz.backend.filetransfer;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.events.FileTransferManagerUpdatedEvent;
import com.valtalix.mz.backend.events.ShowFileTransferScreenEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.model.FileTransfer;
import com.valtalix.mz.enums.FileTransferStatus;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Singleton holding the current operation's transfers keyed by file metadata, in insertion order.
 */
public class FileTransferManager
{
    private static FileTransferManager sInstance;
    private LinkedHashMap<IFileMetadata, FileTransfer> mTransfers = new LinkedHashMap<>();
    private String mOperationId;
    private boolean mHasSentShowTransferScreenEvent;

    private FileTransferManager()
    {
        mTransfers = new LinkedHashMap<>();
    }

    public static FileTransferManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new FileTransferManager();
        }
        return sInstance;
    }

    /**
     * A repeated metadata key replaces its earlier transfer but keeps its first position in the
     * map.
     */
    public void setFileTransfer(FileTransfer transfer)
    {
        // Posted on every update, even though the flag cleared in clear is never set here.
        EventBus.getDefault().post(new ShowFileTransferScreenEvent());
        mTransfers.put(transfer.getFileMetadata(), transfer);
        if (transfer.getStatus() == FileTransferStatus.COMPLETE)
        {
            Apptentive.engage(BaseApp.getContext(), "event_transfer_complete");
        }

        // Sticky so a screen subscribing later still gets the latest state; it shares the live
        // map, not a snapshot.
        EventBus.getDefault().postSticky(new FileTransferManagerUpdatedEvent(mOperationId, mTransfers, transfer.getFileMetadata()));
    }

    public void clear()
    {
        // The operation id must be set again after clearing, or later events carry null.
        mOperationId = null;
        mTransfers.clear();
        mHasSentShowTransferScreenEvent = false;
    }

    public void setOperationId(String operationId)
    {
        mOperationId = operationId;
    }

    public void printDebug()
    {
        Timber.d("--- Debug Transfers ---");

        for (IFileMetadata key : mTransfers.keySet())
        {
            FileTransfer fileTransfer = mTransfers.get(key);
            fileTransfer.printDebug();
        }
        Timber.d("--- --- --- --- --- ---");
    }
}
