/*
 * Screen that deletes the WhatsApp files the user selected and shows progress and the outcome.
 * loadItemsFromIntent collects the selected items from the FileSelectionHelper list named in the
 * intent. onCreate then starts one StorageManager clean task and records its task id.
 * onFileProcessed updates the counters, the freed size and the progress bar. When the task's
 * success or failure callback matches a pending id, showResult shows the summary, reports an
 * analytics event and reveals the Done button. Any tasks still pending are cancelled in onDestroy,
 * and Done finishes the screen and broadcasts a completion intent.
 */
package com.valtalix.mz.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.CleanType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.TransferStatus;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.events.file.FileDeleteEvent;
import com.valtalix.mz.backend.interfaces.FileMetaData;
import com.valtalix.mz.backend.interfaces.ResultCallback;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.backend.localytics.events.AnalyticsEvent3;
import com.valtalix.mz.backend.model.FileSelectionHelper;
import com.valtalix.mz.backend.model.ItemStatus;
import com.valtalix.mz.backend.model.error.OperationError;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.widget.CustomProgressBar;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.List;

public class WhatsAppCleanProcessActivity extends BaseActivity {

    @BindView(R.id.progressBar)
    CustomProgressBar customProgressBar;
    @BindView(R.id.tvWCleanDescription)
    TextViewCustomFont tvWCleanDescription;
    @BindView(R.id.tvWCleanStatus)
    TextViewCustomFont tvWCleanStatus;
    @BindView(R.id.btnDone)
    Button btnDone;
    /**
     * Only the items whose isSelected() was true when the screen loaded; totalCount is this list's
     * size.
     */
    List<FileMetaData> selectedFiles;
    Handler handler;
    /**
     * Ids of clean tasks started here and not yet finished. The callbacks ignore any event whose
     * id is not in this list, and onDestroy cancels whatever ids remain.
     */
    private List<String> pendingTaskIds = new ArrayList<>();
    private int totalCount = 0;
    private int processedCount = 0;
    private int progressPercent = 0;
    /**
     * Sum of the sizes of files reported COMPLETE; freedSizeText is its formatted form for the
     * progress bar.
     */
    private long freedBytes = 0;
    private String freedSizeText = "";
    private int failedCount = 0;
    private List<FileMetaData> fileItems;
    /**
     * Read from the intent and passed back unchanged in the Done broadcast.
     */
    private boolean clearWhatsAppStack;

