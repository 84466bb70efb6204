/*
 * Shows the files that the cloud content provider holds for one storage source (mMemoryType) as
 * six swipeable lists, one per file type 0 to 5. Each list has a FilesAdapter whose cursor comes
 * from getFilesCursor; the adapter's QueryHandler runs the query asynchronously and hands the
 * result to init, which binds it, restores the scroll position and starts thumbnail fetching. Rows
 * that still lack a thumbnail are queued by FilesAdapter.getView in the shared
 * mCacheThumbnailRequest map. ThumbnailAsyncTask drains the visible entries into at most
 * MAX_THREAD BitmapDownloaderTasks, paced by scroll events and delayed mHandler messages. Menu
 * actions (download, open, upload, rename, delete, share) widen the clicked row to the whole
 * selection in mCheckList when that row is selected, and their worker threads reach the UI through
 * mHandler messages and posted runnables.
 */
package com.valtalix.mz.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.Background;
import com.valtalix.mz.FileManager;
import com.valtalix.mz.IconContextMenu;
import com.valtalix.mz.KitKatWarningDialog;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.ThumbnailEntity;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.facebook.FacebookManager;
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

/**
 * Nearly all state is held in arrays indexed by file type (0 to COUNTOFLIST - 1): a ListView, an
 * adapter, a cursor, a search string, a sort order and a selection list for each type. mFileType
 * says which of them is on screen, and most actions read mFilesCursor[mFileType] and
 * mCheckList[mFileType].
 */
public class CloudList extends Activity {
    private static final String TAG = CloudList.class.getSimpleName();

    /**
     * Rebuilt by showPopupMenu on each long press, so the set of menu items always matches the
     * current memory type, selection and storage state.
     */
    private IconContextMenu cm;
    /**
     * Assigned when message 91 opens a scan dialog and cleared by closeScanDialog. While it is
     * showing, doDelayStartGetThumbnail schedules no thumbnail work, and message 91 will not open
     * a second dialog.
     */
    private AbstractScanDialog mCloudScanDialog;
    /**
     * Set in onRetainNonConfigurationInstance. When true, onDestroy leaves the adapters and their
     * cursors open, because the next instance takes them over in onCreate.
     */
    private boolean mAdapterSent;

    /**
     * Message codes that mHandler handles on the UI thread. Worker threads send these instead of
     * touching views or dialogs themselves.
     */
    private final static int MSG_SHOW_WAIT = 1;
    private final static int MSG_HIDE_WAIT = 2;
    private final static int MSG_WAIT_UPDATE = 3;
    private final static int MSG_RESCAN = 4;
    private final static int MSG_START_THUMBNAIL_IDLING = 6;
    private final static int MSG_START_THUMBNAIL_AUDIO = 10;
    private final static int MSG_START_THUMBNAIL_VIDEO = 11;
    private final static int MSG_START_THUMBNAIL_IMAGE = 12;
    private final static int MSG_START_THUMBNAIL_TEXT = 13;
    private final static int MSG_START_THUMBNAIL_APP = 14;
    private final static int MSG_START_THUMBNAIL_OTHER = 15;
    public final static int MSG_SET_PROGRESS_COUNT = 16;
    private final static int MSG_ERROR_RENAME_D = 17;
    private final static int MSG_ERROR_RENAME_S = 18;

    /**
     * Number of per-type lists. Every per-type array in this class is indexed 0 to COUNTOFLIST -
     * 1.
     */
    private final static int COUNTOFLIST = 6;

    /**
     * True while deleteThread runs. updateCloudValues does not start a scan check while it is set,
     * so a scan cannot begin in the middle of a delete.
     */
    private boolean mbExistThread = false;
    /**
     * Cooperative cancel flag for the rename, delete and upload workers. The progress-dialog
     * cancel listeners set it, the loops test it before each file, and each worker clears it
     * before it starts.
     */
    private boolean mbCancelThread = false;
    /**
     * Static so that it outlives the activity instance. onDestroy saves the first visible row
     * index here and the pixel top of that row in mLastListPosFine. init restores both once and
     * then sets the row index back to -1, so later queries do not jump the list back.
     */
    private static int[] mLastListPosCourse = { -1, -1, -1, -1, -1, -1 };
    private static int[] mLastListPosFine = { -1, -1, -1, -1, -1, -1 };

    /**
     * Cap on outstanding BitmapDownloaderTasks, counted in mCountSubTread. When the count reaches
     * it, ThumbnailAsyncTask stops launching downloads and leaves the remaining queued requests
     * for a later pass.
     */
    private static final int MAX_THREAD = 11;

    /**
     * Row position remembered for mKitKatWarningContinueListener, because the warning dialog's
     * callback receives no position.
     */
    private int positionOfListItem;

    /**
     * Analytics session. The counters and flags below build up while the user browses;
     * tagLocalyticsEvent reports them as one "Files Browsed" event and then resets them.
     */
    private LocalyticsSession localyticsSession;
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
    /**
     * File type whose cursor count tagLocalyticsEvent reports as files available. The switch
     * listeners update it only after they report, so each report describes the type being left.
     */
    private int localytics_fileType_int = 1;
    private long localytics_startTime = System.currentTimeMillis();

    private ImageView mChangeMemory;
    private ProgressBar mProgressBar;

    /**
     * Source id taken from the intent or saved state. It selects the cloud manager, filters
     * provider rows through the category column and decides which file-type pages are kept; types
     * 5 and 8 remove some pages, which shifts workspace indexes by one.
     */
    private int mMemoryType = 1;
    // 0: Music
    // 1: Picture
    // 2: Video
    // 3: Document
    private int mFileType = 0;
    private ImageView mLogImage = null;
    private ImageButton mBtnAudio;
    private ImageButton mBtnImage;
    private ImageButton mBtnVideo;
    private ImageButton mBtnText;
    private ImageButton mBtnApp;
    private ImageButton mBtnOther;
    /**
     * Current cursor for each type. It is public because FilesAdapter.changeCursor writes it
     * directly. Every row action checks it for null and moves it to the clicked position before
     * reading columns.
     */
    public Cursor[] mFilesCursor = new Cursor[6];

    /**
     * Sort code for each type, read by getFilesCursor: 0 title ascending, 1 title descending, 3
     * lock then title, 4 size ascending, 5 size descending, 6 date ascending, 7 date descending,
     * and 8 or 9 for lock or MIME type ordering of apps and documents. With these start values,
     * pictures and videos open newest first.
     */
    private int[] mSortOrder = new int[] { 0, 7, 7, 0, 0, 0, 0 };
    private ListView[] mlv = new ListView[6];
    private FilesAdapter[] mAdapter = new FilesAdapter[6];
    /**
     * Sort-header widgets for each type, filled by setSortListener and updated by updateSortUI.
     * Any entry may be null when a header layout lacks that view, so every use checks for null.
     */
    private TextView[] mSortTitle = new TextView[7];
    private ImageView[] mSortTitleIcon = new ImageView[7];
    private ImageView[] mSortSizeIcon = new ImageView[7];

    /**
     * When true, a tap toggles a row's selection instead of opening it, and a long press adds the
     * row to the selection before the menu opens.
     */
    private boolean mbMultiSelectMode = false;
    /**
     * Per type: when true, rows show and sort by modification date instead of title. Menu item 3
     * toggles it through changeTitleField, which also resets the sort order.
     */
    private boolean[] mbArrangeMode = new boolean[] { false, false, false, false, false, false };
    private CheckBox[] mCheckAll = new CheckBox[COUNTOFLIST];
    /**
     * Selected row _id values for each type. The field is static so that the static FilesAdapter
     * can read it in bindView. The instance initializer below gives each new CloudList empty
     * lists, so a selection is not carried into a new instance.
     */
    private static ArrayList<Long>[] mCheckList = new ArrayList[COUNTOFLIST];
    {
        for (int i = 0; i < mCheckList.length; i++) {
            mCheckList[i] = new ArrayList<Long>();
        }
    }

    /**
     * Maps a list position to the thumbnail request that getView built for the row at that
     * position. ThumbnailAsyncTask consumes and clears it. Its monitor also guards mCountSubTread.
     */
    private static HashMap<Integer, ThumbnailEntity> mCacheThumbnailRequest = new HashMap<Integer, ThumbnailEntity>();
    /**
     * Chosen by CloudManagerFactory from mMemoryType in onCreate. It serves the scan,
     * authentication, thumbnail and delete calls.
     */
    private ICloudManager mCloudManager;

    /**
     * Written by checkAllThread on its worker and read by the runnable it posts. The selection is
     * replaced only when the whole query was read.
     */
    boolean bCheckAllComplete;
    private Workspace mWorkspace;
    /**
     * Search panel and current filter for each type. A null filter adds no search clause to the
     * query.
     */
    private View[] mSearchView = new View[6];
    private String[] mSearchString = new String[6];
    private View mHelpView;

    private ImageView mMenuOpen;

    private FileManager mFileManager;

    private MmmSettingsManager mManager = null;
    /**
     * Shared by the rename and delete confirmation dialogs. The rename worker still reads the
     * typed name from this dialog after it has been dismissed.
     */
    private Dialog mAlerDialog = null;
    private CheckBox mShowCheck = null;
    private TextView mMessage2;
    /**
     * The two createWaitDialog overloads fill different widgets. The three-argument one sets
     * mProgressBar and mMessage, which updateWaitProgress uses. The enum overload sets mProgress2
     * and mMessage2, and also mProgress and mMessage for every type except DELETE_DIALOG.
     */
    private ProgressBar mProgress;
    private Dialog mProgressDialog;
    private TextView mMessage;
    private ProgressDialog mDownloadingDialog;
    private CloudServiceMoveDialog mCloudServiceMoveDialog;
    /**
     * Scan state code taken from the intent or saved state, refreshed by closeScanDialog and set
     * to 1 when message 91 opens the scan dialog. updateCloudValues does nothing while it is 1, 2
     * or -2.
     */
    private int mScanStatusCode = 0;
    private KitKatWarningDialog mKitKatWarningDialog;

    /**
     * Called by the workspace listener, whose file type is already shifted for memory types 5 and
     * 8. It cancels thumbnail work for the type being left before switching, then schedules
     * thumbnails for the new type with no delay.
     */
    protected void onChanageWorkspace(int fileType) {
        if (mWorkspace != null) {
            abortThumbnailWorker(mFileType);
            changeFileType(fileType);
            doDelayStartGetThumbnail(fileType, 0);
        }
    }

    /**
     * Reached through message 94. Unless the activity is finishing, it reads the scan status back
     * from the cloud manager and drops the dialog reference, so that a later message 91 can open a
     * new scan dialog.
     */
    protected void closeScanDialog() {
        if (!isFinishing()) {
            mScanStatusCode = mCloudManager.getScanStatus(this);
            if (mCloudScanDialog != null) {
                mCloudScanDialog = null;
            }
        }
        // arg1 -1 makes MSG_RESCAN re-query every list after 200 ms.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_RESCAN, -1, 0), 200);
    }

    /**
     * Detaches every list while the scan dialog shows. connectAdapter, called from that dialog's
     * dismiss listener, attaches them again.
     */
    protected void disconnectAdapter() {
        for (int i = 0; i < COUNTOFLIST; i++) {
            mlv[i].setAdapter(null);
        }
    }

    /**
     * Reattaches each adapter. A cursor it still holds is rebound through init; otherwise a fresh
     * asynchronous query is started, whose result reaches init through the adapter's QueryHandler.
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
     * Reports a share event, then builds the list of files to share: the whole selection when the
     * clicked row is part of it, otherwise just that row. A row with lock 1 (private) has ".mmm"
     * appended to its path. If renewAuthenticate returns 1 the share dialog opens at once;
     * otherwise the login flow receives the list.
     */
    public void shareOnFacebook(int position) {
        // An empty selection means a single-row share, so it counts as 1. With 7 rows selected,
        // createRangeString reports "006 to 010".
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

        }

        Map<String, String> values = new HashMap<String, String>();
        values.put("# of Files", createRangeString(noOfFiles));
        values.put("File Location", getMemType());
        values.put("File Type", l_fileType);
        values.put("Share Method", "Facebook");
        localyticsSession.tagEvent("Files Shared", values);

