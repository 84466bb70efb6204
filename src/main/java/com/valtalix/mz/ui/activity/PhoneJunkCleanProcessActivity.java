/*
 * Runs the deletion of the junk files picked on the selection screen and shows its progress and
 * outcome. onPrepareData reads the file list back from FileSelectionHelper using the integer key
 * passed in the intent, and onCreate hands that list to StorageManager.deleteFiles, keeping the
 * returned task id in pendingTaskIds. onItemProcessed is called once per file and updates the
 * counters, the per-type tallies and the progress bar. When the success or error callback arrives
 * for a task id still pending, showCleanResult shows the final text and reportCleanStats sends the
 * totals. onDestroy cancels any task still pending.
 */
package com.valtalix.mz.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.CleanType;
import com.valtalix.mz.enums.JunkType;
import com.valtalix.mz.enums.TransferStatus;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.events.file.FileDeleteEvent;
import com.valtalix.mz.backend.common.FileMetaData;
import com.valtalix.mz.backend.common.ResultCallback;
import com.valtalix.mz.backend.data.JunkFileItem;
import com.valtalix.mz.backend.data.FileSelectionHelper;
import com.valtalix.mz.backend.data.error.OperationError;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.backend.localytics.events.AnalyticsEvent;
import com.valtalix.mz.ui.widget.CustomProgressBar;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneJunkCleanProcessActivity extends BaseActivity {

  @BindView(R.id.progressBar)
  CustomProgressBar customProgressBar;

  @BindView(R.id.tvWCleanDescription)
  TextViewCustomFont tvJCleanDescription;

  @BindView(R.id.tvWCleanStatus)
  TextViewCustomFont tvJCleanStatus;

  @BindView(R.id.btnDone)
  Button btnDone;

  /**
   * Ids of delete tasks still running. The callbacks ignore ids not in this list, and onDestroy
   * cancels whatever is left.
   */
  private List<String> pendingTaskIds = new ArrayList<>();
  List<FileMetaData> cleanItems;
  /**
   * Number of files handed to the delete task; it is the denominator of the progress percentage.
   */
  private int totalCount = 0;
  private int processedCount = 0;
  private int progressPercent = 0;
  /**
   * Sum of sizes of files whose status was COMPLETE only; failed files never add to it.
   */
  private long totalBytes = 0;
  private String sizeText = "";
  private int failedCount = 0;
  Handler handler;
  /**
   * Per-type count of successfully deleted files. A type is only present after its first success,
   * so reportCleanStats treats a missing key as 0.
   */
  Map<JunkType, Integer> typeCounts = new HashMap<>();

  @Override
  public void onPrepareData() {
    Intent intent = getIntent();
    // With no extra the key is -1; whatever getSelectedFiles returns for it, a null list leaves
    // totalCount at 0 and onCreate then finishes at once.
    int action = intent.getIntExtra("fileSelectionAction", -1);
    cleanItems = FileSelectionHelper.getInstance().getSelectedFiles(action);
    if (cleanItems != null) totalCount = cleanItems.size();
    // The result is set to RESULT_OK before any deletion starts, so the caller gets OK even if the
    // user leaves early; the caller then removes only the files marked processed.
    setResult(RESULT_OK, null);
  }

  @Override
  public boolean isToolbarEnabled() {
    return false;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_whatsapp_clean_process;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    handler = new Handler();
    tvJCleanDescription.setText(getResources().getString(R.string.str_please_wait));

    // This check relies on onPrepareData having already set totalCount; an empty or missing
    // selection closes the screen without starting a task.
    if (totalCount == 0) {
      finish();
      return;
    }
    ResultCallback cleanCallback =
        new ResultCallback<FileDeleteEvent>() {
          @Override
          public void onSuccess(FileDeleteEvent result) {
            String taskId = result.getTaskId();
            // Only an id still pending triggers the result, so a repeated callback, or one
            // arriving after onDestroy cleared the list, is ignored.
            if (pendingTaskIds.contains(taskId)) {
              pendingTaskIds.remove(taskId);
              showCleanResult();
            }
          }

          @Override
          public void onError(OperationError error) {
            String taskId = error.getTaskId();
            // An error without a task id cannot be matched to a pending task, so it is dropped and
            // the screen keeps waiting.
            if (TextUtils.isEmpty(taskId)) {
              return;
            }
            if (pendingTaskIds.contains(taskId)) {
              pendingTaskIds.remove(taskId);
              showCleanResult();
            }
          }
        };
    pendingTaskIds.add(
        StorageManager.getInstance()
            .deleteFiles(cleanItems, CleanType.JUNKCLEAN, cleanCallback, PhoneJunkCleanProcessActivity.this, null));
  }

  @Override
  protected void onDestroy() {
    // Cancelling on destroy stops a delete that would otherwise keep running and call back into a
    // finished activity.
    if (!pendingTaskIds.isEmpty()) {
      for (String taskId : pendingTaskIds) {
        if (taskId != null) {
          StorageManager.getInstance().cancelTask(taskId);
        }
      }
      pendingTaskIds.clear();
    }
    super.onDestroy();
  }

  @OnClick(R.id.btnDone)
  public void onDoneClick() {
    finish();
  }

  private void updateProgressBar() {
    // runOnUiThread runs the update at once when already on the main thread and posts it
    // otherwise, so callers on any thread can use it.
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            customProgressBar.updateProgress(progressPercent, sizeText);
          }
        });
  }

  /**
   * The cast to JunkFileItem assumes every item came from the junk scan. Marking the item
   * processed is what lets the selection screen drop it from its list afterwards.
   */
  public void onItemProcessed(FileMetaData fileMetaData, TransferStatus status) {

    processedCount++;
    // Multiplying by 1.0 first avoids integer division; for example 3 of 8 files gives 1.0*3/8*100
    // = 37.5, truncated to 37.
    progressPercent = (int) (1.0 * processedCount / totalCount * 100);
    if (status == TransferStatus.COMPLETE) {
      totalBytes = totalBytes + fileMetaData.getSize();
      sizeText = Formatter.formatFileSize(getBaseContext(), totalBytes);

      JunkType junkType = ((JunkFileItem) fileMetaData).getJunkType();
      Integer typeCount = typeCounts.get(junkType);
      if (typeCount == null) {
        typeCount = 1;
      } else {
        typeCount = typeCount + 1;
      }
      typeCounts.put(junkType, typeCount);
    } else {
      failedCount++;
    }

    ((JunkFileItem) fileMetaData).markProcessed();
    updateProgressBar();
  }

  private void showCleanResult() {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // failedCount counts every item whose status was anything other than COMPLETE.
            if (failedCount > 0) {
              tvJCleanDescription.setText(
                  getResources()
                      .getString(
                          R.string.str_unable_to_delete_files,
                          failedCount));
            } else {
              tvJCleanDescription.setText(
                  getResources().getString(R.string.str_junk_clean_successful));
            }
            btnDone.setVisibility(View.VISIBLE);
            tvJCleanStatus.setText((getResources().getString(R.string.str_deleted)));
          }
        });
    // Called on the current thread right away, without waiting for the UI runnable above.
    reportCleanStats();
  }

  public void reportCleanStats() {
    // Nothing is reported unless at least one byte was freed, so a run where every file failed
    // sends no event.
    if (cleanItems != null
        && cleanItems.size() > 0
        && totalBytes > 0
        && totalCount > 0) {
      // Any exception while building or sending the event is printed and swallowed, so analytics
      // cannot crash the screen.
      try {
        // Types without any cleaned file are reported as 0
        int cacheCount =
            typeCounts.get(JunkType.CACHE_JUNK) != null
                ? typeCounts.get(JunkType.CACHE_JUNK)
                : 0;
        int residualCount =
            typeCounts.get(JunkType.RESIDUAL_JUNK) != null
                ? typeCounts.get(JunkType.RESIDUAL_JUNK)
                : 0;
        int apkCount =
            typeCounts.get(JunkType.OBSELETE_APK) != null
                ? typeCounts.get(JunkType.OBSELETE_APK)
                : 0;

        AnalyticsEvent event = new AnalyticsEvent();
        event.setCacheJunkCount(String.valueOf(cacheCount));
        event.setResidualJunkCount(String.valueOf(residualCount));
        event.setObsoleteApkCount(String.valueOf(apkCount));
        event.setCleanedSize(String.valueOf(totalBytes));

        AnalyticsTracker.getInstance().trackEvent(event);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
