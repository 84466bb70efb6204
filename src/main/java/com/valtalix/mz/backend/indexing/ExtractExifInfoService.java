/*
 * Builds the geotag index by reading EXIF coordinates from MediaStore images, reverse-geocoding
 * them and saving each named location to the metadata store. Run state lives in static fields, so
 * a screen can attach a ProgressListener while the job runs and read per-storage counts
 * afterwards. The listener field is guarded by one lock, while the counters are read without it.
 * Each run stores the newest modification time it saw, so the next run queries only newer images.
 * When the service is destroyed it broadcasts the counts and enqueues CleanUpExifInfoService.
 */
package com.valtalix.mz.backend.indexing;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.valtalix.mz.BaseApp;

import app.permission.StorageManager2;
import album.FileItem;
import album.LocalFileItem;
import app.storage.LocationNamer;
import model.StorageLocation;
import component.AppComponent;
import app.backup2.DeviceInfo;
import app.backup2.AppPreferences;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public class ExtractExifInfoService extends JobIntentService {

	private static int totalCount;
	private static int processedCount;
	public static int internalImageCount;
	public static int sdImageCount;

	/**
	 * Set true at the start of each run by resetState and false in onDestroy; setListener ignores
	 * registrations while it is false.
	 */
	public static boolean isRunning;
	private static final Lock lock = new ReentrantLock();
	private static ProgressListener listener;
	public static void enqueueExtraction(Context context, Intent task) {
		Timber.d("ExtractExifInfoService Work in enqueue");
		enqueueWork(context, ExtractExifInfoService.class, 2, task);
	}

	public static int getGeoImageCount(StorageLocation storageType) {
		int geoImageCount = 0;
		if (storageType == StorageLocation.INTERNAL)
			geoImageCount = internalImageCount;
		else if(storageType == StorageLocation.SDCARD)
			geoImageCount = sdImageCount;
		return geoImageCount;
	}

	private void resetState(){
		totalCount = 0;
		processedCount = 0;
		internalImageCount = 0;
		sdImageCount = 0;
		lock.lock();
		try {
			listener = null;
		} finally {
			lock.unlock();
		}
		isRunning = true;
	}

	/**
	 * Registration is silently dropped when no run is active, so callers must register after the
	 * job has started; resetState also clears any listener at the start of each run.
	 */
	public static void setListener(ProgressListener progressListener) {
		if(isRunning) {
			lock.lock();
			try {
				listener = progressListener;
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Clears only when the given instance is the current one, so an older caller cannot detach a
	 * listener registered later by another.
	 */
	public static void clearListener(ProgressListener progressListener) {
		lock.lock();
		try {
			if(listener != null && listener == progressListener)
				listener = null;
		} finally {
			lock.unlock();
		}
	}


	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		resetState();
		Timber.d("######onHandleWork: ");
		if(!DeviceInfo.getInstance().hasStoragePermission()){
			stopSelf();
			return;
		}

		String selection;
		long lastTime;
		boolean isSdWritable;
		String[] selectionArgs;
		String[] projection = {
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.DATE_MODIFIED
		};

		AppComponent storageRoots = BaseApp.getInstance().getComponent();
		if(storageRoots == null)
			return;
		String rootPath  = storageRoots.getInternalStoragePath();
		if(TextUtils.isEmpty(rootPath))
			return;
		FileItem storageRoot = StorageManager2.getInstance().findRootOfType(StorageLocation.SDCARD);

		isSdWritable = StorageManager2.getInstance().hasLocalFileAccess(storageRoot);
		boolean isFullScan = AppPreferences.getInstance().isSdcardStateForLastGeoScan();

		lastTime = AppPreferences.getInstance().getLastGeoScanTime();
		selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?" + " AND " + MediaStore.Files.FileColumns.DATE_MODIFIED + " > ?";
		selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(lastTime)};
		// Query all images instead of only those modified since the last run
		if(isSdWritable && !isFullScan){
			selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?";
			selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
			lastTime = 0;
		}
		Uri uri = MediaStore.Files.getContentUri("external");
		if (uri != null) {
			// Newest first, so the first row gives the highest DATE_MODIFIED, which becomes the
			// next run's starting point.
			Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
			Uri.Builder builder = new Uri.Builder();
			if (cursor != null) {
				totalCount = cursor.getCount();
				long newLastTime = 0;
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
					if(newLastTime == 0)
						newLastTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));

					if (!TextUtils.isEmpty(path)) {
						try {
							ExifInterface exif = new ExifInterface(path);
							float[] geoTag = new float[2];
							// getLatLong fills the array as latitude then longitude and returns
							// false when the image has no usable GPS tags.
							if (exif.getLatLong(geoTag)) {
								LocationNamer geoCoder = new LocationNamer();
								String geoLocation = geoCoder.reverseGeocode(geoTag[0], geoTag[1]);
								if (!TextUtils.isEmpty(geoLocation)) {
									// Paths under the internal root get the internal scheme and
									// count as phone images; every other path counts as SD. The
									// builder is reused, so scheme and path are overwritten each
									// time.
									if (path.startsWith(rootPath)) {
										builder.scheme("internal");
										builder.path(path);
										LocalFileItem imageRecord = new LocalFileItem(builder.build(), new File(path));
										StorageManager2.getInstance().getMetadataStore().saveLocation(imageRecord, geoLocation, geoTag[0], geoTag[1]);
										internalImageCount++;

									} else {
										builder.scheme("external");
										builder.path(path);
										LocalFileItem imageRecord = new LocalFileItem(builder.build(), new File(path));
										StorageManager2.getInstance().getMetadataStore().saveLocation(imageRecord, geoLocation, geoTag[0], geoTag[1]);
										sdImageCount++;
									}
									lock.lock();
									try {
										if (listener != null) {
											// Once a count reaches 10, onThresholdReached fires
											// again on every later save; onBatchSaved fires only
											// when the save was on the listener's storage and its
											// count is a multiple of 50, e.g. 50 or 100.
											if ((listener.getStorageLocation() == StorageLocation.INTERNAL && internalImageCount >= 10) || (listener.getStorageLocation() == StorageLocation.SDCARD && sdImageCount >= 10)) {
												listener.onThresholdReached();
											}
											if ((listener.getStorageLocation() == StorageLocation.INTERNAL && path.startsWith(rootPath) && (internalImageCount % 50) == 0) || (listener.getStorageLocation() == StorageLocation.SDCARD && !path.startsWith(rootPath) && (sdImageCount % 50) == 0)) {
												listener.onBatchSaved();
											}
										}
									} finally {
										lock.unlock();
									}
								}
							}
						} catch (Exception e) {
							// A failing file is logged and skipped; its row still counts as
							// processed below.
							Timber.e(e, e.getMessage());
						}
					}
					// Progress counts every row, including those with an empty path or no
					// location, so processed reaches total when the loop ends.
					processedCount = processedCount + 1;
					lock.lock();
					try{
						if(listener != null) {
							listener.onProgress(totalCount, processedCount);
						}
					} finally {
						lock.unlock();
					}
				}
				// An empty result leaves newLastTime at 0, so the stored time stays unchanged.
				if(newLastTime > lastTime)
					AppPreferences.getInstance().setLastGeoScanTime(newLastTime);
				AppPreferences.getInstance().setSdcardStateForLastGeoScan(isSdWritable);
				cursor.close();
			}
		}
	}

	@Override
	public boolean onStopCurrentWork() {
		Timber.d("ExtractExifInfoService - onStopCurrentWork");
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Timber.d("ExtractExifInfoServiceStarted: ");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		lock.lock();
		try {
			listener = null;
		} finally {
			lock.unlock();
		}
		// The extras carry the counts left by the last run, and the cleanup job is enqueued each
		// time the service is destroyed.
		Intent intent = new Intent("com.valtalix.mz.ACTION_GEO_IMAGE_STORED");
		intent.setPackage(BaseApp.getInstance().getPackageName());
		intent.putExtra("PhoneGeoImageCount",internalImageCount);
		intent.putExtra("SDGeoImageCount",sdImageCount);
		sendBroadcast(intent);
		try {
			CleanUpExifInfoService.enqueueCleanUp(ExtractExifInfoService.this, new Intent( ExtractExifInfoService.this, CleanUpExifInfoService.class));
		} catch (Exception e) {
			e.printStackTrace();
			Timber.e(e.getMessage());
		}
	}

	/**
	 * getStorageLocation chooses which counter the threshold and batch callbacks watch; all
	 * callbacks run on the worker thread while the lock is held.
	 */
	public interface ProgressListener {
		void onBatchSaved();
		void onThresholdReached();
		void onProgress(int total, int processed);
		StorageLocation getStorageLocation();
	}

}