        // The analytics event is already sent, so a null cursor or an out-of-range position shares
        // nothing but still counts as a share.
        if (mFilesCursor.length > mFileType && mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {
            long clickedId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
            String clickedItemPath = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
                    .getColumnIndexOrThrow("fullpath"));
            int clickedItemPathLock = mFilesCursor[mFileType].getInt(mFilesCursor[mFileType]
                    .getColumnIndexOrThrow("lock"));
            Context context = mlv[mFileType].getContext();

            List<MetadataEntity> uploadList = new ArrayList<MetadataEntity>();
            if (mCheckList[mFileType].contains(clickedId)) {
                Iterator<Long> iter = mCheckList[mFileType].iterator();
                while (iter.hasNext()) {
                    long id = iter.next();

                    // Selected rows can lie anywhere in the list, so each one is looked up again
                    // by its _id instead of by moving the list cursor.
                    Uri newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI_CLOUD, id);
                    String[] projection = {
                            "fullpath", "lock"
                    };
                    Cursor c = getContentResolver().query(newUri, projection, null, null, null);

                    String fullPath = null;
                    int lock = 0;
                    if (null != c) {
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

            FacebookManager cloudManager = FacebookManager.getInstance();

            // With renewAuthenticate(context, false) returning 1, the share dialog opens directly;
            // any other result sends the same upload list through shareLogin first.
            if (1 == cloudManager.renewAuthenticate(context, false)) {
                cloudManager.shareDialog(context, mFileType, uploadList, false);
            } else {
                cloudManager.shareLogin(this, context, uploadList);
            }
        }
    }

    /**
     * Checks size before an upload. On Wi-Fi no check is made. Otherwise it counts the chosen
     * files larger than 20 MiB (the whole selection when the clicked row is in it), and if any
     * exist it shows a warning whose continue button restarts the upload from
     * mLastClickedPosition, saved here for that purpose.
     */
    public void checkOverSizeForUpload(int position) {
        if (mFilesCursor.length > mFileType && mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {
            mLastClickedPosition = position;

            long clickedId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));

            boolean wifioverSize = false;
            // 20971520 = 20 × 1024 × 1024 bytes.
            long overSize = 20971520L; // 20M
            String message = "";
            if (mCheckList[mFileType].contains(clickedId)) {
                // multiMode
                if (!Utils.isWIFIConnected(this)) {
                    // Any file over the limit makes the count positive. The boolean passed in is
                    // still false here, so it only carries that value into the call.
                    wifioverSize = 0 < Utils.getCountOverSize(this, overSize, mCheckList[mFileType], wifioverSize);
                    if (wifioverSize) {
                        message = getString(R.string.warning_msg_size_upload);
                        Utils.launchWarningDialog(this, message, mWarningCountinueUploadListener);
                        return;
                    }
                }
            } else {
                if (!Utils.isWIFIConnected(this)) {
                    wifioverSize = 0 < Utils.getCountOverSize(this, overSize, clickedId, wifioverSize);
                    if (wifioverSize) {
                        message = getString(R.string.warning_msg_size_upload);
                        Utils.launchWarningDialog(this, message, mWarningCountinueUploadListener);
                        return;
                    }
                }
            }
            uploadClickedThread(position);
        }
    }

    /**
     * Replaces any current wait dialog. DELETE_DIALOG uses a layout with one bar, which is
     * indeterminate when max is 0. The other types use a layout with two bars, the first fixed at
     * 1000 steps and the second sized to max. A cancel listener makes the dialog cancelable;
     * without one, cancelability is left as the Dialog default.
     */
    private void createWaitDialog(PROGRESS_DIALOG_TYPE type, String title, int max,
            DialogInterface.OnCancelListener cancelListener) {
        if (null != mProgressDialog) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
        mProgressDialog = new Dialog(this);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

        if (null != cancelListener) {
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(cancelListener);
        }
    }

    /**
     * Shows an indeterminate "calculating" dialog whose cancel sets mbCancelThread, then builds
     * the upload list on a worker, because a selection needs one provider query per row. The wait
     * dialog is hidden when the worker ends, whether it finished or was cancelled.
     */
    private void uploadClickedThread(final int position) {
        mbCancelThread = false;
        createWaitDialog(PROGRESS_DIALOG_TYPE.DELETE_DIALOG, getResources().getString(R.string.calculating), 0, mCancelThreadListener);
        mHandler.sendEmptyMessage(MSG_SHOW_WAIT);
        Thread worker = new Thread("uploadClicked worker") {
            public void run() {
                uploadClicked(position);
                mHandler.sendEmptyMessage(MSG_HIDE_WAIT);
            };
        };
        worker.start();
    }

    /**
     * Runs on the upload worker. It reads the clicked row like shareOnFacebook, but stops
     * collecting once mbCancelThread is set. A cancelled run shows no dialog, so a partial list is
     * never offered for upload.
     */
    private void uploadClicked(final int position) {
        if (mFilesCursor.length > mFileType && mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {
            long clickedId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));

            String clickedItemPath = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
                    .getColumnIndexOrThrow("fullpath"));
            int clickedItemPathLock = mFilesCursor[mFileType].getInt(mFilesCursor[mFileType]
                    .getColumnIndexOrThrow("lock"));

