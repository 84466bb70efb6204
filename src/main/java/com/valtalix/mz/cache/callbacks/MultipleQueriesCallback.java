/*
 * Merges the cursors returned by several per-source queries into one result. Cursors arrive
 * through onSuccess and are collected, while MultipleResultsCallback does the counting and calls
 * postResponse. There, empty cursors are closed and dropped. A lone remaining cursor is used as it
 * is; any other number is combined in a SortCursor and wrapped in a SourceCountCursor whose
 * per-source counts are the sums. Timeline requests wrap the result once more in a TimelineCursor,
 * and the final cursor goes out as a FetchedFilesEvent under the request id.
 */
package com.valtalix.mz.cache.callbacks;

import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.cursor.TimelineCursor;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.utils.TimelineCursorUtils;
import com.valtalix.mz.cache.DatabaseUtils;
import com.valtalix.mz.cache.SortCursor;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

import java.util.ArrayList;
import java.util.List;

public class MultipleQueriesCallback extends MultipleResultsCallback<SourceCountCursor> {
    protected final String mId;
    protected final SortField mSortField;
    protected final SortOrder mSortOrder;
    private final boolean mIsTimeline;
    /**
     * Cursors are kept in arrival order, and that order is the order the SortCursor receives them
     * in.
     */
    protected final List<SourceCountCursor> mCursors;
    private final ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback;

    public MultipleQueriesCallback(final int count, final String id,
                                   final SortField sortField, final SortOrder sortOrder, final boolean isTimeline, ISDCallback<FetchedFilesEvent> fetchedFilesEventISDCallback) {
        super(count);
        mId = id;
        mSortField = sortField;
        mSortOrder = sortOrder;
        mIsTimeline = isTimeline;
        mCursors = new ArrayList<>();
        this.fetchedFilesEventISDCallback = fetchedFilesEventISDCallback;
    }

    @Override
    public void onSuccess(SourceCountCursor cursor) {
        // The cursor is stored before delegating, so it is already in the list if the parent's
        // count completes on this call.
        mCursors.add(cursor);
        super.onSuccess(cursor);
    }

    @Override
    public void onError(Error error) {
        // Errors are not stored here, so mCursors holds successful results only.
        super.onError(error);
    }

    @Override
    protected void postResponse() {
        List<SourceCountCursor> cursorList = new ArrayList<>();
        // A value of -1 is passed on when no phone-storage cursor survives the filtering.
        int internalStoragePosition = -1;
        for (int i = 0; i < mCursors.size(); i++) {
            SourceCountCursor cursor = mCursors.get(i);
            // Empty cursors are closed at this point because they are left out of the merged
            // cursor that will be closed later.
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                cursorList.add(cursor);
                if (cursor.isPhoneStorage()) {
                    // This is an index into cursorList, the array handed to the sort cursor.
                    internalStoragePosition = cursorList.size() - 1;
                }
            }
        }
        SourceCountCursor returnedCursor;
        // A single surviving cursor keeps its own source counts. Zero survivors take the merge
        // branch with an empty array and all counts at zero.
        if (cursorList.size() == 1) {
            returnedCursor = cursorList.get(0);
            if (mIsTimeline) {
                returnedCursor = new TimelineCursor(returnedCursor, TimelineCursorUtils.getInstance().getSortedSections(returnedCursor, mSortOrder));
            }
        } else {
            // The sort column comes from DatabaseUtils. The first flag is true for every field
            // except NAME, and the second flag is true only for DATE_MODIFIED.
            SortCursor sortCursor = new SortCursor(cursorList.toArray(new SourceCountCursor[cursorList.size()])
                    , DatabaseUtils.getInstance().getSortField(mSortField), (mSortField != SortField.NAME), mSortOrder
                    , (mSortField == SortField.DATE_MODIFIED), internalStoragePosition);
            // Counts are summed per source; for example, two cursors with 5 and 3 SD card entries
            // give sdCardCount 8.
            int internalPhoneStorageCount = 0;
            int sdCardCount = 0;
            int fenneDexCount = 0;
            int cloudCount = 0;
            for (SourceCountCursor auxCursor : cursorList) {
                internalPhoneStorageCount += auxCursor.getInternalPhoneStorageCount();
                sdCardCount += auxCursor.getSDCardCount();
                fenneDexCount += auxCursor.getFenneDexCount();
                cloudCount += auxCursor.getCloudCount();
            }
            returnedCursor = new SourceCountCursor(sortCursor, internalPhoneStorageCount, sdCardCount, fenneDexCount, cloudCount);
            if (mIsTimeline) {
                // Timeline sections are computed from the separate source cursors rather than from
                // the merged cursor.
                returnedCursor = new TimelineCursor(returnedCursor, TimelineCursorUtils.getInstance().getSortedSections(cursorList, mSortOrder));
            }
        }
        fetchedFilesEventISDCallback.onSuccess(new FetchedFilesEvent(mId, returnedCursor));
    }
}
