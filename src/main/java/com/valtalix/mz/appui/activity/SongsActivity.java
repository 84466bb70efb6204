/*
 * Lists the audio files of one mounted storage location at a time, lets the user switch locations
 * from a horizontal chip row, play a song, and copy, move, delete, rename, share or open one or
 * several songs. Control runs through reloadFiles: it rebuilds the chips in refreshSourceFilters,
 * then either shows the cursor handed in through the intent or requests a new recursive audio
 * listing, whose callback passes the cursor to the sectioned adapter in updateContentView.
 * Asynchronous load, share, open and rename requests are tracked by their returned keys in
 * pendingNames and pendingRequests, so callbacks whose key a reload or onDestroy has cleared do
 * nothing. Multi-select runs inside a support action mode, and each selection change keeps the
 * title, the bottom menu and the select-all checkbox in step. A receiver registered in onCreate
 * and unregistered in onDestroy reloads the list or closes the screen on USB-detach and
 * file-operation broadcasts.
 */
package com.valtalix.mz.appui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.RadioGroup;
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

import com.google.android.material.snackbar.Snackbar;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.filepreview.AudioPlayActivity;
import com.valtalix.mz.appui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.appui.adapter.timeline.SectionedCursorAdapter;
import com.valtalix.mz.appui.adapter.timeline.SectionedView;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.OverFlowOptionsDialog;
import com.valtalix.mz.appui.dialog.TextInputFileActionDialog;
import com.valtalix.mz.appui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.appui.dialog.popup.MusicCustomLayoutPopUpWindow;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Picasso;

import app.backup2.AppPreferences;
import app.browse.TreeNode;
import app.database.cursor.FileCursorWithMetadata;
import app.files.metadata.FileMetadataStore;
import app.media.query.MediaQueryBuilder;
import app.permission.StorageManager2;
import app.storage2.ImageAudioArgs;
import app.storage2.SourceItem;
import app.util.FileIconProvider;
import app.util.FileOpener;
import app.util.FontManager;
import app.util.LoadingAnimator;

import album.QueryCache;
import album.RecentEntry;

import results.DownloadResult;
import results.LoadResult;
import results.ShareLinkResult;

import operations.RenameResult;

import album.FileItem;
import files.ResultCallback;

import clipboard.ClipboardState;

