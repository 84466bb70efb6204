/*
 * Gathers the app's static helpers around one content provider: preference access, menu and screen
 * launchers, storage-size bookkeeping, file classification, thumbnails, and control of the backup
 * service. Storage summaries live in one row per category of CONTENT_URI_MEMORY, file records in
 * CONTENT_URI (local) and CONTENT_URI_CLOUD, and group hashes in CONTENT_URI_HASH. Most methods
 * look a row up by category or fullpath, then update it or insert a new one. Scanning code
 * classifies each path with acceptMMMFileType and records it through the insert or index methods,
 * which can queue new rows in a shared buffer that initializeBulkValues sets up and
 * flushBulkValues writes. A binding made by bindToService fills the static sService handle that
 * isBackupServiceRunning, launchBackUp and getBackupStatusIcon read.
 */
package com.valtalix.mz;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.valtalix.mz.backup.Backup;
import com.valtalix.mz.backup.BackupContents;
import com.valtalix.mz.backup.BackupFilesMetadata;
import com.valtalix.mz.backup.BackupProgress;
import com.valtalix.mz.backup.BackupResult;
import com.valtalix.mz.backup.BackupResultInfo;
import com.valtalix.mz.backup.Restore;
import com.valtalix.mz.backup.RestoreProgress;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudList;
import com.valtalix.mz.cloud.CloudListOTG;
import com.valtalix.mz.cloud.amazon.AmazonManager;
import com.valtalix.mz.cloud.boxnet.BoxnetManager;
import com.valtalix.mz.cloud.dropbox.DropboxManager;
import com.valtalix.mz.cloud.skydrive.SkyDriveManager;
import com.valtalix.mz.cloud.skydrive.Util;
import com.valtalix.mz.cloud.sugarsync.SugarsyncManager;
import com.valtalix.mz.cloud.ubuntuone.UbuntuOneManager;
import com.valtalix.mz.lock.PrivateManager;
import com.valtalix.mz.otg.OtgManager;
import com.valtalix.mz.provider.MMMProvider;
import com.valtalix.mz.provider.ProviderConstants;
import com.valtalix.mz.reports.ReportManager;
import com.valtalix.mz.service.IMMMBackupService;
import com.valtalix.mz.service.MMMBackupService;
import com.valtalix.mz.service.MMMReceiver;
import com.valtalix.mz.service.MMMScanner;
import com.valtalix.mz.service.MMMScannerService;
import com.valtalix.mz.smartmove.OptiMemInProgress;
import com.valtalix.mz.smartmove.RunOptimem;
import com.valtalix.mz.sms.SmsReader;
import com.valtalix.mz.util.ExportVCard;
import com.valtalix.mz.util.StoragePathConverter;
import com.valtalix.mz.webdav.WebDavManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.storage.MediaScanner;

/**
 * Numbers used throughout: storage category 0 is the phone, 1 the memory card, 2 to 13 are remote
 * services and 14 the USB OTG drive (see getStorageName), and any category above 1 goes to the
 * cloud tables. File type 0 is audio, 1 image, 2 video, 3 document, 4 app package and 5 other,
 * matching the MMMFileType column and the ThumbnailCache slots used below.
 */
public class Utils {

	private static final String TAG = Utils.class.getSimpleName();

	/**
	 * Menu.FIRST is 1, so these IDs run from 1 (settings) to 9 (backup); optionMenuSelected
	 * handles four of them and returns false for the list-screen ones, leaving those to the
	 * calling screen.
	 */
	public static final int MENU_SETTINGS = Menu.FIRST;
	public static final int MENU_SELECTMODE = Menu.FIRST + 1;
	public static final int MENU_ARRANGEBY = Menu.FIRST + 2;
	public static final int MENU_SELECTALL = Menu.FIRST + 3;
	public static final int MENU_SELECTNONE = Menu.FIRST + 4;
	public static final int MENU_SEARCH = Menu.FIRST + 5;
	public static final int MENU_RECOMMEND = Menu.FIRST + 6;
	public static final int MENU_SPEED_TEST = Menu.FIRST + 7;
	public static final int MENU_BACKUP = Menu.FIRST + 8;

	/**
	 * Preference key under which setContactSize stores a byte count as a string; getMemoryInfo
	 * parses it with Long.parseLong and uses it when it exceeds the estimate from the contact
	 * count.
	 */
	public static final String CONTACT_SIZE = "contacts_size";

	/**
	 * Progress dialogs cached across launchBackUp calls; a cached one is reused only while it is
	 * still showing, otherwise it is replaced by a new dialog built on the caller's context.
	 */
	private static BackupProgress backupProgressDialog = null;
	private static RestoreProgress restoreProgressDialog = null;
	private static BackupResult backupResultDialog = null;
	private static Backup backupDialog = null;

	public static final int REQCODE_WEBKIT_LOGIN = 0x0004E;
	/**
	 * RESULT_EULA is the request code launchEULA passes to startActivityForResult, so the
	 * launching activity's onActivityResult receives it back with the EULA screen's result.
	 */
	public static final int RESULT_EULA = 0x00004D;

	/**
	 * 20 * 1024 * 1024, that is 20,971,520 bytes.
	 */
	public static final int SIZE_WORING = 20 * 1024 * 1024;

	public static final int MAX_RETRY_COUNT = 3;

	// for thumb nail
	public static final int THUMBNAIL_SIZE = 72;
	/**
	 * THUMBNAIL_SIZE is the square edge in pixels for app icons and album art; MAX_THUMBNAIL_SIZE,
	 * 10,485,760 bytes, caps the estimated ARGB memory getThumbnailForImage allows before it gives
	 * up on an image.
	 */
	public static final int MAX_THUMBNAIL_SIZE = 10 * 1024 * 1024;

	// for apk
	public static final String APK_EXTENTION = ".apk";

	// for private
	public static final String PRIVATE_EXTENSTION = ".smz";
	/**
	 * Capacity of the bulk-insert buffer; once 200 queued rows fill it, the next queued row first
	 * triggers flushBulkValues.
	 */
	public static final int BULK_INSERT_MAX = 200;

	// for backup
	public static final String BACKUP_DIR = "/.memoryzone_backup";
	/**
	 * getBackupFilePath appends BACKUP_DIR, leading slash included, directly to the card or
	 * app-specific path, so no separator is added there.
	 */
	public static final String BACKUP_FILES_DIR = "/files";
	public static final String BACKUP_APK_DIR = "/apk";

