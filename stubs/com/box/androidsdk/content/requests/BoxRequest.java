// Stand-in for the Box Android SDK, which is not served here: no sign-in, every request fails with BoxException.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;

/**
 * Base of every request: sending always fails, since no Box client is present.
 */
public abstract class BoxRequest<T, R extends BoxRequest<T, R>> {

    @SuppressWarnings("unchecked")
    public R setFields(String... fields) {
        return (R) this;
    }

    public T send() throws BoxException {
        throw new BoxException("The Box SDK is not available in this build");
    }
}