import model.FileAction;
import model.FileCategory;
import model.ListState;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;
import model.ViewMode;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class SongsActivity extends BaseActivity implements
        SourceRecyclerViewAdapter.SourceClickListener,
        SectionedView.ItemActionListener {

    /**
     * Returns false, so the base class is told this screen has no navigation drawer.
     */
    @Override
    public boolean hasNavigationDrawer(){
        return false;
    }

    /**
     * Enters selection mode from the overflow "select" action and does nothing when there is no
     * adapter or the list is empty. An existing action mode is reused rather than starting a
     * second one. startSupportActionMode runs onCreateActionMode, which shows the bottom menu, so
     * hiding the menu afterwards keeps it out of view until the first song is checked.
     */
    public void startMultiSelect() {
        if (timelineAdapter != null && timelineAdapter.getItemCount() > 0) {
            if (actionMode == null) {
                actionMode = startSupportActionMode(actionModeCallback);
            }
            actionMode.setTitle(getString(R.string.selected_count, 0));
            llBottomMenu.setVisibility(View.GONE);
        }
    }
    /**
     * Posted to the UI thread so the share result callbacks can call it without any assumption
     * about the thread they run on. Finishing triggers onDestroyActionMode, which clears the
     * selections and resets actionMode to null.
     */
    public void finishActionMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        });
    }

    /**
     * Root layout that anchors every snackbar shown by showSnackbar.
     */
    @BindView(R.id.cLParent)
    ConstraintLayout cLParent;

    @BindView(R.id.swipeToRefreshFiles)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Share button in the multi-select bottom menu, hidden by updateShareVisibility while the
     * FENNEDEX location is listed.
     */
    @BindView(R.id.tv_share)
    TextViewCustomFont tvShare;

    /**
     * Clearing both pending collections first means any load, share, open or rename still in
     * flight is ignored when its callback arrives, because each callback checks that its key is
     * still present. A stale load result also has its cursor closed. When forceLoadFromOldSource
     * is set and a cursor is still held, that cursor is shown without querying. Otherwise the
     * currently selected chip is loaded. isUsbDeattched is passed on so refreshSourceFilters drops
     * FENNEDEX from the chips.
     */
    public void reloadFiles(boolean forceLoadFromOldSource, boolean isUsbDeattched) {
        if (!pendingNames.isEmpty()) {
            pendingNames.clear();
        }
        if (!pendingRequests.isEmpty()) {
            pendingRequests.clear();
        }
        showLoadingState();
        refreshSourceFilters(forceLoadFromOldSource, isUsbDeattched);
        // refreshSourceFilters may already have closed and nulled the cursor if the intent's
        // location is no longer mounted, and that case falls through to a fresh load. For example,
        // onCreate calls reloadFiles(true, false). If memorySource is still listed, the intent
        // cursor is shown at once. If it is not, selectedFilter becomes 0, the cursor is null, and
        // the first listed location is loaded.
        if (forceLoadFromOldSource && cursor != null) {
            updateContentView();
        } else {
            // memorySource follows the chosen chip so the empty-state text, the player arguments
            // and later forced reloads refer to the location actually listed.
            memorySource = StorageLocation.valueOf(sourceFilters.get(selectedFilter).name);
            loadSourceFiles(memorySource);
        }
    }

    /**
     * Storage location whose songs are listed. It is read from the intent, replaced on each fresh
     * load, and read by forced reloads, by the empty-state text and when playing a song.
     */
    private StorageLocation memorySource;

    /**
     * The cursor arrives as an int id into QueryCache rather than as an object, and -1 is used
     * when the extra is absent. memorySource must be supplied, because onCreate and forced reloads
     * call name() on it.
     */
    @Override
    public void readIntentExtras() {
        int cursorId = getIntent().getIntExtra("extraCursor", -1);
        cursor = QueryCache.getInstance().getCursor(cursorId);

        memorySource =
                (StorageLocation) getIntent().getSerializableExtra("memorySourceString");
    }

    /**
     * Bottom bar of multi-select actions (share, move, copy, delete, more). It is visible only
     * while at least one song is selected.
     */
    @BindView(R.id.ll_bottom_menu)
    LinearLayout llBottomMenu;

    /**
     * Shown instead of the list when the loaded cursor has no rows.
     */
    @BindView(R.id.llEmpty)
    LinearLayout llEmptyLayout;

    @BindView(R.id.tVEmptyDesc)
    TextViewCustomFont tVEmptyDesc;

    /**
     * Image animated by LoadingAnimator while a listing or rename is pending.
     */
    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;

    /**
     * Horizontal row of storage-location chips backed by sourceFilters.
     */
    @BindView(R.id.rvSourceFilters)
    RecyclerView rvSourceFilters;

    @BindView(R.id.rvFile)
    RecyclerView rvFile;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Singleton storage manager used for mount checks and root lookups when the chips are rebuilt.
     */
    private StorageManager2 fileManager;
    /**
     * Non-null exactly while selection mode is active, and reset in onDestroyActionMode. Taps,
     * pull-to-refresh and onResume branch on it: taps toggle selection instead of playing, and
     * reloads are skipped.
     */
    private ActionMode actionMode;

    /**
     * Cursor currently bound to timelineAdapter. Selected adapter positions are moved to on this
     * cursor to read FileItems. closeCursor closes it and sets it to null, so the null checks
     * elsewhere treat it as absent.
     */
    private Cursor cursor = null;

    /**
     * The same list instance is given to sourceAdapter, so it is cleared and refilled in place and
     * never replaced.
     */
    private List<SourceItem> sourceFilters = new ArrayList<>();
    private SourceRecyclerViewAdapter sourceAdapter;

    protected SectionedCursorAdapter timelineAdapter;

    /**
     * Keys returned by requestFilesRecursively for loads still awaited. A load result is used only
     * while its key is listed here.
     */
    private List<String> pendingNames = new ArrayList<>();
    /**
     * Keys of pending share, open and rename requests, each mapped to the file it concerns. The
     * callbacks act only on keys still present.
     */
    private HashMap<String, FileItem> pendingRequests = new HashMap<>();

    /**
     * Order matters here. Views are bound before use, both adapters are set before reloadFiles
     * (refreshSourceFilters calls rvSourceFilters.getAdapter()), and the sort preferences are read
     * before the first load, because loadSourceFiles passes sortField and sortOrder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // Set toolbar text
        setSupportActionBar(toolbar);
        // Title is built by FontManager so it is drawn with the bundled font file.
        getSupportActionBar()
                .setTitle(
                        FontManager.getInstance()
                                .createStyledText(
                                        this,
                                        getString(R.string.songs),
                                        "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fileManager = StorageManager2.getInstance();

        // A GridLayoutManager with a single span, scrolling horizontally, lays the chips out as
        // one scrolling row.
        rvSourceFilters.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));

        sourceAdapter = new SourceRecyclerViewAdapter(this, sourceFilters, this);
        rvSourceFilters.setAdapter(sourceAdapter);

        // Adapter starts without a cursor. updateContentView attaches one through changeCursor
        // once a listing is available.
        timelineAdapter = new SectionedCursorAdapter(null, ViewMode.LIST_VIEW, R.layout.item_linear_file_list, this, this);
        rvFile.setLayoutManager(new LinearLayoutManager(this));
        rvFile.setAdapter(timelineAdapter);

        // Unset preferences fall back to name, ascending. updateSortCheckedId then picks the
        // matching radio button so the sort dialog opens on the current field.
        sortField = AppPreferences.getInstance().getMusicFileSortField() == null ? SortField.NAME : AppPreferences.getInstance().getMusicFileSortField();
        sortOrder = AppPreferences.getInstance().getMusicFileSortOrder() == null ? SortOrder.ASCENDING : AppPreferences.getInstance().getMusicFileSortOrder();
        updateSortCheckedId();

        reloadFiles(true, false);

        // The swipe spinner is stopped at once because showLoadingState runs its own animation.
        // Refreshing is skipped during selection mode so the selected positions still match the
        // current cursor.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefreshLayout.setRefreshing(false);
                        if (actionMode == null) {
                            reloadFiles(false, false);
                        }
                    }
                });

        // Both actions are app-defined strings. On Android 13 and later, RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts sent from within this app.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
        intentFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.usbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.usbReceiver, intentFilter);
        }

        // Sets the share button's initial visibility from the location given in the intent.
        updateShareVisibility(memorySource.name());
    }

    /**
     * Index into sourceFilters of the highlighted chip. refreshSourceFilters recomputes it after
     * each rebuild.
     */
    private int selectedFilter = 0;
    /**
     * Id of the sort radio button to pre-check when the sort dialog opens.
     */
    private int sortCheckedId;

    protected SortField sortField;
    protected SortOrder sortOrder;

    /**
     * Selection mode is ended first because the selected positions belong to the old cursor.
     * Thumbnail requests tagged "MemoryZone" are cancelled so the old list stops loading images.
     * The tapped position is stored before the reload so refreshSourceFilters treats it as the
     * previous source. For example, tapping the third chip sets selectedFilter to 2, and the
     * rebuilt list keeps whichever index that same item now has.
     */
    @Override
    public void onSourceClicked(View view, int layoutPosition, String tag) {
        finishActionMode();

        selectedFilter = layoutPosition;
        updateShareVisibility(tag);
        Picasso.with(this).cancelTag("MemoryZone");
        reloadFiles(false, false);

    }

    /**
     * tag is a StorageLocation name, and only FENNEDEX hides the share button.
     */
    private void updateShareVisibility(String tag) {
        if (StorageLocation.FENNEDEX.name().equals(tag)) {
            tvShare.setVisibility(View.GONE);
        } else {
            tvShare.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setting the field to null after closing lets later checks in updateContentView,
     * getSelectedFiles and the share handler see that no cursor is held.
     */
    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Requests a recursive listing of audio files under the root of the given location, sorted by
     * the current field and order. The returned key goes into pendingNames, and the callbacks act
     * only on keys still listed. That is how a reload, which clears pendingNames, makes earlier
     * results be ignored.
     */
    private void loadSourceFiles(StorageLocation location) {
        FileItem root = StorageManager2.getInstance().findRootOfType(location);
        pendingNames.add(StorageManager2.getInstance().requestFilesRecursively(root, sortField, sortOrder, FileCategory.AUDIO, null, false, true, false, -1L,
                new ResultCallback<LoadResult>() {
                    @Override
                    public void onError(TreeNode node) {
                        // The key comes from the failed node's name. Only a current request stops
                        // the animation. The list and the empty view stay as showLoadingState left
                        // them, both hidden.
                        String key = node.getName();
                        if (!TextUtils.isEmpty(key) && pendingNames.contains(key)) {
                            pendingNames.remove(key);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingState();
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(LoadResult result) {
                        // A usable cursor is assigned and shown inside runOnUiThread because
                        // updateContentView touches views. The key is removed whether or not the
                        // cursor was usable. A result whose key is gone has its open cursor closed
                        // here, so a superseded listing does not stay open.
                        String key = result.getKey();
                        if (pendingNames.contains(key)) {
                            final Cursor loadedCursor = result.getCursor();
                            if (loadedCursor != null && !loadedCursor.isClosed()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cursor = loadedCursor;
                                        updateContentView();
                                    }
                                });
                            }
                            pendingNames.remove(key);
                        } else if (result.getCursor() != null && !result.getCursor().isClosed()) {
                            result.getCursor().close();
                        }
                    }
                }));
    }

    // Orders the sources as they are declared in StorageLocation
    private List<SourceItem> sortSourceItems(List<SourceItem> items) {
        // Walks the StorageLocation constants in declaration order and takes the first item named
        // after each one. Items [FENNEDEX, INTERNAL] therefore come out in the enum's order, and a
        // second INTERNAL item is dropped by the break. An item whose name matches no constant
        // makes valueOf throw IllegalArgumentException.
        List<SourceItem> sorted = new ArrayList<>();
        for (StorageLocation location : StorageLocation.values()) {
            for (SourceItem item : items) {
                if (location.equals(StorageLocation.valueOf(item.name))) {
                    sorted.add(item);
                    break;
                }
            }
        }
        return sorted;
    }

    /**
     * Turns the adapter's selected positions into FileItems by moving the shared cursor to each
     * position and reading the row. Returns an empty list when the cursor is null or closed. It
     * leaves the cursor on the last selected row.
     */
    private List<FileItem> getSelectedFiles() {
        List<FileItem> files = new ArrayList<>();
        for (Integer position : timelineAdapter.getSelectedItems()) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.moveToPosition(position);
                files.add(MediaQueryBuilder.getInstance().readItem(cursor));
            }
        }
        return files;
    }

    private void hideLoadingState() {
        LoadingAnimator.getInstance().stop(imgLoadingFiles, this);
    }

    /**
     * Rebuilds the chips from the locations whose root is mounted. APPS is excluded on every call,
     * and FENNEDEX is excluded whenever isUsbDeattched is set, whatever its mount state. It then
     * chooses which chip to highlight and scrolls the row to it.
     */
    private void refreshSourceFilters(boolean forceLoadFromOldSource, boolean isUsbDeattched) {
        SourceItem previousSource;
        // The previous selection is captured before clear() empties the list. The size check
        // covers the first call, when the list is still empty.
        if (sourceFilters.size() > selectedFilter) {
            previousSource = sourceFilters.get(selectedFilter);
        } else {
            previousSource = null;
        }
        sourceFilters.clear();
        List<SourceItem> availableSources = new ArrayList<>();
        for (StorageLocation location : StorageLocation.values()) {
            if (location != StorageLocation.APPS && (!isUsbDeattched || location != StorageLocation.FENNEDEX)) {
                if (fileManager.isMounted(fileManager.findRootOfType(location))) {
                    availableSources.add(new SourceItem(location.name()));
                }
            }
        }
        sourceFilters.addAll(sortSourceItems(availableSources));
        // Three cases decide the highlighted chip. A forced reload keeps the intent's location if
        // it is still listed, and otherwise selects the first chip and closes the intent cursor so
        // a fresh load follows. A normal reload keeps the previously tapped item if it survived
        // the rebuild. Anything else falls back to index 0.
        if (forceLoadFromOldSource) {
            SourceItem currentSource = new SourceItem(memorySource.name());
            if (sourceFilters.contains(currentSource)) {
                selectedFilter = sourceFilters.indexOf(currentSource);
            } else {
                selectedFilter = 0;
                closeCursor();
            }
        } else if (previousSource != null && sourceFilters.contains(previousSource)) {
            selectedFilter = sourceFilters.indexOf(previousSource);
        } else {
            selectedFilter = 0;
        }
        // Items are newly built on each rebuild, so only the chosen one carries the selected flag.
        sourceFilters.get(selectedFilter).selected = Boolean.TRUE;
        rvSourceFilters.getAdapter().notifyDataSetChanged();
        // Indexes 0 and 1 scroll to the start and larger ones scroll to the chip itself. For
        // example, selectedFilter 1 scrolls to 0 and selectedFilter 4 scrolls to 4.
        rvSourceFilters.scrollToPosition(selectedFilter > 1 ? selectedFilter : 0);
    }

    private void scrollFileListTo(int position) {
        if (rvFile != null) {
            rvFile.scrollToPosition(position);
        }
    }

    /**
     * Maps the current sort field to its radio button id. Any other field leaves sortCheckedId
     * unchanged.
     */
    private void updateSortCheckedId() {
        switch (sortField) {
            case DATE_MODIFIED:
                sortCheckedId = R.id.rb_sort_date;
                break;
            case NAME:
                sortCheckedId = R.id.rb_sort_name;
                break;
            case SIZE:
                sortCheckedId = R.id.rb_sort_size;
                break;
            case TYPE:
                sortCheckedId = R.id.rb_sort_type;
                break;
            default:
                break;
        }
    }

    /**
     * Hides both the list and the empty view while loading. updateContentView or hideLoadingState
     * ends this state.
     */
    private void showLoadingState() {
        rvFile.setVisibility(View.GONE);
        llEmptyLayout.setVisibility(View.GONE);
        LoadingAnimator.getInstance().start(imgLoadingFiles, this);
    }

    private void showSnackbar(String message) {
        Snackbar.make(cLParent, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Opens the sort dialog with the current radio pre-checked. The listener records the radio id
     * only for events from rg_sort, maps it to a field, and reloads only when the order button is
     * ascending or descending. Field and order are saved in every case. For example, choosing Size
     * and then descending sets SIZE and DESCENDING, reloads, and saves both. An event with another
     * order id changes and saves the field without reloading.
     */
    private void showSortOptions(String title, int optionId, int selectedId) {
        OverFlowOptionsDialog dialog = OverFlowOptionsDialog.newInstance(title, optionId, selectedId, false, false, false);
        dialog.setListener(new OverFlowOptionsDialog.SortOptionListener() {
            @Override
            public void onOptionSelected(RadioGroup group, int checkedId, int orderButtonId) {
                if (group.getId() == R.id.rg_sort) {
                    sortCheckedId = checkedId;
                }
                switch (checkedId) {
                    case R.id.rb_sort_date:
                        sortField = SortField.DATE_MODIFIED;
                        break;
                    case R.id.rb_sort_name:
                        sortField = SortField.NAME;
                        break;
                    case R.id.rb_sort_size:
                        sortField = SortField.SIZE;
                        break;
                    case R.id.rb_sort_type:
                        sortField = SortField.TYPE;
                        break;
                    default:
                        break;
                }
                switch (orderButtonId) {
                    case R.id.btn_asc:
                        sortOrder = SortOrder.ASCENDING;
                        reloadFiles(false, false);
                        break;
                    case R.id.btn_desc:
                        sortOrder = SortOrder.DESCENDING;
                        reloadFiles(false, false);
                        break;
                    default:
                        break;
                }
                AppPreferences.getInstance().setMusicFileSortField(sortField);
                AppPreferences.getInstance().setMusicFileSortOrder(sortOrder);
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Sets a shared static request code, hands the files to FileOperationActivity through a
     * QueryCache id rather than in the intent, and ends selection mode after starting the next
     * screen.
     */
    private void launchFileOperation(FileAction action, List<FileItem> files) {
        ClipboardState.requestCode = 1115;
        Intent intent = new Intent(this, FileOperationActivity.class);
        intent.putExtra("fileAction", action);
        intent.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(files));
        intent.putExtra("isFileSelection", false);
        startActivity(intent);
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * The checkbox listener is detached while the checkbox is updated in code, so setChecked does
     * not call back into selectAll or deselectAll, and it is reattached at the end. Three states
     * follow the count. Zero unchecks the box and hides the menu. A count equal to the cursor's
     * row count checks it. Anything else shows the half-check drawable. For example, with 12 rows,
     * 5 selected shows half-check and 12 shows check. actionMode must be non-null here.
     */
    private void onSelectionToggled(int position) {
        selectioAllLayout.setOnCheckedChangeListener(null);
        timelineAdapter.toggleSelection(position);
        timelineAdapter.notifyItemChanged(position);
        int count = timelineAdapter.getSelectedCount();
        if (count == 0) {
            actionMode.setTitle(getString(R.string.selected_count, 0));
            if (timelineAdapter != null) {
                timelineAdapter.notifyDataSetChanged();
            }
            llBottomMenu.setVisibility(View.GONE);
            selectioAllLayout.setChecked(false);
            selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
        } else {
            actionMode.setTitle(getString(R.string.selected_count, count));
            llBottomMenu.setVisibility(View.VISIBLE);
            if (count == cursor.getCount()) {
                selectioAllLayout.setButtonDrawable(R.drawable.check_small);
                selectioAllLayout.setChecked(true);
            } else {
                selectioAllLayout.setButtonDrawable(R.drawable.half_check);
                selectioAllLayout.setChecked(false);
            }
        }
        selectioAllLayout.setOnCheckedChangeListener(checkedChangeListener);
        scrollFileListTo(position);
    }

    /**
     * Inserts a recent entry only when none exists for the file's URI, then marks the file opened
     * on every call. Any exception is logged and swallowed, so playback is not interrupted.
     */
    private void addToRecents(FileItem fileMetaData) {
        try {
            FileMetadataStore recentsStore = StorageManager2.getInstance().getMetadataStore();
            if (recentsStore.getByUri(fileMetaData.getUri()) == null) {
                recentsStore.insert2(new RecentEntry(fileMetaData));
            }
            recentsStore.markOpened(fileMetaData);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
    }

    /**
     * A cursor with zero rows counts as EMPTY. A null cursor counts as FILES, so
     * changeCursor(null) leaves the adapter with nothing to show. The EMPTY case closes the cursor
     * because nothing will read it, and shows INTERNAL-specific text. The FILES case passes the
     * section pairs before changeCursor so the headers line up with the new rows.
     */
    private void updateContentView() {
        ListState state = cursor != null && cursor.getCount() == 0 ? ListState.EMPTY : ListState.FILES;
        switch (state) {
            case EMPTY:
                hideLoadingState();
                rvFile.setVisibility(View.GONE);
                llEmptyLayout.setVisibility(View.VISIBLE);
                selectionLayout.setVisibility(View.GONE);
                if (memorySource != null && memorySource == StorageLocation.INTERNAL) {
                    tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc_internal));
                } else {
                    tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc));
                }
                closeCursor();
                break;
            case FILES:
                hideLoadingState();
                rvFile.setVisibility(View.VISIBLE);
                llEmptyLayout.setVisibility(View.GONE);
                selectionLayout.setVisibility(View.VISIBLE);
                if (cursor instanceof FileCursorWithMetadata) {
                    timelineAdapter.setSections(((FileCursorWithMetadata) cursor).getPairs(), cursor, true);
                }
                timelineAdapter.changeCursor(cursor);
                break;
            default:
                break;
        }
    }

    /**
     * The menu is cleared before inflating so repeated calls do not duplicate items. Only the
     * overflow "more" item stays visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search_add_more, menu);
        menu.findItem(R.id.action_more).setVisible(true);
        menu.findItem(R.id.action_search_files).setVisible(false);
        menu.findItem(R.id.action_new_folder).setVisible(false);
        return true;
    }

    @OnClick(R.id.tv_share)
    public void onMultiSelectShareClick(View v) {
        // The shared clipboard list is emptied so it ends up holding only the songs shared by this
        // action.
        if (ClipboardState.items != null && !ClipboardState.items.isEmpty()) {
            ClipboardState.items.clear();
        }

        pendingShareCount = timelineAdapter.getSelectedCount();

        for (Integer pos:timelineAdapter.getSelectedItems()){
            FileItem fileMetaData = null;
            if (cursor != null) {
                cursor.moveToPosition(pos);
                fileMetaData = MediaQueryBuilder.getInstance().readItem(cursor);
            }

            // The limit is checked against the total selected, not per song, so a selection over
            // 100 always takes the error branch on its first song.
            if (pendingShareCount <= 100 && StorageManager2.getInstance().isShareable(fileMetaData)) {
                final FileItem target = fileMetaData;
                ResultCallback resultCallback =
                        new ResultCallback<ShareLinkResult>() {
                            @Override
                            public void onError(TreeNode node) {
                                String key = node.getName();
                                if (!pendingRequests.isEmpty() && pendingRequests.containsKey(key)) {
                                    FileItem item = node.getProvider();
                                    // Reference comparison: a result is counted only when the
                                    // storage manager returns the same FileItem instance that was
                                    // requested.
                                    if (target == item) {
                                        pendingShareCount -= 1;
                                        // If the last outstanding song fails, the URIs collected
                                        // so far are discarded and the error is shown instead of
                                        // sharing. node.getKey() supplies the snackbar text.
                                        if (pendingShareCount == 0) {
                                            pendingShareCount = -1;
                                            shareUris.clear();
                                            showSnackbar(node.getKey());
                                            finishActionMode();
                                        }
                                    }
                                    pendingRequests.remove(key);
                                }
                            }

                            @Override
                            public void onSuccess(ShareLinkResult result) {
                                String key = result.getKey();
                                if (!pendingRequests.isEmpty() && pendingRequests.containsKey(key)) {
                                    FileItem item = result.getItem();
                                    if (target == item) {
                                        shareUris.add(result.getUri());
                                        pendingShareCount -= 1;
                                        if (ClipboardState.items != null) {
                                            ClipboardState.items.add(target);
                                        }
                                        if (pendingShareCount == 0) {
                                            FileOpener.getInstance().shareFiles(shareUris, SongsActivity.this);
                                            pendingShareCount = -1;
                                            shareUris.clear();
                                            finishActionMode();
                                        }
                                    }
                                    pendingRequests.remove(key);
                                }
                            }
                        };

                // The request key maps to its file so the callbacks can tell live requests from
                // ones cleared by a reload.
                pendingRequests.put(StorageManager2.getInstance().requestShareLink(fileMetaData, resultCallback), fileMetaData);

            } else {
                if (pendingShareCount > 100) {
                    pendingShareCount = -1;
                    showSnackbar(getResources().getString(R.string.error_share_more_items));
                    finishActionMode();
                    break;

                } else {
                    pendingShareCount -= 1;
                    if (pendingShareCount == 0) {
                        pendingShareCount = -1;
                        shareUris.clear();
                        showSnackbar(getResources().getString(R.string.error_fetching_link_to_share));
                        finishActionMode();
                    }
                }
            }


        }
    }


    @Override
    public void share(FileItem fileMetaData) {

        ResultCallback resultCallback =
                new ResultCallback<ShareLinkResult>() {
                    @Override
                    public void onError(TreeNode node) {
                        String key = node.getName();
                        if (!pendingRequests.isEmpty() && pendingRequests.containsKey(key)) {
                            FileItem item = node.getProvider();
                            if (fileMetaData == item) {
                                showSnackbar(node.getKey());
                            }
                            pendingRequests.remove(key);
                        }
                    }

                    @Override
                    public void onSuccess(ShareLinkResult result) {
                        String key = result.getKey();
                        if (!pendingRequests.isEmpty() && pendingRequests.containsKey(key)) {
                            FileItem item = result.getItem();
                            if (fileMetaData == item) {
                                if (ClipboardState.items != null) {
                                    if (!ClipboardState.items.isEmpty()) {
                                        ClipboardState.items.clear();
                                    }
                                    ClipboardState.items.add(fileMetaData);
                                }
                                FileOpener.getInstance().shareFile(result.getUri(), SongsActivity.this);
                            }
                            pendingRequests.remove(key);
                        }
                    }
                };

        pendingRequests.put(
                StorageManager2.getInstance().requestShareLink(fileMetaData, resultCallback),
                fileMetaData);
    }

    @Override
    public void openIn(FileItem fileMetaData) {
        ResultCallback resultCallback =
                new ResultCallback<DownloadResult>() {
                    @Override
                    public void onError(TreeNode node) {
                        String key = node.getName();
                        if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key)) {
                            pendingRequests.remove(key);
                            showSnackbar(node.getKey());
                        }
                    }

                    @Override
                    public void onSuccess(DownloadResult result) {
                        String key = result.getKey();
                        if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key)) {
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            FileOpener.getInstance()
                                                    .openFileWithMimeType(result.getUri(), SongsActivity.this);
                                            pendingRequests.remove(key);
                                        }
                                    });
                        }
                    }
                };
        pendingRequests.put(
                StorageManager2.getInstance().requestUsableFileUri(fileMetaData, resultCallback),
                fileMetaData);
    }

    @Override
    public void rename(final FileItem fileMetaData) {

        final TextInputFileActionDialog dialog;
        dialog = TextInputFileActionDialog.newInstance(getResources().getString(R.string.str_rename_file, ""), getString(R.string.str_rename), getString(R.string.str_cancel), R.layout.dialog_text_input, fileMetaData.getName(), FileAction.RENAME, null);
        dialog.setCallback(new TextInputFileActionDialog.TextInputCallback() {
            @Override
            public void onConfirm(String filename) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialog.getInputField().getWindowToken(), 0);

                showLoadingState();

                ResultCallback resultCallback =
                        new ResultCallback<RenameResult>() {
                            @Override
                            public void onError(TreeNode node) {
                                String key = node.getName();

                                if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key)) {
                                    pendingRequests.remove(key);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoadingState();
                                            showSnackbar(node.getKey());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onSuccess(RenameResult result) {
                                String key = result.getKey();
                                if (!TextUtils.isEmpty(key) && pendingRequests.containsKey(key)) {
                                    pendingRequests.remove(key);
                                    runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoadingState();

                                                    reloadFiles(false, false);

                                                }
                                            });
                                }
                            }
                        };

                pendingRequests.put(StorageManager2.getInstance().requestRenameFile(fileMetaData, filename, resultCallback, SongsActivity.this),
                        fileMetaData);

            }

            @Override
            public void onCancel() {
            }

        });
        dialog.show(getSupportFragmentManager(), "");

    }


    @Override
    public void copyTo(FileItem fileMetaData) {
        final List<FileItem> files = new ArrayList<>();
        files.add(fileMetaData);
        if (!files.isEmpty()) {
            launchFileOperation(FileAction.COPY_TO, files);
        }
    }

    @Override
    public void moveTo(FileItem fileMetaData) {
        final List<FileItem> files = new ArrayList<>();
        files.add(fileMetaData);
        if (!files.isEmpty()) {
            launchFileOperation(FileAction.MOVE_TO, files);
        }
    }

    @Override
    public void showInfo(FileItem fileMetaData) {
        Intent intent = new Intent(this, InfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileMetaData", fileMetaData);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onItemClick(FileItem fileMetaData, int layoutPosition, StorageLocation memorySource) {
        if (actionMode == null) {
            resumeRefresh = true;
            final FileItem rootOfType = (this.memorySource != null) ? StorageManager2.getInstance()
                    .findRootOfType(memorySource) : null;

            // select the item
            timelineAdapter.selectItem(layoutPosition);
            // Leaves layoutPosition at the last position the adapter reports as selected, which is
            // the tapped row when no earlier selection remains.
            for (Integer position:timelineAdapter.getSelectedItems()){
                layoutPosition = position;
            }
            Intent intent =new Intent(this, AudioPlayActivity.class);
            ImageAudioArgs imageAudioArgs = new ImageAudioArgs(
                    fileMetaData, rootOfType, sortOrder,
                    sortField, FileCategory.AUDIO, memorySource,
                    true, false, layoutPosition, true, "Media");

            Bundle bundle =new Bundle();
            // The player receives this same cursor through a QueryCache id, together with the sort
            // settings, so it can step through the list in the order shown here.
            intent.putExtra("cursor_id", QueryCache.getInstance().setCursor(cursor));
            bundle.putSerializable("imageAudioArgs", imageAudioArgs);
            intent.putExtras(bundle);
            startActivity(intent);
            timelineAdapter.clearSelections();
            addToRecents(fileMetaData);
        } else {
            onSelectionToggled(layoutPosition);
        }
    }

    @Override
    public void onItemLongClick(FileItem fileMetaData, int layoutPosition, StorageLocation memorySource) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }

        onSelectionToggled(layoutPosition);
    }

    /**
     * URIs gathered by the multi-select share until pendingShareCount reaches zero. They are
     * cleared when the share completes or fails.
     */
    private ArrayList<Uri> shareUris = new ArrayList<>();
    private boolean resumeRefresh = false;

    @Override
    public void onBackPressed() {
        // Cancels thumbnail requests tagged "MemoryZone" before leaving the screen.
        Picasso.with(this).cancelTag("MemoryZone");

        super.onBackPressed();
    }

    @Override
    public void delete(FileItem fileMetaData) {
        final List<FileItem> files = new ArrayList<>();
        files.add(fileMetaData);

        StorageLocation storage = StorageManager2.getInstance().resolveStorageType(fileMetaData);
        if (!files.isEmpty()) {
            final MessageDialog dialog =
                    MessageDialog.newInstanceWithListener(
                            getString(R.string.str_delete_title, files.size()),
                            getString(R.string.str_delete_desc, getString(FileIconProvider.getInstance().getStorageNameResId(storage))),
                            getResources().getString(R.string.file_action_delete),
                            getResources().getString(R.string.str_cancel),
                            new MessageDialog.ResultListener() {
                                @Override
                                public void onConfirm() {
                                    if (actionMode != null) {
                                        actionMode.finish();
                                    }
                                    // Navigate to File transfer Activity
                                    Intent intent = new Intent(SongsActivity.this, FileTransferActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("memorySourceString", storage);
                                    bundle.putSerializable("fileAction", FileAction.DELETE);
                                    intent.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(files));
                                    bundle.putSerializable("fileMetaData",  null);
                                    intent.putExtra("fileMetaDataList",-1);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                                @Override
                                public void onCancel() {
                                    files.clear();
                                    if (actionMode != null) {
                                        actionMode.finish();
                                    }
                                }
                            });
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public void moveToSafetyVault(FileItem fileMetaData) {
        Toast.makeText(SongsActivity.this, getString(R.string.todo), Toast.LENGTH_SHORT).show();
    }

    /**
     * Driven by unchecking the select-all box. actionMode must be non-null because the title is
     * updated.
     */
    public void deselectAll() {
        if (timelineAdapter != null) {
            timelineAdapter.clearSelections();
            timelineAdapter.notifyDataSetChanged();
            actionMode.setTitle(getString(R.string.selected_count, timelineAdapter.getSelectedCount()));
            llBottomMenu.setVisibility(View.GONE);
            selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
        }
    }

    /**
     * Driven by checking the select-all box. It shows the bottom menu and the full-check drawable.
     */
    public void selectAll() {
        if (timelineAdapter != null) {
            timelineAdapter.selectAll();
            actionMode.setTitle(getString(R.string.selected_count, timelineAdapter.getSelectedCount()));
            llBottomMenu.setVisibility(View.VISIBLE);
            selectioAllLayout.setButtonDrawable(R.drawable.check_small);
        }
    }
    @Override
    public int getLayoutResId() {
        return R.layout.activity_songs;
    }

    /**
     * A single instance is kept so both startMultiSelect and onItemLongClick start the mode with
     * the same callback.
     */
    private ActionModeCallback actionModeCallback = new ActionModeCallback();

    /**
     * Creating the mode shows the bottom menu, swaps the selection layout for the select-all
     * checkbox and attaches its listener. Destroying it reverses that, clears the selections and
     * sets actionMode to null so handlers return to normal behaviour.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            llBottomMenu.setVisibility(View.VISIBLE);
            selectionLayout.setVisibility(View.INVISIBLE);
            selectioAllLayout.setVisibility(View.VISIBLE);
            selectioAllLayout.setOnCheckedChangeListener(checkedChangeListener);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            llBottomMenu.setVisibility(View.GONE);
            selectionLayout.setVisibility(View.VISIBLE);
            selectioAllLayout.setSelected(false);
            // setChecked(false) runs while the listener is still attached, so a checked box calls
            // deselectAll. That still finds actionMode set, because it is nulled last.
            selectioAllLayout.setChecked(false);
            selectioAllLayout.setOnCheckedChangeListener(null);
            selectioAllLayout.setVisibility(View.INVISIBLE);
            if (timelineAdapter != null) {
                timelineAdapter.clearSelections();
                timelineAdapter.notifyDataSetChanged();
            }
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            llBottomMenu.setVisibility(View.VISIBLE);
            return false;
        }
    }

    @OnClick(R.id.tv_move)
    public void onMoveClick(View v) {
        final List<FileItem> files = getSelectedFiles();
        if (!files.isEmpty()) {
            launchFileOperation(FileAction.MOVE_TO, files);
        }
    }

    @OnClick(R.id.ll_delete)
    public void onDeleteClick(View v) {
        final List<FileItem> files = getSelectedFiles();
        if (!files.isEmpty()) {
            final MessageDialog dialog =
                    MessageDialog.newInstanceWithListener(
                            getString(R.string.str_delete_title, files.size()),
                            getString(R.string.str_delete_desc_without_memory_source),
                            getResources().getString(R.string.file_action_delete),
                            getResources().getString(R.string.str_cancel),
                            new MessageDialog.ResultListener() {
                                @Override
                                public void onConfirm() {
                                    if (actionMode != null) {
                                        actionMode.finish();
                                    }
                                    // Navigate to File transfer Activity
                                    Intent intent = new Intent(SongsActivity.this, FileTransferActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("memorySourceString", null);
                                    bundle.putSerializable("fileAction", FileAction.DELETE);
                                    intent.putExtra("fileSelectionAction", QueryCache.getInstance().setItemList(files));
                                    bundle.putSerializable("fileMetaData",  null);
                                    intent.putExtra("fileMetaDataList",-1);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                                @Override
                                public void onCancel() {
                                    files.clear();
                                    if (actionMode != null) {
                                        actionMode.finish();
                                    }
                                }
                            });
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    @OnClick(R.id.ll_cp)
    public void onCopyClick(View v) {
        final List<FileItem> files = getSelectedFiles();
        if (!files.isEmpty()) {
            launchFileOperation(FileAction.COPY_TO, files);
        }
    }

    @BindView(R.id.selectionLayout)
    LinearLayout selectionLayout;

    /**
     * Select-all checkbox shown in place of selectionLayout during selection mode.
     */
    @BindView(R.id.selectioAllLayout)
    CheckBox selectioAllLayout;

    /**
     * Checking the box selects every row and unchecking it clears them. onSelectionToggled
     * detaches this listener while it sets the box in code.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectAll();
                    } else {
                        deselectAll();
                    }
                }
            };

    @OnClick(R.id.ll_multi_select_more)
    public void onMultiSelectMoreClick(View v) {

        final List<FileItem> files = getSelectedFiles();
        if (!files.isEmpty()) {
            String[] list = getResources().getStringArray(R.array.action_multi_select_more_items);

            final ListPopupWindowDialog popup = new ListPopupWindowDialog(this,
                    list,
                    getResources().obtainTypedArray(R.array.action_multi_select_more_items_drawable),
                    popupListener,
                    files);
            popup.show();
        }
    }

    /**
     * Handles the toolbar overflow popup: "select" enters selection mode and "sort" opens the sort
     * dialog pre-checked on sortCheckedId.
     */
    private MusicCustomLayoutPopUpWindow.ClickListener popupActionListener =
            new MusicCustomLayoutPopUpWindow.ClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.select:
                            startMultiSelect();
                            break;

                        case R.id.sort:
                            showSortOptions(getString(R.string.sort_by), R.id.sort, sortCheckedId);
                            break;

                        default:
                            break;
                    }
                }
            };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_more:

                MusicCustomLayoutPopUpWindow popUpWindow = new MusicCustomLayoutPopUpWindow(100, 200, R.layout.action_bar_music, SongsActivity.this, findViewById(R.id.action_more), -115, -35, popupActionListener);
                popUpWindow.showPopup();
                popUpWindow.bindClickListeners();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private ListPopupWindowDialog.ListActionListener popupListener =
            new ListPopupWindowDialog.ListActionListener() {
                @Override
                public void onAction(FileAction action, List<FileItem> filesList) {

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
     * -1 when no multi-select share is running. Otherwise it counts the selected songs whose link
     * result has not arrived yet.
     */
    private int pendingShareCount = -1;

    /**
     * A USB detach triggers a reload only when a FENNEDEX chip is currently listed, passing
     * isUsbDeattched so that chip is dropped. If it was highlighted, the selection falls back to
     * the first chip. A file-operation broadcast reloads when its extra asks for a refresh and
     * closes the screen otherwise.
     */
    public BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                List<SourceItem> items = sourceFilters;
                for (SourceItem item : items) {
                    if (StorageLocation.valueOf(item.name) == StorageLocation.FENNEDEX) {
                        reloadFiles(false, true);
                        break;
                    }
                }
            } else if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
                boolean reload = intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false);
                if (reload) {
                    reloadFiles(false, false);
                } else
                    finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeRefresh) {
            if (actionMode == null) {
                resumeRefresh = false;
                reloadFiles(false, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!pendingNames.isEmpty()) {
            pendingNames.clear();
        }

        if (!pendingRequests.isEmpty()) {
            pendingRequests.clear();
        }

        this.unregisterReceiver(this.usbReceiver);
    }
}
