/*
 * Shows a summary of the backup on the chosen storage and lets the user restore it. When built
 * with deleteBackUp, it lets the user delete that backup instead. The constructor writes the
 * memory type into the shared settings manager, and RestoreProgress later reads it back from
 * there. The first focus gain starts a background load of the summary, and mHandler receives the
 * result to fill the views and enable the action button. The button runs doCallProgress, which may
 * first show a warning whose continue listener calls launchProgress; launchProgress then either
 * posts a delete request to the handler, opens account selection or opens RestoreProgress.
 */
package com.valtalix.mz.backup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.DialogWarning;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.service.MMMScanner;
import com.valtalix.mz.service.NotifyManager;

import java.text.NumberFormat;

public class RestoreContents extends Dialog {

	/**
	 * MSG_UPDATE_DISPLAY and DELETE_BACKUP share the value 1 without clashing: the first is
	 * matched against msg.what, the second is carried in msg.arg1 of a MSG_SHOW_WAIT message.
	 */
	private static final int MSG_UPDATE_DISPLAY = 1;
	private static final int DELETE_BACKUP = 1;
	private static final int MSG_SHOW_WAIT = 2;
	private static final int MSG_HIDE_WAIT = 3;

	/**
	 * Singleton settings store that also hands the restore memory type and the chosen account on
	 * to the following dialogs.
	 */
	private MmmSettingsManager mManager = null;

	private TextView mBackupDesc;
	private TextView mBackupDescTitle;
	private TextView mContinueButton;
	private View mNavigatorLayout;
	private ImageView mContinueLine;
	private ProgressBar mProgressScanning;
	private Dialog mProgressDialog;

	/**
	 * Storage selector: above 1 shows the scan spinner in onCreate and enables the size warning
	 * (except 14), and 1 takes the local branch after a delete.
	 */
	private int mMemoryType;
	/**
	 * Set from the loaded summary; a positive count makes the restore path show the size warning
	 * before starting.
	 */
	private long mExceedSizeCount;

	private BackupFilesMetadata mBackupFilesMetadata;

	/**
	 * Contact size from the summary; only when it is positive does launchProgress look at the
	 * Google accounts.
	 */
	private long mContactSize = 0;
	private long mMessageSize = 0;
	private LocalyticsSession localyticsSession;
	private Context mContext;
	private final String TAG = "RestoreContents";
	/**
	 * Makes the summary thread start on the first focus gain only, not again when focus returns.
	 */
	private boolean bStartThreadUpdate = false;
	private boolean mDeleteBackup = false;
	/**
	 * Set by onStop so that onStart reopens the analytics session closed there.
	 */
	private boolean mSessionClosed = false;

	/**
	 * The memory type is saved to the settings manager at once, because RestoreProgress reads it
	 * back in its own constructor instead of receiving it.
	 */
	public RestoreContents(Context context, int memory_type, boolean deleteBackUp) {
		super(context);
		mMemoryType = memory_type;
		mContext = context;
		mManager = MmmSettingsManager.getInstance();
		mManager.setRestoreMemoryType(context, mMemoryType);
		mDeleteBackup = deleteBackUp;
	}

