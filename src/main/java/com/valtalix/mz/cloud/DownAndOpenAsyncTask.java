/*
 * Opens a cloud file for viewing, either by streaming it or by downloading it to a local cache
 * first. onPreExecute takes a partial wake lock and shows a cancelable progress dialog.
 * doInBackground first asks the cloud manager for a streaming URL; if there is none, it checks
 * free space and reuses or downloads a copy in a hidden folder on external storage. The worker
 * sets mUrl and isCloudD, and onPostExecute reads them to build a VIEW intent, or shows a warning
 * keyed on the integer result code. Cancelling sets the manager's cancel flag and cancels the
 * task, and closeDialog releases the lock, the dialogs and the scanner.
 */
package com.valtalix.mz.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtalix.mz.DialogWarning;
import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Result codes: 1 opens mUrl, 5 opens the local path the manager returned, -997 means storage
 * could not be used, -994 means not enough free space, and any other value gives a generic failure
 * message that includes the code.
 */
public class DownAndOpenAsyncTask extends AsyncTask<Void, Void, Integer> {
	private final static String TAG = DownAndOpenAsyncTask.class
			.getSimpleName();
	/**
	 * Holds either a streaming URL or an absolute local path; onPostExecute tells them apart by a
	 * leading "/".
	 */
	private String mUrl;
	private boolean isCloudD = false;
	ICloudManager mCloudManager;
	private PowerManager.WakeLock mWakeLock;

	private WifiManager.WifiLock mWifiLock;
	private Dialog mOpeningDialog;
	private int mMemoryType;
	private DialogWarning mWarningDialog;
	private MetadataEntity mCloudEntity = null;
	Context mContext;
	private MediaScanner mMediaScanner;

