/*
 * Shows how many images, audio files, videos and documents are available for a copy or move, and
 * opens FileTypeActivity for the chosen category. onCreate reads the stored sort settings,
 * registers a receiver that finishes the screen when a file operation starts, sets the title, and
 * calls loadItemCounts. That method starts one recursive query per category over all available
 * sources and records each task id in pendingTasks. A callback updates its category's spinner and
 * count only if it can remove its own id, and while a category's spinner is visible, tapping that
 * row shows a toast instead of navigating.
 */
package com.valtalix.mz.appui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import album.FileItem;
import files.ResultCallback;

import results.LoadResult;

import app.backup2.AppPreferences;

import app.browse.TreeNode;

import app.util.FontManager;

import model.FileAction;
import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import base.BaseActivity;

public class CopyOrMoveByTypeActivity extends BaseActivity {

  @BindView(R.id.toolbar) Toolbar toolbar;

  /**
   * The labels and spinners form four matching pairs; each category's callbacks hide one spinner
   * and, on success with an open cursor, fill the paired label.
   */
  @BindView(R.id.tvTotalPhotos) TextViewCustomFont tvTotalPhotos;
  @BindView(R.id.tvTotalMusic) TextViewCustomFont tvTotalMusic;
  @BindView(R.id.tvTotalVideos) TextViewCustomFont tvTotalVideos;
  @BindView(R.id.tvTotalDocuments) TextViewCustomFont tvTotalDocuments;

  @BindView(R.id.progressBarDocuments) ProgressBar progressBarDocuments;
  @BindView(R.id.progressBarMusic) ProgressBar progressBarMusic;
  @BindView(R.id.progressBarPhotos) ProgressBar progressBarPhotos;
  @BindView(R.id.progressBarVideos) ProgressBar progressBarVideos;

  /**
   * Taken from the music sort preferences but used for all four queries, not only the audio one.
   */
  protected SortField sortKey;
  protected SortOrder sortOrder;
  private FileAction fileAction;
  /**
   * Holds ids of queries still awaiting a result. Each add, remove and clear locks the list,
   * because the main thread adds and clears ids while the callbacks remove them.
   */
  private List<String> pendingTasks = Collections.synchronizedList(new ArrayList<>());