	/**
	 * Called when the dialog is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.restore_contents);
		mBackupDescTitle = (TextView) this.findViewById(R.id.backup_desc_title);
		mBackupDesc = (TextView) this.findViewById(R.id.backup_desc);
		mProgressScanning = (ProgressBar) this.findViewById(R.id.progress_scan);
		mNavigatorLayout = findViewById(R.id.navigatorLayout);
		mContinueLine = (ImageView) this.findViewById(R.id.line_restore);
		mContinueButton = (TextView) this.findViewById(R.id.restore_now);
		mContinueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCallProgress();
			}
		});

		TextView pauseButton = (TextView) this.findViewById(R.id.cancel);
		pauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RestoreContents.this.dismiss();
			}
		});
		// Delete mode only relabels the button and title; the click still goes through
		// doCallProgress, which branches on mDeleteBackup.
		if (mDeleteBackup == true) {
			mContinueButton.setText(R.string.delete);
			TextView title = (TextView) this.findViewById(R.id.menu_backup);
			title.setText(R.string.backup_detail);
		}
		// Stays disabled until MSG_UPDATE_DISPLAY arrives, so doCallProgress cannot run before
		// mExceedSizeCount and mContactSize hold the loaded values.
		mContinueButton.setEnabled(false);
		mBackupFilesMetadata = new BackupFilesMetadata();
		if (mMemoryType > 1) {
			enableProgress(true);
		}
		localyticsSession = new LocalyticsSession(this.getContext());
		localyticsSession.open();
		localyticsSession.tagScreen("Restore Details");
		localyticsSession.upload();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The load runs off the UI thread and hands its result to mHandler, because updateDisplay
		// changes views; the result may be null.
		if (hasFocus && bStartThreadUpdate == false) {
			bStartThreadUpdate = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					BackupResultInfo result = mBackupFilesMetadata.getBackupResultInfo(mContext, mMemoryType, false,
							2);
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_UPDATE_DISPLAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}).start();

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mSessionClosed) {
			localyticsSession.open();
			mSessionClosed = false;
		}
	}

	@Override
	protected void onStop() {
		// Closing and uploading the analytics session here is paired with reopening it in onStart.
		NotifyManager.removeNotification(getContext());
		localyticsSession.close();
		localyticsSession.upload();
		mSessionClosed = true;
		super.onStop();
	}

	@Override
	public void cancel() {
		// Drops pending handler messages so none of them is handled after the dialog is cancelled.
		mHandler.removeMessages(MSG_UPDATE_DISPLAY);
		mHandler.removeMessages(MSG_SHOW_WAIT);
		mHandler.removeMessages(MSG_HIDE_WAIT);
		super.cancel();
	}

	/**
	 * Delete mode always warns; memory types above 1 other than 14 warn only when mExceedSizeCount
	 * is positive; every other case launches at once. Example: type 3 with 2 oversized files shows
	 * the size warning, while type 14 launches directly. The dialog is dismissed in every case,
	 * and any warning keeps running with its continue listener.
	 */
	protected void doCallProgress() {
		Context context = this.getContext();
		String title = context.getString(R.string.warning);
		String message;
		if (mDeleteBackup == true) {
			message = String.format(context.getString(R.string.warning_msg_backup_delete),
					Utils.getCloudName(context, mMemoryType));
			DialogWarning infoDialog = new DialogWarning(context, title, message, mWarningCountinueListener);
			infoDialog.show();
		} else if (mMemoryType > 1 && mMemoryType != 14) {
			// mExceedSizeCount is set by updateDisplay, which enables the button.
			if (mExceedSizeCount > 0) {
				title = context.getString(R.string.warning);
				message = context.getString(R.string.warning_msg_size);

				DialogWarning infoDialog = new DialogWarning(context, title, message, mWarningCountinueListener);
				infoDialog.show();
			} else {
				launchProgress();
			}
		} else {
			launchProgress();
		}
		RestoreContents.this.dismiss();
	}

	/**
	 * Returns true only when more than one Google account exists. With exactly one, it stores that
	 * account; with none, it stores nulls; both of these cases return false so the restore starts
	 * without asking.
	 */
	private boolean needShowGetAccountDialog() {
		boolean bRet = false;
		{

			AccountManager am = AccountManager.get(getContext());

			Account accounts[] = am.getAccountsByType("com.google");
			int accountnumber = accounts.length;
			if (accountnumber > 1) {
				bRet = true;
			} else if (accountnumber == 1) {
				Account account = accounts[0];
				mManager.setAccountInfo(this.getContext(), account.name, account.type);
			} else {
				mManager.setAccountInfo(this.getContext(), null, null);
			}
		}
		return bRet;
	}

