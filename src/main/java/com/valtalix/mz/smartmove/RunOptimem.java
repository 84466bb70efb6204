/*
 * Shows how much internal storage would be free after moving media to the memory card, and starts
 * that move. At creation and after each finish broadcast, the code measures internal and card
 * space and reads the total movable media bytes from a content provider. It then sets the slider,
 * whose change callback turns the slider percentage into a byte count and a projected free
 * percentage. Shared fields carry these numbers from the refresh methods to the slider callback
 * and on to the service start in the click handler, so a refresh must run before the slider moves.
 * The finish receiver is registered in onCreate and onRestart and removed in onStop and onDestroy.
 */
package com.valtalix.mz.smartmove;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.Background;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.provider.ProviderConstants;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click, checkbox and slider listener; setListeners attaches all three
 * views to this instance.
 */
public class RunOptimem extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	private String TAG = RunOptimem.class.getSimpleName();
	private LinearLayout free_percent_background;
	private TextView free_percent_after_moving_text;
	private TextView free_internal_percent;
	private TextView data_to_be_moved_gb;
	private LinearLayout move_to_sd_btn;
	private TextView move_to_sd_text;
	private TextView move_to_sd_mem_info;
	private SeekBar data_slider;
	private CheckBox run_optimem_checkbox;
	
	private String mInternalNandPath = null;
	private String mExternalPath = null;
	/**
	 * Slot 0 holds internal sizes and slot 1 card sizes, in bytes; only these two slots are
	 * written here. The card slots stay 0 until a card path is measured, and a card total of 0 or
	 * less is treated as no card.
	 */
	private long[] mTotalStorageSize = new long[3];
	private long[] mUsedStorageSize = new long[3];
	
	private long internal_free_Bytes;
	private float totalMovableData_GB = 0;
	private float totalMovableData_KB = 0;
	/**
	 * Sum of music, image and video bytes from the provider row, set in getInternalMemoryData and
	 * scaled by the slider percentage.
	 */
	private float totalMovableData_Bytes = 0;
	/**
	 * Byte amount the slider currently selects; the click handler sends it to the move service.
	 */
	private float currentMovableData_Bytes;
	
	private int free_percent_after_move = 0;
	
	private long external_free_Bytes; // in Bytes
	private float external_free_GB; // External free Memory
	private float external_total_GB;
	
	private int mDataSliderProgress;
	private LocalyticsSession localyticsSession;
	private SharedPreferences prefs;
	
	/**
	 * When a move finishes, the figures are refreshed without animation; the stop-now extra is
	 * only logged.
	 */
	private BroadcastReceiver mfinishListener = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_OPTIMEM_FINISHED)){
				Log.e("jorin", "ACTION_OPTIMEM_FINISHED");
				updateUIWithoutAnimation();
				boolean isStopNow = intent.getBooleanExtra("OptimemISStopNow", false);
				Log.e("jorin","RunOptimem isStopNow = " + isStopNow);
				
			}
		}
	};
	public static final String ACTION_OPTIMEM_FINISHED = "sandisk.intent.action.ACTION_OPTIMEM_FINISHED";
	
	public RunOptimem() {
		Log.e("RunOptimem", "empty constructor");

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.run_optimem);
		
		
		/*Localytics library*/
		localyticsSession = new LocalyticsSession(getApplicationContext());
		localyticsSession.open();
		localyticsSession.tagScreen("OptiMemScreen");
		localyticsSession.upload();

		// Views must be found before listeners are attached, and prefs must be loaded before
		// updateUI, which reads it.
		initViews();
		setListeners();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		updateUI();
		/*
		 * Show the result or progress dialog directly if RunOptimem is launched from a notification
		 */
		Intent i = getIntent();
		// Both extras default to false, so a normal launch shows no dialog; if both are set, the
		// result dialog wins.
		boolean isShowResult = i.getBooleanExtra("OptimemShowResult", false);
		boolean isShowProgress = i.getBooleanExtra("OptimemShowProgress", false);
		Log.e("jorin", "isShowResult = " + isShowResult);
		Log.e("jorin", "isShowProgress = " + isShowProgress);
		if (isShowResult){
			OptimemProgress optimemProgressDialog = new OptimemProgress(this, true); // True means Show Result
			optimemProgressDialog.show();
			/*Localytics library*/
			Map<String, String> values = new HashMap<String, String>();
			values.put("Type", "Result");
			localyticsSession.tagEvent("OptiMem Notification Clicked", values);
			localyticsSession.upload();
		}else{
			if(isShowProgress){
				OptimemProgress optimemProgressDialog = new OptimemProgress(this, false); // False means Show Progress
				optimemProgressDialog.show();
				Map<String, String> values = new HashMap<String, String>();
				values.put("Type", "Progress");
				localyticsSession.tagEvent("OptiMem Notification Clicked", values);
				localyticsSession.upload();
			}
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_OPTIMEM_FINISHED);
		// Registered here and again in onRestart, because onStop unregisters it.
		registerReceiver(mfinishListener, filter);
		Background.setForeground();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Log.e("jorin", "onCreateOptionsMenu");
        // Adds a single settings item with id 1.
        menu.add(0,1,0,R.string.optimem_settings).setIcon(R.drawable.menu_setting);        
        return true;
		
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		Log.e("jorin", "onOptionsItemSelected");
		// There is only one menu item, so any selection opens the settings screen.
		Intent i = new Intent(this,com.valtalix.mz.smartmove.OptiMemSettings.class);
		startActivity(i);
		return super.onOptionsItemSelected(item);
	}
	 
	/**
	 * Recomputes internal and card space, the movable total and the card text, then animates the
	 * slider to full. Each slider step recalculates the projected free percentage.
	 */
	public void updateUI(){
		
		StoragePathConverter instance = StoragePathConverter.getInstance();
		mExternalPath = instance.getRealExternalStorageDirectoryPath();
		Log.i(TAG, "mExternalPath = "+mExternalPath);
		int fixedCount = instance.getFixedStorageCount();
		// With more than one fixed volume, the last one is used as internal storage; otherwise the
		// path keeps its earlier value, which starts as null.
		if(fixedCount > 1)
		{
			StoragePathConverter.VolumeInfo sinfo = instance.getFixedStorage(fixedCount - 1);
			if(sinfo != null)
				mInternalNandPath = sinfo.getPath();
			Log.i(TAG, "mInternalNandPath = "+mInternalNandPath);
		}
		
		File internal = Environment.getDataDirectory();
		// Without a separate internal volume path, the data directory is measured instead.
		if(mInternalNandPath != null)
		{
			File internalNand = new File(mInternalNandPath);
			mTotalStorageSize[0] = Utils.totalSpace(internalNand);
			mUsedStorageSize[0] = Utils.usedSpace(internalNand);
			
		}
		else {
			mTotalStorageSize[0] = Utils.totalSpace(internal);
			mUsedStorageSize[0] = Utils.usedSpace(internal);
		}
		// A null card path leaves slot 1 at its previous values, which start at 0.
		if(mExternalPath != null)
		{
			File extPath = new File(mExternalPath);
			if(extPath.exists()) {
				mTotalStorageSize[1] = Utils.totalSpace(extPath);
				mUsedStorageSize[1] = Utils.usedSpace(extPath);
			}
			else {
				mTotalStorageSize[1] = 0;
				mUsedStorageSize[1] = 0;
			}
		}		


		// Example: 6 GiB used of 8 GiB gives 600/8 = 75 percent used, so 25 percent free.
		int internal_used_percentage = (int) ((mUsedStorageSize[0] * 100L) / mTotalStorageSize[0]);

		int free_percent = 100 - internal_used_percentage;
		
		internal_free_Bytes =  (mTotalStorageSize[0]-mUsedStorageSize[0]);
		external_free_Bytes =  (mTotalStorageSize[1]-mUsedStorageSize[1]);
		// Bytes are divided by 2^30, so 17179869184 free bytes shows as 16.0 GB.
		external_free_GB  = external_free_Bytes/1073741824f; 
		external_total_GB  = mTotalStorageSize[1]/1073741824f; 
		
		// Must run before the slider is set, because onProgressChanged scales the movable total it
		// loads.
		getInternalMemoryData();
		
		move_to_sd_mem_info.setText("Card memory " +String.format("%.1f", external_free_GB)+" GB free of " +String.format("%.1f", external_total_GB)+" GB.");
	
		
		// From API 11 the slider climbs from 0 to max over 1000 ms. Each step calls setProgress,
		// which fires onProgressChanged and updates the GB and percentage texts. Older APIs jump
		// straight to max.
		if(Build.VERSION.SDK_INT >= 11)
		{
		    ValueAnimator anim = ValueAnimator.ofInt(0, data_slider.getMax());
		    anim.setDuration(1000);
		    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {

					int animProgress = (Integer) animation.getAnimatedValue();
					data_slider.setProgress(animProgress);
				}
		    });
		    anim.start();
		}
		else
		    data_slider.setProgress(data_slider.getMax());
		
		// setChecked notifies onCheckedChanged only when the state actually changes, which writes
		// the same value back to settings.
		boolean isOptimemEnabled = prefs.getBoolean("OptimemIsEnabled", false);
		run_optimem_checkbox.setChecked(isOptimemEnabled);
		
		boolean isSMInProgress = prefs.getBoolean("OptimemIsInProgress", false);
		if(isSMInProgress)
			move_to_sd_text.setTextColor(Color.GRAY);
		else
			move_to_sd_text.setTextColor(Color.BLACK);
		
		// With no card measured, the button text is greyed and the no-card dialog is shown on
		// every refresh.
		if(mTotalStorageSize[1] <= 0)
		{
			Log.e("jorin","No Memory card present");
			move_to_sd_text.setTextColor(Color.GRAY);
			NoSDCardDialog mNoSDCardDialog = new NoSDCardDialog(RunOptimem.this);
			mNoSDCardDialog.show();
		}
		
		
		
	}
	
	/**
	 * Same measurement steps as updateUI, used by the finish receiver. The slider jumps straight
	 * to max, and the button text is set black whatever the in-progress flag says.
	 */
	public void updateUIWithoutAnimation(){
		
		StoragePathConverter instance = StoragePathConverter.getInstance();
				mExternalPath = instance.getRealExternalStorageDirectoryPath();
				Log.i(TAG, "mExternalPath = "+mExternalPath);
				int fixedCount = instance.getFixedStorageCount();
				if(fixedCount > 1)
				{
					StoragePathConverter.VolumeInfo sinfo = instance.getFixedStorage(fixedCount - 1);
					if(sinfo != null)
						mInternalNandPath = sinfo.getPath();
					Log.i(TAG, "mInternalNandPath = "+mInternalNandPath);
				}
				
				File internal = Environment.getDataDirectory();
				if(mInternalNandPath != null)
				{
					File internalNand = new File(mInternalNandPath);
					mTotalStorageSize[0] = Utils.totalSpace(internalNand);
					mUsedStorageSize[0] = Utils.usedSpace(internalNand);
					
				}
				else {
					mTotalStorageSize[0] = Utils.totalSpace(internal);
					mUsedStorageSize[0] = Utils.usedSpace(internal);
				}
				if(mExternalPath != null)
				{
					File extPath = new File(mExternalPath);
					if(extPath.exists()) {
						mTotalStorageSize[1] = Utils.totalSpace(extPath);
						mUsedStorageSize[1] = Utils.usedSpace(extPath);
					}
					else {
						mTotalStorageSize[1] = 0;
						mUsedStorageSize[1] = 0;
					}
				}		


				int internal_used_percentage = (int) ((mUsedStorageSize[0] * 100L) / mTotalStorageSize[0]);

				int free_percent = 100 - internal_used_percentage;
				
				internal_free_Bytes =  (mTotalStorageSize[0]-mUsedStorageSize[0]);
				external_free_Bytes =  (mTotalStorageSize[1]-mUsedStorageSize[1]);
				external_free_GB  = external_free_Bytes/1073741824f; 
				external_total_GB  = mTotalStorageSize[1]/1073741824f; 
				
				getInternalMemoryData();
				
				move_to_sd_mem_info.setText("Card memory " +String.format("%.1f", external_free_GB)+" GB free of " +String.format("%.1f", external_total_GB)+" GB.");
		

				// Setting max still fires onProgressChanged if the value changes, so the projected
				// percentage follows the new totals.
				data_slider.setProgress(data_slider.getMax());
				
				
				
				boolean isOptimemEnabled = prefs.getBoolean("OptimemIsEnabled", false);
				run_optimem_checkbox.setChecked(isOptimemEnabled);
				
				boolean isSMInProgress = prefs.getBoolean("OptimemIsInProgress", false);
				move_to_sd_text.setTextColor(Color.BLACK);
				
				// Same no-card check as updateUI, run after the move finishes.
				if(mTotalStorageSize[1] <= 0)
				{
					Log.e("jorin","No Memory card present");
					move_to_sd_text.setTextColor(Color.GRAY);
					NoSDCardDialog mNoSDCardDialog = new NoSDCardDialog(RunOptimem.this);
					mNoSDCardDialog.show();
				}
	}
	

	/**
	 * Queries the memory provider for rows with category below 1, sorted by category, and takes
	 * the movable total from rows whose Added column is 1.
	 */
	public void getInternalMemoryData(){
		
		   Cursor _Cursor = null;
		   String selection;
		   String sortOrder;
		   try{
	    		sortOrder = "category";
	    	   selection = "category < 1";
	    		 _Cursor = getContentResolver().query(ProviderConstants.CONTENT_URI_MEMORY, null, selection, null,
	             		sortOrder);

		    	 if(_Cursor != null)
		    	    {
		    		 	int _Category;
		    	    	long _UsedBytes;
		    	    	long _TotalBytes;
		    	    	long _FreeBytes;
		    	    	long _MusicBytes;
		    	    	long _ImageBytes;
		    	    	long _VideoBytes;
		    	    	long _NumOfMusic;
		    	    	long _NumOfImage;
		    	    	long _NumOfVideo;
		    	    	int _AddedState;
		    	        while (_Cursor.moveToNext())
		    	        {
		    	        	 // getColumnIndexOrThrow throws IllegalArgumentException if a column
		    	        	 // is absent; the finally block still closes the cursor.
		    	        	 _Category = _Cursor.getInt(_Cursor.getColumnIndexOrThrow("category"));
		    		            _UsedBytes = _Cursor.getLong(_Cursor.getColumnIndexOrThrow("UsedBytes"));
		    		            _TotalBytes = _Cursor.getLong(_Cursor.getColumnIndexOrThrow("TotalBytes"));
		    		            _FreeBytes   = _TotalBytes - _UsedBytes;
		    		            _MusicBytes  = _Cursor.getLong(_Cursor.getColumnIndexOrThrow("MusicBytes"));
		    		            _ImageBytes  = _Cursor.getLong(_Cursor.getColumnIndexOrThrow("ImageBytes"));
		    		            _VideoBytes  = _Cursor.getLong(_Cursor.getColumnIndexOrThrow("VideoBytes"));
		    		            _NumOfMusic  = _Cursor.getLong(_Cursor.getColumnIndexOrThrow("NumOfMusic"));
		    		            _NumOfImage  = _Cursor.getLong(_Cursor.getColumnIndexOrThrow("NumOfImage"));
		    		            _NumOfVideo  = _Cursor.getLong(_Cursor.getColumnIndexOrThrow("NumOfVideo"));
		    		            _AddedState = _Cursor.getInt(_Cursor.getColumnIndexOrThrow("Added"));
		    		                    		            
		    		            // Each matching row overwrites the total rather than adding to it,
		    		            // so the last matching row wins. With no match, the previous total
		    		            // stays, starting at 0.
		    		            if(_AddedState==1)
		    		            {
		    		            	 
		    		            	 Log.e("jorin","totalMovableData_Bytes = "+totalMovableData_Bytes);
		    		            	 totalMovableData_Bytes = _MusicBytes + _ImageBytes + _VideoBytes;
		    		                 
		    		                 // Float division, so 3221225472 bytes becomes 3.0.
		    		                 totalMovableData_GB = ( totalMovableData_Bytes)/(1024 * 1024 * 1024);

		    		            }
		    		           
		    	        }
		    	        
		    	    }
		    	 
		    	
		    }
		
		    finally
		    {
		    	
		        if ( _Cursor != null )
		        	_Cursor.close();
		    	
		    }					

		


		
		
	}
	
	
	public void initViews(){
		free_percent_background = (LinearLayout) findViewById(R.id.free_percent_background);		
		free_percent_after_moving_text = (TextView) findViewById(R.id.free_percent_after_moving_text);		
		free_internal_percent = (TextView) findViewById(R.id.free_internal_percent);
		data_to_be_moved_gb = (TextView) findViewById(R.id.data_to_be_moved_gb);		
		move_to_sd_btn = (LinearLayout) findViewById(R.id.move_to_sd_btn);
		move_to_sd_text = (TextView) findViewById(R.id.move_to_sd_text);
		move_to_sd_mem_info = (TextView) findViewById(R.id.move_to_sd_mem_info);
		run_optimem_checkbox = (CheckBox) findViewById(R.id.run_optimem_checkbox);
		data_slider = (SeekBar) findViewById(R.id.data_slider);
	}
	
	/**
	 * Needs initViews first, since the views it uses are found there.
	 */
	public void setListeners(){
		move_to_sd_btn.setOnClickListener(this);
		run_optimem_checkbox.setOnCheckedChangeListener(this);
		data_slider.setOnSeekBarChangeListener(this);

	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onresume");
		// Re-syncs the checkbox with the stored flag, which the settings screen may have changed.
		boolean isOptimemEnabled = prefs.getBoolean("OptimemIsEnabled", false);
		run_optimem_checkbox.setChecked(isOptimemEnabled);
		Background.setForeground();
		localyticsSession.open();
	}
	@Override
	  protected void onPause() {

		    // The session is closed before upload.
		    localyticsSession.close();
		    localyticsSession.upload();
		    super.onPause();
		    Background.setBackground();
	  }
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		MmmSettingsManager manager = MmmSettingsManager.getInstance();
		// The checkbox state is persisted under the same key that updateUI and onResume read back.
		manager.setBoolean("OptimemIsEnabled",isChecked,this);
		
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores the receiver removed in onStop, so finish broadcasts update the screen again
		// after returning.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_OPTIMEM_FINISHED);
		registerReceiver(mfinishListener, filter);
	}
	@Override
	protected void onStop() {
		// The catch keeps a failed unregister, such as when the receiver is not registered, from
		// stopping the rest of the stop sequence.
		try {
			unregisterReceiver(mfinishListener);
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// onStop has normally unregistered the receiver already; the catch absorbs the exception a
		// second unregister would throw.
		try {
			unregisterReceiver(mfinishListener);
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		if(v==move_to_sd_btn){
			Log.e("jorin","move_to_sd_btn");
			
			/*Localytics library*/
			localyticsSession.tagEvent("MoveToSDCardButtonClicked");
			// Uses the card size from the last refresh; with no card, the dialog is shown and
			// nothing starts.
			if(mTotalStorageSize[1] <= 0)
			{
				Log.e("jorin","No Memory card present");
				move_to_sd_text.setTextColor(Color.GRAY);
				NoSDCardDialog mNoSDCardDialog = new NoSDCardDialog(RunOptimem.this);
				mNoSDCardDialog.show();
				return;
			}

			
			
			int serviceMode = Utils.isBackupServiceRunning();
        	// Modes -1, 1 and 2 block the move and show the backup-in-progress dialog; any other
        	// mode continues.
        	if(serviceMode == -1 || serviceMode == 1 || serviceMode == 2) {
        		BackupInProgress mBackupInProgress = new BackupInProgress(RunOptimem.this);
        		mBackupInProgress.show();
        		return;
        	}

			
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit = prefs.edit();
			String toastText;
			boolean isSMInProgress = prefs.getBoolean("OptimemIsInProgress", false);
			// All three media flags default to true, so a type counts as enabled until it is
			// turned off in settings.
			boolean isPhotosEnabled = prefs.getBoolean("OptimemPhotosIsEnabled", true);
			boolean isVideosEnabled = prefs.getBoolean("OptimemVideosIsEnabled", true);
			boolean isAudioEnabled = prefs.getBoolean("OptimemAudioIsEnabled", true);
			Log.e(TAG,"isPhotosEnabled = "+isPhotosEnabled);
			Log.e(TAG,"isVideosEnabled = "+isVideosEnabled);
			Log.e(TAG,"isAudioEnabled = "+isAudioEnabled);

			if(!isPhotosEnabled && !isVideosEnabled && !isAudioEnabled){
				Log.e(TAG, "No photos or videos or audio is enabled in settings");
				OptimemNoMediaOn mOptimemNoMediaOn = new OptimemNoMediaOn(RunOptimem.this);
				mOptimemNoMediaOn.show();
				return;						
			}
			
			// The progress dialog is shown whether or not a move is already running.
			OptimemProgress optimemProgressDialog = new OptimemProgress(this, false); // False means Show Progress
			optimemProgressDialog.show();
			// commit writes synchronously, so the stop flag is false before the service is
			// started.
			edit.putBoolean("OptimemISStopNow", false);
			edit.commit();
			// The service starts only when no move is in progress, and the button is greyed to
			// match.
			if(!isSMInProgress){
				Log.e("jorin","move_to_sd_btn isSMInProgress not in progress");
				toastText = getResources().getString(R.string.sm_started);
				move_to_sd_text.setTextColor(Color.GRAY);
		
				Intent i = new Intent(this,com.valtalix.mz.smartmove.SmartMoveService.class);
				// Passed as a float extra holding the bytes the slider selected.
				i.putExtra("currentMovableBytes", currentMovableData_Bytes);
				startService(i);
			}else{
				Log.e("jorin","move_to_sd_btn isSMInProgress in progress");
				toastText = getResources().getString(R.string.sm_already_in_progress);
			}
				

			
			
		}
		
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(seekBar == data_slider){
			mDataSliderProgress =  data_slider.getProgress();
			// Example: a 2147483648-byte total at progress 50 gives 1073741824 bytes, shown as
			// 1.0.
			currentMovableData_Bytes = (totalMovableData_Bytes*mDataSliderProgress)/100;
			float currentMovableData_GB = currentMovableData_Bytes/1073741824;
			data_to_be_moved_gb.setText(""+String.format("%.1f%n", currentMovableData_GB));
			

				
			// Example: 1 GiB free plus 1 GiB to move, on an 8 GiB internal total, gives 200/8 = 25
			// percent.
			free_percent_after_move = (int) (((internal_free_Bytes+currentMovableData_Bytes)*100)/mTotalStorageSize[0]);
			free_internal_percent.setText(""+free_percent_after_move);
			
			
			// Only values above 75 turn green; exactly 75 shows red.
			if(free_percent_after_move>75){
				free_percent_background.setBackgroundDrawable(getResources().getDrawable(R.drawable.optimem_circle_green));
				free_percent_after_moving_text.setTextColor(Color.rgb(0, 127, 0));
			}else{
				free_percent_background.setBackgroundDrawable(getResources().getDrawable(R.drawable.optimem_circle_red));
				free_percent_after_moving_text.setTextColor(Color.rgb(255, 0, 13));
			}
				
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Nothing is done when dragging ends; the values were already updated in
		// onProgressChanged.
		if(seekBar == data_slider){
		}
	}
}
