/*
 * Shows the music artists of one mounted storage (internal or SD card) in a list, with a
 * horizontal row of storage filters above it and a selection mode for copy, move and delete. Each
 * reload rebuilds the filter row, then either shows a cursor handed over through the intent or
 * asks StorageManager2 for an artist cursor asynchronously; only a callback whose request key is
 * still in pendingKeys may install its cursor, and it does so on the UI thread. The activity owns
 * the current cursor and closes it when it is replaced, found empty or the activity is destroyed.
 * Selection mode is an ActionMode whose callback shares the select-all checkbox and bottom menu
 * with the click handlers, and the bulk actions pass the selected artist ids on to other
 * activities.
 */
package com.valtalix.mz.appui.activity;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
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

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.ArtistsRecyclerViewAdapter;
import com.valtalix.mz.appui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.OverFlowOptionsDialog;
import com.valtalix.mz.appui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.appui.dialog.popup.MusicCustomLayoutPopUpWindow;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import album.FileItem;
import files.ResultCallback;

import app.storage2.SourceItem;
import app.browse.TreeNode;
import app.backup2.AppPreferences;
import results.LoadResult;
import app.util.FontManager;
import app.util.FileIconProvider;
import app.util.LoadingAnimator;
import album.QueryCache;
import clipboard.ClipboardState;
import model.FileAction;
import model.StorageLocation;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.ListState;
import base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Lists artists for the storage chosen in the filter row, and receives storage taps and artist
 * taps from the two adapters it creates.
 */
public class ArtistsActivity extends BaseActivity implements SourceRecyclerViewAdapter.SourceClickListener, ArtistsRecyclerViewAdapter.ArtistClickListener {

    @BindView(R.id.rvFile)
    RecyclerView rvFile;

    @BindView(R.id.rvSourceFilters)
    RecyclerView rvSourceFilters;

    @BindView(R.id.tVEmptyDesc)
    TextViewCustomFont tVEmptyDesc;

    @BindView(R.id.llEmpty)
    LinearLayout llEmptyLayout;

