/*
 * Runs one automatic backup as a WorkManager worker, copying new photos, videos, audio, documents
 * and contacts from internal storage into a Backup folder on the chosen storage location. doWork
 * checks that no other backup or restore is running and reloads or resets the saved progress
 * model. It then prepares the backup folders and blocks in fetchFiles on a continuation until the
 * whole backup has ended. Fetch results fill copyQueue and contactsCopyQueue, and copies are then
 * sent one category at a time; each success triggers the next batch, and once no request is
 * pending the mapper file is written and finishBackup reports the result. setFileTransfer and
 * onFileTransferredCount update counters and progress while copies run. The companion object
 * carries state shared with other code: the running flag, the current instance and the progress
 * figures.
 */
package com.valtalix.mz.appui.worker

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.valtalix.mz.BaseApp
import com.valtalix.mz.R
import com.valtalix.mz.appui.activity.BackupProcessActivity
import com.valtalix.mz.appui.activity.BackupTypeActivity
import com.valtalix.mz.appui.activity.DrawerActivity
import com.valtalix.mz.backend.backup.BackupService
import com.valtalix.mz.backend.backup.RestoreService
import album.FileItem
import files.ResultCallback
import model.BackupMode
import model.TransferStatus as BackupResult
import model.BackupState
import model.FileCategory as FileType
import model.OperationType
import com.valtalix.mz.enums.SortField
import model.SortOrder
import model.StorageLocation
import model.TransferStatus
import app.browse.TreeNode
import indexing.Indexer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import album.AutoBackupWorkerModel
import album.FileRecord as BackupEntry
import album.MediaCategories as BackupFolderMetadata
import album.StorageItemCopy as FolderItem
import album.UriStorageItem as UriItem
import app.util.BackupRestoreNotifier
import app.backup.BackupSessionService
import org.apache.commons.lang3.StringUtils
import app.media.query.MediaQueryBuilder
import results.LoadResult
import data.FolderSetupResult
import app.permission.StorageManager2
import timber.log.Timber
import transfer.TransferResult
import app.backup2.AppPreferences
import app.backup2.DeviceInfo
import helpers.BackupProgressNotifier
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * One instance drives one backup run; it passes itself, or the companion's instance, to the copy
 * and contact requests, and keeps its counters in fields so the progress model can be rebuilt from
 * them at any point.
 */
