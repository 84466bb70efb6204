/*
 * Resumes the suspended buildMapperFileSuspend call when the mapper copy ends. An error drops its
 * id, clears mOperationId and resumes with COMPLETE_ERRORS. A success resumes with COMPLETE only
 * when its task id is still in operationIds and is a case-insensitive prefix of mOperationId.
 */
package com.valtalix.mz.appui.worker

import android.text.TextUtils
import app.browse.TreeNode
import files.ResultCallback
import transfer.TransferResult
import model.TransferStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import timber.log.Timber
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class MapperSendCallback(private val autoBackupWorker: AutoBackupWorker,
                         private val scope: CoroutineScope,
                         private val continuation: Continuation<TransferStatus>) : ResultCallback<TransferResult> {
    override fun onError(error: TreeNode) {
        val key = error.taskId
        // A null or empty task id is not looked up.
        if (!TextUtils.isEmpty(key) && autoBackupWorker.operationIds.contains(key)) {
            autoBackupWorker.operationIds.remove(key)
        }
        autoBackupWorker.mOperationId = null
        // The coroutine is resumed only while the scope is active; otherwise only a log line is
        // written.
        if (scope.isActive) {
            continuation.resume(TransferStatus.COMPLETE_ERRORS)
        } else {
            Timber.d("buildAndSendMapperFile onError alrady resumed")
        }
    }

    override fun onSuccess(response: TransferResult) {
        val key = response.taskId
        synchronized(autoBackupWorker.operationIds) {} // waits until the request has recorded its id
        if (autoBackupWorker.operationIds.contains(key)) {
            autoBackupWorker.operationIds.remove(key)
            // Example: key "abc" matches mOperationId "ABC-1". A success whose key is unrecorded
            // or does not match returns without resuming anything.
            if (autoBackupWorker.mOperationId?.startsWith(key, true) == true) {
                autoBackupWorker.mOperationId = null
                if (scope.isActive) {
                    continuation.resume(TransferStatus.COMPLETE)
                } else {
                    Timber.d("buildAndSendMapperFile onError alrady resumed")
                }
            }
        }
    }
}
