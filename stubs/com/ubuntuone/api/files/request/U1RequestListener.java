// Stand-in for the Ubuntu One client library (the Ubuntu One service is shut down, as the
// program's own UbuntuOneShutdownDialog says): sign-in is refused and every request fails.
package com.ubuntuone.api.files.request;

import com.ubuntuone.api.files.util.U1Failure;

/** What a request tells as it runs: start, progress, its result or failure, the end. */
public abstract class U1RequestListener<T> {
    public void onStart() {}

    public abstract void onSuccess(T result);

    public void onProgress(long bytesTransferred, long totalSize) {}

    public abstract void onFailure(U1Failure failure);

    public abstract void onUbuntuOneFailure(U1Failure failure);

    public void onCancel() {}

    public void onFinish() {}
}
