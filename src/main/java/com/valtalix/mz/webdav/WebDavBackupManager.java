/*
 * Backup manager for service id 11 that sets its backup path to the relative folder name "backup".
 */
package com.valtalix.mz.webdav;

import android.content.Context;

import com.valtalix.mz.backup.AbstractBackupManager;

public class WebDavBackupManager extends AbstractBackupManager{


	public WebDavBackupManager(Context context, int serviceMode) {
		super(context, 11, serviceMode);
		mBackupPath = "backup";
	}

	

}
