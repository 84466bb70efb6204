/*
 * Runs a storage write-speed test and shows the measured rate on an animated needle gauge. Tapping
 * the test button checks free space, then starts an AsyncTask that writes 4 KB blocks on a
 * background thread. The task updates the shared fields mbSec, mVariation and mProgressStatus and
 * posts messages to mHandler, which redraws the gauge and progress bar on the main thread. Each of
 * five passes writes one 4 MB file and then ten 1 MB files. On success the rounded rate goes to
 * SpeedTestResult and this screen finishes; the back key or destroy sets a cancel flag that the
 * write loops poll.
 */
package com.valtalix.mz;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.util.MountInfoManager;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.io.FileOutputStream;

public class SpeedTest extends Activity {
	
	private static final String TAG = SpeedTest.class.getSimpleName();
	
	/**
	 * Each pass writes 4 MB plus WRITE_FILE_COUNT × 1 MB = 14 MB, which matches
	 * TOTAL_SEQ_WRITE_FILESIZE; MAX_TEST_COUNT passes give the 70 MB that counts as 100% progress.
	 */
	public static final long WRITE_FILE_COUNT = 10;
	public static final int MAX_TEST_COUNT = 5;
	public static final int WRITE_BLOCK_SIZE = 4; // KiloByte
	public static final long FIRST_STEP_SEQ_WRITE_TEST_FILESIZE = 4; // Megabyte
	public static final long TOTAL_SEQ_WRITE_FILESIZE = 14; // Megabyte
	public static final long SECOND_FILE_SIZE = 1; // Megabyte
	
	public static final long NEED_SPACE = 10; // Megabyte
	
	public static final String SPEED_TEST_RESULT = "speed_test_result";
	
	/**
	 * ORIGIN is the needle's rest angle in degrees. Each factor turns a change in MB/s into
	 * degrees of rotation for one gauge face, so a rise of 10 MB/s turns the large gauge 24.96
	 * degrees.
	 */
	public static final float ORIGIN = -140.3f;
	public static final float DEGREE_CACULATE_FACTOR_LARGE_GAUGE = 2.496f;
	public static final float DEGREE_CACULATE_FACTOR_SMALL_GAUGE = 6.71f;
	public static final float DEGREE_CACULATE_FACTOR_TINY_GAUGE = 10.03f;

    
    private ImageView mGauge;
	private ImageView mScale;
	private Button mTestBtn;
	
	/**
	 * The needle angle after the last animation, the MB/s change since the previous sample, and
	 * the latest average rate. The background task writes these and the main thread reads them.
	 */
	private float mCurrentDegree;
	private float mVariation;
	private float mbSec = 0;
	
	private RotateAnimation mRotateAnimation;
	
	static final int SHOW_SCALE = 0;	
	/**
	 * When set, the next gauge redraw chooses the gauge image again from the current rate, then
	 * clears the flag.
	 */
	private volatile boolean mNeedsToCheckGaugeBar = false;
	static final int TINY_SCALE = 1;
	static final int SMALL_SCALE = 2;
	static final int LARGE_SCALE = 3;
	
	private int mScaleType;

	private TextView mTestingResult;
	private TextView mLinkMore;
	private LinearLayout mTestingLayout;
	private LinearLayout mBtnLayout;
	
    private ProgressBar mProgressBar;
    private int mProgressStatus;
  
    protected static final int UPDATE_PROGRESS = 1;
    protected static final int NO_SPACE = 2;
    protected static final int COMMON_ERROR = 3;
    protected static final int NO_SD_CARD = 4;
    
	private SpeedTestAsyncTask mSpeedTestTask;
    /**
     * The write loops poll this flag and return -1 when it is set; the main thread sets it.
     */
    private volatile boolean mIsCancelled = false;
    
    private TextView mTestInfo;
    
