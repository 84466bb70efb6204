/*
 * Wraps an adapter file query so it can run later as a job. The constructor stores the adapter,
 * the folder metadata, the sort field and order, the keyword and the callback. execute passes them
 * unchanged to the adapter's queryFiles.
 */
package com.valtalix.mz.backend.cache.jobs;

import com.valtalix.mz.backend.cache.callbacks.MultipleQueriesCallback;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IJob;
import com.valtalix.mz.backend.interfaces.adapter.IQueryableAdapter;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

public class SearchAdapterJob implements IJob {

    private final IQueryableAdapter mAdapter;
    private final IFileMetadata     mFileMetadata;
    private final SortField         mSortField;
    private final SortOrder         mSortOrder;
    private final String            mKeyword;
    private final MultipleQueriesCallback mCallback;

    public SearchAdapterJob(IQueryableAdapter adapter,
                            IFileMetadata fileMetadata,
                            SortField sortField,
                            SortOrder sortOrder,
                            String keyword,
                            MultipleQueriesCallback callback) {
        mAdapter = adapter;
        mFileMetadata = fileMetadata;
        mSortField = sortField;
        mSortOrder = sortOrder;
        mKeyword = keyword;
        mCallback = callback;
    }

    @Override
    public void execute() {
        // Nothing is returned here; the adapter reports its cursor or its error only through
        // mCallback, possibly after execute has already returned.
        mAdapter.queryFiles(mFileMetadata, mSortField, mSortOrder, mKeyword, mCallback);
    }
}