    @Override
    public boolean usesDefaultToolbar() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_whatsapp_clean_process;
    }

    @Override
    public void loadItemsFromIntent() {
        // The action code picks which list FileSelectionHelper returns. A missing extra gives -1.
        int actionCode = getIntent().getIntExtra("fileSelectionAction", -1);
        clearWhatsAppStack = getIntent().getBooleanExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", false);
        fileItems = FileSelectionHelper.getInstance().getFiles(actionCode);
        selectedFiles = new ArrayList<>();
        // A null list leaves selectedFiles empty, so totalCount is 0 and onCreate finishes the
        // activity.
        if (fileItems != null) {
            for (FileMetaData itemStatus : fileItems) {
                // Every item is cast to ItemStatus, so each FileMetaData in the list must also
                // implement ItemStatus or a ClassCastException is thrown.
                if (((ItemStatus) itemStatus).isSelected())
                    selectedFiles.add(itemStatus);
            }
        }
        // If this has not run before the check in onCreate, totalCount is still 0 and the screen
        // closes at once.
        totalCount = selectedFiles.size();
        // RESULT_OK is set before any deletion starts, so the caller gets OK whatever the outcome.
        setResult(RESULT_OK, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        handler = new Handler();
        // finish() does not return, so with nothing selected the method returns here.
        if (totalCount == 0) {
            finish();
            return;
        }
        // The id returned by cleanFiles is stored so the callbacks below can match their events to
        // this task.
        pendingTaskIds.add(StorageManager.getInstance().cleanFiles(selectedFiles, CleanType.WHATSAPPCLEAN, new
                ResultCallback<FileDeleteEvent>() {
                    @Override
                    public void onSuccess(FileDeleteEvent event) {
                        String taskId = event.getTaskId();
                        // Removing the id before showResult means a later event carrying the same
                        // id shows no second result.
                        if (pendingTaskIds.contains(taskId)) {
                            pendingTaskIds.remove(taskId);
                            showResult();
                        }
                    }

                    @Override
                    public void onFailure(OperationError operationError) {
                        String taskId = operationError.getTaskId();
                        // A failure without a task id is not matched to this task, so no result is
                        // shown for it.
                        if (!TextUtils.isEmpty(taskId) && pendingTaskIds.contains(taskId)) {
                            pendingTaskIds.remove(taskId);
                            showResult();
                        }
                    }
                }, this, null));
    }

    @Override
    protected void onDestroy() {
        // Tasks still running when the screen is destroyed are cancelled. Null ids are skipped
        // because the list can hold whatever cleanFiles returned.
        if (!pendingTaskIds.isEmpty()) {
            for (String taskId : pendingTaskIds) {
                if (taskId != null)
                    StorageManager.getInstance().cancelTask(taskId);
            }
            pendingTaskIds.clear();
        }
        if (AppPreferences.getInstance().isApptentiveEnabled())
            Apptentive.engage(BaseApp.getAppContext(), "event_whatsup_clean");
        super.onDestroy();
    }

    @OnClick(R.id.btnDone)
    public void onDoneClick() {
        // The broadcast is sent after finish(); finish() only schedules the close, so
        // sendBroadcast still runs.
        finish();
        Intent action = new Intent("com.valtalix.mz.backend.core.WHATSAPP_CLEAN_DONE");
        action.putExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", clearWhatsAppStack);
        sendBroadcast(action);
    }

    private void updateProgress() {
        // The progress bar is only touched on the UI thread, whichever thread calls
        // onFileProcessed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customProgressBar.updateProgress(progressPercent, freedSizeText);
            }
        });
    }

    // Called for each processed file; updates the progress and the freed size
    public void onFileProcessed(FileMetaData file, TransferStatus status) {
        processedCount++;
        // The percentage is truncated by the int cast. For example, 3 of 8 files gives 0.375 × 100
        // = 37.5, which becomes 37.
        progressPercent = (int) ((processedCount * 1.0 / totalCount * 1.0) * 100);
        // Only COMPLETE adds to the freed size. Every other status counts as a failure and changes
        // the summary text in showResult.
        if (status == TransferStatus.COMPLETE) {
            freedBytes = freedBytes + file.getSize();
            freedSizeText = android.text.format.Formatter.formatFileSize(getBaseContext(), freedBytes);
        } else
            failedCount++;
        ((ItemStatus) file).markProcessed();
        updateProgress();
    }

    private void showResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A single failed file is enough to report "Failure" and show the count of files
                // that could not be deleted.
                if (failedCount > 0) {
                    reportCleanResult("Failure");
                    tvWCleanDescription.setText
                            (getResources().getString(R.string.str_unable_to_delete_files, failedCount));
                } else {
                    reportCleanResult("Success");
                    tvWCleanDescription.setText
                            (getResources().getString(R.string.str_whatsapp_clean_successful));
                }
                btnDone.setVisibility(View.VISIBLE);
                tvWCleanStatus.setText(getResources().getString(R.string.str_deleted));
            }
        });
    }

    public void reportCleanResult(String status) {
        // Nothing is reported when no bytes were freed, including the case where every file
        // failed.
        if (selectedFiles != null && selectedFiles.size() > 0 &&
                freedBytes > 0 && totalCount > 0) {
            List<FileType> fileTypes = new ArrayList<>();
            String fileType = "";
            // Each distinct file type is collected once, and sortCategories then puts them in enum
            // declaration order.
            for (FileMetaData selectedFile : selectedFiles) {
                if (!fileTypes.contains(selectedFile.getFileType()))
                    fileTypes.add(selectedFile.getFileType());
            }
            fileTypes = sortCategories(fileTypes);
            for (FileType type : fileTypes) {
                try {
                    String category = AnalyticsTracker.getInstance().getCategoryName(type) + " & ";
                    // Different types can map to the same category name, so a name already in the
                    // string is skipped. An exception from getCategoryName skips only that type.
                    if (fileType.indexOf(category) != -1)
                        continue;
                    fileType = fileType + category;
                } catch (Exception ignored) {

                }
            }
            if (!TextUtils.isEmpty(fileType)) {
                try {
                    // The text is cut just before the last '&'. For example, categories "A" and
                    // "B" build "A & B & ", which becomes "A & B " with the space before the
                    // removed '&' kept.
                    fileType = fileType.substring(0, fileType.lastIndexOf("&"));
                    AnalyticsEvent3 event3 = new AnalyticsEvent3();
                    event3.setCategories(fileType);
                    event3.setFileCount(String.valueOf(totalCount));
                    // The freed bytes are sent as a range from getSizeRange, not as the exact
                    // value.
                    event3.setFreedSize(String.valueOf(AnalyticsTracker.getInstance().getSizeRange(freedBytes)));
                    event3.setActionType("Direct");
                    event3.setStatus(status);
                    AnalyticsTracker.getInstance().trackEvent(event3);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Walks FileType.values() in declaration order and keeps each value present in fileTypes once.
     * The result ignores the input order and any duplicates; for an empty input it is empty.
     */
    private List<FileType> sortCategories(List<FileType> fileTypes) {
        List<FileType> sortedTypes = new ArrayList<>();
        for (FileType categories : FileType.values()) {
            for (FileType filetype : fileTypes) {
                if (categories.equals(filetype)) {
                    sortedTypes.add(filetype);
                    break;
                }
            }
        }
        return sortedTypes;
    }
}
