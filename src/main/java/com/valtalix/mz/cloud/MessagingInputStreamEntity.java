/*
 * Streams an InputStream of known length as an HTTP request body through a MessagingOutputStream
 * tied to a Handler. It can be cancelled before writing starts, which makes writeTo throw
 * IOCancelException, or while writing, by passing the flag on to the active stream.
 */
package com.valtalix.mz.cloud;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

public class MessagingInputStreamEntity extends InputStreamEntity {

    private final Handler mHandler;
    private boolean mCancelProcess;
    private MessagingOutputStream mOutputStream;

    public MessagingInputStreamEntity(InputStream in, long length, Handler handler) {
        // The length is passed to InputStreamEntity as the declared content length of the body.
        super(in, length);

        mHandler = handler;
        mCancelProcess = false;
        mOutputStream = null;
    }

    public void writeTo(final OutputStream out) throws IOException {
        // Fails at once with IOCancelException, without reading the input stream.
        if (mCancelProcess) {
            throw new MessagingOutputStream.IOCancelException("Canceled by User");
        } else {
            mOutputStream = new MessagingOutputStream(out, mHandler);
            super.writeTo(mOutputStream);
        }
    }

    public void setCancel(boolean bCancel) {
        mCancelProcess = bCancel;
        // Before the first writeTo there is no stream yet, so only the flag is recorded and the
        // next write checks it.
        if (null != mOutputStream) {
            mOutputStream.setCancel(bCancel);
        }
    }
}
