/*
 * Writes the device contacts as vCards to a file through VCardComposer. A screen wake lock is held
 * for the length of the export. The composer must be given its output handler and pass init before
 * entries are created one at a time until isAfterLast, and it is terminated in the finally block
 * whatever the outcome. cancelExport sets a flag that is checked before each entry is written.
 */
package com.valtalix.mz.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.valtalix.mz.Utils;
import com.valtalix.mz.util.vcard.VCardComposer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ExportVCard {

	private static final String TAG = "ExportVCard";
	private Context mContext;
 
	private String mExportingFileName;
	private boolean mCanceled = false;
	/**
	 * Values below 2 make the export ensure that the backup directory exists first.
	 */
	private int mMemoryType;

	public ExportVCard(Context ctx, String contactsFilePath, int memoryType) {
		mContext = ctx;
		mExportingFileName = contactsFilePath;
		mMemoryType = memoryType;
	}

	/**
	 * Returns true only when the entry loop ends normally. A missing backup path, a failed
	 * directory creation, a failed init, zero contacts, cancellation, a failed entry or an
	 * unopenable output file all give false.
	 */
	public boolean startExportVCardToSdCard() {

		final String backupPath = Utils.getBackupFilePath();
		if (backupPath == null)
			return false;
		File mBackupdir = new File(Utils.getBackupFilePath());
		if (mMemoryType < 2) {
			// A missing, non-directory or unreadable path triggers mkdirs, and the export gives up
			// only if that also returns false.
			if ((!mBackupdir.exists() || !mBackupdir.isDirectory()
					|| !mBackupdir.canRead()) && !mBackupdir.mkdirs()) {
				return false;
			}
		}

		PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		// The wake lock is released in the finally block on every exit, including early returns.
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
		mWakeLock.acquire();
		mCanceled = false;

		OutputStream outputStream = null;
		boolean exportResult = false;

		VCardComposer composer = null;
		try {
			// The file named in the constructor is written, whatever directory was checked above.
			outputStream = new FileOutputStream(mExportingFileName);

			Log.e("devtrace", "mExportingFileName = " + mExportingFileName);

			composer = new VCardComposer(mContext, "default", true);
			composer.addHandler(composer.new HandlerForOutputStream(
					outputStream));

			if (!composer.init()) {
				final String errorReason = composer.getErrorReason();
				Log.e(TAG, "initialization of vCard composer failed: "
						+ errorReason);
				return false;
			}

			final int size = composer.getCount();
			if (size == 0)
				return false;

			Log.e("devtrace", "startExportVCardToSdCard size = " + size);
			int index = 0;
			// at most 5000 contacts are exported
			while (!composer.isAfterLast()) {
				// On the 5001st pass the loop breaks and exportResult is still set to true, so a
				// truncated export reports success.
				if (++index > 5000)
					break;
				if (mCanceled) {
					return false;
				}
				if (!composer.createOneEntry()) {
					final String errorReason = composer.getErrorReason();
					Log.e(TAG, "Failed to read a contact: " + errorReason);
					return false;
				}

			}
			exportResult = true;
		} catch (FileNotFoundException e) {
		} finally {
			if (composer != null) {
				composer.terminate();
			}
			mWakeLock.release();
		}
		return exportResult;
	}

	public void cancelExport() {
		mCanceled = true;
	}

	/**
	 * Counts through a fresh composer without calling init or terminate on it.
	 */
	public int getContactCount() {
		int ret = 0;

		VCardComposer composer = new VCardComposer(mContext, "default", true);
		if (composer != null)
			ret = composer.getContactCount();
		return ret;
	}

	/**
	 * Deletes the export file only when isCloud is true and the file exists, and returns whether
	 * the deletion happened.
	 */
	public boolean deleteTempContactFile(boolean isCloud) {
		boolean ret = false;

		File mContactsFile = new File(mExportingFileName);
		if (mContactsFile != null && isCloud && mContactsFile.exists()) {
			ret = mContactsFile.delete();
		}
		return ret;
	}
}
