/*
 * Runs a user-chosen delete, copy or move as a foreground service that FileTransferActivity binds
 * to and watches. onStartCommand reads the action, the destination item and cache keys for the
 * selected files, album ids or artist ids, then posts the foreground notification. The work itself
 * starts only when the bound activity calls attachActivity. A background task then fills
 * destinationMap with source-to-target pairs, expanding folders into their contents and album or
 * artist ids into their songs, after which startFileTransfer seeds per-item progress and passes
 * the batch, the callback and this service to StorageManager2. onProgressUpdate takes each item's
 * progress and keeps the counters, the activity's list and bars, and the notification in step,
 * while the task ids in taskIds mark when a batch ends and are cancelled if the service is
 * destroyed first.
 */
package com.valtalix.mz.appui.service;

import com.valtalix.mz.backend.filetransfer.FileTransferManager;
import com.valtalix.mz.backend.model.FileTransfer;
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

import androidx.core.app.NotificationCompat;

import app.permission.StorageManager2;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.FileTransferActivity;

import e3.DeleteResult;
import transfer.TransferResult;

import album.FileItem;
import files.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import transfer.FolderDestinationItem;
import album.QueryCache;
import album.StorageItemCopy;
import album.TransferPair;
import album.TransferProgress;

import app.storage.UriPathHelper;

import app.browse.TreeNode;

import clipboard.ClipboardState;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

import app.callback.FileListResult;

import app.backup2.AppPreferences;

import app.media.query.MediaQueryBuilder;

import timber.log.Timber;

import model.FileCategory;
import model.OperationType;
import model.FileAction;
import model.StorageLocation;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.TaskState;

/**
 * Started with extras by onStartCommand and bound through LocalBinder; the selection extras must
 * be set before the activity attaches, because attachActivity reads them to choose the work.
 */
public class FileTransferService extends Service {

  private NotificationManager notificationManager;
  private Notification notification;
  /**
   * Static, so other code can test it without a service instance; set in onCreate and cleared
   * first in onDestroy, and both the post-execute hooks and the notification refresh check it.
   */
  public static boolean running;

  /**
   * Guards attachActivity so the preparation task is started once per service even if the activity
   * attaches again after a rebind; it is set true there and reset to false only when the prepared
   * batch cannot start.
   */
  private boolean loading;
  /**
   * selectedFiles comes from QueryCache or is rebuilt from album or artist queries; pendingFiles
   * collects source folders for a move; completedFiles keeps each item whose final state has been
   * counted.
   */
  private List<FileItem> selectedFiles, pendingFiles, completedFiles;
  /**
   * The destination item every source is mapped to, or the base for the paths rebuilt under it
   * when a folder is expanded.
   */
  private FileItem fileMetaData;
  private StorageLocation memorySource, memorySourceAlbum;
  private FileAction fileAction;
  /**
   * Read from the intent and only forwarded to the activity intent in the notification; -1 when
   * the extra is absent.
   */
  private int fileMetaDataList;

  /**
   * The single preparation task in flight; each start method cancels the previous one before
   * replacing it.
   */
  private AdvancedAsyncTask<Void, Void, Void> currentTask;
  private final IBinder binder = new LocalBinder();
  private FileTransferActivity activity;

  /**
   * Ids returned by the StorageManager2 request calls; a callback acts only if its id is still
   * here and removes it, so each task is finished at most once and ids left over at destroy are
   * cancelled.
   */
  private List<String> taskIds = new ArrayList<>();

  private List<Long> albumIds;
  private List<Long> artistIds;
  /**
   * A boxed Long filled from getLongExtra with -1 as default, so a positive value selects the
   * artist-plus-album query in startAlbumOperation.
   */
  private Long artistId;

  /**
   * Source item to target item, in insertion order; that order is the row order the activity's
   * list shows and the order indexMap records.
   */
  private LinkedHashMap<FileItem, FileItem> destinationMap = new LinkedHashMap<>();
  /**
   * Latest progress per source item, first seeded as NOT_STARTED for each key of destinationMap.
   */
  private LinkedHashMap<FileItem, TransferProgress> progressMap = new LinkedHashMap<>();
  /**
   * Row position of each source item in the list, used to refresh a single row when its progress
   * changes.
   */
  private LinkedHashMap<FileItem, Integer> indexMap = new LinkedHashMap<>();
  /**
   * Public counters read by the activity; pendingCount is totalCount minus completedCount, so
   * failed items still count as pending there.
   */
  public int pendingCount = 0;
  public int totalCount = 0;
  public int completedCount = 0;
  public int failedCount = 0;

