/*
 * Shows a dialog that starts or reattaches to the backup service, then once a second shows bytes
 * uploaded, transfer rate and estimated time left. onCreate binds through backupToSdcard, and the
 * ServiceConnection stores the remote interface in mService. updateWaitProgress then reads
 * counters from mService and posts itself again through mHandler. A broadcast receiver waits for
 * the backup-finished action, then opens BackupResult and closes this dialog. onStop unregisters
 * that receiver, drops the pending refresh and releases the binding, so it relies on onCreate
 * having registered the receiver first.
 */
package com.valtalix.mz.backup;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.service.IMMMBackupService;

public class BackupProgress extends Dialog {
	private final String TAG = "BackupProgress";
	
	private LocalyticsSession localyticsSession;
	private TextView mDestination;
	private TextView mUploadSize;
	private TextView mUploadingBPS;
	private TextView mEstimatedTime;

	// for UI update
	private static final int MSG_UPDATE_PROGRESS   = 1;

	private Utils.ServiceToken mToken = null;
	private IMMMBackupService mService = null;
	private MmmSettingsManager mManager = null;
	/**
	 * Backup destination code, read once at construction and used only to name the destination.
	 */
	private int mMemoryType;

	/**
	 * Drives the once-a-second refresh loop. Only MSG_UPDATE_PROGRESS is handled here; other
	 * messages go to the base class.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_UPDATE_PROGRESS:
				updateWaitProgress();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	public BackupProgress(Context context) {
		super(context);
		mManager = MmmSettingsManager.getInstance();
		mMemoryType = mManager.getBackupMemoryType(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backup_progress);

		mDestination = (TextView)findViewById(R.id.result);
		mUploadSize = (TextView)findViewById(R.id.backup_uploaded);
		mUploadingBPS = (TextView)findViewById(R.id.backup_uploading);
		mEstimatedTime = (TextView)findViewById(R.id.backup_estimated_time);

		TextView button_background = (TextView)findViewById(R.id.backup_background);
		button_background.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		TextView button_pause = (TextView)findViewById(R.id.backup_pause);
		button_pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopBackup();
				dismiss();
			}
		});

		// The connection callback arrives later on the main thread, so mService is still null on
		// this first pass. The labels therefore start at zero sizes with the calculating text.
		backupToSdcard();
		updateDestination();
		updateWaitProgress();

		// Registered here and unregistered in onStop, so each create must be paired with a stop.
		IntentFilter f = new IntentFilter();
		f.addAction("sandisk.intent.action.ACTION_MMM_BACKUP_FINISHED");
		getContext().registerReceiver(mfinishListener, f);
		
		localyticsSession = new LocalyticsSession(getContext());  // Context used to access device resources
		localyticsSession.open();
		localyticsSession.tagScreen("Backup Progress");

		// upload any data
		localyticsSession.upload();
		
	}

	private void updateDestination() {
		if (mDestination != null) {
			String StorageName = Utils.getCloudName(getContext(), mMemoryType);

			String str = getContext().getString(R.string.backup_dest);
			String desc = String.format(str, StorageName);
			mDestination.setText(desc);
		}
	}
	
	@Override
	protected void onStop() {
		// Removing queued refresh messages ends the polling loop, since updateWaitProgress always
		// posts the next one.
		getContext().unregisterReceiver(mfinishListener);
		mHandler.removeMessages(MSG_UPDATE_PROGRESS);
		if (mToken != null) {
			Utils.unbindFromService(mToken);
			mToken = null;
		}
		localyticsSession.close();
		localyticsSession.upload();
		
		super.onStop();
	}
	protected void restoreFromSdcard() {

		if (Utils.isFileScannerScanning(getContext()) || Utils.isMediaScannerScanning(getContext())) {
			Toast.makeText(getContext().getApplicationContext(), R.string.inform_runing_scan, Toast.LENGTH_SHORT).show();
			return;
		}
		// Refuses to start while any backup service instance is running. Otherwise it drops any
		// old binding and binds again with the "restore" argument.
		if (Utils.isBackupServiceRunning()>=1) {
			Toast.makeText(getContext().getApplicationContext(), R.string.inform_already_run, Toast.LENGTH_SHORT).show();
			return;
		}

		// rebind to MmmBackupService
		if (mToken != null) {
			Utils.unbindFromService(mToken);
		}
		mToken = Utils.bindToService(getContext(), mservice, "restore");
	}

	protected void backupToSdcard() {
		if (Utils.isFileScannerScanning(getContext()) || Utils.isMediaScannerScanning(getContext())) {
			Toast.makeText(getContext().getApplicationContext(), R.string.inform_runing_scan, Toast.LENGTH_SHORT).show();
			return;
		}
		// When no service is running, any old binding is dropped and a fresh one made with
		// "backup". When one is running, it binds only if this dialog holds no token yet, passing
		// false as the extra argument.
		if (Utils.isBackupServiceRunning()<1) { // MmmBackupService isn't running
			// rebind to MmmBackupService
			if (mToken != null) {
				Utils.unbindFromService(mToken);
			}
			mToken = Utils.bindToService(getContext(), mservice, "backup");
		} else { // MmmBackupService is running
			if (mToken == null) {
				mToken = Utils.bindToService(getContext(), mservice, "backup", false);
			}
		}
	}

	protected void stopBackup() {
		if (mToken != null) {
			Utils.unbindFromService(mToken);
		}
		Utils.stopBackupService(getContext());
	}

	/**
	 * Reads five counters from the service. If there is no service or the remote call fails, the
	 * values not yet read stay zero and the labels show zeros and placeholders.
	 */
	protected void updateWaitProgress() {
		long totalsize = 0, currentsize = 0, transferredsize = 0;
		long elapsedTimeAfterBegin  = 0;
		long elapsedTimeAfterPreviousSuccess = 0;

		if (mService != null) {
			try {
				totalsize = mService.getTotalSize();
				currentsize = mService.getCurrentSize();
				transferredsize = mService.getTransferredSize();
				elapsedTimeAfterBegin = mService.getElapsedTime();
				elapsedTimeAfterPreviousSuccess = mService.getLastElapsedTime();
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		Context context = getContext();

		// update uploaded
		if (mUploadSize != null) {
			String str = context.getString(R.string.backup_uploaded);
			String desc = String.format(str, Formatter.formatFileSize(context, currentsize), Formatter.formatFileSize(context, totalsize));
			mUploadSize.setText(desc);
		}

		// update application speed
		//////////////////////////////////////////////////////////////////////
		// calculate BPS (bit per second)
		///////////////////////////////////
		long bps = 0;
		if (elapsedTimeAfterPreviousSuccess > 0) { // avoid division by zero
			// Calculation of Rate 
			bps = (8*1000*transferredsize)/elapsedTimeAfterPreviousSuccess;                               
		}

		if(mUploadingBPS != null)
		{
			// format speed
			///////////////////////
			String sppedText        = null;
			String spped_calculating = null;
			if (bps < 1000) {
				sppedText = bps + " bps";
			} else if (bps < 1000*1000) { 
				sppedText = (bps/1000) + " Kbps";
			} else {
				// Integer division truncates rather than rounds. Example: 2,345,678 bps gives 2
				// and (2345678/1000/100)%10 = 3, so it shows "2.3 Mbps".
				sppedText = (bps/1000/1000) + "." + (bps/1000/100)% 10 + " Mbps";
			}

			// set the format speed to progress
			////////////////////////////////////
			String str = context.getString(R.string.backup_uploading);
			String desc = String.format(str,sppedText);
			// Until some bytes are transferred, the formatted speed is replaced by the calculating
			// text.
			if (0 == transferredsize) // to check whether data is transferred or not
			{
				spped_calculating = context.getString(R.string.backup_calculating);
				desc = spped_calculating;
			}
			mUploadingBPS.setText(desc);
		}

		long remaintime = 0;
		if (mEstimatedTime != null) {
			String str = context.getString(R.string.backup_estimated_time);

			long uploadSizeRemaining = totalsize - currentsize;  //remaining upload size

			if ((bps > 0) && (uploadSizeRemaining >= 0)) {
				// Gives remaining milliseconds at the current rate. Example: 2,000,000 bytes left
				// at 1,000,000 bps gives 16,000 ms. Any gap between the two elapsed counters is
				// then subtracted.
				remaintime = (8*1000*uploadSizeRemaining)/bps;  

				if(elapsedTimeAfterBegin>elapsedTimeAfterPreviousSuccess)
					remaintime -= (elapsedTimeAfterBegin - elapsedTimeAfterPreviousSuccess);

				// Once a rate exists the estimate never shows below one second. With zero bps,
				// remaintime stays 0.
				if (remaintime <= 1000) // if remain time is less than 1 second
				{
					remaintime = 1000;        //if remain time is less than one second then remain time is 1s
				}
			}

			String time = "--:--";
			// Shows "--:--" until something is transferred, even if a time was computed.
			if(transferredsize!=0)
			{
				time = Utils.stringForTime(remaintime);
			}
			String desc = String.format(str,time);
			mEstimatedTime.setText(desc);
		}

		// Rescheduled unconditionally, so the loop runs until onStop removes the message.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
	}

	private BroadcastReceiver mfinishListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Passing null makes BackupResult look up the stored last result itself.
			if (intent.getAction().equals("sandisk.intent.action.ACTION_MMM_BACKUP_FINISHED")) {
				// show backup result
				BackupResult dialog = new BackupResult(getContext(), null);
				dialog.show();

				//finish
				dismiss();
			}
		}
	};

	private ServiceConnection mservice = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IMMMBackupService.Stub.asInterface(service);
			Utils.invokeMmmForUiUpdate(getContext());
		}
		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect, later refreshes see no service and show zero values.
			mService = null;
			Utils.invokeMmmForUiUpdate(getContext());
		}
	};
}