	/**
	 * Shared continue action of both warnings; it runs after this dialog is dismissed and uses the
	 * fields set while it was shown.
	 */
	protected View.OnClickListener mWarningCountinueListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			launchProgress();

		}
	};

	/**
	 * The delete is posted as MSG_SHOW_WAIT rather than run here, so the handler can show the wait
	 * dialog before deleting.
	 */
	private void launchProgress() {
		if (mDeleteBackup == true) {
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SHOW_WAIT;
			msg.arg1 = DELETE_BACKUP;
			mHandler.sendMessage(msg);
		} else if (mContactSize > 0 && needShowGetAccountDialog()) {
			RestoreSelectAccount gmailDialog = new RestoreSelectAccount(this.getContext());
			gmailDialog.show();
		} else {
			RestoreProgress dialog = new RestoreProgress(this.getContext());
			dialog.show();
		}
	}

	/**
	 * Writes one "count  name" line per kind (audio, image, video, text, contacts) with locale
	 * digit grouping, such as "1,204  " followed by the name. The title total adds the four file
	 * sizes plus contacts and messages; for example, 3 MB of files and 1 MB of contacts give 4 MB.
	 * Message sizes count toward the total but get no count line.
	 */
	private void updateDisplay(BackupResultInfo result) {

		Context context = this.getContext();

		long totalSize = 0;
		if (result != null) {
			mExceedSizeCount = result.getExceedSizeCount();
			StringBuffer backupKindResult = new StringBuffer();
			NumberFormat nf = NumberFormat.getNumberInstance();

			backupKindResult.append(nf.format(result.audioCount)).append("  ")
					.append(Utils.getFileTypeName(context, 0)).append("\n");

			backupKindResult.append(nf.format(result.imageCount)).append("  ")
					.append(Utils.getFileTypeName(context, 1)).append("\n");

			backupKindResult.append(nf.format(result.videoCount)).append("  ")
					.append(Utils.getFileTypeName(context, 2)).append("\n");

			backupKindResult.append(nf.format(result.textCount)).append("  ")
					.append(Utils.getFileTypeName(context, 3)).append("\n");

			backupKindResult.append(nf.format(result.contactCount)).append("  ")
					.append(Utils.getFileTypeName(context, 6)).append("\n");

			mBackupDesc.setText(backupKindResult.toString());

			totalSize = result.audioSize + result.imageSize + result.videoSize + result.textSize;

			totalSize += result.contactSize;
			mContactSize = result.contactSize;
			totalSize += result.msgSize;
			mMessageSize = result.msgSize;
			String storageName = Utils.getCloudName(getContext(), result.storageType);

			String titleText = context.getString(R.string.msg_backup_desc_title);

			String backupTitle = String.format(titleText, Formatter.formatFileSize(context, totalSize), storageName);
			mBackupDescTitle.setText(backupTitle);
		} else {
			mBackupDescTitle.setText(R.string.inform_backup_result_info_not_found);
			mBackupDesc.setText("");
		}
		mBackupDescTitle.setVisibility(View.VISIBLE);
		mBackupDesc.setVisibility(View.VISIBLE);

		// A null result leaves totalSize at 0 as well, so the action button and its divider are
		// hidden for an empty or missing summary.
		if (totalSize == 0) {
			mContinueButton.setVisibility(View.GONE);
			mContinueLine.setVisibility(View.GONE);
		}
	}

	/**
	 * The spinner and the summary views with the navigation row are shown alternately, never
	 * together.
	 */
	private void enableProgress(boolean bEnable) {
		if (bEnable) {
			mProgressScanning.setVisibility(View.VISIBLE);
			mBackupDescTitle.setVisibility(View.GONE);
			mBackupDesc.setVisibility(View.GONE);
			mNavigatorLayout.setVisibility(View.GONE);

		} else {
			mProgressScanning.setVisibility(View.GONE);
			mBackupDescTitle.setVisibility(View.VISIBLE);
			mBackupDesc.setVisibility(View.VISIBLE);
			mNavigatorLayout.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Created without a looper argument, so messages are handled on the thread that built the
	 * dialog.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_DISPLAY:
				enableProgress(false);
				mContinueButton.setEnabled(true);
				updateDisplay((BackupResultInfo) msg.obj);
				break;
			case MSG_SHOW_WAIT:
				// A new wait dialog is built each time, and mProgressDialog keeps it so
				// MSG_HIDE_WAIT can close it.
				mProgressDialog = new Dialog(RestoreContents.this.getContext());
				mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mProgressDialog.setContentView(R.layout.cloud_scan_progress);
				ImageView cloudIcon = (ImageView) mProgressDialog.findViewById(R.id.ic_cloud);
				cloudIcon.setImageBitmap(Utils.getCloudIcon(RestoreContents.this.getContext(), mMemoryType));
				TextView cloudName = (TextView) mProgressDialog.findViewById(R.id.cloud_name);
				cloudName.setText(R.string.backup_delete);
				ProgressBar scanProgress = (ProgressBar) mProgressDialog.findViewById(R.id.scan_progress);
				scanProgress.setIndeterminate(true);
				TextView message = (TextView) mProgressDialog.findViewById(R.id.message);
				message.setText(RestoreContents.this.getContext().getString(R.string.wait));
				mProgressDialog.show();
				// The delete runs on the handler thread right after show(). Type 1 then recomputes
				// local storage totals and sends code 100, and other types refresh cloud memory
				// with code 100.
				if (msg.arg1 == DELETE_BACKUP) {
					Utils.deleteBackup(RestoreContents.this.getContext(), mMemoryType);
					if (mMemoryType == 1) {
						Log.e("siva", "deleteBackup = MEMORYTYPE_OTG");
						MMMScanner obj = new MMMScanner(mContext);
						obj.getTotalStorageInfo();

						Utils.sendMessage(mContext, 100);
					} else {
						Log.e("siva", "deleteBackup = Cloud or OTG");
						Utils.updateCloudMemory(mContext, 100);
					}
					// Closes the wait dialog half a second after the delete returns.
					mHandler.sendEmptyMessageDelayed(MSG_HIDE_WAIT, 500);
				}
				break;
			case MSG_HIDE_WAIT:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}

		}
	};
}
