/*
 * Shows the splash layout. On API 19 and later, it stores the path of the second app-specific
 * external files directory, when one exists, both in the default shared preferences and in
 * StoragePathConverter. Each time the window gains focus, it posts MSG_LAUNCH, and the handler
 * then starts MMM with this intent's extras and finishes the splash.
 */
package com.valtalix.mz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;

public class Splash extends Activity {
	
	private static final String TAG = Splash.class.getSimpleName();

	private static final int MSG_CLOSE = 1;
	private static final int MSG_LAUNCH = 2;

	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// MSG_CLOSE finishes the splash, MSG_LAUNCH starts the main activity, and other codes
			// go to the default Handler behaviour.
			switch (msg.what) {

			case MSG_CLOSE:
				Splash.this.finish();
				break;
			case MSG_LAUNCH:
				launchMainActivity();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Utils.setOriantion(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.splash);
		
		Context mContext = getApplicationContext();
		// getExternalFilesDirs exists from API 19; index 0 is primary storage, so a second entry
		// points at secondary storage such as an SD card, and that entry is null when the storage
		// is not available.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			File[] files = mContext.getExternalFilesDirs(null);
			Log.e(TAG, "files.length " + files.length);
			if (files.length > 1){
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor edit = sharedPreferences.edit();
				if(files[1] != null){
					String sdcardpath =files[1].getAbsolutePath().toString();
					Log.e(TAG, "KEY_APP_SPECIFIC_DIRECTORY_SDCARD = "+sdcardpath);
					// The same path goes to preferences under appSpecificDirectorySDCARD and to
					// the static setter on StoragePathConverter.
					edit.putString("appSpecificDirectorySDCARD", sdcardpath);
					edit.apply();
					StoragePathConverter.getInstance();
					StoragePathConverter.setAppSpecificDirectorySDPath(sdcardpath);
				}
			}
		}

		
		Background.setForeground();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Background.setBackground();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Every focus gain posts MSG_LAUNCH; focus loss does nothing.
		if (hasFocus == true) {
			mHandler.sendEmptyMessage(MSG_LAUNCH);
		}
	}

	protected void launchMainActivity() {
		Intent intent = new Intent(this, MMM.class);
		if (intent != null) {

			// The extras are handed on (a plugged-in USB drive's cloud_first_added and OTG_PATH_IS);
			// the memory-type extra is passed on to the main activity unchanged, -1 when absent.
			intent.putExtras(getIntent());
			int memoryDetailMemoryType = getIntent().getIntExtra(
					"sandisk.MM_DETAIL_DIRECT_MEMORYTYPE", -1);
			intent.putExtra("sandisk.MM_DETAIL_DIRECT_MEMORYTYPE",
					memoryDetailMemoryType);
			Log.v(TAG, "memoryDetailMemoryType:" + memoryDetailMemoryType);
			startActivity(intent);

			// Finishing here takes the splash off the back stack, and the transition override then
			// plays the appear and disappear animations.
			finish();

			overridePendingTransition(R.anim.appear, R.anim.disappear);
		}
	}

}
