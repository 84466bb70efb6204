/*
 * Wraps one file query against a queryable adapter as a job that can be run later. The constructor
 * only captures the target metadata, sort field and order, recursion flag, file type, timeline
 * flag and callback. Nothing is queried until execute is called, and then everything is handed to
 * the adapter in a single call. The callback is passed through and never invoked here, so
 * reporting results is left to the adapter.
 */
package com.valtalix.mz.backend.cache.jobs;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IJob;
import com.valtalix.mz.backend.interfaces.adapter.IQueryableAdapter;
import com.valtalix.mz.cache.callbacks.MultipleQueriesCallback;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

public class QueryAdapterJob implements IJob {
    private final IQueryableAdapter mAdapter;
    private final IFileMetadata mFileMetadata;
    private final SortField mSortField;
    private final SortOrder mSortOrder;
    private final boolean mRecursive;
    private final FileType mFileType;
    private final boolean mIsTimeline;
    private final MultipleQueriesCallback mCallback;

    public QueryAdapterJob(
            final IQueryableAdapter adapter,
            final IFileMetadata fileMetadata,
            final SortField sortField,
            final SortOrder sortOrder,
            final boolean recursive,
            final FileType fileType,
            final boolean isTimeline,
            final MultipleQueriesCallback callback) {
        this.mAdapter = adapter;
        this.mFileMetadata = fileMetadata;
        this.mSortField = sortField;
        this.mSortOrder = sortOrder;
        this.mRecursive = recursive;
        this.mFileType = fileType;
        this.mIsTimeline = isTimeline;
        this.mCallback = callback;
    }

    @Override
    public void execute() {
        // The two trailing booleans are fixed at true and false for every job, so callers cannot
        // change them through this class.
        mAdapter.queryFiles(mFileMetadata, mSortField, mSortOrder, mRecursive, mFileType, mIsTimeline, mCallback, true, false);
    }
}
