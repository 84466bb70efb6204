// Stand-in for the Ubuntu One files API: progress of a transfer.
package com.ubuntuone.api.files.util;

public interface U1OnProgressListener {
    void onProgress(long bytesTransferred, long totalSize);
}
