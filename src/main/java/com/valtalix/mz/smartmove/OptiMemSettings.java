/*
 * Settings screen for the optimization run, storing its switches and threshold in the default
 * SharedPreferences. onCreate measures internal storage, wires the listeners, then loads the saved
 * values into the controls. Because the listeners are attached first, those setChecked and
 * setProgress calls can fire the change handlers, which write the values back. The seek bar is
 * offset-encoded: the percent shown is MIN_VALUE minus progress, and the stored OptimemThreshold
 * is MIN_VALUE plus progress.
 */
package com.valtalix.mz.smartmove;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.Background;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;

public class OptiMemSettings extends Activity implements CompoundButton.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener{
	
	public static final String SMARTMOVE = "smartMove";
	public static final String SMARTMOVE_PH = "smartMovePh";
	public static final String SMARTMOVE_VID = "smartMoveVid";
	public static final String SMARTMOVE_AUD = "smartMoveAud";
	public static final String SMARTMOVE_SD = "smartMoveSD";
	public static final String SMARTMOVE_DD = "smartMoveDD";

    /**
     * Offset linking bar progress to both the shown percent (50 minus progress) and the stored
     * threshold (50 plus progress).
     */
    public static final int MIN_VALUE = 50;
    
    public static final String SM_INT_THRESHOLD = "smThreshold";
    
	private CheckBox runOptimemCheckbox;
	private TextView threshold_percent_tv;
	private SeekBar thresholdBar;
	private ToggleButton movePhotosToggleBtn;
	private ToggleButton moveVideosToggleBtn;
	private ToggleButton moveAudioToggleBtn;
	
	private SharedPreferences prefs;
	private String mInternalNandPath = null;
	private String mExternalPath = null;
	Context mContext = null;
	
	private static final String TAG = OptiMemSettings.class.getSimpleName();
	
	/**
	 * Recomputed from internal_total_bytes on every bar change, to show how many GB the chosen
	 * percent represents.
	 */
	private float internal_total_GB, internal_to_be_free_GB;
	private long internal_total_bytes;
	
	/**
	 * Overwritten from the bar in onCreate before it is first shown.
	 */
	private int threshold_percent = 50;
	private LocalyticsSession localyticsSession;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setOriantion(this);
		
		if(mContext == null)
			mContext = getApplicationContext();
		
		setContentView(R.layout.optimem_settings);
		
		//localytics session
	    localyticsSession = new LocalyticsSession(this.getApplicationContext());	
	    localyticsSession.open();
	    localyticsSession.tagScreen("OptiMemSettingsScreen");
	    localyticsSession.upload();
		
		runOptimemCheckbox = (CheckBox)findViewById(R.id.run_optimem_weekly_checkbox);
		threshold_percent_tv = (TextView)findViewById(R.id.threshold_percent);
		
		thresholdBar = (SeekBar)findViewById(R.id.optimem_threshold_bar);
		thresholdBar.setOnSeekBarChangeListener(this);
		
		runOptimemCheckbox.setOnCheckedChangeListener(this);
		
		movePhotosToggleBtn = (ToggleButton)findViewById(R.id.move_photos_togglebtn);
		moveVideosToggleBtn = (ToggleButton)findViewById(R.id.move_videos_togglebtn);
		moveAudioToggleBtn = (ToggleButton)findViewById(R.id.move_audio_togglebtn);
		
		movePhotosToggleBtn.setOnCheckedChangeListener(this);
		moveVideosToggleBtn.setOnCheckedChangeListener(this);
		moveAudioToggleBtn.setOnCheckedChangeListener(this);
		
		// With more than one fixed storage, the last one is taken as the internal NAND.
		StoragePathConverter instance = StoragePathConverter.getInstance();
		mExternalPath = instance.getRealExternalStorageDirectoryPath();
		int fixedCount = instance.getFixedStorageCount();
		
		if(fixedCount > 1) {
			StoragePathConverter.VolumeInfo sinfo = instance.getFixedStorage(fixedCount - 1);
			if(sinfo != null){
				mInternalNandPath = sinfo.getPath();
			}
			
			Log.i(TAG, "mInternalNandPath = " + mInternalNandPath);
		}
		
		// Falls back to the data partition when no NAND path was found, either because there is at
		// most one fixed storage or because its info was null.
		File internal = Environment.getDataDirectory();
		if(mInternalNandPath != null){
			File internalNand = new File(mInternalNandPath);			
			internal_total_bytes = Utils.totalSpace(internalNand);
		}else{
			internal_total_bytes = Utils.totalSpace(internal);
		}
		
