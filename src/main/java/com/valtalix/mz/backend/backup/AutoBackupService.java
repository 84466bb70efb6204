/*
 * An IntentService that handles each intent by checking whether automatic backup is enabled. If it
 * is, it looks up the configured automatic destination. When that root is mounted, it starts
 * BackupService in AUTOMATIC mode. Otherwise it shows a device-not-connected notification, but
 * only when no backup, restore or backup session is already running.
 */
package com.valtalix.mz.backend.backup;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.permission.StorageManager2;

import app.backup.BackupSessionService;

import app.util.BackupRestoreNotifier;

import model.BackupMode;
import model.StorageLocation;
import model.TransferStatus;

import app.backup2.AppPreferences;

import timber.log.Timber;

public class AutoBackupService extends IntentService
{

	private final String tag = AutoBackupService.class.getCanonicalName();

	public AutoBackupService()
	{
		// IntentService needs a worker-thread name; an empty one is passed.
		super("");
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent)
	{
		Timber.d(tag + " auto backup intent received");


		if (AppPreferences.getInstance().isAutomaticBackup())
		{
			Timber.d(tag + " auto backup is on");
			StorageLocation backupDestination = AppPreferences.getInstance().getBackupValue(BackupMode.AUTOMATIC);
			boolean autoBackupDestination = StorageManager2.getInstance()
					.isMounted(StorageManager2.getInstance().findRootOfType(backupDestination));
			if (!autoBackupDestination)
			{
				Timber.d(tag+ " auto backupdestination not found");
				// The notification is suppressed while any of the three transfer services reports
				// itself as running, so an active transfer is not interrupted by a misleading
				// alert.
				if(!(BackupService.isBackupRunning()) && !(RestoreService.isRestoreRunning()) && !(BackupSessionService.isBackupRunning()))
					BackupRestoreNotifier.showBackupNotification(this, BackupMode.AUTOMATIC,TransferStatus.DEVICE_NOT_CONNECTED,false,backupDestination,false);
				// Returns early so that a backup is never started against an unmounted
				// destination.
				return;
			}

			BackupService.start(this, BackupMode.AUTOMATIC, backupDestination);
			Timber.d(tag + " auto backup is background");
		}
	}
}
