/*
 * Shows the albums on one storage source in a two-column grid, with a horizontal strip of the
 * internal and SD card sources that are currently available. reloadAlbums is the central path: it
 * drops pending requests, shows the loading indicator and rebuilds the source strip. It then
 * either shows a cursor handed over through the intent or asks StorageManager for a new cursor for
 * the selected source's root folder, using the current sort field and order. Load callbacks are
 * accepted only while their request key is still pending; they swap the cursor on the UI thread
 * and show the grid or the empty layout. A long press or the overflow "select" entry starts action
 * mode, and the bottom bar turns selected grid positions into album ids for copy, move or delete
 * screens.
 */
package com.valtalix.mz.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.enums.ViewMode;
import com.valtalix.mz.enums.ViewState;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.backend.results.CursorResult;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.model.ResultCallback;
import com.valtalix.mz.backend.helpers.FileSelectionHelper;
import com.valtalix.mz.backend.helpers.errors.OperationError;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.adapter.AlbumsRecyclerViewAdapter;
import com.valtalix.mz.ui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.ui.model.SourceItem;
import com.valtalix.mz.ui.utils.FontManager;
import com.valtalix.mz.ui.utils.LoadingIndicator;
import com.valtalix.mz.ui.utils.MemorySourceHelper;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.dialog.OverFlowOptionsDialog;
import com.valtalix.mz.ui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.ui.dialog.popup.MusicCustomLayoutPopUpWindow;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Listens both to the album grid (taps and long presses) and to the source strip (taps on a
 * source).
 */
public class AlbumsActivity extends BaseActivity implements AlbumsRecyclerViewAdapter.ItemListener, SourceRecyclerViewAdapter.OnSourceClickListener {

    /**
     * Views bound by ButterKnife.bind in onCreate; none of them may be touched before that call.
     */
    @BindView(R.id.rvSourceFilters)
    RecyclerView rvSourceFilters;
    @BindView(R.id.rvFile)
    RecyclerView rvFile;
    @BindView(R.id.tVEmptyDesc)
    TextViewCustomFont tVEmptyDesc;
    @BindView(R.id.swipeToRefreshFiles)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;
    @BindView(R.id.llEmpty)
    LinearLayout llEmptyLayout;
    @BindView(R.id.ll_bottom_menu)
    LinearLayout llBottomMenu;
    @BindView(R.id.selectionLayout)
    LinearLayout selectionLayout;
    /**
     * Select-all checkbox shown only in action mode; its listener is detached whenever code
     * changes its state, so programmatic updates do not trigger selectAll or deselectAll.
     */
    @BindView(R.id.selectioAllLayout)
    CheckBox selectioAllLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private SourceRecyclerViewAdapter sourceAdapter;
    private AlbumsRecyclerViewAdapter albumsAdapter;
    /**
     * Cursor currently shown by the grid, owned by this activity; closeCursor closes it when it is
     * replaced, when it is empty and on destroy, and sets the field back to null.
     */
    private Cursor cursor = null;
    private StorageManager storageManager;
    private List<SourceItem> sourceFilters = new ArrayList<>();
    private MemorySource memorySource;
    /**
     * Request keys of loadCursor calls whose results are still wanted; reloadAlbums clears it, so
     * late results of superseded requests are dropped by key.
     */
    private List<String> pendingKeys = new ArrayList<>();
    private HashMap<String, FileMetaData> cursorsByKey = new HashMap<>();
    /**
     * Position in sourceFilters of the selected source; rebuildSourceFilters resets it to a valid
     * index after every rebuild.
     */
    private int selectedSourceIndex = 0;
    protected SortField sortField;
    protected SortOrder sortOrder;
    /**
     * Radio button id matching sortField, handed to the sort dialog so it opens with the current
     * choice checked.
     */
    private int sortOptionId;
    /**
     * Non-null only while selection mode is running; tap, refresh and bulk handlers check it to
     * tell browsing from selecting, and onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    /**
     * Created lazily by showProgressDialog and reset to null by dismissProgressDialog.
     */
    ProgressDialog progressDialog;

