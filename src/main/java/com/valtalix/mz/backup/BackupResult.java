/*
 * Shows the outcome of the latest backup: a status icon, the last and next dates, the backed-up
 * size and destination, and per-type counts of files saved and failed. It also offers buttons to
 * back up now, delete, restore or change settings. If built with null info, updateUI loads a
 * stored result itself, first calling the metadata lookup with true and then with false. Opening
 * the dialog also tags an analytics event naming the destination. Every button except
 * backup-now-when-disabled dismisses the dialog after its action.
 */
package com.valtalix.mz.backup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.service.NotifyManager;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupResult extends Dialog {
	private final String TAG = "BackupResult";
	
	private Context mContext;
	private int mMemoryType;

	private LocalyticsSession localyticsSession;
	private ImageView mStatusBall;
	private BackupResultInfo mLastBackupResultInfo;

	private TextView mLastDate;
	private TextView mBackupErrorDesc;

	private TextView mNextDate;
	private TextView mBackupDescTitle;
	private TextView mBackupDesc;
	private TextView mRestore;
	private TextView mBackupNow;

	private MmmSettingsManager mMmmManager;
	private BackupFilesMetadata mBackupFilesMetadata;

	public BackupResult(Context context, BackupResultInfo backupResultInfo) {
		super(context);
		mContext = context;
		this.mLastBackupResultInfo = backupResultInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backup_result);

		// get UI view
		mStatusBall = (ImageView)findViewById(R.id.image_status_ball);
		mBackupErrorDesc = (TextView)findViewById(R.id.backup_error_desc);
		mLastDate = (TextView)findViewById(R.id.backup_lastdate);

		mNextDate = (TextView)findViewById(R.id.backup_nextdate);
		mBackupDescTitle = (TextView)findViewById(R.id.backup_desc_title);
		mBackupDesc = (TextView)findViewById(R.id.backup_desc);

		mBackupNow = (TextView)findViewById(R.id.backup_now);
		// Whether this button responds is decided later by updateBackupNowUI.
		mBackupNow.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				backupNow();
			}
		});

		TextView button_delete = (TextView)findViewById(R.id.backup_delete);
		button_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.deleteBackup(getContext());
				dismiss();
			}
		});

		TextView button_settings = (TextView)findViewById(R.id.change_settings);
		button_settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeSettings();
			}
		});
		mRestore = (TextView)findViewById(R.id.restore_from);
		mRestore.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Utils.doRestore(getContext());
				dismiss();
			}
		});

		// These must be set before updateUI and updateBackupNowUI run, because both read the
		// manager and the memory type.
		mMmmManager = MmmSettingsManager.getInstance();
		mMemoryType = mMmmManager.getBackupMemoryType(getContext());

		mBackupFilesMetadata = new BackupFilesMetadata();

		updateUI();
		updateBackupNowUI();
		
		localyticsSession = new LocalyticsSession(getContext());  // Context used to access device resources
		localyticsSession.open();  

		String dest="NA";

		// Maps the destination code to an analytics label. Codes not listed, such as 11, stay
		// "NA".
		if(mMemoryType==0) dest="Internal";
		else if(mMemoryType==14) dest="Dual Drive";
		else if(mMemoryType==2) dest="Dropbox";
		else if(mMemoryType==3) dest="Box";
		else if(mMemoryType==4) dest="Google Drive";
		else if(mMemoryType==5) dest="Picasa";
		else if(mMemoryType==6) dest="SugarSync";
		else if(mMemoryType==8) dest="Facebook";
		else if(mMemoryType==7) dest="SkyDrive";
		else if(mMemoryType==1) dest="Memory Card";
		else if(mMemoryType==9) dest="Amazon";
		else if(mMemoryType==10) dest="UbuntuOne";

		// Analytics errors are only logged, so the dialog still works if tagging fails.
		try{
			Map<String, String> values = new HashMap<String, String>(); 
			values.put("Destination", dest);
			localyticsSession.tagEvent("Files Backed Up", values);
			localyticsSession.upload();
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	protected void changeSettings() {
		Backup backup = new Backup(getContext());
		backup.show();

		//finish
		dismiss();
	}

	/**
	 * Starts a new backup to the same stored destination, then closes this dialog.
	 */
	protected void backupNow() {
		Utils.doBackupProgress(getContext(), mMemoryType);

		//finish
		dismiss();
	}

	@Override
	protected void onStop() {
		// The session is null-checked because it is only created in onCreate.
		NotifyManager.removeNotification(getContext());
		if (localyticsSession != null) {
			localyticsSession.close();
			localyticsSession.upload();
		}
		super.onStop();
	}

	protected void updateUI() {
		try {
			BackupResultInfo mLastSuccessBackupResultInfo = null;

			Context context = getContext();
			Log.i("debug1", "#1 mLastBackupResultInfo = " + mLastBackupResultInfo);
			// If no info was passed in, it tries the lookup with true. If that also yields null,
			// it falls back to the lookup with false.
			if (this.mLastBackupResultInfo == null) {
				mLastSuccessBackupResultInfo = BackupFilesMetadata.getBackupResultInfo(mContext, mMemoryType, true, 1);
				this.mLastBackupResultInfo = mLastSuccessBackupResultInfo;
			}

			Log.i("debug1", "#2 mLastBackupResultInfo = " + mLastBackupResultInfo);
			if (this.mLastBackupResultInfo == null) {
				mLastBackupResultInfo = BackupFilesMetadata.getBackupResultInfo(mContext, mMemoryType, false, 1);
			}
			
			Log.i("debug1", "#3 mLastBackupResultInfo = " + mLastBackupResultInfo);
			if (mLastBackupResultInfo != null) {
				int status = mLastBackupResultInfo.status;

				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

				// A non-negative status counts as success; a negative one is a failure. Only -600
				// shows the throttled explanation; any other failure hides the error line.
				if (status >= 0) {
					mStatusBall.setImageResource(R.drawable.ball_green_large);
					String lastDate = String.format(context.getString( R.string.msg_last_successful), df.format(mLastBackupResultInfo.lastdate));
					mLastDate.setText(lastDate);
				} else {
					mStatusBall.setImageResource(R.drawable.ball_red_large);
					String lastDate = String.format(context.getString(R.string.msg_last_failed_backup), df.format(mLastBackupResultInfo.lastdate));
					mLastDate.setText(lastDate);
				
					if (status == -600) { // throttled
						mBackupErrorDesc.setVisibility(View.VISIBLE);
						mBackupErrorDesc.setText(context.getString(R.string.msg_backup_error_throttled));
					} else {
						mBackupErrorDesc.setVisibility(View.GONE);
					}
				}
				// A stored value of 0 means no scheduled backup, so the "none" text is shown
				// instead of a date.
				long lastScheduleTime = mMmmManager.getLongMmmSet("nextdate", context);
				String strNextDate;
				if (lastScheduleTime == 0) {
					strNextDate = context.getString(R.string.msg_none);
				} else {
					strNextDate = df.format(lastScheduleTime);                     
				}

				String nextDate = String.format(context.getString(R.string.msg_next_backup), strNextDate);
				mNextDate.setText(nextDate);
				String titleText = context.getString(R.string.msg_backup_desc_title);
				String storageName = Utils.getCloudName(context, mLastBackupResultInfo.storageType);
				// The headline size leaves out app and message data. Example: a 10 MB total with 3
				// MB of apps and 1 MB of messages shows 6 MB.
				long backupSizeWithoutAppAndMsg = mLastBackupResultInfo.totalSize -mLastBackupResultInfo.appSize - mLastBackupResultInfo.msgSize;
				String backupTitle = String.format(titleText, Formatter.formatFileSize(context, backupSizeWithoutAppAndMsg), storageName);
				mBackupDescTitle.setText(backupTitle);    
				List<MetadataEntity> backedUpList =  mLastBackupResultInfo.getBackedUpList();
				// Per-type counts are written only when a backed-up list exists; otherwise the
				// description keeps its layout default.
				if(backedUpList != null){
					StringBuffer backupKindResult = new StringBuffer();
					NumberFormat nf = NumberFormat.getNumberInstance();
					// success
					backupKindResult.append(context.getString(R.string.msg_successful_backup)).append("\n");
					// The indexes 0, 1, 2, 3 and 6 passed to getFileTypeName label the audio,
					// image, video, text and contact counts.
					backupKindResult.append(nf.format(mLastBackupResultInfo.getAudioCount())).append("  ").append(
							Utils.getFileTypeName(context, 0)).append("\n");
					backupKindResult.append(nf.format(mLastBackupResultInfo.getImageCount())).append("  ").append(
							Utils.getFileTypeName(context, 1)).append("\n");
					backupKindResult.append(nf.format(mLastBackupResultInfo.getVideoCount())).append("  ").append(
							Utils.getFileTypeName(context, 2)).append("\n");
					backupKindResult.append(nf.format(mLastBackupResultInfo.getTextCount())).append("  ").append(
							Utils.getFileTypeName(context, 3)).append("\n");
					backupKindResult.append(nf.format(mLastBackupResultInfo.getContactCount())).append("  ").append(
							Utils.getFileTypeName(context, 6)).append("\n");

					// failed
					boolean bAddFail = false;
					StringBuffer failedBackupResult = new StringBuffer();
					failedBackupResult.append("\n").append(context.getString(R.string.msg_failed_backup)).append("\n");
					// Reads the first 8 entries of errorCountPrevious, so the array must hold at
					// least 8. The failure section is appended only if some count is above zero.
					// Example: errorCountPrevious[1] = 2 adds "2  " plus the name for type 1.
					for (int i=0; i<8; i++) {
						if (mLastBackupResultInfo.errorCountPrevious[i] > 0L) {
							bAddFail = true;
							failedBackupResult.append(mLastBackupResultInfo.errorCountPrevious[i]).append("  ").append(Utils.getFileTypeName(context, i)).append("\n");
						}
					}
					if (bAddFail) {
						backupKindResult.append(failedBackupResult);
					}
					mBackupDesc.setText(backupKindResult.toString());
				}
			} else {
				// no backup result information available
				mStatusBall.setImageResource(R.drawable.ball_red_large);
				mLastDate.setText(R.string.fail_to_read_backupinformation);
			}
		} catch(Exception e) { 
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * The button starts disabled and grey. It is enabled with the normal grey text only when
	 * getMemoryInfo returns non-null and at least one of the six file-type settings is true. The
	 * else-if chain stops at the first true setting.
	 */
	private void updateBackupNowUI() {
		if(mBackupNow!=null && mMmmManager!=null){
			mBackupNow.setClickable(false);
			mBackupNow.setTextColor(getContext().getResources().getColor(R.color.text_whitegray));
			{	          
				boolean selectItems = false;
				if(Utils.getMemoryInfo(mContext, mMemoryType)!=null){
					if(mMmmManager.getBoolean("set_backup_file_type_audio", mContext)) {selectItems=true;} else
						if(mMmmManager.getBoolean("set_backup_file_type_image", mContext)) {selectItems=true;} else
							if(mMmmManager.getBoolean("set_backup_file_type_video", mContext)) {selectItems=true;}	else
								if(mMmmManager.getBoolean("set_backup_file_type_text", mContext)) {selectItems=true;}
								else if(mMmmManager.getBoolean("set_backup_file_type_app", mContext)) {selectItems=true;}
								else if(mMmmManager.getBoolean("set_backup_file_type_contact", mContext)) {selectItems=true;}	

					if(selectItems == false){
						mBackupNow.setClickable(false);
					}
					else
					{
						mBackupNow.setClickable(true);
						mBackupNow.setTextColor(getContext().getResources().getColor(R.color.text_gray));
					}
				}
			}
		}

	}

}
