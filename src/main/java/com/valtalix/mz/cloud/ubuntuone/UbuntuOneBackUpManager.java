/*
 * Sets up the shared backup manager for the cloud service with code 10, keeping backups under the
 * relative path "backup".
 */
package com.valtalix.mz.cloud.ubuntuone;

import android.content.Context;

import com.valtalix.mz.backup.AbstractBackupManager;

public class UbuntuOneBackUpManager extends AbstractBackupManager {

	public UbuntuOneBackUpManager(Context context, int nType) {
		// 10 identifies the Ubuntu One cloud service
		super(context, 10, nType);

		mBackupPath = "backup";
	}

}
