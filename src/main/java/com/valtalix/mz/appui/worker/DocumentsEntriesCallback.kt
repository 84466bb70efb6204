/*
 * Passes the outcome of the recursive document listing back to DocumentsEntriesQuery after
 * removing that request's task id from the worker's operationIds.
 */
package com.valtalix.mz.appui.worker

import app.browse.TreeNode
import files.ResultCallback
import results.LoadResult

class DocumentsEntriesCallback(private val autoBackupWorker: AutoBackupWorker, private val mapper: DocumentsEntriesQuery) :
    ResultCallback<LoadResult> {
    override fun onError(error: TreeNode) {
        val key = error.taskId
        if (autoBackupWorker.operationIds.contains(key)) {
            autoBackupWorker.operationIds.remove(key)
        }
        // The result is forwarded even when the id was not recorded.
        mapper.deliverResult(error)
    }

    override fun onSuccess(response: LoadResult) {
        val key = response.taskId
        if (autoBackupWorker.operationIds.contains(key)) {
            autoBackupWorker.operationIds.remove(key)
        }
        mapper.deliverResult(response)
    }
}
