/*
 * Shows the albums of one artist from a chosen storage location as a two-column grid backed by a
 * database cursor, and lets the user select albums to copy, move or delete them. loadAlbums runs
 * the album query with the sort field and order saved in AppPreferences, swaps the cursor and
 * hands it to a new adapter through showAlbumList, which closes the screen when the query finds
 * nothing. While an ActionMode is active, taps toggle selection in the adapter. The bottom menu
 * then turns the selected positions into album ids by reading the cursor, and passes them through
 * QueryCache to FileOperationActivity or FileTransferActivity. A broadcast receiver reloads or
 * closes the screen when a file operation starts, and the receiver and cursor are released in
 * onDestroy.
 */
package com.valtalix.mz.appui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.AlbumsRecyclerViewAdapter;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.OverFlowOptionsDialog;
import com.valtalix.mz.appui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.appui.dialog.popup.MusicCustomLayoutPopUpWindow;

import app.util.FileIconProvider;
import app.util.FontManager;
import app.util.LoadingAnimator;

import app.backup2.AppPreferences;

import album.FileItem;
import app.storage2.SourceItem;
import clipboard.ClipboardState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import album.QueryCache;

import timber.log.Timber;

import model.FileAction;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;
import model.ViewMode;

import base.BaseActivity;

/**
 * Receives album clicks and long clicks from AlbumsRecyclerViewAdapter through AlbumListener; a
 * plain click opens the album unless a multi-select is in progress.
 */