    @BindView(R.id.swipeToRefreshFiles)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.ll_bottom_menu)
    LinearLayout llBottomMenu;

    @BindView(R.id.selectionLayout)
    LinearLayout selectionLayout;

    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;

    @BindView(R.id.selectioAllLayout)
    CheckBox selectioAllLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Storage whose artists are shown; first taken from the intent, then reset from the selected
     * filter on each reload that queries the repository.
     */
    private StorageLocation source;
    private ArtistsRecyclerViewAdapter artistsAdapter;
    private SourceRecyclerViewAdapter sourceAdapter;
    private StorageManager2 repository;
    /**
     * Artist cursor bound to the list and owned by this activity: replace it only after
     * closeCursor, or the old cursor stays open.
     */
    private Cursor cursor = null;
    protected SortField sortType;
    protected SortOrder sortOrder;
    private ProgressDialog progressDialog;
    /**
     * Index into sources of the selected filter; refreshSourceFilters rewrites it after every
     * rebuild.
     */
    private int sourcePosition = 0;

    private List<SourceItem> sources = new ArrayList<>();
    private ActionMode actionMode;
    /**
     * Keys of artist requests still awaited; a result whose key is missing here is treated as
     * stale and its cursor is closed.
     */
    private List<String> pendingKeys = new ArrayList<>();
    /**
     * Radio button id of the current sort field, handed to the sort dialog so it opens with that
     * choice checked.
     */
    private int sortId;
    private HashMap<String, FileItem> itemCache = new HashMap();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so repeated invalidations do not stack duplicate items; of the inflated
        // menu only the overflow item stays visible.
        menu.clear();
        MenuInflater menuInflaters = getMenuInflater();
        menuInflaters.inflate(R.menu.menu_search_add_more, menu);
        menu.findItem(R.id.action_more).setVisible(true);
        menu.findItem(R.id.action_search_files).setVisible(false);
        menu.findItem(R.id.action_new_folder).setVisible(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back and then returns super's result; the overflow item returns true once its
        // popup is shown.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_more:

                // Popup anchored to the overflow action view, with its select and sort rows
                // reported to moreMenuListener.
                MusicCustomLayoutPopUpWindow playUpWindow =
                        new MusicCustomLayoutPopUpWindow(100, 200, R.layout.action_bar_music,
                                this, findViewById(R.id.action_more), -115, -35, moreMenuListener);
                playUpWindow.showPopup();
                playUpWindow.bindClickListeners();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_artists;
    }

    /**
     * Drives the selection ActionMode: it swaps the normal selection bar for the select-all
     * checkbox and bottom action menu, and undoes all of it on exit.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            // The bottom menu is shown here; startMultiSelect hides it again until a row is
            // chosen, while a long press keeps it through toggleSelection.
            llBottomMenu.setVisibility(VISIBLE);
            // INVISIBLE keeps the layout space of the selection bar while the checkbox is shown.
            selectionLayout.setVisibility(INVISIBLE);

            selectioAllLayout.setVisibility(VISIBLE);
            // The listener is attached only while the mode is active, so checkbox changes outside
            // selection mode do nothing.
            selectioAllLayout.setOnCheckedChangeListener(selectAllListener);
            return true;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {
            llBottomMenu.setVisibility(GONE);
            selectionLayout.setVisibility(VISIBLE);
            // setChecked(false) runs while selectAllListener is still attached, so a checked box
            // triggers deselectAll, which needs actionMode; that is why actionMode is cleared only
            // at the end.
            selectioAllLayout.setSelected(false);
            selectioAllLayout.setChecked(false);
            selectioAllLayout.setOnCheckedChangeListener(null);
            selectioAllLayout.setVisibility(INVISIBLE);
            if (artistsAdapter != null) {
                artistsAdapter.clearSelection();
                // A full refresh redraws every row without its selection mark.
                artistsAdapter.notifyDataSetChanged();
            }
            actionMode = null;

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }


        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Returning false leaves the click unhandled by this callback; the bulk actions come
            // from the bottom menu's OnClick methods.
            llBottomMenu.setVisibility(VISIBLE);
            return false;
        }

    }

    private ActionModeCallback actionModeCallback = new ActionModeCallback();

    /**
     * Handles the rows of the overflow popup: select enters selection mode, sort opens the sort
     * dialog with the current sortId checked.
     */
    private MusicCustomLayoutPopUpWindow.ClickListener moreMenuListener = new MusicCustomLayoutPopUpWindow.ClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.select:
                    startMultiSelect();
                    break;
                case R.id.sort:
                    showSortDialog(getString(R.string.sort_by), R.id.sort, sortId);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Closing and nulling together make a second call a no-op, so callers can call it freely.
     */
    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }


    /**
     * Asks the repository for the artists under the root of the given storage with the current
     * sort field and order; results arrive through the callback and all view work is posted with
     * runOnUiThread.
     */
    private void loadSource(StorageLocation source) {
        FileItem root = StorageManager2.getInstance().findRootOfType(source);

        String key = StorageManager2.getInstance().requestMusicArtists(root, sortType, sortOrder, new ResultCallback<LoadResult>() {
            @Override
            public void onError(TreeNode error) {
                // The error node's name carries the request key; empty or no longer pending keys
                // are ignored.
                String key = error.getName();
                if (!TextUtils.isEmpty(key) && pendingKeys.contains(key)) {
                    pendingKeys.remove(key);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // startLoadingAnimation stops the spinner, leaving the list and empty
                            // page hidden as showLoading left them.
                            startLoadingAnimation();
                        }
                    });

                }
            }

            @Override
            public void onSuccess(LoadResult result) {
                String key = result.getKey();
                // Only a request still pending may install its cursor; reloadSources and onDestroy
                // clear pendingKeys, so results of earlier requests take the else branch and their
                // cursors are closed.
                if (pendingKeys.contains(key)) {
                    final Cursor c = result.getCursor();
                    if (c != null && !c.isClosed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The old cursor is closed unless the same object came back, then
                                // the list is rebuilt around the new one.
                                if (cursor != c) {
                                    closeCursor();
                                }
                                cursor = c;
                                updateContentView();
                            }
                        });
                    }
                    // Removed right away on the calling thread, so a second delivery with the same
                    // key is treated as stale.
                    pendingKeys.remove(key);
                } else if (result.getCursor() != null) {
                    result.getCursor().close();
                }
            }
        });

        // Records the request so its callbacks recognise it as current.
        pendingKeys.add(key);
    }

    /**
     * Returns the items in StorageLocation declaration order, taking for each location only the
     * first item with that name, so duplicates collapse to one. A name that is not a
     * StorageLocation constant makes valueOf throw, so items must be built from enum names, as
     * refreshSourceFilters does.
     */
    private List<SourceItem> filterSources(List<SourceItem> sources) {
        List<SourceItem> result = new ArrayList<>();
        for (StorageLocation storageLocation : StorageLocation.values()) {
            for (SourceItem item : sources) {
                if (storageLocation.equals(StorageLocation.valueOf(item.name))) {
                    result.add(item);
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Maps the adapter's selected row positions to artist ids by moving the shared cursor to each
     * position and reading its artist_id column, which also changes the cursor's position. A null
     * or closed cursor yields an empty list; the progress dialog is shown and dismissed around the
     * loop.
     */
    private List<Long> getSelectedArtistIds() {

        showProgressDialog();
        List<Long> selectedItems = new ArrayList<>();
        for (Integer index : artistsAdapter.getSelectedPositions()) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.moveToPosition(index);
                selectedItems.add(cursor.getLong(cursor.getColumnIndex("artist_id")));
            }
        }
        dismissProgressDialog();
        return selectedItems;
    }

    /**
     * Leaves progressDialog null on every path, even when dismiss throws, so the next
     * showProgressDialog creates a fresh dialog.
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
     * Stops the animation on imgLoadingFiles; called wherever loading ends.
     */
    private void startLoadingAnimation() {
        LoadingAnimator.getInstance().stopAnimation(imgLoadingFiles, this);
    }

    /**
     * Rebuilds the filter row from the mounted internal and SD card storages and picks which one
     * is selected. With showRootDrives the intent's source is preferred; otherwise the item
     * previously at sourcePosition is kept if it is still present, else the first item.
     */
    private void refreshSourceFilters(boolean showRootDrives, boolean moveToRoot) {
        // Captures the current choice before the list is cleared; an out of range sourcePosition,
        // as on the first call with an empty list, gives -1 and no previous item. Example: a list
        // of size 2 with sourcePosition 1 keeps sources[1].
        int previousPosition = sources.size() > sourcePosition ? sourcePosition : -1;
        SourceItem previousItem = null;
        if (previousPosition != -1) {
            previousItem = sources.get(previousPosition);
        }
        // Clears the field; the local list declared next shadows it, so the field is reached as
        // this.sources from here on.
        sources.clear();
        List<SourceItem> sources = new ArrayList<>();
        for (StorageLocation storageLocation : StorageLocation.values()) {
            if (storageLocation == StorageLocation.INTERNAL || storageLocation == StorageLocation.SDCARD) {
                // Only mounted roots get a filter, so at least one of the two storages must be
                // mounted: an empty list makes get(sourcePosition) below throw.
                if (repository.isMounted(repository.findRootOfType(storageLocation))) {
                    sources.add(new SourceItem(storageLocation.name()));
                }
            }
        }
        this.sources.addAll(filterSources(sources));
        // If the intent's source is not in the list, its handed-over cursor is closed, so
        // reloadSources falls back to querying the first storage.
        if (showRootDrives) {
            SourceItem fileSource = new SourceItem(source.name());
            if (this.sources.contains(fileSource)) {
                sourcePosition = this.sources.indexOf(fileSource);
            } else {
                sourcePosition = 0;
                closeCursor();
            }
        } else if (previousItem != null && this.sources.contains(previousItem)) {
            sourcePosition = this.sources.indexOf(previousItem);
        } else {
            sourcePosition = 0;
        }
        // Marks the chosen filter; the items are new objects from this rebuild.
        this.sources.get(sourcePosition).selected = true;
        rvSourceFilters.getAdapter().notifyDataSetChanged();
        // Positions 0 and 1 scroll to the start of the row; later ones scroll to themselves.
        rvSourceFilters.scrollToPosition(sourcePosition > 1 ? sourcePosition : 0);
    }

    /**
     * Does nothing when the list view is not bound.
     */
    private void scrollFilesTo(int pos) {
        if (rvFile != null) {
            rvFile.scrollToPosition(pos);
        }
    }

    /**
     * Takes a cursor cached in QueryCache under the extraCursor id, -1 when absent, and the
     * storage. source must be non-null when onCreate's first reload runs, since
     * refreshSourceFilters calls source.name() with showRootDrives.
     */
    @Override
    public void readIntentExtras() {
        int cursorId = getIntent().getIntExtra("extraCursor", -1);
        cursor = QueryCache.getInstance().getCursor(cursorId);
        source = (StorageLocation) getIntent().getSerializableExtra("memorySourceString");
    }

    /**
     * Translates the restored sort field to its radio button id; a field outside these four cases
     * leaves sortId unchanged.
     */
    private void updateSortId() {
        switch (sortType) {
            case NAME:
                sortId = R.id.rb_sort_name;
                break;
            case SIZE:
                sortId = R.id.rb_sort_size;
                break;
            case DATE_MODIFIED:
                sortId = R.id.rb_sort_date;
                break;
            case TYPE:
                sortId = R.id.rb_sort_type;
                break;
        }
    }


    /**
     * Creates and shows the dialog only when none exists, so nested calls reuse it. The field is
     * set before show, so after a failure such as a BadTokenException it stays non-null and is
     * cleared by dismissProgressDialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            try {
                progressDialog.show();
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                //noinspection ConstantConditions
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progress_dialog);
                ImageView imgLoadAudio = progressDialog.findViewById(R.id.img_loading_audio);
                LoadingAnimator.getInstance().startAnimation(imgLoadAudio, this);

            } catch (WindowManager.BadTokenException e) {
                Timber.e(e, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Hides both the list and the empty page while the spinner on imgLoadingFiles runs;
     * updateContentView or the error callback stops it.
     */
    private void showLoading() {
        rvFile.setVisibility(View.GONE);
        llEmptyLayout.setVisibility(View.GONE);
        LoadingAnimator.getInstance().startAnimation(imgLoadingFiles, this);

    }


    /**
     * Opens the sort dialog on the sort radio id and the checked field id; the third parameter,
     * named sortOrder, receives sortId from moreMenuListener.
     */
    private void showSortDialog(String dialogHint, int sortBy, int sortOrder) {
        OverFlowOptionsDialog sortMenu = OverFlowOptionsDialog.newInstance(
                dialogHint,
                sortBy,
                sortOrder,
                false,
                false,
                false);
        sortMenu.setListener(new OverFlowOptionsDialog.SortOptionListener() {
            @Override
            public void onOptionSelected(RadioGroup rg, int sortBy, int sortOrder) {
                // Only answers from the rg_sort group update sortId.
                if (rg.getId() == R.id.rg_sort) {
                    sortId = sortBy;
                }
                // Date, name and size map to sort fields; any other id, including rb_sort_type,
                // leaves sortType as it was.
                switch (sortBy) {
                    case R.id.rb_sort_date:
                        ArtistsActivity.this.sortType = SortField.DATE_MODIFIED;
                        break;
                    case R.id.rb_sort_name:
                        ArtistsActivity.this.sortType = SortField.NAME;
                        break;
                    case R.id.rb_sort_size:
                        ArtistsActivity.this.sortType = SortField.SIZE;
                        break;
                }
                // Only a recognised order button triggers a reload; both values are saved to
                // preferences either way. Example: name with descending sets NAME and DESCENDING,
                // reloads, and stores both.
                switch (sortOrder) {
                    case R.id.btn_asc:
                        ArtistsActivity.this.sortOrder = SortOrder.ASCENDING;
                        reloadSources(false, false);
                        break;
                    case R.id.btn_desc:
                        ArtistsActivity.this.sortOrder = SortOrder.DESCENDING;
                        reloadSources(false, false);
                        break;
                }
                AppPreferences.getInstance().setMusicFileSortField(sortType);
                AppPreferences.getInstance().setMusicFileSortOrder(ArtistsActivity.this.sortOrder);            }
        });
        sortMenu.show(getSupportFragmentManager(), "");
    }

    /**
     * Hands the selected artist ids to FileOperationActivity through QueryCache, together with the
     * action and source, then ends selection mode, which clears the adapter's selection.
     */
    private void startFileOperation(FileAction fileAction, List<Long> sele) {
        ClipboardState.requestCode = 1115;
        Intent mediaDashboardIntent = new Intent(ArtistsActivity.this, FileOperationActivity.class);
        mediaDashboardIntent.putExtra("fileAction", fileAction);
        mediaDashboardIntent.putExtra("fileSelectionActionArtist", QueryCache.getInstance().setSizeList(sele));
        mediaDashboardIntent.putExtra("memorySourceStringAlbum", source);
        mediaDashboardIntent.putExtra("isFileSelection", false);
        startActivity(mediaDashboardIntent);

        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Flips one row's selection and resyncs the title, bottom menu and select-all checkbox. The
     * checkbox listener is detached meanwhile, otherwise setChecked would call selectAll or
     * deselectAll. Needs a non-null actionMode and cursor. Example: with 10 artists, 3 selected
     * shows half_check unchecked, 10 selected shows check_small checked, 0 hides the bottom menu.
     */
    private void toggleSelection(int position) {
        selectioAllLayout.setOnCheckedChangeListener(null);

        artistsAdapter.toggleSelection(position);
        artistsAdapter.notifyItemChanged(position);
        //update the selected count shown in the action mode
        int count = artistsAdapter.getSelectedCount();
        if (count == 0) {
            actionMode.setTitle(getString(R.string.selected_count, 0));
            if (artistsAdapter != null) {
                artistsAdapter.notifyDataSetChanged();
            }
            llBottomMenu.setVisibility(GONE);
            selectioAllLayout.setChecked(false);
            selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
        } else {
            actionMode.setTitle(getString(R.string.selected_count, count));
            llBottomMenu.setVisibility(VISIBLE);
            if (count == cursor.getCount()) {
                selectioAllLayout.setButtonDrawable(R.drawable.check_small);
                selectioAllLayout.setChecked(true);
            } else {
                selectioAllLayout.setButtonDrawable(R.drawable.half_check);
                selectioAllLayout.setChecked(false);
            }
        }
        selectioAllLayout.setOnCheckedChangeListener(selectAllListener);
        scrollFilesTo(position);
    }



    /**
     * Chooses between the list and the empty page from the current cursor: a non-null cursor with
     * zero rows is EMPTY, anything else, including null, is FILES.
     */
    private void updateContentView() {
        ListState currentState = ListState.FILES;
        //if the cursor is empty then show status page
        if (cursor != null && cursor.getCount() == 0) {
            currentState = ListState.EMPTY;
        }
        switch (currentState) {
            case FILES:
                //Stop Aniamtion
                startLoadingAnimation();
                rvFile.setVisibility(View.VISIBLE);
                llEmptyLayout.setVisibility(View.GONE);
                selectionLayout.setVisibility(VISIBLE);
                // A new adapter is built on each call, so any earlier selection is dropped.
                artistsAdapter = new ArtistsRecyclerViewAdapter(cursor, this, source, this);
                rvFile.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                rvFile.setAdapter(artistsAdapter);
                break;
            case EMPTY:
                //Stop Aniamtion
                startLoadingAnimation();
                rvFile.setVisibility(View.GONE);
                llEmptyLayout.setVisibility(View.VISIBLE);
                selectionLayout.setVisibility(GONE);
                //Update Status Message according to source selected
                if (source != null && source == StorageLocation.INTERNAL) {
                    tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc_internal));
                } else {
                    tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc));
                }
                // After the empty page is set up the empty cursor is released, leaving cursor null
                // for later reloads.
                closeCursor();
                break;
        }
    }


    /**
     * Enters selection mode from the overflow popup only when the list has rows; with a mode
     * already active it only resets the title to 0 selected. The bottom menu starts hidden until a
     * row is picked.
     */
    public void startMultiSelect() {

        if (artistsAdapter != null) {
            if (artistsAdapter.getItemCount() > 0) {
                if (actionMode == null) {
                    actionMode = startSupportActionMode(actionModeCallback);
                }
                actionMode.setTitle(getString(R.string.selected_count, 0));
                llBottomMenu.setVisibility(GONE);
            }
        }
    }

    /**
     * Attached by ActionModeCallback and toggleSelection; checking selects every row, unchecking
     * clears them.
     */
    private CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean itemSelected) {
            if (itemSelected) {
                selectAll();
            } else {
                deselectAll();
            }
        }
    };

    /**
     * Only SELECT_ALL from the more popup is handled, and only while selection mode is active;
     * other actions are ignored.
     */
    private ListPopupWindowDialog.ListActionListener multiSelectListener = new ListPopupWindowDialog.ListActionListener() {
        @Override
        public void onAction(FileAction action, List<FileItem> sele) {
            switch (action) {
                case SELECT_ALL:
                    if (actionMode != null)
                        selectAll();
                    break;
            }
        }
    };

    /**
     * Posts to the UI thread so it can be called from any thread; onDestroyActionMode does the
     * resetting.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        //set action bar
        setSupportActionBar(toolbar);

        // Title text styled with the named font through FontManager.
        getSupportActionBar().setTitle(FontManager.getInstance().createStyledText(this, getString(R.string.artists), "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        repository = StorageManager2.getInstance();

        // One-row horizontal grid for the storage filters, backed by the sources list that
        // refreshSourceFilters fills in place.
        rvSourceFilters.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        sourceAdapter = new SourceRecyclerViewAdapter(this, sources, this);
        rvSourceFilters.setAdapter(sourceAdapter);

        //Restore preferences
        this.sortType = AppPreferences.getInstance().getMusicFileSortField() == null ?
                SortField.NAME : AppPreferences.getInstance().getMusicFileSortField();
        this.sortOrder = AppPreferences.getInstance().getMusicFileSortOrder() == null ?
                SortOrder.ASCENDING : AppPreferences.getInstance().getMusicFileSortOrder();
        updateSortId();
        //call reload source to table data
        this.reloadSources(true, false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh() {
                                                        // The swipe indicator is turned off at once; pulls
                                                        // during selection mode do not reload.
                                                        swipeRefreshLayout.setRefreshing(false);
                                                        if (actionMode == null) {
                                                            reloadSources(false, false);
                                                        }

                                                    }
                                                }
        );

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FILE_OPERATION_STARTED);

        // On API 33 and later the receiver is registered with the not-exported flag, so only
        // broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= 33 /* Build.VERSION_CODES.TIRAMISU */) {
            registerReceiver(operationReceiver, intentFilter, 4 /* Context.RECEIVER_NOT_EXPORTED */);
        } else {
            registerReceiver(operationReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing pendingKeys makes any late result close its own cursor instead of touching the
        // destroyed views.
        if (!pendingKeys.isEmpty()) {
            pendingKeys.clear();
        }
        if (!itemCache.isEmpty()) {
            itemCache.clear();
        }
        closeCursor();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(operationReceiver);
    }

    /**
     * Restarts loading: forgets outstanding requests, shows the spinner, rebuilds the filters,
     * then shows the intent's cursor when showRootDrives is set and a cursor survived
     * refreshSourceFilters, or else queries the selected storage.
     */
    public void reloadSources(boolean showRootDrives, boolean moveToRoot) {
        if (!pendingKeys.isEmpty()) {
            pendingKeys.clear();
        }
        if (!itemCache.isEmpty()) {
            itemCache.clear();
        }

        showLoading();

        refreshSourceFilters(showRootDrives, moveToRoot);

        if (showRootDrives && cursor != null) {
            updateContentView();
        } else {
            // source follows the selected filter, so later detail and bulk intents carry it.
            source = StorageLocation.valueOf(sources.get(sourcePosition).name);
            loadSource(source);
        }
    }

    static final String FILE_OPERATION_STARTED = "com.valtalix.mz.backend.core.FILE_OPERATION_STARTED";
    /**
     * A FILE_OPERATION_STARTED broadcast either reloads the list, when its refresh extra is true,
     * or closes this screen.
     */
    public BroadcastReceiver operationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(FILE_OPERATION_STARTED)) {
                boolean isRefreshRequired = intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false);
                if (isRefreshRequired) {
                    reloadSources(false, false);
                } else {
                    finish();
                }
            }
        }
    };

    @Override
    public void onSourceClicked(View view, int position, String value) {
        finishActionMode();
        sourcePosition = position;
        reloadSources(false, false);
    }




    @Override
    public void onArtistClick(Long artistId, String artistName, StorageLocation storageLocation, int pos) {


        if (actionMode == null) {
            Intent artistDetailIntent = new Intent(this, ArtistDetailActivity.class);
            artistDetailIntent.putExtra("memorySourceString", source);
            artistDetailIntent.putExtra("artistName", artistName);
            artistDetailIntent.putExtra("artistId", artistId);
            startActivity(artistDetailIntent);
        } else {
            toggleSelection(pos);
        }
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void onArtistLongClick(int pos) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleSelection(pos);
    }

    /**
     * Needs an active actionMode for the title; shows the bottom menu and the full-check drawable.
     */
    public void selectAll() {
        if (artistsAdapter != null) {
            artistsAdapter.selectAll();
            actionMode.setTitle(getString(R.string.selected_count, artistsAdapter.getSelectedCount()));
            llBottomMenu.setVisibility(VISIBLE);
            selectioAllLayout.setButtonDrawable(R.drawable.check_small);
        }
    }

    /**
     * Clears every selection and hides the bottom menu; also needs an active actionMode.
     */
    public void deselectAll() {
        if (artistsAdapter != null) {
            artistsAdapter.clearSelection();
            artistsAdapter.notifyDataSetChanged();
            actionMode.setTitle(getString(R.string.selected_count, artistsAdapter.getSelectedCount()));
            llBottomMenu.setVisibility(GONE);
            selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
        }
    }

    @OnClick(R.id.action_copy_multi)
    public void onCopyClick(View view) {
        // Ids are collected first; with nothing selected the click does nothing.
        List<Long> selected = getSelectedArtistIds();
        if (!selected.isEmpty()) {
            startFileOperation(FileAction.COPY_TO, selected);
        }
    }

    @OnClick(R.id.action_move_multi)
    public void onMoveClick(View view) {
        List<Long> selected = getSelectedArtistIds();
        if (!selected.isEmpty()) {
            startFileOperation(FileAction.MOVE_TO, selected);
        }
    }

    /**
     * Asks for confirmation, showing the selected count and storage name, before starting a
     * delete.
     */
    @OnClick(R.id.action_delete_multi)
    public void onDeleteClick(View view) {

        List<Long> selected = getSelectedArtistIds();

        if (!selected.isEmpty()) {
            MessageDialog dialog =
                    MessageDialog.newInstanceWithListener(
                            getString(R.string.str_delete_title, selected.size()),
                            getString(
                                    R.string.str_delete_desc,
                                    getString(
                                            FileIconProvider.getInstance().getStorageNameResId(source))),
                            getResources().getString(R.string.file_action_delete),
                            getResources().getString(R.string.str_cancel),
                            new MessageDialog.ResultListener() {
                                @Override
                                public void onConfirm() {
                                    // Selection mode ends first; the ids were already copied into
                                    // selected, so clearing the adapter's selection does not
                                    // affect them.
                                    if (actionMode != null) actionMode.finish();
                                    // Delete goes to FileTransferActivity, with source and action
                                    // in a bundle merged into the extras and the ids passed
                                    // through QueryCache.
                                    Intent mediaDashboardIntent =
                                            new Intent(ArtistsActivity.this, FileTransferActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("memorySourceString", source);
                                    mediaDashboardIntent.putExtra("memorySourceStringAlbum", source);
                                    bundle.putSerializable("fileAction", FileAction.DELETE);
                                    mediaDashboardIntent.putExtra("fileSelectionActionArtist", QueryCache.getInstance().setSizeList(selected));
                                    bundle.putSerializable("fileMetaData", null);
                                    mediaDashboardIntent.putExtra("fileMetaDataList", -1);
                                    mediaDashboardIntent.putExtras(bundle);
                                    startActivity(mediaDashboardIntent);
                                }

                                @Override
                                public void onCancel() {
                                    // Cancel drops the collected ids and leaves selection mode.
                                    selected.clear();
                                    if (actionMode != null) actionMode.finish();
                                }
                            });
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    @OnClick(R.id.action_more_multi)
    public void onMultiSelectMoreClick(View view) {
        // Shows the album more-actions list with matching icons; the choice comes back through
        // multiSelectListener.
        String[] items = getResources().getStringArray(R.array.album_more_action_items);
        ListPopupWindowDialog listDialog =
                new ListPopupWindowDialog(
                        ArtistsActivity.this,
                        items,
                        getResources().obtainTypedArray(R.array.album_more_action_items_drawables),
                        multiSelectListener,
                        null);
        listDialog.show();
    }

}
