/*
 * Uploads a list of local files to the cloud service chosen by a memory-type code and shows a
 * progress dialog while it runs. The constructor builds the dialog and opens an analytics session.
 * onPreExecute then takes wake and Wi-Fi locks and shows the dialog. doInBackground uploads each
 * file through the cloud manager and posts result codes and byte counts to mHandler, which updates
 * the views on the thread that built the task. When files fail, the background thread waits on a
 * volatile flag until the user picks retry or OK in a dialog; retry repeats the pass over only the
 * failed files. onPostExecute and onCancelled both release the locks, dismiss the dialogs and
 * close the session through closeClose.
 */
package com.valtalix.mz.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.DialogWarning;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.reports.ReportManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CloudUploadAsyncTask extends AsyncTask<Void, Void, Integer> {
	private static final String TAG = CloudUploadAsyncTask.class.getSimpleName();
	
	/**
	 * Chosen by CloudManagerFactory from the memory type; it does the uploads, reports bytes
	 * through mHandler and is told to stop through setProcessCancel.
	 */
	AbstractCloudManager mCloudManager;
	Context mContext;
	private int mMemoryType;

	/**
	 * Files for the current pass; after a pass with failures it is replaced by the list of failed
	 * results, so a retry re-uploads only those.
	 */
	private List<MetadataEntity> mUploadCadidates = null;
	private List<MetadataEntity> mUploadFailCadidates = null;

	/**
	 * Successful uploads in the current pass, counted when the handler gets code 1; reset to 0
	 * when the retry dialog is shown, so the final toast counts only the last pass.
	 */
	private int mSuccessCount;
	/**
	 * One-based number of the file being uploaded, used for the "x of n" label; the overall bar
	 * shows mProgressCount - 1 files done.
	 */
	private int mProgressCount;
	/**
	 * Set by the two retry-dialog buttons; while true, doInBackground starts another pass.
	 */
	private boolean mRetry;
	/**
	 * Volatile because the background thread polls it while the UI thread clears it from the
	 * dialog buttons or the handler.
	 */
	private volatile boolean mDisplayRetry;
	private DialogWarning mInfoDialog;

	private Dialog mUploadingDialog;
	private PowerManager.WakeLock mWakeLock;
	private WifiManager.WifiLock mWifiLock;

	/**
	 * Optional dialog of the caller, dismissed together with the progress dialog when the task
	 * ends.
	 */
	private Dialog mCallerDialog;

	private TextView mDisplayMsg;
	private TextView mDisplayMsg2;
	private String mCurrentFileName;
	private ProgressBar mProgress;
	private ProgressBar mProgress2;
	
	private MmmSettingsManager mManager = null;

	/**
	 * Bytes of the current file reported so far; reset for each file and divided by mFileSize to
	 * place the per-file bar.
	 */
	private long mProgressSize = 0;
	private long mFileSize;
	private int mFileType;
	
	private LocalyticsSession localyticsSession;
	/**
	 * Number of files in the first list, bucketed into a range for the analytics event.
	 */
	private long localytics_transfer_no_of_files = 1;
	private long localytics_transfer_size = 0;
	private String localytics_transfer_dest;
	private String localytics_transfer_ori;
	private long localytics_transfer_start;
	private long localytics_transfer_end;
	private boolean localytics_is_transfer = false;

	/**
	 * Takes the caller's dialog so it is closed when the upload finishes or is cancelled;
	 * otherwise it does the same work as the other constructor. uploadList must not be null, since
	 * its size is read at the end.
	 */
	public CloudUploadAsyncTask(Dialog dlg, Context context, int memoryType, int m_FileType, List<MetadataEntity> uploadList, String origin) {
		Log.e(TAG, "origin = " + origin);
		localytics_transfer_ori = origin;
		mCallerDialog = dlg;
		mContext = context;
		mMemoryType = memoryType;
		mFileType = m_FileType;
		mCloudManager = CloudManagerFactory.getCloudManager(memoryType);
		 mUploadCadidates = uploadList;
		mCloudManager.setProcessCancel(false);

		mManager = MmmSettingsManager.getInstance();
		mUploadFailCadidates = new ArrayList<MetadataEntity>();

		// The dialog is built here but only shown in onPreExecute, after the counters and bars are
		// set.
		mUploadingDialog = new Dialog(mContext);

		mUploadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUploadingDialog.setContentView(R.layout.cloud_scan_progress2);

		ImageView cloudIcon = (ImageView) mUploadingDialog.findViewById(R.id.ic_cloud);
		cloudIcon.setImageBitmap(Utils.getCloudIcon(mContext, mMemoryType));

		TextView cloudName = (TextView) mUploadingDialog.findViewById(R.id.cloud_name);
		cloudName.setText(Utils.getCloudName(mContext, mMemoryType));

		mDisplayMsg = (TextView) mUploadingDialog.findViewById(R.id.message);
		mProgress =  (ProgressBar) mUploadingDialog.findViewById(R.id.scan_progress);
		mDisplayMsg2 = (TextView) mUploadingDialog.findViewById(R.id.message2);
		mProgress2 =  (ProgressBar) mUploadingDialog.findViewById(R.id.scan_progress2);
		
		// The session opened here is closed in closeClose, on both normal and cancelled endings.
		localyticsSession = new LocalyticsSession(mContext);
		localyticsSession.open();
		localyticsSession.upload();	
		
		localytics_transfer_no_of_files = uploadList.size();
		
	}

	/**
	 * Same setup as the constructor above, but with no caller dialog to dismiss at the end.
	 */
	public CloudUploadAsyncTask(Context context, int memoryType, int m_FileType, List<MetadataEntity> uploadList, String origin) {
		Log.e(TAG, "origin = " + origin);
		localytics_transfer_ori = origin;
		mCallerDialog = null;
		mContext = context;
		mMemoryType = memoryType;
		mFileType = m_FileType;
		mCloudManager = CloudManagerFactory.getCloudManager(memoryType);
		 mUploadCadidates = uploadList;
		mCloudManager.setProcessCancel(false);

		mManager = MmmSettingsManager.getInstance();
		mUploadFailCadidates = new ArrayList<MetadataEntity>();

		mUploadingDialog = new Dialog(mContext);

		mUploadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUploadingDialog.setContentView(R.layout.cloud_scan_progress2);

		ImageView cloudIcon = (ImageView) mUploadingDialog.findViewById(R.id.ic_cloud);
		cloudIcon.setImageBitmap(Utils.getCloudIcon(mContext, mMemoryType));

		TextView cloudName = (TextView) mUploadingDialog.findViewById(R.id.cloud_name);
		cloudName.setText(Utils.getCloudName(mContext, mMemoryType));

		mDisplayMsg = (TextView) mUploadingDialog.findViewById(R.id.message);
		mProgress =  (ProgressBar) mUploadingDialog.findViewById(R.id.scan_progress);
		mDisplayMsg2 = (TextView) mUploadingDialog.findViewById(R.id.message2);
		mProgress2 =  (ProgressBar) mUploadingDialog.findViewById(R.id.scan_progress2);
		
		localyticsSession = new LocalyticsSession(mContext);
		localyticsSession.open();
		localyticsSession.upload();	
		
		localytics_transfer_no_of_files = uploadList.size();
	}
	
	/**
	 * Sends one "Files Transferred" event built from the bucketed file count, the destination
	 * label, the origin, the total size and the elapsed time. Any exception is only logged, so
	 * analytics failures never reach the caller.
	 */
	public void tagTransferLocalyticsEvent() {
		Log.e(TAG, "tagTransferLocalyticsEvent");
		try {
		localytics_transfer_end = System.currentTimeMillis();
		String l_fileType = "NA";
		switch(mFileType){
		  case 0:
			  l_fileType = "Music";
			  break;
		  case 1:
			  l_fileType = "Photos";
			  break;
		  case 2:
			  l_fileType = "Videos";
			  break;
		  case 3:
			  l_fileType = "Documents";
			  break;
		  case 4:
			  l_fileType = "Apps";
			  break;
		  case 5:
			  l_fileType = "Other Files";
			  break;	  
		}
		
		
		// Elapsed whole seconds between onPreExecute and now; for example, 95,400 ms gives 95,
		// which lands in "061 to 120".
		long transfer_s = (localytics_transfer_end - localytics_transfer_start) / 1000 ;
		
		final Map<String, String> values = new HashMap<String, String>();
		values.put("# of Files", createRangeString((int)localytics_transfer_no_of_files));
		values.put("File Destination", getMemType());
		values.put("File Origin", localytics_transfer_ori);
		// Integer division by 1,048,576 drops the fraction, so 5,500,000 bytes reports as 5,
		// padded to "00005".
		values.put("File Size - Overall (MB) (raw)", appendZerosMB(""+ (localytics_transfer_size/(1024*1024))));
		values.put("File Type", l_fileType);
		values.put("Time to Transfer (seconds)", createRangeStringForTime((int) transfer_s));

		localyticsSession.tagEvent("Files Transferred",values);
		Log.e(TAG, "NO_OF_FILES = " + createRangeString((int)localytics_transfer_no_of_files));
		Log.e(TAG, "FILE_DESTINATION = " + getMemType());
		Log.e(TAG, "FILE_ORIGIN = " + localytics_transfer_ori);
		Log.e(TAG, "FILE_SIZE_OVERALL_MB_RAW = " + appendZerosMB(""+ (localytics_transfer_size/(1024*1024))));
		Log.e(TAG, "FILE_TYPE = " + l_fileType);
		Log.e(TAG, "TIME_TO_TRANSFER_SECONDS = " + transfer_s);
		
		// Clears the running size so a later event does not add to this one.
		localytics_transfer_size = 0;
		localytics_is_transfer = false;
		}catch(Exception e){
			Log.e(TAG, "tagTransferLocalyticsEvent error");
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Maps the memory type to the destination label for analytics; codes not listed return an
	 * empty string.
	 */
	private String getMemType(){
		String localytics_memtype = "";
		
		 if(mMemoryType == 1){
      			localytics_memtype = "Memory Card";
      		} else if (mMemoryType == 0){
      			localytics_memtype = "Internal";
      		} else if (mMemoryType == 2){
      			localytics_memtype = "Dropbox";
      		} else if (mMemoryType == 3){
      			localytics_memtype = "Box";
      		} else if (mMemoryType == 4){
      			localytics_memtype = "Google Drive";
      		} else if (mMemoryType == 5){
      			localytics_memtype = "Picasa";
      		} else if (mMemoryType == 6){
      			localytics_memtype = "SygarSync";
      		} else if (mMemoryType == 8){
      			localytics_memtype = "Facebook";
      		} else if (mMemoryType == 7){
      			localytics_memtype = "SkyDrive";
      		} else if (mMemoryType == 9){
      			localytics_memtype = "Amazon";
      		} else 	if (mMemoryType == 10){
      			localytics_memtype = "UbuntuOne";
      		} else if (mMemoryType == 14){
      			localytics_memtype = "Dual Drive";
      		}
		return localytics_memtype;
	}
	
	/**
	 * Left-pads a number string with zeros to five characters, e.g. "42" becomes "00042"; strings
	 * of five or more characters are returned unchanged.
	 */
	private String appendZerosMB(String size){
		if(size.length() == 0)
			size = "00000";
		else if(size.length() == 1)
			size = "0000" + size;
		else if(size.length() == 2)
			size = "000" + size;
		else if(size.length() == 3)
			size = "00" + size;
		else if(size.length() == 4)
			size = "0" + size;
		return size;
	}
	

	
	/**
	 * Buckets a duration in seconds into a fixed label, e.g. 75 gives "061 to 120" and 700 gives
	 * "601+"; a negative input matches no branch and keeps "000".
	 */
	private String createRangeStringForTime(long input){
		String output = "000";
		if(input == 0){
        	output = "000";
        } else if(input >=1 && input <= 5){
        	output = "001 to 005";
        } else if(input >=6 && input <= 10){
        	output = "006 to 010";
        }  else if(input >=11 && input <= 14){
        	output = "011 to 014";
        } else if(input >=15 && input <= 20){
        	output = "015 to 020";
        } else if(input >=21 && input <= 40){
        	output = "021 to 040";
        } else if(input >=41 && input <= 60){
        	output = "041 to 060";
        } else if(input >=61 && input <= 120){
        	output = "061 to 120";
        } else if(input >=121 && input <= 180){
        	output = "121 to 180";
        } else if(input >=181 && input <= 240){
        	output = "181 to 240";
        } else if(input >=241 && input <= 300){
        	output = "240 to 300";
        } else if(input >=301 && input <= 360){
        	output = "300 to 360";
        } else if(input >=361 && input <= 420){
        	output = "360 to 420";
        } else if(input >=421 && input <= 480){
        	output = "421 to 480";
        } else if(input >=481 && input <= 540){
        	output = "481 to 540";
        } else if(input >=541 && input <= 600){
        	output = "541 to 600";
        }  else if(input > 600){
        	output = "601+";
        } 
		
		return output;
	}
	
	/**
	 * Buckets a file count: 0 to 5 get their own three-digit label, larger counts get ranges, e.g.
	 * 37 gives "021 to 040" and 150 gives "100+".
	 */
	private String createRangeString(int input){
		String output = "000";
		if(input == 0){
        	output = "000";
        } else if(input == 1){
        	output = "001";
        } else if(input == 2){
        	output = "002";
        }  else if(input == 3){
        	output = "003";
        } else if(input == 4){
        	output = "004";
        } else if(input == 5){
        	output = "005";
        } else if(input >=6 && input <= 10){
        	output = "006 to 010";
        } else if(input >=11 && input <= 14){
        	output = "011 to 014";
        } else if(input >=15 && input <= 20){
        	output = "015 to 020";
        } else if(input >=21 && input <= 40){
        	output = "021 to 040";
        } else if(input >=41 && input <= 60){
        	output = "041 to 060";
        } else if(input >=61 && input <= 80){
        	output = "061 to 080";
        } else if(input >=81 && input <= 100){
        	output = "081 to 100";
        } else if(input > 100){
        	output = "100+";
        }
		
		return output;
	}
	

	/**
	 * Runs on the UI thread before the upload. It records the start time, holds a partial wake
	 * lock and a Wi-Fi lock so the CPU and Wi-Fi stay on during the upload, and prepares and shows
	 * the dialog. Any exception posts -1, which the handler shows as a generic failure toast.
	 */
	@Override
	protected void onPreExecute() {
		try {
			localytics_transfer_start = System.currentTimeMillis();
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			if (pm != null) {
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				if (mWakeLock != null)
					mWakeLock.acquire();
			}
			WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
				if (mWifiLock != null)
					mWifiLock.acquire();
			}
			
			mSuccessCount = 0;
			// Starts at 1 so the label reads "1 of n" while the first file uploads.
			mProgressCount = 1;
			String msg = String.format(mContext.getString(R.string.uploading), mProgressCount, mUploadCadidates.size());
			mDisplayMsg2.setText(msg);
			
			initailizeProgress();

			// Cancelling the dialog with the back key sets the manager's cancel flag and cancels
			// the task.
			mUploadingDialog.setCancelable(true);
			mUploadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancelDownload();
				}
			});

			// The context is cast to Activity, so a context that is not an Activity throws here
			// and ends up in the catch below.
			if (mContext != null && !((Activity)mContext).isFinishing())
				mUploadingDialog.show();
		} catch (Exception e) {
			mHandler.sendEmptyMessage(-1);
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Re-authenticates, then uploads in passes until no retry is requested. It returns -99 on
	 * cancel, one of the stop codes on a fatal error, -14 when authentication fails, or the last
	 * file's code otherwise.
	 */
	@Override
	protected Integer doInBackground(Void... arg0) {
		Integer nRet = -1;
		try {	
			// Only a return of 1 counts as authenticated; anything else ends with -14, which the
			// handler shows as logged out.
			if (mCloudManager.renewAuthenticate(mContext, false) == 1) {
				MetadataEntity result = null;
				do {
					List<MetadataEntity> failCadidates = new ArrayList<MetadataEntity>();
					if (mUploadCadidates != null) {
						for (Iterator<MetadataEntity> iter = mUploadCadidates.iterator(); iter.hasNext();) {
							// Checked before each file, so a cancel takes effect between files;
							// the manager's own cancel flag covers the file in progress.
							if (isCancelled()) {
								nRet = -99; // User cancelled the job.
								return nRet;
							}
							MetadataEntity localEntity = iter.next();
							
							File file = new File(localEntity.getLocalFilePath());
							mCurrentFileName = localEntity.getFileName();
							mFileSize = file.length();
							
							// Posted before the upload so the handler shows the new file name and
							// resets the per-file bar before byte messages arrive.
							mHandler.sendEmptyMessage(MSG_SET_PRGTXT);
							
							localytics_transfer_size += mFileSize;
							
							// The handler is passed in so the manager can post byte-progress
							// messages that move the per-file bar.
							result = mCloudManager.uploadToCloud(localEntity, mContext, mHandler);
							nRet = result.getReturnCode();
							Log.i(TAG, "nRet = " + nRet);
							// A break here ends the pass. The files after it are neither uploaded
							// nor added to the retry list.
							if (nRet == -99 || nRet == -995 || nRet == -14
									|| nRet == -400 || nRet == -600) {
								// Cancelled, or an error that stops the whole batch.
								break;
							} else if (nRet == -16) {
								// Stops the batch on every cloud except SkyDrive, where the file is skipped.
								if (mMemoryType != 7)
									break;
							} else if (nRet < 1) {
								// Codes below 1 that do not stop the batch mark the file for the
								// retry list, e.g. -3 for a file over the size limit.
								failCadidates.add(result);
							}
							
							// The bar step and the result code are posted for every file that does
							// not break the loop, including the skipped -16 case, which the
							// handler shows with its generic failure toast.
							mHandler.sendEmptyMessage(MSG_INC_PRGBAR);
							mHandler.sendEmptyMessage(nRet);
						}
					}

					if (nRet == -99) // User cancelled the job.
						return nRet;
					
					// Fatal codes are posted once here, with the service's description when there
					// is one, so the -400 toast can show the server's text.
					if (nRet == -995 || nRet == -14
							|| nRet == -400 || nRet == -600) {
						Message msg = Message.obtain();
						msg.what = nRet;
						if (result != null && result.getDescription() != null) {
							msg.obj = result.getDescription();
						}
						mHandler.sendMessage(msg);
						return nRet;
					}

					// A pass that ends on a -16 break also reaches this point, so the failures
					// gathered before it can still be offered for retry.
					mUploadFailCadidates = failCadidates;
					mRetry = false;
					// With failures, the UI thread shows the result dialog and this thread waits,
					// polling every 100 ms, until a button or the handler clears mDisplayRetry.
					if (mUploadFailCadidates != null && mUploadFailCadidates.size() > 0) {
						mUploadCadidates = mUploadFailCadidates;
						mDisplayRetry = true;
						mHandler.sendEmptyMessage(MSG_COMPLETE);
						// Wait until the user answers the retry dialog.
						while (mDisplayRetry) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								// cancel(true) interrupts this thread, so an interrupted sleep is
								// treated as a user cancel.
								nRet = -99; // User cancelled the job.
								return nRet;
							}
						}
						// The result dialog is dismissed from this thread once the user's answer
						// has been seen.
						if(mInfoDialog != null)
							mInfoDialog.dismiss();
					}
				} while (mRetry);
			} else {
				nRet = -14;
				mHandler.sendEmptyMessage(nRet);
			}
		} catch (Exception e) {
			// Unexpected exceptions are reported as -1 and the method returns the code held at
			// that point.
			mHandler.sendEmptyMessage(-1);
			Log.e(TAG, e.getMessage(), e);
		}
		return nRet;
	}

	/**
	 * Runs only when the task was not cancelled: it shows the success count, sends the analytics
	 * event and releases everything.
	 */
	@Override
	protected void onPostExecute(Integer postResult) {
		if (mSuccessCount > 0)
			Utils.showToastLong(mContext, String.format(mContext.getString(R.string.inform_cloud_ok_upload), mSuccessCount));
		
		tagTransferLocalyticsEvent();
		closeClose();
	}

	/**
	 * Sets the manager's cancel flag first so an upload in progress can stop, then cancels the
	 * task with interruption.
	 */
	protected void cancelDownload() {
		mCloudManager.setProcessCancel(true);
		cancel(true);
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel, so no analytics event is sent
	 * for a cancelled upload.
	 */
	@Override
	protected void onCancelled() {
		mCloudManager.setProcessCancel(true);
		closeClose();
		super.onCancelled();
	}

	/**
	 * Shared cleanup for both endings: releases the locks taken in onPreExecute, dismisses both
	 * dialogs and closes the analytics session.
	 */
	private void closeClose() {
		if (mWakeLock != null)
			mWakeLock.release();
		if (mWifiLock != null)
			mWifiLock.release();

		if (mUploadingDialog != null && mUploadingDialog.isShowing())
			mUploadingDialog.dismiss();
		
		if (mCallerDialog != null)
			mCallerDialog.dismiss();

		if (localyticsSession != null)
			localyticsSession.close();
	}

	/**
	 * Resets both bars. The per-file bar is determinate only when the manager can report bytes,
	 * and the overall bar's maximum is the current list size, so on a retry it matches the number
	 * of failed files.
	 */
	private void initailizeProgress() {
		mProgressSize = 0;
		if (mCloudManager.getUploadProgressBySizeSupported()) {
			mProgress.setIndeterminate(false);
			mProgress.setMax(MAX_PROGRESS_COUNT);
			mProgress.setProgress(0);
		} else {
			mProgress.setIndeterminate(true);
		}

		mProgress2.setMax(mUploadCadidates.size());
		mProgress2.setProgress(0);
	}

	/**
	 * "Retry" button: the bars are reset before the wait flag is cleared, because the background
	 * thread starts the next pass as soon as the flag drops.
	 */
	protected View.OnClickListener mContinueListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			initailizeProgress();
			mRetry = true;
			mDisplayRetry =false;
		}
	};

	/**
	 * "OK" button: ends the wait with mRetry false, so the do-while loop exits.
	 */
	protected View.OnClickListener mCancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			mRetry = false;
			mDisplayRetry =false;
		}
	};

	/**
	 * Message codes share msg.what with the upload return codes passed straight to the handler, so
	 * a return code equal to one of these values takes that branch.
	 */
	private final static int MSG_INC_PRGBAR = 4;
	private final static int MSG_COMPLETE = 1000;
	private final static int MSG_SET_PRGTXT = 0;
	private final static int MSG_UPLOAD_BYTES = 0x79;
	private final static int MSG_DOWNLOAD_BYTES = 0x7a;

	/**
	 * Resolution of the per-file bar; progress is scaled to 0..1000 of the file size.
	 */
	private final static int MAX_PROGRESS_COUNT = 1000;

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the task, which is where all the view updates here happen.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After the last of n files the count becomes n + 1: the bar shows n done and the
			// label stays at "n of n".
			case MSG_INC_PRGBAR:
				mProgressCount++;
				mProgress2.setProgress(mProgressCount - 1);
				if (mProgressCount <= mUploadCadidates.size()) {
					String str = String.format(mContext.getString(R.string.uploading), mProgressCount, mUploadCadidates.size());
					mDisplayMsg2.setText(str);
				}
				break;

			case MSG_SET_PRGTXT:
				if (mDisplayMsg != null) {
					mDisplayMsg.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					mDisplayMsg.setSingleLine();
					mDisplayMsg.setSelected(true);
					mDisplayMsg.setHorizontalFadingEdgeEnabled(true);
					mDisplayMsg.setText(mCurrentFileName);
				}
				mProgress.setProgress(0);
				mProgressSize = 0;
				break;

			// Each success is recorded with ReportManager and counted for the toast and the result
			// dialog.
			case 1:
				// File uploaded successfully.
				ReportManager.getInstance().setFileUploadCount(mMemoryType,mFileType);
				if (++mSuccessCount < mUploadCadidates.size()) {
				}
				break;

			case 3:
				break;

			case -8:
			case -6:
				Utils.showToastLong(mContext, mContext.getString(R.string.inform_unsupported_type));
				break;
			case -7:
				Utils.showToastLong(mContext, mContext.getString(R.string.inform_picasa_exceed_limit_count));
				break;
			case -996:
				Utils.showToastLong(mContext, mContext.getString(R.string.inform_cloud_no_user_metadata));
				break;
			case -995:
				Utils.showToastLong(mContext, mContext.getString(R.string.inform_picasa_limit_upload));
				break;
			case -3:
				// When the manager states a per-file limit, the toast shows it formatted, e.g. "10
				// MB"; without one a generic size-limit message is used.
				long maxSizePerFile = mCloudManager.getMaxUploadSizeAFile();
				String errorMsg = null;
				if (maxSizePerFile > 0) {
					errorMsg = String.format(
							mContext.getString(R.string.inform_boxnet_limit_upload),
							Formatter.formatFileSize(mContext, maxSizePerFile));
				} else {
					errorMsg = mContext.getString(R.string.inform_gdocs_limit_upload);
				}
				Utils.showToastLong(mContext, errorMsg);
				break;
			case -4:
				Utils.showToastLong(mContext, mContext.getString(R.string.inform_gdocs_limit_upload));
				break;

			// arg1 holds the bytes sent since the last message; e.g. 250,000 of a 1,000,000-byte
			// file sets the bar to 250 of 1000. The mFileSize check avoids dividing by zero for
			// empty files.
			case MSG_UPLOAD_BYTES:
				if (mUploadingDialog == null) return;
					Log.e("rowan", "MSG_UPLOAD_BYTES msg.arg1 = " + msg.arg1);
					mProgressSize += msg.arg1;
					if (mFileSize > 0){
						mProgress.setProgress((int) (mProgressSize * MAX_PROGRESS_COUNT / mFileSize));
					}
				break;

			case MSG_DOWNLOAD_BYTES:
				if (mUploadingDialog == null) return;
				Log.e("rowan", "MSG_DOWNLOAD_BYTES msg.arg1 = " + msg.arg1);
					mProgressSize += msg.arg1;
					if (mFileSize > 0){
						mProgress.setProgress((int) (mProgressSize * MAX_PROGRESS_COUNT / mFileSize));
					}
				break;

			case -999:
				Utils.displayNetworkError(mContext);
				break;
			case -400:
				String errorString = null;
				if (msg.obj != null) {
					errorString = (String) msg.obj;
				} else {
					errorString = mContext.getString(R.string.inform_cloud_fail_upload);
				}
				
				Utils.showToastLong(mContext, errorString);
				break;
			case -600:
				Utils.showToastLong(mContext, mContext.getString(R.string.inform_cloud_throttled));
				break;
			case -14:
				Utils.showToastLong(mContext, mContext.getString(R.string.inform_cloud_logged_out));
				break;
			// Shows the pass summary with retry and OK buttons, then resets the counters and the
			// overall bar for a possible next pass.
			case MSG_COMPLETE:
				String display = String.format(mContext.getString(R.string.uploadresult), mSuccessCount, mUploadFailCadidates.size());
				if (mContext != null && !((Activity)mContext).isFinishing()) {
					String okTitle = mContext.getString(R.string.uploadretry);
					String cancelTitle = mContext.getString(R.string.ok);
					mInfoDialog = new DialogWarning(mContext, Utils.getCloudName(mContext, mMemoryType), display, okTitle, mContinueListener, cancelTitle, mCancelListener);
					mInfoDialog.show();
					mSuccessCount = 0;
					mProgressCount = 1;
					mProgress2.setProgress(mProgressCount - 1);
					String str = String.format(mContext.getString(R.string.uploading), mProgressCount, mUploadCadidates.size());
					mDisplayMsg2.setText(str);
				} else {
					// If the activity is finishing, no dialog can be shown, so the background
					// thread is released with mRetry still false and the task ends.
					mDisplayRetry = false;
				}
				break;
			// Any code without its own case, including -1, gets the generic upload-failure toast.
			default:
				Log.e("rowan", "inform_cloud_fail_upload msg.what = " + msg.what);
				Utils.showToastLong(mContext, mContext.getString(R.string.inform_cloud_fail_upload));
				break;
			}
		}
	};
}
