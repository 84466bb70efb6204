/*
 * Shows the progress of a running restore. onCreate binds to the backup service, fills the source
 * line, starts a once-a-second refresh through mHandler and registers for the finish broadcast.
 * The service connection sets mService, which updateWaitProgress polls for sizes and times; until
 * it connects, the figures read zero. When the finish broadcast arrives, RestoreResult replaces
 * this dialog, and onStop unregisters the receiver, stops the refresh and unbinds.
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

import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.service.IMMMBackupService;

public class RestoreProgress extends Dialog {

	/**
	 * The only message type; updateWaitProgress reposts it on each run, which forms the refresh
	 * loop.
	 */
	private static final int MSG_UPDATE_PROGRESS = 1;
	private TextView mSource;
	private TextView mUploadSize;
	private TextView mUploadingBPS;
	private TextView mEstimatedTime;
	private int mMemoryType;
	private final String TAG = "RestoreProgress";
	/**
	 * Non-null while this dialog holds a binding; onStop releases it and clears the field.
	 */
	private Utils.ServiceToken mToken = null;

	private IMMMBackupService mService = null;
	private MmmSettingsManager mManager = null;

	/**
	 * Reads the memory type that RestoreContents stored in the settings manager.
	 */
	public RestoreProgress(Context context) {
		super(context);
		mManager = MmmSettingsManager.getInstance();
		mMemoryType = mManager.getRestoreMemoryType(context);

	}

	/**
	 * Called when the dialog is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.restore_progress);
		mSource = (TextView) this.findViewById(R.id.result);
		mUploadSize = (TextView) this.findViewById(R.id.backup_uploaded);
		mUploadingBPS = (TextView) this.findViewById(R.id.backup_uploading);
		mEstimatedTime = (TextView) this.findViewById(R.id.backup_estimated_time);

		TextView continueButton = (TextView) this.findViewById(R.id.backup_background);
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RestoreProgress.this.dismiss();
			}
		});

		TextView pauseButton = (TextView) this.findViewById(R.id.backup_pause);
		pauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RestoreProgress.this.stopRestore();
				RestoreProgress.this.dismiss();
			}
		});

		// Binding only starts here, so the first refresh draws zeros until onServiceConnected sets
		// mService.
		startRestoreService();
		updateDestination();
		updateWaitProgress();
		IntentFilter f = new IntentFilter();
		f.addAction("sandisk.intent.action.ACTION_MMM_BACKUP_FINISHED");
		getContext().registerReceiver(mfinishListener, f);

	}

	private void updateDestination() {

		if (mSource != null) {
			String storageName = Utils.getCloudName(getContext(), mMemoryType);

			String str = getContext().getString(R.string.restore_source);
			String desc = String.format(str, storageName);
			mSource.setText(desc);
		}
	}

	@Override
	protected void onStop() {
		// Undoes the registerReceiver from onCreate; removing the pending message ends the refresh
		// loop.
		getContext().unregisterReceiver(mfinishListener);
		mHandler.removeMessages(MSG_UPDATE_PROGRESS);
		if (mToken != null) {
			Utils.unbindFromService(mToken);
			mToken = null;
		}
		super.onStop();
	}

	/**
	 * While a file or media scan runs, it only shows a toast and does not bind. When
	 * isBackupServiceRunning is below 1, any earlier binding is released and a fresh one made.
	 * Otherwise it binds with the extra false argument, and only if this dialog is not bound yet.
	 */
	protected void startRestoreService() {
		if (Utils.isFileScannerScanning(getContext()) || Utils.isMediaScannerScanning(getContext())) {
			Toast.makeText(getContext().getApplicationContext(), R.string.inform_runing_scan, Toast.LENGTH_SHORT).show();
		} else {
			if (Utils.isBackupServiceRunning() < 1) {
				if (mToken != null) {
					Utils.unbindFromService(mToken);
				}
				mToken = Utils.bindToService(getContext(), backupService, "restore");
			} else {
				if (mToken == null) {
					mToken = Utils.bindToService(getContext(), backupService, "restore",
							false);
				}
			}
		}
	}

	/**
	 * Releases the binding first, then stops the backup service.
	 */
	protected void stopRestore() {
		if (mToken != null) {
			Utils.unbindFromService(mToken);
		}
		Utils.stopBackupService(getContext());
	}

	/**
	 * The rate is transferred bytes times 8000 divided by the last elapsed milliseconds. Example:
	 * 250,000 bytes over 2,000 ms give 1,000,000 bps, shown as "1.0 Mbps". 1,500,000 bps gives 1
	 * and (1500 % 10) = 5, shown as "1.5 Mbps"; 45,000 bps is shown as "45 Kbps".
	 */
	protected void updateWaitProgress() {
		long totalSize = 0;
		long currentSize = 0;
		long TotalTranferedSize = 0;
		long ElapsedTime = 0;
		long LastElapsedTime = 0;

		if (mService != null) {
			try {

				totalSize = mService.getTotalSize();
				currentSize = mService.getCurrentSize();
				TotalTranferedSize = mService.getTransferredSize();
				ElapsedTime = mService.getElapsedTime();
				LastElapsedTime = mService.getLastElapsedTime();
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage(), e);
			}

		}

		Context context = this.getContext();

		if (mUploadSize != null) {
			String str = context.getString(R.string.restore_restored);
			String desc = String.format(str, Formatter.formatFileSize(context, currentSize),
					Formatter.formatFileSize(context, totalSize));
			mUploadSize.setText(desc);
		}

		// The rate stays 0 while the service is unbound or the last elapsed time is 0; the rate
		// line shows the calculating text whenever nothing has been transferred.
		long bps = 0;
		if (LastElapsedTime > 0) {
			bps = (TotalTranferedSize * 8 * 1000) / LastElapsedTime;
		}
		if (mUploadingBPS != null) {

			String bpsString;
			if (bps < 1000) {
				bpsString = new StringBuilder().append(bps).append(" bps").toString();
			} else if (bps < 1000000) {
				bpsString = (bps / 1000) + " Kbps";
			} else {
				bpsString = (bps / 1000 / 1000) + "." + ((bps / 1000 / 100) % 10) + " Mbps";
			}

			String str = context.getString(R.string.restore_restoring);
			String desc = String.format(str, bpsString);
			if (TotalTranferedSize == 0) {
				desc = context.getString(R.string.backup_calculating);
			}

			mUploadingBPS.setText(desc);
		}

		if (mEstimatedTime != null) {
			String str = context.getString(R.string.backup_estimated_time);
			long remain = totalSize - currentSize;
			long remaintime = 0;
			// Remaining bits divided by the rate gives milliseconds, minus time since the last
			// success, floored at 1000. Example: 4,000,000 bytes left at 1,000,000 bps give 32,000
			// ms, and elapsed 5,000 with last 2,000 takes off 3,000, leaving 29,000.
			if (bps > 0 && remain >= 0) {
				remaintime = (remain * 8 * 1000) / bps;
				long elapsedTimeAfterPreviousSuccess = ElapsedTime - LastElapsedTime;
				if (elapsedTimeAfterPreviousSuccess > 0) {
					remaintime -= elapsedTimeAfterPreviousSuccess;
				}

				if (remaintime <= 1000) {
					remaintime = 1000;
				}
			}
			// Shown until some bytes have been transferred, even if the remaining time was
			// computed.
			String est = "--:--";
			if (TotalTranferedSize != 0) {
				est = Utils.stringForTime(remaintime);

			}
			String desc = String.format(str, est);

			mEstimatedTime.setText(desc);
		}

		// Reposted on every call; onStop removes it to end the loop.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
	}

	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PROGRESS:
				updateWaitProgress();
				break;
			default:
				super.handleMessage(msg);
				break;

			}
		}
	};
	private BroadcastReceiver mfinishListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("sandisk.intent.action.ACTION_MMM_BACKUP_FINISHED")) {

				// Shows the result first, then dismisses this dialog, and the dismissal leads to
				// the cleanup in onStop.
				RestoreResult result = new RestoreResult(RestoreProgress.this.getContext());
				result.show();
				RestoreProgress.this.dismiss();
			}

		}
	};
	/**
	 * Both callbacks ask the app to refresh its UI; after a disconnect, mService is null and
	 * refreshes fall back to zeros.
	 */
	private ServiceConnection backupService = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IMMMBackupService.Stub.asInterface(service);
			Utils.invokeMmmForUiUpdate(RestoreProgress.this.getContext());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			Utils.invokeMmmForUiUpdate(RestoreProgress.this.getContext());
		}
	};
}
