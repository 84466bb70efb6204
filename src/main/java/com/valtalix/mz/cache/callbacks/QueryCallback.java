/*
 * Adapts a query result into a fetched-files event for the indexing callback, tagging both success
 * and error with the request id given at construction. For timeline queries the cursor is first
 * wrapped with sections sorted by the requested order; other queries pass the cursor on unchanged.
 */
package com.valtalix.mz.cache.callbacks;

import com.valtalix.mz.backend.cursor.SourceCountCursor;
import com.valtalix.mz.backend.cursor.TimelineCursor;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.backend.utils.TimelineCursorUtils;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

public class QueryCallback implements ISDCallback<SourceCountCursor> {
  protected final String mId;
  protected final SortField mSortField;
  protected final SortOrder mSortOrder;
  /**
   * When true, onSuccess wraps the cursor in a TimelineCursor before forwarding it.
   */
  private final boolean mIsTimeline;

  private final ISDCallback<FetchedFilesEvent> indexingCallback;

  public QueryCallback(String id, SortField sortField, SortOrder sortOrder, boolean isTimeline,
      ISDCallback<FetchedFilesEvent> indexingCallback) {
    mId = id;
    mSortField = sortField;
    mSortOrder = sortOrder;
    mIsTimeline = isTimeline;
    this.indexingCallback = indexingCallback;
  }

  @Override public void onSuccess(SourceCountCursor response) {
    if (mIsTimeline) {
      response = new TimelineCursor(response, TimelineCursorUtils.getInstance().getSortedSections(response, mSortOrder));
    }

    indexingCallback.onSuccess(new FetchedFilesEvent(mId, response));
  }

  @Override public void onError(Error error) {
    // Only the message survives; the error is rebuilt with this request's id.
    indexingCallback.onError(new Error(error.getMessage(), mId));
  }
}
