/*
 * Resumes the folder-setup coroutine with the error TreeNode on failure. On success it first
 * stores the result's categories as the worker's backupFileMetadata, which the entries queries
 * later read, and then resumes with the FolderSetupResult.
 */
package com.valtalix.mz.appui.worker

import app.browse.TreeNode
import files.ResultCallback
import data.FolderSetupResult as SetupResult
import timber.log.Timber
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SetupBackupFoldersCallback(private val autoBackupWorker: AutoBackupWorker, private val continuation: Continuation<Any?>) : ResultCallback<SetupResult> {
    override fun onError(error: TreeNode) {
        Timber.d("error %s", error.taskId)
        continuation.resume((error))
    }
    override fun onSuccess(response: SetupResult) {
        Timber.d("onSuccess %s", response.key)
        autoBackupWorker.backupFileMetadata = response.categories
        continuation.resume((response))
    }
}
