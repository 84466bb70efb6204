/*
 * Shows a finished speed test: it reads the measured speed from the launching intent, picks a
 * gauge image through SpeedTest.getScaleType, and rotates the needle image to that speed. When an
 * external storage path exists, it also highlights one of three shop buttons by speed band.
 * Tapping share hides the info panel, shows the icon panel, and then, through mHandler, saves the
 * result board as a PNG in the cache directory and hands it to FacebookManager. mShareImagePath
 * links that capture, the share and deleteTempFile in onDestroy. The analytics session is created
 * in onCreate, so onResume, onPause and launchShop all need it to exist.
 */
package com.valtalix.mz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.cloud.facebook.FacebookManager;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpeedTestResult extends Activity {
	/**
	 * Message code that mHandler turns into a call to captureTestResults.
	 */
	protected static final int CAPTURE_TEST_RESULTS = 0;

	private static final String TAG = SpeedTestResult.class.getSimpleName();
	/**
	 * Speed bands: below 4.0 selects the first shop button, 4.0 up to below 15.0 the second, and
	 * 15.0 or more the third.
	 */
	private static final float RECOMMAND_MICROSD = 4.0f;
	private static final float RECOMMAND_ULTRA = 15.0f;

	private RotateAnimation mRotateAnimation;
	private ImageView mGauge;
	private ImageView mScale;
	private Button mBtnShop1;
	private Button mBtnShop2;
	private Button mBtnShop3;

	private TextView mTestingResult;
	private TextView mRecommend;
	private TextView mRecommend2;
	private TextView mRecommend3;
	private RelativeLayout mCaptureView;
	private LinearLayout mTestResultInfoView;
	private LinearLayout mSwitchingIconView;
	private LinearLayout mSdcardGroupLayout;

	private String mShareImagePath;
	private LocalyticsSession localyticsSession;

	/**
	 * Maps the clicked button to a shop type; any view that is neither mBtnShop3 nor mBtnShop2
	 * falls through to type 1.
	 */
	private OnClickListener mShopClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBtnShop3) {
				launchShop(3);
			} else if (v == mBtnShop2) {
				launchShop(2);
			} else {
				launchShop(1);
			}
		}
	};
	
	private OnClickListener mShareBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sharing needs a mobile or Wi-Fi connection; with neither, a toast is shown and
			// nothing is captured.
			if(!Utils.isMobileNetwork(SpeedTestResult.this) && !Utils.isWIFIConnected(SpeedTestResult.this)) {
				Utils.showToastShort(SpeedTestResult.this, getString(R.string.inform_network_not_avaiable));
				return;
			}
			
			mTestResultInfoView.setVisibility(View.GONE);
			mSwitchingIconView.setVisibility(View.VISIBLE);
			
			// Posting a message instead of calling captureTestResults directly makes the capture
			// run on a later pass of the main thread's queue, after this click callback has
			// returned.
			mHandler.sendEmptyMessage(CAPTURE_TEST_RESULTS);
		}
	};

	/**
	 * Only CAPTURE_TEST_RESULTS does any work here; other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAPTURE_TEST_RESULTS:
				captureTestResults();
				break;

			default:
				break;
			}
		}
	 };
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView, so this
		// call must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.speed_test_result);
		
		ImageView mHelpOpen = (ImageView)findViewById(R.id.btn_question);
		mHelpOpen.setVisibility(View.GONE);
		
		TextView mShareText = (TextView) findViewById(R.id.btn_share_results);
		mShareText.setOnClickListener(mShareBtnClickListener);

		mGauge = (ImageView) findViewById(R.id.gauge);
		mScale = (ImageView) findViewById(R.id.scale);

		Intent intent = getIntent();
		// A missing extra gives 0, which lands in the lowest speed band below.
		float testResult = intent.getFloatExtra("speed_test_result", 0);

		// Cases 1 to 3 each pick a gauge drawable; any other value uses the same image as case 3.
		int scaleType = SpeedTest.getScaleType(testResult);

		switch (scaleType) {
			case 1:
				mGauge.setImageResource(R.drawable.meter_t);
			break;
			case 2:
				mGauge.setImageResource(R.drawable.meter_s);
				break;
			case 3:
				mGauge.setImageResource(R.drawable.meter);
				break;
			default:
				mGauge.setImageResource(R.drawable.meter);
				break;
		}

		mTestingResult = (TextView) findViewById(R.id.testing_result2);
		mTestingResult.setText(String.valueOf(testResult));

		mCaptureView = (RelativeLayout) findViewById(R.id.result_board_layout);
		
		mTestResultInfoView = (LinearLayout) findViewById(R.id.result_board_info_layout);
		
		mSwitchingIconView = (LinearLayout) findViewById(R.id.result_board_icon_layout);
		
		mSdcardGroupLayout = (LinearLayout) findViewById(R.id.sdcard_group_layout);
		
		mTestResultInfoView.setVisibility(View.VISIBLE);
		mSwitchingIconView.setVisibility(View.GONE);
		
		// A null path hides the shop group with INVISIBLE, which keeps its space in the layout,
		// and leaves the shop buttons without listeners or highlight.
		String path = StoragePathConverter.getInstance()
				.getRealExternalStorageDirectoryPath();
		
		if (path == null) {		
			mSdcardGroupLayout.setVisibility(View.INVISIBLE);
			
		} else {
			mBtnShop1 = (Button) findViewById(R.id.shop_btn1);

			if (mBtnShop1 != null) {
				mBtnShop1.setOnClickListener(mShopClickListener);
			}

			mBtnShop2 = (Button) findViewById(R.id.shop_btn2);

			if (mBtnShop2 != null) {
				mBtnShop2.setOnClickListener(mShopClickListener);
			}

			mBtnShop3 = (Button) findViewById(R.id.shop_btn3);

			if (mBtnShop3 != null) {
				mBtnShop3.setOnClickListener(mShopClickListener);
			}

			mRecommend = (TextView) findViewById(R.id.recommend);
			mRecommend2 = (TextView) findViewById(R.id.recommend2);
			mRecommend3 = (TextView) findViewById(R.id.recommend3);

			// Only one recommendation text is shown, and its matching button gets the red
			// background. For example, 10.5 is not below 4.0 but is below 15.0, so recommend2 and
			// shop button 2 are chosen.
			if (testResult < RECOMMAND_MICROSD) {
				mRecommend.setVisibility(View.VISIBLE);
				mBtnShop1.setBackgroundResource(R.drawable.buttonred_image_background);
			} else if (testResult < RECOMMAND_ULTRA) {
				mRecommend2.setVisibility(View.VISIBLE);
				mBtnShop2.setBackgroundResource(R.drawable.buttonred_image_background);
			} else {
				mRecommend3.setVisibility(View.VISIBLE);
				mBtnShop3.setBackgroundResource(R.drawable.buttonred_image_background);
			}
		}
		// Move the needle to the start of the scale, then to the measured speed
		speedTest(0, -140.3f, 100);
		// The end angle is -140.3 plus the scale's factor times the speed; with a factor of 2 and
		// a speed of 10, the needle ends at -120.3 degrees.
		float degreeFactor = SpeedTest.getDegreeCalculateFactor(scaleType);
		speedTest(-140.3f, -140.3f + degreeFactor * testResult, 1000);

		// Paired with Background.setBackground() in onDestroy.
		Background.setForeground();

		// Opened, tagged and uploaded once here; onResume opens the session again and onPause
		// closes and uploads it.
		localyticsSession = new LocalyticsSession(this.getApplicationContext());
		localyticsSession.open();
		localyticsSession.tagScreen("Speed Test Results");
		localyticsSession.upload();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Background.setForeground();
		localyticsSession.open();
	}

	@Override
	public void onPause() {
		localyticsSession.close();
		localyticsSession.upload();
		super.onPause();
	}

	/**
	 * Tags the shop link in the analytics session, then opens a browser web search chosen by type:
	 * 3, 2, or any other value for the default search.
	 */
	protected void launchShop(int type) {
		localyticsSession.open();
		localyticsSession.tagScreen("External Link - microSD SHOP");
		localyticsSession.upload();
		
		String url =null;
		if(type== 3){
			url ="https://www.google.com/search?q=SanDisk+Extreme+Pro+microSDHC&oq=SanDisk+Extreme+Pro+microSDHC&bav=on.2,or.r_gc.r_pw.r_cp.r_qf.";
		}else if(type ==2){
			url = "https://www.google.com/search?q=SanDisk+ultra+microSDHC&oq=SanDisk+ultra+microSDHC&bav=on.2,or.r_gc.r_pw.r_cp.r_qf.";
		}else{
			url = "https://www.google.com/search?q=SanDisk+microSDHC&oq=SanDisk+microSDHC&bav=on.2,or.r_gc.r_pw.r_cp.r_qf.,cf.osb";
		}
		Utils.launchBrowser(SpeedTestResult.this, url);
	}

	@Override
	protected void onDestroy() {
		// Removes the shared image before teardown; nothing is deleted if no capture ever set
		// mShareImagePath.
		deleteTempFile();
		super.onDestroy();
		Background.setBackground();
	}
	
	/**
	 * Exceptions are logged rather than thrown, so onDestroy always goes on to super.onDestroy().
	 */
	private void deleteTempFile(){
		try {
			if(mShareImagePath != null){				
				File file = new File(mShareImagePath);
				file.delete();
			}
		}catch(Exception ex){
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
	
	/**
	 * Renders mCaptureView through its drawing cache and writes it as a PNG with a fixed name in
	 * the cache directory, so each capture overwrites the last one. Only a successful write goes
	 * on to shareOnFacebook.
	 */
	private void captureTestResults() {
		FileOutputStream fos = null;
		boolean bSave = false;
		mCaptureView.setDrawingCacheEnabled(true);
		Bitmap bmp = mCaptureView.getDrawingCache();
		if (bmp != null) {
			try {
				mShareImagePath = getCacheDir().getAbsolutePath() + "/speed_test_result.png";
				fos = new FileOutputStream(mShareImagePath);
			
				// bSave stays false if the bitmap was null, an exception was thrown, or compress
				// returned false; each of these leads to the failure toast below.
				bSave = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				Log.d(TAG, e.getMessage(), e);
			} finally {
				// The stream is closed whether or not compress succeeded; a failed close only
				// prints the trace and leaves bSave unchanged.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The drawing cache is switched off again whether or not the write succeeded.
		mCaptureView.setDrawingCacheEnabled(false);
		
		if(!bSave){
			Toast.makeText(this, R.string.fail_to_createtempfile, Toast.LENGTH_SHORT).show();	
			return;
		}
		shareOnFacebook();
	}
	
	public void shareOnFacebook() {
		// Wraps the captured image path in a one-entry list for either share route below.
		List<MetadataEntity> mShareList = new ArrayList<MetadataEntity>();
		// 1 = image file type
		int fileType = 1;
		MetadataEntity localEntity = new MetadataEntity(mShareImagePath);
		localEntity.setFileType(fileType);
		mShareList.add(localEntity);
	
		FacebookManager facebookManager =  FacebookManager.getInstance();
		
		// When renewAuthenticate returns 1, the share dialog opens at once; any other result goes
		// through shareLogin with the same list.
		int ret = facebookManager.renewAuthenticate(this, false);
		if(ret == 1){
			facebookManager.shareDialog(this, fileType, mShareList, false);
		}else{
			facebookManager.shareLogin(this, this, mShareList);
		}
		
	}

	/**
	 * Rotates mScale around its own centre (0.5, 0.5 of its size), and fill-after keeps the end
	 * angle once the animation finishes. A failure is only logged, and the needle stays where it
	 * was.
	 */
	private void speedTest(float fromDegrees, float toDegrees, int duration) {
		try{
			mRotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setDuration(duration);
			mRotateAnimation.setFillEnabled(true);
			mRotateAnimation.setFillAfter(true);
			mScale.setAnimation(mRotateAnimation);
			mScale.startAnimation(mRotateAnimation);
		}catch(Exception ex){
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
}
