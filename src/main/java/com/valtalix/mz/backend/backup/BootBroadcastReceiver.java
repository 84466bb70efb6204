/*
 * A broadcast receiver that always schedules indexing, then resumes whatever transfer the
 * preferences record. If a backup type is stored and has a destination, SOCIAL_MEDIA goes through
 * BackupSessionService and every other type through BackupService. With no stored backup type, a
 * saved restore report restarts RestoreService. Exceptions in the resume logic are logged and
 * swallowed, so onReceive returns normally.
 */
package com.valtalix.mz.backend.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtalix.mz.backend.indexing.IndexingWorker;

import app.backup.BackupSessionService;

import app.backup2.AppPreferences;

import album.BackupReport;

import model.BackupMode;
import model.StorageLocation;

import timber.log.Timber;

public class BootBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Timber.d("BootBroadcastReceiver event received");
		// Called before the try block, so a failure here is not caught by the handler below.
		IndexingWorker.schedule(context);
		try
        {
            BackupMode backupType =
                    AppPreferences.getInstance().getCurrentBackupType();
            if (backupType != null)
            {
                Timber.d("BootBroadcastReceiver event received : backupType %s", backupType);
                StorageLocation backupMemorySource =
                        AppPreferences.getInstance().getBackupValue(backupType);
                // A backup type without a stored destination does nothing. The restore branch is
                // not tried in that case either.
                if (backupMemorySource != null)
                {
                    Timber.d("BootBroadcastReceiver event received : MemorySource %s", backupMemorySource);

                    if (backupType == BackupMode.SOCIAL_MEDIA) {
                        BackupSessionService.launchBackup(context, backupType, backupMemorySource);
                    }else{
                        BackupService.start(context, backupType, backupMemorySource);
                    }
                }
            }
            else
            {
                BackupReport backupReport =
                        AppPreferences.getInstance().getCurrentRestoreModel();
                // A restore is resumed only when no backup type is recorded.
                if (backupReport != null)
                {
                    RestoreService.start(context, backupReport);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Timber.e(e.getMessage());
        }
	}
}
