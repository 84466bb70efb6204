/*
 * Moves photos, music and videos from internal storage to the external card in the background,
 * either on a weekly trigger when the feature is enabled or on a manual request that carries a
 * byte limit. onHandleIntent first checks the backup/restore mode and an in-progress preference
 * flag. startOptimemProcess then measures internal and card space into shared arrays and runs
 * MoveAsyncTask, waiting for it to finish. The task picks the automatic or the manual loop. Each
 * loop walks provider rows oldest first, moves eligible unlocked files through FileManager, and
 * counts them per type in fields that onPostExecute later stores, reports to analytics and
 * broadcasts.
 */
package com.valtalix.mz.smartmove;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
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

/**
 * Runs on an IntentService worker, so intents are handled one at a time; the instance fields below
 * carry state between the entry point, the move loops and the task's onPostExecute.
 */
public class SmartMoveService extends IntentService {
	private static final String TAG = SmartMoveService.class.getSimpleName();

	/**
	 * Preference key set to true when a loop ends by running out of rows, and also when the manual
	 * loop stops because internal free space is nearly gone.
	 */
	public static final String SM_RESULT = "SMResult";
	/**
	 * Preference key for the total bytes moved, written only when the manual loop stops on low
	 * internal free space.
	 */
	public static final String SM_TOTAL_SIZE = "SMTotalSize";
	public static final String LAST_ALARM_DATE = "LastAlarmDate";
	public static final int EIGHT_HOURS = 28800000;
	public static double OTG_DEST_THRESHOLD = 0.8;
	private StoragePathConverter storagePathInstance;
	private String mInternalNandPath = null;
	private String mExternalPath = null;
	/**
	 * Index 0 holds internal storage and index 1 holds the card; index 2 is never written in this
	 * class.
	 */
	private long[] mTotalStorageSize = new long[3];
	private long[] mUsedStorageSize = new long[3];
	private Context mContext;
	private LocalyticsSession localyticsSession;
	private double CARD_DEST_THRESHOLD = 0.8;
	private double CARD_FREE_THRESHOLD = 0.7;
	private SharedPreferences prefs;
	/**
	 * Set to 1 by every path through moveToSDThread before it is read, so the second FileManager
	 * call always runs.
	 */
	private int mConfirmStatus = -1;
	private AsyncTask<Void, Integer, Void> mMoveAsyncTask;
	private boolean isAutoOptimem;
	/**
	 * Byte limit for one manual run, read from the intent; the automatic loop does not consult it.
	 */
	private float currentMovableBytes = 0;
	private String currentFileName;
	private int noOfPhotos = 0;
	private int noOfMusic = 0;
	private int noOfVideos = 0;
	/**
	 * Sum in bytes of the files that FileManager reported as moved, reset at the start of each
	 * loop.
	 */
	private float totalSize = 0;
	/**
	 * Loop return codes; the manual and automatic loops also return -1 when all three media types
	 * are disabled or, in auto mode, when usage is below the threshold.
	 */
	private static final int SMART_MOVE_SUCCESS = 0;
	private static final int NO_SPACE_LEFT_ON_CARD = -4;
	private static final int NO_CARD_MOUNTED = -5;

