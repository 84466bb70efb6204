/*
 * A dialog that shows a progress bar while a background run is under way, then turns into a
 * summary of photo, music and video counts plus a storage location. The summary comes from one of
 * two places: a finish broadcast, or values saved in the default shared preferences when the
 * dialog is built with isShowResult set. A stop control writes stop flags through the settings
 * manager and switches the dialog to a stopped message. The broadcast receiver is registered in
 * onCreate and unregistered in onStop, so it only listens while the dialog is shown.
 */
package com.valtalix.mz.smartmove;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.util.StoragePathConverter;

public class OptimemProgress extends Dialog {

	private static final int MSG_UPDATE_PROGRESS = 1;
	private ProgressBar progressBar;
	private TextView pauseButton;
	private TextView continueButton;
	private Context mContext;
	private TextView optimemProgressTitle;
	private final String TAG = "BackupProgress";
	private TextView resultTV;
	/**
	 * When true, onCreate shows the saved summary at once instead of waiting for the finish
	 * broadcast.
	 */
	private boolean isShowResult;

	public OptimemProgress(Context context, boolean isShowResult) {
		super(context);
		mContext = context;
		this.isShowResult = isShowResult;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This line hides the title bar for dialog boxes.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.optimem_progress);
		optimemProgressTitle = (TextView) findViewById(R.id.optimem_progress_title);
		resultTV = (TextView) findViewById(R.id.result);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		
		// This control only dismisses the dialog and does not affect the run. After a result is
		// shown, its label changes to an acknowledgement.
		continueButton = (TextView) findViewById(R.id.backup_background);
		continueButton.setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});

		pauseButton = (TextView) findViewById(R.id.backup_pause);
		pauseButton.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				stopOptiMem();
			}
		});
		
		// This must come after the findViewById calls, because showResult writes to those views.
		if(isShowResult){
			showResult();
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("sandisk.intent.action.ACTION_OPTIMEM_FINISHED");
		// The receiver is registered by the dialog's context and must be unregistered in onStop.
		// Showing the dialog again repeats this registration.
		getContext().registerReceiver(mfinishListener, filter);

	}

	private BroadcastReceiver mfinishListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("sandisk.intent.action.ACTION_OPTIMEM_FINISHED")) {
	
				// If the extra is missing, it defaults to false, so the completed summary is
				// shown. A stopped run leaves the UI as stopOptiMem set it.
				boolean isStopped = intent.getBooleanExtra("OptimemISStopNow", false);
				if(!isStopped){
					String title = mContext.getResources().getString(R.string.optimem_completed);
					optimemProgressTitle.setText(title);
					
					int noofphotos = intent.getIntExtra("OptimemNoOfPhotos", 0);
					int noofmusic = intent.getIntExtra("OptimemNoOfVideos", 0);
					int noofvideos = intent.getIntExtra("OptimemNoOfMusic", 0);
					
					String result = mContext.getResources().getString(R.string.sm_result_msg2);
					// Each token in the template is replaced with a count, and String.replace
					// swaps every occurrence. For example, with 12 photos, "0000" becomes "12".
					result = result.replace("0000", noofphotos + "");
					result = result.replace("0011", noofmusic + "");
					result = result.replace("0022", noofvideos + "");

					StoragePathConverter storagePathConverter = StoragePathConverter.getInstance();
					String mExternalPath = storagePathConverter.getRealExternalStorageDirectoryPath();
					
					// The location is the external storage root from StoragePathConverter plus a
					// fixed app files suffix.
					result = result + "\nLocation:\n"+ mExternalPath+ "/Android/data/com.valtalix.mz/files/";
					resultTV.setText(result);
					
					progressBar.setVisibility(View.GONE);
					pauseButton.setVisibility(View.GONE);
					continueButton.setText("Ok. Thanks !");					
				}
		
				// This logs on every finish broadcast, whether or not the run was stopped.
				Log.e("jorin", "ACTION_OPTIMEM_FINISHED");
			}
		}
	};

	@Override
	protected void onStop(){
		// This call balances the registration in onCreate. Without it, the receiver would keep a
		// reference to this dialog's views.
		getContext().unregisterReceiver(mfinishListener);
		super.onStop();
	}
	
	/**
	 * Builds the same summary as the receiver, but reads the counts from the default shared
	 * preferences. Any key that is absent counts as 0.
	 */
	private void showResult() {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		String title = mContext.getResources().getString(R.string.optimem_completed);
		optimemProgressTitle.setText(title);
		
		int noofphotos = pref.getInt("OptimemNoOfPhotos", 0);
		int noofmusic = pref.getInt("OptimemNoOfVideos", 0);
		int noofvideos = pref.getInt("OptimemNoOfMusic", 0);
		
		String result = mContext.getResources().getString(R.string.sm_result_msg2);
		result = result.replace("0000", noofphotos + "");
		result = result.replace("0011", noofmusic + "");
		result = result.replace("0022", noofvideos + "");

		StoragePathConverter storagePathConverter = StoragePathConverter.getInstance();
		String mExternalPath = storagePathConverter.getRealExternalStorageDirectoryPath();
		
		result = result + "\nLocation:\n"+ mExternalPath+ "/Android/data/com.valtalix.mz/files/";
		resultTV.setText(result);
		
		progressBar.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);
		continueButton.setText("Ok. Thanks !");					
	}

	/**
	 * Records the stop request as two boolean settings and updates the UI right away, without
	 * waiting for a finish broadcast.
	 */
	protected void stopOptiMem() {
		
		MmmSettingsManager settingsManager = MmmSettingsManager.getInstance();
		settingsManager.setBoolean("OptimemISStopNow", true, mContext);
		settingsManager.setBoolean("OptimemIsInProgress", false, mContext);
		
		String title = mContext.getResources().getString(R.string.optimem_stopped);
		String result = mContext.getResources().getString(R.string.you_stopped_optimem);		
		optimemProgressTitle.setText(title);
		resultTV.setText(result);
		
		progressBar.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);
		continueButton.setText("Ok. Thanks !");
	}

}
