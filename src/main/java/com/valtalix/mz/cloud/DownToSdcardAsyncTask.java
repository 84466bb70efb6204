/*
 * Downloads a list of cloud entries to the memory card, an OTG drive or internal storage on a
 * background thread, showing progress and a duplicate-file prompt in dialogs. The constructor
 * builds both dialogs and picks the cloud manager; onPreExecute takes wake and Wi-Fi locks and
 * shows the progress dialog; doInBackground resolves each entry's local path, fetches it and posts
 * integer codes to mHandler, which updates the views on the main thread. The worker and UI threads
 * share mCheckOverwrite, mFileSize, mCurrentFileName and the counters. onPostExecute or
 * onCancelled ends in closeDialog, which releases the locks and closes the analytics session.
 */
package com.valtalix.mz.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.otg.OnTheGo;
import com.valtalix.mz.otg.OtgManager;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The result type is Integer, but doInBackground returns null; outcomes reach the UI only through
 * mHandler messages.
 */
public class DownToSdcardAsyncTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = DownToSdcardAsyncTask.class.getSimpleName();

    /**
     * Must be an Activity: the handler, onPreExecute and the duplicate wait cast it to Activity to
     * check isFinishing.
     */
    Context mContext;
    private MediaScanner mMediaScanner;
    /**
     * Entries fetched in order on the worker thread; its size also sets the file-count bar maximum
     * and the "n of total" text.
     */
    private List<MetadataEntity> mDownloadCadidates = null;
    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;
    /**
     * Incremented only by message 1 in mHandler, so it counts posted codes of exactly 1;
     * onPostExecute shows it in the final toast.
     */
    private int mSuccessCount;

    private ProgressBar mProgress;
    private ProgressBar mProgress2;
    /**
     * Bytes received for the current file, summed from the arg1 of message 122 and reset to 0 by
     * message 0.
     */
    private long mProgressSize;
    /**
     * Size of the current entry, written by the worker before it posts 0 and read by the handler
     * to scale byte progress; 0 or less makes the bar indeterminate.
     */
    private long mFileSize;
    /**
     * One-based index of the file being shown; starts at 1 in onPreExecute and advances on
     * messages 1 and 1001.
     */
    private int mProgressCount;
    private Dialog mDownloadingDialog;
    private Dialog mDuplicateDialog;
    private TextView mDisplayMsg;
    private TextView mDisplayMsg2;
    private String mCurrentFileName;
    /**
     * Duplicate answer: 0 waiting, 1 fetch again, 2 skip, 3 fetch again with copy item 3, 4
     * cancel. Volatile because the UI thread writes it while the worker polls it.
     */
    private volatile int mCheckOverwrite;
    /**
     * When true, later duplicates reuse the last mCheckOverwrite without showing the dialog again.
     */
    private boolean mDoThisForAll;
    /**
     * Destination selector: 0 memory card, 1 OTG drive, 2 internal; any other value fetches
     * without setting a local path here.
     */
    private int mtoWhere;
    /**
     * Source code that selects the cloud manager, the dialog icon and name, and the origin label
     * in getMemType.
     */
    private int mMemoryType;

	private LocalyticsSession localyticsSession;
	/**
	 * The constructor overwrites this start value with the list size.
	 */
	private  long localytics_transfer_no_of_files=1;
	/**
	 * Sum of entry sizes in bytes, added before the entry's space and path checks, so skipped or
	 * failed entries count too.
	 */
	private long localytics_transfer_size=0;
	private boolean localytics_is_transfer=false;
	private long localytics_transfer_start;
	private long localytics_transfer_end;
	private String localytics_transfer_dest;
	private String localytics_transfer_ori;
    ICloudManager mCloudManager;
	private int mFileType;	

    /**
     * mHandler is created during construction and binds to this thread's Looper, so the task must
     * be built on the UI thread for its messages to reach the views. toWhere values other than 0
     * to 2 leave the destination label null.
     */
    public DownToSdcardAsyncTask(Context context, int memoryType, int fileType, List<MetadataEntity> downloadList, int toWhere) {
        Log.e(TAG, "DownToInternalAsyncTask = " + memoryType);
		if(toWhere==0)
		{
			localytics_transfer_dest="Memory Card";
		}
		else if(toWhere==1)
		{
			localytics_transfer_dest="Dual Drive";
		}
		else if(toWhere==2)
		{
			localytics_transfer_dest="Internal";
		}
		mContext = context;
        mMemoryType = memoryType;
		mFileType=fileType;
		mCloudManager = CloudManagerFactory.getCloudManager(memoryType);
        mDownloadCadidates = downloadList;
        mtoWhere = toWhere;
        // Clears the cancel flag that cancelDownload and onCancelled set, so a stale flag does not
        // stop this run.
        mCloudManager.setProcessCancel(false);
		
        mDownloadingDialog = new Dialog(mContext);
        mDownloadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDownloadingDialog.setContentView(R.layout.cloud_scan_progress2);
        
        ImageView cloudIcon = (ImageView) mDownloadingDialog.findViewById(R.id.ic_cloud);
        cloudIcon.setImageBitmap(Utils.getCloudIcon(mContext, mMemoryType));
        
        TextView cloudName = (TextView) mDownloadingDialog.findViewById(R.id.cloud_name);
        cloudName.setText(Utils.getCloudName(mContext, mMemoryType));
        
        mDisplayMsg = (TextView) mDownloadingDialog.findViewById(R.id.message);
        // Marquee scrolling runs only on a single-line view that is selected, hence the next two
        // calls.
        mDisplayMsg.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mDisplayMsg.setSingleLine();
        mDisplayMsg.setSelected(true);
        mDisplayMsg.setHorizontalFadingEdgeEnabled(true); 
        mProgress = (ProgressBar) mDownloadingDialog.findViewById(R.id.scan_progress);
        
        mDisplayMsg2 = (TextView) mDownloadingDialog.findViewById(R.id.message2);
        
        mProgress2 = (ProgressBar) mDownloadingDialog.findViewById(R.id.scan_progress2);
        
        // Back or an outside touch cancels the whole task through cancelDownload, not just the
        // current file.
        mDownloadingDialog.setCancelable(true);
        mDownloadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancelDownload();
			}
		});
        
        mDoThisForAll = false; 
        // Each button of the duplicate dialog writes one mCheckOverwrite code and dismisses the
        // dialog; the non-zero code releases the worker's wait loop.
        mDuplicateDialog = new Dialog(mContext);
        mDuplicateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDuplicateDialog.setContentView(R.layout.duplication);
        mDuplicateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the prompt counts as code 4, which the worker turns into -99 and ends
				// the loop.
				mCheckOverwrite = 4;
		        if(mDuplicateDialog != null && mDuplicateDialog.isShowing())
		        {
		            mDuplicateDialog.dismiss();
		        }
			}
		});
        
        TextView copynreplace = (TextView) mDuplicateDialog.findViewById(R.id.cloud_copynreplace);
        copynreplace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCheckOverwrite = 1;
		        if(mDuplicateDialog != null && mDuplicateDialog.isShowing())
		        {
		            mDuplicateDialog.dismiss();
		        }
			}
		});
		
		TextView dontcopy = (TextView) mDuplicateDialog.findViewById(R.id.cloud_dontcopy);
        dontcopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCheckOverwrite = 2;
		        if(mDuplicateDialog != null && mDuplicateDialog.isShowing())
		        {
		            mDuplicateDialog.dismiss();
		        }
			}
		});
		
		TextView copynkeep = (TextView) mDuplicateDialog.findViewById(R.id.cloud_copynkeep);
        copynkeep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCheckOverwrite = 3;
		        if(mDuplicateDialog != null && mDuplicateDialog.isShowing())
		        {
		            mDuplicateDialog.dismiss();
		        }
			}
		});

		// The checkbox is read by the worker at the next duplicate, so it makes the current answer
		// apply to all later ones.
		CheckBox dothisforall = (CheckBox) mDuplicateDialog.findViewById(R.id.check_dothisforall);
        dothisforall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mDoThisForAll = isChecked;
			}
		});

		// The session opened here is closed and uploaded in closeDialog at the end of the run.
		localyticsSession = new LocalyticsSession(mContext);  // context comes from the Activity
		
		localyticsSession.open();  // open the session
		localyticsSession.upload(); // upload any data
	    localytics_transfer_no_of_files=downloadList.size();
    }

	/**
	 * Builds one "Files Transferred" event from the counters gathered during the run. Time is
	 * whole seconds by integer division, e.g. start and end 12,900 ms apart give 12 and the range
	 * "011 to 014"; size is whole MB, e.g. 3,500,000 bytes gives 3 and "00003". An exception is
	 * logged and skips the counter reset.
	 */
	public void tagTransferLocalyticsEvent() {
		Log.e(TAG, "tagTransferLocalyticsEvent");
		try{
			localytics_transfer_end =System.currentTimeMillis();
	      	String l_fileType="NA";
			// Codes outside 0 to 5 keep "NA".
			switch(mFileType)
			{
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
				default:
					break;
			}
			long transfer_s = (localytics_transfer_end -localytics_transfer_start)/1000;
				   
			Map<String, String> values = new HashMap<String, String>();
			values.put("# of Files", createRangeString((int) localytics_transfer_no_of_files));
			values.put("File Destination", localytics_transfer_dest);
			values.put("File Origin", getMemType());
			values.put("File Size - Overall (MB) (raw)", appendZerosMB((localytics_transfer_size/(1024*1024))+""));
			values.put("File Type", l_fileType);
			values.put("Time to Transfer (seconds)", createRangeStringForTime((int) transfer_s));
	        localyticsSession.tagEvent("Files Transferred", values);
		
		Log.e(TAG, "NO_OF_FILES = "+createRangeString((int) localytics_transfer_no_of_files)); 
		Log.e(TAG, "FILE_DESTINATION = "+localytics_transfer_dest);
		Log.e(TAG, "FILE_ORIGIN = "+ getMemType());
		Log.e(TAG, "FILE_SIZE_OVERALL_MB_RAW = "+appendZerosMB((localytics_transfer_size/(1024*1024))+"")); 	
		Log.e(TAG, "FILE_TYPE = "+ l_fileType);
		Log.e(TAG, "TIME_TO_TRANSFER_SECONDS = "+ transfer_s);
		
		localytics_transfer_size =0;
		localytics_is_transfer = false;
		}catch(Exception e){ Log.e(TAG, "tagTransferLocalyticsEvent error"); Log.e(TAG, e.toString()); e.printStackTrace();}
	}
	/**
	 * Maps mMemoryType to the origin label; codes 11 to 13, above 14 or negative give an empty
	 * string.
	 */
	private String getMemType()
	{
		String localytics_memtype="";
		if (mMemoryType == 1) {
			localytics_memtype="Memory Card";
		}
		else if(mMemoryType == 0)
		{
			localytics_memtype="Internal";
		}
		else if (mMemoryType == 2) {
			localytics_memtype="Dropbox";
			
		}
		else if (mMemoryType == 3) {
			localytics_memtype="Box";
			
		}
		else if (mMemoryType == 4) {
			localytics_memtype="Google Drive";
			}
		else if (mMemoryType == 5) {
			localytics_memtype="Picasa";
			}
		else if (mMemoryType == 6) {
			localytics_memtype="SygarSync";
			}
		else if (mMemoryType == 8) {
			localytics_memtype="Facebook";
		    }
		else if (mMemoryType == 7) {
			localytics_memtype="SkyDrive";
		}
		else if (mMemoryType == 9) {
			localytics_memtype="Amazon";
			}
		else if (mMemoryType == 10) {
			localytics_memtype="UbuntuOne";
		}
		else if (mMemoryType == 14) {
			localytics_memtype="Dual Drive";
		}
		return localytics_memtype;
	}
	/**
	 * Left-pads a digit string to five characters, e.g. "123" becomes "00123"; strings of five or
	 * more characters come back unchanged.
	 */
	private String appendZerosMB(String size)
	{
		if(size.length()==0)
		{
			size="00000";
		}
		else if(size.length()==1)
		{
			size="0000"+size;
		}
		else if(size.length()==2)
		{
			size="000"+size;
		}
		else if(size.length()==3)
		{
			size="00"+size;
		}
		else if(size.length()==4)
		{
			size="0"+size;
		}
		
		return size;
	}
	/**
	 * Buckets a file count: 0 to 5 exactly, then ranges up to 100, then "100+", e.g. 12 gives "011
	 * to 014"; negative counts keep the default "000".
	 */
	private String createRangeString(int input)
	{
		String output = "000";
		
		if (input == 0)
		{
			output = "000";
		}
		else if (input == 1)
		{
			output = "001";
		}
		else if (input == 2)
		{
			output = "002";
		}
		else if (input == 3)
		{
			output = "003";
		}
		else if (input == 4)
		{
			output = "004";
		}
		else if (input == 5)
		{
			output = "005";
		}
		else if (input >= 6 && input <= 10)
		{
			output = "006 to 010";
		}
		else if (input >= 11 && input <= 14)
		{
			output = "011 to 014";
		}
		else if (input >= 15 && input <= 20)
		{
			output = "015 to 020";
		}
		else if (input >= 21 && input <= 40)
		{
			output = "021 to 040";
		}
		else if (input >= 41 && input <= 60)
		{
			output = "041 to 060";
		}
		else if (input >= 61 && input <= 80)
		{
			output = "061 to 080";
		}
		else if (input >= 81 && input <= 100)
		{
			output = "081 to 100";
		}
		else if (input > 100)
		{
			output = "100+";
		}
		return output;
	}
	/**
	 * Buckets a duration in seconds, with minute-wide steps past 60 and "601+" above 600, e.g. 130
	 * gives "121 to 180"; negative input keeps "000".
	 */
	private String createRangeStringForTime(long input)
	{
		String output = "000";
		
		if (input == 0)
		{
			output = "000";
		}
		else if (input >= 1 && input <= 5)
		{
			output = "001 to 005";
		}
		else if (input >= 6 && input <= 10)
		{
			output = "006 to 010";
		}
		else if (input >= 11 && input <= 14)
		{
			output = "011 to 014";
		}
		else if (input >= 15 && input <= 20)
		{
			output = "015 to 020";
		}
		else if (input >= 21 && input <= 40)
		{
			output = "021 to 040";
		}
		else if (input >= 41 && input <= 60)
		{
			output = "041 to 060";
		}
		else if (input >= 61 && input <= 120)
		{
			output = "061 to 120";
		}
		else if (input >= 121 && input <= 180)
		{
			output = "121 to 180";
		}
		else if (input >= 181 && input <= 240)
		{
			output = "181 to 240";
		}
		else if (input >= 241 && input <= 300)
		{
			output = "240 to 300";
		}
		else if (input >= 301 && input <= 360)
		{
			output = "300 to 360";
		}
		else if (input >= 361 && input <= 420)
		{
			output = "361 to 420";
		}
		else if (input >= 421 && input <= 480)
		{
			output = "421 to 480";
		}
		else if (input >= 481 && input <= 540)
		{
			output = "481 to 540";
		}
		else if (input >= 541 && input <= 600)
		{
			output = "541 to 600";
		}
		else if (input > 600)
		{
			output = "601+";
		}
		return output;
	}
	
    /**
     * Receives the worker's codes on the UI thread. Codes 0, 1, 1001, 1000 and 122 drive progress
     * and the duplicate prompt, 2 and 3 are silent, and the negative codes and any unlisted code
     * show a toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgString;
            switch (msg.what) {
            // Posted at the start of each entry: shows its name and resets byte progress.
            case 0:
            	if(mDisplayMsg != null)
            	{
            		mDisplayMsg.setText(mCurrentFileName);
            	}
        		
            	// An unknown or zero size cannot be scaled, so the bar spins instead.
            	if (mFileSize > 0) {
            		mProgress.setIndeterminate(false);
            		mProgress.setProgress(0);
				} else {
					mProgress.setIndeterminate(true);
				}
            	mProgressSize = 0L;
            	break;
            // A success counts and moves to the next file; the bar shows completed files, e.g.
            // after the 2nd of 5 succeeds the count is 3, the bar 2 and the text "3 of 5".
            case 1:
                mSuccessCount++;
                mProgressCount++;
                mProgress2.setProgress(mProgressCount-1);
                // After the last file the count passes the list size, so the text keeps its last
                // value.
                if (mProgressCount <= mDownloadCadidates.size()) {
	                msgString = String.format(mContext.getString(R.string.downloading), mProgressCount,
	                        mDownloadCadidates.size());
	            	if(mDisplayMsg2 != null)
	            	{
	            		mDisplayMsg2.setText(msgString);
	            	}
                }
                break;
            case 2:
                break;
            case 3:
                break;
            // Skipped while the Activity finishes; the worker's wait then ends through its own
            // isFinishing check.
            case 1000:
            	if (mContext != null && !((Activity) mContext).isFinishing()) {
					mDuplicateDialog.show();
				}
            	break;
            // Advances like code 1 but without counting a success; used for skipped,
            // declined-duplicate and failed entries.
            case 1001:
            	mProgressCount++;
            	mProgress2.setProgress(mProgressCount-1);
                if (mProgressCount <= mDownloadCadidates.size()) {
	                msgString = String.format(mContext.getString(R.string.downloading), mProgressCount,
	                        mDownloadCadidates.size());
	            	if(mDisplayMsg2 != null)
	            	{
	            		mDisplayMsg2.setText(msgString);
	            	}
                }
            	break;
            case -1:
                Utils.showToastLong(mContext, mContext.getString(R.string.inform_cloud_fail_download));
                break;
            case -12:
            	Utils.showToastLong(mContext, mContext.getString(R.string.inform_cloud_no_source));
                break;
            case -14:
            	Utils.showToastLong(mContext, mContext.getString(R.string.inform_cloud_logged_out));
                break;
            case -99:
            	Utils.showToastLong(mContext, mContext.getString(R.string.inform_cancelled_download));
                break;
            case -994:
            	Utils.showToastShort(mContext, mContext.getString(R.string.inform_picasa_limit_upload));
                break;
            case -997:
            	 Utils.showToastLong(mContext, mContext.getString(R.string.inform_no_sdcard));
                break;
            case -999:
            	Utils.displayNetworkError(mContext);
                break;
            // arg1 carries a chunk of bytes; the bar runs 0 to 1000, e.g. 250,000 of 1,000,000
            // bytes gives 250. The long product keeps large files from overflowing int.
            case 122:
            	if (mDownloadingDialog != null) {
					mProgressSize += msg.arg1;
					
					if (mFileSize > 0) {
						mProgress.setProgress((int) (mProgressSize * 1000 / mFileSize));
					}
				}
				break;
            // Any unlisted code, including return codes above 3, shows the generic failure toast.
            default:
            	Utils.showToastLong(mContext, mContext.getString(R.string.inform_cloud_fail_download));
            	break;
            }
        }
    };

    /**
     * Runs on the UI thread before the worker: takes a partial wake lock and a full Wi-Fi lock to
     * keep the CPU and Wi-Fi on during the transfer, resets counters and shows the progress
     * dialog. An exception posts -1, and the worker still runs afterwards.
     */
    @Override
    protected void onPreExecute() {
    	try{
    		localytics_transfer_start = System.currentTimeMillis();
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                if (mWakeLock != null) {
                    mWakeLock.acquire();
                }
            }
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
                if (mWifiLock != null) {
                    mWifiLock.acquire();
                }
            }
            mSuccessCount = 0;
            mProgressCount = 1;
            String msg = String.format(mContext.getString(R.string.downloading), mProgressCount,
                    mDownloadCadidates.size());
            	mDisplayMsg2.setText(msg);
                initailizeProgress();
                // The dialog is shown only while the Activity is alive, and the media scanner is
                // created only in that case.
                if (mContext != null && !((Activity) mContext).isFinishing()) {
	                mDownloadingDialog.show();
	                mMediaScanner = new MediaScanner(mContext);
    }
        } catch (Exception e) {
        	mHandler.sendEmptyMessage(-1);
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Re-authenticates once, then processes entries in order until the list ends, the task is
     * cancelled or a stop condition breaks the loop. result ends as the last entry's code but is
     * not returned; every outcome is posted to mHandler instead.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        int result = -1;
        boolean isNext = false;
        Log.e("siva", "DownloadToSdcard 1");
        
        try {
            // Any renew result other than 1 ends the task with -14 before any entry is touched.
            if (mCloudManager.renewAuthenticate(mContext, false) != 1) {
            	result = -14;
            	mHandler.sendEmptyMessage(result);
            	return result;
            }
            Log.e("siva", "DownloadToSdcard 2");
            if(mDownloadCadidates!= null)
            {
                Iterator<MetadataEntity> iter = mDownloadCadidates.iterator();
                
                // Each entry gets a destination path for mtoWhere 0 (memory card), 1 (OTG drive)
                // or 2 (internal) before it is fetched. A missing card or too little free space
                // stops the whole loop, not just the entry. For mtoWhere 1 with no OTG drive, the
                // loop stops the same way.
                outer: while (iter.hasNext() && !isCancelled()) {
                    MetadataEntity entity = iter.next();
                    mCurrentFileName = entity.getFileName();
                    mFileSize = entity.getFileSize();
                    // mFileSize and mCurrentFileName are written before this post so the handler
                    // reads this entry's values.
                    mHandler.sendEmptyMessage(0);
                    localytics_transfer_size += mFileSize;
                    if(mtoWhere==0){
                    String realSDCardPath = StoragePathConverter.getInstance()
                    		.getRealExternalStorageDirectoryPath();
	                    if(realSDCardPath == null || !StoragePathConverter.getInstance().isExistExternalStorage())
	                    {
	                    	mHandler.sendEmptyMessage(-997);
	                        isNext = false;
	                        break outer;
	                    }
	                    File availableStorage = new File(realSDCardPath);
	                    if (availableStorage != null) {
	                        long total = Utils.totalSpace(availableStorage);
	                        long used = Utils.usedSpace(availableStorage);
	                        // Free space is total minus used, e.g. 8 GB total and 7.5 GB used
	                        // leave 0.5 GB, so a 600 MB entry posts -994 and stops the loop.
	                        if (entity.getFileSize() > total - used) {
	                        	mHandler.sendEmptyMessage(-994);
	                            isNext = false;
	                            break outer;
	                        }
	                    }
	                    // From KitKat on, the path is built under the app-specific folder on the
	                    // card rather than the card root.
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	                    	String appSpecificFolder = StoragePathConverter.getInstance().getAppSpecificDirectorySDPath();
	                    	StringBuffer localPath = new StringBuffer();
	                        String downloadFolder = mCloudManager.getOtgDownloadFolder();
	                        // A null download folder falls back to "MemoryZone"; each destination
	                        // branch applies the same rule.
	                        if (downloadFolder == null) {
	                            downloadFolder = "MemoryZone";
	                        }
	                        localPath.append(appSpecificFolder).append(File.separator)
	                                .append(downloadFolder).append(File.separator)
	                                .append(entity.getFileName());
	                        String localFilePath = localPath.toString();
	                        // Rejects names that resolve outside the download folder, such as ones
	                        // with ".." segments; only this entry is skipped.
	                        if (!isInsideFolder(appSpecificFolder + File.separator + downloadFolder, localFilePath)) {
	                            skipEntry();
	                            continue outer;
	                        }
	                        entity.setLocalFilePath(localFilePath);
	                    } else {
	                    	StringBuffer localPath = new StringBuffer();
	                        String downloadFolder = mCloudManager.getOtgDownloadFolder();
	                        if (downloadFolder == null) {
	                            downloadFolder = "MemoryZone";
	                        }
	                        localPath.append(realSDCardPath).append(File.separator)
	                                .append(downloadFolder).append(File.separator)
	                                .append(entity.getFileName());
	                        String localFilePath = localPath.toString();
	                        if (!isInsideFolder(realSDCardPath + File.separator + downloadFolder, localFilePath)) {
	                            skipEntry();
	                            continue outer;
	                        }
	                        entity.setLocalFilePath(localFilePath);
	                    }
                    }
                    else if(mtoWhere==1){
                        // The OTG branch needs the drive state on and a known mount path;
                        // otherwise -1 is posted and the loop stops.
                        if(OnTheGo.getState()&& (OtgManager.OTG_PATH!=null)){
                        File availableStorage = new File(OtgManager.OTG_PATH);
                        if (availableStorage != null) {
                            long total = Utils.totalSpace(availableStorage);
                            long used = Utils.usedSpace(availableStorage);
                            if (entity.getFileSize() > total - used) {
                            	mHandler.sendEmptyMessage(-994);
                                isNext = false;
                                break outer;
                            }
                        }
	                    	StringBuffer localPath = new StringBuffer();
	                        String downloadFolder = mCloudManager.getOtgDownloadFolder();
	                        if (downloadFolder == null) {
	                            downloadFolder = "MemoryZone";
	                        }
	                        localPath.append(OtgManager.OTG_PATH).append(File.separator)
	                                .append(downloadFolder).append(File.separator)
	                                .append(entity.getFileName());
	                        String localFilePath = localPath.toString();
	                        if (!isInsideFolder(OtgManager.OTG_PATH + File.separator + downloadFolder, localFilePath)) {
	                            skipEntry();
	                            continue outer;
	                        }
	                        entity.setLocalFilePath(localFilePath);
                    	} else {
                    		mHandler.sendEmptyMessage(-1);
                    		isNext = false;
                    		break outer;
                    	}
                    }
                    else if(mtoWhere==2)
                    {
                    	// Internal storage gets the same free-space check and path rule as the
                    	// other destinations.
                    	String internalPath = StoragePathConverter.getInstance().getInternalUserStorage();
						File availableStorage = new File(internalPath);
						if (availableStorage != null) {
							long total = Utils.totalSpace(availableStorage);
							long used = Utils.usedSpace(availableStorage);
							if (entity.getFileSize() > total - used) {
								mHandler.sendEmptyMessage(-994);
								isNext = false;
								break outer;
							}
						}
						
						StringBuffer intelnalFilePath = new StringBuffer();
						String downloadFolder = mCloudManager.getOtgDownloadFolder();
						if (downloadFolder == null) {
							downloadFolder = "MemoryZone";
						}
						intelnalFilePath.append(internalPath).append(File.separator).append(downloadFolder)
								.append(File.separator).append(entity.getFileName());
						String intelnalFilePath_s = intelnalFilePath.toString();
						if (!isInsideFolder(internalPath + File.separator + downloadFolder, intelnalFilePath_s)) {
							skipEntry();
							continue outer;
						}
						entity.setLocalFilePath(intelnalFilePath_s);
                    }
                    Log.e("siva", "DownloadToSdcard 3");
                    // The first call passes true as the third argument; a code of 2 or 3 leads to
                    // the duplicate handling below, and a second fetch passes false.
                    MetadataEntity ret = mCloudManager.getFileFromCloud(entity, mContext, mHandler, true, true, mMediaScanner);
                    result = ret.getReturnCode();
                    // 2 and 3: the file already exists
                    if (result == 2 || result == 3) {
                        // With "do this for all" set, the previous answer in mCheckOverwrite is
                        // reused without prompting.
                        if (!mDoThisForAll) {
                        	mHandler.sendEmptyMessage(1000);
                            mCheckOverwrite = 0;
                            // Busy-waits on the worker thread until a duplicate-dialog button or
                            // cancel sets mCheckOverwrite to 1-4 on the UI thread. Setting it to 0
                            // after posting 1000 is safe only because the dialog is shown on the
                            // UI thread after this message is handled. The wait also ends as code 4
                            // when the task is cancelled, the thread is interrupted or the Activity
                            // is finishing.
                            while (mCheckOverwrite == 0) {
                                if (isCancelled() || ((Activity) mContext).isFinishing()) {
                                    mCheckOverwrite = 4;
                                    break;
                                }
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    mCheckOverwrite = 4;
                                }
                            }
                        }
                        // Answers 1 and 3 fetch again, 3 first marking the entity with copy item
                        // 3; 4 becomes -99, which ends the loop; 2 keeps code 2 or 3 and advances
                        // past the entry.
                        if (mCheckOverwrite == 1) {
                            ret = mCloudManager.getFileFromCloud(entity, mContext, mHandler, false, true, mMediaScanner);
                            result = ret.getReturnCode();
                        } else if (mCheckOverwrite == 3) {
                        	entity.setDownloadCopyItem(3);
                            ret = mCloudManager.getFileFromCloud(entity, mContext, mHandler, false, true, mMediaScanner);
                            result = ret.getReturnCode();
                        } else if (mCheckOverwrite == 4) {
                        	result = -99;
                        } else {
                            isNext = true;
                        }
                    }
                    Log.i(TAG, entity.getCloudFilePath() + ":" + result);
                    
                    // For a declined duplicate the posted 2 or 3 is silent in the handler.
                    mHandler.sendEmptyMessage(result);
                    // Any code of 1 or more passes the local file to Utils.insertFileInfoToDB when
                    // a path came back.
                    if(result>=1)
                    {
                    	if (ret.getLocalFilePath() != null) {
	                        updateLocalFileInfo(ret.getLocalFilePath());
	                    }
                    }
                    else if(result==-99)
                    {
                    	// A plain break here still leaves the outer while, the only loop it sits
                    	// in.
                    	break;
                    }
                    else
                    {
                    	// Any other failure is reported above and the loop moves on to the next
                    	// entry.
                    	isNext = true;
                    }
                    // Posts 1001 for entries that did not post code 1, so the file counter still
                    // advances.
                    if (isNext) {
                        isNext = false;
                    	mHandler.sendEmptyMessage(1001);
                    }
                }
            }
        } catch (Exception e) {
        	// result holds the code of the last processed file, or -1 if the failure came before
        	// any download finished. A success code (1) left from an earlier step is posted as -1.
        	mHandler.sendEmptyMessage(result == 1 ? -1 : result);
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first; the trailing
     * separator stops "/a/MemoryZone2/x" from matching "/a/MemoryZone". An IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(String folderPath, String filePath) {
        try {
            String folder = new File(folderPath).getCanonicalPath();
            String file = new File(filePath).getCanonicalPath();
            return file.startsWith(folder + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles one rejected entry: reports a failed download (-1) and asks the handler to advance
     * the per-file counter and redraw the file-count progress (1001). No file is fetched for it.
     */
    private void skipEntry() {
        mHandler.sendEmptyMessage(-1);
        mHandler.sendEmptyMessage(1001);
    }

    /**
     * The downloaded file is handed to Utils.insertFileInfoToDB with true and nulls for the
     * remaining arguments.
     */
    private void updateLocalFileInfo(String localfullPath) {
        File file = new File(localfullPath);
        Utils.insertFileInfoToDB(mContext, file, null, true, null);
    }

    /**
     * Runs on the UI thread after the worker; the event is tagged before closeDialog closes and
     * uploads the session.
     */
    @Override
    protected void onPostExecute(Integer postResult) {
        Utils.showToastLong(mContext,
                String.format(mContext.getString(R.string.inform_cloud_ok_download), mSuccessCount));
		tagTransferLocalyticsEvent();
        closeDialog();
    }

    /**
     * Sets the manager's cancel flag so an in-progress fetch can stop, then releases resources;
     * this path tags no analytics event.
     */
    @Override
    protected void onCancelled() {
    	mCloudManager.setProcessCancel(true);
        closeDialog();
        super.onCancelled();
    }

    /**
     * Releases both locks, dismisses both dialogs, disconnects the scanner and closes then uploads
     * the analytics session. Dismissal errors are caught so the remaining cleanup still runs.
     */
    private void closeDialog() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        if (mWifiLock != null) {
            mWifiLock.release();
        }
        try{
			if (mDuplicateDialog != null && mDuplicateDialog.isShowing()) {
				mDuplicateDialog.dismiss();
			}
			if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
				mDownloadingDialog.dismiss();
			}
        }catch(Exception e){ Log.e(TAG,e.toString()); e.printStackTrace();}
	    if (mMediaScanner != null) {
            mMediaScanner.disconnect();
            mMediaScanner = null;
        }
        if (localyticsSession != null) {
            localyticsSession.close();
            localyticsSession.upload();
        }
    }

    /**
     * Called from the progress dialog's cancel; cancel(true) interrupts the worker, which the
     * duplicate wait treats as code 4.
     */
    protected void cancelDownload() {
        mCloudManager.setProcessCancel(true);
        cancel(true);
    }

    /**
     * The byte bar uses a fixed 0 to 1000 scale, matching the scaling in message 122; the file
     * bar's maximum is the number of entries.
     */
    private void initailizeProgress() {
        mProgressSize = 0L;
        mProgress.setMax(1000);
        mProgress.setProgress(0);
        mProgress2.setMax(mDownloadCadidates.size());
        mProgress2.setProgress(0);
    }
}
