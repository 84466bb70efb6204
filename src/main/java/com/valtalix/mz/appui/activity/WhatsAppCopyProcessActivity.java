/*
 * Copies the items picked on an earlier screen into the chosen storage location, then moves on to
 * WhatsAppCleanProcessActivity. onCreate keeps the cached items marked selected. copyItems then
 * builds parentMap on a background task, pairing each source with the folder it lands in under
 * rootItem. Only after that does startCopying send the whole map as one copy request and keep its
 * task id. Callbacks show success or error text, per-file reports drive the progress bar, and
 * onDestroy cancels ids still held. An error or finish that arrives while paused is stored and
 * replayed by onResume.
 */
package com.valtalix.mz.appui.activity;

import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.utils.FileMetadataUtils;
import com.valtalix.mz.enums.FileTransferStatus;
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

import app.permission.StorageManager2;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.widget.CustomProgressBar;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import album.FileItem;
import files.ResultCallback;

import transfer.TransferResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.FileOpener;
import app.util.FileIconProvider;

import album.RelativeStorageItem;
import album.SelectableFileItem;
import album.StorageItemCopy;
import album.TransferProgress;
import album.QueryCache;
import album.UriStorageItem;

import app.storage.UriPathHelper;

import app.browse.TreeNode;

import model.FileCategory;
import model.OperationType;
import model.StorageLocation;
import model.TaskState;
import model.WhatsAppMediaType;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

import timber.log.Timber;

import base.BaseActivity;

public class WhatsAppCopyProcessActivity extends BaseActivity {

    /**
     * Bound by ButterKnife.bind in onCreate through WhatsAppCopyProcessActivity_ViewBinding, so
     * these three views are null before that call.
     */
    @BindView(R.id.progressBar)
    CustomProgressBar customProgressBar;
    @BindView(R.id.tvCopyDescription)
    TextViewCustomFont tvCopyDescription;
    @BindView(R.id.tvCopyStatus)
    TextViewCustomFont tvCopyStatus;
    Handler handler;
    /**
     * True between onResume and onPause; showError and onDoneClick only show a dialog or start the
     * next screen while it is true.
     */
    boolean isResumed = false;
    private boolean finished;

    /**
     * Target root resolved from memorySource in onCreate; copyItems only walks selected folders
     * when it is non-null, and every target path is built from its scheme and path.
     */
    private FileItem rootItem;
    private StorageLocation memorySource;
    /**
     * Set when an error arrives while paused, so that onResume shows lastError then.
     */
    boolean pendingError = false;
    /**
     * Error node kept for onResume; onDoneClick clears it so onResume does not show an old error
     * after a finish.
     */
    TreeNode lastError = null;
    /**
     * Ids returned by requestCopyFiles; the callbacks remove an id when its task reports, and
     * onDestroy cancels whatever is left.
     */
    private List<String> taskIds = new ArrayList<>();
    public int selectedCount = 0;
    /**
     * totalCount is the parentMap size and the denominator of the progress percent; doneCount
     * counts finished and failed files alike, failedCount only those not COMPLETE.
     */
    public int totalCount = 0;
    public int doneCount = 0;
    public int failedCount = 0;
    private long startTime = 0;
    /**
     * Source item to the folder it is copied into, kept in insertion order; requestCopyFiles
     * receives this whole map, and startCopying numbers entries by this order.
     */
    private LinkedHashMap<FileItem, FileItem> parentMap = new LinkedHashMap<>();
    /**
     * Filled by startCopying with NOT_STARTED progress and with each key's position in parentMap.
     */
    private LinkedHashMap<FileItem, TransferProgress> statusMap = new LinkedHashMap<>();
    private LinkedHashMap<FileItem, Integer> indexMap = new LinkedHashMap<>();

