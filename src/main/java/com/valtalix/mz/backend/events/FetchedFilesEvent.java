/*
 * Holds the result of a fetch for a request id kept by BaseEvent: either a SourceCountCursor, or a
 * plain contact count with no cursor.
 */
package com.valtalix.mz.backend.events;

import com.valtalix.mz.backend.cursor.SourceCountCursor;

public class FetchedFilesEvent extends BaseEvent {

    private SourceCountCursor mCursor;
    private int contactCount;

    public FetchedFilesEvent(String requestId, SourceCountCursor cursor) {
        super(requestId);
        mCursor = cursor;
    }
    /**
     * The cursor stays null here, so readers must check getCursor(); the cursor constructor
     * instead leaves contactCount at 0.
     */
    public FetchedFilesEvent(String requestId, int contactCount) {
        super(requestId);
        this.mCursor = null;
        this.contactCount = contactCount;
    }

    public SourceCountCursor getCursor() {
        return mCursor;
    }
    public int getContactsCount() {
        return contactCount;
    }
}
