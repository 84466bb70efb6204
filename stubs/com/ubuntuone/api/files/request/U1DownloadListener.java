// Stand-in for the Ubuntu One files API: the course of a download.
package com.ubuntuone.api.files.request;

import com.ubuntuone.api.files.util.U1Failure;

public abstract class U1DownloadListener {
    public void onStart() {}

    public void onProgress(long bytesTransferred, long totalSize) {}

    public abstract void onSuccess();

    public abstract void onUbuntuOneFailure(U1Failure failure);

    public abstract void onFailure(U1Failure failure);

    public void onCancel() {}

    public void onFinish() {}
}
