/*
 * Multipart upload body that checks the manager's cancel flag before writing, then sends the body
 * through a CloudMessagingOutputStream so each write reports upload progress to the handler.
 */
package com.valtalix.mz.cloud;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CloudMessagingMultipartEntity extends MultipartEntity {

    private final Handler mHandler;
    private AbstractCloudManager mCloudManager;

    public CloudMessagingMultipartEntity(final HttpMultipartMode mode,
            final String boundary, final Charset charset, final Handler handler,
            AbstractCloudManager cloudManager) {
        super(mode, boundary, charset);
        mHandler = handler;
        mCloudManager = cloudManager;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // Checked before any byte is written, so a cancel requested before the upload starts sends
        // nothing.
        if (mCloudManager != null && mCloudManager.getProcessCancel()) {
            throw new MessagingOutputStream.IOCancelException(
                    "Upload canceled by user");
        }
        // Wraps the stream on every writeTo call, so a repeated write reports progress again.
        super.writeTo(new CloudMessagingOutputStream(outstream, mHandler,
                mCloudManager));
    }
}
