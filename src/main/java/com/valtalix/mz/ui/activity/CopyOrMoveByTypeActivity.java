/*
 * Screen where the user picks a media type (photos, videos, music or documents) for a copy or
 * move, with a file count shown for each type. onCreate resolves the sort settings, registers a
 * receiver that closes the screen once an operation starts, and then starts four cursor loads
 * through StorageManager. The id of each load is kept in pendingTaskIds, and a callback acts only
 * while its id is still there. When a load finishes, its progress bar is hidden and, on success,
 * its count is shown. A type's row opens FileTypeActivity only after its bar is hidden. onDestroy
 * empties the list, so later callbacks no longer touch the views.
 */
package com.valtalix.mz.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.backend.results.CursorResult;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.model.ResultCallback;
import com.valtalix.mz.backend.operations.errors.OperationError;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.utils.FontManager;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.List;

public class CopyOrMoveByTypeActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTotalMusic)
    TextViewCustomFont tvTotalMusic;
    @BindView(R.id.tvTotalVideos)
    TextViewCustomFont tvTotalVideos;
    @BindView(R.id.tvTotalPhotos)
    TextViewCustomFont tvTotalPhotos;
    @BindView(R.id.tvTotalDocuments)
    TextViewCustomFont tvTotalDocuments;
    @BindView(R.id.progressBarMusic)
    ProgressBar progressBarMusic;
    @BindView(R.id.progressBarVideos)
    ProgressBar progressBarVideos;
    @BindView(R.id.progressBarPhotos)
    ProgressBar progressBarPhotos;
    @BindView(R.id.progressBarDocuments)
    ProgressBar progressBarDocuments;
    /**
     * Read from preferences in onCreate with fallbacks, then passed unchanged to all four loads.
     */
    protected SortOrder sortOrder;
    protected SortField sortField;
    /**
     * Read from the "fileAction" extra; getActionName switches on it, so a null value throws
     * NullPointerException.
     */
    private FileAction fileAction;
    // Ids of cursor loads still awaited; results with other ids are ignored
    private List<String> pendingTaskIds = new ArrayList<>();

    // Closes this screen once a file operation has been started
    public BroadcastReceiver operationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
                finish();
            }
        }
    };

    @Override
    public void readIntentExtras() {
        fileAction = (FileAction) getIntent().getSerializableExtra("fileAction");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // A null preference falls back to NAME; the same holds for the sort order, which falls
        // back to ASCENDING.
        sortField = AppPreferences.getInstance().getSortField() == null ? SortField.NAME : AppPreferences.getInstance().getSortField();
        sortOrder = AppPreferences.getInstance().getSortOrder() == null ? SortOrder.ASCENDING : AppPreferences.getInstance().getSortOrder();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        // Registered before the loads start, so an operation started from a later screen still
        // closes this one.
        registerReceiver(operationReceiver, intentFilter);
        String finalString = getString(R.string.str_copy_move_type, getActionName(fileAction));
        getSupportActionBar().setTitle(FontManager.getInstance().applyFont(this, finalString, "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs last, after ButterKnife has bound the progress bars and text views that the
        // callbacks update.
        loadFileCounts();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_copy_move_by_type;
    }

    @Override
    public boolean isNavigationVisible() {
        return false;
    }

    /**
     * Lower-cased with the default locale, unlike CopyOrMoveActivity's version, so the verb reads
     * inside the sentence.
     */
    private String getActionName(FileAction fileAction) {
        String name = "";
        switch (fileAction) {
            case MOVE_TO:
                name = getResources().getString(R.string.str_move).toLowerCase();
                break;
            case COPY_TO:
                name = getResources().getString(R.string.str_copy).toLowerCase();
                break;
        }
        return name;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (AppPreferences.getInstance().isFeedbackEnabled()) {
                Apptentive.engage(BaseApp.getAppContext(), "event_back_button");
            }
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptying the list makes the contains check in every callback fail, so a load that
        // finishes after destruction leaves the views alone.
        if (pendingTaskIds != null && !pendingTaskIds.isEmpty()) {
            pendingTaskIds.clear();
        }
        unregisterReceiver(operationReceiver);
    }

    @OnClick(R.id.llPhotos)
    public void onPhotosClick(View view) {
        // A visible bar means this type's count has not arrived yet, so a toast is shown instead;
        // all four types use the same message.
        if (progressBarPhotos.getVisibility() == View.VISIBLE) {
            showToast(getString(R.string.str_music_fetch_inprogress));
        } else {
            // The next screen gets both the fixed type and the action, so it knows what to list
            // and what to do.
            Intent intent = new Intent(CopyOrMoveByTypeActivity.this, FileTypeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("fileType", FileType.IMAGE);
            bundle.putSerializable("fileAction", fileAction);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @OnClick(R.id.llVideos)
    public void onVideosClick(View view) {
        if (progressBarVideos.getVisibility() == View.VISIBLE) {
            showToast(getString(R.string.str_music_fetch_inprogress));
        } else {
            Intent intent = new Intent(CopyOrMoveByTypeActivity.this, FileTypeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("fileType", FileType.VIDEO);
            bundle.putSerializable("fileAction", fileAction);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @OnClick(R.id.llMusic)
    public void onMusicClick(View view) {
        if (progressBarMusic.getVisibility() == View.VISIBLE) {
            showToast(getString(R.string.str_music_fetch_inprogress));
        } else {
            Intent intent = new Intent(CopyOrMoveByTypeActivity.this, FileTypeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("fileType", FileType.AUDIO);
            bundle.putSerializable("fileAction", fileAction);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @OnClick(R.id.llDocuments)
    public void onDocumentsClick(View view) {
        if (progressBarDocuments.getVisibility() == View.VISIBLE) {
            showToast(getString(R.string.str_music_fetch_inprogress));
        } else {
            Intent intent = new Intent(CopyOrMoveByTypeActivity.this, FileTypeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("fileType", FileType.DOCUMENTS);
            bundle.putSerializable("fileAction", fileAction);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The file list is fetched once and shared by all four loads. The calls differ only in
     * FileType and in which bar and text view their callbacks update.
     */
    private void loadFileCounts() {

        List<FileMetaData> fileList = StorageManager.getInstance().getFileList();
        String taskId = StorageManager.getInstance().startCursorLoad(fileList, sortField, sortOrder, FileType.IMAGE, null, false, true, new ResultCallback<CursorResult>() {
            @Override
            public void onSuccess(CursorResult result) {
                // This taskId shadows the outer one; it is the result's own id and is checked
                // against the pending list.
                String taskId = result.getTaskId();
                if (pendingTaskIds.contains(taskId)) {
                    Cursor cursor = result.getCursor();
                    // A null or closed cursor hides the bar without setting a count, and the id
                    // is still removed.
                    if (cursor != null && !cursor.isClosed()) {
                        // runOnUiThread posts the view change to the main thread, or runs it at
                        // once if already there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The count is the cursor's row count; for example, 12 rows fill
                                // the description template with "12".
                                int mediaCount = cursor.getCount();
                                progressBarPhotos.setVisibility(View.GONE);
                                tvTotalPhotos.setText(getString(R.string.str_file_operation_description, String.valueOf(mediaCount)));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarPhotos.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Removal happens after posting, so a repeated result with the same id is
                    // ignored.
                    pendingTaskIds.remove(taskId);
                }
            }

            @Override
            public void onError(OperationError error) {
                String taskId = error.getTaskId();
                // An error with an empty id matches no pending load, so it is ignored and that
                // type's bar stays visible.
                if (!TextUtils.isEmpty(taskId) && pendingTaskIds.contains(taskId)) {
                    pendingTaskIds.remove(taskId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarPhotos.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        // Recording the returned id is what makes this load's callbacks accepted.
        pendingTaskIds.add(taskId);

        // Same pattern for AUDIO, updating the music bar and count.
        taskId = StorageManager.getInstance().startCursorLoad(fileList, sortField, sortOrder, FileType.AUDIO, null, false, true, new ResultCallback<CursorResult>() {
            @Override
            public void onSuccess(CursorResult result) {
                String taskId = result.getTaskId();
                if (pendingTaskIds.contains(taskId)) {
                    Cursor cursor = result.getCursor();
                    if (cursor != null && !cursor.isClosed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int mediaCount = cursor.getCount();
                                progressBarMusic.setVisibility(View.GONE);
                                tvTotalMusic.setText(getString(R.string.str_file_operation_description, String.valueOf(mediaCount)));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarMusic.setVisibility(View.GONE);
                            }
                        });
                    }
                    pendingTaskIds.remove(taskId);
                }
            }

            @Override
            public void onError(OperationError error) {
                String taskId = error.getTaskId();
                if (!TextUtils.isEmpty(taskId) && pendingTaskIds.contains(taskId)) {
                    pendingTaskIds.remove(taskId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarMusic.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        pendingTaskIds.add(taskId);

        // Same pattern for VIDEO, updating the videos bar and count.
        taskId = StorageManager.getInstance().startCursorLoad(fileList, sortField, sortOrder, FileType.VIDEO, null, false, true, new ResultCallback<CursorResult>() {
            @Override
            public void onSuccess(CursorResult result) {
                String taskId = result.getTaskId();
                if (pendingTaskIds.contains(taskId)) {
                    Cursor cursor = result.getCursor();
                    if (cursor != null && !cursor.isClosed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int mediaCount = cursor.getCount();
                                progressBarVideos.setVisibility(View.GONE);
                                tvTotalVideos.setText(getString(R.string.str_file_operation_description, String.valueOf(mediaCount)));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarVideos.setVisibility(View.GONE);
                            }
                        });
                    }
                    pendingTaskIds.remove(taskId);
                }
            }

            @Override
            public void onError(OperationError error) {
                String taskId = error.getTaskId();
                if (!TextUtils.isEmpty(taskId) && pendingTaskIds.contains(taskId)) {
                    pendingTaskIds.remove(taskId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarVideos.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        pendingTaskIds.add(taskId);

        // Same pattern for DOCUMENTS, updating the documents bar and count.
        taskId = StorageManager.getInstance().startCursorLoad(fileList, sortField, sortOrder, FileType.DOCUMENTS, null, false, true, new ResultCallback<CursorResult>() {
            @Override
            public void onSuccess(CursorResult result) {
                String taskId = result.getTaskId();
                if (pendingTaskIds.contains(taskId)) {
                    Cursor cursor = result.getCursor();
                    if (cursor != null && !cursor.isClosed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int mediaCount = cursor.getCount();
                                progressBarDocuments.setVisibility(View.GONE);
                                tvTotalDocuments.setText(getString(R.string.str_file_operation_description, String.valueOf(mediaCount)));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarDocuments.setVisibility(View.GONE);
                            }
                        });
                    }
                    pendingTaskIds.remove(taskId);
                }
            }

            @Override
            public void onError(OperationError error) {
                String taskId = error.getTaskId();
                if (!TextUtils.isEmpty(taskId) && pendingTaskIds.contains(taskId)) {
                    pendingTaskIds.remove(taskId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarDocuments.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        // After this, the list holds one id per type until each callback or onDestroy removes it.
        pendingTaskIds.add(taskId);

    }

    private void showToast(String text) {
        Toast.makeText(CopyOrMoveByTypeActivity.this, text, Toast.LENGTH_SHORT).show();
    }
}
