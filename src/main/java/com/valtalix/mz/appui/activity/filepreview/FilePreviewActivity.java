/*
 * Base screen for previewing one file, with subclasses supplying the snackbar anchor, the loading
 * indicator and the reactions to drive detach, operation start and rename. Actions picked in the
 * more-actions dialog go to handlers that either open another activity (copy or move, delete after
 * a confirmation, info) or start an asynchronous StorageManager2 request (open via download, share
 * link, rename). Each of those three requests returns a task id that is stored in pendingTaskIds,
 * and its callbacks act only while that id is still listed, removing it once handled. A receiver
 * registered in onCreate and unregistered in onDestroy forwards two broadcast actions to the
 * subclass hooks.
 */
package com.valtalix.mz.appui.activity.filepreview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.permission.StorageManager2;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.FileOperationActivity;
import com.valtalix.mz.appui.activity.FileTransferActivity;
import com.valtalix.mz.appui.activity.InfoActivity;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.appui.dialog.popup.InfoDialog;
import com.valtalix.mz.appui.service.FileTransferService;

import app.browse.TreeNode;
import app.files.metadata.FileMetadataStore;
import app.util.FileIconProvider;
import app.util.FileOpener;

import results.DownloadResult;
import results.ShareLinkResult;

import operations.RenameResult;

import files.FileActionListener;
import album.FileItem;
import files.ResultCallback;

import clipboard.ClipboardState;

import java.util.ArrayList;
import java.util.List;

import album.QueryCache;
import album.RecentEntry;

import timber.log.Timber;

import model.FileAction;
import model.FileCategory;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

import base.BaseActivity;

/**
 * Abstract, so each concrete preview must implement the snackbar, loading, detach,
 * operation-started and rename-refresh hooks declared below.
 */
public abstract class FilePreviewActivity extends BaseActivity implements FileActionListener {
    protected FileItem pendingFile;
    /**
     * Read by the receiver; a drive-detach broadcast reaches onFenneDexDetached only while this
     * equals FENNEDEX.
     */
    protected StorageLocation memoryLocation;
    /**
     * Replaced by the rename success path with an intent carrying the refresh-on-rename flag.
     */
    protected Intent resultIntent;
    protected FileCategory fileCategory;
    protected SortOrder sortOrder;
    protected SortField sortField;
    /**
     * The file on screen: the title, the rename request and the share-result checks all use this
     * field rather than the item passed to a handler.
     */
    protected FileItem file;
    protected ImageView progressImage;
    protected int itemListId = 0;
    protected int itemPosition = -1;
    protected int cursorId = 0;
    protected int cursorPosition = -1;
    protected boolean isFromRecents;
    /**
     * Ids of requests still awaiting an answer; a result whose id is no longer here is dropped, so
     * each result is applied at most once.
     */
    protected List<String> pendingTaskIds = new ArrayList<>();
    /**
     * Set to true only after a rename result is accepted.
     */
    protected boolean isFileRenamed = false;
    private InfoDialog moreActionDialog;
    /**
     * Maps each dialog action to its handler; the type argument is not used, and actions outside
     * these cases do nothing.
     */
    InfoDialog.FileActionListener moreActionListener = new InfoDialog.FileActionListener() {
        @Override
        public void onAction(FileAction fileAction, FileItem fileItem, int type) {
            switch (fileAction) {
                case SHARE:
                    onShare(fileItem);
                    break;
                case INFO:
                    onInfo(fileItem);
                    break;
                case OPEN_IN:
                    onOpenIn(fileItem);
                    break;
                case COPY_TO:
                    onCopyTo(fileItem);
                    break;
                case MOVE_TO:
                    onMoveTo(fileItem);
                    break;
                case RENAME:
                    onRename(fileItem);
                    break;
                case DELETE:
                    onDelete(fileItem);
                    break;
                case SAFETY_VAULT:
                    onSafetyVault(fileItem);
                    break;
            }
        }
    };

