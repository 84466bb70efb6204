/*
 * A title-less dialog built from the optimem_in_progress_dialog layout, whose backup_pause view
 * simply dismisses it.
 */
package com.valtalix.mz.smartmove;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valtalix.mz.R;

public class OptiMemInProgress extends Dialog {
	
	private final String TAG = "BackupProgress";
	private Context mContext = null;
	private TextView optimemProgressTitle;
	private TextView resultTV;
	private TextView continueButton;
	private TextView pauseButton;
		
	public OptiMemInProgress(Context context) {	
		super(context);
		mContext = context; 
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
	
		// This must precede setContentView, since features cannot be requested once the window has
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.optimem_in_progress_dialog);
		optimemProgressTitle = (TextView) findViewById(R.id.optimem_progress_title);
		resultTV = (TextView)findViewById(R.id.result);
		
	
		// Tapping this view only dismisses the dialog; no other state is changed here.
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
