/*
 * Lists the files of one storage source, picked by the memoryType extra, in six category lists on
 * a swipeable workspace and runs file actions on them. Each list's FilesAdapter queries
 * CONTENT_URI_CLOUD rows by category (the memory type) and MMMFileType (the list index); the
 * cursor returns through init, which binds it and starts thumbnail fetching. Menu actions run
 * their slow parts on worker threads that report through mHandler to a progress dialog. mFileType
 * selects the list every action uses, static mCheckList keeps checked row ids per list, and static
 * mCacheThumbnailRequest passes thumbnail requests from row binding to the thumbnail tasks.
 */
package com.valtalix.mz.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.LocalyticsSession;
import com.valtalix.component.imageview.PhotoPlayer;
import com.valtalix.mz.Background;
import com.valtalix.mz.FileManager;
import com.valtalix.mz.IconContextMenu;
import com.valtalix.mz.IconContextMenu.IconContextItemSelectedListener;
import com.valtalix.mz.KitKatWarningDialog;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.ThumbnailCache;
import com.valtalix.mz.ThumbnailEntity;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.facebook.FacebookManager;
import com.valtalix.mz.lock.ForgotPassword;
import com.valtalix.mz.lock.PrivateManager;
import com.valtalix.mz.otg.OnTheGo;
import com.valtalix.mz.provider.ProviderConstants;
import com.valtalix.mz.util.StoragePathConverter;
import com.valtalix.mz.webdav.WebDavManager;
import com.valtalix.ui.Workspace;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class CloudListOTG extends Activity {

	private static final String TAG = CloudListOTG.class.getSimpleName();

	/**
	 * Number of category lists. Indexes 0 to 5 are music, photos, videos, documents, apps and
	 * other files, matching the labels used in the analytics switches and the button tags set in
	 * onCreate.
	 */
	private static final int COUNTOFLIST = 6;
	/**
	 * Upper bound on BitmapDownloaderTasks running at once, counted by mCountSubTread;
	 * ThumbnailAsyncTask stops queueing new downloads when the count reaches this value.
	 */
	private static final int MAX_THREAD = 11;
	// For ListView position backup
	private static int[] mLastListPosCourse = { -1, -1, -1, -1, -1, -1 };
	/**
	 * Per-list scroll position kept in static arrays so it outlives the activity instance:
	 * onDestroy stores the first visible row (Course) and that row's top pixel offset (Fine), and
	 * init restores them once when a cursor arrives. A Course value of -1 means there is nothing
	 * to restore.
	 */
	private static int[] mLastListPosFine = { -1, -1, -1, -1, -1, -1 };

	// MESSAGE
	public static final int MSG_HIDE_WAIT = 2;
	/**
	 * Codes handled by mHandler. Worker threads send these instead of touching views, so every
	 * dialog and progress change happens on the main thread.
	 */
	public static final int MSG_PROGRESS_PERCENT = 3;
	private static final int MSG_WAIT_UPDATE = 5;
	public static final int MSG_RESCAN = 6;
	public static final int MSG_SET_PROGRESS_COUNT = 7;
	public static final int MSG_SHOW_CONFIRM_DIALOG = 8;
	public static final int MSG_HIDE_CONFIRM_DIALOG = 9;

	// for thumnail message
	private static final int MSG_START_THUMBNAIL_APP = 14;
	/**
	 * One start code per list type, chosen in doDelayStartGetThumbnail, so that removeMessages
	 * drops only a pending start for the same type.
	 */
	private static final int MSG_START_THUMBNAIL_AUDIO = 10;
	private static final int MSG_START_THUMBNAIL_VIDEO = 11;
	private static final int MSG_START_THUMBNAIL_IMAGE = 12;
	private static final int MSG_START_THUMBNAIL_TEXT = 13;
	private static final int MSG_START_THUMBNAIL_OTHER = 15;

	public static final int MSG_SHOW_WAIT = 1;
	private static final int MSG_ERROR_RENAME_D = 17;
	private static final int MSG_ERROR_RENAME_S = 18;
	private static final int MSG_START_THUMBNAIL_IDLING = 19;

	// scan messages
	private static final int MSG_SCAN = 91;
	/**
	 * Results of the rescan decision in updateCloudValues and postRenameUpdate: MSG_SCAN opens the
	 * scan dialog, the error codes show toasts, and MSG_SCAN_FINISHED closes the dialog.
	 */
	private static final int MSG_NETWORK_ERROR = 92;
	private static final int MSG_LOGGED_OUT = 93;
	private static final int MSG_SCAN_FINISHED = 94;

	/**
	 * Analytics counters collected while the user browses one list; tagLocalyticsEvent sends them
	 * in a "Files Browsed" event and then resets all of them.
	 */
	private int localytics_noOfFilesAvailable = 0;
	private int localytics_noOfFilesDeleted = 0;
	private int localytics_noOfFilesOpened = 0;
	private int localytics_noOfFilesPrivacyChanged = 0;
	private int localytics_noOfFilesRenamed = 0;
	private int localytics_noOfFilesTransferred = 0;
	private String localytics_endMethod = "";
	private String localytics_fileType = "";
	private String localytics_multiSelectUsed = "No";
	private String localytics_filesSearched = "No";
	private String localytics_filesSorted = "No";
	private String localytics_memtype = "";
	private int localytics_fileType_int = 1;
	/**
	 * Start of the current browsing span; tagLocalyticsEvent reports the seconds since this time
	 * and resets it, so each event covers only the time since the previous one.
	 */
	private long localytics_startTime = System.currentTimeMillis();

	/**
	 * Created in onCreate, opened in onResume and closed in onPause; every screen tag in this
	 * class is followed by upload().
	 */
	private LocalyticsSession localyticsSession;

	/**
	 * Scan dialog opened by MSG_SCAN; while it is showing, thumbnail starts are skipped and the
	 * lists are detached from their adapters.
	 */
	private AbstractScanDialog mCloudScanDialog;

	/**
	 * Shared by the rename and delete confirmation dialogs; onDestroy dismisses whichever one was
	 * built last.
	 */
	private Dialog mAlerDialog = null;

	/**
	 * Set for the duration of deleteThread; updateCloudValues does not start its rescan check
	 * while it is true.
	 */
	private boolean mbExistThread;
	private CloudServiceMoveDialog mCloudServiceMoveDialog;
	/**
	 * Picked by memory type in onCreate; used for scan status, authentication, deletes and
	 * thumbnail caching.
	 */
	private ICloudManager mCloudManager;
	private FileManager mFileManager;

	// Memory type
	private int mMemoryType = 1;
	/**
	 * Index of the list on screen. Nearly every action reads mFilesCursor, mCheckList and mAdapter
	 * at this index, so it must be changed only through changeFileType.
	 */
	private int mFileType = 0;
	/**
	 * Set by onRetainNonConfigurationInstance. While true, onDestroy keeps the adapters and their
	 * cursors open because the next activity instance takes them over.
	 */
	private boolean mAdapterSent;

	private Workspace mWorkspace;

	/**
	 * Cursor currently bound to each list, written by FilesAdapter.changeCursor. Actions move it
	 * to the clicked position to read the row, so they must run on the main thread before any
	 * background work.
	 */
	public Cursor[] mFilesCursor = new Cursor[COUNTOFLIST];

	/**
	 * Sort code per list, read by getFilesCursor and updateSortUI: 0 and 1 are title ascending and
	 * descending, 4 and 5 size, 6 and 7 date. Photos and videos start at 7, newest first. There
	 * are seven entries for six lists.
	 */
	private int[] mSortOrder = { 0, 7, 7, 0, 0, 0, 0 };

	/**
	 * ListViews indexed like mAdapter and mFilesCursor; the scroll and click listeners find the
	 * list type by comparing against these.
	 */
	private ListView[] mlv = new ListView[COUNTOFLIST];

	private FilesAdapter[] mAdapter = new FilesAdapter[COUNTOFLIST];

	/**
	 * Singleton that stores the password and performs the lock and unlock work; it also keeps
	 * cancel, pause and error-count state across calls.
	 */
	final PrivateManager mPm = PrivateManager.getInstance();

	/**
	 * Header views per list filled by setSortListener; updateSortUI changes their text and arrows
	 * and skips any entry left null.
	 */
	private TextView[] mSortTitle = new TextView[7];
	private ImageView[] mSortTitleIcon = new ImageView[7];
	private ImageView[] mSortSizeIcon = new ImageView[7];

	/**
	 * When true, tapping a row toggles its check instead of opening it.
	 */
	private boolean mbMultiSelectMode = false;
	/**
	 * Per-list date mode: rows show their modification date as the title and the title header
	 * toggles between sort codes 6 and 7.
	 */
	private boolean[] mbArrangeMode = { false, false, false, false, false, false };
	private CheckBox[] mCheckAll = new CheckBox[COUNTOFLIST];
	private View[] mSearchView = new View[COUNTOFLIST];
	/**
	 * Current search text per list; null means no filter. getFilesCursor turns it into LIKE terms
	 * or a day range.
	 */
	private String[] mSearchString = new String[COUNTOFLIST];
	/**
	 * The single progress dialog used by delete, lock, upload and select-all; createWaitDialog
	 * replaces it and showWaitDialog shows or drops it.
	 */
	private Dialog mProgressDialog;
	private ProgressDialog mDownloadingDialog;
	private TextView mMessage;
	private TextView mMessage2;
	private ProgressBar mProgressBar;
	private ProgressBar mProgress;
	private ProgressBar mProgress2;
	/**
	 * Format string with two integer slots shown by MSG_SET_PROGRESS_COUNT; makePrivateThread sets
	 * it to null when done so the next progress count falls back to the generic string.
	 */
	private String mPrivateProgressMessage;
	/**
	 * File name shown once by the next MSG_SET_PROGRESS_COUNT, which then sets it back to null.
	 */
	private String mCurrentFileName;

	/**
	 * Cancel flag set by the progress dialogs' cancel listeners and polled by the worker loops
	 * between items; each worker clears it when it starts.
	 */
	private boolean mbCancelThread;

	private View mHelpView;

	private ImageView mChangeMemory;

	private ImageView mLogImage;

	private ImageButton mBtnAudio;

	private MmmSettingsManager mManager = null;

	private CheckBox mShowCheck = null;

	private ImageButton mBtnImage;

	private ImageButton mBtnVideo;

	private ImageButton mBtnText;

	private ImageButton mBtnApp;

	private ImageButton mBtnOther;

	private ImageView mMenuOpen;

	/**
	 * Written by the select-all worker and read in its posted runnable; true only if the whole
	 * cursor was walked without an IllegalStateException.
	 */
	boolean bCheckAllComplete;

	/**
	 * Context menu built by showPopupMenu for the long-pressed row.
	 */
	private IconContextMenu cm;

	/**
	 * Scan state from the intent or saved state. updateCloudValues starts its check only when this
	 * is not 2, -2 or 1; MSG_SCAN sets it to 1 and closeScanDialog reloads it from the cloud
	 * manager.
	 */
	private int mScanStatusCode = 0;
	private KitKatWarningDialog mKitKatWarningDialog;
	/**
	 * Row position saved before the warning dialog so mKitKatWarningContinueListener can resume
	 * the copy for the same row.
	 */
	private int positionOfListItem;

	/**
	 * mCheckList is static, so each new activity instance replaces every per-list selection with
	 * an empty list here; checks never carry over to a recreated screen.
	 */
	@SuppressWarnings("unchecked")

	public CloudListOTG() {
		for (int i = 0; i < mCheckList.length; i++) {
			mCheckList[i] = new ArrayList<Long>();
		}
	}

	/**
	 * Builds and shows the warning dialog only while the activity is not finishing, since showing
	 * a dialog on a finishing activity fails. The no and all listeners are passed through
	 * unchanged.
	 */
	private void showKitKatWarningDialog(String title, String message, View.OnClickListener yesListener,
			View.OnClickListener noListener, View.OnClickListener allListener) {
		if (!isFinishing()) {
			String okTitle = getString(R.string.ok);
			mKitKatWarningDialog = new KitKatWarningDialog(CloudListOTG.this, title, message, okTitle, yesListener,
					null, noListener, null, allListener, false);
			mKitKatWarningDialog.show();
		}
	}

	/**
	 * Switches the list after a swipe. Thumbnails of the old list are aborted before
	 * changeFileType moves mFileType, then a start for the new list is queued with no delay.
	 */
	protected void onChanageWorkspace(int index) {
		if (mWorkspace != null) {
			abortThumbnailWorker(mFileType);
			changeFileType(index);
			doDelayStartGetThumbnail(index, 0);
		}
	}

	/**
	 * Checked row ids (_id values as Long) per list. Membership is tested with contains, which
	 * compares Long values by equals, so boxed ids from different sources still match.
	 */
	private static ArrayList<Long>[] mCheckList = new ArrayList[COUNTOFLIST];

	/**
	 * Maps a list position to the thumbnail still needed for that row. getView adds entries and
	 * ThumbnailAsyncTask drains them; all access synchronizes on the map itself, which also guards
	 * mCountSubTread.
	 */
	private static HashMap<Integer, ThumbnailEntity> mCacheThumbnailRequest = new HashMap<Integer, ThumbnailEntity>();

	/**
	 * Called when a scan ends. Reads the fresh scan status, then asks for every list to be
	 * requeried: arg1 of -1 falls outside 0 to 5, so MSG_RESCAN reloads all lists after 200 ms.
	 */
	protected void closeScanDialog() {
		if (!isFinishing()) {
			mScanStatusCode = mCloudManager.getScanStatus(CloudListOTG.this);
			if (mCloudScanDialog != null) {
				mCloudScanDialog = null;

			}

		}

		mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_RESCAN, -1, 0), 200);
	}

	/**
	 * Detaches every list while a scan rewrites provider rows, so no list reads a cursor during
	 * the scan; connectAdapter reattaches them when the scan dialog closes.
	 */
	protected void disconnectAdapter() {
		for (int i = 0; i < COUNTOFLIST; i++) {
			mlv[i].setAdapter(null);
		}
	}

	/**
	 * Reattaches each adapter. A cursor the adapter still holds is rebound through init; without
	 * one the list is requeried asynchronously and init runs when the query completes.
	 */
	protected void connectAdapter() {
		for (int i = 0; i < COUNTOFLIST; i++) {
			if (mAdapter[i] != null) {
				mlv[i].setAdapter(mAdapter[i]);
				mFilesCursor[i] = mAdapter[i].getCursor();
				if (mFilesCursor[i] != null) {
					init(i, mFilesCursor[i]);
				} else {
					abortThumbnailWorker(mFileType);
					getFilesCursor(i, mAdapter[i].getQueryHandler(), mSearchString[i]);
				}
			}
		}
	}

	/**
	 * Builds the share list and starts sharing. The analytics count uses the checked count, or 1
	 * when nothing is checked, because a plain long-press acts on one file.
	 */
	public void shareOnFacebook(int position) {
		int noOfFiles = mCheckList[mFileType].size();

		if (noOfFiles == 0) {
			noOfFiles = 1;
		}

		String l_fileType = "NA";
		switch (mFileType) {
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

		Map<String, String> values = new HashMap<String, String>();
		values.put("# of Files", createRangeString(noOfFiles));
		values.put("File Location", getMemType());
		values.put("File Type", l_fileType);
		values.put("Share Method", "Facebook");

		localyticsSession.tagEvent("Files Shared", values);

		// moveToPosition returns false for a position outside the cursor, so a stale position does
		// nothing.
		if (mFilesCursor.length > mFileType && mFilesCursor[mFileType] != null
				&& mFilesCursor[mFileType].moveToPosition(position)) {

			long clickedId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
			String clickedItemPath = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("fullpath"));
			int clickedItemPathLock = mFilesCursor[mFileType].getInt(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("lock"));

			Context context = mlv[mFileType].getContext();
			List<MetadataEntity> uploadList = new ArrayList<MetadataEntity>();

			// If the pressed row is checked, the action covers every checked row, each re-read
			// from the provider by id; otherwise only the pressed row is used.
			if (mCheckList[mFileType].contains(clickedId)) {
				Iterator<Long> iter = mCheckList[mFileType].iterator();
				while (iter.hasNext()) {
					long id = iter.next();
					Uri newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI_CLOUD, id);

					String[] projection = new String[] { "fullpath", "lock" };
					Cursor c = getContentResolver().query(newUri, projection, null, null, null);
					String fullPath = null;
					int lock = 0;

					if (c != null) {
						if (c.moveToFirst()) {
							fullPath = c.getString(0);
							lock = c.getInt(1);
						}
						c.close();
					}

					// Locked rows get ".mmm" appended to the stored path, for example "/a/b.jpg"
					// becomes "/a/b.jpg.mmm", so the entity names the file as it is kept while
					// locked.
					if (lock == 1) {
						fullPath += ".mmm";
					}

					MetadataEntity localEntity = new MetadataEntity(fullPath);
					localEntity.setFileType(mFileType);
					uploadList.add(localEntity);
				}
			} else {
				if (clickedItemPathLock == 1) {
					clickedItemPath += ".mmm";
				}
				MetadataEntity localEntity = new MetadataEntity(clickedItemPath);
				localEntity.setFileType(mFileType);
				uploadList.add(localEntity);
			}

			FacebookManager cloudManager = FacebookManager.getInstance();
			// Only a result of 1 from renewAuthenticate goes straight to the share dialog; any
			// other result starts the login flow carrying the same list.
			if (cloudManager.renewAuthenticate(context, false) == 1) {
				cloudManager.shareDialog(context, mFileType, uploadList, false);
			} else {
				cloudManager.shareLogin(CloudListOTG.this, context, uploadList);
			}
		}
	}

	/**
	 * Warns before uploading large files over a non-Wi-Fi connection. The position is saved first
	 * so mWarningCountinueUploadListener can resume the same upload if the user continues.
	 */
	public void checkOverSizeForUpload(int position) {
		if (mFilesCursor.length > mFileType && mFilesCursor[mFileType] != null
				&& mFilesCursor[mFileType].moveToPosition(position)) {
			mLastClickedPosition = position;
			long clickedId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));

			if (mCheckList[mFileType].contains(clickedId)) {
				// 20971520 bytes is 20 × 1024 × 1024; any checked file above it triggers the
				// warning and the upload waits for the user's choice.
				if (!Utils.isWIFIConnected(CloudListOTG.this)
						&& Utils.getCountOverSize(CloudListOTG.this, 20971520L, mCheckList[mFileType],
								false) > 0) {
					String message = getString(R.string.warning_msg_size_upload);
					Utils.launchWarningDialog(CloudListOTG.this, message, mWarningCountinueUploadListener);
					return;
				}

			} else {
				if (!Utils.isWIFIConnected(CloudListOTG.this)
						&& Utils.getCountOverSize(CloudListOTG.this, 20971520L, clickedId, false) > 0) {
					String message = getString(R.string.warning_msg_size_upload);
					Utils.launchWarningDialog(CloudListOTG.this, message, mWarningCountinueUploadListener);
					return;
				}
			}
			// Reached only when no warning was needed.
			uploadClickedThread(position);
		}
	}

	/**
	 * Builds, but does not show, the progress dialog; MSG_SHOW_WAIT shows it. Cancelling the
	 * previous dialog runs its cancel listener, if it has one, before the new one replaces it.
	 */
	private void createWaitDialog(PROGRESS_DIALOG_TYPE type, String title, int max,
			DialogInterface.OnCancelListener cancelListener) {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
		mProgressDialog = new Dialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// DELETE_DIALOG gets one bar (mProgress2), indeterminate when max is 0. Any other type
		// gets two bars: mProgress on a fixed 0 to 1000 scale for the current file and mProgress2
		// for the file count.
		if (type == PROGRESS_DIALOG_TYPE.DELETE_DIALOG) {
			mProgressDialog.setContentView(R.layout.cloud_scan_progress);

			TextView cloudName = (TextView) mProgressDialog.findViewById(R.id.cloud_name);
			cloudName.setText(title);

			mProgress2 = (ProgressBar) mProgressDialog.findViewById(R.id.scan_progress);
			if (max == 0) {
				mProgress2.setIndeterminate(true);
			} else {
				mProgress2.setMax(max);
				mProgress2.setProgress(0);
			}

			mMessage2 = (TextView) mProgressDialog.findViewById(R.id.message);
			mMessage2.setText(getResources().getString(R.string.wait));
		} else {
			mProgressDialog.setContentView(R.layout.cloud_scan_progress2);

			TextView cloudName = (TextView) mProgressDialog.findViewById(R.id.cloud_name);
			cloudName.setText(title);

			mProgress = (ProgressBar) mProgressDialog.findViewById(R.id.scan_progress);
			mProgress.setMax(1000);
			mProgress.setProgress(0);

			mMessage = (TextView) mProgressDialog.findViewById(R.id.message);
			mMessage.setText(getResources().getString(R.string.wait));

			mProgress2 = (ProgressBar) mProgressDialog.findViewById(R.id.scan_progress2);
			mProgress2.setMax(max);
			mProgress2.setProgress(0);

			mMessage2 = (TextView) mProgressDialog.findViewById(R.id.message2);
			mMessage2.setText(getResources().getString(R.string.wait));
		}

		// Cancel is wired only when a listener is given; the listener sets the flag the worker
		// polls.
		if (cancelListener != null) {
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(cancelListener);
		}
	}

	/**
	 * The upload list may need one provider query per checked row, so it is built on a worker
	 * while an indeterminate, cancelable dialog shows; the worker hides the dialog when done.
	 */
	private void uploadClickedThread(final int position) {
		mbCancelThread = false;
		createWaitDialog(PROGRESS_DIALOG_TYPE.DELETE_DIALOG, getResources()
				.getString(R.string.calculating), 0, mCancelThreadListener);

		mHandler.sendEmptyMessage(MSG_SHOW_WAIT);
		Thread worker = new Thread("uploadClicked worker") {
			@Override
			public void run() {
				uploadClicked(position);
				mHandler.sendEmptyMessage(MSG_HIDE_WAIT);
			}
		};
		worker.start();
	}

	/**
	 * Runs on the worker thread. Cancel is checked before each checked row, and a cancelled build
	 * shows no dialog.
	 */
	private void uploadClicked(int position) {
		if (mFilesCursor.length > mFileType && mFilesCursor[mFileType] != null
				&& mFilesCursor[mFileType].moveToPosition(position)) {
			long clickedId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
			String clickedItemPath = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("fullpath"));
			int clickedItemPathLock = mFilesCursor[mFileType].getInt(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("lock"));

			final List<MetadataEntity> uploadList = new ArrayList<MetadataEntity>();

			if (mCheckList[mFileType].contains(clickedId)) {
				Iterator<Long> iter = mCheckList[mFileType].iterator();
				while (iter.hasNext()) {
					if (mbCancelThread) {
						break;
					}
					long id = iter.next();
					Uri newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI_CLOUD, id);

					String[] projection = new String[] { "fullpath", "lock" };
					Cursor c = getContentResolver().query(newUri, projection, null, null, null);
					String fullPath = null;
					int lock = 0;

					if (c != null) {
						if (c.moveToFirst()) {
							fullPath = c.getString(0);
							lock = c.getInt(1);
						}
						c.close();
					}

					if (lock == 1) {
						fullPath += ".mmm";
					}

					MetadataEntity localEntity = new MetadataEntity(fullPath);
					localEntity.setFileType(mFileType);
					uploadList.add(localEntity);
				}
			} else {
				if (clickedItemPathLock == 1) {
					clickedItemPath += ".mmm";
				}
				MetadataEntity localEntity = new MetadataEntity(clickedItemPath);
				localEntity.setFileType(mFileType);
				uploadList.add(localEntity);
			}

			if (!mbCancelThread) {
				// Dialogs must be created on the main thread, so the services dialog is posted to
				// mHandler with the finished list.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						CloudAddedServicesDialog dialog = new CloudAddedServicesDialog(CloudListOTG.this, 4, mFileType,
								uploadList, 14, getMemType());
						dialog.setOwnerActivity(CloudListOTG.this);
						dialog.show();
					}
				});

			}
		}
	}

	/**
	 * Runs on a worker thread. Each target row is renamed to the same new name through
	 * FileManager.renameFile, and each status is turned into a handler message so the result
	 * appears on the main thread.
	 */
	private void renameThread(long rowId, String fullPath, int lock, String newName) {
		localytics_noOfFilesRenamed++;

		String l_fileType = "NA";
		switch (mFileType) {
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

		Map<String, String> values = new HashMap<String, String>();
		values.put("File Location", getMemType());
		values.put("File Type", l_fileType);
		localyticsSession.tagEvent("Files Renamed", values);

		// Cleared here because this worker does not go through a dialog that would reset it.
		mbCancelThread = false;

		PowerManager pm;
		WakeLock mWakeLock = null;

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			// SCREEN_DIM_WAKE_LOCK keeps the device awake for the whole batch; it is released
			// after the loop.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}

		FileManager fileMgr = new FileManager(CloudListOTG.this);
		if (mCheckList[mFileType].contains(rowId)) {
			int status;
			int total = mCheckList[mFileType].size();
			for (int i = 0; i < total; i++) {
				if (mbCancelThread) {
					break;
				}

				// arg1 is the zero-based index and arg2 the total; the handler shows arg1 + 1, so
				// the first file reads as 1 of total.
				Message.obtain(mHandler, MSG_SET_PROGRESS_COUNT, i, total, null).sendToTarget();

				Long id = mCheckList[mFileType].get(i);
				// Status codes: 1 renamed, which queues a rescan through postRenameUpdate; -1 and
				// -2 show the two rename error toasts; 0 shows the general failure toast.
				status = fileMgr.renameFile(id, newName, true);
				if (status == 1) {
					postRenameUpdate();
				}
				if (status == -1) {
					Message.obtain(mHandler, MSG_ERROR_RENAME_D, 0, 0, null).sendToTarget();
				} else if (status == -2) {
					Message.obtain(mHandler, MSG_ERROR_RENAME_S, 0, 0, null).sendToTarget();
				} else {
					if (status == 0) {
						Message.obtain(mHandler, MSG_ERROR_RENAME, 0, 0, null).sendToTarget();
					} else {
						fileMgr.deleteFlush();
					}
				}
			}
			fileMgr.deleteFlush();
			if (!mbCancelThread) {
				Message.obtain(mHandler, MSG_SET_PROGRESS_COUNT, total, total, null).sendToTarget();
			}
		} else {
			// Single row: progress goes from 0 of 1 to 1 of 1 around the one rename call.
			Message.obtain(mHandler, MSG_SET_PROGRESS_COUNT, 0, 1, null).sendToTarget();
			int status = fileMgr.renameFile(rowId, newName, true);
			if (status == -1) {
				Message.obtain(mHandler, MSG_ERROR_RENAME_D, 0, 0, null).sendToTarget();
			} else if (status == -2) {
				Message.obtain(mHandler, MSG_ERROR_RENAME_S, 0, 0, null).sendToTarget();
			} else {
				if (status == 1) {
					postRenameUpdate();
				}
				if (status == 0) {
					Message.obtain(mHandler, MSG_ERROR_RENAME, 0, 0, null).sendToTarget();
				} else {
					fileMgr.deleteFlush();
				}
			}
			Message.obtain(mHandler, MSG_SET_PROGRESS_COUNT, 1, 1, null).sendToTarget();
		}

		// A short delay after success leaves the final count on screen for 300 ms; a cancel hides
		// the dialog at once.
		if (mbCancelThread) {
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_WAIT, 0);
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_WAIT, 300);
		}

		if (mWakeLock != null) {
			mWakeLock.release();
		}

		// Posted so the selection is cleared and the list refreshed on the main thread. Thumbnails
		// were aborted before the rename, so they are restarted here.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				clearCheckAll();
				if (mAdapter[mFileType] != null) {
					mAdapter[mFileType].notifyDataSetChanged();
				}
				startThumbnailWorker(mFileType);
			}
		});
	}

	/**
	 * Row values are read and captured as finals before the dialog opens, so the rename still
	 * targets the pressed row even if the cursor moves or changes before the user confirms.
	 */
	public void renameFile(final int position) {

		if (mFilesCursor.length > mFileType && mFilesCursor[mFileType] != null
				&& mFilesCursor[mFileType].moveToPosition(position)) {
			final long rowId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
			final String fullPath = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("fullpath"));
			final int lock = mFilesCursor[mFileType].getInt(mFilesCursor[mFileType].getColumnIndexOrThrow("lock"));

			mAlerDialog = new Dialog(CloudListOTG.this);
			mAlerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mAlerDialog.setContentView(R.layout.rename);

			// Back or outside touch only closes the dialog; no rename runs.
			mAlerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mAlerDialog != null) {
						mAlerDialog.dismiss();
					}
				}
			});

			TextView okButton = (TextView) mAlerDialog.findViewById(R.id.ok_btn);
			okButton.setText(R.string.rename);
			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mAlerDialog.dismiss();

					// Thumbnail work is stopped so it does not overlap the rename; renameThread
					// restarts it when finished.
					abortThumbnailWorker(mFileType);
					Thread mWorkerThread = new Thread("renameFile Worker") {
						@Override
						public void run() {
							// The dismissed dialog still holds its views, so the typed name is
							// read from it inside the worker.
							EditText renameEditText = (EditText) mAlerDialog.findViewById(R.id.rename_id);
							String renameString = renameEditText.getText().toString();
							renameThread(rowId, fullPath, lock, renameString);
						}
					};
					mWorkerThread.start();
				}
			});

			TextView cancelButton = (TextView) mAlerDialog.findViewById(R.id.cancel_btn);
			cancelButton.setText(R.string.cancel);
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAlerDialog != null) {
						mAlerDialog.dismiss();
					}
				}
			});

			mAlerDialog.show();

		}
	}

	/**
	 * Entry point for opening (bSave false) and saving (bSave true). toWhere is 0 for memory card,
	 * 1 for OTG and 2 for internal, as passed by the menu listener. Position and target are saved
	 * first for the warning's continue listeners.
	 */
	public void checkOverSizeForDownload(int position, boolean bSave, int toWhere) {
		if (mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {
			mLastClickedPosition = position;
			mLastToWhere = toWhere;
			long clickedId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
			if (mCheckList[mFileType].contains(clickedId)) {
				// For a multi-selection, the size check applies only when the source is not Dual
				// Drive (14) and Wi-Fi is off, as for a single item.
				if (mMemoryType != 14
						&& !Utils.isWIFIConnected(CloudListOTG.this)) {
					if (Utils.getCountOverSize(CloudListOTG.this, 20971520L, mCheckList[mFileType],
							true) > 0) {
						// The save path warns with mWarningCountinueListener, which resumes
						// downloadToSdcard; the open path warns with
						// mWarningCountinueOpenListener, which resumes downloadAndOpen. Both
						// return and wait for the user.
						if (bSave) {
							if (mMemoryType != 14) {
								String message = getString(R.string.warning_msg_size);
								Utils.launchWarningDialog(CloudListOTG.this, message, mWarningCountinueListener);
							}
							return;
						} else {
							if (mMemoryType != 14) {
								String message = getString(R.string.warning_msg_size_open);
								Utils.launchWarningDialog(CloudListOTG.this, message, mWarningCountinueOpenListener);
							}
							return;
						}
					}
				}
			} else {
				if (mMemoryType != 14
						&& !Utils.isWIFIConnected(CloudListOTG.this)
						&& Utils.getCountOverSize(CloudListOTG.this, 20971520L, clickedId, true) > 0) {
					if (bSave) {
						if (mMemoryType != 14) {
							String message = getString(R.string.warning_msg_size);
							Utils.launchWarningDialog(CloudListOTG.this, message, mWarningCountinueListener);
						}
						return;
					} else {
						if (mMemoryType != 14) {
							String message = getString(R.string.warning_msg_size_open);
							Utils.launchWarningDialog(CloudListOTG.this, message, mWarningCountinueOpenListener);
						}
						return;
					}
				}
			}
			// No warning was needed, so the chosen action runs now.
			if (bSave) {
				downloadToSdcard(position, toWhere);
			} else {
				downloadAndOpen(position);
				return;
			}
		}
	}

	/**
	 * Builds the list of files to copy and hands it to DownToSdcardAsyncTask. Checked rows are
	 * re-read by id because only the cursor's current row is directly readable.
	 */
	private void downloadToSdcard(int position, int toWhere) {
		if (mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {
			long clickedId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
			String clickedItemPath = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("fullpath"));
			String clickedItemFileName = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("Title"));
			long clickedItemFileSize = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("TotalBytes"));
			String clickedCloudId = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("cloudId"));

			final List<MetadataEntity> downloadList = new ArrayList<MetadataEntity>();
			MetadataEntity cloudEntity;
			String fullPath;
			String cloudId;
			String fileName;
			long fileSize;
			Uri newUri;
			String[] projection;
			Cursor c;

			// Provider misses leave a null name and path, size 0 and an empty cloud id for that
			// entity.
			if (mCheckList[mFileType].contains(clickedId)) {
				Iterator<Long> iter = mCheckList[mFileType].iterator();
				while (iter.hasNext()) {
					long id = iter.next();

					newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI_CLOUD, id);

					projection = new String[] { "fullpath", "Title", "TotalBytes", "cloudId" };
					c = getContentResolver().query(newUri, projection, null, null, null);
					fileName = null;
					fullPath = null;
					fileSize = 0;
					cloudId = "";

					if (c != null) {
						if (c.moveToFirst()) {
							fullPath = c.getString(0);
							fileName = c.getString(1);
							fileSize = c.getLong(2);
							cloudId = c.getString(3);
						}
						c.close();
					}

					cloudEntity = new MetadataEntity();
					cloudEntity.setFileName(fileName);
					cloudEntity.setCloudFilePath(fullPath);
					cloudEntity.setFileSize(fileSize);
					cloudEntity.setCloudId(cloudId);
					downloadList.add(cloudEntity);
				}
			} else {
				cloudEntity = new MetadataEntity();
				cloudEntity.setFileName(clickedItemFileName);
				cloudEntity.setCloudFilePath(clickedItemPath);
				cloudEntity.setFileSize(clickedItemFileSize);
				cloudEntity.setCloudId(clickedCloudId);
				downloadList.add(cloudEntity);
			}

			// Without a network, and when the source is not memory type 14, only a toast is shown
			// and nothing is copied.
			if (mMemoryType != 14
					&& !mManager.isAvailableNetwork(CloudListOTG.this)) {
				if (mMemoryType != 14) {
					Utils.showToastLong(CloudListOTG.this, getString(R.string.inform_network_not_avaiable));
				}
			} else {
				DownToSdcardAsyncTask task = new DownToSdcardAsyncTask(CloudListOTG.this, mMemoryType, mFileType,
						downloadList, toWhere);
				task.execute();
			}

			// The selection is cleared in both cases, so a failed start also drops the checks.
			checkAll(false);
		}
	}

	/**
	 * Adds the row without toggling, so a long-press in multi-select mode always includes the
	 * pressed row and the menu then offers the multi-file options.
	 */
	protected void selectCurrentItem(int position) {
		if (mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {
			Long rowId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
			if (!mCheckList[mFileType].contains(rowId)) {
				mCheckList[mFileType].add(rowId);
				if (mAdapter[mFileType] != null) {
					mAdapter[mFileType].notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Queues a thumbnail start. Nothing is queued while the scan, download or move dialog is
	 * showing; closing the scan dialog queues its own start.
	 */
	private void doDelayStartGetThumbnail(int fileType, int delayTime) {
		if ((mCloudScanDialog == null || !mCloudScanDialog.isShowing())
				&& (mDownloadingDialog == null || !mDownloadingDialog.isShowing()) &&
				(mCloudServiceMoveDialog == null || !mCloudServiceMoveDialog.isShowing())) {
			// Type 1 maps to image, 2 video, 3 text, 5 other, 4 app, and anything else to audio.
			int what = MSG_START_THUMBNAIL_AUDIO;
			if (fileType == 1) {
				what = MSG_START_THUMBNAIL_IMAGE;
			} else {
				if (fileType == 2) {
					what = MSG_START_THUMBNAIL_VIDEO;
				} else if (fileType == 3) {
					what = MSG_START_THUMBNAIL_TEXT;

				} else if (fileType == 5) {
					what = MSG_START_THUMBNAIL_OTHER;
				} else if (fileType == 4) {
					what = MSG_START_THUMBNAIL_APP;
				}
			}

			// Dropping a pending start of the same code first makes repeated calls collapse: two
			// idle events 100 ms apart with a 300 ms delay give one start, 300 ms after the
			// second.
			mHandler.removeMessages(what);
			Message msg = Message.obtain(mHandler, what, fileType, 0);
			mHandler.sendMessageDelayed(msg, delayTime);
		}
	}

	/**
	 * Only music, photos, videos and apps have thumbnails. A single shared mAsyncTask exists, so
	 * the previous one is cancelled before a new one starts.
	 */
	private void startThumbnailWorker(int fileType) {
		if (fileType == 1 || fileType == 0 || fileType == 2 || fileType == 4) {

			if (mAsyncTask != null) {
				mAsyncTask.cancel(true);
			}

			try {
				mAsyncTask = new ThumbnailAsyncTask(fileType);
				mAsyncTask.execute(0);
			} catch (RejectedExecutionException e) {
				Log.d(TAG, e.toString());
				doDelayStartGetThumbnail(fileType, 1000);
			}
		}
	}

	private ThumbnailAsyncTask mAsyncTask;

	/**
	 * Restarts thumbnails after scrolling stops, but only if the previous pass has finished; a
	 * pass still running will pick up visible rows itself.
	 */
	private void startThumbnailWorkerIdling(int fileType) {
		try {
			if (fileType == 1 || fileType == 0 || fileType == 2) {
				if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {

					doDelayStartGetThumbnail(fileType, 300);
				}
			}
		} catch (IllegalStateException e) {
			Log.d(TAG, "IllegalArgumentException : startThumbnailWorkerIdling " + fileType);
		}
	}

	/**
	 * Cancels the shared pass and resets the remembered scroll window to -1, so the next onScroll
	 * stores fresh values. Running BitmapDownloaderTasks are not cancelled here.
	 */
	private void abortThumbnailWorker(int fileType) {
		if (fileType == 1 || fileType == 0 || fileType == 2) {
			if (mAsyncTask != null) {
				mAsyncTask.cancel(true);
			}
			lastFirstScrollIndex[fileType] = -1;
			lastCountScrollIndex[fileType] = -1;
		}
	}

	/**
	 * One pass over the visible rows: for each position with a pending request it starts a
	 * BitmapDownloaderTask, counts it, and removes the request. When the cloud type is 14, apps
	 * are included.
	 */
	private class ThumbnailAsyncTask extends AsyncTask<Integer, Integer, Void> {

		int fileType;

		public ThumbnailAsyncTask(int fileType) {
			super();
			this.fileType = fileType;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			if (mCloudManager.getCloudType() != 14) {
				if (fileType == 1 || fileType == 0 || fileType == 2) {

					// Only positions between the first and last visible row are served, so rows
					// off screen never start a download.
					int first = mlv[fileType].getFirstVisiblePosition();
					int last = mlv[fileType].getLastVisiblePosition();
					ThumbnailEntity thumbnailEntity = null;
					// last is negative when the list has no rows on screen, and then the pass does
					// nothing.
					if (last >= 0) {
						BitmapDownloaderTask task;
						synchronized (mCacheThumbnailRequest) {
							for (int i = first; i <= last; i++) {
								if (isCancelled()) {
									break;
								}
								thumbnailEntity = mCacheThumbnailRequest.get(i);
								if (thumbnailEntity != null) {
									// When 11 downloads are running the pass stops at once and
									// leaves the remaining requests in the map; the next idle
									// restart serves them.
									if (mCountSubTread >= MAX_THREAD) {
										return null;
									}

									task = new BitmapDownloaderTask(fileType);
									task.execute(thumbnailEntity);
									mCountSubTread++;
									// Removing the request prevents a second pass from downloading
									// the same row again while this download runs.
									mCacheThumbnailRequest.remove(i);
								}
							}
							// After a full walk the rest of the map is dropped; those rows are off
							// screen, and getView records them again when they are rebound.
							mCacheThumbnailRequest.clear();
						}
					}
				}
			} else { // OnTheGo Cloud
				if (fileType == 1 || fileType == 0 || fileType == 2 || fileType == 4) {

					int first = mlv[fileType].getFirstVisiblePosition();
					int last = mlv[fileType].getLastVisiblePosition();
					ThumbnailEntity thumbnailEntity = null;
					if (last >= 0) {
						BitmapDownloaderTask task;
						synchronized (mCacheThumbnailRequest) {
							for (int i = first; i <= last; i++) {
								if (isCancelled()) {
									break;
								}
								thumbnailEntity = mCacheThumbnailRequest.get(i);
								if (thumbnailEntity != null) {
									if (mCountSubTread >= MAX_THREAD) {
										return null;
									}
									task = new BitmapDownloaderTask(fileType);
									task.execute(thumbnailEntity);
									mCountSubTread++;
									mCacheThumbnailRequest.remove(i);
								}
							}
							mCacheThumbnailRequest.clear();
						}
					}
				}
			}

			return null;
		}

		/**
		 * Refreshes the list unless the activity is finishing, so rows rebind and show any
		 * thumbnails now on disk.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (!isFinishing()) {
				if (mAdapter[fileType] != null) {
					mAdapter[fileType].notifyDataSetChanged();
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Downloads one thumbnail through the cloud manager. bindView later finds the file on disk by
	 * cloud id and stops requesting it.
	 */
	private class BitmapDownloaderTask extends AsyncTask<ThumbnailEntity, Void, Boolean> {

		int fileType;

		public BitmapDownloaderTask(int fileType) {
			super();
			this.fileType = fileType;
		}

		@Override
		protected Boolean doInBackground(ThumbnailEntity... params) {
			Boolean bRet = false;
			ThumbnailEntity thumbnailEntity = params[0];
			if (thumbnailEntity != null) {
				bRet = mCloudManager.cacheThumbnail(CloudListOTG.this, thumbnailEntity);
			}
			return bRet;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a successful download refreshes the list; a failure leaves the default icon.
			if (result && mAdapter != null && mAdapter[fileType] != null) {
				mAdapter[fileType].notifyDataSetChanged();
			}
			// This runs on the UI thread, while the queue loop changes the count in the background,
			// so both hold the request map's lock. When the
			// last running download ends and the list is idle, a new pass is started for rows that
			// still need thumbnails.
			synchronized (mCacheThumbnailRequest) {
				mCountSubTread--;
				if (mCountSubTread < 1 && lastScrollState[fileType] == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Message.obtain(mHandler, MSG_START_THUMBNAIL_IDLING, fileType, 0).sendToTarget();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds the long-press menu for one row. Memory type 14 uses its own menu resource, and the
	 * title says whether the action covers the checked rows or just this one.
	 */
	protected void showPopupMenu(int position) {

		if (mFileType < mFilesCursor.length && mFilesCursor[mFileType] != null
				&& mFilesCursor[mFileType].moveToPosition(position)) {

			long rowId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
			int lock = mFilesCursor[mFileType].getInt(mFilesCursor[mFileType].getColumnIndexOrThrow("lock"));
			if (mMemoryType != 14) {
				cm = new IconContextMenu(mlv[mFileType].getContext(), R.menu.cloudlist_contextmenu, mMemoryType);
			} else {
				cm = new IconContextMenu(mlv[mFileType].getContext(), R.menu.cloudlist_contextmenu_otg, mMemoryType);
			}
			if (mCheckList[mFileType].contains(rowId)) {
				cm.setTitle(R.string.optionsforMulti);
			} else {
				cm.setTitle(R.string.optionsforSingle);
			}

			Menu menu = cm.getMenu();
			// The private item is kept only for locked rows and relabelled as unlock, so this menu
			// never offers locking an unlocked file.
			MenuItem mi_lock = menu.findItem(R.id.menu_makeprivate);
			if (mi_lock != null) {
				if (lock > 0) {
					mi_lock.setTitle(R.string.unlockprivate);
				} else {
					menu.removeItem(R.id.menu_makeprivate);
				}
			}
			// Copy to memory card is offered only when external storage exists.
			if (!StoragePathConverter.getInstance().isExistExternalStorage()) {
				menu.removeItem(R.id.menu_cloud_down_sd);
			} else {
				menu.findItem(R.id.menu_cloud_down_sd).setTitle(R.string.copytosd);
			}

			// The OTG copy is removed when no OTG device is attached and the source is not type
			// 14; for type 14 it is removed below in any case.
			if (mMemoryType != 14 && !OnTheGo.getState()) {
				menu.removeItem(R.id.menu_cloud_down_otg);
			}

			// Memory type 8 rows cannot be deleted from this screen.
			if (mMemoryType == 8) {
				menu.removeItem(R.id.menu_cloud_delete);
			}

			// For type 14, sharing is kept only for photos and videos, and rename is removed in
			// multi-select mode.
			if (mMemoryType == 14) {
				menu.removeItem(R.id.menu_cloud_down_otg);
				if (mFileType != 1
						&& mFileType != 2) {
					menu.removeItem(R.id.menu_sharefacebook);
				}
				if (mbMultiSelectMode) {
					menu.removeItem(R.id.menu_rename);
				}
			}

			// The position stored by setInfo comes back as the info argument of the listener.
			cm.setOnIconContextItemSelectedListener(iconContextItemSelectedListener);
			cm.setInfo(position);
			cm.show();
		}
	}

	/**
	 * Runs the chosen menu action for the row position carried in info. Most branches tag an
	 * analytics screen before calling the action.
	 */
	private IconContextItemSelectedListener iconContextItemSelectedListener = new IconContextItemSelectedListener() {

		@Override
		public void onIconContextItemSelected(MenuItem item, Object info) {
			int menuid = item.getItemId();
			int position = (Integer) info;

			if (menuid == R.id.menu_cloud_delete) {
				localyticsSession.open();
				localyticsSession.tagScreen("Delete File In Dual Drive");
				localyticsSession.upload();
				deleteFile(position);
			} else if (menuid == R.id.menu_copytointernal) {
				localytics_noOfFilesTransferred++;

				localyticsSession.open();
				localyticsSession.tagScreen("Copy To Internal Memory From Dual Drive");
				localyticsSession.upload();

				// toWhere 2 copies to internal memory.
				checkOverSizeForDownload(position, true, 2);
			} else if (menuid == R.id.menu_cloud_down_sd) {
				localytics_noOfFilesTransferred++;

				localyticsSession.open();
				localyticsSession.tagScreen("Copy To Memory Card From Dual Drive");
				localyticsSession.upload();

				positionOfListItem = position;
				// On Android 4.4 and later the warning dialog comes first; its continue listener
				// resumes the copy with positionOfListItem.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					showKitKatWarningDialog("", "", mKitKatWarningContinueListener, mKitKatWarningCancelListener, null);
				} else {
					checkOverSizeForDownload(position, true, 0);
				}
			} else if (menuid == R.id.menu_cloud_down_otg) {
				localytics_noOfFilesTransferred++;

				// toWhere 1 copies to the OTG device.
				checkOverSizeForDownload(position, true, 1);
			} else if (menuid == R.id.menu_rename) {
				localyticsSession.open();
				localyticsSession.tagScreen("Rename File In Dual Drive");
				localyticsSession.upload();

				renameFile(position);
			}

			else if (menuid == R.id.menu_uploadto) {
				localytics_noOfFilesTransferred++;

				localyticsSession.open();
				localyticsSession.tagScreen("Upload To Online Storage From Dual Drive");
				localyticsSession.upload();

				checkOverSizeForUpload(position);
			} else if (menuid == R.id.menu_makeprivate) {
				localyticsSession.open();
				localyticsSession.tagScreen("Make Private In Dual Drive");
				localyticsSession.upload();

				makePrivateClicked(position);
			} else if (menuid == R.id.menu_sharefacebook) {
				localyticsSession.open();
				localyticsSession.tagScreen("Share On Facebook");
				localyticsSession.upload();

				shareOnFacebook(position);
			}
		}
	};

	protected OnClickListener mKitKatWarningContinueListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			checkOverSizeForDownload(positionOfListItem, true, 0);
		}
	};

	/**
	 * Does nothing, so the memory card copy is not started.
	 */
	protected OnClickListener mKitKatWarningCancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

		}
	};

	/**
	 * Opens the memory move dialog; while it is showing, doDelayStartGetThumbnail queues nothing.
	 */
	private View.OnClickListener mChangeMemoryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mCloudServiceMoveDialog = new CloudServiceMoveDialog(CloudListOTG.this, mFileType);
			mCloudServiceMoveDialog.show();
		}
	};

	/**
	 * Title header click. In date mode it toggles sort codes 6 and 7, otherwise 0 and 1; for
	 * example 7 becomes 6, and 4 becomes 0. The list is then requeried with its current filter.
	 */
	private View.OnClickListener mSortTitleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer fileType = (Integer) v.getTag();
			if (mbArrangeMode[fileType]) {
				if (mSortOrder[fileType] == 6) {
					mSortOrder[fileType] = 7;
				} else {
					mSortOrder[fileType] = 6;
				}
			} else if (mSortOrder[fileType] == 0) {
				mSortOrder[fileType] = 1;
			} else {
				mSortOrder[fileType] = 0;
			}
			updateSortUI(fileType);
			// The tag is the list index from setSortListener, which is always below COUNTOFLIST
			// here.
			if (fileType < COUNTOFLIST) {
				abortThumbnailWorker(fileType);
				getFilesCursor(fileType, mAdapter[fileType].getQueryHandler(), mSearchString[fileType]);
			}
		}
	};

	/**
	 * Size header click: 4 becomes 5, and any other code becomes 4, so the first click after a
	 * title sort is ascending size.
	 */
	private View.OnClickListener mSortSizeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer fileType = (Integer) v.getTag();
			if (mSortOrder[fileType] == 4) {
				mSortOrder[fileType] = 5;
			} else {
				mSortOrder[fileType] = 4;
			}
			updateSortUI(fileType);
			if (fileType < COUNTOFLIST) {
				abortThumbnailWorker(fileType);
				getFilesCursor(fileType, mAdapter[fileType].getQueryHandler(), mSearchString[fileType]);
			}
		}
	};

	/**
	 * Called after a swipe. Tags the screen and sends the browse event for the previous list
	 * before switching.
	 */
	private Workspace.OnWorkspaceSelectionChanged mWorkspaceChangeListener = new Workspace.OnWorkspaceSelectionChanged() {

		@Override
		public void onWorkspaceSelectionChanged(int workspaceIndex, boolean clicked) {
			String endMethod = "NA";

			localyticsSession.open();

			switch (workspaceIndex) {
			case 0:
				localyticsSession.tagScreen("Memory Source - Music");
				endMethod = "Switched To Music";
				break;

			case 1:
				localyticsSession.tagScreen("Memory Source - Photos");
				endMethod = "Switched To Photos";
				break;

			case 2:
				localyticsSession.tagScreen("Memory Source - Videos");
				endMethod = "Switched To Videos";
				break;

			case 3:
				localyticsSession.tagScreen("Memory Source - Documents");
				endMethod = "Switched To Documents";
				break;

			case 4:
				localyticsSession.tagScreen("Memory Source - Apps");
				endMethod = "Switched To Apps";
				break;

			case 5:
				localyticsSession.tagScreen("Memory Source - Files");
				endMethod = "Switched To Other Files";
				break;

			default:
				break;
			}

			localyticsSession.upload();

			// localytics_fileType_int still holds the previous list here, so the event counts the
			// files of the list being left.
			tagLocalyticsEvent(endMethod);

			localytics_fileType_int = workspaceIndex;

			// Picasa and Facebook lists start at the photo screen
			int index = (mMemoryType == 5 || mMemoryType == 8) ? workspaceIndex + 1 : workspaceIndex;
			onChanageWorkspace(index);
		}
	};

	/**
	 * A first-time user sets a password before locking or unlocking; otherwise the existing
	 * password is checked.
	 */
	public void makePrivateClicked(int position) {
		localyticsSession.tagEvent("MakePrivateClicked");

		if (mFilesCursor.length > mFileType && mFilesCursor[mFileType] != null
				&& mFilesCursor[mFileType].moveToPosition(position)) {

			// Checking Password
			if (mPm.getPassword(CloudListOTG.this) == null) {
				setupNewPassword(position);
			} else {
				checkPassword(position);
			}
		}
	}

	/**
	 * Collects a new password, a recovery question and an answer. On success the password is saved
	 * and MSG_PASSWORD_SET carries the row position to mPasswordDialogHandler, which continues to
	 * handlePrivate.
	 */
	private void setupNewPassword(final int position) {
		final Dialog newPasswordDialog = new Dialog(CloudListOTG.this);
		newPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		newPasswordDialog.setContentView(R.layout.new_password);
		newPasswordDialog.setCancelable(true);

		final EditText password1 = ((EditText) newPasswordDialog.findViewById(R.id.password1));
		final EditText password2 = ((EditText) newPasswordDialog.findViewById(R.id.password2));

		final Spinner questionSpinner = (Spinner) newPasswordDialog.findViewById(R.id.pass_question);
		String[] questions = { getString(R.string.password_question_0), getString(R.string.password_question_1),
				getString(R.string.password_question_2) };
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.pwd_question_spinner_item,
				questions);
		adapter.setDropDownViewResource(R.layout.pwd_question_spinner_dropdown_item);
		questionSpinner.setAdapter(adapter);

		final EditText answerEdit = ((EditText) newPasswordDialog.findViewById(R.id.pass_answer));

		final TextView passwordStatus = ((TextView) newPasswordDialog.findViewById(R.id.password_status));

		TextView buttonOk = (TextView) newPasswordDialog.findViewById(R.id.set_btn);
		TextView buttonCancel = (TextView) newPasswordDialog.findViewById(R.id.cancel_btn);
		final Context context = getApplicationContext();

		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Both passwords and the answer are trimmed before checks, so surrounding spaces
				// are not part of the password.
				String passwordText1 = password1.getText().toString().trim();
				String passwordText2 = password2.getText().toString().trim();
				int questionIndex = questionSpinner.getSelectedItemPosition();
				String answer = answerEdit.getText().toString().trim();

				if ("".equals(passwordText1) || "".equals(passwordText1)) {
					return;
				}

				// Checks run in order and stop at the first failure: length under 4 ("abc" fails),
				// mismatch, no question chosen, empty answer.
				if (passwordText1.length() < 4) {
					Utils.showToastShort(CloudListOTG.this, getString(R.string.password_too_short));
					return;
				} else if (passwordText1.compareTo(passwordText2) != 0) {
					Utils.showToastShort(CloudListOTG.this, getString(R.string.password_do_not_match));
					return;
				} else if (questionIndex < 0) // -1
				{
					Utils.showToastShort(CloudListOTG.this, getString(R.string.write_question));
					return;
				} else if ("".equals(answer)) {
					Utils.showToastShort(CloudListOTG.this, getString(R.string.write_answer));
					return;
				}

				passwordStatus.setText("");
				mPm.setPassword(context, passwordText1, questionIndex, answer);

				// Sent through a handler so handlePrivate runs after this click has returned and
				// the dialog is dismissed.
				Message.obtain(mPasswordDialogHandler, MSG_PASSWORD_SET, position, 0, null).sendToTarget();

				newPasswordDialog.dismiss();

			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message.obtain(mPasswordDialogHandler, MSG_PASSWORD_CANCELED, 0, 0, null).sendToTarget();

				newPasswordDialog.dismiss();
			}
		});

		newPasswordDialog.show();
	}

	/**
	 * Separate codes for mPasswordDialogHandler; they go to their own handler, so sharing values
	 * with mHandler codes causes no clash.
	 */
	private final int MSG_PASSWORD_SET = 0;
	private final int MSG_PASSWORD_CANCELED = 1;
	private final int MSG_PASSWORD_VERIFIED = 2;

	/**
	 * Both a new password and a verified one lead to handlePrivate with a null password; cancel
	 * does nothing.
	 */
	private final Handler mPasswordDialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_PASSWORD_SET: // step 1
				handlePrivate(msg.arg1, null);
				break;

			case MSG_PASSWORD_CANCELED:
				break;

			case MSG_PASSWORD_VERIFIED: // step 2
				handlePrivate(msg.arg1, null);
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	private void checkPassword(int position) {
		if (mFilesCursor != null && mFilesCursor.length > mFileType && mFilesCursor[mFileType].moveToPosition(position)) {
			int lock = mFilesCursor[mFileType].getInt(mFilesCursor[mFileType].getColumnIndexOrThrow("lock"));

			if (lock == 1) {
				showCheckPasswordDialog(position, lock);
			} else {
				showCheckPasswordDialog(position, lock);
			}
		}
	}

	/**
	 * Asks for the password before a lock change. For a locked row the typed text goes straight to
	 * handlePrivate for the unlock; for an unlocked row it is checked first.
	 */
	private void showCheckPasswordDialog(int position, int lock) {
		final Dialog enterPasswordDialog = new Dialog(CloudListOTG.this);
		enterPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		enterPasswordDialog.setContentView(R.layout.unlock_private);
		enterPasswordDialog.setCancelable(true);

		TextView title = (TextView) enterPasswordDialog.findViewById(R.id.check_pass);
		TextView buttonOk = (TextView) enterPasswordDialog.findViewById(R.id.button_ok);
		if (lock == 1) {
			title.setText("UNLOCK PRIVATE");

			buttonOk.setText("UNLOCK");
		} else {
			title.setText("MAKE PRIVATE");

			buttonOk.setText("LOCK");
		}

		final EditText password = ((EditText) enterPasswordDialog.findViewById(R.id.password));

		// Forgot password opens the recovery dialog and closes this one.
		TextView forgotPass = (TextView) enterPasswordDialog.findViewById(R.id.forgot_pass);
		forgotPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgotPassword dialog = new ForgotPassword(CloudListOTG.this);

				dialog.show();
				enterPasswordDialog.dismiss();
			}
		});

		final int posit = position;
		final int lockOfFile = lock;
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lockOfFile == 1) {
					handlePrivate(posit, password.getText().toString());
					enterPasswordDialog.dismiss();
				} else if (mPm.checkPassword(getApplicationContext(), password.getText().toString())) {
					Log.v(TAG, "password is correct");
					Message.obtain(mPasswordDialogHandler, MSG_PASSWORD_VERIFIED, posit, 0, null).sendToTarget();

					enterPasswordDialog.dismiss();
				} else {
					Utils.showToastShort(CloudListOTG.this, CloudListOTG.this.getString(R.string.pass_incorrect));
					Log.v(TAG, "password is incorrect");
				}
			}
		});

		TextView buttonCancel = (TextView) enterPasswordDialog.findViewById(R.id.button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enterPasswordDialog.dismiss();
				Message.obtain(mPasswordDialogHandler, MSG_PASSWORD_CANCELED, 0, 0, null).sendToTarget();
			}
		});

		enterPasswordDialog.show();
	}

	/**
	 * Prepares a lock or unlock: captures the row, picks the title and the progress text
	 * (decrypting or encrypting), opens a two-bar dialog sized to the checked count or 1, and
	 * starts the worker.
	 */
	private void handlePrivate(int position, final String passwordIn) {
		Log.e("trace", "handlePrivate 1");
		if (mFilesCursor != null && mFilesCursor.length > mFileType && mFilesCursor[mFileType].moveToPosition(position)) {
			final long rowId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
			final String fullPath = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("fullpath"));

			final int lock = mFilesCursor[mFileType].getInt(mFilesCursor[mFileType].getColumnIndexOrThrow("lock"));

			String title;
			if (lock == 1) {
				title = getString(R.string.unlockprivate);
				mPrivateProgressMessage = getString(R.string.decrypting);
			} else {
				title = getString(R.string.makeprivate);
				mPrivateProgressMessage = getString(R.string.encrypting);
			}

			// The dialog's cancel listener also asks mPm to cancel, so a cancel can stop work
			// inside the current file, not just between files.
			if (mCheckList[mFileType].contains(rowId)) {
				Log.e("trace", "handlePrivate 2");
				createWaitDialog(PROGRESS_DIALOG_TYPE.PRIVATE_DIALOG, title, mCheckList[mFileType].size(),
						mHandlePrivateCancelListener);

				mHandler.sendEmptyMessage(MSG_SHOW_WAIT);
				Log.e("trace", "handlePrivate 3");
			} else {
				Log.e("trace", "handlePrivate 4");
				createWaitDialog(PROGRESS_DIALOG_TYPE.PRIVATE_DIALOG, title, 1, mHandlePrivateCancelListener);
				mHandler.sendEmptyMessage(MSG_SHOW_WAIT);
				Log.e("trace", "handlePrivate 5");
			}
			// Thumbnails are stopped during the change; the worker restarts them afterwards when
			// it unlocked files.
			abortThumbnailWorker(mFileType);
			Thread workerThread = new Thread("makePrivate Worker") {
				@Override
				public void run() {
					localytics_noOfFilesPrivacyChanged++;
					makePrivateThread(rowId, fullPath, lock == 0 ? false : true, passwordIn);
				}
			};
			workerThread.start();

		}
	}

	/**
	 * Runs on the worker thread. isLocked is the pressed row's state: true means unlock, false
	 * means lock.
	 */
	private void makePrivateThread(long rowId, String fullPath, final boolean isLocked, String passwordIn) {

		int noOfFiles = mCheckList[mFileType].size();

		if (noOfFiles == 0) {
			noOfFiles = 1;
		}

		String l_fileType = "NA";
		switch (mFileType) {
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

		String changeType;
		if (isLocked) {
			changeType = "Disabled";
		} else {
			changeType = "Enabled";
		}

		Map<String, String> values = new HashMap<String, String>();
		values.put("# of Files", createRangeString(noOfFiles));
		values.put("File Location", "Dual Drive");
		values.put("File Type", l_fileType);
		values.put("Change Type", changeType);

		localyticsSession.tagEvent("Files Privacy Changed", values);

		Context context = getApplicationContext();
		boolean result = false;
		Log.e("trace", "makePrivateThread 1");
		// Cancel and pause state in mPm and its error counts are cleared so the counts below
		// belong to this run only.
		mbCancelThread = false;
		mPm.clearCancelRequest();
		mPm.getPMResult().clear();

		PowerManager pm;
		WakeLock mWakeLock = null;

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}

		// For a selection, each checked row is re-read by id and only rows in the same lock state
		// as the pressed row are changed. For example, pressing a locked row with three checked
		// rows, one of them unlocked, unlocks two files.
		if (mCheckList[mFileType].contains(rowId)) {
			int total = mCheckList[mFileType].size();
			for (int i = 0; i < total; i++) {
				if (mbCancelThread) {
					break;
				}

				Long id = mCheckList[mFileType].get(i);
				Uri newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI_CLOUD, id);

				String[] projection = new String[] { "fullpath", "lock" };
				Cursor c = context.getContentResolver().query(newUri, projection, null, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						String thisPath = c.getString(0);
						File entry = new File(thisPath);
						mCurrentFileName = entry.getName();
						Message.obtain(mHandler, MSG_SET_PROGRESS_COUNT, i, total, null).sendToTarget();
						// A percentage still queued from the previous file is dropped and the bar
						// reset to 0 before the next file starts.
						mHandler.removeMessages(MSG_PROGRESS_PERCENT);
						Message.obtain(mHandler, MSG_PROGRESS_PERCENT, 0, 0, null).sendToTarget();

						boolean locked = c.getInt(1) == 0 ? false : true;
						if (locked == isLocked) {
							// mHandler is passed along so progress for the file can be reported
							// while it is processed.
							result = mPm.handlePrivate(context, id, thisPath, locked, passwordIn, mHandler);

							// A file that has just been locked loses its cached thumbnail, so the
							// list cannot show its picture.
							if (result && !locked) {
								ThumbnailCache.removeCachedThumbnail(mFileType, id);
							}
						}
					}
					c.close();
				}
			}
			// result holds only the last processed row's outcome, so the final count shows only if
			// that row succeeded and the run was not cancelled.
			if (result && !mbCancelThread) {
				Message.obtain(mHandler, MSG_SET_PROGRESS_COUNT, total, total, null).sendToTarget();
			}
		} else {
			File entry = new File(fullPath);
			mCurrentFileName = entry.getName();
			Message.obtain(mHandler, MSG_SET_PROGRESS_COUNT, 0, 1, null).sendToTarget();
			mHandler.removeMessages(MSG_PROGRESS_PERCENT);
			Message.obtain(mHandler, MSG_PROGRESS_PERCENT, 0, 0, null).sendToTarget();
			Log.e("trace", "makePrivateThread 2");
			result = mPm.handlePrivate(context, rowId, fullPath, isLocked, passwordIn, mHandler);
			Log.e("trace", "makePrivateThread 3");

			if (result) {
				if (!isLocked) {
					ThumbnailCache.removeCachedThumbnail(mFileType, rowId);
				}
				Message.obtain(mHandler, MSG_SET_PROGRESS_COUNT, 1, 1, null).sendToTarget();
			}
		}

		// Cleared so later count messages use the generic text instead of the encrypt or decrypt
		// wording.
		mPrivateProgressMessage = null;
		if (result) {
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_WAIT, 300);
		} else {
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_WAIT, 0);
		}

		// Lack of space is reported even after a cancel; wrong-password and general errors are
		// reported only when the run was not cancelled.
		if (mPm.getPMResult().getErrorNoSpace() > 0) {
			Log.w(TAG, mPm.getPMResult().getErrorNoSpace() + " of files are faile due to no space.");
			Message.obtain(mHandler, MSG_ERROR_NOSPACE, 0, 0, null).sendToTarget();
		}

		if (!mbCancelThread) {
			if (mPm.getPMResult().getErrorWrongPassword() > 0) {
				Log.w(TAG, mPm.getPMResult().getErrorWrongPassword() + " of files are failed due to wrong password.");
				Message.obtain(mHandler, MSG_ERROR_WRONG_PASSWORD, 0, 0, null).sendToTarget();
			}

			if (mPm.getPMResult().getErrorEtc() > 0) {
				Log.w(TAG, mPm.getPMResult().getErrorEtc() + " of files are failed due to general error.");
				Message.obtain(mHandler, MSG_ERROR_RENAME, 0, 0, null).sendToTarget();
			}
		}

		if (mWakeLock != null) {
			mWakeLock.release();
		}

		// Posted to refresh on the main thread; thumbnails come back only after an unlock, since
		// locked files have none.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAdapter[mFileType] != null) {
					mAdapter[mFileType].notifyDataSetChanged();
				}
				if (isLocked) {
					startThumbnailWorker(mFileType);
				}
			}
		});

		// A rescan follows every run so the provider rows reflect the new lock state and paths.
		mHandler.sendEmptyMessage(MSG_SCAN);
	}

	/**
	 * Progress-dialog cancel listeners. The first also tells mPm to stop its current file; the
	 * others only set the flag the worker loops poll.
	 */
	private DialogInterface.OnCancelListener mHandlePrivateCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface arg0) {
			mPm.requestCancel();
			mbCancelThread = true;
		}
	};

	private DialogInterface.OnCancelListener mCancelThreadListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface arg0) {
			mbCancelThread = true;
		}
	};

	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface arg0) {
			mbCancelThread = true;
		}
	};

	/**
	 * Long-press opens the row menu. In multi-select mode the pressed row is checked first.
	 * Returning true consumes the press, so no click follows.
	 */
	private OnItemLongClickListener listLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			localyticsSession.open();
			localyticsSession.tagScreen("File Options Prompt");
			localyticsSession.upload();

			if (mbMultiSelectMode) {
				selectCurrentItem(position);
			}
			showPopupMenu(position);
			return true;
		}
	};

	/**
	 * Last seen scroll window and scroll state per list. BitmapDownloaderTask reads the state to
	 * decide whether the list is idle.
	 */
	private int[] lastFirstScrollIndex = { -1, -1, -1, -1, -1, -1 };
	private int[] lastCountScrollIndex = { -1, -1, -1, -1, -1, -1 };
	private int[] lastScrollState = { OnScrollListener.SCROLL_STATE_IDLE, OnScrollListener.SCROLL_STATE_IDLE,
			OnScrollListener.SCROLL_STATE_IDLE, OnScrollListener.SCROLL_STATE_IDLE,
			OnScrollListener.SCROLL_STATE_IDLE, OnScrollListener.SCROLL_STATE_IDLE };

	/**
	 * Finds which list scrolled by comparing with mlv; a list not matched falls back to index 0.
	 */
	private OnScrollListener mScrollListener = new OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int fileType = 0;
			if (view.equals(mlv[1])) {
				fileType = 1;
			} else if (view.equals(mlv[2])) {
				fileType = 2;
			} else if (view.equals(mlv[3])) {
				fileType = 3;
			} else if (view.equals(mlv[5])) {
				fileType = 5;
			} else if (view.equals(mlv[4])) {
				fileType = 4;
			}

			if (lastFirstScrollIndex[fileType] != firstVisibleItem
					|| lastCountScrollIndex[fileType] != visibleItemCount) {
				lastFirstScrollIndex[fileType] = firstVisibleItem;
				lastCountScrollIndex[fileType] = visibleItemCount;
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int fileType = 0;
			if (view.equals(mlv[1])) {
				fileType = 1;
			} else if (view.equals(mlv[2])) {
				fileType = 2;
			} else if (view.equals(mlv[3])) {
				fileType = 3;
			} else if (view.equals(mlv[5])) {
				fileType = 5;
			} else if (view.equals(mlv[4])) {
				fileType = 4;
			}
			// Idle restarts thumbnails; touch scrolling and flinging abort them so no downloads
			// start for rows flying past.
			lastScrollState[fileType] = scrollState;
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				startThumbnailWorkerIdling(fileType);
				break;

			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				abortThumbnailWorker(fileType);
				break;

			case OnScrollListener.SCROLL_STATE_FLING:
				abortThumbnailWorker(fileType);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Running BitmapDownloaderTasks. It is raised in ThumbnailAsyncTask's background loop and
	 * lowered in onPostExecute, both while holding mCacheThumbnailRequest.
	 */
	private int mCountSubTread = 0;

	/**
	 * Counts and tags the open by list, then hands the click to listItemClick.
	 */
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			localytics_noOfFilesOpened++;

			localyticsSession.open();

			if (parent == mlv[0]) {
				localyticsSession.tagScreen("File Viewed - Music");
			} else if (parent == mlv[1]) {
				localyticsSession.tagScreen("File Viewed - Photo");
			} else if (parent == mlv[2]) {
				localyticsSession.tagScreen("File Viewed - Video");
			} else if (parent == mlv[3]) {
				localyticsSession.tagScreen("File Viewed - Documents");
			} else if (parent == mlv[4]) {
				localyticsSession.tagScreen("File Viewed - Apps");
			} else if (parent == mlv[5]) {
				localyticsSession.tagScreen("File Viewed - Other Files");
			}

			localyticsSession.upload();

			listItemClick(parent, view, position, id);
		}
	};

	/**
	 * Check button in a row; its tag is the row id set by the adapter.
	 */
	private OnClickListener mCheckButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Long rowId = (Long) v.getTag();
			if (mCheckList[mFileType].contains(rowId)) {
				// rowId is a Long, so this calls remove(Object) and removes the id value rather
				// than an index.
				mCheckList[mFileType].remove(rowId);
			} else {
				mCheckList[mFileType].add(rowId);
			}
			if (mAdapter[mFileType] != null) {
				mAdapter[mFileType].notifyDataSetChanged();
			}
		}
	};

	/**
	 * Error toast codes handled by mHandler.
	 */
	private static final int MSG_ERROR_NOSPACE = 1053;
	private static final int MSG_ERROR_RENAME = 1052;
	private static final int MSG_ERROR_WRONG_PASSWORD = 1051;

	/**
	 * Main-thread handler for worker progress, dialogs, requeries, thumbnail starts and toasts.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Both wait cases skip dialog work once the activity is finishing.
			case MSG_SHOW_WAIT:
				if (!isFinishing()) {
					showWaitDialog(true);
				}
				break;

			case MSG_HIDE_WAIT:
				if (!isFinishing()) {
					showWaitDialog(false);
				}
				break;

			// arg1 from 0 to 5 requeries that list only; any other value, such as -1, requeries
			// all lists. Thumbnails are aborted first because the cursors are about to change.
			case MSG_RESCAN:
				abortThumbnailWorker(mFileType);
				if (msg.arg1 >= 0 && msg.arg1 < COUNTOFLIST) {
					if (mAdapter[msg.arg1] != null) {
						getFilesCursor(msg.arg1, mAdapter[msg.arg1].getQueryHandler(), mSearchString[msg.arg1]);
					}
				} else {
					for (int i = 0; i < COUNTOFLIST; i++) {
						if (mAdapter[i] != null) {
							getFilesCursor(i, mAdapter[i].getQueryHandler(), mSearchString[i]);
						}
					}
				}
				break;

			// Shows "n of m" progress. For arg1 2 and arg2 5 the text shows 3 and 5 and the count
			// bar stands at 2. The final (total, total) message leaves the text unchanged because
			// index exceeds max, and moves the bar to total.
			case MSG_SET_PROGRESS_COUNT:
				if (mProgressDialog != null) {
					// The file name is shown once as a scrolling single line, then cleared so
					// later count messages keep it.
					if (mCurrentFileName != null) {
						mMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
						mMessage.setSingleLine();
						mMessage.setSelected(true);
						mMessage.setHorizontalFadingEdgeEnabled(true);
						mMessage.setText(mCurrentFileName);
						mCurrentFileName = null;
					}

					// When no operation text is set, the generic count string is used.
					if (mPrivateProgressMessage == null || mPrivateProgressMessage.length() == 0) {
						mPrivateProgressMessage = getString(R.string.nofmfiles);
					}

					int index = msg.arg1;
					int max = msg.arg2;

					index++;
					if (index <= max) {
						String str = String.format(mPrivateProgressMessage, index, max);
						mMessage2.setText(str);
					}
					mProgress2.setProgress(index - 1);
				}
				break;

			case MSG_WAIT_UPDATE:
				updateWaitProgress(msg.arg1, msg.arg2);
				break;

			// arg1 is the current file's progress on the 0 to 1000 scale of mProgress; arg2 sets
			// the secondary progress only when above 0.
			case MSG_PROGRESS_PERCENT:
				if (mProgressDialog != null) {
					int progress = msg.arg1;
					if (progress >= 0) {
						mProgress.setProgress(progress);
					}
					int progress2 = msg.arg2;
					if (progress2 > 0) {
						mProgress.setSecondaryProgress(progress2);
					}
				}
				break;

			// Each code starts thumbnails for its list type; startThumbnailWorker ignores
			// documents and other files.
			case MSG_START_THUMBNAIL_AUDIO:
				startThumbnailWorker(0);
				break;

			case MSG_START_THUMBNAIL_VIDEO:
				startThumbnailWorker(2);
				break;

			case MSG_START_THUMBNAIL_IMAGE:
				startThumbnailWorker(1);
				break;

			case MSG_START_THUMBNAIL_TEXT:
				startThumbnailWorker(3);
				break;

			case MSG_START_THUMBNAIL_OTHER:
				startThumbnailWorker(5);
				break;

			case MSG_START_THUMBNAIL_APP:
				startThumbnailWorker(4);
				break;

			// Restart request from the last finished download; arg1 is the list type.
			case MSG_START_THUMBNAIL_IDLING:
				startThumbnailWorkerIdling(msg.arg1);
				break;

			case MSG_ERROR_RENAME_D:
				Utils.showToastLong(CloudListOTG.this, getString(R.string.error_rename));
				break;

			case MSG_ERROR_RENAME_S:
				Utils.showToastLong(CloudListOTG.this, getString(R.string.error_rename_s));
				break;

			case MSG_ERROR_RENAME:
				Utils.showToastLong(CloudListOTG.this, getString(R.string.fail_to_make_private));
				break;

			case MSG_ERROR_NOSPACE:
				Utils.showToastLong(CloudListOTG.this, getString(R.string.no_space));
				break;

			case MSG_ERROR_WRONG_PASSWORD:
				Utils.showToastLong(CloudListOTG.this, getString(R.string.pass_incorrect));
				break;
			// Opens the scan dialog unless one already exists and is showing. Lists are detached
			// during the scan, and on dismiss they are reattached and thumbnails queued after 200
			// ms.
			case MSG_SCAN:
				if (!CloudListOTG.this.isFinishing()) {
					try {
						if (mCloudScanDialog != null && (mCloudScanDialog == null || mCloudScanDialog.isShowing())) {
							return;
						}
						abortThumbnailWorker(mFileType);
						disconnectAdapter();
						// Marks the scan as running so updateCloudValues does not start another
						// check.
						mScanStatusCode = 1;
						mCloudScanDialog = CloudConstants.getCloudScanDialog(CloudListOTG.this, mMemoryType, false);
						mCloudScanDialog.show();
						mCloudScanDialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								connectAdapter();
								doDelayStartGetThumbnail(mFileType, 200);
							}

						});
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}
				break;

			// Scan finished: refresh scan status and requery all lists.
			case MSG_SCAN_FINISHED:
				closeScanDialog();
				break;

			case MSG_NETWORK_ERROR:
				Utils.showToastLong(CloudListOTG.this, getString(R.string.inform_cloud_network_error));
				break;

			case MSG_LOGGED_OUT:
				Utils.showToastLong(CloudListOTG.this, getString(R.string.inform_cloud_logged_out));
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Category button click; the tag is the list index. Tags the screen and the browse event for
	 * the list being left, moves the workspace, then switches the list.
	 */
	private OnClickListener mChangeMemoryTypeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer index = (Integer) v.getTag();
			String endMethod = "NA";

			Log.i("trace", "mchangeFileTypeListener index = " + index);

			localyticsSession.open();

			switch (index) {
			case 0:
				localyticsSession.tagScreen("Memory Source - Music");
				endMethod = "Switched To Music";
				break;

			case 1:
				localyticsSession.tagScreen("Memory Source - Photos");
				endMethod = "Switched To Photos";
				break;

			case 2:
				localyticsSession.tagScreen("Memory Source - Videos");
				endMethod = "Switched To Videos";
				break;

			case 3:
				localyticsSession.tagScreen("Memory Source - Documents");
				endMethod = "Switched To Documents";
				break;

			case 4:
				localyticsSession.tagScreen("Memory Source - Apps");
				endMethod = "Switched To Apps";
				break;

			case 5:
				localyticsSession.tagScreen("Memory Source - Files");
				endMethod = "Switched To Other Files";
				break;

			default:
				break;
			}

			localyticsSession.upload();

			tagLocalyticsEvent(endMethod);

			localytics_fileType_int = index;

			// For memory types 5 and 8 the workspace starts at photos, so screen n - 1 shows list
			// n.
			if (mMemoryType != 5 && mMemoryType != 8) {
				mWorkspace.snapToScreen(index);
			} else {
				mWorkspace.snapToScreen(index - 1);
			}

			changeFileType(index);
		}
	};

	/**
	 * Last position and copy target saved by the size checks so the warning's continue listeners
	 * can resume the same action.
	 */
	private int mLastClickedPosition = 0;
	private int mLastToWhere = 0;

	protected View.OnClickListener mWarningCountinueListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			downloadToSdcard(mLastClickedPosition, mLastToWhere);
		}
	};

	private View.OnClickListener mWarningCountinueUploadListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			uploadClickedThread(mLastClickedPosition);
		}
	};

	protected View.OnClickListener mWarningCountinueOpenListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			downloadAndOpen(mLastClickedPosition);
		}
	};

	/**
	 * Header buttons for the options menu and the help panel.
	 */
	private View.OnClickListener mOpenMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			openOptionsMenu();
		}
	};

	private View.OnClickListener mOpenHelpListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			helpView(true);
		}
	};

	private View.OnClickListener mCloseHelpListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			helpView(false);
		}
	};

	/**
	 * Close button on a search panel; the tag is the list index.
	 */
	private View.OnClickListener mSearchCloseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer fileType = (Integer) v.getTag();
			resetSearch(fileType);
		}
	};
	/**
	 * Runs a search when Enter is released in a search box. Returning false leaves the key to the
	 * EditText as well.
	 */
	private View.OnKeyListener mSearchKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP
					&& v instanceof EditText) {
				EditText searchEdit = (EditText) v;
				String searchString = searchEdit.getEditableText().toString();
				Integer fileType = (Integer) v.getTag();
				searchList(fileType, searchString);
			}
			return false;
		}
	};

	/**
	 * Reads memory type, list and scan status from the intent on a fresh start or from the saved
	 * bundle on recreation, then wires buttons, headers, search panels, the workspace and the six
	 * lists, and starts each list's query.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudlist_otg);

		if (savedInstanceState == null) {
			Intent intent = getIntent();
			if (intent != null && intent.hasExtra("memoryType")) {
				mMemoryType = intent.getIntExtra("memoryType", 1);
			}
			if (intent != null && intent.hasExtra("fileType")) {
				mFileType = intent.getIntExtra("fileType", 1);
			}
			if (intent != null && intent.hasExtra("scan_status_type")) {
				mScanStatusCode = intent.getIntExtra("scan_status_type", 0);
			}
		} else {
			// The saved bundle uses the same keys and defaults as the intent extras.
			mMemoryType = savedInstanceState.getInt("memoryType", 1);
			mFileType = savedInstanceState.getInt("fileType", 1);
			mScanStatusCode = savedInstanceState.getInt("scan_status_type", 0);
		}

		mChangeMemory = (ImageView) findViewById(R.id.change_memory);
		mChangeMemory.setOnClickListener(mChangeMemoryListener);

		// Chosen after the memory type is known, because every later call goes to the manager for
		// that type.
		mCloudManager = CloudManagerFactory.getCloudManager(mMemoryType);
		mManager = MmmSettingsManager.getInstance();

		mLogImage = (ImageView) findViewById(R.id.logimage);

		mBtnAudio = (ImageButton) findViewById(R.id.btn_audio);
		// Button tags are list indexes read by mChangeMemoryTypeListener.
		mBtnAudio.setTag(0);
		mBtnAudio.setOnClickListener(mChangeMemoryTypeListener);
		mBtnImage = (ImageButton) findViewById(R.id.btn_image);
		mBtnImage.setTag(1);
		mBtnImage.setOnClickListener(mChangeMemoryTypeListener);
		mBtnVideo = (ImageButton) findViewById(R.id.btn_video);
		mBtnVideo.setTag(2);
		mBtnVideo.setOnClickListener(mChangeMemoryTypeListener);
		mBtnText = (ImageButton) findViewById(R.id.btn_text);
		mBtnText.setTag(3);
		mBtnText.setOnClickListener(mChangeMemoryTypeListener);
		mBtnApp = (ImageButton) findViewById(R.id.btn_app);
		mBtnApp.setTag(4);
		mBtnApp.setOnClickListener(mChangeMemoryTypeListener);
		mBtnOther = (ImageButton) findViewById(R.id.btn_other);
		mBtnOther.setTag(5);
		mBtnOther.setOnClickListener(mChangeMemoryTypeListener);

		// Each header panel gets its list index through setSortListener.
		View panelview = findViewById(R.id.music_header_panel);
		setSortListener(0, panelview);
		panelview = findViewById(R.id.image_header_panel);
		setSortListener(1, panelview);
		panelview = findViewById(R.id.video_header_panel);
		setSortListener(2, panelview);
		panelview = findViewById(R.id.text_header_panel);
		setSortListener(3, panelview);
		panelview = findViewById(R.id.apps_header_panel);
		setSortListener(4, panelview);
		panelview = findViewById(R.id.other_header_panel);
		setSortListener(5, panelview);

		mSearchView[0] = findViewById(R.id.search_panel_music);
		setSearchListener(0, mSearchView[0]);
		mSearchView[1] = findViewById(R.id.search_panel_image);
		setSearchListener(1, mSearchView[1]);
		mSearchView[2] = findViewById(R.id.search_panel_video);
		setSearchListener(2, mSearchView[2]);
		mSearchView[3] = findViewById(R.id.search_panel_text);
		setSearchListener(3, mSearchView[3]);
		mSearchView[4] = findViewById(R.id.search_panel_app);
		setSearchListener(4, mSearchView[4]);
		mSearchView[5] = findViewById(R.id.search_panel_other);
		setSearchListener(5, mSearchView[5]);

		mWorkspace = (Workspace) findViewById(R.id.workspace);
		// Cache is switched off on the workspace before its listener is set.
		mWorkspace.setCacheEnable(false);
		mWorkspace.setWorkspaceSelectionListener(mWorkspaceChangeListener);

		// Documents (mlv[3]) get no scroll listener because they have no thumbnails.
		mlv[0] = (ListView) findViewById(R.id.music_listview);
		mlv[0].setTextFilterEnabled(true);
		mlv[0].setDivider(null);
		mlv[0].setClickable(false);
		mlv[0].setEmptyView(findViewById(R.id.music_empty));
		mlv[0].setOnItemClickListener(mItemClickListener);
		mlv[0].setOnItemLongClickListener(listLongClickListener);
		mlv[0].setOnScrollListener(mScrollListener);
		mlv[0].setTextFilterEnabled(false);

		mlv[1] = (ListView) findViewById(R.id.image_listview);
		mlv[1].setTextFilterEnabled(true);
		mlv[1].setDivider(null);
		mlv[1].setEmptyView(findViewById(R.id.image_empty));
		mlv[1].setOnItemClickListener(mItemClickListener);
		mlv[1].setOnItemLongClickListener(listLongClickListener);
		mlv[1].setOnScrollListener(mScrollListener);
		mlv[1].setTextFilterEnabled(false);

		mlv[2] = (ListView) findViewById(R.id.video_listview);
		mlv[2].setTextFilterEnabled(true);
		mlv[2].setDivider(null);
		mlv[2].setEmptyView(findViewById(R.id.video_empty));
		mlv[2].setOnItemClickListener(mItemClickListener);
		mlv[2].setOnItemLongClickListener(listLongClickListener);
		mlv[2].setOnScrollListener(mScrollListener);
		mlv[2].setTextFilterEnabled(false);

		mlv[3] = (ListView) findViewById(R.id.text_listview);
		mlv[3].setTextFilterEnabled(true);
		mlv[3].setDivider(null);
		mlv[3].setOnItemClickListener(mItemClickListener);
		mlv[3].setEmptyView(findViewById(R.id.text_empty));
		mlv[3].setOnItemLongClickListener(listLongClickListener);
		mlv[3].setTextFilterEnabled(false);

		mlv[4] = (ListView) findViewById(R.id.applistview);
		mlv[4].setTextFilterEnabled(true);
		mlv[4].setDivider(null);
		mlv[4].setEmptyView(findViewById(R.id.app_empty));
		mlv[4].setOnItemClickListener(mItemClickListener);
		mlv[4].setOnItemLongClickListener(listLongClickListener);
		mlv[4].setOnScrollListener(mScrollListener);
		mlv[4].setTextFilterEnabled(false);

		mlv[5] = (ListView) findViewById(R.id.other_listview);
		mlv[5].setTextFilterEnabled(true);
		mlv[5].setDivider(null);
		mlv[5].setEmptyView(findViewById(R.id.other_empty));
		mlv[5].setOnItemClickListener(mItemClickListener);
		mlv[5].setOnItemLongClickListener(listLongClickListener);
		mlv[5].setOnScrollListener(mScrollListener);
		mlv[5].setTextFilterEnabled(false);

		// After a configuration change the previous instance hands over its adapters and progress
		// dialog, so cursors and an open dialog survive the change.
		Object o = getLastNonConfigurationInstance();
		if (o != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) o;
			mAdapter = (FilesAdapter[]) map.get("mAdapter");
			mProgressDialog = (Dialog) map.get("mProgressDialog");
		}

		// New adapters start with no cursor and are filled by an async query. Handed-over adapters
		// are pointed at this instance and rebound; their cursor is reused through init or, if
		// missing, requeried.
		for (int i = 0; i < COUNTOFLIST; i++) {
			if (mAdapter[i] == null) {
				mAdapter[i] = new FilesAdapter(this, R.layout.list_item, mMemoryType, i, mFilesCursor[i],
						new String[] {}, new int[] {});
				mlv[i].setAdapter(mAdapter[i]);
				getFilesCursor(i, mAdapter[i].getQueryHandler(), mSearchString[i]);
			} else {
				mAdapter[i].setActivity(this);
				mlv[i].setAdapter(mAdapter[i]);
				mFilesCursor[i] = mAdapter[i].getCursor();
				if (mFilesCursor[i] != null) {
					init(i, mFilesCursor[i]);
				} else {
					getFilesCursor(i, mAdapter[i].getQueryHandler(), mSearchString[i]);
				}
			}
			// Every adapter, new or reused, gets this instance's check listener.
			mAdapter[i].setCheckButtonListener(mCheckButtonListener);
		}

		// Shows the saved list on the workspace and in the buttons, sort header and thumbnails.
		mWorkspace.setCurrentScreen(mFileType);
		changeFileType(mFileType);

		mMenuOpen = (ImageView) findViewById(R.id.btn_menu);
		mMenuOpen.setOnClickListener(mOpenMenuListener);

		// Marks the app as in the foreground; onPause and onDestroy mark it as in the background.
		Background.setForeground();

		localyticsSession = new LocalyticsSession(getApplicationContext());
		localyticsSession.open();
		localyticsSession.tagScreen("CloudListOTG");
		localyticsSession.upload();
	}

	/**
	 * Sends one "Files Browsed" event for the list localytics_fileType_int, then resets every
	 * counter and the start time.
	 */
	private void tagLocalyticsEvent(String endMethod) {
		try {
			// Throws when that list has no cursor yet; the catch then skips the event and leaves
			// the counters as they are.
			int localytics_noOfFiles = mFilesCursor[localytics_fileType_int].getCount();

			switch (localytics_fileType_int) {
			case 0:
				localytics_fileType = "Music";
				break;

			case 1:
				localytics_fileType = "Photos";
				break;

			case 2:
				localytics_fileType = "Videos";
				break;

			case 3:
				localytics_fileType = "Documents";
				break;

			case 4:
				localytics_fileType = "Apps";
				break;

			case 5:
				localytics_fileType = "Other Files";
				break;

			default:
				break;
			}

			localytics_memtype = getMemType();

			// Whole seconds since the last reset, bucketed by createRangeStringForTime.
			long timeSpent = (System.currentTimeMillis() - localytics_startTime) / 1000;

			// Once multi-select is used during a span it is reported as "Yes"; the reset below
			// sets it back to "No".
			if (mbMultiSelectMode) {
				localytics_multiSelectUsed = "Yes";
			}

			Map<String, String> values = new HashMap<String, String>();
			values.put("# of Files - Available", createRangeString(localytics_noOfFiles));
			values.put("# of Files - Deleted", createRangeString(localytics_noOfFilesDeleted));
			values.put("# of Files - Opened", createRangeString(localytics_noOfFilesOpened));
			values.put("# of Files - Privacy Changed", createRangeString(localytics_noOfFilesPrivacyChanged));
			values.put("# of Files - Renamed", createRangeString(localytics_noOfFilesRenamed));
			values.put("# of Files - Transferred", createRangeString(localytics_noOfFilesTransferred));
			values.put("End Method", endMethod);
			values.put("File Type", localytics_fileType);
			values.put("Files Multi-Select Used", localytics_multiSelectUsed);
			values.put("Files Searched", localytics_filesSearched);
			values.put("Files Sorted", localytics_filesSorted);
			values.put("Memory Type", localytics_memtype);
			values.put("Time Spent - Overall (seconds)", createRangeStringForTime(timeSpent));

			localyticsSession.tagEvent("Files Browsed", values);

			localytics_noOfFilesAvailable = 0;
			localytics_noOfFilesDeleted = 0;
			localytics_noOfFilesOpened = 0;
			localytics_noOfFilesPrivacyChanged = 0;
			localytics_noOfFilesRenamed = 0;
			localytics_noOfFilesTransferred = 0;
			localytics_endMethod = "";
			localytics_fileType = "";
			localytics_multiSelectUsed = "No";
			localytics_filesSearched = "No";
			localytics_filesSorted = "No";
			localytics_memtype = "";
			localytics_startTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the memory-type code to the label sent with analytics events; an unknown code gives an
	 * empty label.
	 */
	private String getMemType() {
		String localytics_memtype = "";

		if (mMemoryType == 1) {
			localytics_memtype = "Memory Card";
		} else if (mMemoryType == 0) {
			localytics_memtype = "Internal";
		} else if (mMemoryType == 2) {
			localytics_memtype = "Dropbox";
		} else if (mMemoryType == 3) {
			localytics_memtype = "Box";
		} else if (mMemoryType == 4) {
			localytics_memtype = "Google Drive";
		} else if (mMemoryType == 5) {
			localytics_memtype = "Picasa";
		} else if (mMemoryType == 6) {
			localytics_memtype = "SygarSync";
		} else if (mMemoryType == 8) {
			localytics_memtype = "Facebook";
		} else if (mMemoryType == 7) {
			localytics_memtype = "SkyDrive";
		} else if (mMemoryType == 9) {
			localytics_memtype = "Amazon";
		} else if (mMemoryType == 10) {
			localytics_memtype = "UbuntuOne";
		} else if (mMemoryType == 14) {
			localytics_memtype = "Dual Drive";
		}

		return localytics_memtype;
	}

	/**
	 * Buckets a duration in seconds into a fixed label; for example 75 gives "061 to 120" and 601
	 * or more gives "601+". A negative input matches no branch and keeps "000".
	 */
	private String createRangeStringForTime(long input) {
		String output = "000";

		if (input == 0) {
			output = "000";
		} else if (input >= 1 && input <= 5) {
			output = "001 to 005";
		} else if (input >= 6 && input <= 10) {
			output = "006 to 010";
		} else if (input >= 11 && input <= 14) {
			output = "011 to 014";
		} else if (input >= 15 && input <= 20) {
			output = "015 to 020";
		} else if (input >= 21 && input <= 40) {
			output = "021 to 040";
		} else if (input >= 41 && input <= 60) {
			output = "041 to 060";
		} else if (input >= 61 && input <= 120) {
			output = "061 to 120";
		} else if (input >= 121 && input <= 180) {
			output = "121 to 180";
		} else if (input >= 181 && input <= 240) {
			output = "181 to 240";
		} else if (input >= 241 && input <= 300) {
			output = "240 to 300";
		} else if (input >= 301 && input <= 360) {
			output = "300 to 360";
		} else if (input >= 361 && input <= 420) {
			output = "361 to 420";
		} else if (input >= 421 && input <= 480) {
			output = "421 to 480";
		} else if (input >= 481 && input <= 540) {
			output = "481 to 540";
		} else if (input >= 541 && input <= 600) {
			output = "541 to 600";
		} else if (input >= 601) {
			output = "601+";
		}

		return output;
	}

	/**
	 * Buckets a file count: 0 to 5 are exact three-digit labels, then ranges up to 100 and "100+"
	 * above. For example 12 gives "011 to 014"; a negative count stays "000".
	 */
	private String createRangeString(int input) {
		String output = "000";

		if (input == 0) {
			output = "000";
		} else if (input == 1) {
			output = "001";
		} else if (input == 2) {
			output = "002";
		} else if (input == 3) {
			output = "003";
		} else if (input == 4) {
			output = "004";
		} else if (input == 5) {
			output = "005";
		} else if (input >= 6 && input <= 10) {
			output = "006 to 010";
		} else if (input >= 11 && input <= 14) {
			output = "011 to 014";
		} else if (input >= 15 && input <= 20) {
			output = "015 to 020";
		} else if (input >= 21 && input <= 40) {
			output = "021 to 040";
		} else if (input >= 41 && input <= 60) {
			output = "041 to 060";
		} else if (input >= 61 && input <= 80) {
			output = "061 to 080";
		} else if (input >= 81 && input <= 100) {
			output = "081 to 100";
		} else if (input > 100) {
			output = "100+";
		}

		return output;
	}

	/**
	 * Left-pads a string to three characters with zeros: "7" gives "007", "42" gives "042", and an
	 * empty string gives "000". Longer strings are returned as they are.
	 */
	private String paddingZeros(String input) {
		if (input.equals("")) {
			input = "000";
		} else if (input.length() == 1) {
			input = "00" + input;
		} else if (input.length() == 2) {
			input = "0" + input;
		}
		return input;
	}

	/**
	 * Toggles a row's check and refreshes the list so the checked background updates.
	 */
	private void doCheckItem(Long rowId) {
		if (mCheckList[mFileType].contains(rowId)) {
			mCheckList[mFileType].remove(rowId);
		} else {
			mCheckList[mFileType].add(rowId);
		}
		if (mAdapter[mFileType] != null) {
			mAdapter[mFileType].notifyDataSetChanged();
		}
	}

	/**
	 * In multi-select mode a tap toggles the row; otherwise it opens the file after the size
	 * check.
	 */
	protected void listItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mFilesCursor.length > mFileType && mFilesCursor[mFileType] != null
				&& mFilesCursor[mFileType].moveToPosition(position)) {
			if (mbMultiSelectMode) {
				Long rowId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
				doCheckItem(rowId);
			} else {
				checkOverSizeForDownload(position, false, 0);
			}
		}
	}

	/**
	 * Opens the pressed file. Photos go to PhotoPlayer with the position and this list's filter,
	 * memory type, sort and date mode; other types go to any app that handles a view intent for
	 * the file.
	 */
	private void downloadAndOpen(int position) {
		if (mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {
			String clickedItemPath = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("fullpath"));
			String clickedItemFileName = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("Title"));
			String mimetype = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("MimeType"));
			long clickedItemFileSize = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("TotalBytes"));
			String clickedCloudId = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("cloudId"));
			String clickedDescription = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("Description"));

			MetadataEntity cloudEntity = new MetadataEntity();
			cloudEntity.setFileName(clickedItemFileName);
			cloudEntity.setCloudFilePath(clickedItemPath);
			cloudEntity.setMimeType(mimetype);
			cloudEntity.setFileSize(clickedItemFileSize);
			cloudEntity.setCloudId(clickedCloudId);
			cloudEntity.setDescription(clickedDescription);

			// The intent uses the row's fullpath as a file URI.
			File file = new File(clickedItemPath);
			Uri uri = Uri.fromFile(file);
			Intent intent;
			if (mFileType == 1) {
				Log.e(TAG, "trace onitem click");
				intent = new Intent(this, PhotoPlayer.class);
				intent.putExtra("photoPlayerCurrentPhotoIndex", position);
				intent.putExtra("photoPlayerFilter", mSearchString[mFileType]);
				intent.putExtra("photoPlayerMemoryType", mMemoryType);
				intent.putExtra("photoPlayerSortOrder", mSortOrder[mFileType]);
				intent.putExtra("photoPlayerArrangeMode", mbArrangeMode[mFileType]);
			} else {
				// The MIME type is set only when the row has one; otherwise the intent carries the
				// URI alone.
				intent = new Intent(Intent.ACTION_VIEW);
				if (mimetype != null) {
					intent.setDataAndType(uri, mimetype);
				} else {
					intent.setData(uri);
				}
			}

			// Without an app that can open the file, a short toast is shown instead.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.inform_unsupported_file, Toast.LENGTH_SHORT).show();
			}

			// Opening a file also clears the current selection.
			checkAll(false);
		}
	}

	/**
	 * Menu items come from Utils; this class handles the numeric ids 2 to 6.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Utils.makeOptionMenuForList(this, menu);
		return true;
	}

	/**
	 * Item 2 shows the multi-select toggle title; item 3, the date toggle, is shown only for
	 * photos and videos.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(2);
		if (item != null) {
			item.setTitle(getMultiSelectModeTitleResId());
		}

		item = menu.findItem(3);
		if (item != null) {
			if (mFileType != 1 && mFileType != 2) {
				item.setVisible(false);
			} else {
				item.setVisible(true);
				item.setTitle(getArrangeModeTitleResId());
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private int getMultiSelectModeTitleResId() {
		return mbMultiSelectMode ? R.string.menu_singlemode : R.string.menu_multimode;
	}

	private int getArrangeModeTitleResId() {
		return mbArrangeMode[mFileType] ? R.string.menu_arrangebyname : R.string.menu_arrangebydate;
	}

	/**
	 * Shared menu items are handled by Utils first. Here: 2 toggles multi-select, 3 toggles date
	 * mode, 4 selects all and turns on multi-select, 5 clears the selection, 6 opens the search
	 * box.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (!Utils.optionMenuSelected(this, item)) {
			switch (item.getItemId()) {
			case 2:
				changeMultiSelectMode();
				break;

			case 3:
				changeTitleField();
				break;

			case 4:
				if (!mbMultiSelectMode) {
					mbMultiSelectMode = true;
				}
				checkAll(true);
				break;

			case 5:
				checkAll(false);
				break;

			case 6:
				openSearch();
				break;

			default:
				ret = super.onOptionsItemSelected(item);
				break;
			}
		}
		return ret;
	}

	/**
	 * Toggles date mode for the current list: date mode sorts by date ascending (6), leaving it
	 * goes back to title ascending (0). The adapter is told so bindView shows dates or titles,
	 * then the list is requeried.
	 */
	private void changeTitleField() {
		mbArrangeMode[mFileType] = !mbArrangeMode[mFileType];
		if (mbArrangeMode[mFileType]) {
			mSortOrder[mFileType] = 6;
		} else {
			mSortOrder[mFileType] = 0;
		}
		updateSortUI(mFileType);
		if (mFileType < COUNTOFLIST) {
			abortThumbnailWorker(mFileType);
			mAdapter[mFileType].setChangeTitleField(mbArrangeMode[mFileType]);
			getFilesCursor(mFileType, mAdapter[mFileType].getQueryHandler(), mSearchString[mFileType]);
		}
	}

	/**
	 * Leaving multi-select clears the checks so a later single action does not pick up stale rows.
	 */
	private void changeMultiSelectMode() {
		mbMultiSelectMode = !mbMultiSelectMode;
		if (!mbMultiSelectMode) {
			clearCheckAll();
			if (mAdapter[mFileType] != null) {
				mAdapter[mFileType].notifyDataSetChanged();
			}
		}
	}

	/**
	 * Tags the header views with the list index so one shared listener serves all lists.
	 */
	private void setSortListener(Integer fileType, View panelview) {
		View sortLayout = panelview.findViewById(R.id.titleLayout);
		if (sortLayout != null) {
			sortLayout.setTag(fileType);
			sortLayout.setOnClickListener(mSortTitleListener);
		}
		mSortTitle[fileType] = (TextView) panelview.findViewById(R.id.title_sort);
		mSortTitleIcon[fileType] = (ImageView) panelview.findViewById(R.id.title_mark_updown);

		View sortSizeLayout = panelview.findViewById(R.id.sizeLayout);
		// Memory type 8 hides the size header and stores no size arrow, so updateSortUI skips it.
		if (mMemoryType == 8) {
			sortSizeLayout.setVisibility(View.GONE);
		} else {
			if (sortSizeLayout != null) {
				sortSizeLayout.setTag(fileType);
				sortSizeLayout.setOnClickListener(mSortSizeListener);
			}
			mSortSizeIcon[fileType] = (ImageView) panelview.findViewById(R.id.titlesize_mark_updown);
		}
	}

	/**
	 * Matches the header to the sort code: 0 and 1 show the title label with up or down arrow, 6
	 * and 7 the date label, 4 and 5 the size arrow with the title arrow hidden. Any other code
	 * hides both arrows.
	 */
	private void updateSortUI(int fileType) {
		if (fileType >= 0 && fileType <= 6) {
			if (mSortOrder[fileType] == 0) {
				if (mSortTitle[fileType] != null) {
					mSortTitle[fileType].setText(R.string.sortatoz);
				}
				if (mSortTitleIcon[fileType] != null) {
					mSortTitleIcon[fileType].setImageResource(R.drawable.arrow_up);
					mSortTitleIcon[fileType].setVisibility(View.VISIBLE);
				}
				if (mSortSizeIcon[fileType] != null) {
					mSortSizeIcon[fileType].setVisibility(View.GONE);
				}
			} else if (mSortOrder[fileType] == 1) {
				if (mSortTitle[fileType] != null) {
					mSortTitle[fileType].setText(R.string.sortatoz);
				}
				if (mSortTitleIcon[fileType] != null) {
					mSortTitleIcon[fileType].setImageResource(R.drawable.arrow_dn);
					mSortTitleIcon[fileType].setVisibility(View.VISIBLE);
				}
				if (mSortSizeIcon[fileType] != null) {
					mSortSizeIcon[fileType].setVisibility(View.GONE);
				}
			} else if (mSortOrder[fileType] == 6) {
				if (mSortTitle[fileType] != null) {
					mSortTitle[fileType].setText(R.string.date);
				}
				if (mSortTitleIcon[fileType] != null) {
					mSortTitleIcon[fileType].setImageResource(R.drawable.arrow_up);
					mSortTitleIcon[fileType].setVisibility(View.VISIBLE);
				}
				if (mSortSizeIcon[fileType] != null) {
					mSortSizeIcon[fileType].setVisibility(View.GONE);
				}
			} else if (mSortOrder[fileType] == 7) {
				if (mSortTitle[fileType] != null) {
					mSortTitle[fileType].setText(R.string.date);
				}
				if (mSortTitleIcon[fileType] != null) {
					mSortTitleIcon[fileType].setImageResource(R.drawable.arrow_dn);
					mSortTitleIcon[fileType].setVisibility(View.VISIBLE);
				}
				if (mSortSizeIcon[fileType] != null) {
					mSortSizeIcon[fileType].setVisibility(View.GONE);
				}
			} else if (mSortOrder[fileType] == 4) {
				if (mSortTitleIcon[fileType] != null) {
					mSortTitleIcon[fileType].setVisibility(View.GONE);
				}
				if (mSortSizeIcon[fileType] != null) {
					mSortSizeIcon[fileType].setImageResource(R.drawable.arrow_up);
					mSortSizeIcon[fileType].setVisibility(View.VISIBLE);
				}
			} else if (mSortOrder[fileType] == 5) {
				if (mSortTitleIcon[fileType] != null) {
					mSortTitleIcon[fileType].setVisibility(View.GONE);
				}
				if (mSortSizeIcon[fileType] != null) {
					mSortSizeIcon[fileType].setImageResource(R.drawable.arrow_dn);
					mSortSizeIcon[fileType].setVisibility(View.VISIBLE);
				}
			} else if (mSortOrder[fileType] == 6) {
				if (mSortTitleIcon[fileType] != null) {
					mSortTitleIcon[fileType].setVisibility(View.GONE);
				}
				if (mSortSizeIcon[fileType] != null) {
					mSortSizeIcon[fileType].setVisibility(View.GONE);
				}
			} else if (mSortOrder[fileType] == 7) {
				if (mSortTitleIcon[fileType] != null) {
					mSortTitleIcon[fileType].setVisibility(View.GONE);
				}
				if (mSortSizeIcon[fileType] != null) {
					mSortSizeIcon[fileType].setVisibility(View.GONE);
				}
			} else {
				if (mSortTitleIcon[fileType] != null) {
					mSortTitleIcon[fileType].setVisibility(View.GONE);
				}
				if (mSortSizeIcon[fileType] != null) {
					mSortSizeIcon[fileType].setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Selecting all runs a full query on a worker behind a non-cancelable indeterminate dialog;
	 * deselecting clears at once. Nothing happens while the list has no cursor.
	 */
	protected void checkAll(boolean isChecked) {
		if (mFilesCursor[mFileType] != null) {
			if (isChecked) {
				createWaitDialog(getResources().getString(R.string.seleting), 0, null);
				mHandler.sendEmptyMessage(MSG_SHOW_WAIT);
				Thread mWorkerThread = new Thread("checkall Worker") {
					@Override
					public void run() {
						checkAllThread();
					}
				};
				mWorkerThread.start();
			} else {
				mCheckList[mFileType].clear();
				if (mAdapter[mFileType] != null) {
					mAdapter[mFileType].notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Runs on the worker thread. A separate synchronous query with the list's filter and sort
	 * collects every _id, so the result matches the rows the list shows.
	 */
	protected void checkAllThread() {
		bCheckAllComplete = false;
		final ArrayList<Long> checkedIds = new ArrayList<Long>();
		// A separate cursor is walked here, so the list's cursor is not moved while rows are bound.
		Cursor c = getFilesCursor(mFileType, null, mSearchString[mFileType]);
		if (c != null) {
			try {
				int idIdx = c.getColumnIndexOrThrow("_id");
				// The first row is read after moveToFirst and the rest by moveToNext, so an empty
				// cursor adds nothing and still counts as complete.
				if (c.moveToFirst()) {
					Long id = c.getLong(idIdx);
					checkedIds.add(id);
				}
				while (c.moveToNext()) {
					Long id = c.getLong(idIdx);
					checkedIds.add(id);
				}
				bCheckAllComplete = true;
			} catch (IllegalStateException e) {
				Log.d(TAG, "IllegalStateException : " + e.getMessage());
			} finally {
				c.close();
			}
		}

		// The selection is replaced on the main thread. An incomplete walk leaves it empty and
		// shows a cancelled toast.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCheckList[mFileType].clear();
				if (bCheckAllComplete) {
					mCheckList[mFileType].addAll(checkedIds);
				}
				if (mAdapter[mFileType] != null) {
					mAdapter[mFileType].notifyDataSetChanged();
				}
				if (!bCheckAllComplete) {
					Utils.showToastLong(CloudListOTG.this, getString(R.string.seleting_cancelled));
				}
			}
		});
		// Sent after the post on the same handler, so the dialog closes after the selection is
		// applied.
		mHandler.sendEmptyMessage(MSG_HIDE_WAIT);
	}

	/**
	 * Refreshes the title, checks the network and possibly starts the rescan check, resumes mPm
	 * work paused in onPause, and restarts thumbnails for the current list.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		updateStorageUI();

		// Memory type 14 skips the network check. Memory type 11 tests its own connection and
		// warns only if that fails; other types warn and skip the rescan check.
		if (mMemoryType != 14 && !mManager.isAvailableNetwork(CloudListOTG.this)) {
			if (mMemoryType == 11) {
				WebDavManager api = WebDavManager.getInstance();
				if (!api.getConnection(CloudListOTG.this)) {
					Utils.showToastLong(CloudListOTG.this, getString(R.string.inform_wifinetwork_not_avaiable));
				}
			} else {
				if (mMemoryType != 14) {
					Log.i(TAG, "7 " + Integer.toString(mMemoryType));
					Utils.showToastLong(CloudListOTG.this, getString(R.string.inform_network_not_avaiable));
				}
			}

		} else {
			updateCloudValues();

		}

		mPm.clearPauseRequest();

		startThumbnailWorker(mFileType);

		Background.setForeground();
		localyticsSession.open();
	}

	/**
	 * While help is shown, Back does nothing on key down and closes the help on key up, so the
	 * activity stays open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isHelpOpen()) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && isHelpOpen()) {
			helpView(false);
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	/**
	 * Sends the memory-change notice before the activity closes.
	 */
	@Override
	public void finish() {
		Utils.sendChangeMemoryMessage(CloudListOTG.this, mMemoryType);
		super.finish();
	}

	/**
	 * Looks up the help panel each time and shows or hides it.
	 */
	protected void helpView(boolean bShow) {
		mHelpView = findViewById(R.id.helpLayout);
		if (mHelpView != null) {
			if (bShow) {
				mHelpView.setVisibility(View.VISIBLE);
			} else {
				mHelpView.setVisibility(View.GONE);
			}
		}
	}

	private boolean isHelpOpen() {
		return mHelpView != null ? mHelpView.isShown() : false;
	}

	/**
	 * Tags the close button and search box with the list index for the shared listeners.
	 */
	private void setSearchListener(int fileType, View panelview) {
		View closeSearch = panelview.findViewById(R.id.search_close);
		if (closeSearch != null) {
			closeSearch.setTag(fileType);
			closeSearch.setOnClickListener(mSearchCloseListener);
		}
		EditText searchEdit = (EditText) panelview.findViewById(R.id.editsearch);
		if (searchEdit != null) {
			searchEdit.setTag(fileType);
			searchEdit.setOnKeyListener(mSearchKeyListener);
		}
	}

	/**
	 * Clears the selection, because checked rows may drop out of the filtered list, stores the
	 * filter and requeries that list after 10 ms. A null filter removes filtering.
	 */
	protected void searchList(Integer fileType, String searchString) {
		clearCheckAll();
		mSearchString[fileType] = searchString;
		Message msg = Message.obtain();
		msg.what = MSG_RESCAN;
		msg.arg1 = fileType;
		mHandler.sendMessageDelayed(msg, 10);

		hideSoftkeyboard(fileType);
	}

	protected void openSearch() {
		if (mSearchView[mFileType] != null) {
			mSearchView[mFileType].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the panel and requeries the list without a filter.
	 */
	protected void resetSearch(Integer fileType) {
		if (mSearchView[fileType] != null) {
			mSearchView[fileType].setVisibility(View.GONE);
		}
		searchList(fileType, null);
	}

	protected void hideSoftkeyboard(Integer fileType) {
		if (mSearchView[fileType] != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchView[fileType].getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Queues a rescan from a background thread. isScan is set to 1, so the switch sends MSG_SCAN.
	 */
	public void postRenameUpdate() {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				int isScan = 1 ;
				Log.i(TAG, "ScanResult :" + isScan);
				switch (isScan) {
				case 1:
					mHandler.sendEmptyMessage(MSG_SCAN);
					break;

				case -1:
					mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
					break;

				case -2:
					mHandler.sendEmptyMessage(MSG_LOGGED_OUT);
					break;

				default:
					break;
				}

			}
		});
		thread.start();
	}

	/**
	 * Decides on a background thread whether a rescan is needed. Nothing starts while a delete
	 * runs or while the scan status is 2, -2 or 1.
	 */
	public void updateCloudValues() {
		if (!mbExistThread) {
			if (mScanStatusCode != 2
					&& mScanStatusCode != -2
					&& mScanStatusCode != 1)
			{
				Thread thread = new Thread(new Runnable() {

					public void run() {
						// Authentication is renewed before any scan decision.
						mCloudManager.renewAuthenticate(CloudListOTG.this, false);
						// The check continues only when the backup service is not running and this
						// service has been added.
						if (Utils.isBackupServiceRunning() < 1) {
							if (mCloudManager.isAddedService(CloudListOTG.this)) {
								int scanStatus = mCloudManager.getScanStatus(CloudListOTG.this);
								// Status 2 or -99 asks the manager: 1 scans, -1 and -2 show the
								// network and logged-out toasts. Any other status scans directly.
								if (scanStatus == 2
										|| scanStatus == -99) {
									int isScan = mCloudManager.isRequireScanning(CloudListOTG.this);
									Log.i(TAG, "isScan :" + isScan);
									switch (isScan) {
									case 1:
										mHandler.sendEmptyMessage(MSG_SCAN);
										break;

									case -1:
										mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
										break;

									case -2:
										mHandler.sendEmptyMessage(MSG_LOGGED_OUT);
										break;

									default:
										break;
									}
								} else {
									mHandler.sendEmptyMessage(MSG_SCAN);
								}
							}
						}
					}
				});
				thread.start();
			}
		}
	}

	/**
	 * Closes analytics, stops thumbnail work, drops queued requeries and scans, and tells mPm to
	 * pause before the activity is paused.
	 */
	@Override
	public void onPause() {
		localyticsSession.close();
		localyticsSession.upload();

		abortThumbnailWorker(mFileType);
		mHandler.removeMessages(MSG_RESCAN);
		mHandler.removeMessages(MSG_SCAN);
		mPm.setPauseRequest();
		super.onPause();

		Background.setBackground();
	}

	/**
	 * Shows the storage source's display name as the screen title.
	 */
	private void updateStorageUI() {
		TextView title = (TextView) findViewById(R.id.list_title);
		title.setText(Utils.getCloudName(this, mMemoryType));
	}

	/**
	 * Shows the logo of the current list and disables its button, so only other lists can be
	 * chosen.
	 */
	private void updateUI() {
		if (mFileType == 0) {
			mLogImage.setImageResource(R.drawable.background_music_logo);
			mBtnAudio.setEnabled(false);
			mBtnImage.setEnabled(true);
			mBtnVideo.setEnabled(true);
			mBtnText.setEnabled(true);
			mBtnApp.setEnabled(true);
			mBtnOther.setEnabled(true);
		} else if (mFileType == 1) {
			mLogImage.setImageResource(R.drawable.background_image_logo);
			mBtnAudio.setEnabled(true);
			mBtnImage.setEnabled(false);
			mBtnVideo.setEnabled(true);
			mBtnText.setEnabled(true);
			mBtnApp.setEnabled(true);
			mBtnOther.setEnabled(true);
		} else if (mFileType == 2) {
			mLogImage.setImageResource(R.drawable.background_video_logo);
			mBtnAudio.setEnabled(true);
			mBtnImage.setEnabled(true);
			mBtnVideo.setEnabled(false);
			mBtnText.setEnabled(true);
			mBtnApp.setEnabled(true);
			mBtnOther.setEnabled(true);
		} else if (mFileType == 3) {
			mLogImage.setImageResource(R.drawable.background_text_logo);
			mBtnAudio.setEnabled(true);
			mBtnImage.setEnabled(true);
			mBtnVideo.setEnabled(true);
			mBtnText.setEnabled(false);
			mBtnApp.setEnabled(true);
			mBtnOther.setEnabled(true);
		} else if (mFileType == 5) {
			mLogImage.setImageResource(R.drawable.background_other_logo);
			mBtnAudio.setEnabled(true);
			mBtnImage.setEnabled(true);
			mBtnVideo.setEnabled(true);
			mBtnText.setEnabled(true);
			mBtnApp.setEnabled(true);
			mBtnOther.setEnabled(false);
		} else if (mFileType == 4) {
			mLogImage.setImageResource(R.drawable.background_apps_logo);
			mBtnAudio.setEnabled(true);
			mBtnImage.setEnabled(true);
			mBtnVideo.setEnabled(true);
			mBtnText.setEnabled(true);
			mBtnOther.setEnabled(true);
			mBtnApp.setEnabled(false);
		}
	}

	/**
	 * Empties the current list's selection and unticks its select-all box when there is one.
	 */
	protected void clearCheckAll() {
		mCheckList[mFileType].clear();
		if (mCheckAll[mFileType] != null) {
			mCheckAll[mFileType].setChecked(false);
		}
	}

	/**
	 * For memory types 5 and 8, music (0) and documents (3) are refused and the previous list
	 * stays current; the header, buttons and thumbnails are still refreshed.
	 */
	protected void changeFileType(Integer fileType) {
		if (mMemoryType != 5 && mMemoryType != 8) {
			mFileType = fileType;
		} else if (fileType != 3 && fileType != 0) {
			mFileType = fileType;
		}
		updateUI();
		updateSortUI(mFileType);
		startThumbnailWorker(mFileType);
	}

	/**
	 * Receives a query result for list index. changeCursor stores it in mFilesCursor, so a null
	 * result leaves the entry null and a requery is retried after one second.
	 */
	public void init(int index, Cursor c) {
		if (mAdapter[index] != null) {
			mAdapter[index].changeCursor(c);
			if (mFilesCursor[index] == null) {
				closeContextMenu();
				Message msg = Message.obtain();
				msg.what = MSG_RESCAN;
				msg.arg1 = index;
				mHandler.sendMessageDelayed(msg, 1000);
			} else {
				// A saved scroll position is applied once and then set back to -1.
				if (mLastListPosCourse[index] >= 0) {
					mlv[index].setSelectionFromTop(mLastListPosCourse[index], mLastListPosFine[index]);
					mLastListPosCourse[index] = -1;
				}
				startThumbnailWorker(index);
			}
		}
	}

	/**
	 * Builds the provider query for one list and either starts it on the async handler or runs it
	 * now. Returns the cursor only for the direct query; the caller must close it.
	 */
	public Cursor getFilesCursor(int fileType, AsyncQueryHandler async, String filter) {
		StringBuilder where = new StringBuilder();
		String[] keywords = null;

		// Outside the date sorts the filter is split on spaces and every word must appear: "red
		// car" gives "Title LIKE ? AND Title LIKE ?" with "%red%" and "%car%". Memory type 8
		// matches Description instead of Title.
		if (mSortOrder[fileType] != 6 && mSortOrder[fileType] != 7) {
			if (filter != null) {
				String[] searchWords = filter.split(" ");
				keywords = new String[searchWords.length];
				for (int i = 0; i < searchWords.length; i++) {
					keywords[i] = "%" + searchWords[i] + "%";
				}
				for (int i = 0; i < searchWords.length; i++) {
					if (i != 0) {
						where.append(" AND ");
					}
					if (mMemoryType == 8) {
						where.append("Description LIKE ?");
					} else {
						where.append("Title LIKE ?");
					}
				}
			}
		} else if (filter != null && filter.trim().length() > 0) {
			// date search covers the whole given day
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			// With a date sort, the filter is read as a MM/dd/yyyy day in the device's time zone
			// and matches last_modif from midnight to just before the next midnight.
			long inputDate = 0;
			long inputDateNext = 0;
			try {
				// An unreadable date leaves both bounds at 0, so the range ">= 0 AND < 0" matches
				// no rows.
				inputDate = sdf.parse(filter).getTime();
			} catch (ParseException e1) {
				Log.d(TAG, "ParseException " + e1.toString());
			}
			if (inputDate > 0) {
				inputDateNext = inputDate + 86400000L;
			}
			where.append("( ").append("last_modif").append(" >= ").append(inputDate).append(" AND ")
					.append("last_modif").append(" < ").append(inputDateNext).append(" ) ");
		}

		// Every query is limited to this memory type and this list's file type, after any search
		// terms.
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append("category = " + mMemoryType);
		where.append(" AND ");
		where.append("MMMFileType = " + fileType);
		String whereclause = where.toString();

		String[] cols = new String[] { "_id", "Title", "cloudId", "fullpath", "MimeType", "Description",
				"TotalBytes", "lock", "thumbnail", "last_modif" };

		// Default order is case-insensitive by title, or by Description for memory type 8, when
		// the sort code matches no branch below.
		String order = "UPPER(Title)";
		if (mMemoryType == 8) {
			order = "UPPER(Description)";
		}

		if (mSortOrder[fileType] == 1) {
			if (mMemoryType == 8) {
				order = "UPPER(Description) DESC ";
			} else {
				order = "UPPER(Title) DESC ";
			}
		} else if (mSortOrder[fileType] == 4) {
			order = "TotalBytes ASC ";
		} else if (mSortOrder[fileType] == 5) {
			order = "TotalBytes DESC ";
		} else if (mSortOrder[fileType] == 3) {
			if (mbArrangeMode[fileType]) {
				order = "lock DESC , UPPER(last_modif)";
			} else if (mMemoryType == 8) {
				order = "lock DESC , UPPER(Description)";
			} else {
				order = "lock DESC , UPPER(Title)";
			}
		} else if (mSortOrder[fileType] == 8) {
			if (fileType == 4) {
				order = "lock ASC , UPPER(Title)";
			} else if (fileType == 3) {
				order = "MimeType ASC , UPPER(Title)";
			}
		} else if (mSortOrder[fileType] == 9) {
			if (fileType == 4) {
				order = "lock DESC , UPPER(Title)";
			} else if (fileType == 3) {
				order = "MimeType DESC , UPPER(Title)";
			}
		} else if (mSortOrder[fileType] == 6) {
			order = "last_modif ASC ";
		} else if (mSortOrder[fileType] == 7) {
			order = "last_modif DESC ";
		}

		Cursor ret = null;
		if (async != null) {
			// Token 0 is the same one onDestroy cancels; the result arrives through the adapter's
			// QueryHandler and then init.
			async.startQuery(0, null, ProviderConstants.CONTENT_URI_CLOUD, cols, whereclause, keywords, order);
		} else {
			ret = getContentResolver().query(ProviderConstants.CONTENT_URI_CLOUD, cols, whereclause, keywords, order);
		}
		return ret;
	}

	/**
	 * Tags the delete event, reads the pressed row and asks for confirmation unless the user
	 * turned the warning off.
	 */
	public void deleteFile(int position) {
		int noOfFiles = mCheckList[mFileType].size();

		if (noOfFiles == 0) {
			noOfFiles = 1;
		}

		String l_fileType = "NA";
		switch (mFileType) {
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

		Map<String, String> values = new HashMap<String, String>();
		values.put("# of Files", createRangeString(noOfFiles));
		values.put("File Location", "Dual Drive");
		values.put("File Type", l_fileType);

		localyticsSession.tagEvent("Files Deleted", values);

		if (mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {
			final long rowId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
			final String clickedCloudId = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("cloudId"));
			final String clickedItemPath = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("fullpath"));
			final String clickedDesc = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
					.getColumnIndexOrThrow("Description"));

			boolean isDisableAlertDialog = mManager.getBoolean("set_delete_warning_dont_show", CloudListOTG.this);
			if (!isDisableAlertDialog) {
				mAlerDialog = new Dialog(CloudListOTG.this);
				mAlerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mAlerDialog.setContentView(R.layout.alert_dialog);

				TextView msgTv = (TextView) mAlerDialog.findViewById(R.id.warning_msg);
				// The warning shows the checked count when the pressed row is checked, otherwise
				// 1.
				int fileCount = 1;
				if (mCheckList[mFileType].contains(rowId)) {
					fileCount = mCheckList[mFileType].size();
				}
				String warnMsg = String.format(getResources().getString(R.string.inform_file_delete_warning),
						fileCount);
				msgTv.setText(warnMsg);

				mAlerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mAlerDialog != null) {
							mAlerDialog.dismiss();
						}
					}
				});

				mShowCheck = (CheckBox) mAlerDialog.findViewById(R.id.show_check);

				TextView okButton = (TextView) mAlerDialog.findViewById(R.id.ok_btn);
				okButton.setText(R.string.delete);
				okButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a ticked box is saved, so confirming with it unticked never turns
						// the warning back on.
						if (mShowCheck.isChecked()) {
							mManager.setBoolean("set_delete_warning_dont_show", mShowCheck.isChecked(),
									CloudListOTG.this);
						}
						mAlerDialog.dismiss();
						deleteFunction(rowId, clickedCloudId, clickedItemPath, clickedDesc);
					}
				});

				TextView cancelButton = (TextView) mAlerDialog.findViewById(R.id.cancel_btn);
				cancelButton.setText(R.string.cancel);
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mAlerDialog != null) {
							mAlerDialog.dismiss();
						}
					}
				});

				mAlerDialog.show();
			} else {
				deleteFunction(rowId, clickedCloudId, clickedItemPath, clickedDesc);
			}
		}
	}

	/**
	 * Opens a cancelable single-bar dialog sized to the checked count or 1, shows it and starts
	 * the delete worker.
	 */
	private void deleteFunction(final long rowId, final String clickedCloudId, final String clickedItemPath,
			final String clickedDesc) {
		if (mCheckList[mFileType].contains(rowId)) {
			createWaitDialog(getResources().getString(R.string.delete), mCheckList[mFileType].size(), mCancelListener);
			mHandler.sendEmptyMessage(MSG_SHOW_WAIT);
		} else {
			createWaitDialog(getResources().getString(R.string.delete), 1, mCancelListener);
			mHandler.sendEmptyMessage(MSG_SHOW_WAIT);
		}

		Thread mWorkerThread = new Thread("deleteFile Worker") {
			@Override
			public void run() {
				localytics_noOfFilesDeleted++;
				deleteThread(rowId, clickedCloudId, clickedItemPath, clickedDesc);
			}
		};
		mWorkerThread.start();
	}

	/**
	 * Runs on the worker thread and deletes each target row remotely and from the provider,
	 * reporting progress with MSG_WAIT_UPDATE.
	 */
	private void deleteThread(long rowId, String clickedCloudId, String clickedItemPath, String clickedDesc) {
		// Keeps updateCloudValues from starting a rescan while rows are being removed.
		mbExistThread = true;

		PowerManager pm;
		WakeLock mWakeLock = null;

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pm != null) {
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}

		// Authentication is renewed once before the batch.
		mCloudManager.renewAuthenticate(CloudListOTG.this, false);

		mbCancelThread = false;
		if (mCheckList[mFileType].contains(rowId)) {
			int total = mCheckList[mFileType].size();
			for (int i = 0; i < total; i++) {
				if (mbCancelThread) {
					break;
				}

				Long id = mCheckList[mFileType].get(i);
				Uri newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI_CLOUD, id);

				String[] projection = new String[] { "fullpath", "cloudId", "Description" };
				Cursor c = getContentResolver().query(newUri, projection, null, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						Message.obtain(mHandler, MSG_WAIT_UPDATE, i, total, null).sendToTarget();
						String fullPath = c.getString(0);
						String cloudId = c.getString(1);
						String desc = c.getString(2);
						// Rows with neither a path nor a cloud id are skipped.
						if (fullPath != null || cloudId != null) {
							MetadataEntity cloudEntity = new MetadataEntity();
							cloudEntity.setCloudFilePath(fullPath);
							cloudEntity.setCloudId(cloudId);
							cloudEntity.setDescription(desc);
							deleteCloudFile(cloudEntity, id);
						}
					}
					c.close();
				}
			}
			if (!mbCancelThread) {
				Message.obtain(mHandler, MSG_WAIT_UPDATE, total, total, null).sendToTarget();
			}
		} else {
			MetadataEntity cloudEntity = new MetadataEntity();
			cloudEntity.setCloudFilePath(clickedItemPath);
			cloudEntity.setCloudId(clickedCloudId);
			cloudEntity.setDescription(clickedDesc);
			Message.obtain(mHandler, MSG_WAIT_UPDATE, 0, 1, null).sendToTarget();
			// The single-row count reaches 1 of 1 only when the delete succeeded.
			if (deleteCloudFile(cloudEntity, rowId)) {
				Message.obtain(mHandler, MSG_WAIT_UPDATE, 1, 1, null).sendToTarget();
			}
		}

		if (mWakeLock != null) {
			mWakeLock.release();
		}

		mbExistThread = false;
		mHandler.sendEmptyMessage(MSG_HIDE_WAIT);

		// Posted to the main thread: clear the selection, refresh the list and restart thumbnails.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				clearCheckAll();
				if (mAdapter[mFileType] != null) {
					mAdapter[mFileType].notifyDataSetChanged();
				}
				startThumbnailWorker(mFileType);
			}
		});
	}

	/**
	 * Succeeds only when the remote delete works and exactly one provider row is removed; a failed
	 * remote delete leaves the provider row untouched, because && stops early.
	 */
	private boolean deleteCloudFile(MetadataEntity entity, Long id) {
		if (mFileManager == null) {
			mFileManager = new FileManager(CloudListOTG.this);
		}
		return mCloudManager.deleteFile(entity, CloudListOTG.this) && mFileManager.deleteCloudMetaData(id) == 1;
	}

	/**
	 * Single-bar form used by delete and select-all. An indeterminate bar is used when max is 0;
	 * without a cancel listener the dialog cannot be cancelled.
	 */
	private void createWaitDialog(String title, int max, DialogInterface.OnCancelListener cancelListener) {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
		mProgressDialog = new Dialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setContentView(R.layout.cloud_scan_progress);

		TextView cloudName = (TextView) mProgressDialog.findViewById(R.id.cloud_name);
		cloudName.setText(title);

		mMessage = (TextView) mProgressDialog.findViewById(R.id.message);
		mMessage.setText(getResources().getString(R.string.wait));

		mProgressBar = (ProgressBar) mProgressDialog.findViewById(R.id.scan_progress);
		if (max == 0) {
			mProgressBar.setIndeterminate(true);
		} else {
			mProgressBar.setIndeterminate(false);
			mProgressBar.setMax(max);
			mProgressBar.setProgress(0);
		}

		if (cancelListener != null) {
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(cancelListener);
		} else {
			mProgressDialog.setCancelable(false);
		}
	}

	/**
	 * Delete progress: for current 0 and total 3 the bar is at 0 and the text reads 1 of 3; the
	 * final (3, 3) call fills the bar and leaves the text.
	 */
	private void updateWaitProgress(int current, int total) {
		if (mProgressDialog != null) {
			mProgressBar.setProgress(current);
		}
		int index = current + 1;
		if (index <= total) {
			String str = String.format(getString(R.string.nofmfiles), index, total);
			mMessage.setText(str);
		}
	}

	/**
	 * Shows the dialog if it is not showing, or cancels and drops it. Cancelling also runs its
	 * cancel listener, so the cancel flag may be set after the work ends; each worker clears it
	 * when it starts.
	 */
	private void showWaitDialog(boolean bShow) {
		if (mProgressDialog != null) {
			if (bShow) {
				boolean isShow = mProgressDialog.isShowing();
				if (!isShow) {
					mProgressDialog.show();
				}
			} else if (mProgressDialog != null) {
				try {
					mProgressDialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mProgressDialog = null;
			}
		}
	}

	/**
	 * Sends the browse event with "Back Button" as the end method before leaving.
	 */
	@Override
	public void onBackPressed() {
		tagLocalyticsEvent("Back Button");

		super.onBackPressed();
	}

	/**
	 * Saves each list's scroll position to the static arrays, cancels pending queries, closes
	 * cursors and drops adapters unless they were handed to a new instance, then dismisses every
	 * open dialog.
	 */
	@Override
	public void onDestroy() {
		for (int i = 0; i < COUNTOFLIST; i++) {
			if (mlv[i] != null) {
				mLastListPosCourse[i] = mlv[i].getFirstVisiblePosition();
				View v = mlv[i].getChildAt(0);
				if (v != null) {
					mLastListPosFine[i] = v.getTop();
				}
			}

			if (mAdapter[i] != null) {
				// Cancels token 0 so a query finishing after this point does not reach init.
				AsyncQueryHandler handler = mAdapter[i].getQueryHandler();
				if (handler != null) {
					handler.cancelOperation(0);
				}
			}

			if (!mAdapterSent && mAdapter[i] != null) {
				Cursor c = mAdapter[i].getCursor();
				if (c != null) {
					c.close();
				}
			}

			mlv[i].setAdapter(null);

			if (!mAdapterSent) {
				mAdapter[i] = null;
			}
		}
		if (mAlerDialog != null) {
			mAlerDialog.dismiss();
		}
		if (mDownloadingDialog != null) {
			mDownloadingDialog.dismiss();
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		if (mCloudScanDialog != null) {
			mCloudScanDialog.dismiss();
		}
		if (mCloudServiceMoveDialog != null) {
			mCloudServiceMoveDialog.dismiss();
		}

		super.onDestroy();

		Background.setBackground();
	}

	/**
	 * Stores the same keys onCreate reads back from the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("memoryType", mMemoryType);
		outState.putInt("fileType", mFileType);
		outState.putInt("scan_status_type", mScanStatusCode);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Hands the adapters and progress dialog to the next instance and marks them so onDestroy does
	 * not close them.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		mAdapterSent = true;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mAdapter", mAdapter);
		map.put("mProgressDialog", mProgressDialog);
		return map;
	}

	/**
	 * Binds provider rows into list items for one list, owns that list's async query handler and
	 * records which visible rows still need thumbnails.
	 */
	public static class FilesAdapter extends SimpleCursorAdapter {

		private CloudListOTG mActivity;
		private AsyncQueryHandler mQueryHandler;

		/**
		 * Default icons decoded once in the constructor; only the documents list fills the
		 * per-extension icons.
		 */
		private Bitmap mdefaultDocIcon;

		private Bitmap mdefaultTxtIcon;

		private Bitmap mdefaultXclIcon;

		private Bitmap mdefaultPdfIcon;

		private Bitmap mdefaultPptIcon;

		private Bitmap mdefaultIcon;

		private int mMemoryType;

		View.OnClickListener mCheckButtonListener = null;

		/**
		 * Column indexes cached by getColumnIndices whenever the cursor changes; bindView reads
		 * them without lookups.
		 */
		private int mTitleIdx;
		private int mDescIdx;
		private int mSizeIdx;
		private int mIdIdx;
		private int mCloudIdIdx;
		private int mThumbnailIdx;
		private int mDateIdx;
		private int mLockIdx;
		private int mFullPathIdx;

		/**
		 * Last filter run by runQueryOnBackgroundThread; a repeat of the same filter reuses the
		 * current cursor.
		 */
		private String mConstraint = null;

		private boolean mConstraintIsValid = false;

		private SimpleDateFormat mDateFormat;

		private boolean mbArrangeMode = false;

		private int mFileType;

		/**
		 * Hand-off between bindView and getView: bindView sets it when the row just bound needs a
		 * thumbnail, and getView records it under that row's position.
		 */
		private ThumbnailEntity thumbnailEntity;

		public void setCheckButtonListener(OnClickListener listener) {
			mCheckButtonListener = listener;
		}

		public void setChangeTitleField(boolean bDate) {
			mbArrangeMode = bDate;
		}

		/**
		 * The cursor may be null at creation, in which case the column indexes are filled later by
		 * changeCursor.
		 */
		FilesAdapter(CloudListOTG context, int layout, int memoryType, int fileType, Cursor cursor, String[] from,
				int[] to) {
			super(context, layout, cursor, from, to);
			mMemoryType = memoryType;
			mFileType = fileType;
			mActivity = context;
			// Created here on the main thread, so query results are delivered back on the main
			// thread.
			mQueryHandler = new QueryHandler(context.getContentResolver());

			mdefaultDocIcon = null;
			mdefaultXclIcon = null;
			mdefaultTxtIcon = null;
			mdefaultPdfIcon = null;
			mdefaultPptIcon = null;
			mdefaultIcon = null;

			// The apps list gets no default icon here; bindView decodes the app icon itself.
			if (mFileType == 0) {
				mdefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_music);
			} else if (mFileType == 2) {
				mdefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_video);
			} else if (mFileType == 1) {
				mdefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_photo);
			} else if (mFileType == 3) {
				mdefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_document);
				mdefaultDocIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.exticon_doc);
				mdefaultXclIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.exticon_xcl);
				mdefaultTxtIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.exticon_txt);
				mdefaultPdfIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.exticon_pdf);
				mdefaultPptIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.exticon_ppt);
			} else if (mFileType == 5) {
				mdefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.exticon_oth);
			}

			getColumnIndices(cursor);
			mDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

		}

		/**
		 * fullpath is looked up only for memory type 14, the only type whose rows use it in
		 * bindView.
		 */
		private void getColumnIndices(Cursor cursor) {
			if (cursor != null) {
				mIdIdx = cursor.getColumnIndexOrThrow("_id");
				mCloudIdIdx = cursor.getColumnIndexOrThrow("cloudId");
				mTitleIdx = cursor.getColumnIndexOrThrow("Title");
				mDescIdx = cursor.getColumnIndexOrThrow("Description");
				mSizeIdx = cursor.getColumnIndexOrThrow("TotalBytes");
				mThumbnailIdx = cursor.getColumnIndexOrThrow("thumbnail");
				mDateIdx = cursor.getColumnIndexOrThrow("last_modif");
				mLockIdx = cursor.getColumnIndexOrThrow("lock");
				if (mMemoryType == 14) {
					mFullPathIdx = cursor.getColumnIndexOrThrow("fullpath");
				}
			}
		}

		public void setActivity(CloudListOTG newactivity) {
			mActivity = newactivity;
		}

		public AsyncQueryHandler getQueryHandler() {
			return mQueryHandler;
		}

		/**
		 * Creates the row view and caches its child views in a ViewHolder. For memory type 8 the
		 * size panel is hidden and vh.size stays null, so bindView skips sizes.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View v = super.newView(context, cursor, parent);
			ViewHolder vh = new ViewHolder();
			vh.listitemback = v.findViewById(R.id.list_item_back);
			vh.title = (TextView) v.findViewById(R.id.list_title);
			if (mMemoryType == 8) { // facebook: no file size shown
				vh.size = null;
				View sizeView = v.findViewById(R.id.sizepanel);
				if (sizeView != null) {
					sizeView.setVisibility(View.GONE);
				}
			} else {
				vh.size = (TextView) v.findViewById(R.id.list_titlesize);
			}
			vh.icon = (ImageView) v.findViewById(R.id.thumbnail);

			vh.lock = (ImageView) v.findViewById(R.id.list_marklock);

			v.setTag(vh);
			return (v);
		}

		/**
		 * Fills a row: title, size, lock icon, checked background and icon. For thumbnail lists it
		 * uses the thumbnail file on disk when present, otherwise it prepares a download request
		 * and shows the default icon.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder vh = (ViewHolder) view.getTag();
			String title;
			// Date mode shows last_modif formatted as MM/dd/yyyy in place of the title.
			if (mbArrangeMode) {
				Date date = new Date(cursor.getLong(mDateIdx));
				title = mDateFormat.format(date);
			} else if (mMemoryType == 8) {
				title = cursor.getString(mDescIdx);
			} else {
				title = cursor.getString(mTitleIdx);
			}
			vh.title.setText(title);

			int lock = cursor.getInt(mLockIdx);

			Long id = cursor.getLong(mIdIdx);
			String cloudId = cursor.getString(mCloudIdIdx);
			vh.id = cloudId;
			String thumbnail = cursor.getString(mThumbnailIdx);
			String filePath = null;

			if (mMemoryType == 14) {
				filePath = cursor.getString(mFullPathIdx);
			}
			if (vh.size != null) {
				long size = cursor.getLong(mSizeIdx);
				String filesize = Formatter.formatFileSize(context, size);
				vh.size.setText(filesize);
			}

			if (lock == 1) {
				vh.lock.setImageResource(R.drawable.lock);
			} else {
				vh.lock.setImageResource(R.drawable.lock_dim);
			}

			// Checked rows get the highlighted background; 0 removes it.
			if (mCheckList[mFileType].contains(id)) {
				vh.listitemback.setBackgroundResource(R.drawable.background_check);
			} else {
				vh.listitemback.setBackgroundResource(0);
			}

			// A recycled row would otherwise show the previous row's picture until its own icon is
			// set.
			vh.icon.setImageBitmap(null); // remove old image which can recycled

			if (mFileType == 1 || mFileType == 0 || mFileType == 2) {
				thumbnailEntity = null;
				// The thumbnail file name is the cloud id plus ".jpg", the same name the download
				// request uses, so a finished download is found on the next bind.
				String thumbnailPath = Utils.getThumbnailPathForCloud(context, mMemoryType, cloudId + ".jpg");

				try {
					File thumbfile = new File(thumbnailPath);

					boolean bNeedDown = true;
					if (thumbfile.exists()) {
						Bitmap cloudIcon = null;
						cloudIcon = BitmapFactory.decodeFile(thumbnailPath);
						if (cloudIcon != null) {
							vh.icon.setImageBitmap(cloudIcon);
							bNeedDown = false;
						}
					}

					// A file that is missing or cannot be decoded triggers a request; memory type
					// 14 also passes the name, type and local path.
					if (bNeedDown) {
						thumbnailEntity = new ThumbnailEntity();
						thumbnailEntity.setIndex(id);
						thumbnailEntity.setFileName(cloudId + ".jpg");
						thumbnailEntity.setThumbnailUrl(thumbnail);
						thumbnailEntity.setMemoryType(mMemoryType);
						if (mMemoryType == 14) {
							thumbnailEntity.setRealFileName(title);
							thumbnailEntity.setFileType(mFileType);
							if (filePath != null) {
								thumbnailEntity.setFilePath(filePath);
							}
						}

						vh.icon.setImageBitmap(mdefaultIcon);
					}
				} catch (OutOfMemoryError e) {
					// If a large thumbnail exhausts memory, the default icon is used instead.
					Log.d(TAG, "OutOfMemoryError : bindView " + id);
					vh.icon.setImageBitmap(mdefaultIcon);
				}
			} else if (mFileType == 3) {
				// The extension code from Utils.acceptDocFileType picks the document icon; an
				// unknown code falls back to the generic document icon.
				int fileExtType = Utils.acceptDocFileType(title);
				if (fileExtType == 0) // TXT
				{
					vh.icon.setImageBitmap(mdefaultTxtIcon);
				} else if (fileExtType == 1) // DOC
				{
					vh.icon.setImageBitmap(mdefaultDocIcon);
				} else if (fileExtType == 2) {// XCL
					vh.icon.setImageBitmap(mdefaultXclIcon);
				}

				else if (fileExtType == 3) { // PPT
					vh.icon.setImageBitmap(mdefaultPptIcon);
				}

				else if (fileExtType == 4) { // PDF
					vh.icon.setImageBitmap(mdefaultPdfIcon);
				}

				else if (mdefaultIcon != null) {
					vh.icon.setImageBitmap(mdefaultIcon);
				}
			} else if (mFileType == 5) {
				// Other files always use one generic icon.
				if (mdefaultIcon != null) {
					vh.icon.setImageBitmap(mdefaultIcon);
				}
			} else if (mFileType == 4
					&& mMemoryType == 14) {
				// Apps get thumbnails only for memory type 14; until one is cached, the app icon
				// is decoded and shown.
				thumbnailEntity = null;
				String thumbnailPath = Utils.getThumbnailPathForCloud(context, mMemoryType, cloudId + ".jpg");

				try {
					File thumbfile = new File(thumbnailPath);

					boolean bNeedDown = true;
					if (thumbfile.exists()) {
						Bitmap cloudIcon = BitmapFactory.decodeFile(thumbnailPath);
						if (cloudIcon != null) {
							vh.icon.setImageBitmap(cloudIcon);
							bNeedDown = false;
						}
					}
					if (bNeedDown) {
						thumbnailEntity = new ThumbnailEntity();
						thumbnailEntity.setIndex(id);
						thumbnailEntity.setFileName(cloudId + ".jpg");
						thumbnailEntity.setThumbnailUrl(thumbnail);
						thumbnailEntity.setMemoryType(mMemoryType);
						if (mMemoryType == 14) {
							thumbnailEntity.setRealFileName(title);
							thumbnailEntity.setFileType(mFileType);
							if (filePath != null) {
								thumbnailEntity.setFilePath(filePath);
							}
						}

						vh.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
								R.drawable.exticon_app));
					}
				} catch (OutOfMemoryError e) {
					Log.d(TAG, "OutOfMemoryError : bindView " + id);
					vh.icon.setImageBitmap(mdefaultIcon);
				}
			}
		}

		/**
		 * super.getView calls bindView, so thumbnailEntity here belongs to this position; any
		 * pending request is recorded under the position for ThumbnailAsyncTask.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			if (v != null) {
				// Memory type 14 also records app rows; other types record music, photo and video
				// rows only.
				if (mMemoryType == 14) {
					if ((mFileType == 1
							|| mFileType == 0
							|| mFileType == 2 || mFileType == 4)
							&& thumbnailEntity != null) {
						synchronized (mCacheThumbnailRequest) {
							mCacheThumbnailRequest.put(position, thumbnailEntity);
						}
					}
				} else if ((mFileType == 1
						|| mFileType == 0
						|| mFileType == 2) && thumbnailEntity != null) {
					synchronized (mCacheThumbnailRequest) {
						mCacheThumbnailRequest.put(position, thumbnailEntity);
					}
				}
			}

			return v;
		}

		/**
		 * Stops thumbnail work, which would read the old cursor. The activity's mFilesCursor is
		 * updated before the adapter swaps, and CursorAdapter.changeCursor closes the previous
		 * cursor.
		 */
		@Override
		public void changeCursor(Cursor cursor) {
			if (mActivity != null) {
				mActivity.abortThumbnailWorker(mFileType);
			}

			// Passing the cursor already in use changes nothing.
			if (cursor != mActivity.mFilesCursor[mFileType]) {
				mActivity.mFilesCursor[mFileType] = cursor;
				getColumnIndices(cursor);
				super.changeCursor(cursor);
			}
		}

		/**
		 * Filter query run by the adapter's filter on a background thread; a new constraint runs a
		 * fresh synchronous query through getFilesCursor.
		 */
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			String s = constraint.toString();
			Cursor cursor;
			if (mConstraintIsValid && ((s == null && mConstraint == null) || (s != null && s.equals(mConstraint)))) {
				cursor = getCursor();
			} else {
				mActivity.abortThumbnailWorker(mFileType);
				cursor = mActivity.getFilesCursor(mFileType, null, s);
				mConstraint = s;
				mConstraintIsValid = true;
			}
			return cursor;
		}

		class QueryHandler extends AsyncQueryHandler {
			QueryHandler(ContentResolver res) {
				super(res);
			}

			@Override
			protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
				// Passes the finished query's cursor to the activity for this list.
				mActivity.init(mFileType, cursor);
			}
		}

		/**
		 * Views of one row cached in its tag so bindView does not look them up again.
		 */
		static class ViewHolder {

			ImageView icon;
			TextView title;
			TextView size;
			TextView desc;
			ImageView lock;
			String id;
			View listitemback;
		}
	}

	/**
	 * Layout choice for createWaitDialog: DELETE_DIALOG selects the single-bar layout, and any
	 * other value selects the two-bar layout.
	 */
	private enum PROGRESS_DIALOG_TYPE {
		PRIVATE_DIALOG, DELETE_DIALOG, MOVE_DIALOG, RENAME_DIALOG
	};

}
