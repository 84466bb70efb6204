/*
 * Writes the per-category file lists as JSON to a hidden file in the app cache, then asks
 * StorageManager2 to copy it to the backup root and suspends. MapperSendCallback later matches the
 * copy's id, stored in mOperationId and operationIds, and resumes with COMPLETE or
 * COMPLETE_ERRORS.
 */
package com.valtalix.mz.appui.worker

import android.net.Uri
import model.FileCategory
import model.OperationType
import model.TransferStatus
import album.BackupReport
import album.FileRecord
import album.FileItem
import album.FileItem as FileMetadata
import app.permission.StorageManager2
import com.google.gson.GsonBuilder
import com.valtalix.mz.BaseApp
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun AutoBackupWorker.buildMapperFileSuspend(
    map: LinkedHashMap<FileCategory, List<FileRecord>>,
    scope: CoroutineScope
): TransferStatus = suspendCoroutine { continuation ->
    Timber.d("Creating mapper file")
    // A category missing from map is passed to the report as null.
    val backupModel = BackupReport(
        map[FileCategory.IMAGE],
        map[FileCategory.AUDIO],
        map[FileCategory.VIDEO],
        map[FileCategory.DOCUMENTS],
        map[FileCategory.CONTACTS]
    )
    val appContext = BaseApp.getAppContext()
    val tempBackupFile =
        File(appContext.cacheDir, ".acme_backup_mapper.txt")
    try {
        val fileOutputStream = FileOutputStream(tempBackupFile)

        // Only fields marked with Gson's @Expose annotation are serialized.
        val gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
        // use closes the stream even if the write throws, and any exception here ends in the
        // catch, which resumes with COMPLETE_ERRORS.
        fileOutputStream.use {
            it.write(gson.toJson(backupModel).toByteArray(charset = Charsets.UTF_8))
        }
        val uri = Uri.Builder().scheme("internal")
            .path(tempBackupFile.path).build()
        val fileItem = FileItem(
            uri,
            tempBackupFile
        )
        val resultCallback = MapperSendCallback(this, scope, continuation)
        // If autoBackupModel is null, no copy is requested and nothing here resumes the
        // continuation.
        autoBackupModel?.apply {
            // The temporary mapper file is the only key, paired with the backup root folder.
            val selectedFiles = linkedMapOf<FileMetadata, FileMetadata>().apply {
                val rootFileMetadata = backupFileMetadata.rootFileMetadata
                put(fileItem, rootFileMetadata)

            }
            // Holding the operationIds lock until the id is recorded makes
            // MapperSendCallback.onSuccess, which takes the same lock, wait for that id before
            // checking it.
            synchronized(operationIds) {
            val operationId = StorageManager2.getInstance().requestCopyFiles(
                selectedFiles,
                OperationType.NONE,
                resultCallback,
                appActivity,
                null,
                this@buildMapperFileSuspend
            )
            mOperationId = operationId
            operationIds.add(operationId)
            }
        }

    } catch (e: Exception) {
        Timber.e(e, "buildAndSendMapper FileException ")
        continuation.resume(TransferStatus.COMPLETE_ERRORS)
    }
}
