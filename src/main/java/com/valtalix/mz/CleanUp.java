/*
 * A dialog that lets the user pick a size threshold of 1 MB or more on a seek bar, then moves
 * matching files in the background. Pressing start shows a non-cancelable ProgressDialog and
 * starts a worker thread. The worker queries the content provider for rows with category 0 and
 * TotalBytes at or above the threshold, and passes each path and lock value to
 * FileManager.moveFile. Progress messages go to mHandler, which updates the ProgressDialog on the
 * dialog's thread. When the worker ends, it schedules hiding the wait dialog and posts a result
 * toast. mLimitSize is written by the seek bar and read by the worker; errorCode is written by the
 * worker and read in the posted runnable.
 */
package com.valtalix.mz;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtalix.mz.provider.ProviderConstants;

/**
 * Dialog that moves files above a chosen size limit to the SD card.
 */
public class CleanUp extends Dialog {

	private static final String TAG = CleanUp.class.getSimpleName();

	private CheckBox mLimit;

	/**
	 * Threshold in megabytes, kept equal to seek bar position + 1 by updateProgressText. The
	 * default 10 puts the bar at position 9.
	 */
	private int mLimitSize = 10; // default
	
	private SeekBar mLimitSizeSeekBar;

	private TextView mProgressText;

	private ProgressDialog mLoadingDialog;
	
	/**
	 * Message codes handled by mHandler. For MSG_UPDATE_PROGRESS, arg1 is the number of files done
	 * and arg2 the total.
	 */
	private static final int MSG_UPDATE_PROGRESS = 1;
	private static final int MSG_HIDE_WAIT = 3;
	private static final int MSG_CLOSE_DIALOG = 4;
	
	/**
	 * Holds the last moveFile result, or -100 when the query matched no rows. Stays 0 when the
	 * cursor is null.
	 */
	private int errorCode = 0;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
	 * worker messages touch mLoadingDialog only on that thread.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PROGRESS: {
				int width = msg.arg1;
				int total = msg.arg2;
				updateWaitProgress(width, total);
				break;
			}
			case MSG_HIDE_WAIT: {
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();					
				}
				break;
			}
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	public CleanUp(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.cleanup);

		mLimit = (CheckBox) findViewById(R.id.check_limit);
		mLimitSizeSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mLimitSizeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		// Setting the progress can fire onProgressChanged before mProgressText is looked up, so
		// that call only updates mLimitSize.
		mLimitSizeSeekBar.setProgress(mLimitSize - 1);
		
		mProgressText = (TextView) findViewById(R.id.progress);

		TextView startButton = (TextView) findViewById(R.id.clean_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optimize();
			}
		});
		
		// Runs again now that the label exists, so its text and position match the starting value.
		updateProgressText(mLimitSize - 1);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (mLoadingDialog != null) {
			dismiss();
		}
	}

	/**
	 * A total of 0 leaves the maximum unchanged and only sets the progress. The closing message
	 * (count, 0) relies on this to set the progress to count against the existing maximum.
	 */
	private void updateWaitProgress(int width, int total) {
		if (mLoadingDialog != null) {
			if (total > 0) {
				mLoadingDialog.setMax(total);
			}
			mLoadingDialog.setProgress(width);
		}
	}

	private void optimize() {
		// The last two arguments make the dialog indeterminate and non-cancelable, so the user
		// cannot dismiss it while the worker runs.
		mLoadingDialog = ProgressDialog.show(getContext(),
				"Optimize memory", "Optimizing...", true, false);

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				
				moveToSDbyLimit();
			}
			
		});
		thread.start();					
	}
	
	/**
	 * Get files which have large file size than limit size.
	 * 
	 * @param context
	 *            Context
	 * @return cursor cursor
	 */
	private Cursor getFilesCursor(Context context) {

		// The last factor is a long, so the product is computed as a long: 10 MB gives "TotalBytes
		// >= 10485760".
		String size = "TotalBytes >= " + (mLimitSize * 1024 * 1024L);
		String where = "category = 0 AND " + size;
		String[] projection = new String[] { "_id",
				"fullpath",
				"TotalBytes",
				"lock", };
		Cursor cursor = context.getContentResolver().query(
				ProviderConstants.CONTENT_URI, projection, where, null, null);
		return cursor;
	}

	/**
	 * Move large files to SD card.
	 */
	protected void moveToSDbyLimit() {

		Context context = getContext();
		FileManager fileMgr = new FileManager(context);

		boolean toSD = true;
		errorCode = 0;

		Cursor cursor = getFilesCursor(context);
		if (cursor != null) {
			int count = cursor.getCount();
			int offset = 0;
			if (count > 0) {
				int columnFullPath = cursor
						.getColumnIndexOrThrow("fullpath");
				int columnLock = cursor
						.getColumnIndexOrThrow("lock");
				while (cursor.moveToNext()) {

					// Update progress bar
					Message.obtain(mHandler, MSG_UPDATE_PROGRESS, offset, count, null)
					.sendToTarget();

					String fullPath = cursor.getString(columnFullPath);

					int lock = cursor.getInt(columnLock);

					Log.i(TAG, "fullPath = " + fullPath);
					Log.i(TAG, "lock = " + lock);

					errorCode = fileMgr.moveFile(fullPath, lock, toSD, false, null, false);
					// Any result of 0 or below ends the loop and is kept in errorCode for the
					// result toast.
					if (errorCode <= 0) {
						// stop at the first failed move
						break;
					}
					offset++;
				}
			} else {
				// Sentinel meaning no file matched, checked in the posted runnable.
				errorCode = -100;
			}
			cursor.close();
			// Complete progress bar
			Message.obtain(mHandler, MSG_UPDATE_PROGRESS, count, 0, null)
			.sendToTarget();

		}

		// post() queues its runnable with no delay, so the toast runs before this hide message,
		// which is due 300 ms later.
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_WAIT, 300);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				
				// Traces: no rows gives -100 and the "no file" toast; a null cursor leaves 0 and a
				// failed move gives 0 or below, both showing the failure toast; a positive result
				// shows no toast.
				if (errorCode == -100) {
					Toast.makeText(getContext(), R.string.inform_no_file, Toast.LENGTH_SHORT).show();
				} else if (errorCode <= 0) {
					Toast.makeText(getContext(), R.string.fail_to_movetosd, Toast.LENGTH_SHORT).show();
				}
			}			
		});
	}

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			updateProgressText(progress);
		}
	};

	/**
	 * Sets mLimitSize and places the label over the thumb. The thumb's share of the bar is
	 * progress*100/max percent. The label's left margin is bar width times that percent over 100,
	 * minus half the label width, plus 30 dp. For example, max 99, progress 49 and width 600 px
	 * give about 297 px, minus half the label, plus 30 dp. Before layout both widths are 0, so the
	 * margin is just the 30 dp.
	 */
	private void updateProgressText(int progress) {

		mLimitSize = progress + 1;

		if (mProgressText != null) {
			mProgressText.setText(mLimitSize + " MB");

			// place the label above the seek bar thumb
			float updateOffset = 0.0f;
			int max = mLimitSizeSeekBar.getMax();
			int width = mLimitSizeSeekBar.getWidth();
			updateOffset = (float) (progress * 100.0 / max);
			updateOffset = (((width * updateOffset) / 100)
					- mProgressText.getWidth() / 2);
			updateOffset = updateOffset
					+ Utils.convertDipToPixel(getContext(), 30.0f);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProgressText
					.getLayoutParams();
			layoutParams.leftMargin = (int) updateOffset;
			mProgressText.setLayoutParams(layoutParams);
		}
	}
}
