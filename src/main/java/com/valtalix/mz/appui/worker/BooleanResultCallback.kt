/*
 * Turns a file-operation callback into a resumed coroutine: success resumes it with true and logs
 * the URI path, and error resumes it with false and logs the message. A continuation can be
 * resumed only once, so each instance serves a single request.
 */
package com.valtalix.mz.appui.worker

import app.browse.TreeNode
import album.FileItem as FileMetadata
import files.ResultCallback
import timber.log.Timber
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class BooleanResultCallback(val continuation: Continuation<Boolean?>) : ResultCallback<FileMetadata> {
    override fun onError(error: TreeNode) {
        Timber.d("onError %s", error.message)
        continuation.resume(false)
    }

    override fun onSuccess(response: FileMetadata) {
        Timber.d("onSuccess %s", response.uri.path)
        continuation.resume(true)
    }
}
