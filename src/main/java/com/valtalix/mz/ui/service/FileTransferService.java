/*
 * Runs a foreground Android service that turns a user's selection of files and folders, albums, or
 * artists into an ordered source-to-destination map, hands it to StorageManager as a single copy,
 * move or delete operation, and mirrors per-item progress in the bound FileTransferActivity and in
 * an ongoing notification. onStartCommand reads the intent extras and posts the notification, but
 * no work starts until the activity binds through LocalBinder and calls attachActivity.
 * attachActivity picks one background preparation task, and that task's onPostExecute calls
 * startProgressTracking, which seeds the progress and index maps and launches the operation.
 * onTransferProgress updates counters and the UI. onDestroy cancels whatever is still listed in
 * runningTaskIds.
 */
package com.valtalix.mz.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.apptentive.android.sdk.Apptentive;
import com.localytics.android.Localytics;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.media.CursorFileMapper;
import com.valtalix.mz.media.scan.events.ScanEvent;
import com.valtalix.mz.enums.CleanType;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.TransferStatus;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.events.file.FileDeleteEvent;
import com.valtalix.mz.backend.events.file.OperationResult;
import com.valtalix.mz.backend.common.FileMetaData;
import com.valtalix.mz.backend.common.ResultCallback;
import com.valtalix.mz.backend.transfer.CopyOperation;
import com.valtalix.mz.backend.transfer.MoveOperation;
import com.valtalix.mz.backend.transfer.TransferProgress;
import com.valtalix.mz.backend.transfer.FileSelectionHelper;
import com.valtalix.mz.backend.transfer.error.OperationError;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.backend.localytics.events.LocalyticsSummary;
import com.valtalix.mz.backend.localytics.events.TransferEvent;
import com.valtalix.mz.prefs.AppPreferences;
import com.valtalix.mz.ui.activity.FileTransferActivity;
import com.valtalix.mz.ui.helpers.UriHelper;
import com.valtalix.mz.ui.utils.DateFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

import timber.log.Timber;

/**
 * Serves as both a started and a bound service. The preparation tasks write mSourceToDestination
 * and selectedFiles on a pool thread, and the main thread reads them only after onPostExecute, so
 * that ordering must be kept.
 */
public class FileTransferService extends Service {
  /**
   * Hands out this same instance, so the activity calls the service's methods directly instead of
   * through IPC.
   */
  private final IBinder mBinder = new LocalBinder();
  /**
   * Destination folder taken from the "fileMetaData" extra. Every mapping points at it, its URI is
   * the base for the destination paths built for folder contents, and the analytics methods use it
   * as the destination.
   */
  private FileMetaData fileMetaData;
  private MemorySource memorySource;
  /**
   * Selects the root directory for the album and artist queries. The other source field is only
   * forwarded into the notification intent.
   */
  private MemorySource memorySourceAlbum;
  private FileTransferActivity mActivity;
  /**
   * Keeps attachActivity from restarting preparation when the activity attaches again. A
   * preparation task resets it to false when it finishes with no activity or after the service has
   * stopped.
   */
  private boolean initialized;
  /**
   * Insertion-ordered map from each source item to its destination. A value is either the
   * destination folder itself or a CopyOperation or MoveOperation carrying a computed URI, and the
   * insertion order fixes each item's row index.
   */
  private LinkedHashMap<FileMetaData, FileMetaData> mSourceToDestination =
      new LinkedHashMap<>();
  private FileAction fileAction;
  /**
   * Latest TransferProgress for each source key. The adapter receives the whole map, not single
   * entries.
   */
  private LinkedHashMap<FileMetaData, TransferProgress> progressMap =
      new LinkedHashMap<>();
  /**
   * Row position of each source key in map order, so a progress report can refresh one adapter
   * row.
   */
  private LinkedHashMap<FileMetaData, Integer> indexMap =
      new LinkedHashMap<>();
  /**
   * Ids returned by StorageManager. A callback acts only while its id is still listed, which makes
   * each result handled once and ignored after onDestroy clears the list.
   */
  private List<String> runningTaskIds = new ArrayList<>();
  public int remainingCount = 0;
  public int totalCount = 0;
  /**
   * Counts items reported COMPLETE or SKIPPED; FAILED items go to failedCount instead, so
   * remainingCount still includes them.
   */
  public int completedCount = 0;
  public int failedCount = 0;
  private Handler handler;
  private AdvancedAsyncTask<Void, Void, Void> task;
  private Notification notification;
  /**
   * Static flag set in onCreate and cleared first thing in onDestroy. Late onPostExecute calls and
   * notification updates check it so they do not touch a stopped service.
   */
  public static boolean isServiceRunning = false;
  private int fileMetaDataListType;
  private NotificationManager notificationManager;
  private NotificationCompat.Builder notificationBuilder = null;
  private PendingIntent pendingIntent = null;
  /**
   * Last percentage shown in the notification, so it is reposted only when the whole-number
   * percentage changes.
   */
  public int lastNotifiedPercent = 0;
  private List<FileMetaData> selectedFiles;
  private List<Long> albumIds;
  private List<Long> artistIds;
  private Long artistId;
  /**
   * Set only by prepareFileTransfer and paired with endTime when progress reaches 100, to log how
   * long the run took.
   */
  public long startTime = 0;
  public long endTime = 0;
  /**
   * Sum of the sizes of items that have reached a terminal status. The analytics logging methods
   * skip logging while it is still zero.
   */
  private long totalSize = 0;
  public long lastUpdateTime = 0;
  /**
   * Folders picked for a MOVE_TO run, collected during preparation and passed to moveFiles.
   */
  private List<FileMetaData> movedFolders;
  /**
   * Items already counted as finished, so a repeated terminal report does not raise the counters
   * twice.
   */
  private List<FileMetaData> completedFiles;