    // Maps every not yet mapped parent folder of the item, and the item itself, to its target under the root item.
    private void addToList(FileItem item) {

        String path = item.getUri().getPath();
        Timber.d("addToList path = " + path);
        // With storage path /storage/emulated/0 and item path
        // /storage/emulated/0/WhatsApp/Media/a.jpg, afterWithSlash is /WhatsApp/Media/a.jpg and
        // afterWithoutSlash is WhatsApp/Media/a.jpg; the item path must carry at least one segment
        // after the storage path, or the +1 runs past its end.
        String accesPath = BaseApp.getInstance().getComponent().getInternalStoragePath();
        String afterWithSlash = path.substring(path.indexOf(accesPath) + accesPath.length());
        String afterWithoutSlash = path.substring(path.indexOf(accesPath) + accesPath.length() + 1);
        Timber.d("addToList afterWithoutSlash = " + path);
        String[] afterWithoutSlashList = afterWithoutSlash.split(File.separator);
        // Stops before the last segment, the file name, so in the example the loop visits
        // /WhatsApp and then /WhatsApp/Media.
        for (int a = 0; a < afterWithoutSlashList.length - 1; a++) {
            String folderPath = "";
            for (int b = 0; b <= a; b++) {
                folderPath += File.separator + afterWithoutSlashList[b];
            }
            Timber.d("addToList Folder Path = " + path);
            if (!TextUtils.isEmpty(folderPath)) {
                // Folder keys use the internal scheme with the full storage path, while their
                // targets are built under rootItem.
                String fullPath = accesPath + folderPath;
                UriStorageItem uri = createInternalItem(fullPath, FileCategory.FOLDER);
                // The freshly built item is compared against existing keys, so a folder shared by
                // several selected files is skipped only if the item's equals treats equal URIs as
                // equal.
                if (!parentMap.containsKey(uri)) {
                    // The target is the folder's own parent under the root: /WhatsApp gets an
                    // empty suffix and so maps to the root itself, and /WhatsApp/Media maps to
                    // root plus /WhatsApp.
                    String parentPath = folderPath.substring(0, folderPath.lastIndexOf("/"));
                    parentMap.put(uri, createItem(rootItem, parentPath, FileCategory.FOLDER));
                }

            }
        }

        // Drops the file name, so in the example the item maps to root plus /WhatsApp/Media, with
        // no category.
        afterWithSlash = afterWithSlash.substring(0, afterWithSlash.lastIndexOf("/"));
        parentMap.put(item, createItem(rootItem, afterWithSlash, null));
    }


    /**
     * Sets the failure texts for a non-null node and the success texts for null on the UI thread;
     * only success goes on to onDoneClick, which runs outside the Runnable on whichever thread
     * delivered the result.
     */
    private void showResult(TreeNode c) {
        runOnUiThread(new Runnable() {
            @Override public void run() {

                if (c != null) {
                    tvCopyDescription.setText(
                        getResources().getString(R.string.error_copying_file));
                    tvCopyStatus.setText(
                            getResources().getString(R.string.file_transfer_failed));

                } else {
                    tvCopyDescription.setText(
                            (getResources()).getString(R.string.whatsappcopy_success));
                    tvCopyStatus.setText(
                                (getResources()).getString(R.string.str_copied));


                }
            }
        });
        if (c == null) onDoneClick();
    }

    /**
     * Appends after to root's path under root's scheme; after is expected to be empty or start
     * with a separator. Root /backup with /WhatsApp gives /backup/WhatsApp, root / with /WhatsApp
     * drops the leading separator to give /WhatsApp instead of //WhatsApp, and an empty after
     * gives the root path itself.
     */
    private UriStorageItem createItem(FileItem root, String after, FileCategory category) {

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(root.getUri().getScheme());
        if (root.getUri().getPath().equals(File.separator) && after.length() > 0)
            builder.path(root.getUri().getPath() + after.substring(1, after.length()));
        else builder.path(root.getUri().getPath() + after);
        return new UriStorageItem(builder.build(), category);
    }