	public SmartMoveService() {
		super("SmartMoveService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e("smdebug", "onHandleIntent");

		boolean isWeeklyTrigger = intent.getBooleanExtra("isWeeklyTrigger",
				false);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		localyticsSession = new LocalyticsSession(getApplicationContext());
		localyticsSession.open(); // open the session
		localyticsSession.upload();

		boolean isOptimemInProgress = prefs.getBoolean(
				"OptimemIsInProgress", false);

		Log.e("smdebug", "isOptimemInProgress = " + isOptimemInProgress);

		// The modes -1, 1 and 2 block the move entirely; any other value returned here allows it
		// to go ahead.
		int serviceMode = Utils.isBackupServiceRunning();

		if (serviceMode != -1
				&& serviceMode != 1
				&& serviceMode != 2) {
			if (!isOptimemInProgress) {

				// commit writes synchronously, so a second intent queued behind this one sees the
				// flag as true.
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("OptimemIsInProgress", true);
				edit.commit();

				if (isWeeklyTrigger) {

					boolean isOptimemEnabled = prefs.getBoolean(
							"OptimemIsEnabled", false);

					if (isOptimemEnabled) {
						startOptimemProcess(this, true);
					} else {
						// When the weekly trigger fires with the feature disabled, the flag is
						// cleared on the same editor and the user only gets a memory-full notice
						// if usage is high.
						edit.putBoolean("OptimemIsInProgress",
								false);
						edit.commit();
						localyticsSession.close();
						showInternalMemoryFullNotification();
					}

				} else {

					// A manual run with no extra gets a limit of 0. The manual loop then skips
					// every file with a positive size, because fileSize > 0 holds for each of
					// them.
					currentMovableBytes = intent.getFloatExtra(
							"currentMovableBytes", 0);
					startOptimemProcess(this, false);
				}
			} else {
				Log.e("smdebug", "Optimem already in progress");
				localyticsSession.close();
			}
		} else {
			Log.e(TAG,
					"Backup / Restore already in progress. So can not start the OptiMem process");
			localyticsSession.close();
		}

	}

	/**
	 * Holds a partial wake lock while it measures space, so the CPU stays awake until the check
	 * and the notification are done. It measures internal storage the same way startOptimemProcess
	 * does.
	 */
	public void showInternalMemoryFullNotification() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire();

		StoragePathConverter Instance = StoragePathConverter.getInstance();

		mExternalPath = Instance.getRealExternalStorageDirectoryPath();
		int count = Instance.getFixedStorageCount();

		// With more than one fixed volume, the last one is treated as the internal storage to
		// measure; otherwise the data directory is used.
		if (count > 1) {
			StoragePathConverter.VolumeInfo sinfo = Instance.getFixedStorage(count - 1);
			if (sinfo != null)
				mInternalNandPath = sinfo.getPath();

			Log.i(TAG, "mInternalNandPath = " + mInternalNandPath);
		}

		File internal = Environment.getDataDirectory();
		mContext = this;

		if (mInternalNandPath != null) {
			File internalNand = new File(mInternalNandPath);

			mTotalStorageSize[0] = Utils
					.totalSpace(internalNand);

			mUsedStorageSize[0] = Utils
					.usedSpace(internalNand);
		} else {
			mTotalStorageSize[0] = Utils
					.totalSpace(internal);
			mUsedStorageSize[0] = Utils
					.usedSpace(internal);
		}

		if (mExternalPath != null) {
			File externalSDCard = new File(mExternalPath);

			if (externalSDCard.exists()) {
				mTotalStorageSize[1] = Utils
						.totalSpace(externalSDCard);

				mUsedStorageSize[1] = Utils
						.usedSpace(externalSDCard);
			} else {
				mTotalStorageSize[1] = 0;
				mUsedStorageSize[1] = 0;
			}
		}

		// Integer percentage that truncates toward zero. For example, used 7,590 out of a total of
		// 10,000 gives 759,000 / 10,000 = 75, which does not exceed 75, so no notice is shown.
		int internal_used_percentage = (int) (mUsedStorageSize[0]
				* 100 / mTotalStorageSize[0]);

		int freePercent = 100 - internal_used_percentage;

		long freeBytes = mTotalStorageSize[0]
				- mUsedStorageSize[0]; // bytes

		Log.e("smdebug", "Internal used % = " + internal_used_percentage);

		// This check uses the fixed 75 percent, not the OptimemThreshold preference that the
		// automatic loop reads.
		if (internal_used_percentage > 75) {

			Log.e("smdebug", "Internal memory used above threshold ");

			{
				try {
					NotifySM mNotify = new NotifySM(this);

					if (mNotify != null) {
						mNotify.showMemoryFullMessage();
					}

				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}

		}

		wl.release();
	}

	/**
	 * Fills mInternalNandPath, mExternalPath and both size arrays before the task starts; the
	 * loops read these fields instead of looking them up again.
	 */
	public void startOptimemProcess(Context context, boolean isAuto) {
		Log.e("smdebug", "startAlarmResponse 1");
		isAutoOptimem = isAuto;

		mContext = context;

		storagePathInstance = StoragePathConverter.getInstance();

		// When the card path is null, index 1 of the arrays keeps its earlier values, which start
		// at zero for a new service instance.
		mExternalPath = storagePathInstance
				.getRealExternalStorageDirectoryPath();
		int count = storagePathInstance.getFixedStorageCount();

		if (count > 1) {
			StoragePathConverter.VolumeInfo sinfo = storagePathInstance.getFixedStorage(count - 1);
			if (sinfo != null)
				mInternalNandPath = sinfo.getPath();
		}

		File internal = Environment.getDataDirectory();

		if (mInternalNandPath != null) {
			File internalNand = new File(mInternalNandPath);

			mTotalStorageSize[0] = Utils
					.totalSpace(internalNand);

			mUsedStorageSize[0] = Utils
					.usedSpace(internalNand);
		} else {
			mTotalStorageSize[0] = Utils
					.totalSpace(internal);
			mUsedStorageSize[0] = Utils
					.usedSpace(internal);
		}

		if (mExternalPath != null) {
			File externalSDCard = new File(mExternalPath);

			if (externalSDCard.exists()) {
				mTotalStorageSize[1] = Utils
						.totalSpace(externalSDCard);

				mUsedStorageSize[1] = Utils
						.usedSpace(externalSDCard);
			} else {
				mTotalStorageSize[1] = 10;
				mUsedStorageSize[1] = 2;
			}
		}

		// This call waits for the move to finish before onHandleIntent returns. The moving happens
		// in the AsyncTask, and its onPostExecute does the cleanup and the finish broadcast.
		mMoveAsyncTask = new MoveAsyncTask();
		mMoveAsyncTask.execute();
		try {
			mMoveAsyncTask.get();
		} catch (Exception ex) {
			Log.e(TAG, "" + ex.getMessage());
		}

	}

	/**
	 * Takes no input and returns nothing; all results pass through the outer service's fields,
	 * which are written on the background thread and read in onPostExecute.
	 */
	private class MoveAsyncTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... entry) {

