/*
 * A title-less dialog on the no_photos_videos_music_enabled layout offering two actions. The
 * backup_background view opens OptiMemSettings and then dismisses the dialog; the backup_pause
 * view only dismisses it.
 */
package com.valtalix.mz.smartmove;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtalix.mz.R;

public class OptimemNoMediaOn extends Dialog {
	
	private final String TAG = "BackupProgress";
	 private static final int MSG_UPDATE_PROGRESS = 1;
	private Context mContext = null;
	private TextView optimemProgressTitle;
	private TextView resultTV;

	private TextView continueButton;
	private TextView pauseButton;
	
	private ProgressBar progressBar;


	public OptimemNoMediaOn(Context context) {	
		super(context);
		mContext = context; 
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
	
		// Called ahead of setContentView, as window features cannot be requested once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.no_photos_videos_music_enabled);
		optimemProgressTitle = (TextView) findViewById(R.id.optimem_progress_title);
		resultTV = (TextView)findViewById(R.id.result);
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		

		continueButton = (TextView) findViewById(R.id.backup_background);
		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				// The settings screen is started from the Context given to the constructor, and
				// only then is the dialog dismissed.
				Intent i = new Intent(mContext, OptiMemSettings.class);
				mContext.startActivity(i);
				dismiss();
			}
		});
	
		pauseButton = (TextView) findViewById(R.id.backup_pause);
		pauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

	}
	
	@Override    
	protected void onStop() {
	

		super.onStop();   
	}

}
