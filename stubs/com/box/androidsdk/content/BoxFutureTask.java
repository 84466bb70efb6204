// Stand-in for the Box Android SDK, which is not served here: no sign-in, every request fails with BoxException.
package com.box.androidsdk.content;

import com.box.androidsdk.content.requests.BoxResponse;

/**
 * Already finished and failed: a listener added later is told at once.
 */
public class BoxFutureTask<E> {

    public interface OnCompletedListener<E> {
        void onCompleted(BoxResponse<E> response);
    }

    private final BoxResponse<E> response;

    public BoxFutureTask() {
        this.response = new BoxResponse<>(null, new BoxException("The Box SDK is not available in this build"));
    }

    public BoxFutureTask<E> addOnCompletedListener(OnCompletedListener<E> listener) {
        listener.onCompleted(response);
        return this;
    }
}