    /**
     * Builds a key for an internal-storage folder from its absolute path under the internal
     * scheme; only addToList uses it.
     */
    private UriStorageItem createInternalItem(String folderPath, FileCategory category) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("internal");
        builder.path(folderPath);
        return new UriStorageItem(builder.build(), category);
    }

    /**
     * Finds the root for the storage location; when StorageManager2 knows a root path, a folder
     * item with that path under the root's scheme takes its place, otherwise the root item is
     * returned as found.
     */
    private FileItem resolveRootItem(StorageLocation location) {
        FileItem item = StorageManager2.getInstance().findRootOfType(location);
        String path = StorageManager2.getInstance().getRootPath(item);
        if (path != null) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(item.getUri().getScheme());
            builder.path(path);
            return new UriStorageItem(builder.build(), FileCategory.FOLDER);
        }
        return item;

    }

    /**
     * Items cached under fileSelectionAction by the earlier screen; onCreate copies the ones
     * marked selected into items.
     */
    private List<FileItem> selectedItems = new ArrayList<>();

    List<FileItem> items = new ArrayList<>();
    /**
     * Cache key read from the intent and passed on to WhatsAppCleanProcessActivity.
     */
    private int fileSelectionAction;

    private List<FileItem> excludedItems = new ArrayList<>();

    /**
     * Read from the intent and passed on unchanged by onDoneClick.
     */
    private HashMap<WhatsAppMediaType, String> appSuggestion;
    private boolean clearWhatsAppStack;


    /**
     * Builds parentMap off the main thread, then starts the copy from onPostExecute on the main
     * thread; startCopying has to wait for this, since it reads parentMap to size and number the
     * request.
     */
    private void copyItems(List<FileItem> src) {
        Timber.d("WhatsAppCopyProcessActivity init");
        new AdvancedAsyncTask<Void, Void, Void>(QueuePriority.HIGH, ThreadPriority.HIGH) {


            @Override
            protected Void doInBackground(Void... voids) {
                for (FileItem i : src) {
                    // Selected folders map every entry from listAllFilesUnder under the root. Files, and
                    // folders when there is no root item, go through addToList.
                    if (i.getType() == FileCategory.FOLDER && rootItem != null) {
                        boolean flag = false;
                        List<FileItem> itemList;

                        itemList = StorageManager2.getInstance().listAllFilesUnder(i);

                        // Every entry starts with the root path as its target; an entry found in
                        // excludedItems keeps it.
                        for (FileItem item : itemList) {
                            Uri.Builder builder = new Uri.Builder();
                            builder.scheme(rootItem.getUri().getScheme());
                            builder.path(rootItem.getUri().getPath());

                            if (!excludedItems.contains(item)) {
                                Uri uri = UriPathHelper.getInstance().getParentUri(i.getUri());

                                // Scheme and path are joined without a separator on both sides, so
                                // cutting parentPath's length off srcPath leaves the entry's path
                                // relative to the selected folder's parent, starting with the
                                // folder's own name.
                                String parentPath =
                                        uri.getScheme() +
                                                uri.getPath();
                                String srcPath =
                                        item.getUri().getScheme() +
                                                item.getUri().getPath();

                                Uri relativeUri = Uri.parse(srcPath.substring(parentPath.length(), srcPath.length()));

                                // Example: if the parent of /sdcard/WhatsApp/Media is
                                // /sdcard/WhatsApp, the entry /sdcard/WhatsApp/Media/Images/a.jpg
                                // leaves /Media/Images/a.jpg, whose parent /Media/Images is the
                                // target; substring(1) strips its leading separator before the
                                // join.
                                String path = UriPathHelper.getInstance().getParentUri(relativeUri).getPath();
                                // A root of / gives /Media/Images, while another root such as
                                // /backup gives /backup/Media/Images.
                                if (rootItem.getUri().getPath().equals(File.separator))
                                    builder.path(File.separator +
                                            path.substring(1, path.length()));
                                else builder.path(
                                        rootItem.getUri().getPath() + File.separator +
                                                path.substring(1, path.length()));
                            }
                            Uri uri = builder.build();
                            // Only a root whose path is / can yield /. Such an entry maps the
                            // selected folder i, not the entry, to the root and sets flag, after
                            // which entries get StorageItemCopy targets instead of
                            // RelativeStorageItem ones.
                            if (uri.getPath().equals(File.separator)) {
                                parentMap.put(i, rootItem);
                                flag = true;
                            } else if (flag) {
                                parentMap.put(item,
                                        new StorageItemCopy(
                                                rootItem, uri)
                                );
                            } else parentMap.put(item,
                                    new RelativeStorageItem(rootItem,
                                            uri));
                        }
                    } else {
                        addToList(i);
                    }
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                finished = true;
                startCopying();
            }

        }.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
    }

    /**
     * Runs on the main thread after copyItems; with an empty parentMap nothing is requested and
     * the screen keeps its waiting text.
     */
    private void startCopying() {
        if (!parentMap.isEmpty()) {
            int index = 0;
            // Numbers keys in parentMap's insertion order and marks each NOT_STARTED before the
            // request is made.
            for (Map.Entry<FileItem, FileItem> item : parentMap.entrySet()) {
                FileItem itemKey = item.getKey();
                statusMap.put(itemKey,
                        new TransferProgress(itemKey, TaskState.NOT_STARTED));
                indexMap.put(itemKey, index);
                index++;
            }

            ResultCallback<TransferResult> callback = new ResultCallback<TransferResult>() {

                @Override
                public void onError(TreeNode c) {
                    String taskId;
                    // The task id is read from the node's name; a node with an empty name updates
                    // nothing at all.
                    if (!TextUtils.isEmpty(taskId = c.getName())) {
                        // Removing the id stops onDestroy from passing a finished task to
                        // cancelTask.
                        if (taskIds.contains(taskId)) {
                            taskIds.remove(taskId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The two access errors, matched by the root key against the
                                    // grant-access and SD-card strings, only show a toast; other
                                    // errors open the dialog, and only when the node has a
                                    // non-empty path.
                                    if (c.getRoot() != null &&
                                            (BaseApp.getAppContext()
                                                            .getString(R.string.error_cant_perform_without_grant_access)
                                                            .equals(c.getRoot().getKey()) ||
                                                    BaseApp.getAppContext()
                                                            .getString(R.string.error_provide_access_to_sd_card)
                                                            .equals(c.getRoot().getKey()))) {
                                        Toast.makeText(
                                                        WhatsAppCopyProcessActivity.this,
                                                        c.getRoot().getKey(),
                                                        Toast.LENGTH_SHORT)
                                                .show();
                                    } else if (c.getPath() != null && !c.getPath().isEmpty())
                                        showError(c);
                                }
                            });
                        }

                        // Runs for every error carrying a task id, whether or not the id was still
                        // held, and sets the failure texts.
                        showResult(c);
                    }


                }

                @Override
                public void onSuccess(TransferResult s) {
                    String taskId;
                    // Success shows its result and moves on even when the id was not held.
                    if (taskIds.contains(taskId = s.getTaskId())) {
                        taskIds.remove(taskId);
                    }
                    showResult(null);

                }
            };
            // Counts every key, folders included, so the progress denominator covers folder
            // entries too.
            totalCount = parentMap.size();
            // The returned id is kept for onDestroy, which skips a null id.
            taskIds.add(
                    StorageManager2.getInstance()
                            .requestCopyFiles(
                                    parentMap,
                                    OperationType.WHATSAPPCOPY,
                                    callback,
                                    this,
                                    null, null));
        }
    }

    private int progressPercent = 0;
    private long copiedBytes = 0;
    private String copiedSizeText = "";

    /**
     * Posts the current percent and copied size to the UI thread, since progress reports may
     * arrive on other threads.
     */
    private void updateProgressBar() {

        runOnUiThread(new Runnable() {
            @Override public void run() {

                customProgressBar.updateProgress(progressPercent, copiedSizeText);
            }
        });


    }


    /**
     * Every reported file advances the percent, failed or not: with totalCount 8, the third report
     * gives 3 / 8 * 100 = 37.5, cast down to 37. Only COMPLETE files add their size to copiedBytes
     * and the shown size text.
     */
    public void onFileProgress(FileItem item, TaskState state) {
        doneCount++;
        progressPercent = (int) (((doneCount * 1.0) / totalCount) * 100);
        if (state == TaskState.COMPLETE) {
            copiedBytes += item.getSize();
            copiedSizeText =
                    Formatter.formatFileSize(getBaseContext(), copiedBytes);
        } else failedCount++;
        updateProgressBar();
    }

    private int pendingCount = 0;
    private boolean finishedFlag = false;

    /**
     * While paused the node is only stored, and onResume calls back here. finishedFlag is cleared
     * first so a later onResume does not also move on to the clean screen.
     */
    public void showError(TreeNode c) {
        finishedFlag = false;
        if (!isResumed) {
            pendingError = true;
            lastError = c;
            return;
        }

        pendingError = false;
        String fileActionLabel = getString(R.string.str_copying);
        String result;

        // The message comes from the first match: the path is searched with contains for nodes
        // built from the no-space and copy-into-itself strings, then the leaf key is compared
        // case-insensitively with four known errors; anything else, a null node or leaf included,
        // gets the generic text built from the lowercased copying label.
        if (c != null) {
            TreeNode leaf = c.getLeaf();
            if (leaf != null) {
                Timber.d("showError: lastError.getMessage() - " + leaf.getKey());
                if (c.getPath()
                        .contains(new TreeNode(getString(R.string.no_space)))) {
                    result = getResources().getString(R.string.no_space);
                } else if (c.getPath()
                        .contains(new TreeNode(getString(R.string.error_file_cant_be_copied_itself)))) {
                    result = getResources().getString(R.string.error_file_cant_be_copied_itself);
                } else if (!TextUtils.isEmpty(leaf.getKey()) &&
                        leaf.getKey()
                                .equalsIgnoreCase(getString(R.string.error_file_not_exist))) {
                    result = getResources().getString(R.string.str_error_file_not_exist);
                } else if (!TextUtils.isEmpty(leaf.getKey()) &&
                        leaf.getKey()
                                .equalsIgnoreCase(getString(R.string.error_file_size_limit_exceeded))) {
                    result = getResources().getString(R.string.error_file_size_limit_exceeded);
                } else if (!TextUtils.isEmpty(leaf.getKey()) &&
                        leaf.getKey().equalsIgnoreCase(getString(R.string.error_network))) {
                    result = getResources().getString(R.string.error_network);
                } else if (!TextUtils.isEmpty(leaf.getKey()) &&
                        leaf.getKey()
                                .equalsIgnoreCase(getString(R.string.error_device_not_detected))) {
                    result = getResources().getString(R.string.error_device_not_detected);
                } else {
                    result = getResources()
                            .getString(R.string.str_error_discription,
                                    fileActionLabel.toLowerCase());
                }
            } else {
                result = getResources()
                        .getString(R.string.str_error_discription, fileActionLabel.toLowerCase());
            }
        } else {

            result = getResources()
                    .getString(R.string.str_error_discription, fileActionLabel.toLowerCase());
        }
        String btnConfirmText;
        String btnCancelText;
        // The no-space, missing-file and copy-into-itself messages get a single OK button with
        // empty cancel text; every other message offers sending the log or dismissing.
        if (getResources().getString(R.string.no_space).equals(result) ||
                getResources().getString(R.string.str_error_file_not_exist).equals(result) |
                        getResources().getString(R.string.error_file_cant_be_copied_itself).equals(result)) {
            btnConfirmText = getResources().getString(R.string.str_ok);
            btnCancelText = "";
        } else {
            btnConfirmText = getResources().getString(R.string.send_log);
            btnCancelText = getResources().getString(R.string.str_got_it);
        }
        final MessageDialog dialog = MessageDialog.newInstance(
                getResources().getString(R.string.str_copying_error,
                        fileActionLabel),
                result,
                btnConfirmText, btnCancelText);
        // Not cancelable, so only a button closes it, and both buttons finish the activity.
        dialog.setCancelable(false);
        dialog.setListener(new MessageDialog.ResultListener() {

            @Override public void onConfirm() {
                // The send-log action is told apart by the confirm text, which is send_log only in
                // the second button case above.
                if (getResources()
                        .getString(R.string.send_log)
                        .equals(dialog.getConfirmText())) {
                    File taskLog = new File(BaseApp.getAppContext()
                            .getFilesDir(), "MemoryZoneLog.txt");

                    // FileProvider.getUriForFile throws IllegalArgumentException unless this
                    // authority is declared for a provider in the manifest and the log file lies
                    // inside one of its configured paths.
                    Uri uri = FileProvider.getUriForFile(WhatsAppCopyProcessActivity.this,
                            "com.valtalix.mz.fileprovider", taskLog);
                    FileOpener.getInstance()
                            .sendLogs(uri, WhatsAppCopyProcessActivity.this, "WhatsAppCopy");
                }
                finish();
            }

            @Override public void onCancel() {
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_whatsapp_copy_process;
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void readIntentExtras() {
        // onCreate uses memorySource and selectedItems right after super.onCreate, so these extras
        // have to be read by then.
        memorySource =
                (StorageLocation) getIntent().getSerializableExtra("memorySourceString");
        fileSelectionAction = getIntent().getIntExtra("fileSelectionAction", -1);
        selectedItems = QueryCache.getInstance().getItemList(fileSelectionAction);
        clearWhatsAppStack = getIntent().getBooleanExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", false);
        appSuggestion = (HashMap<WhatsAppMediaType, String>) getIntent().getSerializableExtra("AppSuggestion");
        // The result is set to OK up front, so the caller gets RESULT_OK whichever way this screen
        // ends.
        setResult(RESULT_OK, null);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        handler = new Handler();

        tvCopyDescription.setText(getResources().getString(R.string.str_please_wait));

        tvCopyDescription.setText(getString(R.string.whatsappcopy_description_copying,
                getString(FileIconProvider.getInstance().getStorageNameResId(memorySource))));
        // rootItem has to be set before copyItems, whose background task reads it.
        rootItem = resolveRootItem(memorySource);
        if (selectedItems != null)
            for (FileItem item : selectedItems) {
                // Every cached item has to be a SelectableFileItem, or the cast throws
                // ClassCastException; a null list leaves items empty, so nothing is copied.
                if (((SelectableFileItem) item).isSelected()) {

                    items.add(item);
                }

            }


        copyItems(items);
    }

    @Override
    protected void onDestroy() {
        // Ids still held belong to tasks with no result yet, since both callbacks remove theirs;
        // those tasks are cancelled as the screen goes away.
        if (!taskIds.isEmpty()) {
            for (String taskId : taskIds) {
                if (taskId != null)
                    StorageManager2.getInstance().cancelTask(taskId);
            }
            taskIds.clear();
        }
        super.onDestroy();
    }

    /**
     * After a one-second wait, opens WhatsAppCleanProcessActivity with the same selection key,
     * stack flag and suggestions and closes this screen; when paused it instead sets finishedFlag
     * and clears lastError, so onResume calls it again.
     */
    public void onDoneClick() {
        try {

            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isResumed) {
            Intent intent =
                    new Intent(WhatsAppCopyProcessActivity.this, WhatsAppCleanProcessActivity.class);
            intent.putExtra("fileSelectionAction", fileSelectionAction);
            intent.putExtra("com.valtalix.mz.action.EXTRA_CLEAR_WHATSAPP_STACK", clearWhatsAppStack);
            intent.putExtra("AppSuggestion", appSuggestion);
            startActivity(intent);
            finish();
        } else {
            finishedFlag = true;
            lastError = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // A stored error wins over a finished copy; finishedFlag with no stored error replays
        // onDoneClick.
        if (pendingError && lastError != null) {
            showError(lastError);
        } else if (lastError == null && finishedFlag) onDoneClick();
    }

    /** A file of the middle data layer's operation, reported as onFileProgress reports it. */
    public void setFileTransfer(IFileMetadata fileMetadata, FileTransferStatus status) {
        // The status is turned into a TaskState by constant name, so each FileTransferStatus name
        // must also exist in TaskState or valueOf throws IllegalArgumentException.
        onFileProgress(FileMetadataUtils.toFileItem(fileMetadata), TaskState.valueOf(status.name()));
    }
}