            final List<MetadataEntity> uploadList = new ArrayList<MetadataEntity>();
            if (mCheckList[mFileType].contains(clickedId)) {
                Iterator<Long> iter = mCheckList[mFileType].iterator();
                while (iter.hasNext() && !mbCancelThread) {
                    long id = iter.next();

                    Uri newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI_CLOUD, id);
                    String[] projection = {
                            "fullpath", "lock"
                    };
                    Cursor c = getContentResolver().query(newUri, projection, null, null, null);

                    String fullPath = null;
                    int lock = 0;
                    if (null != c) {
                        if (c.moveToFirst()) {
                            fullPath = c.getString(0);
                            lock = c.getInt(1);
                        }
                        c.close();
                    }
                    if (lock == 1) {
                        // private
                        fullPath += ".mmm";
                    }

                    MetadataEntity localEntity = new MetadataEntity(fullPath);
                    localEntity.setFileType(mFileType);
                    uploadList.add(localEntity);
                }
            } else {
                if (clickedItemPathLock == 1) {
                    // private
                    clickedItemPath += ".mmm";
                }
                MetadataEntity localEntity = new MetadataEntity(clickedItemPath);
                localEntity.setFileType(mFileType);
                uploadList.add(localEntity);
            }

            // Dialogs have to be created and shown on the UI thread, so the finished list is
            // posted to mHandler instead of being shown from the worker.
            if (!mbCancelThread) {
                mHandler.post(new Runnable() {
                    public void run() {
                        CloudAddedServicesDialog dialog = new CloudAddedServicesDialog(CloudList.this,
                                4, mFileType, uploadList, 14,
                                getMemType());
                        dialog.setOwnerActivity(CloudList.this);
                        dialog.show();

                    }
                });
            }
        }
    }

    /**
     * Runs on the rename worker. It counts and reports the rename, holds a screen-dim wake lock
     * while it works, and renames either every selected row or the single clicked row through
     * FileManager.renameFile. A status of -1 or -2 produces an error toast, 0 produces message
     * 1052, and 1 calls postRenameUpdate. Progress is sent as MSG_SET_PROGRESS_COUNT with (done,
     * total).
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

        }

        Map<String, String> values = new HashMap<String, String>();
        values.put("File Location", getMemType());
        values.put("File Type", l_fileType);
        localyticsSession.tagEvent("Files Renamed", values);

        mbCancelThread = false;

        // The wake lock is taken only when the power service is available, and released after the
        // loop, so the device does not sleep during a long multi-file rename.
        PowerManager.WakeLock mWakeLock = null;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            mWakeLock = pm.newWakeLock(android.os.PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
        FileManager fileMgr = new FileManager(this);
        if (mCheckList[mFileType].contains(rowId)) {
            int total = mCheckList[mFileType].size();
            // The cancel flag is tested before each file, so a cancel takes effect between
            // renames, never in the middle of one.
            for (int i = 0; i < total && !mbCancelThread; i++) {
                Message.obtain(mHandler, MSG_SET_PROGRESS_COUNT, i, total, null).sendToTarget();
                Long id = mCheckList[mFileType].get(i);
                int status = fileMgr.renameFile(id, newName, true);

                if (status == 1) {
                    postRenameUpdate();
                }

                if (status == -1) {
                    Message.obtain(mHandler, MSG_ERROR_RENAME_D, 0, 0, null).sendToTarget();
                } else if (status == -2) {
                    Message.obtain(mHandler, MSG_ERROR_RENAME_S, 0, 0, null).sendToTarget();
                } else {
                    if (status != 0) {
                        fileMgr.deleteFlush();
                    } else {
                        Message.obtain(mHandler, 1052, 0, 0, null).sendToTarget();
                    }
                }
            }
            fileMgr.deleteFlush();
            if (!mbCancelThread) {
                Message.obtain(mHandler, MSG_SET_PROGRESS_COUNT, total, total, null).sendToTarget();
            }
        } else {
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
                if (status != 0) {
                    fileMgr.deleteFlush();
                } else {
                    Message.obtain(mHandler, 1052, 0, 0, null).sendToTarget();
                }
            }
            Message.obtain(mHandler, MSG_SET_PROGRESS_COUNT, 1, 1, null).sendToTarget();
        }

        // A cancelled run hides the wait dialog at once. A finished run waits 300 ms, so the final
        // progress stays visible briefly.
        if (mbCancelThread) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_WAIT, 0);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_WAIT, 300);
        }

        if (mWakeLock != null) {
            mWakeLock.release();
        }

        // Posted to the UI thread: the selection is cleared, because renamed rows may no longer
        // match it, and thumbnail work restarts, since renameFile was preceded by
        // abortThumbnailWorker.
        mHandler.post(new Runnable() {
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
     * Reads the clicked row and opens the rename dialog. OK dismisses it, cancels thumbnail work
     * and starts a worker that reads the typed name out of the dismissed dialog's EditText before
     * calling renameThread. Cancel or Back only dismisses it. A null cursor or an invalid position
     * opens nothing.
     */
    public void renameFile(int position) {
        if (mFilesCursor.length > mFileType && mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {
            final long rowId = mFilesCursor[mFileType]
                    .getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
            final String fullPath = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
                    .getColumnIndexOrThrow("fullpath"));
            final int lock = mFilesCursor[mFileType].getInt(mFilesCursor[mFileType].getColumnIndexOrThrow("lock"));
            mAlerDialog = new Dialog(this);
            mAlerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mAlerDialog.setContentView(R.layout.rename);
            mAlerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (mAlerDialog != null) {
                        mAlerDialog.dismiss();
                    }
                }
            });
            TextView okButton = (TextView) mAlerDialog.findViewById(R.id.ok_btn);
            okButton.setText(R.string.rename);
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mAlerDialog.dismiss();

                    abortThumbnailWorker(mFileType);
                    Thread mWorkerThread = new Thread("renameFile Worker") {
                        public void run() {
                            EditText renameEditText = (EditText) mAlerDialog.findViewById(R.id.rename_id);
                            String renameString = renameEditText.getText().toString();
                            renameThread(rowId, fullPath, lock, renameString);
                        };
                    };
                    mWorkerThread.start();
                }
            });
            TextView cancelButton = (TextView) mAlerDialog.findViewById(R.id.cancel_btn);
            cancelButton.setText(R.string.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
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
     * Attached to the delete progress dialog. Cancelling it makes deleteThread stop after the file
     * it is working on.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            mbCancelThread = true;
        }
    };

    /**
     * Looks up the help layout on each call and keeps it in mHelpView, which isHelpOpen then uses
     * to decide whether Back closes help instead of the screen.
     */
    protected void helpView(boolean bView) {
        mHelpView = findViewById(R.id.helpLayout);
        if (mHelpView != null) {
            if (bView) {
                mHelpView.setVisibility(View.VISIBLE);
            } else {
                mHelpView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the background logo for the current type and disables that type's button, so the type
     * already shown cannot be chosen again. A value outside 0 to 5 leaves the UI as it was.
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
     * Clears only the current type's selection; the other types keep theirs. The check-all box is
     * unticked only when one exists for this type.
     */
    protected void clearCheckAll() {
        mCheckList[mFileType].clear();
        if (mCheckAll[mFileType] != null)
            mCheckAll[mFileType].setChecked(false);
    }

    /**
     * For memory types 5 and 8, a request for type 0 or 3 does not change mFileType. The UI and
     * sort header are then refreshed for mFileType, and thumbnail work starts for the requested
     * type. Example: with memory type 5, changeFileType(3) leaves mFileType at 1.
     */
    protected void changeFileType(Integer fileType) {
        if (mMemoryType == 5 || mMemoryType == 8) {
            if (fileType != 3 && fileType != 0) {
                mFileType = fileType;
            }
        } else {
            mFileType = fileType;
        }
        updateUI();
        updateSortUI(mFileType);
        startThumbnailWorker(fileType);
        return;
    }

    /**
     * Receives a query result from QueryHandler.onQueryComplete, or a cursor the adapter already
     * held. changeCursor updates mFilesCursor. If that still leaves it null, the context menu is
     * closed, since its position refers to rows that are gone, and the type is queried again after
     * one second. Otherwise the saved scroll position is restored once and thumbnail work starts.
     * With no adapter the cursor is ignored.
     */
    public void init(int fileType, Cursor c) {
        if (mAdapter[fileType] != null) {
            mAdapter[fileType].changeCursor(c);
            if (mFilesCursor[fileType] == null) {
                closeContextMenu();
                Message msg = Message.obtain();
                msg.what = MSG_RESCAN;
                msg.arg1 = fileType;
                mHandler.sendMessageDelayed(msg, 1000);
            } else {
                // The row index and pixel offset were saved by onDestroy. Example: row 12 with its
                // top at -30 px is restored to that row, scrolled 30 px up.
                if (mLastListPosCourse[fileType] >= 0) {
                    mlv[fileType].setSelectionFromTop(mLastListPosCourse[fileType], mLastListPosFine[fileType]);
                    mLastListPosCourse[fileType] = -1;
                }
                startThumbnailWorker(fileType);
            }
        }
    }

    /**
     * Builds and runs the query for one type. With a date sort (6 or 7) the filter is read as a
     * MM/dd/yyyy day; otherwise it is split on spaces and each word must match the title (the
     * description for memory type 8). With a handler the query runs asynchronously, null is
     * returned and the result arrives in init. With a null handler the cursor is returned, and the
     * caller must close it.
     */
    public Cursor getFilesCursor(int fileType, AsyncQueryHandler async, String filter) {
        StringBuilder where = new StringBuilder();
        String[] keywords = null;
        if (mSortOrder[fileType] == 6 || mSortOrder[fileType] == 7) {
            if (filter != null && filter.trim().length() > 0) {
                long inputDate = 0;
                long inputDateNext = 0;
                // The date is parsed in the device's default time zone. A filter such as
                // "3/5/2014" gives the local midnight at the start of that day.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                try {
                    inputDate = sdf.parse(filter).getTime();
                } catch (ParseException e) {
                    Log.d(TAG, "ParseException " + e.toString());
                }
                // A parse failure leaves both bounds at 0, so the range clause below matches no
                // row and the search returns an empty list.
                if (inputDate > 0) {
                    // start of the following day
                    inputDateNext = inputDate + 86400000L;
                }
                where.append("( ").append("last_modif").append(" >= ").append(inputDate).append(" AND ")
                        .append("last_modif").append(" < ").append(inputDateNext).append(" ) ");
            }
        } else {
            // Example: the filter "red car" gives "Title LIKE ? AND Title LIKE ?" with the
            // arguments "%red%" and "%car%". An empty filter splits into one empty word, so it
            // becomes "%%" and matches every non-null title.
            if (filter != null) {
                String[] searchWords = filter.split(" ");
                keywords = new String[searchWords.length];
                int i;
                for (i = 0; i < searchWords.length; i++) {
                    keywords[i] = '%' + searchWords[i] + '%';
                }
                for (i = 0; i < searchWords.length; i++) {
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
        }

        // The category and MMMFileType conditions are always appended, so every query is limited
        // to the current source and this one type, whether or not a search clause is present.
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append("category = " + mMemoryType);
        where.append(" AND ");
        where.append("MMMFileType = " + fileType);

        String whereclause = where.toString();
        String[] cols = new String[] {
                "_id", "Title", "cloudId", "fullpath",
                "MimeType", "Description", "TotalBytes", "lock",
                "thumbnail", "last_modif"
        };

        // Title ascending is the default, used for sort code 0 and any unknown code. Codes 8 and 9
        // change the order only for apps (4) and documents (3); for other types they keep the
        // default.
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
            if (fileType == 4) { // app
                order = "lock ASC , UPPER(Title)";
            } else if (fileType == 3) { // document
                order = "MimeType ASC , UPPER(Title)";
            }
        } else if (mSortOrder[fileType] == 9) {
            if (fileType == 4) { // app
                order = "lock DESC , UPPER(Title)";
            } else if (fileType == 3) { // document
                order = "MimeType DESC , UPPER(Title)";
            }
        } else if (mSortOrder[fileType] == 6) {
            order = "last_modif ASC ";
        } else if (mSortOrder[fileType] == 7) {
            order = "last_modif DESC ";
        }

        Cursor ret = null;
        if (async != null) {
            // Token 0 with no cookie: onDestroy cancels pending queries by this same token.
            async.startQuery(0, null, ProviderConstants.CONTENT_URI_CLOUD, cols, whereclause, keywords, order);
        } else {
            ret = getContentResolver().query(ProviderConstants.CONTENT_URI_CLOUD, cols, whereclause, keywords, order);
        }
        return ret;
    }

    /**
     * Attached to the upload "calculating" dialog. Cancelling it makes uploadClicked stop and
     * discard the list it was building.
     */
    private DialogInterface.OnCancelListener mCancelThreadListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            mbCancelThread = true;
        }
    };

    /**
     * Dispatches the chosen menu item. info is the Integer position that showPopupMenu stored with
     * cm.setInfo. Each branch records analytics first. The download items pass fileWhere 2 (copy
     * to internal), 0 (memory card) or 1 (OTG drive) on to DownToSdcardAsyncTask. On KitKat and
     * later the memory-card item first shows a warning whose continue button resumes with
     * positionOfListItem.
     */
    private IconContextMenu.IconContextItemSelectedListener iconContextItemSelectedListener = new IconContextMenu.IconContextItemSelectedListener() {
        public void onIconContextItemSelected(MenuItem item, Object info) {
            int menuid = item.getItemId();
            int position = (Integer) info;
            if (menuid == R.id.menu_cloud_delete) {
                localyticsSession.open();
                localyticsSession.tagScreen("Delete File In Cloud");
                localyticsSession.upload();

                deleteFile(position);
            } else if (menuid == R.id.menu_copytointernal) {
                localytics_noOfFilesTransferred++;
                localyticsSession.open();
                localyticsSession.tagScreen("Download To Internal Memory");
                localyticsSession.upload();

                checkOverSizeForDownload(position, true, 2);
            } else if (menuid == R.id.menu_cloud_down_sd) {

                localytics_noOfFilesTransferred++;
                localyticsSession.open();
                localyticsSession.tagScreen("Download To Memory Card");
                localyticsSession.upload();

                positionOfListItem = position;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    showKitKatWarningDialog("", "", mKitKatWarningContinueListener, mKitKatWarningCancelListener, null);
                } else {
                    checkOverSizeForDownload(position, true, 0);
                }
            } else if (menuid == R.id.menu_cloud_down_otg) {

                localytics_noOfFilesTransferred++;
                localyticsSession.open();
                localyticsSession.tagScreen("Download To Dual Drive");
                localyticsSession.upload();

                checkOverSizeForDownload(position, true, 1);
            } else if (menuid == R.id.menu_rename) {
                localyticsSession.open();
                localyticsSession.tagScreen("Rename File In Cloud");
                localyticsSession.upload();

                renameFile(position);

            } else if (menuid == R.id.menu_uploadto) {
                localytics_noOfFilesTransferred++;
                checkOverSizeForUpload(position);
            } else if (menuid == R.id.menu_sharefacebook) {
                localyticsSession.open();
                localyticsSession.tagScreen("Share On Facebook");
                localyticsSession.upload();

                shareOnFacebook(position);
            }
        }
    };

    /**
     * Resumes the memory-card download that was held back for the KitKat warning, using the
     * position saved when the menu item was chosen.
     */
    protected View.OnClickListener mKitKatWarningContinueListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            checkOverSizeForDownload(positionOfListItem, true, 0);
        }
    };

    protected View.OnClickListener mKitKatWarningCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // no op
        }
    };

    /**
     * Opens the storage warning dialog with an OK button, unless the activity is finishing, in
     * which case no dialog is shown and the download never starts.
     */
    private void showKitKatWarningDialog(String strTitle, String strMessage, View.OnClickListener yesListener,
            View.OnClickListener cancelListener, View.OnClickListener dontshowListener) {
        if (!isFinishing()) {

            String strYesButton = getString(R.string.ok);
            mKitKatWarningDialog = new KitKatWarningDialog(this, strTitle, strMessage, strYesButton, yesListener, null,
                    cancelListener, null, dontshowListener, false);

            mKitKatWarningDialog.show();
        }
    }

    /**
     * Handles the file-type buttons, whose tags were set to 0 to 5 in onCreate. The session is
     * reported before localytics_fileType_int changes, so the event describes the type being left.
     * For memory types 5 and 8 the workspace screen is the type minus one: the picture button (tag
     * 1) snaps to screen 0.
     */
    private View.OnClickListener mChangeMemoryTypeListener = new View.OnClickListener() {
        public void onClick(View v) {

            Integer fileType = (Integer) v.getTag();
            Log.e("dev_user", "mchangeFileTypeListener index = " + fileType);
            String l_endMethod = "NA";
            Log.i("dev_user", "mchangeFileTypeListener index = " + fileType);
            localyticsSession.open();
            switch (fileType) {
            case 0:
                localyticsSession.tagScreen("Memory Source - Music");
                l_endMethod = "Switched To Music";
                break;

            case 1:
                localyticsSession.tagScreen("Memory Source - Photos");
                l_endMethod = "Switched To Photos";
                break;
            case 2:
                localyticsSession.tagScreen("Memory Source - Videos");
                l_endMethod = "Switched To Videos";

                break;

            case 3:
                localyticsSession.tagScreen("Memory Source - Documents");
                l_endMethod = "Switched To Documents";

                break;
            case 4:
                localyticsSession.tagScreen("Memory Source - Apps");
                l_endMethod = "Switched To Apps";

                break;
            case 5:
                localyticsSession.tagScreen("Memory Source - Files");
                l_endMethod = "Switched To Other Files";

                break;

            }
            localyticsSession.upload();

            tagLocalyticsEvent(l_endMethod);
            localytics_fileType_int = fileType;

            if (mMemoryType == 5 || mMemoryType == 8)
                mWorkspace.snapToScreen(fileType - 1);
            else
                mWorkspace.snapToScreen(fileType);

            changeFileType(fileType);
        }
    };

    private View.OnClickListener mOpenMenuListener = new View.OnClickListener() {
        public void onClick(View v) {
            openOptionsMenu();
        }
    };

    private View.OnClickListener mOpenHelpListener = new View.OnClickListener() {
        public void onClick(View v) {
            helpView(true);
        }
    };
    private View.OnClickListener mCloseHelpListener = new View.OnClickListener() {
        public void onClick(View v) {
            helpView(false);
        }
    };

    /**
     * Scans the rows now on screen and starts a BitmapDownloaderTask for each queued request
     * there, removing the entries it launched. Afterwards the whole map is cleared, so requests
     * for off-screen rows are dropped; getView queues them again when those rows are bound. For
     * cloud type 14 apps (type 4) are also handled; otherwise only types 0, 1 and 2.
     */
    private class ThumbnailAsyncTask extends AsyncTask<Integer, Integer, Void> {

        int fileType = -1;

        public ThumbnailAsyncTask(int fileType) {
            this.fileType = fileType;
        }

        @Override
        protected Void doInBackground(Integer... params) {

            if (mCloudManager.getCloudType() != 14) {
                if (fileType == 1 || fileType == 0 || fileType == 2) {
                    int first = mlv[fileType].getFirstVisiblePosition();
                    int last = mlv[fileType].getLastVisiblePosition();

                    // The last visible position is -1 when no rows are laid out, and then there is
                    // nothing to fetch.
                    if (last >= 0) {
                        synchronized (mCacheThumbnailRequest) {
                            for (int i = first; i <= last && !isCancelled(); i++) {
                                final ThumbnailEntity thumbnailEntity = mCacheThumbnailRequest.get(i);
                                if (thumbnailEntity != null) {

                                    // Returning here skips the clear below, so requests not yet
                                    // launched stay queued for the next pass, which
                                    // BitmapDownloaderTask triggers when the count drops.
                                    if (mCountSubTread >= MAX_THREAD) {
                                        return null;
                                    }

                                    BitmapDownloaderTask task = new BitmapDownloaderTask(fileType);
                                    task.execute(thumbnailEntity);
                                    mCountSubTread++;

                                    mCacheThumbnailRequest.remove(i);
                                }
                            }

                            mCacheThumbnailRequest.clear();
                        }
                    }
                }
            } else {
                if (fileType == 1 || fileType == 0 || fileType == 2 || fileType == 4) {
                    int first = mlv[fileType].getFirstVisiblePosition();
                    int last = mlv[fileType].getLastVisiblePosition();

                    if (last >= 0) {
                        synchronized (mCacheThumbnailRequest) {
                            for (int i = first; i <= last && !isCancelled(); i++) {
                                final ThumbnailEntity thumbnailEntity = mCacheThumbnailRequest.get(i);
                                if (thumbnailEntity != null) {

                                    if (mCountSubTread >= MAX_THREAD) {
                                        return null;
                                    }

                                    BitmapDownloaderTask task = new BitmapDownloaderTask(fileType);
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
         * A cancelled task does not reach onPostExecute, so this refresh happens only after a full
         * pass. It rebinds the rows, and getView queues requests again for rows still lacking a
         * thumbnail.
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
     * Downloads one thumbnail through cacheThumbnail into the file that bindView checks. On
     * success the list is refreshed so the image appears. When the last outstanding download ends
     * and the list is idle, MSG_START_THUMBNAIL_IDLING schedules the next pass.
     */
    private class BitmapDownloaderTask extends AsyncTask<ThumbnailEntity, Void, Boolean> {

        int fileType = -1;

        public BitmapDownloaderTask(int fileType) {
            this.fileType = fileType;
        }

        @Override
        protected Boolean doInBackground(ThumbnailEntity... params) {
            Boolean bRet = false;
            ThumbnailEntity thumbnailEntity = params[0];
            if (thumbnailEntity != null) {
                bRet = mCloudManager.cacheThumbnail(CloudList.this, thumbnailEntity);
            }
            return bRet;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result && mAdapter != null && mAdapter[fileType] != null) {
                mAdapter[fileType].notifyDataSetChanged();
            }
            int count;
            synchronized (mCacheThumbnailRequest) {
                // Decremented under the same lock that ThumbnailAsyncTask holds while it
                // increments, so the count stays consistent between the two.
                count = --mCountSubTread;
            }

            if (count < 1 && lastScrollState[fileType] == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Message.obtain(mHandler, MSG_START_THUMBNAIL_IDLING, fileType, 0).sendToTarget();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * A single scan task is shared by all types; starting or aborting one cancels whichever task
     * is running.
     */
    private ThumbnailAsyncTask mAsyncTask;

    /**
     * Only types 0, 1, 2 and 4 have thumbnails; other types are ignored. When the executor rejects
     * the task, the start is retried through the handler after one second.
     */
    private void startThumbnailWorker(int fileType) {
        if (fileType == 1 || fileType == 0 || fileType == 2 || fileType == 4) {
            if (null != mAsyncTask) {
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

    /**
     * Starts a new pass only if the previous scan task has finished, so one still running is not
     * restarted; the start is delayed 300 ms. Types 4 and above are left alone.
     */
    private void startThumbnailWorkerIdling(int fileType) {
        try {
            if ((fileType == 1 || fileType == 0 || fileType == 2) && mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                doDelayStartGetThumbnail(fileType, 300);
            }
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalArgumentException : startThumbnailWorkerIdling " + fileType);
        }
    }

    /**
     * Cancels the scan task and forgets the last scroll position for types 0 to 2, so the next
     * onScroll counts as a change and schedules thumbnails again.
     */
    private void abortThumbnailWorker(int fileType) {
        if (fileType == 1 || fileType == 0 || fileType == 2) {
            if (null != mAsyncTask) {
                mAsyncTask.cancel(true);
            }
            lastFirstScrollIndex[fileType] = -1;
            lastCountScrollIndex[fileType] = -1;
        }
    }

    /**
     * Does nothing while the scan, download or move dialog is showing. Otherwise it picks the
     * message code for the type and removes any pending one before sending, so repeated calls
     * within the delay collapse into one start, timed from the last call.
     */
    private void doDelayStartGetThumbnail(int fileType, int delayTime) {
        if (mCloudScanDialog != null && mCloudScanDialog.isShowing()) {
        } else if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
        } else if (mCloudServiceMoveDialog != null && mCloudServiceMoveDialog.isShowing()) {
        } else {
            int whatCode = MSG_START_THUMBNAIL_AUDIO;
            if (fileType == 1) {
                whatCode = MSG_START_THUMBNAIL_IMAGE;
            } else if (fileType == 2) {
                whatCode = MSG_START_THUMBNAIL_VIDEO;
            } else if (fileType == 3) {
                whatCode = MSG_START_THUMBNAIL_TEXT;
            } else if (fileType == 5) {
                whatCode = MSG_START_THUMBNAIL_OTHER;
            } else if (fileType == 4) {
                whatCode = MSG_START_THUMBNAIL_APP;
            }

            mHandler.removeMessages(whatCode);
            Message msg = Message.obtain(mHandler, whatCode, fileType, 0);
            mHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    /**
     * Last first-visible index and visible count seen by onScroll for each list, plus the last
     * scroll state, which BitmapDownloaderTask checks before scheduling more work.
     */
    private int[] lastFirstScrollIndex = new int[] { -1, -1, -1, -1, -1, -1 };
    private int[] lastCountScrollIndex = new int[] { -1, -1, -1, -1, -1, -1 };
    private int[] lastScrollState = new int[] { AbsListView.OnScrollListener.SCROLL_STATE_IDLE,
            AbsListView.OnScrollListener.SCROLL_STATE_IDLE, AbsListView.OnScrollListener.SCROLL_STATE_IDLE,
            AbsListView.OnScrollListener.SCROLL_STATE_IDLE, AbsListView.OnScrollListener.SCROLL_STATE_IDLE,
            AbsListView.OnScrollListener.SCROLL_STATE_IDLE };
    /**
     * onScroll fires often with unchanged values, so thumbnails are scheduled only when the first
     * visible row or the row count changes. Example: (10, 8) followed by (10, 8) schedules once;
     * (11, 8) schedules again. A view matching none of lists 1 to 5 is treated as type 0.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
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

            if (lastFirstScrollIndex[fileType] != firstVisibleItem || lastCountScrollIndex[fileType] != visibleItemCount) {
                lastFirstScrollIndex[fileType] = firstVisibleItem;
                lastCountScrollIndex[fileType] = visibleItemCount;

                doDelayStartGetThumbnail(fileType, 0);
            }
        }

        // Touch scrolling and flinging cancel thumbnail work, so downloads do not chase rows that
        // are moving past. Becoming idle starts a new pass when the previous one has finished.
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

            lastScrollState[fileType] = scrollState;

            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                startThumbnailWorkerIdling(fileType);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                abortThumbnailWorker(fileType);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                abortThumbnailWorker(fileType);
                break;
            }
        }
    };

    /**
     * Builds the long-press menu for the clicked row. The title says whether the action applies to
     * the selection or to the single row. Items are removed to fit the state: the memory-card
     * download without external storage, the OTG download when memory type is not 14 and OnTheGo
     * is off, delete for memory type 8, and for type 14 the OTG download, sharing outside pictures
     * and videos, and rename in multi-select mode.
     */
    protected void showPopupMenu(int position) {
        // 0: Music
        // 1: Picture
        // 2: Video
        // 3: Document
        if (mFileType < mFilesCursor.length && mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {
            long rowId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));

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

            if (!StoragePathConverter.getInstance().isExistExternalStorage()) {
                menu.removeItem(R.id.menu_cloud_down_sd);
            }

            if (mMemoryType != 14 && OnTheGo.getState() == false) {
                menu.removeItem(R.id.menu_cloud_down_otg);
            }

            if (mMemoryType == 8) {
                menu.removeItem(R.id.menu_cloud_delete);
            } else if (mMemoryType == 14) {
                menu.removeItem(R.id.menu_cloud_down_otg);
                if (mFileType != 1 && mFileType != 2)
                    menu.removeItem(R.id.menu_sharefacebook);
                if (mbMultiSelectMode) {
                    menu.removeItem(R.id.menu_rename);
                }
            }

            // Register the listener of context menu
            cm.setOnIconContextItemSelectedListener(iconContextItemSelectedListener);
            cm.setInfo(position);
            cm.show();
        }
    }

    /**
     * Setup runs in this order: restore the memory type, file type and scan status; pick the cloud
     * manager; wire the type buttons, sort headers, search panels and lists; reuse or create the
     * adapters and start their queries; remove the pages that memory types 5 and 8 do not use;
     * then apply the file type and open the analytics session.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudlist);

        // A null state means a fresh launch, so the intent extras are read; each missing extra
        // keeps the field's default. After recreation the saved values are used instead.
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            // Check input args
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
            mMemoryType = savedInstanceState.getInt("memoryType", 1);
            mFileType = savedInstanceState.getInt("fileType", 1);
            mScanStatusCode = savedInstanceState.getInt("scan_status_type", 0);
        }

        mChangeMemory = (ImageView) findViewById(R.id.change_memory);
        mChangeMemory.setOnClickListener(mChangeMemoryListener);
        // Must come before changeFileType, whose thumbnail task calls mCloudManager.
        mCloudManager = CloudManagerFactory.getCloudManager(mMemoryType);
        mManager = MmmSettingsManager.getInstance();

        mLogImage = (ImageView) findViewById(R.id.logimage);

        // Init ImageButton for fileType
        mBtnAudio = (ImageButton) findViewById(R.id.btn_audio);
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

        View panelview;
        panelview = findViewById(R.id.music_header_panel);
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
        mWorkspace.setCacheEnable(false);

        mWorkspace.setWorkspaceSelectionListener(mWorkspaceChangeListener);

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

        // The documents list gets no scroll listener, so scrolling it never schedules thumbnail
        // work.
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

        // After a configuration change, the map from onRetainNonConfigurationInstance supplies the
        // adapters with their cursors, so rows appear without a new query. setActivity below
        // points each adapter at this new instance.
        Object lastConfig = getLastNonConfigurationInstance();
        if (lastConfig != null) {
            HashMap<String, Object> map = (HashMap<String, Object>) lastConfig;
            mAdapter = (FilesAdapter[]) map.get("mAdapter");
            mProgressDialog = (Dialog) map.get("mProgressDialog");
        }
        for (int i = 0; i < COUNTOFLIST; i++) {
            if (mAdapter[i] == null) {
                // The from and to arrays are empty because bindView fills every view itself. The
                // cursor starts null and arrives through the query started next.
                mAdapter[i] = new FilesAdapter(this, R.layout.list_item_cloud, mMemoryType, i, mFilesCursor[i], new String[] {}, new int[] {});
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

            mAdapter[i].setCheckButtonListener(mCheckButtonListener);
        }

        // Memory type 5 keeps the picture type: the other buttons are hidden and the text, music
        // and video pages are removed, and the workspace index is the file type minus one.
        if (mMemoryType == 5) {
            mFileType = 1;
            mBtnAudio.setVisibility(View.GONE);
            mBtnText.setVisibility(View.GONE);
            mBtnVideo.setVisibility(View.GONE);
            mBtnApp.setVisibility(View.GONE);
            mBtnOther.setVisibility(View.GONE);
            View layoutview = mWorkspace.findViewById(R.id.text_layout);
            mWorkspace.removeView(layoutview);
            layoutview = mWorkspace.findViewById(R.id.music_layout);
            mWorkspace.removeView(layoutview);
            layoutview = mWorkspace.findViewById(R.id.video_layout);
            mWorkspace.removeView(layoutview);

            mWorkspace.setCurrentScreen(mFileType - 1);
        } else if (mMemoryType == 8) {
            if (mFileType != 2) {
                mFileType = 1;
            }
            mBtnAudio.setVisibility(View.GONE);
            mBtnText.setVisibility(View.GONE);
            mBtnApp.setVisibility(View.GONE);
            mBtnOther.setVisibility(View.GONE);
            View layoutview = mWorkspace.findViewById(R.id.text_layout);
            mWorkspace.removeView(layoutview);
            layoutview = mWorkspace.findViewById(R.id.music_layout);
            mWorkspace.removeView(layoutview);

            mWorkspace.setCurrentScreen(mFileType - 1);
        } else
            mWorkspace.setCurrentScreen(mFileType);
        changeFileType(mFileType);
        mMenuOpen = (ImageView) findViewById(R.id.btn_menu);
        mMenuOpen.setOnClickListener(mOpenMenuListener);

        Background.setForeground();

        localyticsSession = new LocalyticsSession(this.getApplicationContext());
        localyticsSession.open();
        localyticsSession.tagScreen("CloudList");
        localyticsSession.upload();

    }

    /**
     * Reports one "Files Browsed" event with the counters gathered since the last report, each put
     * into a range bucket, then resets them and the timer. It reads the count from the cursor of
     * localytics_fileType_int; if that throws (for example on a null cursor), the exception is
     * caught, nothing is sent and the counters are kept.
     */
    private void tagLocalyticsEvent(String l_endMethod) {

        try {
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

            }
            localytics_memtype = getMemType();

            // Elapsed whole seconds; 95 seconds is reported as "061 to 120".
            long timeSpent = (System.currentTimeMillis() - localytics_startTime) / 1000;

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
            values.put("End Method", l_endMethod);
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
     * Label for the analytics events. A memory type not listed gives an empty string.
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
     * Puts seconds into fixed buckets: 0 gives "000", 7 gives "006 to 010", 601 and more give
     * "601+". A negative value falls through to "000".
     */
    private String createRangeStringForTime(long input_long) {

        String output = "000";
        if (input_long == 0) {
            output = "000";
        } else if (input_long >= 1 && input_long <= 5) {
            output = "001 to 005";
        } else if (input_long >= 6 && input_long <= 10) {
            output = "006 to 010";
        } else if (input_long >= 11 && input_long <= 14) {
            output = "011 to 014";
        } else if (input_long >= 15 && input_long <= 20) {
            output = "015 to 020";
        } else if (input_long >= 21 && input_long <= 40) {
            output = "021 to 040";
        } else if (input_long >= 41 && input_long <= 60) {
            output = "041 to 060";
        } else if (input_long >= 61 && input_long <= 120) {
            output = "061 to 120";
        } else if (input_long >= 121 && input_long <= 180) {
            output = "121 to 180";
        } else if (input_long >= 181 && input_long <= 240) {
            output = "181 to 240";
        } else if (input_long >= 241 && input_long <= 300) {
            output = "240 to 300";
        } else if (input_long >= 301 && input_long <= 360) {
            output = "300 to 360";
        } else if (input_long >= 361 && input_long <= 420) {
            output = "361 to 420";
        } else if (input_long >= 421 && input_long <= 480) {
            output = "421 to 480";
        } else if (input_long >= 481 && input_long <= 540) {
            output = "481 to 540";
        } else if (input_long >= 541 && input_long <= 600) {
            output = "541 to 600";
        } else if (input_long >= 601) {
            output = "601+";
        }

        return output;
    }

    /**
     * Counts up to 5 are reported exactly, larger ones by range: 42 gives "041 to 060", 150 gives
     * "100+". A negative count gives "000".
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
     * Left-pads to three characters: "7" becomes "007", "42" becomes "042", "" becomes "000";
     * longer strings are returned unchanged.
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
     * Saves the three values that onCreate reads back when savedInstanceState is non-null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("memoryType", mMemoryType);
        outState.putInt("fileType", mFileType);
        outState.putInt("scan_status_type", mScanStatusCode);
        super.onSaveInstanceState(outState);
    }

    /**
     * rowId is a Long, so remove uses remove(Object) and drops the value. With a primitive long,
     * ArrayList would call remove(int) and treat the id as an index.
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
     * In multi-select mode a tap toggles the row; otherwise it opens the file through the size
     * check, without saving.
     */
    protected void listItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mFilesCursor.length > mFileType && mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {

            if (mbMultiSelectMode) {
                Long rowId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
                doCheckItem(rowId);
            } else {
                checkOverSizeForDownload(position, false, 0);
            }
        }
    }

    /**
     * Before a download, checks for files larger than 20 MiB, but only off Wi-Fi and never for
     * memory type 14. If any exist, a warning opens whose continue button calls downloadToSdcard
     * (bSave) or downloadAndOpen, using the position and target remembered here. Otherwise the
     * action runs at once.
     */
    public void checkOverSizeForDownload(int position, boolean bSave, int fileWhere) {
        if (mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {
            mLastClickedPosition = position;
            mLastFileWhere = fileWhere;

            long clickedId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));

            boolean overSize = false;
            long defaultOverSize = 20971520L; // 20M
            String message = "";
            if (mCheckList[mFileType].contains(clickedId)) {
                // multiMode
                if (mMemoryType != 14 && !Utils.isWIFIConnected(this)) {
                    overSize |= 0 < Utils.getCountOverSize(this, defaultOverSize, mCheckList[mFileType], true);
                    if (overSize) {
                        if (bSave) {
                            if (mMemoryType != 14) {
                                message = getString(R.string.warning_msg_size);
                                Utils.launchWarningDialog(this, message, mWarningCountinueListener);
                            }
                            return;
                        } else {
                            if (mMemoryType != 14) {
                                message = getString(R.string.warning_msg_size_open);
                                Utils.launchWarningDialog(this, message, mWarningCountinueOpenListener);
                            }
                            return;
                        }
                    }
                }
            } else {
                if (mMemoryType != 14 && !Utils.isWIFIConnected(this)) {
                    overSize |= 0 < Utils.getCountOverSize(this, defaultOverSize, clickedId, true);
                    if (overSize) {
                        if (bSave) {
                            if (mMemoryType != 14) {
                                message = getString(R.string.warning_msg_size);
                                Utils.launchWarningDialog(this, message, mWarningCountinueListener);
                            }
                            return;
                        } else {
                            if (mMemoryType != 14) {
                                message = getString(R.string.warning_msg_size_open);
                                Utils.launchWarningDialog(this, message, mWarningCountinueOpenListener);
                            }
                            return;
                        }
                    }
                }
            }

            if (bSave) {
                downloadToSdcard(position, fileWhere);
            } else {
                downloadAndOpen(position);
            }
        }
    }

    /**
     * Remembered by the size checks for the warning dialogs' continue buttons, whose callbacks
     * receive no row.
     */
    private int mLastClickedPosition = 0;
    private int mLastFileWhere = 0;

    protected View.OnClickListener mWarningCountinueListener = new View.OnClickListener() {
        public void onClick(View view) {
            downloadToSdcard(mLastClickedPosition, mLastFileWhere);
        }
    };
    protected View.OnClickListener mWarningCountinueOpenListener = new View.OnClickListener() {
        public void onClick(View view) {
            downloadAndOpen(mLastClickedPosition);
        }
    };
    protected View.OnClickListener mWarningCountinueUploadListener = new View.OnClickListener() {
        public void onClick(View view) {
            uploadClickedThread(mLastClickedPosition);
        }
    };

    /**
     * Builds the download list from the selection (re-querying each row by id) or from the clicked
     * row, then starts DownToSdcardAsyncTask with the target fileWhere. A selected id whose row is
     * gone adds an entity with null name and path and size 0.
     */
    private void downloadToSdcard(int position, int fileWhere) {
        if (mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {
            String clickedItemPath = "";
            String clickedItemFileName = "";
            long clickedItemFileSize = 0l;
            String clickedCloudId = "";
            long clickedId = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
            clickedItemPath = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
                    .getColumnIndexOrThrow("fullpath"));
            clickedItemFileName = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
                    .getColumnIndexOrThrow("Title"));
            clickedItemFileSize = mFilesCursor[mFileType].getLong(mFilesCursor[mFileType]
                    .getColumnIndexOrThrow("TotalBytes"));
            clickedCloudId = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
                    .getColumnIndexOrThrow("cloudId"));

            List<MetadataEntity> downloadList = new ArrayList<MetadataEntity>();
            if (mCheckList[mFileType].contains(clickedId)) {
                Iterator<Long> iter = mCheckList[mFileType].iterator();
                while (iter.hasNext()) {
                    long id = iter.next();

                    Uri newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI_CLOUD, id);
                    String[] projection = {
                            "fullpath", "Title", "TotalBytes",
                            "cloudId"
                    };
                    Cursor c = getContentResolver().query(newUri, projection, null, null, null);

                    String fileName = null;
                    String fullPath = null;
                    long fileSize = 0l;
                    String cloudId = "";

                    if (null != c) {
                        if (c.moveToFirst()) {
                            fullPath = c.getString(0);
                            fileName = c.getString(1);
                            fileSize = c.getLong(2);
                            cloudId = c.getString(3);
                        }
                        c.close();
                    }
                    MetadataEntity cloudEntity = new MetadataEntity();
                    cloudEntity.setFileName(fileName);
                    cloudEntity.setCloudFilePath(fullPath);
                    cloudEntity.setFileSize(fileSize);
                    cloudEntity.setCloudId(cloudId);
                    downloadList.add(cloudEntity);
                }
            } else {
                MetadataEntity cloudEntity = new MetadataEntity();
                cloudEntity.setFileName(clickedItemFileName);
                cloudEntity.setCloudFilePath(clickedItemPath);
                cloudEntity.setFileSize(clickedItemFileSize);
                cloudEntity.setCloudId(clickedCloudId);
                downloadList.add(cloudEntity);
            }

            // Memory type 14 needs no network. Other sources need one; without it a toast is shown
            // and nothing is downloaded.
            if (mMemoryType == 14 || mManager.isAvailableNetwork(this)) {
                DownToSdcardAsyncTask task = new DownToSdcardAsyncTask(this, mMemoryType, mFileType, downloadList, fileWhere);
                task.execute();
            } else {
                if (mMemoryType != 14) {
                    Utils.showToastLong(this, getString(R.string.inform_network_not_avaiable));
                }
            }

            // The selection is cleared whether or not the download started.
            checkAll(false);
        }
    }

    /**
     * Only adds, never removes, so a long press in multi-select mode leaves the row selected for
     * the menu's multi-file actions.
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
     * Opens only the clicked row, even when it belongs to a selection. Without a network, memory
     * type 11 shows the Wi-Fi toast only when the WebDAV connection check fails.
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

            if (mMemoryType == 14 || mManager.isAvailableNetwork(this)) {
                DownAndOpenAsyncTask task = new DownAndOpenAsyncTask(this, mMemoryType, cloudEntity);
                task.execute();
            } else {
                if (mMemoryType == 11) {
                    WebDavManager api = WebDavManager.getInstance();
                    if (!api.getConnection(this)) {
                        Utils.showToastLong(this, getString(R.string.inform_wifinetwork_not_avaiable));
                    }
                } else if (mMemoryType != 14) {
                    Utils.showToastLong(this, getString(R.string.inform_network_not_avaiable));
                }
            }

            checkAll(false);
        }
    }

    /**
     * Hands the adapters (and their cursors) and the wait dialog to the next instance.
     * mAdapterSent tells onDestroy not to close or drop them.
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
     * For each list it saves the scroll position in the static arrays, cancels a pending query
     * (token 0) so its result cannot reach this instance, closes the cursor unless it was handed
     * over, and detaches the adapter. All dialogs are then dismissed so their windows are not
     * leaked.
     */
    @Override
    public void onDestroy() {
        for (int i = 0; i < COUNTOFLIST; i++) {
            if (mlv[i] != null) {
                mLastListPosCourse[i] = mlv[i].getFirstVisiblePosition();
                View cv = mlv[i].getChildAt(0);
                if (cv != null) {
                    mLastListPosFine[i] = cv.getTop();
                }
            }
            if (mAdapter[i] != null) {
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
     * Reports the current memory type through Utils.sendChangeMemoryMessage before the activity
     * closes.
     */
    @Override
    public void finish() {
        Utils.sendChangeMemoryMessage(this, mMemoryType);
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Utils.makeOptionMenuForList(this, menu);
        return true;
    }

    /**
     * Item ids 2 and 3 come from Utils.makeOptionMenuForList. Their titles name the mode the user
     * would switch to, and the arrange item is shown only for pictures and videos.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(2);
        if (item != null) {
            item.setTitle(getMultiSelectModeTitleResId());
        }
        item = menu.findItem(3);
        if (item != null) {
            if (mFileType == 1 || mFileType == 2) {
                item.setVisible(true);
                item.setTitle(getArrangeModeTitleResId());
            } else {
                item.setVisible(false);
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
     * Items that Utils handles are consumed first. Item 4 switches multi-select on and selects
     * every row on a worker; item 5 clears the selection; item 6 shows the search panel.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Utils.optionMenuSelected(this, item)) {
            return true;
        }
        switch (item.getItemId()) {
        case 2:
            changeMultiSelectMode();
            return true;
        case 3:
            changeTitleField();
            return true;
        case 4:
            if (!mbMultiSelectMode) {
                mbMultiSelectMode = true;
            }
            checkAll(true);
            return true;
        case 5:
            checkAll(false);
            return true;
        case 6:
            openSearch();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Toggles date mode for the current type. Switching on sets date ascending (6), switching off
     * sets title ascending (0). The adapter is told which field to show, and the list is queried
     * again.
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
     * Leaving multi-select mode clears the selection, so no hidden selection changes later menu
     * actions.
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
     * Returns true so the long press is consumed and the row's click does not also open the file.
     */
    private AdapterView.OnItemLongClickListener listLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            localyticsSession.open();
            localyticsSession.tagScreen("File Options Prompt");
            localyticsSession.upload();

            if (mbMultiSelectMode)
                selectCurrentItem(position);

            showPopupMenu(position);
            return true;
        }
    };

    /**
     * Number of BitmapDownloaderTasks launched but not yet finished. It is incremented in
     * ThumbnailAsyncTask and decremented in BitmapDownloaderTask.onPostExecute, both under the
     * mCacheThumbnailRequest lock.
     */
    private int mCountSubTread = 0;

    /**
     * Counts the open for analytics, tags the list by which view was tapped, and passes on to
     * listItemClick.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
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
     * Toggles the row id carried in the clicked view's tag, as doCheckItem does; the Long tag
     * again makes remove drop the value rather than an index.
     */
    private View.OnClickListener mCheckButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long rowId = (Long) v.getTag();
            if (mCheckList[mFileType].contains(rowId)) {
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
     * Selecting all runs a worker behind a non-cancelable, indeterminate wait dialog, because it
     * reads every row of a fresh query. Deselecting clears at once. With no cursor for the current
     * type, nothing happens.
     */
    protected void checkAll(boolean checkstate) {
        if (mFilesCursor[mFileType] != null) {
            if (checkstate) {
                // Check all thread
                createWaitDialog(getResources().getString(R.string.seleting), 0, null);
                mHandler.sendEmptyMessage(MSG_SHOW_WAIT);
                Thread mWorkerThread = new Thread("checkall Worker") {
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

    protected void checkAllThread() {
        bCheckAllComplete = false;
        final ArrayList<Long> checkedIds = new ArrayList<Long>();
        try {
            // This runs on a worker thread, so it reads its own cursor rather than the one the
            // adapter binds from. A failed query or an IllegalStateException leaves
            // bCheckAllComplete false, the partial selection is cleared and a "cancelled" toast is
            // shown.
            Cursor c = getFilesCursor(mFileType, null, mSearchString[mFileType]);
            if (c != null) {
                try {
                    int idIdx = c.getColumnIndexOrThrow("_id");
                    // moveToFirst reads row 0 and the loop reads the rest, so every matching row
                    // is collected; an empty result leaves the list empty but still counts as
                    // complete.
                    if (c.moveToFirst()) {
                        Long id = c.getLong(idIdx);
                        checkedIds.add(id);
                    }
                    while (c.moveToNext()) {
                        Long id = c.getLong(idIdx);
                        checkedIds.add(id);
                    }
                    bCheckAllComplete = true;
                } finally {
                    c.close();
                }
            }
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException : " + e.getMessage());
        }

        mHandler.post(new Runnable() {
            public void run() {
                // The selection changes on the UI thread, which binds the rows; a partial one is
                // discarded.
                mCheckList[mFileType].clear();
                if (bCheckAllComplete) {
                    mCheckList[mFileType].addAll(checkedIds);
                }
                if (mAdapter[mFileType] != null) {
                    mAdapter[mFileType].notifyDataSetChanged();
                }
                if (!bCheckAllComplete) {
                    Utils.showToastLong(CloudList.this, getString(R.string.seleting_cancelled));
                }
            }
        });
        // Sent after the runnable above on the same handler queue, so the selection is applied
        // before the wait dialog closes.
        mHandler.sendEmptyMessage(MSG_HIDE_WAIT);
    }

    /**
     * Refreshes the title, then checks whether a rescan is needed when memory type 14 or a network
     * is available; otherwise a connection toast is shown. Thumbnail work restarts, having been
     * aborted in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateStorageUI();

        if (mMemoryType == 14 || mManager.isAvailableNetwork(this)) {
            updateCloudValues();
        } else {
            if (mMemoryType == 11) {
                WebDavManager api = WebDavManager.getInstance();
                if (!api.getConnection(this)) {
                    Utils.showToastLong(this, getString(R.string.inform_wifinetwork_not_avaiable));
                }
            } else if (mMemoryType != 14) {
                Log.i(TAG, "7 " + Integer.toString(mMemoryType));
                Utils.showToastLong(this, getString(R.string.inform_network_not_avaiable));
            }
        }

        startThumbnailWorker(mFileType);

        Background.setForeground();
        localyticsSession.open();
    }

    /**
     * While help is visible, Back is not handled on key down, so that onKeyUp can close help
     * instead of leaving the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isHelpOpen()) {
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Back while help is shown closes help and returns false; every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isHelpOpen()) {
            helpView(false);
        } else
            return super.onKeyUp(keyCode, event);

        return false;
    }

    private boolean isHelpOpen() {
        return mHelpView != null ? mHelpView.isShown() : false;
    }

    /**
     * Stops thumbnail work and removes pending rescans and a pending scan-dialog message (91), so
     * neither fires while the activity is in the background.
     */
    @Override
    public void onPause() {

        localyticsSession.close();
        localyticsSession.upload();

        abortThumbnailWorker(mFileType);
        mHandler.removeMessages(MSG_RESCAN);
        mHandler.removeMessages(91);
        super.onPause();

        Background.setBackground();
    }

    /**
     * The title text comes from Utils.getCloudName for the current memory type.
     */
    private void updateStorageUI() {
        TextView title = (TextView) findViewById(R.id.list_title);
        title.setText(Utils.getCloudName(this, mMemoryType));
    }

    /**
     * Cursor adapter for one file type. bindView fills each row itself. The constructor decodes
     * the default icons for its type once. Its own QueryHandler delivers query results to the
     * activity's init, and setActivity points it at a new activity after a configuration change.
     */
    public static class FilesAdapter extends SimpleCursorAdapter {
        private int mIdIdx;
        private int mTitleIdx;
        private int mCloudIdIdx;
        private int mSizeIdx;
        private int mFullPathIdx;
        private int mThumbnailIdx;
        private int mDescIdx;
        private int mDateIdx;

        private Bitmap mdefaultDocIcon;
        private Bitmap mdefaultPptIcon;
        private Bitmap mdefaultXclIcon;
        private Bitmap mdefaultTxtIcon;
        private Bitmap mdefaultPdfIcon;
        private Bitmap mdefaultIcon;

        /**
         * One handler per adapter, so a completed query is delivered as this adapter's type.
         */
        private AsyncQueryHandler mQueryHandler;
        private SimpleDateFormat mDateFormat;

        private CloudList mActivity;

        private int mMemoryType;

        // 0: Music / 1: Picture / 2: Video / 3: Document
        private int mFileType;

        View.OnClickListener mCheckButtonListener = null;

        /**
         * Passes a request from bindView to getView: super.getView calls bindView, which sets this
         * field, and getView then queues it under the row position. For types 0 to 2 (and apps on
         * memory type 14) bindView resets it to null first, so a row whose thumbnail exists queues
         * nothing.
         */
        private ThumbnailEntity thumbnailEntity;

        /**
         * Last filter run by runQueryOnBackgroundThread; the same filter again returns the current
         * cursor without a new query.
         */
        private String mConstraint = null;
        private boolean mConstraintIsValid = false;

        /**
         * Only the icons for this adapter's type are decoded; documents also get their five
         * extension icons, and apps get no default icon here. Column indices are read now when a
         * cursor is given, and again in changeCursor.
         */
        FilesAdapter(CloudList context, int layout, int memoryType, int fileType, Cursor cursor, String[] from, int[] to) {
            super(context, layout, cursor, from, to);
            mMemoryType = memoryType;
            mFileType = fileType;
            mActivity = context;
            mQueryHandler = new QueryHandler(context.getContentResolver());

            mdefaultDocIcon = null;
            mdefaultXclIcon = null;
            mdefaultTxtIcon = null;
            mdefaultPdfIcon = null;
            mdefaultPptIcon = null;
            mdefaultIcon = null;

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

        public void setCheckButtonListener(View.OnClickListener listener) {
            mCheckButtonListener = listener;
        }

        /**
         * Copy of the activity's per-type date mode, set through setChangeTitleField; it decides
         * whether bindView shows the date or the title.
         */
        private boolean mbArrangeMode = false;

        public void setChangeTitleField(boolean changemode) {
            this.mbArrangeMode = changemode;
        }

        /**
         * Get column indices.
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
                if (mMemoryType == 14) {
                    mFullPathIdx = cursor.getColumnIndexOrThrow("fullpath");
                }
            }
        }

        /**
         * Set CloudList activity.
         * 
         * @param newactivity CloudList activity
         */
        public void setActivity(CloudList newactivity) {
            this.mActivity = newactivity;
        }

        /**
         * Get query handler.
         * 
         * @return QueryHandler
         */
        public AsyncQueryHandler getQueryHandler() {
            return mQueryHandler;
        }

        /**
         * Cached row views, so bindView avoids findViewById on each bind. id holds the row's
         * cloudId.
         */
        static class ViewHolder {
            View listitemback;
            ImageView icon;
            TextView title;
            TextView desc;
            TextView size;

            String id;

        }

        /**
         * For memory type 8 the size panel is hidden and size is left null, which makes bindView
         * skip the size text.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = super.newView(context, cursor, parent);
            ViewHolder vh = new ViewHolder();
            vh.listitemback = v.findViewById(R.id.list_item_back);
            vh.title = (TextView) v.findViewById(R.id.list_title);
            if (mMemoryType == 8) {
                vh.size = null;
                View sizeView = v.findViewById(R.id.sizepanel);
                if (sizeView != null) {
                    sizeView.setVisibility(View.GONE);
                }
            } else
                vh.size = (TextView) v.findViewById(R.id.list_titlesize);
            vh.icon = (ImageView) v.findViewById(R.id.thumbnail);

            v.setTag(vh);
            return v;
        }

        /**
         * Fills a row: the title (or date, or description for memory type 8), the formatted size,
         * a highlight when the row's id is selected, and an icon. For pictures, music and videos
         * it tries the cached thumbnail file named cloudId + ".jpg"; if it is missing or cannot be
         * decoded, a download request is built and the default icon is shown.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder vh = (ViewHolder) view.getTag();

            String title = "";

            // last_modif is in milliseconds and is shown as MM/dd/yyyy.
            if (mbArrangeMode) {
                Date date = new Date(cursor.getLong(mDateIdx));
                title = mDateFormat.format(date);
            } else if (mMemoryType == 8) {
                title = cursor.getString(mDescIdx);
            } else {
                title = cursor.getString(mTitleIdx);
            }
            vh.title.setText(title);

            Long id = cursor.getLong(mIdIdx);
            String cloudId = cursor.getString(mCloudIdIdx);
            vh.id = cloudId;
            String thumbnail = cursor.getString(mThumbnailIdx);
            String filePath = null;
            if (mMemoryType == 14)
                filePath = cursor.getString(mFullPathIdx);

            if (vh.size != null) {
                long size = cursor.getLong(mSizeIdx);
                String filesize = Formatter.formatFileSize(context, size);
                vh.size.setText(filesize);
            }

            // id is a Long, so contains compares by value against the selected ids.
            if (CloudList.mCheckList[mFileType].contains(id)) {
                vh.listitemback.setBackgroundResource(R.drawable.background_check);
            } else {
                vh.listitemback.setBackgroundResource(0);
            }

            // Cleared first so a recycled row never keeps the previous row's image while this row
            // is being bound.
            vh.icon.setImageBitmap(null);
            if (mFileType == 1 || mFileType == 0 || mFileType == 2) {

                thumbnailEntity = null;
                String thumbnailPath = Utils.getThumbnailPathForCloud(context, mMemoryType, cloudId + ".jpg");
                try {
                    // * Load thumbnail : existed file
                    boolean bNeedDown = true;
                    File thumbfile = new File(thumbnailPath);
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
                            if (filePath != null)
                                thumbnailEntity.setFilePath(filePath);
                        }

                        vh.icon.setImageBitmap(mdefaultIcon);
                    }
                } catch (OutOfMemoryError e) {
                    Log.d(TAG, "OutOfMemoryError : bindView " + id);
                    vh.icon.setImageBitmap(mdefaultIcon);
                }

            } else if (mFileType == 3) {
                // Utils.acceptDocFileType codes map to icons: 0 text, 1 doc, 2 spreadsheet, 3
                // presentation, 4 PDF; any other code shows the generic document icon.
                int ext = Utils.acceptDocFileType(title);
                if (ext == 0) {
                    vh.icon.setImageBitmap(mdefaultTxtIcon);
                } else if (ext == 1) {
                    vh.icon.setImageBitmap(mdefaultDocIcon);
                } else if (ext == 2) {
                    vh.icon.setImageBitmap(mdefaultXclIcon);
                } else if (ext == 3) {
                    vh.icon.setImageBitmap(mdefaultPptIcon);
                } else if (ext == 4) {
                    vh.icon.setImageBitmap(mdefaultPdfIcon);
                } else {
                    if (mdefaultIcon != null) {
                        vh.icon.setImageBitmap(mdefaultIcon);
                    }
                }
            } else if (mFileType == 5) {
                if (mdefaultIcon != null) {
                    vh.icon.setImageBitmap(mdefaultIcon);
                }
            } else if (mFileType == 4) {

                // Apps get thumbnails only for memory type 14. The fallback app icon is decoded
                // from resources on each bind.
                if (mMemoryType == 14) {
                    thumbnailEntity = null;
                    String thumbnailPath = Utils.getThumbnailPathForCloud(context, mMemoryType, cloudId + ".jpg");
                    try {
                        // * Load thumbnail : existed file
                        boolean bNeedDown = true;
                        File thumbfile = new File(thumbnailPath);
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
                            thumbnailEntity.setRealFileName(title);
                            thumbnailEntity.setFileType(mFileType);
                            if (filePath != null)
                                thumbnailEntity.setFilePath(filePath);

                            vh.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.exticon_app));
                        }
                    } catch (OutOfMemoryError e) {
                        Log.d(TAG, "OutOfMemoryError : bindView " + id);
                        vh.icon.setImageBitmap(mdefaultIcon);
                    }
                }

            }
        }

        /**
         * Queues the request that bindView left for this position. A later bind of the same
         * position replaces the earlier entry in the map.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            if (null != v) {
                if (mMemoryType == 14) {
                    if (mFileType == 1 || mFileType == 0 || mFileType == 2 || mFileType == 4) {
                        if (thumbnailEntity != null) {
                            synchronized (mCacheThumbnailRequest) {
                                mCacheThumbnailRequest.put(position, thumbnailEntity);
                            }
                        }
                    }
                } else if ((mFileType == 1 || mFileType == 0 || mFileType == 2) && thumbnailEntity != null) {
                    synchronized (mCacheThumbnailRequest) {
                        mCacheThumbnailRequest.put(position, thumbnailEntity);
                    }
                }
            }
            return v;
        }

        /**
         * Queued positions refer to the old cursor, so thumbnail work is aborted first. A
         * different cursor is also stored in the activity's mFilesCursor and its column indices
         * are read. CursorAdapter.changeCursor closes the cursor it replaces.
         */
        @Override
        public void changeCursor(Cursor cursor) {
            if (null != mActivity) {
                mActivity.abortThumbnailWorker(mFileType);
            }
            if (cursor != mActivity.mFilesCursor[mFileType]) {
                mActivity.mFilesCursor[mFileType] = cursor;

                getColumnIndices(cursor);
                super.changeCursor(cursor);
            }
            return;
        }

        /**
         * Reuses the current cursor when the same filter comes again; otherwise it runs a
         * synchronous query through getFilesCursor with no handler and remembers the filter.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            String constraintString = constraint.toString();

            Cursor cursor = null;

            if (mConstraintIsValid && ((constraintString == null && mConstraint == null) || (constraintString != null && constraintString
                    .equals(mConstraint)))) {
                cursor = getCursor();

            } else {
                mActivity.abortThumbnailWorker(mFileType);
                cursor = mActivity.getFilesCursor(mFileType, null, constraintString);
                mConstraint = constraintString;
                mConstraintIsValid = true;
            }

            return cursor;
        }

        /**
         * AsyncQueryHandler delivers onQueryComplete on the thread that created it, the UI thread
         * here, so init may update the list directly.
         */
        class QueryHandler extends AsyncQueryHandler {

            QueryHandler(ContentResolver res) {
                super(res);
            }

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                mActivity.init(mFileType, cursor);
            }
        }
    }

    private enum PROGRESS_DIALOG_TYPE {
        PRIVATE_DIALOG, DELETE_DIALOG, MOVE_DIALOG, RENAME_DIALOG
    }

    /**
     * Reports the browsing session before the activity closes.
     */
    @Override
    public void onBackPressed() {

        tagLocalyticsEvent("Back Button");

        super.onBackPressed();
    }

    /**
     * The progress dialog has one step per selected file (or a single step) and can be cancelled
     * through mCancelListener. The deleted-files counter rises once per delete action, however
     * many files it covers.
     */
    private void deleteFunction(final long rowId, final String clickedCloudId, final String clickedItemPath, final String clickedDesc) {
        if (mCheckList[mFileType].contains(rowId)) {
            createWaitDialog(getResources().getString(R.string.delete), mCheckList[mFileType].size(), mCancelListener);
            mHandler.sendEmptyMessage(MSG_SHOW_WAIT);
        } else {
            createWaitDialog(getResources().getString(R.string.delete), 1, mCancelListener);
            mHandler.sendEmptyMessage(MSG_SHOW_WAIT);
        }
        Thread mWorkerThread = new Thread("deleteFile Worker") {
            public void run() {

                localytics_noOfFilesDeleted++;

                deleteThread(rowId, clickedCloudId, clickedItemPath, clickedDesc);
            }
        };
        mWorkerThread.start();
    }

    /**
     * Reports the delete, then reads the clicked row. Unless the user ticked "don't show" earlier,
     * a confirmation names the number of files (the selection size when the row is in it) and
     * deletes on OK. Ticking the box saves the setting only when it is checked.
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

        }

        Map<String, String> values = new HashMap<String, String>();
        values.put("# of Files", createRangeString(noOfFiles));
        values.put("File Location", getMemType());
        values.put("File Type", l_fileType);
        localyticsSession.tagEvent("Files Deleted", values);

        if (mFilesCursor[mFileType] != null && mFilesCursor[mFileType].moveToPosition(position)) {
            final long rowId = mFilesCursor[mFileType]
                    .getLong(mFilesCursor[mFileType].getColumnIndexOrThrow("_id"));
            final String clickedCloudId = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
                    .getColumnIndexOrThrow("cloudId"));
            final String clickedItemPath = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
                    .getColumnIndexOrThrow("fullpath"));
            final String clickedDesc = mFilesCursor[mFileType].getString(mFilesCursor[mFileType]
                    .getColumnIndexOrThrow("Description"));

            boolean bDeleteWarning = mManager.getBoolean("set_delete_warning_dont_show", this);
            if (!bDeleteWarning) {
                mAlerDialog = new Dialog(this);
                mAlerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mAlerDialog.setContentView(R.layout.alert_dialog);

                TextView msgTv = (TextView) mAlerDialog.findViewById(R.id.warning_msg);
                int fileCount = 1;
                if (mCheckList[mFileType].contains(rowId)) {
                    fileCount = mCheckList[mFileType].size();
                }
                String warnMsg = String.format(getResources().getString(R.string.inform_file_delete_warning), fileCount);
                msgTv.setText(warnMsg);
                mAlerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (mAlerDialog != null) {
                            mAlerDialog.dismiss();
                        }
                    }
                });
                mShowCheck = (CheckBox) mAlerDialog.findViewById(R.id.show_check);
                TextView okButton = (TextView) mAlerDialog.findViewById(R.id.ok_btn);
                okButton.setText(R.string.delete);
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (mShowCheck.isChecked())
                            mManager.setBoolean("set_delete_warning_dont_show", mShowCheck.isChecked(), CloudList.this);
                        mAlerDialog.dismiss();

                        deleteFunction(rowId, clickedCloudId, clickedItemPath, clickedDesc);
                    }
                });
                TextView cancelButton = (TextView) mAlerDialog.findViewById(R.id.cancel_btn);
                cancelButton.setText(R.string.cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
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
     * Runs on the delete worker. It marks a delete as running, holds a wake lock, refreshes
     * authentication and deletes each selected row (or the single row) through deleteCloudFile. A
     * selected row whose path and cloudId are both null is skipped. Progress goes out as
     * MSG_WAIT_UPDATE (done, total). Finally the dialog is hidden, the selection is cleared and
     * thumbnails restart on the UI thread.
     */
    private void deleteThread(final long rowId, String clickedCloudId, String clickedItemPath, String clickedDesc) {
        mbExistThread = true;

        PowerManager.WakeLock mWakeLock = null;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            mWakeLock = pm.newWakeLock(android.os.PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
        mCloudManager.renewAuthenticate(this, false);

        mbCancelThread = false;
        if (mCheckList[mFileType].contains(rowId)) {
            int total = mCheckList[mFileType].size();
            for (int i = 0; i < total && !mbCancelThread; i++) {
                Long id = mCheckList[mFileType].get(i);

                Uri newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI_CLOUD, id);
                String[] projection = {
                        "fullpath", "cloudId", "Description"
                };
                Cursor c = getContentResolver().query(newUri, projection, null, null, null);
                String fullPath, cloudId, desc;
                if (null != c) {
                    if (c.moveToFirst()) {
                        // Example with 3 files: (0,3), (1,3), (2,3), then (3,3) after the loop;
                        // updateWaitProgress shows "1 of 3" to "3 of 3" and fills the bar.
                        Message.obtain(mHandler, MSG_WAIT_UPDATE, i, total, null).sendToTarget();
                        fullPath = c.getString(0);
                        cloudId = c.getString(1);
                        desc = c.getString(2);
                        if (fullPath != null || cloudId != null) {
                            MetadataEntity cloudEntity = new MetadataEntity();
                            cloudEntity.setCloudFilePath(fullPath);
                            cloudEntity.setCloudId(cloudId);
                            cloudEntity.setDescription(desc);
                            if (deleteCloudFile(cloudEntity, id)) {
                            }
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
            // In single-row mode the bar is filled only when the delete succeeds.
            if (deleteCloudFile(cloudEntity, rowId)) {
                Message.obtain(mHandler, MSG_WAIT_UPDATE, 1, 1, null).sendToTarget();
            }
        }
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        mbExistThread = false;

        mHandler.sendEmptyMessage(MSG_HIDE_WAIT);

        mHandler.post(new Runnable() {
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
     * The remote file is deleted first, and only on success is the local metadata row removed. The
     * result is true only when both succeed, the metadata delete returning 1. The FileManager is
     * created on first use and reused.
     */
    private boolean deleteCloudFile(MetadataEntity entity, Long id) {
        boolean ok = true;
        if (mFileManager == null) {
            mFileManager = new FileManager(this);
        }
        if (!mCloudManager.deleteFile(entity, this)) {
            ok = false;
        } else {
            if (mFileManager.deleteCloudMetaData(id) != 1) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * One-bar wait dialog used for delete and select-all. Without a cancel listener it cannot be
     * cancelled, which is how the select-all worker runs to completion.
     */
    private void createWaitDialog(String title, int max, DialogInterface.OnCancelListener cancelListener) {
        if (null != mProgressDialog) {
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

        if (null != cancelListener) {
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(cancelListener);
        } else {
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * The bar shows how many files are done, and the text shows the 1-based number of the file now
     * in progress. Example: (1, 3) sets the bar to 1 and the text to "2 of 3"; (3, 3) fills the
     * bar and leaves the text as it was.
     */
    private void updateWaitProgress(int progress, int total) {
        if (mProgressDialog != null) {
            mProgressBar.setProgress(progress);
        }
        progress += 1;
        if (progress <= total) {

            String str = String.format(getString(R.string.nofmfiles), progress, total);
            mMessage.setText(str);
        }
    }

    /**
     * Hiding cancels the dialog and drops the reference, so the next createWaitDialog starts from
     * a fresh dialog.
     */
    private void showWaitDialog(boolean bShow) {
        if (mProgressDialog != null) {
            if (bShow) {
                boolean isShow = mProgressDialog.isShowing();
                if (true != isShow) {
                    mProgressDialog.show();
                }
            } else {
                if (null != mProgressDialog) {
                    try {
                        mProgressDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mProgressDialog = null;
                }
            }
        }
    }

    /**
     * Created on the UI thread, so every message and posted runnable from the worker threads runs
     * there.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // An arg1 outside 0 to 5 requeries every list; otherwise only that type. Results
            // arrive in init through each adapter's QueryHandler.
            case MSG_RESCAN:
                abortThumbnailWorker(mFileType);
                int fileType = msg.arg1;
                if (fileType < 0 || fileType >= COUNTOFLIST) {
                    for (int i = 0; i < COUNTOFLIST; i++) {
                        if (mAdapter[i] != null) {
                            getFilesCursor(i, mAdapter[i].getQueryHandler(), mSearchString[i]);
                        }
                    }
                } else {
                    if (mAdapter[fileType] != null) {
                        getFilesCursor(fileType, mAdapter[fileType].getQueryHandler(), mSearchString[fileType]);
                    }
                }
                break;
            case MSG_START_THUMBNAIL_IDLING:
                startThumbnailWorkerIdling(msg.arg1);
                break;
            case MSG_START_THUMBNAIL_AUDIO:
                startThumbnailWorker(0);
                break;
            case MSG_START_THUMBNAIL_IMAGE:
                startThumbnailWorker(1);
                break;
            case MSG_START_THUMBNAIL_VIDEO:
                startThumbnailWorker(2);
                break;
            case MSG_START_THUMBNAIL_TEXT:
                startThumbnailWorker(3);
                break;
            case MSG_START_THUMBNAIL_APP:
                startThumbnailWorker(4);
                break;
            case MSG_START_THUMBNAIL_OTHER:
                startThumbnailWorker(5);
                break;
            // Showing or cancelling a dialog is skipped while the activity is finishing.
            case MSG_SHOW_WAIT:
                if (!CloudList.this.isFinishing()) {
                    showWaitDialog(true);
                }
                break;
            case MSG_HIDE_WAIT:
                if (!CloudList.this.isFinishing()) {
                    showWaitDialog(false);
                }
                break;
            case MSG_WAIT_UPDATE:
                updateWaitProgress(msg.arg1, msg.arg2);
                break;
            case MSG_ERROR_RENAME_D:
                Utils.showToastLong(CloudList.this, getString(R.string.error_rename));
                break;
            case MSG_ERROR_RENAME_S:
                Utils.showToastLong(CloudList.this, getString(R.string.error_rename_s));
                break;
            // Sent by renameThread when renameFile returns 0.
            case 1052:
                Utils.showToastLong(CloudList.this, getString(R.string.fail_to_make_private));
                break;
            // Opens the scan dialog unless one is already showing. Lists are detached while it
            // shows and mScanStatusCode becomes 1, which keeps updateCloudValues from starting
            // another check. Its dismiss listener reattaches the lists and restarts thumbnails
            // after 200 ms.
            case 91:
                if (!CloudList.this.isFinishing()) {
                    try {
                        if (null == mCloudScanDialog || (null != mCloudScanDialog && !mCloudScanDialog.isShowing())) {
                            abortThumbnailWorker(mFileType);
                            disconnectAdapter();
                            mScanStatusCode = 1;
                            mCloudScanDialog = CloudConstants.getCloudScanDialog(CloudList.this, mMemoryType, false);
                            mCloudScanDialog.show();
                            mCloudScanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    connectAdapter();
                                    doDelayStartGetThumbnail(mFileType, 200);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                break;
            // Sent by updateCloudValues when isRequireScanning returns -1 (92) or -2 (93).
            case 92:
                Utils.showToastLong(CloudList.this, getString(R.string.inform_cloud_network_error));
                break;
            case 93:
                Utils.showToastLong(CloudList.this, getString(R.string.inform_cloud_logged_out));
                break;

            case 94:
                closeScanDialog();
                break;

            default:
                super.handleMessage(msg);
            }
        }
    };

    private ProgressBar mProgress2;

    /**
     * Opens the move dialog for the current type; while it shows, doDelayStartGetThumbnail
     * schedules no thumbnail work.
     */
    private View.OnClickListener mChangeMemoryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mCloudServiceMoveDialog = new CloudServiceMoveDialog(CloudList.this, mFileType);
            mCloudServiceMoveDialog.show();
        }
    };

    /**
     * Flips between ascending and descending on the title header, or on the date when date mode is
     * on. Any other current order starts at ascending: with size order 4 a tap gives 0 (title A to
     * Z), and in date mode 6 becomes 7 and any other code becomes 6.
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
            } else {
                if (mSortOrder[fileType] == 0) {
                    mSortOrder[fileType] = 1;
                } else {
                    mSortOrder[fileType] = 0;
                }
            }

            updateSortUI(fileType);

            if (fileType < COUNTOFLIST) {
                abortThumbnailWorker(fileType);
                getFilesCursor(fileType, mAdapter[fileType].getQueryHandler(), mSearchString[fileType]);
            }
        }
    };

    /**
     * Flips size order between 4 and 5; coming from any other order, the first tap gives ascending
     * size (4).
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
     * Tags the header's clickable areas with the file type so the shared listeners know which list
     * to re-sort. For memory type 8 the size header is hidden and its icon stays null.
     */
    private void setSortListener(Integer fileType, View panelview) {
        View sortLayout;
        sortLayout = panelview.findViewById(R.id.titleLayout);
        if (sortLayout != null) {
            sortLayout.setTag(fileType);
            sortLayout.setOnClickListener(mSortTitleListener);
        }
        mSortTitle[fileType] = (TextView) panelview.findViewById(R.id.title_sort);
        mSortTitleIcon[fileType] = (ImageView) panelview.findViewById(R.id.title_mark_updown);

        View sortSizeLayout = panelview.findViewById(R.id.sizeLayout);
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
     * Shows an arrow only on the column that drives the order, up for ascending and down for
     * descending. Sizes 4 and 5 hide the title arrow but keep the title text; any other code hides
     * both arrows.
     */
    private void updateSortUI(int fileType) {
        if (fileType < 0 || fileType > 6) {
            return;
        }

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

    /**
     * Maps a swiped workspace page to a file type, adding 1 for memory types 5 and 8. For example,
     * page 0 of memory type 5 is type 1. The session is reported before localytics_fileType_int
     * changes, so it describes the type being left.
     */
    private Workspace.OnWorkspaceSelectionChanged mWorkspaceChangeListener = new Workspace.OnWorkspaceSelectionChanged() {

        @Override
        public void onWorkspaceSelectionChanged(int workspaceIndex, boolean byUser) {
            Log.e("dev_user", "onWorkspaceSelectionChanged(" + workspaceIndex + ", " + byUser + ")");

            String l_endMethod = "NA";
            localyticsSession.open();
            switch (workspaceIndex) {
            case 0:
                localyticsSession.tagScreen("Memory Source - Music");
                l_endMethod = "Switched To Music";
                break;

            case 1:
                localyticsSession.tagScreen("Memory Source - Photos");
                l_endMethod = "Switched To Photos";
                break;
            case 2:
                localyticsSession.tagScreen("Memory Source - Videos");
                l_endMethod = "Switched To Videos";

                break;

            case 3:
                localyticsSession.tagScreen("Memory Source - Documents");
                l_endMethod = "Switched To Documents";

                break;
            case 4:
                localyticsSession.tagScreen("Memory Source - Apps");
                l_endMethod = "Switched To Apps";

                break;
            case 5:
                localyticsSession.tagScreen("Memory Source - Files");
                l_endMethod = "Switched To Other Files";

                break;

            }
            localyticsSession.upload();

            tagLocalyticsEvent(l_endMethod);

            localytics_fileType_int = workspaceIndex;

            int fileType = workspaceIndex;
            if (mMemoryType == 5 || mMemoryType == 8) {
                fileType = fileType + 1;
            }
            onChanageWorkspace(fileType);
        }
    };

    /**
     * The close button and the edit field carry the file type as their tag, so the shared
     * listeners know which list to filter.
     */
    private void setSearchListener(int fileType, View panelview) {
        View closeSearch;
        closeSearch = panelview.findViewById(R.id.search_close);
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

    private View.OnClickListener mSearchCloseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer fileType = (Integer) v.getTag();

            resetSearch(fileType);
        }
    };

    /**
     * Searches when Enter is released, and returns false so the key event still gets its default
     * handling.
     */
    private View.OnKeyListener mSearchKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                if (v instanceof EditText) {
                    EditText searchEdit = (EditText) v;

                    String searchString = searchEdit.getEditableText().toString();
                    Integer fileType = (Integer) v.getTag();

                    searchList(fileType, searchString);
                }
            }
            return false;
        }
    };

    /**
     * The selection is cleared because it may hold rows that the new filter hides. The requery
     * runs through a 10 ms handler message for just this type, and the keyboard is hidden.
     */
    protected void searchList(final Integer fileType, String searchString) {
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
     * Hides the panel and searches with null, which removes the search clause and lists every row
     * again.
     */
    protected void resetSearch(final Integer fileType) {
        if (mSearchView[fileType] != null) {
            mSearchView[fileType].setVisibility(View.GONE);
        }
        searchList(fileType, null);
    }

    protected void hideSoftkeyboard(final Integer fileType) {
        if (mSearchView[fileType] != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView[fileType].getApplicationWindowToken(), 0);
        }
    }

    /**
     * isScan is fixed at 1 here, so this thread always sends message 91, which opens the scan
     * dialog after a rename.
     */
    public void postRenameUpdate() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int isScan = 1;
                Log.i(TAG, "ScanResult :" + isScan);
                switch (isScan) {
                case -2:
                    mHandler.sendEmptyMessage(93);
                    break;
                case 1:
                    mHandler.sendEmptyMessage(91);
                    break;
                case -1:
                    mHandler.sendEmptyMessage(92);

                    break;
                }
            }
        });
        thread.start();
    }

    /**
     * Skipped while a delete is running or the scan status is 1, 2 or -2. Otherwise a worker
     * refreshes authentication and, when no backup service is running and the service has been
     * added, reads the scan status. Status 2 or -99 asks isRequireScanning: 1 opens the scan
     * dialog (91), -1 and -2 show toasts, and other values do nothing. Any other status opens the
     * scan dialog directly.
     */
    public void updateCloudValues() {
        if (!mbExistThread
                && mScanStatusCode != 2 && mScanStatusCode != -2
                && mScanStatusCode != 1) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mCloudManager.renewAuthenticate(CloudList.this, false);

                    if (Utils.isBackupServiceRunning() < 1 && mCloudManager.isAddedService(CloudList.this)) {
                        int scanStatus = mCloudManager.getScanStatus(CloudList.this);
                        if (scanStatus == 2 || scanStatus == -99) {
                            int isScan = mCloudManager.isRequireScanning(CloudList.this);
                            Log.i(TAG, "isScan :" + isScan);
                            switch (isScan) {
                            case -2:
                                mHandler.sendEmptyMessage(93);
                                break;
                            case 1:
                                mHandler.sendEmptyMessage(91);
                                break;
                            case -1:
                                mHandler.sendEmptyMessage(92);
                                break;
                            }
                        } else {
                            mHandler.sendEmptyMessage(91);
                        }
                    }
                }
            });
            thread.start();
        }
    }

}
