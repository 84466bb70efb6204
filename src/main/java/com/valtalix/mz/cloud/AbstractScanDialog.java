/*
 * Base dialog for background scans: it takes a partial wake lock and a full Wi-Fi lock when built
 * and holds them until the dialog is dismissed or closed. Background work reports to mHandler with
 * MSG_ERROR or MSG_UPDATE_MSG and an int in arg1, which the handler passes to errorHandle or
 * updateMessage. The Back key cancels the running task (mAsyncTask, or mDropboxAsyncTask for
 * memory type 2) and then dismisses the dialog. Dismissal releases whichever locks are still held,
 * passes 100L to Utils.sendMessage and closes the window.
 */
package com.valtalix.mz.cloud;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.valtalix.mz.Utils;

/**
 * This class is base class for Scanning dialogs which should be pushed into background.
 * <p>All members below are mandatory.
 * <li>AsyncTask mAsyncTask - AsyncTask which operates as background process.
 */
public abstract class AbstractScanDialog extends Dialog {
	private static final String TAG = AbstractScanDialog.class.getSimpleName();
	
	/**
	 * Values of Message.what for mHandler; for MSG_UPDATE_MSG, arg1 must be a string resource id
	 * because updateMessage hands it to setText(int).
	 */
	protected static final int MSG_ERROR = 0;
	protected static final int MSG_UPDATE_MSG = 1;
	
	protected AsyncTask<Void, Integer, Void> mAsyncTask;
	protected AsyncTask<Void, Integer, Void> mDropboxAsyncTask;
	
	protected Context mContext;
	protected boolean mIsFirstScan;
	protected int mMemoryType;
	private PowerManager.WakeLock mWakeLock;
	private WifiManager.WifiLock mWifiLock;

	protected TextView mAddedCount;

	/**
	 * A Handler made with no Looper uses the looper of the thread that builds the dialog, so
	 * messages posted from a background task run there.
	 */
	protected final Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				errorHandle(msg.arg1);
				break;
				
			case MSG_UPDATE_MSG:
				updateMessage(msg.arg1);
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	public AbstractScanDialog(Context context, int memoryType, boolean isFirstScan) {
		super(context);
		mContext = context;
		mMemoryType = memoryType;
		mIsFirstScan = isFirstScan;

		/*
		 * Acquire a WakeLock and a WifiLock here.
		 */
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// Each service and lock is null-checked, so the dialog still opens without them and
		// dismiss simply finds nothing to release.
		if ( pm != null) {
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if ( wm != null) {
			mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
			if (mWifiLock != null) {
				mWifiLock.acquire();
			}
		}
	}
	
	@Override
	public void dismiss() {
		/*
		 * Release a WakeLock here.
		 */
		if (mWakeLock != null) {
			mWakeLock.release();
			// Clearing the field makes the release happen only once, although doCloseDialog
			// releases the locks and then calls dismiss, which tries again.
			mWakeLock = null;
		}
		if (mWifiLock != null) {
			mWifiLock.release();
			mWifiLock = null;
		}

		Utils.sendMessage(mContext, 100L);
		super.dismiss();
	}
	
	protected abstract void errorHandle(int errRes);

	protected void updateMessage(int addedRes) {
		if (mAddedCount != null) {
			mAddedCount.setText(addedRes);
		}
	}
	
	public void doCloseDialog() {
		
		/*
		 * Release a WakeLock here.
		 */
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (mWifiLock != null) {
			mWifiLock.release();
			mWifiLock = null;
		}
		// IllegalArgumentException from dismiss is swallowed, so closing a dialog whose window is
		// already gone does not crash.
		try {
			dismiss();
		} catch (IllegalArgumentException e) {
			// do nothing
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The task is cancelled before dismiss releases the locks, so the scan is asked to
			// stop before the device may sleep or drop Wi-Fi.
			doCancel();
			dismiss();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
	
	public void doCancel() {
		// memory type 2 runs its scan in mDropboxAsyncTask
		if (mMemoryType == 2) {
			if (mDropboxAsyncTask != null) {
				mDropboxAsyncTask.cancel(true);
			}
		} else {
			if (mAsyncTask != null) {
				mAsyncTask.cancel(true);
			}
		}
	}
}
