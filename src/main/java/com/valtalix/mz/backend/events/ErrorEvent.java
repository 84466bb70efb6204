/*
 * Reports one or more errors under a token, with accessors for the first error, the last error or
 * the whole list.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.model.error.Error;

import java.util.Collections;
import java.util.List;

public class ErrorEvent extends BaseEvent {

    private List<Error> mErrorList;

    /**
     * Wraps the single error in an immutable one-element list, so getError and getLastError both
     * return it.
     */
    public ErrorEvent(String token, Error error) {
        this(token, Collections.singletonList(error));
    }

    public ErrorEvent(String token, List<Error> errorList) {
        super(token);
        this.mErrorList = errorList;
    }

    public Error getError() {
        // A null or empty list yields null here instead of throwing.
        return mErrorList != null && !mErrorList.isEmpty() ? mErrorList.get(0) : null;
    }

    public Error getLastError() {
        return mErrorList != null && !mErrorList.isEmpty() ? mErrorList.get(mErrorList.size() - 1) : null;
    }

    public List<Error> getErrorList() {
        return mErrorList;
    }
}
