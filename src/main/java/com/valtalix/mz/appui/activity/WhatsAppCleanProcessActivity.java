/*
 * Deletes the files selected in one cached query section and shows progress and a final status.
 * readIntentExtras copies the selected items from QueryCache into filesToClean and sets
 * totalCount; onCreate then sends one delete request through StorageManager2 and records its task
 * id. Per-file results come through onFileResult, or setFileTransfer, which update the counters
 * and the progress bar. The request's success or error callback, matched by task id, shows the
 * final message and the Done button. onDestroy cancels any task still pending, and Done finishes
 * and broadcasts a completion intent inside the app's package.
 */
package com.valtalix.mz.appui.activity;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.enums.FileTransferStatus;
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

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.CustomProgressBar;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import e3.DeleteResult;

import album.FileItem;
import files.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import album.QueryCache;
import album.SelectableFileItem;

import app.browse.TreeNode;

import model.OperationType;
import model.TaskState;
import model.WhatsAppMediaType;

import base.BaseActivity;

public class WhatsAppCleanProcessActivity extends BaseActivity {

    /**
     * These are the ids of delete requests still awaiting a callback. onCreate adds one id, and
     * each id is removed once, so a repeated callback for the same id does not show the status
     * again.
     */
    private List<String> pendingTaskIds = new ArrayList<String>();
    /**
     * This is the number of selected files; it is the divisor for progressPercent.
     */
    private int totalCount = 0;
    private int processedCount = 0;
    private int progressPercent = 0;
    private boolean clearWhatsAppStack;
    /**
     * This is the running byte total of files that finished as COMPLETE. deletedSizeText holds its
     * formatted form and stays empty until the first success.
     */
    private long deletedSize = 0;
    private HashMap<WhatsAppMediaType, String> appSuggestion;
    private List<FileItem> sectionItems;

    List<FileItem> filesToClean;
    Handler handler;

    @BindView(R.id.progressBar)
    CustomProgressBar customProgressBar;

    @BindView(R.id.tvWCleanDescription)
    TextViewCustomFont tvWCleanDescription;

    @BindView(R.id.tvWCleanStatus)
    TextViewCustomFont tvWCleanStatus;

    @BindView(R.id.btnDone)
    Button btnDone;
    private String deletedSizeText = "";
    /**
     * This counts results in any state other than COMPLETE. showFinalStatus uses it to choose
     * between the failure and success messages.
     */
    private int failedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        handler = new Handler();
        // totalCount is set only in readIntentExtras(); if nothing was selected, the activity finishes
        // and no request is sent.
        if (totalCount == 0) {
            finish();
            return;
        }

        ResultCallback<DeleteResult> callback = new ResultCallback<DeleteResult>() {
            @Override
            public void onError(TreeNode error) {
                // Answers are checked on the UI thread, after the task id below has been added.
                runOnUiThread(() -> onFailed(error));
            }

            private void onFailed(TreeNode error) {
                // The error node's name carries the task id. An empty name is ignored, so no
                // status is shown for it.
                String id = error.getName();
                if (!TextUtils.isEmpty(id)) {
                    if (pendingTaskIds.contains(id)) {
                        pendingTaskIds.remove(id);
                        showFinalStatus();
                    }
                }
            }

            @Override
            public void onSuccess(DeleteResult result) {
                runOnUiThread(() -> onDeleted(result));
            }

            private void onDeleted(DeleteResult result) {
                String id = result.getTaskId();
                if (pendingTaskIds.contains(id)) {
                    pendingTaskIds.remove(id);
                    showFinalStatus();
                }
            }
        };