		// This uses the layout's initial bar position; the saved value is applied later by
		// setProgress. Example: a 32 GiB device with progress 25 gives 25 percent and 8.00 GB.
		threshold_percent =  (MIN_VALUE - thresholdBar.getProgress());
		// Float division by 1024^3 converts bytes to GiB without integer truncation.
		internal_total_GB = internal_total_bytes/(1024f*1024*1024);
		internal_to_be_free_GB = internal_total_GB*threshold_percent/100;
		threshold_percent_tv.setText(threshold_percent + " % ( " + String.format("%.2f", internal_to_be_free_GB) +" GB)");
		
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        
        boolean optimem_enabled = prefs.getBoolean("OptimemIsEnabled", false);
        boolean optimem_photos_enabled = prefs.getBoolean("OptimemPhotosIsEnabled", true);
        boolean optimem_videos_enabled = prefs.getBoolean("OptimemVideosIsEnabled", true);
        boolean optimem_audio_enabled = prefs.getBoolean("OptimemAudioIsEnabled", true);
        
        // The default of 75 maps to bar progress 25, which shows as 25 percent.
        int optimem_threshold = prefs.getInt("OptimemThreshold", 75);
        
        // When these calls change a button's state they reach onCheckedChanged, which re-commits
        // the value and tags an analytics event.
        runOptimemCheckbox.setChecked(optimem_enabled);
        movePhotosToggleBtn.setChecked(optimem_photos_enabled);
        moveVideosToggleBtn.setChecked(optimem_videos_enabled);
        moveAudioToggleBtn.setChecked(optimem_audio_enabled);
        
        // The stored value minus 50 restores the bar; for example, 60 gives progress 10 and a
        // shown 40 percent. If this changes the progress, onProgressChanged runs and refreshes the
        // label.
        thresholdBar.setProgress((optimem_threshold - MIN_VALUE));
	}


	@Override
	protected void onResume() {
		super.onResume();
        // Only the enabled flag is re-read here; the toggles and the bar keep their onCreate
        // values.
        boolean optimem_enabled = prefs.getBoolean("OptimemIsEnabled", false);
          
		runOptimemCheckbox.setChecked(optimem_enabled);
		Background.setForeground();
		localyticsSession.open();
	}

	@Override
	protected void onPause() {
		
		// Closing and uploading before super.onPause flushes the session each time the screen
		// leaves the foreground.
		localyticsSession.close();
		localyticsSession.upload();
		
		super.onPause();
		
		Background.setBackground();
	}
	
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,                boolean fromUser) {
		if (seekBar == thresholdBar ) {
			threshold_percent = (MIN_VALUE - thresholdBar.getProgress());
			internal_total_GB = internal_total_bytes/(1024f*1024*1024);
			internal_to_be_free_GB = internal_total_GB*threshold_percent/100;
			
		
		    SharedPreferences.Editor edit = prefs.edit();
		    // 100 minus the percent equals 50 plus progress, the inverse of the onCreate mapping;
		    // for example, progress 10 gives 40 percent and stores 60.
		    edit.putInt("OptimemThreshold",(MIN_VALUE*2 - threshold_percent)); 
		    edit.commit();
		    
		    int optimem_threshold = prefs.getInt("OptimemThreshold", 75);
		    
		    threshold_percent_tv.setText(threshold_percent + " % ( " + String.format("%.2f", internal_to_be_free_GB) +" GB)");
		}
	}
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
	
	/**
	 * Each button maps to one boolean key and one pair of analytics events; a view matching none
	 * still commits an empty edit.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		SharedPreferences.Editor edit = prefs.edit();

		if (buttonView == movePhotosToggleBtn) {
			edit.putBoolean("OptimemPhotosIsEnabled", isChecked);
			if (isChecked)
				localyticsSession.tagEvent("OptiMemSettings_MOVE_PHOTOS_TRUE");
			else
				localyticsSession.tagEvent("OptiMemSettings_MOVE_PHOTOS_FALSE");
		} else if (buttonView == moveVideosToggleBtn) {
			edit.putBoolean("OptimemVideosIsEnabled", isChecked);
			if (isChecked)
				localyticsSession.tagEvent("OptiMemSettings_MOVE_VIDEOS_TRUE");
			else
				localyticsSession.tagEvent("OptiMemSettings_MOVE_VIDEOS_FALSE");
		} else if (buttonView == moveAudioToggleBtn) {
			edit.putBoolean("OptimemAudioIsEnabled", isChecked);
			if (isChecked)
				localyticsSession.tagEvent("OptiMemSettings_MOVE_AUDIO_TRUE");
			else
				localyticsSession.tagEvent("OptiMemSettings_MOVE_AUDIO_FALSE");
		} else if (buttonView == runOptimemCheckbox) {
			edit.putBoolean("OptimemIsEnabled", isChecked);
			if (isChecked)
				localyticsSession.tagEvent("OptiMemSettings_CHECKBOX_TRUE");
			else
				localyticsSession.tagEvent("OptiMemSettings_CHECKBOX_FALSE");
		}

		// commit is synchronous, so the value is written before the handler returns.
		edit.commit();
		

	}
}
