/*
 * Wraps one file query against the local database helper as a job to run later. The constructor
 * only stores the query settings and callback. Execute runs the query and delivers the result to
 * the callback itself, unlike the adapter job, which leaves reporting to the adapter.
 */
package com.valtalix.mz.backend.cache.jobs;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IJob;
import com.valtalix.mz.cache.callbacks.MultipleQueriesCallback;
import com.valtalix.mz.cache.database.DatabaseHelper;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

public class QueryDatabaseJob implements IJob {
    private final DatabaseHelper mDatabaseHelper;
    private final IFileMetadata mFileMetadata;
    private final SortField mSortField;
    private final SortOrder mSortOrder;
    private final boolean mRecursive;
    private final FileType mFileType;
    private final boolean mIsTimeline;
    private final MultipleQueriesCallback mCallback;

    public QueryDatabaseJob(
            final DatabaseHelper databaseHelper,
            final IFileMetadata fileMetadata,
            final SortField sortField,
            final SortOrder sortOrder,
            final boolean recursive,
            final FileType fileType,
            final boolean isTimeline,
            final MultipleQueriesCallback callback) {
        this.mDatabaseHelper = databaseHelper;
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
        // The query runs on whatever thread calls execute, and onSuccess receives its return value
        // directly. If queryFiles throws, the exception propagates out of execute and onSuccess is
        // not called. The trailing flag is fixed at true for every job.
        mCallback.onSuccess(mDatabaseHelper.queryFiles(mFileMetadata, mSortField, mSortOrder, mRecursive, mFileType, mIsTimeline, true));
    }
}
