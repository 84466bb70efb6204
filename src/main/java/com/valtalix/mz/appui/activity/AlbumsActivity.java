/*
 * Shows the music albums on one storage location as a grid, with a horizontal strip of source
 * filters for mounted internal and SD card storage. onCreate reads the saved sort, then reloadData
 * rebuilds the filters and either shows the cursor handed over through QueryCache or asks
 * StorageManager2 for albums; the async callback swaps in the new cursor on the UI thread and
 * updateContentVisibility builds an adapter or the empty view. pendingKeys holds outstanding
 * request keys, and results whose key is gone are dropped. Action mode drives multi-select, and
 * selected rows become album ids for the copy, move and delete screens.
 */
package com.valtalix.mz.appui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import com.valtalix.mz.appui.adapter.SourceRecyclerViewAdapter;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.dialog.OverFlowOptionsDialog;
import com.valtalix.mz.appui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.appui.dialog.popup.MusicCustomLayoutPopUpWindow;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import album.FileItem;
import files.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import album.QueryCache;

import app.backup2.AppPreferences;
import app.browse.TreeNode;
import app.storage2.SourceItem;
import app.util.FileIconProvider;
import app.util.FontManager;
import app.util.LoadingAnimator;

import results.LoadResult;

import clipboard.ClipboardState;

import timber.log.Timber;

import model.FileAction;
import model.ListState;
import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;
import model.ViewMode;

import base.BaseActivity;

/**
 * Acts as the listener for both adapters: source-filter taps come to onSourceClicked, and album
 * taps and long presses come to onItemClick and onItemLongClick.
 */