			// isAutoOptimem is set by startOptimemProcess just before execute, so it reflects the
			// current request.
			if (isAutoOptimem) {
				Log.e("smdebug", "startAutoOptimemProcess");
				startAutoOptimemProcess(mContext);
			} else {
				Log.e("smdebug", "startManualOptimemProcess");
				startManualOptimemProcess(mContext);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Log.e(TAG, "SmartMoveReceiver onPostExecute");
			boolean isStop = prefs.getBoolean("OptimemISStopNow",
					false);

			Intent finishIntent = new Intent("sandisk.intent.action.ACTION_OPTIMEM_FINISHED");
			finishIntent.putExtra("OptimemShowResult", false);
			finishIntent.putExtra("OptimemISStopNow", isStop);
			finishIntent.putExtra("OptimemNoOfPhotos",
					noOfPhotos);
			finishIntent
					.putExtra("OptimemNoOfVideos", noOfVideos);
			finishIntent.putExtra("OptimemNoOfMusic", noOfMusic);

			Log.e(TAG, "SmartMoveService isStop =" + isStop);

			SharedPreferences.Editor prefs_edit = prefs.edit();
			prefs_edit.putBoolean("OptimemIsInProgress", false);
			prefs_edit.putBoolean("OptimemISStopNow", false);
			prefs_edit.putInt("OptimemNoOfPhotos", noOfPhotos);
			prefs_edit.putInt("OptimemNoOfMusic", noOfMusic);
			prefs_edit.putInt("OptimemNoOfVideos", noOfVideos);
			prefs_edit.commit();

			long totalNoOfFiles = noOfPhotos + noOfMusic + noOfVideos;
			// Whole megabytes, truncated; for example, 157,286,400 bytes / 1,048,576 = 150.
			long totalSize_MB = (long) (totalSize / (1024 * 1024));

			String totalSizeBucket = LocalyticsConstants
					.getMBBigBucket(totalSize_MB);
			String totalNoOfFilesBucket = LocalyticsConstants
					.getPhotoOrMusicBucket(totalNoOfFiles);
			String noOfPhotosBucket = LocalyticsConstants
					.getPhotoOrMusicBucket(noOfPhotos);
			String noOfMusicBucket = LocalyticsConstants
					.getPhotoOrMusicBucket(noOfMusic);
			String noOfVideosBucket = LocalyticsConstants
					.getVideoBucket(noOfVideos);

			localyticsSession.close();

			Log.e(TAG, "noOfPhotosBucket = " + noOfPhotosBucket);
			Log.e(TAG, "noOfMusicBucket = " + noOfMusicBucket);
			Log.e(TAG, "noOfVideosBucket = " + noOfVideosBucket);
			Log.e(TAG, "totalNoOfFilesBucket = " + totalNoOfFilesBucket);
			Log.e(TAG, "totalSizeBucket = " + totalSizeBucket);

			// The event is tagged only when every bucket helper returned a non-empty label;
			// otherwise nothing is tagged, but the finish broadcast is still sent.
			if (!noOfPhotosBucket.equals("") && !noOfMusicBucket.equals("")
					&& !noOfVideosBucket.equals("")
					&& !totalNoOfFilesBucket.equals("")
					&& !totalSizeBucket.equals("")) {

				Map<String, String> values = new HashMap<String, String>();

				values.put("# of Photos - Raw", "" + noOfPhotos);

				values.put("# of Photos",
						noOfPhotosBucket);

				values.put("# of Music - Raw", "" + noOfMusic);

				values.put("# of Music",
						noOfMusicBucket);

				values.put("# of Videos - Raw", "" + noOfVideos);

				values.put("# of Videos",
						noOfVideosBucket);

				values.put("Total # of Files Transferred - Raw", "" + totalNoOfFiles);

				values.put(
						"Total # of Files Transferred",
						totalNoOfFilesBucket);

				values.put("Total Size Transferred(MB) - Raw", "" + totalSize_MB);

				values.put(
						"Total Size Transferred(MB)",
						totalSizeBucket);

				localyticsSession.tagEvent(
						"OptiMem Complete", values);

				localyticsSession.upload();

				Log.e(TAG, "Tagging Localytics OPTIMEM_COMPLETE event");

			}

			// The broadcast always carries OptimemShowResult false, along with the stop flag read
			// before the preferences were reset.
			mContext.sendBroadcast(finishIntent);

			Log.e(TAG, "KEY_OPTIMEM_IS_IN_PROGRESS"
					+ prefs.getBoolean("OptimemIsInProgress",
							true));

		}
	}

