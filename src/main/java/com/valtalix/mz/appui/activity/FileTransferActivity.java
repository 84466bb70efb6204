/*
 * Shows the progress of one file operation (move, copy, compress, decompress or delete) that
 * FileTransferService runs. onCreate starts the service with the selection extras when it is not
 * already running, then binds to it. On connection, prepareAndBind and bindAfterCheck may each run
 * a write-permission test on a storage root before attachService hands this activity to the
 * service. The done, cancel, back and confirm-dialog exits all send the same package-restricted
 * broadcast, with delete extras for deletes. showError sets errorPending and pendingError when an
 * error arrives while the activity is paused, and onResume shows it.
 */
package com.valtalix.mz.appui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.FileTransferAdapter;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.service.FileTransferService;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.backup2.AppPreferences;
import app.backup2.DeviceInfo;
import app.browse.TreeNode;
import app.permission.StorageManager2;
import app.storage.ReplaceDialogController;
import app.util.FileIconProvider;
import app.util.LoadingAnimator;
import album.QueryCache;
import album.TransferProgress;
import fennedex.FenneDexAdapter2;
import files.DownloadOptions;
import album.FileItem;
import files.ResultCallback;
import d3.CreatedFolder;
import model.FileAction;
import model.StorageLocation;
import model.TaskState;
import app.files.ErrorFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

import base.BaseActivity;

public class FileTransferActivity extends BaseActivity {
    /**
     * Created in onCreate over an empty LinkedHashMap; addDeleteCompleteExtra reads its transfer
     * map to decide the delete-complete extra.
     */
    public FileTransferAdapter adapter;
    /**
     * Ids of requests submitted to StorageManager2 that have not finished yet.
     */
    private List<String> pendingTasks = new ArrayList<>();
    /**
     * Passed to bindService in onCreate. A connection does not attach at once: it starts the
     * permission-check chain. A disconnect only clears serviceBound, and transferService keeps its
     * last value.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            prepareAndBind(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            serviceBound = false;
        }
    };
    /**
     * Set only in attachService, so it stays null until every required permission test has passed;
     * onDone checks it for null before reading the counts.
     */
    private FileTransferService transferService;
    private boolean serviceBound = false;
    /**
     * Holds the result of bindService. onDestroy unbinds when either this or serviceBound is true,
     * so a bind that was requested but never connected is still released.
     */
    private boolean bindRequested = false;
    @BindView(R.id.totalProgressPercentage)
    public TextViewCustomFont totalProgressPercentage;
    @BindView(R.id.pbFileTransferOverall)
    public ProgressBar pbFileTransferOverall;
    @BindView(R.id.tvOperationTitle)
    TextViewCustomFont tvOperationTitle;
    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;

    @BindView(R.id.rvFileTransfer)
    public RecyclerView rvFileTransfer;

    @BindView(R.id.btnFileOperation)
    public TextViewCustomFont btnFileOperation;

    @BindView(R.id.tvCancel)
    public TextViewCustomFont tvCancel;

    @BindView(R.id.tvTotalProgress)
    public TextViewCustomFont tvTotalProgress;

    /**
     * Source storage from the launching intent. It picks the first permission gate in
     * prepareAndBind and is forwarded to the service and to FolderContentActivity.
     */
    private StorageLocation memorySource;
    private FileAction fileOperation;
    /**
     * Key passed to QueryCache.getItemList in bindAfterCheck to fetch the items being moved; -1
     * when the extra is absent.
     */
    private int fileSelectionAction;
    /**
     * Album picker flag passed in the launching intent.
     */
    private int albumPickerFlag;
    /**
     * Artist picker flag passed in the launching intent.
     */
    private int artistPickerFlag;
    private Long artistId;
    private FileItem fileMetaData;
    private int selectionListId;
    private StorageLocation albumMemorySource;

    // True only between onResume and onPause.
    boolean resumed = false;

    // Set when an error arrives while the activity is paused; consumed in onResume.
    boolean errorPending = false;
    /**
     * Error node kept for onResume. showError clears errorPending but never this field, so a later
     * onResume shows it only if errorPending is set again.
     */
    TreeNode pendingError = null;

