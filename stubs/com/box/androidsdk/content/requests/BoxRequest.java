// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;

/**
 * Base of every request: sending does the request's work on the local Box folder.
 */
public abstract class BoxRequest<T, R extends BoxRequest<T, R>> {
    public interface Work<T> {
        T run() throws Exception;
    }

    private final Work<T> work;

    protected BoxRequest(Work<T> work) {
        this.work = work;
    }

    @SuppressWarnings("unchecked")
    public R setFields(String... fields) {
        return (R) this;
    }

    public T send() throws BoxException {
        try {
            return work.run();
        } catch (BoxException e) {
            throw e;
        } catch (Exception e) {
            throw new BoxException(e.toString());
        }
    }
}