	/**
	 * Stops on the first of these: the card is missing, the user-set byte limit is passed, the
	 * stop flag is set, internal free space drops below 1000 bytes, or the rows run out. Each stop
	 * except a missing card, or all media types disabled, posts a result notification.
	 */
	private int startManualOptimemProcess(Context context) {

		Log.e("smdebug", "startMovingFiles 1");
		totalSize = 0;
		noOfPhotos = 0;
		noOfMusic = 0;
		noOfVideos = 0;

		boolean isPhotosEnabled = prefs.getBoolean(
				"OptimemPhotosIsEnabled", true);

		boolean isVideosEnabled = prefs.getBoolean(
				"OptimemVideosIsEnabled", true);

		boolean isAudioEnabled = prefs.getBoolean(
				"OptimemAudioIsEnabled", true);

		// With all three types disabled it returns before any notification, and onPostExecute
		// still reports zero counts.
		if (!isPhotosEnabled && !isVideosEnabled && !isAudioEnabled) {
			return -1;
		}

		// The counts are all zero at this point, so begin=true selects the fixed start message.
		showResult(mContext, noOfPhotos, noOfVideos, noOfMusic, true, false);

		int destination = 1;
		// Rows in category 0, ordered by last modification ascending, so the oldest files are
		// considered first.
		String where = "category = 0";
		String[] cols;
		cols = new String[] { "_id",
				"Title", "fullpath",
				"MimeType",
				"TotalBytes", "lock",
				"last_modif" };

		String sortOrder = "last_modif ASC ";

		Cursor cur = null;

		try {
			cur = context.getContentResolver().query(
					ProviderConstants.CONTENT_URI, cols, where, null, sortOrder);

			if (cur != null) {
				while (cur.moveToNext()) {

					String Title = cur
							.getString(cur
									.getColumnIndexOrThrow("Title"));

					long fileSize = cur
							.getLong(cur
									.getColumnIndexOrThrow("TotalBytes"));

					int Lock = cur.getInt(cur
							.getColumnIndexOrThrow("lock"));

					String FullPath = cur
							.getString(cur
									.getColumnIndexOrThrow("fullpath"));

					Date last_modified_date = new Date(
							cur.getColumnIndexOrThrow("last_modif"));

					String mime = cur
							.getString(cur
									.getColumnIndexOrThrow("MimeType"));

					int mmmFileType = Utils.acceptMMMFileType(FullPath, mime,
							false);

					// 1 = photo, 0 = music, 2 = video; 4 and 5 are never moved
					if ((mmmFileType == 1
							|| mmmFileType == 0 || mmmFileType == 2)
							&& (mmmFileType != 4 && mmmFileType != 5)
							&& Lock != 1
							&& !(mmmFileType == 1 && !isPhotosEnabled)
							&& !(mmmFileType == 2 && !isVideosEnabled)
							&& !(mmmFileType == 0 && !isAudioEnabled)) {

						// The card is measured again for each eligible row, so free space reflects
						// the files already moved. A card that has gone missing ends the whole run
						// without a result notification.
						if (mExternalPath != null) {
							File externalSDCard = new File(mExternalPath);

							if (externalSDCard.exists()) {
								mTotalStorageSize[1] = Utils
										.totalSpace(externalSDCard);

								mUsedStorageSize[1] = Utils
										.usedSpace(externalSDCard);
							} else {
								mTotalStorageSize[1] = 0;
								mUsedStorageSize[1] = 0;

								Log.e("smdebug", "NO_CARD_MOUNTED");
								return NO_CARD_MOUNTED;
							}

						}

						long freeMemoryOnSdCard = 0;
						if (1 == destination) {
							freeMemoryOnSdCard = mTotalStorageSize[1]
									- mUsedStorageSize[1];
						}

						// A file too large for the card is skipped with a notice, and later,
						// smaller rows can still fit.
						if (freeMemoryOnSdCard < fileSize) {
							showNoSpaceOnCardMessage(context);

							Log.e("smdebug", "NO_SPACE_LEFT_ON_CARD");
							continue;
						}

						currentFileName = Title;
						updateProgress(mContext, false, 0);
						Log.e("smdebug", "currentMovableBytes = "
								+ currentMovableBytes);
						Log.e("smdebug", "fileSize = " + fileSize);
						// Files bigger than the whole limit are skipped, while smaller ones are
						// still tried.
						if (fileSize > currentMovableBytes) {
							continue;
						}

						// The running total is checked before each move, so it can go past the
						// limit by one file. With a 100 MB limit and files of 60, 50 and 30 MB: 60
						// moves (total 60), 50 moves (total 110), then 30 stops the run because
						// 110 > 100.
						if (totalSize > currentMovableBytes) {
							Log.e("smdebug",
									"SMART_MOVE_SUCCESS stopped since reached movable data set by user");
							showResult(mContext, noOfPhotos, noOfVideos,
									noOfMusic, false, false);

							return SMART_MOVE_SUCCESS;
						}

						int response = moveFile(context, FullPath, destination,
								Lock);

						// Only a positive result code counts as a move; zero or a negative code
						// leaves both the total and the counts unchanged.
						if (response > 0) {
							totalSize += fileSize;

							if (mmmFileType == 1)
								noOfPhotos++;
							else if (mmmFileType == 0)
								noOfMusic++;
							else if (mmmFileType == 2)
								noOfVideos++;

						}

						// The stop flag is read from preferences after each move attempt, so a
						// stop request takes effect once the current file finishes.
						boolean isStop = prefs.getBoolean(
								"OptimemISStopNow", false);

						if (isStop) {
							Log.e("smdebug",
									"SMART_MOVE_SUCCESS stopped since user stopped it");
							showResult(mContext, noOfPhotos, noOfVideos,
									noOfMusic, false, true);

							return SMART_MOVE_SUCCESS;
						}

						if (mInternalNandPath != null) {
							File internalNand = new File(mInternalNandPath);

							mTotalStorageSize[0] = Utils
									.totalSpace(internalNand);

							mUsedStorageSize[0] = Utils
									.usedSpace(internalNand);
						} else {
							File internal = Environment
									.getDataDirectory();

							mTotalStorageSize[0] = Utils
									.totalSpace(internal);

							mUsedStorageSize[0] = Utils
									.usedSpace(internal);
						}

						// Below 1000 free bytes on internal storage the loop saves its totals and
						// ends early.
						if (mTotalStorageSize[0]
								- mUsedStorageSize[0] < 1000) {


							if (prefs != null) {
								SharedPreferences.Editor edit = prefs.edit();
								edit.putFloat(SM_TOTAL_SIZE, totalSize);
								edit.commit();
							}

							if (prefs != null) {
								SharedPreferences.Editor edit = prefs.edit();
								edit.putBoolean(SM_RESULT,
										true);
								edit.putInt("OptimemNoOfPhotos",
										noOfPhotos);
								edit.putInt("OptimemNoOfMusic",
										noOfMusic);
								edit.putInt("OptimemNoOfVideos",
										noOfVideos);

								edit.commit();
							}

							showResult(mContext, noOfPhotos, noOfVideos,
									noOfMusic, false, false);

							Log.e("smdebug",
									"SMART_MOVE_SUCCESS Stopped since Internal used memory reached 25%");
							return SMART_MOVE_SUCCESS;
						}

					}

				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		// Reached only when the cursor is exhausted or null. The counts are then persisted here
		// and once more in onPostExecute.
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(SM_RESULT, true);
			edit.putInt("OptimemNoOfPhotos", noOfPhotos);
			edit.putInt("OptimemNoOfMusic", noOfMusic);
			edit.putInt("OptimemNoOfVideos", noOfVideos);

			edit.commit();
		}

		Log.e("smdebug",
				"SMART_MOVE_SUCCESS stopped since no more files present");
		showResult(mContext, noOfPhotos, noOfVideos, noOfMusic, false, false);

		return SMART_MOVE_SUCCESS;
	}

	/**
	 * Runs only when internal usage has reached the OptimemThreshold percentage. It keeps moving
	 * oldest files until usage drops below that percentage, the stop flag is set, the card is
	 * missing, or the rows run out. It does not use a byte limit or a card-full notice.
	 */
	private int startAutoOptimemProcess(Context context) {

		Log.e("smdebug", "startAutoOptimemProcess 1");
		totalSize = 0;
		noOfPhotos = 0;
		noOfMusic = 0;
		noOfVideos = 0;

		// Defaults to 75 when the preference is unset.
		int threshold = prefs.getInt("OptimemThreshold", 75);

		boolean isPhotosEnabled = prefs.getBoolean(
				"OptimemPhotosIsEnabled", true);

		boolean isVideosEnabled = prefs.getBoolean(
				"OptimemVideosIsEnabled", true);

		boolean isAudioEnabled = prefs.getBoolean(
				"OptimemAudioIsEnabled", true);

		if (!isPhotosEnabled && !isVideosEnabled && !isAudioEnabled) {
			return -1;
		}

		File internal = Environment.getDataDirectory();
		mContext = context;

		if (mInternalNandPath != null) {
			File internalNand = new File(mInternalNandPath);

			mTotalStorageSize[0] = Utils
					.totalSpace(internalNand);

			mUsedStorageSize[0] = Utils
					.usedSpace(internalNand);
		} else {
			mTotalStorageSize[0] = Utils
					.totalSpace(internal);
			mUsedStorageSize[0] = Utils
					.usedSpace(internal);
		}

		// The product and the quotient are computed in long arithmetic before conversion to float,
		// so the fraction is lost. For example, 7,490 * 100 / 10,000 = 74 (not 74.9), which is
		// below 75, so the method returns -1.
		float internal_used_percent = mUsedStorageSize[0]
				* 100 / mTotalStorageSize[0];

		if (internal_used_percent < threshold) {
			return -1;
		}

		showResult(mContext, noOfPhotos, noOfVideos, noOfMusic, true, false);

		int destination = 1;
		String where = "category = 0";
		String[] cols;
		cols = new String[] { "_id",
				"Title", "fullpath",
				"MimeType",
				"TotalBytes", "lock",
				"last_modif" };

		String sortOrder = "last_modif ASC ";

		Cursor cur = null;

		try {
			cur = context.getContentResolver().query(
					ProviderConstants.CONTENT_URI, cols, where, null, sortOrder);

			if (cur != null) {
				while (cur.moveToNext()) {

					String Title = cur
							.getString(cur
									.getColumnIndexOrThrow("Title"));

					long fileSize = cur
							.getLong(cur
									.getColumnIndexOrThrow("TotalBytes"));

					int Lock = cur.getInt(cur
							.getColumnIndexOrThrow("lock"));

					String FullPath = cur
							.getString(cur
									.getColumnIndexOrThrow("fullpath"));

					Date last_modified_date = new Date(
							cur.getColumnIndexOrThrow("last_modif"));

					String mime = cur
							.getString(cur
									.getColumnIndexOrThrow("MimeType"));

					int mmmFileType = Utils.acceptMMMFileType(FullPath, mime,
							false);

					// 1 = photo, 0 = music, 2 = video; 4 and 5 are never moved
					if ((mmmFileType == 1
							|| mmmFileType == 0 || mmmFileType == 2)
							&& (mmmFileType != 4 && mmmFileType != 5)
							&& Lock != 1
							&& !(mmmFileType == 1 && !isPhotosEnabled)
							&& !(mmmFileType == 2 && !isVideosEnabled)
							&& !(mmmFileType == 0 && !isAudioEnabled)) {

						if (mExternalPath != null) {
							File externalSDCard = new File(mExternalPath);

							if (externalSDCard.exists()) {
								mTotalStorageSize[1] = Utils
										.totalSpace(externalSDCard);

								mUsedStorageSize[1] = Utils
										.usedSpace(externalSDCard);
							} else {
								mTotalStorageSize[1] = 0;
								mUsedStorageSize[1] = 0;

								Log.e("smdebug", "NO_CARD_MOUNTED");
								return NO_CARD_MOUNTED;
							}

						}

						long freeMemoryOnSdCard = 0;
						if (1 == destination) {
							freeMemoryOnSdCard = mTotalStorageSize[1]
									- mUsedStorageSize[1];
						}

						if (freeMemoryOnSdCard < fileSize) {
							Log.e("smdebug", "NO_SPACE_LEFT_ON_CARD");
							continue;
						}

						currentFileName = Title;
						updateProgress(mContext, false, 0);
						int response = moveFile(context, FullPath, destination,
								Lock);

						if (response > 0) {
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
							showResult(mContext, noOfPhotos, noOfVideos,
									noOfMusic, false, true);

							return SMART_MOVE_SUCCESS;
						}

						// Only the used size is measured again here; the total stays as it was
						// measured before the loop.
						if (mInternalNandPath != null) {
							File internalNand = new File(mInternalNandPath);

							mUsedStorageSize[0] = Utils
									.usedSpace(internalNand);
						} else {
							mUsedStorageSize[0] = Utils
									.usedSpace(internal);
						}

						float internal_used_percent_check = mUsedStorageSize[0]
								* 100 / mTotalStorageSize[0];

						Log.e("smdebug", "internal_used_percent = "
								+ internal_used_percent_check);
						Log.e("smdebug", "threshold = " + threshold);

						// Reaching this branch ends the run once enough has been moved, for
						// example 80 percent used dropping to 74 with the threshold at 75.
						if (internal_used_percent_check < threshold) {

							if (prefs != null) {
								SharedPreferences.Editor edit = prefs.edit();
								edit.putInt("OptimemNoOfPhotos",
										noOfPhotos);
								edit.putInt("OptimemNoOfMusic",
										noOfMusic);
								edit.putInt("OptimemNoOfVideos",
										noOfVideos);

								edit.commit();
							}

							showResult(mContext, noOfPhotos, noOfVideos,
									noOfMusic, false, false);

							Log.e("smdebug",
									"SMART_MOVE_SUCCESS Stopped since Internal used memory reached the threshold");
							return SMART_MOVE_SUCCESS;
						}

					}

				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(SM_RESULT, true);
			edit.putInt("OptimemNoOfPhotos", noOfPhotos);
			edit.putInt("OptimemNoOfMusic", noOfMusic);
			edit.putInt("OptimemNoOfVideos", noOfVideos);

			edit.commit();
		}

		Log.e("smdebug",
				"SMART_MOVE_SUCCESS stopped since no more files present");
		showResult(mContext, noOfPhotos, noOfVideos, noOfMusic, false, false);

		return SMART_MOVE_SUCCESS;
	}

	/**
	 * Returns the FileManager result code from moveToSDThread unchanged; callers treat a value
	 * above zero as a successful move.
	 */
	private int moveFile(Context context, String sourcePath, int destination,
			int lock) {

		int ret = moveToSDThread(context, sourcePath, destination, lock);
		return ret;
	}

	/**
	 * Calls FileManager twice for the same file: first with the check flag set, then with it
	 * cleared to do the move. A -4 from the first call is only logged. The returned code comes
	 * from the second call, or stays at the last assigned value if an exception interrupts either
	 * call.
	 */
	private int moveToSDThread(Context context, String sourcePath,
			int destination, int lock) {

		FileManager mFileManager = new FileManager(context);
		Log.e(TAG, "moveToSDThread destination = " + destination);

		int mErrorCode = 0;

		try {

			boolean isCard = false;

			// Each caller passes destination 1, so the move targets the card.
			if (destination == 1) {
				isCard = true;
			}
			// first pass only checks the move; the second one performs it
			mErrorCode = mFileManager.moveFile(sourcePath, lock, isCard, true,
					null, true);

			if (mErrorCode == -4) {
				Log.e("smdebug", currentFileName
						+ " File already exists, so copy will be created");
				mConfirmStatus = 1;
			} else {
				mConfirmStatus = 1;
			}

			// mConfirmStatus was just set to 1 on both branches, so this condition holds.
			if (mConfirmStatus > 0) {
				mErrorCode = mFileManager.moveFile(sourcePath, lock, isCard,
						false, null, true);
			}

		} catch (Exception ex) {
			Log.e(TAG, String.valueOf(ex.getMessage()), ex);
		}

		return mErrorCode;
	}

	/**
	 * Builds a new NotifySM for each call and shows currentFileName, which the loops set just
	 * before calling this. Any exception from the notification is logged and ignored, so the move
	 * continues.
	 */
	private void updateProgress(Context context, boolean isComplete,
			int progress) {
		NotifySM mNotify = new NotifySM(context);

		if (mNotify != null) {

			try {
				mNotify.updateProgreesNotification(currentFileName, isComplete,
						progress);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}

	}

	/**
	 * When begin is true a fixed start text is shown; otherwise the counts are substituted into
	 * the sm_result_msg2 resource. Any exception from the resource or the notification is logged
	 * and ignored.
	 */
	private void showResult(Context context, int photo, int video, int music,
			boolean begin, boolean stop) {
		NotifySM mNotify = new NotifySM(context);
		String result;

		try {

			if (mNotify != null) {
				if (begin) {
					result = "Example Storage Suite OptiMem™ Initiated";
				} else if (stop) {
					// the message holds the placeholders 0000, 0011 and 0022 for the counts
					result = context.getResources().getString(
							R.string.sm_result_msg2);

					result = result.replace("0000", "" + photo);
					result = result.replace("0011", "" + video);
					result = result.replace("0022", "" + music);

				} else if (photo == 0 && video == 0 && music == 0) {

					result = context.getResources().getString(
							R.string.sm_result_msg2);

					result = result.replace("0000", "" + photo);
					result = result.replace("0011", "" + video);
					result = result.replace("0022", "" + music);
				} else {
					result = context.getResources().getString(
							R.string.sm_result_msg2);

					result = result.replace("0000", "" + photo);
					result = result.replace("0011", "" + video);
					result = result.replace("0022", "" + music);
				}

				Log.e("smdebug", "result = " + result);

				mNotify.showSMResult(result);
			}

		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Called from the manual loop only, and possibly once for each row that does not fit on the
	 * card, because the loop continues after showing it.
	 */
	private void showNoSpaceOnCardMessage(Context context) {
		NotifySM mNotify = new NotifySM(context);

		if (mNotify != null) {

			try {
				String msg = getResources().getString(R.string.no_space_on_card);
				mNotify.showNoSpaceOnCard(msg);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
	}

}
