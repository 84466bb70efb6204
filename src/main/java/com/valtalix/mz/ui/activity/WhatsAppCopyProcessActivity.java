/*
 * Runs the copy step of a WhatsApp cleanup. It turns the files chosen for a selection action into
 * a map from source to destination, submits that map to StorageManager as one transfer, shows
 * progress, and on success opens WhatsAppCleanProcessActivity. onCreate resolves the destination
 * root and keeps only the selected items. A background task then fills sourceToDestination:
 * folders by listing their contents, and single files through addToList, which adds their parent
 * folders first. Its post-execute step starts the transfer. Task keys are kept so onDestroy can
 * cancel transfers that have not finished, and errors that arrive while the activity is paused are
 * held until onResume.
 */
package com.valtalix.mz.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.enums.CleanType;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.TransferStatus;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.data.result.OperationResult;
import com.valtalix.mz.backend.interfaces.FileMetaData;
import com.valtalix.mz.backend.interfaces.ResultCallback;
import com.valtalix.mz.backend.model.CopyOperation;
import com.valtalix.mz.backend.model.FileSelectionHelper;
import com.valtalix.mz.backend.model.FolderItem;
import com.valtalix.mz.backend.model.ItemStatus;
import com.valtalix.mz.backend.model.MoveOperation;
import com.valtalix.mz.backend.model.TransferProgress;
import com.valtalix.mz.backend.model.error.OperationError;
import com.valtalix.mz.ui.helper.FileShareHelper;
import com.valtalix.mz.ui.helper.MemorySourceHelper;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.utils.UriHelper;
import com.valtalix.mz.ui.widget.CustomProgressBar;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

import timber.log.Timber;

public class WhatsAppCopyProcessActivity extends BaseActivity {
    /**
     * activityResumed is true between onResume and onPause. When it is false, showError parks its
     * error in errorPending and pendingError, and onResume replays it.
     */
    boolean activityResumed = false;
    boolean errorPending = false;
    OperationError pendingError = null;

    Handler handler;
    @BindView(R.id.progressBar)
    CustomProgressBar customProgressBar;
    @BindView(R.id.tvCopyDescription)
    TextViewCustomFont tvCopyDescription;
    @BindView(R.id.tvCopyStatus)
    TextViewCustomFont tvCopyStatus;
    private MemorySource memorySource;
    private int fileSelectionAction;
    /**
     * Holds the keys returned by StorageManager.transfer. The listener removes a key when its task
     * reports back, and onDestroy cancels whatever keys are left.
     */
    private List<String> taskKeys = new ArrayList<>();
    public int copiedCount = 0;
    /**
     * totalCount is set to the size of the map just before the transfer starts. completedCount
     * counts every file reported to onFileCopied, whether it succeeded or not, and failedCount
     * counts only those that did not complete.
     */
    public int totalCount = 0;
    public int completedCount = 0;
    public int failedCount = 0;
    private boolean clearWhatsAppStack;
    private long startTime = 0L;
    /**
     * Insertion-ordered, so the parent folders that addToList adds come before the files inside
     * them. Keys are sources; values are a destination folder or a Copy/MoveOperation target.
     */
    private LinkedHashMap<FileMetaData, FileMetaData> sourceToDestination = new LinkedHashMap<>();
    private LinkedHashMap<FileMetaData, TransferProgress> progressMap = new LinkedHashMap<>();
    private LinkedHashMap<FileMetaData, Integer> indexMap = new LinkedHashMap<>();
    private int currentFileIndex = 0;