    private LocalyticsSession localyticsSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);     
		
        setContentView(R.layout.speed_test);
        
        // Makes the first redraw pick a gauge image before any needle movement.
        mNeedsToCheckGaugeBar = true;
        
        mGauge = (ImageView) findViewById(R.id.gauge);   
        mScale = (ImageView) findViewById(R.id.scale);
        mTestingResult = (TextView)findViewById(R.id.testing_result2);
        mLinkMore = (TextView)findViewById(R.id.link_more_speed_test);
        // The string resource's placeholder is filled with a link address, and Html.fromHtml
        // renders the resulting markup.
        String html_link = String.format(getString(R.string.link_more_speed_test), 
					    				 "http://www.storage-vendor.example");
        mLinkMore.setText(Html.fromHtml(html_link));
        
        mLinkMore.setOnClickListener(linkMoreClickListner);
        
        // Swings the scale from 0 to the rest angle over 500 ms so the needle starts at ORIGIN.
        speedTest(0,ORIGIN, 500);

        mTestBtn = (Button)findViewById(R.id.btn_speed_test);
        mTestBtn.setOnClickListener(mTestBtnListener);
        
        mTestingLayout = (LinearLayout)findViewById(R.id.testingLayout);
        mBtnLayout = (LinearLayout)findViewById(R.id.contentLayout);

        mProgressBar = (ProgressBar) findViewById(R.id.test_progress);
        
        mTestInfo = (TextView)findViewById(R.id.speed_test_info);
        String info = null;
        // The info text differs depending on whether an external storage path can be resolved;
        // both versions include the 10 MB requirement.
        if (StoragePathConverter.getInstance().getRealExternalStorageDirectoryPath() == null) {
        	info = String.format(getString(R.string.speed_test_info_no_slot), NEED_SPACE);
        } else {
        	info = String.format(getString(R.string.speed_test_info),NEED_SPACE);
        }
        mTestInfo.setText(info);
        
		mBtnLayout.setVisibility(View.VISIBLE);
		mTestingLayout.setVisibility(View.GONE);
		
		Background.setForeground();
				
			// The analytics session opened here is reopened in onResume and closed then uploaded
			// in onPause.
			localyticsSession = new LocalyticsSession(getApplicationContext());
			
			localyticsSession.open();
			localyticsSession.tagScreen("SpeedTest");
			localyticsSession.upload();
    }
    
    @Override
	public void onPause(){
		localyticsSession.close();
		localyticsSession.upload();
		super.onPause();
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        Background.setForeground();
		localyticsSession.open();
    }

    @Override
    protected void onDestroy() {
    	// The flag is set before cancelling because the write loops stop only by polling it.
    	if (mSpeedTestTask != null) {
    		mIsCancelled = true;
    		mSpeedTestTask.cancel(true);
    	}
    	deleteTempFiles();
        super.onDestroy();
        Background.setBackground();
    }
    
    /**
     * Removes the 4 MB temp file and the ten fixed-name 1 MB files under mInternalNandPath,
     * logging any exception instead of throwing. It runs before the test, after each pass, at the
     * end of the task and on destroy.
     */
    private void deleteTempFiles() {
    	try {
    		if (mWriteTestFile != null) {
    			mWriteTestFile.delete();
    		}
    		
    		for (int i = 0; i < WRITE_FILE_COUNT; i++) {
    			String fileName = "write_test" + i + ".tmp";
    			File writetestFile = new File(mInternalNandPath + "/" + fileName);
    			if (writetestFile != null && writetestFile.exists()) {
    				writetestFile.delete();
    			}
    		}
    	} catch (Exception e) {
    		Log.e(TAG, e.getMessage(), e);
    	}
    }
    
    private View.OnClickListener linkMoreClickListner = new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent intent=new Intent(SpeedTest.this, SpeedTestInfo.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener mTestBtnListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// 10 MB expressed in bytes is 10,485,760.
			long needAvaliableSpace = SpeedTest.NEED_SPACE * 1024 * 1024;
			long currentFreeSpace = 0;
			StoragePathConverter storagePathConverter  = StoragePathConverter.getInstance();
			String path = storagePathConverter.getRealExternalStorageDirectoryPath();
			if (path != null && !path.startsWith(path + File.separator) && MountInfoManager.isMounted(path)) {
				// 1 = external storage
				StorageInfo memory = Utils.getMemoryInfo(SpeedTest.this, 1);
				if (memory != null ) {
					currentFreeSpace = memory.getFreeSize();
				}
			}
			
			// A free size of 0 means no mounted external path or no storage info was found, so the
			// test still starts; only a known shortfall shows the no-space toast.
			if (currentFreeSpace > 0 && currentFreeSpace < needAvaliableSpace) {
				mHandler.sendEmptyMessage(NO_SPACE);
			} else {
				mBtnLayout.setVisibility(View.GONE);
				mTestingLayout.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(0);
				
				mSpeedTestTask = new SpeedTestAsyncTask();
				mSpeedTestTask.execute();
			}
        } 

	};
	
	Runnable mTestingTask = new Runnable() {
		
		public void run() {
			speedTest();

		}
	};
	
    /**
     * These are shared by the task and deleteTempFiles, so cleanup can reach the files from either
     * thread.
     */
    private FileOutputStream mFileOutputStream;
    private File mWriteTestFile;
    private String mInternalNandPath;
    
    private class SpeedTestAsyncTask extends AsyncTask<Void, Void, Integer> {

	    private long mStartTime;
	    private long mEndTime;
	    private long mEstimateTime;
	    private String mWriteText;
	    
		@Override
	    protected void onPreExecute() {
			mStartTime = 0;
	        mEndTime = 0;
	          
	        StoragePathConverter storagePathConverter = StoragePathConverter.getInstance();
	        int nandCount = storagePathConverter.getFixedStorageCount();
	        // With more than one fixed volume the task tests the last one; otherwise it falls back
	        // to the app's private files directory.
	        if (nandCount > 1) {
        		StoragePathConverter.VolumeInfo volumeInfo = storagePathConverter.getFixedStorage(nandCount - 1);
        		if (volumeInfo != null) {
        			mInternalNandPath = volumeInfo.getPath();
        		}
	        }
	        if (mInternalNandPath == null) {
	        	mInternalNandPath = getFilesDir().getAbsolutePath();
	        }
	        	        
	        // Clears files left over from an earlier, interrupted run.
	        deleteTempFiles();
	    }    
		
	    //============================================================================
	    // Write Sequential Speed Test Step is,
	    // write the TOTAL_SEQ_WRITE_FILESIZE and count using WRITE_BLOCK_SIZE.
	    @Override
	    protected Integer doInBackground(Void... params) {
	    	try {
				    long sumSize = 0;
				    float currentbSec = 0;
				   
		            // createTempFile adds a unique part and the default ".tmp" suffix, so this
		            // name never clashes with the write_testN.tmp files.
		            mWriteTestFile = File.createTempFile("write_test.tmp", null, new File(mInternalNandPath));
		            Log.i(TAG, mInternalNandPath);
		            String text = "12345678";
		            
		            int writeBufferStringLength = WRITE_BLOCK_SIZE * 1024;
		            StringBuffer sb = new StringBuffer();
		            // Appending the 8-character string until the length reaches 4096 takes 512
		            // copies, so each write is a 4096-byte block.
		            while(sb.length() < writeBufferStringLength)
		            {
		            	sb.append(text);
		            }
		            mWriteText = sb.toString();
		            long writeUnitSize = mWriteText.getBytes().length;
		            String fileName = "";
		            File file = null;
		            long sizePerFile = 0;
		            
		            mCurrentDegree = ORIGIN;
		            
		            mVariation = 0;
		            
		            long oneMegabyte = 1024 * 1024;
		            long firstStepSizePerFile = FIRST_STEP_SEQ_WRITE_TEST_FILESIZE * 1024 * 1024; // 4MB
		            long totalSize = TOTAL_SEQ_WRITE_FILESIZE * MAX_TEST_COUNT * 1024 * 1024; // 70MB
		            long secondStepSizePerFile = SECOND_FILE_SIZE * 1024 * 1024; // 1MB per file
	
		            // The clock starts before the first pass, and later the time spent deleting is
		            // added to it so that only writing is measured.
		            mStartTime = System.nanoTime();
					for (int j = 0; j < MAX_TEST_COUNT; j++) {
						mFileOutputStream = new FileOutputStream(mWriteTestFile);
						// The first step writes 1024 blocks, or 4 MB, to one file, and closes the
						// stream inside the loop once that size is reached.
						while (sizePerFile < firstStepSizePerFile) {		            	
							if (!mIsCancelled) {
			                	mFileOutputStream.write(mWriteText.getBytes());
			                	sizePerFile += writeUnitSize;
			                	sumSize += writeUnitSize;
			                	
			                	if (sizePerFile >= firstStepSizePerFile) {
			                		mFileOutputStream.close();
			                	}
			                	
			                	// A sample is taken every 256 blocks, or 1 MB. For example, after
			                	// 3 MB in 1.5 s the rate is 3 / 1.5 = 2.0 MB/s and progress is 3 ×
			                	// 100 / 70 = 4.
			                	if (sumSize % oneMegabyte == 0) {
			                		mProgressStatus = (int) (sumSize * 100 / totalSize);
			                		
			                		long currentNanoTime = System.nanoTime();
			                		long calcNanoTime = currentNanoTime - mStartTime;
			                		float seconds = (float)(calcNanoTime / 1.0E9);
			                		mbSec = ((float)sumSize) / ((float)oneMegabyte * seconds);
			                		
			                		mVariation = mbSec - currentbSec;
			                		// A jump of more than 5 MB/s asks the next redraw to choose a
			                		// gauge face again. Only the first step checks this.
			                		if (mVariation > 5) {
			                			mNeedsToCheckGaugeBar = true;
			                		}
			                		// Both messages are handled on the main thread, in the order
			                		// they are sent: gauge first, then the progress bar and text.
			                		mHandler.sendEmptyMessage(SHOW_SCALE);
			                		mHandler.sendEmptyMessage(UPDATE_PROGRESS);
			                		currentbSec = mbSec;
			               		}
			                } else {
								Log.w(TAG, "speed test cancelled");
								return -1;
			                }
			            }			
						// Time spent deleting is excluded from the measurement.
						long start = System.nanoTime();
						mWriteTestFile.delete();
						long end = System.nanoTime();
						long diff = end - start;
						mStartTime = mStartTime + diff;
						
						// The second step writes ten separate 1 MB files of 256 blocks each,
						// sampling on the same 1 MB boundaries.
						for (int i = 0; i < WRITE_FILE_COUNT; i++) {
							if (!mIsCancelled) {
					            fileName = "write_test" + i + ".tmp";
					            file = new File(mInternalNandPath + "/" + fileName);
					            FileOutputStream fileOutputStream = new FileOutputStream(file);				            
					            try {
					            for (long size = 0; size < secondStepSizePerFile; size += writeUnitSize) {
					            	fileOutputStream.write(mWriteText.getBytes());
					            	sumSize += writeUnitSize;
					            	
					            	if (sumSize % oneMegabyte == 0) {
					            		mProgressStatus = (int) (sumSize * 100 / totalSize);
					            		
					            		long currentNanoTime = System.nanoTime();
					            		long calcNanoTime = currentNanoTime - mStartTime;
					            		float seconds = (float)(calcNanoTime / 1.0E9);
					            		mbSec = ((float)sumSize) / ((float)oneMegabyte * seconds);
					            		
					            		mVariation = mbSec - currentbSec;
					            		mHandler.sendEmptyMessage(SHOW_SCALE);
					            		mHandler.sendEmptyMessage(UPDATE_PROGRESS);
					            		currentbSec = mbSec;
					            	}
					            }
					            } finally {
					            	fileOutputStream.close();
					            }

							} else {
								Log.w(TAG, "speed test cancelled");
								return -1;
							}
						}
						// Deleting the second-step files is also left out of the timing;
						// deleteTempFiles removes the 4 MB file as well.
						start = System.nanoTime();
						deleteTempFiles();
						end = System.nanoTime();
						diff = end - start;
						mStartTime = mStartTime + diff;
					
						// Resets the counter so the first-step loop runs again on the next pass.
						sizePerFile = 0;
					}
					mEndTime = System.nanoTime();

					// The elapsed time in whole seconds is only logged; the shown result is the
					// last mbSec sample.
					mEstimateTime = (mEndTime - mStartTime) / 1000000000;
					Log.i(TAG, "mEstimateTime:" + mEstimateTime);

			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				mHandler.sendEmptyMessage(COMMON_ERROR);
				return -1;
			} finally {
				// The finally block runs on every exit, including the cancel returns. A failure
				// during cleanup returns -1, which replaces any value returned earlier.
				try {
					deleteTempFiles();
					if (mFileOutputStream != null) {
						mFileOutputStream.close();
					}					
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					mHandler.sendEmptyMessage(COMMON_ERROR);
					return -1;
				}
			}	    	   
		
			return 0;
		}
	    @Override
	    protected void onPostExecute(Integer result) {
	    	// Releases the 4 KB buffer string once the task ends.
	    	if (mWriteText != null) {
	    		mWriteText = null;
	    	}	    
	    	
	    	if (result == 0) {
				// Rounds to one decimal place: 23.46 becomes 234.6, rounds to 235, and then
				// becomes 23.5.
				float textmbSec = (float)Math.round( mbSec * 10 ) / 10;
				
				launchSpeedTestResult(textmbSec);
	    	}
		}
	    
	    @Override
	    protected void onCancelled() {
	    	super.onCancelled();
	    }	
	}
	
	/**
	 * The handler is built on the main thread when the activity is constructed, so messages sent
	 * from doInBackground are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_SCALE:
				speedTest();
				break;
				
			case UPDATE_PROGRESS:
				updateProgress();
				break;
			case NO_SPACE:
				Utils.showToastShort(SpeedTest.this, getString(R.string.fail_notenoughstorage));
				break;
			case COMMON_ERROR:
				Utils.showToastShort(SpeedTest.this, getString(R.string.inform_common_error));
				break;
			case NO_SD_CARD:
				Utils.showToastShort(SpeedTest.this, getString(R.string.fail_no_sd_card));
				break;
			}			
		}		
	};
	
	/**
	 * Rotates the scale image about a pivot at 50% of its width and 53% of its height. Fill-after
	 * keeps the final angle once the animation ends.
	 */
	private void speedTest(float start, float to, int duration) {
		try {
			mRotateAnimation = new RotateAnimation(
					start,
					to,
					Animation.RELATIVE_TO_SELF, (float) (0.5),
					Animation.RELATIVE_TO_SELF, (float) (0.53));
			mRotateAnimation.setDuration(duration);
			mRotateAnimation.setFillEnabled(true);
			mRotateAnimation.setFillAfter(true);
			mScale.setAnimation(mRotateAnimation);
			mScale.startAnimation(mRotateAnimation);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}    
	
	/**
	 * Redraws the gauge for the latest sample: it picks the gauge face if asked, computes the
	 * target angle, and animates to it over 100 ms.
	 */
	private void speedTest() {
		if (mNeedsToCheckGaugeBar) {
			mScaleType = getScaleType(mbSec);
			switch (mScaleType) {
			case TINY_SCALE:
				mGauge.setImageResource(R.drawable.meter_t_cut);
				break;
			case SMALL_SCALE:
				mGauge.setImageResource(R.drawable.meter_s_cut);
				break;
			case LARGE_SCALE:
				mGauge.setImageResource(R.drawable.meter_cut);
				break;
			default:
				mGauge.setImageResource(R.drawable.meter_cut);
			}
			mNeedsToCheckGaugeBar = false;
		}
		float convertDegree = getConvertDegree();
		// Away from the rest position the needle starts half a factor back. On the large gauge
		// that is 1.248 degrees, so a needle at ORIGIN + 10 starts at ORIGIN + 8.752 and swings
		// back slightly before moving on.
		if (mCurrentDegree == ORIGIN) {
			speedTest(mCurrentDegree, convertDegree, 100);
		} else if (mCurrentDegree - ORIGIN < getDegreeCalculateFactor(mScaleType) / 2) {
			speedTest(mCurrentDegree, convertDegree, 100);
		} else {
			speedTest(mCurrentDegree - getDegreeCalculateFactor(mScaleType) / 2,
					convertDegree, 100);
		}
		// The target becomes the start angle for the next redraw.
		mCurrentDegree = convertDegree;
	}	
	
	/**
	 * Picks the gauge face from the rate: 12 MB/s gives TINY_SCALE, 20 or 34.9 give SMALL_SCALE,
	 * and 35 or more give LARGE_SCALE.
	 */
	static int getScaleType(float mbSec) {
		int scaleType = LARGE_SCALE;
		
		if (mbSec < 20) {
			scaleType = TINY_SCALE;
		}
		
		if (20 <= mbSec && mbSec < 35) {
			scaleType = SMALL_SCALE;
		}
		
		if (35 <= mbSec) {
			scaleType = LARGE_SCALE;
		}
		
		return scaleType;
	}
	
	private float getConvertDegree() {
		float convertDegree;
		
		// The needle moves from its current angle by the change in rate. For example, -140.3 + 4 ×
		// 10.03 = -100.18 on the tiny gauge.
		convertDegree = mCurrentDegree + mVariation * getDegreeCalculateFactor(mScaleType);
		
		return convertDegree;		
	}
	
	static float getDegreeCalculateFactor(int scaleType) {
		// Any scale type other than the three listed, such as the initial 0, uses the large-gauge
		// factor.
		float caculateDegree = DEGREE_CACULATE_FACTOR_LARGE_GAUGE;
		
		switch (scaleType) {
		case TINY_SCALE:
			caculateDegree = DEGREE_CACULATE_FACTOR_TINY_GAUGE;
			break;
		case SMALL_SCALE:
			caculateDegree = DEGREE_CACULATE_FACTOR_SMALL_GAUGE;
			break;
		case LARGE_SCALE:
			caculateDegree = DEGREE_CACULATE_FACTOR_LARGE_GAUGE;
			break;
		}		
		return caculateDegree;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key cancels a running test, and the default handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSpeedTestTask != null) {
				mIsCancelled = true;
				mSpeedTestTask.cancel(true);
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void updateProgress() {
        mProgressBar.setProgress(mProgressStatus);
        
		// Uses the same one-decimal rounding as the final result.
		float textmbSec = (float)Math.round( mbSec * 10 ) / 10;
		mTestingResult.setText(String.valueOf(textmbSec));
	}
	
	/**
	 * Passes the rate as a float extra under SPEED_TEST_RESULT and finishes, so going back does
	 * not return to the test screen.
	 */
	public void launchSpeedTestResult(float mbSec)
	{
        Intent intent = new Intent(this, SpeedTestResult.class);
        intent.putExtra(SpeedTest.SPEED_TEST_RESULT, mbSec);
        startActivity(intent);
        finish();
	}

}
