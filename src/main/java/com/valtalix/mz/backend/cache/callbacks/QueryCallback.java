/*
 * Delivers the result of a single cache query by posting it in a FetchedFilesEvent under the
 * request id, or posts an ErrorEvent on failure.
 */
package com.valtalix.mz.backend.cache.callbacks;

import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.cursor.TimelineCursor;
import com.valtalix.mz.backend.events.ErrorEvent;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.utils.TimelineCursorUtils;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

import org.greenrobot.eventbus.EventBus;

public class QueryCallback implements ISDCallback<SourceCountCursor> {
  protected final String mId;
  protected final SortField mSortField;
  protected final SortOrder mSortOrder;
  private final boolean mIsTimeline;

  public QueryCallback(String id, SortField sortField, SortOrder sortOrder, boolean isTimeline) {
    mId = id;
    mSortField = sortField;
    mSortOrder = sortOrder;
    mIsTimeline = isTimeline;
  }

  @Override
  public void onSuccess(SourceCountCursor response) {
    // Timeline requests wrap the cursor with sections sorted in the requested order, so listeners
    // receive a TimelineCursor in place of the plain one.
    if (mIsTimeline) {
      response =
          new TimelineCursor(response, TimelineCursorUtils.getSortedSections(response, mSortOrder));
    }
    EventBus.getDefault().post(new FetchedFilesEvent(mId, response));
  }

  @Override
  public void onError(Error error) {
    EventBus.getDefault().post(new ErrorEvent(mId, error));
  }
}