  public BroadcastReceiver operationReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // This screen and CopyOrMoveActivity listen for the same action, so one broadcast
          // finishes both wizard screens if both are open.
          if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
            finish();
          }
        }
      };

  @Override
  public int getLayoutResId() {
    return R.layout.activity_copy_move_by_type;
  }

  @Override
  public void readIntentExtras() {
    fileAction = (FileAction) getIntent().getSerializableExtra("fileAction");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    // A null preference means no stored choice, so the sort falls back to NAME here and ASCENDING
    // below.
    sortKey =
        AppPreferences.getInstance().getMusicFileSortField() == null
            ? SortField.NAME
            : AppPreferences.getInstance().getMusicFileSortField();
    sortOrder =
        AppPreferences.getInstance().getMusicFileSortOrder() == null
            ? SortOrder.ASCENDING
            : AppPreferences.getInstance().getMusicFileSortOrder();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(operationReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(operationReceiver, intentFilter);
    }
    // The verb is lower-cased before being inserted into str_copy_move_type; an action other than
    // COPY_TO or MOVE_TO inserts an empty string.
    String title = getString(R.string.str_copy_move_type, getActionVerb(fileAction));
    getSupportActionBar()
        .setTitle(
            FontManager.getInstance()
                .createStyledText(this, title, "common_sans_regular.otf"));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Called last, after the receiver and toolbar are set up; each spinner stays as laid out until
    // its category's callback hides it.
    loadItemCounts();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Once pendingTasks is empty, every later callback fails its remove(taskId) check, so no UI
    // work is posted for a destroyed screen.
    if (pendingTasks != null && !pendingTasks.isEmpty()) pendingTasks.clear();
    unregisterReceiver(operationReceiver);
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @OnClick(R.id.llDocuments)
  public void onDocumentsClick(View view) {
    // A visible spinner means this category's query has not reported yet, so the tap shows a toast
    // and does not navigate; the other three rows use the same check.
    if (progressBarDocuments.getVisibility() == android.view.View.VISIBLE) {
      showToast(getString(R.string.str_music_fetch_inprogress));
    } else {
      Intent intent = new Intent(this, FileTypeActivity.class);
      Bundle bundle = new Bundle();
      // FileTypeActivity receives the category under "fileType" and the action unchanged under
      // "fileAction".
      bundle.putSerializable("fileType", FileCategory.DOCUMENTS);
      bundle.putSerializable("fileAction", fileAction);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  @OnClick(R.id.llMusic)
  public void onMusicClick(View view) {
    // Audio row; navigation waits for progressBarMusic to be hidden by the audio callback.
    if (progressBarMusic.getVisibility() == android.view.View.VISIBLE) {
      showToast(getString(R.string.str_music_fetch_inprogress));
    } else {
      Intent intent = new Intent(this, FileTypeActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("fileType", FileCategory.AUDIO);
      bundle.putSerializable("fileAction", fileAction);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  @OnClick(R.id.llPhoto)
  public void onPhotosClick(View view) {
    // Image row; gated by progressBarPhotos in the same way.
    if (progressBarPhotos.getVisibility() == android.view.View.VISIBLE) {
      showToast(getString(R.string.str_music_fetch_inprogress));
    } else {
      Intent intent = new Intent(this, FileTypeActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("fileType", FileCategory.IMAGE);
      bundle.putSerializable("fileAction", fileAction);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  @OnClick(R.id.llVideo)
  public void onVideosClick(View view) {
    // Video row; gated by progressBarVideos in the same way.
    if (progressBarVideos.getVisibility() == android.view.View.VISIBLE) {
      showToast(getString(R.string.str_music_fetch_inprogress));
    } else {
      Intent intent = new Intent(this, FileTypeActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("fileType", FileCategory.VIDEO);
      bundle.putSerializable("fileAction", fileAction);
      intent.putExtras(bundle);
      startActivity(intent);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Same mapping as in CopyOrMoveActivity, but lower-cased; a null action throws
   * NullPointerException at the switch.
   */
  private String getActionVerb(FileAction fileAction) {
    switch (fileAction) {
      case COPY_TO:
        return getResources().getString(R.string.str_copy).toLowerCase();
      case MOVE_TO:
        return getResources().getString(R.string.str_move).toLowerCase();
      default:
        return "";
    }
  }

  private void showToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Issues one query per category and records each returned task id. A callback is honoured only
   * if its id is in pendingTasks; it waits until the ids are recorded (the method holds the lock).
   */
  private synchronized void loadItemCounts() {
    // All four queries share this one list of sources, fetched once.
    List<FileItem> sources =
        StorageManager2.getInstance().listAvailableSources();
    // Only the category argument differs among the four requests; the sources, sort settings and
    // every other argument are the same.
    pendingTasks.add(
        StorageManager2.getInstance()
            .requestFilesRecursivelyInFolders(
                sources,
                sortKey,
                sortOrder,
                FileCategory.IMAGE,
                null,
                false,
                true,
                false,
                -1L,
                new ResultCallback<LoadResult>() {
                  @Override
                  public void onError(TreeNode source) {
                    synchronized (CopyOrMoveByTypeActivity.this) {} // waits until loadItemCounts has recorded the id
                    // On error the task id arrives as the name of the returned TreeNode; a null or
                    // empty name, or an id not in pendingTasks, leaves the spinner visible.
                    String taskId = source.getName();
                    if (!TextUtils.isEmpty(taskId) && pendingTasks.remove(taskId)) {
                      pendingTasks.remove(taskId);
                      runOnUiThread(
                          new Runnable() {
                            @Override
                            public void run() {
                              progressBarPhotos.setVisibility(android.view.View.GONE);
                            }
                          });
                    }
                  }

                  @Override
                  public void onSuccess(LoadResult loadResult) {
                    synchronized (CopyOrMoveByTypeActivity.this) {} // waits until loadItemCounts has recorded the id
                    // On success the id comes from the LoadResult itself, and an id that remove
                    // does not find, because it is unknown or the list was cleared, causes no UI
                    // change.
                    String taskId = loadResult.getTaskId();
                    if (pendingTasks.remove(taskId)) {
                      Cursor c = loadResult.getCursor();
                      // With a null or closed cursor the task is still removed and the spinner
                      // is hidden without a count.
                      if (c != null && !c.isClosed()) {
                        runOnUiThread(
                            new Runnable() {
                              @Override
                              public void run() {
                                // The count is taken when the runnable runs on the main thread,
                                // not at the moment the callback checked the cursor.
                                int count = c.getCount();
                                progressBarPhotos.setVisibility(android.view.View.GONE);
                                // For example, a cursor with 42 rows sets the label to
                                // str_file_operation_description formatted with "42", and an empty
                                // cursor gives "0".
                                tvTotalPhotos.setText(
                                    getString(
                                        R.string.str_file_operation_description, String.valueOf(count)));
                              }
                            });
                      } else {
                        runOnUiThread(() -> progressBarPhotos.setVisibility(android.view.View.GONE));
                      }
                      pendingTasks.remove(taskId);
                    }
                  }
                }));
    // Audio query; it works like the image one but drives progressBarMusic and tvTotalMusic.
    pendingTasks.add(
        StorageManager2.getInstance()
            .requestFilesRecursivelyInFolders(
                sources,
                sortKey,
                sortOrder,
                FileCategory.AUDIO,
                null,
                false,
                true,
                false,
                -1L,
                new ResultCallback<LoadResult>() {
                  @Override
                  public void onError(TreeNode source) {
                    synchronized (CopyOrMoveByTypeActivity.this) {} // waits until loadItemCounts has recorded the id
                    // As with images, an error without a usable recorded id leaves
                    // progressBarMusic visible, so the music row keeps showing the toast.
                    String taskId = source.getName();
                    if (!TextUtils.isEmpty(taskId) && pendingTasks.remove(taskId)) {
                      pendingTasks.remove(taskId);
                      runOnUiThread(
                          new Runnable() {
                            @Override
                            public void run() {
                              progressBarMusic.setVisibility(android.view.View.GONE);
                            }
                          });
                    }
                  }

                  @Override
                  public void onSuccess(LoadResult loadResult) {
                    synchronized (CopyOrMoveByTypeActivity.this) {} // waits until loadItemCounts has recorded the id
                    String taskId = loadResult.getTaskId();
                    // Only the first callback carrying this id gets past remove; a second delivery
                    // with the same id finds it gone and is ignored.
                    if (pendingTasks.remove(taskId)) {
                      Cursor c = loadResult.getCursor();
                      if (c != null && !c.isClosed()) {
                        runOnUiThread(
                            new Runnable() {
                              @Override
                              public void run() {
                                int count = c.getCount();
                                progressBarMusic.setVisibility(android.view.View.GONE);

                                tvTotalMusic.setText(
                                    getString(
                                        R.string.str_file_operation_description, String.valueOf(count)));
                              }
                            });
                      } else {
                        // A null or closed cursor hides the spinner and leaves the label's
                        // previous text in place.
                        runOnUiThread(() -> progressBarMusic.setVisibility(android.view.View.GONE));
                      }
                      pendingTasks.remove(taskId);
                    }
                  }
                }));
    // Video query; it works like the image one but drives progressBarVideos and tvTotalVideos.
    pendingTasks.add(
        StorageManager2.getInstance()
            .requestFilesRecursivelyInFolders(
                sources,
                sortKey,
                sortOrder,
                FileCategory.VIDEO,
                null,
                false,
                true,
                false,
                -1L,
                new ResultCallback<LoadResult>() {
                  @Override
                  public void onError(TreeNode source) {
                    synchronized (CopyOrMoveByTypeActivity.this) {} // waits until loadItemCounts has recorded the id
                    // An error whose id is missing or unknown leaves progressBarVideos visible, so
                    // the video row stays blocked.
                    String taskId = source.getName();
                    if (!TextUtils.isEmpty(taskId) && pendingTasks.remove(taskId)) {
                      pendingTasks.remove(taskId);
                      runOnUiThread(
                          new Runnable() {
                            @Override
                            public void run() {
                              progressBarVideos.setVisibility(android.view.View.GONE);
                            }
                          });
                    }
                  }

                  @Override
                  public void onSuccess(LoadResult loadResult) {
                    synchronized (CopyOrMoveByTypeActivity.this) {} // waits until loadItemCounts has recorded the id
                    String taskId = loadResult.getTaskId();
                    // The video label changes only when this callback is the one that removes the
                    // recorded id.
                    if (pendingTasks.remove(taskId)) {
                      Cursor c = loadResult.getCursor();
                      if (c != null && !c.isClosed()) {
                        runOnUiThread(
                            new Runnable() {
                              @Override
                              public void run() {
                                int count = c.getCount();
                                progressBarVideos.setVisibility(android.view.View.GONE);

                                tvTotalVideos.setText(
                                    getString(
                                        R.string.str_file_operation_description, String.valueOf(count)));
                              }
                            });
                      } else {
                        runOnUiThread(() -> progressBarVideos.setVisibility(android.view.View.GONE));
                      }
                      pendingTasks.remove(taskId);
                    }
                  }
                }));
    // Documents query, the last of the four; it drives progressBarDocuments and tvTotalDocuments.
    pendingTasks.add(
        StorageManager2.getInstance()
            .requestFilesRecursivelyInFolders(
                sources,
                sortKey,
                sortOrder,
                FileCategory.DOCUMENTS,
                null,
                false,
                true,
                false,
                -1L,
                new ResultCallback<LoadResult>() {
                  @Override
                  public void onError(TreeNode source) {
                    synchronized (CopyOrMoveByTypeActivity.this) {} // waits until loadItemCounts has recorded the id
                    // An error whose id is missing or unknown leaves progressBarDocuments visible,
                    // so the documents row stays blocked.
                    String taskId = source.getName();
                    if (!TextUtils.isEmpty(taskId) && pendingTasks.remove(taskId)) {
                      pendingTasks.remove(taskId);
                      runOnUiThread(
                          new Runnable() {
                            @Override
                            public void run() {
                              progressBarDocuments.setVisibility(android.view.View.GONE);
                            }
                          });
                    }
                  }

                  @Override
                  public void onSuccess(LoadResult loadResult) {
                    synchronized (CopyOrMoveByTypeActivity.this) {} // waits until loadItemCounts has recorded the id
                    String taskId = loadResult.getTaskId();
                    // As in the other categories, a result after onDestroy has cleared the list
                    // does nothing.
                    if (pendingTasks.remove(taskId)) {
                      Cursor c = loadResult.getCursor();
                      if (c != null && !c.isClosed()) {
                        runOnUiThread(
                            new Runnable() {
                              @Override
                              public void run() {
                                // count is the number of rows the documents query returned, for
                                // example 0 when no documents match.
                                int count = c.getCount();
                                progressBarDocuments.setVisibility(android.view.View.GONE);
                                tvTotalDocuments.setText(
                                    getString(
                                        R.string.str_file_operation_description, String.valueOf(count)));
                              }
                            });
                      } else {
                        runOnUiThread(() -> progressBarDocuments.setVisibility(android.view.View.GONE));
                      }
                      pendingTasks.remove(taskId);
                    }
                  }
                }));
  }
}