public class ArtistDetailActivity extends BaseActivity implements AlbumsRecyclerViewAdapter.AlbumListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.llEmpty)
    LinearLayout llEmptyLayout;
    @BindView(R.id.imgLoadingFiles)
    ImageView imgLoadingFiles;
    @BindView(R.id.rvFile)
    RecyclerView rvFile;
    @BindView(R.id.ll_bottom_menu)
    LinearLayout llBottomMenu;
    @BindView(R.id.selectionLayout)
    LinearLayout selectionLayout;
    @BindView(R.id.swipeToRefreshFiles)
    SwipeRefreshLayout swipeRefreshLayout;
    private StorageManager2 mediaRepository;
    private AlbumsRecyclerViewAdapter adapter;
    /**
     * Read from the "artistId" extra, -1 when the extra is absent; used by the album query and
     * forwarded to the album detail, file operation and file transfer screens.
     */
    private Long artistId;
    private String artistName;
    private StorageLocation memorySource;
    /**
     * Backs the current adapter, and the adapter's selected positions index into its rows; it is
     * replaced on each load and closed either when replaced or in onDestroy.
     */
    private Cursor cursor = null;

    private List<SourceItem> albums = new ArrayList<>();

    /**
     * Mirror the saved sort choice; set in onCreate and by the sort dialog, which writes them back
     * to AppPreferences before reloading.
     */
    protected SortField sortType;
    protected SortOrder sortOrder;
    /**
     * Radio button id checked when the sort dialog opens; derived from sortType by
     * syncSortSelection and later overwritten by the dialog's choice.
     */
    private int sortSelectionId;


    /**
     * Both collections are emptied on every reload and in onDestroy.
     */
    private List<String> selectedKeys = new ArrayList<>();
    private HashMap<String, FileItem> selectedItems = new HashMap<>();
    /**
     * Non-null while multi-select is active, and then item clicks toggle selection instead of
     * opening an album; reset to null in onDestroyActionMode.
     */
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback = new ActionModeCallback();

    ProgressDialog progressDialog;
    /**
     * Handles the items of the popup opened from the action_more toolbar item: "select" starts
     * multi-select and "sort" opens the sort dialog with the current radio button checked.
     */
    private final MusicCustomLayoutPopUpWindow.ClickListener moreMenuListener = view -> {
        switch (view.getId()) {
            case R.id.select:
                startMultiSelect();
                break;
            case R.id.sort:
                showOverflowOptions(getString(R.string.sort_by),
                        R.id.sort,
                        sortSelectionId
                );
                break;
        }
    };
    /**
     * With EXTRA_REFRESH_SCREEN_AFTER_DELETE set to true, the album list is queried again;
     * otherwise the activity closes. Registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver fileOperationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
                if (intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE",
                        false)) {
                    reloadAlbums();
                } else {
                    finish();
                }
            }
        }
    };

    /**
     * Only SELECT_ALL is handled, and other actions from the list popup do nothing here; the null
     * check matters because updateSelectionCount writes to the action mode title.
     */
    private ListPopupWindowDialog.ListActionListener selectionListener = new ListPopupWindowDialog.ListActionListener() {
        @Override
        public void onAction(FileAction fileAction, List<FileItem> selectedFiles) {

            switch (fileAction) {
                case SELECT_ALL:
                    if (actionMode != null) {
                        updateSelectionCount();
                    }
                    break;
            }
        }
    };

    /**
     * Reads the sort settings straight from AppPreferences, falling back to NAME and ASCENDING
     * when unset, so it works even though onCreate calls it before the sortType and sortOrder
     * fields are set.
     */
    private void loadAlbums(StorageLocation memorySource, Long artistId) {
        showLoadingState();
        // Root item of the requested storage location, which scopes the artist's album query.
        FileItem parentFile =
                StorageManager2.getInstance().findRootOfType(memorySource);
        SortField sortType =AppPreferences.getInstance().getMusicFileSortField() == null ? SortField.NAME : AppPreferences.getInstance().getMusicFileSortField();
        SortOrder sortOrder = AppPreferences.getInstance().getMusicFileSortOrder()== null ? SortOrder.ASCENDING : AppPreferences.getInstance().getMusicFileSortOrder();
        // The previous cursor is closed only after showAlbumList has built the adapter on the new
        // cursor.
        Cursor oldCursor = cursor;
        cursor = StorageManager2
                .getInstance()
                .queryMusicArtistAlbums(parentFile, artistId, sortType, sortOrder);
        // When the new cursor is null or has no rows, showAlbumList finishes the activity instead
        // of building an adapter.
        showAlbumList();
        // The identity check keeps a cursor from being closed when the query hands back the same
        // object that is still in use.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    /**
     * Turns sortType into the matching radio id. A field outside these four cases leaves
     * sortSelectionId at its previous value, which is 0 on first use. sortType must be non-null
     * here; onCreate ensures this with its fallback.
     */
    private void syncSortSelection() {
        switch (sortType) {
            case DATE_MODIFIED:
                sortSelectionId = R.id.rb_sort_date;
                break;
            case NAME:
                sortSelectionId = R.id.rb_sort_name;
                break;
            case SIZE:
                sortSelectionId = R.id.rb_sort_size;
                break;
            case TYPE:
                sortSelectionId = R.id.rb_sort_type;
                break;
        }
    }
    /**
     * Moves the cursor to each selected position and reads its album_id column. For example,
     * selected positions 0 and 2 give the album ids of cursor rows 0 and 2, in the order the
     * adapter reports them. If the cursor is null or closed, every position is skipped and the
     * list comes back empty, which the copy, move and delete handlers check. The progress dialog
     * wraps the loop on the calling thread.
     */
    private List<Long> getSelectedAlbumIds() {
        showProgressDialog();
        List<Long> idList = new ArrayList<>();
        StorageManager2.getInstance().findRootOfType(memorySource);
        for (int i : adapter.getSelectedPositions()) {
            if(cursor != null && !cursor.isClosed()) {
                cursor.moveToPosition(i);
                long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                idList.add(albumId);
            }
        }
        dismissProgressDialog();
        return idList;

    }

    /**
     * Every path leaves progressDialog null, even when dismiss throws, so the next
     * showProgressDialog builds a fresh dialog.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }else {
                progressDialog = null;
            }
        } catch (Exception e) {
            progressDialog = null;
        }
    }

    private void stopLoadingAnimation() {
        LoadingAnimator.getInstance().stop(imgLoadingFiles, this);
    }

    /**
     * Used at startup, after a sort change and by the file-operation receiver; it re-queries with
     * the current memorySource and artistId.
     */
    public void reloadAlbums() {
        if(!selectedKeys.isEmpty()) {
            selectedKeys.clear();
        }
        if(!selectedItems.isEmpty()){
            selectedItems.clear();
        }
        loadAlbums(memorySource, artistId);
    }

    @Override
    public void readIntentExtras() {
        artistId =
                getIntent()
                        .getLongExtra("artistId", -1L);
        memorySource =
                (StorageLocation)
                        getIntent().getSerializableExtra("memorySourceString");
        artistName =
                getIntent()
                        .getStringExtra("artistName");
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_albums;
    }

    /**
     * Does nothing when there is no adapter or no albums. It starts the action mode only once,
     * shows a zero count and keeps the bottom menu hidden until an item is selected.
     */
    public void startMultiSelect() {
        if (adapter != null && adapter.getItemCount() > 0) {
            if (actionMode == null) {
                actionMode = startSupportActionMode(actionModeCallback);
            }
            actionMode.setTitle(getString(R.string.selected_count, 0));
            llBottomMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Outside multi-select this opens AlbumDetailActivity, passing this screen's artistId together
     * with the clicked album's own artist name. Inside multi-select the tap toggles that position.
     */
    @Override
    public void onItemClick(
            Long albumId, String albumName, String albumArtistName, StorageLocation source, int position) {
        if (actionMode == null) {
            Intent intent =
                    new Intent(ArtistDetailActivity.this, AlbumDetailActivity.class);
            intent.putExtra("memorySourceString", memorySource);
            intent.putExtra("albumId", albumId);
            intent.putExtra("albumName", albumName);
            intent.putExtra("artistId", artistId);
            intent.putExtra("artistName", albumArtistName);
            startActivity(intent);
        } else {
            toggleItemSelection(position);
        }
    }

    /**
     * Selects every album through the adapter, then shows the new count and the bottom menu.
     * actionMode must be non-null, which the caller checks.
     */
    public void updateSelectionCount() {

        if (adapter != null) {
            adapter.selectAll();
            actionMode.setTitle(
                    getString(R.string.selected_count, adapter.getSelectedCount()));
            llBottomMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the list and the empty view while the query runs; showAlbumList stops the animation
     * once data is ready.
     */
    private void showLoadingState() {
        rvFile.setVisibility(View.GONE);
        llEmptyLayout.setVisibility(View.GONE);
        LoadingAnimator.getInstance().start(imgLoadingFiles, this);
    }

    /**
     * Builds a dialog only when none exists. It is shown first, and only then is its window made
     * transparent, its content replaced with progress_dialog and its image animated. If showing
     * fails, the exception is logged and the field stays set, so dismissProgressDialog still
     * clears it.
     */
    private void showProgressDialog() {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            try {
                progressDialog.show();
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                progressDialog.setContentView(R.layout.progress_dialog);
                ImageView imageView = progressDialog.findViewById(R.id.img_loading_audio);
                LoadingAnimator.getInstance().start(imageView, this);
            } catch (WindowManager.BadTokenException e) {
                Timber.e(e, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callers make sure actionMode is non-null first. When the count drops to zero, the whole list
     * is redrawn and the bottom menu hidden, but the action mode stays open.
     */
    private void toggleItemSelection(int position) {
        adapter.toggleSelection(position);
        adapter.notifyItemChanged(position);

        final int selectionCount = adapter.getSelectedCount();
        if (selectionCount == 0) {
            actionMode.setTitle(getString(R.string.selected_count, 0));
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            llBottomMenu.setVisibility(View.GONE);

        } else {
            actionMode.setTitle(
                    getString(R.string.selected_count, selectionCount));
            llBottomMenu.setVisibility(View.VISIBLE);
        }
        scrollListTo(position);
    }

    private void scrollListTo(int position) {
        if (rvFile != null) {
            rvFile.scrollToPosition(position);
        }
    }

    /**
     * A query with no rows closes the screen, so an artist whose last album is deleted drops back
     * to the previous screen. Otherwise, each call creates a new adapter on the current cursor,
     * which starts with no selection, and attaches it to a two-column grid.
     */
    private void showAlbumList() {
        if (cursor == null || cursor.getCount() == 0) {
            finish();
            return;
        }
        stopLoadingAnimation();
        rvFile.setVisibility(View.VISIBLE);
        llEmptyLayout.setVisibility(View.GONE);
        selectionLayout.setVisibility(View.VISIBLE);
        if(cursor !=null) {
            adapter = new AlbumsRecyclerViewAdapter(
                    cursor, this, memorySource, ArtistDetailActivity.this);
        }
        rvFile.setLayoutManager(new GridLayoutManager(this, ViewMode.getValue(ViewMode.TWO_COLUMN_VIEW)));
        rvFile.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View fields must be bound before anything touches them, since reloadAlbums immediately
        // uses rvFile, llEmptyLayout and imgLoadingFiles.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if (!TextUtils.isEmpty(artistName)) {
            getSupportActionBar()
                    .setTitle(FontManager.getInstance().createStyledText(this, artistName, "common_sans_regular.otf"));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs before the sort fields are set; loadAlbums does not depend on them because it reads
        // preferences itself.
        reloadAlbums();
        mediaRepository = StorageManager2.getInstance();
        sortType = AppPreferences.getInstance().getMusicFileSortField() == null ? SortField.NAME : AppPreferences.getInstance().getMusicFileSortField();
        sortOrder = AppPreferences.getInstance().getMusicFileSortOrder()== null ? SortOrder.ASCENDING : AppPreferences.getInstance().getMusicFileSortOrder();
        syncSortSelection();
        IntentFilter itdFilter = new IntentFilter();
        itdFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                    fileOperationReceiver, itdFilter, RECEIVER_NOT_EXPORTED);
        } else registerReceiver(fileOperationReceiver, itdFilter);
        // Pull-to-refresh is switched off on this screen.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The more, search and new-folder items of the inflated menu are all hidden.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search_add_more, menu);
        MenuItem moreItem = menu.findItem(R.id.action_more);
        moreItem.setVisible(false);
        MenuItem searchFile = menu.findItem(R.id.action_search_files);
        searchFile.setVisible(false);
        MenuItem newFolder = menu.findItem(R.id.action_new_folder);
        newFolder.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_more:
                // The popup is anchored to the action_more view; its clicks go to
                // moreMenuListener, and showPopup runs before bindClickListeners.
                MusicCustomLayoutPopUpWindow musicCustomLayoutPopUpWindow = new MusicCustomLayoutPopUpWindow(100,
                        200, R.layout.action_bar_music, ArtistDetailActivity.this,
                        findViewById(R.id.action_more), -115,
                        -35, moreMenuListener);
                musicCustomLayoutPopUpWindow.showPopup();
                musicCustomLayoutPopUpWindow.bindClickListeners();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shows the album action titles with their matching drawables; the chosen action is reported
     * to selectionListener.
     */
    @OnClick(R.id.tv_more)
    public void onMultiSelectMoreClick(View view) {
        final String[] menuTitles =
                getResources().getStringArray(R.array.album_more_action_items);
        new ListPopupWindowDialog(
                this,
                menuTitles,
                getResources()
                        .obtainTypedArray(
                                R.array.album_more_action_items_drawables),
                selectionListener, null)
                .show();
    }

    /**
     * An empty id list, from no selection or a closed cursor, starts no operation.
     */
    @OnClick(R.id.tv_copy)
    public void onCopyClick(View view) {
        List<Long> list = getSelectedAlbumIds();
        if(!list.isEmpty())
         startFileOperation(FileAction.COPY_TO, list);
    }

    @OnClick(R.id.tv_move)
    public void onMoveClick(View view) {
        List<Long> list = getSelectedAlbumIds();
        if(!list.isEmpty())
            startFileOperation(FileAction.MOVE_TO, list);
    }

    /**
     * Asks for confirmation, showing the number of albums and the storage name. On confirm it ends
     * multi-select and starts FileTransferActivity with the DELETE action, sending the value
     * returned by QueryCache.setIdList rather than the id list itself.
     */
    @OnClick(R.id.tv_delete)
    public void onDeleteClick(View view) {
        List<Long> list = getSelectedAlbumIds();
        if(!list.isEmpty()) {
            MessageDialog
                    .newInstanceWithListener(
                            getString(R.string.str_delete_title, list.size()),
                            getString(R.string.str_delete_desc, this.getString(FileIconProvider.getInstance().getStorageNameRes(memorySource))),
                            getResources().getString(R.string.file_action_delete),
                            getResources().getString(R.string.str_cancel),
                            new MessageDialog.ResultListener() {
                                @Override
                                public void onConfirm() {
                                    if (actionMode != null) {
                                        actionMode.finish();
                                    }
                                    Intent intent = new Intent(ArtistDetailActivity.this, FileTransferActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("memorySourceString", memorySource);
                                    intent.putExtra("memorySourceStringAlbum", memorySource);
                                    bundle.putSerializable("fileAction", FileAction.DELETE);
                                    intent.putExtra("fileSelectionActionAlbum", QueryCache.getInstance().setIdList(list));
                                    intent.putExtra("artistId", artistId);
                                    bundle.putSerializable("fileMetaData", null);
                                    intent.putExtra("fileMetaDataList", -1);
                                    // putExtras copies the bundle's memorySourceString, fileAction
                                    // and fileMetaData entries into the intent, alongside the
                                    // extras set directly on it.
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                                @Override
                                public void onCancel() {
                                    // Clears only the local id list. Finishing the action mode
                                    // then clears the adapter's selection through
                                    // onDestroyActionMode.
                                    list.clear();
                                    if (actionMode != null) {
                                        actionMode.finish();
                                    }
                                }
                            })
                    .show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Opens the sort dialog with checkedSortRadioId preselected. sortSelectionId changes only when
     * the reporting group is rg_sort, and a radio id outside the switch, such as rb_sort_type,
     * leaves sortType unchanged.
     */
    private void showOverflowOptions(
            String title, int menuId, int checkedSortRadioId) {
        OverFlowOptionsDialog sortDialog =
                OverFlowOptionsDialog.newInstance(
                        title, menuId, checkedSortRadioId, false, false, false);
        sortDialog.setListener(
                new OverFlowOptionsDialog.SortOptionListener() {
                    @Override
                    public void onOptionSelected(
                            RadioGroup radioGroup, int sortRadioId, int orderRadioId) {
                        if (radioGroup.getId() == R.id.rg_sort) {
                            sortSelectionId = sortRadioId;
                        }

                        switch (sortRadioId) {
                            case R.id.rb_sort_name:
                                sortType = SortField.NAME;
                                break;
                            case R.id.rb_sort_date:
                                sortType = SortField.DATE_MODIFIED;
                                break;
                            case R.id.rb_sort_size:
                                sortType = SortField.SIZE;
                                break;
                            default:
                                break;
                        }

                        // The list is reloaded only when an order button is reported, after the
                        // choice is saved to the preferences that loadAlbums reads.
                        switch (orderRadioId) {
                            case R.id.btn_asc:
                                sortOrder = SortOrder.ASCENDING;
                                break;
                            case R.id.btn_desc:
                                sortOrder = SortOrder.DESCENDING;
                                break;
                            default:
                                break;
                        }
                        // Both values are saved on every callback, even when only the sort field
                        // was reported.
                        AppPreferences.getInstance().setMusicFileSortField(sortType);
                        AppPreferences.getInstance().setMusicFileSortOrder(sortOrder);
                        if (orderRadioId == R.id.btn_asc || orderRadioId == R.id.btn_desc) {
                            reloadAlbums();
                        }
                    }
                });

        sortDialog.show(getSupportFragmentManager(), "");
    }


    /**
     * Sets ClipboardState.requestCode, then starts FileOperationActivity with the action, the
     * cached id list, artistId and source. After that it ends multi-select, which clears the
     * adapter's selection.
     */
    private void startFileOperation(FileAction fileAction, List<Long> list) {
        ClipboardState.requestCode = 1115;
        Intent intent =
                new Intent(
                        this,
                        FileOperationActivity.class);
        intent.putExtra("fileAction", fileAction);
        intent.putExtra("fileSelectionActionAlbum", QueryCache.getInstance().setIdList(list));
        intent.putExtra("artistId", artistId);
        intent.putExtra("memorySourceStringAlbum", memorySource);
        intent.putExtra("isFileSelection",false);
        startActivity(intent);
        if(actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Unregistering assumes onCreate registered the receiver; the cursor is closed last because
     * the adapter reads from it until the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!selectedKeys.isEmpty()) {
            selectedKeys.clear();
        }
        if(!selectedItems.isEmpty()){
            selectedItems.clear();
        }
        unregisterReceiver(fileOperationReceiver);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Starts multi-select if needed and then toggles the pressed item, so a long press selects it
     * at once.
     */
    @Override
    public void onItemLongClick(int position) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        toggleItemSelection(position);
    }

    /**
     * Shows the bottom menu while the action mode exists. When the mode ends, it clears and
     * redraws the adapter selection and nulls actionMode, so the next click opens an album again.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            llBottomMenu.setVisibility(View.VISIBLE);
            return true;

        }

        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            llBottomMenu.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
            }
            actionMode = null;

        }

        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
            // Returns false, so no action-mode menu item is handled here; the mode adds none in
            // onCreateActionMode.
            llBottomMenu.setVisibility(View.VISIBLE);
            return false;
        }
    }

}
