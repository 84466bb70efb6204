/*
 * Shows the files of one category, read from the launching intent, for one storage location at a
 * time, and lets the user pick files and hand them to a copy or move screen, or share, open,
 * rename, inspect or delete a single file. Each reload clears outstanding request keys, shows the
 * loading animation, opens the selection action mode, rebuilds the row of storage sources and
 * starts a recursive listing through StorageManager2. Asynchronous results arrive in callbacks
 * that accept a result only while its key is still recorded in queryKeys or pendingRequests, then
 * switch to the UI thread to update views. Requesters hold the activity's monitor while they store
 * a key, and each callback first enters an empty block on the same monitor, so a fast result
 * cannot look for its key before it is stored. Ending the action mode finishes the activity, so
 * confirming an operation or closing selection also leaves this screen.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.permission.StorageManager2;
import app.backup2.AppPreferences;
import app.browse.TreeNode;
import app.media.query.MediaQueryBuilder;
import app.util.FileIconProvider;
import app.util.FileOpener;
import app.util.LoadingAnimator;
import album.QueryCache;

import app.database.cursor.FileCursorWithMetadata;
import results.DownloadResult;
import results.LoadResult;
import results.ShareLinkResult;
import operations.RenameResult;
import album.FileItem;
import files.ResultCallback;
import app.storage2.SourceItem;
import clipboard.ClipboardState;

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.appui.adapter.timeline.SectionedCursorAdapter;
import com.valtalix.mz.appui.adapter.timeline.SectionedView;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.appui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import model.FileAction;
import model.FileCategory;
import model.ListState;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;
import model.ViewMode;

import base.BaseActivity;

/**
 * Acts as the click target for the source row and for file rows and their per-item actions; both
 * adapters receive this activity as their listener.
 */