  private Handler handler;
  /**
   * Sum in bytes of the sizes of items that reached a final state, logged with the elapsed time
   * when the percentage reaches 100.
   */
  private long totalSize = 0;
  /**
   * Custom notification layouts used on Android 12 and above; onProgressUpdate writes the new
   * percentage and time into them.
   */
  private RemoteViews expandedView, collapsedView;
  private NotificationCompat.Builder builder = null;
  /**
   * Opens FileTransferActivity from the notification; built once while builder is still null and
   * cancelled in onDestroy.
   */
  private PendingIntent pendingIntent = null;

  /**
   * Shows the operation button and hides the cancel label five seconds after a task finishes; the
   * delay runs on a Handler made on the calling thread, and the finishing check keeps a closed
   * activity from being touched.
   */
  private void showOperationButtons() {
    Handler handler = new Handler();
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            if (activity != null && !activity.isFinishing()) {
              activity.btnFileOperation.setVisibility(View.VISIBLE);
              activity.tvCancel.setVisibility(View.INVISIBLE);
            }
          }
        },
        5 * 1000);
  }

  /**
   * Needs a non-empty destinationMap and an attached activity, and runs from onPostExecute because
   * it writes the activity's views; an empty map returns before any view or request is touched.
   */
  private void startFileTransfer() {
    Timber.d(String.format("startFileTransferProgess: mFileAction - %s", fileAction));
    if (destinationMap.isEmpty()) {
      return;
    }

    // Shows zero done out of the number of mapped items, for example 0 of 3 for three entries.
    activity.tvTotalProgress.setText(
        getResources().getString(R.string.str_total_progress, 0, destinationMap.size()));
    int position = 0;
    // Walks the map in insertion order so positions match the list rows; with three entries the
    // items get positions 0, 1 and 2, all NOT_STARTED.
    for (Map.Entry<FileItem, FileItem> entry : destinationMap.entrySet()) {
      FileItem metadata = entry.getKey();
      progressMap.put(metadata, new TransferProgress(metadata, TaskState.NOT_STARTED));
      indexMap.put(metadata, position);
      position++;
    }

    activity.adapter.updateFileTransfers(progressMap);

    activity.hideLoading();

    // Each branch builds a callback, records the task id returned by the request and sets
    // totalCount, which onProgressUpdate divides by; other actions start no request.
    switch (fileAction) {
      case DELETE:
        // On delete, the UI step first restores the buttons, then shows a toast for either of the
        // two storage-access messages, or opens the error view only when some items failed.
        ResultCallback<DeleteResult> deleteCallback =
            new ResultCallback<DeleteResult>() {
              @Override
              public void onError(TreeNode result) {
                String taskId = result.getTaskId();
                // A failure with no task id cannot be matched to a request, so it is ignored and
                // the buttons are not restored.
                if (TextUtils.isEmpty(taskId)) {
                  return;
                }
                if (taskIds.contains(taskId)) {
                  taskIds.remove(taskId);

                  activity.runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          onTransferTaskDone();
                          // The error is matched by comparing its message text with two string
                          // resources, so a change of wording in those resources changes which
                          // branch is taken.
                          if (result.getError() != null
                              && (BaseApp.getAppContext()
                                  .getString(R.string.error_cant_perform_without_grant_access)
                                  .equals(result.getError().getMessage())
                                  || BaseApp.getAppContext()
                                  .getString(R.string.error_provide_access_to_sd_card)
                                  .equals(result.getError().getMessage()))) {
                            Toast.makeText(activity, result.getError().getMessage(), Toast.LENGTH_SHORT)
                                .show();
                          } else if (result.getFailedItems() != null && !result.getFailedItems().isEmpty()) {
                            activity.showError(result);
                          }
                        }
                      });
                }
              }

              @Override
              public void onSuccess(DeleteResult deleteResult) {

                String taskId = deleteResult.getTaskId();
                if (taskIds.contains(taskId)) {
                  taskIds.remove(taskId);
                  activity.runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {

                          onTransferTaskDone();
                        }
                      });
                }
              }
            };

        // Delete counts the selected items, while copy and move below count destinationMap
        // entries, which for a folder are its contents rather than the folder.
        totalCount = selectedFiles.size();
        taskIds.add(
            StorageManager2.getInstance()
                .requestDeleteFiles(
                    selectedFiles, OperationType.USER, deleteCallback, activity, FileTransferService.this));

        break;

      case COPY_TO:
        // Copy errors show the access toast or, when items failed, change the clipboard request
        // code and open the error view; the buttons are restored after either case.
        ResultCallback<TransferResult> copyCallback =
            new ResultCallback<TransferResult>() {

              @Override
              public void onError(TreeNode result) {
                String taskId = result.getTaskId();
                if (TextUtils.isEmpty(taskId)) {
                  return;
                }
                if (taskIds.contains(taskId)) {
                  taskIds.remove(taskId);
                  activity.runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          if (result.getError() != null
                              && (BaseApp.getAppContext()
                                  .getString(R.string.error_cant_perform_without_grant_access)
                                  .equals(result.getError().getMessage())
                                  || BaseApp.getAppContext()
                                  .getString(R.string.error_provide_access_to_sd_card)
                                  .equals(result.getError().getMessage()))) {
                            Toast.makeText(activity, result.getError().getMessage(), Toast.LENGTH_SHORT)
                                .show();
                          } else if (result.getFailedItems() != null && !result.getFailedItems().isEmpty()) {
                            // Both 1111 and 1112 become 1115, and any other value is left as it
                            // is; the same mapping is applied again on success.
                            if (ClipboardState.requestCode == 1111) {
                              ClipboardState.requestCode = 1115;
                            } else if (ClipboardState.requestCode == 1112) {
                              ClipboardState.requestCode = 1115;
                            }
                            activity.showError(result);
                          }

                          onTransferTaskDone();
                        }
                      });
                }
              }

              @Override
              public void onSuccess(TransferResult transferResult) {
                String taskId = transferResult.getTaskId();

                if (taskIds.contains(taskId)) {
                  taskIds.remove(taskId);

                  activity.runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          if (ClipboardState.requestCode == 1111) {
                            ClipboardState.requestCode = 1115;
                          } else if (ClipboardState.requestCode == 1112) {
                            ClipboardState.requestCode = 1115;
                          }

                          accumulateFolderSizes(transferResult.getPairs(), "Copy");

                          onTransferTaskDone();
                        }
                      });

                }
              }
            };

        // One request carries the whole map; the trailing null is passed as the last argument of
        // requestCopyFiles.
        totalCount = destinationMap.size();
        taskIds.add(
            StorageManager2.getInstance()
                .requestCopyFiles(
                    destinationMap, OperationType.USER, copyCallback, activity, FileTransferService.this, null));

        break;

      case MOVE_TO:
        // Move follows the copy flow but maps the clipboard codes 1113 and 1114 to 1115 instead.
        ResultCallback<FileListResult> moveCallback =
            new ResultCallback<FileListResult>() {
              @Override
              public void onError(TreeNode result) {

                String taskId = result.getTaskId();
                if (TextUtils.isEmpty(taskId)) {
                  return;
                }
                if (taskIds.contains(taskId)) {
                  taskIds.remove(taskId);
                  activity.runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          if (result.getError() != null
                              && (BaseApp.getAppContext()
                                  .getString(R.string.error_cant_perform_without_grant_access)
                                  .equals(result.getError().getMessage())
                                  || BaseApp.getAppContext()
                                  .getString(R.string.error_provide_access_to_sd_card)
                                  .equals(result.getError().getMessage()))) {
                            Toast.makeText(
                                activity, result.getError().getMessage(), Toast.LENGTH_SHORT)
                                .show();
                          } else {
                            if (result.getFailedItems() != null && !result.getFailedItems().isEmpty()) {
                              if (ClipboardState.requestCode == 1113) {
                                ClipboardState.requestCode = 1115;
                              } else if (ClipboardState.requestCode == 1114) {
                                ClipboardState.requestCode = 1115;
                              }
                              activity.showError(result);
                            }
                          }

                          onTransferTaskDone();
                        }
                      });
                }
              }

              @Override
              public void onSuccess(FileListResult fileListResult) {
                String taskId = fileListResult.getTaskId();
                if (taskIds.contains(taskId)) {
                  taskIds.remove(taskId);

                  activity.runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          if (ClipboardState.requestCode == 1113) {
                            ClipboardState.requestCode = 1115;
                          } else if (ClipboardState.requestCode == 1114) {
                            ClipboardState.requestCode = 1115;
                          }
                          accumulateFolderSizes(fileListResult.getPairs(), "Move");

                          onTransferTaskDone();
                        }
                      });
                }
              }
            };
        // The move request also receives pendingFiles, the source folders collected while
        // expanding them in startFileOperation.
        totalCount = destinationMap.size();
        taskIds.add(
            StorageManager2.getInstance()
                .requestMoveFiles(
                    destinationMap, OperationType.USER, moveCallback, activity, pendingFiles, FileTransferService.this));

        break;

      default:
        break;
    }
  }

  /**
   * Runs once per finished task, on the UI thread through runOnUiThread.
   */
  private void onTransferTaskDone() {
    showOperationButtons();
  }

  /**
   * Returns at once for a null or empty list; for each pair it reads the size of a source or
   * target that is not a folder.
   */
  private void accumulateFolderSizes(List<TransferPair> paired, String operation) {
    if (paired == null || paired.isEmpty()) {
      return;
    }
    for (TransferPair pair : paired) {
      if (pair.getSource().getType() != FileCategory.FOLDER) {
        pair.getSource().getSize();
      }
      if (pair.getTarget().getType() != FileCategory.FOLDER) {
        pair.getTarget().getSize();
      }
    }
  }

  /**
   * Resets the timer, cancels any earlier preparation task and then builds destinationMap off the
   * main thread; a plain file maps straight to fileMetaData, while a folder is expanded only when
   * fileMetaData is set.
   */
  private void startFileOperation(List<FileItem> items) {
    startTime = System.currentTimeMillis();
    elapsedTime = 0;
    if (currentTask != null) {
      currentTask.cancel(true);
    }

    (currentTask =
        new AdvancedAsyncTask<Void, Void, Void>(QueuePriority.HIGH, ThreadPriority.HIGH) {
          @Override
          protected Void doInBackground(Void... params) {
            // The cancel check runs before each item and before each child, so a cancelled task
            // stops part-way and leaves the map as filled so far.
            for (FileItem file : items) {
              if (isCancelled()) {
                break;
              }
              if (file.getType() == FileCategory.FOLDER && fileMetaData != null) {
                if (fileAction == FileAction.MOVE_TO) {
                  // For a move, the source folder is kept in pendingFiles, which is handed to
                  // requestMoveFiles with the batch.
                  pendingFiles.add(file);
                }
                boolean skipOnce = false;
                // Each folder's contents come from listAllFilesUnder; every child gets a target
                // path rebuilt below the destination.
                List<FileItem> files =
                    StorageManager2.getInstance()
                        .listAllFilesUnder(file);

                for (FileItem child : files) {
                  if (isCancelled()) {
                    break;
                  }
                  // The target starts as the destination's own scheme and path; an item that is
                  // itself selected keeps that path unchanged.
                  Uri.Builder builder = new Uri.Builder();
                  builder.scheme(fileMetaData.getUri().getScheme());
                  builder.path(fileMetaData.getUri().getPath());
                  if (!selectedFiles.contains(child)) {
                    Timber.d("metadata uri %s", child.getUri().getPath());
                    Uri sourceUri = UriPathHelper.getInstance().getParentUri(file.getUri());
                    // Scheme and path are joined without a separator on both sides, so cutting the
                    // prefix length off the child leaves its path relative to the folder's parent
                    // uri.
                    String prefix = sourceUri.getScheme() + sourceUri.getPath();
                    String fullAbsolutePath = (child.getUri().getScheme() + child.getUri().getPath());
                    // If getParentUri returns the parent path, a folder at /a/Photos and a child
                    // at /a/Photos/x.jpg give /Photos/x.jpg here and relativePath /Photos below.
                    String absolutePathRelative = fullAbsolutePath.substring(prefix.length(), fullAbsolutePath.length());
                    // Encoding with slash allowed lets Uri.parse treat the relative string as a
                    // path even when names hold spaces or other reserved characters, and decode
                    // restores them afterwards.
                    String encodedItem = Uri.encode(absolutePathRelative,"/");
                    Uri encodedUri = Uri.parse(encodedItem);
                    Uri parentUri = UriPathHelper.getInstance().getParentUri(encodedUri);
                    String relativePath = Uri.decode(parentUri.getPath());
                    // relativePath starts with a slash, so substring(1) drops it: with destination
                    // /dest the example becomes /dest/Photos, and with destination root / it
                    // becomes /Photos.
                    if (fileMetaData.getUri().getPath().equals(File.separator)) {
                      builder.path(File.separator + relativePath.substring(1, relativePath.length()));
                    } else {
                      builder.path(fileMetaData.getUri().getPath() + File.separator + relativePath.substring(1, relativePath.length()));
                    }
                  }
                  Uri destinationUri = builder.build();
                  Timber.d("destination uri %s", destinationUri.getPath());

                  // A target that is the bare root maps the folder itself to the destination and
                  // sets skipOnce, so every later child of this folder is mapped to a
                  // StorageItemCopy rather than a FolderDestinationItem.
                  if (destinationUri.getPath().equals(File.separator)) {
                    destinationMap.put(file, fileMetaData);
                    skipOnce = true;
                    continue;
                  }

                  if (skipOnce) {

                    // skipOnce is local to one folder and is never reset inside it, so once set it
                    // holds for the rest of that folder's children.
                    destinationMap.put(child, new StorageItemCopy(fileMetaData, destinationUri));
                  } else {

                    destinationMap.put(child, new FolderDestinationItem(fileMetaData, destinationUri));
                  }
                }
              } else {
                destinationMap.put(file, fileMetaData);
              }
            }
            return null;
          }

          @Override
          protected void onCancelled(Void result) {
            super.onCancelled(result);
            Timber.d("FileTransferService init onCancelled");
          }

          @Override
          protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Timber.d("FileTransferService init onPostExecute");
            // Starts the transfer only when an activity is attached and the service has not been
            // destroyed; otherwise loading is cleared so a later attach can prepare again.
            if (activity != null && running) {
              loading = true;
              startFileTransfer();
            } else {
              loading = false;
            }
          }
        }).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
  }

  /**
   * Prepares a batch from album ids: it queries the songs of each album, replaces selectedFiles
   * with them and maps every song to fileMetaData.
   */
  private void startAlbumOperation(List<Long> albumIds) {
    Timber.d("FileTransferService initAlbum");
    if (currentTask != null) {
      currentTask.cancel(true);
    }

    (currentTask =
        new AdvancedAsyncTask<Void, Void, Void>(QueuePriority.HIGH, ThreadPriority.HIGH) {
          @Override
          protected Void doInBackground(Void... params) {
            // Songs are looked up under the storage root that findRootOfType gives for
            // memorySourceAlbum.
            FileItem memoryRoot = StorageManager2.getInstance().findRootOfType(memorySourceAlbum);
            // Sort field and order come from preferences, falling back to name and ascending when
            // they are unset.
            SortField sortField =
                AppPreferences.getInstance().getSortField() == null ? SortField.NAME : AppPreferences.getInstance().getSortField();
            SortOrder sortOrder =
                AppPreferences.getInstance().getSortOrder() == null ? SortOrder.ASCENDING : AppPreferences.getInstance().getSortOrder();

            selectedFiles = new ArrayList<>();

            for (Long albumId : albumIds) {
              if (isCancelled()) {
                break;
              }
              Cursor cursor;
              // A positive artistId restricts each album query to that artist's songs; the -1
              // default falls through to the album-only query.
              if (artistId > 0) {
                cursor =
                    StorageManager2.getInstance()
                        .queryMusicArtistAlbumSongs(memoryRoot, artistId, albumId, sortField, sortOrder);
              } else {
                cursor =
                    StorageManager2.getInstance()
                        .queryAlbumSongs(memoryRoot, albumId, sortField, sortOrder);
              }
              // A null or closed cursor and an empty result both add nothing, so an album with no
              // songs is skipped silently.
              if (cursor != null && !cursor.isClosed()) {
                List<FileItem> tempSelectedFiles =
                    MediaQueryBuilder.getInstance().readItems(cursor, true);
                if (tempSelectedFiles != null && !tempSelectedFiles.isEmpty()) {
                  selectedFiles.addAll(tempSelectedFiles);
                }
              }
            }

            // With no songs at all, destinationMap stays empty and startFileTransfer then returns
            // without doing anything.
            if (selectedFiles == null || selectedFiles.isEmpty()) {
              return null;
            }

            for (FileItem file : selectedFiles) {
              destinationMap.put(file, fileMetaData);
            }

            return null;
          }

          @Override
          protected void onCancelled(Void result) {
            super.onCancelled(result);
            Timber.d("FileTransferService initAlbum onCancelled");
          }

          @Override
          protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Timber.d("FileTransferService initAlbum onPostExecute");
            if (activity != null && running) {
              loading = true;
              startFileTransfer();
            } else {
              loading = false;
            }
          }
        }).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
  }

  /**
   * Same flow as startAlbumOperation, but it queries songs per entry of artistIds and ignores
   * artistId.
   */
  private void startArtistOperation(List<Long> artistIds) {
    Timber.d("FileTransferService initArtist");
    if (currentTask != null) {
      currentTask.cancel(true);
    }

    (currentTask =
        new AdvancedAsyncTask<Void, Void, Void>(QueuePriority.HIGH, ThreadPriority.HIGH) {
          @Override
          protected Void doInBackground(Void... params) {
            FileItem memoryRoot = StorageManager2.getInstance().findRootOfType(memorySourceAlbum);
            SortField sortField =
                AppPreferences.getInstance().getSortField() == null ? SortField.NAME : AppPreferences.getInstance().getSortField();
            SortOrder sortOrder =
                AppPreferences.getInstance().getSortOrder() == null ? SortOrder.ASCENDING : AppPreferences.getInstance().getSortOrder();

            selectedFiles = new ArrayList<>();

            // Each entry of artistIds is passed as the id argument of queryArtistSongs.
            for (Long size : artistIds) {
              if (isCancelled()) {
                break;
              }

              Cursor cursor =
                  StorageManager2.getInstance()
                      .queryArtistSongs(memoryRoot, size, sortField, sortOrder);

              if (cursor != null && !cursor.isClosed()) {
                List<FileItem> tempSelectedFiles =
                    MediaQueryBuilder.getInstance().readItems(cursor, true);
                if (tempSelectedFiles != null && !tempSelectedFiles.isEmpty()) {
                  selectedFiles.addAll(tempSelectedFiles);
                }
              }
            }

            if (selectedFiles == null || selectedFiles.isEmpty()) {
              return null;
            }

            for (FileItem file : selectedFiles) {
              destinationMap.put(file, fileMetaData);
            }

            return null;
          }

          @Override
          protected void onCancelled(Void result) {
            super.onCancelled(result);
            Timber.d("FileTransferService initArtist onCancelled");
          }

          @Override
          protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Timber.d("FileTransferService initArtist onPostExecute");
            if (activity != null && running) {
              loading = true;
              startFileTransfer();
            } else {
              loading = false;
            }
          }
        }).executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    running = true;
    pendingFiles = new ArrayList<>();
    completedFiles = new ArrayList<>();

    handler = new Handler();
  }

  @Override
  public void onDestroy() {

    // Cleared before anything else so progress posts still queued skip the notification and
    // post-execute hooks do not start a transfer.
    running = false;
    stopForeground(true);

    if (notificationManager != null) {
      // The same notification id is used by startForeground and notify.
      notificationManager.cancel(7);
    }
    if (pendingIntent != null) {
      pendingIntent.cancel();
    }
    notificationManager = null;
    notification = null;

    Timber.d("FileTransferService onDestroy");
    // Cancels preparation first, then every storage task still in taskIds, so their callbacks find
    // no id and do nothing.
    if (currentTask != null) {
      currentTask.cancel(true);
    }

    // Each outstanding task id is handed to cancelTask so that no callbacks arrive after
    // destroy.
    if (!taskIds.isEmpty()) {
      for (String taskId : taskIds) {
        if (taskId != null) {
          StorageManager2.getInstance().cancelTask(taskId);
        }
      }
      taskIds.clear();
    }
    // Reset so a later service run refreshes the notification on its first percentage.
    lastProgress = 0;
    stopSelf();
    super.onDestroy();
  }

  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    int id = intent.getIntExtra("fileSelectionAction", -1);

    fileAction = (FileAction) intent.getSerializableExtra("fileAction");
    selectedFiles = QueryCache.getInstance().getItemList(id);

    int albumId = intent.getIntExtra("fileSelectionActionAlbum", -1);
    albumIds = QueryCache.getInstance().getIdList(albumId);

    artistId = intent.getLongExtra("artistId", -1);

    int artistSizeIds = intent.getIntExtra("fileSelectionActionArtist", -1);
    artistIds = QueryCache.getInstance().getSizeList(artistSizeIds);

    fileMetaData = (FileItem) intent.getSerializableExtra("fileMetaData");

    memorySource = (StorageLocation) intent.getSerializableExtra("memorySourceString");
    memorySourceAlbum = (StorageLocation) intent.getSerializableExtra("memorySourceStringAlbum");

    fileMetaDataList = intent.getIntExtra("fileMetaDataList", -1);

    // The notification intent is built only on the first start, since builder is assigned further
    // down, so later starts keep the extras of the first one.
    if (builder == null) {
      Intent fileTransferActivityIntent = new Intent(this, FileTransferActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("memorySourceString", memorySource);
      bundle.putSerializable("memorySourceStringAlbum", memorySourceAlbum);
      bundle.putSerializable("fileAction", fileAction);
      fileTransferActivityIntent.putExtra("fileSelectionAction", id);

      bundle.putSerializable("fileMetaData", fileMetaData);

      fileTransferActivityIntent.putExtra("fileMetaDataList", fileMetaDataList);
      fileTransferActivityIntent.putExtras(bundle);

      // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
      // there; FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent.
      pendingIntent =
          PendingIntent.getActivity(
              this, 0, fileTransferActivityIntent,
              Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // smallView is the single layout used below Android 12; the collapsed and expanded layouts are
    // used from 12 on, and all three are recreated on each start.
    RemoteViews smallView =
        new RemoteViews(getPackageName(), R.layout.backup_restore_notification_layout);
    expandedView =
        new RemoteViews(getPackageName(), R.layout.backup_restore_notification_expand);
    collapsedView =
        new RemoteViews(getPackageName(), R.layout.backup_restore_notification_collapsed);

    // Null for any action other than the five listed in getActionLabel.
    String operation = getActionLabel(fileAction);

    // From Android 8 a notification must belong to a channel; this one is created silent, with no
    // lights or vibration, so progress refreshes make no noise.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String NOTIFICATION_CHANNEL_ID = "com.valtalix.mz.NOTIFICATION_CHANNEL_FILE_TRANSFER";

      String channelName = "File Transfer Notifications";
      NotificationChannel notificationChannel =
          new NotificationChannel(
              NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

      notificationChannel.setSound(null, null);
      notificationChannel.enableLights(false);
      notificationChannel.enableVibration(false);

      builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

      notificationManager.createNotificationChannel(notificationChannel);
    } else {
      builder = new NotificationCompat.Builder(this);
    }

    // From Android 12 the custom views sit inside the system decoration with separate collapsed
    // and expanded layouts; older versions use one full custom layout.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      builder
          .setContentIntent(pendingIntent)
          .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
      builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
      builder.setCustomContentView(collapsedView);
      builder.setCustomBigContentView(expandedView);
      builder.setSmallIcon(R.drawable.ic_squirrel);
      builder.setColor(BaseApp.getAppContext().getColor(R.color.colorAccent));
      collapsedView.setTextViewText(
          R.id.backup_restore_title,
          getResources().getString(R.string.str_file_operation_description, operation));
      collapsedView.setViewVisibility(R.id.backup_restore_percentage, View.VISIBLE);
      collapsedView.setTextViewText(
          R.id.backup_restore_percentage,
          getResources().getString(R.string.file_transfer_progress_val, 0));
      collapsedView.setTextViewText(
          R.id.backup_restore_time,
          DateFormat.getTimeFormat(getApplicationContext())
              .format(Calendar.getInstance().getTime()));
      expandedView.setTextViewText(
          R.id.backup_restore_title,
          getResources().getString(R.string.str_file_operation_description, operation));
      expandedView.setViewVisibility(R.id.pb_backup_restore_overall, View.VISIBLE);
      expandedView.setViewVisibility(R.id.backup_restore_percentage, View.VISIBLE);
      // The bar runs from 0 to 100 and starts empty and determinate.
      expandedView.setProgressBar(R.id.pb_backup_restore_overall, 100, 0, false);
      expandedView.setTextViewText(
          R.id.backup_restore_percentage,
          getResources().getString(R.string.file_transfer_progress_val, 0));
      expandedView.setTextViewText(
          R.id.backup_restore_time,
          DateFormat.getTimeFormat(getApplicationContext())
              .format(Calendar.getInstance().getTime()));

    } else {
      smallView.setTextViewText(
          R.id.backup_restore_title,
          getResources().getString(R.string.str_file_operation_description, operation));
      smallView.setViewVisibility(R.id.pb_backup_restore_overall, View.VISIBLE);
      smallView.setViewVisibility(R.id.backup_restore_percentage, View.VISIBLE);
      smallView.setProgressBar(R.id.pb_backup_restore_overall, 100, 0, false);
      smallView.setTextViewText(
          R.id.backup_restore_percentage,
          getResources().getString(R.string.file_transfer_progress_val, 0));
      smallView.setTextViewText(
          R.id.backup_restore_time,
          DateFormat.getTimeFormat(getApplicationContext())
              .format(Calendar.getInstance().getTime()));
      builder
          .setContentIntent(pendingIntent)
          .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
          .setContent(smallView);
      builder.setSmallIcon(R.mipmap.notification_ic_launcher);
    }

    builder.setShowWhen(true);
    builder.setWhen(System.currentTimeMillis());
    notification = builder.build();
    // Marks the notification as belonging to the foreground service.
    notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

    // Promotes the service to the foreground with the notification id that is cancelled in
    // onDestroy.
    startForeground(7, notification);

    // The system will not recreate the service after killing it, since its selection only exists
    // in the intent and cache.
    return START_NOT_STICKY;
  }

  /**
   * Maps the action to the verb shown in the notification title.
   */
  private String getActionLabel(FileAction fileAction) {

    switch (fileAction) {
      case DELETE:
        return getResources().getString(R.string.str_deleting);
      case COPY_TO:
        return getResources().getString(R.string.str_copying);
      case MOVE_TO:
        return getResources().getString(R.string.str_moving);
      case COMPRESS:
        return getResources().getString(R.string.str_compressing);
      case DECOMPRESS:
        return getResources().getString(R.string.str_decompressing);
    }
    return null;
  }

  /**
   * Lets a bound activity in the same process get this service instance directly.
   */
  public class LocalBinder extends Binder {
    public FileTransferService getService() {
      return FileTransferService.this;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return true;
  }

  /**
   * The activity must be attached before work begins; it chooses plain files first, then album
   * ids, then artist ids.
   */
  public void attachActivity(FileTransferActivity activity) {
    this.activity = activity;

    if (!loading) {
      loading = true;
      if (selectedFiles != null && !selectedFiles.isEmpty()) {
        startFileOperation(selectedFiles);
      } else if (albumIds != null && !albumIds.isEmpty()) {
        startAlbumOperation(albumIds);
      } else if (artistIds != null && !artistIds.isEmpty()) {
        startArtistOperation(artistIds);
      } else {
        stopSelf();
        activity.finishing = true;
        activity.finish();
        Intent intent = new Intent("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        intent.setPackage(BaseApp.getAppContext().getPackageName());
        sendBroadcast(intent);
      }
    }
  }

  /**
   * The last percentage written to the notification, so it is refreshed only when the value
   * changes.
   */
  public int lastProgress = 0;
  public long startTime = 0;
  public long endTime = 0;
  public long elapsedTime = 0;

  /**
   * Each progress item must be a key registered by startFileTransfer, since the earlier state and
   * row position are read from progressMap and indexMap without a null check.
   */
  public void onProgressUpdate(TransferProgress progress) {

    FileItem metaData = progress.getItem();
    TaskState oldOperation = this.progressMap.get(metaData).getOperation();
    int oldPercent = this.progressMap.get(metaData).getPercent();
    this.progressMap.put(metaData, progress);
    int position = indexMap.get(metaData);

    // COMPLETE, FAILED and SKIPPED are final; completedFiles makes sure each item is counted once
    // even when its final state is reported again.
    if (progress.getOperation() == TaskState.COMPLETE
        || progress.getOperation() == TaskState.FAILED
        || progress.getOperation() == TaskState.SKIPPED) {
      if (!completedFiles.contains(progress.getItem())) {
        completedFiles.add(progress.getItem());
        totalSize = totalSize + progress.getItem().getSize();
        // Failed items raise failedCount only, so the percentage below counts COMPLETE and SKIPPED
        // items.
        if (progress.getOperation() == TaskState.FAILED) {
          failedCount++;
        } else {
          completedCount++;
        }
        pendingCount = totalCount - completedCount;
        // The view and notification updates are posted to the service Handler, so they run on the
        // Handler's thread, not the caller's.
        handler.post(
            new Runnable() {
              @Override
              public void run() {
                if (activity != null) {
                  // Computed in double then truncated, for example 3 of 4 done gives 0.75 and so
                  // 75, and 2 of 3 gives 66.
                  int progress = (int) ((completedCount * 1.0 / totalCount) * 100);

                  if (progress == 100) {
                    endTime = System.currentTimeMillis();
                    long totalSize = FileTransferService.this.totalSize;
                    Timber.d(
                        "FileTransferService : TotalSize = "
                            + totalSize
                            + " Bytes, timeTakenForCopy = "
                            + (endTime - startTime)
                            + " ms");
                  }

                  activity
                      .totalProgressPercentage
                      .setText(
                          getResources()
                              .getString(R.string.file_transfer_overall_progress_val, progress));
                  activity.pbFileTransferOverall.setProgress(progress);
                  activity
                      .tvTotalProgress
                      .setText(
                          getResources()
                              .getString(
                                  R.string.str_total_progress, completedCount, totalCount));
                  if (running
                      && notification != null
                      && notificationManager != null) {
                    // Skips notify when the integer percentage is unchanged, so many small steps
                    // cost one refresh per percent.
                    if (progress != lastProgress) {
                      lastProgress = progress;
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (collapsedView != null && expandedView != null) {
                          collapsedView
                              .setTextViewText(
                                  R.id.backup_restore_time,
                                  DateFormat.getTimeFormat(BaseApp.getAppContext())
                                      .format(Calendar.getInstance().getTime()));
                          collapsedView
                              .setTextViewText(
                                  R.id.backup_restore_percentage,
                                  BaseApp.getAppContext()
                                      .getResources()
                                      .getString(
                                          R.string.file_transfer_progress_val, progress));
                          expandedView
                              .setProgressBar(R.id.pb_backup_restore_overall, 100, progress, false);
                          expandedView
                              .setTextViewText(
                                  R.id.backup_restore_time,
                                  DateFormat.getTimeFormat(BaseApp.getAppContext())
                                      .format(Calendar.getInstance().getTime()));
                          expandedView
                              .setTextViewText(
                                  R.id.backup_restore_percentage,
                                  BaseApp.getAppContext()
                                      .getResources()
                                      .getString(
                                          R.string.file_transfer_progress_val, progress));
                        }
                      } else {
                        // Below Android 12 the notification's contentView is the layout given
                        // through setContent, so its bar and labels are edited in place before
                        // notify.
                        notification
                            .contentView
                            .setProgressBar(R.id.pb_backup_restore_overall, 100, progress, false);
                        notification
                            .contentView
                            .setTextViewText(
                                R.id.backup_restore_time,
                                DateFormat.getTimeFormat(BaseApp.getAppContext())
                                    .format(Calendar.getInstance().getTime()));
                        notification
                            .contentView
                            .setTextViewText(
                                R.id.backup_restore_percentage,
                                BaseApp.getAppContext()
                                    .getResources()
                                    .getString(
                                        R.string.file_transfer_progress_val, progress));
                      }
                      notificationManager
                          .notify(7, notification);
                    }
                  }
                }
              }
            });
      }
    }

    // Refreshes the item's row when its state changes or its percent changes; repeated IN_PROGRESS
    // reports with the same percent are not redrawn.
    if (oldOperation != TaskState.IN_PROGRESS
        || progress.getOperation() != TaskState.IN_PROGRESS
        || oldPercent != progress.getPercent()) {
      handler.post(
          new Runnable() {
            @Override
            public void run() {
              if (activity != null) {
                activity.adapter.updateFileTransferAt(progressMap, position);
              }
            }
          });
    }
  }

  /** A file of the middle data layer's operation, kept with the others of the operation. */
  public void setFileTransfer(FileTransfer fileTransfer) {
    // Passes the object to the FileTransferManager singleton, where other code can read it.
    FileTransferManager.getInstance().setFileTransfer(fileTransfer);
  }
}