    /**
     * Set to true by finishOperation and onCancel just before they call finish.
     */
    public boolean finishing = false;

    public boolean isActivityResumed() { return resumed; }

    public void setResumed(boolean resumed) { this.resumed = resumed; }

    /**
     * Before attaching, an SD card source, or a dual drive source served by FenneDexAdapter2,
     * first goes through requestWritePermissionTest on its root; only a successful callback moves on to
     * bindAfterCheck. On error the activity shows a generic toast and finishes without attaching
     * to the service.
     */
    private void prepareAndBind(IBinder binder)
    {
        StorageLocation type = memorySource;
        // Finds the root item for the source storage type and the adapter StorageManager2 serves
        // it with; the instanceof check below uses that adapter to pick out dual drives.
        FileItem root = StorageManager2.getInstance().findRootOfType(type);
        DownloadOptions options = StorageManager2.getInstance().getSourceAdapter(root);
        if (memorySource == StorageLocation.SDCARD ||
                (memorySource == StorageLocation.FENNEDEX && options instanceof FenneDexAdapter2)) {
            ResultCallback<CreatedFolder> callback = new ResultCallback<CreatedFolder>() {
                @Override
                public void onSuccess(CreatedFolder file) {
                    // The name of the returned item is used as the request id, so it matches the
                    // id recorded in pendingTasks after requestWritePermissionTest.
                    String id = file.getName();
                    pendingTasks.remove(id);
                    // Runs on whatever thread delivers the callback; only the error path posts to
                    // the main looper.
                    bindAfterCheck(binder);
                }

                @Override
                public void onError(TreeNode error) {
                    String id = error.getName();
                    if (pendingTasks.contains(id))
                        pendingTasks.remove(id);
                    // Toast and finish touch the UI, so they are posted to the main looper because
                    // the callback may arrive on another thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FileTransferActivity.this, ErrorFactory.getInstance().getDefaultError().getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            };
            String id = StorageManager2.getInstance().requestWritePermissionTest(root, callback, this);
            // The id is added after requestWritePermissionTest returns; a callback that fires before this line
            // would find nothing to remove and leave the id in the list.
            pendingTasks.add(id);
        } else bindAfterCheck(binder);
    }


    /**
     * Second gate for moves: if the first selected item lives on a dual drive served by
     * FenneDexAdapter2, its root also goes through requestWritePermissionTest before the service is attached.
     * Only the first item is checked, so a mixed selection is judged by its first entry.
     */
    private void bindAfterCheck(IBinder binder)
    {
        // isGoto stays false for any action other than MOVE_TO and for a null or empty selection,
        // so those cases go straight to attachService.
        boolean isGoto = false;
        FileItem gotoRoot = null;
        // For moves, check the storage of the first selected item.
        if (fileOperation == FileAction.MOVE_TO) {
            java.util.List<FileItem> moveItems = QueryCache.getInstance().getItemList(fileSelectionAction);
            if (moveItems != null && !moveItems.isEmpty()) {
                // Maps the first item to its storage type, then finds that type's root, which is
                // what the permission test runs against.
                StorageLocation sourceType = StorageManager2.getInstance().resolveStorageType(moveItems.get(0));
                gotoRoot = StorageManager2.getInstance().findRootOfType(sourceType);
                DownloadOptions gotoOptions = StorageManager2.getInstance().getSourceAdapter(gotoRoot);
                isGoto = (sourceType == StorageLocation.FENNEDEX && gotoOptions instanceof FenneDexAdapter2);
            }
        }
        if (isGoto) {
            // Same shape as the callback in prepareAndBind, except that success attaches the
            // service instead of starting another check.
            ResultCallback<CreatedFolder> callback = new ResultCallback<CreatedFolder>() {
                @Override
                public void onSuccess(CreatedFolder file) {
                    String id = file.getName();
                    pendingTasks.remove(id);
                    attachService(binder);
                }

                @Override
                public void onError(TreeNode error) {
                    String id = error.getName();
                    if (pendingTasks.contains(id))
                        pendingTasks.remove(id);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FileTransferActivity.this, ErrorFactory.getInstance().getDefaultError().getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            };
            String id = StorageManager2.getInstance().requestWritePermissionTest(gotoRoot, callback, this);
            // As in prepareAndBind, the id is recorded only after the request call returns.
            pendingTasks.add(id);
        } else
            attachService(binder);
    }


    /**
     * The binder is assumed to be FileTransferService.LocalBinder; any other binder throws
     * ClassCastException here. serviceBound becomes true only here; onDestroy unbinds whenever
     * bindService was called.
     */
    private void attachService(IBinder binder)
    {
        FileTransferService.LocalBinder localBinder = (FileTransferService.LocalBinder) binder;
        transferService = localBinder.getService();
        serviceBound = true;
        // Last step of the connection chain. The service receives this activity only after every
        // gate required for this source and action has succeeded.
        transferService.attachActivity(FileTransferActivity.this);
    }

    /**
     * Puts the copy duplicate-repeat settings back to 0 and disabled, so values left by an earlier
     * operation do not carry into this one.
     */
    private void resetTransferState()
    {
        AppPreferences.getInstance().setCopyDuplicateRepeatEvent(0);
        AppPreferences.getInstance().setCopyDuplicateRepeatEnabled(false);
    }

    /**
     * Adds EXTRA_DELETE_COMPLETE only when exactly one item is tracked and its state is COMPLETE.
     * For example, one COMPLETE entry adds true, while two COMPLETE entries or an empty map add
     * nothing, so receivers see the extra as absent rather than false.
     */
    private void addDeleteCompleteExtra(Intent broadcast)
    {
        LinkedHashMap<FileItem, TransferProgress> progressMap = adapter.getFileTransfers();
        if (progressMap.size() == 1) {
            Set<FileItem> keySet = progressMap.keySet();
            for (FileItem f : keySet) {
                TransferProgress tp = progressMap.get(f);
                if (tp.getOperation() == TaskState.COMPLETE) {
                    broadcast.putExtra("EXTRA_DELETE_COMPLETE", true);
                }
            }
        }
    }

    /**
     * Gives the present-participle label used in the title and error texts; any action not listed
     * yields null.
     */
    private String getOperationVerb(FileAction action)
    {
        switch (action) {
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
            default:
                return null;
        }
    }

    @Override
    public boolean hasNavigationDrawer()
    {
        return false;
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_file_transfer;
    }

    /**
     * Reached from onBackPressed while the done button is hidden. Only the yes answer ends the
     * operation through finishOperation; no closes the dialog and leaves everything running.
     */
    public void showConfirmDialog()
    {
        String confirmText = getResources().getString(R.string.str_yes);
        String cancelText = getResources().getString(R.string.str_no);

        final MessageDialog dialog = MessageDialog.newInstance(
                getResources().getString(R.string.confirm_title),
                getResources().getString(R.string.confirm_message),
                confirmText,
                cancelText
        );

        dialog.setListener(new MessageDialog.ResultListener() {
            @Override
            public void onConfirm()
            {
                finishOperation();
            }

            @Override
            public void onCancel()
            {
            }
        });

        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Maps a finished action to its past-tense label. Compress, decompress and any other action
     * give -1, which is not a valid resource id for getString.
     */
    public int getCompletedStringRes(FileAction operation)
    {
        switch (operation) {
            case DELETE:
                return R.string.str_deleted;
            case COPY_TO:
                return R.string.str_copied;
            case MOVE_TO:
                return R.string.str_moved;
            default:
                return -1;
        }
    }


    /**
     * Same rule as getCompletedStringRes: -1 for other actions.
     */
    public int getProgressStringRes(FileAction operation)
    {
        switch (operation) {
            case DELETE:
                return R.string.str_deleting;
            case COPY_TO:
                return R.string.str_copying;
            case MOVE_TO:
                return R.string.str_moving;
            default:
                return -1;
        }
    }

    private void showLoading()
    {
        // Called once from onCreate; the animation runs until hideLoading stops it on the same
        // view.
        LoadingAnimator.getInstance().start(imgLoadingFiles, this);
    }

    public void hideLoading()
    {
        LoadingAnimator.getInstance().stop(imgLoadingFiles, this);
    }


    /**
     * While paused, the error is stored and the method returns without a dialog; onResume calls it
     * again with the stored node.
     */
    public void showError(TreeNode lastError)
    {
        //Queue the error so onResume can show it.
        if (!isActivityResumed()) {
            errorPending = true;
            pendingError = lastError;
            return;
        }
        // Cleared here so a later onResume does not show the same error again.
        errorPending = false;
        String operationString = getOperationVerb(fileOperation);

        // Default text is the generic transfer error built from the lowercased verb; it stays in
        // use when lastError or its leaf is null.
        String errorMessage = getResources().getString(R.string.str_transfer_error_discription, operationString.toLowerCase());
        if (null != lastError) {
            TreeNode error = lastError.getLeaf();
            if (null != error) {
                Timber.d("showError: lastError.getMessage() - " + error.getMessage());
                // The first match wins. The first two cases test whether the error's path holds a
                // node built from the no-space or copy-into-itself text. The rest compare the
                // leaf's message, ignoring case, with known error strings, and an empty message
                // skips them all.
                if (lastError.getPath().contains(new TreeNode(getString(R.string.no_space)))) {
                    errorMessage = getResources().getString(R.string.no_space);
                } else if (lastError.getPath().contains(new TreeNode(getString(R.string.error_file_cant_be_copied_itself)))) {
                    errorMessage = getResources().getString(R.string.error_file_cant_be_copied_itself);
                } else if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().equalsIgnoreCase(getString(R.string.error_file_not_exist))) {
                    errorMessage = getResources().getString(R.string.str_error_file_not_exist);
                } else if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().equalsIgnoreCase(getString(R.string.error_file_size_limit_exceeded))) {
                    errorMessage = getResources().getString(R.string.error_file_size_limit_exceeded);
                } else if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().equalsIgnoreCase(getString(R.string.error_network))) {
                    errorMessage = getResources().getString(R.string.error_network);
                } else if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().equalsIgnoreCase(getString(R.string.error_device_not_detected))) {
                    errorMessage = getResources().getString(R.string.error_device_not_detected);
                } else {
                    // Fallback gives the same generic description as the default set above.
                    errorMessage = getResources().getString(R.string.str_transfer_error_discription, operationString.toLowerCase());
                }
            }
        }
        String confirmText = "";
        String cancelText = "";
        // The non-short-circuit | evaluates every comparison, with the same result as ||. Any of
        // these six specific messages gets a single OK button and an empty cancel text.
        if (getResources().getString(R.string.no_space).equals(errorMessage)
                | getResources().getString(R.string.str_error_file_not_exist).equals(errorMessage)
                | getResources().getString(R.string.error_file_cant_be_copied_itself).equals(errorMessage)
                | getResources().getString(R.string.error_network).equals(errorMessage)
                | getResources().getString(R.string.error_device_not_detected).equals(errorMessage)
                | getResources().getString(R.string.error_file_size_limit_exceeded).equals(errorMessage)) {
            confirmText = getResources().getString(R.string.str_ok);

        } else {
            //Offer to send feedback when the user opted in
            if (AppPreferences.getInstance().isOptinAgreed()) {
                confirmText = getResources().getString(R.string.feedback);
                cancelText = getResources().getString(R.string.str_got_it);
            } else {
                if (errorMessage.equalsIgnoreCase(getResources().getString(R.string.str_transfer_error_discription, operationString.toLowerCase())))
                    errorMessage = getResources().getString(R.string.str_transfer_error_discriptionnot_opted_user, operationString.toLowerCase());
                confirmText = getResources().getString(R.string.str_ok);
            }

        }
        final MessageDialog dialog = MessageDialog.newInstance(
                getResources().getString(R.string.str_copying_error, operationString),
                errorMessage,
                confirmText, cancelText
        );
        // Not cancelable, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        dialog.setListener(new MessageDialog.ResultListener() {
            @Override
            public void onConfirm()
            {
                // The confirm label decides what happens: only the feedback label opens a mail
                // chooser addressed to a fixed feedback mailbox, and OK just closes the dialog.
                if (getResources().getString(R.string.feedback).equals(dialog.getConfirmText())) {
                    Intent testIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", "feedback-logs@support.example", null));
                    testIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback-logs@support.example"});
                    startActivity(Intent.createChooser(testIntent, getResources().getString(R.string.str_open)));
                }
            }

            @Override
            public void onCancel()
            {
            }
        });

        dialog.show(getSupportFragmentManager(), "");

    }

    public void finishOperation()
    {
        finishing = true;
        // Same package-restricted broadcast that onBackPressed, onCancel and onDone send. For
        // deletes, the refresh flag is always added, and the delete-complete flag only for a
        // single completed item.
        Intent broadcastIntent = new Intent("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        broadcastIntent.setPackage(getPackageName());

        if (fileOperation == FileAction.DELETE) {
            addDeleteCompleteExtra(broadcastIntent);
            broadcastIntent.putExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", true);
        }
        sendBroadcast(broadcastIntent);
        finish();
    }

    @Override
    public void readIntentExtras()
    {
        // Missing int extras default to -1 and a missing artistId to -1L; missing serializable
        // extras leave fileOperation, fileMetaData and both source fields null.
        fileSelectionAction = getIntent().getIntExtra("fileSelectionAction", -1);
        albumPickerFlag = getIntent().getIntExtra("fileSelectionActionAlbum", -1);
        artistId = getIntent().getLongExtra("artistId",-1);
        artistPickerFlag = getIntent().getIntExtra("fileSelectionActionArtist", -1);
        fileOperation = (FileAction) getIntent().getSerializableExtra("fileAction");
        fileMetaData = (FileItem) getIntent()
                .getSerializableExtra("fileMetaData");

        memorySource = (StorageLocation) getIntent().getSerializableExtra("memorySourceString");
        selectionListId = getIntent().getIntExtra("fileMetaDataList", -1);
        albumMemorySource= (StorageLocation) getIntent().getSerializableExtra("memorySourceStringAlbum");

    }

    @Override
    public void onBackPressed()
    {
        // A visible done button is taken to mean the operation has ended, so back leaves at once
        // with the broadcast; otherwise the user must confirm first.
        if (btnFileOperation.getVisibility() == View.VISIBLE) {
            Intent broadcastIntent = new Intent("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
            broadcastIntent.setPackage(getPackageName());
            if (fileOperation == FileAction.DELETE) {
                addDeleteCompleteExtra(broadcastIntent);
                broadcastIntent.putExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", true);
            }
            sendBroadcast(broadcastIntent);
            super.onBackPressed();

        } else {
            showConfirmDialog();
        }
    }

    @OnClick(R.id.tvCancel)
    public void onCancel(View view)
    {
        // Acts only when the cancel view exists and is visible; clicks on a hidden cancel view do
        // nothing.
        if (tvCancel != null && tvCancel.getVisibility() == View.VISIBLE) {
            finishing = true;
            Intent broadcastIntent = new Intent("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
            broadcastIntent.setPackage(getPackageName());
            if (fileOperation == FileAction.DELETE) {
                addDeleteCompleteExtra(broadcastIntent);
                broadcastIntent.putExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", true);
            }
            sendBroadcast(broadcastIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Timber.d("FileTransferActivity  onCreate");
        // Views must be bound before the text and progress calls below, which would otherwise
        // reach null fields.
        ButterKnife.bind(this);

        tvOperationTitle.setText(getResources().getString(R.string.str_file_operation_description, getOperationVerb(fileOperation)));
        totalProgressPercentage.setText(getResources().getString(R.string.file_transfer_overall_progress_val, 0));
        pbFileTransferOverall.setProgress(0);
        showLoading();

        // Runs before the service is started, so the duplicate settings are back at 0 and disabled
        // when a new job begins.
        resetTransferState();

        Intent serviceintent = new Intent(this, FileTransferService.class);
        // Extras are sent only when the service is not already running; a running service keeps
        // its current job and this activity just binds to it. Some values go on the intent
        // directly and the rest through the bundle merged by putExtras, so all of them reach the
        // service as extras of the same intent.
        if (!FileTransferService.running) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("memorySourceString", memorySource);
            bundle.putSerializable("fileAction", fileOperation);
            serviceintent.putExtra("fileSelectionAction", fileSelectionAction);
            serviceintent.putExtra("fileSelectionActionAlbum", albumPickerFlag);
            serviceintent.putExtra("artistId", artistId);
            bundle.putInt("fileSelectionActionArtist", artistPickerFlag);
            bundle.putSerializable("memorySourceStringAlbum", albumMemorySource);
            bundle.putSerializable("fileMetaData", fileMetaData);
            serviceintent.putExtra("fileMetaDataList", selectionListId);
            serviceintent.putExtras(bundle);
            this.startService(serviceintent);
        }
        // BIND_AUTO_CREATE creates the service if needed; the connection callback then starts the
        // permission chain.
        bindRequested = bindService(serviceintent, serviceConnection, Context.BIND_AUTO_CREATE);

        rvFileTransfer.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty map; the adapter is built after the bind call, so it is in place
        // before any connection callback can run on the main thread.
        adapter = new FileTransferAdapter(this, new LinkedHashMap<>(), fileOperation);
        rvFileTransfer.setAdapter(adapter);
    }

    @Override
    protected void onDestroy()
    {
        Timber.d("FileTransferActivity  onDestroy");
        // Unbinds when a bind was requested or completed, then asks the service to stop, so this
        // screen and the service end together.
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        Intent serviceIntent = new Intent(this, FileTransferService.class);
        stopService(serviceIntent);
        super.onDestroy();
    }

    @OnClick(R.id.btnFileOperation)
    public void onDone(View view)
    {
        // Sent to this package only, with the delete extras for deletes, as on every other exit
        // path.
        Intent broadcastIntent = new Intent("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");

        broadcastIntent.setPackage(getPackageName());

        if (fileOperation == FileAction.DELETE) {

            addDeleteCompleteExtra(broadcastIntent);
            broadcastIntent.putExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", true);
        }
        sendBroadcast(broadcastIntent);
        // finish only schedules the activity to close, so starting FolderContentActivity later in
        // this same call still works.
        finish();
        //If all files were transferred without failures, open the destination folder
        if(transferService != null && transferService.failedCount <= 0 && (transferService.completedCount == transferService.totalCount)) {
            // For example, totalCount 5, completedCount 5 and failedCount 0 open the destination
            // view, while one failure or a count mismatch skips it. Only copies and moves on
            // non-legacy devices open it.
            if ((fileOperation == FileAction.COPY_TO || fileOperation == FileAction.MOVE_TO ) && !DeviceInfo.getInstance().isLegacyDevice()) {
                Intent intent = new Intent(this, FolderContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("memorySourceString", memorySource);
                bundle.putBoolean("isFileOperation", false);
                bundle.putBoolean("isFileSelection", false);
                bundle.putSerializable("fileAction", null);
                bundle.putInt("fileSelectionAction", -1);
                bundle.putString("appBarTitle", getResources().getString(FileIconProvider.getInstance().getTitle(memorySource)));
                bundle.putBoolean("isFileOperationComplete", true);
                intent.putExtra("fileMetaDataList", selectionListId);
                bundle.putSerializable("fileMetaData", fileMetaData);
                // Only COPY_TO and MOVE_TO reach this line, so getCompletedStringRes returns a
                // real resource and never -1.
                bundle.putString("isFileOperationCompleteCount", getResources().getString(R.string.item_copied_notification, transferService.totalCount, getString(getCompletedStringRes(fileOperation))));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Timber.d("FileTransferActivity  onPause");
        // With resumed false, showError queues errors instead of opening a dialog while paused.
        setResumed(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Timber.d("FileTransferActivity  onResume");
        setResumed(true);
        // When ReplaceDialogController's keep-all flag is set, it is asked to show its pending
        // dialog on this activity.
        if (ReplaceDialogController.getInstance().isKeepAll()) ReplaceDialogController.getInstance().showPendingDialog(this);
        // Show an error that arrived while paused.
        if (errorPending && pendingError != null) {
            // Runs only when an error was queued; showError then clears errorPending, so it shows
            // once.
            showError(pendingError);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Timber.d("FileTransferActivity  onStop");
    }

}
