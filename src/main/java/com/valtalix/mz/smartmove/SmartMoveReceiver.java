/*
 * Runs a background job, on each broadcast to this receiver, that moves large media files off
 * internal storage. onReceive takes a partial wake lock and sets the "OptimemIsInProgress"
 * preference, and startAlarmResponse measures the internal and external volumes into shared size
 * arrays. It then starts an AsyncTask whose startMovingFiles queries the content provider for
 * category 0 entries, largest first, and moves each eligible file to the card until internal usage
 * falls below a ratio or the rows run out. Counts and outcome go to preferences and notifications,
 * and onPostExecute clears the progress flag and releases the wake lock. The size arrays use index
 * 0 for internal storage, 1 for the external card and 2 for the OTG path.
 */
package com.valtalix.mz.smartmove;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtalix.mz.FileManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.otg.OtgManager;
import com.valtalix.mz.provider.ProviderConstants;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.util.Date;

/**
 * One instance carries one run: onReceive and startAlarmResponse fill the fields that the
 * background task and helper methods later read and overwrite.
 */
public class SmartMoveReceiver extends BroadcastReceiver {

	private static final String TAG = SmartMoveReceiver.class.getSimpleName();
	/**
	 * 8 h × 60 × 60 × 1000 = 28,800,000 ms, so files modified within the last eight hours are
	 * skipped.
	 */
	public static final int EIGHT_HOURS = 8 * 60 * 60 * 1000;
	public static final String LAST_ALARM_DATE = "LastAlarmDate";
	/**
	 * Same text as the literal keys that the move methods write, so readers of those preferences
	 * can use these constants.
	 */
	public static final String SM_RESULT = "SMResult";
	public static final String SM_TOTAL_SIZE = "SMTotalSize";
	/**
	 * Return codes of startMovingFiles; the two negative ones end a run early without writing the
	 * result preferences.
	 */
	private static final int SMART_MOVE_SUCCESS = 0;
	private static final int NO_SPACE_LEFT_ON_CARD = -4;
	private static final int NO_CARD_MOUNTED = -5;
	/**
	 * Set only when more than one fixed storage exists; while it is null, internal sizes come from
	 * the data directory instead.
	 */
	private String mInternalNandPath = null;

	/**
	 * Public, static and writable; identifyLargeFile stops moving when the OTG used ratio rises
	 * above it.
	 */
	public static double OTG_DEST_THRESHOLD = 0.80;

	private String mExternalPath = null;
	/**
	 * Index 2 is filled only inside identifyLargeFile's loop; before that it holds its initial
	 * zero.
	 */
	private long[] mTotalStorageSize = new long[3];
	private long[] mUsedStorageSize = new long[3];

	/**
	 * A card whose used ratio is above this stops card-bound moves in identifyLargeFile, and a
	 * card-source run stops once the card drops below it.
	 */
	private double CARD_DEST_THRESHOLD = 0.80;
	/**
	 * A card must be at least this full, used/total, before identifyLargeFile takes it as a move
	 * source.
	 */
	private double CARD_FREE_THRESHOLD = 0.70;
	/**
	 * Starts at -1; moveToSDThread sets it to 1 on every call, and nothing shown sets it back.
	 */
	private int mConfirmStatus = -1;
	private boolean mIsAlarm;
	private AsyncTask<Void, Integer, Void> mMoveAsyncTask;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Title shown by updateProgress; startMovingFiles sets it just before each move.
	 */
	private String currentFileName = "";
	private Context mContext;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the receiver, so
	 * handleMessage runs there and not on the AsyncTask thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Integer division truncates: arg1 559 gives 55 percent. Messages with what 7 are
			// consumed without any action.
			case 3:
				// arg1 is scaled down by 10 to get the percentage
				Log.e("SMDebug", "MSG_PROGRESS_PERCENT = " + msg.arg1 / 10);
				updateProgress(mContext, false, msg.arg1 / 10);
				break;
			case 7:
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};


	/**
	 * The wake lock keeps the CPU running after onReceive returns and the AsyncTask does the work;
	 * it is released here only if starting the run throws, and otherwise in onPostExecute.
	 */
	@Override
	public void onReceive(Context context, Intent i) {
		mContext = context;
		Log.e("SMDebug", "onReceive SmartMoveReceiver");
		PowerManager pMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		// Acquired with no timeout, so it stays held until releaseWakeLock runs.
		wl.acquire();
		mWakeLock = wl;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			// commit writes synchronously, so the flag is stored before the move task starts.
			edit.putBoolean("OptimemIsInProgress", true);
			edit.commit();
		}
		// This catch sees only failures while measuring storage or starting the task; exceptions
		// thrown later on the background thread do not reach it.
		try {
			startAlarmResponse(context, true);
		} catch (Exception ex) {
			releaseWakeLock();
			Log.e(TAG, ex.getMessage());
		}

	}

	/**
	 * The isHeld check means a second call releases nothing and just clears the field.
	 */
	private void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		mWakeLock = null;
	}

