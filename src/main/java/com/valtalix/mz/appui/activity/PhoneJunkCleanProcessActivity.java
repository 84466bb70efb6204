/*
 * Deletes a list of junk files handed over through QueryCache and shows the progress and the
 * outcome. readIntentExtras loads the list using the query number from the intent and sets
 * totalCount, and onCreate relies on that count already being set. When there are files, onCreate
 * sends one delete request to StorageManager2 and keeps its task id in pendingTaskIds. Per-item
 * reports through onItemResult, or setFileTransfer, advance the counters and the progress bar. A
 * success or error answer for an id that is still pending shows the final result and the Done
 * button, and onDestroy cancels any id that is still pending.
 */
package com.valtalix.mz.appui.activity;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.enums.FileTransferStatus;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.CustomProgressBar;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.browse.TreeNode;

import album.QueryCache;
import album.QueuedItem;

import e3.DeleteResult;

import album.FileItem;
import files.ResultCallback;

import model.JunkType;
import model.OperationType;
import model.TaskState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BaseActivity;

public class PhoneJunkCleanProcessActivity extends BaseActivity {

  @BindView(R.id.progressBar)
  CustomProgressBar customProgressBar;

  @BindView(R.id.tvWCleanDescription)
  TextViewCustomFont tvJCleanDescription;

  @BindView(R.id.tvWCleanStatus)
  TextViewCustomFont tvJCleanStatus;

  @BindView(R.id.btnDone)
  Button btnDone;

  private HashMap<JunkType, String> appSuggestions;
  Handler handler;
  List<FileItem> junkFiles;
  /**
   * Ids of delete requests that have not been answered yet. Both callback paths act only on an id
   * still in this list and then remove it, so a repeated or late answer for the same id is
   * ignored.
   */
  private List<String> pendingTaskIds = new ArrayList<>();

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @Override
  public void readIntentExtras() {

    // The number points to the list that the settings screen stored with QueryCache.setItemList.
    // If the extra is missing, -1 is passed to the lookup.
    int queryNumber = getIntent().getIntExtra("fileSelectionAction", -1);
    appSuggestions = (HashMap<JunkType, String>) getIntent().getSerializableExtra("AppSuggestion");

    List<FileItem> items = QueryCache.getInstance().getItemList(queryNumber);
    this.junkFiles = items;

    // A null list leaves totalCount at 0, which makes onCreate close the screen before any delete
    // request is sent.
    if (this.junkFiles != null) {
      totalCount = this.junkFiles.size();
    }

    // RESULT_OK is set before any work starts, so the caller gets it even when this screen closes
    // early. The caller then removes only items that are both selected and marked done.
    setResult(Activity.RESULT_OK, null);

  }

  @OnClick(R.id.btnDone)
  public void onDoneClick() {
    finish();
  }

  /**
   * totalCount comes from the list size, and the other counters change only in onItemResult.
   */
  private int totalCount = 0;
  private int processedCount = 0;
  private int progressPercent = 0;
  private long cleanedSize = 0;
  private String cleanedSizeText = "";
  private int failedCount = 0;

  /**
   * Number of items deleted successfully for each JunkType; a type with no entry means zero.
   */
  Map<JunkType, Integer> cleanedCountByType = new HashMap<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);

    handler = new Handler();
    tvJCleanDescription.setText(getResources().getString(R.string.str_please_wait));
    // finish() does not return, so the method returns here when there is nothing to clean.
    if (totalCount == 0) {
      finish();
      return;
    }

    ResultCallback callback = new ResultCallback<DeleteResult>() {
      @Override public void onError(TreeNode node) {
        // Answers are checked on the UI thread, after the task id below has been added.
        runOnUiThread(() -> onFailed(node));
      }

      private void onFailed(TreeNode node) {
        // The failing node's name serves as the task id. An empty or null name is skipped, so that
        // id stays pending and is only cancelled in onDestroy.
        String taskId = node.getName();
        if (!TextUtils.isEmpty(taskId) && pendingTaskIds.contains(taskId)) {
          pendingTaskIds.remove(taskId);
          showResult();
        }
      }

      @Override public void onSuccess(DeleteResult result) {
        runOnUiThread(() -> onDeleted(result));
      }

      private void onDeleted(DeleteResult result) {
        String taskId = result.getTaskId();
        if (pendingTaskIds.contains(taskId)) {
          pendingTaskIds.remove(taskId);
          showResult();
        }
      }
    };

    String taskId = StorageManager2.getInstance().requestDeleteFiles(this.junkFiles, OperationType.JUNKCLEAN, callback,
        this, null);
    // The id is kept so onDestroy can call cancelTask on any transfer still pending.
    pendingTaskIds.add(taskId);
  }

  /**
   * Counts one finished item and refreshes the bar. The percentage is computed in floating point
   * so it doesn't truncate to 0 too early; for example, the 3rd of 8 items gives 3.0/8*100 = 37.5,
   * shown as 37.
   */
  public void onItemResult(FileItem item, TaskState state) {

    processedCount++;
    progressPercent = (int) (processedCount * 1.0 / totalCount * 100);

    if (state == TaskState.COMPLETE) {
      // Only completed items add to the freed size. The formatted text is stored so that
      // updateProgress can show it next to the percentage.
      cleanedSize += item.getSize();
      cleanedSizeText = Formatter.formatFileSize(getBaseContext(), cleanedSize);

      // The item must be a QueuedItem, otherwise the cast throws. Its type's count starts at 1 the
      // first time that type appears.
      JunkType type = ((QueuedItem) item).getTaskType();
      Integer count = cleanedCountByType.get(type);
      cleanedCountByType.put(type, count == null ? 1 : count + 1);

    } else {
      failedCount++;
    }
    ((QueuedItem) item).markDone();
    // markDone is called for failed items as well as completed ones, so the settings screen later
    // drops both kinds from its lists.
    updateProgress();
  }

  /**
   * If any item failed, the message includes failedCount. Otherwise it is the success text, and in
   * both cases the Done button becomes visible.
   */
  private void showResult() {

    runOnUiThread(new Runnable() {
      @Override public void run() {
        if (failedCount > 0) {
          tvJCleanDescription.setText(getResources().getString(R.string.str_unable_to_delete_files, failedCount));
        } else {
          tvJCleanDescription.setText(getResources().getString(R.string.str_junk_clean_successful));
        }

        btnDone.setVisibility(View.VISIBLE);

        tvJCleanStatus.setText(getResources().getString(R.string.str_deleted));
      }
    });

  }

  /**
   * Posts to the UI thread so that onItemResult may be called from a worker thread.
   */
  private void updateProgress() {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        customProgressBar.updateProgress(progressPercent, cleanedSizeText);
      }
    });
  }

  /**
   * Cancels every non-null request id still pending, so an unfinished deletion does not outlive
   * the screen.
   */
  @Override protected void onDestroy() {
    if (!pendingTaskIds.isEmpty()) {
      for (String id : pendingTaskIds) {
        if (id != null)
          StorageManager2.getInstance().cancelTask(id);
      }
      pendingTaskIds.clear();
    }
    super.onDestroy();
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_whatsapp_clean_process;
  }

    /** A file of the middle data layer's operation, reported as onItemResult reports it. */
    public void setFileTransfer(IFileMetadata fileMetadata, FileTransferStatus status) {
        // The status is mapped to TaskState by its constant name. Every FileTransferStatus name
        // must therefore exist in TaskState, or valueOf throws IllegalArgumentException.
        onItemResult(FileMetadataUtils.toFileItem(fileMetadata), TaskState.valueOf(status.name()));
    }
}
