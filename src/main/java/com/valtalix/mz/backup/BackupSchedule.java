/*
 * Shows a dialog for choosing how often backups run: hourly, daily, weekly or every two weeks,
 * preselected from the saved setting. Continue saves the choice through MmmSettingsManager and
 * starts the backup progress flow for the storage type given to the constructor. The back button
 * instead starts Utils.doBackupContents for that type without saving. An analytics session is
 * opened in onCreate and closed and uploaded in onStop.
 */
package com.valtalix.mz.backup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;

public class BackupSchedule extends Dialog {
    private MmmSettingsManager mManager = null;
    RadioGroup mBackupRadio;
    
    MmmSettingsManager.BACKUP_SCHEDULE_TYPE mBackupType;
    private RadioButton mHour;
    private RadioButton mDay;
    private RadioButton mWeek;
    private RadioButton mTweeks;
    private int mMemoryType;
	private LocalyticsSession localyticsSession;

    public BackupSchedule(Context context, int memtype) {
		super(context);
		mMemoryType = memtype;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backup_schedule);
		
		mBackupRadio = (RadioGroup)findViewById(R.id.backupCycleRadio);
		// The listener is attached before setCheck runs, so any change setCheck makes to the
		// checked button already reaches it and sets mBackupType. If it were attached later,
		// mBackupType would keep its default null until the user tapped an option.
		mBackupRadio.setOnCheckedChangeListener(radioListener); 	

		mManager = MmmSettingsManager.getInstance();
		
		mHour = (RadioButton)findViewById(R.id.radio_hour);
		mDay = (RadioButton)findViewById(R.id.radio_day);
		mWeek = (RadioButton)findViewById(R.id.radio_week);
		mTweeks = (RadioButton) findViewById(R.id.radio_2weeks);
		setCheck();
		
		TextView backButton = (TextView)findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Disabling the button at once keeps a second tap from starting another backup
				// before the dialog closes.
				v.setClickable(false);
				Utils.doBackupContents(getContext(), mMemoryType);
				dismiss();	
			}			
		});
		
		TextView continueButton = (TextView)findViewById(R.id.continue_btn);
		continueButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setClickable(false);
				if (mBackupRadio != null) {
					mManager.setBackupScheduleType(mBackupType, getContext());
				}
				Utils.doBackupProgress(getContext(), mMemoryType);
				dismiss();	
			}			
		});
		
		// Storage type 14 only offers the hourly schedule
		if(mMemoryType == 14) {
		    // This runs after setCheck, so for type 14 it overrides any saved schedule and,
		    // through the listener, sets mBackupType to H.
		    mHour.setChecked(true);
            mDay.setVisibility(View.GONE);
            mWeek.setVisibility(View.GONE);
            mTweeks.setVisibility(View.GONE);
		}
		// Open our localytics session
		localyticsSession = new LocalyticsSession(getContext());  // Context used to access device resources
		localyticsSession.open(); // open the session
		localyticsSession.tagScreen("Backup Frequency Prompt");
		localyticsSession.upload();
	}

	@Override
	protected void onStop() {
		localyticsSession.close();
		localyticsSession.upload();
		super.onStop();
	}
	
	private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup rg, int id) {
			if (rg == mBackupRadio) {
				if (id == R.id.radio_hour)
					mBackupType = MmmSettingsManager.BACKUP_SCHEDULE_TYPE.H;
				else if ( id == R.id.radio_day)
					mBackupType = MmmSettingsManager.BACKUP_SCHEDULE_TYPE.D;
				else if ( id == R.id.radio_week)
					mBackupType = MmmSettingsManager.BACKUP_SCHEDULE_TYPE.W;
				else if ( id == R.id.radio_2weeks)
					mBackupType = MmmSettingsManager.BACKUP_SCHEDULE_TYPE.T;
			}
		}
	};

	/**
	 * Checks the button whose schedule name matches the stored one. A null or unrecognised stored
	 * name falls back to hourly.
	 */
	private void setCheck() {
		String scheduleName = mManager.getBackupScheduleType(getContext());
		if (MmmSettingsManager.BACKUP_SCHEDULE_TYPE.H.name().equals(scheduleName))   {
			mHour.setChecked(true);
		} else if (MmmSettingsManager.BACKUP_SCHEDULE_TYPE.D.name().equals(scheduleName)) {
			mDay.setChecked(true);
		} else if (MmmSettingsManager.BACKUP_SCHEDULE_TYPE.W.name().equals(scheduleName)) {
		    mWeek.setChecked(true);
		} else if (MmmSettingsManager.BACKUP_SCHEDULE_TYPE.T.name().equals(scheduleName)) {
		    mTweeks.setChecked(true);
		}else {
		    mHour.setChecked(true);
		}
	}
}
