/*
 * Relays one file's transfer events to the shared FileTransferManager: the file's metadata is
 * built once in the constructor, and each callback hands the manager a new FileTransfer carrying
 * that same metadata plus the current status. Progress events also carry byte counts, while finish
 * and failure carry only the status.
 */
package com.valtalix.mz.backend.core.phone;

import android.net.Uri;

import com.github.mjdev.libaums.fs.UsbFile;
import com.valtalix.mz.backend.filetransfer.FileTransferManager;
import com.valtalix.mz.backend.interfaces.IProgressStatusListener;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.FileTransfer;
import com.valtalix.mz.enums.FileTransferStatus;
import com.valtalix.mz.utils.UriUtils;

import java.io.File;

public class AdapterProgressListener implements IProgressStatusListener
{
    private final FileMetadata mFileMetadata;

    /**
     * For a local File, the Uri is built by UriUtils.buildUri from the given scheme and the file.
     */
    public AdapterProgressListener(String scheme,File file)
    {
        this.mFileMetadata = new FileMetadata(UriUtils.buildUri(scheme, file),file);
    }
    /**
     * For a USB file, the caller supplies the Uri directly.
     */
    public AdapterProgressListener(Uri uri,UsbFile file)
    {
        this.mFileMetadata = new FileMetadata(uri, file);
    }

    @Override
    public void onProgressChange(long progress, long total)
    {
        // Progress and total are passed through unchanged with status IN_PROGRESS.
        FileTransferManager.getInstance()
                .setFileTransfer(
                        new FileTransfer(
                                mFileMetadata,
                                FileTransferStatus.IN_PROGRESS,
                                progress,
                                total));
    }

    @Override
    public void onFinish()
    {
        FileTransferManager.getInstance()
                .setFileTransfer(
                        new FileTransfer(
                                mFileMetadata,
                                FileTransferStatus.COMPLETE));
    }

    @Override
    public void onFail()
    {
        FileTransferManager.getInstance()
                .setFileTransfer(
                        new FileTransfer(
                                mFileMetadata,
                                FileTransferStatus.FAILED));
    }
}