        String taskId =
                StorageManager2.getInstance()
                        .requestDeleteFiles(
                                filesToClean, OperationType.WHATSAPPCLEAN, callback, this, null);
        // The id is added only after requestDeleteFiles returns, so a callback that arrives before
        // this line finds no match and is dropped.
        pendingTaskIds.add(taskId);
    }

    @Override
    protected void onDestroy() {
        // Any task still pending when the activity is destroyed is handed to cancelTask by its
        // id; null ids are skipped.
        if (!pendingTaskIds.isEmpty()) {
            for (String id : pendingTaskIds) {
                if (id != null) {
                    StorageManager2.getInstance().cancelTask(id);
                }
            }
            pendingTaskIds.clear();
        }
        super.onDestroy();
    }

    /**
     * The message depends on failedCount. For example, with 2 failures it is
     * str_unable_to_delete_files formatted with 2; with 0 it is the success text. The Done button
     * becomes visible either way.
     */
    private void showFinalStatus() {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (failedCount > 0) {
                            tvWCleanDescription.setText(
                                    getResources()
                                            .getString(
                                                    R.string.str_unable_to_delete_files,
                                                    failedCount));
                        } else {
                            tvWCleanDescription.setText(
                                    getResources().getString(R.string.str_whatsapp_clean_successful));
                        }
                        btnDone.setVisibility(View.VISIBLE);
                        tvWCleanStatus.setText(getResources().getString(R.string.str_deleted));
                    }
                });
    }

    private void updateProgressBar() {

        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        customProgressBar.updateProgress(progressPercent, deletedSizeText);
                    }
                });
    }

    public void onFileResult(FileItem fileItem, TaskState state) {
        processedCount++;
        // Multiplying by 1.0 forces floating-point division before the int cast. For example, 1 of
        // 3 gives 33 and 3 of 3 gives 100; with integer division the value would stay 0 until the
        // last file.
        progressPercent = (int) ((processedCount * 1.0 / totalCount) * 100);
        if (state == TaskState.COMPLETE) {
            // Only COMPLETE adds the file's size. Every other state counts as a failure.
            deletedSize = deletedSize + fileItem.getSize();
            deletedSizeText = Formatter.formatFileSize(getBaseContext(), deletedSize);
        } else {
            failedCount++;
        }
        ((SelectableFileItem) fileItem).markScanned();
        updateProgressBar();
    }

    /*
     * Intent extras:
     * fileSelectionAction is key to fetch queried section items
     */

    @Override
    public void readIntentExtras() {
        // A missing extra gives -1, which is still passed to QueryCache. A null list from
        // QueryCache is handled below.
        int section = getIntent().getIntExtra("fileSelectionAction", -1);

        clearWhatsAppStack = getIntent().getBooleanExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", false);

        // This is an unchecked cast of the serialized extra; it is null when the extra is absent.
        appSuggestion =
                (HashMap<WhatsAppMediaType, String>)
                        getIntent().getSerializableExtra("AppSuggestion");

        sectionItems = QueryCache.getInstance().getItemList(section);
        List<FileItem> list = sectionItems;

        // A null list or no selected items leaves filesToClean empty, so totalCount is 0.
        filesToClean = new ArrayList<>();
        if (list != null) {
            for (FileItem fileItem : list) {
                /*
                 * Filter selected items
                 */
                if (((SelectableFileItem) fileItem).isSelected()) {
                    filesToClean.add(fileItem);
                }
            }
        }
        totalCount = filesToClean.size();
        // RESULT_OK is set before any deletion runs, whatever the outcome.
        setResult(RESULT_OK, null);
    }

    @OnClick(R.id.btnDone)
    public void onDoneClick() {
        finish();

        // setPackage limits delivery to receivers in this app. The intent carries the
        // clearWhatsAppStack flag read from the launching intent.
        Intent intent = new Intent("com.valtalix.mz.backend.core.WHATSAPP_CLEAN_DONE");

        intent.setPackage(getPackageName());
        intent.putExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", clearWhatsAppStack);
        sendBroadcast(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_whatsapp_clean_process;
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    /** A file of the middle data layer's operation, reported as onFileResult reports it. */
    public void setFileTransfer(IFileMetadata fileMetadata, FileTransferStatus status) {
        // The conversion looks up the TaskState with the same constant name as status and throws
        // IllegalArgumentException if none exists. For example, a status named COMPLETE maps to
        // TaskState.COMPLETE and adds the file's size.
        onFileResult(FileMetadataUtils.toFileItem(fileMetadata), TaskState.valueOf(status.name()));
    }
}