	public DownAndOpenAsyncTask(Context context, int memoryType,
			MetadataEntity file) {
		mContext = context;
		mMemoryType = memoryType;
		mCloudManager = CloudManagerFactory.getCloudManager(mMemoryType);
		mCloudEntity = file;
		// Starts with the cancel flag cleared; cancelDownload and onCancelled set it again.
		mCloudManager.setProcessCancel(false);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPreExecute() {
		Log.e(TAG, "onPreExecute");
		try {
			PowerManager pm = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			if (pm != null) {
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				if (mWakeLock != null) {
					mWakeLock.acquire();
				}
			}

			// The context must be an Activity for this cast; the dialog and scanner are only
			// created while that activity is not finishing.
			if (mContext != null && !((Activity) mContext).isFinishing()) {
				mOpeningDialog = new Dialog(mContext);
				mOpeningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mOpeningDialog.setContentView(R.layout.cloud_scan_progress);

				((ImageView) mOpeningDialog.findViewById(R.id.ic_cloud))
						.setVisibility(View.GONE);

				TextView cloudName = (TextView) mOpeningDialog
						.findViewById(R.id.cloud_name);
				cloudName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				cloudName.setSingleLine();
				cloudName.setSelected(true);
				cloudName.setHorizontalFadingEdgeEnabled(true);
				// For memory type 8 the description is shown if it is non-empty, otherwise the
				// file name.
				if (mMemoryType == 8) {
					String decription = mCloudEntity.getDescription();
					if ((decription != null) && (decription.length() > 0))
						cloudName.setText(decription);
					else
						cloudName.setText(mCloudEntity.getFileName());
				} else
					cloudName.setText(mCloudEntity.getFileName());

				TextView displayMsg = (TextView) mOpeningDialog
						.findViewById(R.id.message);
				displayMsg.setText(mContext.getString(R.string.opening));
				ProgressBar progress = (ProgressBar) mOpeningDialog
						.findViewById(R.id.scan_progress);
				progress.setIndeterminate(true);

				// Back or an outside touch on the dialog leads to cancelDownload.
				mOpeningDialog.setCancelable(true);
				mOpeningDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(final DialogInterface dialog) {
								cancelDownload();
							}
						});

				mOpeningDialog.show();
				// When no dialog is shown this stays null and null is passed to getFileFromCloud.
				mMediaScanner = new MediaScanner(mContext);
				Log.e(TAG, "onPreExecute end");
			}

		} catch (Exception e) {
			// Any setup failure posts -1, which the handler's default branch turns into a generic
			// "fail to open" toast.
			mHandler.sendEmptyMessage(-1);
			Log.e(TAG, e.getMessage(), e);
		}
	}

	protected void cancelDownload() {
		mCloudManager.setProcessCancel(true);
		Log.e(TAG, "cancelDownload()");
		cancel(true);
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		Log.e(TAG, "doInBackground");
		// Stays -1 if an exception is thrown or the target path falls outside the cache folder.
		Integer nRet = -1;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				mUrl = mCloudManager.getStreamingUrl(mContext, mCloudEntity);
			}

			if (mUrl != null) {
				nRet = 1;
			} else {
				String externalPath = Environment
						.getExternalStorageDirectory().getAbsolutePath();

				if (externalPath == null) // no sd card
				{
					nRet = -997;
				} else {

					File sdcard = new File(externalPath);
					if (sdcard != null) {
						long sd_total_size = Utils.totalSpace(sdcard);

						long sd_used_size = Utils.usedSpace(sdcard);

						// Example: total 8000, used 7900, file 150; 150 > 100, so -994 is returned
						// before any download.
						if (mCloudEntity.getFileSize() > sd_total_size
								- sd_used_size) {
							// not enough local space for the cloud file
							nRet = -994;
							return nRet;
						}
					}

					// Builds "<external>/.memoryzone_cache/", to which the file name is appended
					// below.
					StringBuffer localFilePath = new StringBuffer();
					localFilePath.append(externalPath).append(File.separator)
							.append(".memoryzone_cache")
							.append(File.separator);
					try {
						File cachefolder = new File(localFilePath.toString());
						if (!cachefolder.exists()) {
							cachefolder.mkdirs();
						}
						// An empty .nomedia file tells the Android media scanner not to index the
						// cached files.
						File nomedia = new File(localFilePath.toString()
								+ ".nomedia");
						if (!nomedia.exists()) {
							nomedia.createNewFile();
						}
					} catch (IOException e1) {
						Log.d(TAG, e1.getMessage(), e1);
						nRet = -997;
						return nRet;
					}
					File cacheFolder = new File(localFilePath.toString());
					localFilePath.append(mCloudEntity.getFileName());
					// Canonical paths resolve "..", so a file name such as "../x" that escapes the
					// cache folder makes the task return -1.
					if (!isInsideFolder(cacheFolder,
							new File(localFilePath.toString()))) {
						return nRet;
					}
					mUrl = localFilePath.toString();
					File mLocalFile = new File(mUrl);
					// A cached copy is reused only when its length equals the cloud size exactly;
					// a partial file is downloaded again.
					if (mLocalFile.exists()
							&& (mLocalFile.length() == mCloudEntity
									.getFileSize())) {
						// has cache file
						nRet = 1;
					} else {
						mCloudEntity.setLocalFilePath(mUrl);
						mCloudManager.renewAuthenticate(mContext, false);
						MetadataEntity ret = mCloudManager.getFileFromCloud(
								mCloudEntity, mContext, null, false, true,
								mMediaScanner);
						nRet = ret.getReturnCode();
						// Code 5 means the manager supplied its own local path to play, so it
						// replaces mUrl.
						if (nRet == 5) {
							mUrl = ret.getLocalFilePath();
						} else if (nRet == 1)
							isCloudD = true; // Get cloud file
					}
				}
			}

		} catch (Exception e) {
			// The handler belongs to the thread that built the task, so the toast is shown there
			// and not on the worker thread.
			mHandler.sendEmptyMessage(-1);
			Log.e(TAG, e.getMessage(), e);
		}
		return nRet;
	}

	@Override
	protected void onPostExecute(Integer postResult) {
		Log.e(TAG, "onPostExecute");
		closeDialog();
		if (isCancelled()) {
			Utils.showToastLong(mContext,
					mContext.getString(R.string.inform_cancelled_download));
		} else {

			// Code 5 shows this toast and then also opens the file, since 5 >= 1.
			if (postResult == 5) {
				Utils.showToastLong(mContext,
						mContext.getString(R.string.play_local_file));
			}

			if (postResult >= 1) {
				Uri uri;
				if (mUrl.startsWith("/"))
					uri = Uri.fromFile(new File(mUrl));
				else
					uri = Uri.parse(mUrl);
				if (isCloudD) {
					Utils.showToastLong(mContext,
							mContext.getString(R.string.play_cloud));
					isCloudD = false;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Giving the MIME type lets Android pick a viewer that handles it; without one
				// only the Uri is used.
				if (mCloudEntity.getMimeType() != null)
					intent.setDataAndType(uri, mCloudEntity.getMimeType());
				else
					intent.setData(uri);
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Utils.showToastLong(mContext,
							mContext.getString(R.string.inform_unsupported_file));
				} catch (Exception e) {
					mHandler.sendEmptyMessage(-1);
					Log.e(TAG, e.getMessage(), e);
				}
			} else {

				if (mContext != null
						&& !((Activity) mContext).isFinishing()) {

					String messageStr;
					if (postResult == -997) {
						messageStr = mContext
								.getString(R.string.inform_no_sdcard);
					} else if (postResult == -994) {
						messageStr = mContext
								.getString(R.string.inform_picasa_limit_upload);
					} else {
						// Example: result -1 gives the fail-to-open text followed by "(-1)".
						messageStr = String
								.format("%1$s(%2$d)",
										mContext.getString(R.string.inform_cloud_fail_open),
										postResult);
					}
					String cancelStr = mContext.getString(R.string.ok);
					mWarningDialog = new DialogWarning(mContext,
							Utils.getCloudName(mContext, mMemoryType),
							messageStr, null, null, null, null, cancelStr,
							mCancelListener, true);
					mWarningDialog.show();
				}
				// A null mUrl means neither a streaming URL nor a cache path was ever set.
				if (mUrl == null)
					Utils.showToastLong(mContext,
							mContext.getString(R.string.inform_tempfile_error));
			}
		}
	}

	@Override
	protected void onCancelled() {
		Log.e(TAG, "onCancelled setProcessCancel = true");

		// Sets the flag so the manager can notice the cancel, then frees the same resources as
		// onPostExecute.
		mCloudManager.setProcessCancel(true);
		closeDialog();
		super.onCancelled();
	}

	/**
	 * Appending the separator stops "/a/cache" from matching "/a/cache2/x"; "/a/cache/x" passes.
	 */
	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base
				+ File.separator);
	}

	/**
	 * Called from both onPostExecute and onCancelled; each field is nulled after release so later
	 * calls skip it.
	 */
	private void closeDialog() {
		if (mWakeLock != null)
			mWakeLock.release();
		if (mWifiLock != null)
			mWifiLock.release();

		if (mOpeningDialog != null) {
			mOpeningDialog.dismiss();
			mOpeningDialog = null;
		}
		if (mWarningDialog != null) {
			mWarningDialog.dismiss();
			mWarningDialog = null;
		}

		if (mMediaScanner != null) {
			mMediaScanner.disconnect();
			mMediaScanner = null;
		}

	}

	/**
	 * The OK button of the warning dialog only dismisses it.
	 */
	protected View.OnClickListener mCancelListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if (mWarningDialog != null) {
				mWarningDialog.dismiss();
				mWarningDialog = null;
			}
		}
	};

	/**
	 * Maps message codes to toasts; -1, the only code this class posts, falls to the default
	 * branch.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -999:
				Utils.displayNetworkError(mContext);
				break;

			case -994:
				Utils.showToastShort(mContext,
						mContext.getString(R.string.inform_picasa_limit_upload));
				break;

			case -997:
				Utils.showToastLong(mContext,
						mContext.getString(R.string.inform_no_sdcard));
				break;

			case -500:
				Utils.showToastShort(
						mContext,
						mContext.getString(R.string.fail_skydrive_internal_error));
				break;

			default:
				Utils.showToastLong(mContext,
						mContext.getString(R.string.inform_cloud_fail_open));
				break;
			}

		}
	};
}