	/**
	 * Records where the app-specific folder on a removable volume lives, if there is one.
	 * getExternalFilesDirs returns the primary volume at index 0 and secondary volumes after it,
	 * creating the folders as needed; only index 1 is used, and its absolute path is saved under
	 * the appSpecificDirectorySDCARD preference and pushed into StoragePathConverter, which
	 * getBackupFilePath reads on KitKat and newer.
	 */
	static void createAppSpecificDirectories(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			File[] files = context.getExternalFilesDirs(null);
			Log.e(TAG, "files.length " + files.length);
			// With a single entry the device has no secondary volume, so nothing is stored and any
			// earlier value stays in place.
			if (files.length > 1) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor edit = prefs.edit();

				// An entry is null while its volume is unmounted or unavailable, in which case the
				// saved path is not refreshed.
				if (files[1] != null) {
					String sdcardpath = files[1].getAbsolutePath().toString();
					Log.e(TAG, "KEY_APP_SPECIFIC_DIRECTORY_SDCARD = "
							+ sdcardpath);
					edit.putString("appSpecificDirectorySDCARD", sdcardpath);
					edit.commit();
					StoragePathConverter.getInstance()
							.setAppSpecificDirectorySDPath(sdcardpath);
				}
			}
		}
	}

	/**
	 * Integer preference
	 */
	static int getIntPref(Context context, String name, int def) {
		// Every preference helper here goes to the default SharedPreferences file, the same store
		// setContactSize writes; def comes back when the key has never been written, and reading a
		// key stored with another type throws ClassCastException.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getInt(name, def);
	}

	/**
	 * Integer preference
	 */
	static void setIntPref(Context context, String name, int value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor ed = prefs.edit();
		ed.putInt(name, value);
		// commit writes to disk synchronously on the calling thread and returns whether it worked;
		// the result is dropped here and in the other setters, so callers cannot see a failed
		// write.
		ed.commit();
	}

	/**
	 * Boolean preference
	 */
	static boolean getBooleanPref(Context context, String name, boolean def) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(name, def);
	}

	/**
	 * Boolean preference
	 */
	static void setBooleanPref(Context context, String name, boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor ed = prefs.edit();
		ed.putBoolean(name, value);
		ed.commit();
	}

	/**
	 * String preference
	 */
	public static String getStringPref(Context context, String name, String def) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString(name, def);
	}

	/**
	 * String preference
	 */
	public static void setStringPref(Context context, String name, String value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor ed = prefs.edit();
		ed.putString(name, value);
		ed.commit();
	}

	/**
	 * remove preference
	 */
	static void removePref(Context context, String name) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor ed = prefs.edit();
		ed.remove(name);
		ed.commit();
	}

	/**
	 * Builds a clock-style string from milliseconds, dropping any remainder below one second. For
	 * 3,725,000 ms, 3725 seconds give hours 1, minutes 2, seconds 5, so "1:02:05"; for 65,000 ms
	 * hours is 0 and the short form "01:05" is used. Hours are never wrapped, so 90,000,000 ms
	 * yields "25:00:00".
	 */
	public static String stringForTime(long timeMs) {
		StringBuilder mFormatBuilder;
		Formatter mFormatter;
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		long totalSeconds = timeMs / 1000;
		int seconds = (int) totalSeconds % 60;
		int minutes = (int) totalSeconds / 60 % 60;
		int hours = (int) totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		// Chooses H:MM:SS when at least one full hour is present, otherwise MM:SS;
		// Locale.getDefault() means the digits follow the device locale.
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : mFormatter.format("%02d:%02d", minutes,
				seconds).toString();
	}

	/**
	 * Adds the main-screen items: backup and settings in group 0, speed test and recommend in
	 * group 1, each with its icon.
	 */
	public static void makeOptionMenu(Context context, Menu menu) {
		menu.add(0, MENU_BACKUP, 0, R.string.menu_backup_restore).setIcon(
				R.drawable.menu_backup);
		menu.add(0, MENU_SETTINGS, 0, R.string.menu_settings).setIcon(
				R.drawable.menu_setting);
		menu.add(1, MENU_SPEED_TEST, 0, R.string.menu_speed_test).setIcon(
				R.drawable.menu_speed_test);
		menu.add(1, MENU_RECOMMEND, 0, R.string.menu_recommend).setIcon(
				R.drawable.menu_recommend);
	}

	/**
	 * List screens get search, selection mode, arrange, select-all and select-none; their IDs are
	 * not handled by optionMenuSelected, so the list activity must handle them itself.
	 */
	public static void makeOptionMenuForList(Context context, Menu menu) {
		menu.add(0, MENU_SEARCH, 0, R.string.menu_search).setIcon(
				R.drawable.menu_search);
		menu.add(0, MENU_SELECTMODE, 0, R.string.menu_singlemode).setIcon(
				R.drawable.menu_multi_select);
		menu.add(0, MENU_ARRANGEBY, 0, R.string.menu_arrangebyname).setIcon(
				R.drawable.menu_arrange);
		menu.add(0, MENU_SELECTALL, 0, R.string.menu_selectall).setIcon(
				R.drawable.menu_select_all);
		menu.add(0, MENU_SELECTNONE, 0, R.string.menu_selectnone).setIcon(
				R.drawable.menu_select_none);
	}

	/**
	 * Handles the items added by makeOptionMenu and returns true when it consumed the selection;
	 * any other ID returns false so the caller can handle it, as onOptionsItemSelected expects.
	 */
	public static boolean optionMenuSelected(Context context, MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
		case MENU_BACKUP:
			// Backup is refused while the OptimemIsInProgress setting is true; the user sees the
			// OptiMemInProgress dialog instead of the backup flow.
			boolean isOptimemInProgress = MmmSettingsManager.getInstance()
					.getBoolean("OptimemIsInProgress", context);
			if (isOptimemInProgress) {
				Log.e("siva", "optimem is in progress");
				OptiMemInProgress mOptiMemInProgress = new OptiMemInProgress(
						context);
				mOptiMemInProgress.show();
			} else {
				launchBackUp(context);
			}
			break;
		case MENU_SETTINGS:
			launchSettings(context);
			break;
		case MENU_SPEED_TEST:
			launchSpeedTest(context, false);
			break;
		case MENU_RECOMMEND:
			// The recommend dialog lists the two entries in this order; the context must be an
			// Activity, because it is cast to set the dialog's owner and any other Context throws
			// ClassCastException here.
			List<String> items = new ArrayList<String>();
			items.add(context.getString(R.string.menu_recommend_facebook));
			items.add(context.getString(R.string.menu_recommend_email));
			ListDialog dialog = new ListDialog(context, items,
					context.getString(R.string.menu_recommend));
			dialog.setOwnerActivity((Activity) context);
			dialog.show();
			break;
		default:
			bRet = false;
			break;
		}
		return bRet;
	}

	/**
	 * Non-cancelable, so the back key does not close it; the OK listener is empty because
	 * AlertDialog dismisses itself after any button click.
	 */
	public static void showErrorDialog(Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.error).setMessage(msg).setCancelable(false);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.show();
	}

	public static void launchDetail(Activity context, int memType) {
		Intent i = new Intent(context, MMMDetail.class);
		i.putExtra("memoryType", memType);
		context.startActivity(i);
	}

	public static void launchFileManager(Activity context, int memoryType,
			int type) {
		launchFileManager(context, memoryType, type, false);
	}

	/**
	 * Picks the list screen by category: 14 opens CloudListOTG, any other value above 1 opens
	 * CloudList, and 0 or 1 open LocalList; memoryType and fileType travel as extras under those
	 * names. With bClose the current activity is finished before the new one starts; an Activity
	 * can still start activities after finish() is called, so the new screen opens and the caller
	 * leaves the back stack.
	 */
	public static void launchFileManager(Activity context, int memoryType,
			int type, boolean bClose) {
		Intent i = null;
		if (memoryType == 14) {
			i = new Intent(context, CloudListOTG.class);
		} else if (memoryType > 1) {
			i = new Intent(context, CloudList.class);
		} else {
			i = new Intent(context, LocalList.class);
		}
		i.putExtra("memoryType", memoryType);
		i.putExtra("fileType", type);
		if (bClose) {
			context.finish();
		}
		context.startActivity(i);
	}

	public static void launchWarningDialog(Context context, String message,
			OnClickListener mWarningCountinueListener) {
		String title = context.getString(R.string.warning);
		DialogWarning infoDialog = new DialogWarning(context, title, message,
				mWarningCountinueListener);
		infoDialog.show();
	}

	/**
	 * Entry point of the backup menu. A running file or media scan blocks it with a toast;
	 * otherwise the backup service state decides what the user sees: -1 shows the
	 * canceling-service toast, 1 the backup progress, 2 the restore progress, and anything else
	 * starts LoadBackupInfoTask with the static backupDialog and backupResultDialog references.
	 */
	public static void launchBackUp(Context context) {

		if (isFileScannerScanning(context) == true
				|| isMediaScannerScanning(context)) {
			Toast.makeText(context, R.string.inform_runing_scan,
					Toast.LENGTH_SHORT).show();
		} else {
			// isBackupServiceRunning returns 0 when no binding exists, so without a prior
			// bindToService this always falls through to the load-info task.
			int serviceMode = isBackupServiceRunning();
			if (serviceMode == -1) {
				Toast.makeText(context, R.string.inform_canceling_service,
						Toast.LENGTH_SHORT).show();
			} else if (serviceMode == 1) {
				// A cached dialog that was dismissed is discarded and rebuilt, because show() on
				// the old instance would reopen it with the context it was first built with.
				if (backupProgressDialog != null
						&& backupProgressDialog.isShowing() == false) {
					backupProgressDialog = null;
				}
				if (backupProgressDialog == null) {
					backupProgressDialog = new BackupProgress(context);
				}
				backupProgressDialog.show();
			} else if (serviceMode == 2) {
				if (restoreProgressDialog != null
						&& restoreProgressDialog.isShowing() == false) {
					restoreProgressDialog = null;
				}
				if (restoreProgressDialog == null) {
					restoreProgressDialog = new RestoreProgress(context);
				}
				restoreProgressDialog.show();
			} else {
				LoadBackupInfoTask task = new LoadBackupInfoTask(context,
						backupDialog, backupResultDialog);
				task.execute();
			}
		}
	}

	/**
	 * Starts the content picker for a backup to the given category. Remote categories go through a
	 * data-usage gate first; the memory card on KitKat and newer first shows a warning whose
	 * continue button opens the picker; the phone (0) and any negative value do nothing here.
	 */
	public static void doBackupContents(Context context, int memType) {
		if (memType > 1) {
			// check usage type
			String usageType = MmmSettingsManager.getInstance()
					.getStringMmmSet("set_data_usage_type", context);
			// The picker opens if usage type A is set, the target is category 14, or Wi-Fi is
			// connected or connecting. Example: usage type other than A, target category 2 and
			// only mobile data up: the info dialog is shown and nothing else happens.
			if (!usageType.equals(MmmSettingsManager.DATA_USAGE_TYPE.A.name())
					&& memType != 14
					&& !isWIFIConnected(context)) {
				String title = context.getString(R.string.perform_backup);
				String message = context
						.getString(R.string.perform_backup_msg);
				InfoDialog infoDialog = new InfoDialog(context, title, message);
				infoDialog.show();
				return;
			}
			BackupContents dialog = new BackupContents(context, memType);
			dialog.show();
		} else if (memType == 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// The warning's listeners take no arguments of their own, so the context and
				// category are parked in static fields for mKitKatWarningContinueListener to read;
				// a second call before the user answers overwrites them.
				kitkatWaringContext = context;
				kitkatWarningMemType = memType;
				showKitKatWarningDialog(context, "", "",
						mKitKatWarningContinueListener,
						mKitKatWarningCancelListener, null);
			} else {
				BackupContents dialog = new BackupContents(context, memType);
				dialog.show();
			}
		}
	}

	/**
	 * Hold the arguments of the most recent doBackupContents call for the KitKat warning dialog;
	 * they stay set, including the Context reference, after the dialog closes.
	 */
	private static int kitkatWarningMemType;
	private static Context kitkatWaringContext;
	private static KitKatWarningDialog mKitKatWarningDialog;

	/**
	 * Only the OK label is loaded here; doBackupContents passes an empty title and message and no
	 * third listener, and the dialog object is kept in a static field.
	 */
	private static void showKitKatWarningDialog(Context context, String title,
			String message, OnClickListener yesListener,
			OnClickListener noListener, OnClickListener allListener) {
		String okTitle = context.getString(R.string.ok);
		mKitKatWarningDialog = new KitKatWarningDialog(context, title, message,
				okTitle, yesListener, null, noListener, null, allListener,
				false);
		mKitKatWarningDialog.show();
	}

	/**
	 * Opens the picker with whatever context and category were stored last by doBackupContents.
	 */
	protected static OnClickListener mKitKatWarningContinueListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BackupContents dialog = new BackupContents(kitkatWaringContext,
					kitkatWarningMemType);
			dialog.show();
		}
	};

	protected static OnClickListener mKitKatWarningCancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Opens the backup progress dialog directly, with the same data-usage gate as doBackupContents
	 * for remote categories; categories 0 and 1, and negatives, skip the gate and always open it.
	 */
	public static void doBackupProgress(Context context, int memType) {
		if (memType > 1) {
			// check usage type
			String usageType = MmmSettingsManager.getInstance()
					.getStringMmmSet("set_data_usage_type", context);
			if (!usageType.equals(MmmSettingsManager.DATA_USAGE_TYPE.A.name())
					&& memType != 14
					&& !isWIFIConnected(context)) {
				String title = context.getString(R.string.perform_backup);
				String message = context
						.getString(R.string.perform_backup_msg);
				InfoDialog infoDialog = new InfoDialog(context, title, message);
				infoDialog.show();
				return;
			}
		}
		BackupProgress dialog = new BackupProgress(context);
		dialog.show();
	}

	/**
	 * deleteBackup and doRestore open the same Restore dialog, differing only in the flag handed
	 * to its constructor: true here, false in doRestore.
	 */
	public static void deleteBackup(Context context) {
		Restore dialog = new Restore(context, true);
		dialog.show();
	}

	public static void doRestore(Context context) {
		Restore dialog = new Restore(context, false);
		dialog.show();
	}

	/**
	 * Does nothing unless the context is an Activity; no error or log tells the caller the screen
	 * did not open.
	 */
	public static void launchSettings(Context context) {
		Intent i = new Intent(context, Settings.class);
		if (context instanceof Activity) {
			((Activity) context).startActivity(i);
		}
	}

	/**
	 * Carries fromAbout to EULA under the from_about extra; the result returns to the caller's
	 * onActivityResult under RESULT_EULA, and a non-Activity context opens nothing.
	 */
	public static void launchEULA(Context context, boolean fromAbout) {
		Intent i = new Intent(context, EULA.class);
		i.putExtra("from_about", fromAbout);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(i, RESULT_EULA);
		}
	}

	/**
	 * A running media scan blocks the speed test with a toast; a running file scan is not a
	 * blocker but is cancelled: the canceledfilescan setting is set to true first, then
	 * MMMScannerService is stopped, and only then is the test started.
	 */
	public static void launchSpeedTest(Context context, boolean fromMain) {
		if (isMediaScannerScanning(context)) {
			Toast.makeText(context, R.string.inform_runing_scan,
					Toast.LENGTH_SHORT).show();
		} else {
			if (isFileScannerScanning(context)) {
				Log.i(TAG, "call stopService(MMMScannerService)");
				setCanceledScanning(context, true);
				context.stopService(new Intent(context, MMMScannerService.class));
			}
			Intent i = new Intent(context, SpeedTest.class);
			// Counts the launch under the main-screen or settings counter in ReportManager; the
			// count happens even when the context is not an Activity and nothing opens.
			if (fromMain) {
				ReportManager.getInstance().setSpeedTestMainCount();
			} else {
				ReportManager.getInstance().setSpeedTestSettingCount();
			}
			if (context instanceof Activity) {
				((Activity) context).startActivity(i);
			}
		}
	}

	/**
	 * Same scan handling as launchSpeedTest: a media scan refuses, a file scan is marked cancelled
	 * and its service stopped before RunOptimem opens.
	 */
	public static void launchOptiMem(Context context) {
		if (isMediaScannerScanning(context)) {
			Toast.makeText(context, R.string.inform_runing_scan,
					Toast.LENGTH_SHORT).show();
		} else {
			if (isFileScannerScanning(context)) {
				Log.i(TAG, "call stopService(MMMScannerService)");
				setCanceledScanning(context, true);
				context.stopService(new Intent(context, MMMScannerService.class));
			}
			Intent i = new Intent(context, RunOptimem.class);
			if (context instanceof Activity) {
				((Activity) context).startActivity(i);
			}
		}
	}

	/**
	 * Same scan handling again, leading to FenneDexPromo; nothing opens for a non-Activity
	 * context.
	 */
	public static void launchFenneDexPromo(Context context, boolean fromMain) {
		if (isMediaScannerScanning(context)) {
			Toast.makeText(context, R.string.inform_runing_scan,
					Toast.LENGTH_SHORT).show();
		} else {
			if (isFileScannerScanning(context)) {
				Log.i(TAG, "call stopService(MMMScannerService)");
				setCanceledScanning(context, true);
				context.stopService(new Intent(context, MMMScannerService.class));
			}
			Intent i = new Intent(context, FenneDexPromo.class);
			if (context instanceof Activity) {
				((Activity) context).startActivity(i);
			}
		}
	}

	/**
	 * Unlike the other launchers this starts from any Context; startActivity throws
	 * ActivityNotFoundException when no installed app handles the URI.
	 */
	public static void launchBrowser(Context context, String url) {
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(launchBrowser);
	}

	/**
	 * TypedValue scales by the display density: 10 dip on a screen with density 2.0 gives 20.0
	 * pixels, and the result is not rounded.
	 */
	public static float convertDipToPixel(Context context, float dip) {
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, context.getResources().getDisplayMetrics());
		return pixels;
	}

	/**
	 * Inverse of convertDipToPixel: 30 pixels at density 1.5 gives 20.0 dip.
	 */
	public static float convertPixelToDip(Context context, float pixel) {
		Resources r = context.getResources();
		float dip = pixel / r.getDisplayMetrics().density;
		return dip;
	}

	/**
	 * Switches one local file row between locked and unlocked. For bOn the fullpath column gets
	 * the private path for filename and lock becomes 1; otherwise it gets the original path and
	 * lock 0. The path conversion itself comes from PrivateManager; this method only writes the
	 * row with the given id and reports whether the provider changed at least one row.
	 */
	public static boolean updateDBPrivate(Context context, long id,
			String filename, boolean bOn) {
		boolean result = true;
		Log.e("siva", "updateDBPrivate filename = " + filename);
		Uri newUri = ContentUris.withAppendedId(
				ProviderConstants.CONTENT_URI, id);
		ContentValues values = new ContentValues();

		if (bOn) {
			Log.e("siva",
					"updateDBPrivate getPrivateFilePath = "
							+ PrivateManager.getPrivateFilePath(filename));
			values.put("fullpath",
					PrivateManager.getPrivateFilePath(filename));
			values.put("lock", 1);
		} else {
			Log.e("siva",
					"updateDBPrivate getOriginalFilePath = "
							+ PrivateManager.getOriginalFilePath(filename));
			values.put("fullpath",
					PrivateManager.getOriginalFilePath(filename));
			values.put("lock", 0);
		}

		// Every summary and lock write in this class first sets the static
		// MMMProvider.mUpdateTimer to 0, as done here.
		MMMProvider.mUpdateTimer = 0;

		int count = context.getContentResolver().update(newUri, values, null, null);
		// An id with no row gives a count of 0, so the method returns false; the file itself is
		// not touched either way.
		if (count < 1)
			result = false;

		return result;
	}

	/**
	 * Counts 0 or 1: whether the single file row with this id, in the local or cloud table, has
	 * TotalBytes strictly greater than size. A missing row counts as 0, and a result without
	 * TotalBytes throws IllegalArgumentException from getColumnIndexOrThrow.
	 */
	public static int getCountOverSize(Context context, long size, long id,
			boolean fromCloud) {
		int totalCount = 0;

		Uri newUri;
		if (fromCloud) {
			newUri = ContentUris.withAppendedId(
					ProviderConstants.CONTENT_URI_CLOUD, id);
		} else {
			newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI,
					id);
		}
		Cursor cr = null;
		try {
			cr = context.getContentResolver().query(newUri, null, null, null,
					null);
			if (cr != null && cr.moveToFirst()) {
				long filesize = cr
						.getLong(cr
								.getColumnIndexOrThrow("TotalBytes"));
				if (filesize > size) {
					totalCount++;
				}
			}
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return totalCount;
	}

	/**
	 * Same test repeated over every id in mCheckList, one query per id. Example with size
	 * 20,971,520 and rows of 5 MB, 25 MB and 30 MB: the result is 2; an id listed twice is counted
	 * twice.
	 */
	public static int getCountOverSize(Context context, long size,
			ArrayList<Long> mCheckList, boolean fromCloud) {
		int totalCount = 0;
		Uri newUri;
		Cursor cr = null;
		for (Long id : mCheckList) {
			if (fromCloud) {
				newUri = ContentUris.withAppendedId(
						ProviderConstants.CONTENT_URI_CLOUD, id);
			} else {
				newUri = ContentUris.withAppendedId(
						ProviderConstants.CONTENT_URI, id);
			}
			// Each cursor is closed inside the loop, so only one is open at a time even for long
			// lists.
			try {
				cr = context.getContentResolver().query(newUri, null, null,
						null, null);
				if (cr != null && cr.moveToFirst()) {
					long filesize = cr
							.getLong(cr
									.getColumnIndexOrThrow("TotalBytes"));
					if (filesize > size) {
						totalCount++;
					}
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}
		}
		return totalCount;
	}

	/**
	 * Counts rows of the selected file types larger than size with a single count(*) query. Only
	 * keys 0 to 5 whose value is true add an OR'ed clause; other keys are ignored. Example: map
	 * {0=true, 2=true}, size 1000 and memType 3 give ((MMMFileType = 0 AND TotalBytes > 1000) OR
	 * (MMMFileType = 2 AND TotalBytes > 1000)) AND (category = 3) against CONTENT_URI_CLOUD.
	 */
	public static int getCountOverSize(Context context, long size,
			HashMap<Integer, Boolean> fileTypeMap, int memType) {
		String[] countProject = new String[] { "count(*) AS _count" };
		int totalCount = 0;
		StringBuilder where = new StringBuilder();
		if (fileTypeMap.containsKey(0)
				&& fileTypeMap.get(0)) {
			where.append("(MMMFileType = 0"
					+ " AND TotalBytes > " + size + ")");
		}
		if (fileTypeMap.containsKey(1)
				&& fileTypeMap.get(1)) {
			if (where.length() > 0) {
				where.append(" OR ");
			}
			where.append("(MMMFileType = 1"
					+ " AND TotalBytes > " + size + ")");
		}
		if (fileTypeMap.containsKey(2)
				&& fileTypeMap.get(2)) {
			if (where.length() > 0) {
				where.append(" OR ");
			}
			where.append("(MMMFileType = 2"
					+ " AND TotalBytes > " + size + ")");
		}
		if (fileTypeMap.containsKey(3)
				&& fileTypeMap.get(3)) {
			if (where.length() > 0) {
				where.append(" OR ");
			}
			where.append("(MMMFileType = 3"
					+ " AND TotalBytes > " + size + ")");
		}
		if (fileTypeMap.containsKey(4)
				&& fileTypeMap.get(4)) {
			if (where.length() > 0) {
				where.append(" OR ");
			}
			where.append("(MMMFileType = 4"
					+ " AND TotalBytes > " + size + ")");
		}
		if (fileTypeMap.containsKey(5)
				&& fileTypeMap.get(5)) {
			if (where.length() > 0) {
				where.append(" OR ");
			}
			where.append("(MMMFileType = 5"
					+ " AND TotalBytes > " + size + ")");
		}
		// If no type is selected the where clause is empty and no query runs, so the result is 0
		// rather than a count of every row.
		if (where.length() > 0) {
			// The OR group is wrapped in parentheses before the category filter is appended, so
			// AND applies to the whole group and not just its last term. For local memType values
			// (0 or 1) no category filter is added, so phone and card rows are counted together.
			if (memType > 1) {
				if (where.length() > 0) {
					where.insert(0, "(");
					where.append(")");
					where.append(" AND ");
				}
				where.append("(category = "
						+ memType + ")");
			}
			Uri newUri;
			if (memType > 1) {
				newUri = ProviderConstants.CONTENT_URI_CLOUD;
			} else {
				newUri = ProviderConstants.CONTENT_URI;
			}

			Cursor countCursor = null;
			try {
				countCursor = context.getContentResolver().query(newUri,
						countProject, where.toString(), null, null);
				if (countCursor != null && countCursor.moveToFirst()) {
					totalCount = countCursor.getInt(0);
				}
			} finally {
				if (countCursor != null) {
					countCursor.close();
				}
			}
		}
		return totalCount;
	}

	/**
	 * Marks the summary row of a category as added (enabled not 0) or removed (enabled 0). It
	 * changes an existing row only; a category with no row stays absent, unlike updateMemoryInfo,
	 * which inserts.
	 */
	public static void enableMemoryInfo(Context context, int memoyType,
			int enabled) {

		if (context != null) {
			Uri uri = null;
			String[] projection = new String[] { "_id" };
			String where = "category = ?";
			String[] whereArg = new String[] { Integer.toString(memoyType) };
			Cursor cr = null;
			try {
				cr = context.getContentResolver().query(
						ProviderConstants.CONTENT_URI_MEMORY, projection,
						where, whereArg, null);
				// Only the first matching row is touched, so other rows for the same category
				// would stay unchanged.
				if (cr != null && cr.getCount() > 0) {
					cr.moveToFirst();
					int rowId = cr.getInt(0);
					uri = Uri
							.parse(ProviderConstants.CONTENT_URI_MEMORY + "/"
									+ rowId);
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}

			if (uri != null) {
				ContentValues values = new ContentValues();
				values.put("category", memoyType);
				// Disabling leaves UpdatedTime as it was; enabling stamps the current time, which
				// getAllMemoryList and getAddedCloudCount later use as their sort key for remote
				// categories.
				if (enabled == 0) {
					values.put("Added", 0);
				} else {
					values.put("UpdatedTime", System.currentTimeMillis());
					values.put("Added", 1);
				}
				MMMProvider.mUpdateTimer = 0;
				context.getContentResolver()
						.update(uri, values, null, null);
			}
		}
	}

	/**
	 * Writes a category's summary row, inserting it when absent. Every count and size argument
	 * below 0 means leave that column alone, and a null title likewise; enabled above 0 sets Added
	 * to 1, 0 sets it to 0, and a negative value leaves it. Example: enabled -1, total
	 * 32,000,000,000 and every other number -1 updates just TotalBytes.
	 */
	public static void updateMemoryInfo(Context context, int memoyType,
			int enabled, String title, long total, long used, long audio,
			long audiosize, long video, long videosize, long image,
			long imagesize, long text, long textsize, long apps,
			long appssize, long other, long othersize) {
		if (context != null) {
			Uri uri = null;
			String[] projection = new String[] { "_id", "Added" };
			String where = "category = ?";
			String[] whereArg = new String[] { Integer.toString(memoyType) };
			// Stays 0 when no row exists, so an insert with enabled above 0 is treated as a fresh
			// enable.
			int lastEnabled = 0;

			Cursor cr = null;
			try {
				cr = context.getContentResolver().query(
						ProviderConstants.CONTENT_URI_MEMORY, projection,
						where, whereArg, null);
				if (cr != null && cr.moveToFirst()) {
					int rowId = cr.getInt(0);
					lastEnabled = cr.getInt(1);
					uri = Uri
							.parse(ProviderConstants.CONTENT_URI_MEMORY + "/"
									+ rowId);
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}

			ContentValues values = new ContentValues();

			values.put("category", memoyType);
			if (enabled > 0) {
				values.put("Added", 1);
				// UpdatedTime is refreshed only when the row goes from not-added to added, so
				// repeated refreshes of an enabled category keep its place in the UpdatedTime
				// ordering.
				if (lastEnabled != 1) {
					values.put("UpdatedTime", System.currentTimeMillis());
				}
			} else if (enabled == 0) {
				values.put("Added", 0);
			}
			if (title != null) {
				values.put("Title", title);
			}
			if (total >= 0) {
				values.put("TotalBytes", total);
			}
			if (used >= 0) {
				values.put("UsedBytes", used);
			}
			if (audio >= 0) {
				values.put("NumOfMusic", audio);
			}
			if (audiosize >= 0) {
				values.put("MusicBytes", audiosize);
			}
			if (video >= 0) {
				values.put("NumOfVideo", video);
			}
			if (videosize >= 0) {
				values.put("VideoBytes", videosize);
			}
			if (image >= 0) {
				values.put("NumOfImage", image);
			}
			if (imagesize >= 0) {
				values.put("ImageBytes", imagesize);
			}
			if (text >= 0) {
				values.put("NumOfDocs", text);
			}
			if (textsize >= 0) {
				values.put("DocsBytes", textsize);
			}
			if (apps >= 0) {
				values.put("NumOfApps", apps);
			}
			if (appssize >= 0) {
				values.put("AppsBytes", appssize);
			}
			if (other >= 0) {
				values.put("NumOfOther", other);
			}
			if (othersize >= 0) {
				values.put("OtherBytes", othersize);
			}

			MMMProvider.mUpdateTimer = 0;
			// An update changes only the columns put above; an insert always stamps UpdatedTime,
			// even when enabled is 0 or negative.
			if (uri != null) {
				Log.e("siva", "updateMemoryInfo update");
				context.getContentResolver()
						.update(uri, values, null, null);
			} else {
				Log.e("siva", "updateMemoryInfo insert");
				values.put("UpdatedTime", System.currentTimeMillis());
				context.getContentResolver().insert(
						ProviderConstants.CONTENT_URI_MEMORY, values);
			}
		}
	}

	/**
	 * Replaces the count and size of one file type in a category's summary row and recomputes
	 * UsedBytes from the six type sizes, then broadcasts the change through sendMessage with 100.
	 * It works only on an existing row; a category with no row is left alone and nothing is sent.
	 */
	public static void updateMemoryInfoByFile(Context context, int memoyType,
			int mmmType, long count, long size) {

		Log.e("siva", "updateMemoryInfoByFile");

		if (context != null) {
			Uri uri = null;
			String where = "category = ?";
			String[] whereArg = new String[] { Integer.toString(memoyType) };
			Cursor cr = null;
			// Slots follow the file-type numbers: 0 music, 1 image, 2 video, 3 docs, 4 apps, 5
			// other; slots 6 and 7 are never filled from the row.
			long[] orgCount = new long[8];
			long[] orgSize = new long[8];
			try {
				cr = context.getContentResolver().query(
						ProviderConstants.CONTENT_URI_MEMORY, null, where,
						whereArg, null);
				if (cr != null && cr.getCount() > 0) {
					cr.moveToFirst();
					int rowId = cr
							.getInt(cr
									.getColumnIndexOrThrow("_id"));
					orgCount[0] = cr
							.getLong(cr
									.getColumnIndexOrThrow("NumOfMusic"));
					orgSize[0] = cr
							.getLong(cr
									.getColumnIndexOrThrow("MusicBytes"));
					orgCount[1] = cr
							.getLong(cr
									.getColumnIndexOrThrow("NumOfImage"));
					orgSize[1] = cr
							.getLong(cr
									.getColumnIndexOrThrow("ImageBytes"));
					orgCount[2] = cr
							.getLong(cr
									.getColumnIndexOrThrow("NumOfVideo"));
					orgSize[2] = cr
							.getLong(cr
									.getColumnIndexOrThrow("VideoBytes"));
					orgCount[3] = cr
							.getLong(cr
									.getColumnIndexOrThrow("NumOfDocs"));
					orgSize[3] = cr
							.getLong(cr
									.getColumnIndexOrThrow("DocsBytes"));
					orgCount[5] = cr
							.getLong(cr
									.getColumnIndexOrThrow("NumOfOther"));
					orgSize[5] = cr
							.getLong(cr
									.getColumnIndexOrThrow("OtherBytes"));
					orgCount[4] = cr
							.getLong(cr
									.getColumnIndexOrThrow("NumOfApps"));
					orgSize[4] = cr
							.getLong(cr
									.getColumnIndexOrThrow("AppsBytes"));
					Log.i(TAG,
							"OC: "
									+ orgCount[5]
									+ " OS: "
									+ orgSize[5]);
					uri = Uri
							.parse(ProviderConstants.CONTENT_URI_MEMORY + "/"
									+ rowId);
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}

			if (uri != null) {
				orgCount[mmmType] = count;
				orgSize[mmmType] = size;

				long totalUsedSize = 0;
				// UsedBytes becomes the sum of slots 0 to 5 after the replacement. Example: music
				// 100 MB, image 200 MB, others 0, and a call for type 1 with 250 MB gives
				// UsedBytes 350 MB; space not attributed to the six types is not counted.
				for (int i = 0; i <= 5; i++) {
					totalUsedSize += orgSize[i];
				}
				Log.i(TAG, "orgCount : "
						+ orgCount[5]);
				Log.i(TAG, "orgSize : "
						+ orgSize[5]);
				Log.i(TAG, "totalUsedSize : " + totalUsedSize);

				ContentValues values = new ContentValues();
				values.put("category", memoyType);
				values.put("UsedBytes", totalUsedSize);
				// Only the columns of the type being changed are sent with UsedBytes; a type of 6
				// or 7 returns here without writing or broadcasting.
				if (mmmType == 0) {
					values.put("NumOfMusic", orgCount[mmmType]);
					values.put("MusicBytes", orgSize[mmmType]);
				} else if (mmmType == 1) {
					values.put("NumOfImage", orgCount[mmmType]);
					values.put("ImageBytes", orgSize[mmmType]);
				} else if (mmmType == 2) {
					values.put("NumOfVideo", orgCount[mmmType]);
					values.put("VideoBytes", orgSize[mmmType]);
				} else if (mmmType == 3) {
					values.put("NumOfDocs", orgCount[mmmType]);
					values.put("DocsBytes", orgSize[mmmType]);
				} else if (mmmType == 5) {
					values.put("NumOfOther", orgCount[mmmType]);
					values.put("OtherBytes", orgSize[mmmType]);
				} else if (mmmType == 4) {
					values.put("NumOfApps", orgCount[mmmType]);
					values.put("AppsBytes", orgSize[mmmType]);
				} else {
					return;
				}

				MMMProvider.mUpdateTimer = 0;
				context.getContentResolver()
						.update(uri, values, null, null);
				// Listeners of the change action get 100 in the misc extra; the update above has
				// already returned, so they read the new totals.
				sendMessage(context, 100L);
			}
		}
	}

	/**
	 * Same read-modify-write of one type's totals and UsedBytes as updateMemoryInfoByFile, but
	 * without the closing broadcast, so no listener hears of the change.
	 */
	public static void updateMemoryInfoByFileForOptiMem(Context context,
			int memoyType, int mmmType, long count, long size) {

		Log.e("siva", "updateMemoryInfoByFile");

		if (context != null) {
			Uri uri = null;
			String where = "category = ?";
			String[] whereArg = new String[] { Integer.toString(memoyType) };
			Cursor cr = null;
			long[] orgCount = new long[8];
			long[] orgSize = new long[8];
			try {
				cr = context.getContentResolver().query(
						ProviderConstants.CONTENT_URI_MEMORY, null, where,
						whereArg, null);
				if (cr != null && cr.getCount() > 0) {
					cr.moveToFirst();
					int rowId = cr
							.getInt(cr
									.getColumnIndexOrThrow("_id"));
					orgCount[0] = cr
							.getLong(cr
									.getColumnIndexOrThrow("NumOfMusic"));
					orgSize[0] = cr
							.getLong(cr
									.getColumnIndexOrThrow("MusicBytes"));
					orgCount[1] = cr
							.getLong(cr
									.getColumnIndexOrThrow("NumOfImage"));
					orgSize[1] = cr
							.getLong(cr
									.getColumnIndexOrThrow("ImageBytes"));
					orgCount[2] = cr
							.getLong(cr
									.getColumnIndexOrThrow("NumOfVideo"));
					orgSize[2] = cr
							.getLong(cr
									.getColumnIndexOrThrow("VideoBytes"));
					orgCount[3] = cr
							.getLong(cr
									.getColumnIndexOrThrow("NumOfDocs"));
					orgSize[3] = cr
							.getLong(cr
									.getColumnIndexOrThrow("DocsBytes"));
					orgCount[5] = cr
							.getLong(cr
									.getColumnIndexOrThrow("NumOfOther"));
					orgSize[5] = cr
							.getLong(cr
									.getColumnIndexOrThrow("OtherBytes"));
					orgCount[4] = cr
							.getLong(cr
									.getColumnIndexOrThrow("NumOfApps"));
					orgSize[4] = cr
							.getLong(cr
									.getColumnIndexOrThrow("AppsBytes"));
					Log.i(TAG,
							"OC: "
									+ orgCount[5]
									+ " OS: "
									+ orgSize[5]);
					uri = Uri
							.parse(ProviderConstants.CONTENT_URI_MEMORY + "/"
									+ rowId);
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}

			if (uri != null) {
				orgCount[mmmType] = count;
				orgSize[mmmType] = size;

				long totalUsedSize = 0;
				for (int i = 0; i <= 5; i++) {
					totalUsedSize += orgSize[i];
				}
				Log.i(TAG, "orgCount : "
						+ orgCount[5]);
				Log.i(TAG, "orgSize : "
						+ orgSize[5]);
				Log.i(TAG, "totalUsedSize : " + totalUsedSize);

				ContentValues values = new ContentValues();
				values.put("category", memoyType);
				values.put("UsedBytes", totalUsedSize);
				if (mmmType == 0) {
					values.put("NumOfMusic", orgCount[mmmType]);
					values.put("MusicBytes", orgSize[mmmType]);
				} else if (mmmType == 1) {
					values.put("NumOfImage", orgCount[mmmType]);
					values.put("ImageBytes", orgSize[mmmType]);
				} else if (mmmType == 2) {
					values.put("NumOfVideo", orgCount[mmmType]);
					values.put("VideoBytes", orgSize[mmmType]);
				} else if (mmmType == 3) {
					values.put("NumOfDocs", orgCount[mmmType]);
					values.put("DocsBytes", orgSize[mmmType]);
				} else if (mmmType == 5) {
					values.put("NumOfOther", orgCount[mmmType]);
					values.put("OtherBytes", orgSize[mmmType]);
				} else if (mmmType == 4) {
					values.put("NumOfApps", orgCount[mmmType]);
					values.put("AppsBytes", orgSize[mmmType]);
				} else {
					return;
				}

				MMMProvider.mUpdateTimer = 0;
				context.getContentResolver()
						.update(uri, values, null, null);
			}
		}
	}

	/**
	 * Removes everything cached for one remote category: its file rows and hash rows, then sets
	 * Added to 0 on its summary row. All three writes share the category filter; the summary row
	 * is kept, only marked removed.
	 */
	public static void deleteCloudAll(Context context, int memoyType) {
		if (context != null) {
			try {
				String where = "category = ?";
				String[] whereArg = new String[] { Integer
						.toString(memoyType) };
				context.getContentResolver().delete(ProviderConstants.CONTENT_URI_CLOUD,
						where, whereArg);
				context.getContentResolver().delete(ProviderConstants.CONTENT_URI_HASH,
						where, whereArg);
				ContentValues values = new ContentValues();
				values.put("category", memoyType);
				values.put("Added", 0);
				MMMProvider.mUpdateTimer = 0;
				context.getContentResolver().update(ProviderConstants.CONTENT_URI_MEMORY,
						values, where, whereArg);
			} catch (Exception e) {
				// Any failure is logged and swallowed, so a failure in the hash delete, for
				// example, leaves the file rows gone but the summary row still marked added.
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Broadcasts the general change action with id in the misc extra; a null context sends
	 * nothing. updateMemoryInfoByFile calls it with 100.
	 */
	public static void sendMessage(Context context, long id) {
		Log.e("siva", "sendMessage");
		if (context != null) {
			Intent i = new Intent(
					"sandisk.intent.action.MMM_CHANGE");
			i.putExtra("misc", id);
			context.sendBroadcast(i);
		}
	}

	/**
	 * Same as sendMessage but with the cloud change action.
	 */
	public static void updateCloudMemory(Context context, long id) {
		Log.e("siva", "updateCloudMemory");
		if (context != null) {
			Intent i = new Intent(
					"sandisk.intent.action.MMM_CLOUD_CHANGE");
			i.putExtra("misc", id);
			context.sendBroadcast(i);
		}
	}

	/**
	 * Asks MMMScannerService to run its update_appinfo command by starting it with that command in
	 * the extras; startService delivers the intent to onStartCommand even when the service is
	 * already running.
	 */
	public static void updateFielsExceptOtherCount(Context context) {
		Bundle bundle = new Bundle();
		bundle.putString("command", "update_appinfo");

		Intent serviceintent = new Intent(context, MMMScannerService.class);
		serviceintent.putExtras(bundle);
		context.startService(serviceintent);
	}

	/**
	 * Renders an installed app's icon into a 72 by 72 bitmap and caches it in slot 4 under mZid.
	 * fullpath is used as a package name, not a file path; GET_UNINSTALLED_PACKAGES also finds
	 * packages removed with their data kept, and an unknown name returns false.
	 */
	public static boolean getThumbnailForAPP(Context context, Long mZid,
			String fullpath) {
		if (context == null || fullpath == null) {
			return false;
		}
		boolean result = false;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(fullpath,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			ApplicationInfo appInfo = pinfo.applicationInfo;
			Drawable icon = appInfo.loadIcon(pm);
			// The icon is drawn with bounds forced to the square, so a non-square icon is
			// stretched to 72 by 72.
			Bitmap bitmap = Bitmap.createBitmap(THUMBNAIL_SIZE, THUMBNAIL_SIZE,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
			icon.draw(canvas);
			if (bitmap != null) {
				result = true;
				ThumbnailCache.putCachedThumbnail(4, mZid, bitmap);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}

		return result;
	}

	/**
	 * Looks up the image's MediaStore id by its _data path, trying external then internal storage,
	 * and caches the micro thumbnail in slot 1 under id. Any exception is logged and turns into
	 * false; a path unknown to MediaStore returns false without decoding.
	 */
	public static boolean getThumbnailForImage(Context context, Long id,
			String fullpath) {
		Log.e("siva", "getThumbnailForImage fullpath = " + fullpath);
		boolean bRet = false;
		long imageID = -1;
		try {
			String[] columns = { BaseColumns._ID };

			Cursor c = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					"_data = ? ", new String[] { fullpath }, null);
			if (null != c) {
				Log.e("siva", "cursor NOT null");
				if (c.moveToFirst()) {
					Log.e("siva", "cursor moveToFirst");
					imageID = c.getLong(0);
					Log.e("siva", "imageID = " + imageID);
				}
				c.close();
			} else {
				Log.e("siva", "cursor = null");
			}

			// Internal media is queried only if the external query found no row or returned null.
			if (imageID < 0) {
				Log.e("siva", "imageID < 0");
				c = context.getContentResolver().query(
						MediaStore.Images.Media.INTERNAL_CONTENT_URI, columns,
						"_data = ? ", new String[] { fullpath }, null);
				if (null != c) {
					if (c.moveToFirst()) {
						imageID = c.getLong(0);
					}
					c.close();
				}
			}

			if (imageID >= 0) {
				Log.e("siva", "imageID >= 0");
				int width = 0;
				int height = 0;

				c = MediaStore.Images.Thumbnails.queryMiniThumbnail(
						context.getContentResolver(), imageID,
						MediaStore.Images.Thumbnails.MINI_KIND, null);
				if (null != c) {
					if (c.moveToFirst()) {
						width = c.getInt(c
								.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.WIDTH));
						height = c.getInt(c
								.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.HEIGHT));
					}
					c.close();
				}

				// Pre-check on the mini thumbnail's size: when it is below 96 pixels on a side,
				// the memory for scaling its shorter side up to 96 is estimated at 4 bytes per
				// pixel and the method gives up at 10 MiB or more. Example: 48 by 64 gives scale
				// 2.0 and 96 by 128 by 4 = 49,152 bytes, so it proceeds; unknown or zero sizes
				// skip the check.
				if (width >= 1 && height >= 1) {
					if (width < 96 || height < 96) {
						float scale;
						if (width < height) {
							scale = 96.0F / width;
						} else {
							scale = 96.0F / height;
						}

						long requestMemSize = (long) (width * scale * height
								* scale * 4);
						if (requestMemSize >= MAX_THUMBNAIL_SIZE) {
							Log.d(TAG, "Too large memory is required : "
									+ requestMemSize);
							return false;
						}
					}
				}

				// The micro kind is what gets cached, while the size check above measured the mini
				// kind.
				Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						context.getContentResolver(), imageID,
						MediaStore.Images.Thumbnails.MICRO_KIND, null);
				if (bitmap != null) {
					ThumbnailCache.putCachedThumbnail(1, id, bitmap);
					bRet = true;
				}
			}
		} catch (IllegalStateException e1) {
			Log.e(TAG, e1.getMessage(), e1);
		} catch (Exception e2) {
			Log.e(TAG, e2.getMessage(), e2);
		}
		return bRet;
	}

	/**
	 * Same external-then-internal id lookup for videos; the mini thumbnail is cached in slot 2.
	 * OutOfMemoryError is caught as well, and every failure returns false.
	 */
	public static boolean getThumbnailForVideo(Context context, Long mZid,
			String fullpath) {
		boolean bRet = false;
		long id = -1;
		try {
			Cursor c = context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { BaseColumns._ID }, "_data = ? ",
					new String[] { fullpath }, null);
			if (null != c) {
				if (c.moveToFirst()) {
					id = c.getLong(0);
				}
				c.close();
			}

			if (id < 0) {
				c = context.getContentResolver().query(
						MediaStore.Video.Media.INTERNAL_CONTENT_URI,
						new String[] { BaseColumns._ID }, "_data = ? ",
						new String[] { fullpath }, null);
				if (null != c) {
					if (c.moveToFirst()) {
						id = c.getLong(0);
					}
					c.close();
				}
			}

			if (id >= 0) {
				Bitmap bitmap = MediaStore.Video.Thumbnails
						.getThumbnail(context.getContentResolver(), id,
								MediaStore.Video.Thumbnails.MINI_KIND, null);
				if (bitmap != null) {
					ThumbnailCache.putCachedThumbnail(2, mZid, bitmap);
					bRet = true;
				}
			}
		} catch (OutOfMemoryError e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (IllegalStateException e1) {
			Log.e(TAG, e1.getMessage(), e1);
		} catch (Exception e2) {
			Log.e(TAG, e2.getMessage(), e2);
		}
		return bRet;
	}

	/**
	 * Audio thumbnails come from album art: the track's ALBUM_ID from either media table selects
	 * the art, which is decoded at 72 by 72 and cached in slot 0.
	 */
	public static boolean getThumbnailForAudio(Context context, Long mZid,
			String fullpath) {
		boolean bRet = false;
		long id = -1;
		long albumId = -1;
		try {
			Cursor c = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { BaseColumns._ID,
							MediaStore.Audio.Media.ALBUM_ID }, "_data = ? ",
					new String[] { fullpath }, null);
			if (null != c) {
				if (c.moveToFirst()) {
					id = c.getLong(0);
					albumId = c.getLong(1);
				}
				c.close();
			}

			if (id < 0) {
				c = context.getContentResolver().query(
						MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
						new String[] { BaseColumns._ID,
								MediaStore.Audio.Media.ALBUM_ID }, "_data = ? ",
						new String[] { fullpath }, null);
				if (null != c) {
					if (c.moveToFirst()) {
						id = c.getLong(0);
						albumId = c.getLong(1);
					}
					c.close();
				}
			}

			// Art needs an album id; a track missing from both tables leaves it at -1 and returns
			// false.
			if (albumId >= 0) {
				// An existing slot 0 entry for mZid is reported as found without decoding again.
				if (ThumbnailCache.getCachedThumbnail(0, mZid) != null) {
					bRet = true;
				} else {
					Bitmap bitmap = getArtworkQuick(context, albumId,
							THUMBNAIL_SIZE, THUMBNAIL_SIZE);
					if (bitmap != null) {
						ThumbnailCache.putCachedThumbnail(0, mZid, bitmap);
						bRet = true;
					}
				}
			}
		} catch (IllegalStateException e1) {
			Log.e(TAG, e1.getMessage(), e1);
		} catch (Exception e2) {
			Log.e(TAG, e2.getMessage(), e2);
		}
		return bRet;
	}

	/**
	 * One Options object shared by every getArtworkQuick call; each call sets inJustDecodeBounds
	 * and inSampleSize itself before decoding, and the size fields read back after a decode
	 * describe that decode.
	 */
	private static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();

	/**
	 * Album art is read from the external media volume only, even when the track was found in the
	 * internal table.
	 */
	private static final Uri sArtworkUri = Uri
			.parse("content://media/external/audio/albumart");

	/**
	 * Decodes album art near the requested size and returns it scaled to exactly w by h, or null
	 * when there is no art file, it cannot be decoded, or memory runs out. It reads only the
	 * bounds first, picks a power-of-two sample size, decodes, then scales.
	 */
	public static Bitmap getArtworkQuick(Context context, long album_id, int w,
			int h) {
		ContentResolver res = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
		if (uri != null) {
			ParcelFileDescriptor fd = null;
			try {
				fd = res.openFileDescriptor(uri, "r");
				if (fd != null) {
					int sampleSize = 1;

					// Compute the closest power-of-two scale factor
					// and pass that to sBitmapOptionsCache.inSampleSize, which
					// will
					// result in faster decoding and better quality
					sBitmapOptionsCache.inJustDecodeBounds = true;
					BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
							null, sBitmapOptionsCache);
					int nextWidth = sBitmapOptionsCache.outWidth >> 1;
					int nextHeight = sBitmapOptionsCache.outHeight >> 1;
					// Doubles the sample size while halving the dimensions would still leave both
					// above the target. Example: 500 by 500 art for 72 by 72: 250 and 125 are
					// above 72, 62 is not, so sampleSize is 4 and the decode is about 125 by 125.
					while (nextWidth > w && nextHeight > h) {
						sampleSize <<= 1;
						nextWidth >>= 1;
						nextHeight >>= 1;
					}

					sBitmapOptionsCache.inSampleSize = sampleSize;
					// Turning bounds-only off is required; otherwise the second decode would again
					// return null with only the sizes filled in.
					sBitmapOptionsCache.inJustDecodeBounds = false;
					Bitmap b = BitmapFactory.decodeFileDescriptor(
							fd.getFileDescriptor(), null, sBitmapOptionsCache);

					if (b != null) {
						// finally rescale to exactly the size we need
						if (sBitmapOptionsCache.outWidth != w
								|| sBitmapOptionsCache.outHeight != h) {
							// The sampled bitmap is replaced by a filtered scale to exactly w by h
							// and recycled at once, so only one bitmap is held when this returns;
							// the aspect ratio is not kept.
							Bitmap tmp = Bitmap.createScaledBitmap(b, w, h,
									true);
							b.recycle();
							b = tmp;
						}
					}

					return b;
				}
			} catch (FileNotFoundException e) {
				// Missing art and OutOfMemoryError are logged and end in the null return below;
				// other exceptions propagate to the caller.
				Log.d(TAG, "FileNotFoundException album_id: " + album_id);
			} catch (OutOfMemoryError oome) {
				Log.d(TAG, "OutOfMemoryError album_id: " + album_id);
			} finally {
				if (fd != null) {
					try {
						fd.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return null;
	}

	/**
	 * Free bytes available to the app: available blocks times block size, multiplied as long so
	 * large volumes do not overflow. Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000. A
	 * path StatFs cannot read throws IllegalArgumentException.
	 */
	public static long freeSpace(File path) {
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * Used bytes as total minus available blocks, so blocks reserved for the system count as used.
	 */
	@SuppressWarnings("deprecation")
	public static long usedSpace(File path) {
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long availableBlocks = stat.getAvailableBlocks();
		return (totalBlocks - availableBlocks) * blockSize;
	}

	/**
	 * Total capacity in bytes of the filesystem holding path, with the same block arithmetic.
	 */
	@SuppressWarnings("deprecation")
	public static long totalSpace(File path) {
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * @param context
	 *            The {@link Context} to use
	 * @return true if the file scanner currently reports a scan in progress
	 */
	public static boolean isFileScannerScanning(Context context) {
		boolean result = false;
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return result;
		}
		// Any row from the scanning URI means a file scan is in progress; a null cursor or no
		// resolver counts as not scanning.
		Cursor cursor = resolver.query(ProviderConstants.CONTENT_URI_SCANNING,
				new String[] { "scanning" }, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() >= 1) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * True only when the media scanner URI returns exactly one row whose volume is external; a
	 * scan of the internal volume reports false.
	 */
	public static boolean isMediaScannerScanning(Context context) {
		boolean result = false;
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return result;
		}
		Cursor cursor = resolver.query(MediaStore.getMediaScannerUri(),
				new String[] { "volume" }, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				result = "external".equals(cursor.getString(0));
			}
			cursor.close();
		}
		return result;
	}

	public static void showToastLong(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	public static void showToastShort(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void displayNetworkError(Context context) {
		MmmSettingsManager.getInstance().getStringMmmSet(
				"set_data_usage_type", context);
	}

	/**
	 * Maps each wrapper created by bindToService to its connection so unbindFromService can find
	 * it; keys compare by identity, since ContextWrapper does not override equals.
	 */
	private static HashMap<Context, ServiceBinder> sConnectionMap;

	/**
	 * Binder proxy of the backup service, set by whichever ServiceBinder connected last and
	 * cleared on disconnect; null means no live binding.
	 */
	public static IMMMBackupService sService = null;

	/**
	 * Handle returned by bindToService; the wrapper inside is the key needed to unbind, so callers
	 * must keep the token and pass it back.
	 */
	public static class ServiceToken {
		ContextWrapper mWrappedContext;

		ServiceToken(ContextWrapper context) {
			mWrappedContext = context;
		}
	}

	static {
		sConnectionMap = new HashMap<Context, ServiceBinder>();
	}

	/**
	 * Starts the service with no command, binds without a callback, and returns the token or null.
	 */
	public static ServiceToken bindToService(Activity context) {
		return bindToService(context, null, null, true);
	}

	public static ServiceToken bindToService(Context context,
			ServiceConnection callback, String command) {
		return bindToService(context, callback, command, true);
	}

	/**
	 * Optionally starts MMMBackupService, passing command as an extra, then binds to it. Starting
	 * first keeps the service running after every client unbinds, since a started service runs
	 * until it is stopped.
	 */
	public static ServiceToken bindToService(Context context,
			ServiceConnection callback, String command, boolean bStart) {
		ServiceToken token = null;
		// A new wrapper per call means two binds from one activity get two map entries and two
		// tokens, each of which must be unbound.
		ContextWrapper cw = new ContextWrapper(context);
		if (bStart) {
			Intent serviceIndext = new Intent(cw, MMMBackupService.class);
			if (command != null) {
				serviceIndext.putExtra("command", command);
			}
			cw.startService(serviceIndext);
		}
		ServiceBinder sb = new ServiceBinder(callback);
		// Flags of 0 do not create the service, so with bStart false the connection arrives only
		// once something else starts it.
		if (cw.bindService(new Intent().setClass(cw, MMMBackupService.class),
				sb, 0)) {
			sConnectionMap.put(cw, sb);
			token = new ServiceToken(cw);
		} else {
			Log.e(TAG, "Failed to bind to service");
		}

		// Null when binding fails; unbindFromService accepts null and only logs.
		return token;
	}

	/**
	 * Removes the token's entry and unbinds it; a token already unbound is logged and ignored,
	 * since its entry is gone.
	 */
	public static void unbindFromService(ServiceToken token) {
		if (token == null) {
			Log.e(TAG, "Trying to unbind with null token");
			return;
		}
		ContextWrapper cw = token.mWrappedContext;
		ServiceBinder sb = sConnectionMap.remove(cw);
		if (sb == null) {
			Log.e(TAG, "Trying to unbind for unknown Context");
			return;
		}
		cw.unbindService(sb);
	}

	/**
	 * Counterpart of the start in bindToService; it leaves the entries of sConnectionMap in place,
	 * and those still need unbindFromService.
	 */
	public static void stopBackupService(Context context) {
		Intent serviceIndext = new Intent(context, MMMBackupService.class);
		context.stopService(serviceIndext);
	}

	/**
	 * Returns 0 with no binding or on a RemoteException; otherwise the service's isRunning value,
	 * replaced by getServiceMode when it is positive. launchBackUp reads 1 as backup, 2 as restore
	 * and -1 with a cancelling message.
	 */
	public static int isBackupServiceRunning() {
		int nRet = 0;
		if (sService != null) {
			try {
				nRet = sService.isRunning();
				if (nRet > 0) {
					nRet = sService.getServiceMode();
				}
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return nRet;
	}

	/**
	 * Connection that stores the service's interface in sService before forwarding events to the
	 * optional caller callback.
	 */
	private static class ServiceBinder implements ServiceConnection {
		ServiceConnection mCallback;

		ServiceBinder(ServiceConnection callback) {
			mCallback = callback;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// asInterface wraps the binder as IMMMBackupService, handing back the local object
			// directly when the service runs in this process.
			sService = IMMMBackupService.Stub.asInterface(service);
			if (mCallback != null) {
				mCallback.onServiceConnected(className, service);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (mCallback != null) {
				mCallback.onServiceDisconnected(className);
			}
			// The callback runs before sService is cleared, so it can still see the old handle
			// while reacting to the disconnect.
			sService = null;
		}
	}

	/**
	 * Returns the summary of an added category, or null when the category has no row with Added =
	 * 1. For the phone (0) it also fills the contact and message sizes.
	 */
	public static StorageInfo getMemoryInfo(Context context, int memoryCategory) {
		StorageInfo storageInfo = null;
		String where = "Added = 1 and category = "
				+ memoryCategory;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ProviderConstants.CONTENT_URI_MEMORY, null, where, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int isAdded = cursor
						.getInt(cursor
								.getColumnIndexOrThrow("Added"));
				if (isAdded == 1) {
					long used = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("UsedBytes"));
					long total = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("TotalBytes"));
					long photos = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("ImageBytes"));
					long music = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("MusicBytes"));
					long videos = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("VideoBytes"));
					long documents = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("DocsBytes"));
					long apps = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("AppsBytes"));
					long other = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("OtherBytes"));
					storageInfo = new StorageInfo();
					storageInfo.storageType = memoryCategory;
					storageInfo.totalSize = total;
					storageInfo.usedSize = used;
					storageInfo.photoSize = photos;
					storageInfo.musicSize = music;
					storageInfo.videosSize = videos;
					storageInfo.docsSize = documents;
					storageInfo.appsSize = apps;
					storageInfo.otherSize = other;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Only the phone category gets contact and message sizes; other categories keep the
		// defaults of StorageInfo.
		if (storageInfo != null
				&& memoryCategory == 0) {
			ExportVCard vcard = new ExportVCard(context, "contact.vcf",
					memoryCategory);
			if (vcard != null) {
				// Contacts are estimated at 1024 bytes each, and the stored CONTACT_SIZE wins when
				// larger. Example: 250 contacts give 256,000; a stored 300000 raises it to
				// 300,000, while a stored 100000 is ignored.
				storageInfo.contactsSize = vcard.getContactCount() * 1024;
				String cSize = getContactSize(context);
				if (cSize != null) {
					long conSize = Long.parseLong(cSize);
					if (conSize > storageInfo.contactsSize) {
						storageInfo.contactsSize = conSize;
					}
					Log.i(TAG, "Contact Size = " + conSize);
				}
			}
			SmsReader smsReader = new SmsReader();
			int countBytes = (int) smsReader.countBytes(context, memoryCategory);
			storageInfo.msgSize = countBytes;
		}

		return storageInfo;
	}

	/**
	 * Stored as a string because getContactSize hands it to Long.parseLong, so it must hold only
	 * digits.
	 */
	public static void setContactSize(Context context, String size) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		edit.putString(CONTACT_SIZE, size);
		edit.commit();
	}

	public static String getContactSize(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(CONTACT_SIZE, null);
	}

	/**
	 * With fileType below 0, counts every added remote category; otherwise counts them except
	 * category 5, which is counted only for file type 1. Example: added categories 2, 5 and 7 give
	 * 3 for type 1 and 2 for type 0.
	 */
	public static int getAddedCloudCount(Context context, int fileType) {
		int totalCount = 0;
		String where = "Added = 1 and category > 1";
		Cursor cursor = null;
		String sortOrder = "UpdatedTime ASC";
		try {
			cursor = context.getContentResolver().query(
					ProviderConstants.CONTENT_URI_MEMORY, null, where, null,
					sortOrder);
			if (cursor != null) {
				if (fileType < 0) {
					totalCount = cursor.getCount();
				} else {
					while (cursor.moveToNext()) {
						int memType = cursor
								.getInt(cursor
										.getColumnIndexOrThrow("category"));
						if (fileType == 1
								|| memType != 5) {
							totalCount++;
						}
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return totalCount;
	}

	/**
	 * Remote categories that can take the given file type for upload, in getAllMemoryList order.
	 * fileType -1 yields an empty list; 8 is never offered; 5 only for images (1); 7 only when at
	 * least one candidate name passes Util.acceptSkyDriveFileType, so candidates matters only for
	 * that category.
	 */
	public static List<StorageInfo> getCloudListToUpload(Context context,
			int fileType, List<MetadataEntity> candidates) {
		List<StorageInfo> allList = getAllMemoryList(context);
		List<StorageInfo> cloudList = new ArrayList<StorageInfo>();
		for (int i = 0; i < allList.size(); i++) {
			StorageInfo storage = allList.get(i);
			if (storage == null
					|| storage.storageType <= 1
					|| fileType == -1) {
				continue;
			}
			if (storage.storageType == 8) {
				continue;
			} else if (storage.storageType == 5) {
				if (fileType != 1) {
					continue;
				}
			} else if (storage.storageType == 7) {
				int count = 0;
				for (int j = 0; j < candidates.size(); j++) {
					if (Util.acceptSkyDriveFileType(candidates.get(j)
							.getFileName())) {
						count++;
					}
				}
				if (count == 0) {
					continue;
				}
			}
			cloudList.add(storage);
		}
		return cloudList;
	}

	/**
	 * For backup, remote categories except 5 and 8. For browsing, fileType -1 keeps every remote
	 * category; any other type drops 8, drops 5 unless the type is images (1), and drops 7 for
	 * audio (0).
	 */
	public static List<StorageInfo> getCloudList(Context context,
			boolean forBackup, int fileType) {
		List<StorageInfo> allList = getAllMemoryList(context);
		List<StorageInfo> cloudList = new ArrayList<StorageInfo>();
		for (int i = 0; i < allList.size(); i++) {
			StorageInfo storage = allList.get(i);
			if (storage == null
					|| storage.storageType <= 1) {
				continue;
			}
			if (!forBackup) {
				if (fileType != -1) {
					if (storage.storageType == 8) {
						continue;
					} else if (fileType != 1
							&& storage.storageType == 5) {
						continue;
					} else if (fileType == 0
							&& storage.storageType == 7) {
						continue;
					}
				}
			} else {
				if (storage.storageType == 8
						|| storage.storageType == 5) {
					continue;
				}
			}
			cloudList.add(storage);
		}
		return cloudList;
	}

	/**
	 * Lists every added category: phone and card first in category order, then remote ones in
	 * UpdatedTime order, oldest first. Both queries reuse one cursor variable, and each cursor is
	 * closed before the next query runs.
	 */
	public static List<StorageInfo> getAllMemoryList(Context context) {
		List<StorageInfo> cloudList = new ArrayList<StorageInfo>();
		String where = "Added = 1 AND category <= 1";
		Cursor cursor = null;
		try {
			String sortOrder = "category";
			cursor = context.getContentResolver().query(
					ProviderConstants.CONTENT_URI_MEMORY, null, where, null,
					sortOrder);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int memoryCategory = cursor
							.getInt(cursor
									.getColumnIndexOrThrow("category"));
					long used = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("UsedBytes"));
					long total = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("TotalBytes"));
					long photos = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("ImageBytes"));
					long music = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("MusicBytes"));
					long videos = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("VideoBytes"));
					long documents = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("DocsBytes"));
					long apps = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("AppsBytes"));
					long other = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("OtherBytes"));
					StorageInfo storageInfo = new StorageInfo();
					storageInfo.storageType = memoryCategory;
					storageInfo.totalSize = total;
					storageInfo.usedSize = used;
					storageInfo.photoSize = photos;
					storageInfo.musicSize = music;
					storageInfo.videosSize = videos;
					storageInfo.docsSize = documents;
					storageInfo.appsSize = apps;
					storageInfo.otherSize = other;
					cloudList.add(storageInfo);
				}
				cursor.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		where = "Added = 1 AND category > 1";
		// Ascending UpdatedTime puts remote categories in the order they were last enabled,
		// because updateMemoryInfo and enableMemoryInfo stamp that column on enabling.
		String sortOrder = "UpdatedTime ASC";
		try {
			cursor = context.getContentResolver().query(
					ProviderConstants.CONTENT_URI_MEMORY, null, where, null,
					sortOrder);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int memoryCategory = cursor
							.getInt(cursor
									.getColumnIndexOrThrow("category"));
					long used = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("UsedBytes"));
					long total = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("TotalBytes"));
					long photos = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("ImageBytes"));
					long music = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("MusicBytes"));
					long videos = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("VideoBytes"));
					long documents = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("DocsBytes"));
					long apps = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("AppsBytes"));
					long other = cursor
							.getLong(cursor
									.getColumnIndexOrThrow("OtherBytes"));
					StorageInfo storageInfo = new StorageInfo();
					storageInfo.storageType = memoryCategory;
					storageInfo.totalSize = total;
					storageInfo.usedSize = used;
					storageInfo.photoSize = photos;
					storageInfo.musicSize = music;
					storageInfo.videosSize = videos;
					storageInfo.docsSize = documents;
					storageInfo.appsSize = apps;
					storageInfo.otherSize = other;
					cloudList.add(storageInfo);
				}
				cursor.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cloudList;
	}

	/**
	 * Display name resource per category; 11 to 13 share one name, and unknown values return null,
	 * which callers must handle.
	 */
	public static String getCloudName(Context context, int memoryType) {
		String string = null;
		switch (memoryType) {
		case 0:
			string = context.getString(R.string.memory_phone);
			break;
		case 1:
			string = context.getString(R.string.memorycard);
			break;
		case 2:
			string = context.getString(R.string.services_dropbox);
			break;
		case 3:
			string = context.getString(R.string.services_boxnet);
			break;
		case 4:
			string = context.getString(R.string.services_gdocs);
			break;
		case 5:
			string = context.getString(R.string.services_picasa);
			break;
		case 6:
			string = context.getString(R.string.services_sugarsync);
			break;
		case 7:
			string = context.getString(R.string.services_skydrive);
			break;
		case 8:
			string = context.getString(R.string.services_facebook);
			break;
		case 9:
			string = context.getString(R.string.services_amazon);
			break;
		case 10:
			string = context.getString(R.string.services_ubuntuone);
			break;
		case 11:
			string = context.getString(R.string.air_stash);
			break;
		case 12:
			string = context.getString(R.string.air_stash);
			break;
		case 13:
			string = context.getString(R.string.air_stash);
			break;
		case 14:
			string = context.getString(R.string.dual_drive);
			break;
		default:
			break;
		}
		return string;
	}

	/**
	 * Fixed non-localized names per category, with 11 to 13 sharing one; null for any other value.
	 */
	public static String getStorageName(int memoryType) {
		String s = null;
		switch (memoryType) {
		case 0:
			s = "Internal";
			break;
		case 1:
			s = "External";
			break;
		case 2:
			s = "Dropbox";
			break;
		case 3:
			s = "Boxnet";
			break;
		case 4:
			s = "Googledocs";
			break;
		case 5:
			s = "Picasa";
			break;
		case 6:
			s = "Sugarsync";
			break;
		case 7:
			s = "SkyDrive";
			break;
		case 8:
			s = "Facebook";
			break;
		case 9:
			s = "AmazonWebServices";
			break;
		case 10:
			s = "UbuntuOne";
			break;
		case 11:
			s = "AirStash";
			break;
		case 12:
			s = "AirStash";
			break;
		case 13:
			s = "AirStash";
			break;
		case 14:
			s = "USBOTG";
			break;
		default:
			break;
		}
		return s;
	}

	/**
	 * Decodes a new bitmap from resources on each call, with no caching; 14 and 100 share an icon
	 * and unknown values give null.
	 */
	public static Bitmap getCloudIcon(Context context, int memoryType) {
		Bitmap b = null;
		switch (memoryType) {
		case 0:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_phone);
			break;
		case 1:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_sdcard);
			break;
		case 2:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_dropbox);
			break;
		case 3:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_boxnet);
			break;
		case 4:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_gdoc);
			break;
		case 5:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_picasa);
			break;
		case 6:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_sugarsync);
			break;
		case 7:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_skydrive);
			break;
		case 8:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_facebook);
			break;
		case 9:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_amazon);
			break;
		case 10:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_ubuntuone);
			break;
		case 11:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_airstash);
			break;
		case 12:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_airstash);
			break;
		case 13:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_airstash);
			break;
		case 14:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_dual_drive);
			break;
		case 100:
			b = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_dual_drive);
			break;
		default:
			break;
		}
		return b;
	}

	/**
	 * Formats a byte count as gigabytes with one decimal place
	 */
	public static String formatGBSize(Context ctx, long size) {
		// Divides by 1024 cubed and keeps one decimal in the default locale. Example:
		// 1,610,612,736 bytes give "1.5", or "1,5" where the locale uses a decimal comma.
		double sizeGB = size / (1024.0 * 1024.0 * 1024.0);
		return String.format("%.1f", sizeGB);
	}

	/**
	 * Formats a file size by B, K, M, G, T
	 */
	public static String formatFileSize(Context ctx, long size) {
		// Zero returns a bare "0" without a unit; any other value gets the platform's localized
		// size string with its unit.
		if (size == 0) {
			return "0";
		}
		return android.text.format.Formatter.formatFileSize(ctx, size);
	}

	/**
	 * Connecting counts as connected; a device without a Wi-Fi network type returns false.
	 */
	public static boolean isWIFIConnected(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo == null) {
				return false;
			}
			result = networkInfo.isConnectedOrConnecting();
		}
		return result;
	}

	/**
	 * MATCH_DEFAULT_ONLY counts only activities that accept the default category, the ones
	 * startActivity would consider for an implicit intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Returns an empty string for types outside 0 to 5.
	 */
	public static String getNoFilesMessge(Context context, int fileType) {
		String msg = "";
		switch (fileType) {
		case 0:
			msg = context.getString(R.string.inform_no_files_audio);
			break;
		case 1:
			msg = context.getString(R.string.inform_no_files_image);
			break;
		case 2:
			msg = context.getString(R.string.inform_no_files_video);
			break;
		case 3:
			msg = context.getString(R.string.inform_no_files_text);
			break;
		case 4:
			msg = context.getString(R.string.inform_no_files_app);
			break;
		case 5:
			msg = context.getString(R.string.inform_no_files_other);
			break;
		default:
			break;
		}
		return msg;
	}

	/**
	 * Order matters: acceptDocFileType maps index ranges to subtypes, so new extensions belong at
	 * the end, after .eps, to keep the existing numbers.
	 */
	private static String[] mDocsExt = { ".txt", ".doc", ".docx", ".xls",
			".xlsx", ".ppt", ".pptx", ".pdf", ".epub", ".snb", ".log", ".rtf",
			".tex", ".wpd", ".wps", ".pps", ".ps", ".eps" };

	/**
	 * Returns -1 for no match, otherwise a subtype from the matched index: .txt 0, .doc and .docx
	 * 1, .xls and .xlsx 2, .ppt and .pptx 3, any later extension 4. Matching is case-insensitive
	 * on the end of the string, so "Report.DOCX" gives 1.
	 */
	public static int acceptDocFileType(String url) {
		int bRet = -1;
		if (url != null) {
			for (int i = 0; i < mDocsExt.length; i++) {
				if (url.toLowerCase(Locale.US).endsWith(mDocsExt[i])) {
					if (i < 1) {
						bRet = 0;
					} else if (i < 3) {
						bRet = 1;
					} else if (i < 5) {
						bRet = 2;
					} else if (i < 7) {
						bRet = 3;
					} else {
						bRet = 4;
					}
					break;
				}
			}
		}
		return bRet;
	}

	private static String[] mVideoExt = { ".avi", ".mp4", ".mpg", ".mpeg",
			".m4v", ".mp4v", ".divx", ".xvid", ".mkv", ".3gp", ".3g2", ".mov",
			".wmv", ".skm", ".asf", ".flv", ".ogv" };

	/**
	 * Returns 2, the video type, on a case-insensitive extension match, else -1; the content is
	 * not examined.
	 */
	public static int acceptVideoFileType(String url) {
		int bRet = -1;
		if (url != null) {
			for (int i = 0; i < mVideoExt.length; i++) {
				if (url.toLowerCase(Locale.US).endsWith(mVideoExt[i])) {
					bRet = 2;
					break;
				}
			}
		}
		return bRet;
	}

	private static String[] mAudioExt = { ".mp3", ".wav", ".m4a", ".flac",
			".wma", ".mpga", ".ape", ".wave", ".aac", ".ogg", ".oga", ".aif",
			".ief", ".ac3", ".m4r", ".mid", ".midi" };

	/**
	 * Returns 0, the audio type, for a listed extension, but only when isnotRingTone accepts the
	 * path; small local files fail that test first.
	 */
	public static int acceptAudioFileType(String url, boolean isCloud) {
		int bRet = -1;
		if (url != null && isnotRingTone(url, isCloud)) {
			for (int i = 0; i < mAudioExt.length; i++) {
				if (url.toLowerCase(Locale.US).endsWith(mAudioExt[i])) {
					bRet = 0;
					break;
				}
			}
		}
		return bRet;
	}

	private static String[] mImageExt = { ".jpg", ".jpeg", ".tif", ".tiff",
			".png", ".bmp", ".gif", ".pcx" };

	/**
	 * Returns 1, the image type, for a listed extension when isnotAlbumArt accepts the path;
	 * lower-casing here uses the default locale rather than Locale.US.
	 */
	public static int acceptImageFileType(String url, boolean isCloud) {
		int bRet = -1;
		if (url != null && isnotAlbumArt(url, isCloud)) {
			for (int i = 0; i < mImageExt.length; i++) {
				if (url.toLowerCase(Locale.getDefault()).endsWith(mImageExt[i])) {
					bRet = 1;
					break;
				}
			}
		}
		return bRet;
	}

	private static String[] mOtherExt = { ".rar", ".tar", ".gz", ".tgz",
			".jar", ".zip", ".zipx", ".sitx", ".bak", ".bin", ".cue", ".dmg",
			".cfg", ".ini", ".prf", ".cab", ".ico", ".dll", ".out", ".obj",
			".deb", ".rpm", ".conf", ".lock", ".so", ".a", ".o" };

	/**
	 * Returns 5 for a listed archive or system extension, and also for any path that no image,
	 * audio, video or document rule accepts and that is not an .apk. A null url returns -1.
	 */
	public static int acceptOtherFileType(String url, boolean isCloud) {
		int bRet = -1;
		if (url != null) {
			for (int i = 0; i < mOtherExt.length; i++) {
				if (url.toLowerCase().endsWith(mOtherExt[i])) {
					bRet = 5;
					break;
				}
			}
			// The fallback also catches files the size filters rejected: a 100 KB local .mp3 is
			// not audio under isnotRingTone, so it lands here as other.
			if (acceptImageFileType(url, isCloud) == -1
					&& acceptAudioFileType(url, isCloud) == -1
					&& acceptVideoFileType(url) == -1
					&& acceptDocFileType(url) == -1
					&& !url.toLowerCase(Locale.US).endsWith(APK_EXTENTION)) {
				bRet = 5;
			}
		}
		return bRet;
	}

	/**
	 * Decides a path's file type. A video, audio or image MIME type wins first, subject to the
	 * size filters; then documents (3), video, audio and image by extension, .apk (4), and finally
	 * other (5). Example: "song.mp3" with audio/mpeg and a 2 MB local file gives 0; the same name
	 * at 100 KB fails both audio checks and ends as 5. A null url with a null MIME type returns
	 * -1.
	 */
	public static int acceptMMMFileType(String url, String mimeType,
			boolean isCloud) {
		int bRet = -1;
		if (mimeType != null) {
			if (mimeType.toLowerCase(Locale.US).startsWith("video/")) {
				bRet = 2;
			} else if (mimeType.toLowerCase(Locale.US).startsWith("audio/")) {
				if (isnotRingTone(url, isCloud)) {
					bRet = 0;
				}
			} else if (mimeType.toLowerCase(Locale.US).startsWith("image/")) {
				if (isnotAlbumArt(url, isCloud)) {
					bRet = 1;
				}
			}
		}
		// Any document subtype from acceptDocFileType collapses to the single document type 3.
		if (bRet < 0 && url != null) {
			if (acceptDocFileType(url) >= 0) {
				bRet = 3;
			}
		}
		if (bRet < 0 && url != null) {
			bRet = acceptVideoFileType(url);
		}
		if (bRet < 0 && url != null) {
			bRet = acceptAudioFileType(url, isCloud);
		}
		if (bRet < 0 && url != null) {
			bRet = acceptImageFileType(url, isCloud);
		}
		if (bRet < 0 && url != null) {
			if (url.toLowerCase().endsWith(APK_EXTENTION)) {
				bRet = 4;
			}
		}
		if (bRet < 0 && url != null) {
			bRet = acceptOtherFileType(url, isCloud);
		}
		return bRet;
	}

	/**
	 * Shared queue for new file rows: mBulkValues holds up to BULK_INSERT_MAX ContentValues and
	 * mBulkCurrentIndex is the next free slot. Calls go initializeBulkValues, any number of index
	 * or insert calls with a fileCache, flushBulkValues for the tail, then clearBulkValues; every
	 * caller in the process shares this one queue.
	 */
	private static int mBulkCurrentIndex = 0;
	private static ContentValues[] mBulkValues = null;

	/**
	 * Must run before indexing with a fileCache; while the array is null, rows meant for the queue
	 * are silently dropped.
	 */
	public static void initializeBulkValues() {
		mBulkCurrentIndex = 0;
		mBulkValues = new ContentValues[BULK_INSERT_MAX];
	}

	/**
	 * Drops the queue; rows still waiting in it are lost, so flush first.
	 */
	public static void clearBulkValues() {
		if (mBulkValues != null) {
			mBulkValues = null;
		}
	}

	/**
	 * Upserts one local file row keyed by its fullpath. values must carry fullpath and last_modif;
	 * when the stored last_modif equals the new one the row is left untouched, otherwise the
	 * existing row is updated or a new one inserted.
	 */
	public static void updateFileInfoInDB(Context context, ContentValues values) {
		Log.e(TAG, "siva updateFileInfoInDB");
		boolean bExist = false;
		String url = values
				.getAsString("fullpath");
		long fileLastModified = values
				.getAsLong("last_modif");
		Uri uri = null;
		String[] projection = new String[] { "_id", "last_modif" };
		String where = "fullpath = ? ";
		String[] whereArg = new String[] { url };
		Cursor cr = null;
		try {
			cr = context.getContentResolver().query(ProviderConstants.CONTENT_URI,
					projection, where, whereArg, null);
			if (cr != null && cr.getCount() > 0) {
				cr.moveToFirst();
				int rowId = cr.getInt(0);
				long lastModified = cr.getLong(1);
				// Only the first matching row is compared and updated.
				if (fileLastModified == lastModified) {
					bExist = true;
				}
				uri = Uri.parse(ProviderConstants.CONTENT_URI + "/" + rowId);
			}
		} finally {
			if (cr != null) {
				cr.close();
			}
		}

		if (bExist) {
			Log.e(TAG, "siva updateFileInfoInDB File Already Exists in DB");
		}

		else {
			Log.e(TAG, "siva updateFileInfoInDB File NOT Already Exists in DB");
			if (uri != null) {
				context.getContentResolver().update(uri, values, null, null);
			} else {
				context.getContentResolver().insert(
						ProviderConstants.CONTENT_URI, values);
			}
		}
	}

	/**
	 * Writes the queued rows in one bulkInsert and, when every row went in, records each path in
	 * fileCache with 1. On a short count or an exception the paths are not recorded, yet the queue
	 * is emptied either way, so those rows are not retried. An empty queue or a null array does
	 * nothing.
	 */
	public static void flushBulkValues(Context context,
			HashMap<String, Integer> fileCache) {
		if (mBulkCurrentIndex > 0 && mBulkValues != null) {
			int numInserted = 0;
			// When the queue is not full, the slot right after the last queued row is set to null.
			if (mBulkCurrentIndex < mBulkValues.length) {
				mBulkValues[mBulkCurrentIndex] = null;
			}
			try {
				numInserted = context.getContentResolver().bulkInsert(ProviderConstants.CONTENT_URI, mBulkValues);
			} catch (Exception e) {
				Log.e(TAG, "Cannot insert the row into db");
			}
			if (numInserted == mBulkCurrentIndex) {
				for (int i = 0; i < numInserted; i++) {
					fileCache.put(mBulkValues[i].getAsString("fullpath"), 1);
				}
			} else {
				Log.e(TAG, "siva numInserted != mBulkCurrentIndex");
				for (int i = 0; i < mBulkCurrentIndex; i++) {
				}
			}
			mBulkCurrentIndex = 0;
			for (int i = 0; i < BULK_INSERT_MAX; i++) {
				mBulkValues[i] = null;
			}
		}
	}

	/**
	 * Hashes a file with the named MessageDigest algorithm, whatever the method's name, and
	 * returns upper-case hex. It reads 1 KiB at a time; an unknown algorithm throws
	 * NoSuchAlgorithmException, and the stream is closed in every case.
	 */
	public static String ComputeFileMD5(String filePath, String algorithm)
			throws Exception {
		InputStream inStream = new FileInputStream(filePath);
		try {
			byte[] buffer = new byte[1024];
			MessageDigest hasher = MessageDigest.getInstance(algorithm);
			int numRead = 0;

			// read returns -1 only at end of file; a 0-byte read adds nothing and the loop
			// continues.
			while (numRead != -1) {
				numRead = inStream.read(buffer);
				if (numRead > 0) {
					hasher.update(buffer, 0, numRead);
				}
			}

			byte[] md5Bytes = hasher.digest();

			return ConvertHashToString(md5Bytes);
		} finally {
			inStream.close();
		}
	}

	/**
	 * Adding 0x100 forces three hex digits so the first can be cut while keeping a leading zero.
	 * Example: byte 0x0A gives 266, "10a", then "0a", and after upper-casing "0A"; a 16-byte
	 * digest yields 32 characters.
	 */
	private static String ConvertHashToString(byte[] md5Bytes) {
		String returnVal = "";
		for (int i = 0; i < md5Bytes.length; i++) {
			returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16)
					.substring(1);
		}
		return returnVal.toUpperCase(Locale.US);
	}

	/**
	 * Despite the parameter name, matches the Title column, so fullpath should be a bare file
	 * name; returns every matching fullpath, or null, not an empty list, when none match.
	 */
	public static List<String> isExistOnDB(Context context, String fullpath,
			int memorytype) {
		List<String> fileList = null;
		String[] projection = new String[] { "Title", "fullpath" };
		String name = fullpath;
		String where = "Title = ? ";
		String[] whereArg = new String[] { name };
		Cursor cr = null;
		try {
			cr = context.getContentResolver().query(ProviderConstants.CONTENT_URI,
					projection, where, whereArg, null);
			if (cr != null && cr.getCount() > 0) {
				fileList = new ArrayList<String>(cr.getCount());
				int columnIndex = cr
						.getColumnIndex("fullpath");
				while (cr.moveToNext()) {
					fileList.add(cr.getString(columnIndex));
				}
			}
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return fileList;
	}

	/**
	 * Returns false for local audio that looks like a ringtone: under 512,000 bytes, or a path
	 * containing "ringtone" in any case. Example: a 300,000-byte file returns false. When the file
	 * is missing or empty, its locked copy at path plus .smz is measured instead. Cloud paths
	 * always pass.
	 */
	public static boolean isnotRingTone(String path, boolean isCloud) {
		File filename;
		long size;
		boolean result = true;

		if (!isCloud) {
			filename = new File(path);
			size = filename.length();
			if (!filename.exists() || size == 0) {
				String pathLock = path + PRIVATE_EXTENSTION;
				File file = new File(pathLock);
				if (file.exists() && file.length() < 512000) {
					result = false;
				}
			} else if (size < 512000) {
				result = false;
			} else if (path.toLowerCase(Locale.US).contains("ringtone")) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Same shape for images: local files under 102,400 bytes or with "music" in the path are not
	 * counted as images. A missing or empty file is judged by its .smz copy against 512,000 bytes.
	 * Cloud paths always pass.
	 */
	public static boolean isnotAlbumArt(String path, boolean isCloud) {
		File filename;
		long size;
		boolean result = true;

		if (!isCloud) {
			filename = new File(path);
			size = filename.length();
			if (!filename.exists() || size == 0) {
				String pathLock = path + PRIVATE_EXTENSTION;
				File file = new File(pathLock);
				if (file.exists() && file.length() < 512000) {
					result = false;
				}
			} else if (size < 100 * 1024) {
				result = false;
			} else if (path.toLowerCase(Locale.US).contains("music")) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * True when at least one local row has this exact fullpath, whatever its last_modif.
	 */
	private static boolean isExistonDB(Context context, String fullpath) {
		boolean bExist = false;
		String[] projection = new String[] { "_id", "last_modif" };
		String where = "fullpath = ? ";
		String[] whereArg = new String[] { fullpath };
		Cursor cr = null;
		try {
			cr = context.getContentResolver().query(ProviderConstants.CONTENT_URI,
					projection, where, whereArg, null);
			if (cr != null && cr.getCount() > 0) {
				bExist = true;
			}
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
		return bExist;
	}

	/**
	 * Records one file as an image (type 1) without classifying it. Returns 2 when a row with this
	 * fullpath and the same last_modif already exists, after recording the path in fileCache;
	 * otherwise writes the row and returns 1. A changed row is updated at once; a new one is
	 * inserted directly when fileCache is null, or queued in the bulk buffer otherwise.
	 */
	public static int indexPhotoFileInfoToDB(Context context, String filePath,
			String fileName, String fileSize, long fileLastModified,
			String externalPath, HashMap<String, Integer> fileCache) {
		int bRet = -1;
		// A null externalPath falls back to the converter's external storage path, which decides
		// the category below.
		if (externalPath == null) {
			externalPath = StoragePathConverter.getInstance()
					.getRealExternalStorageDirectoryPath();
		}
		int isLock = 0;
		String url = filePath;
		String originalUrl = PrivateManager.getOriginalFilePath(url);
		// A name ending in .smz is a locked file; its MIME type is taken from the original name,
		// with the suffix removed by PrivateManager.
		if (url.endsWith(Utils.PRIVATE_EXTENSTION)) {
			isLock = 1;
		}
		String mimeType = chooseMimeTypeFromFilename(originalUrl);
		int mmmFileType = 1;
		if (mmmFileType >= 0) {
			boolean bExist = false;
			Uri uri = null;
			String[] projection = new String[] { "_id", "last_modif" };
			String where = "fullpath = ? ";
			String[] whereArg = new String[] { url };
			Cursor cr = null;
			try {
				cr = context.getContentResolver().query(
						ProviderConstants.CONTENT_URI, projection, where, whereArg,
						null);
				if (cr != null && cr.getCount() > 0) {
					cr.moveToFirst();
					int rowId = cr.getInt(0);
					long lastModified = cr.getLong(1);
					if (fileLastModified == lastModified) {
						bExist = true;
					}
					uri = Uri.parse(ProviderConstants.CONTENT_URI + "/" + rowId);
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}

			if (bExist) {
				if (fileCache != null) {
					fileCache.put(url, 1);
				}
				bRet = 2;
			} else {
				ContentValues values = new ContentValues();
				values.put("fullpath", url);
				// The separator is appended so only real children count as card files. Example:
				// with externalPath "/storage/ext", "/storage/ext/DCIM/a.jpg" gets category 1 but
				// "/storage/ext2/a.jpg" gets 0.
				if (externalPath != null
						&& url.startsWith(externalPath + File.separator)) {
					values.put("category", 1);
				} else {
					values.put("category", 0);
				}
				values.put("MimeType", mimeType);
				values.put("MMMFileType", mmmFileType);
				values.put("Title", fileName);
				values.put("TotalBytes", fileSize);
				values.put("last_modif", fileLastModified);
				values.put("lock", isLock);
				// An updated row is recorded in fileCache immediately, while a queued row is
				// recorded only after flushBulkValues succeeds.
				if (uri != null) {
					context.getContentResolver().update(uri, values,
							null, null);
					if (fileCache != null) {
						fileCache.put(url, 1);
					}
				} else {
					if (fileCache == null) {
						context.getContentResolver().insert(
								ProviderConstants.CONTENT_URI, values);
					} else {
						if (mBulkValues != null) {
							// A full queue is written out before the new row is added, so the
							// index never runs past the array length.
							if (mBulkCurrentIndex >= mBulkValues.length) {
								flushBulkValues(context, fileCache);
							}
							mBulkValues[mBulkCurrentIndex] = values;
							mBulkCurrentIndex++;
						}
					}
				}
				bRet = 1;
			}
		}
		return bRet;
	}

	/**
	 * Video counterpart of indexPhotoFileInfoToDB: same lookup, return codes and queueing, with
	 * MMMFileType 2.
	 */
	public static int indexVideoFileInfoToDB(Context context, String filePath,
			String fileName, String fileSize, long fileLastModified,
			String externalPath, HashMap<String, Integer> fileCache) {
		int bRet = -1;
		if (externalPath == null) {
			externalPath = StoragePathConverter.getInstance()
					.getRealExternalStorageDirectoryPath();
		}
		int isLock = 0;
		String url = filePath;
		String originalUrl = PrivateManager.getOriginalFilePath(url);
		if (url.endsWith(Utils.PRIVATE_EXTENSTION)) {
			isLock = 1;
		}
		String mimeType = chooseMimeTypeFromFilename(originalUrl);
		int mmmFileType = 2;
		if (mmmFileType >= 0) {
			boolean bExist = false;
			Uri uri = null;
			String[] projection = new String[] { "_id", "last_modif" };
			String where = "fullpath = ? ";
			String[] whereArg = new String[] { url };
			Cursor cr = null;
			try {
				cr = context.getContentResolver().query(
						ProviderConstants.CONTENT_URI, projection, where, whereArg,
						null);
				if (cr != null && cr.getCount() > 0) {
					cr.moveToFirst();
					int rowId = cr.getInt(0);
					long lastModified = cr.getLong(1);
					if (fileLastModified == lastModified) {
						bExist = true;
					}
					uri = Uri.parse(ProviderConstants.CONTENT_URI + "/" + rowId);
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}

			if (bExist) {
				if (fileCache != null) {
					fileCache.put(url, 1);
				}
				bRet = 2;
			} else {
				ContentValues values = new ContentValues();
				values.put("fullpath", url);
				if (externalPath != null
						&& url.startsWith(externalPath + File.separator)) {
					values.put("category", 1);
				} else {
					values.put("category", 0);
				}
				values.put("MimeType", mimeType);
				values.put("MMMFileType", mmmFileType);
				values.put("Title", fileName);
				values.put("TotalBytes", fileSize);
				values.put("last_modif", fileLastModified);
				values.put("lock", isLock);
				if (uri != null) {
					context.getContentResolver().update(uri, values,
							null, null);
					if (fileCache != null) {
						fileCache.put(url, 1);
					}
				} else {
					if (fileCache == null) {
						context.getContentResolver().insert(
								ProviderConstants.CONTENT_URI, values);
					} else {
						if (mBulkValues != null) {
							if (mBulkCurrentIndex >= mBulkValues.length) {
								flushBulkValues(context, fileCache);
							}
							mBulkValues[mBulkCurrentIndex] = values;
							mBulkCurrentIndex++;
						}
					}
				}
				bRet = 1;
			}
		}
		return bRet;
	}

	/**
	 * Music counterpart, MMMFileType 0; the size filters of isnotRingTone are not applied, since
	 * the type is fixed by the caller.
	 */
	public static int indexMusicFileInfoToDB(Context context, String filePath,
			String fileName, String fileSize, long fileLastModified,
			String externalPath, HashMap<String, Integer> fileCache) {
		int bRet = -1;
		if (externalPath == null) {
			externalPath = StoragePathConverter.getInstance()
					.getRealExternalStorageDirectoryPath();
		}
		int isLock = 0;
		String url = filePath;
		String originalUrl = PrivateManager.getOriginalFilePath(url);
		if (url.endsWith(Utils.PRIVATE_EXTENSTION)) {
			isLock = 1;
		}
		String mimeType = chooseMimeTypeFromFilename(originalUrl);
		int mmmFileType = 0;
		if (mmmFileType >= 0) {
			boolean bExist = false;
			Uri uri = null;
			String[] projection = new String[] { "_id", "last_modif" };
			String where = "fullpath = ? ";
			String[] whereArg = new String[] { url };
			Cursor cr = null;
			try {
				cr = context.getContentResolver().query(
						ProviderConstants.CONTENT_URI, projection, where, whereArg,
						null);
				if (cr != null && cr.getCount() > 0) {
					cr.moveToFirst();
					int rowId = cr.getInt(0);
					long lastModified = cr.getLong(1);
					if (fileLastModified == lastModified) {
						bExist = true;
					}
					uri = Uri.parse(ProviderConstants.CONTENT_URI + "/" + rowId);
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}

			if (bExist) {
				if (fileCache != null) {
					fileCache.put(url, 1);
				}
				bRet = 2;
			} else {
				ContentValues values = new ContentValues();
				values.put("fullpath", url);
				if (externalPath != null
						&& url.startsWith(externalPath + File.separator)) {
					values.put("category", 1);
				} else {
					values.put("category", 0);
				}
				values.put("MimeType", mimeType);
				values.put("MMMFileType", mmmFileType);
				values.put("Title", fileName);
				values.put("TotalBytes", fileSize);
				values.put("last_modif", fileLastModified);
				values.put("lock", isLock);
				if (uri != null) {
					context.getContentResolver().update(uri, values,
							null, null);
					if (fileCache != null) {
						fileCache.put(url, 1);
					}
				} else {
					if (fileCache == null) {
						context.getContentResolver().insert(
								ProviderConstants.CONTENT_URI, values);
					} else {
						if (mBulkValues != null) {
							if (mBulkCurrentIndex >= mBulkValues.length) {
								flushBulkValues(context, fileCache);
							}
							mBulkValues[mBulkCurrentIndex] = values;
							mBulkCurrentIndex++;
						}
					}
				}
				bRet = 1;
			}
		}
		return bRet;
	}

	/**
	 * Document counterpart, MMMFileType 3, so the subtype from acceptDocFileType is not kept.
	 */
	public static int indexDocFileInfoToDB(Context context, String filePath,
			String fileName, String fileSize, long fileLastModified,
			String externalPath, HashMap<String, Integer> fileCache) {
		int bRet = -1;
		if (externalPath == null) {
			externalPath = StoragePathConverter.getInstance()
					.getRealExternalStorageDirectoryPath();
		}
		int isLock = 0;
		String url = filePath;
		String originalUrl = PrivateManager.getOriginalFilePath(url);
		if (url.endsWith(Utils.PRIVATE_EXTENSTION)) {
			isLock = 1;
		}
		String mimeType = chooseMimeTypeFromFilename(originalUrl);
		int mmmFileType = 3;
		if (mmmFileType >= 0) {
			boolean bExist = false;
			Uri uri = null;
			String[] projection = new String[] { "_id", "last_modif" };
			String where = "fullpath = ? ";
			String[] whereArg = new String[] { url };
			Cursor cr = null;
			try {
				cr = context.getContentResolver().query(
						ProviderConstants.CONTENT_URI, projection, where, whereArg,
						null);
				if (cr != null && cr.getCount() > 0) {
					cr.moveToFirst();
					int rowId = cr.getInt(0);
					long lastModified = cr.getLong(1);
					if (fileLastModified == lastModified) {
						bExist = true;
					}
					uri = Uri.parse(ProviderConstants.CONTENT_URI + "/" + rowId);
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}

			if (bExist) {
				if (fileCache != null) {
					fileCache.put(url, 1);
				}
				bRet = 2;
			} else {
				ContentValues values = new ContentValues();
				values.put("fullpath", url);
				if (externalPath != null
						&& url.startsWith(externalPath + File.separator)) {
					values.put("category", 1);
				} else {
					values.put("category", 0);
				}
				values.put("MimeType", mimeType);
				values.put("MMMFileType", mmmFileType);
				values.put("Title", fileName);
				values.put("TotalBytes", fileSize);
				values.put("last_modif", fileLastModified);
				values.put("lock", isLock);
				if (uri != null) {
					context.getContentResolver().update(uri, values,
							null, null);
					if (fileCache != null) {
						fileCache.put(url, 1);
					}
				} else {
					if (fileCache == null) {
						context.getContentResolver().insert(
								ProviderConstants.CONTENT_URI, values);
					} else {
						if (mBulkValues != null) {
							if (mBulkCurrentIndex >= mBulkValues.length) {
								flushBulkValues(context, fileCache);
							}
							mBulkValues[mBulkCurrentIndex] = values;
							mBulkCurrentIndex++;
						}
					}
				}
				bRet = 1;
			}
		}
		return bRet;
	}

	/**
	 * App package counterpart, MMMFileType 4.
	 */
	public static int indexApkFileInfoToDB(Context context, String filePath,
			String fileName, String fileSize, long fileLastModified,
			String externalPath, HashMap<String, Integer> fileCache) {
		int bRet = -1;
		if (externalPath == null) {
			externalPath = StoragePathConverter.getInstance()
					.getRealExternalStorageDirectoryPath();
		}
		int isLock = 0;
		String url = filePath;
		String originalUrl = PrivateManager.getOriginalFilePath(url);
		if (url.endsWith(Utils.PRIVATE_EXTENSTION)) {
			isLock = 1;
		}
		String mimeType = chooseMimeTypeFromFilename(originalUrl);
		int mmmFileType = 4;
		if (mmmFileType >= 0) {
			boolean bExist = false;
			Uri uri = null;
			String[] projection = new String[] { "_id", "last_modif" };
			String where = "fullpath = ? ";
			String[] whereArg = new String[] { url };
			Cursor cr = null;
			try {
				cr = context.getContentResolver().query(
						ProviderConstants.CONTENT_URI, projection, where, whereArg,
						null);
				if (cr != null && cr.getCount() > 0) {
					cr.moveToFirst();
					int rowId = cr.getInt(0);
					long lastModified = cr.getLong(1);
					if (fileLastModified == lastModified) {
						bExist = true;
					}
					uri = Uri.parse(ProviderConstants.CONTENT_URI + "/" + rowId);
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}

			if (bExist) {
				if (fileCache != null) {
					fileCache.put(url, 1);
				}
				bRet = 2;
			} else {
				ContentValues values = new ContentValues();
				values.put("fullpath", url);
				if (externalPath != null
						&& url.startsWith(externalPath + File.separator)) {
					values.put("category", 1);
				} else {
					values.put("category", 0);
				}
				values.put("MimeType", mimeType);
				values.put("MMMFileType", mmmFileType);
				values.put("Title", fileName);
				values.put("TotalBytes", fileSize);
				values.put("last_modif", fileLastModified);
				values.put("lock", isLock);
				if (uri != null) {
					context.getContentResolver().update(uri, values,
							null, null);
					if (fileCache != null) {
						fileCache.put(url, 1);
					}
				} else {
					if (fileCache == null) {
						context.getContentResolver().insert(
								ProviderConstants.CONTENT_URI, values);
					} else {
						if (mBulkValues != null) {
							if (mBulkCurrentIndex >= mBulkValues.length) {
								flushBulkValues(context, fileCache);
							}
							mBulkValues[mBulkCurrentIndex] = values;
							mBulkCurrentIndex++;
						}
					}
				}
				bRet = 1;
			}
		}
		return bRet;
	}

	/**
	 * Other-files counterpart, MMMFileType 5.
	 */
	public static int indexOtherFileInfoToDB(Context context, String filePath,
			String fileName, String fileSize, long fileLastModified,
			String externalPath, HashMap<String, Integer> fileCache) {
		int bRet = -1;
		if (externalPath == null) {
			externalPath = StoragePathConverter.getInstance()
					.getRealExternalStorageDirectoryPath();
		}
		int isLock = 0;
		String url = filePath;
		String originalUrl = PrivateManager.getOriginalFilePath(url);
		if (url.endsWith(Utils.PRIVATE_EXTENSTION)) {
			isLock = 1;
		}
		String mimeType = chooseMimeTypeFromFilename(originalUrl);
		int mmmFileType = 5;
		if (mmmFileType >= 0) {
			boolean bExist = false;
			Uri uri = null;
			String[] projection = new String[] { "_id", "last_modif" };
			String where = "fullpath = ? ";
			String[] whereArg = new String[] { url };
			Cursor cr = null;
			try {
				cr = context.getContentResolver().query(
						ProviderConstants.CONTENT_URI, projection, where, whereArg,
						null);
				if (cr != null && cr.getCount() > 0) {
					cr.moveToFirst();
					int rowId = cr.getInt(0);
					long lastModified = cr.getLong(1);
					if (fileLastModified == lastModified) {
						bExist = true;
					}
					uri = Uri.parse(ProviderConstants.CONTENT_URI + "/" + rowId);
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}

			if (bExist) {
				if (fileCache != null) {
					fileCache.put(url, 1);
				}
				bRet = 2;
			} else {
				ContentValues values = new ContentValues();
				values.put("fullpath", url);
				if (externalPath != null
						&& url.startsWith(externalPath + File.separator)) {
					values.put("category", 1);
				} else {
					values.put("category", 0);
				}
				values.put("MimeType", mimeType);
				values.put("MMMFileType", mmmFileType);
				values.put("Title", fileName);
				values.put("TotalBytes", fileSize);
				values.put("last_modif", fileLastModified);
				values.put("lock", isLock);
				if (uri != null) {
					context.getContentResolver().update(uri, values,
							null, null);
					if (fileCache != null) {
						fileCache.put(url, 1);
					}
				} else {
					if (fileCache == null) {
						context.getContentResolver().insert(
								ProviderConstants.CONTENT_URI, values);
					} else {
						if (mBulkValues != null) {
							if (mBulkCurrentIndex >= mBulkValues.length) {
								flushBulkValues(context, fileCache);
							}
							mBulkValues[mBulkCurrentIndex] = values;
							mBulkCurrentIndex++;
						}
					}
				}
				bRet = 1;
			}
		}
		return bRet;
	}

	/**
	 * Adds a row for a file whose type the caller already knows, without looking for an existing
	 * row with the same fullpath. Returns 1 for any type of 0 or more, even when the insert threw,
	 * and -1 for a negative type.
	 */
	public static int indexFileInfoToDB(Context context, String filePath,
			int mmmFileType, String fileName, String fileSize,
			long fileLastModified, String externalPath,
			HashMap<String, Integer> fileCache) {
		int bRet = -1;
		if (externalPath == null) {
			externalPath = StoragePathConverter.getInstance()
					.getRealExternalStorageDirectoryPath();
		}
		int isLock = 0;
		String url = filePath;
		String originalUrl = PrivateManager.getOriginalFilePath(url);
		if (url.endsWith(Utils.PRIVATE_EXTENSTION)) {
			isLock = 1;
		}
		String mimeType = chooseMimeTypeFromFilename(originalUrl);
		if (mmmFileType >= 0) {
			ContentValues values = new ContentValues();
			values.put("fullpath", url);
			Log.e(TAG, "xperia externalPath = " + externalPath + File.separator);
			Log.e(TAG, "xperia url = " + url);
			// When the path is not under externalPath, devices whose Build.MANUFACTURER matches
			// the checked name, ignoring case, also count paths under /storage/sdcard1 as card
			// files.
			String manuf = android.os.Build.MANUFACTURER;
			if (externalPath != null
					&& url.startsWith(externalPath + File.separator)) {
				values.put("category", 1);
			} else if (manuf.equalsIgnoreCase("Sony")) {
				if (url.startsWith("/storage/sdcard1")) {
					Log.e(TAG,
							"xperia externalPath = null But url = " + url);
					values.put("category", 1);
				} else {
					values.put("category", 0);
				}
			} else {
				values.put("category", 0);
			}
			values.put("MimeType", mimeType);
			values.put("MMMFileType", mmmFileType);
			values.put("Title", fileName);
			values.put("TotalBytes", fileSize);
			values.put("last_modif", fileLastModified);
			values.put("lock", isLock);
			// Exceptions from the insert or the flush are printed and swallowed.
			try {
				if (fileCache == null) {
					context.getContentResolver().insert(
							ProviderConstants.CONTENT_URI, values);
				} else {
					if (mBulkValues != null) {
						if (mBulkCurrentIndex >= mBulkValues.length) {
							flushBulkValues(context, fileCache);
						}
						mBulkValues[mBulkCurrentIndex] = values;
						mBulkCurrentIndex++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			bRet = 1;
		}
		return bRet;
	}

	/**
	 * Classifies and records one local file from the filesystem. Returns -1 for a null or missing
	 * file or one no rule accepts, 2 when the row is already current, and 1 after writing. With
	 * bUpdateSummary it also refreshes the category totals and, for unlocked files, asks
	 * MediaScanner to scan the path.
	 */
	public static int insertFileInfoToDB(Context context, File file,
			String externalPath, boolean bUpdateSummary,
			HashMap<String, Integer> fileCache) {
		int bRet = -1;
		if (file == null) {
			bRet = -1;
		} else if (!file.exists()) {
			bRet = -1;
		} else {
			if (externalPath == null) {
				externalPath = StoragePathConverter.getInstance()
						.getRealExternalStorageDirectoryPath();
			}
			int isLock = 0;
			String url = file.getAbsolutePath();
			String originalUrl = PrivateManager.getOriginalFilePath(url);
			if (url.endsWith(PRIVATE_EXTENSTION)) {
				isLock = 1;
			}
			String mimeType = chooseMimeTypeFromFilename(originalUrl);
			// Classification uses the original name with .smz removed; for a locked file whose
			// original is gone, the size filters measure the .smz copy.
			int mmmFileType = acceptMMMFileType(originalUrl, mimeType, false);
			if (mmmFileType >= 0) {
				boolean bExist = false;
				long fileLastModified = file.lastModified();
				Uri uri = null;
				String[] projection = new String[] { "_id", "last_modif" };
				String where = "fullpath = ? ";
				String[] whereArg = new String[] { url };
				Cursor cr = null;
				try {
					cr = context.getContentResolver().query(
							ProviderConstants.CONTENT_URI, projection, where,
							whereArg, null);
					if (cr != null && cr.getCount() > 0) {
						cr.moveToFirst();
						int rowId = cr.getInt(0);
						long lastModified = cr.getLong(1);
						if (fileLastModified == lastModified) {
							bExist = true;
						}
						uri = Uri.parse(ProviderConstants.CONTENT_URI + "/"
								+ rowId);
					}
				} finally {
					if (cr != null) {
						cr.close();
					}
				}

				if (bExist) {
					if (fileCache != null) {
						fileCache.put(url, 1);
					}
					bRet = 2;
				} else {
					ContentValues values = new ContentValues();
					values.put("fullpath", url);
					boolean bInternal = false;
					if (externalPath != null
							&& url.startsWith(externalPath + File.separator)) {
						values.put("category", 1);
					} else {
						values.put("category", 0);
						bInternal = true;
					}
					values.put("MimeType", mimeType);
					values.put("MMMFileType", mmmFileType);
					// Locked files get their title from the name without the .smz suffix.
					if (isLock == 1) {
						String fileTitle = PrivateManager
								.getOriginalFilePath(file.getName());
						values.put("Title", fileTitle);
					} else {
						values.put("Title", file.getName());
					}
					values.put("TotalBytes", file.length());
					values.put("last_modif", fileLastModified);
					values.put("lock", isLock);
					if (uri != null) {
						context.getContentResolver().update(uri, values,
								null, null);
						if (fileCache != null) {
							fileCache.put(url, 1);
						}
					} else {
						if (fileCache == null) {
							context.getContentResolver().insert(
									ProviderConstants.CONTENT_URI, values);
						} else {
							if (mBulkValues != null) {
								if (mBulkCurrentIndex >= mBulkValues.length) {
									flushBulkValues(context, fileCache);
								}
								mBulkValues[mBulkCurrentIndex] = values;
								mBulkCurrentIndex++;
							}
						}
					}
					// The summary refresh rereads the type's totals with MMMScanner.getFileInfo
					// and writes them with updateMemoryInfoByFile, which also broadcasts the
					// change.
					if (bUpdateSummary) {
						int memoryType = 0;
						if (!bInternal) {
							memoryType = 1;
						}
						MMMScanner.InfoStorage info = MMMScanner.getFileInfo(
								context, memoryType, mmmFileType);
						if (info != null) {
							updateMemoryInfoByFile(context, memoryType,
									mmmFileType, info.fileCount,
									info.storageSize);
						}
						// Locked files are left out of the media scan.
						if (isLock != 1) {
							MediaScanner mScanner = new MediaScanner(context);
							mScanner.scan(url);
						}
					}
					bRet = 1;
				}
			}

		}
		return bRet;
	}

	/**
	 * Guesses a MIME type from the extension through MimeTypeMap, after removing a trailing .smz.
	 * Example: "a.jpg.smz" becomes "a.jpg", giving image/jpeg; a name with no dot or an unknown
	 * extension returns null, as does a null name.
	 */
	public static String chooseMimeTypeFromFilename(String filename) {
		String mimeType = null;
		if (filename != null) {
			if (filename.endsWith(PRIVATE_EXTENSTION)) {
				int idx = filename.indexOf(PRIVATE_EXTENSTION);
				idx++;
				if (idx != -1) {
					String name = filename.substring(0, idx);
					if (name.endsWith(".")) {
						name = name.substring(0, name.length() - 1);
					}
					filename = name;
				}
			}
			final int lastDotIndex = filename.lastIndexOf('.');
			if (lastDotIndex >= 0) {
				final String extension = filename.substring(lastDotIndex + 1)
						.toLowerCase();
				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
			}
		}
		return mimeType;
	}

	/**
	 * Returns "" for null or a directory, null for a file name without a dot, otherwise the
	 * lower-cased text after the last dot: "Archive.TAR.GZ" gives "gz" and ".profile" gives
	 * "profile".
	 */
	public static String getExtension(File file) {
		String s;
		if (file == null || file.isDirectory()) {
			s = "";
		} else {
			s = null;
			String filename = file.getName();
			if (filename != null) {
				final int lastDotIndex = filename.lastIndexOf('.');
				if (lastDotIndex >= 0) {
					s = filename.substring(lastDotIndex + 1).toLowerCase();
				}
			}
		}
		return s;
	}

	/**
	 * Builds the local cache path for a remote thumbnail: cache directory, the category's download
	 * folder, then the name. Category 3 swaps the extension for .png, so "photo.jpg" becomes
	 * "photo.png"; other categories keep fileName as given.
	 */
	public static String getThumbnailPathForCloud(Context context, int memoryType, String fileName) {
		StringBuffer thumbnailPath;
		if (memoryType == 3) {
			int dotIndex = fileName.lastIndexOf(".");
			String nameAlone = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
			String s = nameAlone + ".png";
			thumbnailPath = new StringBuffer();
			thumbnailPath.append(context.getCacheDir()).append(File.separator).append(CloudConstants.getDownloadFolderName(memoryType)).append(File.separator).append(s);
		} else {
			thumbnailPath = new StringBuffer();
			thumbnailPath.append(context.getCacheDir()).append(File.separator).append(CloudConstants.getDownloadFolderName(memoryType)).append(File.separator).append(fileName);
		}
		return thumbnailPath.toString();
	}

	/**
	 * Blue while the backup service reports a nonzero state, green when the last backup to the
	 * stored backup category has a status of 0 or more and a positive date, and red otherwise,
	 * such as before any backup was made.
	 */
	public static int getBackupStatusIcon(Context context) {
		int src = R.drawable.ball_red;
		if (Utils.isBackupServiceRunning() != 0) {
			src = R.drawable.ball_blue;
		} else {
			int lastBackupMemoryType = MmmSettingsManager.getInstance().getBackupMemoryType(context);
			BackupResultInfo result = BackupFilesMetadata.getLastBackupResultInfo(context, lastBackupMemoryType);
			if (result != null) {
				if (result.status >= 0 && result.lastdate > 0) {
					src = R.drawable.ball_green;
				}
			}
		}
		return src;
	}

	/**
	 * SINGLE_TOP makes an MMM already at the top of the stack receive onNewIntent instead of a new
	 * instance being stacked.
	 */
	public static void invokeMmmForUiUpdate(Context context) {
		Log.e("siva", "invokeMmmForUiUpdate");
		Intent intent = new Intent(context, MMM.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * Finds the next added category after memoryType, searching up to 14, and falls back to the
	 * phone. Example: with 0 and 7 added, memoryType 2 gives 7 and memoryType 7 gives 0;
	 * memoryType 0 with nothing else added gives -1. Lower categories are reached only through
	 * that fallback.
	 */
	public static int getAvaiableMemoryType(Context context, int memoryType) {
		int ret = -1;
		for (int i = (memoryType + 1); i < 15; i++) {
			StorageInfo si = Utils.getMemoryInfo(context, i);
			if (si != null) {
				ret = i;
				break;
			}
		}
		if (ret == -1) {
			if (memoryType != 0) {
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * True when mobile data or WiMAX is connected or connecting; a missing WiMAX network info
	 * leaves the mobile result as it is.
	 */
	public static boolean isMobileNetwork(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfoMobile = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo networkInfoWimax = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

			if (networkInfoMobile != null) {
				result = networkInfoMobile.isConnectedOrConnecting();
			}
			if (networkInfoWimax != null) {
				if (result || networkInfoWimax.isConnectedOrConnecting()) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Always opens CloudList on file type 0, even for categories 0, 1 and 14, which
	 * launchFileManager routes to other screens.
	 */
	public static void goFileBrowser(Context context, int memoryType) {
		Intent i = new Intent(context, CloudList.class);
		i.putExtra("memoryType", memoryType);
		i.putExtra("fileType", 0);
		context.startActivity(i);
	}

	/**
	 * Backup folder on the card: on KitKat and newer under the app-specific path saved by
	 * createAppSpecificDirectories, on older versions under the external storage root. Returns
	 * null when the converter gives no base path.
	 */
	public static String getBackupFilePath() {
		Log.e("siva", "getBackupFilePath");
		String path;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			path = StoragePathConverter.getInstance()
					.getAppSpecificDirectorySDPath();
		} else {
			path = StoragePathConverter.getInstance()
					.getRealExternalStorageDirectoryPath();
		}
		if (path != null) {
			path = path + Utils.BACKUP_DIR;
		}
		Log.e("siva", "getBackupFilePath = " + path);
		return path;
	}

	/**
	 * Broadcasts the change-memory action carrying the category under memoryType; a null context
	 * sends nothing.
	 */
	public static void sendChangeMemoryMessage(Context context, int memoryType) {
		Log.e("siva", "sendChangeMemoryMessage 1");
		if (context != null) {
			Log.e("siva", "sendChangeMemoryMessage 2");
			Intent i = new Intent(
					"sandisk.intent.action.MMM_CHANGE_MEMORY");
			i.putExtra("memoryType", memoryType);
			Log.e("siva", "sendChangeMemoryMessage 3");
			context.sendBroadcast(i);
			Log.e("siva", "sendChangeMemoryMessage 4");
		}
	}

	/**
	 * Titles for types 0 to 7, where 6 and 7 are contacts and messages beyond the six file types;
	 * other values and resource errors give an empty string.
	 */
	public static String getFileTypeName(Context context, int fileType) {
		String result = "";
		try {
			switch (fileType) {
			case 0:
				result = context.getString(R.string.titlesongs);
				break;
			case 1:
				result = context.getString(R.string.titlephotos);
				break;
			case 2:
				result = context.getString(R.string.titlevideos);
				break;
			case 3:
				result = context.getString(R.string.titledocs);
				break;
			case 4:
				result = context.getString(R.string.titleapps);
				break;
			case 5:
				result = context.getString(R.string.titleother);
				break;
			case 6:
				result = context.getString(R.string.titlecontact);
				break;
			case 7:
				result = context.getString(R.string.titlemessage);
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Number of stored hash rows for the category; 0 with a null context or cursor.
	 */
	public static int getHashCount(Context context, int memoryType) {
		int bRet = 0;
		if (context != null) {
			String[] projection = new String[] { "Hash" };
			String where = "category = ?";
			String[] whereArg = new String[] { Integer.toString(memoryType) };
			Cursor cr = null;
			try {
				cr = context.getContentResolver().query(
						ProviderConstants.CONTENT_URI_HASH, projection, where,
						whereArg, null);
				if (cr != null) {
					bRet = cr.getCount();
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}
		}
		return bRet;
	}

	/**
	 * True unless a stored hash for this category and group equals hash; a missing row or a null
	 * stored value also counts as different, so the first check for a group returns true.
	 */
	public static boolean isHashDifferent(Context context, int memoryType,
			String groupId, String hash) {
		boolean bRet = true;
		if (context != null) {
			String[] projection = new String[] { "Hash" };
			String where = "category = ? AND GroupID = ? ";
			String[] whereArg = new String[] { Integer.toString(memoryType),
					groupId };
			Cursor cr = null;
			try {
				cr = context.getContentResolver().query(
						ProviderConstants.CONTENT_URI_HASH, projection, where,
						whereArg, null);
				if (cr != null && cr.moveToFirst()) {
					String rowHash = cr.getString(0);
					if (rowHash != null) {
						if (rowHash.equals(hash)) {
							bRet = false;
						}
					}
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}
		}
		return bRet;
	}

	/**
	 * Upserts the hash for one category and group, updating the first matching row or inserting a
	 * new one.
	 */
	public static void setHashDifferent(Context context, int memoryType,
			String groupId, String hash) {
		if (context != null) {
			Uri uri = null;
			String[] projection = new String[] { "_id" };
			String where = "category = ? AND GroupID = ? ";
			String[] whereArg = new String[] { Integer.toString(memoryType),
					groupId };
			Cursor cr = null;
			try {
				cr = context.getContentResolver().query(
						ProviderConstants.CONTENT_URI_HASH, projection, where,
						whereArg, null);
				if (cr != null && cr.moveToFirst()) {
					int rowId = cr.getInt(0);
					uri = Uri.parse(ProviderConstants.CONTENT_URI_HASH + "/"
							+ rowId);
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}

			ContentValues values = new ContentValues();
			values.put("category", memoryType);
			values.put("GroupID", groupId);
			values.put("Hash", hash);

			if (uri != null) {
				context.getContentResolver().update(uri, values,
						null, null);
			} else {
				context.getContentResolver().insert(
						ProviderConstants.CONTENT_URI_HASH, values);
			}
		}
	}

	/**
	 * On displays larger than 720 pixels in both directions the activity follows the sensor;
	 * smaller ones keep their current orientation setting. The context must be an Activity. Sizes
	 * are raw pixels, so a 1280 by 800 screen qualifies and a 1280 by 720 one does not.
	 */
	public static void setOriantion(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();

		if (width > 720
				&& height > 720) {
			((Activity) context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

	}

	/**
	 * Deletes the backup stored on one category and recreates its empty backup folder; categories
	 * 1, 2, 3, 6, 7, 9, 10, 11 and 14 are handled and others do nothing. On success it removes the
	 * local metadata XML for the category and reassigns the stored backup category to the
	 * remaining one with the newest successful backup.
	 */
	public static void deleteBackup(Context context, int memoryType) {
		MetadataEntity metadata = new MetadataEntity();
		boolean bLastBackupUpdate = false;
		switch (memoryType) {
		case 1:
			// For the card, the whole local backup folder from getBackupFilePath is removed
			// recursively, and success depends on the top folder's deletion.
			if (Utils.deleteDir(Utils.getBackupFilePath())) {
				bLastBackupUpdate = true;
			}
			break;
		case 2:
			metadata.setCloudFilePath("/MemoryZone/backup");
			if (DropboxManager.getInstance().deleteFolder(metadata, context)) {
				DropboxManager.getInstance().createBackupFolder(context);
				bLastBackupUpdate = true;
			}
			break;
		case 3:
			metadata.setCloudFilePath(BoxnetManager.getInstance().getKeys(
					context)[4]);
			if (BoxnetManager.getInstance().deleteBackupFolder(context)) {
				String mmmFolderId = BoxnetManager.getInstance().createMmmFolder(context);
				if (mmmFolderId != null) {
					BoxnetManager.getInstance().createBackupFolder(context, mmmFolderId);
				}
				bLastBackupUpdate = true;
			}
			break;
		case 6:
			String[] key = SugarsyncManager.getInstance().getKeys(context);
			metadata.setCloudFilePath(key[13]);
			if (SugarsyncManager.getInstance().deleteFolder(metadata, context)) {
				SugarsyncManager.getInstance().createBackupFolder(
						context, key[3]);
				bLastBackupUpdate = true;
			}
			break;
		case 7:
			metadata.setCloudId(SkyDriveManager.getInstance().getKeys(context)[1]);
			if (SkyDriveManager.getInstance().deleteFolder(metadata, context)) {
				SkyDriveManager.getInstance().createMmmFolder(context);
				bLastBackupUpdate = true;
			}
			break;
		case 9:
			metadata.setCloudFilePath("backup");
			if (AmazonManager.getInstance().deleteFolder(metadata, context)) {
				AmazonManager.getInstance().createBackupFolder(context);
				bLastBackupUpdate = true;
			}
			break;
		case 10:
			metadata.setCloudFilePath(File.separator + "MemoryZone" + File.separator + "backup");
			if (UbuntuOneManager.getInstance().deleteFolder(metadata, context)) {
				UbuntuOneManager.getInstance().createBackupFolder(context);
				bLastBackupUpdate = true;
			}
			break;
		case 11:
			metadata.setCloudFilePath("backup");
			if (WebDavManager.getInstance().deleteFolder(metadata, context)) {
				WebDavManager.getInstance().createBackupFolder(context);
				bLastBackupUpdate = true;
			}
			break;
		case 14:
			metadata.setCloudFilePath(File.separator + "MemoryZone" + File.separator + "backup");
			if (OtgManager.getInstance().deleteFolder(metadata, context)) {
				OtgManager.getInstance().createBackupFolder(context);
				bLastBackupUpdate = true;
			}
			break;
		default:
			break;
		}

		// The metadata file is deleted without checking the result.
		if (bLastBackupUpdate) {
			String xmlPath = BackupFilesMetadata.getXmlFilePath(
					context, memoryType, 1);
			File xmlFile = new File(xmlPath);
			xmlFile.delete();

			// Among remote categories other than this one, excluding 5 and 8, picks the one whose
			// last result has status 0 or more and the latest date. Example: after deleting
			// category 2, categories 7 with date 500 and 9 with date 900 leave 9 stored. The card
			// (1) is not in this list.
			List<StorageInfo> cloudList = getCloudList(context, true, -1);
			long preLastdate = 0;
			Iterator<StorageInfo> iter = cloudList.iterator();
			StorageInfo storage = null;
			while (iter.hasNext()) {
				storage = iter.next();
				if (memoryType == storage.storageType) {
					continue;
				}
				BackupResultInfo backupInfo = BackupFilesMetadata.getLastBackupResultInfo(context, storage.storageType);
				if (backupInfo != null) {
					if (backupInfo.status >= 0 && backupInfo.lastdate > preLastdate) {
						preLastdate = backupInfo.lastdate;
						MmmSettingsManager.getInstance().setBackupMemoryType(context, storage.storageType);
					}
				}
			}
			// No remaining backup was found, so the card becomes the backup category.
			if (preLastdate == 0) {
				MmmSettingsManager.getInstance().setBackupMemoryType(context, 1);
			}
		}
	}

	/**
	 * Deletes a folder tree bottom-up and returns whether the top item was removed; a plain file
	 * path deletes just that file, and a null or missing path returns false. Failures of single
	 * children are not reported, but they leave the folder non-empty, so the final delete then
	 * returns false.
	 */
	public static boolean deleteDir(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		File[] childFileList = file.listFiles();
		if (childFileList != null) {
			for (File childFile : childFileList) {
				if (childFile.isDirectory()) {
					deleteDir(childFile.getAbsolutePath());
				} else {
					childFile.delete();
				}
			}
		}
		return file.delete();
	}

	/**
	 * Suggests a free name by inserting "(n)" before the last dot, n from 2 to 99. Example:
	 * "/sd/a.jpg" gives "/sd/a(2).jpg", or "/sd/a(3).jpg" if that exists. The last dot anywhere in
	 * the path is used, so a dotted folder with an extensionless file gets the number in the
	 * folder part; with no dot after index 0, or all 98 names taken, the path comes back
	 * unchanged.
	 */
	public static String makeNewName(String path) {

		int renamePosition = path.lastIndexOf(".");
		File localFile;
		if (renamePosition > 0) {
			for (int i = 2; i < 100; i++) {
				StringBuffer newFileName = new StringBuffer(path);
				newFileName.insert(renamePosition, "(" + i + ")");
				localFile = new File(newFileName.toString());
				if (!localFile.exists()) {
					return newFileName.toString();
				}
			}
		}
		return path;
	}

	// for Scheduled Backup
	public static void registreAlarm(Context context) {
		// Re-arms the scheduled backup alarm from the nextdate setting. A value of 0 or less means
		// no schedule and nothing happens. A past time is moved forward by the schedule type and
		// saved before the alarm is set.
		MmmSettingsManager manager = MmmSettingsManager.getInstance();
		long lastScheduleTime = manager.getLongMmmSet("nextdate", context);
		if (lastScheduleTime > 0) {
			long currentTime = System.currentTimeMillis();
			if (lastScheduleTime < currentTime) {
				String scheduleName = manager.getBackupScheduleType(context);
				// H returns without setting any alarm or updating nextdate; D steps a day, W a
				// week, T two weeks (getNextTime with -1), and an unknown type returns.
				if (MmmSettingsManager.BACKUP_SCHEDULE_TYPE.H.name().equals(scheduleName)) {
					return;
				} else if (MmmSettingsManager.BACKUP_SCHEDULE_TYPE.D.name().equals(scheduleName)) {
					lastScheduleTime = getNextTime(lastScheduleTime, Calendar.DATE);
				} else if (MmmSettingsManager.BACKUP_SCHEDULE_TYPE.W.name().equals(scheduleName)) {
					lastScheduleTime = getNextTime(lastScheduleTime, Calendar.WEEK_OF_YEAR);
				} else if (MmmSettingsManager.BACKUP_SCHEDULE_TYPE.T.name().equals(scheduleName)) {
					lastScheduleTime = getNextTime(lastScheduleTime, -1);
				} else {
					return;
				}
				MmmSettingsManager.getInstance().setLongMmmSet("nextdate", lastScheduleTime, context);
			}
			// RTC_WAKEUP wakes the device at the wall-clock time; the one-shot broadcast reaches
			// MMMReceiver with the scheduled-backup action, and setting an alarm with an equal
			// PendingIntent replaces the one already set for it.
			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if(alarms != null) {
				Intent intent = new Intent(context, MMMReceiver.class);
				intent.setAction("com.valtalix.mz.action.SCHEDULED_BACKUP");
				alarms.set(AlarmManager.RTC_WAKEUP, lastScheduleTime, 
						PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT));
			} else {
				Log.e(TAG, "couldn't get alarm manager");
			}
		}
	}

	/**
	 * Steps the time forward by one unit of type, or two weeks when type is negative, until it is
	 * at least 10 seconds in the future. Example: a daily schedule at 09:00 three days ago, called
	 * at 12:00, moves to tomorrow 09:00. A time already more than 10 seconds ahead is returned
	 * unchanged.
	 */
	public static long getNextTime(long lastScheduleTime, int type) {
		long currentTime = System.currentTimeMillis();
		while (lastScheduleTime < currentTime + 10000) {
			Date last = new Date(lastScheduleTime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(last);
			// Calendar stepping keeps the local time of day across daylight-saving changes, unlike
			// adding a fixed number of milliseconds.
			if ( type < 0) {
				calendar.add(Calendar.WEEK_OF_YEAR, 2);
			} else {
				calendar.add(type, 1);
			}
			Date newDate = calendar.getTime();
			Log.i(TAG, newDate.toLocaleString());
			lastScheduleTime = newDate.getTime();
		}
		return lastScheduleTime;
	}

	/**
	 * Reads the canceledfilescan flag that the launchers set before stopping the scanner; it
	 * defaults to false.
	 */
	public static boolean isCanceledScanning(Context context) {
		MmmSettingsManager manager = MmmSettingsManager.getInstance();
		return manager.getBoolean("canceledfilescan", false, context);
	}

	public static void setCanceledScanning(Context context, boolean bset) {
		MmmSettingsManager manager = MmmSettingsManager.getInstance();
		manager.setBoolean("canceledfilescan", bset, context);
	}

	/**
	 * Logs under this class's tag, so the tag argument only appears inside the message text after
	 * "sdPath: ".
	 */
	public static void DebugWrite(String tag, String message) {

		Log.i(TAG, "sdPath: " + tag + ": " + message);
	}

}
