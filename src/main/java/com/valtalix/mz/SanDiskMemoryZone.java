/*
 * Application subclass whose startup uploads a launch event through the tracking manager, only
 * when the stored "anonymous_show" flag (default false) and "anonymous_use" flag (default true)
 * are both true.
 */
package com.valtalix.mz;

import android.app.Application;

import com.fiksu.asotracking.FiksuTrackingManager;

public class SanDiskMemoryZone extends Application {

	@Override
	public void onCreate() {
		MmmSettingsManager mmmSettingsManager = MmmSettingsManager
				.getInstance();
		
		boolean isAnonymousShowed  = mmmSettingsManager.getBoolean("anonymous_show", false, getApplicationContext());
		boolean isAnonymousUsed  = mmmSettingsManager.getBoolean("anonymous_use", true, getApplicationContext());
			
		if (isAnonymousShowed && isAnonymousUsed) {
			FiksuTrackingManager.uploadLaunchEvent(this);
		}
	}
}
