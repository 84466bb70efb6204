/*
 * Sends a file as an HTTP request body while routing every byte through a MessagingOutputStream
 * built with the caller's Handler. A cancel set before writing makes writeTo throw
 * IOCancelException. A cancel set during writing is passed on to the stream in use.
 */
package com.valtalix.mz.cloud;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class MessagingFileEntity extends FileEntity {

    private final Handler mHandler;
    private boolean mCancelProcess;
    private MessagingOutputStream mOutputStream;

    public MessagingFileEntity(File file, String contentType, Handler handler) {
        super(file, contentType);
        mHandler = handler;
        mCancelProcess = false;
        mOutputStream = null;
    }

    public void writeTo(final OutputStream out) throws IOException {
        if (mCancelProcess) {
            // Fails the send before any byte is written when cancellation was requested
            // beforehand.
            throw new MessagingOutputStream.IOCancelException("Canceled by User");
        } else {
            // Each write builds a new wrapper, so setCancel reaches only the stream of the latest
            // write.
            mOutputStream = new MessagingOutputStream(out, mHandler);
            super.writeTo(mOutputStream);
        }
    }

    public void setCancel(boolean bCancel) {
        mCancelProcess = bCancel;
        if (null != mOutputStream) {
            mOutputStream.setCancel(bCancel);
        }
    }
}