class AutoBackupWorker(private val appContext: Context, params: WorkerParameters) :
    Worker(appContext, params) {

    /**
     * Destination storage location, assigned in doWork from the preferences; finishBackup and
     * cancel read it, so it has to be set before either runs.
     */
    lateinit var mMemorySource: StorageLocation
    /**
     * Stays AUTOMATIC: the setter is private and nothing in this class assigns it.
     */
    var mBackupType = BackupMode.AUTOMATIC
        private set
    /**
     * IO scope used for background uploads of the progress model and for the mapper step;
     * onStopped cancels it after its final upload.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Optional screen that receives progress updates; set through setActivity and cleared by
     * resetState.
     */
    private var activity: AppCompatActivity? = null
    /**
     * Files completed in this progress model; restored from a saved model and divided by
     * totalFileCount to give the percentage.
     */
    private var completedCount: Long = 0
    /**
     * Error nodes gathered from copy batches that failed only in part, while the backup went on.
     */
    private val errorList = ArrayList<TreeNode>()
    /**
     * Grows by the size of each error's path list and is cleared only when the backup ends as
     * COMPLETE or COMPLETE_ERRORS.
     */
    private var errorCount: Long = 0
    private var lastErrorMessage: String = ""
    private var progressPercent: Int = 0
    private var transferredItemCount: Int = 0
    private var sizeText: String = ""
    private var totalSize: Long = 0
    /**
     * True until a progress callback arrives; isFirstRun exposes it.
     */
    private var noProgressYet: Boolean = true
    /**
     * Number of contacts found by the last contacts fetch; it is stored in the model and set on
     * the contacts mapper entry.
     */
    private var fileCount: Int = 0
    /**
     * Destination folders for each category; doWork sets it before any fetch, because the fetch
     * callbacks and the mapper step read it.
     */
    internal lateinit var backupFileMetadata: BackupFolderMetadata
    /**
     * Per category, an insertion-ordered map from each source item (folders included) to the
     * destination folder it is copied into; copyNextQueue sends one category and removes it.
     */
    private val copyQueue = LinkedHashMap<FileType, LinkedHashMap<FileItem, FileItem>>()
    /**
     * Destination contacts folder mapped to the number of contacts to export.
     */
    private val contactsCopyQueue = LinkedHashMap<FileItem, Int>()
    /**
     * Ids of copy and contact requests still running. A callback only acts if its id is still in
     * the list, and finishBackup cancels whatever is left in it.
     */
    private val pasteOperationQueue = ArrayList<String>()
    /**
     * Fetch request id mapped to its category; an entry is removed when its result arrives, so an
     * empty map means every fetch has answered.
     */
    private val fetchQueue = LinkedHashMap<String, Any>()
    /**
     * Set by the first fetch error or by a stop, so that later onError calls return at once.
     */
    private var fetchStopped = false
    /**
     * The continuation fetchFiles is suspended on, kept so onStopped and cancel can resume it when
     * they end the run early.
     */
    private var backupContinuation: Continuation<Boolean>? = null
    /**
     * The mapper step only starts while this is null.
     */
    internal var mOperationId: String? = null
    /**
     * Denominator of the progress percentage. It is added to by the fetch callbacks only when the
     * model being run had no total yet.
     */
    private var totalFileCount: Long = 0
    /**
     * Set when a contacts export returns a file named ContactsBackup.vcf; the mapper includes it
     * only if it has been set.
     */
    private lateinit var contactBackupEntry: BackupEntry
    /**
     * -1 until the fetch phase first completes for this progress model; it is then set to the
     * current time and saved as the model's backupStartTime, so a resumed run with a saved value
     * skips the first-completion upload.
     */
    private var lastSuccessTime: Long = -1
    /**
     * The work tag of this run, compared with the saved model's workTag to decide whether the
     * saved progress belongs to this run.
     */
    private var thisBackupToken: String = ""
    /**
     * The last backed-up id per category (-1 for none), saved in the model and handed to the next
     * fetch for that category.
     */
    private var lastImageId: Long = -1
    private var lastVideoId: Long = -1
    private var lastAudioId: Long = -1
    private var lastDocId: Long = -1
    private var autoBackupWorkerModel: AutoBackupWorkerModel? = null
    /**
     * An upload of the progress model happens after this many completed files.
     */
    private val maxPeriodicSize = 10
    private var periodicCounter: Long = 0
    /**
     * Items already counted, so a repeated report for the same item changes nothing.
     */
    private val uploadedFiles = ArrayList<FileItem>()
    /**
     * Exposes the live list of pending ids, not a copy.
     */
    internal val operationIds: ArrayList<String> get() = pasteOperationQueue
    internal val autoBackupModel get() = autoBackupWorkerModel
    internal val appActivity get() = activity
    val backupType get() = mBackupType
    val memorySource get() = mMemorySource

    /**
     * Keeps the scheme of the category folder and replaces the path; for example a category folder
     * path ending in /Backup/Photos plus parent path /DCIM/Camera gives
     * .../Backup/Photos/DCIM/Camera.
     */
    private fun buildDestinationItem(fileMetadata: FileItem, path: String, type: FileType): UriItem {
        val builder = Uri.Builder()
        builder.scheme(fileMetadata.uri.scheme)
        builder.path(path)
        return UriItem(builder.build(), type)
    }

    /**
     * Joins the root path and the fixed folder names without inserting a separator, so it relies
     * on the root path already ending in one.
     */
    private fun getBackupFolder(memorySource: StorageLocation): FileItem {
        val storageRoot = StorageManager2.getInstance().findRootOfType(memorySource)
        val backUpFolderPath = storageRoot.uri.path + "MemoryZone" + File.separator + "Backup"
        val builder = Uri.Builder()
        builder.scheme(storageRoot.uri.scheme)
        builder.path(backUpFolderPath)
        return FolderItem(storageRoot, builder.build())
    }

    /**
     * Builds the callback for one fetch request. isPreviousPauseOrFail is true when the model
     * being run had a total of zero or less, and only then are the fetched counts added to
     * totalFileCount, so a resumed run keeps its saved total. When the last fetch answers, the
     * callback starts the copy phase.
     */
    private fun getFetchCallback(
        backupFolderMetadata: BackupFolderMetadata,
        isPreviousPauseOrFail: Boolean,
        continuation: Continuation<Boolean>,
    ): ResultCallback<LoadResult> {
        return object : ResultCallback<LoadResult> {
            override fun onSuccess(result: LoadResult) {
                synchronized(fetchQueue) {} // waits until every fetch request is recorded
                val operationId = result.taskId
                // Results whose id is no longer queued, for example after a stop or an earlier
                // error cleared the queue, are ignored.
                if (fetchQueue.containsKey(operationId)) {
                    val fileType = fetchQueue[operationId] as FileType
                    Timber.d("Received %d files of type %s", fetchQueue.size, fileType)
                    val fileMetaData = getFileMetadata(backupFolderMetadata, fileType)
                    // Contacts are only counted here; the export itself runs later as a separate
                    // request per destination folder.
                    if (fileType == FileType.CONTACTS) {
                        val noContacts: Int = result.count
                        if (noContacts > 0) {
                            if (isPreviousPauseOrFail) {
                                totalFileCount += noContacts
                            }
                            fileCount = noContacts
                            contactsCopyQueue[fileMetaData] = noContacts
                            Timber.d("Enqueued %d files of type %s", noContacts, fileType)
                            fetchQueue.remove(operationId)
                        } else {
                            fetchQueue.remove(operationId)
                        }
                    } else {
                        // Built fresh per result, so each category's map holds only this fetch's
                        // files and their folders.
                        val mappedFileItem = LinkedHashMap<FileItem, FileItem>()
                        val fileItems = MediaQueryBuilder.getInstance().readItems(result.cursor, true)
                        if (fileItems.isNotEmpty()) {
                            for (fileItem in fileItems) {
                                val filePath = fileItem.uri.path!!
                                // relativePath is the part after the internal storage root; with
                                // root /root and file /root/DCIM/Cam/a.jpg it is /DCIM/Cam/a.jpg.
                                val internalMemoryParent =
                                    BaseApp.getInstance().component.internalStoragePath
                                val relativePath = filePath.substring(
                                    filePath.indexOf(internalMemoryParent) + internalMemoryParent.length
                                )
                                // a trailing character keeps the file segment when the path is split
                                val stringNoEmpty = filePath.substring(
                                    filePath.indexOf(internalMemoryParent) + internalMemoryParent.length
                                ) + '1'
                                // For /DCIM/Cam/a.jpg1 this gives ["", "DCIM", "Cam", "a.jpg1"];
                                // the loop below stops before the last element, so only
                                // directories are visited.
                                val dirCount = stringNoEmpty.split(File.separator).toTypedArray()
                                // map every parent directory of the file to its place in the backup folder
                                for (folderIndex in 0 until dirCount.size - 1) {
                                    // Rebuilds the prefix up to folderIndex: index 0 gives ""
                                    // (skipped), index 1 gives /DCIM, index 2 gives /DCIM/Cam.
                                    var dirPath = dirCount[0]
                                    for (loopIndex in 1..folderIndex) {
                                        dirPath = dirPath + File.separator + dirCount[loopIndex]
                                    }
                                    if (!TextUtils.isEmpty(dirPath)) {
                                        val dirUriItem = buildInternalEntry(
                                            internalMemoryParent + dirPath, FileType.FOLDER
                                        )
                                        // A folder already mapped for an earlier file is not added
                                        // again, so files that share directories add each folder
                                        // once.
                                        if (!mappedFileItem.containsKey(dirUriItem)) {
                                            val folderName = dirPath.substring(dirPath.lastIndexOf(File.separator))
                                            val parentPath = dirPath.substring(0, dirPath.lastIndexOf("/"))
                                            StringUtils.replace(dirPath, folderName, "", 1)
                                            // A folder maps to its parent's place under the
                                            // category folder: /DCIM maps to the category folder
                                            // itself, and /DCIM/Cam maps to category/DCIM, so the
                                            // copy recreates the directory tree.
                                            mappedFileItem[dirUriItem] = buildDestinationItem(
                                                fileMetaData,
                                                fileMetaData.uri.path + parentPath,
                                                FileType.FOLDER
                                            )
                                        }
                                    }
                                }

                                val fileName = relativePath.substring(relativePath.lastIndexOf(File.separator))
                                val parentPath = relativePath.substring(0, relativePath.lastIndexOf("/"))
                                StringUtils.replace(relativePath, fileName, "", 1)
                                // The file maps to its own parent's place; /DCIM/Cam/a.jpg goes
                                // into category/DCIM/Cam, whose folder was mapped above.
                                mappedFileItem[fileItem] = buildDestinationItem(
                                    fileMetaData,
                                    fileMetaData.uri.path + parentPath,
                                    fileType
                                )
                            }
                            Timber.d("Enqueued %d files of type %s", fileItems.size, fileType)
                            if (isPreviousPauseOrFail) {
                                // The map size includes the folder entries as well as the files.
                                totalFileCount += mappedFileItem.size
                            }
                            // Replaces any earlier map for the same category.
                            copyQueue[fileType] = mappedFileItem
                            fetchQueue.remove(operationId)
                        } else {
                            fetchQueue.remove(operationId)
                        }
                    }
                    // Only the callback that empties the queue moves on; fetchFiles records every
                    // id under the same lock first, so an early result cannot find the queue empty
                    // too soon.
                    if (fetchQueue.isEmpty()) {
                        // On the first completion for this progress model, the start time is
                        // stored and a model with the folder-setup flag true is uploaded; if that
                        // upload fails, the backup ends as FAILED and fetchFiles returns false.
                        if (lastSuccessTime <= 0L) {
                            lastSuccessTime = System.currentTimeMillis()
                            val backupModel = AutoBackupWorkerModel(
                                DeviceInfo.getInstance().androidId,
                                thisBackupToken,
                                System.currentTimeMillis(),
                                true,
                                lastImageId,
                                lastVideoId,
                                lastAudioId,
                                lastDocId,
                                totalFileCount,
                                totalSize,
                                fileCount,
                                lastErrorMessage,
                                errorCount,
                                completedCount,
                                progressPercent,
                                mMemorySource,
                                lastSuccessTime
                            )
                            if (!uploadAutoBackupModel(mMemorySource, backupModel)) {
                                finishBackup(BackupResult.FAILED, true)
                                continuation.resume(false)
                                return
                            }
                        }
                        sendCopyRequests(continuation)
                    }
                }
            }

            /**
             * Several fetches may fail; the lock and flag make sure only one of them ends the
             * backup.
             */
            override fun onError(error: TreeNode) {
                synchronized(fetchQueue) {
                    // only the first error ends the backup; later fetch results are ignored
                    if (fetchStopped) return
                    fetchStopped = true
                    fetchQueue.clear()
                }
                // leaf carries the last error, and path lists all of them; their count is added to
                // errorCount.
                val lastError = error.leaf
                if (error.path != null && error.path.isNotEmpty()) {
                    errorCount += error.path.size
                    lastErrorMessage = lastError.message
                }
                // The message is matched, ignoring case, against localized strings to choose the
                // result: no space, file size limit, network, device missing, otherwise FAILED;
                // with no leaf the result is UNKNOWN_ERROR.
                if (lastError != null) {
                    if (!TextUtils.isEmpty(lastError.message) && lastError.message
                            .equals(applicationContext.getString(R.string.no_space), true)
                    ) {
                        finishBackup(BackupResult.SPACE_ERROR, true)
                    } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                            .equals(applicationContext.getString(R.string.error_file_size_limit_exceeded), true)
                    ) {
                        finishBackup(BackupResult.FILE_SIZE_LIMIT_EXCEEDED, true)
                    } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                            .equals(applicationContext.getString(R.string.error_network), true)
                    ) {
                        finishBackup(BackupResult.NETWORK_ERROR, true)
                    } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                            .equals(applicationContext.getString(R.string.error_device_not_detected), true)
                    ) {
                        finishBackup(BackupResult.DEVICE_NOT_CONNECTED, true)
                    } else {
                        finishBackup(BackupResult.FAILED, true)
                    }
                } else {
                    finishBackup(BackupResult.UNKNOWN_ERROR, true)
                }
                Timber.d("Backup already failed %s", error.message)
                // Unblocks fetchFiles with false, which makes startBackupProcess fail and doWork
                // return failure.
                continuation.resume(false)
            }
        }
    }

    /**
     * Picks the destination folder for a category; any category without its own case, folders
     * included, falls back to the images folder.
     */
    private fun getFileMetadata(
        backupFolderMetadata: BackupFolderMetadata, fileType: FileType
    ): FileItem {
        return (when (fileType) {
            FileType.IMAGE -> {
                Timber.d("getFileMetadata() : %s type and uri %s", fileType, backupFolderMetadata.image.uri)
                backupFolderMetadata.image
            }
            FileType.AUDIO -> {
                Timber.d("getFileMetadata() : %s type and uri %s", fileType, backupFolderMetadata.audio.uri)
                backupFolderMetadata.audio
            }
            FileType.VIDEO -> {
                Timber.d("getFileMetadata() : %s type and uri %s", fileType, backupFolderMetadata.video.uri)
                backupFolderMetadata.video
            }
            FileType.DOCUMENTS -> {
                Timber.d("getFileMetadata() : %s type and uri %s", fileType, backupFolderMetadata.document.uri)
                backupFolderMetadata.document
            }
            FileType.CONTACTS -> {
                Timber.d("getFileMetadata() : %s type and uri %s", fileType, backupFolderMetadata.contacts.uri)
                backupFolderMetadata.contacts
            }
            else -> {
                Timber.d("getFileMetadata() : %s type and uri %s", fileType, backupFolderMetadata.image.uri)
                backupFolderMetadata.image
            }
        }) as FileItem
    }

    /**
     * Categories without a stored id, contacts among them, get -1.
     */
    private fun readLastBackupId(fileType: FileType, autoBackupModel: AutoBackupWorkerModel): Long {
        return when (fileType) {
            FileType.IMAGE -> autoBackupModel.lastBackedUpPhotoId
            FileType.AUDIO -> autoBackupModel.lastBackedUpAudioId
            FileType.VIDEO -> autoBackupModel.lastBackedUpVideoId
            FileType.DOCUMENTS -> autoBackupModel.lastBackedUpFileId
            else -> -1L
        }
    }

    /**
     * Blocks the calling thread until the listing answers and returns either a LoadResult or the
     * error node; callers only use the result when it is a LoadResult.
     */
    private fun listBackupFolder(folder: FileItem, fileType: FileType): Any = runBlocking {
        suspendCoroutine<Any> { continuation ->
            // the backup folders lie in MemoryZone, which the phone's listings leave out: this one keeps it
            StorageManager2.getInstance().requestFilesRecursively(
                folder, SortField.ID, SortOrder.ASCENDING, fileType, null,
                false, false, false, -1L,
                object : ResultCallback<LoadResult> {
                    override fun onSuccess(result: LoadResult) {
                        continuation.resume(result)
                    }

                    override fun onError(error: TreeNode) {
                        continuation.resume(error)
                    }
                }
            )
        }
    }

    /**
     * Lists what is now in each destination category folder and turns it into mapper entries.
     * Every FileType first gets an empty list, so addBackupEntry always finds its key; a listing
     * that fails leaves that category empty.
     */
    private fun buildMapperEntries(): LinkedHashMap<FileType, List<BackupEntry>> {
        val map = LinkedHashMap<FileType, List<BackupEntry>>()
        for (fileType in FileType.values()) {
            map[fileType] = ArrayList()
        }
        if (backupFileMetadata.image != null) {
            val imageResponse = listBackupFolder(backupFileMetadata.image, FileType.IMAGE)
            if (imageResponse is LoadResult) {
                val fileMetadataList = MediaQueryBuilder.getInstance().readItems(imageResponse.cursor, true)
                addBackupEntries(FileType.IMAGE, fileMetadataList, map, "Photos")
            }
        }
        if (backupFileMetadata.video != null) {
            val videoResponse = listBackupFolder(backupFileMetadata.video, FileType.VIDEO)
            if (videoResponse is LoadResult) {
                val fileMetadataList = MediaQueryBuilder.getInstance().readItems(videoResponse.cursor, true)
                addBackupEntries(FileType.VIDEO, fileMetadataList, map, "Videos")
            }
        }
        if (backupFileMetadata.audio != null) {
            val audioResponse = listBackupFolder(backupFileMetadata.audio as FileItem, FileType.AUDIO)
            if (audioResponse is LoadResult) {
                val fileMetadataList = MediaQueryBuilder.getInstance().readItems(audioResponse.cursor, true)
                addBackupEntries(FileType.AUDIO, fileMetadataList, map, "Music")
            }
        }
        if (backupFileMetadata.document != null) {
            val docResponse = listBackupFolder(backupFileMetadata.document, FileType.DOCUMENTS)
            if (docResponse is LoadResult) {
                val fileMetadataList = MediaQueryBuilder.getInstance().readItems(docResponse.cursor, true)
                addBackupEntries(FileType.DOCUMENTS, fileMetadataList, map, "Documents")
            }
        }
        // The contacts entry exists only if a contacts export in this run produced the vcf file.
        if (::contactBackupEntry.isInitialized) {
            addBackupEntry(FileType.CONTACTS, map, contactBackupEntry)
        }
        return map
    }

    /**
     * Source folders in the copy map carry the "internal" scheme with the full internal path.
     */
    private fun buildInternalEntry(dirPath: String, type: FileType): UriItem {
        val uriBuilder = Uri.Builder()
        uriBuilder.scheme("internal")
        uriBuilder.path(dirPath)
        return UriItem(uriBuilder.build(), type)
    }

    /**
     * 86,400,000 ms is 24 hours; a model last attempted earlier than that is discarded by doWork.
     */
    private fun isOlderThanOneDay(backupTime: Long): Boolean {
        return backupTime < System.currentTimeMillis() - 86400000L
    }

    /**
     * Checked at run time because contacts are only fetched when READ_CONTACTS is granted; without
     * it that category is skipped.
     */
    private fun hasContactsPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            applicationContext, "android.permission.READ_CONTACTS"
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Zeroes the worker's own counters and ids as well as building the model, so the next uploads
     * also start from scratch. The returned model has the folder-setup flag false and the current
     * token and time.
     */
    private fun createNewBackupModel(): AutoBackupWorkerModel {
        lastImageId = -1
        lastVideoId = -1
        lastAudioId = -1
        lastDocId = -1
        totalFileCount = 0
        totalSize = 0
        fileCount = 0
        lastErrorMessage = ""
        errorCount = 0
        completedCount = 0
        progressPercent = 0
        lastSuccessTime = -1
        return AutoBackupWorkerModel(
            DeviceInfo.getInstance().androidId,
            thisBackupToken,
            System.currentTimeMillis(),
            false,
            lastImageId,
            lastVideoId,
            lastAudioId,
            lastDocId,
            totalFileCount,
            totalSize,
            fileCount,
            lastErrorMessage,
            errorCount,
            completedCount,
            progressPercent,
            mMemorySource,
            lastSuccessTime
        )
    }

    /**
     * Releases the shared flags so a later run can start; queues and counters are left as they
     * are.
     */
    private fun resetState() {
        isRunning = false
        activity = null
        autoBackupWorkerModel = null
        instance = null
        backupState = BackupState.NOT_STARTED
    }

    /**
     * Blocks until the suspend folder setup returns; prepareBackupFolder reads a TreeNode as an
     * error and a FolderSetupResult as success.
     */
    private fun setupBackupFolder(memorySource: StorageLocation): Any? = runBlocking {
        setupBackupFoldersSuspend(memorySource)
    }

    /**
     * Acts only once every fetch has answered; with nothing to copy, it resumes fetchFiles with
     * true and finishes the backup as EMPTY.
     */
    private fun sendCopyRequests(continuation: Continuation<Boolean>) {
        if (fetchQueue.isEmpty()) {
            if (copyQueue.isEmpty() && contactsCopyQueue.isEmpty()) {
                continuation.resume(true)
                finishBackup(BackupResult.EMPTY, true)
                return
            }
            // Media copies go first; contacts are sent here only when there is no media to copy,
            // otherwise copyNextQueue sends them after the media queues are drained.
            if (copyQueue.size > 0) {
                Timber.d("backup started")
                copyNextQueue(continuation)
            } else if (contactsCopyQueue.isNotEmpty()) {
                // One export request per queued contacts folder; each id is tracked in
                // pasteOperationQueue so its callback is accepted.
                for ((contactsFolder, contactsCount) in contactsCopyQueue) {
                    val contactsCallback = object : ResultCallback<TransferResult> {
                        override fun onError(error: TreeNode) {
                            val operationId = error.taskId
                            // Only a tracked id is handled; once finishBackup has cleared the
                            // list, late errors are just logged.
                            if (!TextUtils.isEmpty(operationId) && pasteOperationQueue.contains(operationId)) {
                                pasteOperationQueue.remove(operationId)
                                val lastError = error.leaf
                                if (error.path != null && error.path.isNotEmpty()) {
                                    errorCount += error.path.size
                                    lastErrorMessage = lastError.message
                                }
                                if (lastError != null) {
                                    if (!TextUtils.isEmpty(lastError.message) && lastError.message
                                            .equals(applicationContext.getString(R.string.no_space), true)
                                    ) {
                                        finishBackup(BackupResult.SPACE_ERROR, true)
                                    } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                                            .equals(
                                                applicationContext.getString(R.string.error_file_size_limit_exceeded),
                                                true
                                            )
                                    ) {
                                        finishBackup(BackupResult.FILE_SIZE_LIMIT_EXCEEDED, true)
                                    } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                                            .equals(applicationContext.getString(R.string.error_network), true)
                                    ) {
                                        finishBackup(BackupResult.NETWORK_ERROR, true)
                                    } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                                            .equals(
                                                applicationContext.getString(R.string.error_device_not_detected),
                                                true
                                            )
                                    ) {
                                        finishBackup(BackupResult.DEVICE_NOT_CONNECTED, true)
                                    } else {
                                        finishBackup(BackupResult.FAILED, true)
                                    }
                                } else {
                                    finishBackup(BackupResult.FAILED, true)
                                }
                                continuation.resume(false)
                            }
                            Timber.d("Backup already failed %s", error.message)
                        }

                        override fun onSuccess(result: TransferResult) {
                            val operationId = result.taskId
                            if (pasteOperationQueue.contains(operationId)) {
                                pasteOperationQueue.remove(operationId)
                                for (transfer in result.pairs) {
                                    val destination = transfer.target
                                    val source = transfer.source
                                    // The export is recognised by its vcf file name; the entry
                                    // records its name, source, destination, size and the contact
                                    // count for the mapper.
                                    if (destination.uri.lastPathSegment.equals("ContactsBackup.vcf", true)) {
                                        contactBackupEntry = BackupEntry(
                                            destination.name,
                                            source.uri.path,
                                            destination.uri.path,
                                            destination.size
                                        )
                                        contactBackupEntry.setCount(fileCount)
                                    }
                                }
                                tryProceedToSendMapperFile(continuation)
                            }
                        }
                    }
                    val operationId = StorageManager2.getInstance().requestBackupContacts(
                        contactsCount,
                        contactsFolder,
                        OperationType.BACKUP,
                        contactsCallback,
                        activity,
                        null,
                        instance
                    )
                    pasteOperationQueue.add(operationId)
                }
                // Cleared so the same contacts are not requested twice.
                contactsCopyQueue.clear()
            }
        }
    }

    /**
     * The mapper step runs only when no copy, contact export or fetch is pending. fetchFiles is
     * resumed with true after the mapper has been written, so doWork returns only after
     * finishBackup.
     */
    private fun tryProceedToSendMapperFile(continuation: Continuation<Boolean>) {
        if (pasteOperationQueue.isEmpty() && fetchQueue.isEmpty() && mOperationId == null) {
            coroutineScope.launch {
                sendMapperFile()
                continuation.resume(true)
            }
        }
    }

    /**
     * Called per completed file; because fetches run in ascending id order, the last value kept is
     * the highest id copied so far in that category.
     */
    private fun updateLastBackupId(fileType: FileType, lastBackupId: Long) {
        when (fileType) {
            FileType.IMAGE -> lastImageId = lastBackupId
            FileType.AUDIO -> lastAudioId = lastBackupId
            FileType.VIDEO -> lastVideoId = lastBackupId
            FileType.DOCUMENTS -> lastDocId = lastBackupId
            else -> {
                Log.d("AutoBackupWorker", "updateLastBackupId other type")
            }
        }
    }

    /**
     * The map holds read-only lists, so the list is copied, extended and stored back; the key must
     * already exist, which buildMapperEntries ensures.
     */
    private fun addBackupEntry(
        fileType: FileType,
        map: LinkedHashMap<FileType, List<BackupEntry>>,
        backupEntry: BackupEntry
    ) {
        val list = map[fileType]!!.toMutableList()
        list.add(backupEntry)
        map[fileType] = list
    }

    /**
     * Rebuilds each file's original path by cutting the backup path after the first occurrence of
     * the folder name; /x/Backup/Photos/DCIM/a.jpg with Photos gives the internal root plus
     * /DCIM/a.jpg.
     */
    private fun addBackupEntries(
        fileType: FileType,
        fileMetadataList: List<FileItem>,
        map: LinkedHashMap<FileType, List<BackupEntry>>,
        folderName: String
    ) {
        val inbuiltStoragePath = BaseApp.getInstance().component.internalStoragePath
        for (fileMetadata in fileMetadataList) {
            val path = fileMetadata.uri.path!!
            val relativePath = path.substring(path.indexOf(folderName) + folderName.length)
            val sourcePath = inbuiltStoragePath + relativePath
            addBackupEntry(fileType, map, BackupEntry(fileMetadata.name, sourcePath, path, fileMetadata.size))
        }
    }

    /**
     * Sends progress to whichever of the three screen types is attached, skipping a destroyed or
     * paused one; any other activity gets nothing.
     */
    private fun notifyActivityProgress(percent: Int) {
        val currentActivity = activity
        if (currentActivity != null) {
            if (currentActivity is BackupProcessActivity) {
                if (!currentActivity.isDestroyed) {
                    (activity as BackupProcessActivity).updateProgress(percent, sizeText)
                }
            } else if (currentActivity is DrawerActivity) {
                if (!currentActivity.isPaused) {
                    (activity as DrawerActivity).updateBackupProgress(percent, sizeText, mMemorySource, mBackupType)
                }
            } else if (currentActivity is BackupTypeActivity) {
                if (!currentActivity.isPaused) {
                    (activity as BackupTypeActivity).updateProgress(
                        percent, sizeText, mMemorySource, mBackupType
                    )
                }
            }
        }
    }

    /**
     * Blocks until the upload callback answers; a null or false answer both give false.
     */
    private fun uploadAutoBackupModel(
        memorySource: StorageLocation,
        autoBackupModel: AutoBackupWorkerModel
    ): Boolean {
        val isUploaded: Boolean = runBlocking {
            suspendCoroutine<Boolean?> {
                StorageManager2.getInstance().requestUploadAutoBackupModel(
                    autoBackupModel, StorageManager2.getInstance().findRootOfType(memorySource), BooleanResultCallback(it)
                )
            } == true
        }
        Timber.d("uploadWorker %s", autoBackupModel.toString())
        return isUploaded
    }

    /**
     * Runs on the IO scope from tryProceedToSendMapperFile; the result of writing the mapper file
     * becomes the final status passed to finishBackup.
     */
    private fun sendMapperFile() {
        val mapperEntries = buildMapperEntries()
        val mapperResponse: BackupResult = runBlocking {
            buildMapperFileSuspend(mapperEntries, this)
        }
        Timber.d("mapperResponse %s", mapperResponse)
        finishBackup(mapperResponse, true)
    }

    /**
     * Sends one category per call in insertion order; the copy callback's success calls back here,
     * which chains the categories, then contacts, then the mapper step.
     */
    private fun copyNextQueue(continuation: Continuation<Boolean>) {
        if (copyQueue.isNotEmpty()) {
            val iterator = copyQueue.entries.iterator()
            if (iterator.hasNext()) {
                val entry = iterator.next()
                val fileType = entry.key
                val mappedFileItem = entry.value
                // The id is recorded under the lock that the copy callback's onSuccess waits on,
                // so a fast result still finds its id.
                synchronized(pasteOperationQueue) {
                val operationId = StorageManager2.getInstance().requestCopyFiles(
                    mappedFileItem,
                    OperationType.BACKUP,
                    getCopyCallback(continuation),
                    activity,
                    null,
                    this
                )
                pasteOperationQueue.add(operationId)
                }
                // Removed after sending, so the next call picks the following category.
                copyQueue.remove(fileType)
            }
        } else if (contactsCopyQueue.isNotEmpty()) {
            // Same contacts export as in sendCopyRequests, reached here after all media categories
            // are done.
            for ((contactsFolder, contactsCount) in contactsCopyQueue) {
                val contactsCallback = object : ResultCallback<TransferResult> {
                    override fun onError(error: TreeNode) {
                        val operationId = error.taskId
                        if (!TextUtils.isEmpty(operationId) && pasteOperationQueue.contains(operationId)) {
                            pasteOperationQueue.remove(operationId)
                            val lastError = error.leaf
                            if (error.path != null && error.path.isNotEmpty()) {
                                errorCount += error.path.size
                                lastErrorMessage = lastError.message
                            }
                            if (lastError != null) {
                                if (!TextUtils.isEmpty(lastError.message) && lastError.message
                                        .equals(applicationContext.getString(R.string.no_space), true)
                                ) {
                                    finishBackup(BackupResult.SPACE_ERROR, true)
                                } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                                        .equals(
                                            applicationContext.getString(R.string.error_file_size_limit_exceeded),
                                            true
                                        )
                                ) {
                                    finishBackup(BackupResult.FILE_SIZE_LIMIT_EXCEEDED, true)
                                } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                                        .equals(applicationContext.getString(R.string.error_network), true)
                                ) {
                                    finishBackup(BackupResult.NETWORK_ERROR, true)
                                } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                                        .equals(
                                            applicationContext.getString(R.string.error_device_not_detected),
                                            true
                                        )
                                ) {
                                    finishBackup(BackupResult.DEVICE_NOT_CONNECTED, true)
                                } else {
                                    finishBackup(BackupResult.FAILED, true)
                                }
                            } else {
                                finishBackup(BackupResult.FAILED, true)
                            }
                            Timber.d("Backup already failed %s", error.message)
                            continuation.resume(false)
                        }
                    }

                    override fun onSuccess(result: TransferResult) {
                        val operationId = result.taskId
                        if (pasteOperationQueue.contains(operationId)) {
                            pasteOperationQueue.remove(operationId)
                            for (transfer in result.pairs) {
                                val destination = transfer.target
                                val source = transfer.source
                                if (destination.uri.lastPathSegment.equals("ContactsBackup.vcf", true)) {
                                    contactBackupEntry = BackupEntry(
                                        destination.name,
                                        source.uri.path,
                                        destination.uri.path,
                                        destination.size
                                    )
                                    contactBackupEntry.setCount(fileCount)
                                }
                            }
                            tryProceedToSendMapperFile(continuation)
                        }
                    }
                }
                val operationId = StorageManager2.getInstance().requestBackupContacts(
                    contactsCount,
                    contactsFolder,
                    OperationType.BACKUP,
                    contactsCallback,
                    activity,
                    null,
                    this
                )
                pasteOperationQueue.add(operationId)
            }
            contactsCopyQueue.clear()
        } else {
            // Nothing left to send: this is where a run with media copies reaches the mapper step.
            tryProceedToSendMapperFile(continuation)
        }
    }

    /**
     * Returns FOLDER_SETUP_DONE only when the setup yields a FolderSetupResult. An error is mapped
     * to a specific result and finishBackup is called here; any other outcome returns FAILED
     * without finishing.
     */
    private fun prepareBackupFolder(memorySource: StorageLocation, context: Context): BackupResult {
        var setupResult = BackupResult.FAILED
        val backupFolderSetupResult = setupBackupFolder(memorySource)
        if (backupFolderSetupResult is TreeNode) {
            val lastError = backupFolderSetupResult.leaf
            if (backupFolderSetupResult.path != null && backupFolderSetupResult.path.isNotEmpty()) {
                errorCount += backupFolderSetupResult.path.size.toLong()
                lastErrorMessage = lastError.message
            }
            if (!TextUtils.isEmpty(lastError.message) && lastError.message
                    .equals(context.getString(R.string.no_space), true)
            ) {
                setupResult = BackupResult.SPACE_ERROR
                finishBackup(setupResult, true)
            } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                    .equals(context.getString(R.string.error_file_size_limit_exceeded), true)
            ) {
                setupResult = BackupResult.FILE_SIZE_LIMIT_EXCEEDED
                finishBackup(setupResult, true)
            } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                    .equals(context.getString(R.string.error_network), true)
            ) {
                setupResult = BackupResult.NETWORK_ERROR
                finishBackup(setupResult, true)
            } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                    .equals(context.getString(R.string.error_device_not_detected), true)
            ) {
                setupResult = BackupResult.DEVICE_NOT_CONNECTED
                finishBackup(setupResult, true)
            } else {
                finishBackup(setupResult, true)
            }
        } else if (backupFolderSetupResult is FolderSetupResult) {
            setupResult = BackupResult.FOLDER_SETUP_DONE
        }
        return setupResult
    }

    /**
     * Blocks the worker thread until the continuation is resumed by a fetch error, the end of the
     * copies, the mapper step, a stop or a cancel; the Boolean tells whether the backup went
     * through.
     */
    private fun fetchFiles(autoBackupModel: AutoBackupWorkerModel): Boolean = runBlocking {
        suspendCoroutine<Boolean> { continuation ->
            autoBackupWorkerModel = autoBackupModel
            backupContinuation = continuation
            // Media is always read from the internal storage root, whatever the destination is.
            val memorySource = StorageManager2.getInstance().findRootOfType(StorageLocation.INTERNAL)
            // the fetch results wait until every request is recorded, so the last one to arrive sees an empty queue
            synchronized(fetchQueue) {
                // One fetch per category enabled for this backup type; ALL is skipped because it
                // is not a category of its own.
                for (fileType in FileType.values()) {
                    if (AppPreferences.getInstance().isBackupValueFor(mBackupType, fileType) &&
                        fileType != FileType.ALL
                    ) {
                        if (fileType == FileType.CONTACTS && !hasContactsPermission()) {
                            Timber.d("Skipping Permission, Contact permission not granted")
                        } else {
                            Timber.d("Fetching %s files for backup", fileType)
                            if (fileType == FileType.CONTACTS) {
                                val operationId = StorageManager2.getInstance().requestPhoneContent(
                                    applicationContext.contentResolver,
                                    fileType,
                                    getFetchCallback(backupFileMetadata, autoBackupModel.totalCount <= 0L, continuation)
                                )
                                fetchQueue[operationId] = fileType
                            } else {
                                // The category's last backed-up id goes with the request, so a
                                // resumed run is based on the saved progress.
                                val lastBackupId = readLastBackupId(fileType, autoBackupModel)
                                val operationId = StorageManager2.getInstance().requestFilesRecursively(
                                    memorySource, SortField.ID, SortOrder.ASCENDING, fileType, null,
                                    false, false, true,
                                    lastBackupId,
                                    getFetchCallback(backupFileMetadata, autoBackupModel.totalCount <= 0L, continuation)
                                )
                                fetchQueue[operationId] = fileType
                            }
                        }
                    }
                }
                // No category was requested, so the copy step runs at once and ends as EMPTY.
                if (fetchQueue.isEmpty()) {
                    sendCopyRequests(continuation)
                }
            }
        }
    }

    /**
     * Uploads a model with the folder-setup flag true built from the current counters (its result
     * is only logged), then blocks in fetchFiles.
     */
    private fun startBackupProcess(memorySource: StorageLocation): Boolean {
        autoBackupWorkerModel = AutoBackupWorkerModel(
            DeviceInfo.getInstance().androidId,
            thisBackupToken,
            System.currentTimeMillis(),
            true,
            lastImageId,
            lastVideoId,
            lastAudioId,
            lastDocId,
            totalFileCount,
            totalSize,
            fileCount,
            lastErrorMessage,
            errorCount,
            completedCount,
            progressPercent,
            memorySource,
            lastSuccessTime
        )
        Timber.d("isUploaded %s", uploadAutoBackupModel(memorySource, autoBackupWorkerModel!!))
        val isFetchSuccess = fetchFiles(autoBackupWorkerModel!!)
        Timber.d("auto backup  isFetchSuccess %s", isFetchSuccess)
        return isFetchSuccess
    }

    /**
     * Ends the run: clears errors after a completed transfer, reports status, stores completion,
     * shows the notification, cancels pending requests, releases shared state and restarts
     * indexing. isTransferred is false only from onStopped and the exception path in doWork.
     */
    private fun finishBackup(
        backupResult: BackupResult, isTransferred: Boolean
    ) {
        if (isTransferred && (backupResult == BackupResult.COMPLETE || backupResult == BackupResult.COMPLETE_ERRORS)) {
            errorCount = 0
            lastErrorMessage = ""
        }
        // The folder metadata may not be set yet when the run ends before doWork assigns it.
        if (::backupFileMetadata.isInitialized) {
            BackupProgressNotifier.notifyStatus(
                backupResult,
                errorCount.toInt(),
                activity,
                backupFileMetadata,
                totalFileCount.toInt(),
                completedCount.toInt()
            )
        } else {
            BackupProgressNotifier.notifyStatus(
                backupResult,
                errorCount.toInt(),
                activity,
                null,
                totalFileCount.toInt(),
                completedCount.toInt()
            )
        }

        // Only a full COMPLETE stores the time and uploads a fresh model, so COMPLETE_ERRORS or
        // any failure keeps the saved progress for the next run.
        if (backupResult == BackupResult.COMPLETE) {
            AppPreferences.getInstance().setLastBackedUpTime(System.currentTimeMillis())
            uploadAutoBackupModel(mMemorySource, createNewBackupModel())
        }

        Timber.d("Finished backup with result: %s", backupResult)
        // A pause shows no notification.
        if (backupResult != BackupResult.PAUSE) {
            BackupRestoreNotifier.showBackupNotification(
                applicationContext,
                mBackupType,
                backupResult,
                true,
                mMemorySource,
                false
            )
        }

        // Requests still pending are cancelled, and their later callbacks are ignored because the
        // list is then empty.
        if (pasteOperationQueue.isNotEmpty()) {
            for (operationId in pasteOperationQueue) {
                StorageManager2.getInstance().cancelTask(operationId)
            }
        }
        pasteOperationQueue.clear()
        BackupRestoreNotifier.overallProgress = 0
        BackupRestoreNotifier.notification = null

        // After this, isRunning is false, which doWork uses to tell whether the run has already
        // been finished.
        resetState()

        if (backupResult == BackupResult.COMPLETE || backupResult == BackupResult.COMPLETE_ERRORS) {
            Indexer.getInstance().reset()
        }

        // For this storage location, indexing that was blocked during the backup is released, and
        // the location is queued for indexing if its files are reachable.
        if (mMemorySource == StorageLocation.FENNEDEX && Indexer.getInstance().isBlockedForBackup()) {
            Indexer.getInstance().setBlockedForBackup(false)
            if (StorageManager2.getInstance()
                    .hasLocalFileAccess(StorageManager2.getInstance().findRootOfType(mMemorySource))
            ) {
                Timber.d("Start Indexing for " + mMemorySource)
                Indexer.getInstance().addSourceToBeIndexed(mMemorySource)
            }
        }
    }

    /**
     * Builds the Backup folder under the root and five category folders beneath it. The same
     * Builder is reused, with each scheme and path call overwriting the previous one. The
     * constructor takes root, photos, music, videos, documents and contacts in that order, which
     * the extension properties at the end of the file read back.
     */
    private fun getBackupFolderMetadata(memorySource: StorageLocation): BackupFolderMetadata {
        val storageRoot: FileItem =
            StorageManager2.getInstance().findRootOfType(memorySource)
        val backUpFolderPath =
            storageRoot.uri.path + "MemoryZone" + File.separator + "Backup"
        val builder = Uri.Builder()
        builder.scheme(storageRoot.uri.scheme)
        builder.path(backUpFolderPath)
        val backUpFolder =
            FolderItem(storageRoot, builder.build())

        builder.scheme(storageRoot.uri.scheme)
        builder.path(backUpFolder.uri.path + File.separator + "Photos")
        val backUpDCIM = FolderItem(
            backUpFolder,
            builder.build()
        )

        builder.scheme(storageRoot.uri.scheme)
        builder.path(backUpFolder.uri.path + File.separator + "Music")
        val backUpMusic = FolderItem(
            backUpFolder,
            builder.build()
        )

        builder.scheme(storageRoot.uri.scheme)
        builder.path(backUpFolder.uri.path + File.separator + "Videos")
        val backUpVideos = FolderItem(
            backUpFolder,
            builder.build()
        )

        builder.scheme(storageRoot.uri.scheme)
        builder.path(backUpFolder.uri.path + File.separator + "Documents")
        val backUpDocuments = FolderItem(
            backUpFolder, builder.build()
        )

        builder.scheme(storageRoot.uri.scheme)
        builder.path(backUpFolder.uri.path + File.separator + "Contacts")
        val backUpContact = FolderItem(
            backUpFolder,
            builder.build()
        )

        return BackupFolderMetadata(
            backUpFolder,
            backUpDCIM,
            backUpMusic,
            backUpVideos,
            backUpDocuments,
            backUpContact
        )
    }

    /**
     * Copy callback shared by every media batch. An error with a known message ends the backup; an
     * unknown error that lists failed items is recorded and the next queue is sent; anything else
     * ends as FAILED.
     */
    private fun getCopyCallback(continuation: Continuation<Boolean>): ResultCallback<TransferResult> {
        return object : ResultCallback<TransferResult> {
            override fun onError(error: TreeNode) {
                val operationId = error.taskId
                if (!TextUtils.isEmpty(operationId) && pasteOperationQueue.contains(operationId)) {
                    pasteOperationQueue.remove(operationId)
                    val lastError = error.leaf
                    if (error.path != null && error.path.isNotEmpty()) {
                        errorCount += error.path.size
                        lastErrorMessage = lastError.message
                    }
                    val backupResult: BackupResult?
                    if (lastError != null) {
                        if (!TextUtils.isEmpty(lastError.message) && lastError.message
                                .equals(applicationContext.getString(R.string.no_space), true)
                        ) {
                            backupResult = BackupResult.SPACE_ERROR
                            finishBackup(backupResult, true)
                        } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                                .equals(applicationContext.getString(R.string.error_file_size_limit_exceeded), true)
                        ) {
                            backupResult = BackupResult.FILE_SIZE_LIMIT_EXCEEDED
                            finishBackup(backupResult, true)
                        } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                                .equals(applicationContext.getString(R.string.error_network), true)
                        ) {
                            backupResult = BackupResult.NETWORK_ERROR
                            finishBackup(backupResult, true)
                        } else if (!TextUtils.isEmpty(lastError.message) && lastError.message
                                .equals(applicationContext.getString(R.string.error_device_not_detected), true)
                        ) {
                            backupResult = BackupResult.DEVICE_NOT_CONNECTED
                            finishBackup(backupResult, true)
                        } else {
                            val failedTransfers = error.items
                            if (failedTransfers != null && failedTransfers.isNotEmpty()) {
                                // some files failed: record the errors and go on with the next queue
                                errorList.addAll(error.path)
                                lastErrorMessage = error.leaf.message
                                lastErrorMessage = lastError.message
                                copyNextQueue(continuation)
                                // null means the backup continues, so the continuation is left
                                // suspended.
                                backupResult = null
                            } else {
                                backupResult = BackupResult.FAILED
                                finishBackup(backupResult, true)
                            }
                        }
                    } else {
                        backupResult = BackupResult.FAILED
                        finishBackup(backupResult, true)
                    }
                    if (backupResult != null) {
                        continuation.resume(false)
                    }
                }
            }

            override fun onSuccess(result: TransferResult) {
                val operationId = result.taskId
                synchronized(pasteOperationQueue) {} // waits until the request has recorded its id
                if (pasteOperationQueue.contains(operationId)) {
                    pasteOperationQueue.remove(operationId)
                    // Each successful batch triggers the next one.
                    copyNextQueue(continuation)
                }
            }
        }
    }

    /**
     * False once any progress has arrived, or when doWork found another run already active.
     */
    val isFirstRun: Boolean
        get() {
            return noProgressYet
        }

    fun setActivity(activity: AppCompatActivity) {
        this.activity = activity
    }

    /**
     * Counts each item once, and only a COMPLETE status moves the counters; other statuses still
     * mark the item and refresh the progress shown.
     */
    fun setFileTransfer(fileMetadata: FileItem, transferStatus: TransferStatus) {
        noProgressYet = false
        if (!uploadedFiles.contains(fileMetadata)) {
            uploadedFiles.add(fileMetadata)
            if (transferStatus == TransferStatus.COMPLETE) {
                completedCount += 1
                // With 3 of 12 done the result is 25. With a total of 0 the division gives
                // infinity, toInt gives Int.MAX_VALUE, and the cap below turns it into 99; 12 of
                // 12 gives 100 and is not capped.
                progressPercent = (completedCount * 1.0 / totalFileCount * 100).toInt()
                if (progressPercent > 100) {
                    progressPercent = 99
                }
                progress = progressPercent
                totalSize += fileMetadata.size
                totalTransferredSize = totalSize
                val formattedSize = Formatter.formatFileSize(applicationContext, totalSize)
                sizeText = formattedSize
                transferredSizeText = formattedSize
                // A missing or non-numeric document id stores -1 for the category.
                updateLastBackupId(fileMetadata.type, fileMetadata.documentId?.toLongOrNull() ?: -1L)
                periodicCounter += 1
                // save the progress every few files
                if (periodicCounter >= maxPeriodicSize) {
                    periodicCounter = 0
                    val backupModel = AutoBackupWorkerModel(
                        DeviceInfo.getInstance().androidId,
                        thisBackupToken,
                        System.currentTimeMillis(),
                        true,
                        lastImageId,
                        lastVideoId,
                        lastAudioId,
                        lastDocId,
                        totalFileCount,
                        totalSize,
                        fileCount,
                        lastErrorMessage,
                        errorCount,
                        completedCount,
                        progressPercent,
                        mMemorySource,
                        lastSuccessTime
                    )
                    autoBackupWorkerModel = backupModel
                    coroutineScope.launch {
                        uploadAutoBackupModel(mMemorySource, backupModel)
                    }
                }
            }
            notifyActivityProgress(progressPercent)
            BackupProgressNotifier.setProgress(progressPercent)
        }
    }

    /**
     * Counts an item that has no size; once the media queues are empty, the size text shows the
     * number of items instead of bytes.
     */
    fun onFileTransferredCount() {
        noProgressYet = false
        completedCount += 1
        transferredItemCount++
        progressPercent = (completedCount * 1.0 / totalFileCount * 100).toInt()
        if (progressPercent > 100) {
            progressPercent = 99
        }
        progress = progressPercent
        if (copyQueue.isEmpty()) {
            sizeText = transferredItemCount.toString()
            transferredSizeText = sizeText
        }
        notifyActivityProgress(progressPercent)
        BackupProgressNotifier.setProgress(progressPercent)
    }

    /**
     * Saves a snapshot that keeps the folder-setup flag, then cancels the scope after its upload.
     * If the run is active, it stops the fetches, finishes as CANCELED without clearing errors,
     * and resumes a blocked fetchFiles.
     */
    override fun onStopped() {
        Timber.d("AutoBackupWorker onStopped")
        if (::mMemorySource.isInitialized) {
            autoBackupWorkerModel = AutoBackupWorkerModel(
                DeviceInfo.getInstance().androidId,
                thisBackupToken,
                System.currentTimeMillis(),
                autoBackupWorkerModel?.isFolderSetupDone == true,
                lastImageId,
                lastVideoId,
                lastAudioId,
                lastDocId,
                totalFileCount,
                totalSize,
                fileCount,
                lastErrorMessage,
                errorCount,
                completedCount,
                progressPercent,
                mMemorySource,
                lastSuccessTime
            )
            val stoppedModel = autoBackupWorkerModel!!
            coroutineScope.launch {
                Timber.d(
                    "AutoBackupWorker onStopped uploadWorker %s",
                    uploadAutoBackupModel(mMemorySource, stoppedModel)
                )
                Timber.d("AutoBackupWorker cancel")
                coroutineScope.coroutineContext.cancel()
            }
        }
        if (isRunning) {
            // Read before finishBackup, which clears pasteOperationQueue and so would always
            // report nothing pending afterwards.
            val isWaiting = fetchQueue.isNotEmpty() || pasteOperationQueue.isNotEmpty()
            synchronized(fetchQueue) {
                fetchStopped = true
                fetchQueue.clear()
            }
            finishBackup(BackupResult.CANCELED, false)
            if (isWaiting) {
                backupContinuation?.resume(false)
            }
        }
        super.onStopped()
    }

    /**
     * Returns success while another automatic run is active, and retry while a manual backup or
     * restore runs.
     */
    override fun doWork(): Result {
        if (isRunning) {
            noProgressYet = false
            Timber.d("AutoBackupWorker already running")
            return Result.success()
        }
        if (!BackupService.isBackupRunning() && !RestoreService.isRestoreRunning()) {
            noProgressYet = true
            isRunning = true
            instance = this
            // WorkManager adds the worker class name as a tag, so any tag without the worker's own
            // package prefix is the one used as this run's token.
            for (tag in tags) {
                if (!tag.startsWith("com.valtalix.mz.appui.worker")) {
                    thisBackupToken = tag
                }
                Timber.d("AutoBackupWorker doWork()  tags %s  isRunning %s", tag, isRunning)
            }
            if (AppPreferences.getInstance().isAutomaticBackup()) {
                Timber.d("auto backup is on")
                val memorySource = AppPreferences.getInstance().getBackupValue(mBackupType)
                mMemorySource = memorySource
                // If the destination is not reachable, the run fails; a notification is shown only
                // when no other backup or restore service is running.
                if (!StorageManager2.getInstance()
                        .hasLocalFileAccess(StorageManager2.getInstance().findRootOfType(memorySource))
                ) {
                    Timber.d("auto backup destination not found")
                    resetState()
                    if (!BackupService.isBackupRunning() && !RestoreService.isRestoreRunning() &&
                        !BackupSessionService.isBackupRunning()
                    ) {
                        BackupRestoreNotifier.showBackupNotification(
                            appContext,
                            mBackupType,
                            BackupResult.DEVICE_NOT_CONNECTED,
                            false,
                            memorySource,
                            false
                        )
                    }
                    return Result.failure()
                }
                try {
                    Timber.d("auto backup  preparation started")
                    backupState = BackupState.STARTED
                    AppPreferences.getInstance().setCurrentBackupType(mBackupType)
                    Timber.d("Started %s backup memorySource %s", mBackupType, memorySource)
                    backupFileMetadata = getBackupFolderMetadata(memorySource)
                    BackupRestoreNotifier.showBackupNotification(
                        applicationContext, mBackupType, null, true, memorySource, true
                    )
                    // Restores the counters, ids and shown progress from the saved model of this
                    // destination.
                    val savedModel = StorageManager2.getInstance().getAutoBackupModel(memorySource)
                    if (savedModel != null) {
                        autoBackupWorkerModel = savedModel
                        lastImageId = autoBackupWorkerModel!!.lastBackedUpPhotoId
                        lastVideoId = autoBackupWorkerModel!!.lastBackedUpVideoId
                        lastAudioId = autoBackupWorkerModel!!.lastBackedUpAudioId
                        lastDocId = autoBackupWorkerModel!!.lastBackedUpFileId
                        totalFileCount = autoBackupWorkerModel!!.totalCount
                        totalSize = autoBackupWorkerModel!!.totalSize
                        fileCount = autoBackupWorkerModel!!.contactCount
                        lastErrorMessage = autoBackupWorkerModel!!.error
                        errorCount = autoBackupWorkerModel!!.errorCount
                        completedCount = autoBackupWorkerModel!!.completedTotalCount
                        progressPercent = autoBackupWorkerModel!!.overallProgress
                        lastSuccessTime = autoBackupWorkerModel!!.backupStartTime
                        totalTransferredSize = totalSize
                        progress = progressPercent
                        val formattedSize = Formatter.formatFileSize(applicationContext, totalSize)
                        sizeText = formattedSize
                        transferredSizeText = formattedSize
                        val previousTag = autoBackupWorkerModel!!.workTag
                        val previousMemorySource = autoBackupWorkerModel!!.memorySource
                        // a different work tag or destination starts a fresh backup
                        if (previousTag != thisBackupToken || memorySource != previousMemorySource) {
                            Timber.d(
                                "workTag prev = %s cur tag =%s memorySource %s prevMe =%s",
                                previousTag, thisBackupToken, memorySource, previousMemorySource
                            )
                            autoBackupWorkerModel = createNewBackupModel()
                        }
                    }
                    if (autoBackupWorkerModel != null) {
                        // A model last attempted more than a day ago is replaced, so old progress
                        // is not resumed.
                        if (isOlderThanOneDay(autoBackupWorkerModel!!.lastAttemptedTime)) {
                            autoBackupWorkerModel = createNewBackupModel()
                        }
                    }
                    // The backup folder must exist before any copy. Any other outcome that
                    // prepareBackupFolder has not reported yet is reported here as FAILED.
                    val folderSetupResult = prepareBackupFolder(memorySource, applicationContext)
                    if (folderSetupResult != BackupResult.FOLDER_SETUP_DONE) {
                        // finishBackup resets isRunning, so the run is only finished here when
                        // prepareBackupFolder did not already do so.
                        if (isRunning) finishBackup(BackupResult.FAILED, true)
                        resetState()
                        return Result.failure()
                    }
                    Timber.d("auto backup  folder set up done %s", folderSetupResult)
                    // A false result has already been reported through finishBackup by the path
                    // that produced it.
                    if (!startBackupProcess(memorySource)) {
                        resetState()
                        return Result.failure()
                    }
                } catch (e: Exception) {
                    // Any exception during the run is reported as CANCELED and the work is
                    // retried.
                    Timber.e(e, "autobackup fail")
                    finishBackup(BackupResult.CANCELED, false)
                    return Result.retry()
                }
                Timber.d("auto backup result success")
                return Result.success()
            }
            Timber.d("auto backup not on")
            resetState()
            return Result.success()
        }
        noProgressYet = false
        Timber.d("Manual backup/restore already running")
        return Result.retry()
    }

    /**
     * User cancel: ends an active run, clears the current backup type, and uploads a fresh model
     * in the background, so the next run starts over.
     */
    fun cancel() {
        if (isRunning) {
            val isWaiting = fetchQueue.isNotEmpty() || pasteOperationQueue.isNotEmpty()
            synchronized(fetchQueue) {
                fetchStopped = true
                fetchQueue.clear()
            }
            finishBackup(BackupResult.CANCELED, true)
            if (isWaiting) {
                backupContinuation?.resume(false)
            }
        }
        AppPreferences.getInstance().setCurrentBackupType(null)
        coroutineScope.launch {
            val isUploaded = suspendCoroutine<Boolean> { continuation ->
                continuation.resume(uploadAutoBackupModel(mMemorySource, createNewBackupModel()))
            }
            Timber.d("isUserCancel upload %s", isUploaded)
        }
    }

    /**
     * Process-wide state of the current run, read by other components and screens.
     */
    companion object {
        /**
         * Guard against overlapping runs: set in doWork and cleared by resetState.
         */
        var isRunning: Boolean = false
            private set
        lateinit var backupState: BackupState
        /**
         * The running worker, passed to the contact export requests and cleared by resetState.
         */
        var instance: AutoBackupWorker? = null
            private set
        private var totalTransferredSize: Long = 0
        /**
         * Last overall percentage, at most 100, read by other code.
         */
        var progress: Int = 0
            private set
        var transferredSizeText: String = ""
            private set

        fun getInstance3() = instance

        fun getSizeText() = transferredSizeText

        fun canStartBackup() = !isRunning
    }
}

// MediaCategories holds the backup folders by position (root, images, audio, videos, documents,
// contacts) under the getters photos, videos, audio, documents, apps and contacts.
internal val BackupFolderMetadata.rootFileMetadata get() = photos
/**
 * The images folder, built as the second constructor argument (Photos) in getBackupFolderMetadata.
 */
internal val BackupFolderMetadata.image get() = videos
/**
 * The videos folder, fourth in the constructor order.
 */
internal val BackupFolderMetadata.video get() = documents
/**
 * The documents folder, fifth in the constructor order.
 */
internal val BackupFolderMetadata.document get() = apps
