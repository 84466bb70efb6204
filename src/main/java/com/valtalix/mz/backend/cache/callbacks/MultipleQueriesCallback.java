/*
 * Gathers the cursors from several source queries and posts one merged cursor in a
 * FetchedFilesEvent once MultipleResultsCallback decides all have answered. Empty cursors are
 * closed and dropped. A single remaining cursor is passed on as is, while several are merged by a
 * SortCursor and wrapped with summed per-source counts. Timeline requests get a TimelineCursor
 * built from the sorted sections.
 */
package com.valtalix.mz.backend.cache.callbacks;

import com.valtalix.mz.backend.cache.DatabaseUtils;
import com.valtalix.mz.backend.cache.SortCursor;
import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.cursor.TimelineCursor;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.utils.TimelineCursorUtils;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MultipleQueriesCallback extends MultipleResultsCallback<SourceCountCursor> {
  protected final String mId;
  protected final SortField mSortField;
  protected final SortOrder mSortOrder;
  private final boolean mIsTimeline;
  protected final List<SourceCountCursor> mCursors;

  public MultipleQueriesCallback(
      int callbackCount, String id, SortField sortField, SortOrder sortOrder, boolean isTimeline) {
    super(callbackCount);
    mId = id;
    mSortField = sortField;
    mSortOrder = sortOrder;
    mIsTimeline = isTimeline;
    mCursors = new ArrayList<>();
  }

  @Override
  public void onSuccess(SourceCountCursor cursor) {
    // The cursor is stored before the parent counts the reply, because the last counted reply runs
    // postResponse, which reads mCursors.
    mCursors.add(cursor);
    super.onSuccess(cursor);
  }

  @Override
  public void onError(Error error) {
    // Errors add no cursor, so the merge covers only the sources that succeeded.
    super.onError(error);
  }

  @Override
  protected void postResponse() {
    List<SourceCountCursor> cursorList = new ArrayList<>();
    int internalStoragePosition = -1;
    for (int i = 0; i < mCursors.size(); i++) {
      SourceCountCursor cursor = mCursors.get(i);
      if (cursor.getCount() == 0) {
        cursor.close();
      } else {
        cursorList.add(cursor);
        // Example: for cursors [empty, phone, SD card], the list becomes [phone, SD card] and the
        // position is 0; it stays -1 when no phone storage cursor remains.
        if (cursor.isPhoneStorage()) {
          // This records an index into the merged list, which excludes empty cursors.
          internalStoragePosition = cursorList.size() - 1;
        }
      }
    }
    // This avoids having to create a SortCursor when there's only one non-empty cursor
    SourceCountCursor returnedCursor;
    if (cursorList.size() == 1) {
      returnedCursor = cursorList.get(0);
      if (mIsTimeline) {
        returnedCursor =
            new TimelineCursor(
                returnedCursor,
                TimelineCursorUtils.getSortedSections(returnedCursor, mSortOrder));
      }
    } else {
      SortCursor sortCursor =
          new SortCursor(
              cursorList.toArray(new SourceCountCursor[cursorList.size()]),
              DatabaseUtils.getSortField(mSortField),
              mSortField != SortField.NAME,
              mSortOrder,
              mSortField == SortField.DATE_MODIFIED,
              internalStoragePosition);
      // Each merged source contributes its own counts, so two cursors with 3 and 0 SD card items
      // give an sdCardCount of 3.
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

      returnedCursor =
          new SourceCountCursor(
              sortCursor, internalPhoneStorageCount, sdCardCount, fenneDexCount, cloudCount);
      if (mIsTimeline) {
        returnedCursor =
            new TimelineCursor(
                returnedCursor, TimelineCursorUtils.getSortedSections(cursorList, mSortOrder));
      }
    }
    EventBus.getDefault().post(new FetchedFilesEvent(mId, returnedCursor));
  }
}