public class FileTypeActivity extends BaseActivity
        implements SourceRecyclerViewAdapter.SourceClickListener, SectionedView.ItemActionListener {

    @BindView(R.id.cLParent)
    ConstraintLayout cLParent;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swipeToRefreshFiles)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.rvSourceFilters)
    RecyclerView rvSourceFilters;

    @BindView(R.id.rvFile)
    RecyclerView rvFile;

    @BindView(R.id.llEmpty)
    LinearLayout llEmptyLayout;

    @BindView(R.id.tVEmptyDesc)
    TextViewCustomFont tVEmptyDesc;

    @BindView(R.id.selectioAllLayout)
    CheckBox selectioAllLayout;

    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;

    @BindView(R.id.ll_bottom_menu)
    RelativeLayout llBottomMenu;

    @BindView(R.id.selectionLayout)
    LinearLayout selectionLayout;

    @BindView(R.id.btnFileOperation)
    TextViewCustomFont btnFileOperation;

    /**
     * Sort settings passed to every listing request; onCreate fills them from stored preferences.
     */
    protected SortField sortField;
    protected SortOrder sortOrder;

    /**
     * Cursor-backed list adapter; its selected positions are row positions in the cursor field.
     */
    protected SectionedCursorAdapter fileAdapter;
    /**
     * Cursor currently shown; it is only replaced on the UI thread, in the loadFiles success
     * callback, and closed by clearCursor.
     */
    private Cursor cursor = null;
    private List<SourceItem> sourceItems = new ArrayList<>();
    /**
     * Keys of listing requests still wanted; reload and onDestroy clear it so late results are
     * dropped, and the list is synchronized because callbacks read it off the UI thread.
     */
    private List<String> queryKeys = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keys of outstanding share, open and rename requests mapped to the item they were made for; a
     * callback acts only if its key is still present.
     */
    private HashMap<String, FileItem> pendingRequests = new HashMap<>();
    private SourceRecyclerViewAdapter sourceAdapter;
    private StorageManager2 storageManager;
    /**
     * Position in sourceItems of the storage location being listed; refreshSources keeps it
     * pointing at the same source when the list is rebuilt.
     */
    private int selectedSourceIndex = 0;
    private FileCategory fileType;
    private int sortRadioId;
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    private ActionMode actionMode;
    /**
     * Operation from the launching intent that the bottom button performs on the selected files;
     * copy and move get a label in getActionLabel.
     */
    private FileAction fileAction;
    /**
     * Location of the latest listing, set in reload and read when choosing the empty-list message.
     */
    private StorageLocation currentLocation;

    @OnClick(R.id.btnCancel)
    public void onCancelClick(View view) {
        finish();
    }

    @Override
    public void readIntentExtras() {
        // Both extras are read before onCreate uses them: fileType sets the title and filters the
        // listing, fileAction drives the bottom button.
        fileType = (FileCategory) getIntent().getSerializableExtra("fileType");
        fileAction = (FileAction) getIntent().getSerializableExtra("fileAction");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_type;
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getCategoryTitle(fileType));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        storageManager = StorageManager2.getInstance();
        // Sort field and order come from the stored music file preferences, falling back to NAME
        // and ASCENDING when either is unset.
        sortField =
                AppPreferences.getInstance().getMusicFileSortField() == null
                        ? SortField.NAME
                        : AppPreferences.getInstance().getMusicFileSortField();
        sortOrder =
                AppPreferences.getInstance().getMusicFileSortOrder() == null
                        ? SortOrder.ASCENDING
                        : AppPreferences.getInstance().getMusicFileSortOrder();
        updateSortRadio();
        selectionLayout.setVisibility(View.GONE);
        // A horizontal grid with a span of one lays the source chips out in a single scrolling
        // row.
        rvSourceFilters.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
        sourceAdapter = new SourceRecyclerViewAdapter(this, sourceItems, this);
        rvSourceFilters.setAdapter(sourceAdapter);
        // The adapter starts with a null cursor; updateListState hands it the first cursor once
        // loading succeeds.
        fileAdapter =
                new SectionedCursorAdapter(cursor, ViewMode.LIST_VIEW, R.layout.item_linear_file_list, this, this);
        rvFile.setLayoutManager(new LinearLayoutManager(this));
        rvFile.setAdapter(fileAdapter);
        // The first load runs before the refresh listener and receiver are registered, so the
        // initial listing never comes from them.
        reload(false);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The pull indicator is stopped at once, since reload shows its own
                        // loading animation instead.
                        swipeRefreshLayout.setRefreshing(false);
                        // Refreshing is skipped while items are being selected
                        if (fileAdapter.getSelectedCount() == 0) {
                            reload(false);
                        }
                    }
                });
        // Listens for a USB detach, which may remove a listed dual drive, and for the start of a
        // file operation, which closes this screen.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
        intentFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        // From API 33 a runtime receiver must state whether it is exported; here it is registered
        // as not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(usbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(usbReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the keys makes any listing or action result that arrives after destruction fail
        // its key check and be ignored.
        if (!queryKeys.isEmpty()) {
            queryKeys.clear();
        }
        if (!pendingRequests.isEmpty()) {
            pendingRequests.clear();
        }
        unregisterReceiver(usbReceiver);
        clearCursor();
    }

    /**
     * Closes the shown cursor; the field keeps its reference afterwards.
     */
    private void clearCursor() {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Synchronized so the key is stored in queryKeys before any callback, which blocks on the same
     * monitor, can check for it.
     */
    private synchronized void loadFiles(StorageLocation location) {
        // Lists the category recursively from the root of the chosen location, using the current
        // sort field and order; the returned key identifies this request in its callbacks.
        FileItem rootFileItem = StorageManager2.getInstance().findRootOfType(location);

        final String key =
                StorageManager2.getInstance()
                        .requestFilesRecursively(
                                rootFileItem,
                                sortField,
                                sortOrder,
                                fileType,
                                null,
                                false,
                                true,
                                false,
                                -1L,
                                new ResultCallback<LoadResult>() {
                                    @Override
                                    public void onError(TreeNode treeNode) {
                                        synchronized (FileTypeActivity.this) {} // waits until loadFiles has recorded the key
                                        // On error the request key is carried as the tree node's
                                        // name; an empty or no longer wanted key leaves the UI
                                        // unchanged.
                                        String key = treeNode.getName();
                                        if (!TextUtils.isEmpty(key)
                                                && queryKeys.contains(key)) {
                                            queryKeys.remove(key);
                                            runOnUiThread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hideLoading();
                                                        }
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onSuccess(LoadResult loadResult) {
                                        synchronized (FileTypeActivity.this) {} // waits until loadFiles has recorded the key
                                        String key = loadResult.getKey();
                                        // The key is removed on the UI thread when the cursor is
                                        // handed over, so a reload in between drops the result.
                                        // The field is only written there, because the adapter
                                        // reads it on that thread.
                                        if (queryKeys.contains(key)) {
                                            // A null or already closed cursor is not shown; only
                                            // its key is dropped and the list state is left as it
                                            // was.
                                            Cursor resultCursor = loadResult.getCursor();
                                            if (resultCursor != null && !resultCursor.isClosed()) {
                                                runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (!queryKeys.remove(key)) {
                                                                    return;
                                                                }
                                                                cursor = resultCursor;
                                                                // An empty cursor switches to the empty view, which
                                                                // also closes it; otherwise the cursor goes to the
                                                                // adapter.
                                                                if (cursor != null && cursor.getCount() == 0) {
                                                                    updateListState(ListState.EMPTY);
                                                                } else {
                                                                    updateListState(ListState.FILES);
                                                                }
                                                            }
                                                        });
                                            } else {
                                                queryKeys.remove(key);
                                            }
                                        }
                                    }
                                });

        // The key is added after the request call returns; a result waits for it (the method holds the lock).
        queryKeys.add(key);
    }

    /**
     * Gives the verb shown on the bottom button: the copy or move string, or an empty string for a
     * null or any other action.
     */
    private String getActionLabel(FileAction action) {
        if (action == null) {
            return "";
        }
        switch (action) {
            case COPY_TO:
                return getResources().getString(R.string.str_copy);
            case MOVE_TO:
                return getResources().getString(R.string.str_move);
        }
        return "";
    }

    /**
     * Returns the sources in StorageLocation declaration order, at most one per location. For
     * example, with input [FENNEDEX, INTERNAL] and INTERNAL declared first, the result is
     * [INTERNAL, FENNEDEX]. valueOf throws for a name that is not a StorageLocation constant.
     */
    private List<SourceItem> filterAvailableSources(List<SourceItem> sources) {
        List<SourceItem> sortedSources = new ArrayList<>();
        for (StorageLocation type : StorageLocation.values()) {
            for (SourceItem item : sources) {
                if (type.equals(StorageLocation.valueOf(item.name))) {
                    sortedSources.add(item);
                    break;
                }
            }
        }
        return sortedSources;
    }

    /**
     * Builds items for the selected rows by moving the shared cursor to each selected position and
     * reading that row; it needs a loaded cursor whose rows match the adapter positions.
     */
    private List<FileItem> getSelectedItems() {
        List<FileItem> fileItems = new ArrayList<>();
        List<Integer> selectedItemPositions = fileAdapter.getSelectedItems();
        for (Integer position : selectedItemPositions) {
            cursor.moveToPosition(position);
            FileItem item = MediaQueryBuilder.getInstance().readItem(cursor);
            fileItems.add(item);
        }
        return fileItems;
    }

    /**
     * Maps the category to the toolbar title; categories without a case get an empty title.
     */
    private String getCategoryTitle(FileCategory type) {
        switch (type) {
            case IMAGE:
                return getResources().getString(R.string.photos);
            case AUDIO:
                return getResources().getString(R.string.str_music);
            case VIDEO:
                return getResources().getString(R.string.videos);
            case DOCUMENTS:
                return getResources().getString(R.string.documents);
        }
        return "";
    }

    private void hideLoading() {
        LoadingAnimator.getInstance().hide(imgLoadingFiles, this);
    }

    /**
     * Rebuilds the source list from every mounted location except APPS, then reselects the
     * previously chosen source when it is still listed.
     */
    private void refreshSources(boolean isReloadOnUSBDeTach) {
        // The previous choice is taken before clearing, using the index as set beforehand, for
        // example the position just tapped in onSourceClicked.
        SourceItem lastSelectedSource = null;
        if (sourceItems.size() > selectedSourceIndex) {
            lastSelectedSource = sourceItems.get(selectedSourceIndex);
        }

        sourceItems.clear();
        List<SourceItem> items = new ArrayList<>();

        for (StorageLocation location : StorageLocation.values()) {
            if (location != StorageLocation.APPS) {
                // A detached dual drive is left out of the source list
                if (!isReloadOnUSBDeTach || location != StorageLocation.FENNEDEX) {
                    // Each location is offered only when its root is mounted, so unplugged or
                    // absent storage gets no chip.
                    FileItem rootFileItem = storageManager.findRootOfType(location);
                    if (storageManager.isMounted(rootFileItem)) {
                        items.add(new SourceItem(location.name()));
                    }
                }
            }
        }

        sourceItems.addAll(filterAvailableSources(items));

        // For example, with [INTERNAL, FENNEDEX] and index 1, a detach reload drops FENNEDEX, the
        // previous source is no longer listed and the index falls back to 0.
        if (lastSelectedSource != null && sourceItems.contains(lastSelectedSource)) {
            selectedSourceIndex = sourceItems.indexOf(lastSelectedSource);
        } else {
            selectedSourceIndex = 0;
        }

        // Needs at least one mounted source; the chosen chip is marked selected before the adapter
        // redraws.
        sourceItems.get(selectedSourceIndex).selected = true;

        rvSourceFilters.getAdapter().notifyDataSetChanged();
        // Only an index above 1 is scrolled to; index 0 or 1 scrolls to the start, where the first
        // chips are already visible.
        rvSourceFilters.scrollToPosition(selectedSourceIndex > 1 ? selectedSourceIndex : 0);
    }

    private void scrollFileListTo(int position) {
        if (rvFile != null) {
            rvFile.scrollToPosition(position);
        }
    }

    /**
     * Maps the sort field to the id of its sort radio button; a field without a case leaves the
     * previous id.
     */
    private void updateSortRadio() {
        switch (sortField) {
            case DATE_MODIFIED:
                sortRadioId = R.id.rb_sort_date;
                break;
            case NAME:
                sortRadioId = R.id.rb_sort_name;
                break;
            case SIZE:
                sortRadioId = R.id.rb_sort_size;
                break;
            case TYPE:
                sortRadioId = R.id.rb_sort_type;
                break;
        }
    }

    /**
     * Hides both the list and the empty view so only the animation shows; updateListState makes
     * one of them visible again.
     */
    private void showLoading() {
        rvFile.setVisibility(View.GONE);
        llEmptyLayout.setVisibility(View.GONE);
        LoadingAnimator.getInstance().show(imgLoadingFiles, this);
    }

    private void showSnackbar(String msg) {
        Snackbar.make(cLParent, msg, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The listener is removed while the box is reset, so setChecked(false) does not fire
     * deselectAllItems; it is attached again after.
     */
    private void setSelectAllVisible(boolean shouldVisible) {
        if (shouldVisible) {
            selectioAllLayout.setOnCheckedChangeListener(null);
            selectioAllLayout.setSelected(false);
            selectioAllLayout.setChecked(false);
            selectioAllLayout.setText(getString(R.string.select_all_items));
            selectioAllLayout.setVisibility(View.VISIBLE);
            selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
            selectioAllLayout.setOnCheckedChangeListener(selectAllListener);
        } else {
            selectioAllLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts listing for the selected source; clearing both key stores first makes results of
     * earlier requests fail their key checks.
     */
    public void reload(boolean isReloadOnUSBDeTach) {
        if (!queryKeys.isEmpty()) {
            queryKeys.clear();
        }
        if (!pendingRequests.isEmpty()) {
            pendingRequests.clear();
        }
        showLoading();
        // Opens the action mode with a count of zero before the list loads, because selection is
        // shown for the whole life of this screen.
        startSelectionMode();
        setSelectAllVisible(false);
        refreshSources(isReloadOnUSBDeTach);
        // The source name is turned back into its StorageLocation constant to choose the root to
        // list.
        currentLocation = StorageLocation.valueOf(sourceItems.get(selectedSourceIndex).name);
        loadFiles(currentLocation);
    }

    @Override
    public void onSourceClicked(View view, int position, String locationName) {
        // Stores the tapped position first so refreshSources treats it as the source to keep after
        // rebuilding the list.
        selectedSourceIndex = position;
        reload(false);
    }

    /**
     * Requests a share link for one item; the request key and item are stored under the monitor so
     * the callbacks can match them.
     */
    @Override
    public void share(FileItem item) {
        ResultCallback<ShareLinkResult> callback =
                new ResultCallback<ShareLinkResult>() {
                    @Override
                    public void onError(TreeNode treeNode) {
                        synchronized (FileTypeActivity.this) {} // waits until the key is recorded
                        String key = treeNode.getName();
                        if (!pendingRequests.isEmpty()
                                && pendingRequests.containsKey(key)) {
                            FileItem fileItem = treeNode.getProvider();
                            // The result is used only when it refers to the same item object this
                            // request was made for; in every case its key is removed.
                            if (item == fileItem) {
                                // The tree node's key is shown as the error message.
                                showSnackbar(treeNode.getKey());
                            }
                            pendingRequests.remove(key);
                        }
                    }

                    @Override
                    public void onSuccess(ShareLinkResult shareLinkResult) {
                        synchronized (FileTypeActivity.this) {} // waits until the key is recorded
                        String key = shareLinkResult.getKey();
                        if (!pendingRequests.isEmpty() && pendingRequests.containsKey(key)) {
                            FileItem fileItem = shareLinkResult.getFileItem();
                            if (item == fileItem) {
                                // The shared item replaces any clipboard content before the link
                                // is passed on for sharing.
                                if (ClipboardState.items != null) {
                                    if (!ClipboardState.items.isEmpty()) {
                                        ClipboardState.items.clear();
                                    }
                                    ClipboardState.items.add(item);
                                }

                                FileOpener.getInstance()
                                        .shareLink(shareLinkResult.getLink(), FileTypeActivity.this);
                            }
                            pendingRequests.remove(key);
                        }
                    }
                };
        synchronized (this) {
            final String key = StorageManager2.getInstance().requestShareLink(item, callback);
            pendingRequests.put(key, item);
        }
    }

    /**
     * Asks for a usable file location for the item, then opens the returned path with a chooser on
     * the UI thread.
     */
    @Override
    public void openIn(FileItem item) {
        ResultCallback<DownloadResult> download =
                new ResultCallback<DownloadResult>() {
                    @Override
                    public void onError(TreeNode treeNode) {
                        synchronized (FileTypeActivity.this) {} // waits until the key is recorded
                        String key = treeNode.getName();
                        if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key)) {
                            pendingRequests.remove(key);
                            showSnackbar(treeNode.getKey());
                        }
                    }

                    @Override
                    public void onSuccess(DownloadResult downloadResult) {
                        synchronized (FileTypeActivity.this) {} // waits until the key is recorded
                        String key = downloadResult.getKey();
                        // The key is removed only inside the UI runnable, after the file is handed
                        // on to be opened.
                        if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key)) {
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            FileOpener.getInstance()
                                                    .openWith(downloadResult.getPath(), FileTypeActivity.this);
                                            pendingRequests.remove(key);
                                        }
                                    });
                        }
                    }
                };
        synchronized (this) {
            final String key = StorageManager2.getInstance().requestUsableFileUri(item, download);
            pendingRequests.put(key, item);
        }
    }

    /**
     * Shows a text dialog prefilled with the current name; confirming requests a rename and, once
     * it succeeds, reloads the list.
     */
    @Override
    public void rename(FileItem item) {
        TextInputFileActionDialog dialog =
                TextInputFileActionDialog.newInstance(
                        getResources().getString(R.string.str_rename_file, ""),
                        getString(R.string.str_rename),
                        getString(R.string.str_cancel),
                        R.layout.dialog_text_input,
                        item.getName(),
                        FileAction.RENAME,
                        null);

        dialog.setCallback(
                new TextInputFileActionDialog.TextInputCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm(String name) {
                        // The soft keyboard is hidden from the dialog's input field before the
                        // loading animation covers the list.
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(dialog.getInputField().getWindowToken(), 0);

                        showLoading();
                        ResultCallback<RenameResult> callback =
                                new ResultCallback<RenameResult>() {
                                    @Override
                                    public void onError(TreeNode treeNode) {
                                            synchronized (FileTypeActivity.this) {} // waits until the key is recorded
                                            String key = treeNode.getName();
                                            if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key)) {
                                                pendingRequests.remove(key);
                                                runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                hideLoading();
                                                                showSnackbar(treeNode.getKey());
                                                            }
                                                        });
                                            }
                                    }

                                    @Override
                                    public void onSuccess(RenameResult renameResult) {
                                            synchronized (FileTypeActivity.this) {} // waits until the key is recorded
                                            String key = renameResult.getKey();
                                            if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key)) {
                                                pendingRequests.remove(key);
                                                runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                hideLoading();
                                                                // A full reload picks up the new name and sort
                                                                // position, since the shown cursor still holds the
                                                                // old row.
                                                                reload(false);
                                                            }
                                                        });
                                            }
                                    }
                                };
                        // The lock is taken on the activity, not on the anonymous dialog callback,
                        // so the rename callbacks wait on the same monitor.
                        synchronized (FileTypeActivity.this) {
                            final String key = StorageManager2.getInstance().requestRenameFile(item, name, callback, FileTypeActivity.this);
                            pendingRequests.put(key, item);
                        }
                    }
                });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Copy and move of one item go to the same screen as a multi-file selection, with a one-item
     * list.
     */
    @Override
    public void copyTo(FileItem item) {
        List<FileItem> items = new ArrayList<>();
        items.add(item);
        if (!items.isEmpty()) {
            openFileOperation(FileAction.COPY_TO, items);
        }
    }

    @Override
    public void moveTo(FileItem item) {
        List<FileItem> items = new ArrayList<>();
        items.add(item);
        if (!items.isEmpty()) {
            openFileOperation(FileAction.MOVE_TO, items);
        }
    }

    @Override
    public void showInfo(FileItem item) {
        Intent intent = new Intent(this, InfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileMetaData", item);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Asks for confirmation and then hands deletion of the single item to FileTransferActivity,
     * naming its storage location in the message.
     */
    @Override
    public void delete(FileItem item) {
        List<FileItem> items = new ArrayList<>();
        items.add(item);

        // The storage location is resolved from the item itself, so it may differ from the
        // location being listed.
        StorageLocation location = StorageManager2.getInstance().resolveStorageType(item);
        if (!items.isEmpty()) {
            MessageDialog.newInstanceWithListener(
                            getString(R.string.str_delete_title, items.size()),
                            getString(R.string.str_delete_desc, getString(FileIconProvider.getInstance().getLabel(location))),
                            getResources().getString(R.string.file_action_delete),
                            getResources().getString(R.string.str_cancel),
                            new MessageDialog.ResultListener() {
                                @Override
                                public void onConfirm() {
                                    // Ending the action mode finishes this activity through
                                    // onDestroyActionMode, so the transfer screen replaces it.
                                    if (actionMode != null) {
                                        actionMode.finish();
                                    }
                                    Intent intent = new Intent(FileTypeActivity.this, FileTransferActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("memorySourceString", location);
                                    bundle.putSerializable("fileAction", FileAction.DELETE);
                                    // The item list goes through QueryCache, and the intent
                                    // carries what setItemList returns rather than the items.
                                    intent.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(items));
                                    bundle.putSerializable("fileMetaData", null);
                                    intent.putExtra("fileMetaDataList", -1);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                                @Override
                                public void onCancel() {
                                    // Cancelling also ends the action mode, which closes this
                                    // screen.
                                    items.clear();
                                    if (actionMode != null) {
                                        actionMode.finish();
                                    }
                                }
                            })
                    .show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void moveToSafetyVault(FileItem item) {
        Toast.makeText(this, getString(R.string.todo), Toast.LENGTH_SHORT).show();
    }

    /**
     * A tap and a long press do the same thing: open the action mode if needed, then toggle that
     * row's selection.
     */
    @Override
    public void onItemClick(FileItem item, int position, StorageLocation location) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        onItemSelectionChanged(position);
    }

    /**
     * Reacts to the two actions registered in onCreate: a USB detach reloads without the dual
     * drive, and a starting file operation finishes the activity.
     */
    public BroadcastReceiver usbReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A detach only forces a reload when a FENNEDEX source is listed; reload(true)
                    // then leaves that location out even if it still reports mounted.
                    if (intent.getAction().equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                        // Reload only when a dual drive is among the listed sources
                        for (SourceItem item : sourceItems) {
                            StorageLocation location = StorageLocation.valueOf(item.name);
                            if (location == StorageLocation.FENNEDEX) {
                                reload(true);
                                break;
                            }
                        }
                    } else if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
                        finish();
                    }
                }
            };

    @Override
    public void onItemLongClick(FileItem item, int position, StorageLocation location) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        onItemSelectionChanged(position);
    }

    /**
     * Fired by the select-all box; it is detached whenever code sets the box itself so that only
     * user taps select or clear every row.
     */
    private CompoundButton.OnCheckedChangeListener selectAllListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectAllItems();
                    } else {
                        deselectAllItems();
                    }
                }
            };

    /**
     * Handles popup actions; SAFETY_VAULT ends the action mode, which also finishes this activity,
     * and every other action is ignored.
     */
    private ListPopupWindowDialog.ListActionListener popupActionListener =
            new ListPopupWindowDialog.ListActionListener() {
                @Override
                public void onAction(FileAction action, List<FileItem> items) {
                    switch (action) {
                        case SAFETY_VAULT:
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            Toast.makeText(getApplicationContext(), getString(R.string.todo), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Selects every row, then updates the title count, shows the bottom menu with the operation
     * verb and count, and shows the checked box.
     */
    public void selectAllItems() {
        if (fileAdapter != null) {
            fileAdapter.selectAll();
            int count = fileAdapter.getSelectedCount();
            // Needs an open action mode; reload starts one before any rows can be selected.
            actionMode.setTitle(getString(R.string.selected_count, count));
            llBottomMenu.setVisibility(View.VISIBLE);
            btnFileOperation.setText(getString(R.string.str_file_copy_move_desc, getActionLabel(fileAction), count));
            selectioAllLayout.setButtonDrawable(R.drawable.check_small);
        }
    }

    /**
     * Clears all selections, redraws every row, resets the count in the title and hides the bottom
     * menu.
     */
    public void deselectAllItems() {
        if (fileAdapter != null) {
            fileAdapter.clearSelections();
            fileAdapter.notifyDataSetChanged();
            actionMode.setTitle(getString(R.string.selected_count, fileAdapter.getSelectedCount()));
            llBottomMenu.setVisibility(View.GONE);
            selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
        }
    }

    /**
     * Stores the copy or move code in the shared clipboard state, then starts
     * FileOperationActivity with the items passed through QueryCache.
     */
    private void openFileOperation(FileAction fileAction, List<FileItem> items) {
        // Operation code: 1112 for copy, 1114 for move
        if (fileAction == FileAction.COPY_TO) {
            ClipboardState.requestCode = 1112;
        } else {
            ClipboardState.requestCode = 1114;
        }
        Intent intent = new Intent(FileTypeActivity.this, FileOperationActivity.class);
        intent.putExtra("fileAction", fileAction);
        intent.putExtra(
                "fileSelectionAction",
                QueryCache.getInstance().setItemList(items));
        intent.putExtra("isFileSelection", false);
        startActivity(intent);
        // Finishing the action mode closes this activity, so the operation screen replaces it on
        // the back stack.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Toggles one row and brings the title, bottom menu and select-all box in line with the new
     * count, then scrolls to the row.
     */
    private void onItemSelectionChanged(int position) {
        // The listener is removed so setting the box state below does not trigger a select-all or
        // deselect-all.
        selectioAllLayout.setOnCheckedChangeListener(null);
        fileAdapter.toggleSelection(position);
        fileAdapter.notifyItemChanged(position);

        int count = fileAdapter.getSelectedCount();
        // With none selected the bottom menu hides and the box shows unchecked; every row is
        // redrawn.
        if (count == 0) {
            actionMode.setTitle(getString(R.string.selected_count, count));
            if (fileAdapter != null) {
                fileAdapter.notifyDataSetChanged();
            }
            llBottomMenu.setVisibility(View.GONE);
            selectioAllLayout.setChecked(false);
            selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
        } else {
            actionMode.setTitle(getString(R.string.selected_count, count));
            btnFileOperation.setText(getString(R.string.str_file_copy_move_desc, getActionLabel(fileAction), count));
            llBottomMenu.setVisibility(View.VISIBLE);
            // For example, with 5 rows, selecting 3 shows the half-checked box unchecked, and
            // selecting all 5 shows it checked.
            if (count == cursor.getCount()) {
                selectioAllLayout.setButtonDrawable(R.drawable.check_small);
                selectioAllLayout.setChecked(true);
            } else {
                selectioAllLayout.setButtonDrawable(R.drawable.half_check);
                selectioAllLayout.setChecked(false);
            }
        }
        selectioAllLayout.setOnCheckedChangeListener(selectAllListener);
        scrollFileListTo(position);
    }

    /**
     * Swaps between the empty view and the list once loading ends; both branches stop the loading
     * animation.
     */
    private void updateListState(ListState listState) {
        switch (listState) {
            case EMPTY: {
                hideLoading();
                rvFile.setVisibility(View.GONE);
                llEmptyLayout.setVisibility(View.VISIBLE);
                selectionLayout.setVisibility(View.GONE);
                // Internal storage gets its own empty message; every other location shares the
                // generic one.
                if (currentLocation != null && currentLocation == StorageLocation.INTERNAL) {
                    tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc_internal));
                } else {
                    tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc));
                }
                // An empty result's cursor is closed here, since it is never given to the adapter.
                clearCursor();
                break;
            }

            case FILES: {
                hideLoading();
                rvFile.setVisibility(View.VISIBLE);
                llEmptyLayout.setVisibility(View.GONE);
                // The select-all box is reset to unchecked each time new files arrive.
                setSelectAllVisible(true);
                // A cursor carrying section metadata has its sections set on the adapter before
                // the cursor itself is passed on.
                if (cursor instanceof FileCursorWithMetadata) {
                    fileAdapter.setSections(((FileCursorWithMetadata) cursor).getPairs(), cursor, false);
                }
                fileAdapter.updateCursor(cursor);
                break;
            }
        }
    }

    /**
     * Controls the selection action mode that stays open while files are listed; destroying it
     * ends the activity.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Tapping a menu item shows the bottom menu; returning false leaves the item unhandled
            // by the mode.
            llBottomMenu.setVisibility(View.VISIBLE);
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            selectioAllLayout.setVisibility(View.VISIBLE);
            selectioAllLayout.setOnCheckedChangeListener(selectAllListener);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            // Closing selection, for example through the mode's close button, leaves the screen
            // rather than returning to plain browsing.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the operation from the intent on the selected rows; nothing happens when no row is
     * selected or no operation was given.
     */
    @OnClick(R.id.btnFileOperation)
    public void onFileOperationClick(View view) {
        List<FileItem> selectedItems = getSelectedItems();
        FileAction action = fileAction;
        if (!selectedItems.isEmpty() && action != null) {
            openFileOperation(action, selectedItems);
        }
    }

    /**
     * Opens the action mode if it is not already open, resets the title count to zero and hides
     * the bottom menu until something is selected.
     */
    public void startSelectionMode() {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        actionMode.setTitle(getString(R.string.selected_count, 0));
        llBottomMenu.setVisibility(View.GONE);
    }
}