public class AlbumsActivity extends BaseActivity
    implements SourceRecyclerViewAdapter.SourceClickListener,
        AlbumsRecyclerViewAdapter.AlbumListener {

  @BindView(R.id.rvSourceFilters)
  RecyclerView rvSourceFilters;

  @BindView(R.id.rvFile)
  RecyclerView rvFile;

  @BindView(R.id.imgLoadingFiles)
  ImageView imgLoadingFiles;

  @BindView(R.id.llEmpty)
  LinearLayout llEmptyLayout;

  @BindView(R.id.tVEmptyDesc)
  TextViewCustomFont tVEmptyDesc;

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.selectionLayout)
  LinearLayout selectionLayout;

  @BindView(R.id.ll_bottom_menu)
  LinearLayout llBottomMenu;

  @BindView(R.id.selectioAllLayout)
  CheckBox selectioAllLayout;

  @BindView(R.id.swipeToRefreshFiles)
  SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Loaded from preferences in onCreate (defaulting to NAME and ASCENDING), passed to every album
   * request, and written back after each sort dialog choice.
   */
  protected SortField sortField;
  protected SortOrder sortOrder;

  private SourceRecyclerViewAdapter sourceAdapter;
  /**
   * One callback instance serves every action mode, and actionMode is non-null only while
   * selection mode is active; onDestroyActionMode sets it back to null, and several handlers test
   * it for null to decide between selecting and normal behaviour.
   */
  private ActionModeCallback actionModeCallback = new ActionModeCallback();
  private ActionMode actionMode;
  private List<SourceItem> sourceItems = new ArrayList<>();
  /**
   * Storage location currently shown: first read from the intent, then overwritten whenever
   * reloadData requests a source, and passed to the adapter and to the copy, move and delete
   * screens.
   */
  private StorageLocation memorySource;
  private StorageManager2 storageManager;
  /**
   * Keys returned by requestAlbums; a callback only touches the screen while its key is still
   * listed, and reloadData and onDestroy empty the list.
   */
  private List<String> pendingKeys = new ArrayList<>();
  /**
   * Owned by this activity: closeCursor closes and nulls it, a successful load replaces it, and
   * its row order must match adapter positions for getSelectedAlbumIds and updateSelection.
   */
  private Cursor cursor = null;
  ProgressDialog progressDialog;
  private HashMap<String, FileItem> loadedSources = new HashMap<>();
  private AlbumsRecyclerViewAdapter albumsAdapter;
  /**
   * Index into sourceItems; reloadSourceFilters resets it to 0 when the previously chosen source
   * is no longer listed.
   */
  private int selectedSourceIndex = 0;
  /**
   * Radio-button id that matches sortField, kept so the sort dialog opens with the current choice
   * marked.
   */
  private int sortMenuId;
  /**
   * Handles the overflow popup's two entries: one enters selection mode and the other opens the
   * sort dialog.
   */
  private MusicCustomLayoutPopUpWindow.ClickListener popupItemListener =
      new MusicCustomLayoutPopUpWindow.ClickListener() {
        @Override
        public void onClick(View v) {
          switch (v.getId()) {
            case R.id.select:
              startSelectionMode();
              break;
            case R.id.sort:
              showSortOptionsDialog(getString(R.string.sort_by), R.id.sort, sortMenuId);
              break;
          }
        }
      };

  /**
   * Registered in onCreate and unregistered in onDestroy; when a file operation starts it either
   * reloads this screen or closes it, as the refresh extra decides.
   */
  public BroadcastReceiver operationReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if (action.equals("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED")) {
            if (intent.getBooleanExtra("EXTRA_REFRESH_SCREEN_AFTER_DELETE", false)) {
              // Refresh screen
              reloadData(false, false);
            } else {
              AlbumsActivity.this.finish();
            }
          }
        }
      };

  /**
   * Detached by updateSelection while it sets the checkbox in code, so that those calls do not
   * fire a full select or clear.
   */
  private CompoundButton.OnCheckedChangeListener selectAllListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) selectAll();
          else clearSelection();
        }
      };

  /**
   * Nulling after close lets the null checks elsewhere tell that no cursor is held, and makes a
   * second call do nothing.
   */
  private void closeCursor() {
    if (cursor != null) {
      cursor.close();
      cursor = null;
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_albums;
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  /**
   * A missing extra yields id -1 for the QueryCache lookup; the cursor and source read here are
   * what reloadData(true, ...) in onCreate shows without a new query.
   */
  @Override
  public void readIntentExtras() {
    int cursorId = getIntent().getIntExtra("extraCursor", -1);
    cursor = QueryCache.getInstance().getCursor(cursorId);
    memorySource = (StorageLocation) getIntent().getSerializableExtra("memorySourceString");
  }

  /**
   * Requests albums for the root of the given location with the current sort and records the
   * returned key. An error is matched by the node's name and only stops the spinner; a success is
   * matched by the result's key. Removing the key after handling makes any later result for the
   * same key ignored.
   */
  private void loadSource(StorageLocation location) {
    FileItem node = StorageManager2.getInstance().findRootOfType(location);
    pendingKeys.add(
        StorageManager2.getInstance()
            .requestAlbums(
                node,
                sortField,
                sortOrder,
                new ResultCallback<LoadResult>() {

                  @Override
                  public void onError(TreeNode node) {
                    String filePath = node.getName();
                    // Errors for requests that reloadData already dropped are ignored, so they do
                    // not stop the spinner of a newer load.
                    if (!TextUtils.isEmpty(filePath) && pendingKeys.contains(filePath)) {
                      pendingKeys.remove(filePath);
                      runOnUiThread(
                          () -> {
                            stopLoading();
                          });
                    }
                  }

                  @Override
                  public void onSuccess(LoadResult result) {
                    String key = result.getKey();
                    // Only results still awaited are applied; after a reload clears the list,
                    // older results fall through here.
                    if (pendingKeys.contains(key)) {
                      Cursor updatedCursor = result.getCursor();
                      // A null or closed cursor is not installed, but the key is still removed
                      // below.
                      if (updatedCursor != null && !updatedCursor.isClosed()) {
                        runOnUiThread(
                            () -> {
                              // The source can return the cursor already held; closing it first
                              // would leave the screen with a closed cursor.
                              if (AlbumsActivity.this.cursor != updatedCursor) {
                                closeCursor();
                              }
                              AlbumsActivity.this.cursor = updatedCursor;
                              updateContentVisibility();
                            });
                      }
                      pendingKeys.remove(key);
                    }
                  }
                }));
  }

  /**
   * Returns the items ordered by StorageLocation's declaration order, one item per location. For
   * input items SDCARD then INTERNAL, the output follows whichever of the two the enum declares
   * first, and a second item for the same location is skipped by the break. Each item's name must
   * be a StorageLocation constant name, or valueOf throws.
   */
  private List<SourceItem> filterAvailableSources(List<SourceItem> sourcesToFilter) {
    List<SourceItem> resultForSource = new ArrayList<>();
    for (StorageLocation location : StorageLocation.values()) {
      for (SourceItem item : sourcesToFilter) {
        if (location.equals(StorageLocation.valueOf(item.name))) {
          resultForSource.add(item);
          break;
        }
      }
    }
    return resultForSource;
  }

  /**
   * Only starts when the grid has albums. startSupportActionMode runs onCreateActionMode, which
   * shows the bottom menu; hiding it again here keeps it hidden until something is selected.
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
   * Finishing the mode runs onDestroyActionMode, which clears the adapter's selection and nulls
   * actionMode.
   */
  public void finishActionMode() {
    runOnUiThread(
        () -> {
          if (actionMode != null) {
            actionMode.finish();
          }
        });
  }

  /**
   * Drops outstanding requests so their late results are ignored, shows the spinner and rebuilds
   * the filter strip. When coming back from a file operation with a cursor still held, that cursor
   * is shown as is; otherwise the selected source becomes memorySource and is queried. onCreate
   * passes true so a cursor handed over by intent is shown without a query.
   */
  public void reloadData(boolean isBackFromFileOperation, boolean isDataDeleted) {

    if (!pendingKeys.isEmpty()) {
      pendingKeys.clear();
    }
    if (!loadedSources.isEmpty()) {
      loadedSources.clear();
    }
    showLoading();
    reloadSourceFilters(isBackFromFileOperation, isDataDeleted);
    // If the source vanished, reloadSourceFilters has already closed the cursor, so this check
    // fails and a fresh query is made.
    if (isBackFromFileOperation && cursor != null) {
      updateContentVisibility();
    } else {
      // Uses the index that reloadSourceFilters has just set.
      StorageLocation source = StorageLocation.valueOf(sourceItems.get(selectedSourceIndex).name);
      memorySource = source;
      loadSource(source);
    }
  }

  /**
   * Rebuilds the strip from INTERNAL and SDCARD, adding each only while its root is mounted, then
   * restores the selection. After a file operation the selection follows memorySource; otherwise
   * it follows the previously selected item, both relying on SourceItem equality. Example: SDCARD
   * was selected at index 1 and the card is unmounted, so the list becomes just INTERNAL and the
   * index falls back to 0.
   */
  private void reloadSourceFilters(boolean isBackFromFileOperation, boolean fileDeleted) {
    SourceItem preSelectedItem = null;
    if (sourceItems.size() > selectedSourceIndex) {
      preSelectedItem = sourceItems.get(selectedSourceIndex);
    }
    sourceItems.clear();
    List<SourceItem> items = new ArrayList<>();
    for (StorageLocation value : StorageLocation.values()) {
      if (value == StorageLocation.INTERNAL || value == StorageLocation.SDCARD) {
        if (storageManager.isMounted(storageManager.findRootOfType(value))) {
          items.add(new SourceItem(value.name()));
        }
      }
    }
    sourceItems.addAll(filterAvailableSources(items));
    if (isBackFromFileOperation) {
      SourceItem resultItem = new SourceItem(memorySource.name());
      if (sourceItems.contains(resultItem)) {
        selectedSourceIndex = sourceItems.indexOf(resultItem);
      } else {
        selectedSourceIndex = 0;
        // The held cursor belonged to a source no longer listed, so it is dropped and reloadData
        // queries index 0 instead.
        closeCursor();
      }
    } else {
      if (preSelectedItem != null && sourceItems.contains(preSelectedItem))
        selectedSourceIndex = sourceItems.indexOf(preSelectedItem);
      else selectedSourceIndex = 0;
    }
    SourceItem sourceItem = sourceItems.get(selectedSourceIndex);
    // Items are rebuilt on each call, so only the newly chosen one is marked here.
    sourceItem.selected = true;
    rvSourceFilters.getAdapter().notifyDataSetChanged();
    // Index 0 or 1 scrolls to the start and anything higher scrolls to the item, e.g. 1 gives 0
    // and 2 gives 2.
    rvSourceFilters.scrollToPosition(selectedSourceIndex > 1 ? selectedSourceIndex : 0);
  }

  /**
   * Called from the select-all checkbox and the more-actions list, both reached only while action
   * mode is active, so actionMode is set here.
   */
  public void selectAll() {
    if (albumsAdapter != null) {
      albumsAdapter.selectAll();
      actionMode.setTitle(getString(R.string.selected_count, albumsAdapter.getSelectedCount()));
      llBottomMenu.setVisibility(View.VISIBLE);
      selectioAllLayout.setButtonDrawable(R.drawable.check_small);
    }
  }

  public void clearSelection() {
    if (albumsAdapter != null) {
      albumsAdapter.clearSelection();
      albumsAdapter.notifyDataSetChanged();
      actionMode.setTitle(getString(R.string.selected_count, albumsAdapter.getSelectedCount()));
      llBottomMenu.setVisibility(View.GONE);
      selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
    }
  }

  /**
   * The view may be unbound when this runs, hence the null check.
   */
  private void scrollFilesToPosition(int position) {
    if (rvFile != null) {
      rvFile.scrollToPosition(position);
    }
  }

  /**
   * Queries cursor with the selection made and the {@link StorageLocation} for the adapter and
   * returns list of AlbumID's
   */
  private List<Long> getSelectedAlbumIds() {
    // The dialog is shown and dismissed around the loop, so no dialog stays up after this returns.
    showProgressDialog();
    List<Long> ids = new ArrayList<>();
    StorageManager2.getInstance().findRootOfType(memorySource);
    // Adapter positions are used as cursor rows, e.g. selected positions 0 and 3 give the album_id
    // of rows 0 and 3. With no open cursor the list comes back empty and the callers do nothing.
    for (Integer index : albumsAdapter.getSelectedPositions()) {
      if (cursor != null && !cursor.isClosed()) {
        cursor.moveToPosition(index);
        ids.add(cursor.getLong(cursor.getColumnIndex("album_id")));
      }
    }
    dismissProgressDialog();
    return ids;
  }

  /**
   * Nothing is started when no id could be read.
   */
  @OnClick(R.id.rlCopyTo)
  public void onCopyClick(View v) {
    List<Long> ids = getSelectedAlbumIds();
    if (!ids.isEmpty()) {
      startFileOperation(FileAction.COPY_TO, ids);
    }
  }

  @OnClick(R.id.rlMoveTo)
  public void onMoveClick(View v) {
    List<Long> ids = getSelectedAlbumIds();
    if (!ids.isEmpty()) {
      startFileOperation(FileAction.MOVE_TO, ids);
    }
  }

  /**
   * Asks for confirmation, showing the count and the storage name, before handing the ids to the
   * transfer screen with the DELETE action; cancelling only ends selection mode.
   */
  @OnClick(R.id.rlDelete)
  public void onDeleteClick(View v) {
    List<Long> ids = getSelectedAlbumIds();
    if (ids.isEmpty()) {
      return;
    }
    MessageDialog dialog =
        MessageDialog.newInstanceWithListener(
            getString(R.string.str_delete_title, ids.size()),
            getString(
                R.string.str_delete_desc,
                getString(FileIconProvider.getInstance().getStorageNameResId(memorySource))),
            getResources().getString(R.string.file_action_delete),
            getResources().getString(R.string.str_cancel),
            new MessageDialog.ResultListener() {
              @Override
              public void onConfirm() {
                if (actionMode != null) {
                  actionMode.finish();
                }

                // The source goes both into the bundle and straight onto the intent under a
                // different key; the key sets do not overlap, so the later putExtras adds to the
                // intent's extras without replacing them. The id list travels as the value
                // QueryCache returns.
                Intent intent = new Intent(AlbumsActivity.this, FileTransferActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("memorySourceString", memorySource);
                intent.putExtra("memorySourceStringAlbum", memorySource);
                bundle.putSerializable("fileAction", FileAction.DELETE);
                intent.putExtra(
                    "fileSelectionActionAlbum",
                    QueryCache.getInstance().setIdList(ids));
                bundle.putSerializable("fileMetaData", null);
                intent.putExtra("fileMetaDataList", -1);

                intent.putExtras(bundle);
                startActivity(intent);
              }

              @Override
              public void onCancel() {
                ids.clear();
                if (actionMode != null) {
                  actionMode.finish();
                }
              }
            });
    dialog.show(getSupportFragmentManager(), "");
  }

  /**
   * Passes the action, the id list via QueryCache and the source to FileOperationActivity, and
   * sets ClipboardState's request code first. Ending action mode afterwards clears the adapter's
   * selection.
   */
  private void startFileOperation(FileAction fileAction, List<Long> ids) {
    ClipboardState.requestCode = 1115;
    Intent intent = new Intent(AlbumsActivity.this, FileOperationActivity.class);
    intent.putExtra("fileAction", fileAction);
    intent.putExtra("fileSelectionActionAlbum", QueryCache.getInstance().setIdList(ids));
    intent.putExtra("memorySourceStringAlbum", memorySource);
    intent.putExtra("isFileSelection", false);
    startActivity(intent);
    if (actionMode != null) actionMode.finish();
  }

  /**
   * Only an open cursor with no rows counts as empty; a null cursor takes the FILES path. The
   * empty path closes the cursor, and the FILES path builds a new adapter on each call, so any
   * earlier selection state is dropped.
   */
  private void updateContentVisibility() {
    ListState newState = ListState.FILES;
    if (cursor != null && cursor.getCount() == 0) {
      newState = ListState.EMPTY;
    }
    switch (newState) {
      case EMPTY:
        {
          stopLoading();
          rvFile.setVisibility(View.GONE);
          llEmptyLayout.setVisibility(View.VISIBLE);
          selectionLayout.setVisibility(View.GONE);
          // Internal storage gets its own empty-state text; every other source, or none, gets the
          // generic one.
          if (memorySource != null && memorySource == StorageLocation.INTERNAL) {
            tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc_internal));
          }else
            tVEmptyDesc.setText(getString(R.string.str_no_content_available_desc));

          closeCursor();
          break;
        }
      case FILES:
        {
          stopLoading();
          rvFile.setVisibility(View.VISIBLE);
          llEmptyLayout.setVisibility(View.GONE);
          selectionLayout.setVisibility(View.VISIBLE);
          albumsAdapter = new AlbumsRecyclerViewAdapter(cursor, this, memorySource, this);
          // The column count comes from ViewMode's two-column value.
          rvFile.setLayoutManager(new GridLayoutManager(this, ViewMode.getValue(ViewMode.TWO_COLUMN_VIEW)));
          rvFile.setAdapter(albumsAdapter);
          break;
        }
    }
  }

  private void stopLoading() {
    LoadingAnimator.getInstance().stopAnimation(imgLoadingFiles, this);
  }

  /**
   * Views are bound before anything touches them, and the sort settings are read before
   * updateSortMenuId and the first reloadData, which both use them.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar()
        .setTitle(
            FontManager.getInstance()
                .createStyledText(
                    AlbumsActivity.this,
                    getString(R.string.albums),
                    "common_sans_regular.otf"));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    storageManager = StorageManager2.getInstance();
    rvSourceFilters.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
    sourceAdapter = new SourceRecyclerViewAdapter(this, sourceItems, this);
    rvSourceFilters.setAdapter(sourceAdapter);
    sortField = AppPreferences.getInstance().getMusicFileSortField() == null ? SortField.NAME : AppPreferences.getInstance().getMusicFileSortField();
    sortOrder = AppPreferences.getInstance().getMusicFileSortOrder() == null ? SortOrder.ASCENDING : AppPreferences.getInstance().getMusicFileSortOrder();
    updateSortMenuId();
    reloadData(true, false);

    swipeRefreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            // The swipe indicator is cleared at once because reloadData shows its own spinner;
            // pulling to refresh does nothing during selection.
            swipeRefreshLayout.setRefreshing(false);
            if (actionMode == null) {
              reloadData(false, false);
            }
          }
        });

    IntentFilter operationFilter = new IntentFilter();
    operationFilter.addAction("com.valtalix.mz.backend.core.FILE_OPERATION_STARTED");

    // From Android 13 an export flag can be given, and RECEIVER_NOT_EXPORTED limits the receiver
    // to broadcasts from this app.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      this.registerReceiver(operationReceiver, operationFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      this.registerReceiver(operationReceiver, operationFilter);
    }
  }

  /**
   * A field not listed in the switch leaves sortMenuId as it was, which is 0 before the first
   * call.
   */
  private void updateSortMenuId() {
    switch (sortField) {
      case NAME:
        sortMenuId = R.id.rb_sort_name;
        break;
      case SIZE:
        sortMenuId = R.id.rb_sort_size;
        break;
      case DATE_MODIFIED:
        sortMenuId = R.id.rb_sort_date;
        break;
      case TYPE:
        sortMenuId = R.id.rb_sort_type;
        break;
    }
  }

  /**
   * Creates a dialog only when none exists. Its custom layout is set after show(), and failures in
   * showing, such as a BadTokenException when the window is gone, are only logged.
   */
  private void showProgressDialog() {
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(AlbumsActivity.this);
      try {
        progressDialog.show();
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog
            .getWindow()
            .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);

        ImageView progress = progressDialog.findViewById(R.id.img_loading_audio);
        LoadingAnimator.getInstance().startAnimation(progress, AlbumsActivity.this);

      } catch (WindowManager.BadTokenException e) {
        Timber.e(e, e.getMessage());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * progressDialog ends up null on every path, so the next showProgressDialog builds a new one.
   */
  private void dismissProgressDialog() {
    try {
      if (this.progressDialog != null && this.progressDialog.isShowing()) {
        this.progressDialog.dismiss();
        this.progressDialog = null;
      } else this.progressDialog = null;
    } catch (Exception e) {
      this.progressDialog = null;
    }
  }

  /**
   * stopLoading in the load callbacks and in updateContentVisibility ends the animation started
   * here.
   */
  private void showLoading() {
    rvFile.setVisibility(View.GONE);
    llEmptyLayout.setVisibility(View.GONE);
    LoadingAnimator.getInstance().startAnimation(imgLoadingFiles, this);
  }

  /**
   * Of the shared menu only the overflow item is visible on this screen.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.clear();
    getMenuInflater().inflate(R.menu.menu_search_add_more, menu);
    MenuItem more = menu.findItem(R.id.action_more);
    more.setVisible(true);
    MenuItem search = menu.findItem(R.id.action_search_files);
    search.setVisible(false);
    MenuItem newFolder = menu.findItem(R.id.action_new_folder);
    newFolder.setVisible(false);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_more:
        MusicCustomLayoutPopUpWindow fileExplorerCustomPopUp = new MusicCustomLayoutPopUpWindow(100, 200, R.layout.action_bar_music, this, findViewById(R.id.action_more), -115, -35, popupItemListener);
        fileExplorerCustomPopUp.showPopup();
        fileExplorerCustomPopUp.bindClickListeners();
        return true;
      // Home goes back and then still falls through to the superclass handler.
      case android.R.id.home:
        onBackPressed();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The listener updates sortMenuId only when the event comes from the sort radio group, and maps
   * date, size and name to a field; any other id keeps the field. Data reloads only when an
   * ascending or descending id arrives, yet both settings are saved every time. Example: choosing
   * size with the descending button gives SIZE and DESCENDING, one reload, and both saved.
   */
  private void showSortOptionsDialog(String currentSort, int sortMenuId, int currentOrder) {
    OverFlowOptionsDialog sortDialog = OverFlowOptionsDialog.newInstance(currentSort, sortMenuId, currentOrder, false, false, false);
    sortDialog.setListener(
            (view, viewId, orderId) -> {

              if (view.getId() == R.id.rg_sort) {
                AlbumsActivity.this.sortMenuId = viewId;
              }

              switch (viewId) {
                case R.id.rb_sort_date:
                  sortField = SortField.DATE_MODIFIED;
                  break;
                case R.id.rb_sort_size:
                  sortField = SortField.SIZE;
                  break;
                case R.id.rb_sort_name:
                  sortField = SortField.NAME;
                  break;
                default:
                  break;
              }

              switch (orderId) {
                case R.id.btn_asc:
                  sortOrder = SortOrder.ASCENDING;
                  reloadData(false, false);
                  break;
                case R.id.btn_desc:
                  sortOrder = SortOrder.DESCENDING;
                  reloadData(false, false);
                  break;
              }

              AppPreferences.getInstance().setMusicFileSortField(sortField);
              AppPreferences.getInstance().setMusicFileSortOrder(sortOrder);
            });
    sortDialog.show(getSupportFragmentManager(), "");
  }

  /**
   * Shows the bottom menu and the select-all checkbox on entry, and resets them on exit.
   */
  private class ActionModeCallback implements ActionMode.Callback {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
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

      // Returning false reports the item as not handled.
      return false;
    }

    /**
     * setChecked(false) runs while the listener is still attached, so a checked box calls
     * clearSelection while actionMode is still set; actionMode is nulled last for that reason.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
      llBottomMenu.setVisibility(View.GONE);
      selectionLayout.setVisibility(View.VISIBLE);
      selectioAllLayout.setSelected(false);
      selectioAllLayout.setChecked(false);
      selectioAllLayout.setOnCheckedChangeListener(null);
      selectioAllLayout.setVisibility(View.INVISIBLE);
      if (albumsAdapter != null) {
        albumsAdapter.clearSelection();
        albumsAdapter.notifyDataSetChanged();
      }
      actionMode = null;
    }
  }

  /**
   * Closes the owned cursor and unregisters the receiver registered in onCreate.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (!pendingKeys.isEmpty()) {
      pendingKeys.clear();
    }
    if (!loadedSources.isEmpty()) {
      loadedSources.clear();
    }

    closeCursor();

    unregisterReceiver(operationReceiver);
  }

  /**
   * Selection ends before the source changes; reloadSourceFilters then keeps the new index because
   * the item at that position is still listed.
   */
  @Override
  public void onSourceClicked(View view, int position, String itemName) {
    finishActionMode();
    selectedSourceIndex = position;
    reloadData(false, false);
  }

  /**
   * Toggles one album and sets the checkbox to one of three looks: unchecked when none is
   * selected, checked when all are, half-checked otherwise. Example: with 12 albums, 12 selected
   * shows the full check and 5 show the half check. The listener is detached meanwhile so
   * setChecked does not start a select-all or clear. Callers make sure actionMode is set first.
   */
  private void updateSelection(int position) {
    selectioAllLayout.setOnCheckedChangeListener(null);
    albumsAdapter.toggleSelection(position);
    albumsAdapter.notifyItemChanged(position);
    int selectedItems = albumsAdapter.getSelectedCount();

    if (selectedItems == 0) {
      actionMode.setTitle(getString(R.string.selected_count, 0));
      if (albumsAdapter != null) {
        albumsAdapter.notifyDataSetChanged();
      }
      llBottomMenu.setVisibility(View.GONE);
      selectioAllLayout.setChecked(false);
      selectioAllLayout.setButtonDrawable(R.drawable.uncheck_white_small);
    } else {
      actionMode.setTitle(getString(R.string.selected_count, selectedItems));
      llBottomMenu.setVisibility(View.VISIBLE);
      if (selectedItems == cursor.getCount()) {
        selectioAllLayout.setButtonDrawable(R.drawable.check_small);
        selectioAllLayout.setChecked(true);
      } else {
        selectioAllLayout.setButtonDrawable(R.drawable.half_check);
        selectioAllLayout.setChecked(false);
      }
    }
    selectioAllLayout.setOnCheckedChangeListener(selectAllListener);
    scrollFilesToPosition(position);
  }

  /**
   * Starts action mode if needed, so the first long press both enters selection and selects the
   * pressed album.
   */
  @Override
  public void onItemLongClick(int position) {
    if (actionMode == null) {
      actionMode = startSupportActionMode(actionModeCallback);
    }
    updateSelection(position);
  }

  /**
   * Only SELECT_ALL is acted on, and only during action mode; every other action is ignored.
   */
  private ListPopupWindowDialog.ListActionListener moreActionListener =
      new ListPopupWindowDialog.ListActionListener() {
        @Override
        public void onAction(FileAction fileAction, List<FileItem> listItem) {

          switch (fileAction) {
            case SELECT_ALL:
              {
                if (actionMode != null) {
                  selectAll();
                }
                break;
              }
            default:
              break;
          }
        }
      };

  /**
   * Labels and icons come from two parallel resource arrays, so their order must match.
   */
  @OnClick(R.id.rlMoreAction)
  public void onMultiSelectMoreClick(View v) {
    String[] labels = getResources().getStringArray(R.array.album_more_action_items);
    TypedArray icons = getResources().obtainTypedArray(R.array.album_more_action_items_drawables);

    ListPopupWindowDialog more =
        new ListPopupWindowDialog(this, labels, icons, moreActionListener, null);
    more.show();
  }

  /**
   * Outside selection mode a tap opens the album's detail screen; inside it, the tap toggles that
   * album.
   */
  @Override
  public void onItemClick(
      Long albumId, String albumName, String artistName, StorageLocation location, int position) {

    if (actionMode == null) {
      Intent intent = new Intent(this, AlbumDetailActivity.class);
      intent.putExtra("memorySourceString", memorySource);
      intent.putExtra("albumId", albumId);
      intent.putExtra("albumName", albumName);
      intent.putExtra("artistName", artistName);
      startActivity(intent);
    } else {
      updateSelection(position);
    }
  }
}
