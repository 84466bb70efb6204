// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content;

import com.box.androidsdk.content.requests.BoxResponse;

/**
 * Already finished: a listener added later is told at once.
 */
public class BoxFutureTask<E> {
    public interface OnCompletedListener<E> {
        void onCompleted(BoxResponse<E> response);
    }

    private final BoxResponse<E> response;

    public BoxFutureTask(BoxResponse<E> response) {
        this.response = response;
    }

    public BoxFutureTask<E> addOnCompletedListener(OnCompletedListener<E> listener) {
        listener.onCompleted(response);
        return this;
    }
}
