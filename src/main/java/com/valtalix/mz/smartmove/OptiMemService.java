/*
 * Moves media files from internal storage to the external card, either on request or from a weekly
 * trigger, and reports progress and results through notifications, shared preferences and a finish
 * broadcast. A worker thread started in onCreate runs its own Looper, and onStartCommand posts
 * each start intent to that thread's ServiceHandler, which calls startOptimemRequest. That method
 * checks the backup mode and the "OptimemIsInProgress" preference, then either shows a memory-full
 * notice or calls startOptimemProcess. startOptimemProcess measures storage and runs
 * MoveAsyncTask, whose background step walks the provider's file rows in manual or auto mode. Its
 * onPostExecute clears the progress flags, saves the counts, sends the finish broadcast and stops
 * the service.
 */
package com.valtalix.mz.smartmove;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.FileManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.localytics.LocalyticsConstants;
import com.valtalix.mz.provider.ProviderConstants;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OptiMemService extends Service implements Runnable {
	private static final String TAG = OptiMemService.class.getSimpleName();

	public static final String ACTION_MMM_SCANNER_STARTED = "sandisk.intent.action.MMM_SCANNER_STARTED";
	public static final String ACTION_MMM_SCANNER_FINISHED = "sandisk.intent.action.MMM_SCANNER_FINISHED";
	public static final String LAST_ALARM_DATE="LastAlarmDate";
	public static final String SM_TOTAL_SIZE="SMTotalSize";
	public static final String SM_RESULT="SMResult";

	/**
	 * Volatile because the worker thread in run() writes these while onStartCommand and onDestroy
	 * poll them from another thread, so the polling loops see the assignment.
	 */
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;
	private Context mContext;

	private AsyncTask<Void, Integer, Void> mMoveAsyncTask;

	private String mInternalNandPath = null;
	private String mExternalPath = null;

	/**
	 * Index 0 holds the internal volume and index 1 the external card, both filled by
	 * Utils.totalSpace and Utils.usedSpace.
	 */
	private long[] mTotalStorageSize = new long[3];
	private long[] mUsedStorageSize = new long[3];

	private StoragePathConverter storagePathInstance;

	private static final int SMART_MOVE_SUCCESS = 0;
	private static final int NO_SPACE_LEFT_ON_CARD = -4;

	private static final int NO_CARD_MOUNTED = -5;
	private double CARD_DEST_THRESHOLD = 0.8;
	private double CARD_FREE_THRESHOLD = 0.7;

	/**
	 * 8 * 3600 * 1000 = 28,800,000 milliseconds.
	 */
	public static final int EIGHT_HOURS = 8 * 3600 * 1000;
	private int mConfirmStatus = -1;

	public static final String CMDNAME = "command";
	public static final String CMDNAME_PATH = "path";

	public static final String CMDNAME_CLEAN_EXTRENAL = "crean_external";
	public static final String CMDNAME_UPDATE_APPINFO = "update_appinfo";
	private SharedPreferences prefs;
	/**
	 * The manual-mode byte budget, read from the start intent's "currentMovableBytes" extra; it
	 * stays 0 when the extra is absent.
	 */
	private float currentMovableBytes = 0;
	private String currentFileName;
	private boolean isAutoOptimem;
	private int noOfPhotos = 0;
	private int noOfMusic = 0;
	private int noOfVideos = 0;
	/**
	 * Running sum of the TotalBytes column for files whose move returned a positive code. Each
	 * pass resets it, and onPostExecute reports it in megabytes.
	 */
	private float totalSize = 0;

	private LocalyticsSession localyticsSession;

	public static double OTG_DEST_THRESHOLD = 0.8;

	private PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate() {
		// The partial wake lock is created once and shared: startOptimemRequest and
		// startOptimemProcess each acquire it, and startOptimemRequest and onPostExecute release
		// it. PowerManager wake locks count references by default, so each acquire needs its own
		// release.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		}
		localyticsSession = new LocalyticsSession(getApplicationContext());
		localyticsSession.open();
		localyticsSession.upload();

		// The thread runs run(), which sets mServiceHandler. Until that happens, onStartCommand
		// waits in its polling loop.
		Thread thr = new Thread(null, this, "OptiMemService");
		thr.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Runs on the service's worker thread for each start intent. It holds the wake lock only for
	 * its own checks, because the move itself runs in MoveAsyncTask.
	 */
	private void startOptimemRequest(Intent intent) {
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
		Log.e("optimem", "onHandleIntent");
		// A weekly trigger runs auto mode only when the "OptimemIsEnabled" preference is on. Any
		// other start runs manual mode with the byte budget from the intent.
		boolean isWeeklyTrigger = intent.getBooleanExtra("isWeeklyTrigger",
				false);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isOptimemInProgress = prefs.getBoolean(
				"OptimemIsInProgress", false);
		Log.e("optimem", "isOptimemInProgress = " + isOptimemInProgress);
		// Work starts only when Utils.isBackupServiceRunning returns something other than -1, 1 or
		// 2. Otherwise the log line below is written and nothing is moved.
		int serviceMode = Utils.isBackupServiceRunning();
		if (serviceMode != -1 && serviceMode != 1 && serviceMode != 2) {

			if (!isOptimemInProgress) {

				// The in-progress flag is committed before any work starts, so a second intent
				// handled meanwhile finds it true and only logs. onPostExecute or the disabled
				// branch below clears it.
				Editor edit = prefs.edit();
				edit.putBoolean("OptimemIsInProgress", true);
				edit.commit();

				// With the weekly run disabled, the flag is cleared at once and only the internal
				// usage check runs, which may show a memory-full notification.
				if (isWeeklyTrigger) {
					boolean isOptimemEnabled = prefs.getBoolean(
							"OptimemIsEnabled", false);
					if (isOptimemEnabled) {
						startOptimemProcess(this, true);
					} else {
						edit.putBoolean("OptimemIsInProgress",
								false);
						edit.commit();
						showInternalMemoryFullNotification();
					}
				} else {
					// A missing extra gives a budget of 0. In that case only zero-byte files pass
					// the size check in startManualOptimemProcess.
					currentMovableBytes = intent.getFloatExtra(
							"currentMovableBytes", 0);
					startOptimemProcess(this, false);
				}
			} else {
				Log.e("optimem", "Optimem already in progress");
			}

		} else {
			Log.e(TAG,
					"Backup / Restore already in progress. So can not start the OptiMem process");
		}
		// startOptimemProcess takes its own hold on the wake lock for the moves, which
		// MoveAsyncTask.onPostExecute releases.
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}

	/**
	 * Measures internal and external space the same way startOptimemProcess does, holding its own
	 * wake lock. It shows the memory-full notification when internal usage is above 75 percent.
	 */
	public void showInternalMemoryFullNotification() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"");
		wl.acquire();
		int internal_used_percentage = 0;
		int internal_free_percentage = 0;
		long internalMemory = 0;

		StoragePathConverter instance = StoragePathConverter.getInstance();

		mExternalPath = instance.getRealExternalStorageDirectoryPath();

		// Get Internal storage path.
		int fixedCount = instance.getFixedStorageCount();
		// With more than one fixed volume, the last one is treated as internal storage. Otherwise
		// the data directory is measured, and the path field keeps any value set by an earlier
		// call.
		if (fixedCount > 1) {
			StoragePathConverter.VolumeInfo sinfo = instance.getFixedStorage(fixedCount - 1);
			if (sinfo != null) {
				mInternalNandPath = sinfo.getPath();
			}
			Log.i(TAG, "mInternalNandPath = " + mInternalNandPath);
		}

		File internal = Environment.getDataDirectory();

		mContext = this;

		if (mInternalNandPath != null) {
			File internalNand = new File(mInternalNandPath);
			mTotalStorageSize[0] = Utils.totalSpace(internalNand);
			mUsedStorageSize[0] = Utils.usedSpace(internalNand);
		} else {
			mTotalStorageSize[0] = Utils.totalSpace(internal);
			mUsedStorageSize[0] = Utils.usedSpace(internal);
		}

		if (mExternalPath != null) {
			File extPath = new File(mExternalPath);
			if (extPath.exists()) {
				mTotalStorageSize[1] = Utils.totalSpace(extPath);
				mUsedStorageSize[1] = Utils.usedSpace(extPath);
			} else {
				mTotalStorageSize[1] = 0;
				mUsedStorageSize[1] = 0;
			}
		}

		// A whole percent from long division. For example, 60 used of 80 total gives 75, which is
		// not above 75, so no notification is shown.
		internal_used_percentage = (int) (mUsedStorageSize[0] * 100 / mTotalStorageSize[0]);
		internal_free_percentage = 100 - internal_used_percentage;
		internalMemory = mTotalStorageSize[0] - mUsedStorageSize[0];

		Log.e("optimem",
				"Internal used % = " + internal_used_percentage);
		// Exceptions from NotifySM are logged, so the wake lock below is still released.
		if (internal_used_percentage > 75) {
			Log.e("optimem", "Internal memory used above threshold ");
			try {
				NotifySM notify = new NotifySM(this);
				if (notify != null)
					notify.showMemoryFullMessage();
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
		wl.release();
	}


	/**
	 * Records the mode and context in fields that MoveAsyncTask reads, fills the storage arrays,
	 * then takes a wake lock hold for the duration of the task. onPostExecute releases that hold.
	 */
	public void startOptimemProcess(Context context, boolean isAuto) {
		Log.e("optimem", "startAlarmResponse 1");
		isAutoOptimem = isAuto;
		mContext = context;
		StoragePathConverter instance = StoragePathConverter.getInstance();

		storagePathInstance = instance;
		mExternalPath = storagePathInstance.getRealExternalStorageDirectoryPath();

		// Get Internal storage path.
		int fixedCount = storagePathInstance.getFixedStorageCount();
		if (fixedCount > 1) {
			StoragePathConverter.VolumeInfo sinfo = storagePathInstance.getFixedStorage(fixedCount - 1);
			if (sinfo != null) {
				mInternalNandPath = sinfo.getPath();
			}
		}

		File internal = Environment.getDataDirectory();

		if (mInternalNandPath != null) {
			File internalNand = new File(mInternalNandPath);
			mTotalStorageSize[0] = Utils.totalSpace(internalNand);
			mUsedStorageSize[0] = Utils.usedSpace(internalNand);
		} else {
			mTotalStorageSize[0] = Utils.totalSpace(internal);
			mUsedStorageSize[0] = Utils.usedSpace(internal);
		}

		if (mExternalPath != null) {
			File extPath = new File(mExternalPath);
			if (extPath.exists()) {
				mTotalStorageSize[1] = Utils.totalSpace(extPath);
				mUsedStorageSize[1] = Utils.usedSpace(extPath);
			} else {
				mTotalStorageSize[1] = 10;
				mUsedStorageSize[1] = 2;
			}
		}

		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
		// A new task is created for each request, and mMoveAsyncTask keeps the latest one so
		// ServiceHandler can check whether it has finished.
		mMoveAsyncTask = new MoveAsyncTask();
		mMoveAsyncTask.execute();
	}

	private class MoveAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... entry) {
			// The int results of the two passes are not used here. Outcomes reach the user through
			// notifications, preferences and the counters read in onPostExecute.
			if (isAutoOptimem) {
				Log.e("optimem", "startAutoOptimemProcess");
				startAutoOptimemProcess(mContext);
			} else {
				Log.e("optimem", "startManualOptimemProcess");
				startManualOptimemProcess(mContext);
			}
			return null;
		}

		// called from ui thread.
		@Override
		protected void onPostExecute(Void result) {
			Log.e(TAG, "SmartMoveReceiver onPostExecute");
			if (mWakeLock != null) {
				mWakeLock.release();
			}
			// The stop flag is read before it is reset below, so the broadcast carries the value
			// seen at the end of the run.
			boolean isStop = prefs.getBoolean("OptimemISStopNow", false);
			Intent i = new Intent(
					"sandisk.intent.action.ACTION_OPTIMEM_FINISHED");
			i.putExtra("OptimemShowResult", false);
			i.putExtra("OptimemISStopNow", isStop);
			i.putExtra("OptimemNoOfPhotos", noOfPhotos);
			i.putExtra("OptimemNoOfVideos", noOfVideos);
			i.putExtra("OptimemNoOfMusic", noOfMusic);
			Log.e(TAG, "SmartMoveService isStop =" + isStop);
			Editor edit = prefs.edit();
			edit.putBoolean("OptimemIsInProgress",
					false);
			edit.putBoolean("OptimemISStopNow",
					false);
			edit.putInt("OptimemNoOfPhotos",
					noOfPhotos);
			edit.putInt("OptimemNoOfMusic",
					noOfMusic);
			edit.putInt("OptimemNoOfVideos",
					noOfVideos);

			edit.commit();

			// Localytics

			long totalNoOfFiles = noOfPhotos + noOfMusic + noOfVideos;
			// Truncated to whole megabytes. For example, 5,242,880 bytes gives 5.
			long totalSize_MB = (long) (totalSize / (1024 * 1024));

			String totalSizeBucket = LocalyticsConstants.getMBBigBucket(totalSize_MB);
			String totalNoOfFilesBucket = LocalyticsConstants.getPhotoOrMusicBucket(totalNoOfFiles);
			String noOfPhotosBucket = LocalyticsConstants.getPhotoOrMusicBucket(noOfPhotos);
			String noOfMusicBucket = LocalyticsConstants.getPhotoOrMusicBucket(noOfMusic);
			String noOfVideosBucket = LocalyticsConstants.getVideoBucket(noOfVideos);

			localyticsSession.open();
			localyticsSession.close();

			Log.e(TAG, "noOfPhotosBucket = " + noOfPhotosBucket);
			Log.e(TAG, "noOfMusicBucket = " + noOfMusicBucket);
			Log.e(TAG, "noOfVideosBucket = " + noOfVideosBucket);
			Log.e(TAG, "totalNoOfFilesBucket = " + totalNoOfFilesBucket);
			Log.e(TAG, "totalSizeBucket = " + totalSizeBucket);

			// The analytics event is tagged and uploaded only when every bucket lookup returned a
			// non-empty string. The finish broadcast below is sent either way.
			if (!noOfPhotosBucket.equals("") && !noOfMusicBucket.equals("") && !noOfVideosBucket.equals("")
					&& !totalNoOfFilesBucket.equals("") && !totalSizeBucket.equals("")) {

				Map<String, String> values = new HashMap<String, String>();

				values.put("# of Photos - Raw", "" + noOfPhotos);
				values.put("# of Photos", noOfPhotosBucket);

				values.put("# of Music - Raw", "" + noOfMusic);
				values.put("# of Music", noOfMusicBucket);

				values.put("# of Videos - Raw", "" + noOfVideos);
				values.put("# of Videos", noOfVideosBucket);

				values.put("Total # of Files Transferred - Raw", "" + totalNoOfFiles);
				values.put("Total # of Files Transferred", totalNoOfFilesBucket);

				values.put("Total Size Transferred(MB) - Raw", "" + totalSize_MB);
				values.put("Total Size Transferred(MB)", totalSizeBucket);

				localyticsSession.tagEvent("OptiMem Complete", values);
				localyticsSession.upload();
				Log.e(TAG, "Tagging Localytics OPTIMEM_COMPLETE event");
			}
			mContext.sendBroadcast(i);

			Log.e(TAG, "KEY_OPTIMEM_IS_IN_PROGRESS" + prefs.getBoolean("OptimemIsInProgress",
					true));
			// Stopping here covers the case where ServiceHandler skipped its stopSelf because the
			// task was still running.
			stopSelf();

		}

	}

	/**
	 * Moves unlocked audio, image and video rows of category 0, oldest first, until one of these
	 * happens: the byte budget is passed, the stop flag is set, free internal space drops below
	 * 1000, the card disappears, or the rows run out. Except for the no-card exit, each exit shows
	 * a result notification, and the budget and stop exits return before any counts are saved.
	 */
	private int startManualOptimemProcess(Context context) {
		Log.e("optimem", "startMovingFiles 1");
		totalSize = 0;
		noOfPhotos = 0;
		noOfMusic = 0;
		noOfVideos = 0;
		boolean ret = false;
		boolean isPhotosEnabled = prefs.getBoolean("OptimemPhotosIsEnabled", true);
		boolean isVideosEnabled = prefs.getBoolean("OptimemVideosIsEnabled", true);
		boolean isAudioEnabled = prefs.getBoolean("OptimemAudioIsEnabled", true);

		// With all three types disabled, it returns without any notification. onPostExecute still
		// runs and clears the flags.
		if (!isPhotosEnabled && !isVideosEnabled && !isAudioEnabled)
			return -1;

		showResult(mContext, noOfPhotos, noOfVideos, noOfMusic, true, false);
		int destination = 1;
		// Oldest modification times come first, so the files that have gone longest without change
		// are moved first.
		String where = "category = 0";
		String sortOrder = "last_modif ASC ";
		String[] cols = { "_id", "Title",
				"fullpath", "MimeType",
				"TotalBytes", "lock", "last_modif" };

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ProviderConstants.CONTENT_URI, cols,
					where, null, sortOrder);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					String Title = cursor.getString(cursor
							.getColumnIndexOrThrow("Title"));
					long fileSize = cursor.getLong(cursor
							.getColumnIndexOrThrow("TotalBytes"));
					int Lock = cursor.getInt(cursor
							.getColumnIndexOrThrow("lock"));
					String FullPath = cursor.getString(cursor
							.getColumnIndexOrThrow("fullpath"));
					Date LastModified = new Date(cursor
							.getColumnIndexOrThrow("last_modif"));
					String mime = cursor
							.getString(cursor
									.getColumnIndexOrThrow("MimeType"));

					int mmmFileType = Utils.acceptMMMFileType(FullPath, mime,
							false);

					// 0 = audio, 1 = image, 2 = video
					if (mmmFileType == 0
							|| mmmFileType == 1
							|| mmmFileType == 2) {

					} else
						continue;

					if (mmmFileType == 4
							|| mmmFileType == 5
							|| Lock == 1) {
						continue;
					}

					if (mmmFileType == 1
							&& !isPhotosEnabled) {
						continue;
					}

					if (mmmFileType == 2
							&& !isVideosEnabled) {
						continue;
					}

					if (mmmFileType == 0
							&& !isAudioEnabled) {
						continue;
					}

					if (mExternalPath != null) {
						File extPath = new File(mExternalPath);
						if (extPath.exists()) {
							mTotalStorageSize[1] = Utils.totalSpace(extPath);
							mUsedStorageSize[1] = Utils.usedSpace(extPath);
						} else {
							mTotalStorageSize[1] = 0;
							mUsedStorageSize[1] = 0;
							Log.e("optimem", "NO_CARD_MOUNTED");
							return NO_CARD_MOUNTED;
						}
					}

					// A file too large for the card's free space is skipped with a notification,
					// and the loop tries the next, possibly smaller, file.
					if (mTotalStorageSize[1] - mUsedStorageSize[1] < fileSize) {
						showNoSpaceOnCardMessage(context);
						Log.e("optimem", "NO_SPACE_LEFT_ON_CARD");
						continue;
					}

					currentFileName = Title;
					updateProgress(mContext, false, 0);

					Log.e("optimem", "currentMovableBytes = " + currentMovableBytes);
					Log.e("optimem", "fileSize = " + fileSize);

					// A file larger than the whole budget is skipped. The total is checked before
					// the move, so it can pass the budget by up to one file: with a budget of 500
					// and three 200-byte files, all three move (600), and the loop stops at the
					// fourth row.
					if (fileSize > currentMovableBytes) {
						// skip
					} else if (totalSize > currentMovableBytes) {
						Log.e("optimem",
								"SMART_MOVE_SUCCESS stopped since reached movable data set by user");
						showResult(mContext, noOfPhotos, noOfVideos, noOfMusic, false,
								false);
						return SMART_MOVE_SUCCESS;
					} else {
						ret = (moveFile(context, FullPath, destination, Lock) > 0);

						if (ret) {
							totalSize += fileSize;

							if (mmmFileType == 1)
								noOfPhotos++;
							else if (mmmFileType == 0)
								noOfMusic++;
							else if (mmmFileType == 2)
								noOfVideos++;
						}

						// Read fresh from preferences after each move, so a stop request made
						// while the loop runs takes effect before the next file.
						boolean isStop = prefs.getBoolean(
								"OptimemISStopNow", false);
						if (isStop) {
							Log.e("optimem",
									"SMART_MOVE_SUCCESS stopped since user stopped it");
							showResult(mContext, noOfPhotos, noOfVideos, noOfMusic,
									false, true);
							return SMART_MOVE_SUCCESS;
						}

						if (mInternalNandPath != null) {
							File internalNand = new File(mInternalNandPath);
							mTotalStorageSize[0] = Utils.totalSpace(internalNand);
							mUsedStorageSize[0] = Utils.usedSpace(internalNand);
						} else {
							File internal = Environment.getDataDirectory();
							mTotalStorageSize[0] = Utils.totalSpace(internal);
							mUsedStorageSize[0] = Utils.usedSpace(internal);
						}

						// Free internal space is measured again after each move, and the pass ends
						// once it falls below 1000 in the units Utils returns.
						if (mTotalStorageSize[0] - mUsedStorageSize[0] < 1000) {
							if(prefs != null) {
								Editor edit = prefs.edit();
								edit.putFloat(SM_TOTAL_SIZE, totalSize);
								edit.commit();
							}
							if(prefs != null) {
								Editor edit = prefs.edit();
								edit.putBoolean(SM_RESULT, true);
								edit.putInt("OptimemNoOfPhotos",
										noOfPhotos);
								edit.putInt("OptimemNoOfMusic",
										noOfMusic);
								edit.putInt("OptimemNoOfVideos",
										noOfVideos);
								edit.commit();
							}

							showResult(mContext, noOfPhotos, noOfVideos, noOfMusic,
									false, false);
							Log.e("optimem",
									"SMART_MOVE_SUCCESS Stopped since Internal used memory reached 25%");
							return SMART_MOVE_SUCCESS;
						}
					}
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// Reached when the cursor runs out, or when the query returned null, in which case all
		// counts are 0.
		if(prefs != null) {
			Editor edit = prefs.edit();
			edit.putBoolean(SM_RESULT, true);
			edit.putInt("OptimemNoOfPhotos",
					noOfPhotos);
			edit.putInt("OptimemNoOfMusic",
					noOfMusic);
			edit.putInt("OptimemNoOfVideos",
					noOfVideos);
			edit.commit();
		}
		Log.e("optimem", "SMART_MOVE_SUCCESS stopped since no more files present");
		showResult(mContext, noOfPhotos, noOfVideos, noOfMusic, false, false);
		return SMART_MOVE_SUCCESS;
	}

	/**
	 * Runs only when internal usage is at or above the "OptimemThreshold" preference (default 75).
	 * It moves files with the same filters as manual mode, without a byte budget, until usage
	 * drops below the threshold, the stop flag is set, the card disappears or the rows run out.
	 */
	private int startAutoOptimemProcess(Context context) {
		Log.e("optimem", "startAutoOptimemProcess 1");
		totalSize = 0;
		noOfPhotos = 0;
		noOfMusic = 0;
		noOfVideos = 0;
		boolean ret = false;

		int threshhold = prefs.getInt("OptimemThreshold", 75);
		boolean isPhotosEnabled = prefs.getBoolean("OptimemPhotosIsEnabled", true);
		boolean isVideosEnabled = prefs.getBoolean("OptimemVideosIsEnabled", true);
		boolean isAudioEnabled = prefs.getBoolean("OptimemAudioIsEnabled", true);

		if (!isPhotosEnabled && !isVideosEnabled && !isAudioEnabled)
			return -1;

		File internal = Environment.getDataDirectory();
		mContext = context;

		if (mInternalNandPath != null) {
			File internalNand = new File(mInternalNandPath);
			mTotalStorageSize[0] = Utils.totalSpace(internalNand);
			mUsedStorageSize[0] = Utils.usedSpace(internalNand);
		} else {
			mTotalStorageSize[0] = Utils.totalSpace(internal);
			mUsedStorageSize[0] = Utils.usedSpace(internal);
		}


		// The long division truncates before the float conversion. For example, 74,900 used of
		// 100,000 gives 74, which is below 75, so the pass returns -1 without any notification.
		float internal_used_percent = (mUsedStorageSize[0] * 100) / mTotalStorageSize[0];

		if (internal_used_percent < threshhold)
			return -1;

		// The "initiated" notification is shown only after the threshold check has passed, so a
		// run below the threshold shows nothing.
		showResult(mContext, noOfPhotos, noOfVideos, noOfMusic, true, false);
		int destination = 1;
		String where = "category = 0";
		String sortOrder = "last_modif ASC ";
		String[] cols = { "_id", "Title",
				"fullpath", "MimeType",
				"TotalBytes", "lock", "last_modif" };
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(ProviderConstants.CONTENT_URI, cols,
					where, null, sortOrder);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					String Title = cursor.getString(cursor
							.getColumnIndexOrThrow("Title"));
					long fileSize = cursor.getLong(cursor
							.getColumnIndexOrThrow("TotalBytes"));
					int Lock = cursor.getInt(cursor
							.getColumnIndexOrThrow("lock"));
					String FullPath = cursor.getString(cursor
							.getColumnIndexOrThrow("fullpath"));
					Date LastModified = new Date(cursor
							.getColumnIndexOrThrow("last_modif"));
					String mime = cursor
							.getString(cursor
									.getColumnIndexOrThrow("MimeType"));

					int mmmFileType = Utils.acceptMMMFileType(FullPath, mime,
							false);

					// 0 = audio, 1 = image, 2 = video
					if (mmmFileType == 0
							|| mmmFileType == 1
							|| mmmFileType == 2) {

					} else
						continue;

					if (mmmFileType == 4
							|| mmmFileType == 5
							|| Lock == 1) {
						continue;
					}

					if (mmmFileType == 1
							&& !isPhotosEnabled) {
						continue;
					}

					if (mmmFileType == 2
							&& !isVideosEnabled) {
						continue;
					}

					if (mmmFileType == 0
							&& !isAudioEnabled) {
						continue;
					}

					if (mExternalPath != null) {
						File extPath = new File(mExternalPath);
						if (extPath.exists()) {
							mTotalStorageSize[1] = Utils.totalSpace(extPath);
							mUsedStorageSize[1] = Utils.usedSpace(extPath);
						} else {
							mTotalStorageSize[1] = 0;
							mUsedStorageSize[1] = 0;
							Log.e("optimem", "NO_CARD_MOUNTED");
							return NO_CARD_MOUNTED;
						}
					}

					// Unlike manual mode, a file that does not fit on the card is skipped
					// silently.
					if (mTotalStorageSize[1] - mUsedStorageSize[1] < fileSize) {
						Log.e("optimem", "NO_SPACE_LEFT_ON_CARD");
						continue;
					}

					currentFileName = Title;
					updateProgress(mContext, false, 0);
					ret = (moveFile(context, FullPath, destination, Lock) > 0);

					if (ret) {
						totalSize += fileSize;

						if (mmmFileType == 1)
							noOfPhotos++;
						else if (mmmFileType == 0)
							noOfMusic++;
						else if (mmmFileType == 2)
							noOfVideos++;
					}

					boolean isStop = prefs.getBoolean(
							"OptimemISStopNow", false);
					if (isStop) {
						showResult(mContext, noOfPhotos, noOfVideos, noOfMusic,
								false, true);
						return SMART_MOVE_SUCCESS;
					}

					// Only the used size is measured again. The total from the start of the pass
					// is reused as the divisor.
					if (mInternalNandPath != null) {
						File internalNand = new File(mInternalNandPath);
						mUsedStorageSize[0] = Utils.usedSpace(internalNand);
					} else {
						mUsedStorageSize[0] = Utils.usedSpace(internal);
					}

					float internal_used_percent1 = (mUsedStorageSize[0] * 100) / mTotalStorageSize[0];


					Log.e("optimem", "internal_used_percent = " + internal_used_percent1);
					Log.e("optimem", "threshold = " + threshhold);


					// Reaching the threshold saves the counts but not SM_RESULT, which only the
					// rows-exhausted exit below sets in this mode.
					if (internal_used_percent1 < threshhold) {
						if(prefs != null) {
							Editor edit = prefs.edit();
							edit.putInt("OptimemNoOfPhotos",
									noOfPhotos);
							edit.putInt("OptimemNoOfMusic",
									noOfMusic);
							edit.putInt("OptimemNoOfVideos",
									noOfVideos);
							edit.commit();
						}

						showResult(mContext, noOfPhotos, noOfVideos, noOfMusic,
								false, false);
						Log.e("optimem",
								"SMART_MOVE_SUCCESS Stopped since Internal used memory reached the threshold");
						return SMART_MOVE_SUCCESS;
					}
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		if(prefs != null) {
			Editor edit = prefs.edit();
			edit.putBoolean(SM_RESULT, true);
			edit.putInt("OptimemNoOfPhotos",
					noOfPhotos);
			edit.putInt("OptimemNoOfMusic",
					noOfMusic);
			edit.putInt("OptimemNoOfVideos",
					noOfVideos);
			edit.commit();
		}
		Log.e("optimem", "SMART_MOVE_SUCCESS stopped since no more files present");
		showResult(mContext, noOfPhotos, noOfVideos, noOfMusic, false, false);
		return SMART_MOVE_SUCCESS;
	}

	/**
	 * A result above 0 counts as a successful move, and the callers increment the counters for it.
	 */
	private int moveFile(Context context, String fullPath, int destination,
			int lock) {
		int ret;
		ret = moveToSDThread(context, fullPath, destination, lock);
		return ret;
	}

	/**
	 * Destination 1 selects the card. Other values pass false for that argument.
	 */
	private int moveToSDThread(Context context, String fullPath,
			int destination, int lock) {
		FileManager FileMgr = new FileManager(context);

		int mErrorCode = 0;

		try {
			boolean isCard = false;

			if (destination == 1)
				isCard = true;

			// The first call passes true as the fourth argument. mConfirmStatus is then set to 1
			// on both branches, so the second call with false always runs, and its code is the one
			// returned.
			mErrorCode = FileMgr.moveFile(fullPath, lock, isCard, true, null,
					true);

			// If dest already present, a copy will be created, so force copy
			if (mErrorCode == NO_SPACE_LEFT_ON_CARD) {
				Log.e("optimem", currentFileName + " File already exists, so copy will be created");
				mConfirmStatus = 1;
			} else {
				mConfirmStatus = 1;
			}

			if (mConfirmStatus > 0)
				mErrorCode = FileMgr.moveFile(fullPath, lock,
						isCard, false, null, true);

		} catch (Exception ex) {
			Log.e(TAG, "moveToSDThread failed", ex);
		}
		// If the first call throws, this is still 0. If only the second call throws, the first
		// call's code is returned.
		return mErrorCode;
	}

	private void updateProgress(Context context, boolean isCompleted,
			int percentage) {
		NotifySM notify = new NotifySM(context);
		if (notify != null)
			try {
				notify.updateProgreesNotification(currentFileName, isCompleted,
						percentage);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
	}

	/**
	 * The cases are checked in order: the initial message, then the stopped result, then a
	 * no-files message when all counts are 0, then the normal result. The stopped case uses the
	 * counts even when they are all 0.
	 */
	private void showResult(Context context, int noOfPhotos, int noOfVideos,
			int noOfMusic, boolean showInitialMessage, boolean isStopped) {
		NotifySM notify = new NotifySM(context);
		try {
			if (notify != null) {
				String result;
				if (showInitialMessage) {
					result = "SanDisk Memory Zone OptiMem\u2122 Initiated";
				} else if (isStopped) {
					result = context.getResources()
							.getString(R.string.sm_result_msg2);
					// The tokens "0000", "0011" and "0022" in the resource string are replaced
					// with the photo, video and music counts.
					result = result.replace("0000", noOfPhotos + "");
					result = result.replace("0011", noOfVideos + "");
					result = result.replace("0022", noOfMusic + "");
				} else if (noOfPhotos == 0 && noOfVideos == 0 && noOfMusic == 0) {
					result = context.getResources()
							.getString(R.string.no_media_files);
				} else {
					result = context.getResources()
							.getString(R.string.sm_result_msg2);
					result = result.replace("0000", noOfPhotos + "");
					result = result.replace("0011", noOfVideos + "");
					result = result.replace("0022", noOfMusic + "");
				}

				Log.e("optimem", "result = " + result);
				notify.showSMResult(result);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Called once for each file that does not fit on the card, so several oversized files give
	 * several notifications in one pass.
	 */
	private void showNoSpaceOnCardMessage(Context context) {
		NotifySM notify = new NotifySM(context);
		if (notify != null) {
			try {
				String message = getResources().getString(
						R.string.no_space_on_card);
				notify.showNoSpaceOnCard(message);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand");
		// Polls every 100 ms until the worker thread has created the handler, so no intent is
		// posted before a Looper exists to receive it.
		while (mServiceHandler == null) {
			synchronized (this) {
				try {
					wait(100);
				} catch (InterruptedException e1) {
				}
			}
		}

		// A null intent is logged and not queued. START_NOT_STICKY tells the system not to restart
		// the service for it.
		if (intent == null) {
			Log.e(TAG, "Intent is null in onStartCommand: ",
					new NullPointerException());
			return Service.START_NOT_STICKY;
		}

		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
		// START_REDELIVER_INTENT makes the system redeliver this intent if the process is killed
		// before stopSelf is called for its startId.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		// Waits for the worker thread's Looper in case the service is destroyed before run() has
		// set it, then quits that loop so the thread can end.
		while (mServiceLooper == null) {
			synchronized (this) {
				try {
					wait(100);
				} catch (InterruptedException e) {
				}
			}
		}
		mServiceLooper.quit();
	}

	@Override
	public void run() {
		// Lowers the worker thread below normal background priority.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_LESS_FAVORABLE);
		Looper.prepare();
		mServiceLooper = Looper.myLooper();
		// The handler binds to this thread's Looper, so every start intent is handled here one at
		// a time and in order.
		mServiceHandler = new ServiceHandler();
		Looper.loop();
	}

	private final class ServiceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Exceptions from the request are caught and logged so the handler still reaches the
			// stopSelf check below.
			Intent intent = (Intent) msg.obj;
			try {
				Log.i(TAG, "handleMessage all scan()");
				startOptimemRequest(intent);

			} catch (Exception e) {
				Log.e(TAG, "Exception in handleMessage", e);
			}
			// stopSelf with this request's startId only stops the service if no newer start
			// request has arrived since. While a move runs, MoveAsyncTask.onPostExecute stops it.
			if (mMoveAsyncTask == null || mMoveAsyncTask.getStatus() == AsyncTask.Status.FINISHED)
				stopSelf(msg.arg1);
		}
	};

	/**
	 * Created during field initialization, so it binds to the Looper of the thread that constructs
	 * the service.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// arg1 is divided by 100 with integer division before it is passed as the
				// percentage. For example, 5000 gives 50.
				updateProgress(mContext, false, msg.arg1 / 100);
			}
		}
	};
}
