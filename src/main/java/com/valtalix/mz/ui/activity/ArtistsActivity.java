/*
 * Shows the artists found on one storage source, chosen from a row of source chips, and lets the
 * user select artists to copy, move or delete. The list cursor comes either from the intent,
 * through FileSelectionHelper, or from an asynchronous StorageManager.loadFiles query. Only
 * results whose request id is still in pendingRequestIds are shown, and each reload clears that
 * list so older answers are dropped. The activity owns the current cursor and closes it whenever
 * it is replaced or found empty. While an ActionMode is active, row clicks toggle selection
 * instead of opening ArtistDetailActivity, and the selected rows are turned into artist ids read
 * from that same cursor.
 */
package com.valtalix.mz.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.valtalix.mz.enums.ViewState;
import com.valtalix.mz.backend.storage.StorageManager;
import com.valtalix.mz.backend.data.CursorResult;
import com.valtalix.mz.backend.common.FileMetaData;
import com.valtalix.mz.backend.common.ResultCallback;
import com.valtalix.mz.backend.helpers.FileSelectionHelper;
import com.valtalix.mz.backend.helpers.errors.OperationError;
import com.valtalix.mz.preferences.AppPreferences;
import com.valtalix.mz.ui.adapter.ArtistsRecyclerViewAdapter;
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
 * Implements two listener interfaces with overloaded onItemClick methods. The (View, int, String)
 * one is for source chips and the (Long, String, MemorySource, int) one is for artist rows.
 */
public class ArtistsActivity extends BaseActivity implements ArtistsRecyclerViewAdapter.ArtistListener, SourceRecyclerViewAdapter.OnSourceClickListener {

