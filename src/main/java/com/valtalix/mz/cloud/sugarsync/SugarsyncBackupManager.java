package com.valtalix.mz.cloud.sugarsync;

import android.content.Context;

import com.valtalix.mz.backup.AbstractBackupManager;

public class SugarsyncBackupManager extends AbstractBackupManager {

	public SugarsyncBackupManager( Context context, int mode ) {
		// 6 is the SugarSync cloud type
		super( context, 6, mode );
		// The session is renewed before the keys are read, so the backup path comes from the
		// stored keys after the renewal.
		mCloudManager.renewAuthenticate( context, false );
		// index 13 of the stored keys holds the backup root
		mBackupPath = mCloudManager.getKeys( context )[13];
	}
}
