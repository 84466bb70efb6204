/*
 * Shows the albums of one artist from a given memory source in a grid and lets the user select
 * albums to copy, move or delete. readExtras supplies the artist and source, and onCreate binds
 * views and calls reload. reload clears selection state and runs loadAlbums, which queries a
 * cursor using the sort stored in AppPreferences and hands it to a new AlbumsRecyclerViewAdapter.
 * A long press, or the popup's select entry, opens an action mode; while it is open, taps toggle
 * selection instead of opening AlbumDetailActivity. Selected positions are turned into album ids
 * from the cursor and sent to the file operation screens, and a broadcast from a started operation
 * either reloads the list or closes the screen.
 */
package com.valtalix.mz.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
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

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.enums.ViewMode;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.util.FileSelectionHelper;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.localytics.Analytics;
import com.valtalix.mz.prefs.AppPreferences;
import com.valtalix.mz.ui.adapter.AlbumsRecyclerViewAdapter;
import com.valtalix.mz.ui.model.SourceItem;
import com.valtalix.mz.ui.util.FontManager;
import com.valtalix.mz.ui.util.LoadingIndicator;
import com.valtalix.mz.ui.util.MemorySourceHelper;
import com.valtalix.mz.ui.dialog.MessageDialog;
import com.valtalix.mz.ui.dialog.OverFlowOptionsDialog;
import com.valtalix.mz.ui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.ui.dialog.popup.MusicCustomLayoutPopUpWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class ArtistDetailActivity extends BaseActivity implements AlbumsRecyclerViewAdapter.ItemListener {

  /**
   * Current sort choice, defaulted from AppPreferences in onCreate and changed by the sort dialog.
   * loadAlbums reads preferences, not these fields, so a change only takes effect once it is saved
   * there.
   */
  protected SortField sortKey;
  protected SortOrder sortOrder;
  @BindView(R.id.imgLoadingFiles)
  ImageView imgLoadingFiles;
  @BindView(R.id.swipeToRefreshFiles)
  SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.llEmpty)
  LinearLayout llEmptyLayout;
  @BindView(R.id.rvFile)
  RecyclerView rvFile;
  /**
   * Modal dialog shown while selected ids are collected. It is null whenever no dialog is held,
   * which showProgress checks before creating one.
   */
  ProgressDialog loadingDialog;
  @BindView(R.id.selectionLayout)
  LinearLayout selectionLayout;
  @BindView(R.id.ll_bottom_menu)
  LinearLayout llBottomMenu;
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  private StorageManager storageManager;
  private MemorySource memorySource;
  private Long artistId;
  private String artistName;
  private ActionMode actionMode;
  private AlbumsRecyclerViewAdapter adapter;
  /**
   * Query result backing the adapter. It is replaced on each load and closed in loadAlbums or
   * onDestroy.
   */
  private Cursor cursor = null;
  private List<SourceItem> items = new ArrayList<>();
  private List<String> selectedKeys = new ArrayList<>();
  private HashMap<String, FileMetaData> itemCache = new HashMap<>();
  private ActionModeCallback actionModeCallback = new ActionModeCallback();
  private MusicCustomLayoutPopUpWindow.ActionListener popupListener = new MusicCustomLayoutPopUpWindow.ActionListener() {
    @Override
    public void onAction(View v) {

      // The select entry starts selection mode; the sort entry opens the sort dialog with
      // sortCheckedId passed in.
      switch (v.getId()) {
        case R.id.select:
          enterSelectionMode();
          break;
        case R.id.sort:
          showSortDialog(getString(R.string.sort_by), R.id.sort, sortCheckedId);
      }
    }
  };
  /*SortBy*/
  private int sortCheckedId;
  public BroadcastReceiver operationReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A missing or false refresh extra closes this screen; true reloads the album list in place.
      if (intent.getAction().equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
        boolean isRefreshScreenAfterDelete = intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false);
        if (isRefreshScreenAfterDelete) {
          reload();
        } else {
          finish();
        }
      }
    }
  };
  private ListPopupWindowDialog.ActionListener moreActionListener = new ListPopupWindowDialog.ActionListener() {
    @Override
    public void onAction(FileAction action, List<FileMetaData> list) {
      // Only SELECT_ALL is acted on, and only while an action mode is open, because
      // refreshSelection sets the action mode title.
      switch (action) {

        case SELECT_ALL:
          if (actionMode != null) {
            refreshSelection();
          }
          break;
      }
    }
  };

  @Override
  public void readExtras() {

    // -1 is the value when no artist id was passed; memorySource is null when its extra is absent.
    artistId = getIntent().getLongExtra("artistId",-1);
    memorySource = (MemorySource) getIntent().getSerializableExtra("memorySourceString");
    artistName = getIntent().getStringExtra("artistName");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Home breaks rather than returning, so the super call below also receives the item.
        onBackPressed();
        break;
      case R.id.action_more:
        MusicCustomLayoutPopUpWindow popUpWindow = new MusicCustomLayoutPopUpWindow(100, 200, R.layout.action_bar_music, this, findViewById(R.id.action_more), -115, -35, popupListener);
        popUpWindow.initView();
        popUpWindow.setClickListeners();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must come first, because toolbar and every other @BindView field stay null until this call.
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);

    // The custom-font title is set only when an artist name was passed.
    if (!TextUtils.isEmpty(artistName)) {
      getSupportActionBar().setTitle(FontManager.getInstance().applyFont(this, artistName, "common_sans_regular.otf"));
    }

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The first load reads sort settings from preferences itself, so it does not depend on
    // storageManager or sortKey, which are set afterwards.
    reload();

    storageManager = StorageManager.getInstance();
    // Missing preferences default to NAME ascending, which keeps sortKey non-null for the switch
    // in syncSortChoice.
    sortKey = AppPreferences.getInstance().getSortField() == null ? SortField.NAME : AppPreferences.getInstance().getSortField();
    sortOrder = AppPreferences.getInstance().getSortOrder() == null ? SortOrder.ASCENDING : AppPreferences.getInstance().getSortOrder();
    syncSortChoice();

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");
    // Paired with unregisterReceiver in onDestroy.
    this.registerReceiver(operationReceiver, filter);
    swipeRefreshLayout.setRefreshing(false);
    // Pull to refresh is turned off, so the list reloads only through the sort dialog or the
    // operation broadcast.
    swipeRefreshLayout.setEnabled(false);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Clearing first stops repeated menu creation from adding duplicates. The more, search and
    // new-folder items are all hidden.
    menu.clear();
    getMenuInflater().inflate(R.menu.menu_search_add_more, menu);
    MenuItem moreOption = menu.findItem(R.id.action_more);
    moreOption.setVisible(false);
    MenuItem searchMenuItem = menu.findItem(R.id.action_search_files);
    searchMenuItem.setVisible(false);
    MenuItem action_new_folder = menu.findItem(R.id.action_new_folder);
    action_new_folder.setVisible(false);
    return true;
  }

  private void showSortDialog(String tag, int pre_id_sortby_selected, int pre_id_order_selected) {
    OverFlowOptionsDialog sortDialog = OverFlowOptionsDialog.newInstance(tag, pre_id_sortby_selected, pre_id_order_selected, false, false, false);
    sortDialog.setSortListener(new OverFlowOptionsDialog.OnSortChangeListener() {
      @Override
      public void onSortChanged(RadioGroup group, int checkedId, int orderId) {

        // checkedId is remembered as the sort choice only when it came from the sort radio group.
        if (group.getId() == R.id.rg_sort) {
          sortCheckedId = checkedId;
        }
        // Ids outside the three cases leave sortKey unchanged. Example: rb_sort_date with btn_desc
        // sets DATE_MODIFIED and DESCENDING, saves both, then reloads.
        switch (checkedId) {
          case R.id.rb_sort_name:
            sortKey = SortField.NAME;
            break;
          case R.id.rb_sort_date:
            sortKey = SortField.DATE_MODIFIED;
            break;
          case R.id.rb_sort_size:
            sortKey = SortField.SIZE;
            break;
          default:
            break;
        }

        // Saved before the reloads below, because loadAlbums reads the sort field from
        // preferences, not from sortKey.
        AppPreferences.getInstance().setSortField(sortKey);
        // Only the ascending or descending button triggers a reload; any other orderId just saves
        // the values below.
        switch (orderId) {
          case R.id.btn_asc:
            sortOrder = SortOrder.ASCENDING;
            AppPreferences.getInstance().setSortOrder(sortOrder);
            reload();

            break;
          case R.id.btn_desc:
            sortOrder = SortOrder.DESCENDING;
            AppPreferences.getInstance().setSortOrder(sortOrder);
            reload();

            break;
          default:
            break;
        }
        // Saves both values whichever branch ran.
        AppPreferences.getInstance().setSortField(sortKey);
        AppPreferences.getInstance().setSortOrder(sortOrder);
      }
    });
    sortDialog.show(getSupportFragmentManager(), "");
  }

  private void syncSortChoice() {
    // TYPE maps to its own radio id; a null sortKey would throw here.
    switch (sortKey) {
      case NAME:
        sortCheckedId = R.id.rb_sort_name;

        break;
      case DATE_MODIFIED:
        sortCheckedId = R.id.rb_sort_date;

        break;
      case SIZE:
        sortCheckedId = R.id.rb_sort_size;

        break;
      case TYPE:
        sortCheckedId = R.id.rb_sort_type;

        break;
    }
  }

  public void enterSelectionMode() {

    // Does nothing when no albums are shown. An action mode that is already open is reused, and
    // its title is reset to zero selected.
    if (adapter != null && adapter.getItemCount() > 0) {
      if (actionMode == null) {
        actionMode = startSupportActionMode(actionModeCallback);
      }
      actionMode.setTitle(getString(R.string.selected_count, 0));
      // The bottom menu stays hidden until toggleSelection finds at least one selected item.
      llBottomMenu.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean showsHomeAsUp() {
    return false;
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_albums;
  }

  @Override
  public void onItemClick(Long id, String name, String artistName, MemorySource memorySource, int position) {
    // Outside selection mode a tap opens the album. The artistName sent is the adapter's argument,
    // which shadows the field.
    if (actionMode == null) {

      Intent intent = new Intent(this, AlbumDetailActivity.class);

      intent.putExtra("memorySourceString", this.memorySource);
      intent.putExtra("albumId", id);
      intent.putExtra("albumName", name);
      intent.putExtra("artistId", artistId);
      intent.putExtra("artistName", artistName);

      startActivity(intent);
    } else {
      toggleSelection(position);
    }
  }

  @Override
  public void onItemLongClick(int position) {
    // A long press opens selection mode if needed, then toggles the pressed item.
    if (actionMode == null) {
      actionMode = startSupportActionMode(actionModeCallback);
    }

    toggleSelection(position);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (!selectedKeys.isEmpty()) {
      selectedKeys.clear();
    }
    if (!itemCache.isEmpty()) {
      itemCache.clear();
    }

    // Must match the registerReceiver call in onCreate. Closing the cursor releases the query the
    // adapter was reading.
    unregisterReceiver(operationReceiver);
    if (cursor != null) {
      cursor.close();
    }
  }

  public void reload() {

    // Selection keys and cached metadata refer to the old rows, so they are dropped before
    // querying again.
    if (!selectedKeys.isEmpty()) {
      selectedKeys.clear();
    }
    if (!itemCache.isEmpty()) {
      itemCache.clear();
    }

    loadAlbums(memorySource, artistId);
  }

  private void showLoading() {
    rvFile.setVisibility(View.GONE);
    llEmptyLayout.setVisibility(View.GONE);
    LoadingIndicator.getInstance().startLoading(imgLoadingFiles, this);
  }


  private void loadAlbums(MemorySource memorySource, Long artistId) {
    showLoading();

    FileMetaData metaData = StorageManager.getInstance().getRootMetaData(memorySource);
    // Uses the same NAME and ASCENDING defaults as onCreate, so the first load works before the
    // sort fields are set.
    SortField sortField = AppPreferences.getInstance().getSortField() == null ? SortField.NAME : AppPreferences.getInstance().getSortField();
    SortOrder sortOrder = AppPreferences.getInstance().getSortOrder() == null ? SortOrder.ASCENDING : AppPreferences.getInstance().getSortOrder();

    // The old cursor is closed only after showAlbums has bound an adapter to the new one, and not
    // when the query returned the same object. On the first load it is null and nothing is closed.
    Cursor oldCursor = cursor;
    cursor = StorageManager.getInstance().getAlbumsByArtist(metaData, artistId, sortField, sortOrder);

    showAlbums();
    if (oldCursor != null && oldCursor != cursor) {
      oldCursor.close();
    }
  }

  private void showAlbums() {

    // A null or empty result closes the screen, so an artist with no albums in this source is
    // never shown as an empty list.
    if ((cursor != null) && (cursor.getCount() != 0)) {
      hideLoading();
      rvFile.setVisibility(View.VISIBLE);
      llEmptyLayout.setVisibility(View.GONE);
      selectionLayout.setVisibility(View.VISIBLE);
      if (cursor != null) {
        // A new adapter per load means any earlier selection is dropped. The grid column count
        // comes from ViewMode.
        adapter = new AlbumsRecyclerViewAdapter(cursor, this, this.memorySource, this);
      }
      rvFile.setLayoutManager(new GridLayoutManager(this, ViewMode.getValue(ViewMode.TWO_COLUMN_VIEW)));
      rvFile.setAdapter(adapter);
    } else {
      finish();
    }
  }

  private void hideLoading() {
    LoadingIndicator.getInstance().stopLoading(imgLoadingFiles, this);
  }

  private void toggleSelection(int position) {
    // Needs an open action mode, which every caller ensures. At zero selected the whole list is
    // redrawn and the bottom menu hidden; otherwise the title shows the count, so three selected
    // items give selected_count with 3.
    this.adapter.toggleSelection(position);
    this.adapter.notifyItemChanged(position);
    int count = this.adapter.getSelectedCount();
    if (count == 0) {
      actionMode.setTitle(getString(R.string.selected_count, 0));
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
      llBottomMenu.setVisibility(View.GONE);
    } else {
      actionMode.setTitle(getString(R.string.selected_count, count));
      llBottomMenu.setVisibility(View.VISIBLE);
    }

    scrollToItem(position);
  }

  private void scrollToItem(int position) {
    if (rvFile != null) {
      rvFile.scrollToPosition(position);
    }
  }

  @OnClick(R.id.tv_more)
  public void onMultiSelectMoreClick(View v) {
    // Labels and icons come from parallel resource arrays, and the chosen action arrives in
    // moreActionListener.
    String[] menu_list = getResources().getStringArray(R.array.album_more_action_items);
    new ListPopupWindowDialog(this, menu_list, getResources().obtainTypedArray(R.array.album_more_action_items_drawables), moreActionListener, null)
        .show();
  }

  @OnClick(R.id.tv_copy)
  public void onCopyClick(View v) {
    List<Long> selectedAlbumIds = collectSelectedAlbumIds();
    // Nothing happens when no ids could be read, for example when the cursor is closed.
    if (!selectedAlbumIds.isEmpty()) {
      startFileOperation(FileAction.COPY_TO, selectedAlbumIds);
    }
  }

  @OnClick(R.id.tv_move)
  public void onMoveClick(View v) {
    List<Long> selectedAlbumIds = collectSelectedAlbumIds();
    if (!selectedAlbumIds.isEmpty()) {
      startFileOperation(FileAction.MOVE_TO, selectedAlbumIds);
    }
  }

  // Reads the album ids of the selected adapter positions from the cursor.
  private List<Long> collectSelectedAlbumIds() {
    // Assumes adapter positions equal cursor rows: each selected position moves the shared cursor
    // there and reads its ALBUM_ID. The progress dialog is hidden before returning.
    showProgress();

    List<Long> selectedAlbumIds = new ArrayList<>();

    FileMetaData fileMetaData = StorageManager.getInstance().getRootMetaData(memorySource);

    for (Integer adapterPosition : this.adapter.getSelectedPositions()) {

      // Positions are skipped while the cursor is null or closed, which gives an empty list.
      if (cursor != null && !cursor.isClosed()) {
        cursor.moveToPosition(adapterPosition);

        long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

        selectedAlbumIds.add(albumId);

      }
    }
    hideProgress();
    return selectedAlbumIds;
  }

  public void refreshSelection() {
    if (adapter != null) {
      // Selects every item and then shows the count. actionMode must be non-null, which
      // moreActionListener checks.
      adapter.selectAll();
      int count = adapter.getSelectedCount();
      actionMode.setTitle(getString(R.string.selected_count, count));
      llBottomMenu.setVisibility(View.VISIBLE);
    }
  }

  private void showProgress() {
    // A dialog that is already held is left as is, so repeated calls do not stack dialogs.
    if (loadingDialog == null) {
      loadingDialog = new ProgressDialog(ArtistDetailActivity.this);
      try {
        loadingDialog.show();
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        // The transparent background leaves only the custom progress layout visible.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
            Color.TRANSPARENT));
        loadingDialog.setContentView(R.layout.progress_dialog);
        LoadingIndicator.getInstance().startLoading((ImageView) loadingDialog.findViewById(R.id.img_loading_audio), this);

      } catch (WindowManager.BadTokenException e) {
        Timber.e(e, e.getMessage());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  private void hideProgress() {

    // Every path leaves loadingDialog null, so the next showProgress builds a new dialog; errors
    // from dismiss are swallowed.
    try {
      if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
        loadingDialog = null;
      } else {
        loadingDialog = null;
      }
    } catch (Exception e) {
      loadingDialog = null;
      //ignore
    }
  }

  private void startFileOperation(FileAction fileAction, List<Long> albumIds) {
    Analytics.screenId = 1115;

    Intent intent = new Intent(ArtistDetailActivity.this, FileOperationActivity.class);
    intent.putExtra("fileAction", fileAction);
    // The ids are passed to FileSelectionHelper, and only the value it returns travels in the
    // intent.
    intent.putExtra("fileSelectionActionAlbum", FileSelectionHelper.getInstance().storeSelection(albumIds));
    intent.putExtra("artistId", artistId);
    intent.putExtra("memorySourceStringAlbum", memorySource);
    intent.putExtra("isFileSelection", false);
    startActivity(intent);

    // Ending the action mode after launch clears the adapter selection through
    // onDestroyActionMode.
    if (actionMode != null) {
      actionMode.finish();
    }
  }

  @OnClick(R.id.tv_delete)
  public void onDeleteClick(View v) {

    List<Long> selectedAlbumIds = collectSelectedAlbumIds();
    if (!selectedAlbumIds.isEmpty()) {
      // The title carries the number of selected albums, and the description carries the source's
      // display name.
      MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.str_delete_title, selectedAlbumIds.size()), getString(R.string.str_delete_desc, getString(MemorySourceHelper.getInstance().getNameResId(memorySource))),
          getResources().getString(R.string.file_action_delete),
          getResources().getString(R.string.str_cancel));
      messageDialog.setListener(new MessageDialog.MessageListener() {
        @Override
        public void onOk() {
          // Ends selection mode before sending the same id list to FileTransferActivity.
          if (actionMode != null) {
            actionMode.finish();
          }

          Intent intent = new Intent(ArtistDetailActivity.this, FileTransferActivity.class);
          Bundle options = new Bundle();
          options.putSerializable("memorySourceString", memorySource);
          intent.putExtra("memorySourceStringAlbum", memorySource);
          options.putSerializable("fileAction", FileAction.DELETE);
          intent.putExtra("fileSelectionActionAlbum", FileSelectionHelper.getInstance().storeSelection(selectedAlbumIds));
          intent.putExtra("artistId", artistId);
          options.putSerializable("fileMetaData", null);
          intent.putExtra("fileMetaDataList", -1);
          // The Bundle's extras are merged into the intent alongside the extras put on it
          // directly.
          intent.putExtras(options);
          startActivity(intent);
        }

        @Override
        public void onCancel() {
          // Empties the captured list and leaves selection mode without deleting anything.
          selectedAlbumIds.clear();
          if (actionMode != null) {
            ArtistDetailActivity.this.actionMode.finish();
          }
        }
      });

      messageDialog.show(getSupportFragmentManager(), "");
    }
  }

  /**
   * Keeps the bottom menu in step with the action mode and resets the selection when the mode
   * closes.
   */
  private class ActionModeCallback implements ActionMode.Callback {


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

      llBottomMenu.setVisibility(View.VISIBLE);
      return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

      llBottomMenu.setVisibility(View.VISIBLE);
      // Returning false reports the item as not handled; onCreateActionMode adds no menu items.
      return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

      llBottomMenu.setVisibility(View.GONE);

      if (adapter != null) {
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
      }

      // Clearing the field lets the next long press or select action start a fresh mode;
      // toggleSelection must not run until one is open.
      actionMode = null;
    }
  }
}