  /**
   * Present-tense label for the notification title. Actions without a case here, such as BACKUP,
   * RECEIVE or SEND, return null.
   */
  private String getActionLabel(FileAction fileAction) {
    switch (fileAction) {
      case MOVE_TO:
        return getResources().getString(R.string.str_moving);
      case COPY_TO:
        return getResources().getString(R.string.str_copying);
      case COMPRESS:
        return getResources().getString(R.string.str_compressing);
      case DECOMPRESS:
        return getResources().getString(R.string.str_decompressing);
      case DELETE:
        return getResources().getString(R.string.str_deleting);
    }
    return null;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return true;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    int selectedFilesHelperKey = intent.getIntExtra("fileSelectionAction", -1);
    fileAction = (FileAction) intent.getSerializableExtra("fileAction");
    selectedFiles =
        FileSelectionHelper.getInstance().getSelectedFiles(selectedFilesHelperKey);
    int selectedAlbumFilesHelperKey = intent.getIntExtra("fileSelectionActionAlbum", -1);
    albumIds =
        FileSelectionHelper.getInstance().getAlbumIds(selectedAlbumFilesHelperKey);
    // Defaults to -1. prepareAlbumTransfer runs the per-artist album query only when this is
    // greater than zero.
    artistId = intent.getLongExtra("artistId", -1);
    int selectedArtistFilesHelperKey = intent.getIntExtra("fileSelectionActionArtist", -1);
    artistIds =
        FileSelectionHelper.getInstance().getArtistIds(selectedArtistFilesHelperKey);
    fileMetaData = (FileMetaData) intent.getSerializableExtra("fileMetaData");
    memorySource = (MemorySource) intent.getSerializableExtra("memorySourceString");
    memorySourceAlbum = (MemorySource) intent.getSerializableExtra("memorySourceStringAlbum");
    fileMetaDataListType = intent.getIntExtra("fileMetaDataList", -1);

    // The tap intent reopens FileTransferActivity with the same selection extras, so the screen
    // can be rebuilt from the notification. Some extras go through a Bundle and some are put
    // directly, and putExtras merges both. The PendingIntent is built only on the first start
    // command, because the builder is non-null afterwards.
    if (notificationBuilder == null) {
      Intent notificationIntent = new Intent(this, FileTransferActivity.class);
      Bundle notificationIntentBundle = new Bundle();
      notificationIntentBundle.putSerializable("memorySourceString", memorySource);
      notificationIntentBundle.putSerializable("memorySourceStringAlbum", memorySourceAlbum);
      notificationIntentBundle.putSerializable("fileAction", fileAction);
      notificationIntent.putExtra("fileSelectionAction", selectedFilesHelperKey);
      notificationIntentBundle.putSerializable("fileMetaData", fileMetaData);
      notificationIntent.putExtra("fileMetaDataList", fileMetaDataListType);
      notificationIntent.putExtras(notificationIntentBundle);
      // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with request code 0
      // for this activity intent.
      pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
          PendingIntent.FLAG_UPDATE_CURRENT);
    }

