/*
 * Loader that, when executed, asks StorageManager2 for all audio entries under the worker's audio
 * folder, sorted by name ascending. It records the returned request id in operationIds and gets
 * the result back when AudioEntriesCallback calls deliverResult.
 */
package com.valtalix.mz.appui.worker

import album.FileItem
import callback.BaseLoader
import model.FileCategory
import com.valtalix.mz.enums.SortField
import model.SortOrder
import app.permission.StorageManager2

class AudioEntriesQuery(private val autoBackupWorker: AutoBackupWorker) : BaseLoader<Any>() {
    // Lets the callback reach the protected forwardResult.
    fun deliverResult(result: Any) {
        forwardResult(result)
    }

    override fun execute() {
        // The audio folder is cast to FileItem here, while the image, video and document queries
        // pass their folder as it is.
        autoBackupWorker.operationIds.add(
            StorageManager2.getInstance().requestFilesRecursively(
                autoBackupWorker.backupFileMetadata.audio as FileItem,
                SortField.NAME,
                SortOrder.ASCENDING,
                FileCategory.AUDIO,
                null,
                false,
                false,
                false,
                -1,
                AudioEntriesCallback(autoBackupWorker, this)
            )
        )
    }
}