    /**
     * Posting to the UI thread lets request callbacks call this from any thread.
     */
    private void showToast(String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(FilePreviewActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copy and move both pass through here: the request code is set before launch, and the list
     * reaches FileOperationActivity as whatever QueryCache.setItemList returns, not as the list
     * itself.
     */
    private void startFileOperation(FileAction action, List<FileItem> itemList) {
        ClipboardState.requestCode = 1115;
        Intent intent = new Intent(FilePreviewActivity.this, FileOperationActivity.class);
        intent.putExtra("fileAction", action);
        intent.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(itemList));
        intent.putExtra("isFileSelection", false);
        startActivity(intent);
    }

    // Reacts to a detached dual drive and to file operations started elsewhere
    public BroadcastReceiver operationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both checks run independently, so an intent matching neither action is ignored.
            if (intent.getAction().equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                StorageLocation storageLocation = memoryLocation;
                if (storageLocation != null && storageLocation == StorageLocation.FENNEDEX) {
                    onFenneDexDetached();
                }
            }
            if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
                onFileOperationStarted(intent);
            }
        }
    };

    // Shows a toast on the UI thread of the given activity
    static void showMessage(FilePreviewActivity activity, String message) {
        activity.showToast(message);
    }

    /**
     * May return null, in which case showSnackbar shows nothing.
     */
    public abstract View getSnackbarAnchor();

    public abstract void onFenneDexDetached();

    public abstract void onFileOperationStarted(Intent intent);

    public abstract void hideLoading();

    public abstract void showLoading();

    protected Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * Uses the field file, so it changes nothing until a file has been assigned.
     */
    private void updateTitle() {
        if (file == null)
            return;
        getToolbar().setTitle(file.getName());
    }

    /**
     * Shows the loading indicator, asks StorageManager2 for a usable URI and, on success, opens
     * the returned path with FileOpener; the isOpenAction argument is not read in this body.
     */
    protected void startDownload(boolean isOpenAction) {
        showLoading();
        ResultCallback<DownloadResult> downloadResultCallback = new ResultCallback<DownloadResult>() {
            @Override
            public void onError(TreeNode error) {
                // The error's name carries the task id; if it is empty nothing below runs and the
                // loading indicator stays visible.
                String taskId = error.getName();

                if (!TextUtils.isEmpty(taskId)) {
                    if (pendingTaskIds.contains(taskId)) {
                        pendingTaskIds.remove(taskId);
                    }
                    runOnUiThread(() -> {
                        hideLoading();
                        // When the key equals the download-error text, the no-connection message
                        // is shown; any other key shows the download-error text instead.
                        if (error.getKey().equalsIgnoreCase(getString(R.string.error_file_download))) {
                            showSnackbar(getString(R.string.no_internet_connection));
                        } else
                            showSnackbar(getString(R.string.error_file_download));
                    });
                }
            }

            @Override
            public void onSuccess(DownloadResult result) {
                String taskId = result.getTaskId();
                if (!TextUtils.isEmpty(taskId)) {
                    // The success result is used only if its id is still pending, checked on the
                    // UI thread after startDownload has recorded it.
                    runOnUiThread(() -> {
                        if (!pendingTaskIds.contains(taskId)) return;
                        hideLoading();
                        FileOpener.getInstance().openWith(result.getPath(), FilePreviewActivity.this);
                        pendingTaskIds.remove(taskId);
                    });
                }
            }
        };

        // The id is added after the request call returns; the success path checks it only inside
        // the posted UI-thread runnable.
        String taskId = StorageManager2.getInstance().requestUsableFileUri(file, downloadResultCallback);
        pendingTaskIds.add(taskId);
    }

    /**
     * The title comes from the field, not this parameter; the parameter is only used to record a
     * recent entry, and only when writeRecentEntry is true and it is non-null.
     */
    public void handleFileSelected(FileItem file, boolean writeRecentEntry) {
        updateTitle();
        if (writeRecentEntry && file != null)
            cacheFile(file);
    }

    protected void showMoreActionsDialog() {
        // Video and audio use the item and icon arrays without the rename entry; every other type
        // uses the arrays without share and select.
        switch (file.getType()) {
            case VIDEO:
            case AUDIO:
                String[] moreActionItems = getResources().getStringArray(R.array.file_more_action_items_without_share_select_rename);
                TypedArray moreActionItemIcons = getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_select_rename);
                moreActionDialog = new InfoDialog(this, moreActionItems, moreActionItemIcons, moreActionListener, file, 0);
                moreActionDialog.show();
                break;
            default:
                String[] moreActionItems1 = getResources().getStringArray(R.array.file_more_action_items_without_share_select);
                TypedArray moreActionItemIcons1 = getResources().obtainTypedArray(R.array.file_more_action_items_drawable_without_share_select);
                moreActionDialog = new InfoDialog(this, moreActionItems1, moreActionItemIcons1, moreActionListener, file, 0);
                moreActionDialog.show();
                break;

        }
    }

    /**
     * The anchor is fetched on the calling thread, but the snackbar is posted to the UI thread, so
     * callbacks may call this directly.
     */
    public void showSnackbar(String message) {
        View anchor = getSnackbarAnchor();
        if (anchor == null)
            return;
        runOnUiThread(new Runnable() {
            public void run() {
                Snackbar.make(anchor, message, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds a RecentEntry only when the store has nothing for the file's URI, then marks the file
     * opened whether it was new or not; any exception is logged and otherwise ignored.
     */
    protected void cacheFile(FileItem fileItem) {
        FileMetadataStore fileMetadataStore;
        try {
            fileMetadataStore = StorageManager2.getInstance().getMetadataStore();
            if (fileMetadataStore.getByUri(fileItem.getUri()) == null)
                fileMetadataStore.insert2(new RecentEntry(fileItem));
            fileMetadataStore.markOpened(fileItem);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
    }

    @Override
    public void onItemClick(FileItem fileItem, int position) {
    }

    /**
     * The link is requested for the given item, but the results are applied only if they refer to
     * the same object as the field file.
     */
    @Override
    public void onShare(FileItem fileItem) {
        // The answers are checked on the UI thread, once the request's id below is recorded.
        ResultCallback<ShareLinkResult> shareRequestListener = new ResultCallback<ShareLinkResult>() {
            @Override
            public void onError(TreeNode error) {
                runOnUiThread(() -> shareFailed(error));
            }

            private void shareFailed(TreeNode error) {
                String taskId = error.getName();
                // A stale or already handled id is ignored; when the id matches but the user has
                // moved to another file, the id is removed without showing the error.
                if (!pendingTaskIds.isEmpty() && pendingTaskIds.contains(taskId)) {
                    FileItem file = error.getProvider();
                    if (FilePreviewActivity.this.file == file)
                        showMessage(FilePreviewActivity.this, error.getKey());
                    pendingTaskIds.remove(taskId);
                }
            }

            @Override
            public void onSuccess(ShareLinkResult result) {
                runOnUiThread(() -> shareLinkReady(result));
            }

            private void shareLinkReady(ShareLinkResult result) {
                String taskId = result.getTaskId();
                if (!pendingTaskIds.isEmpty() && pendingTaskIds.contains(taskId)) {
                    FileItem file = result.getFile();
                    if (FilePreviewActivity.this.file == file) {
                        // The clipboard ends up holding just this file, for example a list of
                        // three items becomes a list of one; when the list is null it is left
                        // alone and the link is still shared.
                        if (ClipboardState.items != null) {
                            if (!ClipboardState.items.isEmpty()) {
                                ClipboardState.items.clear();
                            }
                            ClipboardState.items.add(file);
                        }
                        FileOpener.getInstance().share(result.getLink(), FilePreviewActivity.this);
                    }
                    pendingTaskIds.remove(taskId);
                }
            }
        };
        String taskId = StorageManager2.getInstance().requestShareLink(fileItem, shareRequestListener);
        pendingTaskIds.add(taskId);
    }

    @Override
    public void onOpenIn(FileItem fileItem) {
        startDownload(true);
    }

    @Override
    public void onRename(FileItem fileItem) {
        // The text field starts with the current name, and the title is formatted with an empty
        // argument.
        TextInputFileActionDialog dialog = TextInputFileActionDialog.newInstance(
                getResources().getString(R.string.str_rename_file, ""),
                getString(R.string.str_rename), getString(R.string.str_cancel), R.layout.dialog_text_input, fileItem.getName(), FileAction.RENAME, null);
        dialog.setCallback(new TextInputFileActionDialog.TextInputCallback() {
            @Override
            public void onConfirm(String renameText) {
                // The keyboard is hidden before the loading indicator appears over the dialog.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialog.getInputField().getWindowToken(), 0);
                showLoading();
                ResultCallback<RenameResult> resultCallback =
                        new ResultCallback<RenameResult>() {
                            @Override
                            public void onError(TreeNode error) {
                                String taskId = error.getName();
                                if (!TextUtils.isEmpty(taskId)) {
                                    // Checked on the UI thread, after onConfirm has recorded the id.
                                    runOnUiThread(() -> {
                                        // remove returns false when the id was never recorded or
                                        // was already handled, so a late or repeated answer is
                                        // discarded.
                                        if (!pendingTaskIds.remove(taskId)) return;
                                        hideLoading();
                                        showMessage(FilePreviewActivity.this, error.getKey());
                                    });
                                }
                            }

                            @Override
                            public void onSuccess(RenameResult result) {
                                String taskId = result.getTaskId();
                                FileItem renamed = result.getRenamedFile();
                                if (!TextUtils.isEmpty(taskId)) {
                                    // On success the subclass refreshes its view, and
                                    // resultIntent is replaced with one carrying the
                                    // refresh-on-rename flag, which the caller can use to
                                    // reload its listing. The id is checked on the UI thread,
                                    // after onConfirm has recorded it.
                                    if (FilePreviewActivity.this != null)
                                        FilePreviewActivity.this.runOnUiThread(() -> {
                                            if (!pendingTaskIds.remove(taskId)) return;
                                            isFileRenamed = true;
                                            // The subclass shows the renamed file before the
                                            // loading indicator is hidden.
                                            refreshRenamedFile(renamed);
                                            resultIntent = new Intent();
                                            resultIntent.putExtra("com.valtalix.mz.refresh_on_file_rename", true);
                                            hideLoading();
                                        });
                                }
                            }

                        };
                // The rename targets the field file, not the fileItem the dialog was opened for,
                // and the returned id is recorded straight away.
                pendingTaskIds.add(StorageManager2.getInstance().requestRenameFile(file, renameText, resultCallback, FilePreviewActivity.this));
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    public abstract void refreshRenamedFile(FileItem renamed);

    @Override
    public void onCopyTo(FileItem fileItem) {
        // Only one transfer may run at a time; while the service reports running, the user gets a
        // snackbar and no screen opens.
        if (!FileTransferService.running) {
            List<FileItem> itemList = new ArrayList<>();
            itemList.add(fileItem);
            if (!itemList.isEmpty())
                startFileOperation(FileAction.COPY_TO, itemList);
        } else {
            showSnackbar(getString(R.string.file_operation_in_progress));
        }
    }

    @Override
    public void onMoveTo(FileItem fileItem) {
        // Same rule as copy: a running transfer blocks the move and shows the in-progress
        // snackbar.
        if (!FileTransferService.running) {
            List<FileItem> itemList = new ArrayList<>();
            itemList.add(fileItem);
            if (!itemList.isEmpty())
                startFileOperation(FileAction.MOVE_TO, itemList);
        } else {
            showSnackbar(getString(R.string.file_operation_in_progress));
        }
    }

    @Override
    public void onInfo(FileItem fileItem) {
        // The item is passed whole as a Serializable extra under the key fileMetaData.
        Intent infoIntent = new Intent(FilePreviewActivity.this, InfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileMetaData", fileItem);
        infoIntent.putExtras(bundle);
        startActivity(infoIntent);
    }

    @Override
    public void onDelete(FileItem fileItem) {
        List<FileItem> fileToDelete = new ArrayList<>();
        // The location is resolved once and used twice: its label fills the dialog text, and it is
        // handed to FileTransferActivity as the source.
        StorageLocation location = StorageManager2.getInstance().resolveStorageType(fileItem);
        fileToDelete.add(fileItem);
        if (!fileToDelete.isEmpty())
            MessageDialog.newInstanceWithListener(getString(R.string.str_delete_title, fileToDelete.size()),
                    getString(R.string.str_delete_desc, getString(FileIconProvider.getInstance().getLabel(location))),
                    getResources().getString(R.string.file_action_delete), getResources().getString(R.string.str_cancel), new MessageDialog.ResultListener() {
                        @Override
                        public void onConfirm() {
                            // The running check is repeated at confirm time because a transfer may
                            // have started while the dialog was open.
                            if (!FileTransferService.running) {
                                Intent intent = new Intent(FilePreviewActivity.this, FileTransferActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("memorySourceString", location);
                                bundle.putSerializable("fileAction", FileAction.DELETE);
                                // As with copy and move, the list is handed over through
                                // QueryCache rather than placed in the intent.
                                intent.putExtra("fileSelectionAction",
                                        QueryCache.getInstance().setItemList(fileToDelete));
                                bundle.putSerializable("fileMetaData", null);
                                intent.putExtra("fileMetaDataList", -1);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                showSnackbar(getString(R.string.file_operation_in_progress));
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling empties the captured list, so this dialog instance has
                            // nothing left to delete afterwards.
                            fileToDelete.clear();
                        }
                    }).show(getSupportFragmentManager(), "");
    }

    @Override
    public void onSafetyVault(FileItem fileItem) {
        Toast.makeText(this, getString(R.string.todo), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_file_preview;
    }

    /**
     * Hides the status and navigation bars and lays content out behind them; the immersive flag
     * keeps them hidden until the user swipes from an edge.
     */
    protected void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        intentFilter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(operationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(operationReceiver, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the main menu's items more than once.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver is removed only when the activity
        // is destroyed.
        unregisterReceiver(operationReceiver);
    }
}
