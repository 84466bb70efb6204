/*
 * Shows the outcome of the last restore, which onCreate reads from the settings manager and
 * updateUI renders once. A status of 0 or above shows a green ball and the last success date. A
 * negative status shows a red ball and one of three failure texts. Below that come the total size
 * with the storage name and one count line per content kind.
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

import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.service.NotifyManager;

import java.io.File;
import java.text.DateFormat;

public class RestoreResult extends Dialog {

	/**
	 * Loaded in onCreate; when it is null, updateUI changes nothing and the layout stays as
	 * inflated.
	 */
	BackupResultInfo mRresult;
	private ImageView mStatusBall;
	private TextView mLastDate;
	private TextView mFileName;
	private TextView mBackupDesc;
	private TextView mBackupDescTitle;
	private final String TAG = "RestoreResult";
	private Context mContext;

	public RestoreResult(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Called when the dialog is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.restore_result);

		mStatusBall = (ImageView) this.findViewById(R.id.image_status_ball);
		mLastDate = (TextView) this.findViewById(R.id.backup_lastdate);
		mBackupDescTitle = (TextView) this.findViewById(R.id.backup_desc_title);
		mBackupDesc = (TextView) this.findViewById(R.id.backup_desc);
		mFileName = (TextView) this.findViewById(R.id.restore_filename);

		MmmSettingsManager manager = MmmSettingsManager.getInstance();
		mRresult = manager.getRestoreInfo(mContext);
		updateUI();
	}

	@Override
	protected void onStop() {
		NotifyManager.removeNotification(getContext());
		super.onStop();
	}

	/**
	 * Failure texts are chosen in order. Status -15 shows the failure date and a fixed
	 * not-supported message in the file name view. Next, a non-empty msg is treated as a path,
	 * showing its file name and a storage name. Otherwise only the failure date is shown, with the
	 * file name hidden.
	 */
	protected void updateUI() {
		if (mRresult != null) {
			Context context = this.getContext();

			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
			Log.i(TAG, "mRresult.status = " + mRresult.status);
			if (mRresult.status >= 0) {
				mStatusBall.setImageResource(R.drawable.ball_green_large);
				if (mLastDate != null) {
					String str = context.getString(R.string.msg_last_successful_restore);
					String desc = String.format(str, df.format(mRresult.lastdate));
					mLastDate.setText(desc);
				}
			} else {
				mStatusBall.setImageResource(R.drawable.ball_red_large);
				String desc = "";
				if (mRresult.status == -15) {
					String str = context.getString(R.string.msg_last_failed_restore);
					desc = String.format(str, df.format(mRresult.lastdate));
					String message = context.getString(R.string.fail_notsupport_restoretointernal);
					if (mFileName != null) {
						mFileName.setText(message);
						mFileName.setVisibility(View.VISIBLE);
					}
				} else if (mRresult.msg != null && mRresult.msg.length() > 0) {
					String str = context.getString(R.string.msg_last_failed_restore_file);
					String filename = "";
					String storageName = "";
					if (mRresult.msg != null) {

						File file = new File(mRresult.msg);
						filename = file.getName();
						// The first character of msg is parsed as a number: below 3 picks storage
						// name 0, anything else storage name 1. For example, a msg starting with
						// "2" gives name 0.
						if (Integer.parseInt(mRresult.msg.substring(0, 1)) < 3) {
							storageName = Utils.getCloudName(context, 0);
						} else {
							storageName = Utils.getCloudName(context, 1);
						}
					}
					desc = String.format(str, storageName);
					if (mFileName != null) {
						mFileName.setText(filename);
						mFileName.setVisibility(View.VISIBLE);
					}
				} else {
					String str = context.getString(R.string.msg_last_failed_restore);
					desc = String.format(str, df.format(mRresult.lastdate));
					if (mFileName != null) {
						mFileName.setVisibility(View.GONE);
					}
				}

				// The text built by whichever failure branch ran replaces the date line.
				if (mLastDate != null) {
					mLastDate.setText(desc);
				}
			}

			// The title uses the total size and storage type stored with the result, not the
			// current storage.
			if (mBackupDescTitle != null) {
				String str = context.getString(R.string.msg_restore_desc_title);
				String storage = Utils.getCloudName(context, mRresult.storageType);
				String desc = String.format(str, Formatter.formatFileSize(context, mRresult.totalSize), storage);
				mBackupDescTitle.setText(desc);
			}

			// Five formatted lines are built: songs, photos, videos, documents and contacts. Each
			// line after the first gets a leading newline because the buffer is already non-empty,
			// so the text ends without a trailing newline.
			if (mBackupDesc != null) {
				StringBuilder strbuff = new StringBuilder();
				if (strbuff.length() > 0) {
					strbuff.append("\n");
				}
				Log.e("siva", "mRresult.audioCount = " + mRresult.audioCount);
				{
					String str = context.getString(R.string.numofsongs);
					strbuff.append(String.format(str, mRresult.audioCount));
				}
				if (strbuff.length() > 0) {
					strbuff.append("\n");
				}
				{
					String str = context.getString(R.string.numofphotos);
					strbuff.append(String.format(str, mRresult.imageCount));
				}
				if (strbuff.length() > 0) {
					strbuff.append("\n");
				}
				{
					String str = context.getString(R.string.numofvideos);
					strbuff.append(String.format(str, mRresult.videoCount));
				}
				if (strbuff.length() > 0) {
					strbuff.append("\n");
				}
				{
					String str = context.getString(R.string.numofdocs);
					strbuff.append(String.format(str, mRresult.textCount));
				}
				if (strbuff.length() > 0) {
					strbuff.append("\n");
				}
				{
					String str = context.getString(R.string.numofcontact);
					strbuff.append(String.format(str, mRresult.contactCount));
				}
				mBackupDesc.setText(strbuff);
			}

		}
	}

}
