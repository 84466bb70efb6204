/*
 * Suspends until backup folders are set up at the root StorageManager2 finds for the given
 * location, then returns the error node or the setup result as Any?.
 */
package com.valtalix.mz.appui.worker

import model.StorageLocation
import app.permission.StorageManager2
import kotlin.coroutines.suspendCoroutine

internal suspend fun AutoBackupWorker.setupBackupFoldersSuspend(
    storageLocation: StorageLocation
): Any? = suspendCoroutine {

    val setupBackupFoldersCallback = SetupBackupFoldersCallback(this, it)
    StorageManager2.getInstance().requestSetupBackupFolders(
        StorageManager2.getInstance().findRootOfType(storageLocation),
        setupBackupFoldersCallback, appActivity, backupType
    )

}