    @BindView(R.id.swipeToRefreshFiles)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.llEmpty)
    LinearLayout llEmptyLayout;

    @BindView(R.id.tVEmptyDesc)
    TextViewCustomFont tVEmptyDesc;

    @BindView(R.id.rvFile)
    RecyclerView rvFile;

    @BindView(R.id.rvSourceFilters)
    RecyclerView rvSourceFilters;

    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;

    @BindView(R.id.selectionLayout)
    LinearLayout selectionLayout;

    @BindView(R.id.selectioAllLayout)
    CheckBox selectioAllLayout;

    @BindView(R.id.ll_bottom_menu)
    LinearLayout llBottomMenu;

    private ArtistsRecyclerViewAdapter artistsAdapter;
    private SourceRecyclerViewAdapter sourceAdapter;
    private StorageManager storageManager;

    /**
     * Owned by this activity. closeCursor closes it and sets it to null, and loadArtists closes
     * the old one before a new query result takes its place.
     */
    private Cursor cursor = null;
    /**
     * Starts as the source from the intent. Every non-forced reload replaces it with the source of
     * the selected chip.
     */
    private MemorySource memorySource;
    /**
     * Non-null only while selection mode is active. It changes what a row click does and stops
     * swipe-to-refresh from reloading.
     */
    private ActionMode actionMode;

    protected SortField sortField;
    protected SortOrder sortOrder;
    private int sortCheckedId;

    /**
     * The same list instance is handed to sourceAdapter. It is cleared and refilled in place, and
     * the adapter is then told its data changed.
     */
    private List<SourceItem> sourceFilters = new ArrayList<>();
    private int selectedFilterIndex = 0;

    /**
     * Ids returned by loadFiles whose results are still wanted. Clearing the list makes any
     * callback still in flight ignore its result.
     */
    private List<String> pendingRequestIds = new ArrayList<>();
    private HashMap<String, FileMetaData> pendingQueries = new HashMap<>();


    /**
     * Looks up a cursor held by FileSelectionHelper under the int key from the intent, with -1
     * when the extra is absent. It also reads the starting source from the serializable extra.
     */
    @Override
    public void readIntentExtras() {
        int extra_cursor = getIntent().getIntExtra("extraCursor", -1);


        cursor = FileSelectionHelper.getInstance().getCursor(extra_cursor);

        memorySource = (MemorySource) getIntent().getSerializableExtra("memorySourceString");
    }

    /**
     * One callback instance is reused for every action mode this activity starts.
     */
    private ActionModeCallback actionModeCallback = new ActionModeCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(FontManager.getInstance().applyFont(this, getString(R.string.artists), "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        storageManager = StorageManager.getInstance();

        rvSourceFilters.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false));
        sourceAdapter = new SourceRecyclerViewAdapter(this, sourceFilters, this);
        rvSourceFilters.setAdapter(sourceAdapter);

        // If no sort settings are stored, sorting falls back to NAME in ASCENDING order.
        // selectSortOption must run after sortField is set, because it switches on it.
        if (AppPreferences.getInstance().getSortField() == null) {
            sortField = SortField.NAME;
        } else {
            sortField = AppPreferences.getInstance().getSortField();
        }
        if (AppPreferences.getInstance().getSortOrder() == null) {
            sortOrder = SortOrder.ASCENDING;
        } else {
            sortOrder = AppPreferences.getInstance().getSortOrder();
        }

        selectSortOption();
        // A forced reload shows the cursor passed in the intent when there is one, and otherwise
        // queries the selected source.
        reloadFiles(true, false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped at once because reloadFiles shows its own loading
                // indicator. The reload is skipped during selection so the selected positions
                // still match the cursor.
                swipeRefreshLayout.setRefreshing(false);
                if (actionMode == null) {
                    reloadFiles(false, false);
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        // Registered here and unregistered in onDestroy, so it lives as long as the activity.
        registerReceiver(fileOperationReceiver, filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_more:
                int action_more = 100;
                int action_more_layout = 200;
                MusicCustomLayoutPopUpWindow musicCustomLayoutPopUpWindow = new MusicCustomLayoutPopUpWindow(action_more, action_more_layout, R.layout.action_bar_music, this, findViewById(R.id.action_more), -115, -35, popupListener);
                musicCustomLayoutPopUpWindow.initView();
                musicCustomLayoutPopUpWindow.setClickListeners();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being duplicated if the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search_add_more, menu);
        menu.findItem(R.id.action_more).setVisible(true);
        menu.findItem(R.id.action_search_files).setVisible(false);
        menu.findItem(R.id.action_new_folder).setVisible(false);
        return true;
    }

    private MusicCustomLayoutPopUpWindow.ActionListener popupListener = new MusicCustomLayoutPopUpWindow.ActionListener() {
        @Override
        public void onAction(View view) {
            switch (view.getId()) {
                case R.id.select:
                    startSelectionMode();
                    break;
                case R.id.sort:
                    showSortDialog(getString(R.string.sort_by), R.id.sort, sortCheckedId);
                    break;
            }
        }
    };

    /**
     * The checked radio id is remembered only when it comes from the rg_sort group. The list
     * reloads only when the order id is btn_asc or btn_desc, but the field and order are saved to
     * preferences either way. For example, picking size and descending sets SIZE and DESCENDING,
     * reloads, then saves both.
     */
    private void showSortDialog(String title, int checkId, int currentSortId) {
        OverFlowOptionsDialog dialog = OverFlowOptionsDialog.newInstance(title, checkId, currentSortId, false, false, false);
        dialog.setSortListener(new OverFlowOptionsDialog.OnSortChangeListener() {
            @Override
            public void onSortChanged(RadioGroup radioGroup, int checkedId, int checkedOrderId) {
                if (radioGroup.getId() == R.id.rg_sort) {
                    sortCheckedId = checkedId;
                }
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
                }

                switch (checkedOrderId) {
                    case R.id.btn_asc:
                        sortOrder = SortOrder.ASCENDING;
                        reloadFiles(false, false);
                        break;
                    case R.id.btn_desc:
                        sortOrder = SortOrder.DESCENDING;
                        reloadFiles(false, false);
                        break;
                }

                AppPreferences.getInstance().setSortField(sortField);
                AppPreferences.getInstance().setSortOrder(sortOrder);
            }
        });
        dialog.show(getSupportFragmentManager(), "");

    }


    /**
     * Maps the current sort field to its radio button id, so the sort dialog opens with the saved
     * choice checked.
     */
    private void selectSortOption() {
        switch (sortField) {
            case NAME:
                sortCheckedId = R.id.rb_sort_name;
                break;
            case SIZE:
                sortCheckedId = R.id.rb_sort_size;
                break;
            case DATE_MODIFIED:
                sortCheckedId = R.id.rb_sort_date;
                break;
            case TYPE:
                sortCheckedId = R.id.rb_sort_type;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptying the pending ids makes any result that arrives later skip its cursor swap and UI
        // update.
        if (!pendingRequestIds.isEmpty()) {
            pendingRequestIds.clear();
        }

        if (!pendingQueries.isEmpty()) {
            pendingQueries.clear();
        }
        unregisterReceiver(fileOperationReceiver);
        closeCursor();

    }

    /**
     * The order matters. Pending requests are dropped, the chips are rebuilt, and only then is the
     * selected index read. The existing cursor is shown without a query only when forced and a
     * cursor exists. Otherwise the source is resolved from the chosen chip's name with valueOf and
     * queried again.
     */
    public void reloadFiles(boolean forced, boolean refreshCurrentPath) {
        if (!pendingRequestIds.isEmpty()) {
            pendingRequestIds.clear();
        }

        if (!pendingQueries.isEmpty()) {
            pendingQueries.clear();
        }

        showLoadingState();
        updateSourceFilters(forced, refreshCurrentPath);
        if (forced && cursor != null) {
            updateContentView();
        } else {
            memorySource = MemorySource.valueOf(sourceFilters.get(selectedFilterIndex).name);
            loadArtists(memorySource);
        }
    }


    /**
     * Both the list and the empty view are hidden until updateContentView, or an error hiding the
     * loader, decides what to show.
     */
    private void showLoadingState() {
        rvFile.setVisibility(View.GONE);
        llEmptyLayout.setVisibility(View.GONE);
        LoadingIndicator.getInstance().show(imgLoadingFiles, this);
    }

    /**
     * Rebuilds the chips from the INTERNAL and SDCARD sources that are mounted, then restores the
     * selection. A forced call selects the intent's source. If that source has gone, it falls back
     * to index 0 and closes the cursor, which sends reloadFiles down the query path. A non-forced
     * call keeps the previously selected chip, matched with SourceItem equality, or falls back to
     * 0.
     */
    private void updateSourceFilters(boolean forced, boolean refreshCurrentPath) {
        SourceItem previousSelectedSource;
        if (sourceFilters.size() > selectedFilterIndex) {
            previousSelectedSource = sourceFilters.get(selectedFilterIndex);
        } else {
            previousSelectedSource = null;
        }

        sourceFilters.clear();

        List<SourceItem> dataSourcesList = new ArrayList<>();
        for (MemorySource memorySource : MemorySource.values()) {
            if ((memorySource == MemorySource.INTERNAL || memorySource == MemorySource.SDCARD) && storageManager.isMounted(storageManager.getMetaData(memorySource))) {
                dataSourcesList.add(new SourceItem(memorySource.name()));
            }
        }

        sourceFilters.addAll(filterExistingSources(dataSourcesList));

        if (forced) {
            SourceItem sourceItem = new SourceItem(memorySource.name());
            if (!sourceFilters.contains(sourceItem)) {
                selectedFilterIndex = 0;
                closeCursor();
            } else {
                selectedFilterIndex = sourceFilters.indexOf(sourceItem);
            }
        } else {
            if (previousSelectedSource != null && sourceFilters.contains(previousSelectedSource)) {
                selectedFilterIndex = sourceFilters.indexOf(previousSelectedSource);
            } else {

                selectedFilterIndex = 0;
            }
        }
        // All items were created fresh above, so this is the only selection flag set in this pass.
        sourceFilters.get(selectedFilterIndex).selected = true;

        rvSourceFilters.getAdapter().notifyDataSetChanged();
        // Indexes 0 and 1 scroll to the start, and larger ones scroll to the chip itself. For
        // example, index 1 scrolls to 0 and index 3 scrolls to 3.
        int firstVisibleIndex = selectedFilterIndex;
        if (firstVisibleIndex <= 1) {
            firstVisibleIndex = 0;
        }
        rvSourceFilters.scrollToPosition(firstVisibleIndex);
    }

    @Override
    public void onItemClick(View view, int position, String name) {
        finishActionMode();
        selectedFilterIndex = position;
        reloadFiles(false, false);
    }

    /**
     * runOnUiThread runs the block at once when already on the UI thread and posts it otherwise.
     * Finishing the mode triggers onDestroyActionMode, which clears the selection.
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
     * Reorders the mounted sources into MemorySource declaration order. Because of the break after
     * the first match, each source appears at most once even if the input repeats it.
     */
    private List<SourceItem> filterExistingSources(List<SourceItem> dataSourcesList) {
        List<SourceItem> returnList = new ArrayList<>();

        for (MemorySource memorySource : MemorySource.values()) {
            for (SourceItem item : dataSourcesList) {
                if (memorySource.equals(MemorySource.valueOf(item.name))) {
                    returnList.add(item);
                    break;
                }
            }
        }

        return returnList;
    }

    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * The request id is recorded after loadFiles returns, and the callbacks act only on ids still
     * in pendingRequestIds. On success the cursor swap runs on the UI thread, and the old cursor
     * is closed unless it is the same object. A null or closed cursor is ignored, but its id is
     * still removed.
     */
    private void loadArtists(MemorySource memorySource) {
        FileMetaData fileMetaData;
        fileMetaData = StorageManager.getInstance().getMetaData(memorySource);
        String requestId = StorageManager.getInstance().loadFiles(fileMetaData, sortField, sortOrder, new ResultCallback<CursorResult>() {
            @Override
            public void onSuccess(CursorResult response) {
                String requestId = response.getRequestId();
                if (pendingRequestIds.contains(requestId)) {
                    Cursor files = response.getCursor();
                    if (files != null && !files.isClosed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (cursor != files) {
                                    closeCursor();
                                }
                                cursor = files;
                                updateContentView();
                            }
                        });
                    }
                    pendingRequestIds.remove(requestId);
                }
            }

            @Override
            public void onError(OperationError error) {
                String requestId = error.getRequestId();
                // An error only hides the loader, so the list and the empty view stay hidden as
                // showLoadingState left them.
                if (!TextUtils.isEmpty(requestId) && pendingRequestIds.contains(requestId)) {
                    pendingRequestIds.remove(requestId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }
        });

        pendingRequestIds.add(requestId);
    }


    private void hideLoading() {
        LoadingIndicator.getInstance().hide(imgLoadingFiles, this);
    }

    /**
     * The empty state is chosen only for a non-null cursor with zero rows. In that case the cursor
     * is closed and set to null, so later selection code sees no cursor. The internal source gets
     * its own empty message.
     */
    private void updateContentView() {
        ViewState viewState = ViewState.FILES;
        if (cursor != null && cursor.getCount() == 0) {
            viewState = ViewState.EMPTY;
        }

        switch (viewState) {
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

                // A new adapter and layout manager are created on each update, so any earlier row
                // selection does not carry over.
                artistsAdapter = new ArtistsRecyclerViewAdapter(cursor, this, memorySource, this);

                rvFile.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                rvFile.setAdapter(artistsAdapter);
                break;
        }

    }

    public BroadcastReceiver fileOperationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When a file operation starts, the list reloads if the refresh-after-delete flag is
            // true. Otherwise the activity closes.
            if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
                boolean extra = intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false);
                if (extra) {
                    reloadFiles(false, false);
                } else {

                    finish();
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_artists;
    }

    @Override
    public void onItemClick(Long id, String name, MemorySource source, int position) {
        if (actionMode == null) {
            Intent intent = new Intent(ArtistsActivity.this, ArtistDetailActivity.class);
            intent.putExtra("memorySourceString", memorySource);
            intent.putExtra("artistName", name);
            intent.putExtra("artistId", id);
            startActivity(intent);
        } else {
            toggleSelection(position);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    /**
     * Entering selection mode shows the bottom menu and the select-all checkbox and attaches its
     * listener. Leaving it reverses all of that, clears the adapter's selection and sets
     * actionMode to null, so clicks open artists again.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            llBottomMenu.setVisibility(View.VISIBLE);
            selectionLayout.setVisibility(View.INVISIBLE);
            selectioAllLayout.setVisibility(View.VISIBLE);
            selectioAllLayout.setOnCheckedChangeListener(checkedChangeListener);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return true;
        }

        /**
         * Returns false because no menu item is handled here. The bottom action bar handles the
         * actions instead.
         */
        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            llBottomMenu.setVisibility(View.VISIBLE);
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            llBottomMenu.setVisibility(View.GONE);
            selectionLayout.setVisibility(View.VISIBLE);
            // setChecked(false) runs while the listener is still attached. If the box was checked,
            // this calls deselectAll while actionMode is still non-null, before the listener is
            // removed.
            selectioAllLayout.setSelected(false);
            selectioAllLayout.setChecked(false);
            selectioAllLayout.setOnCheckedChangeListener(null);
            selectioAllLayout.setVisibility(View.INVISIBLE);
            if (artistsAdapter != null) {
                artistsAdapter.clearSelection();
                artistsAdapter.notifyDataSetChanged();
            }
            actionMode = null;
        }
    }

    /**
     * Turns user taps on the select-all box into selectAll or deselectAll. It is attached only
     * while selection mode is active.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                selectAll();
            } else {
                deselectAll();
            }
        }
    };

    @OnClick(R.id.iv_more)
    public void onMultiSelectMoreClick(View view) {
        String[] items = getResources().getStringArray(R.array.album_more_action_items);
        ListPopupWindowDialog listPopupWindowDialog = new ListPopupWindowDialog(this, items, getResources().obtainTypedArray(R.array.album_more_action_items_drawables), listDialogListener, null);
        listPopupWindowDialog.show();
    }

    private ListPopupWindowDialog.ActionListener listDialogListener = new ListPopupWindowDialog.ActionListener() {
        @Override
        public void onAction(FileAction actionId, List<FileMetaData> selectedItems) {
            switch (actionId) {
                case SELECT_ALL:
                    if (actionMode != null) {
                        selectAll();
                    }
                    break;
            }
        }

    };

    /**
     * The checkbox listener is detached while its state is set in code, so setChecked does not
     * also fire selectAll or deselectAll. There are three states: none selected (unchecked, bottom
     * menu hidden), every cursor row selected (checked) and some selected (half_check, unchecked).
     * For example, with 5 rows, selecting 3 shows half_check and selecting 5 shows check_small.
     */
    private void toggleSelection(int position) {

        selectioAllLayout.setOnCheckedChangeListener(null);
        artistsAdapter.toggleSelection(position);
        artistsAdapter.notifyItemChanged(position);

        int count = artistsAdapter.getSelectedCount();

        if (count == 0) {
            actionMode.setTitle(getString(R.string.selected_count, 0));
            if (artistsAdapter != null) {
                artistsAdapter.notifyDataSetChanged();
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
        scrollToPosition(position);
    }

    /**
     * Keeps the toggled row on screen.
     */
    private void scrollToPosition(int position) {
        if (rvFile != null) {
            rvFile.scrollToPosition(position);
        }
    }

    /**
     * Does nothing when there is no adapter or it has no rows. The bottom menu stays hidden until
     * a row is picked.
     */
    public void startSelectionMode() {
        if (artistsAdapter == null || artistsAdapter.getItemCount() <= 0) {
            return;
        }
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        actionMode.setTitle(getString(R.string.selected_count, 0));
        llBottomMenu.setVisibility(View.GONE);
    }

    /**
     * Calls actionMode.setTitle, so it needs selection mode to be active. The popup path checks
     * this, and the checkbox listener is attached only while the mode exists.
     */
    public void selectAll() {

        if (artistsAdapter == null) {
            return;
        }
        artistsAdapter.selectAll();
        int count = artistsAdapter.getSelectedCount();
        actionMode.setTitle(getString(R.string.selected_count, count));
        llBottomMenu.setVisibility(View.VISIBLE);
        selectioAllLayout.setButtonDrawable(R.drawable.check_small);
    }

    /**
     * Clears the adapter's selection and refreshes every row. It then shows the resulting count
     * and hides the bottom menu.
     */
    public void deselectAll() {

        if (artistsAdapter == null) {
            return;
        }
        artistsAdapter.clearSelection();
        artistsAdapter.notifyDataSetChanged();

        int count = artistsAdapter.getSelectedCount();
        actionMode.setTitle(getString(R.string.selected_count, count));
        llBottomMenu.setVisibility(View.GONE);
        selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
    }


    private ProgressDialog progressDialog;

    /**
     * A dialog is created only when none exists, so repeated calls do not stack dialogs. show()
     * comes before setContentView and the window calls. A BadTokenException, thrown when the
     * window can no longer be shown, is logged instead of crashing.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            try {
                progressDialog.show();
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progress_dialog);
                ImageView imageView = progressDialog.findViewById(R.id.img_loading_audio);
                LoadingIndicator.getInstance().show(imageView, this);
            } catch (WindowManager.BadTokenException e) {
                Timber.e(e, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * progressDialog is reset to null on every path, including failures, so the next show builds a
     * new dialog.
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
     * Reads ARTIST_ID at each selected adapter position by moving the shared cursor there. The
     * cursor position is left at the last row read. If the cursor is null or closed, the list
     * comes back empty and the callers do nothing.
     */
    private List<Long> getSelectedArtistIds() {
        showProgressDialog();
        List<Integer> selectedPositions = artistsAdapter.getSelectedPositions();

        List<Long> artistIds = new ArrayList<>();
        for (int position : selectedPositions) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.moveToPosition(position);
                artistIds.add(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID)));
            }
        }
        dismissProgressDialog();
        return artistIds;
    }


    /**
     * Sets a static event id on Analytics and then opens FileOperationActivity with the action and
     * a selection built from the ids. Selection mode ends after the launch.
     */
    private void startFileOperation(FileAction fileAction, List<Long> artistIds) {
        com.valtalix.mz.backend.localytics.Analytics.eventId = 1115;
        Intent intent = new Intent(this, FileOperationActivity.class);
        intent.putExtra("fileAction", fileAction);
        intent.putExtra("fileSelectionActionArtist", FileSelectionHelper.getInstance().getFileSelection(artistIds));
        intent.putExtra("memorySourceStringAlbum", memorySource);
        intent.putExtra("isFileSelection", false);
        startActivity(intent);
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @OnClick(R.id.iv_copy_to)
    public void onCopyClick(View views) {
        List<Long> artistIds = getSelectedArtistIds();
        if (!artistIds.isEmpty())
            startFileOperation(FileAction.COPY_TO, artistIds);
    }

    @OnClick(R.id.iv_move_to)
    public void onMoveClick(View view) {
        List<Long> artistIds = getSelectedArtistIds();
        if (!artistIds.isEmpty())
            startFileOperation(FileAction.MOVE_TO, artistIds);
    }

    @OnClick(R.id.iv_delete)
    public void onDeleteClick(View view) {
        List<Long> artistIds = getSelectedArtistIds();
        if (!artistIds.isEmpty()) {
            MessageDialog dialog = MessageDialog.newInstance(getString(R.string.str_delete_title, artistIds.size()), getString(R.string.str_delete_desc, getString(MemorySourceHelper.getInstance().getName(memorySource))), getResources().getString(R.string.file_action_delete), getResources().getString(R.string.str_cancel));
            dialog.setListener(new MessageDialog.MessageListener() {
                @Override
                public void onOk() {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    Intent intent = new Intent(ArtistsActivity.this, FileTransferActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("memorySourceString", memorySource);
                    intent.putExtra("memorySourceStringAlbum", memorySource);
                    bundle.putSerializable("fileAction", FileAction.DELETE);
                    intent.putExtra("fileSelectionActionArtist", FileSelectionHelper.getInstance().getFileSelection(artistIds));
                    bundle.putSerializable("fileMetaData", null);
                    intent.putExtra("fileMetaDataList", -1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                    artistIds.clear();
                    if (actionMode != null) {
                        actionMode.finish();
                    }

                }
            });
            dialog.show(getSupportFragmentManager(), "");
        }
    }
}
