/*
 * Configures the base backup manager with code 14 and the relative backup path "backup".
 */
package com.valtalix.mz.otg;

import android.content.Context;

import com.valtalix.mz.backup.AbstractBackupManager;

public class OtgBackupManager extends AbstractBackupManager {
	public OtgBackupManager(Context aContext, int aServiceMode) {
		super(aContext, 14, aServiceMode);
		mBackupPath = "backup";
	}
}