    /**
     * Handles the overflow popup: "select" starts selection mode, "sort" opens the sort dialog
     * preset to sortOptionId; other views are ignored.
     */
    private MusicCustomLayoutPopUpWindow.ActionListener moreMenuListener = new MusicCustomLayoutPopUpWindow.ActionListener() {
        @Override
        public void onAction(View view) {
            switch (view.getId()) {
                case R.id.select:
                    startSelectionMode();
                    break;
                case R.id.sort:
                    showSortDialog(getString(R.string.sort_by), R.id.sort, sortOptionId);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy. When a file operation starts, the
     * refresh extra chooses between reloading this screen and closing it; the extra defaults to
     * false, so a broadcast without it finishes the activity.
     */
    public BroadcastReceiver fileOperationReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
                if (intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false)) {
                    reloadAlbums(false, false);
                } else {
                    finish();
                }
            }
        }

    };

    /**
     * Mirrors the checkbox state onto the adapter: checked selects every album, unchecked clears
     * the selection.
     */
    private CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked)
                selectAll();
            else
                deselectAll();
        }
    };

    /**
     * An absent cursor extra gives -1, and the lookup result may be null. When a cursor is found,
     * reloadAlbums with isViewModeChanged true shows it without querying again.
     */
    @Override
    public void readIntentExtras() {
        int id = getIntent().getIntExtra("extraCursor", -1);
        cursor = FileSelectionHelper.getInstance().getCursor(id);
        memorySource = (MemorySource) getIntent().getSerializableExtra("memorySourceString");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_more:
                // Builds the popup anchored on the action_more item; initView must run before
                // setClickListeners so the listeners have views to attach to. Returning true
                // consumes the click.
                MusicCustomLayoutPopUpWindow window = new MusicCustomLayoutPopUpWindow(100, 200, R.layout.action_bar_music, this, findViewById(R.id.action_more), -115, -35, moreMenuListener);
                window.initView();
                window.setClickListeners();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the inflated items twice; of the shared
        // menu only the "more" item stays visible.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search_add_more, menu);
        menu.findItem(R.id.action_more).setVisible(true);
        menu.findItem(R.id.action_search_files).setVisible(false);
        menu.findItem(R.id.action_new_folder).setVisible(false);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // Title is built with the app's custom font instead of plain text.
        getSupportActionBar().setTitle(FontManager.getInstance().createTitle(this, getString(R.string.albums), "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        storageManager = StorageManager.getInstance();
        rvSourceFilters.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        sourceAdapter = new SourceRecyclerViewAdapter(this, sourceFilters, this);
        rvSourceFilters.setAdapter(sourceAdapter);
        // Saved sort settings fall back to name and ascending when nothing is stored;
        // updateSortOption must follow so sortOptionId matches before the first load or the sort
        // dialog uses it.
        sortField = AppPreferences.getInstance().getSortField() == null ? SortField.NAME : AppPreferences.getInstance().getSortField();
        sortOrder = AppPreferences.getInstance().getSortOrder() == null ? SortOrder.ASCENDING : AppPreferences.getInstance().getSortOrder();
        updateSortOption();
        // First load passes isViewModeChanged true, so a cursor read from the intent is shown
        // directly. In this mode rebuildSourceFilters reads memorySource.name(), so memorySource
        // must be set by then.
        reloadAlbums(true, false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped at once because reloadAlbums shows its own
                // loading indicator; the reload is skipped during selection so selected positions
                // still refer to the same cursor rows.
                swipeRefreshLayout.setRefreshing(false);
                if (actionMode == null)
                    reloadAlbums(false, false);
            }
        });
        // Listens for the file-operation broadcast handled by fileOperationReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        registerReceiver(fileOperationReceiver, filter);
    }

    /**
     * Posts to the UI thread so it can be called from any thread; finishing the mode runs
     * onDestroyActionMode, which clears the selection and nulls actionMode.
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
     * Source strip tap: ends selection, stores the tapped index and reloads; rebuildSourceFilters
     * then keeps that source selected if it is still available.
     */
    @Override
    public void onItemClick(View v, int position, String key) {
        finishActionMode();
        selectedSourceIndex = position;
        reloadAlbums(false, false);
    }

    /**
     * Maps sortField to the matching radio button id; a field outside these four cases leaves
     * sortOptionId unchanged.
     */
    private void updateSortOption() {
        switch (sortField) {
            case DATE_MODIFIED:
                sortOptionId = R.id.rb_sort_date;
                break;
            case NAME:
                sortOptionId = R.id.rb_sort_name;
                break;
            case SIZE:
                sortOptionId = R.id.rb_sort_size;
                break;
            case TYPE:
                sortOptionId = R.id.rb_sort_type;
                break;
        }
    }

    /**
     * Flags choose the data path: with isViewModeChanged true and a cursor present, the existing
     * cursor is shown; otherwise the selected source's name becomes memorySource and a new query
     * starts. Rebuilding the filters first matters, because it closes the cursor when the
     * handed-over source is no longer available, which sends this call down the query path.
     */
    public void reloadAlbums(boolean isViewModeChanged, boolean isScreenRotated) {
        // Emptying pendingKeys makes callbacks of older loads ignore their results.
        if (!pendingKeys.isEmpty())
            pendingKeys.clear();
        if (!cursorsByKey.isEmpty())
            cursorsByKey.clear();
        showLoading();
        rebuildSourceFilters(isViewModeChanged, isScreenRotated);
        if (isViewModeChanged && cursor != null) {
            showAlbumsOrEmpty();
        } else {
            // This and rebuildSourceFilters index sourceFilters directly, so at least one source
            // must be available.
            memorySource = MemorySource.valueOf(sourceFilters.get(selectedSourceIndex).name);
            loadAlbums(memorySource);
        }

    }

    /**
     * Releases what the activity owns: the current cursor and the broadcast receiver registered in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!pendingKeys.isEmpty())
            pendingKeys.clear();
        if (!cursorsByKey.isEmpty())
            cursorsByKey.clear();
        closeCursor();
        unregisterReceiver(fileOperationReceiver);
    }

    /**
     * Hides both the grid and the empty layout so only the indicator shows until showAlbumsOrEmpty
     * or an error callback runs.
     */
    private void showLoading() {
        rvFile.setVisibility(View.GONE);
        llEmptyLayout.setVisibility(View.GONE);
        LoadingIndicator.getInstance().show(imgLoadingFiles, this);
    }

    /**
     * The selected item is remembered before the list is cleared. Only INTERNAL and SDCARD are
     * candidates, and only when their root folder is available. Index choice: after a view-mode
     * change the index follows memorySource, otherwise it follows the previously selected item,
     * falling back to 0. For example, with [INTERNAL, SDCARD] and index 1, removing the SD card
     * rebuilds [INTERNAL], SDCARD is not found, and the index becomes 0. Matching uses
     * SourceItem's equals.
     */
    private void rebuildSourceFilters(boolean isViewModeChanged, boolean isScreenRotated) {
        SourceItem currentSource;
        if (sourceFilters.size() > selectedSourceIndex)
            currentSource = sourceFilters.get(selectedSourceIndex);
        else
            currentSource = null;
        sourceFilters.clear();
        List<SourceItem> filteredSourceFilters = new ArrayList<>();

        for (MemorySource source : MemorySource.values()) {
            switch (source) {
                case INTERNAL:
                case SDCARD:
                    if (storageManager.isAvailable(storageManager.getRootFolder(source)))
                        filteredSourceFilters.add(new SourceItem(source.name()));
                    break;
            }
        }
        sourceFilters.addAll(filterAvailableSources(filteredSourceFilters));
        if (isViewModeChanged) {
            SourceItem selected = new SourceItem(memorySource.name());
            if (sourceFilters.contains(selected))
                selectedSourceIndex = sourceFilters.indexOf(selected);
            else {
                selectedSourceIndex = 0;
                // The handed-over cursor belongs to a source no longer listed, so it is closed;
                // reloadAlbums then finds it null and queries the first source.
                closeCursor();
            }
        } else if (currentSource == null || !sourceFilters.contains(currentSource)) {
            selectedSourceIndex = 0;
        } else {
            selectedSourceIndex = sourceFilters.indexOf(currentSource);
        }
        sourceFilters.get(selectedSourceIndex).selected = true;
        rvSourceFilters.getAdapter().notifyDataSetChanged();
        // Indexes 0 and 1 scroll to the start of the strip; higher indexes scroll to the item
        // itself.
        rvSourceFilters.scrollToPosition(selectedSourceIndex <= 1 ? 0 : selectedSourceIndex);
    }

    /**
     * Returns the items in MemorySource declaration order with at most one item per source: each
     * constant takes the first item whose name matches it. valueOf needs names that are constant
     * names, which holds for items built from source.name().
     */
    private List<SourceItem> filterAvailableSources(List<SourceItem> filteredSourceFilters) {
        List<SourceItem> sourceItems = new ArrayList<>();
        for (MemorySource source : MemorySource.values()) {
            for (SourceItem item : filteredSourceFilters) {
                if (source.equals(MemorySource.valueOf(item.name))) {
                    sourceItems.add(item);
                    break;
                }
            }
        }
        return sourceItems;
    }

    /**
     * Nulling the field after closing keeps later null checks accurate and prevents a second
     * close.
     */
    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Only a non-null cursor with zero rows counts as empty. The empty layout's text depends on
     * whether the source is internal, and the empty cursor is closed. Otherwise a new adapter over
     * the cursor is placed in a two-column grid.
     */
    private void showAlbumsOrEmpty() {
        ViewState state = ViewState.FILES;
        if (cursor != null && cursor.getCount() == 0)
            state = ViewState.EMPTY;
        switch (state) {
            case EMPTY:
                hideLoading();
                rvFile.setVisibility(View.GONE);
                llEmptyLayout.setVisibility(View.VISIBLE);
                selectionLayout.setVisibility(View.GONE);

                if (memorySource != null && memorySource == MemorySource.INTERNAL) {
                    tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc_internal));
                } else {
                    tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc));
                }
                closeCursor();
                break;
            case FILES:
                hideLoading();
                rvFile.setVisibility(View.VISIBLE);
                llEmptyLayout.setVisibility(View.GONE);
                selectionLayout.setVisibility(View.VISIBLE);
                // A fresh adapter per call discards any selection state held by the previous one.
                albumsAdapter = new AlbumsRecyclerViewAdapter(cursor, this, memorySource, this);

                rvFile.setLayoutManager(new GridLayoutManager(this,
                        ViewMode.getValue(ViewMode.TWO_COLUMN_VIEW)));
                rvFile.setAdapter(albumsAdapter);

                break;

        }
    }

    private void hideLoading() {
        LoadingIndicator.getInstance().hide(imgLoadingFiles, this);
    }

    /**
     * The key returned by loadCursor is stored before any result is handled, so the callback can
     * match it. Callbacks post their UI work with runOnUiThread, and results whose key is no
     * longer pending are ignored.
     */
    private void loadAlbums(MemorySource memorySource) {

        FileMetaData selectedFileMetadata = StorageManager.getInstance().getRootFolder(memorySource);
        pendingKeys.add(StorageManager.getInstance().loadCursor(selectedFileMetadata, sortField,
                sortOrder,
                new ResultCallback<CursorResult>() {
                    @Override
                    public void onSuccess(CursorResult result) {
                        String key = result.getKey();
                        if (pendingKeys.contains(key)) {
                            final Cursor cursor = result.getCursor();

                            if (cursor != null && !cursor.isClosed()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The previous cursor is closed only when a different one
                                        // arrives, so receiving the cursor already shown does not
                                        // close it.
                                        if (AlbumsActivity.this.cursor != cursor)
                                            closeCursor();
                                        AlbumsActivity.this.cursor = cursor;
                                        showAlbumsOrEmpty();

                                    }
                                });
                            }
                            // The key is removed on the callback thread whatever the cursor's
                            // state, possibly before the posted runnable runs.
                            pendingKeys.remove(key);
                        }
                    }

                    @Override
                    public void onError(OperationError result) {
                        // An error is matched by request key; an empty or stale key is ignored.
                        // Only the loading indicator is hidden, so the grid and empty layout stay
                        // hidden as showLoading left them.
                        String key = result.getRequestKey();
                        if (!TextUtils.isEmpty(key) && pendingKeys.contains(key)) {
                            pendingKeys.remove(key);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                }
                            });
                        }
                    }
                }));
    }

    /**
     * The listener receives the sort group, the checked field id and the checked order id. Both
     * ids are applied, but a reload happens only when the order id is ascending or descending.
     * Both values are then saved. For example, size with descending sets SIZE and DESCENDING,
     * reloads and persists both.
     */
    private void showSortDialog(String title, int rgSource, int rgId) {
        OverFlowOptionsDialog dialog = OverFlowOptionsDialog.newInstance(title, rgSource, rgId, false, false, false);
        dialog.setSortListener(new OverFlowOptionsDialog.OnSortChangeListener() {
            @Override
            public void onSortChanged(RadioGroup buttonView, int checkedId, int checkedId_) {

                // sortOptionId changes only for events from the rg_sort group, so the next dialog
                // opens with that field checked.
                if (buttonView.getId() == R.id.rg_sort)
                    sortOptionId = checkedId;
                switch (checkedId) {
                    case R.id.rb_sort_name:
                        sortField = SortField.NAME;
                        break;
                    case R.id.rb_sort_size:
                        sortField = SortField.SIZE;
                        break;
                    case R.id.rb_sort_date:
                        sortField = SortField.DATE_MODIFIED;
                        break;
                    case R.id.rb_sort_type:
                        sortField = SortField.TYPE;
                        break;
                }
                switch (checkedId_) {
                    case R.id.btn_asc:
                        sortOrder = SortOrder.ASCENDING;
                        reloadAlbums(false, false);
                        break;
                    case R.id.btn_desc:
                        sortOrder = SortOrder.DESCENDING;
                        reloadAlbums(false, false);
                        break;
                }
                AppPreferences.getInstance().setSortField(sortField);
                AppPreferences.getInstance().setSortOrder(sortOrder);
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_albums;
    }

    /**
     * Outside selection mode the album detail screen opens with the activity's memorySource field,
     * not the parameter. In selection mode the tap toggles the item instead.
     */
    @Override
    public void onItemClick(Long itemId, String title, String artistName, MemorySource memorySource, int itemPosition) {
        if (actionMode == null) {
            Intent intent = new Intent(this, AlbumDetailActivity.class);
            intent.putExtra("memorySourceString", this.memorySource);
            intent.putExtra("albumId", itemId);
            intent.putExtra("albumName", title);
            intent.putExtra("artistName", artistName);
            startActivity(intent);
        } else {
            toggleSelection(itemPosition);
        }
    }

    /**
     * A long press starts action mode when needed, then toggles the pressed item so it becomes the
     * first selection.
     */
    @Override
    public void onItemLongClick(int lookUpPos) {
        if (actionMode == null)
            actionMode = startSupportActionMode(actionModeCallback);
        toggleSelection(lookUpPos);
    }

    /**
     * Toggle the selection state of an item and update the selection count. Note that the selection must already be started
     * (actionMode must not be null).
     *
     * @param lookUpPos Recyclerview position of the item to toggle
     */

    private void toggleSelection(int lookUpPos) {
        // Detaching the listener keeps the setChecked calls below from running selectAll or
        // deselectAll; it is reattached after the checkbox is updated.
        selectioAllLayout.setOnCheckedChangeListener(null);
        albumsAdapter.toggleSelection(lookUpPos);
        albumsAdapter.notifyItemChanged(lookUpPos);
        int count = albumsAdapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.setTitle(getString(R.string.selected_count, 0));
            if (albumsAdapter != null)
                albumsAdapter.notifyDataSetChanged();
            llBottomMenu.setVisibility(View.GONE);
            selectioAllLayout.setChecked(false);
            selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);

        } else {
            actionMode.setTitle(getString(R.string.selected_count, count));
            llBottomMenu.setVisibility(View.VISIBLE);
            // A full selection shows the checked drawable and checks the box; a partial one shows
            // the half-check drawable unchecked. For example, 3 of 5 albums gives half_check, and
            // 5 of 5 gives check_small.
            if (count == cursor.getCount()) {
                selectioAllLayout.setButtonDrawable(R.drawable.check_small);
                selectioAllLayout.setChecked(true);
            } else {
                selectioAllLayout.setButtonDrawable(R.drawable.half_check);
                selectioAllLayout.setChecked(false);
            }
        }
        selectioAllLayout.setOnCheckedChangeListener(selectAllListener);
        scrollToPosition(lookUpPos);
    }

    /**
     * Scrolls RecyclerView to position to see changes
     */
    private void scrollToPosition(int lookUpPos) {
        if (rvFile != null)
            rvFile.scrollToPosition(lookUpPos);
    }

    /**
     * Opens a popup listing the album "more" actions with their icons; sourceFilterListener
     * handles the chosen action.
     */
    @OnClick(R.id.llBottomBarThree)
    public void onMultiSelectMoreClick(View view) {
        String[] moreOptionNames = getResources().getStringArray(R.array.album_more_action_items);
        TypedArray moreOptionsIcons = getResources().obtainTypedArray(R.array.album_more_action_items_drawables);
        new ListPopupWindowDialog(this, moreOptionNames, moreOptionsIcons, sourceFilterListener, null).show();
    }

    /**
     * Only SELECT_ALL is acted on, and only while selection mode is running; other actions fall
     * through.
     */
    private ListPopupWindowDialog.ActionListener sourceFilterListener = new ListPopupWindowDialog.ActionListener() {
        @Override
        public void onAction(FileAction fileAction, List<FileMetaData> selectedFilesAndFolders) {
            switch (fileAction) {
                case SELECT_ALL:
                    if (actionMode != null) {
                        selectAll();
                    }
                    break;
            }
        }
    };

    /**
     * Copies the selected albums; with nothing selected no screen is opened.
     */
    @OnClick(R.id.llBottomBarFour)
    public void onCopyClick(View view) {
        List<Long> selectedFilesList = getSelectedAlbumIds();
        if (!selectedFilesList.isEmpty())
            startFileOperation(FileAction.COPY_TO, selectedFilesList);
    }

    /**
     * Moves the selected albums; with nothing selected no screen is opened.
     */
    @OnClick(R.id.llBottomBarFive)
    public void onMoveClick(View view) {
        List<Long> selectedFilesList = getSelectedAlbumIds();
        if (!selectedFilesList.isEmpty())
            startFileOperation(FileAction.MOVE_TO, selectedFilesList);
    }

    /**
     * Asks for confirmation with the selection count and the source name before deleting. The id
     * list is a new list built from the adapter, so ending selection mode on OK does not empty it
     * before it is handed to the transfer screen.
     */
    @OnClick(R.id.llBottomBarSix)
    public void onDeleteClick(View view) {
        final List<Long> selectedFilesList = getSelectedAlbumIds();
        if (!selectedFilesList.isEmpty()) {
            MessageDialog dialog = MessageDialog.newInstance(getString(R.string.str_delete_title, selectedFilesList.size()),
                    getString(R.string.str_delete_desc, getString(MemorySourceHelper.getInstance().getNameResId(
                            memorySource))),
                    getResources().getString(R.string.file_action_delete),
                    getResources().getString(R.string.str_cancel));

            dialog.setListener(new MessageDialog.MessageListener() {
                @Override
                public void onOk() {
                    if (actionMode != null)
                        actionMode.finish();
                    // Some values travel in the bundle and some as direct extras; putExtras merges
                    // the bundle's keys into the intent's extras.
                    Intent intent = new Intent(AlbumsActivity.this, FileTransferActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("memorySourceString", memorySource);
                    intent.putExtra("memorySourceStringAlbum", memorySource);
                    bundle.putSerializable("fileAction", FileAction.DELETE);
                    intent.putExtra("fileSelectionActionAlbum",
                            FileSelectionHelper.getInstance().createSelection(selectedFilesList));
                    bundle.putSerializable("fileMetaData", null);
                    intent.putExtra("fileMetaDataList", -1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                    // Cancel drops the collected ids and leaves selection mode.
                    selectedFilesList.clear();
                    if (actionMode != null) {
                        actionMode.finish();
                    }

                }
            });
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Select all albums
     */
    public void selectAll() {
        if (albumsAdapter != null) {
            albumsAdapter.selectAll();
            int count = albumsAdapter.getSelectedItemCount();
            actionMode.setTitle(getString(R.string.selected_count, count));
            llBottomMenu.setVisibility(View.VISIBLE);
            selectioAllLayout.setButtonDrawable(R.drawable.check_small);
        }
    }

    /**
     * Deselect all albums
     */
    public void deselectAll() {

        // Clears the adapter's selection, redraws every item and hides the bottom bar; like
        // selectAll, it expects action mode to be running.
        if (albumsAdapter != null) {
            albumsAdapter.clearSelections();
            albumsAdapter.notifyDataSetChanged();
            int count = albumsAdapter.getSelectedItemCount();
            actionMode.setTitle(getString(R.string.selected_count, count));
            llBottomMenu.setVisibility(View.GONE);
            selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
        }
    }

    /**
     * Gets the album ids of the selected items to perform file operations on.
     *
     * @return the selected album ids
     */
    private List<Long> getSelectedAlbumIds() {
        showProgressDialog();
        List<Long> selectedItemsDataSet = new ArrayList<>();
        Integer item;
        FileMetaData selectedFileMetadata = StorageManager.getInstance().getRootFolder(memorySource);

        List<Integer> selectedItemPositions = albumsAdapter.getSelectedItems();
        for (Integer selectedItemPosition : selectedItemPositions) {
            if (cursor != null && !cursor.isClosed()) {
                item = selectedItemPosition;
                cursor.moveToPosition(item);
                selectedItemsDataSet.add(cursor.getLong(cursor.getColumnIndex("album_id")));
            }
        }
        dismissProgressDialog();
        return selectedItemsDataSet;
    }

    /**
     * Records the analytics event id and opens the file operation screen with the action, the
     * stored selection and the source, then ends selection mode.
     */
    private void startFileOperation(FileAction fileAction, final List<Long> selectedFilesList) {
        Analytics.eventId = 1115;
        Intent intent = new Intent(this, FileOperationActivity.class);
        intent.putExtra("fileAction", fileAction);
        intent.putExtra("fileSelectionActionAlbum",
                FileSelectionHelper.getInstance().createSelection(selectedFilesList));
        intent.putExtra("memorySourceStringAlbum", memorySource);
        intent.putExtra("isFileSelection", false);
        startActivity(intent);
        if (actionMode != null)
            actionMode.finish();

    }

    /**
     * Show progress dialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            try {
                progressDialog.show();
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progress_dialog);
                ImageView imageView = (ImageView) progressDialog.findViewById(R.id.img_loading_audio);
                LoadingIndicator.getInstance().show(imageView, this);
            } catch (WindowManager.BadTokenException e) {
                Timber.e(e, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismiss progress dialog.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
                progressDialog = null;
            } else {
                progressDialog = null;
            }
        } catch (Exception e) {
            progressDialog = null;
        }
    }

    /**
     * Start action mode for selection.
     */
    public void startSelectionMode() {
        if (albumsAdapter != null && albumsAdapter.getItemCount() > 0) {
            if (actionMode == null) {
                actionMode = startSupportActionMode(actionModeCallback);
            }
            actionMode.setTitle(getString(R.string.selected_count, 0));
            llBottomMenu.setVisibility(View.GONE);

        }
    }

    /**
     * Switches the screen between browsing and selecting: creating the mode shows the select-all
     * checkbox, and destroying it restores the browse layout and clears the selection.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The bottom bar is shown here, but startSelectionMode and toggleSelection then set it
            // from the selection count.
            llBottomMenu.setVisibility(View.VISIBLE);
            selectionLayout.setVisibility(View.INVISIBLE);
            selectioAllLayout.setVisibility(View.VISIBLE);
            selectioAllLayout.setOnCheckedChangeListener(selectAllListener);
            return true;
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

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            llBottomMenu.setVisibility(View.GONE);
            selectionLayout.setVisibility(View.VISIBLE);
            // setChecked(false) runs while the listener is still attached, so a checked box
            // triggers deselectAll; actionMode is still set at that point because it is nulled
            // only at the end.
            selectioAllLayout.setSelected(false);
            selectioAllLayout.setChecked(false);
            selectioAllLayout.setOnCheckedChangeListener(null);
            selectioAllLayout.setVisibility(View.INVISIBLE);
            if (albumsAdapter != null) {
                albumsAdapter.clearSelections();
                albumsAdapter.notifyDataSetChanged();
            }
            // Clearing the field last tells every handler that checks actionMode that browsing has
            // resumed.
            actionMode = null;
        }
    }
}