    notificationManager =
        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    // Initial custom layout showing 0% and the current time. onTransferProgress later edits the
    // same views on the built notification.
    RemoteViews remoteViews =
        new RemoteViews(getPackageName(), R.layout.backup_restore_notification_layout);
    String label = getActionLabel(fileAction);
    remoteViews.setTextViewText(R.id.backup_restore_title,
        getResources().getString(R.string.str_file_operation_description,label));
    remoteViews.setViewVisibility(R.id.pb_backup_restore_overall,
        View.VISIBLE);
    remoteViews.setViewVisibility(R.id.backup_restore_percentage,
        View.VISIBLE);
    remoteViews.setProgressBar(R.id.pb_backup_restore_overall,
        100, 0, false);
    remoteViews.setTextViewText(R.id.backup_restore_percentage,
        getResources()
            .getString(R.string.file_transfer_progress_val, 0));
    remoteViews.setTextViewText(R.id.backup_restore_time,
        DateFormat.getTimeFormat(getApplicationContext())
            .format(Calendar.getInstance().getTime()));
    // From Android O a notification needs a channel. Sound, lights and vibration are turned off so
    // the repeated progress updates stay silent, and creating a channel that already exists does
    // not reset those settings.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String NOTIFICATION_CHANNEL_ID = "com.valtalix.mz.NOTIFICATION_CHANNEL_FILE_TRANSFER";
      notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
      NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
          "File Transfer Notifications", NotificationManager.IMPORTANCE_DEFAULT);
      notificationChannel.setSound(null, null);
      notificationChannel.enableLights(false);
      notificationChannel.enableVibration(false);
      notificationManager.createNotificationChannel(notificationChannel);
    } else {
      notificationBuilder = new NotificationCompat.Builder(this);
    }

    notificationBuilder.setContentIntent(pendingIntent)
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setContent(remoteViews);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      notificationBuilder.setSmallIcon(R.mipmap.notification_ic_launcher);
    } else {
      notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
    }
    notificationBuilder.setShowWhen(true);
    notificationBuilder.setWhen(System.currentTimeMillis());
    // Id 7 is also used by onDestroy's cancel and by onTransferProgress's notify, so all three
    // must stay equal for updates to replace this notification.
    notification = notificationBuilder.build();
    notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
    startForeground(7, notification);
    // START_NOT_STICKY keeps Android from restarting the service with a null intent after the
    // process is killed, which matters because this method dereferences the intent.
    return android.app.Service.START_NOT_STICKY;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    isServiceRunning = true;
    movedFolders = new ArrayList<>();
    completedFiles = new ArrayList<>();
    handler = new Handler();
  }

  @Override
  public void onDestroy() {
    isServiceRunning = false;
    stopForeground(true);
    if (notificationManager != null) {
      notificationManager.cancel(7);
    }
    if (pendingIntent != null) {
      pendingIntent.cancel();
    }
    notificationManager = null;
    notification = null;
    Timber.d("FileTransferService onDestroy");
    if (task != null) {
      task.cancel(true);
    }
    // Clearing the ids after cancelling means any callback that still arrives finds no matching id
    // and does nothing.
    if (!runningTaskIds.isEmpty()) {
      for (String pId : runningTaskIds) {
        if (pId != null) {
          StorageManager.getInstance().cancelOperation(pId);
        }
      }
      runningTaskIds.clear();
    }
    // Reset so a later run posts its first percentage change.
    lastNotifiedPercent = 0;
    stopSelf();
    super.onDestroy();
  }

  /**
   * Called by the activity once it has the binder. On the first call only it starts one
   * preparation, checked in this order: explicit files, then album ids, then artist ids. If all
   * three are empty, the service stops itself and the activity is marked cancelled and finished.
   */
  public void attachActivity(FileTransferActivity activity) {
    this.mActivity = activity;
    if (!initialized) {
      initialized = true;
      if (selectedFiles != null && !selectedFiles.isEmpty()) {
        this.prepareFileTransfer(selectedFiles);
      } else if (albumIds != null && !albumIds.isEmpty()) {
        this.prepareAlbumTransfer(albumIds);
      } else if (artistIds != null && !artistIds.isEmpty()) {
        this.prepareArtistTransfer(artistIds);
      } else {
        stopSelf();
        mActivity.operationCancelled = true;
        mActivity.finish();
        Intent intent = new Intent("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        sendBroadcast(intent);
      }
    }
  }

  /**
   * Expands the selection into mSourceToDestination on a pool thread. Inside the task, the loop
   * variable fileMetaData is the selected item, while FileTransferService.this.fileMetaData is the
   * destination folder.
   */
  private void prepareFileTransfer(final List<FileMetaData> files) {
    startTime = System.currentTimeMillis();
    lastUpdateTime = 0;
    // An earlier preparation is cancelled before it is replaced. The loops check isCancelled
    // between items, so a cancelled task stops at the next item rather than at once.
    if (task != null) {
      task.cancel(true);
    }
    task =
        new AdvancedAsyncTask<Void, Void, Void>(QueuePriority.HIGH, ThreadPriority.HIGH) {
          @Override
          protected Void doInBackground(Void... voids) {
            for (final FileMetaData fileMetaData : files) {
              if (isCancelled()) {
                break;
              }
              // Folder contents are mapped one by one only when a destination exists. Without one,
              // a folder takes the else branch and becomes a single entry.
              if (fileMetaData.getType() == FileType.FOLDER
                  && FileTransferService.this.fileMetaData != null) {
                if (fileAction == FileAction.MOVE_TO) {
                  movedFolders.add(fileMetaData);
                }
                // Scoped to one selected folder, so the switch to MoveOperation never carries over
                // from one folder to the next.
                boolean root = false;
                for (FileMetaData metaData : StorageManager.getInstance()
                    .getAllFiles(fileMetaData)) {
                  if (isCancelled()) {
                    break;
                  }
                  // The builder starts at the destination path. An entry that is itself in
                  // selectedFiles keeps exactly that path, because the relative-path block below
                  // is skipped for it.
                  Uri.Builder builder = new Uri.Builder();
                  builder.scheme(FileTransferService.this.fileMetaData.getUri().getScheme());
                  builder.path(FileTransferService.this.fileMetaData.getUri().getPath());

                  if (!selectedFiles.contains(metaData)) {
                    Timber.d("metadata uri %s", metaData.getUri().getPath());
                    //remove the parent path from editied metadata uri,it returns the relative path
                    //from source folder

                    Uri uriHelper =
                        UriHelper.getInstance().getFileUri(fileMetaData.getUri());
                    // Worked example: a parent of "file" + "/sdcard/Music" and a child of "file" +
                    // "/sdcard/Music/a/b.mp3" leave the relative part "/a/b.mp3". This works only
                    // when the child's scheme and path begin with the parent's.
                    String parentfullPath =  uriHelper.getScheme() + uriHelper.getPath();
                    String fullPath =  metaData.getUri().getScheme()  + metaData.getUri()
                        .getPath();
                    String relativePathEncoded =
                        fullPath.substring(parentfullPath.length(), fullPath.length());
                    //Encode the relative path and resolve it through UriHelper
                    uriHelper =
                        UriHelper.getInstance().getFileUri(Uri.parse(Uri.encode(relativePathEncoded,"/")));
                    // The relative part is encoded with "/" kept, resolved through UriHelper, and
                    // decoded again, so the path appended below is in its plain form.
                    String relativePath = Uri.decode(uriHelper.getPath());

                    // substring(1) drops the leading separator of the relative path. With
                    // destination "/", the child above becomes "/a/b.mp3"; with "/Backup", it
                    // becomes "/Backup/a/b.mp3".
                    if (FileTransferService.this.fileMetaData.getUri().getPath().equals(File.separator)) {
                      builder.path(File.separator +
                          relativePath.substring(1, relativePath.length()));
                    } else {
                      builder.path(FileTransferService.this.fileMetaData.getUri().getPath() + File.separator +
                          relativePath.substring(1, relativePath.length()));
                    }
                  }
                  Uri uri = builder.build();
                  Timber.d("destination uri %s", uri.getPath());

                  // Example: with destination "/", an entry found in selectedFiles keeps the path
                  // "/". That entry maps to the folder itself and sets root, and later entries in
                  // the same folder get MoveOperation instead of CopyOperation.
                  if (uri.getPath().equals(File.separator)) {
                    root = true;
                    mSourceToDestination.put(fileMetaData, FileTransferService.this.fileMetaData);
                  } else {
                    // once the folder itself maps to the destination root, its children are moved
                    if (root) {
                      MoveOperation moveOperation =
                          new MoveOperation(FileTransferService.this.fileMetaData, uri);
                      mSourceToDestination.put(metaData, moveOperation);
                    } else {
                      mSourceToDestination.put(metaData,
                          new CopyOperation(FileTransferService.this.fileMetaData, uri));
                    }
                  }
                }
              } else {
                // Plain files, and folders when no destination is set, map straight to the
                // destination folder.
                mSourceToDestination.put(fileMetaData, FileTransferService.this.fileMetaData);
              }
            }
            return null;
          }

          @Override
          protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            Timber.d("FileTransferService init onCancelled");
          }

          // Runs on the main thread. Tracking starts only if an activity is attached and the
          // service is still running. Otherwise initialized is reset, so a later attachActivity
          // call prepares again.
          @Override
          protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Timber.d("FileTransferService init onPostExecute");
            if (mActivity != null && FileTransferService.isServiceRunning) {
              initialized = true;
              startProgressTracking();
            } else {
              initialized = false;
            }
          }
        };
    // Uses the library's shared thread pool so the directory and URI work stays off the main
    // thread.
    task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor(),
        new Void[0]);
  }

  /**
   * Seeds every mapped item as NOT_STARTED and records its position. For example, three entries
   * get indices 0, 1 and 2 and the label shows 0 of 3. It then starts exactly one StorageManager
   * operation for the action and stores the returned id. An empty map starts nothing.
   */
  private void startProgressTracking() {
    Timber.d("startFileTransferProgess: mFileAction - "
        + fileAction);
    if (!mSourceToDestination.isEmpty()) {
      ResultCallback<OperationResult> resultCallback;
      mActivity.tvTotalProgress.setText(getResources().getString(R.string.str_total_progress, 0, mSourceToDestination
          .size()));
      int i = 0;
      for (Map.Entry<FileMetaData, FileMetaData> entry : mSourceToDestination
          .entrySet()) {
        FileMetaData fileMetaData = entry.getKey();
        progressMap.put(fileMetaData, new TransferProgress(fileMetaData,
            TransferStatus.NOT_STARTED));
        indexMap.put(fileMetaData, i++);
      }
      mActivity.adapter.setProgressItems(this.progressMap);
      mActivity.stopLoadingAnimation();
      // switched on the action's ordinal: 2 copies, 3 moves (with the moved folders), 6 deletes
      switch (fileAction.ordinal()) {
        case 2:
          // Each result is handled once through the id check, and the UI work is moved to the main
          // thread. Only one of the two album log calls can run per result, chosen by the shared
          // Analytics.transferEventStatus value.
          resultCallback =
              new ResultCallback<OperationResult>() {
                @Override
                public void onSuccess(OperationResult operationResult) {
                  String currentTaskId = operationResult.getTaskId();
                  if (runningTaskIds.contains(currentTaskId)) {
                    runningTaskIds.remove(currentTaskId);
                    mActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        // 1115 marks the pending analytics event as reported
                        if (Analytics.transferEventStatus == 1111) {
                          Analytics.transferEventStatus = 1115;
                          logAlbumTransfer("Success");
                        } else if (Analytics.transferEventStatus == 1112) {
                          Analytics.transferEventStatus = 1115;
                          logAlbumTransferSummary("Success");
                        }

                        mActivity.btnFileOperation.setVisibility(View.VISIBLE);
                        mActivity.tvCancel.setVisibility(View.INVISIBLE);
                      }
                    });
                  }
                }

                @Override
                public void onError(OperationError operationError) {
                  // The two access-grant errors are recognised by comparing message text with
                  // string resources, and they only show a toast with no analytics. Other errors
                  // are logged and shown only when there are failed files. In every case the
                  // operation button comes back and cancel is hidden.
                  final String currentTaskId = operationError.getTaskId();
                  if (!TextUtils.isEmpty(currentTaskId) && runningTaskIds.contains(currentTaskId)) {
                    runningTaskIds.remove(currentTaskId);
                    mActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        if (operationError.getError() != null && ((BaseApp.getAppContext()
                            .getString(R.string.error_cant_perform_without_grant_access)
                            .equals(operationError.getError().getMessage())) ||
                            (BaseApp.getAppContext()
                                .getString(R.string.error_provide_access_to_sd_card)
                                .equals(operationError.getError().getMessage())))) {
                          Toast.makeText(mActivity, operationError.getError().getMessage(),
                              Toast.LENGTH_SHORT).show();
                        } else if (operationError.getFailedFiles() != null && !operationError.getFailedFiles().isEmpty()) {
                          if (Analytics.transferEventStatus == 1111) {
                            Analytics.transferEventStatus = 1115;
                            logAlbumTransfer("Failure");
                          } else if (Analytics.transferEventStatus == 1112) {
                            Analytics.transferEventStatus = 1115;
                            logAlbumTransferSummary("Failure");
                          }
                          mActivity.showError(operationError);
                        }
                        mActivity.btnFileOperation.setVisibility(View.VISIBLE);
                        mActivity.tvCancel.setVisibility(View.INVISIBLE);
                      }
                    });
                  }
                }


              };

          // For copy and move the total is the number of map entries. An expanded folder therefore
          // counts each mapped child, not the folder once.
          totalCount = mSourceToDestination.size();
          runningTaskIds.add(StorageManager.getInstance().copyFiles(mSourceToDestination,
              CleanType.USER, resultCallback, mActivity, this));

          break;
        case 3:
          // Same id and error handling as the copy callback, but the move reports success with a
          // ScanEvent and logs artist events. Those are chosen by their own pair of status values.
          ResultCallback<ScanEvent> moveCallback =
              new ResultCallback<ScanEvent>() {
                @Override
                public void onSuccess(ScanEvent scanEvent) {
                  String currentTaskId = scanEvent.getTaskId();
                  if (runningTaskIds.contains(currentTaskId)) {
                    runningTaskIds.remove(currentTaskId);
                    mActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {

                        if (Analytics.transferEventStatus == 1113) {
                          Analytics.transferEventStatus = 1115;
                          logArtistTransfer("Success");
                        } else if (Analytics.transferEventStatus == 1114) {
                          Analytics.transferEventStatus = 1115;
                          logArtistTransferSummary("Success");
                        }

                        mActivity.btnFileOperation.setVisibility(View.VISIBLE);
                        mActivity.tvCancel.setVisibility(View.INVISIBLE);
                      }
                    });
                  }
                }

                @Override
                public void onError(OperationError operationError) {
                  final String currentTaskId = operationError.getTaskId();
                  if (!TextUtils.isEmpty(currentTaskId) && runningTaskIds.contains(currentTaskId)) {
                    runningTaskIds.remove(currentTaskId);
                    mActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        if (operationError.getError() != null && ((BaseApp.getAppContext()
                            .getString(R.string.error_cant_perform_without_grant_access)
                            .equals(operationError.getError().getMessage())) ||
                            (BaseApp.getAppContext()
                                .getString(R.string.error_provide_access_to_sd_card)
                                .equals(operationError.getError().getMessage())))) {
                          Toast.makeText(mActivity, operationError.getError().getMessage(),
                              Toast.LENGTH_SHORT).show();
                        } else if (operationError.getFailedFiles() != null && !operationError.getFailedFiles().isEmpty()) {

                          if (Analytics.transferEventStatus == 1113) {
                            Analytics.transferEventStatus = 1115;
                            logArtistTransfer("Failure");
                          } else if (Analytics.transferEventStatus == 1114) {
                            Analytics.transferEventStatus = 1115;
                            logArtistTransferSummary("Failure");
                          }

                          mActivity.showError(operationError);
                        }
                        mActivity.btnFileOperation.setVisibility(View.VISIBLE);
                        mActivity.tvCancel.setVisibility(View.INVISIBLE);
                      }
                    });
                  }
                }
              };

          totalCount = mSourceToDestination.size();
          // The moved folders collected during preparation go along with the map.
          runningTaskIds.add(StorageManager.getInstance().moveFiles(mSourceToDestination,
              CleanType.USER, moveCallback, mActivity, movedFolders, this));

          break;
        case 6:
          ResultCallback<FileDeleteEvent> deleteCallback =
              new ResultCallback<FileDeleteEvent>() {
                @Override
                public void onSuccess(FileDeleteEvent fileDeleteEvent) {
                  String currentTaskId = fileDeleteEvent.getTaskId();
                  if (runningTaskIds.contains(currentTaskId)) {
                    runningTaskIds.remove(currentTaskId);
                    mActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        // Delete success logs the selection summary directly, without checking any
                        // status value.
                        logMixedSummary();
                        mActivity.btnFileOperation.setVisibility(View.VISIBLE);
                        mActivity.tvCancel.setVisibility(View.INVISIBLE);
                      }
                    });
                  }
                }

                @Override
                public void onError(OperationError operationError) {
                  String currentTaskId = operationError.getTaskId();
                  if (!TextUtils.isEmpty(currentTaskId) && runningTaskIds.contains(currentTaskId)) {
                    runningTaskIds.remove(currentTaskId);
                    mActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        // Unlike copy and move, the buttons are restored before the error is
                        // examined. The outcome is the same on every path.
                        mActivity.btnFileOperation.setVisibility(View.VISIBLE);
                        mActivity.tvCancel.setVisibility(View.INVISIBLE);
                        if (operationError.getError() != null && ((BaseApp.getAppContext()
                            .getString(R.string.error_cant_perform_without_grant_access)
                            .equals(operationError.getError().getMessage())) ||
                            (BaseApp.getAppContext()
                                .getString(R.string.error_provide_access_to_sd_card)
                                .equals(operationError.getError().getMessage())))) {
                          Toast.makeText(mActivity, operationError.getError().getMessage(),
                              Toast.LENGTH_SHORT).show();
                        } else if (operationError.getFailedFiles() != null && !operationError.getFailedFiles().isEmpty()) {
                          mActivity.showError(operationError);
                        }
                      }
                    });
                  }
                }
              };
          // Delete works from selectedFiles, not the map, so the total is the number of selected
          // items. The rows still come from the map built earlier.
          totalCount = selectedFiles.size();
          runningTaskIds.add(
              StorageManager.getInstance().deleteFiles(selectedFiles, CleanType.USER,
                  deleteCallback,
                  mActivity, this));
          break;
      }
    }
  }

  /**
   * Must only be called for items seeded by startProgressTracking. An unknown item makes the
   * progressMap and indexMap lookups return null, and unboxing or calling through null throws a
   * NullPointerException. The previous status and byte count are read before the new report
   * replaces them.
   */
  public void onTransferProgress(TransferProgress transferProgress) {
    FileMetaData fileMetaData = transferProgress.getFileMetaData();
    TransferStatus previousStatus = progressMap.get(fileMetaData).getStatus();
    int previousBytes = (progressMap.get(fileMetaData).getProgress());
    progressMap.put(fileMetaData, transferProgress);
    int index = indexMap.get(fileMetaData);

    boolean updateProgress = true;

    // COMPLETE, FAILED and SKIPPED are terminal. completedFiles makes sure each item is counted
    // and sized only once, even if a terminal status is reported again.
    if ((transferProgress.getStatus() == TransferStatus.COMPLETE
        || transferProgress
        .getStatus() == TransferStatus.FAILED || transferProgress
        .getStatus() == TransferStatus.SKIPPED)
        && !completedFiles.contains(transferProgress.getFileMetaData())) {
      completedFiles.add(transferProgress.getFileMetaData());
      totalSize += transferProgress.getFileMetaData().getSize();

      if (transferProgress.getStatus() == TransferStatus.FAILED) {
        failedCount = failedCount + 1;
        if (AppPreferences.getInstance().isApptentiveEnabled()) {
          Apptentive.engage(BaseApp.getAppContext(), "event_transfer_failure");
        }
      } else {
        completedCount = completedCount + 1;
      }
      // Example: with totalCount 8, completedCount 3 and failedCount 1, remainingCount is 5,
      // because failures are not subtracted.
      remainingCount = totalCount - completedCount;
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (mActivity != null) {
            // Example: 3 completed of 8 gives 0.375 × 100, truncated to 37. Failed items never
            // raise completedCount, so a run with any failure stays below 100 and the completion
            // block does not run.
            int percentage =
                (int) ((((double) completedCount * 1.0) / (double) totalCount) * 100);
            if (percentage == 100) {
              if (AppPreferences.getInstance().isApptentiveEnabled()) {
                Apptentive.engage(BaseApp.getAppContext(), "event_transfer_complete");
                if (fileAction == FileAction.COPY_TO
                    || fileAction == FileAction.MOVE_TO
                    || fileAction == FileAction.BACKUP
                    || fileAction == FileAction.RECEIVE
                    || fileAction == FileAction.SEND) {
                  if (AnalyticsTracker.getInstance().isEnabled()) {
                    Localytics.setProfileAttribute("Last File Transfer", DateFormatter.getInstance().getCurrentDate());
                  }
                }
              }
              endTime = System.currentTimeMillis();
              Timber.d("FileTransferService : TotalSize = " + totalSize + " Bytes, timeTakenForCopy = " + (endTime - startTime) + " ms");
            }
            mActivity.totalProgressPercentage.setText(
                getResources().getString(R.string.file_transfer_overall_progress_val, percentage));
            mActivity.pbFileTransferOverall.setProgress(percentage);
            mActivity.tvTotalProgress.setText(getResources().getString(R.string.str_total_progress,
                completedCount, totalCount));
            if (FileTransferService.isServiceRunning
                && notification != null
                && notificationManager != null) {
              // Reposting only on a change of whole percentage keeps notify calls to at most about
              // one per percent. For example, a second report at 37 is skipped.
              if (percentage != lastNotifiedPercent) {
                lastNotifiedPercent = percentage;
                // The built notification's contentView is edited in place and posted again under
                // id 7, so no new notification is created.
                notification.contentView
                    .setProgressBar(R.id.pb_backup_restore_overall, 100,
                        percentage, false);
                notification.contentView
                    .setTextViewText(R.id.backup_restore_time,
                        DateFormat.getTimeFormat(BaseApp.getAppContext())
                            .format(Calendar.getInstance().getTime()));
                notification.contentView.setTextViewText(
                    R.id.backup_restore_percentage,
                    BaseApp.getAppContext().getResources()
                        .getString(R.string.file_transfer_progress_val, percentage));
                notificationManager.notify(7, notification);
              }
            }
          }
        }
      });
    }
    // A report that is still IN_PROGRESS with the same byte count as before skips the row refresh.
    // Any status change or byte change refreshes the row.
    if ((previousStatus == TransferStatus.IN_PROGRESS && transferProgress.getStatus() == TransferStatus.IN_PROGRESS
        &&
        previousBytes
            == transferProgress.getProgress())) {
      updateProgress = false;
    }

    if (updateProgress) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (mActivity != null) {

            // The adapter gets the full map plus the row index, so it can read the latest
            // TransferProgress for that row.
            mActivity.adapter
                .updateProgressItem(FileTransferService.this.progressMap, index);
          }
        }
      });
    }
  }

  /**
   * Replaces selectedFiles with the tracks of each album, found under the root directory of
   * memorySourceAlbum and sorted by the saved sort preference, defaulting to NAME and ASCENDING.
   * Each track then maps to the destination folder, and the analytics later read the rebuilt
   * selectedFiles.
   */
  private void prepareAlbumTransfer(final List<Long> albumIds) {
    Timber.d("FileTransferService initAlbum");
    if (task != null) {
      task.cancel(true);
    }
    task =
        new AdvancedAsyncTask<Void, Void, Void>(QueuePriority.HIGH, ThreadPriority.HIGH) {
          @Override
          protected Void doInBackground(Void... voids) {

            FileMetaData fromDirectory =
                StorageManager.getInstance().getRootDirectory(memorySourceAlbum);
            SortField mSortField;
            if (AppPreferences.getInstance().getSortField() == null) {
              mSortField = SortField.NAME;
            } else {
              mSortField = AppPreferences.getInstance().getSortField();
            }

            SortOrder mSortOrder;
            if (AppPreferences.getInstance().getSortOrder() == null) {
              mSortOrder = SortOrder.ASCENDING;
            } else {
              mSortOrder = AppPreferences.getInstance().getSortOrder();
            }
            selectedFiles = new ArrayList<>();

            for (Long albumId : albumIds) {
              if (isCancelled()) {
                break;
              }
              Cursor cursor = null;
              // When artistId from the intent is positive, each album is limited to that artist's
              // tracks.
              if (artistId > 0)
                cursor =
                    StorageManager.getInstance().getArtistAlbumCursor(fromDirectory, artistId, albumId, mSortField, mSortOrder);
              else
                cursor =
                    StorageManager.getInstance().getAlbumCursor(fromDirectory, albumId, mSortField, mSortOrder);

              // A null or closed cursor skips that album without stopping the loop.
              if (cursor == null || cursor.isClosed()) {
                continue;
              }
              List<FileMetaData> songs = CursorFileMapper.getInstance().toFileMetaDataList(cursor, true);
              if (songs != null && !songs.isEmpty()) {
                selectedFiles.addAll(songs);
              }
            }

            // A track returned for two albums is put twice. The LinkedHashMap keeps its first
            // position, so it still makes only one row.
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
              for (FileMetaData song : selectedFiles) {
                mSourceToDestination.put(song, FileTransferService.this.fileMetaData);
              }
            }
            return null;
          }

          @Override
          protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            Timber.d("FileTransferService initAlbum onCancelled");
          }

          @Override
          protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Timber.d("FileTransferService initAlbum onPostExecute");
            if (mActivity != null && FileTransferService.isServiceRunning) {
              initialized = true;
              startProgressTracking();
            } else {
              initialized = false;
            }
          }
        };
    task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor(), new Void[0]);
  }

  /**
   * Same flow as prepareAlbumTransfer, but it queries each artist's tracks. The loop variable
   * artistId hides the field of the same name inside this loop.
   */
  private void prepareArtistTransfer(final List<Long> artistIds) {
    Timber.d("FileTransferService initArtist");
    if (task != null) {
      task.cancel(true);
    }
    task =
        new AdvancedAsyncTask<Void, Void, Void>(QueuePriority.HIGH, ThreadPriority.HIGH) {
          @Override
          protected Void doInBackground(Void... aVoid) {
            FileMetaData fromDirectory =
                StorageManager.getInstance().getRootDirectory(memorySourceAlbum);
            SortField mSortField =
                AppPreferences.getInstance().getSortField() == null ? SortField.NAME : AppPreferences.getInstance().getSortField();
            SortOrder mSortOrder =
                AppPreferences.getInstance().getSortOrder() == null ? SortOrder.ASCENDING : AppPreferences.getInstance().getSortOrder();
            selectedFiles = new ArrayList<>();

            for (Long artistId : artistIds) {
              if (isCancelled()) {
                break;
              }
              Cursor cursor = StorageManager.getInstance().getArtistCursor(fromDirectory, artistId, mSortField,
                  mSortOrder);
              if (cursor == null || cursor.isClosed()) {
                continue;
              }
              List<FileMetaData> tracks = CursorFileMapper.getInstance().toFileMetaDataList(cursor, true);
              if (tracks != null && !tracks.isEmpty()) {
                selectedFiles.addAll(tracks);
              }
            }

            if (selectedFiles != null && !selectedFiles.isEmpty()) {
              for (FileMetaData song : selectedFiles) {
                mSourceToDestination.put(song,
                    FileTransferService.this.fileMetaData);
              }
            }
            return null;
          }

          @Override
          protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            Timber.d("FileTransferService initArtist onCancelled");
          }

          @Override
          protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Timber.d("FileTransferService initArtist onPostExecute");
            if (mActivity != null && FileTransferService.isServiceRunning) {
              initialized = true;
              startProgressTracking();
            } else {
              initialized = false;
            }
          }
        };
    task.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor(), new Void[0]);
  }

  /**
   * Logs only when there is a selection and a destination, and totalCount and totalSize are
   * positive. totalSize grows only as items finish, so a run where nothing finished logs nothing.
   * The source is taken from the first selected item alone.
   */
  private void logAlbumTransfer(String status) {
    TransferEvent albumsTransferEvent = new TransferEvent();
    if (selectedFiles != null && !selectedFiles.isEmpty()
        && fileMetaData != null && totalCount > 0 && totalSize > 0) {
      MemorySource from = StorageManager.getInstance().getMemorySource(selectedFiles.get(0));
      albumsTransferEvent.setSource(AnalyticsTracker.getInstance().getMemorySourceName(from));
      MemorySource to = StorageManager.getInstance().getMemorySource(fileMetaData);
      albumsTransferEvent
          .setDestination(AnalyticsTracker.getInstance().getMemorySourceName(to));
      if (allFolders(selectedFiles)) {
        albumsTransferEvent.setFileType("Folders");
      } else if (allFiles(selectedFiles)) {
        albumsTransferEvent.setFileType("Files");
      } else {
        albumsTransferEvent.setFileType("Mix");
      }
      albumsTransferEvent.setFileCount(String.valueOf(totalCount));
      albumsTransferEvent.setTotalSize(
          String.valueOf(AnalyticsTracker.getInstance()
              .formatSize(totalSize)));
      albumsTransferEvent.setStatus(status);
      AnalyticsTracker.getInstance()
          .tagAlbumTransfer(albumsTransferEvent);
    }
  }

  /**
   * Collects distinct memory sources and file types in first-seen order, then joins each list with
   * " & ". For example, two sources A and B build "A & B & ", and cutting at the last "&" leaves
   * "A & B " with its trailing space.
   */
  private void logAlbumTransferSummary(String status) {
    TransferEvent newAlbumTransferEvent = new TransferEvent();
    List<MemorySource> selectedFileMemorySources = new ArrayList<>();
    List<FileType> selectedFileTypes = new ArrayList<>();
    String analyticFileTypes = "";
    String analyticFileMemorySources = "";


    if (selectedFiles != null && !selectedFiles.isEmpty()
        && fileMetaData != null && totalCount > 0 && totalSize > 0) {
      MemorySource to = StorageManager.getInstance().getMemorySource(fileMetaData);

      newAlbumTransferEvent.setDestination(AnalyticsTracker.getInstance().getMemorySourceName(to));
      newAlbumTransferEvent.setFileCount(String.valueOf(totalCount));
      newAlbumTransferEvent.setTotalSize(String.valueOf(AnalyticsTracker.getInstance().formatSize(totalSize)));
      newAlbumTransferEvent.setStatus(status);


      for (FileMetaData selectedFile : selectedFiles) {
        MemorySource fileMemorySource = StorageManager.getInstance().getMemorySource(selectedFile);
        if (!selectedFileMemorySources.contains(fileMemorySource)) {
          selectedFileMemorySources.add(fileMemorySource);
        }

        if (!selectedFileTypes.contains(selectedFile.getType())) {
          selectedFileTypes.add(selectedFile.getType());
        }
      }

      if ((!selectedFileMemorySources.isEmpty()) && (!selectedFileTypes.isEmpty())) {

        for (MemorySource memorySource : selectedFileMemorySources) {
          analyticFileMemorySources += AnalyticsTracker.getInstance().getMemorySourceName(memorySource) + " & ";
        }

        for (FileType fileType : selectedFileTypes) {
          analyticFileTypes += AnalyticsTracker.getInstance().getFileTypeName(fileType) + " & ";
        }

        if (!TextUtils.isEmpty(analyticFileTypes)) {
          try {
            analyticFileTypes = analyticFileTypes.substring(0, analyticFileTypes.lastIndexOf("&"));
          } catch (Exception ex) {
          }
        }
        if (!TextUtils.isEmpty(analyticFileMemorySources)) {
          try {
            analyticFileMemorySources =
                analyticFileMemorySources.substring(0, analyticFileMemorySources.lastIndexOf("&"));
          } catch (Exception ex) {
          }
        }

        newAlbumTransferEvent.setFileType(analyticFileTypes);
        newAlbumTransferEvent.setSource(analyticFileMemorySources);
        AnalyticsTracker.getInstance().tagAlbumTransferSummary(newAlbumTransferEvent);
      }
    }
  }

  /**
   * Returns true for an empty list. The callers check for a non-empty selection first, so
   * "Folders" is not chosen for an empty one.
   */
  private boolean allFolders(List<FileMetaData> filelist) {
    boolean allFolders = true;
    for (FileMetaData fileMetaData : filelist) {
      if (fileMetaData.getType() != FileType.FOLDER) {
        allFolders = false;
        break;
      }
    }
    return allFolders;
  }

  /**
   * Returns false as soon as one FOLDER is found. A list that fails both checks is labelled "Mix".
   */
  private boolean allFiles(List<FileMetaData> filelist) {
    boolean allFiles = true;
    for (FileMetaData fileMetaData : filelist) {
      if (fileMetaData.getType() == FileType.FOLDER) {
        allFiles = false;
        break;
      }
    }
    return allFiles;
  }

  private void logArtistTransfer(String status) {
    TransferEvent artistsTransferEvent = new TransferEvent();
    if (selectedFiles != null && !selectedFiles.isEmpty()
        && fileMetaData != null && totalCount > 0 && totalSize > 0) {

      MemorySource from = StorageManager.getInstance().getMemorySource(selectedFiles.get(0));
      artistsTransferEvent.setSource(AnalyticsTracker.getInstance().getMemorySourceName(from));

      MemorySource to = StorageManager.getInstance().getMemorySource(fileMetaData);
      artistsTransferEvent.setDestination(AnalyticsTracker.getInstance().getMemorySourceName(to));

      if (allFolders(selectedFiles)) {
        artistsTransferEvent.setFileType("Folders");
      } else if (allFiles(selectedFiles)) {
        artistsTransferEvent.setFileType("Files");
      } else {
        artistsTransferEvent.setFileType("Mix");
      }

      artistsTransferEvent.setFileCount(String.valueOf(totalCount));
      artistsTransferEvent.setTotalSize(String.valueOf(AnalyticsTracker.getInstance().formatSize(totalSize)));
      artistsTransferEvent.setStatus(status);
      AnalyticsTracker.getInstance().tagArtistTransfer(artistsTransferEvent);
    }
  }

  private void logArtistTransferSummary(String status) {
    TransferEvent newArtistTransferEvent = new TransferEvent();
    List<MemorySource> selectedFileMemorySources = new ArrayList<>();
    List<FileType> selectedFileTypes = new ArrayList<>();
    String analyticFileTypes = "";
    String analyticFileMemorySources = "";

    if (selectedFiles != null && !selectedFiles.isEmpty()
        && fileMetaData != null && totalCount > 0 && totalSize > 0) {

      MemorySource to = StorageManager.getInstance().getMemorySource(fileMetaData);
      newArtistTransferEvent.setDestination(AnalyticsTracker.getInstance().getMemorySourceName(to));
      newArtistTransferEvent.setFileCount(String.valueOf(totalCount));
      newArtistTransferEvent.setTotalSize(String.valueOf(AnalyticsTracker.getInstance().formatSize(totalSize)));
      newArtistTransferEvent.setStatus(status);

      for (FileMetaData selectedFile : selectedFiles) {
        MemorySource fileMemorySource = StorageManager.getInstance().getMemorySource(selectedFile);
        if (!selectedFileMemorySources.contains(fileMemorySource)) {
          selectedFileMemorySources.add(fileMemorySource);
        }

        if (!selectedFileTypes.contains(selectedFile.getType())) {
          selectedFileTypes.add(selectedFile.getType());
        }
      }

      if ((!selectedFileMemorySources.isEmpty()) && (!selectedFileTypes.isEmpty())) {
        for (MemorySource memorySource : selectedFileMemorySources) {
          analyticFileMemorySources += AnalyticsTracker.getInstance().getMemorySourceName(memorySource) + " & ";
        }

        for (FileType fileType : selectedFileTypes) {
          analyticFileTypes += AnalyticsTracker.getInstance().getFileTypeName(fileType) + " & ";
        }

        if (!TextUtils.isEmpty(analyticFileTypes)) {
          try {
            analyticFileTypes = analyticFileTypes.substring(0, analyticFileTypes.lastIndexOf("&"));
          } catch (Exception ex) {

          }
        }

        if (!TextUtils.isEmpty(analyticFileMemorySources)) {
          try {
            analyticFileMemorySources =
                analyticFileMemorySources.substring(0, analyticFileMemorySources.lastIndexOf("&"));
          } catch (Exception ex) {
          }
        }

        newArtistTransferEvent.setFileType(analyticFileTypes);
        newArtistTransferEvent.setSource(analyticFileMemorySources);
        AnalyticsTracker.getInstance().tagArtistTransferSummary(newArtistTransferEvent);
      }
    }
  }

  /**
   * Summary for deletes. Unlike the transfer summaries, it uses category names and drops repeated
   * labels, because two file types can share one category name. An exception for one type is
   * swallowed, so that type is skipped without stopping the rest.
   */
  private void logMixedSummary() {
    LocalyticsSummary deleteEvent = new LocalyticsSummary();
    List<MemorySource> selectedFileMemorySources = new ArrayList<>();
    List<FileType> selectedFileTypes = new ArrayList<>();
    String analyticFileTypes = "";
    String analyticFileMemorySources = "";
    if (selectedFiles != null && !selectedFiles.isEmpty()) {
      for (FileMetaData selectedFile : selectedFiles) {
        MemorySource fileMemorySource = StorageManager.getInstance().getMemorySource(selectedFile);
        if (!selectedFileMemorySources.contains(fileMemorySource)) {
          selectedFileMemorySources.add(fileMemorySource);
        }
        if (!selectedFileTypes.contains(selectedFile.getType())) {
          selectedFileTypes.add(selectedFile.getType());
        }
      }

      if (!selectedFileMemorySources.isEmpty() && !selectedFileTypes.isEmpty()) {
        for (MemorySource memorySource : selectedFileMemorySources) {
          analyticFileMemorySources +=
              AnalyticsTracker.getInstance().getMemorySourceName(memorySource) + " & ";
        }
        selectedFileTypes = distinctFileTypes(selectedFileTypes);
        for (FileType fileType : selectedFileTypes) {
          try {
            String typeLabel =
                AnalyticsTracker.getInstance().getFileCategoryName(fileType) + " & ";
            // Example: if two selected types both map to the label "X & ", the second is skipped,
            // and the joined text names X once.
            if (analyticFileTypes.indexOf(typeLabel)
                !=
                -1) {
              continue;
            }
            analyticFileTypes = analyticFileTypes + typeLabel;
          } catch (Exception ex) {
          }
        }

        if (!TextUtils.isEmpty(analyticFileTypes)) {
          try {
            analyticFileTypes = analyticFileTypes.substring(0, analyticFileTypes.lastIndexOf("&"));
          } catch (Exception ex) {
          }
        }
        if (!TextUtils.isEmpty(analyticFileMemorySources)) {
          try {
            analyticFileMemorySources =
                analyticFileMemorySources.substring(0, analyticFileMemorySources.lastIndexOf("&"));
          } catch (Exception ex) {
          }
        }

        if (allFolders(selectedFiles)) {
          deleteEvent.setSelectionType("Folders");
        } else if (allFiles(selectedFiles)) {
          deleteEvent.setSelectionType("Files");
        } else {
          deleteEvent.setSelectionType("Mix");
        }

        deleteEvent.setFileTypes(analyticFileTypes);
        deleteEvent.setMemorySources(analyticFileMemorySources);
        AnalyticsTracker.getInstance()
            .tagDeleteSummary(deleteEvent);
      }
    }
  }

  /**
   * Keeps only the types present in the input, ordered by the enum's declaration order. The input
   * is already distinct, so this only changes the order, which makes the joined labels independent
   * of selection order.
   */
  private List<FileType> distinctFileTypes(List<FileType> selectedFileTypes) {
    List<FileType> distinctFileTypes = new ArrayList<>();
    for (FileType media : FileType.values()) {
      for (FileType selectedMedia : selectedFileTypes) {
        if (media.equals(selectedMedia)) {
          distinctFileTypes.add(selectedMedia);
          break;
        }
      }
    }
    return distinctFileTypes;
  }

  /**
   * getService returns the outer instance. That cast-free handoff works only for a client running
   * in the same process.
   */
  public class LocalBinder extends Binder {
    public FileTransferService getService() {
      return FileTransferService.this;
    }
  }
}