    @Override
    public boolean isTransferMode() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_whatsapp_copy_process;
    }

    @Override
    public void readIntentExtras() {
        // onCreate reads memorySource and sourceFiles for resolveDestination and the selection
        // loop, so both must be set before it uses them.
        memorySource = (MemorySource) getIntent().getSerializableExtra("memorySourceString");
        fileSelectionAction = getIntent().getIntExtra("fileSelectionAction", -1);
        // The selection is shared through FileSelectionHelper, keyed by the action id, rather than
        // carried in the intent. The same id is passed on to the clean screen.
        sourceFiles = FileSelectionHelper.getInstance().getSelectedFiles(fileSelectionAction);
        clearWhatsAppStack = getIntent().getBooleanExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", false);
        // RESULT_OK is set as soon as the extras are read, before any copying happens.
        setResult(RESULT_OK, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        handler = new Handler();
        tvCopyDescription.setText(getResources().getString(R.string.str_please_wait));
        tvCopyDescription.setText(getString(R.string.whatsappcopy_description_copying, getString(MemorySourceHelper.getInstance().getDisplayNameRes(memorySource))));
        destination = resolveDestination(memorySource);
        // Only items whose ItemStatus reports them as selected are copied. Every entry in
        // sourceFiles must implement ItemStatus, or the cast fails.
        if (sourceFiles != null) {
            for (FileMetaData selectedItem : sourceFiles) {
                if (((ItemStatus) selectedItem).isSelected())
                    selectedFiles.add(selectedItem);
            }
        }
        copyFiles(selectedFiles);
    }

    /**
     * Starts from StorageManager's root folder for the source. When a root path string is
     * available, it rebuilds that folder as a FOLDER item that keeps the root's scheme but uses
     * that path; otherwise it returns the root folder unchanged.
     */
    private FileMetaData resolveDestination(MemorySource memorySource) {
        FileMetaData destinationFolder = StorageManager.getInstance().getRootFolder(memorySource);
        String rootfoler = StorageManager.getInstance().getRootPath(destinationFolder);
        if (rootfoler != null) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(destinationFolder.getUri().getScheme());
            builder.path(rootfoler);
            destinationFolder = new FolderItem(builder.build(), FileType.FOLDER);
        }

        return destinationFolder;
    }

    /**
     * selectedFiles is filled in onCreate and passed to copyFiles. copyFiles checks excludedFiles
     * to decide whether to skip the relative-path step for an item.
     */
    List<FileMetaData> selectedFiles = new ArrayList<>();
    private List<FileMetaData> excludedFiles = new ArrayList<>();
    private List<FileMetaData> sourceFiles = new ArrayList<>();
    private FileMetaData destination;

    /**
     * Builds sourceToDestination off the UI thread and starts the transfer only from
     * onPostExecute, so the transfer begins after the map is complete.
     */
    private void copyFiles(List<FileMetaData> files) {
        Timber.d("WhatsAppCopyProcessActivity init");
        new AdvancedAsyncTask<Void, Void, Void>(QueuePriority.HIGH, ThreadPriority.HIGH) {

            @Override
            protected Void doInBackground(Void... params) {
                return processItems(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                finishTask(result);
            }

            protected Void processItems(Void... params) {
                for (FileMetaData selectedItem : files) {
                    // A folder is expanded into its listed contents only when a destination
                    // exists. Other items, and folders when destination is null, go through
                    // addToList.
                    if ((selectedItem.getType() == FileType.FOLDER) && destination != null) {
                        List<FileMetaData> filesToCopy = StorageManager.getInstance().getFiles(selectedItem);
                        // flag becomes true once an item of this folder resolves to the bare root
                        // path. From then on, later items of the same folder are mapped as
                        // MoveOperation instead of CopyOperation.
                        boolean flag = false;

                        for (FileMetaData item : filesToCopy) {
                            Uri.Builder builder = new Uri.Builder();
                            builder.scheme(destination.getUri().getScheme());
                            builder.path(destination.getUri().getPath());
                            // An excluded item keeps the bare destination path in the builder.
                            if (!excludedFiles.contains(item)) {
                                Uri folderUri = UriHelper.getInstance().normalizeUri(selectedItem.getUri());
                                String folderUriString = folderUri.getScheme() + folderUri.getPath();
                                String sourceUriString = item.getUri().getScheme() + item.getUri().getPath();
                                // Strips the folder's scheme+path prefix to leave the item's
                                // relative path. For example, folder string internal/s/WhatsApp
                                // and item string internal/s/WhatsApp/Media/a.jpg leave
                                // /Media/a.jpg, so the item's string must start with the folder's.
                                String afterRemoved = sourceUriString.substring(folderUriString.length(), sourceUriString.length());
                                Uri uri = Uri.parse(afterRemoved);
                                String copyFolderPath = UriHelper.getInstance().normalizeUri(uri).getPath();
                                // Drops the relative path's leading separator and adds one back. A
                                // root destination then gives /Media/a.jpg and destination /Backup
                                // gives /Backup/Media/a.jpg, with no doubled slash.
                                if (destination.getUri().getPath().equals(File.separator)) {
                                    builder.path(File.separator + copyFolderPath.substring(1, copyFolderPath.length()));
                                } else {
                                    builder.path(destination.getUri().getPath() + File.separator
                                            + copyFolderPath.substring(1, copyFolderPath.length()));
                                }

                            }
                            Uri destinationFileUri = builder.build();
                            // When the result is only /, the folder itself, not the item, is
                            // mapped to the destination.
                            if (destinationFileUri.getPath().equals(File.separator)) {
                                sourceToDestination.put(selectedItem, destination);
                                flag = true;
                            } else if (flag)
                                sourceToDestination
                                        .put(item, new MoveOperation(destination, destinationFileUri));
                            else
                                sourceToDestination
                                        .put(item, new CopyOperation(destination, destinationFileUri));
                        }
                    } else {
                        addToList(selectedItem);
                    }
                }
                return null;
            }

            // Runs on the UI thread after doInBackground. copyFinished is set before startCopyTask
            // hands the map over.
            protected void finishTask(Void result) {
                super.onPostExecute(result);

                copyFinished = true;
                startCopyTask();
            }

        }.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
    }

    /**
     * This method will place the items with the dependency
     * tree structure in the list.
     *
     * @param item - the item to be added to the copy list
     */

    private void addToList(FileMetaData item) {
        String path = item.getUri().getPath();
        Timber.d("addToList path = " + path);
        String internalRootpath = BaseApp.getInstance().getStorageInfo().getInternalRootPath();
        // With internal root /storage/emulated/0, the path
        // /storage/emulated/0/WhatsApp/Media/a.jpg gives after = /WhatsApp/Media/a.jpg and
        // afterWithoutSlash = WhatsApp/Media/a.jpg. The path is expected to contain the internal
        // root followed by a separator.
        String after = path.substring(path.indexOf(internalRootpath) + internalRootpath.length());
        String afterWithoutSlash = path.substring(path.indexOf(internalRootpath) + internalRootpath.length() + 1);
        Timber.d("addToList afterWithoutSlash = " + path);
        String[] data = afterWithoutSlash.split(File.separator);
        // Each proper prefix of the relative path becomes a parent folder entry. For
        // WhatsApp/Media/a.jpg the loop yields /WhatsApp and then /WhatsApp/Media, and skips the
        // file name itself.
        for (int i = 0; i < data.length - 1; i++) {
            String folderPath = "";
            for (int j = 0; j <= i; j++) {
                folderPath += File.separator + data[j];
            }
            Timber.d("addToList Folder Path = " + path);
            if (!TextUtils.isEmpty(folderPath)) {
                FolderItem parentFolder = createInternalItem(internalRootpath + folderPath, FileType.FOLDER);
                // A parent that is already mapped is not added again, so it keeps its first
                // position in the insertion order.
                if (!sourceToDestination.containsKey(parentFolder)) {
                    // Each parent maps to the destination folder one level up. /WhatsApp/Media
                    // goes to destination + /WhatsApp, and /WhatsApp goes to the destination
                    // itself through an empty name.
                    String parentFolderPath = folderPath.substring(0, folderPath.lastIndexOf("/"));
                    sourceToDestination.put(parentFolder, createFolderItem(destination, parentFolderPath, FileType.FOLDER));
                }
            }
        }


        // The file maps to its containing folder in the destination, here destination +
        // /WhatsApp/Media, with a null file type.
        String folderPath = after.substring(0, after.lastIndexOf("/"));
        sourceToDestination.put(item, createFolderItem(destination, folderPath, null));
    }

    /**
     * Appends name to the destination path. For a root destination (/), a non-empty name loses its
     * first character, so / and /WhatsApp join as /WhatsApp rather than //WhatsApp.
     */
    private FolderItem createFolderItem(FileMetaData destinationFolder, String name, FileType fileType) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(destinationFolder.getUri().getScheme());
        if (destinationFolder.getUri().getPath().equals(File.separator) && name.length() > 0) {
            builder.path(destinationFolder.getUri().getPath() + name.substring(1, name.length()));
        } else {
            builder.path(destinationFolder.getUri().getPath() + name);
        }
        return new FolderItem(builder.build(), fileType);
    }

    /**
     * Source-side parent folders are built under the internal scheme with their absolute path,
     * matching how addToList keys them.
     */
    private FolderItem createInternalItem(String path, FileType fileType) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("internal");
        builder.path(path);
        return new FolderItem(builder.build(), fileType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        activityResumed = true;
        // An error that arrived while the activity was paused is shown now that it is back in the
        // foreground.
        if (errorPending) {
            if (pendingError != null)
                showError(pendingError);

        }
    }

    @Override
    protected void onDestroy() {
        // Cancels each transfer that has not yet reported success or error, since their listeners
        // refer back to this activity.
        if (!taskKeys.isEmpty()) {
            for (String taskKey :
                    taskKeys) {
                if (taskKey != null) {
                    StorageManager.getInstance().cancelTask(taskKey);
                }
            }
            taskKeys.clear();
        }
        super.onDestroy();
    }

    /**
     * Blocks the calling thread for one second, then replaces this screen with the clean step,
     * passing on the same selection action and stack flag.
     */
    public void launchCleanActivity() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(WhatsAppCopyProcessActivity.this, WhatsAppCleanProcessActivity.class);
        intent.putExtra("fileSelectionAction", fileSelectionAction);
        intent.putExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", clearWhatsAppStack);
        startActivity(intent);
        finish();
    }

    /**
     * percentComplete and copiedSizeText are written by onFileCopied and read by the update that
     * updateProgress posts.
     */
    private int percentComplete = 0;
    private long copiedBytes = 0L;
    private String copiedSizeText = "";
    private boolean copyFinished;

    /**
     * Views may only be touched on the UI thread, so the bar update is posted there with the
     * latest percent and size text.
     */
    private void updateProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customProgressBar.setProgress(percentComplete, copiedSizeText);
            }
        });
    }

    /**
     * Every reported file counts toward completion, but only COMPLETE ones add their size. For
     * example, 3 of 8 done gives (3.0/8)*100 = 37.5, which is truncated to 37.
     */
    public void onFileCopied(final FileMetaData itemMetaData, TransferStatus transferStatus) {
        completedCount++;
        percentComplete = (int) (((completedCount * 1.0) / totalCount) * 100);
        if (transferStatus == TransferStatus.COMPLETE) {
            copiedBytes += itemMetaData.getSize();
            copiedSizeText = Formatter.formatFileSize(this.getBaseContext(), copiedBytes);
        } else
            failedCount++;

        updateProgress();
    }

    /**
     * The status text is changed on the UI thread. Only a null error goes on to the clean step, so
     * after a failure this screen stays and shows the failure text.
     */
    private void notifyTransferResult(final OperationError error) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    tvCopyDescription.setText(getResources().getString(R.string.error_copying_file));
                    tvCopyStatus.setText(getResources().getString(R.string.file_transfer_failed));
                } else {
                    tvCopyDescription.setText(getResources().getString(R.string.whatsappcopy_success));
                    tvCopyStatus.setText(getResources().getString(R.string.str_copied));
                }
            }
        });

        if (error == null) {
            launchCleanActivity();
        }

    }

    /**
     * Gives each source its insertion-order index and marks it NOT_STARTED, then submits the whole
     * map as one WHATSAPPCOPY transfer and records its key for cancellation.
     */
    private void startCopyTask() {
        if (!sourceToDestination.isEmpty()) {
            int index = 0;
            for (Map.Entry<FileMetaData, FileMetaData> sourceDestinationPair : sourceToDestination.entrySet()) {
                FileMetaData sourceMetadata = sourceDestinationPair.getKey();
                progressMap.put(sourceMetadata, new TransferProgress(sourceMetadata, TransferStatus.NOT_STARTED));
                indexMap.put(sourceMetadata, index);
                index++;
            }

            ResultCallback<OperationResult> listener = new ResultCallback<OperationResult>() {
                @Override
                public void onSuccess(OperationResult result) {
                    String taskKey = result.getTaskId();
                    // Removing the key stops onDestroy from cancelling a task that has already
                    // finished.
                    if (taskKeys.contains(taskKey)) {
                        taskKeys.remove(taskKey);
                    }
                    notifyTransferResult(null);
                }

                @Override
                public void onError(final OperationError error) {
                    String taskKey = error.getTaskId();
                    // An error without a task id is ignored entirely. An error for a known key
                    // also gets a user message.
                    if (!TextUtils.isEmpty(taskKey)) {
                        if (taskKeys.contains(taskKey)) {
                            taskKeys.remove(taskKey);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Access-permission failures, matched by their message text,
                                    // get a short toast instead of a dialog. Other errors show the
                                    // dialog only when they carry a non-empty error list.
                                    if (error.getRootError() != null && (BaseApp.getAppContext().getString(R.string.error_cant_perform_without_grant_access).equals(error.getRootError().getMessage()) || BaseApp.getAppContext().getString(R.string.error_provide_access_to_sd_card).equals(error.getRootError().getMessage()))) {
                                        Toast.makeText(WhatsAppCopyProcessActivity.this, error.getRootError().getMessage(), Toast.LENGTH_SHORT).show();
                                    } else if (error.getErrors() != null && !error.getErrors().isEmpty()) {
                                        showError(error);
                                    }

                                }
                            });


                        }

                        // Runs for any error that has a task id, even one whose key was already
                        // removed, so the failure text is shown in each such case.
                        notifyTransferResult(error);
                    }

                }
            };
            // Set before the transfer starts so onFileCopied has its denominator. It also counts
            // parent folder entries, because they are entries in the map.
            totalCount = sourceToDestination.size();
            String key = StorageManager.getInstance().transfer(sourceToDestination, CleanType.WHATSAPPCOPY, listener, this, null);
            taskKeys.add(key);
        }
    }


    /**
     * While paused, the error is stored and shown later from onResume. Otherwise the message is
     * chosen in a fixed order: no-space or copy-into-itself anywhere in the error list first, then
     * the last error's message compared case-insensitively against known texts, and otherwise a
     * generic copying error.
     */
    public void showError(OperationError operationError) {
        if (!activityResumed) {
            errorPending = true;
            pendingError = operationError;
            return;
        }
        errorPending = false;


        String fileActionLabel = getString(R.string.str_copying);
        String finalError = "";
        if (operationError != null && operationError.getLastError() != null) {
            OperationError lastError = operationError.getLastError();
            Timber.d("showError: lastError.getMessage() - " + lastError.getMessage());
            if (operationError.getErrors().contains(new OperationError(getString(R.string.no_space)))) {
                finalError = getResources().getString(R.string.no_space);
            } else if (operationError.getErrors().contains(new OperationError(getString(R.string.error_file_cant_be_copied_itself)))) {
                finalError = getResources().getString(R.string.error_file_cant_be_copied_itself);
            } else if (!TextUtils.isEmpty(lastError.getMessage()) && lastError.getMessage().equalsIgnoreCase(getString(R.string.error_file_not_exist))) {
                finalError = getResources().getString(R.string.str_error_file_not_exist);
            } else if (!TextUtils.isEmpty(lastError.getMessage()) && lastError.getMessage().equalsIgnoreCase(getString(R.string.error_file_size_limit_exceeded))) {
                finalError = getResources().getString(R.string.error_file_size_limit_exceeded);
            } else if (!TextUtils.isEmpty(lastError.getMessage()) && lastError.getMessage().equalsIgnoreCase(getString(R.string.error_network))) {
                finalError = getResources().getString(R.string.error_network);
            } else if (!TextUtils.isEmpty(lastError.getMessage()) && lastError.getMessage().equalsIgnoreCase(getString(R.string.error_device_not_detected))) {
                finalError = getResources().getString(R.string.error_device_not_detected);
            } else {
                finalError = getResources().getString(R.string.str_error_discription, fileActionLabel.toLowerCase());

            }
        } else {
            finalError = getResources().getString(R.string.str_error_discription, fileActionLabel.toLowerCase());
        }
        String cancelText = "";
        String okText = "";

        // These three errors get a single OK button. All other errors offer sending the log, with
        // got-it as the second choice.
        if ((getResources().getString(R.string.no_space).equals(finalError)) | (getResources().getString(R.string.str_error_file_not_exist).equals(finalError) | (getResources().getString(R.string.error_file_cant_be_copied_itself).equals(finalError)))) {
            okText = getResources().getString(R.string.str_ok);
        } else {
            okText = getResources().getString(R.string.send_log);
            cancelText = getResources().getString(R.string.str_got_it);
        }
        MessageDialog dialog = MessageDialog.newInstance(getResources().getString(R.string.str_copying_error, fileActionLabel), finalError, okText, cancelText);
        dialog.setCancelable(false);
        dialog.setListener(
                new MessageDialog.MessageListener() {
                    @Override
                    public void onOk() {
                        // The confirm button shares the log only when it was labelled send log;
                        // either button then closes this screen.
                        if (
                                getResources().getString(R.string.send_log)
                                        .equals(dialog.getConfirmText())) {
                            // The log is shared through the app's FileProvider authority, and
                            // getUriForFile throws if that provider's configured paths do not
                            // cover the files directory.
                            File log = new File(BaseApp.getAppContext().getFilesDir(), "MemoryZoneLog.txt");
                            Uri fileUri =
                                    FileProvider.getUriForFile(
                                            WhatsAppCopyProcessActivity.this,
                                            "com.valtalix.mz.fileprovider",
                                            log);
                            FileShareHelper.getInstance()
                                    .sendLogFile(fileUri, WhatsAppCopyProcessActivity.this);
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
        dialog.show(getSupportFragmentManager(), "");
    }

}
