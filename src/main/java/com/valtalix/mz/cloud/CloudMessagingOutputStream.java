/*
 * OutputStream wrapper that passes every write to the inner stream and then posts message 121 to
 * the handler with the byte count in arg1, for example 4096 for a 4096-byte buffer and 1 for a
 * single byte. The array write checks the manager's cancel flag first. A null handler turns off
 * progress messages, and a null manager turns off the cancel check.
 */
package com.valtalix.mz.cloud;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;

public class CloudMessagingOutputStream extends OutputStream {

    private OutputStream mOs;
    private final Handler mHandler;
    private AbstractCloudManager mCloudManager;

    public CloudMessagingOutputStream(final OutputStream os,
            final Handler handler, AbstractCloudManager cloudManager) {
        mOs = os;
        mHandler = handler;
        mCloudManager = cloudManager;
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int len)
            throws IOException {
        // The check comes before the write, so once cancel is set, nothing from this buffer
        // reaches the inner stream.
        if (mCloudManager != null && mCloudManager.getProcessCancel()) {
            throw new IOCancelException("Canceld by User");
        }
        mOs.write(buffer, offset, len);
        if (mHandler != null) {
            // message 121: upload progress, arg1 = bytes written
            Message.obtain(mHandler, 121,
                    len, 0, null).sendToTarget();
        }
    }

    @Override
    public void write(final int oneByte) throws IOException {
        mOs.write(oneByte);
        if (mHandler != null) {
            Message.obtain(mHandler, 121,
                    1, 0, null).sendToTarget();
        }
    }

    /**
     * Extends IOException so it can be thrown through write's IOException signature, while callers
     * can still catch it apart from other I/O errors.
     */
    public static class IOCancelException extends IOException {
        private static final long serialVersionUID = 1L;

        public IOCancelException() {
            super();
        }

        public IOCancelException(String detailMessage) {
            super(detailMessage);
        }
    }

}