public void SetAlarm(Context context)
    {
        AlarmManager am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, SmartMoveReceiver.class);
        // Request code 0 with an explicit intent to this receiver; CancelAlarm builds an equal
        // PendingIntent so the cancel matches this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // Fires immediately and then repeats every seven days.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY * 7, pi);
        Log.i(TAG, "ALarm is set");
    }
 
 public void CancelAlarm(Context context)
    {
        Intent intent = new Intent(context, SmartMoveReceiver.class);
        // Same component, request code and flags as SetAlarm, so this PendingIntent matches the
        // registered one and cancel removes that repeating alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        Log.i(TAG, "ALarm is cancelled");
    }



	/**
	 * onReceive passes true for isAlarm. The method only measures storage and starts the task, so
	 * it returns before any file moves.
	 */
	public void startAlarmResponse(Context context, boolean isAlarm){
		Log.e("SMDebug", "startAlarmResponse 1");
		mContext = context;
		mIsAlarm = isAlarm;
		StoragePathConverter instance = StoragePathConverter.getInstance();
		mExternalPath = instance.getRealExternalStorageDirectoryPath();
		int fixedCount = instance.getFixedStorageCount();

		if(fixedCount > 1)
		{
			// The last fixed volume is taken: with a count of 3 it reads index 2.
			StoragePathConverter.VolumeInfo sinfo = instance.getFixedStorage(fixedCount-1);
			if(sinfo != null)
			{
				mInternalNandPath = sinfo.getPath();
			}
		}


		// Used as the internal volume whenever no second fixed storage was found.
		File internal = Environment.getDataDirectory();
		if(mInternalNandPath != null)
		{
			File internalNand = new File(mInternalNandPath);
			mTotalStorageSize[0] = Utils.totalSpace(internalNand);
			mUsedStorageSize[0] = Utils.usedSpace(internalNand);
		}
		else
		{
			mTotalStorageSize[0] = Utils.totalSpace(internal);
			mUsedStorageSize[0] = Utils.usedSpace(internal);
		}

		if (mExternalPath != null) {
				File extPath = new File(mExternalPath);
				if(extPath.exists())
				{
					mTotalStorageSize[1] = Utils.totalSpace(extPath);
					mUsedStorageSize[1] = Utils.usedSpace(extPath);	
				}
				else
				{
					// With no directory at that path, index 1 gets total 10 and used 2, a used
					// ratio of 0.2; startMovingFiles checks the path again before each move.
					mTotalStorageSize[1] = 10;
					mUsedStorageSize[1] = 2;
				}
		}

		// A fresh task per call: doInBackground runs on a background thread, and onPostExecute
		// runs on the main thread.
		mMoveAsyncTask = new MoveAsyncTask();
		mMoveAsyncTask.execute();

	}

	private class MoveAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			

		}

		@Override
		protected Void doInBackground(Void... entry) {

			// The status code is dropped; the outcome reaches the user only through preferences
			// and notifications.
			startMovingFiles(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs after every normal return of startMovingFiles, early stops included, so the
			// flag is cleared and the wake lock released in each of those cases.
			Log.e("SMDebug", "SmartMoveReceiver onPostExecute");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("OptimemIsInProgress", false);
			edit.commit();			
			releaseWakeLock();
		}

	}

	/**
	 * Moves category 0 rows, largest first, to destination 1 (the card) and returns
	 * SMART_MOVE_SUCCESS, NO_CARD_MOUNTED or NO_SPACE_LEFT_ON_CARD. A row is moved only if its
	 * type is 0, 1 or 2, it is at least eight hours old and its lock is not 1.
	 */
	private int startMovingFiles(Context context) {

		Log.e("SMDebug", "startMovingFiles 1");
		
		// Stop ratio for internal usage: 6 GB used of 64 GB is 0.094, below 0.1, and ends the run,
		// while 7 of 64 (0.109) keeps it going.
		double threshold = 0.1;
		String where = "category = 0";
		String sortOrder = "TotalBytes DESC ";
		String[] cols = { "_id", "Title", "fullpath", "MimeType", "TotalBytes", "lock", "last_modif" };
		Cursor cursor = null;
		long totalSize = 0;
		// Destination 1 is what makes moveToSDThread pass isCard as true.
		int destination = 1;
		int noOfPhotos = 0;
		int noOfVideos = 0;
		int noOfMusic = 0;
		int status = 1;
		
		// second_line true selects the "Initiated" text instead of the counts.
		showResult(mContext, noOfPhotos, noOfVideos, noOfMusic, true);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);		
				
		try {
			 // The sort puts the largest files first, so each move frees as much internal space as
			 // it can.
			 cursor = context.getContentResolver().query(ProviderConstants.CONTENT_URI, cols, where, null, sortOrder);
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					String Title = cursor.getString(cursor.getColumnIndexOrThrow("Title"));
					long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("TotalBytes")); //bytes
					int Lock = cursor.getInt(cursor.getColumnIndexOrThrow("lock"));
					String FullPath = cursor.getString(cursor.getColumnIndexOrThrow("fullpath"));
					// last_modif is read as epoch milliseconds and compared to currentTimeMillis
					// below.
					Date date = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("last_modif")));
					String mime = cursor.getString(cursor.getColumnIndexOrThrow("MimeType"));
					
						// file types: 0 = music, 1 = photo, 2 = video
						int mmmFileType = Utils.acceptMMMFileType(FullPath,mime, false);
						if(mmmFileType == 0 ||
										mmmFileType == 1 ||
										mmmFileType == 2)
						{
							if(mmmFileType == 4 || mmmFileType == 5)
								continue;
							long fileDate = date.getTime();
							// A file modified 9 h ago gives 32,400,000 ms, at least EIGHT_HOURS,
							// so it goes on to the lock check.
							if(System.currentTimeMillis() - fileDate >= EIGHT_HOURS)
							{
								// Locked rows are skipped, so moveFile below never gets lock 1
								// from this loop.
								if(Lock == 1)
									continue;

								//Now move the file
								if(mExternalPath != null)
								{									
									// The card is checked again for every file because it can be
									// removed mid-run; if it is gone the method returns at once,
									// writing no counts and showing no final result.
									File extPath = new File(mExternalPath);
									if(!extPath.exists())
									{
										mTotalStorageSize[1] = 0;
										mUsedStorageSize[1] = 0;	
										Log.e("SMDebug", "NO_CARD_MOUNTED");
										status = NO_CARD_MOUNTED;
										return status;
									}
									else
									{
										mTotalStorageSize[1] = Utils.totalSpace(extPath);
										mUsedStorageSize[1] = Utils.usedSpace(extPath);	
									}
									
								}

								// Free card bytes must cover the whole file: 500 MB free and a 700
								// MB file ends the run, and since rows are sorted by size, smaller
								// files after it are not tried. With mExternalPath null, index 1
								// is still 0 in a new instance, so any positive size ends here.
								if(mTotalStorageSize[1]-mUsedStorageSize[1] < fileSize)
								{
									status = NO_SPACE_LEFT_ON_CARD;
									Log.e("SMDebug", "NO_SPACE_LEFT_ON_CARD");
									return status;
								}

								currentFileName = Title;
								updateProgress(mContext, false, 0);
								
								// The return code is ignored; whether the source path still exists
								// decides if the file counts as moved.
								moveFile(context, FullPath, destination, Lock);
								// A source file that is still present was not moved.
								if(new File(FullPath).exists())
									continue;
								// Only files whose source vanished are added to the totals and the
								// type counters.
								totalSize += fileSize;

								if (mmmFileType == 1)
								{
									noOfPhotos++;								
								} 
								else if (mmmFileType == 0)
								{
									noOfMusic++;								
								} 
								else if (mmmFileType == 2)
								{
									noOfVideos++;								
								}

								
								// Internal usage is measured again after every move, since the
								// stop test below depends on it.
								if(mInternalNandPath != null)
								{
									File internalNand = new File(mInternalNandPath);
									mTotalStorageSize[0] = Utils.totalSpace(internalNand);
									mUsedStorageSize[0] = Utils.usedSpace(internalNand);
								}
								else
								{
									File internal = Environment.getDataDirectory();
									mTotalStorageSize[0] = Utils.totalSpace(internal);
									mUsedStorageSize[0] = Utils.usedSpace(internal);
								}
								
								// If the total comes back 0, 0.0/0.0 is NaN and the comparison is
								// false, so the loop keeps going.
								if((double)mUsedStorageSize[0]/(double)mTotalStorageSize[0] < threshold)
								{
									if(prefs != null)
									{
										SharedPreferences.Editor edit = prefs.edit();
										// SMTotalSize is stored only on this early-stop path; the
										// end-of-rows path below does not write it.
										edit.putLong("SMTotalSize", totalSize);
										edit.commit();
									}

									if(prefs != null)
									{
										SharedPreferences.Editor edit = prefs.edit();
										edit.putBoolean("SMResult", true);
										edit.putInt("OptimemNoOfPhotos", noOfPhotos);
										edit.putInt("OptimemNoOfMusic", noOfMusic);
										edit.putInt("OptimemNoOfVideos", noOfVideos);
										edit.commit();
									}

									
									showResult(mContext, noOfPhotos, noOfVideos, noOfMusic, false);
									
									Log.e("SMDebug", "SMART_MOVE_SUCCESS Stopped since Internal used memory reached 25%");
									
									
									return SMART_MOVE_SUCCESS;								
								}
								
							}
						}
					}
							
				}
			}
			finally
		{
			// The finally closes the cursor on every exit, including the returns inside the loop.
			if(cursor != null)
				cursor.close();
		}
		
		// Reached only when the rows run out before internal usage drops below the threshold.
		if(prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("SMResult", true);
			edit.putInt("OptimemNoOfPhotos", noOfPhotos);
			edit.putInt("OptimemNoOfMusic", noOfMusic);
			edit.putInt("OptimemNoOfVideos", noOfVideos);
			edit.commit();
		}
		
		Log.e("SMDebug", "SMART_MOVE_SUCCESS stopped since no more files present");
		showResult(mContext, noOfPhotos, noOfVideos, noOfMusic, false);
		
		return SMART_MOVE_SUCCESS;
		
	}

	
	/**
	 * Chooses source and destination from user preferences, then moves the largest eligible files
	 * until a usage threshold is met. Destination 1 is the card, and any other value such as 14
	 * makes moveToSDThread pass isCard false.
	 */
	private void identifyLargeFile(Context context, boolean isAlarm) {

		Log.e("SMDebug", "identifyLargeFile 1");
		boolean status = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isSD = prefs.getBoolean("smartMoveSD", false);
		boolean isDD = prefs.getBoolean("smartMoveDD", false);

		boolean isVid = prefs.getBoolean("smartMoveVid", false);
		boolean isPhotos = prefs.getBoolean("smartMovePh", false);
		boolean isAudio = prefs.getBoolean("smartMoveAud", false);

		// The percentage becomes a ratio: the default 70 gives 0.7.
		int intMemThresh = prefs.getInt("smThreshold", 70);
		double memThreshold = (double) intMemThresh / (double) 100;

		Log.e("SMDebug", "isSD = " + isSD);
		Log.e("SMDebug", "isDD = " + isDD);
		Log.e("SMDebug", "isVid = " + isVid);
		Log.e("SMDebug", "isPhotos = " + isPhotos);
		Log.e("SMDebug", "isAudio = " + isAudio);
		Log.e("SMDebug", "intMemThresh = " + intMemThresh);
		Log.e("SMDebug", "memThreshold = " + memThreshold);

		if (!isVid && !isPhotos && !isAudio)
		{
			//Nothing to scan
			Log.e("SMDebug", "No video/photo/audio selected");
			return;
		}

		if (!isSD && !isDD)
		{
			//Nothing to scan
			Log.e("SMDebug", "No SD/DD selected");
			return;
		}

		// Alarm runs go ahead only when the SD option is on, and always move internal storage to
		// the card.
		if(isAlarm)
		{
			if(!isSD)
			{
				return;
			}
		}

		Log.e("SMDebug", "identifyLargeFile 2");
		
		int source = 0;
		int destination = 1;
		
		
		if(isAlarm)
		{
			Log.e("SMDebug", "identifyLargeFile isAlarm = True");
			Log.e("SMDebug", "mUsedStorageSize = " + mUsedStorageSize[0]);
			Log.e("SMDebug", "mTotalStorageSize = " + mTotalStorageSize[0]);
			Log.e("SMDebug", "threshold = " + memThreshold);
			// 40 GB used of 64 GB is 0.625, below 0.7, so nothing is moved.
			if((double) mUsedStorageSize[0] / (double) mTotalStorageSize[0] < memThreshold)
			{
				Log.e("SMDebug", "identifyLargeFile used space < threshold");
				return;
			}
			Log.e("SMDebug", "identifyLargeFile set source and destination");
			source = 0;
			destination = 1; // to SD card
			showNotify(context, context.getString(R.string.smartmove_lpm), context.getString(R.string.smartmove_start),
					context.getString(R.string.smartmove_pm), context.getString(R.string.smartmove_msd), 0);
		}
		else
		{
			if(!isDD)
				return;
			if(isSD && isDD)
			{
				// Index 2 is not measured before this point, so in a new instance this is 0.0/0.0,
				// NaN, and the test never returns.
				if((double) mUsedStorageSize[2] / (double) mTotalStorageSize[2] > OTG_DEST_THRESHOLD)
					return;
				// With no card path the source is internal storage and usage is tested against
				// memThreshold; otherwise the card is the source and must be at least
				// CARD_FREE_THRESHOLD full.
				if(mExternalPath == null)
				{
					source = 0;
					destination = 14;
					if((double) mUsedStorageSize[0] / (double) mTotalStorageSize[0] < memThreshold)
						return;
					
					showNotify(context, context.getString(R.string.smartmove_lpm), context.getString(R.string.smartmove_start),
							context.getString(R.string.smartmove_pm), context.getString(R.string.smartmove_mdd), 0);					
				}
				else
				{
					source = 1;
					destination = 14;
					if((double) mUsedStorageSize[1] / (double) mTotalStorageSize[1] < CARD_FREE_THRESHOLD)
						return;
					showNotify(context, context.getString(R.string.smartmove_lpm), context.getString(R.string.smartmove_start),
							context.getString(R.string.smartmove_msd), context.getString(R.string.smartmove_mdd), 0);					
				}
			}
			else if(!isSD && isDD)
			{
				if((double) mUsedStorageSize[2] / (double) mTotalStorageSize[2] > OTG_DEST_THRESHOLD)
					return;
				source = 0;
				destination = 14;
				if((double) mUsedStorageSize[0] / (double) mTotalStorageSize[0] < memThreshold)
					return;
				showNotify(context, context.getString(R.string.smartmove_lpm), context.getString(R.string.smartmove_start),
						context.getString(R.string.smartmove_pm), context.getString(R.string.smartmove_mdd), 0);				
			}
			else
			{
				Log.e("SMDebug", "identifyLargeFile error");
				return;
			}
		}

		// The chosen source picks the provider category: 0 for internal storage, 1 for the card.
		String where = null;

		if(source == 0)
			where = "category = 0";
		else
			where = "category = 1";
		
		Log.e("SMDebug", "identifyLargeFile where = " + where);
		
		String sortOrder = "TotalBytes DESC ";
		
		String[] cols = { "_id", "Title", "fullpath", "MimeType", "TotalBytes", "lock", "last_modif" };
		Cursor cursor = null;
		long totalSize = 0;
		
		try {
			
			cursor = context.getContentResolver().query(ProviderConstants.CONTENT_URI, cols, where, null, sortOrder);

			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					String Title = cursor.getString(cursor.getColumnIndexOrThrow("Title"));
					long Size1 = cursor.getLong(cursor.getColumnIndexOrThrow("TotalBytes")); //bytes
					int Lock = cursor.getInt(cursor.getColumnIndexOrThrow("lock"));
					String FullPath = cursor.getString(cursor.getColumnIndexOrThrow("fullpath"));
					Date date = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("last_modif")));
					String mime = cursor.getString(cursor.getColumnIndexOrThrow("MimeType"));
					
					// file types: 0 = music, 1 = photo, 2 = video
					int mmmFileType = Utils.acceptMMMFileType(FullPath,mime, false);

					if (mmmFileType == 0 ||
							mmmFileType == 1 ||
							mmmFileType == 2)
					{

						if(mmmFileType == 4 || mmmFileType == 5)
							continue;

						// Each media type is moved only when its preference is on.
						if(!isVid && (mmmFileType == 2))
							continue;

						if(!isAudio && (mmmFileType == 0))
							continue;

						if(!isPhotos && (mmmFileType == 1))
							continue;
						
	

						long fileDate = date.getTime();

						if(System.currentTimeMillis() - fileDate < EIGHT_HOURS)
							continue;

						Log.d(TAG, Size1 + " " + Title + " " + Lock + " " + FullPath);

						if (Lock == 1)
							continue;

						if(!isAlarm )
						{
							if(!status)//otg
							{
								
								return;
							}
						}
						
						// Percentage 1 marks a per-file notification that shows the path being
						// moved.
						showNotify(context, context.getString(R.string.smartmove_lpm), context.getString(R.string.smartmove_end),
								FullPath, context.getString(R.string.smartmove_msd), 1);
						
						
						// The return code is ignored and the file size is added to the total
						// whether or not the move took place.
						moveFile(context, FullPath, destination, Lock);
						totalSize += Size1;

						if(source == 0)
						{
							if(mInternalNandPath != null)
							{
								File internalNand = new File(mInternalNandPath);
								mTotalStorageSize[0] = Utils.totalSpace(internalNand);
								mUsedStorageSize[0] = Utils.usedSpace(internalNand);
							}
							else
							{
								File internal = Environment.getDataDirectory();
								mTotalStorageSize[0] = Utils.totalSpace(internal);
								mUsedStorageSize[0] = Utils.usedSpace(internal);
							}

							// Once internal usage is below the user threshold, the total is
							// stored, an end notification matching the destination is shown, and
							// SMResult is stored true.
							if((double) mUsedStorageSize[0] / (double) mTotalStorageSize[0] < memThreshold)
							{
								if(prefs != null)
								{
									SharedPreferences.Editor edit = prefs.edit();
									edit.putLong("SMTotalSize", totalSize);
									edit.commit();
								}
							// Only destinations 1 and 14 get this notification; the result is
							// written either way.
							if(destination == 1)
								showNotify(context, context.getString(R.string.smartmove_pmrestore), context.getString(R.string.smartmove_end),
								context.getString(R.string.smartmove_pm), context.getString(R.string.smartmove_msd), 100);
							else
							if(destination == 14)
								showNotify(context, context.getString(R.string.smartmove_pmrestore), context.getString(R.string.smartmove_end),
							context.getString(R.string.smartmove_pm), context.getString(R.string.smartmove_mdd), 100);

							status = true;
							if(prefs != null)
							{
								SharedPreferences.Editor edit = prefs.edit();
								edit.putBoolean("SMResult", status);
								edit.commit();
							}
							return;
							}
							// For alarm runs the card is measured again; once it is more than 0.8
							// used, the run stops with SMResult false.
							if(isAlarm && destination == 1)
							{
								if(mExternalPath != null)
								{
									File extPath = new File(mExternalPath);
									if(extPath.exists())
									{
										mTotalStorageSize[1] = Utils.totalSpace(extPath);
										mUsedStorageSize[1] = Utils.usedSpace(extPath);	
									}
									else
									{
										// A missing card gives 2/10 = 0.2, not above 0.8, so the
										// loop continues.
										mTotalStorageSize[1] = 10;
										mUsedStorageSize[1] = 2;
									}
								}

								if((double)mUsedStorageSize[1]/(double)mTotalStorageSize[1] > CARD_DEST_THRESHOLD)
								{
									if(prefs != null)
									{
										SharedPreferences.Editor edit = prefs.edit();
										edit.putLong("SMTotalSize", totalSize);
										edit.commit();
									}
									status = false;
									if(prefs != null)
									{
										SharedPreferences.Editor edit = prefs.edit();
										edit.putBoolean("SMResult", status);
										edit.commit();
									}
									
									showNotify(context, context.getString(R.string.smartmove_lpm), context.getString(R.string.smartmove_end),
											context.getString(R.string.smartmove_pm), context.getString(R.string.smartmove_msd), 100);
									return;
								}
							}							
							
							// For non-alarm internal-source runs, the OTG path is measured after
							// each move and the run stops once it is more than 0.8 used.
							if(!isAlarm && destination == 14)
							{
								
								File otgPath = new File(OtgManager.OTG_PATH);
								mTotalStorageSize[2] = Utils.totalSpace(otgPath);
								mUsedStorageSize[2] = Utils.usedSpace(otgPath);

								if((double)mUsedStorageSize[2]/(double)mTotalStorageSize[2] > OTG_DEST_THRESHOLD)
								{
									if(prefs != null)
									{
										SharedPreferences.Editor edit = prefs.edit();
										edit.putLong("SMTotalSize", totalSize);
										edit.commit();
									}
									status = false;
									if(prefs != null)
									{
										SharedPreferences.Editor edit = prefs.edit();
										edit.putBoolean("SMResult", status);
										edit.commit();
									}
									
									showNotify(context, context.getString(R.string.smartmove_lpm), context.getString(R.string.smartmove_end),
											context.getString(R.string.smartmove_pm), context.getString(R.string.smartmove_mdd), 100);
									return;
								}
							}
						}
						else if(source == 1)
						{
							// The card's figures are refreshed after each move, since the card is
							// the source here.
							if(mExternalPath != null)
							{
								File extPath = new File(mExternalPath);
								if(extPath.exists())
								{
									mTotalStorageSize[1] = Utils.totalSpace(extPath);
									mUsedStorageSize[1] = Utils.usedSpace(extPath);	
								}
								else
								{
									mTotalStorageSize[1] = 10;
									mUsedStorageSize[1] = 2;
								}
							}
							
							// status is still false at this point, so SMResult is stored as false
							// even on this stop.
							if((double)mUsedStorageSize[1]/(double)mTotalStorageSize[1] < CARD_DEST_THRESHOLD)
							{
								if(prefs != null)
								{
									SharedPreferences.Editor edit = prefs.edit();
									edit.putLong("SMTotalSize", totalSize);
									edit.commit();
								}
								if(prefs != null)
								{
									SharedPreferences.Editor edit = prefs.edit();
									edit.putBoolean("SMResult", status);
									edit.commit();
								}
								
								showNotify(context, context.getString(R.string.smartmove_pmrestore), context.getString(R.string.smartmove_end),
										context.getString(R.string.smartmove_msd), context.getString(R.string.smartmove_mdd), 100);
								return;
							}
						}
						else
						{
							return;
						}

						// Reached after any move that did not stop the run; for source 0 the same
						// OTG check has just run above.
						if(!isAlarm && destination == 14)
						{
							
							File otgPath = new File(OtgManager.OTG_PATH);
							mTotalStorageSize[2] = Utils.totalSpace(otgPath);
							mUsedStorageSize[2] = Utils.usedSpace(otgPath);

							if((double)mUsedStorageSize[2]/(double)mTotalStorageSize[2] > OTG_DEST_THRESHOLD)
							{
								if(prefs != null)
								{
									SharedPreferences.Editor edit = prefs.edit();
									edit.putLong("SMTotalSize", totalSize);
									edit.commit();
								}
								status = false;
								if(prefs != null)
								{
									SharedPreferences.Editor edit = prefs.edit();
									edit.putBoolean("SMResult", status);
									edit.commit();
								}
								
								showNotify(context, context.getString(R.string.smartmove_lpm), context.getString(R.string.smartmove_end),
										context.getString(R.string.smartmove_pm), context.getString(R.string.smartmove_mdd), 100);
								return;
							}
						}

					}

				}
			}
				
		}
		finally {

			if(cursor != null)
				cursor.close();
		}

	}

	/**
	 * Passes the destination code through and returns moveToSDThread's result.
	 */
	private int moveFile(Context context, String fullPath, int destination, int lock) {
		
		int ret = moveToSDThread(context, fullPath, destination, lock);
		return ret;
	}

	/**
	 * Runs FileManager.moveFile twice, first with the fourth argument true and then with it false;
	 * a new FileManager is built on each call.
	 */
	private int moveToSDThread(Context context, String fullPath, int destination, int lock) {
		FileManager fileMgr = new FileManager(context);
		// Stays 0 if the first moveFile call throws, since the exception is logged and this value
		// is returned.
		int mErrorCode = 0;
		boolean isCard = false;
		
		// Only destination 1 is treated as the card; 14 and any other value pass false.
		if(destination == 1)
			isCard = true;
		
		try {
			// If this first pass returns -4 (the target exists), the move is confirmed at once, as
			// in SmartMoveService, and a copy is made. Any other code sets it to 1 as well. The
			// second pass, with the fourth argument false, runs only while mConfirmStatus is
			// positive.
			mErrorCode = fileMgr.moveFile(fullPath, lock, isCard, true, null, true);
			if(mErrorCode == -4)
			{
				mConfirmStatus = 1;
				// wait until a confirmation status has been set
				while(mConfirmStatus < 0)
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			else
			{
				mConfirmStatus = 1;
			}
			
			if(mConfirmStatus > 0)
			{
				mErrorCode = fileMgr.moveFile(fullPath, lock, isCard, false, null, true);
			}
		} catch (Exception ex) {
			// String.valueOf turns a null exception message into the text "null" for the log line.
			Log.e(TAG, String.valueOf(ex.getMessage()), ex);
		}

		return mErrorCode;
	}
	

	/**
	 * A new notifier is built on each call; the current file title, the flag and the percentage
	 * are passed through as given.
	 */
	private void updateProgress(Context context, boolean b, int percentage) {//this is also for completed
		
		NotifySM notify = new NotifySM(context);
		if (notify != null) {
			try {
				notify.updateProgreesNotification(currentFileName, b, percentage);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
		
	}
	
	/**
	 * Callers pass percentage 0 at start, 1 per file and 100 at the end.
	 */
	private void showNotify(Context context, String message, String second_line, String origin, String destination, int percentage )
	{
		NotifySM notify = new NotifySM(context);
		if (notify != null) {
			try {
				notify.showNotification(message, second_line, origin, destination, percentage);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
	}

/**
 * second_line true shows the start text; false shows the photo, video and music counts in that
 * order, matching this method's parameter order.
 */
private void showResult(Context context, int noOfPhotos, int noOfVideos, int noOfMusic, boolean second_line)
	
	{
		NotifySM notify = new NotifySM(context);
		try {
			
			if(notify != null)
			{
				String result = "";
				if(second_line)
				{
					result = "SanDisk Memory Zone OptiMem" + (char)0x2122 + " Initiated";
				}
				else
				{
					String str;
					// Example: 3, 1 and 0 produce "moved 3 photos, 1 videos and 0 Music files";
					// the counts are placed as given, with no singular forms.
					str = "SanDisk Memory Zone moved " + noOfPhotos + " photos, " + noOfVideos + " videos and " + noOfMusic + " Music files to keep Internal Memory Optimized.";
					result = str;
				}
				notify.showSMResult(result);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}
	
}
