/*
 * Runs a keyword search against the local database as a job. The constructor stores the helper,
 * the sort settings, the keyword and the callback. execute runs the query on the calling thread
 * and hands the result to the callback.
 */
package com.valtalix.mz.backend.cache.jobs;

import com.valtalix.mz.backend.cache.callbacks.MultipleQueriesCallback;
import com.valtalix.mz.backend.cache.database.DatabaseHelper;
import com.valtalix.mz.backend.interfaces.IJob;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;

public class SearchDatabaseJob implements IJob {

    private final DatabaseHelper mDatabaseHelper;
    private final SortField      mSortField;
    private final SortOrder      mSortOrder;
    private final String         mKeyword;
    private final MultipleQueriesCallback mCallback;

    public SearchDatabaseJob(DatabaseHelper databaseHelper,
                             SortField sortField,
                             SortOrder sortOrder,
                             String keyword,
                             MultipleQueriesCallback callback) {
        mDatabaseHelper = databaseHelper;
        mSortField = sortField;
        mSortOrder = sortOrder;
        mKeyword = keyword;
        mCallback = callback;
    }

    @Override
    public void execute() {
        // onError is never called from here: any exception thrown by queryFiles propagates out of
        // execute instead of reaching the callback.
        mCallback.onSuccess(mDatabaseHelper.queryFiles(mSortField, mSortOrder, mKeyword));
    }
}
